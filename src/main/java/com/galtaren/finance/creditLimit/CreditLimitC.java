/*
 * Persistent entity, extending EntityC, that holds one credit limit's allocated amount, total
 * limit amount, confirmed and earmarked totals and a description, and inherits all CreditLimit
 * constants. It only stores values: no method here computes one amount from another or checks them
 * against each other.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.persistence.EntityC;

/**
 * Each setter keeps the reference it is given, without copying or checking it. The amount fields
 * start null, so readers must allow for a null amount.
 */
public class CreditLimitC extends EntityC implements CreditLimit {
	
	/**
	 * Allocated Credit Limit
	 */
	private AmountOfInstrument creditLimitAllocation = null;

	// Attributes
	private AmountOfInstrument totalCreditLimitAmount = null;
	private AmountOfInstrument totalConfirmedAmount = null;
	private AmountOfInstrument totalEarmarkedAmount = null;
	private String description;

	public AmountOfInstrument getCreditLimitAllocation() {
		return creditLimitAllocation;
	}

	public void setCreditLimitAllocation(AmountOfInstrument allocatedCreditLimit) {
		creditLimitAllocation = allocatedCreditLimit;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public AmountOfInstrument getTotalCreditLimitAmount() {
		return totalCreditLimitAmount;
	}
	
	public void setTotalCreditLimitAmount(AmountOfInstrument totalAmount) {
		totalCreditLimitAmount = totalAmount;
	}

	public AmountOfInstrument getTotalConfirmedAmount() {
		return totalConfirmedAmount;
	}
	
	public void setTotalConfirmedAmount(AmountOfInstrument confirmedAmount) {
		totalConfirmedAmount = confirmedAmount;
	}
	
	public AmountOfInstrument getTotalEarmarkedAmount() {
		return totalEarmarkedAmount;
	}
	
	public void setTotalEarmarkedAmount(AmountOfInstrument earmarkedAmount) {
		totalEarmarkedAmount = earmarkedAmount;
	}

	
}
