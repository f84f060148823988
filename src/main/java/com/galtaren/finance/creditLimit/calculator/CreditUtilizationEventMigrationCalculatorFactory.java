package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.util.Factory;

/**
 * Gets an instance of a CreditUtilizationEventMigrationCalculator
 */
public class CreditUtilizationEventMigrationCalculatorFactory extends Factory
{

    protected static CreditUtilizationEventMigrationCalculatorFactory current =
            new CreditUtilizationEventMigrationCalculatorFactory();

    /**
     * Registers the migration calculators by classification short name
     */
    static
    {
        // put calculators into map
        CalculatorFactory.putCalculator("GROSSNOTIONAL", CreditLimitRuleC.class, SingleCreditUtilizationEventMigrationCalculatorC.class);
        // Keys are classification short names, not calculator names, and lookup is keyed on
        // CreditLimitRuleC.
        CalculatorFactory.putCalculator("DAILYSETTLEMENT", CreditLimitRuleC.class, DailyCreditUtilizationEventMigrationCalculatorC.class);
        CalculatorFactory.putCalculator("TENORSETTLEMENT", CreditLimitRuleC.class, TenorCreditUtilizationEventMigrationCalculatorC.class);
    }

    /**
     * Gets the credit utilization event migration calculator
     *
     * @param clr - credit limit rule
     * @return the credit utilization event migration calculator
     */
    public static CreditUtilizationEventMigrationCalculator getCreditUtilizationEventMigrationCalculator(CreditLimitRule clr)
    {
        return current._getCreditUtilizationEventMigrationCalculator(clr);
    }

    /**
     * Gets the credit utilization event migration calculator
     *
     * @param clr - credit limit rule
     * @return the credit utilization event migration calculator
     */
    protected CreditUtilizationEventMigrationCalculator _getCreditUtilizationEventMigrationCalculator(CreditLimitRule clr)
    {
        // Throws if clr or its classification is null; a classification short name not registered
        // above has no migration calculator.
        return (CreditUtilizationEventMigrationCalculator) CalculatorFactory
                .getCalculator(clr.getClassification().getShortName(), CreditLimitRuleC.class);
    }

}
