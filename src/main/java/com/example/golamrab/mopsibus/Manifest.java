/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.example.golamrab.mopsibus;

public final class Manifest {
    public static final class permission {
        /**
         * Callers get this value inlined when they compile.
         */
        public static final String C2D_MESSAGE="com.example.devuser.mopsibus.permission.C2D_MESSAGE";
    }
}
