package com.galtaren.finance.dealing.calculator;

import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDateTime;

/**
 * Uses the expiration's own date and time unchanged.
 **/
 public class GoodTillCanceledC extends ExpiryTimeCalculatorC {
    @Override
	public IdcDateTime calcExpirationTime(Expiration exp) {
        // No adjustment, so the expiry is exactly the stored date and time.
        return exp.getExpirationDateTime();
    }
}
