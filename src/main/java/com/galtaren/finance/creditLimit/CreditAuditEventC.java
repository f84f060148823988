package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEventC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

/**
 * The Class CreditAuditEventC.
 */
@SuppressWarnings("rawtypes")

public class CreditAuditEventC extends AuditEventC implements CreditAuditEvent {


	/**
	 * Gets the organization which is checked for credit.
	 *
	 * @return the organization
	 */
	public Organization getOrganization() {
		// Each accessor maps to a fixed generic audit slot: entity1 holds the organization, 2 the
		// credit entity, 3 the rule set, 4 the utilization event, 5 the currency, 6 the legal
		// entity and 7 the trading party. CreditAuditEventFacadeC reads the same slots, so they
		// must stay in step.
		return (Organization) getEntity1();
	}

	/**
	 * Sets the organization.
	 *
	 * @param org the new organization
	 */
	public void setOrganization(Organization org) {
		setEntity1(org);
	}

	/**
	 * Gets the credit entity which is checked against its credit limit
	 * e.g. LegalEntityCreditLimitRuleC / CreditLimitRule
	 *
	 * @return the credit entity
	 */
	public Entity getCreditEntity() {
		return getEntity2();
	}

	/**
	 * Sets the credit entity.
	 *
	 * @param e the new credit entity
	 */
	public void setCreditEntity(Entity e) {
		setEntity2(e);
	}

	/**
	 * Gets the credit limit rule set.
	 *
	 * @return the credit limit rule set
	 */
	public CreditLimitRuleSet getCreditLimitRuleSet() {
		return (CreditLimitRuleSet) getEntity3();
	}

	/**
	 * Sets the credit limit rule set.
	 *
	 * @param ruleSet the new credit limit rule set
	 */
	public void setCreditLimitRuleSet(CreditLimitRuleSet ruleSet) {
		setEntity3(ruleSet);
	}

	/**
	 * Gets the credit limit utilization event.
	 *
	 * @return the credit limit utilization event
	 */
	public CreditUtilizationEvent getCreditUtilizationEvent() {
		return (CreditUtilizationEvent) getEntity4();
	}

	/**
	 * Sets the credit limit utilization event.
	 *
	 * @param event the new credit limit utilization event
	 */
	public void setCreditUtilizationEvent(CreditUtilizationEvent event) {
		setEntity4(event);
	}

	/**
	 * Get the the currency of the amount passed in
	 * @return the currency
	 */
	public Currency getCurrency() {
		return (Currency) getEntity5();
	}

	/**
	 * Set the the currency of the amount passed in
	 * @param ccy the currency
	 */
	public void setCurrency(Currency ccy) {
		setEntity5(ccy);
	}


	/**
	 * Gets the legal entity of the credit requester
	 * @return the legal entity
	 */
	public LegalEntity getLegalEntity() {
		return (LegalEntity) getEntity6();
	}

	/**
	 * Sets the legal entity of the credit requester
	 * @param le the legal entity
	 */
	public void setLegalEntity(LegalEntity le) {
		setEntity6(le);
	}

	/**
	 * Gets the trading party of the credit requester
	 * @return the trading party
	 */
	public TradingParty getTradingParty() {
		return (TradingParty) getEntity7();
	}

	/**
	 * Sets the trading party of the credit requester
	 * @param org the trading party
	 */
	public void setTradingParty(TradingParty org) {
		setEntity7(org);
	}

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
	public Character getAmountType() {
		// Only the first character of the stored string is used as the amount type. Both null and
		// an empty string give null.
		if (getStringArg1() != null && getStringArg1().length() != 0) {
			return new Character(getStringArg1().charAt(0));
		} else {
			return null;
		}
	}

	/**
	 * Sets the AmountType
	 * DEFAULT : Actual amount to be used in credit calculation
	 * OPPOSITE: Actual amount flipped ('-' => '+' or vice versa)
	 * @param type the amount type
	 */
	public void setAmountType(Character type) {
		// A null type throws NullPointerException, so there is no way to clear the type through
		// this method.
		setStringArg1(type.toString());
	}

	/**
	 * Gets the amount of the trade
	 * @return the amount
	 */
	public Double getAmount() {
		// The amount slots are doubleArg1 for amount, 2 for available used, 3 for available
		// reserve, 4 for used, 5 for reserved and 6 for limit. CreditAuditEventFacadeC depends on
		// this same layout.
		return getDoubleArg1();
	}

	/**
	 * Sets the amount of the trade
	 * @param amount the amount
	 */
	public void setAmount(Double amount) {
		setDoubleArg1(amount);
	}

	/**
	 * Gets the available used amount of the trade
	 * @return the availableUsedAmount
	 */
	public Double getAvailableUsedAmount() {
		return getDoubleArg2();
	}

	/**
	 * Sets the available used amount of the trade
	 * @param amount the amount
	 */
	public void setAvailableUsedAmount(Double amount) {
		setDoubleArg2(amount);
	}

	/**
	 * Gets the available reserve amount of the trade
	 * @return the availableReserveAmount
	 */
	public Double getAvailableReserveAmount() {
		return getDoubleArg3();
	}

	/**
	 * Sets the available reserved amount of the trade
	 * @param amount the amount
	 */
	public void setAvailableReserveAmount(Double amount) {
		setDoubleArg3(amount);
	}

	/**
	 * Gets the used amount of the trade
	 * @return the used Amount
	 */
	public Double getUsedAmount() {
		return getDoubleArg4();
	}

	/**
	 * Sets the used amount of the trade
	 * @param amount the amount
	 */
	public void setUsedAmount(Double amount) {
		setDoubleArg4(amount);
	}

	/**
	 * Gets the reserved amount of the trade
	 * @return the reserved Amount
	 */
	public Double getReservedAmount() {
		return getDoubleArg5();
	}

	/**
	 * Sets the reserved amount of the trade
	 * @param amount the amount
	 */
	public void setReservedAmount(Double amount) {
		setDoubleArg5(amount);
	}
	/**
	 * Gets the limit amount
	 * @return the limit amount
	 */
	public Double getLimitAmount() {
		return getDoubleArg6();
	}

	/**
	 * Sets the limit amount
	 * @param amount the amount
	 */
	public void setLimitAmount(Double amount) {
		setDoubleArg6(amount);
	}
}
