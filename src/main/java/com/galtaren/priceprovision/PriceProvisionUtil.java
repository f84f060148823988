package com.galtaren.priceprovision;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Utility class that will be used in price provision services
 */
public class PriceProvisionUtil
{
	/**
	 * A single static lock guards every read and write of linkMap, so lookups and creations for
	 * all provider and customer pairs run one at a time.
	 */
	private static final ReentrantLock lock = new ReentrantLock ();

	/**
	 * Never read in this class; the lock is taken with lock(), which waits without a time limit.
	 */
	private static final long wait_time = 2000;
	
	/**
	 * Given quote data generate a key for subscription.
	 * 
	 * @param idcDate
	 * @param customerLe
	 * @param providerLe
	 * @param cp
	 * @return the subscription key
	 */
	
	public static PriceProvisionSubscriptionKey getKeyFromQuote(IdcDate idcDate, LegalEntity customerLe, LegalEntity providerLe, CurrencyPair cp)
	{
		// No validation here; equal arguments yield keys that the cache map treats as the same
		// subscription only as far as the key's equals and hashCode allow.
		return new PriceProvisionSubscriptionKey(idcDate, customerLe, providerLe, cp);
	}
	
	/**
	 * Holds a four-level nested map.  The outer map is keyed on the ID of the provider legal entity's organisation.
	 * Each second tier map is keyed on the ID of the customer legal entity's organisation.
	 * Each third tier map is keyed on the pair of legal entity short names.
	 * Each fourth tier map is keyed on the value date.
	 */
	private static ConcurrentMap<Long, Map<Long, Map<String, Map<IdcDate, CreditDealingLimit>>>> linkMap =
		new ConcurrentHashMap<Long, Map<Long, Map<String, Map<IdcDate, CreditDealingLimit>>>> ();
	
