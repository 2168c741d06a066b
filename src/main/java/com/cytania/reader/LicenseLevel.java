package com.cytania.reader;

/**
 * Licence levels of the library.
 */
public enum LicenseLevel {
    UNLICENSED, FULL;

    /** no licence: the same level as UNLICENSED */
    public static final LicenseLevel NONE = UNLICENSED;

    /**
     * @param type type of a licence
     * @return the level of that type, or null for an unknown type
     */
    static LicenseLevel forType(String type)
    {
        for (LicenseLevel level : values()) {
            // Exact, case-sensitive match on the constant name; null or a lower-case name gives
            // null.
            if (level.name().equals(type)) {
                return level;
            }
        }
        return null;
    }
}
