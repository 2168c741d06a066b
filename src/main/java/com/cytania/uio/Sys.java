package com.cytania.uio;

import java.io.PrintStream;

/**
 * The library's debug output, on the standard streams.
 */
public class Sys {
    public static final Sys out = new Sys(false);
    public static final Sys err = new Sys(true);

    private final boolean error;

    private Sys(boolean error) {
        this.error = error;
    }

    /** @return the standard stream as it is set now */
    public PrintStream getPrintStream() {
        // Reads System.out or System.err on every call, so a stream replaced with System.setOut or
        // setErr is used from then on.
        return error ? System.err : System.out;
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
