package com.brivato.fumanfamilyelectronic.config;

/**
 * Values sent with every request.
 */
public class RequestCodeInfo {
    /** "T" for Traditional Chinese, "S" for Simplified; StartActivity sets it from the locale. */
    public static String Lan = "S";
}
