package com.galtaren.finance.fx;

/**
 * A multi leg trade where the trades will share the same settlement date .
 * Therefore independant of the tenor takes the lock date of the trade and value date from non delivery leg.
 * 
 */
public interface FXSSPTrade extends FXTrade {
    /**
     * return a fx leg ... using the tenor name as the key
     * @param tenorName the tenor referenced as a string.
     */
    public FXLeg getFXLeg(String tenorName);
}
