/*
 * Illegal-argument exception whose message parameters are the indexes and times of two horizons.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;

public class InvalidHorizonException extends IdcIllegalArgumentException {

    public InvalidHorizonException( 
    		int horizonOneIndex,double horizonOneTime, 
    		int horizonTwoIndex, double horizonTwoTime ) {
    	Object[] args = new Object[4];
    	// Indexes are shifted so the message counts from one; index 0 at time 0.5 shows as 1 and
    	// 0.5.
    	args[0] = new Integer(horizonOneIndex+1);
    	args[1] = new Double(horizonOneTime);
    	args[2] = new Integer(horizonTwoIndex+1);
    	args[3] = new Double(horizonTwoTime);
    	
        setMessageParameters( args);
    }

}
