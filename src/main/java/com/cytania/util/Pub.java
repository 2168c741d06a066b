package com.cytania.util;

/**
 * Stand-in for the maker's public key resource, which this project does not have: it holds no key,
 * {@link #res} is empty. So the licence verification and the integrity checks that read it refuse.
 */
public class Pub {
    private static final Pub INSTANCE = new Pub();

    /**
     * Always empty, so whoever reads res gets no lines.
     */
    public final String[] res = {};

    public static Pub getInstance() {
        return INSTANCE;
    }
}