	/**
	 * This method will return the CreditDealingLimit for a given date and customer-provider combination to be used for provision calculations.
	 * @param customerLe
	 * @param providerLe
	 * @param idcDate
	 * @return the parent limit, or null if none could be found or created
	 */
	static CreditDealingLimit getParentCreditDealingLimit(LegalEntity customerLe, LegalEntity providerLe, IdcDate idcDate)
	{
		// Stays null if an exception is thrown before a limit is found or created.
		CreditDealingLimit parentLimit = null;
		
		try
		{
			// Taken inside the try, so unlock in finally runs even when a lookup throws; a null
			// providerLe or customerLe surfaces here as a caught exception and a null result.
			lock.lock();
			// Keyed on provider organisation ID, so legal entities of the same organisation share
			// this tier.
			Map<Long, Map<String, Map<IdcDate, CreditDealingLimit>>> secondTierMap = linkMap.get(providerLe.getOrganization().getObjectID());
			if (secondTierMap != null)
			{
				Map<String, Map<IdcDate, CreditDealingLimit>> thirdTierMap =
					secondTierMap.get(customerLe.getOrganization().getObjectID());
				
				if (thirdTierMap != null)
				{
					// Key is provider short name, a hyphen, then customer short name, for example
					// "P1-C1"; the create paths must build the same string or later lookups miss.
					Map <IdcDate, CreditDealingLimit> fourthTierMap =
						thirdTierMap.get(providerLe.getShortName() + "-" + customerLe.getShortName());
					
					if (fourthTierMap != null)
					{
						// A known pair with a new date gets a new limit added to the date map.
						parentLimit = fourthTierMap.get(idcDate);
						if (parentLimit == null)
						{
							parentLimit = createParentLimit(customerLe, providerLe, idcDate);
							fourthTierMap.put(idcDate, parentLimit);
						}
					}
					else
					{
						Map<IdcDate, CreditDealingLimit> dateMap = new ConcurrentHashMap<IdcDate, CreditDealingLimit>();
						// Limits made in this branch and the one below are initialised as in the
						// branch that also creates the outer entry.
						parentLimit = createParentLimit(customerLe, providerLe, idcDate);
						dateMap.put(idcDate, parentLimit);
						
						// MessageFormat formats its arguments, so this key can differ from the
						// concatenated key used for lookup if a short name holds characters
						// MessageFormat renders differently.
						thirdTierMap.put(MessageFormat.format("{0}-{1}", providerLe.getShortName(), customerLe.getShortName()), dateMap);
					}
				}
				else
				{
					Map<IdcDate, CreditDealingLimit> dateMap = new ConcurrentHashMap<IdcDate, CreditDealingLimit>();
					parentLimit = createParentLimit(customerLe, providerLe, idcDate);
					dateMap.put(idcDate, parentLimit);
					
					Map<String, Map<IdcDate, CreditDealingLimit>> leMap = new ConcurrentHashMap<String, Map<IdcDate, CreditDealingLimit>>();
					leMap.put(providerLe.getShortName() + "-" + customerLe.getShortName(), dateMap);
					
					secondTierMap.put(customerLe.getOrganization().getObjectID(), leMap);
				}
			}
			else
			{
				// Reached only the first time a provider organisation is seen; every level is
				// built before the outer map is published at the end.
				secondTierMap = new ConcurrentHashMap<Long, Map<String, Map<IdcDate, CreditDealingLimit>>>();
				Map<IdcDate, CreditDealingLimit> dateMap = new ConcurrentHashMap<IdcDate, CreditDealingLimit>();
				parentLimit = new CreditDealingLimit();
				parentLimit.setCustomerLe(customerLe);
				parentLimit.setProviderLe(providerLe);
				parentLimit.setParent(Boolean.TRUE);
				// Limit currency is fixed to USD whatever the currency of the bilateral credit
				// amount.
				parentLimit.setLimitCurrency(com.galtaren.finance.currency.CurrencyFactory.getCurrency("USD"));
				// Initialize parent limit with the available bilateral credit limit
				 parentLimit.setMinLimit(CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
					providerLe,customerLe,idcDate).getAmount());
				dateMap.put(idcDate, parentLimit);
				
				Map<String, Map<IdcDate, CreditDealingLimit>> leMap =
					new ConcurrentHashMap<String, Map<IdcDate, CreditDealingLimit>>();
				leMap.put(providerLe.getShortName() + "-" + customerLe.getShortName(), dateMap);
				
				secondTierMap.put(customerLe.getOrganization().getObjectID(), leMap);
				
				linkMap.put(providerLe.getOrganization().getObjectID(), secondTierMap);
			}
		}
		catch (Exception e)
		{
			// Failures are printed and swallowed; callers see only a null return.
			e.printStackTrace();
		}
		finally
		{
			lock.unlock();
		}
		return parentLimit;
	}
	
	/**
	 * Creates a parent limit for the given pair and date, initialised with the available bilateral credit limit.
	 */
	private static CreditDealingLimit createParentLimit(LegalEntity customerLe, LegalEntity providerLe, IdcDate idcDate) throws Exception
	{
		CreditDealingLimit parentLimit = new CreditDealingLimit();
		parentLimit.setCustomerLe(customerLe);
		parentLimit.setProviderLe(providerLe);
		parentLimit.setParent(Boolean.TRUE);
		parentLimit.setLimitCurrency(CurrencyFactory.getCurrency("USD"));
		parentLimit.setMinLimit(CreditUtilizationManagerC.getInstance().getAvailableBilateralCreditLimitAmountOfInstrument(
			providerLe,customerLe,idcDate).getAmount());
		return parentLimit;
	}
	
	/**
	 * Placeholder; always returns null.
	 * @param provOrg
	 * @return null
	 */
	public static Collection<CreditDealingLimit> getListParentLimits(Organization provOrg)
	{
		return null;
	}
	
	/**
	 * Placeholder; always returns null.
	 * @param provOrg
	 * @param custOrg
	 * @return null
	 */
	public static Collection<CreditDealingLimit> getListParentLimits(Organization provOrg, Organization custOrg)
	{
		return null;
	}
	
	/**
	 * Placeholder; always returns null.
	 * @param provLe
	 * @param custLe
	 * @return null
	 */
	public static Collection<CreditDealingLimit> getListParentLimits(LegalEntity provLe, LegalEntity custLe)
	{
		return null;
	}
	
	/**
	 * Placeholder; always returns null.
	 * @param provLe
	 * @param custLe
	 * @param valueDate
	 * @return null
	 */
	public static Collection<CreditDealingLimit> getListParentLimits(LegalEntity provLe, LegalEntity custLe, IdcDate valueDate)
	{
		return null;
	}

	/**
	 * Placeholder; always returns null.
	 * @return null
	 */
	public static Collection<CreditDealingLimit> getAll()
	{
		return null;
	}
}
