package com.galtaren.finance.creditLimit.logger;

import com.galtaren.log.Log;

/**
 * A generic interface for all CreditLimit loggers.
 *
 */
public interface CreditLogger {
    /**
     * Sets the logger to use for CreditLimit loggers using a log category (string category)
     *
     * @param category the string uniquely identifying the logger
     */
    void setLog(String category);

    /**
     * Sets the logger to use for CreditLimit loggers using the class in whose context logger is created
     *
     * @param aClass A class whose full name is the log category name
     */
    void setLog(Class aClass);

    /**
     * Sets the given logger to use as the log for CreditLimit loggers.
     *
     * @param aLog the CreditLimit logger
     */
    void setLogger(Log aLog);
}
