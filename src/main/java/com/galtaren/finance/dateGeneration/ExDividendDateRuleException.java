/*
 * Reports a failure in ex-dividend date rules. One constructor wraps a cause exception, and both
 * call initialize after the superclass constructor.
 */
package com.galtaren.finance.dateGeneration;

public class ExDividendDateRuleException extends DateGenerationException {
    /**
     * @param e java.lang.Exception
     */
    ExDividendDateRuleException(Exception e) {
    
        super(e);
        initialize();
    }
    
    /**
     * @param className java.lang.String
     */
    ExDividendDateRuleException(String className) {
        super();
        initialize();
    }
}
