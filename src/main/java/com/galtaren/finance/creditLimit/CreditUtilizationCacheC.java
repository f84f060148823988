/*
 * Keeps in memory the credit state that dealing code reads again and again: credit utilization
 * cache entries held in a rotating set of hash containers, currency pair limit subscriptions per
 * credit relationship, dealing limit subscriptions per legal entity pair, a lazily filled credit
 * status table, and per-organization credit relationships that yield counterparty credit limit
 * rules. Subscription edits first resolve a rule and hold its lock while they change the shared
 * limit collection. Bulk cache operations scan the containers while synchronized on the container
 * array. Those that rebuild positions first gather the matching credit utilizations into a set,
 * then rebuild them after leaving that block.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.util.hashbelt.ConcurrentReaderHashMapHashbeltContainer;
import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;
import com.galtaren.util.hashbelt.UpdatingHashbeltExpirationSystem;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXWorkflowFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each instance owns one expiration system for utilization entries. The subscription maps, the
 * credit status table and the relationship map are static, so data added through one instance is
 * visible through every other instance and outlives it. Most public bulk methods time their call,
 * log sizes before and after, and log exceptions instead of throwing them.
 */
public class CreditUtilizationCacheC implements CreditUtilizationCache {

    /**
     * Created from the runtime class, so a subclass logs under its own name; the inner classes
     * reach it through CreditUtilizationCacheC.this.log.
     */
    protected Log log = LogFactory.getLog(this.getClass());
    /**
     * Holds per-relationship utilization entries and aggregate entries side by side. It is created
     * by the constructor, and the utilization and aggregate methods below delegate to it.
     */
    CreditUtilizationExpirationSystem cache = null;
    
    
    /** Currency pair subscriptions per credit relationship
     * 
     */
    private static Map<String, CreditRelationSubscriptionInfo> subscriptionMap = new ConcurrentHashMap<String, CreditRelationSubscriptionInfo>();
    
    /**
     * Separates the two ids in subscription and dealing limit keys, e.g. "LE1|42". The field is
     * public and not final, so changing it after keys were built would make lookups build keys
     * that no longer match the stored ones.
     */
    public static char LIMIT_SUBSCRIPTION_KEY_DELIMITER = '|';
    
    // credit enable/disable status per credit provider organization and trading party.
    protected static final Map<String, Map<String, Integer>>  creditEnableMap = new ConcurrentHashMap<String, Map<String, Integer>>();

    /** Dealing limit subscriptions per legal entity pair
     * 
     */
    private static Map<String, CreditDealingLimitSubscriptionInfo> creditDealingLimitSubscriptionMap = new ConcurrentHashMap<String, CreditDealingLimitSubscriptionInfo>();

    /**
     * Maps a provider organization to its credit relationships keyed by trading party. It starts
     * with an initial capacity of 100 and is filled lazily by the two rule lookups below; keys
     * depend on the equals and hashCode of Organization and TradingParty.
     */
    private static Map<Organization, Map<TradingParty, CreditRelationship>> cclrMap = new ConcurrentHashMap<Organization, Map<TradingParty, CreditRelationship>>(100);
    
    /**
     * Package-private, so instances are created from this package. Building the expiration system
     * reads the container rotation period from the credit configuration MBean at this moment.
     */
    CreditUtilizationCacheC() {
        cache = new CreditUtilizationExpirationSystem();
    }

	/**
	 * Looks the relationship up by the key of provider legal entity and trading party. A null
	 * trading party gives a null key and so a null result, as does a key with no subscription yet.
	 */
	public DealingLimitCollection getCreditLimitSubscriptions(LegalEntity cpl, TradingParty cc, Organization cco) {
		String key = getCreditLimitSubscriptionCacheKey(cpl, cc);
		if (key != null) {
			CreditRelationSubscriptionInfo si = subscriptionMap.get(key);
			if (si != null) {
				return si.getDealingLimitCollection();
			}
		}
		return null;
	}
	
	/**
	 * The key puts the maker's id first, so (A, B, true) and (B, A, false) reach the same entry.
	 */
	public CreditDealingLimitSubscriptionInfo getCreditDealingLimitSubInfo(LegalEntity le1, LegalEntity le2, boolean isLe1Maker) {
		String key = getCreditDealingLimitCacheKey(le1, le2, isLe1Maker);
		return key != null ? creditDealingLimitSubscriptionMap.get(key) : null;
	}

	/**
	 * Returns null when no subscription exists for the entity pair, or when that subscription has
	 * no limit for the date and currency pair.
	 */
	public FXDealingLimit getCreditDealingLimit(LegalEntity le1, LegalEntity le2, boolean isLe1Maker, Currency baseCcy, Currency varCcy, IdcDate date) {
		CreditDealingLimitSubscriptionInfo subscriptionInfo = getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
		FXDealingLimit dl = null;
		if (subscriptionInfo != null) {                
			dl = subscriptionInfo.getDealingLimit(date, baseCcy, varCcy);
		}
		return dl;
	}

	/**
	 * Ensures a dealing limit exists for the date and currency pair, creating the subscription
	 * info first if needed. An existing limit is left untouched, so repeated calls for the same
	 * arguments change nothing.
	 */
	public void addCreditDealingLimitSubscription(LegalEntity le1, LegalEntity le2, boolean isLe1Maker, Currency baseCcy, Currency varCcy, IdcDate date) {

		CreditDealingLimitSubscriptionInfo subscriptionInfo = getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
		if (subscriptionInfo == null) {
			// A new subscription info is put only if absent, so two concurrent calls for the same
			// key share the one that was put first.
			subscriptionInfo = new CreditDealingLimitSubscriptionInfoC(le1, le2, isLe1Maker);
			String key = getCreditDealingLimitCacheKey(le1, le2, isLe1Maker);
			CreditDealingLimitSubscriptionInfo prior = creditDealingLimitSubscriptionMap.putIfAbsent(key, subscriptionInfo);
			subscriptionInfo = (prior != null) ? prior : subscriptionInfo;
		}

		FXDealingLimit dealingLimit = subscriptionInfo.getDealingLimit(date, baseCcy, varCcy);
		// A new limit starts with one-element bid and offer arrays holding -1 and is stored under
		// the given date.
		if (dealingLimit == null) {
			dealingLimit = FXWorkflowFactory.newFXDealingLimit();
			dealingLimit.setBaseCurrency(baseCcy);
			dealingLimit.setVariableCurrency(varCcy);
			dealingLimit.setBidLimits(new double[] {-1d});
			dealingLimit.setOfferLimits(new double[] {-1d});
			subscriptionInfo.addDealingLimit(date, dealingLimit);
		}
	}

	/**
	 * Removes one currency pair for a date, then prunes upward: a missing or now empty collection
	 * for the date is dropped, and a subscription info with no dates left leaves the shared map.
	 * Example: a subscription holding only EUR/USD for one date loses that limit, then the date's
	 * collection, then its map entry.
	 */
	public void removeCreditDealingLimitSubscription(LegalEntity le1, LegalEntity le2, boolean isLe1Maker, Currency baseCcy, Currency varCcy, IdcDate date) {

		CreditDealingLimitSubscriptionInfo subscriptionInfo = getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);

