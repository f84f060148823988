/*
 * Contract that maps an Expiration to the concrete expiry date-time each GoodTill subclass
 * computes.
 */
package com.galtaren.finance.dealing.calculator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDateTime;

public interface ExpiryTimeCalculator extends Calculator {
    public IdcDateTime calcExpirationTime(Expiration exp);
}
