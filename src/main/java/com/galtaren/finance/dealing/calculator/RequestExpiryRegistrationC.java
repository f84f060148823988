/*
 * Startup task that registers RequestExpiryCalculatorC under the key "request_expiry_calculator"
 * for Request; it ignores both arguments and returns null.
 */
package com.galtaren.finance.dealing.calculator;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

public class RequestExpiryRegistrationC implements StartupTask {
    public String  startup(String aClassName, Hashtable aTmp) {
        CalculatorFactory.putCalculator("request_expiry_calculator", Request.class, RequestExpiryCalculatorC.class);
        return null;
    }
}
