package com.cytania.reader;

/**
 * Gives the licence level of the library.
 */
public class ReaderFactory {

    private static LicenseLevel licenseType;

    /**
     * @return the licence level in effect, worked out once; UNLICENSED when it cannot be read
     */
    public static synchronized LicenseLevel getLicenseType()
    {
        // Synchronized, so the first concurrent callers work the level out only once.
        if (licenseType == null) {
            try {
                // A null result is not kept, so the next call asks again.
                licenseType = LicenseChecker.getLicense();
            } catch (RuntimeException e) {
                // Only runtime exceptions fall back; the fallback is kept and never retried.
                licenseType = LicenseLevel.UNLICENSED;
            }
        }
        return licenseType;
    }
}
