package com.galtaren.finance.dealing;

/**
 * This interface represents the time in force values of an order
 * 
 * 
 */
public interface TimeInForce
{

    /**
     * Object has not been assigned the attribute yet
     */
    public static final int UNDEFINED = -1;

    /**
     * The order is good until the market closes, Valid only for the trading day
     */
    public static final int DAY = 0;

    /**
     * The order is good until the customer cancels it
     */
    public static final int GTC = 1;

    /**
     * The order is good for the next market open only (opening cross)
     */
    public static final int OPG = 2;

    /**
     * The order is good only while immediately available
     */
    public static final int IOC = 3;

    /**
     * The order is good only if it is filled in its entirety
     */
    public static final int FOK = 4;

    /**
     * The order is good for a period of time not greater than the current market session/day
     */
    public static final int GTX = 5;

    /**
     * The order is good until a specified date
     */
    public static final int GTD = 6;

    /**
     * At the close
     */
    public static final int ATC = 7;

    /**
     * Good for session
     */
    public static final int GFS = 8;
}
