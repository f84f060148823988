package com.galtaren.finance.creditLimit;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class for getting/setting audit event details.
 * Formats, message properties and field mappings are returned empty.
 */

public class CreditAuditEventFacadeC extends AuditEventFacadeC implements CreditAuditEventFacade {

	/**
	 * Gets the credit entity which is checked against its credit limit
	 * e.g. LegalEntityCreditLimitRuleC / CreditLimitRule.
	 *
	 * @return the credit entity
	 */
	public Entity getCreditEntity() {
		// This facade reads and writes the same slots as CreditAuditEventC. Entity8 holds the
		// credit limit rule and entity9 the utilization, which CreditAuditEventC has no accessors
		// for.
		return getAuditEvent().getEntity2();
	}

	/**
	 * Sets the credit entity.
	 *
	 * @param creditEntity the new credit entity
	 */
	public void setCreditEntity(final Entity creditEntity) {
		getAuditEvent().setEntity2(creditEntity);
	}

	/**
	 * Gets the credit limit rule set.
	 *
	 * @return the credit limit rule set
	 */
	public CreditLimitRuleSet getCreditLimitRuleSet() {
		return (CreditLimitRuleSet) getAuditEvent().getEntity3();
	}

	/**
	 * Sets the credit limit rule set.
	 *
	 * @param clrs the new credit limit rule set
	 */
	public void setCreditLimitRuleSet(final CreditLimitRuleSet clrs) {
		getAuditEvent().setEntity3(clrs);
	}

	/**
	 * Gets the organization which holds a credit limit.
	 *
	 * @return the credit holder organization
	 */
	public Organization getCreditHolderOrganization() {
		// Entity1 is the same slot that CreditAuditEventC exposes as getOrganization.
		return (Organization) (getAuditEvent().getEntity1());
	}

	/**
	 * Sets the credit holder organization.
	 *
	 * @param creditHolderOrg the new credit holder organization
	 */
	public void setCreditHolderOrganization(final Organization creditHolderOrg) {
		getAuditEvent().setEntity1(creditHolderOrg);
	}

	/**
	 * Gets the legal entity of the credit holder
	 *
	 * @return the credit holder legal entity
	 */
	public LegalEntity getCreditHolderLegalEntity() {
		// Entity6 is the same slot that CreditAuditEventC calls the requester's legal entity,
		// while this facade calls it the credit holder's.
		return (LegalEntity) getAuditEvent().getEntity6();
	}

	/**
	 * Sets the credit holder legal entity
	 *
	 * @param le the credit holder  legal entity
	 */
	public void setCreditHolderLegalEntity(final LegalEntity le) {
		getAuditEvent().setEntity6(le);
	}

	/**
	 * Gets the trading party of the credit requester
	 *
	 * @return the requester trading party
	 */
	public TradingParty getCreditRequesterTradingParty() {
		return (TradingParty) getAuditEvent().getEntity7();
	}

	/**
	 * Sets the requester trading party
	 *
	 * @param tp the requester trading party
	 */
	public void setCreditRequesterTradingParty(final TradingParty tp) {
		getAuditEvent().setEntity7(tp);
	}

	/**
	 * Gets the credit limit rule.
	 *
	 * @return the credit limit rule
	 */
	public CreditLimitRule getCreditLimitRule() {
		return (CreditLimitRule) getAuditEvent().getEntity8();
	}

	/**
	 * Sets the credit limit rule.
	 *
	 * @param clr the new credit limit rule
	 */
	public void setCreditLimitRule(final CreditLimitRule clr) {
		getAuditEvent().setEntity8(clr);
	}

	/**
	 * Gets the credit utilization.
	 *
	 * @return the credit utilization
	 */
	public CreditUtilization getCreditUtilization() {
		return (CreditUtilization) getAuditEvent().getEntity9();
	}

	/**
	 * Sets the credit utilization.
	 *
	 * @param cu the new credit utilization
	 */
	public void setCreditUtilization(final CreditUtilization cu) {
		getAuditEvent().setEntity9(cu);
	}

	/**
	 * Gets the credit limit utilization event.
	 *
	 * @return the credit limit utilization event
	 */
	public CreditUtilizationEvent getCreditUtilizationEvent() {
		return (CreditUtilizationEvent) getAuditEvent().getEntity4();
	}

	/**
	 * Sets the credit limit utilization event.
	 *
	 * @param cue the new credit limit utilization event
	 */
	public void setCreditUtilizationEvent(final CreditUtilizationEvent cue) {
		getAuditEvent().setEntity4(cue);
	}

	/**
	 * Get the the currency of the limit
	 *
	 * @return the currency
	 */
	public Currency getLimitCurrency() {
		// Entity5 is the slot that CreditAuditEventC exposes as getCurrency.
		return (Currency) getAuditEvent().getEntity5();
	}

	/**
	 * Set the the currency of the limit
	 *
	 * @param ccy the currency
	 */
	public void setLimitCurrency(final Currency ccy) {
		getAuditEvent().setEntity5(ccy);
	}

	/**
	 * Gets the limit amount of the credit limit
	 *
	 * @return the limit Amount
	 */
	public Double getLimitAmount() {
		return getAuditEvent().getDoubleArg6();
	}

