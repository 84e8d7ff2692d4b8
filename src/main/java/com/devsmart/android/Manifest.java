package com.devsmart.android;

public final class Manifest {
    /** Manifest class for the permissions. */
    public static final class permission {
        /**
         * Holds the same value as the other Manifest permission classes.
         */
        public static final java.lang.String C2D_MESSAGE="com.calvalia.android.permission.C2D_MESSAGE";
    }
}
