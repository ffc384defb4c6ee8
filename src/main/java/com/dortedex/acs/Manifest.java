/*
 * Holds the custom notification permission name as a nested constant.
 */
package com.dortedex.acs;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_NOTIFICATION = "com.dortedex.acs.accws.permission.RECEIVE_NOTIFICATION";
    }
}
