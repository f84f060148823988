/*
 * Tenor variant of credit limit rule creation; createCreditLimitRule ignores all five arguments,
 * so an existing rule passed in is left untouched and no new rule or utilization is built.
 */
package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.user.Organization;

public class TenorCreditLimitRuleCreationCalculatorC extends
		CreditLimitRuleCreationCalculatorC {
	/**
	 * Tenor-based rule creation is not implemented; always returns null.
	 */
	@Override
	public CreditLimitRule createCreditLimitRule(
			Organization creditProviderOrg, CounterpartyCreditLimitRule cclr,
			CreditLimitClassification clsf, CreditUtilizationCalculator calc, CreditLimitRule existingClr) {
		return null;
	}

}
