/*
 * Snapshot of one provider's credit toward one trading party: limit, used amount, percentage used,
 * available limit, and profit and loss. It also keeps the utilization and the org-level
 * counterparty rule it relates to. Values are plain fields filled by setters. recalculate passes
 * this object to the calculator of the utilization's rule. copy transfers the figures from another
 * snapshot.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.user.Organization;

public class RealtimeCreditUtilizationC implements RealtimeCreditUtilization
{
	private Organization providerOrganization;
	private Organization tradingPartyOrganization;
	private TradingParty tradingParty;
	/**
	 * These figures are independent doubles; nothing here derives percent or available limit from
	 * limit and used amount.
	 */
	private double limitAmount;
	private double utilizedAmount;
	private double utilizedPercent;
	private double PandL;
	private double availableLimit;
	/**
	 * Must be set before recalculate, which dereferences it and its rule without null checks.
	 */
	private CreditUtilization cu;
	private CounterpartyCreditLimitRule orgLevelCounterpartyCreditLimitRule;

	public CreditUtilization getCreditUtilization()
	{
		return cu;
	}

	public void setCreditUtilization(CreditUtilization cu)
	{
		this.cu =cu;
	}

	public Organization getProviderOrganization()
	{
		return providerOrganization;
	}

	public void setProviderOrganization(Organization organization)
	{
		providerOrganization = organization;
	}

	public Organization getTradingPartyOrganization()
	{
		return tradingPartyOrganization;
	}

	public void setTradingPartyOrganization(Organization tradingPartyOrganization)
	{
		this.tradingPartyOrganization = tradingPartyOrganization;
	}

	public TradingParty getTradingParty()
	{
		return tradingParty;
	}

	public void setTradingParty(TradingParty tradingParty)
	{
		this.tradingParty = tradingParty;
	}

	public double getLimitAmount()
	{
		return limitAmount;
	}

	public void setLimitAmount(double limit)
	{
		this.limitAmount = limit;
	}

	public double getUsedAmount()
	{
		return utilizedAmount;
	}

	public void setUsedAmount(double utilizedAmount)
	{
		this.utilizedAmount = utilizedAmount;
	}
	
	public double getUtilizedPercent()
	{
		return utilizedPercent;
	}

	public void setUtilizedPercent(double utilizedPercent)
	{
		 this.utilizedPercent = utilizedPercent;
	}

	public double getAvailableLimit()
	{
		return availableLimit;
	}

	public void setAvailableLimit(double availableLimit)
	{
		this.availableLimit = availableLimit;
	}
	
	public double getPandL()
	{
		return PandL;
	}

	public void setPandL(double pandl)
	{
		this.PandL = pandl;
	}


	/**
	 * Copies the organizations, trading party and the five figures, but not the utilization or the
	 * org-level rule, so those keep this object's own values.
	 */
	public void copy(RealtimeCreditUtilization source)
	{
		setProviderOrganization( source.getProviderOrganization() );
		setTradingPartyOrganization( source.getTradingPartyOrganization() );
		setTradingParty( source.getTradingParty() );
		setLimitAmount ( source.getLimitAmount() );
		setUsedAmount ( source.getUsedAmount() );
		setUtilizedPercent ( source.getUtilizedPercent() );
		setPandL ( source.getPandL() );
		setAvailableLimit ( source.getAvailableLimit() );

	}

	public void recalculate()
	{
		CreditUtilizationCalculator calc = getCreditUtilization().getCreditLimitRule().getCreditUtilizationCalculator();
		// Skips the refresh when the rule has no calculator or is disabled, leaving the current
		// figures in place; the reason is logged only at debug level.
		if (calc!=null && getCreditUtilization().getCreditLimitRule().isEnabled()) {
			calc.updateRealtimeCreditUtilization(this);
		}
		else if (CreditLimit.creditCalcLog.isDebugEnabled()) {
			CreditLimit.creditCalcLog.debug(new StringBuilder(200).append("RCU.recalculate : Methodology " +
					"is null or disabled=").append(calc).append(",cu=").append(getCreditUtilization()).toString());
		}
	}

	public CounterpartyCreditLimitRule getOrgLevelCounterpartyCreditLimitRule()
	{
		return orgLevelCounterpartyCreditLimitRule;
	}

	public void setOrgLevelCounterpartyCreditLimitRule(CounterpartyCreditLimitRule ccl)
	{
		orgLevelCounterpartyCreditLimitRule = ccl;
	}

	@Override
	public String toString() {
		// Omits available limit and the parties; the hash code tells apart snapshots with equal
		// figures.
		return new StringBuilder(80).append("RCU").append('{')
				.append("limit").append('=').append(limitAmount)
				.append(',').append("usedAmt").append('=').append(utilizedAmount)
				.append(',').append("P&L").append('=').append(PandL)
				.append(',').append("utilizedPercent").append('=').append(utilizedPercent)
				.append(',').append("hashcode").append('=').append(hashCode())
				.append('}').toString();
	}
}
