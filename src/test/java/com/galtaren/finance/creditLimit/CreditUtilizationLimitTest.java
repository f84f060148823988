package com.galtaren.finance.creditLimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The limit checks of a credit utilization that the credit workflow applies to each trade and
 * reservation: used amounts against the limit less the minimum used amount, reservations against
 * the limit adjusted by the suspension percentage less the reserve tolerances.
 */
public class CreditUtilizationLimitTest {

    private CreditLimitRuleSet ruleSet;
    private CounterpartyCreditLimitRule cptyRule;
    private CreditLimitRule rule;
    private CreditUtilization cu;

    @Before
    public void setUp() {
        ruleSet = CreditLimitFactory.newCreditLimitRuleSet();
        cptyRule = CreditLimitFactory.newCounterpartyCreditLimitRule();
        cptyRule.setRuleSet(ruleSet);
        rule = CreditLimitFactory.newSingleCreditLimitRule();
        rule.setLimitAmount(1000);
        cptyRule.addChildRule(rule);
        cu = CreditLimitFactory.newCreditUtilization();
        cu.setCreditLimitRule(rule);
    }

    @Test
    public void usedAmountCheckedAgainstLimit() {
        // The usable limit is 1000 − 100 = 900. 600 fits, and 600 + 301 = 901 is refused and not
        // added, which leaves 300. With the third flag set, 301 is taken past the limit; with the
        // second set, the used amount becomes 250 rather than growing.
        rule.setMinimumUsedAmount(100);
        assertTrue(cu.addUsedLimitAmount(600, false, false));
        assertFalse(cu.addUsedLimitAmount(301, false, false));
        assertEquals(600, cu.getUsedAmount(), 0);
        assertEquals(300, cu.getAvailableUsedAmount(), 0);
        assertTrue(cu.addUsedLimitAmount(301, false, true));
        assertEquals(901, cu.getUsedAmount(), 0);
        assertTrue(cu.addUsedLimitAmount(250, true, false));
        assertEquals(250, cu.getUsedAmount(), 0);
    }

    @Test
    public void reserveCheckedAgainstAdjustedLimit() {
        // The adjusted limit is 1000 × 90% = 900.
        cptyRule.setSuspensionPercentage(90d);
        rule.setMinimumUsedAmount(100);
        rule.setReserveTolerancePercentage(0.02);
        rule.setReserveToleranceAmount(10);
        cu.setUsedAmount(300);
        assertEquals(900, cu.getAdjustedLimit(), 0);
        // With 300 used and these tolerances, a reserve of 530 fits and one more unit does not.
        assertTrue(cu.addUsedReserveAmount(530));
        assertFalse(cu.addUsedReserveAmount(1));
        assertEquals(530, cu.getReservedAmount(), 0);
        // (300 used + 530 reserved) / 1000 = 83%, taken against the limit and not the adjusted
        // one.
        assertEquals(83, cu.getUtilizedPercentage(), 0);
        // A negative amount releases the reserve.
        assertTrue(cu.addUsedReserveAmount(-530));
        assertEquals(0, cu.getReservedAmount(), 0);

        // With no suspension percentage on the counterparty rule, the rule set's 110% applies:
        // 1000 × 1.1 = 1100. The small delta allows for rounding in the product.
        cptyRule.setSuspensionPercentage(null);
        ruleSet.setSuspensionPercentage(110d);
        assertEquals(1100, cu.getAdjustedLimit(), 1e-9);
    }
}
