package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.user.Organization;

/**
 * <p>
 * Provides a credit utilization based on a credit provider and trading party.
 */
public interface RealtimeCreditUtilization
{
	Organization getProviderOrganization();

	void setProviderOrganization(Organization organization);

	Organization getTradingPartyOrganization();

	void setTradingPartyOrganization(Organization tradingPartyOrganization);

	TradingParty getTradingParty();

	void setTradingParty(TradingParty tradingParty);

	double getLimitAmount();

	void setLimitAmount(double limit);

	double getUsedAmount();

	void setUsedAmount(double utilizedAmount);
	
	double getUtilizedPercent();

	void setUtilizedPercent(double utilizedPercent);

	double getAvailableLimit();

	void setAvailableLimit(double availableLimit);

	double getPandL();

	void setPandL(double pandL);

	CreditUtilization getCreditUtilization();

	void setCreditUtilization(CreditUtilization cu);

	/**
	 * Copies all of the data values of the sourceRCU into this object
	 * @param sourceRCU the rcu to copy data values from
	 */
	void copy(RealtimeCreditUtilization sourceRCU);

	/**
	 * Refreshes/recalcs the utilized amount, PL, and credit amount
	 * This should call the calculator on the main level CU object.
	 */
	void recalculate();

	CounterpartyCreditLimitRule getOrgLevelCounterpartyCreditLimitRule();

	void setOrgLevelCounterpartyCreditLimitRule(CounterpartyCreditLimitRule ccl);
}
