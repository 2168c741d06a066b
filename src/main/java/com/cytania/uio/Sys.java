package com.cytania.uio;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The library's debug output. It prints only while {@link #debug} is set.
 */
public class Sys {
    public static boolean debug;
    public static final Sys out = new Sys(System.out);
    public static final Sys err = new Sys(System.err);
    private static final PrintStream NONE = new PrintStream(OutputStream.nullOutputStream());

    private final PrintStream stream;

    private Sys(PrintStream stream) {
        this.stream = stream;
    }

    public PrintStream getPrintStream() {
        return debug ? stream : NONE;
    }

    public void print(String s) {
        getPrintStream().print(s);
    }

    public void print(char c) {
        getPrintStream().print(c);
    }

    public void println() {
        getPrintStream().println();
    }

    public void println(String s) {
        getPrintStream().println(s);
    }

    public void println(double d) {
        getPrintStream().println(d);
    }
}
