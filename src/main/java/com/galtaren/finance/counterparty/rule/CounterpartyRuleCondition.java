package com.galtaren.finance.counterparty.rule;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.rule.PropertyCondition;
import com.galtaren.user.Organization;

/**
 * A property condition that matches a subject property against a counterparty or, when no
 * counterparty is set, against an organization.
 */
public interface CounterpartyRuleCondition extends PropertyCondition {

	/**
	 * Returns the counterparty for this condition.
	 * 
	 * @return the counterparty
	 */
	Counterparty getCounterparty();

	/**
	 * Sets the counterparty for this condition.
	 * 
	 * @param c
	 *            The counterparty to set
	 */
	void setCounterparty(Counterparty c);

	/**
	 * Returns the organization for this condition.
	 * 
	 * @return the organization
	 */
	Organization getOrganization();

	/**
	 * Sets the organization for this condition.
	 * 
	 * @param o
	 *            The organization to set
	 */
	void setOrganization(Organization o);

	/**
	 * Should this rule apply only to the exact partner
	 * specified by the counterparty?  It is set to false by default. A 
	 * isExact = false also matches the legal entity of a trading party
	 * and the trading parties of a legal entity.
	 * 
	 * @return whether the counterparty should be an exact match (default value is false)
	 */
	public boolean isExact();

	/**
	 * Sets whether the rule should be evaluated using only the exact counterparty.
	 * 
	 * @param bool
	 *            An indication whether the rule should be evaluated using only
	 *            the exact counterparty.
	 */
	public void setExact(boolean bool);

}