	/**
	 * Sets the limit amount of the credit limit
	 *
	 * @param amt the limit amount
	 */
	public void setLimitAmount(final Double amt) {
		getAuditEvent().setDoubleArg6(amt);
	}

	/**
	 * Gets the reserved amount of the credit limit
	 *
	 * @return the reserved amount
	 */
	public Double getReservedAmount() {
		return getAuditEvent().getDoubleArg5();
	}

	/**
	 * Sets the reserved amount
	 *
	 * @param amt the amount
	 */
	public void setReserveAmount(final Double amt) {
		// This setter is named setReserveAmount, but it writes the same slot that
		// getReservedAmount reads.
		getAuditEvent().setDoubleArg5(amt);
	}

	/**
	 * Gets the used amount.
	 *
	 * @return the used amount
	 */
	public Double getUsedAmount() {
		return getAuditEvent().getDoubleArg4();
	}

	/**
	 * Sets the used amount
	 *
	 * @param amt the amount
	 */
	public void setUsedAmount(final Double amt) {
		getAuditEvent().setDoubleArg4(amt);
	}

	/**
	 * Gets the available unreserved limit amount
	 *
	 * @return the availableReserveAmount
	 */
	public Double getAvailableReserveAmount() {
		return getAuditEvent().getDoubleArg3();
	}

	/**
	 * Set the available unreserved limit amount
	 *
	 * @param amt the amount
	 */
	public void setAvailableReserveAmount(final Double amt) {
		getAuditEvent().setDoubleArg3(amt);
	}

	/**
	 * Gets the available unused amount
	 *
	 * @return the availableUsedAmount
	 */
	public Double getAvailableUsedAmount() {
		return getAuditEvent().getDoubleArg2();
	}

	/**
	 * Set the available unused amount
	 *
	 * @param amt the amount
	 */
	public void setAvailableUsedAmount(final Double amt) {
		getAuditEvent().setDoubleArg2(amt);
	}

	/**
	 * Gets the amount of the trade
	 *
	 * @return the amount
	 */
	public Double getAmount() {
		return getAuditEvent().getDoubleArg1();
	}

	/**
	 * Sets the amount of the trade
	 *
	 * @param amt the amount
	 */
	public void setAmount(final Double amt) {
		getAuditEvent().setDoubleArg1(amt);
	}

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
	public Character getAmountType() {
		final String amtType = getAuditEvent().getStringArg1();
		// Only the first character is used. Null and empty strings both return null.
		return ((amtType != null && amtType.length() != 0) ? new Character(amtType.charAt(0)) : null);
	}

	/**
	 * Sets the AmountType
	 * DEFAULT : Actual amount to be used in credit calculation
	 * OPPOSITE: Actual amount flipped ('-' => '+' or vice versa)
	 *
	 * @param amtType the amount type
	 */
	public void setAmountType(final Character amtType) {
		// Passing null throws NullPointerException.
		getAuditEvent().setStringArg1(amtType.toString());
	}

	/**
	 * Get the settlement date applicable to the original request.
	 *
	 * @return the settlement date
	 */
	public IdcDate getSettlementDate() {
		// Returns null when no date-time has been stored in the slot.
		return getAuditEvent().getDateTimeArg1() == null ? null : getAuditEvent().getDateTimeArg1().getDate();
	}

	/**
	 * Set the settlement date applicable to the original request.
	 *
	 * @param date the settlement date
	 */
	public void setSettlementDate(final IdcDate date) {
		// The date is stored as a date-time and read back through getDate.
		getAuditEvent().setDateTimeArg1(date.toIdcDateTime());
	}

	/**
	 * Gets the tenor.
	 *
	 * @return the tenor, or null if none is stored
	 */
	public Tenor getTenor() {
		final String tenorStr = getAuditEvent().getStringArg2();
		// The tenor is kept as its string form in stringArg2 and parsed back on each read. Null or
		// empty gives null.
		return ((tenorStr == null) || (tenorStr.length() == 0)) ? null : new Tenor(tenorStr);
	}

	/**
	 * Sets the tenor
	 *
	 * @param tenor the tenor
	 */
	public void setTenor(final Tenor tenor) {
		// Passing null throws NullPointerException, so a stored tenor cannot be cleared through
		// this method.
		getAuditEvent().setStringArg2(tenor.toString());
	}

	/**
	 * Gets the formats.
	 *
	 * @param user the user
	 * @return the formats
	 */
	public ArrayList getFormats(final User user) {
		// A new empty list is returned on each call.
		return new ArrayList();
	}

	/**
	 * Gets the facade type.
	 *
	 * @return the facade type
	 */
	public String getFacadeType() {
		// The facade type is keyed by the CreditUtilizationEvent class name, not by this class's
		// name.
		return CreditUtilizationEvent.class.getName();
	}

	/**
	 * Gets the message properties.
	 *
	 * @return the message properties
	 */
	public ArrayList getMessageProperties() {
		return new ArrayList();
	}

	/**
	 * Gets the field mappings.
	 *
	 * @return the field mappings
	 */
	public HashMap getFieldMappings() {
		return new HashMap();
	}
}
