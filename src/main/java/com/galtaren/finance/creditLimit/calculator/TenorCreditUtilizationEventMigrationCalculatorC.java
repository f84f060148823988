package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.user.Organization;

/**
 * Migration calculator for tenor-based rules; both directions leave events where they are.
 */
public class TenorCreditUtilizationEventMigrationCalculatorC extends
		CreditUtilizationEventMigrationCalculatorC {
	
	/**
	 * Tenor-based event migration is not implemented; does nothing.
	 */
	@Override
	public void migrateTradingPartyCreditUtilizationEventsToOrganization(CreditLimitRule sourceClr, CreditLimitRule targetClr) {
	}

	/**
	 * Tenor-based event migration is not implemented; does nothing.
	 */
	@Override
	public void migrateOrganizationCreditUtilizationEventsToTradingParties(CreditLimitRule sourceClr,Organization creditProviderOrg,
			Organization creditCptyOrg, int ruleOrder) {
	}


}
