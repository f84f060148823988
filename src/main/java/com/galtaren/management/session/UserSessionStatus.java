package com.galtaren.management.session;

/**
 * Text constants naming the logged-in and logged-out states of a session.
 */
public interface UserSessionStatus {

    /**
     * The string representation for "LOGGED_IN" status of session
     */
    public static final String LOGGED_IN = "LOGGED_IN";

    /**
     * The string representation for "LOGGED_OUT" status of session
     */
    public static final String LOGGED_OUT = "LOGGED_OUT";
}
