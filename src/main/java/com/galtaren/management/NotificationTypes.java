/*
 * String constants naming notification kinds, each equal to its own field name.
 */
package com.galtaren.management;

public interface NotificationTypes {
	public static final String LOAD = "LOAD";
	public static final String STORE = "STORE";
	public static final String RESET = "RESET";
	public static final String CLEAR = "CLEAR";
	public static final String CLEAR_ALL = "CLEAR_ALL";
}
