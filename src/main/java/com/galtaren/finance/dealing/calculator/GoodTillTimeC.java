package com.galtaren.finance.dealing.calculator;

import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDateTime;

/**
 * Uses the expiration's own date and time unchanged.
 **/
public class GoodTillTimeC extends ExpiryTimeCalculatorC {
	
	public IdcDateTime calcExpirationTime(Expiration exp) {
	    return exp.getExpirationDateTime();
	    }
}
