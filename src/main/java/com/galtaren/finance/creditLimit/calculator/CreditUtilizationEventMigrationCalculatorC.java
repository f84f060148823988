package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Abstract credit utilization event migration calculator
 */
public abstract class CreditUtilizationEventMigrationCalculatorC extends CalculatorC
        implements CreditUtilizationEventMigrationCalculator
{

    /**
     * Number of events read per cursor page and committed per unit of work.
     */
    protected int batchSize = 50;

    /**
     * Logger
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**
     * Gets an expression for a trading party
     * @param sourceClr - source credit limit rule
     * @param tp - corresponding trading party
     * @return expression for given rule and trading party
     */
    protected Expression getTradingPartyCreditUtilizationEventExpression(CreditLimitRule sourceClr, TradingParty tp)
    {
        ExpressionBuilder eb = new ExpressionBuilder();
        // Selects events whose utilization belongs to the source rule.
        Expression clrExpr = eb.get("creditUtilization").get("creditLimitRule").equal(sourceClr);
        // Events with no trading party are also matched, so each trading party's query picks them
        // up along with its own events.
        Expression tpExpr = eb.get("tradingParty").isNull().or(eb.get("tradingParty").equal(tp));
        return clrExpr.and(tpExpr);
    }

}
