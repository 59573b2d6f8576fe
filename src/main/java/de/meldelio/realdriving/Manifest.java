/*
 * Declares the app's custom permission name as a compile-time string constant.
 */
package de.meldelio.realdriving;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.meldelio.realdriving.permission.C2D_MESSAGE";
    }
}
