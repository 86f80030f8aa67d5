/*
 * Holds the C2D_MESSAGE permission name as a constant other code can reference.
 */
package com.cyrevik;

public final class Manifest {
    public static final class permission {
        /**
         * 　C2D_MESSAGE权限
         */
        public static final String C2D_MESSAGE = "com.cyrevik.permission.C2D_MESSAGE";
    }
}
