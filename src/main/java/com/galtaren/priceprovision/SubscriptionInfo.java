package com.galtaren.priceprovision;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.time.IdcDate;

/**
 * Container for subscription information
 */
public class SubscriptionInfo 
{	
	/**
	 * Fields are package-visible and mutable with no checks; any may be null until set.
	 */
	IdcDate idcDate;
	LegalEntity customerLe;
	LegalEntity providerLe;
	
	/**
	 * Holds the currency pair for the subscription.
	 */
	CurrencyPair cp;

	/**
	 * @return the idcDate
	 */
	public IdcDate getIdcDate() {
		return idcDate;
	}

	/**
	 * @param idcDate the idcDate to set
	 */
	public void setIdcDate(IdcDate idcDate) {
		this.idcDate = idcDate;
	}

	/**
	 * @return the customerLe
	 */
	public LegalEntity getCustomerLe() {
		return customerLe;
	}

	/**
	 * @param customerLe the customerLe to set
	 */
	public void setCustomerLe(LegalEntity customerLe) {
		this.customerLe = customerLe;
	}

	/**
	 * @return the providerLe
	 */
	public LegalEntity getProviderLe() {
		return providerLe;
	}

	/**
	 * @param providerLe the providerLe to set
	 */
	public void setProviderLe(LegalEntity providerLe) {
		this.providerLe = providerLe;
	}

	/**
	 * @return the cp
	 */
	public CurrencyPair getCp() {
		return cp;
	}

	/**
	 * @param cp the cp to set
	 */
	public void setCp(CurrencyPair cp) {
		this.cp = cp;
	}
}
