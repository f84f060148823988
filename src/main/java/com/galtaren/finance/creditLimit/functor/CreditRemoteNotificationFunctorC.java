package com.galtaren.finance.creditLimit.functor;

import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.RemoteTransactionNotification;

/**
 * This class is the base class for all credit remote notifications.
 */
public abstract class CreditRemoteNotificationFunctorC implements
        RemoteTransactionNotification {

    /**
     * Log object to use for logging.
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**
     * Shared configuration options used to determine what functions to
     * perform.
     */
    protected static CreditAdminConfigurationMBean creditAdminConfig =
        CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean();
}
