package com.galtaren.finance.creditLimit.admin;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Common logging for the credit limit administration framework classes
 *
 *
 */
public class CreditAdminServiceLoggerC {

    /**
     * The logger is named after this class, as the functor base class's logger is too, so all
     * credit admin logging shares one category.
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    /**
     * The single instance is created eagerly when the class loads, so getInstance never returns
     * null.
     */
    private static CreditAdminServiceLoggerC _creditAdminServiceLogger = new CreditAdminServiceLoggerC();

    /**
     * This class is made private to make it a singleton with the getInstance
     * method. The only instance can be accessed with the getInstance() method
     *
     */
    private CreditAdminServiceLoggerC() {

    }

    /**
     * Returns the singleton instance.
     *
     * @return Singleton instance
     */
    public static CreditAdminServiceLoggerC getInstance() {

        return _creditAdminServiceLogger;
    }

}
