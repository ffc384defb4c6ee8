/*
 * Package-private base for the request exceptions. Code outside this package cannot name it, so
 * callers there must catch each public subclass separately.
 */
package com.dortedex.acs.requests.error;

class AcsException extends Exception {

    AcsException(String message) {
        super(message);
    }

    AcsException(String message, Throwable throwable) {
        super(message, throwable);
    }

    AcsException(Throwable throwable) {
        super(throwable);
    }
}
