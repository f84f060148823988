package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

/**
 * The Interface CreditAuditEvent.
 */
@SuppressWarnings("rawtypes")


public interface CreditAuditEvent extends AuditEvent {

	/**
	 * Gets the organization which is checked for credit.
	 *
	 * @return the organization
	 */
	public Organization getOrganization();

	/**
	 * Sets the organization.
	 *
	 * @param org the new organization
	 */
	public void setOrganization(Organization org);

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
	 * @param e the new credit entity
	 */
	public void setCreditEntity(Entity e);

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
	 * Gets the credit limit utilization event.
	 *
	 * @return the credit limit utilization event
	 */
	public CreditUtilizationEvent getCreditUtilizationEvent();

	/**
	 * Sets the credit limit utilization event.
	 *
	 * @param event the new credit limit utilization event
	 */
	public void setCreditUtilizationEvent(CreditUtilizationEvent event);

	/**
	 * Get the the currency of the amount passed in
	 * @return the currency
	 */
	public Currency getCurrency();

	/**
	 * Set the the currency of the amount passed in
	 * @param currency the currency
	 */
	public void setCurrency(Currency currency);


	/**
	 * Gets the legal entity of the credit requester
	 * @return the legal entity
	 */
	public LegalEntity getLegalEntity();

	/**
	 * Sets the legal entity of the credit requester
	 * @param legalEntity the legal entity
	 */
	public void setLegalEntity(LegalEntity legalEntity);

	/**
	 * Gets the trading party of the credit requester
	 * @return the trading party
	 */
	public TradingParty getTradingParty();

	/**
	 * Sets the trading party of the credit requester
	 * @param tradingParty the trading party
	 */
	public void setTradingParty(TradingParty tradingParty);

	/**
	 * Gets the AmountType
	 * DEFAULT : Actual amount to be used in credit calculation
	 * OPPOSITE: Actual amount flipped ('-' => '+' or vice versa)
	 * USED:	 Used  amount from utilization
	 * RESERVE:	 Reserverd amount from utilization
	 * AVAILABLE_USED: Available used  amount from utilization
	 * AVAILABLE_RESERVE: Available reserverd amount from utilization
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
	 * Gets the amount of the trade
	 * @return the amount
	 */
	public Double getAmount();

	/**
	 * Sets the amount of the trade
	 * @param amount the amount
	 */
	public void setAmount(Double amount);

	/**
	 * Gets the available used amount of the trade
	 * @return the availableUsedAmount
	 */
	public Double getAvailableUsedAmount();

	/**
	 * Sets the available used amount of the trade
	 * @param amount the amount
	 */
	public void setAvailableUsedAmount(Double amount);

	/**
	 * Gets the available reserve amount of the trade
	 * @return the availableReserveAmount
	 */
	public Double getAvailableReserveAmount();

	/**
	 * Sets the available reserved amount of the trade
	 * @param amount the amount
	 */
	public void setAvailableReserveAmount(Double amount);

	/**
	 * Gets the used amount of the trade
	 * @return the usedAmount
	 */
	public Double getUsedAmount();

	/**
	 * Sets the used amount of the trade
	 * @param amount the amount
	 */
	public void setUsedAmount(Double amount);

	/**
	 * Gets the reserved amount of the trade
	 * @return the reservedAmount
	 */
	public Double getReservedAmount();

	/**
	 * Sets the reserved amount of the trade
	 * @param amount the amount
	 */
	public void setReservedAmount(Double amount);

	/**
	 * Gets the limit amount
	 * @return the limitAmount
	 */
	public Double getLimitAmount();

	/**
	 * Sets the limit amount
	 * @param amount the amount
	 */
	public void setLimitAmount(Double amount);

}
