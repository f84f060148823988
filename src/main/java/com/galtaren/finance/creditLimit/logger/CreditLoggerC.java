package com.galtaren.finance.creditLimit.logger;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * This generic class implements the CreditLogger interface.
 * It provides all of the basic abilities and utility methods necessary for the CreditLogging DOMAIN objects.
 *
 */
public class CreditLoggerC implements CreditLogger {
    public static final char WHITE_SPACE = ' ';
    public static final char AMOUNT_DELIMITER = '/';
    public static final String NA = "NA";
    public static final String AMOUNT_FORMAT = "#.########";

    /**
     * The Log initialized for this credit logger
     */
    protected Log log;

    /**
     * Default Constructor
     */
    public CreditLoggerC() {
    }


    /**
     * Sets the logger to use for this credit logger using a log category.
     *
     * @param category the string uniquely identifying the logger
     */
    @Override
    public void setLog(String category) {
        // The catch does not guard against log being null. If the first setLog call fails before
        // any log has been assigned, the error call itself throws NullPointerException.
        try {
            Log aLog = LogFactory.getLog(category);
            // A null lookup result keeps the previously assigned log instead of clearing it.
            log = (aLog != null) ? aLog : log;
        } catch (Exception e) {
            log.error("CreditLoggerC.setLog.ERROR : setting the log category=" + category, e);
        }
    }

    /**
     * Sets the logger to use for this credit logger using the class in whose
     * context logger is created.
     *
     * @param aClass A class whose full name is the log category name.
     */
    @Override
    public void setLog(Class aClass) {
        try {
            Log aLog = LogFactory.getLog(aClass);
            log = (aLog != null) ? aLog : log;
        } catch (Exception e) {
            log.error("CreditLoggerC.setLog.ERROR : setting the log class=" + aClass, e);
        }
    }

    /**
     * Sets the given logger to use as the log for this credit logger.
     *
     * @param aLog the logger.
     */
    @Override
    public void setLogger(Log aLog) {
        // A null argument is ignored, so an already assigned log can never be reset to null
        // through this method.
        if (aLog != null) {
            this.log = aLog;
        }
    }
}