		if (subscriptionInfo != null) {
			FXDealingLimitCollection dlc = subscriptionInfo.getDealingLimitCollection(date);
			if (dlc != null) {                
				dlc.removeDealingLimit(baseCcy, varCcy);
			}

			// if there are no dealing limits left for the date, remove the entire dealing limit collection.
			if (dlc == null || dlc.getDealingLimits().size() == 0) {

				subscriptionInfo.removeDealingLimitCollection(date); 

				// If the subscription info has no dealing limit collections left, remove it from creditDealingLimitSubscriptionMap too.
				if (subscriptionInfo.getDealingLimitMapSize() <= 0) {
					// The key is rebuilt from the same three arguments, so it equals the key under
					// which the info was stored.
					creditDealingLimitSubscriptionMap.remove(getCreditDealingLimitCacheKey(le1, le2, isLe1Maker));
				}

			}
		}
	}
    
    /**
     * Only resets each subscription's last updated time; no limits are removed. Iteration over
     * ConcurrentHashMap values is weakly consistent, so a subscription added during the loop may
     * or may not be reset.
     */
    public void resetAllCreditDealingLimitSubscriptions() {
		for (CreditDealingLimitSubscriptionInfo creditDealingLimitSubscriptionInfo : creditDealingLimitSubscriptionMap.values()) {
			creditDealingLimitSubscriptionInfo.resetLastUpdatedTime();
    	}
    }
	
	/**
	 * Tries le1 as the credit provider first, using the trading party that stands for le2 in le1's
	 * organization. Only when that finds nothing does it try the reverse direction, with le2 as
	 * the provider. Null from both lookups means neither side has a subscription.
	 */
	public DealingLimitCollection getCreditLimitSubscriptions(LegalEntity le1, LegalEntity le2) {
		TradingParty org1TpForLe2 = CounterpartyUtilC.getTradingParty(le2, le1.getOrganization());
		
    	DealingLimitCollection dealingLimits = getCreditLimitSubscriptions(le1, org1TpForLe2, le2.getOrganization());
                            
    	if (dealingLimits == null) {
    		TradingParty org2TpForLe1 = CounterpartyUtilC.getTradingParty(le1, le2.getOrganization());
	    	dealingLimits = getCreditLimitSubscriptions(le2, org2TpForLe1, le1.getOrganization());
    	}
    	
    	return dealingLimits;
	}
	
	@Override
	public void addCreditLimitSubscriptions(LegalEntity cpl, TradingParty cc, Organization cco, Collection<String> ccyPairs) {
		// find subscription info for the credit relationship
		boolean debug = log.isDebugEnabled();
		
		// Prefers the rule active for this trading party and falls back to the organization-level
		// rule. With neither rule, nothing is stored and only a debug line is written.
		CounterpartyCreditLimitRule cclr = getActiveCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		
		if (cclr == null) {
			// if there is no specific rule for this trading party, then get the org level rule
			cclr = getOrgLevelCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		}
		
		if (cclr != null) {
			
			// Key is the provider legal entity short name, the delimiter and the trading party
			// object id, e.g. "LE1|42".
			String key = getCreditLimitSubscriptionCacheKey(cpl, cc);
			FXDealingLimitCollection dlc;
			// Callers that resolve to the same rule object are serialized on its lock. For them,
			// the get-then-put of the subscription info and the check-then-add of each dealing
			// limit act as one step.
			try {
				// get exclusive lock to update this
				cclr.getLock().lock();
				
				// nothing to add without currency pairs
				if (ccyPairs != null && !ccyPairs.isEmpty()) {
					
					// First subscription for this relationship: the new info gets an empty FX
					// dealing limit collection before it is published in the shared map, so
					// readers of the map never find an info without one.
					CreditRelationSubscriptionInfo si = subscriptionMap.get(key);
					if (si == null) {
						si = new CreditRelationSubscriptionInfoC(cpl, cc);
						dlc = FXWorkflowFactory.newFXDealingLimitCollection();
						si.setDealingLimitCollection((DealingLimitCollection)dlc);
						subscriptionMap.put(key, si);
					} else {
						dlc = (FXDealingLimitCollection)si.getDealingLimitCollection();
					}
					
					Currency baseCcy, varCcy;
					
					// Pairs already present keep their current limit, and only missing pairs are
					// created with -1 bid and offer arrays; a pair listed twice therefore adds a
					// single limit.
					for (String ccyPair : ccyPairs) {
						//create specific currency pair dealing limit
						baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0, ccyPair.indexOf('/')));
						varCcy = CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/') + 1));
					
						// add a dealing limit
						FXDealingLimit dealingLimit = dlc.getDealingLimit(baseCcy, varCcy);
						if (dealingLimit == null) {
							dealingLimit = FXWorkflowFactory.newFXDealingLimit();
							dealingLimit.setBaseCurrency(baseCcy);
							dealingLimit.setVariableCurrency(varCcy);
							dealingLimit.setBidLimits(new double[] {-1d});
							dealingLimit.setOfferLimits(new double[] {-1d});
							dlc.addDealingLimit(dealingLimit);
						}
						
					}
				}
			} finally {
				// Released in finally, so an exception while adding limits does not leave the rule
				// locked for later callers.
				cclr.getLock().unlock();
			}
		} else {
			// The debug flag was read at method entry, so the message is built only when debug
			// logging was on at that moment.
			if (debug) {
				log.debug(
					new StringBuilder(200)
					.append("CUC.addCreditLimitSubscriptions : No counterparty credit limit rule. le=")
					.append(cpl)
					.append("cc=")
					.append(cc)
					.append(",cco=")
					.append(cco)
					.toString()
				);
			}
		}
	}

	/**
	 * Single-pair form of addCreditLimitSubscriptions, with the same rule lookup and locking. The
	 * currencies arrive already resolved, so no pair string is parsed.
	 */
	@Override
	public void addCrediLimitSubscription(LegalEntity cpl, TradingParty cc, Organization cco, Currency baseCcy, Currency varCcy) {
		// find subscription info for the credit relationship
		boolean debug = log.isDebugEnabled();
		
		CounterpartyCreditLimitRule cclr = getActiveCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		
		if (cclr == null) {
			// if there is no specific rule for this trading party, then get the org level rule
			cclr = getOrgLevelCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		}
		
		if (cclr != null) {
			
			String key = getCreditLimitSubscriptionCacheKey(cpl, cc);
			FXDealingLimitCollection dlc;
			try {
				// get exclusive lock to update this
				cclr.getLock().lock();
				// The info is created under the rule's lock, as in addCreditLimitSubscriptions.
				// When both methods resolve to the same rule, they cannot publish two infos for
				// one relationship.
				CreditRelationSubscriptionInfo si = subscriptionMap.get(key);
				if (si == null) {
					si = new CreditRelationSubscriptionInfoC(cpl, cc);
					dlc = FXWorkflowFactory.newFXDealingLimitCollection();
					si.setDealingLimitCollection((DealingLimitCollection)dlc);
					subscriptionMap.put(key, si);
				} else {
					dlc = (FXDealingLimitCollection)si.getDealingLimitCollection();
				}

				// add a dealing limit
				FXDealingLimit dealingLimit = dlc.getDealingLimit(baseCcy, varCcy);
				if (dealingLimit == null) {
					dealingLimit = FXWorkflowFactory.newFXDealingLimit();
					dealingLimit.setBaseCurrency(baseCcy);
					dealingLimit.setVariableCurrency(varCcy);
					dealingLimit.setBidLimits(new double[] {-1d});
					dealingLimit.setOfferLimits(new double[] {-1d});
					dlc.addDealingLimit(dealingLimit);
				}
			
			} finally {
				cclr.getLock().unlock();
			}
			
		} else {
			if (debug) {
				log.debug(
					new StringBuilder(200)
					.append("CUC.addCrediLimitSubscription : No counterparty credit limit rule. le=")
					.append(cpl)
					.append("cc=")
					.append(cc)
					.append(",cco=")
					.append(cco)
					.toString()
				);
			}
		}
	}

	/**
	 * Removes a single pair under the rule's lock. The subscription info and its collection stay
	 * in the map even when the collection becomes empty; removeCreditLimitSubscriptions with null
	 * pairs, or clearAllSubscriptionData, drops the whole entry.
	 */
	@Override
	public void removeCreditLimitSubscription(LegalEntity cpl, TradingParty cc, Organization cco, Currency baseCcy, Currency varCcy) {
		// find subscription info for the credit relationship
		boolean debug = log.isDebugEnabled();
		
		CounterpartyCreditLimitRule cclr = getActiveCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		
		if (cclr == null) {
			// if there is no specific rule for this trading party, then get the org level rule
			cclr = getOrgLevelCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		}
		
		if (cclr != null) {
		
			String key = getCreditLimitSubscriptionCacheKey(cpl, cc);
			try {
				// get exclusive lock to update this
				cclr.getLock().lock();
				// An unknown relationship or a missing collection makes the removal a no-op, still
				// done under the lock.
				CreditRelationSubscriptionInfo si = subscriptionMap.get(key);
				if (si != null) {
					FXDealingLimitCollection col = (FXDealingLimitCollection)si.getDealingLimitCollection();
					if (col != null) {
						col.removeDealingLimit(baseCcy, varCcy);
					}
				}
			
			} finally {
				cclr.getLock().unlock();
			}
			
		} else {
			if (debug) {
				log.debug(
					new StringBuilder(200)
					.append("CUC.removeCreditLimitSubscription : No counterparty credit limit rule. le=")
					.append(cpl)
					.append("cc=")
					.append(cc)
					.append(",cco=")
					.append(cco)
					.toString()
				);
			}
		}
	}

	/**
	 * A null pair collection removes the whole subscription for the relationship, while an empty
	 * one removes nothing. Otherwise each "BASE/VAR" string is split as in
	 * addCreditLimitSubscriptions and its limit removed. A string without '/' throws after the
	 * earlier pairs are already removed.
	 */
	@Override
	public void removeCreditLimitSubscriptions(LegalEntity cpl, TradingParty cc, Organization cco, Collection<String> ccyPairs) {
		// find subscription info for the credit relationship
		boolean debug = log.isDebugEnabled();
		
		CounterpartyCreditLimitRule cclr = getActiveCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		
		if (cclr == null) {
			// if there is no specific rule for this trading party, then get the org level rule
			cclr = getOrgLevelCounterpartyCreditLimitRule(cpl.getOrganization(), cc);
		}
		
		if (cclr != null) {
		
			String key = getCreditLimitSubscriptionCacheKey(cpl, cc);
			try {
				// get exclusive lock to update this
				cclr.getLock().lock();
				
				if (ccyPairs == null) {
					subscriptionMap.remove(key);
				} else {
				
					FXDealingLimitCollection col = getDealingLimitCollectionFromSubscriptionMap(key);
					if (col != null) {
						Currency baseCcy, varCcy;
						
						for (String ccyPair : ccyPairs) {
							
							baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0, ccyPair.indexOf('/')));
							varCcy = CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/') + 1));
							col.removeDealingLimit(baseCcy, varCcy);
							
						}
					}
				}
			
			} finally {
				cclr.getLock().unlock();
			}
			
		} else {
			if (debug) {
				log.debug(
					new StringBuilder(200)
					.append("CUC.removeCreditLimitSubscriptions : No counterparty credit limit rule. le=")
					.append(cpl)
					.append("cc=")
					.append(cc)
					.append(",cco=")
					.append(cco)
					.toString()
				);
			}
		}
	}

	//***************** FXCreditUtilization cache methods
	public void addCreditUtilizationCacheEntry(LegalEntity cpl, TradingParty creditTp, IdcDate date, CreditUtilizationCacheEntry cce) {
		// Key is the provider organization's short name, the date from getFormattedDate(2) and the
		// trading party object id, joined without a separator. The entry is stored through the
		// expiration system, whose container rotation then governs how long it stays.
		cache.put(getCacheKey(cpl, creditTp, date), cce);
	}
	
	public CreditUtilizationCacheEntry getCreditUtilizationCacheEntry(LegalEntity cpl, TradingParty cc, IdcDate date) {
		// Returns null when no container holds the key, e.g. after its container was cleared or a
		// bulk method removed the entry.
		return (CreditUtilizationCacheEntry)cache.get(getCacheKey(cpl, cc, date));
	}

	/**
	 * Removes every entry of trading party cc under provider cpo, plus every rule-less entry whose
	 * provider organization is cpo. With debug on, sizes before and after are logged with the
	 * elapsed time.
	 */
	public void removeTradingPartyCreditUtilizations(Organization cpo, TradingParty cc) {
		try {
			// Elapsed time comes from nanoTime and is printed in milliseconds: 2,500,000 ns gives
			// 2500000 / 1000000.0 = 2.5, which %1.4f prints as 2.5000.
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.removeCounterpartyEntries(cpo, cc);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.removeTradingPartyCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",originalSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(",cc=")
					.append(cc)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.removeTradingPartyCreditUtilizations : Exception. cpo=" + cpo + ",cc=" + cc, e);
		}
	}
	
	/**
	 * Counterparty organization form of the removal. Entries whose rule names cco as trading party
	 * organization are removed, and rule-less entries of cpo are removed whatever their
	 * counterparty.
	 */
	public void removeCounterpartyOrganizationCreditUtilizations(Organization cpo, Organization cco) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.removeCounterpartyOrganizationEntries(cpo, cco);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.removeCounterpartyOrganizationCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(",cco=")
					.append(cco)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.removeCounterpartyOrganizationCreditUtilizations : Exception. cpo=" + cpo + ",cco=" + cco, e);
		}
	}
	
	/**
	 * Removes all entries of provider cpo. Rule-backed entries are matched by rule set namespace;
	 * entries without a rule are matched by their stored provider organization.
	 */
	public void removeProviderOrganizationCreditUtilizations(Organization cpo) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.removeProviderOrganizationEntries(cpo);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.removeProviderOrganizationCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.removeProviderOrganizationCreditUtilizations : Exception. cpo=" + cpo, e);
		}
	}
	
	/**
	 * Swaps in empty containers and clears the old ones, logging at info rather than debug. The
	 * size printed afterwards counts only puts that reached the new containers meanwhile.
	 */
	public void removeAllCreditUtilizations() {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.removeAll();
			if (log.isInfoEnabled()) {
				log.info(
					new StringBuilder(100)
					.append("CUC.removeAllCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.removeAllCreditUtilizations : Exception", e);
		}
	}
	
	/**
	 * Unlike removeCounterpartyOrganizationCreditUtilizations, rule-less entries are kept, so only
	 * entries whose rule names cco are removed.
	 */
	public void removeCounterpartyOrganizationNonAggregateCreditUtilizations(Organization cpo, Organization cco) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.removeCounterpartyOrganizationNonAggregateEntries(cpo, cco);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.removeCounterpartyOrganizationNonAggregateCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(",cco=")
					.append(cco)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.removeCounterpartyOrganizationNonAggregateCreditUtilizations : Exception. cpo=" + cpo + ",cco=" + cco, e);
		}
	}

	/**
	 * Rebuilds the positions of matching entries without removing them. Matching uses the rule
	 * set's organization rather than its namespace.
	 */
	public void resetTradingPartyCreditUtilizations(Organization cpo, TradingParty cc) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.resetCounterpartyEntries(cpo, cc);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.resetTradingPartyCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(",cc=")
					.append(cc)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.resetTradingPartyCreditUtilizations : Exception. cpo=" + cpo + "cc=" + cc, e);
		}
	}
	
	/**
	 * Counterparty organization form of the reset; rule-less entries are not touched.
	 */
	public void resetCounterpartyOrganizationCreditUtilizations(Organization cpo, Organization cco) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.resetCounterpartyOrganizationEntries(cpo, cco);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.resetCounterpartyOrganizationCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(",cco=")
					.append(cco)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.resetCounterpartyOrganizationCreditUtilizations : Exception. cpo=" + cpo + ",cco=" + cco, e);
		}
	}
	
	/**
	 * Provider-wide reset. Rule-backed entries of cpo have their utilizations rebuilt, while
	 * rule-less entries of cpo are removed from the cache instead.
	 */
	public void resetProviderOrganizationCreditUtilizations(Organization cpo) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.resetProviderOrganizationEntries(cpo);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.resetProviderOrganizationCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.resetProviderOrganizationCreditUtilizations : Exception. cpo=" + cpo, e);
		}
	}
	
	/**
	 * Rebuilds every cached utilization except DailyCreditUtilizationC instances. Nothing is
	 * removed, so the two logged sizes differ only if other threads changed the cache meanwhile.
	 */
	public void resetAllCreditUtilizations() {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.resetAll();
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.resetAllCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.resetAllCreditUtilizations : Exception", e);
		}
	}

	/**
	 * Passes the event name down. Each matching entry gets update(event), and the event is
	 * appended to the rebuild reason, e.g. event "X" gives "TPLevelCacheRebuildX".
	 */
	public void rebuildTradingPartyCreditUtilizations(Organization cpo, TradingParty cc, String event) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.rebuildCounterpartyEntries(cpo, cc, event);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.rebuildTradingPartyCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(",cc=")
					.append(cc)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.rebuildTradingPartyCreditUtilizations : Exception. cpo=" + cpo + "cc=" + cc, e);
		}
	}
	
	/**
	 * Organization form of the rebuild. For rule-less entries of cpo, only utilizations whose
	 * parent rule names cco are rebuilt, though each such entry is still updated.
	 */
	public void rebuildCounterpartyOrganizationCreditUtilizations(Organization cpo, Organization cco, String event) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.rebuildCounterpartyOrganizationEntries(cpo, cco, event);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.rebuildCounterpartyOrganizationCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(",cco=")
					.append(cco)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.rebuildCounterpartyOrganizationCreditUtilizations : Exception. cpo=" + cpo + ",cco=" + cco, e);
		}
	}
	
	/**
	 * Provider-wide rebuild matched by rule set namespace, with rule-less entries of cpo included.
	 */
	public void rebuildProviderOrganizationCreditUtilizations(Organization cpo, String event) {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.rebuildProviderOrganizationEntries(cpo, event);
			if (log.isDebugEnabled()) {
				log.debug(
					new StringBuilder(100)
					.append("CUC.rebuildProviderOrganizationCreditUtilizations : cache size=")
					.append(cache.size())
					.append(",origSize=")
					.append(originalSize)
					.append(",cpo=")
					.append(cpo)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.rebuildProviderOrganizationCreditUtilizations : Exception. cpo=" + cpo, e);
		}
	}
	
	/**
	 * Logs only when at least one utilization was rebuilt, and prints the size read before the
	 * call, so calls with nothing stale write no log line.
	 */
	public void rebuildAllStaleEntries() {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			long updatedCount = cache.rebuildAllStaleEntries();
			if (updatedCount > 0) {
				log.info(
					new StringBuilder(100)
					.append("CUC.rebuildAllStaleEntries : cache size=")
					.append(originalSize)
					.append(",updated=")
					.append(updatedCount)
					.append(" took ms=")
					.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
					.toString()
				);
			}
		} catch (Exception e) {
			log.error("CUC.rebuildAllCreditUtilizations. Exception", e);
		}
	}
	
	/**
	 * rebuildAll performs the same rebuild as resetAll; here the result is logged at info whatever
	 * the log level check would say.
	 */
	public void rebuildAllCreditUtilizations() {
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.rebuildAll();
			log.info(
				new StringBuilder(100)
				.append("CUC.rebuildAllCreditUtilizations : cache size=")
				.append(cache.size())
				.append(",originalSize=")
				.append(originalSize)
				.append(" took ms=")
				.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
				.toString()
			);
		} catch (Exception e) {
			log.error("CUC.rebuildAllCreditUtilizations. Exception", e);
		}
	}
    
    /**
     * Rebuild all cache entries with a random delay between rebuilds.
     * @param delaySeed - seed for random time to introduce delay for
     */
    public void rebuildAllCreditUtilizationsWithDelay(long delaySeed) {
		// Rebuilds on the calling thread, with a random sleep before each utilization, so the call
		// takes about the number of utilizations times half of delaySeed in ms. For example, 200
		// utilizations with delaySeed 100 take about 200 × 50 = 10,000 ms, plus rebuild time.
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.rebuildAllWithDelay(delaySeed);
			log.info(
				new StringBuilder(100)
				.append("CUC.rebuildAllCreditUtilizationsWithDelay : Rebuilt cache entries with delay. cache size=")
				.append(cache.size())
				.append(",originalSize=")
				.append(originalSize)
				.append(" took ms=")
				.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
				.toString()
			);
		} catch (Exception e) {
			log.error("CUC.rebuildAllCreditUtilizationsWithDelay : Exception", e);
		}
    }
    
    /**
     * Set all cache entries stale.
     */
    public void setAllCreditUtilizationsStale() {
		// Only flags entries; rebuilding happens later, e.g. through rebuildAllStaleEntries.
		try {
			long t0 = System.nanoTime();
			int originalSize = cache.size();
			cache.setAllStale();
			log.info(
				new StringBuilder(100)
				.append("CUC.setAllCreditUtilizationsStale : Set all cache entries stale. cache size=")
				.append(cache.size())
				.append(",originalSize=")
				.append(originalSize)
				.append(" took ms=")
				.append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
				.toString()
			);
		} catch (Exception e) {
			log.error("CUC.setAllCreditUtilizationsStale : Exception", e);
		}
    }

	/**
	 * Returns a new set built while holding the container lock, so callers may iterate it freely,
	 * but its elements are the cached utilization objects themselves.
	 */
	public Collection<CreditUtilization> getAllCreditUtilizations() {
		return cache.getAllCreditUtilizations();
	}
	
	/**
	 * With true, only aggregate entries contribute. With false, non-aggregate entries also add
	 * those of their utilizations whose rule is a SingleCreditLimitRule.
	 */
	public Collection<CreditUtilization> getAllAggregateCreditUtilizations(boolean onlyProviderCache) {
		return cache.getAllAggregateCreditUtilizations(onlyProviderCache);
	}
	
	/**
	 * Sums the container sizes without taking the container lock, so the count can trail puts and
	 * removals made at the same time.
	 */
	public int size() {
		return cache.size();
	}
	
	/**
	 * check if credit has been enabled
	 * @param cpo - credit provider organization
	 * @param creditTp - trading party to check
	 * @return true if the cached credit status is positive
	 */
	public boolean isCreditEnabled(Organization cpo, TradingParty creditTp) {
		// Returns false for a null argument or when no trading party resolves in cpo. Otherwise
		// the status is read from a two-level table, keyed first by cpo GUID and then by trading
		// party GUID, and is filled on first request. A later change to the underlying status is
		// not picked up until the entry is cleared, e.g. by resetCreditEnabled.
		if (cpo != null && creditTp != null) {
			// need to get trading party from Org or create new one
			TradingParty tp = CounterpartyUtilC.getTradingParty(creditTp, cpo);
			
			if (tp != null) {
				Map<String, Integer> tpMap = creditEnableMap.get(cpo.getGUID());
				
				if (tpMap == null) {
					tpMap = new ConcurrentHashMap<String, Integer>();
					creditEnableMap.put(cpo.getGUID(), tpMap);
				}
				
				Integer tpEnable = tpMap.get(tp.getGUID());
				
				// Double-checked fill: the unlocked read serves the common case. Re-reading under
				// the lock on creditEnableMap, which resetCreditEnabled also takes, keeps two
				// threads from both querying CreditUtilC for the same trading party.
				if (tpEnable == null) {
					synchronized (creditEnableMap) {
						tpEnable = tpMap.get(tp.getGUID());
						if (tpEnable == null) {
							tpEnable = CreditUtilC.getCreditStatus(cpo, tp);
							// ConcurrentHashMap rejects null values, so the status returned by
							// CreditUtilC must be non-null for this put to succeed.
							tpMap.put(tp.getGUID(), tpEnable);
						}
					}
				}
				
				// Any positive status means enabled: 1 gives true, while 0 or -1 give false.
				return tpEnable.intValue() > 0;
			}
		}
		
		return false;
	}

	/**
	 * get the cached credit status
	 * @param cpo - credit provider organization
	 * @param cc - trading party to check
	 * @return the credit status, or 0 if it can't be determined
	 */
	public int getCreditStatus(Organization cpo, TradingParty cc) {
		// Same lookup and lazy fill as isCreditEnabled, but returns the raw cached status. The
		// result is 0 for a null argument or an unresolved trading party, which is also what a
		// stored status of 0 returns, so callers can't tell these cases apart.
		if (cpo != null && cc != null) {
			// need to get trading party from Org or create new one
			TradingParty tp = CounterpartyUtilC.getTradingParty(cc, cpo);
			
			if (tp != null) {
				Map<String, Integer> tpMap = creditEnableMap.get(cpo.getGUID());
				
				if (tpMap == null) {
					tpMap = new ConcurrentHashMap<String, Integer>();
					creditEnableMap.put(cpo.getGUID(), tpMap);
				}
				
				Integer tpStatus = tpMap.get(tp.getGUID());
				
				if (tpStatus == null) {
					synchronized (creditEnableMap) {
						tpStatus = tpMap.get(tp.getGUID());
						if (tpStatus == null) {
							tpStatus = CreditUtilC.getCreditStatus(cpo, tp);
							tpMap.put(tp.getGUID(), tpStatus);
						}
					}
				}
				
				return tpStatus;
			}
			
		}
		
		return 0;
	}
	
	/**
	 * Resets the cached credit enable/disable status.
	 * @param cpo - if null the whole cache is cleared.
	 * @param cc - trading party (counterparty) for which cache is cleared
	 */
	public void resetCreditEnabled(Organization cpo, TradingParty cc) {
		
		// With cpo null, the whole table is cleared and cc is ignored. With cc null, only cpo's
		// inner map is emptied. Otherwise cc is resolved to the trading party in cpo and just its
		// GUID is removed. An absent or already empty inner map makes the call change nothing,
		// though the info line is still written.
		log.info("CUC.resetCreditEnabled : Resetting credit enable cache. cpo=" + cpo + ",cc=" + cc);
		
		Map<String, Integer> tpMap;
		
		// Resets lock creditEnableMap, as do the refills in isCreditEnabled and getCreditStatus.
		synchronized (creditEnableMap) {
			
			if (cpo != null) {
				tpMap = creditEnableMap.get(cpo.getGUID());
				
				if (tpMap != null && !tpMap.isEmpty()) {
					if (cc == null) {
						// clear the map for organization.
						tpMap.clear();
					} else {
						TradingParty tp = CounterpartyUtilC.getTradingParty(cc, cpo);
						
						if (tp != null) {
							// remove map for trading party
							tpMap.remove(tp.getGUID());
						}
					}
				}
			} else {
				// clear whole cache for all Organizations.
				creditEnableMap.clear();
			}
		}
	}
    /**
     * Collections.unmodifiableMap returns a read-only view, not a copy, so later additions and
     * removals show through it.
     */
    public Map<String, CreditRelationSubscriptionInfo> getCreditLimitSubscriptionMap() {
    	// unmodifiable wrapper just to disallow modifications to the subscription map
    	return Collections.unmodifiableMap(subscriptionMap);
    }
    
    public Map getCreditDealingLimitsMap() {
    	// unmodifiable wrapper just to disallow modifications to the dealing limit subscription map
    	return Collections.unmodifiableMap(creditDealingLimitSubscriptionMap);
    }
    
    public Map getCreditEnableMap() {
    	// unmodifiable wrapper just to disallow modifications to the credit enable map
    	return Collections.unmodifiableMap(creditEnableMap);
    }
	//****************** FXCreditUtilization Aggregate CacheEntries
	public CreditUtilizationCacheEntry getAggregateCreditUtilizationCacheEntry(Organization cpo) {
		// Aggregate entries live in the same containers as per-relationship entries. Their key is
		// the organization short name followed by its object id, e.g. "ORG" and 7 give "ORG7".
		return (CreditUtilizationCacheEntry)cache.get(getAggregateCreditUtilizationCacheKey(cpo));
	}

	public void addAggregateCreditUtilizationCacheEntry(CreditUtilizationCacheEntry cacheEntry, Organization cpo) {
		cache.put(getAggregateCreditUtilizationCacheKey(cpo),cacheEntry);
	}
	
	/**
	 * Only marks matching entries stale; rebuildAllStaleEntries is what later rebuilds stale
	 * entries.
	 */
	public void setProviderOrganizationCreditUtilizationsStale(Organization cpo) {
		cache.setProviderOrganizationEntriesStale(cpo);
	}
	
	public void setCounterpartyOrganizationCreditUtilizationsStale(Organization cpo, Organization cco) {
		cache.setCounterpartyOrganizationEntriesStale(cpo, cco);
	}
	
	public void setTradingPartyCreditUtilizationsStale(Organization cpo, TradingParty cc) {
		cache.setCounterpartyEntriesStale(cpo, cc);
	}
	
	/**
	 * Removes only those entries of cpo whose stale flag is set; entries that aren't stale stay.
	 */
	public void removeProviderOrganizationStaleEntries(Organization cpo) {
		cache.removeProviderOrganizationStaleEntries(cpo);
	}
	
	/**
	 * Returns a new list collected under the container lock; the entries in it are the live cached
	 * objects.
	 */
	public Collection<CreditUtilizationCacheEntry> getAllCreditUtilizationCacheEntries() {
		return cache.getAllCreditUtilizationCacheEntries();
    }
    
    //****************** CounterpartyCreditLimitRule methods
  public CounterpartyCreditLimitRule getActiveCounterpartyCreditLimitRule(Organization cpo, TradingParty cc) {
    
    // cpo must be non-null, since ConcurrentHashMap.get throws NullPointerException for a null
    // key.
    Map<TradingParty, CreditRelationship> tpMap =  cclrMap.get(cpo);

    // if not found we create it
    if (tpMap == null) {
      // A relationship is created only while the organization has no map yet, and only for the
      // trading party asked about at that moment. The map is published only if the organization
      // has a default dealing entity. A trading party missing from an existing map, or any
      // organization without a default dealing entity, is answered by CreditUtilC on each call.
      CreditRelationship cr;
      tpMap = new ConcurrentHashMap<TradingParty, CreditRelationship>();

      if (cpo.getDefaultDealingEntity() != null) {
              // for now all entries are created
                    cr = new CreditRelationship(cpo.getDefaultDealingEntity(), cc);
         // The relationship is initialized before it is put into the maps, so a reader that finds
         // it gets an initialized one.
         cr.initTransients();
              tpMap.put(cc, cr);
        
              cclrMap.put(cpo, tpMap);
      }
    }
    
    CreditRelationship cr = tpMap.get(cc);
           
    // A cached relationship answers from its active rule; otherwise the rule is looked up through
    // CreditUtilC for this provider and trading party.
    return cr != null ? cr.getActiveCptyRule() : CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(cpo, cc);
  }

  /**
   * Mirrors getActiveCounterpartyCreditLimitRule, including the lazy creation of the
   * organization's map, but returns the relationship's organization-level rule. Either lookup may
   * be the one that first creates the map.
   */
  public CounterpartyCreditLimitRule getOrgLevelCounterpartyCreditLimitRule(Organization cpo, TradingParty cc) {
    Map<TradingParty, CreditRelationship> tpMap =  cclrMap.get(cpo);

    // if not found we create it
    if (tpMap == null) {
      CreditRelationship cr;
      tpMap = new ConcurrentHashMap<TradingParty, CreditRelationship>();

      if (cpo.getDefaultDealingEntity() != null) {
              // for now all entries are created
                    cr = new CreditRelationship(cpo.getDefaultDealingEntity(), cc);
         cr.initTransients();
              tpMap.put(cc, cr);
        
              cclrMap.put(cpo, tpMap);
      }
    }
    
    CreditRelationship cr = tpMap.get(cc);
           
    return cr != null ? cr.getOrgLevelCptyRule() : CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(cpo, cc);
  }

  /**
   * Re-runs initTransients, the call used when a relationship is first created, on every cached
   * relationship of the provider. Nothing is removed, so later rule lookups use the same
   * relationship objects.
   */
  public void resetCreditProviderCptyRules(Organization cpo) {
    
    Map<TradingParty, CreditRelationship> tpMap =  cclrMap.get(cpo);
    
    if (tpMap != null) {
      
      // iterate over a copy since the entries can change
      Collection<CreditRelationship> crs = new ArrayList<CreditRelationship>(tpMap.values());
      for (CreditRelationship cr : crs) {
        cr.initTransients();
      }
    }
  }

  /**
   * Reinitializes only the relationships whose trading party's legal entity organization is cco.
   * The key copy gives the loop a fixed list, and a relationship removed meanwhile comes back as
   * null and is skipped.
   */
  public void resetCreditCounterpartyOrgCptyRules(Organization cpo, Organization cco) {
    
    Map<TradingParty, CreditRelationship> tpMap =  cclrMap.get(cpo);
    
    if (tpMap != null) {
      Collection<TradingParty> tps = new ArrayList<TradingParty>(tpMap.keySet());    
      
      for (TradingParty tp : tps) {
        if (cco.isSameAs(tp.getLegalEntityOrganization())) {
          CreditRelationship cr = tpMap.get(tp);
          if (cr != null) {
            cr.initTransients();
          }
        }
      }
    }
  }
  
  /**
   * Single trading party form. It does nothing when the provider has no map or the trading party
   * has no cached relationship.
   */
  public void resetCreditCounterpartyCptyRules(Organization cpo, TradingParty cc) {
    
    Map<TradingParty, CreditRelationship> tpMap =  cclrMap.get(cpo);
    
    if (tpMap != null) {
      
      CreditRelationship cr = tpMap.get(cc);
      if (cr != null) {
        cr.initTransients();
      } 
    }
  }
  
    /**
     * Re-derives the exempted currency pair group for entries of trading party cc under provider
     * cpo. Rule-less entries keep their group, since there is no rule to derive it from.
     */
    @Override
    public void updateTradingPartyCreditExemptionList(Organization cpo, TradingParty cc) {
        try {
            long t0 = System.nanoTime();
            int originalSize = cache.size();
            cache.updateCounterpartyEntriesForExemptionList(cpo, cc);
            
            if (log.isDebugEnabled()) {
                log.debug(
                    new StringBuilder(100)
                    .append("CUC.updateTradingPartyCreditExemptionList : cache size=")
                    .append(cache.size())
                    .append(",origSize=")
                    .append(originalSize)
                    .append(",cpo=")
                    .append(cpo)
                    .append(" took ms=")
                    .append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
                    .toString()
                );
            }
        } catch (Exception e) {
            log.error("CUC.updateTradingPartyCreditExemptionList : Exception. cpo=" + cpo, e);
        }
    }

    /**
     * Organization form of the exemption refresh, limited to entries whose rule names cco as
     * trading party organization.
     */
    @Override
    public void updateCounterpartyOrganizationCreditExemptionList(Organization cpo, Organization cco) {
        try {
            long t0 = System.nanoTime();
            int originalSize = cache.size();
            cache.updateCounterpartyOrganizationEntriesForExemptionList(cpo, cco);
            
            if (log.isDebugEnabled()) {
                log.debug(
                    new StringBuilder(100)
                    .append("CUC.updateCounterpartyOrganizationCreditExemptionList : cache size=")
                    .append(cache.size())
                    .append(",origSize=")
                    .append(originalSize)
                    .append(",cpo=")
                    .append(cpo)
                    .append(",cco=")
                    .append(cco)
                    .append(" took ms=")
                    .append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
                    .toString()
                );
            }
        } catch (Exception e) {
            log.error("CUC.updateCounterpartyOrganizationCreditExemptionList : Exception. cpo=" + cpo + ",cco=" + cco, e);
        }
    }
    
    /**
     * Provider-wide exemption refresh, matched by rule set namespace.
     */
    @Override
    public void updateProviderOrganizationCreditExemptionList(Organization cpo) {
        try {
            long t0 = System.nanoTime();
            int originalSize = cache.size();
            cache.updateProviderOrganizationEntriesForExemptionList(cpo);
            
            if (log.isDebugEnabled()) {
                log.debug(
                    new StringBuilder(100)
                    .append("CUC.updateProviderOrganizationCreditExemptionList : cache size=")
                    .append(cache.size())
                    .append(",origSize=")
                    .append(originalSize)
                    .append(",cpo=")
                    .append(cpo)
                    .append(" took ms=")
                    .append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
                    .toString()
                );
            }
        } catch (Exception e) {
            log.error("CUC.updateProviderOrganizationCreditExemptionList : Exception. cpo=" + cpo, e);
        }
    }
    
    /**
     * Refreshes every entry whose current exempted group is the changed group cpg. A null cpg is
     * logged and ignored inside the expiration system.
     */
    @Override
    public void updateCreditExemptionList(CurrencyPairGroup cpg) {
        try {
            long t0 = System.nanoTime();
            int originalSize = cache.size();
            cache.updateAllForExemptionList(cpg);
            if (log.isInfoEnabled()) {
                log.info(
                    new StringBuilder(100)
                    .append("CUC.updateCreditExemptionList : cache size=")
                    .append(cache.size())
                    .append(",origSize=")
                    .append(originalSize)
                    .append(" took ms=")
                    .append(String.format("%1.4f", ((System.nanoTime() - t0) / 1000000.0)))
                    .toString()
                );
            }
        } catch (Exception e) {
            log.error("CUC.updateCreditExemptionList : Exception", e);
        }
    }
	//************************

	private FXDealingLimitCollection getDealingLimitCollectionFromSubscriptionMap(String key) {
		
		// Used by removeCreditLimitSubscriptions; returns null for a null key or for a
		// relationship with no subscription.
		if (key != null) {
			CreditRelationSubscriptionInfo si = subscriptionMap.get(key);
			if (si != null) {
				return (FXDealingLimitCollection)si.getDealingLimitCollection();
			}
		}
		return null;
	}
	private String getCacheKey(LegalEntity cpl, TradingParty creditTp, IdcDate date) {
        // The same provider, trading party and date always give the same key, and a new date gives
        // a separate entry. For example, short name "ORG", the formatted date and object id 42
        // concatenate into "ORG" + date + "42".
        return new StringBuilder(50)
                    .append(cpl.getOrganization().getShortName())
                    .append(date.getFormattedDate(2))
                    .append(creditTp.getObjectID()).toString();    	
	}
	
	private String getAggregateCreditUtilizationCacheKey(Organization cpo) {
        // Plain concatenation without a separator, e.g. short name "ORG" and object id 7 give
        // "ORG7".
        return cpo.getShortName() + cpo.getObjectID();                
	}

    private String getCreditLimitSubscriptionCacheKey(LegalEntity cpl, TradingParty cc) {
        // Example: legal entity short name "LE1" and trading party object id 42 give "LE1|42". A
        // null trading party yields null, which the callers above treat as no subscription.
        return cc != null ? new StringBuilder(100)
                                .append(cpl.getShortName()).append(LIMIT_SUBSCRIPTION_KEY_DELIMITER)
                                .append(cc.getObjectId())
                		.toString() : null;
    }

	private String getCreditDealingLimitCacheKey(LegalEntity le1, LegalEntity le2, boolean isLe1Maker) {
		// The maker's id always comes first. With ids 5 and 9, (5, 9, true) and (9, 5, false) both
		// yield "5|9", so one subscription serves both call orders.
		return isLe1Maker ? new StringBuilder(100).append(le1.getObjectID()).append(LIMIT_SUBSCRIPTION_KEY_DELIMITER).append(le2.getObjectId()).toString() :
							new StringBuilder(100).append(le2.getObjectID()).append(LIMIT_SUBSCRIPTION_KEY_DELIMITER).append(le1.getObjectId()).toString();
	}
	
    /**
     * Expiration system for credit utilization entries, extended with the bulk scans the outer
     * class needs. The scans synchronize on the _containers array object, and those that rebuild
     * positions do so after leaving that block.
     */
    private class CreditUtilizationExpirationSystem extends UpdatingHashbeltExpirationSystem {

        public CreditUtilizationExpirationSystem() {
            // The rotation period is read from the credit configuration MBean once, at
            // construction. The handler passed here clears each container given to it.
            super(10,
                    CreditConfigurationFactory.getCreditConfigurationMBean().getCreditCacheContainerRotationPeriod(),
                    new CreditUtilizationExpirationHandler());
        }
        
        @Override
        protected HashbeltContainer findContainer(Object key) {
            // Linear scan in array order that returns the first container holding a non-null value
            // for the key, or null when none does, so its cost grows with the number of
            // containers.
            for (int index = 0; index < _numberOfContainers; index++) {
                if (null != _containers[index].get(key))
                    return _containers[index];
            }
            return null;
        }

        @Override
        protected HashbeltContainer getNewContainer() {
            // Each new container is a ConcurrentReaderHashMapHashbeltContainer.
            return new ConcurrentReaderHashMapHashbeltContainer();
        }
        public void removeAll() {
            // Fresh containers replace the whole array before the old ones are cleared, so puts
            // made after the swap land in new containers and are not wiped by the clearing loop.
            HashbeltContainer[] oldContainers = _containers;
            HashbeltContainer[] newContainers = new HashbeltContainer[_numberOfContainers];
            for (int i = 0; i < _numberOfContainers; i++) {
                HashbeltContainer newContainer = getNewContainer();
                newContainers[i] = newContainer;
            }
            this._containers = newContainers;
            for (HashbeltContainer container : oldContainers) {
                // Each old container goes through the handler also used for expiry, which logs its
                // entries at debug and then clears it.
                _expirationHandler.handleExpiredContainer(container);
            }

        }
        
        // *******************************************************************************************************        
        
        public void updateAllForExemptionList(CurrencyPairGroup cpg) {
            // A null group is logged at info and ignored.
            if (cpg == null) {
                CreditUtilizationCacheC.this.log.info("CUC.updateAllForExemptionList : null currency pair group");
                return;
            }
            
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while(iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      // A key whose value disappeared between getKeys and get yields null and is
                      // skipped.
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
                            CurrencyPairGroup currencyPairGroup = cce.getExemptedCurrencyPairGroup();
                            // Only entries that currently point at the changed group are touched.
                            // Their group is re-derived from the entry's own rule, which may now
                            // yield a different group.
                            if (currencyPairGroup != null && cpg.isSameAs(currencyPairGroup)) { 
                                cce.setExemptedCurrencyPairGroup(CreditUtilC.getExemptCurrencyPairGroup(cclr));
                            }
                        }
                      }
                  }
              }
            }
        }
        
        // *******************************************************************************************************        
        
        public void removeProviderOrganizationEntries(Organization cpo) {
            // Rule-backed entries match when the rule set's namespace is cpo's namespace; entries
            // without a rule fall back to the provider organization stored on the entry. Matching
            // entries are removed from the container being iterated.
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while(iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
							if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
								container.remove(key);
							}
                        } else {
                          // handle for non-rule cache entries where couldnt find the rule
                          if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                            container.remove(key);
                          }
                        }
                      }
                  }
              }

           }
        }
        /**
         * Recomputes the exempted group for every rule-backed entry of the provider, whatever its
         * current group; rule-less entries are left as they are.
         */
        public void updateProviderOrganizationEntriesForExemptionList(Organization cpo) {
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while(iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
							if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
							    cce.setExemptedCurrencyPairGroup(CreditUtilC.getExemptCurrencyPairGroup(cclr));
							}
                        }
                      }
                  }
              }
           }
        }

        /**
         * Rule-backed entries must match both the provider namespace and cco as the rule's trading
         * party organization. Rule-less entries of cpo match on provider alone and are removed
         * regardless of cco.
         */
        public void removeCounterpartyOrganizationEntries(Organization cpo, Organization cco) {
            synchronized (_containers) {
                for (HashbeltContainer container : _containers) {
                    Iterator iter = container.getKeys();
                    while (iter.hasNext()) {
                        String key = (String)iter.next();
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                        if (cce != null) {
                            CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                            if (cclr != null) {
                                if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
                                    if (cco.isSameAs(cclr.getTradingPartyOrganization())) {
                                        container.remove(key);
                                    }
                                }
                            } else {
                                // handle for non-rule cache entries where couldnt find the rule
                                if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                                    container.remove(key);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Same match as removeCounterpartyOrganizationEntries for rule-backed entries, but the
         * exempted group is recomputed instead of the entry being removed.
         */
        public void updateCounterpartyOrganizationEntriesForExemptionList(Organization cpo, Organization cco) {
            synchronized (_containers) {
                for (HashbeltContainer container : _containers) {
                    Iterator iter = container.getKeys();
                    while (iter.hasNext()) {
                        String key = (String)iter.next();
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                        if (cce != null) {
                            CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                            if (cclr != null) {
                                if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
                                    if (cco.isSameAs(cclr.getTradingPartyOrganization())) {
                                        cce.setExemptedCurrencyPairGroup(CreditUtilC.getExemptCurrencyPairGroup(cclr));
                                    }
                                }
                            } 
                        }
                    }
                }
            }
        }
        
        /**
         * Matches on the provider namespace plus the rule's trading party being cc. Rule-less
         * entries of cpo are removed, as in the other provider-scoped removals.
         */
        public void removeCounterpartyEntries(Organization cpo, TradingParty cc) {
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while(iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
							if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
							    if (cc.isSameAs(cclr.getTradingParty())) {
							        container.remove(key);
							    }
							}
                        } else {
                          // handle for non-rule cache entries where couldnt find the rule
                          if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                            container.remove(key);
                          }
                        }
                      }
                  }
              }
           }
        }
        
        /**
         * Recomputes the exempted group for entries matching cpo and cc; nothing is removed.
         */
        public void updateCounterpartyEntriesForExemptionList(Organization cpo, TradingParty cc) {
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while(iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
							if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
							    if (cc.isSameAs(cclr.getTradingParty())) {
							        cce.setExemptedCurrencyPairGroup(CreditUtilC.getExemptCurrencyPairGroup(cclr));
							    }
							}
                        }
                      }
                  }
              }
           }
        }
        
        // *******************************************************************************************************        
        public void removeCounterpartyOrganizationNonAggregateEntries(Organization cpo, Organization cco) {
            // Same as removeCounterpartyOrganizationEntries, except that rule-less entries are
            // never removed.
            synchronized (_containers) {
                for (HashbeltContainer container : _containers) {
                    Iterator iter = container.getKeys();
                    while (iter.hasNext()) {
                        String key = (String)iter.next();
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                        if (cce != null) {
                            CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                            if (cclr != null) {
                                if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
                                    if (cco.isSameAs(cclr.getTradingPartyOrganization())) {
                                        container.remove(key);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        public void resetAll() {
        	// Collecting into a HashSet first means a utilization shared by several entries is
        	// rebuilt once. The rebuild runs after the synchronized block, so other scans aren't
        	// held up while positions are recomputed.
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
                for (HashbeltContainer container : _containers) {
                    Iterator iter = container.getValues();
                    while(iter.hasNext()) {
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)iter.next();
                        // An entry with a null utilization collection contributes nothing.
                        Collection<CreditUtilization> col = cce.getCreditUtilizations();
                        if (col != null) {
                            creditUtils.addAll(cce.getCreditUtilizations());
                        }
                    }
                }
            }
            for (CreditUtilization creditUtil :creditUtils) {
                CreditUtilization cu = creditUtil; 
                // DailyCreditUtilizationC instances are left out of this "EndOfDayReset" rebuild;
                // all others are rebuilt with false as the second argument.
                if (!(cu instanceof DailyCreditUtilizationC))
                    cu.rebuildCurrencyPositions("EndOfDayReset", false);
            }
        }
        public void rebuildAll() {
        	// Same collection and rebuild as resetAll, written with an index loop and a raw set.
        	Set creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
                for (int i = 0; i < _containers.length; i++) {
					HashbeltContainer container = _containers[i];
                    Iterator iter = container.getValues();
                    while(iter.hasNext()) {
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)iter.next();
                        Collection<CreditUtilization> col = cce.getCreditUtilizations();
                        if (col != null) {
                            creditUtils.addAll(cce.getCreditUtilizations());
                        }
                    }
                }
            }
            for (Iterator iter = creditUtils.iterator(); iter.hasNext();) {
                CreditUtilization cu = (CreditUtilization)iter.next();
                if (!(cu instanceof DailyCreditUtilizationC))
                    cu.rebuildCurrencyPositions("EndOfDayReset", false);
            }
        }
        /**
         * Rebuild all stale entries first.
         */
        public long rebuildAllStaleEntries() {
        	// Returns the number of distinct utilizations rebuilt, e.g. two stale entries with
        	// three utilizations each, one of them shared, give 3 + 3 - 1 = 5.
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
                for (int i = 0; i < _containers.length; i++) {
					HashbeltContainer container = _containers[i];
                    Iterator iter = container.getValues();
                    while(iter.hasNext()) {
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)iter.next();
                        
                        // If cache entry is stale, update the CreditUtilization instances associated with the cache entry and clear the stale flag
                        if (cce.isStale() && !cce.isAggregateCreditUtilizationCacheEntry()) {
                            Collection<CreditUtilization> col = cce.getCreditUtilizations();
                            if (col != null) {
                                for (CreditUtilization cu : col) {
                                    creditUtils.add(cu);
                                }
                            }
                            // The stale flag is cleared under the lock and before the rebuild, so
                            // a setStale(true) that arrives during the rebuild survives and is
                            // handled on the next call.
                            cce.setStale(false);
                        } else {
                            // For not stale cache entry, check each credit utils for positions needing rebuild due to stale positions.
                            Collection<CreditUtilization> col = cce.getCreditUtilizations();
                            // Aggregate entries land in this branch even when stale, so their flag
                            // is never cleared here; from them, and from entries that aren't
                            // stale, only utilizations whose positions report stale are taken.
                            if (col != null) {
                                for (CreditUtilization cu : col) {
                                    if (cu.getCurrencyPositions().isStale()) { 
                                        creditUtils.add(cu);
                                    }
                                }
                            }                            
                        }
                    }
                }
            }
            
            for (CreditUtilization cu : creditUtils) {
                // Rebuilt with true and the reason "CacheEntryUpdateStale", unlike the false used
                // by rebuildAll.
                cu.rebuildCurrencyPositions("CacheEntryUpdateStale", true);
            }
            return creditUtils.size();
        }
        
        /**
         * Rebuild all with some delay between the positions built for each Utilization.
         * @param delaySeed
         */
        public void rebuildAllWithDelay(long delaySeed) {
        	// creditUtils records utilizations already rebuilt, so one shared by several entries
        	// is rebuilt once. cces is a snapshot taken under the lock, and all sleeping and
        	// rebuilding happen outside it.
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            Set<CreditUtilizationCacheEntry> cces = new HashSet<CreditUtilizationCacheEntry>(this.size());
            synchronized (_containers) {
                for (int i = 0; i < _containers.length; i++) {
					HashbeltContainer container = _containers[i];
                    Iterator iter = container.getValues();
                    while(iter.hasNext()) {
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)iter.next();
                        if (cce != null) {
                            cces.add(cce);
                        }
                    }
                }
            }
            
            for (CreditUtilizationCacheEntry cce : cces) {
                
                try {
                    Collection<CreditUtilization> cus = cce.getCreditUtilizations();
					for (CreditUtilization cu : cus) {
						// Skips DailyCreditUtilization instances and utilizations already rebuilt
						// for an earlier entry.
						if (!(cu instanceof DailyCreditUtilization) && !creditUtils.contains(cu)) {
							// get some delay time
							long delay = 0;
	                        if (delaySeed > 0) {
	                            // The delay is in whole milliseconds below delaySeed: with
	                            // delaySeed 500 and Math.random() returning 0.3, the thread sleeps
	                            // 150 ms. A seed of 0 or less never sleeps.
	                            delay = (long)(Math.random() * delaySeed);
	                            if (delay > 0) 
	                                Thread.sleep(delay);
	                        }
	                        
                            long t0 = System.currentTimeMillis();
	                        cu.rebuildCurrencyPositions("EndOfDayReset", false);
	                        
	                        // Logged at warn for each utilization, with the chosen delay and the
	                        // rebuild time in milliseconds.
	                        CreditUtilizationCacheC.this.log.warn(
	                            new StringBuilder(200)
	                            .append("CUC.rebuildAllWithDelay : rebuilt positions with delay=")
	                            .append(delay)
	                            .append(",rebuildTime=")
	                            .append((System.currentTimeMillis() - t0))
	                            .append(",cu=")
	                            .append(cu)
	                            .toString()
	                        );
							creditUtils.add(cu);
						}
					}
					// Reached only when every utilization of the entry was handled, so an entry
					// whose loop threw stays stale.
					cce.setStale(false);
				} catch (Exception e) {
				    // An exception, including InterruptedException from the sleep, is logged, and
				    // the loop moves on to the next entry.
				    CreditUtilizationCacheC.this.log.error("CUC.rebuildAllWithDelay : Exception while rebuilding cache with delay", e);
				}
            }
        }
        
        /**
         * Set all cache entries stale. This method causes all the credit utilization to be rebuilt before use.
         */
        public void setAllStale() {
            // Marks every entry, aggregate ones included, while holding the container lock.
            synchronized (_containers) {
                for (int i = 0; i < _containers.length; i++) {
                    HashbeltContainer container = _containers[i];
                    Iterator iter = container.getValues();
                    while(iter.hasNext()) {
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)iter.next();
                        if (cce != null) {
                            cce.setStale(true);
                        }
                    }                                
                }
            }
        }

        // *******************************************************************************************************        
        public void resetProviderOrganizationEntries(Organization cpo) {
        	// Rule-backed entries of the provider have their utilizations rebuilt after the lock
        	// is released. Rule-less entries of the provider are removed instead, so later lookups
        	// for them miss.
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
				for (HashbeltContainer container : _containers) {
					Iterator iter = container.getKeys();
					while(iter.hasNext()) {
						String key = (String)iter.next();
						CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
						if (cce != null) {
							CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
							if (cclr != null) {
                                if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
                                    Collection<CreditUtilization> col = cce.getCreditUtilizations();
                                    if (col != null) {
                                        creditUtils.addAll(cce.getCreditUtilizations());
                                    }
                                }
							} else {
								// handle for non-rule cache entries where couldnt find the rule
								if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
									container.remove(key);
								}
							}
						}
					}
				}
            }
            
            for (CreditUtilization creditUtil : creditUtils) {
                creditUtil.rebuildCurrencyPositions("ProviderLevelCacheReset", true);
            }
        }
        /**
         * Matches by the rule set's organization, reached by casting the rule set to
         * CreditLimitRuleSet, and by cco as the rule's trading party organization. Rule-less
         * entries are ignored.
         */
        public void resetCounterpartyOrganizationEntries(Organization cpo, Organization cco) {
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
				for (HashbeltContainer container : _containers) {
					Iterator iter = container.getKeys();
					while(iter.hasNext()) {
						String key = (String)iter.next();
						CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
						if (cce != null) {
							CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
							if (cclr != null) {
								CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet();
								if (cpo.isSameAs(clrs.getOrganization()) && cco.isSameAs(cclr.getTradingPartyOrganization())) {
									Collection<CreditUtilization> col = cce.getCreditUtilizations();
									if (col != null) {
										creditUtils.addAll(cce.getCreditUtilizations());
									}
								}
							}
						}
					}
				}
            }
            
            for (CreditUtilization creditUtil : creditUtils) {
				creditUtil.rebuildCurrencyPositions("CptyOrgLevelCacheReset", true);
            }
        }
        /**
         * Trading party form of the reset: the rule set's organization must be cpo and the rule's
         * trading party must be cc.
         */
        public void resetCounterpartyEntries(Organization cpo, TradingParty cc) {
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
        		for (HashbeltContainer container : _containers) {
					Iterator iter = container.getKeys();
					while(iter.hasNext()) {
						String key = (String)iter.next();
						CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
						if (cce != null) {
							CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
							if (cclr != null) {
								CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet();
								if (cpo.isSameAs(clrs.getOrganization()) && cc.isSameAs(cclr.getTradingParty())) {
									Collection<CreditUtilization> col = cce.getCreditUtilizations();
									if (col != null) {
										creditUtils.addAll(cce.getCreditUtilizations());
									}
								}
							}
						}
					}
				}
            }
            
            for (CreditUtilization creditUtil : creditUtils) {
				creditUtil.rebuildCurrencyPositions("TPLevelCacheReset", true);
            }
        }
        
        /**
         * Each matching entry gets update(event) while the lock is held. Its utilizations are
         * rebuilt afterwards, with the event appended to the reason "ProviderLevelCacheRebuild".
         */
        public void rebuildProviderOrganizationEntries(Organization cpo, String event) {
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while (iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
                            if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
                                Collection<CreditUtilization> col = cce.getCreditUtilizations();
                                if (col != null) {
                                    creditUtils.addAll(cce.getCreditUtilizations());
                                }
                                // update runs under the container lock and before any of the
                                // position rebuilds below.
                                cce.update(event);
                            }
                        } else {
                            // handle for non-rule cache entries where couldnt find the rule
                            if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                                Collection<CreditUtilization> col = cce.getCreditUtilizations();
                                if (col != null) {
                                    creditUtils.addAll(cce.getCreditUtilizations());
                                }
                                cce.update(event);
                            }                                
                        }
                      }
                  }
              }
            }
            
            for (CreditUtilization creditUtil : creditUtils) {
                creditUtil.rebuildCurrencyPositions("ProviderLevelCacheRebuild"+event, true);
            }
        }
        
        /**
         * Rule-backed entries match on the rule set's organization and on cco. For a rule-less
         * entry of cpo, each utilization is kept only if its limit rule's parent, cast to a
         * counterparty rule, names cco, yet update(event) runs on the whole entry.
         */
        public void rebuildCounterpartyOrganizationEntries(Organization cpo, Organization cco, String event) {
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
				for (HashbeltContainer container : _containers) {
					Iterator iter = container.getKeys();
					while (iter.hasNext()) {
						String key = (String)iter.next();
						CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
						if (cce != null) {
							CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
							if (cclr != null) {
								CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet();
								if (cpo.isSameAs(clrs.getOrganization()) && cco.isSameAs(cclr.getTradingPartyOrganization())) {
									Collection<CreditUtilization> col = cce.getCreditUtilizations();
									if (col != null) {
										creditUtils.addAll(cce.getCreditUtilizations());
									}
									cce.update(event);
								}
							} else {
							    // handle for non-rule cache entries where couldnt find the rule
							    if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
							        Collection<CreditUtilization> col = cce.getCreditUtilizations();
							        if (col != null) {
							            for (CreditUtilization cu : col) {
							               // getParentRule must return a
							               // CounterpartyCreditLimitRule or null; any other type
							               // makes this cast throw ClassCastException.
							               CounterpartyCreditLimitRule cptyRule = (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
							               if (cptyRule != null && cco.isSameAs(cptyRule.getTradingPartyOrganization())) {
							                   creditUtils.add(cu);							                   
							               }
							            }
							        }
                                    cce.update(event);
							    }							    
							}
						}
					}
              }
            }
            for (CreditUtilization creditUtil : creditUtils) {
                creditUtil.rebuildCurrencyPositions("CptyOrgLevelCacheRebuild"+event, true);
            }
         }
        
        /**
         * Trading party form of the previous rebuild. For rule-less entries, the parent rule's
         * trading party is compared with cc.
         */
        public void rebuildCounterpartyEntries(Organization cpo, TradingParty cc, String event) {
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while (iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
                            CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet();
                            if (cpo.isSameAs(clrs.getOrganization()) && cc.isSameAs(cclr.getTradingParty())) {
                                Collection<CreditUtilization> col = cce.getCreditUtilizations();
                                if (col != null) {
                                    creditUtils.addAll(cce.getCreditUtilizations());
                                }
                                cce.update(event);
                            }
                        } else {
                            // handle for non-rule cache entries where couldnt find the rule
                            if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                                Collection<CreditUtilization> col = cce.getCreditUtilizations();
                                if (col != null) {
                                    for (CreditUtilization cu : col) {
                                       CounterpartyCreditLimitRule cptyRule = (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
                                       if (cptyRule != null && cc.isSameAs(cptyRule.getTradingParty())) {
                                           creditUtils.add(cu);                                               
                                       }
                                    }
                                }
                                cce.update(event);
                            }                            
                        }
                      }
                  }
              }
            }
            
            for (CreditUtilization creditUtil : creditUtils) {
                creditUtil.rebuildCurrencyPositions("TPLevelCacheRebuild"+event, true);
            }
        }
        // *******************************************************************************************************        
        public Collection<CreditUtilization> getAllCreditUtilizations() {
        	// Collects the distinct utilizations of every entry under the lock and returns the new
        	// set.
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
                for (HashbeltContainer container : _containers) {
                    Iterator iter = container.getValues();
                    while(iter.hasNext()) {
                        CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)iter.next();
                        Collection<CreditUtilization> col = cce.getCreditUtilizations();
                        if (col != null) {
                            creditUtils.addAll(cce.getCreditUtilizations());
                        }
                    }
                }
            }
            return creditUtils;
        }

        // *******************************************************************************************************        
        public Collection<CreditUtilization> getAllAggregateCreditUtilizations(boolean onlyProviderCacheEntries) {
        	Set<CreditUtilization> creditUtils = new HashSet<CreditUtilization>(this.size());
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getValues();
                  while(iter.hasNext()) {
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)iter.next();
                      // Aggregate entries contribute all their utilizations.
                      if (cce.isAggregateCreditUtilizationCacheEntry()) {
                          Collection<CreditUtilization> col = cce.getCreditUtilizations();
                          if (col != null) {
                              creditUtils.addAll(cce.getCreditUtilizations());
                          }
                      } else {
                        if (!onlyProviderCacheEntries) {
                            // From non-aggregate entries, only utilizations whose limit rule is a
                            // SingleCreditLimitRule are taken.
                            for (CreditUtilization cu : cce.getCreditUtilizations()) {
								if (cu.getCreditLimitRule() instanceof SingleCreditLimitRule) {
									creditUtils.add(cu);
								}
                            }
                        }                        
                      }
                  }
              }
            }
            
            return creditUtils;
        }

        // *******************************************************************************************************        
        public int size() {
            int size = 0;
            // Null slots are skipped, so an array with empty slots still yields a count.
            for (HashbeltContainer _container : _containers) {
                if (_container != null) {
                    size += _container.size();
                }
            }
            return size;
        }
        
        /**
         * Rule-backed entries match on rule set namespace, rule-less ones on the stored provider
         * organization. Matching entries are flagged stale and stay in the cache.
         */
        public void setProviderOrganizationEntriesStale(Organization cpo) {
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while (iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
							if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
								cce.setStale(true);
							}
                        } else {
                          // handle for non-rule cache entries where couldnt find the rule
                          if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                            cce.setStale(true);
                          }
                        }
                      }
                  }
              }
           }
        }
        
        /**
         * Flags entries of provider cpo whose rule names cco as trading party organization, plus
         * every rule-less entry of cpo.
         */
        public void setCounterpartyOrganizationEntriesStale(Organization cpo, Organization cco) {
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while(iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                          CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                          if (cclr != null) {
                              if (cclr.getRuleSet() != null) {
                                  if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
                                      if (cco.isSameAs(cclr.getTradingPartyOrganization())) {
                                          cce.setStale(true);
                                      }
                                  }
                              } else {
                                  // A rule without a rule set can't be matched to cpo or cco, so
                                  // its entry is logged at warn and flagged stale whatever cpo and
                                  // cco are.
                                  CreditUtilizationCacheC.this.log.warn("CUC.setCounterpartyOrganizationEntriesStale : No ruleset for cclr=" + cclr);
                                  cce.setStale(true);
                              } 
                          } else {
                              // handle for non-rule cache entries where couldnt find the rule
                              if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                                  cce.setStale(true);
                              }                            
                          }
                      }
                  }
              }
           }
        }
        
        /**
         * Flags entries of provider cpo whose rule's trading party is cc, plus every rule-less
         * entry of cpo.
         */
        public void setCounterpartyEntriesStale(Organization cpo, TradingParty cc) {
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while (iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
							if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
								if (cc.isSameAs(cclr.getTradingParty())) {
									cce.setStale(true);
								}
							}
                        } else {
                            // handle for non-rule cache entries where couldnt find the rule
                            if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                                cce.setStale(true);
                            }                            
                        }
                      }
                  }
              }
           }
        }
        
        /**
         * Only entries already flagged stale are considered; they are then matched as in
         * removeProviderOrganizationEntries.
         */
        public void removeProviderOrganizationStaleEntries(Organization cpo) {
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while (iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null && cce.isStale()) {
                        CounterpartyCreditLimitRule cclr = cce.getCounterpartyCreditLimitRule();
                        if (cclr != null) {
							if (cclr.getRuleSet().getNamespace().isSameAs(cpo.getNamespace())) {
								container.remove(key);
							}
                        } else {
                          // handle for non-rule cache entries where couldnt find the rule
                          if (cce.getCreditProviderOrganization() != null && cpo.isSameAs(cce.getCreditProviderOrganization())) {
                            container.remove(key);
                          }
                        }
                      }
                  }
              }
           }
        }
        
        /**
         * Returns a list with one element for each key that holds a non-null entry, gathered under
         * the container lock.
         */
        public Collection<CreditUtilizationCacheEntry> getAllCreditUtilizationCacheEntries() {
        	Collection<CreditUtilizationCacheEntry> cceColl = new ArrayList<CreditUtilizationCacheEntry>();
            synchronized (_containers) {
              for (HashbeltContainer container : _containers) {
                  Iterator iter = container.getKeys();
                  while (iter.hasNext()) {
                      String key = (String)iter.next();
                      CreditUtilizationCacheEntry cce = (CreditUtilizationCacheEntry)container.get(key);
                      if (cce != null) {
                          cceColl.add(cce);
                      }
                  }
              }
           }
           return cceColl;
        }
    }

    /**
     * Used by the expiration system for expired containers and by removeAll for the containers it
     * replaces.
     */
    private class CreditUtilizationExpirationHandler implements ExpirationHandler {

        public void handleExpiredContainer(HashbeltContainer expiredContainer) {
            // With debug on, each entry gets its own debug line before the clear, so the cost
            // grows with the container's size.
            if (log.isDebugEnabled()) {
                for (Iterator it = expiredContainer.getValues(); it.hasNext(); ) {
                    log.debug("CUC.handleExpiredContainer : Remove credit utilization cache entry=" + it.next());
                }
            }
            expiredContainer.clear();
        }

    }
	/**
	 * Clears the two subscription maps and the credit status table, which are static and so shared
	 * by every instance. Utilization entries and cached credit relationships are left as they are.
	 */
	@Override
	public void clearAllSubscriptionData() {
		subscriptionMap.clear();
		creditDealingLimitSubscriptionMap.clear();
		creditEnableMap.clear();
	}

}
