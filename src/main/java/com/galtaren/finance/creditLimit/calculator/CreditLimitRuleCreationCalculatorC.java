package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Abstract Credit Limit Rule Creation Calculator. Provides a log field to serve
 * as a base class to all Credit Limit Rule Creation Calculator implementations.
 */
public abstract class CreditLimitRuleCreationCalculatorC extends CalculatorC
        implements CreditLimitRuleCreationCalculator
{

    /**
     * Credit logger
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

}
