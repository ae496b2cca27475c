/*
 * Holds the custom permission name for JPush messages as a constant in a nested permission class.
 */
package com.ixberix.tiku.kjtk;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ixberix.tiku.kjtk.permission.JPUSH_MESSAGE";
    }
}
