package com.brivato.fumanfamilyelectronic.config;

/**
 * Addresses of the app's server. The system property "fuman.server" gives the base address; by
 * default it is the server on this machine.
 */
public class RequeURLs {
    /**
     * Read once when the class loads; setting the property later changes nothing. The base must
     * end in "/".
     */
    private static final String BASE = System.getProperty("fuman.server", "http://localhost:8765/");
    /** The interface every request but CheckVersion is posted to. */
    public static String InterfaceAddressURL = BASE + "Interface";
    /** The interface CheckVersion is posted to. */
    public static String versionURL = BASE + "Version";
}
