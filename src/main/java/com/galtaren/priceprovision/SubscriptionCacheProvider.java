/*
 * Keeps one ProvisionValues per subscription, keyed by the object
 * PriceProvisionUtil.getKeyFromQuote builds from value date, customer, provider and currency pair.
 * addSubscription must run first for a combination, or getProvisionValues returns null for it.
 */
package com.galtaren.priceprovision;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.time.IdcDate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache keep subscription info
 */
public class SubscriptionCacheProvider implements SubscriptionCache 
{	
	/**
	 * Both methods build the key the same way, so a lookup finds an entry only when its four
	 * values give a key equal to one added earlier.
	 */
	private final Map<PriceProvisionSubscriptionKey, ProvisionValues> cacheMap = new ConcurrentHashMap<PriceProvisionSubscriptionKey, ProvisionValues>();
	
	@Override
	public List<SubscriptionInfo> getListOfSubscriptions(IdcDate idcDate,LegalEntity customerLe, LegalEntity providerLe,CurrencyPair cp) 
	{
		return null;
	}
	
	/**
	 * Construct key for specified instrument.
	 * Add key and new ProvisionValues to the cache.
	 */
	@Override
	public void addSubscription(IdcDate idcDate,LegalEntity customerLegalEntity, LegalEntity providerLegalEntity,CurrencyPair cp) throws SubscriptionException
	{
		final PriceProvisionSubscriptionKey key = PriceProvisionUtil.getKeyFromQuote(idcDate,customerLegalEntity, providerLegalEntity, cp);
		// Subscribing the same four values twice throws the unchecked SubscriptionException and
		// keeps the existing ProvisionValues.
		if (cacheMap.containsKey(key))
			throw new SubscriptionException("Already subscribed");
		cacheMap.put(key,new ProvisionValues());
	}

	@Override
	public ProvisionValues getProvisionValues(LegalEntity customerLe, CurrencyPair ccyPair, IdcDate valueDate,LegalEntity providerLe) 
	{
		// The parameter order differs from addSubscription, but the key is built from the values
		// in the same order.
		final PriceProvisionSubscriptionKey key = PriceProvisionUtil.getKeyFromQuote(valueDate,customerLe, providerLe, ccyPair);
		return cacheMap.get(key);
	}

}
