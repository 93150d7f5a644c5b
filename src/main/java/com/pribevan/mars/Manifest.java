/*
 * Holds a permission name as a nested string constant for code that needs it.
 */
package com.pribevan.mars;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pribevan.sgzm.permission.C2D_MESSAGE";
    }
}
