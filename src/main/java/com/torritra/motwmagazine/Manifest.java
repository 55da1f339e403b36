/*
 * Declares the package's C2D_MESSAGE permission name as one string constant for code to reference.
 */
package com.torritra.motwmagazine;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.torritra.motwmagazine.permission.C2D_MESSAGE"; 
    } 
}
