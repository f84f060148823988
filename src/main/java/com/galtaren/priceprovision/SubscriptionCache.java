package com.galtaren.priceprovision;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.time.IdcDate;

import java.util.List;

/**
 * Code that wants to lookup against what is cached will use this API.
 * 
 */
public interface SubscriptionCache 
{
	// lookup by customer LE / instrument / value date/ provider legal entity
	
	/**
	 * 
	 * @param idcDate
	 * @param customerLe
	 * @param providerLe
	 * @param cp
	 * @return the matching subscriptions
	 */
	public abstract List<SubscriptionInfo> getListOfSubscriptions(IdcDate idcDate, LegalEntity customerLe, LegalEntity providerLe, CurrencyPair cp);
	
	// update cache with subscription
	public abstract void addSubscription(IdcDate idcDate, LegalEntity customerLegalEntity, LegalEntity providerLegalEntity, CurrencyPair cp) throws SubscriptionException;
	
	/**
	 * @param customerLe
	 * @param ccyPair
	 * @param valueDate
	 * @param providerLe
	 * @return ProvisionValues
	 */
	public abstract ProvisionValues getProvisionValues(LegalEntity customerLe, CurrencyPair ccyPair, IdcDate valueDate, LegalEntity providerLe);
}
