package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEventFacade;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

/**
 * Interface for accessing credit audit event details.
 */
public interface CreditAuditEventFacade extends AuditEventFacade {

	/**
	 * Gets the credit entity which is checked against its credit limit
	 * e.g. LegalEntityCreditLimitRuleC / CreditLimitRule
	 *
	 * @return the credit entity
	 */
	public Entity getCreditEntity();

	/**
	 * Sets the credit entity.
	 *
	 * @param creditEntity the new credit entity
	 */
	public void setCreditEntity(Entity creditEntity);

	/**
	 * Gets the credit limit rule set.
	 *
	 * @return the credit limit rule set
	 */
	public CreditLimitRuleSet getCreditLimitRuleSet();

	/**
	 * Sets the credit limit rule set.
	 *
	 * @param ruleSet the new credit limit rule set
	 */
	public void setCreditLimitRuleSet(CreditLimitRuleSet ruleSet);

	/**
	 * Gets the organization which holds a credit limit.
	 *
	 * @return the credit holder organization
	 */
	public Organization getCreditHolderOrganization();

	/**
	 * Sets the credit holder organization.
	 *
	 * @param creditHolderOrg the new credit holder organization
	 */
	public void setCreditHolderOrganization(Organization creditHolderOrg);

	/**
	 * Gets the legal entity of the credit holder
	 *
	 * @return the credit holder legal entity
	 */
	public LegalEntity getCreditHolderLegalEntity();

	/**
	 * Sets the credit holder legal entity
	 *
	 * @param le the credit holder  legal entity
	 */
	public void setCreditHolderLegalEntity(LegalEntity le);

	/**
	 * Gets the trading party of the credit requester
	 *
	 * @return the requester trading party
	 */
	public TradingParty getCreditRequesterTradingParty();

	/**
	 * Sets the requester trading party
	 *
	 * @param org the requester trading party
	 */
	public void setCreditRequesterTradingParty(TradingParty org);

	/**
	 * Gets the credit limit rule.
	 *
	 * @return the credit limit rule
	 */
	public CreditLimitRule getCreditLimitRule();

	/**
	 * Sets the credit limit rule.
	 *
	 * @param clr the new credit limit rule
	 */
	public void setCreditLimitRule(CreditLimitRule clr);

	/**
	 * Gets the credit utilization.
	 *
	 * @return the credit utilization
	 */
	public CreditUtilization getCreditUtilization();

	/**
	 * Sets the credit utilization.
	 *
	 * @param cu the new credit utilization
	 */
	public void setCreditUtilization(CreditUtilization cu);

	/**
	 * Gets the credit limit utilization event.
	 *
	 * @return the credit limit utilization event
	 */
	public CreditUtilizationEvent getCreditUtilizationEvent();

	/**
	 * Sets the credit limit utilization event.
	 *
	 * @param cue the new credit limit utilization event
	 */
	public void setCreditUtilizationEvent(CreditUtilizationEvent cue);

	/**
	 * Get the the currency of the limit
	 *
	 * @return the currency
	 */
	public Currency getLimitCurrency();

	/**
	 * Set the the currency of the limit
	 *
	 * @param ccy the currency
	 */
	public void setLimitCurrency(Currency ccy);


	/**
	 * Gets the limit amount of the credit limit
	 *
	 * @return the limit Amount
	 */
	public Double getLimitAmount();

	/**
	 * Sets the limit amount of the credit limit
	 *
	 * @param amt the limit amount
	 */
	public void setLimitAmount(Double amt);

	/**
	 * Gets the reserved amount of the credit limit
	 *
	 * @return the reserved amount
	 */
	public Double getReservedAmount();

	/**
	 * Sets the reserved amount
	 *
	 * @param amt the amount
	 */
	public void setReserveAmount(Double amt);

	/**
	 * Gets the used amount.
	 *
	 * @return the used amount
	 */
	public Double getUsedAmount();

	/**
	 * Sets the used amount
	 *
	 * @param amt the amount
	 */
	public void setUsedAmount(Double amt);

	/**
	 * Gets the available unreserved limit amount
	 *
	 * @return the availableReserveAmount
	 */
	public Double getAvailableReserveAmount();

	/**
	 * Set the available unreserved limit amount
	 *
	 * @param amt the amount
	 */
	public void setAvailableReserveAmount(Double amt);

	/**
	 * Gets the available unused amount
	 *
	 * @return the availableUsedAmount
	 */
	public Double getAvailableUsedAmount();

	/**
	 * Set the available unused amount
	 *
	 * @param amt the amount
	 */
	public void setAvailableUsedAmount(Double amt);

	/**
	 * Gets the amount of the trade
	 *
	 * @return the amount
	 */
	public Double getAmount();

	/**
	 * Sets the amount of the trade
	 *
	 * @param amt the amount
	 */
	public void setAmount(Double amt);

	/**
	 * Gets the AmountType
	 * DEFAULT : Actual amount to be used in credit calculation
	 * OPPOSITE: Actual amount flipped ('-' => '+' or vice versa)
	 * USED:	 Used  amount from utilization
	 * RESERVE:	 Reserverd amount from utilization
	 * AVAILABLE_USED: Available used  amount from utilization
	 * AVAILABLE_RESERVE: Available reserverd amount from utilization
	 *
	 * @return the amount type
	 */
	public Character getAmountType();

	/**
	 * Sets the AmountType
	 * DEFAULT : Actual amount to be used in credit calculation
	 * OPPOSITE: Actual amount flipped ('-' => '+' or vice versa)
	 * @param amountType the amount type
	 */
	public void setAmountType(Character amountType);

	/**
	 * Get the settlement date applicable to the original request.
	 *
	 * @return the settlement date
	 */
	public IdcDate getSettlementDate();

	/**
	 * Set the settlement date applicable to the original request.
	 *
	 * @param date the settlement date
	 */
	public void setSettlementDate(IdcDate date);


	/**
	 * Gets the tenor (settlement date - valuation date).
	 *
	 * @return the tenor
	 */
	public Tenor getTenor();

	/**
	 * Sets the tenor of the trade as (settlement date - valuation date).
	 *
	 * @param tenor the tenor
	 */
	public void setTenor(Tenor tenor);

}
