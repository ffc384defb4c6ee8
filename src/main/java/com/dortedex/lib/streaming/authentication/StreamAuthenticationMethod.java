/*
 * The scheme a stream authenticates with; StreamAuthenticationHelper treats any non-null value as
 * set.
 */
package com.dortedex.lib.streaming.authentication;

public enum StreamAuthenticationMethod {
    BASIC,
    DIGEST
}
