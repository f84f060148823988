package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.util.Factory;

/**
 * Creates a Credit Limit Rule Creation Calculator
 */
public class CreditLimitRuleCreationCalculatorFactory extends Factory
{

    /**
     * Single shared instance used by the static lookup; replacing it changes which lookup every
     * caller gets.
     */
    protected static CreditLimitRuleCreationCalculatorFactory current =
            new CreditLimitRuleCreationCalculatorFactory();

    /**
     * Suffix appended to the utilization calculator short name to form the registry key;
     * registration and lookup must build keys the same way.
     */
    protected static final String CREDIT_LIMIT_RULE_CREATION_CALCULATOR =
            "CreditLimitRuleCreationCalculator";

    // load calculators
    static
    {
        // Keys are the constant's short name plus the suffix, registered against
        // CounterpartyCreditLimitRuleC, the same class used in the lookup; a calculator type not
        // listed here has no creation calculator.
        CalculatorFactory.putCalculator(
                getCalculatorName(CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR),
                CounterpartyCreditLimitRuleC.class,
                SingleCreditLimitRuleCreationCalculatorC.class);
        CalculatorFactory.putCalculator(
                getCalculatorName(CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR),
                CounterpartyCreditLimitRuleC.class,
                SingleCreditLimitRuleCreationCalculatorC.class);
        CalculatorFactory.putCalculator(
                getCalculatorName(CreditLimitConstants.NET_OPEN_POSITION_CALCULATOR),
                CounterpartyCreditLimitRuleC.class,
                SingleCreditLimitRuleCreationCalculatorC.class);
        CalculatorFactory.putCalculator(
                getCalculatorName(CreditLimitConstants.AGGREGATE_NPR_SETTLEMENT_CALCULATOR),
                CounterpartyCreditLimitRuleC.class,
                SingleCreditLimitRuleCreationCalculatorC.class);
        // Gross daily and daily settlement calculators map to the daily rule creator; the four
        // above map to the single rule creator.
        CalculatorFactory.putCalculator(
                getCalculatorName(CreditLimitConstants.GROSS_DAILY_LIMIT_CALCULATOR),
                CounterpartyCreditLimitRuleC.class,
                DailyCreditLimitRuleCreationCalculatorC.class);
        CalculatorFactory.putCalculator(
                getCalculatorName(CreditLimitConstants.DAILY_SETTLEMENT_LIMIT_CALCULATOR),
                CounterpartyCreditLimitRuleC.class,
                DailyCreditLimitRuleCreationCalculatorC.class);
    }

    /**
     * Gets the credit limit rule creation calculator for a given credit
     * utilization calculator type
     *
     * @param calc - credit utilization calculator
     * @return the credit limit rule creation calculator
     */
    public static CreditLimitRuleCreationCalculator getCreditLimitRuleCreationCalculator(
            CreditUtilizationCalculator calc)
    {
        return current._getCreditLimitRuleCreationCalculator(calc);
    }

    /**
     * Gets the credit limit rule creation calculator for a given credit
     * utilization calculator type
     *
     * @param calc - credit utilization calculator
     * @return the credit limit rule creation calculator
     */
    protected CreditLimitRuleCreationCalculator _getCreditLimitRuleCreationCalculator(
            CreditUtilizationCalculator calc)
    {
        // A null calc looks up the bare suffix as its key, which nothing above registers.
        CreditLimitRuleCreationCalculator calculator = (CreditLimitRuleCreationCalculator)
                CalculatorFactory.getCalculator(
                        getCalculatorName(calc),
                        CounterpartyCreditLimitRuleC.class
                );
        return calculator;
    }

    /**
     * Gets the name of the calculator
     *
     * @param calc - the credit utilization calculator
     * @return the name of the calculator
     */
    private static String getCalculatorName(CreditUtilizationCalculator calc)
    {
        // With a null calc the name is just the suffix, so a null argument never throws here.
        String calcPrefix = "";

        if (calc != null)
        {
            calcPrefix = calc.getShortName();
        }

        return calcPrefix + CREDIT_LIMIT_RULE_CREATION_CALCULATOR;
    }

}
