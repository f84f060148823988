package com.galtaren.finance.dealing.calculator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ExpirationC;
import com.galtaren.time.DateTimeFactory;

import org.junit.Test;

/**
 * The request expiry calculator, as the registration startup task hands it out for requests: a
 * request is expired once the seconds of its expiration have passed since its start, and a request
 * without quotes has no live quote.
 */
public class RequestExpiryCalculatorTest {

    @Test
    public void requestExpiresWhenItsSecondsHavePassed() {
        // The startup task registers the calculator that the factory then hands out under this
        // name for RequestC.
        new RequestExpiryRegistrationC().startup("SystemStartup", null);
        RequestExpiryCalculator calculator = (RequestExpiryCalculator) CalculatorFactory.getCalculator("request_expiry_calculator", RequestC.class);
        Request request = DealingFactory.newRequest();

        // Started 10 seconds ago with 5 seconds to live, so it expired 5 seconds ago.
        request.setExpiration(expiration(-10, 5));
        assertTrue(calculator.isRequestExpired(request));
        // Started 10 seconds ago with 60 seconds, so 50 are left and it is not expired.
        request.setExpiration(expiration(-10, 60));
        assertFalse(calculator.isRequestExpired(request));
        // A new request has no quotes, so its quote counts as expired.
        assertTrue(calculator.isQuoteExpired(request));
    }

    private Expiration expiration(int startedSecondsAgo, int seconds) {
        Expiration expiration = new ExpirationC();
        expiration.setDateTime(DateTimeFactory.newDateTime().addSeconds(startedSecondsAgo));
        expiration.setSeconds(seconds);
        return expiration;
    }
}
