package com.dortedex.acs;

public class Constants {
    /**
     * URL scheme prefix if using a secure connection.
     */
    public static final String HTTPS_PREFIX = "https://";
    public static final String HTTPS_SCHEME = "https";

    /**
     * URL scheme prefix if using a connection without SSL/TLS.
     */
    public static final String HTTP_PREFIX = "http://";
}
