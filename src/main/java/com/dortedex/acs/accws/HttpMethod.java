package com.dortedex.acs.accws;

/**
 * Method strings given to the signer; they match DefaultApi's request annotations.
 */
public class HttpMethod {
    // Only the methods that are used must be defined here.
    public final static String PUT = "PUT";
    public final static String DELETE = "DELETE";
}
