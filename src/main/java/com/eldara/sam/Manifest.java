/*
 * Constant holding this package's C2D_MESSAGE permission name.
 */
package com.eldara.sam;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.eldara.sam.permission.C2D_MESSAGE";
    }
}
