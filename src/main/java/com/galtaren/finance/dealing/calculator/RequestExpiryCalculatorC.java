/*
 * Schedules and checks expiry for requests. setExpiration attaches an EXPIRE schedule event
 * stamped with the current time and the given user. Both checks pass stored expirations to
 * isExpired, which compares them against a freshly created current date-time.
 */
package com.galtaren.finance.dealing.calculator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.MessageEvent;
import com.galtaren.rule.RuleSet;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ExpirationC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.User;

import java.util.Collection;
import java.util.Iterator;

public class RequestExpiryCalculatorC extends CalculatorC implements RequestExpiryCalculator {

    public void setExpiration(Request request, RuleSet rs, User user) {

        Expiration exp = new ExpirationC();
        exp.setDateTime(DateTimeFactory.newDateTime());
        exp.setScheduleEvent(request, rs, MessageEvent.EXPIRE.getName());
        exp.getScheduleEvent().setUser(user);
        request.setExpiration(exp);
    }

    public boolean isRequestExpired(Request request) {

        return isExpired(request.getExpiration());
    }

    public boolean isQuoteExpired(Request request){

        boolean hasQuoteExpired = false;

        Collection quotesCol = request.getQuotes();
        if (quotesCol != null && !quotesCol.isEmpty()) {
	        Iterator quotes = quotesCol.iterator();
	        while(quotes.hasNext()){
	            Quote quote = (Quote)quotes.next();
	            // The flag is reassigned on each pass, so only the last quote the iterator returns
	            // decides the result.
	            hasQuoteExpired = isExpired(quote.getExpiration());
	        }
	    }else {
	    	// A null or empty quote collection counts as expired.
	    	hasQuoteExpired = true;
	    }

        return hasQuoteExpired;
    }

    protected boolean isExpired(Expiration expiration) {
        // A compare result of 0 or less counts as expired, so an expiration equal to the current
        // time already counts.
        return expiration.getExpirationDateTime().compare(DateTimeFactory.newDateTime()) < 1;
    }
}
