package com.galtaren.finance.dealing.calculator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.dealing.Request;
import com.galtaren.rule.RuleSet;
import com.galtaren.user.User;

/**
 * Schedules and checks expiry for requests and their quotes.
 */
public interface RequestExpiryCalculator extends Calculator {

    /**
     *
     * @param request - request for which we are put an expiration event on
     * @param rs - rule set for the expiration event
     * @param user - user associated with the expiration event
     */
    public void setExpiration(Request request, RuleSet rs, User user);

    /**
     * True once the request expiration time is at or before now.
     */
    public boolean isRequestExpired(Request request);

    /**
     * True when there are no quotes; otherwise only the last quote iterated decides the result.
     */
    public boolean isQuoteExpired(Request request);

}
