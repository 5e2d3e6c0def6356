/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.cyrotix.android;

public final class Manifest {

	public static final class permission {
         public static final String C2D_MESSAGE="com.cyrotix.android.permission.C2D_MESSAGE";
	}
}
