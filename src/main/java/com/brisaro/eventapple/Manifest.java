/*
 * Holds the full name of the app's C2D_MESSAGE permission as a compile-time constant.
 */
package com.brisaro.eventapple;

public final class Manifest {
	    public static final class permission {
	        public static final String C2D_MESSAGE="com.brisaro.eventapple.permission.C2D_MESSAGE";
	    }
}
