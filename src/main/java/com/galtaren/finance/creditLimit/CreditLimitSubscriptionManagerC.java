/*
 * Answers credit questions between two legal entities and keeps the credit utilization cache
 * supplied. It registers and removes limit subscriptions, and works out which credit relationships
 * link two entities: direct ones, ones through prime brokers, or ones through a masked
 * organization's default entity. It then reduces the available amounts or dealing limits of those
 * relationships to a minimum. Every utilization lookup goes through
 * getCreditUtilizationCacheEntry, which returns a valid cached entry or rebuilds one from the
 * active counterparty rule, under a per-key lock unless the event code uses snapshot positions.
 * Dealing limits held per subscription and spot date are revalued, rolled at end of day and read
 * at quote time while fresh, and multi-leg trades and netting portfolios are checked against
 * aggregate and daily amounts.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.netting.model.NettingPortfolio;
import com.galtaren.netting.model.NettingTradeRequest;
import com.galtaren.netting.model.TradeRequestLeg;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXWorkflowFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CreditLimitSubscriptionManagerC
{
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * Holds one monitor object per key from getCacheKey, so concurrent rebuilds of the same
	 * provider org, date and trading party wait on the same object. Within this class, entries are
	 * added by getLock and removed only by resetLockMap.
	 */
	public static ConcurrentMap<String, Object> lockMap = new ConcurrentHashMap<>();
	/**
	 * Read once when the class loads. Here it supplies the event codes that use snapshot-based
	 * positions and the switch for rebuilding positions from a snapshot. Other methods query the
	 * factory again for their own flags.
	 */
	protected static CreditConfigurationMBean configMBean = CreditConfigurationFactory.getCreditConfigurationMBean();
	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance,
	 * which getInstance returns.
	 */
	private static CreditLimitSubscriptionManagerC _creditLimitSubscriptionManager = new CreditLimitSubscriptionManagerC();
	/**
	 * Entity name used by getStdQuoteConvention to read the rate convention for tenor date
	 * arithmetic.
	 */
	private static final String standardQuoteConvName = "STDQOTCNV";

	/**
	 * Filled on the first call to getStdQuoteConvention and reused after that. If the read returns
	 * nothing it stays null, and the next call tries the read again.
	 */
	private FXRateConvention stdQuoteConv = null;

	/**
	 * Looked up through the manager singleton on every call rather than stored, so each method
	 * here works on whatever cache the manager holds at that moment.
	 */
	private CreditUtilizationCache getCreditUtilizationCache(){
		return CreditUtilizationManagerC.getInstance().getCreditUtilizationCache();
	}

	/**
	 * Private so the static field is the only instance.
	 */
	private CreditLimitSubscriptionManagerC()
	{
	}

	public static CreditLimitSubscriptionManagerC getInstance(){
		return _creditLimitSubscriptionManager;
	}
	
	// returns the Standard Quoting convention
	private FXRateConvention getStdQuoteConvention(){		
		// Lazy read by entity name. Only getAvailableBaseCurrencyCreditLimit uses it, to turn
		// tenors into value dates.
		if (stdQuoteConv == null){
			stdQuoteConv = (FXRateConvention)new ReadNamedEntityC().execute(FXRateConvention.class, standardQuoteConvName); 
		}		
		return stdQuoteConv;
	}

	/**
	 * Delegates directly to the cache. None of the four plain subscribe and unsubscribe overloads
	 * add checks, so the arguments reach the cache exactly as passed.
	 */
	public void subscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Currency baseCcy, Currency varCcy){
		getCreditUtilizationCache().addCrediLimitSubscription(creditProviderLe, creditCpty, creditCptyOrg, baseCcy, varCcy);
	}
	
	/**
	 * Same as the overload above, for a collection of currency pair strings instead of a single
	 * base and variable pair.
	 */
	public void subscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Collection<String> ccyPairColl){
		getCreditUtilizationCache().addCreditLimitSubscriptions(creditProviderLe, creditCpty, creditCptyOrg, ccyPairColl);		
	}

	public void unsubscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Currency baseCcy, Currency varCcy){
		getCreditUtilizationCache().removeCreditLimitSubscription(creditProviderLe, creditCpty, creditCptyOrg, baseCcy, varCcy);
	}
	
	public void unsubscribe(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, Collection<String> ccyPairColl){
		getCreditUtilizationCache().removeCreditLimitSubscriptions(creditProviderLe, creditCpty, creditCptyOrg, ccyPairColl);
	}
	
	/**
	 * This method subscribes bilateral credit limit updates between given legal entities including maker cpty entity, prime broker cpty entities and underlying FI
	 * If server side provisioning is enabled, it also subscribes the currency pair for the spot date and revaluates the credit dealing limits of the subscription.
	 * @param le1 - maker le (Liquidity provider Legal Entity)
	 * @param le2 - taker le (Customer Legal Entity)
	 * @param baseCcy - base currency of the traded currency pair
	 * @param varCcy - variable currency of the traded currency pair
	 * @param isLe1Maker - flag indicates is le1 is maker
	 * @param isServerSideProvisioning - flag indicates if server side credit limit provisioning enabled
	 */
	public void subscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy, boolean isLe1Maker, boolean isServerSideProvisioning){
		try{
			// Subscribe for general credit limit updates
			subscribeBilateralCreditLimitUpdate(le1, le2, baseCcy, varCcy);
			// The general bilateral subscription runs first. That overload catches its own
			// exceptions, so a failure there is logged and the provisioning steps below still run.
			if (isServerSideProvisioning){
				// With no spot date for the pair, no dealing limit subscription is made and
				// nothing is revalued; only the general subscription from the line above remains.
				IdcDate spotDate = CreditUtilC.getSpotDate(baseCcy, varCcy);
				if (spotDate != null){
					// Subscribe for available credit update at raise quote time
					getCreditUtilizationCache().addCreditDealingLimitSubscription(le1, le2, isLe1Maker, baseCcy, varCcy, spotDate);
					
					// Reevaluate available credit for currency pair
					CreditDealingLimitSubscriptionInfo subscriptionInfo = getCreditUtilizationCache().getCreditDealingLimitSubInfo(le1, le2, isLe1Maker);
					// The dealing limits are revalued straight away, so a quote raised just after
					// subscribing finds a filled minimum limit. Event code 3 passes through to the
					// utilization lookups.
					if (subscriptionInfo != null){
						revaluateCreditDealingLimit(le1, le2, subscriptionInfo, 3);
					}
				}
			}
			
			// Independent of the provisioning flag: when customer org utilization fetch is
			// enabled, the manager's revaluation task is asked to fetch at once. A missing task is
			// skipped.
			if (CreditConfigurationFactory.getCreditConfigurationMBean().isCustomerOrgsCreditUtilizationFetchEnabled()){
				CreditUtilizationCacheRevaluationTaskC task = CreditUtilizationManagerC.getInstance().getCreditUtilizationCacheRevaluationTask(); 
				if (task != null){
					task.forceFetch();
				}
			}
		}catch (Exception e) {
			// Any exception is logged with all arguments and not rethrown, so subscribing never
			// fails the caller.
			log.warn(new StringBuilder(200).append("CLSM.subscribeBilateralCreditLimitUpdate : le1=").append(le1).append(",le2=").append(le2).append(",isLe1Maker=").append(isLe1Maker).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(",isServerSideProvisioning=").append(isServerSideProvisioning).toString(), e);
		}
	}

	/**
	 * This method subscribes bilateral credit limit updates between given organizations including maker cpty entity, prime broker cpty entities and underlying FI.
	 * In addition, if periodic memory fetch is enabled, it builds credit utilization cache for all cpty- customer org LE relationship for the spot dates.
	 * @param le1 - maker le (Liquidity provider Legal Entity)
	 * @param le2 - taker le (Customer Legal Entity)
	 * @param baseCcy - base currency of the traded currency pair
	 * @param varCcy - variable currency of the traded currency pair
	 */
	public void subscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy){
		try{
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			// Two entities of the same organization have no credit between them, so nothing is
			// subscribed and no fetch runs.
			if (org1.isSameAs(org2)){
				return;
			}
			// le2's trading party in org1 makes le1 the credit provider for le2. The block after
			// mirrors this with le2 as provider for le1's party in org2.
			TradingParty org1TpForLe2 = le2.getTradingParty(org1);
			if (org1TpForLe2 != null){
				getCreditUtilizationCache().addCrediLimitSubscription(le1, org1TpForLe2, org2, baseCcy, varCcy);
			}
			TradingParty org2TpForLe1 = le1.getTradingParty(org2);
			if (org2TpForLe1 != null){
				getCreditUtilizationCache().addCrediLimitSubscription(le2, org2TpForLe1, org1, baseCcy, varCcy);
			}
			// Thrown after whichever direction exists has already been subscribed. The catch below
			// only logs it, so the effect is a warning and the skipped memory fetch.
			if (org1TpForLe2 == null || org2TpForLe1 == null){
				String[] param = {le1.getShortName(), le2.getShortName()};
				throw new CreditLimitException("CREDITPARTY_UNAVAILABLE", param);
			}
			
			// Build credit utilization cache for all cpty - customer org LEs for relevant dates
			if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditUtilizationPeriodicMemoryFetchEnabled()){
				// The pair's own spot date and the default spot dates go into one set, so a date
				// shared by both is fetched only once. Either source may be null.
				IdcDate spotDate = CreditUtilC.getSpotDate(baseCcy, varCcy);
				Set<IdcDate> spotDates = new HashSet<>();
				Collection<IdcDate> majorCcySpotDates = CreditUtilC.getDefaultSpotDates();
				if (spotDate != null){
					spotDates.add(spotDate);
				}
				if (majorCcySpotDates != null){
					spotDates.addAll(majorCcySpotDates);
				}
				if (spotDates.isEmpty()){
					log.warn(new StringBuilder(200).append("CLSM.subscribeBilateralCreditLimitUpdate.No spot dates. le1=").append(le1).append(",le2=").append(le2).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString());
				}
				else{
					// queryStale and queryAllFIRelations are both false here. Only org1 against
					// org2 and the sales dealer customers of org1 are warmed, with event code 3.
					addCreditUtilizationsForAllLEs(org1, org2, spotDates, false, false, 3);
				}
			}
		}catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.subscribeBilateralCreditLimitUpdate : le1=").append(le1).append(",le2=").append(le2).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString(), e);
		}
	}

	/**
	 * This method subscribes bilateral credit limit updates between given legal entities including maker cpty entity, prime broker cpty entities and underlying FI.
	 * @param le1 - maker le (Liquidity provider Legal Entity)
	 * @param le2 - taker le (Customer Legal Entity)
	 * @param ccyPairColl - collection of strings of currency pairs
	 */
	public void subscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Collection<String> ccyPairColl){
		try{
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			if (org1.isSameAs(org2)){
				return;
			}
			// Each direction is subscribed for the whole collection of pairs in one cache call,
			// with the provider entity paired with the other side's trading party in the
			// provider's org.
			TradingParty org1TpForLe2 = le2.getTradingParty(org1);
			getCreditUtilizationCache().addCreditLimitSubscriptions(le1, org1TpForLe2, org2, ccyPairColl);
			TradingParty org2TpForLe1 = le1.getTradingParty(org2);
			getCreditUtilizationCache().addCreditLimitSubscriptions(le2, org2TpForLe1, org1, ccyPairColl);			
			// Build credit utilization cache for all cpty - customer org LEs for relevant dates
			if (CreditConfigurationFactory.getCreditConfigurationMBean().isCreditUtilizationPeriodicMemoryFetchEnabled()){
				// Only the spot dates of the listed pairs are collected here. Unlike the single
				// pair overload, the default spot dates are not added.
				Set<IdcDate> spotDates = new HashSet<>();
				if (ccyPairColl != null && !ccyPairColl.isEmpty()){
					// A null or empty collection leaves the set empty, which leads to the warning
					// below and no fetch.
					for (String ccyPair : ccyPairColl){
						// Each string is split at its first slash into base and variable codes;
						// "EUR/USD" gives EUR and USD. A string without a slash makes substring
						// throw. The outer catch logs that and stops the fetch for every pair.
						Currency baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0, ccyPair.indexOf('/')));
						Currency varCcy = CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/') + 1));							
						IdcDate spotDate = CreditUtilC.getSpotDate(baseCcy, varCcy);
						if (spotDate != null){
							spotDates.add(spotDate);
						}
					}
				}
				if (spotDates.isEmpty()){
					log.warn(new StringBuilder(200).append("CLSM.subscribeBilateralCreditLimitUpdate : No spot dates. le1=").append(le1).append(",le2=").append(le2).append(",ccyPairColl=").append(ccyPairColl).toString());
				}
				else{
					// Same warm-up as the single pair overload, over the set of dates collected
					// from the pairs.
					addCreditUtilizationsForAllLEs(org1, org2, spotDates, false, false, 3);
				}
			}
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.subscribeBilateralCreditLimitUpdate : le1=").append(le1).append(",le2=").append(le2).append(",ccyPairColl=").append(ccyPairColl).toString(), e);
		}
	}

	/**
	 * Builds credit utilization cache for each le in org1 - le2 relations and le in org2 - le1 relations.
	 * @param org1
	 * @param org2
	 * @param spotDates
	 * @param queryStale
	 * @param queryAllFIRelations
	 * @param eventCode
	 */
	public void addCreditUtilizationsForAllLEs(Organization org1, Organization org2, Set<IdcDate> spotDates, boolean queryStale, boolean queryAllFIRelations, int eventCode){
			// Warms the cache in up to three passes. First every org1 entity against every org2
			// entity. Then the customer entities from org1's associated sales dealer group against
			// org2's entities. Then, if queryAllFIRelations is set, every entity of each org
			// related to org1 as LP_to_FI against org2's entities. The cost grows as entities ×
			// entities × relationships × dates.
			Collection<LegalEntity> org1Les = org1.getLegalEntities();
			for (LegalEntity org1Le : org1Les){
				Collection<LegalEntity> org2Les = org2.getLegalEntities();
				for (LegalEntity org2Le : org2Les){					
					// Each entity pair has its own try block, so one failing pair is logged and
					// the loops go on with the next pair.
					try{
						// Pairs that are not valid trading parties of each other are skipped
						// before any relationships are worked out.
						if (CounterpartyUtilC.isValidTradingParties(org1Le, org2Le)){							
							Collection<CreditRelationship> creditRelations = getCreditRelationsBetween2Les(org1Le, org2Le);
							if (creditRelations != null && !creditRelations.isEmpty()){
								for (CreditRelationship relation : creditRelations){
									for (IdcDate spotDate : spotDates){										
										// The returned collection is not used. The call builds or
										// refreshes the cache entry for this provider,
										// counterparty and date as a side effect of
										// getCreditUtilizations.
										getCreditUtilizations(relation.getCreditProviderLe(), relation.getCreditCounterparty().getLegalEntityOrganization(), relation.getCreditCounterparty(), spotDate, eventCode, queryStale);
									}
								}
							}
						}
					}catch (Exception e) {
						log.warn(new StringBuilder(200).append("CLSM.addCreditUtilizationsForAllLEs : org1Le=").append(org1Le).append(",org2Le=").append(org2Le).toString(), e);
					}
				}
			}
			//Get LEs from customer orgs that use the fin inst as sales dealer
			try{
				// Get le in org1 - le2 relation from all le's in the customer orgs in the sdg of org1
				Collection<TradingParty> custTps = CounterpartyUtilC.getCounterpartyLegalEntitiesForAssociatedSDG(org1);
				if (custTps != null && !custTps.isEmpty()){
					for (TradingParty tp : custTps){
						LegalEntity custLe = tp.getLegalEntity();
						if (custLe != null){
							Collection<LegalEntity> org2Les = org2.getLegalEntities();
							for (LegalEntity org2Le : org2Les){
								try{
									if (CounterpartyUtilC.isValidTradingParties(custLe, org2Le)){										
										Collection<CreditRelationship> creditRelations = getCreditRelationsBetween2Les(custLe, org2Le);
										if (creditRelations != null && !creditRelations.isEmpty()){
											for (CreditRelationship relation : creditRelations){
												for (IdcDate spotDate : spotDates){
													getCreditUtilizations(relation.getCreditProviderLe(), relation.getCreditCounterparty().getLegalEntityOrganization(), relation.getCreditCounterparty(), spotDate, eventCode, queryStale);
												}
											}
										}
									}
								}catch (Exception e) {
									log.warn(new StringBuilder(200).append("CLSM.addCreditUtilizationsForAllLEs : org1Le=").append(custLe).append(",org2Le=").append(org2Le).toString(), e);
								}
							}
						}
					}
				}
				if (queryAllFIRelations){
					// Runs only on request because it walks every entity of every related
					// organization against every entity of org2.
					Collection<Organization> fiCustOrgs = org1.getRelatedOrganizations("LP_to_FI");
					if (fiCustOrgs != null && !fiCustOrgs.isEmpty()){
						for (Organization custOrg : fiCustOrgs){
							Collection<LegalEntity> custOrg1Les = custOrg.getLegalEntities();							
							for (LegalEntity custOrg1Le : custOrg1Les){
								Collection<LegalEntity> org2Les = org2.getLegalEntities();								
								for (LegalEntity org2Le : org2Les){
									try{
										if (CounterpartyUtilC.isValidTradingParties(custOrg1Le, org2Le)){											
											Collection<CreditRelationship> creditRelations = getCreditRelationsBetween2Les(custOrg1Le, org2Le);
											if (creditRelations != null && !creditRelations.isEmpty()){
												for (CreditRelationship relation : creditRelations){
													for (IdcDate spotDate : spotDates){
														getCreditUtilizations(relation.getCreditProviderLe(), relation.getCreditCounterparty().getLegalEntityOrganization(), relation.getCreditCounterparty(), spotDate, eventCode, queryStale);
													}
												}
											}
										}
									}catch (Exception e) {
										log.warn(new StringBuilder(200).append("CLSM.addCreditUtilizationsForAllLEs : custOrg1Le=").append(custOrg1Le).append(",org2Le=").append(org2Le).toString(), e);
									}
								}
							}
						}
					}					
				}
			}catch (Exception e) {
				log.warn(new StringBuilder(200).append("CLSM.addCreditUtilizationsForAllLEs : Exception while warming up sales dealer relations for org=").append(org1).toString(), e);
			}
	}
	

	/**
	 * This method unsubscribes bilateral credit limit updates between given legal entities including maker cpty entity, prime broker cpty entities and underlying FI
	 * @param le1 - maker le (Liquidity provider Legal Entity)
	 * @param le2 - taker le (Customer Legal Entity)
	 * @param baseCcy - base currency of the traded currency pair
	 * @param varCcy - variable currency of the traded currency pair
	 * @param isLe1Maker - flag indicates is le1 is maker
	 * @param isServerSideProvisioning - flag indicates if server side credit limit provisioning enabled
	 */
	public void unsubscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy, boolean isLe1Maker, boolean isServerSideProvisioning){
		try{
			// Mirrors the subscribe path: the general subscriptions are removed first, then the
			// dealing limit subscription for the pair's current spot date. Nothing is revalued or
			// fetched.
			unsubscribeBilateralCreditLimitUpdate(le1, le2, baseCcy, varCcy);
			if (isServerSideProvisioning){
				// The spot date is recomputed at call time. It must equal the date the
				// subscription was added under for the cache to match it.
				IdcDate spotDate = CreditUtilC.getSpotDate(baseCcy, varCcy);
				if (spotDate != null){
					getCreditUtilizationCache().removeCreditDealingLimitSubscription(le1, le2, isLe1Maker, baseCcy, varCcy, spotDate);
				}
			}
		}catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.unsubscribeBilateralCreditLimitUpdate : le1=").append(le1).append(",le2=").append(le2).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(",isServerSideProvisioning=").append(isServerSideProvisioning).toString(), e);
		}
	}

	/**
	 * This method unsubscribes bilateral credit limit updates between given legal entities including maker cpty entity, prime broker cpty entities and underlying FI
	 * @param le1 - maker le (Liquidity provider Legal Entity)
	 * @param le2 - taker le (Customer Legal Entity)
	 * @param baseCcy - base currency of the traded currency pair
	 * @param varCcy - variable currency of the traded currency pair
	 */
	public void unsubscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Currency baseCcy, Currency varCcy){
		try{
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			if (org1.isSameAs(org2)){
				return;
			}
			// Both directions are removed, each with the provider entity paired with the other
			// side's trading party in the provider's org, as when subscribing.
			TradingParty org1TpForLe2 = le2.getTradingParty(org1);
			getCreditUtilizationCache().removeCreditLimitSubscription(le1, org1TpForLe2, org2, baseCcy, varCcy);			
			TradingParty org2TpForLe1 = le1.getTradingParty(org2);
			getCreditUtilizationCache().removeCreditLimitSubscription(le2, org2TpForLe1, org1, baseCcy, varCcy);			
		}catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.unsubscribeBilateralCreditLimitUpdate : le1=").append(le1).append(",le2=").append(le2).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString(), e);
		}
	}

	/**
	 * This method unsubscribes bilateral credit limit updates between given legal entities including maker cpty entity, prime broker cpty entities and underlying FI
	 * @param le1 - maker le (Liquidity provider Legal Entity)
	 * @param le2 - taker le (Customer Legal Entity)
	 * @param ccyPairColl - collection of strings of currency pairs
	 */
	public void unsubscribeBilateralCreditLimitUpdate(LegalEntity le1, LegalEntity le2, Collection<String> ccyPairColl){
		try{
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			if (org1.isSameAs(org2)){
				return;
			}
			TradingParty org1TpForLe2 = le2.getTradingParty(org1);
			getCreditUtilizationCache().removeCreditLimitSubscriptions(le1, org1TpForLe2, org2, ccyPairColl);			
			TradingParty org2TpForLe1 = le1.getTradingParty(org2);
			getCreditUtilizationCache().removeCreditLimitSubscriptions(le2, org2TpForLe1, org1, ccyPairColl);			
		}catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.unsubscribeBilateralCreditLimitUpdate : le1=").append(le1).append(",le2=").append(le2).append(",ccyPairColl=").append(ccyPairColl).toString(), e);
		}
	}

	public Double getAvailableCreditLimit(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, IdcDate settlementDate){
		// Returns null rather than zero when credit is not enabled between the provider org and
		// the counterparty, so callers can tell that apart from having no room left.
		if (getCreditUtilizationCache().isCreditEnabled(creditProviderLe.getOrganization(), creditCpty)){
			// The counterparty org is taken from creditCpty, not from the creditCptyOrg parameter.
			// Event code 2 is the code every available-amount lookup in this class uses.
			Collection<CreditUtilization> col = getCreditUtilizations(creditProviderLe, creditCpty.getLegalEntityOrganization(), creditCpty, settlementDate, 2);
			double availableLimit = 0d;
			boolean isInitial = true;			
			// Keeps the smallest realtime available amount over all enabled rules. With rules
			// showing 5,000,000 and 2,000,000 the result is 2,000,000. Amounts are compared as
			// plain numbers in each utilization's own currency, and if no rule is enabled the
			// result is 0.
			for (CreditUtilization cu : col){
				if (cu.getCreditLimitRule().getCreditUtilizationCalculator() != null && cu.getCreditLimitRule().isEnabled()){
					double cuRealtimeAvailable = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeAvailableAmount(cu);
					if (isInitial){
						availableLimit = cuRealtimeAvailable;
						isInitial = false;
						continue;
					}
					if (cuRealtimeAvailable < availableLimit){
						availableLimit = cuRealtimeAvailable;
					}
				}
				else{
					if (log.isDebugEnabled()){								
						log.debug("CLSM.getAvailableCreditLimit : disabled credit methodology. clr=" + cu.getCreditLimitRule());
					}
				}
			}
			return availableLimit;
		}
		return null;
	}

	public Double getAvailableBilateralCreditLimit(LegalEntity le1, LegalEntity le2, IdcDate date){
		AmountOfInstrument availableLimitAoi = getAvailableBilateralCreditLimitAmountOfInstrument(le1, le2, date);
		return availableLimitAoi != null ? availableLimitAoi.getAmount() : null;
	}
	
	/**
	 * Same minimum as getAvailableCreditLimit, but keeps the currency of the first enabled
	 * utilization and uses creditCptyOrg as passed.
	 */
	public AmountOfInstrument getAvailableLimitAmountOfInstrument(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, IdcDate settlementDate){
		if (getCreditUtilizationCache().isCreditEnabled(creditProviderLe.getOrganization(), creditCpty)){
			Collection<CreditUtilization> col = getCreditUtilizations(creditProviderLe, creditCptyOrg, creditCpty, settlementDate, 2);
			double availableLimit = 0d;
			Currency limitCcy = null;
			boolean isInitial = true;			
			for (CreditUtilization cu : col){
				if (cu.getCreditLimitRule().getCreditUtilizationCalculator() != null && cu.getCreditLimitRule().isEnabled()){
					double cuRealtimeAvailable = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeAvailableAmount(cu);
					if (isInitial){
						availableLimit = cuRealtimeAvailable;
						limitCcy = cu.getCurrency();
						isInitial = false;
						continue;
					}
					if (cuRealtimeAvailable < availableLimit){
						availableLimit = cuRealtimeAvailable;
					}					
				}
				else{
					if (log.isDebugEnabled()){								
						log.debug("CLSM.getAvailableLimitAmountOfInstrument : disabled credit methodology. clr=" + cu.getCreditLimitRule());
					}
				}				
			}
			// With no enabled rule no currency was found, so the result is null here, where
			// getAvailableCreditLimit would return 0.
			return limitCcy != null ? InstrumentFactory.newAmountOfInstrument(availableLimit, limitCcy) : null;
		}
		return null;
	}

	public AmountOfInstrument getAvailableBilateralCreditLimitAmountOfInstrument(LegalEntity le1, LegalEntity le2, IdcDate date){
		AmountOfInstrument availableLimitAoi = null;
		Organization org1 = le1.getOrganization();
		Organization org2 = le2.getOrganization();
		// Same organization, or below a missing trading party on either side: null, meaning no
		// bilateral limit.
		if (org1.isSameAs(org2)){
			return availableLimitAoi;
		}
		
		// The prime broker parties below are derived from these original parties, before any
		// masked substitution.
		TradingParty org1TpForLe2 = le2.getTradingParty(org1); // Taker maps with Maker
		TradingParty org2TpForLe1 = le1.getTradingParty(org2); // Maker maps with Taker
		
		if (org1TpForLe2 == null || org2TpForLe1 == null){
			return availableLimitAoi;
		}
		
		// The maker side is inferred, not passed in. le1 counts as maker if its org has a masked
		// org; otherwise le2's org is tried and le2's side is the one replaced.
		boolean isLe1Maker = true;
		Organization maskedOrg = CreditUtilC.getMaskedOrganization(le1.getOrganization());
		if (maskedOrg == null){
			maskedOrg = CreditUtilC.getMaskedOrganization(le2.getOrganization());
			isLe1Maker = false;
		}
		
		// Get maker and taker counterparties who have prime broker limits enabled
		TradingParty org1PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org1TpForLe2);
		TradingParty org2PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org2TpForLe1);
		
		// The masked side is replaced by the masked org's default entity, and the prime
		// broker-only calculation takes over.
		if (maskedOrg != null){
			if (isLe1Maker){
				le1 = CreditUtilC.getDefaultlegalEntity(maskedOrg);
			}
			else{
				le2 = CreditUtilC.getDefaultlegalEntity(maskedOrg);
			}			
			return getAvailableMaskedBilateralCreditLimitAmountOfInstrument(le1, le2, org1PbTp, org2PbTp, date);
		}
		
		// The prime broker flag for a side is set when getCreditPrimeBrokerTradingparty returned a
		// party for that side.
		boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
		boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
		boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
		
		// No broker on either side: the minimum of the two direct directions between le1 and le2.
		if (!isLe1PrimeBrokerCreditEnabled && !isLe2PrimeBrokerCreditEnabled){
			availableLimitAoi = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le1, le2, date);
		}
		else{
			AmountOfInstrument le1Limit, le2Limit, pbLimit = null;
			// Both sides have brokers. The result is the minimum of le1 with its broker and le2
			// with its broker, plus the two brokers with each other when they belong to different
			// orgs. Other currencies are converted with org1's market data.
			if (isBothPrimeBrokerCreditEnabled){				
				le1Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), date);
				le2Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), date);
				availableLimitAoi = getMinimumAvailableAmountOfInstrument(le1Limit, le2Limit, org1);
				if (!org1PbTp.getLegalEntityOrganization().isSameAs(org2PbTp.getLegalEntityOrganization())){
					pbLimit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity(), date);
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(availableLimitAoi, pbLimit, org1);
				}
			}
			else{
				if (isLe1PrimeBrokerCreditEnabled){
					le1Limit = getAvailableLimitAmountOfInstrument(le1, org1PbTp, org1PbTp.getLegalEntityOrganization(), date);
					// Only le1 has a broker. The result is the minimum of le1 toward its broker,
					// the broker toward le2 (if le2 has a party in the broker's org) and le2's
					// direct limit toward le1. A missing broker party leaves pbLimit null, and the
					// minimum then ignores it.
					TradingParty pb1TpForLe2 = le2.getTradingParty(org1PbTp.getLegalEntityOrganization());
					if (pb1TpForLe2 != null){
						pbLimit = getAvailableLimitAmountOfInstrument(org1PbTp.getLegalEntity(), pb1TpForLe2, org2, date);
					}
					else{
						if (log.isDebugEnabled()){
							log.debug(new StringBuilder(200).append("CLSM.getAvailableBilateralCreditLimitAmountOfInstrument : No trading party found for le2=").append(le2).append(" in org=").append(org1PbTp.getLegalEntityOrganization()).toString());
						}
					}
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(le1Limit, pbLimit, org1);
					le2Limit = getAvailableLimitAmountOfInstrument(le2, org2TpForLe1, org1, date);
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(availableLimitAoi, le2Limit, org1);
				}
				else{
					// Mirror of the branch above for a broker on le2's side only. le1Limit here
					// holds le2's limit toward its own broker.
					le1Limit = getAvailableLimitAmountOfInstrument(le2, org2PbTp, org2PbTp.getLegalEntityOrganization(), date);
					TradingParty pb2TpForLe1 = le1.getTradingParty(org2PbTp.getLegalEntityOrganization());
					if (pb2TpForLe1 != null){
						 pbLimit = getAvailableLimitAmountOfInstrument(org2PbTp.getLegalEntity(), pb2TpForLe1, org1, date);
					}
					else{
						if (log.isDebugEnabled()){
							log.debug(new StringBuilder(200).append("CLSM.getAvailableBilateralCreditLimitAmountOfInstrument : No trading party found for le1=").append(le1).append(" in org=").append(org2PbTp.getLegalEntityOrganization()).toString());
						}
					}
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(le1Limit, pbLimit, org1);
					le2Limit = getAvailableLimitAmountOfInstrument(le1, org1TpForLe2, org2, date);
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(availableLimitAoi, le2Limit, org1);
				}
			}
		}
		return availableLimitAoi;
	}
	
	
	public AmountOfInstrument getAvailableMaskedBilateralCreditLimitAmountOfInstrument(LegalEntity le1, LegalEntity le2, TradingParty org1PbTp, TradingParty org2PbTp, IdcDate date){
		AmountOfInstrument availableLimitAoi = null;		
		// A masked pair is priced only through prime brokers. With no broker on either side the
		// result stays null.
		boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
		boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
		boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
		AmountOfInstrument le1Limit, le2Limit, pbLimit;
		
		if (isLe1PrimeBrokerCreditEnabled || isLe2PrimeBrokerCreditEnabled){
			if (isBothPrimeBrokerCreditEnabled){				
				le1Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), date);
				le2Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), date);
				availableLimitAoi = getMinimumAvailableAmountOfInstrument(le1Limit, le2Limit, le1.getOrganization());
				if (!org1PbTp.getLegalEntityOrganization().isSameAs(org2PbTp.getLegalEntityOrganization())){
					pbLimit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity(), date);
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(availableLimitAoi, pbLimit, le1.getOrganization());
				}
			}
			else{
				// With one broker, both entities are measured against that same broker entity and
				// there is no direct leg between le1 and le2.
				if (isLe1PrimeBrokerCreditEnabled){					
					le1Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), date);
					le2Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le2, org1PbTp.getLegalEntity(), date);
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(le1Limit, le2Limit, le1.getOrganization());
				}
				else{
					le1Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le1, org2PbTp.getLegalEntity(), date);
					le2Limit = getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), date);
					availableLimitAoi = getMinimumAvailableAmountOfInstrument(le1Limit, le2Limit, le1.getOrganization());					
				}
			}
		}
		return availableLimitAoi;
	}

	private boolean isCreditEnabledBetweenLegalEntities(LegalEntity le1, LegalEntity le2){
		boolean enabled = false;
		// True if either direction is enabled. org1 toward le2's party is checked first, and org2
		// toward le1's party only when the first is not enabled. An exception gives false.
		try{
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			if (org1.isSameAs(org2)){
				return enabled;
			}
			// le2's trading party in org1 means le1's org is the credit provider toward le2.
			TradingParty org1TpForLe2 = le2.getTradingParty(org1);
			if (org1TpForLe2 != null){
				enabled = getCreditUtilizationCache().isCreditEnabled(org1, org1TpForLe2);
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.isCreditEnabledBetweenLegalEntities : enabled=").append(enabled).append(" for creditProviderLe=").append(le1).append(",creditCpty=").append(org1TpForLe2).toString());
				}
			}
			else{
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.isCreditEnabledBetweenLegalEntities : No trading party for le2=").append(le2).append(" in org1=").append(org1).toString());
				}
			}
			if (!enabled){
				TradingParty org2TpForLe1 = le1.getTradingParty(org2);
				if (org2TpForLe1 != null){
					enabled = getCreditUtilizationCache().isCreditEnabled(org2, org2TpForLe1);
					if (log.isDebugEnabled()){
						log.debug(new StringBuilder(200).append("CLSM.isCreditEnabledBetweenLegalEntities : enabled=").append(enabled).append(" for creditProviderLe=").append(le2).append(",creditCpty=").append(org2TpForLe1).toString());
					}
				}
				else{
					if (log.isDebugEnabled()){
						log.debug(new StringBuilder(200).append("CLSM.isCreditEnabledBetweenLegalEntities : No trading party for le2=").append(le2).append(" in org1=").append(org1).toString());
					}
				}
			}
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder(200).append("CLSM.isCreditEnabledBetweenLegalEntities : enabled=").append(enabled).append(",le1=").append(le1).append(",le2=").append(le2).toString());
			}		
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.isCreditEnabledBetweenLegalEntities : le1=").append(le1).append(",le2=").append(le2).toString(), e);
		}
		return enabled;
	}
	
	private AmountOfInstrument getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities(LegalEntity le1, LegalEntity le2, IdcDate date){
		// Combines both directions between two entities. The first direction's amount object is
		// kept, and the second is folded into it with getMinimumAvailableAmountOfInstrument using
		// org1's market data.
		AmountOfInstrument availableAoi = null;
		try{
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			if (org1.isSameAs(org2)){
				return availableAoi;
			}
			// When le2 has no party in org1, the first direction is skipped and availableAoi stays
			// null, so the second direction alone decides.
			TradingParty org1TpForLe2 = le2.getTradingParty(org1);
			if (org1TpForLe2 != null){
				availableAoi = getAvailableLimitAmountOfInstrument(le1, org1TpForLe2, org2, date);
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities : availableAoi=").append(availableAoi).append(" for creditProviderLe=").append(le1).append(",creditCpty=").append(org1TpForLe2).append(",date=").append(date).toString());
				}
			}
			else{
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities : No trading party for le2=").append(le2).append(" in org1=").append(org1).toString());
				}
			}
			// Second direction: le2 as provider toward le1's party in org2.
			TradingParty org2TpForLe1 = le1.getTradingParty(org2);
			if (org2TpForLe1 != null){
				AmountOfInstrument availableAoi2 = getAvailableLimitAmountOfInstrument(le2, org2TpForLe1, org2, date);
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities : availableAoi=").append(availableAoi2).append(" for creditProviderLe=").append(le2).append(",creditCpty=").append(org2TpForLe1).append(",date=").append(date).toString());
				}
				// Converts the second amount into the first amount's currency when they differ. A
				// null first amount simply takes the second.
				availableAoi = getMinimumAvailableAmountOfInstrument(availableAoi, availableAoi2, org1);
			}
			else{
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities : No trading party for le2=").append(le2).append(" in org1=").append(org1).toString());
				}
			}
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder(200).append("CLSM.getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities : bilateral availableAoi=").append(availableAoi).append(",le1=").append(le1).append(",le2=").append(le2).append(",date=").append(date).toString());
			}
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.getAvailableCreditLimitAmountOfInstrumentBetweenLegalEntities : le1=").append(le1).append(",le2=").append(le2).append(",date=").append(date).toString(), e);
		}
		return availableAoi;
	}

	public AmountOfInstrument getAvailableTrilateralCreditLimitAmountOfInstrument(LegalEntity primaryLe, LegalEntity relatedLe1, LegalEntity relatedLe2, IdcDate date){
		AmountOfInstrument availableAoi = null;
		try{
			// Trilateral credit is the smaller of the two bilateral amounts seen from primaryLe. A
			// null side is ignored, and both null gives null.
			availableAoi = getAvailableBilateralCreditLimitAmountOfInstrument(primaryLe, relatedLe1, date);
			AmountOfInstrument availableAoi2 = getAvailableBilateralCreditLimitAmountOfInstrument(primaryLe, relatedLe2, date);
			// When both amounts exist, the first object's amount is overwritten in place with the
			// smaller number.
			if (availableAoi2 != null){
				if (availableAoi == null){
					availableAoi = availableAoi2;
				}
				else{
					// Assuming same currency for both bilat credit limits
					availableAoi.setAmount(Math.min(availableAoi.getAmount(), availableAoi2.getAmount()));
				}
			}
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder(200).append("CLSM.getAvailableTrilateralCreditLimitAmountOfInstrument : trilateral availableAoi=").append(availableAoi).append(",primaryLe=").append(primaryLe).append(",relatedLe1=").append(relatedLe1).append(",relatedLe2=").append(relatedLe2).append(",date=").append(date).toString());
			}
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.getAvailableTrilateralCreditLimitAmountOfInstrument : primaryLe1=").append(primaryLe).append(",relatedLe1=").append(relatedLe1).append(",relatedLe2=").append(relatedLe2).append(",date=").append(date).toString(), e);
		}
		return availableAoi;
	}

	public DealingLimit getAvailableBaseCurrencyCreditLimit(LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg, IdcDate settlementDate, Currency baseCcy, Currency varCcy, boolean isCreditProviderLeMaker, Map rateMap){
		DealingLimit dealingLimit = null;
		try{
			// Credit not enabled from the provider org to this counterparty: null, not an empty
			// limit.
			if (!getCreditUtilizationCache().isCreditEnabled(creditProviderLe.getOrganization(), creditCpty)){
				return dealingLimit;
			}
			
			// The counterparty rule at event code 2 supplies the allowed tenor range for the
			// settlement date check below.
			CounterpartyCreditLimitRule cclr = getCounterpartyCreditLimitRule(creditProviderLe, creditCpty.getLegalEntityOrganization(), creditCpty, 2, settlementDate);
			
			Tenor maxTenor = CreditUtilC.getMaximumTenor(cclr);
			Tenor minTenor = CreditUtilC.getMinimumTenor(cclr);
			
			if (maxTenor != null){
				// Max tenor date: the value date of maxTenor counted from the current trade date
				// under the standard convention's basis for this pair. A settlement date after it
				// gets zero bid and offer limits plus an error code, so callers see both no room
				// and the reason.
				IdcDate maxTenorDate = getStdQuoteConvention().getFXRateBasis(CurrencyFactory.newCurrenyPair(baseCcy, varCcy)).getValueDate(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate(), maxTenor);
				if (!settlementDate.isEarlierThanOrEqualTo(maxTenorDate)){
					FXDealingLimit fxDl = FXWorkflowFactory.newFXDealingLimit();
					fxDl.setBaseCurrency(baseCcy);
					fxDl.setVariableCurrency(varCcy);
					fxDl.setBidLimits(new double[] { 0d });
					fxDl.setOfferLimits(new double[] { 0d });
					fxDl.setErrorCode("EXCEED_MAXIMUM_TENOR");
					return fxDl;
				}
			}
			// Mirror check: a settlement date earlier than the minimum tenor's value date also
			// gets zero limits, with its own error code.
			if (minTenor != null){
				IdcDate minTenorDate = getStdQuoteConvention().getFXRateBasis(CurrencyFactory.newCurrenyPair(baseCcy, varCcy)).getValueDate(EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate(), minTenor);
				if (!settlementDate.isLaterThanOrEqualTo(minTenorDate)){
					FXDealingLimit fxDl = FXWorkflowFactory.newFXDealingLimit();
					fxDl.setBaseCurrency(baseCcy);
					fxDl.setVariableCurrency(varCcy);
					fxDl.setBidLimits(new double[] { 0d });
					fxDl.setOfferLimits(new double[] { 0d });
					fxDl.setErrorCode("EXCEED_MINIMUM_TENOR");
					return fxDl;
				}
			}
			
			// Every enabled rule produces a dealing limit for the pair. The first becomes the
			// result, and each later one is merged into it with DealingLimit.apply. If every rule
			// is disabled, the result stays null.
			Collection<CreditUtilization> col = getCreditUtilizations(creditProviderLe, creditCpty.getLegalEntityOrganization(), creditCpty, settlementDate, 2);
			if (col != null && !col.isEmpty()){
				for (CreditUtilization cu : col){
					if (cu.getCreditLimitRule().getCreditUtilizationCalculator() != null && cu.getCreditLimitRule().isEnabled()){
						// rateMap is passed unchanged to every calculator call, so all rules in
						// one lookup share the same map.
						if (dealingLimit == null){
							dealingLimit = cu.getCreditLimitRule().getCreditUtilizationCalculator().getDealingLimit(cu, baseCcy, varCcy, settlementDate, rateMap, isCreditProviderLeMaker);
						}
						else{
							DealingLimit cuDl =  cu.getCreditLimitRule().getCreditUtilizationCalculator().getDealingLimit(cu, baseCcy, varCcy, settlementDate, rateMap, isCreditProviderLeMaker);
							if (cuDl != null){
								dealingLimit.apply(cuDl);
							}
							else{
								log.warn("CLSM.getAvailableBaseCurrencyCreditLimit : No dealing limit for enabled credit relationship. clr=" + cu.getCreditLimitRule());
							}
						}
					}
					else{
						if (log.isDebugEnabled()){								
							log.debug("CLSM.getAvailableBaseCurrencyCreditLimit : disabled credit methodology. clr=" + cu.getCreditLimitRule());
						}
					}
				}
				return dealingLimit;
			}
			// No utilizations for the date: an empty dealing limit with only the two currencies
			// set is returned, not null.
			FXDealingLimit fxDl = FXWorkflowFactory.newFXDealingLimit();
			fxDl.setBaseCurrency(baseCcy);
			fxDl.setVariableCurrency(varCcy);
			return fxDl;
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyCreditLimit : creditProviderLe=").append(creditProviderLe).append(",creditCpty=").append(creditCpty).append(",creditCptyOrg=").append(creditCptyOrg).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(",date=").append(settlementDate).toString(), e);
		}
		return dealingLimit;
	}
	
	/**
	 * Revaluates the credit dealing limits of all credit dealing limit subscriptions
	 */
	public void revaluateCreditDealingLimits(){
		try{
			// A copy of the subscription map is iterated, so subscriptions added or removed during
			// the pass do not disturb the loop. The info objects themselves are the cache's own
			// and are updated in place.
			Map<String, CreditDealingLimitSubscriptionInfo> subscriptionDealingLimitsMap = new HashMap<>(CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditDealingLimitsMap());
			for (String key : subscriptionDealingLimitsMap.keySet()){
				try{
					// A key holds le1's object id before the first delimiter and le2's object id
					// after it. A key that does not parse is logged by the inner catch, and the
					// loop moves on.
					long le1ObjectId = Long.parseLong(key.substring(0, key.indexOf(CreditUtilizationCacheC.LIMIT_SUBSCRIPTION_KEY_DELIMITER)));
					LegalEntity le1 = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(le1ObjectId, LegalEntity.class);
					if (le1 == null){
						log.warn("CLSM.revaluateCreditDealingLimits : le1 is null for objectId:" + le1ObjectId);
						continue;
					}
					long le2ObjectId = Long.parseLong(key.substring(key.indexOf(CreditUtilizationCacheC.LIMIT_SUBSCRIPTION_KEY_DELIMITER) + 1));
					LegalEntity le2 = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(le2ObjectId, LegalEntity.class);
					if (le2 == null){
						log.warn("CLSM.revaluateCreditDealingLimits : le2 is null for objectId:" + le2ObjectId);
						continue;
					}
					
					CreditDealingLimitSubscriptionInfo subscriptionInfo = subscriptionDealingLimitsMap.get(key);
					
					// Event code 4 marks this periodic pass to the utilization lookups, as against
					// 3 at subscribe time.
					revaluateCreditDealingLimit(le1, le2, subscriptionInfo, 4);
				}catch(Exception e){
						log.warn("CLSM.revaluateCreditDealingLimits :  Exception revaluating dealing limits. key="+ key, e );
				}
			}
		}
		catch (Exception e) {
			log.warn("CLSM.revaluateCreditDealingLimits :  Exception revaluating dealing limits", e);
		}
	}

	/**
	 * Revaluates the minimum available credit limit of each subscribed currency pair across the credit relationships between the legal entities
	 * and stores it in the dealing limits of the subscription - used at raise quote time.
	 * @param le1 maker le
	 * @param le2 taker le 
	 * @param subscriptionInfo credit dealing limit subscription info containing dealing limits map key by spot date
	 * @param eventCode provides the reason for revaluation to be initiated
	 */
	public void revaluateCreditDealingLimit(LegalEntity le1, LegalEntity le2, CreditDealingLimitSubscriptionInfo subscriptionInfo, int eventCode){
		try{			
			// getCreditRelationsBetween2Les catches its own exceptions. A null entity therefore
			// gives an empty list there instead of an exception, and the null check that follows
			// returns before anything is changed.
			Collection<CreditRelationship> creditRelations = getCreditRelationsBetween2Les(le1, le2);
			// If no credit relations, the subscription info is kept but marked as credit disabled
			if (subscriptionInfo == null || le1 == null || le2 == null){
				return;
			}
			// No relationships marks the subscription credit-disabled instead of removing it. At
			// quote time that flag makes getAvailableBaseCurrencyBilateralCreditLimit return false
			// at once.
			if (creditRelations == null || creditRelations.isEmpty()) {
				subscriptionInfo.setCreditEnabled(false);
				return ;
			} else {
				subscriptionInfo.setCreditEnabled(true);
			}
			// The dealing limit objects in this map belong to the subscription. The minimum and
			// original limits set below are what quote-time reads see.
			Map<IdcDate, FXDealingLimitCollection> dealingLimitsMap = subscriptionInfo.getDealingLimitsMap();
			// A live key view of the subscription's map, keyed by spot date.
			Set<IdcDate> spotDates =  dealingLimitsMap.keySet();
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder(200).append("CLSM.revaluateCreditDealingLimit : Revaluating credit dealing limit for subscription=").append(subscriptionInfo).append(",spotDates=").append(spotDates).append(",le1=").append(le1).append(",le2=").append(le2).toString());
			}						
			// An empty map returns before the update time is stamped, so the previous time stays.
			if (spotDates == null || spotDates.isEmpty()){
				return;
			}			
			// Each spot date is handled on its own: fresh per-pair maps, and utilizations fetched
			// for that same date.
			for (IdcDate spotDate : spotDates){				
				// -1 stands for no original limit recorded. 0 is read at quote time as zero
				// credit.
				double origLimit = -1d;
				
				boolean isInitial = true;
				
				FXMarketDataSet fxMds = null;
				
				Currency limitCcy = null;
				
				// Per currency pair name, the smallest available amount over every relationship
				// and utilization for this date, and the original limit when one was recorded.
				Map<String, Double> ccyPairMinLimit = new LinkedHashMap<>();
				Map<String, Double> ccyPairOrigLimit = new LinkedHashMap<>();				
				
				// Only the dealing limit collection of the outer loop's spot date is walked, with
				// utilizations fetched for that same spot date.
				FXDealingLimitCollection fxDealingLimitCollection = dealingLimitsMap.get(spotDate);
				if (fxDealingLimitCollection != null){
					Collection<DealingLimit> dealingLimits = fxDealingLimitCollection.getDealingLimits();
					if (dealingLimits != null){
						for (DealingLimit dealingLimit : dealingLimits){
							FXDealingLimit fxDl = (FXDealingLimit) dealingLimit;
							// The pair name is the key of both maps, so each subscribed pair is
							// handled separately.
							CurrencyPair ccyPair = CurrencyFactory.getCurrencyPair(fxDl.getBaseCurrency(), fxDl.getVariableCurrency());
							String currencyPair = ccyPair.getName();
							// Every relationship is folded into the same minimum. limitCcy and
							// fxMds end up holding the values from the last relationship that had
							// utilizations, and that currency is then used to convert the minimum.
							for (CreditRelationship relation : creditRelations){
								Collection<CreditUtilization> col = getCreditUtilizations(relation.getCreditProviderLe(), relation.getCreditCounterparty().getLegalEntityOrganization(), relation.getCreditCounterparty(), spotDate, eventCode);
								if (col != null && col.size() > 0){
									// The tenor bounds come from the parent rule of the first
									// utilization, so one counterparty rule decides the tenors for
									// all its utilizations.
									CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) ((CreditUtilization) col.toArray()[0]).getCreditLimitRule().getParentRule();
									Tenor minTenor = CreditUtilC.getMinimumTenor(cclr);
									Tenor maxTenor = CreditUtilC.getMaximumTenor(cclr);
									// Spot must not be below the minimum tenor
									boolean minTenorCheckPassed = minTenor == null || minTenor.compareTo(Tenor.SPOT_TENOR) <= 0 ;
									// Spot must not be beyond the maximum tenor
									boolean maxTenorCheckPassed = maxTenor == null || maxTenor.compareTo(Tenor.SPOT_TENOR) >= 0;
									// The counterparty rule set's market data later converts the
									// minimum into the pair's base currency.
									fxMds = (FXMarketDataSet) ((CreditLimitRuleSet)cclr.getRuleSet()).getMarketDataSet();
									limitCcy = ((CreditUtilization) col.toArray()[0]).getCurrency();						
									// Spot has to lie within the rule's tenor range. A minimum
									// tenor above spot or a maximum tenor below spot sends this
									// pair to the zeroing branch for this relationship.
									if (minTenorCheckPassed && maxTenorCheckPassed){
										for (CreditUtilization cu : col){
											CreditLimitRuleSet creditLimitRuleSet = null;
											try{
												// An exempted pair only gets the Integer.MAX_VALUE
												// placeholder when nothing is recorded yet, so any
												// real amount from another relationship replaces it.
												// An exempt relationship then 3,000,000 from another
												// gives 3,000,000.
												boolean currencyPairExempted = CreditUtilC.isCurrencyPairExempted(cclr, ccyPair);
												double availableLimit = cu.getRealtimeCreditUtilization().getAvailableLimit();
												if (currencyPairExempted){
													if (ccyPairMinLimit.get(currencyPair) == null){
														Double minLimit = new Double(Integer.MAX_VALUE);
														ccyPairMinLimit.put(currencyPair, minLimit);
													}
												}
												else if (ccyPairMinLimit.get(currencyPair) == null || availableLimit < ccyPairMinLimit.get(currencyPair)){
													ccyPairMinLimit.put(currencyPair, availableLimit);
													// A utilization with both limit and used amount at
													// zero records an original limit of 0, but only when
													// its available amount has just become the new
													// minimum.
													if (cu.getLimit() == 0 && cu.getUsedAmount() == 0){
														ccyPairOrigLimit.put(currencyPair, 0d);
													}
												}
											}catch(Exception e){
												log.error("CLSM.revaluateCreditDealingLimit :  Exception whlie computing minimum limit based on currency pairs,  creditLimitRuleSet: " + creditLimitRuleSet+ " ,Credit Utilization: " + cu + " ccyPairMinLimit.get(currencyPair) " + ccyPairMinLimit.get(currencyPair) +" ,currencyPair "+ currencyPair ,e);
											}
										}
									}
									else{
										//reseting the limits only if the min or max tenor not satisfied
										double minimumLimit = 0d;
										// A tenor failure forces both maps to 0 for this pair. A
										// later relationship replaces that only with a smaller
										// available amount or its own tenor failure.
										origLimit = 0d;
										ccyPairMinLimit.put(currencyPair, minimumLimit);
										ccyPairOrigLimit.put(currencyPair, origLimit);
									}
								}
							}
							// Entries exist only when some relationship had utilizations, so
							// limitCcy and fxMds are set whenever this runs. A 1,000,000 USD
							// minimum with base EUR at EUR/USD 1.25 becomes 800,000.
							if (ccyPairMinLimit.get(currencyPair) != null){
								// Pairs with no entry keep their previous minimum limit, since
								// nothing is written for them.
								double convertedMinLimit = getBaseCurrencyAmount(ccyPairMinLimit.get(currencyPair), limitCcy, fxDl.getBaseCurrency(), fxMds);
								fxDl.setMinimumLimit(convertedMinLimit);
							}
							// set the original limit of the ccy pair, -1 if none
							fxDl.setOriginalLimit(ccyPairOrigLimit.get(currencyPair) == null?-1d:ccyPairOrigLimit.get(currencyPair));
						}
					}
				}
			}
			// Stamped only after every date has been processed. Quote-time reads trust the cached
			// minimum only within the revaluation period counted from this time.
			subscriptionInfo.setLastUpdatedTime(System.currentTimeMillis());
		}catch (Exception e) {
			log.warn("CLSM.revaluateCreditDealingLimit :  Exception revaluating dealing limits. le1=" + le1 + ",le2=" + le2, e);
		}		
	}
	
	
	/**
	 * Converts an amount in the limit currency to the other currency using market rates from the passed in market data set.
	 * Non-positive amounts and amounts already in the other currency are returned unchanged.
	 * @param limitCcyAmount
	 * @param limitCcy
	 * @param otherCcy
	 * @param fxMds
	 * @return
	 */
	private double getBaseCurrencyAmount(double limitCcyAmount, Currency limitCcy, Currency otherCcy, FXMarketDataSet fxMds){		
		// Zero or negative amounts, and amounts already in the target currency, are returned
		// unchanged; -500 stays -500.
		if (limitCcyAmount <= 0 || limitCcy.isSameAs(otherCcy)){
			return limitCcyAmount;
		}
		// Looks up the spot conversion element between the two currencies in the given set. With
		// none, the warning branch below runs and the result is 0.
		FXMarketDataElement fxMde = fxMds.findSpotConversionMarketDataElement(limitCcy, otherCcy, true);
		FXPrice fxPrc = fxMde != null ? fxMde.getFXPrice() : null;
		if (fxPrc != null){
			// The rate basis comes from the bid rate, or from the mid rate when there is no bid.
			// It is used only to find which currency is quoted as base.
			FXRateBasis fxRateBasis = fxPrc.getBidFXRate() != null ? fxPrc.getBidFXRate().getFXRateBasis() : fxPrc.getMidFXRate().getFXRateBasis();
			if (fxRateBasis != null){
				// Chooses a side: bid when the limit currency is the basis base, offer otherwise.
				// If the chosen rate is inverted, the choice flips and is made again. With the
				// limit currency as base and an inverted bid, the offer is used.
				boolean isLimitCcyBase = limitCcy.isSameAs(fxRateBasis.getBaseCurrency());
				FXRate fxRate = isLimitCcyBase ? fxPrc.getBidFXRate() : fxPrc.getOfferFXRate();
				if (fxRate != null){
					isLimitCcyBase = fxRate.isRateInverted() ? !isLimitCcyBase : isLimitCcyBase;
					fxRate = isLimitCcyBase ? fxPrc.getBidFXRate() : fxPrc.getOfferFXRate();
				}
				// No usable side rate falls back to mid, then to the computed mid.
				if (fxRate == null){
					fxRate = fxPrc.getMidFXRate() != null ? fxPrc.getMidFXRate() : fxPrc.getComputedMidFXRate();
				}
				if (fxRate != null){
					return getAmount(limitCcyAmount, limitCcy, fxRate);
				}
					
			}
		}
		else{
			log.warn(new StringBuilder(200).append("CLSM.getBaseCurrencyAmount : No market rate for baseCcy=").append(otherCcy).append(",limitCcy=").append(limitCcy).append(" in mds=").append(fxMds).toString());
		}
		// 0 is returned whenever no element, basis or rate can be used.
		return 0d;
	}

	/**
	 * Returns the converted amount in ccy using the given fxRate  
	 * @param amount
	 * @param ccy
	 * @param fxRate
	 * @return
	 */
	private double getAmount(double amount, Currency ccy, FXRate fxRate){
		// Multiplies when ccy is the rate's base and divides when it is the variable currency,
		// rounding in the currency being produced. At rate 1.25 with EUR as base, 100 EUR gives
		// 125 and 125 of the variable gives 100 EUR.
		double rate = fxRate.getRate();
		// A currency that is neither side of the rate, or a zero rate when dividing, gives 0.
		if (fxRate.getBaseCurrency().isSameAs(ccy)){
			return fxRate.getVariableCurrency().round(rate * amount);
		}
		else if (fxRate.getVariableCurrency().isSameAs(ccy)){
			if (rate != 0){
				return fxRate.getBaseCurrency().round(amount / rate);
			}
		}
		return 0d;
	}

	public boolean getAvailableBaseCurrencyBilateralCreditLimit(LegalEntity le1, LegalEntity le2, IdcDate date, Currency baseCcy, Currency varCcy, boolean isLe1Maker, double[] bidLimit, double[] offerLimit, boolean isMultiTier){
		// if credit recalculation is enabled, the cached available limit is used when it is recent enough
		if  (CreditLimitConstants.configMBean.isCreditRecalculationEnabled()) {
			// The arrays need at least one element. On entry they hold the requested bid and offer
			// amounts; on a computed result they are overwritten with the available ones. The
			// return says whether any answer was produced.
			CreditDealingLimitSubscriptionInfo subscriptionInfo = getCreditUtilizationCache().getCreditDealingLimitSubInfo(le1, le2, isLe1Maker); 
			if (subscriptionInfo != null){
				if(!subscriptionInfo.isCreditEnabled()) { 
					return false;						
				}
				// A subscription marked credit-disabled by revaluation answers false without any
				// calculation.
				long lastUpdated = subscriptionInfo.getLastUpdatedTime();
				// credit available from the cache must have been updated within the configured revaluation period
				if (System.currentTimeMillis() - lastUpdated <= CreditLimitConstants.adminConfigMBean.getRealtimeCreditUtilizationCacheRevaluationPeriod()) {
					DealingLimit dl = getCreditUtilizationCache().getCreditDealingLimit(le1, le2, isLe1Maker, baseCcy, varCcy, date);
					if (dl != null){
						// A cached minimum larger than both requested amounts answers true and
						// leaves the arrays as passed. A minimum of 5,000,000 against 1,000,000
						// bid and 2,000,000 offer does that.
						double availableLimit = dl.getMinimumLimit();						
						if (availableLimit > bidLimit[0] && availableLimit > offerLimit[0] ){
							return true;
						}
						else{
							// a zero original limit is reported as zero credit
							if (dl.getOriginalLimit() == 0){
								bidLimit[0] = 0.0;
								offerLimit[0] = 0.0;
								return true;
							}
						}
					}
				}
			}
		}
		
		// The full calculation runs when recalculation is off, nothing usable is cached, or the
		// cached minimum does not cover the request with a nonzero original limit.
		DealingLimit dl = getAvailableBaseCurrencyBilateralCreditLimit(le1, le2, date, baseCcy, varCcy, isLe1Maker);
		if (dl != null){
			bidLimit[0] = dl.getBidLimit();
			offerLimit[0] = dl.getOfferLimit();								
			return true;
		}
		return false;
	}
	
	public DealingLimit getAvailableBaseCurrencyBilateralCreditLimit(LegalEntity le1, LegalEntity le2, IdcDate date, Currency baseCcy, Currency varCcy, boolean isLe1Maker){
		DealingLimit dealingLimit = null;
		Organization org1 = le1.getOrganization();
		Organization org2 = le2.getOrganization();
		// Same organization, or a missing party on either side below: null, meaning no dealing
		// limit.
		if (org1.isSameAs(org2)){
			return dealingLimit;
		}
		TradingParty org1TpForLe2 = le2.getTradingParty(org1); // Taker maps with Maker
		TradingParty org2TpForLe1 = le1.getTradingParty(org2); // Maker maps with Taker
		
		if (org1TpForLe2 == null || org2TpForLe1 == null){
			return dealingLimit;
		}
		
		// One new map per lookup, passed to every calculator call below.
		Map<String,FXPrice> rateMap = new HashMap<>();
		
		// The masked org is looked up only on the maker side named by isLe1Maker. The amount
		// version instead infers the maker from which org is masked.
		Organization maskedOrg = CreditUtilC.getMaskedOrganization(isLe1Maker?le1.getOrganization():le2.getOrganization()); 		
				
		// Get maker and taker counterparties who have prime broker limits enabled
		TradingParty org1PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org1TpForLe2);
		TradingParty org2PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org2TpForLe1);
		
		// The maker side is replaced by the masked org's default entity before the prime
		// broker-only calculation.
		if (maskedOrg != null){
			if (isLe1Maker){
				le1 = CreditUtilC.getDefaultlegalEntity(maskedOrg);
			}
			else{
				le2 = CreditUtilC.getDefaultlegalEntity(maskedOrg);
			}
			return getAvailableBaseCurrencyMaskedBilateralCreditLimit(le1,le2,org1PbTp,org2PbTp,date,baseCcy,varCcy,isLe1Maker,rateMap);
		}
		
		// Prime broker use for a side is decided by whether a broker party was found for that
		// side's original trading party.
		boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
		boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
		boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
		
		DealingLimit le1Limit, le2Limit, pbLimit;
		
		// No broker on either side: both direct directions are merged into one dealing limit.
		if (!isLe1PrimeBrokerCreditEnabled && !isLe2PrimeBrokerCreditEnabled){
			dealingLimit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le1, le2, date, baseCcy, varCcy, isLe1Maker, rateMap);
		}
		else{
			pbLimit = null;
			// Each entity is measured against its own broker, with the maker flag flipped for
			// le2's side. The two brokers are also measured against each other when they are
			// different orgs. getMinimumAvailableDealingLimit merges each result into the first
			// one.
			if (isBothPrimeBrokerCreditEnabled){				
				le1Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), date, baseCcy, varCcy, isLe1Maker, rateMap);
				le2Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), date, baseCcy, varCcy, !isLe1Maker, rateMap);
				dealingLimit = getMinimumAvailableDealingLimit(le1Limit, le2Limit);
				Organization pb1Org = org1PbTp.getLegalEntityOrganization();
				Organization pb2Org = org2PbTp.getLegalEntityOrganization();					
				if (!pb1Org.isSameAs(pb2Org)){
					pbLimit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity(), date, baseCcy, varCcy, isLe1Maker, rateMap);
					dealingLimit = getMinimumAvailableDealingLimit(dealingLimit, pbLimit);
				}
				//setting the maker and taker PB legal entities where the credit relationship is effective
				if (dealingLimit != null) {
					// Maker and taker broker entities are set only for sides whose own
					// relationship with the broker's org is effective. Which one is maker follows
					// isLe1Maker.
					if (isLe1Maker) {
						if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le1.getTradingParty(pb1Org))) {
							dealingLimit.setMakerPBLegalEntity(org1PbTp.getLegalEntity());
						}
						if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le2.getTradingParty(pb2Org))) {
							dealingLimit.setTakerPBLegalEntity(org2PbTp.getLegalEntity());
						}						
					} else {
						if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le1.getTradingParty(pb1Org))) {
							dealingLimit.setTakerPBLegalEntity(org1PbTp.getLegalEntity());
						}
						if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le2.getTradingParty(pb2Org))) {
							dealingLimit.setMakerPBLegalEntity(org2PbTp.getLegalEntity());
						}						
					}
				}
			}
			else{
				if (isLe1PrimeBrokerCreditEnabled){					
					Organization pb1Org = org1PbTp.getLegalEntityOrganization();
					// Only le1 has a broker. The merged limits are le1 toward its broker, the
					// broker toward le2 (if le2 has a party in the broker's org) and le2 directly
					// toward le1 with the flipped maker flag.
					le1Limit = getAvailableBaseCurrencyCreditLimit(le1, org1PbTp, pb1Org, date, baseCcy, varCcy, isLe1Maker, rateMap);
					TradingParty pb1TpForLe2 = le2.getTradingParty(pb1Org);
					if (pb1TpForLe2 != null){
						 pbLimit = getAvailableBaseCurrencyCreditLimit(org1PbTp.getLegalEntity(), pb1TpForLe2, org2, date, baseCcy, varCcy, isLe1Maker, rateMap);
					}
					else{
						if (log.isDebugEnabled()){
							log.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyBilateralCreditLimit : No trading party found for le2=").append(le2).append(" in org=").append(org1PbTp.getLegalEntityOrganization()).toString());
						}
					}
					dealingLimit = getMinimumAvailableDealingLimit(le1Limit, pbLimit);
					// le2's direct limit toward le1's party in org2, with le2 seen as the other
					// side of isLe1Maker.
					le2Limit = getAvailableBaseCurrencyCreditLimit(le2, org2TpForLe1, org1, date, baseCcy, varCcy, !isLe1Maker, rateMap);
					dealingLimit = getMinimumAvailableDealingLimit(dealingLimit, le2Limit);
					//setting the maker and taker PB legal entities where the credit relationship is effective
					if (dealingLimit != null) {
						if (isLe1Maker) {
							if (CreditUtilC.isCreditRelationshipEffective(org2, le1.getTradingParty(org2))) {
								dealingLimit.setMakerPBLegalEntity(le2);
							}
							if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le2.getTradingParty(pb1Org))) {
								dealingLimit.setTakerPBLegalEntity(org1PbTp.getLegalEntity());
							}
						} else {
							if (CreditUtilC.isCreditRelationshipEffective(org2, le1.getTradingParty(org2))) {
								dealingLimit.setTakerPBLegalEntity(le2);
							}
							if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le2.getTradingParty(pb1Org))) {
								dealingLimit.setMakerPBLegalEntity(org1PbTp.getLegalEntity());
							}							
						}
					}
				}
				else{
					Organization pb2Org = org2PbTp.getLegalEntityOrganization();
					// Mirror for a broker on le2's side only. le1Limit here holds le2's limit
					// toward its broker, computed with the flipped maker flag.
					le1Limit = getAvailableBaseCurrencyCreditLimit(le2, org2PbTp, pb2Org, date, baseCcy, varCcy, !isLe1Maker, rateMap);
					TradingParty pb2TpForLe1 = le1.getTradingParty(pb2Org);
					if (pb2TpForLe1 != null){
						 pbLimit = getAvailableBaseCurrencyCreditLimit(org2PbTp.getLegalEntity(), pb2TpForLe1, org1, date, baseCcy, varCcy, !isLe1Maker, rateMap);
					}
					else{
						if (log.isDebugEnabled()){
							log.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyBilateralCreditLimit : No trading party found for le1=").append(le1).append(" in org=").append(org2PbTp.getLegalEntityOrganization()).toString());
						}
					}
					dealingLimit = getMinimumAvailableDealingLimit(le1Limit, pbLimit);
					le2Limit = getAvailableBaseCurrencyCreditLimit(le1, org1TpForLe2, org2, date, baseCcy, varCcy, isLe1Maker, rateMap);
					dealingLimit = getMinimumAvailableDealingLimit(dealingLimit, le2Limit);
					//setting the maker and taker PB legal entities where the credit relationship is effective
					if (dealingLimit != null) {
						if (isLe1Maker) {
							if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le1.getTradingParty(pb2Org))) {
								dealingLimit.setMakerPBLegalEntity(org2PbTp.getLegalEntity());
							}
							if (CreditUtilC.isCreditRelationshipEffective(org1, le2.getTradingParty(org1))) {
								dealingLimit.setTakerPBLegalEntity(le1);
							}
						} else {
							if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le1.getTradingParty(pb2Org))) {
								dealingLimit.setTakerPBLegalEntity(org2PbTp.getLegalEntity());
							}
							if (CreditUtilC.isCreditRelationshipEffective(org1, le2.getTradingParty(org1))) {
								dealingLimit.setMakerPBLegalEntity(le1);
							}
						}
					}					
				}
			}
		}
		return dealingLimit;
	}
	
	public Collection<CreditRelationship> getCreditRelationsBetween2Les(LegalEntity le1, LegalEntity le2){
		// Null means no relationship can exist: same org, a missing party, or a missing masked
		// default entity. Otherwise the list holds only relationships whose provider org has
		// credit enabled toward the counterparty, and may be empty.
		Collection<CreditRelationship> crs = new ArrayList<>();
		try{
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			// The exception handler below returns whatever has been gathered so far, while these
			// early exits return null.
			if (org1.isSameAs(org2)){
				return null;
			}
			TradingParty org1TpForLe2 = le2.getTradingParty(org1); // Taker maps with Maker
			TradingParty org2TpForLe1 = le1.getTradingParty(org2); // Maker maps with Taker
			
			if (org1TpForLe2 == null || org2TpForLe1 == null){
				return null;
			}
			// Get maker and taker counterparties who have prime broker limits enabled
			TradingParty org1PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org1TpForLe2);
			TradingParty org2PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org2TpForLe1);
			boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
			boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
			
			boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
			
			// Both sides are checked for masking, unlike the limit methods, which use one side.
			Organization maskedOrg1 = CreditUtilC.getMaskedOrganization(le1.getOrganization());
			Organization maskedOrg2 = CreditUtilC.getMaskedOrganization(le2.getOrganization());
			
			// partial or fully masked le1 and le2
			if (maskedOrg1 != null || maskedOrg2 != null){
				// With both sides masked only a warning is logged. Only le1's side is then
				// substituted, because the branch below prefers le1.
				if (maskedOrg1 != null && maskedOrg2 != null){
					// Doubly masked le1 and le2
					log.warn(new StringBuilder(200).append("CLSM.getCreditRelationsBetween2Les : Both le orgs are masked. le1=").append(le1).append(",le2=").append(le2).append(",maskedOrg1=").append(maskedOrg1).append("maskedOrg2=").append(maskedOrg2).toString());
				}
				// Get default legal entity for masked org
				if (maskedOrg1 != null){
					// org1 or org2 is switched to the masked org as well, so later trading party
					// lookups resolve against it.
					le1 = CreditUtilC.getDefaultlegalEntity(maskedOrg1);
					org1 = maskedOrg1;
				}
				else{
					le2 = CreditUtilC.getDefaultlegalEntity(maskedOrg2);
					org2 = maskedOrg2;
				}				
				// A masked org without a default entity yields null, just like the unmasked lookup
				// failures.
				if (le2 == null || le1 == null){
					log.warn(new StringBuilder(200).append("CLSM.getCreditRelationsBetween2Les : Masked org default Legal Entity is missing. le1=").append(le1).append(",le2=").append(le2).append(",maskedOrg1=").append(maskedOrg1).append("maskedOrg2=").append(maskedOrg2).toString());					
					return null;
				}
								
				// A masked pair without any broker gets an empty list, since masked credit only
				// runs through brokers.
				if (!isLe1PrimeBrokerCreditEnabled && !isLe2PrimeBrokerCreditEnabled){
					if (log.isDebugEnabled()){
						log.debug(new StringBuilder(200).append("CLSM.getCreditRelationsBetween2Les : PB credit for both le1 and le2 is disabled. le1=").append(le1).append(",le2=").append(le2).append(",maskedOrg1=").append(maskedOrg1).append("maskedOrg2=").append(maskedOrg2).toString());
					}
				}
				else{					
					// Up to six relationships: each entity and its broker in both directions, plus
					// broker to broker both ways when the brokers are in different orgs.
					if (isBothPrimeBrokerCreditEnabled){
						LegalEntity pb1Le = org1PbTp.getLegalEntity();
						LegalEntity pb2Le = org2PbTp.getLegalEntity();
						Organization pb1Org = pb1Le.getOrganization();
						Organization pb2Org = pb2Le.getOrganization();				
						
						// Get trading party of the unmasked legal entity
						if (maskedOrg1 != null){
							// For a masked side the broker's party is read again in the masked
							// org, since org1 or org2 now points there.
							org1PbTp = pb1Le.getTradingParty(org1);
						}
						if (maskedOrg2 != null){
							org2PbTp = pb2Le.getTradingParty(org2);
						}
						
						if (getCreditUtilizationCache().isCreditEnabled(org1, org1PbTp)){
							crs.add(new CreditRelationship(le1, org1PbTp));
						}
						TradingParty pb1TpForLe1 = le1.getTradingParty(pb1Org);
						if (pb1TpForLe1 != null && getCreditUtilizationCache().isCreditEnabled(pb1Org, pb1TpForLe1)){
							crs.add(new CreditRelationship(pb1Le, pb1TpForLe1));
						}
						if (getCreditUtilizationCache().isCreditEnabled(org2, org2PbTp)){
							crs.add(new CreditRelationship(le2, org2PbTp));
						}
						TradingParty pb2TpForLe2 = le2.getTradingParty(pb2Org);
						if (pb2TpForLe2 != null && getCreditUtilizationCache().isCreditEnabled(pb2Org, pb2TpForLe2)){
							crs.add(new CreditRelationship(pb2Le, pb2TpForLe2));
						}
						
						// Adding pb1 and pb2 relations to the list
						if (!pb1Org.isSameAs(pb2Org)){
							// Broker-to-broker relationships are added only when the brokers are
							// in different orgs. One org needs no credit with itself.
							TradingParty pb1TpForPb2 = pb2Le.getTradingParty(pb1Org);
							if (pb1TpForPb2 != null && getCreditUtilizationCache().isCreditEnabled(pb1Org, pb1TpForPb2)){
								crs.add(new CreditRelationship(pb1Le, pb1TpForPb2));
							}
							TradingParty pb2TpForPb1 = pb1Le.getTradingParty(pb2Org);
							if (pb2TpForPb1 != null && getCreditUtilizationCache().isCreditEnabled(pb2Org, pb2TpForPb1)){
								crs.add(new CreditRelationship(pb2Le, pb2TpForPb1));
							}
						}
					}
					else{
						// With one broker, both entities go through that broker: entity toward
						// broker and broker toward entity for each side, up to four relationships
						// and no direct pair.
						if (isLe1PrimeBrokerCreditEnabled){
							LegalEntity pb1Le = org1PbTp.getLegalEntity();
							Organization pb1Org = pb1Le.getOrganization();
							
							// Get trading party of the unmasked legal entity
							if (maskedOrg1 != null){
								org1PbTp = pb1Le.getTradingParty(org1);
							}
							if (getCreditUtilizationCache().isCreditEnabled(org1, org1PbTp)){
								crs.add(new CreditRelationship(le1, org1PbTp));
							}
							TradingParty pb1TpForLe1 = le1.getTradingParty(pb1Org);
							if (pb1TpForLe1 != null && getCreditUtilizationCache().isCreditEnabled(pb1Org, pb1TpForLe1)){
								crs.add(new CreditRelationship(pb1Le, pb1TpForLe1));
							}
							// le2's side uses the broker's party in org2 rather than le1's, so
							// both legs lead to the same broker.
							org2PbTp = pb1Le.getTradingParty(org2);
							if (org2PbTp != null && getCreditUtilizationCache().isCreditEnabled(org2, org2PbTp)){
								crs.add(new CreditRelationship(le2, org2PbTp));
							}
							TradingParty pb1TpForLe2 = le2.getTradingParty(pb1Org);
							if (pb1TpForLe2 != null && getCreditUtilizationCache().isCreditEnabled(pb1Org, pb1TpForLe2)){
								crs.add(new CreditRelationship(pb1Le, pb1TpForLe2));
							}
						}
						else{
							LegalEntity pb2Le = org2PbTp.getLegalEntity();
							Organization pb2Org = pb2Le.getOrganization(); 
							
							// Get trading party of the unmasked legal entity
							if (maskedOrg2 != null){
								org2PbTp = pb2Le.getTradingParty(org2);
							}
							// Mirror of the le1 branch: le1's side uses the broker's party in
							// org1.
							org1PbTp = pb2Le.getTradingParty(org1);
							if (org1PbTp != null && getCreditUtilizationCache().isCreditEnabled(org1, org1PbTp)){
								crs.add(new CreditRelationship(le1, org1PbTp));
							}
							TradingParty pb2TpForLe1 = le1.getTradingParty(pb2Org);
							if (pb2TpForLe1 != null && getCreditUtilizationCache().isCreditEnabled(pb2Org, pb2TpForLe1)){
								crs.add(new CreditRelationship(pb2Le, pb2TpForLe1));
							}
							
							if (getCreditUtilizationCache().isCreditEnabled(org2, org2PbTp)){
								crs.add(new CreditRelationship(le2, org2PbTp));
							}
							TradingParty pb2TpForLe2 = le2.getTradingParty(pb2Org);
							if (pb2TpForLe2 != null && getCreditUtilizationCache().isCreditEnabled(pb2Org, pb2TpForLe2)){
								crs.add(new CreditRelationship(pb2Le, pb2TpForLe2));
							}
						}
					}
				}				
				// The masked branch always returns here and never reaches the unmasked cases
				// below.
				return crs;
			}
			
			// No masking and no brokers: the two direct directions, each kept only when enabled.
			if (!isLe1PrimeBrokerCreditEnabled && !isLe2PrimeBrokerCreditEnabled){
				if (getCreditUtilizationCache().isCreditEnabled(org1, org1TpForLe2)){
					crs.add(new CreditRelationship(le1, org1TpForLe2));
				}
				if (getCreditUtilizationCache().isCreditEnabled(org2, org2TpForLe1)){
					crs.add(new CreditRelationship(le2, org2TpForLe1));
				}
			}
			else{
				// Same six relationships as the masked case with both brokers, on the original
				// parties.
				if (isBothPrimeBrokerCreditEnabled){
					LegalEntity pb1Le = org1PbTp.getLegalEntity();
					LegalEntity pb2Le = org2PbTp.getLegalEntity();
					Organization pb1Org = pb1Le.getOrganization();
					Organization pb2Org = pb2Le.getOrganization();
					
					if (getCreditUtilizationCache().isCreditEnabled(org1, org1PbTp)){
						crs.add(new CreditRelationship(le1, org1PbTp));
					}
					TradingParty pb1TpForLe1 = le1.getTradingParty(pb1Org);
					if (pb1TpForLe1 != null && getCreditUtilizationCache().isCreditEnabled(pb1Org, pb1TpForLe1)){
						crs.add(new CreditRelationship(pb1Le, pb1TpForLe1));
					}
					
					if (getCreditUtilizationCache().isCreditEnabled(org2, org2PbTp)){
						crs.add(new CreditRelationship(le2, org2PbTp));
					}
					TradingParty pb2TpForLe2 = le2.getTradingParty(pb2Org);
					if (pb2TpForLe2 != null && getCreditUtilizationCache().isCreditEnabled(pb2Org, pb2TpForLe2)){
						crs.add(new CreditRelationship(pb2Le, pb2TpForLe2));
					}
					
					// Adding pb1 and pb2 relations to the list
					if (!pb1Org.isSameAs(pb2Org)){
						TradingParty pb1TpForPb2 = pb2Le.getTradingParty(pb1Org);
						if (pb1TpForPb2 != null && getCreditUtilizationCache().isCreditEnabled(pb1Org, pb1TpForPb2)){
							crs.add(new CreditRelationship(pb1Le, pb1TpForPb2));
						}
						TradingParty pb2TpForPb1 = pb1Le.getTradingParty(pb2Org);
						if (pb2TpForPb1 != null && getCreditUtilizationCache().isCreditEnabled(pb2Org, pb2TpForPb1)){
							crs.add(new CreditRelationship(pb2Le, pb2TpForPb1));
						}
					}
				}
				else{
					// Only le1 has a broker: le1 toward it, the broker toward le2's party in its
					// org, and le2 directly toward le1's party, up to three.
					if (isLe1PrimeBrokerCreditEnabled){
						LegalEntity pb1Le = org1PbTp.getLegalEntity();
						Organization pb1Org = pb1Le.getOrganization();
						
						if (getCreditUtilizationCache().isCreditEnabled(org1, org1PbTp)){
							crs.add(new CreditRelationship(le1, org1PbTp));
						}
						TradingParty pb1TpForLe2 = le2.getTradingParty(pb1Org);
						if (pb1TpForLe2 != null && getCreditUtilizationCache().isCreditEnabled(pb1Org, pb1TpForLe2)){
							crs.add(new CreditRelationship(pb1Le, pb1TpForLe2));
						}

						if (getCreditUtilizationCache().isCreditEnabled(org2, org2TpForLe1)){
							crs.add(new CreditRelationship(le2, org2TpForLe1));
						}
					}
					else{
						// Mirror with the broker on le2's side: le2 toward it, the broker toward
						// le1, and le1 directly toward le2.
						LegalEntity pb2Le = org2PbTp.getLegalEntity();
						Organization pb2Org = pb2Le.getOrganization();
						
						if (getCreditUtilizationCache().isCreditEnabled(org2, org2PbTp)){
							crs.add(new CreditRelationship(le2, org2PbTp));
						}
						TradingParty pb2TpForLe1 = le1.getTradingParty(pb2Org);
						if (pb2TpForLe1 != null && getCreditUtilizationCache().isCreditEnabled(pb2Org, pb2TpForLe1)){
							crs.add(new CreditRelationship(pb2Le, pb2TpForLe1));
						}

						if (getCreditUtilizationCache().isCreditEnabled(org1, org1TpForLe2)){
							crs.add(new CreditRelationship(le1, org1TpForLe2));	
						}
					}
				}
			}
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.getCreditRelationsBetween2Les : le1=").append(le1).append(",le2=").append(le2).toString(), e);
		}
		// Reached both on success and after a caught exception. In the latter case the list may
		// hold only part of the relationships.
		return crs;
	}
	
	public DealingLimit getAvailableBaseCurrencyMaskedBilateralCreditLimit(LegalEntity le1, LegalEntity le2, TradingParty org1PbTp, TradingParty org2PbTp, IdcDate date, Currency baseCcy, Currency varCcy, boolean isLe1Maker, Map rateMap){
		// Entities here are already substituted by the caller. Both orgs are read again from them
		// and are not used below.
		DealingLimit dealingLimit = null;
		Organization org1 = le1.getOrganization();
		Organization org2 = le2.getOrganization();
						
		boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
		boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
		boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
		
		DealingLimit le1Limit, le2Limit, pbLimit;
		
		// No broker on either side returns null, as in the masked amount version.
		if (isLe1PrimeBrokerCreditEnabled || isLe2PrimeBrokerCreditEnabled){
			if (isBothPrimeBrokerCreditEnabled){				
				Organization pb1Org = org1PbTp.getLegalEntityOrganization();
				Organization pb2Org = org2PbTp.getLegalEntityOrganization();
				le1Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), date, baseCcy, varCcy, isLe1Maker, rateMap);
				le2Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), date, baseCcy, varCcy, !isLe1Maker, rateMap);
				dealingLimit = getMinimumAvailableDealingLimit(le1Limit, le2Limit);
				if (!org1PbTp.getLegalEntityOrganization().isSameAs(org2PbTp.getLegalEntityOrganization())){
					pbLimit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity(), date, baseCcy, varCcy, isLe1Maker, rateMap);
					dealingLimit = getMinimumAvailableDealingLimit(dealingLimit, pbLimit);
				}
				//setting the maker and taker PB legal entities where the credit relationship is effective
				if (dealingLimit != null) {
					if (isLe1Maker) {
						if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le1.getTradingParty(pb1Org))) {
							dealingLimit.setMakerPBLegalEntity(org1PbTp.getLegalEntity());
						}
						if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le2.getTradingParty(pb2Org))) {
							dealingLimit.setTakerPBLegalEntity(org2PbTp.getLegalEntity());
						}						
					} else {
						if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le1.getTradingParty(pb1Org))) {
							dealingLimit.setTakerPBLegalEntity(org1PbTp.getLegalEntity());
						}
						if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le2.getTradingParty(pb2Org))) {
							dealingLimit.setMakerPBLegalEntity(org2PbTp.getLegalEntity());
						}						
					}
				}
			}
			else{
				// One broker only: le1 and le2 are each measured against that broker's entity.
				// Both maker and taker broker entities may then be set to that same entity.
				if (isLe1PrimeBrokerCreditEnabled){					
					Organization pb1Org = org1PbTp.getLegalEntityOrganization();
					le1Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le1, org1PbTp.getLegalEntity(), date, baseCcy, varCcy, isLe1Maker, rateMap);
					le2Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le2, org1PbTp.getLegalEntity(), date, baseCcy, varCcy, !isLe1Maker, rateMap);
					dealingLimit = getMinimumAvailableDealingLimit(le1Limit, le2Limit);
					//setting the maker and taker PB legal entities where the credit relationship is effective
					if (dealingLimit != null) {
						if (isLe1Maker) {
							if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le1.getTradingParty(pb1Org))) {
								dealingLimit.setMakerPBLegalEntity(org1PbTp.getLegalEntity());
							}
							if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le2.getTradingParty(pb1Org))) {
								dealingLimit.setTakerPBLegalEntity(org1PbTp.getLegalEntity());
							}							
						} else {
							if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le1.getTradingParty(pb1Org))) {
								dealingLimit.setTakerPBLegalEntity(org1PbTp.getLegalEntity());
							}
							if (CreditUtilC.isCreditRelationshipEffective(pb1Org, le2.getTradingParty(pb1Org))) {
								dealingLimit.setMakerPBLegalEntity(org1PbTp.getLegalEntity());
							}							
						}
					}
				}
				else{
					// Mirror of the branch above for the broker on le2's side.
					Organization pb2Org = org2PbTp.getLegalEntityOrganization();
					le1Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le1, org2PbTp.getLegalEntity(), date, baseCcy, varCcy, isLe1Maker, rateMap);
					le2Limit = getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(le2, org2PbTp.getLegalEntity(), date, baseCcy, varCcy, !isLe1Maker, rateMap);
					dealingLimit = getMinimumAvailableDealingLimit(le1Limit, le2Limit);
					//setting the maker and taker PB legal entities where the credit relationship is effective
					if (dealingLimit != null) {
						if (isLe1Maker) {
							if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le1.getTradingParty(pb2Org))) {
								dealingLimit.setMakerPBLegalEntity(org2PbTp.getLegalEntity());
							}
							if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le2.getTradingParty(pb2Org))) {
								dealingLimit.setTakerPBLegalEntity(org2PbTp.getLegalEntity());
							}							
						} else {
							if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le1.getTradingParty(pb2Org))) {
								dealingLimit.setTakerPBLegalEntity(org2PbTp.getLegalEntity());
							}
							if (CreditUtilC.isCreditRelationshipEffective(pb2Org, le2.getTradingParty(pb2Org))) {
								dealingLimit.setMakerPBLegalEntity(org2PbTp.getLegalEntity());
							}							
						}
					}
				}
			}
		}
		return dealingLimit;
	}
	
	
	public DealingLimitCollection getAvailableBilateralCreditLimitCollection(LegalEntity le1, LegalEntity le2, IdcDate date, boolean isLe1Maker){
		// Returns null when there are no subscriptions between the pair. Otherwise it computes a
		// fresh limit for every subscribed currency pair.
		DealingLimitCollection dlc = getCreditUtilizationCache().getCreditLimitSubscriptions(le1, le2);
		DealingLimitCollection dlc1;
		if (dlc !=null && dlc.getDealingLimits() != null){
			// A copy of the subscription collection, reset, receives the new limits, so the cached
			// subscription object itself is not filled.
			dlc1 = dlc.copy();
			dlc1.reset();
			Collection dealingLimits = dlc.getDealingLimits();
			Iterator itr = dealingLimits.iterator();
			while (itr.hasNext()){
				FXDealingLimit fxDl = (FXDealingLimit) itr.next();
				// Each pair runs the full bilateral calculation, with no check of the cached
				// minimum, and its result is added even when it is null.
				DealingLimit dl = getAvailableBaseCurrencyBilateralCreditLimit(le1, le2, date, fxDl.getBaseCurrency(), fxDl.getVariableCurrency(), isLe1Maker);								
				dlc1.addDealingLimit(dl);
			}
			return dlc1;
		}
		return null;
	}
	
	
	public DealingLimit getAvailableBaseCurrencyCreditLimitBetweenLegalEntities(LegalEntity le1, LegalEntity le2, IdcDate date, Currency baseCcy, Currency varCcy, boolean isLe1Maker, Map rateMap){
		// Both directions between two entities merged with apply; the second direction uses the
		// flipped maker flag.
		DealingLimit dealingLimit = null;
		try{			
			Organization org1 = le1.getOrganization();
			Organization org2 = le2.getOrganization();
			if (org1.isSameAs(org2)){
				return dealingLimit;
			}
			// le2's party in org1 makes le1 the provider. With no party the first direction is
			// skipped and the second alone decides.
			TradingParty org1TpForLe2 = le2.getTradingParty(org1);
			if (org1TpForLe2 != null){
				dealingLimit = getAvailableBaseCurrencyCreditLimit(le1, org1TpForLe2, org2, date, baseCcy, varCcy, isLe1Maker, rateMap);
				if (CreditLimit.creditCalcLog.isDebugEnabled()){
					CreditLimit.creditCalcLog.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyCreditLimitBetweenLegalEntities : dealingLimit=").append(dealingLimit).append(" for creditProviderLe=").append(le1).append(",creditCpty=").append(org1TpForLe2).append(",date=").append(date).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString());
				}
			}
			else{
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyCreditLimitBetweenLegalEntities : No trading party for le2=").append(le2).append(" in org1=").append(org1).toString());
				}
			}
			TradingParty org2TpForLe1 = le1.getTradingParty(org2);
			if (org2TpForLe1 != null){
				// le2 as provider toward le1's party in org2, from the other side of the maker
				// flag.
				DealingLimit dealingLimit2 = getAvailableBaseCurrencyCreditLimit(le2, org2TpForLe1, org2, date, baseCcy, varCcy, !isLe1Maker, rateMap);
				if (CreditLimit.creditCalcLog.isDebugEnabled()){
					CreditLimit.creditCalcLog.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyCreditLimitBetweenLegalEntities : dealingLimit=").append(dealingLimit2).append(" for creditProviderLe=").append(le2).append(",creditCpty=").append(org2TpForLe1).append(",date=").append(date).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString());
				}
				// Merges into the first limit, or takes the second when there is no first.
				dealingLimit = getMinimumAvailableDealingLimit(dealingLimit, dealingLimit2);
			}
			else{
				if (log.isDebugEnabled()){
					log.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyCreditLimitBetweenLegalEntities : No trading party for le2=").append(le2).append(" in org1=").append(org1).toString());
				}
			}
			if (CreditLimit.creditCalcLog.isDebugEnabled()){
				CreditLimit.creditCalcLog.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyCreditLimitBetweenLegalEntities : bilateral dealingLimit=").append(dealingLimit).append(",le1=").append(le1).append(",le2=").append(le2).append(",date=").append(date).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString());
			}
			//setting the maker and taker PB legal entities where the credit relationship is effective
			if (dealingLimit != null) {
				// A side counts as broker when the other side's relationship with it is effective.
				// With isLe1Maker, le2 becomes maker broker entity when org2's relationship with
				// le1 is effective.
				if (isLe1Maker) {
					if (CreditUtilC.isCreditRelationshipEffective(org2, le1.getTradingParty(org2))) {
						dealingLimit.setMakerPBLegalEntity(le2);
					}
					if (CreditUtilC.isCreditRelationshipEffective(org1, le2.getTradingParty(org1))) {
						dealingLimit.setTakerPBLegalEntity(le1);
					}
				} else {
					if (CreditUtilC.isCreditRelationshipEffective(org2, le1.getTradingParty(org2))) {
						dealingLimit.setTakerPBLegalEntity(le2);
					}
					if (CreditUtilC.isCreditRelationshipEffective(org1, le2.getTradingParty(org1))) {
						dealingLimit.setMakerPBLegalEntity(le1);
					}						
				}
			}
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyCreditLimitBetweenLegalEntities : le1=").append(le1).append(",le2=").append(le2).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(",date=").append(date).toString(), e);
		}
		return dealingLimit;
	}
	
	public DealingLimit getAvailableBaseCurrencyTrilateralCreditLimit(LegalEntity primaryLe, LegalEntity makerLe, LegalEntity takerLe, IdcDate date, Currency baseCcy, Currency varCcy){
		DealingLimit dealingLimit = null;
		try{
			// primaryLe is taken as taker toward the maker entity and as maker toward the taker
			// entity. The two limits are then merged into the first.
			dealingLimit = getAvailableBaseCurrencyBilateralCreditLimit(primaryLe, makerLe, date, baseCcy, varCcy, false);
			DealingLimit dealingLimit2 = getAvailableBaseCurrencyBilateralCreditLimit(primaryLe, takerLe, date, baseCcy, varCcy, true);
			dealingLimit = getMinimumAvailableDealingLimit(dealingLimit, dealingLimit2);			
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyTrilateralCreditLimit : trilateral dealingLimit=").append(dealingLimit).append(",primaryLe=").append(primaryLe).append(",makerLe=").append(makerLe).append(",takerLe=").append(takerLe).append(",date=").append(date).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString());
			}
		}
		catch (Exception e) {
			log.warn(new StringBuilder(200).append("CLSM.getAvailableBaseCurrencyTrilateralCreditLimit : le1=").append(primaryLe).append(",makerLe=").append(makerLe).append(",takerLe=").append(takerLe).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(",date=").append(date).toString(), e);
		}
		return dealingLimit;
	}
	
	public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, int eventCode, IdcDate settlementDate){
			// Reads the counterparty rule stored in the cache entry, which building that entry may
			// trigger. Null when there is no entry or it carries no rule.
			Organization creditProviderOrg = creditProviderLe.getOrganization();
			// creditCpty is mapped through CounterpartyUtilC.getTradingParty with the provider org
			// before the lookup. The entry lookup maps it again the same way.
			TradingParty tp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
			CreditUtilizationCacheEntry cce = getCreditUtilizationCacheEntry(creditProviderLe, creditCptyOrg, tp, settlementDate, eventCode, false); 
			return cce != null && cce.getCounterpartyCreditLimitRule() != null ? cce.getCounterpartyCreditLimitRule() : null;
	}

    public Collection<CreditUtilization> getCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate settlementDate, int eventCode) {
        // Delegates with updateStale false.
        return getCreditUtilizations(creditProviderLe, creditCptyOrg, creditCpty, settlementDate, eventCode, false);
    }
	
	public Collection<CreditUtilization> getCreditUtilizations(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate settlementDate, int eventCode, boolean updateStale){
		// Never returns null: a missing entry or missing utilizations give a new empty list.
		Organization creditProviderOrg = creditProviderLe.getOrganization();
		TradingParty tp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
    	CreditUtilizationCacheEntry cce = getCreditUtilizationCacheEntry(creditProviderLe, creditCptyOrg, tp, eventCode, settlementDate); 
        return cce != null && cce.getCreditUtilizations() != null? cce.getCreditUtilizations() : new ArrayList<CreditUtilization>();
    }
	
    /**
     * Obtains credit utilization cache entries for all applicable dates
     * @param creditProviderLe credit provider LE
     * @param creditCptyOrg credit cpty org
     * @param creditCpty credit cpty LE
     * @param creditEntity credit entity
     * @return credit utilization caches entries for date applicable to the credit entity
     */
	public Collection<CreditUtilizationCacheEntry> getCreditUtilizationCacheEntries(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, Entity creditEntity){
		// Returns one entry per leg value date. A single missing entry makes the whole result
		// null, and an entity that is neither trade, request nor quote gives an empty list.
		Organization creditProviderOrg = creditProviderLe.getOrganization();
		TradingParty tp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
		Collection<CreditUtilizationCacheEntry> cces = new ArrayList<>(2);
		// Every trade leg is cast to FXLeg and looked up by its payment value date with event code
		// 1.
		if (creditEntity instanceof Trade) {
			Collection<TradeLeg> tradeLegs = ((Trade)creditEntity).getTradeLegs();              
			for (TradeLeg trdLeg : tradeLegs){
				FXLeg fxLeg = (FXLeg) trdLeg;
				CreditUtilizationCacheEntry cce = getCreditUtilizationCacheEntry(creditProviderLe, creditCptyOrg, tp, 1, fxLeg.getFXPayment().getValueDate());
				if (cce == null){
					return null;
				} 
				cces.add(cce);
			}			
		}
		else if (creditEntity instanceof Request || creditEntity instanceof Quote){
			// A quote is looked up through its request's prices, so request and quote take the
			// same path over their price legs.
			Collection<DealingPrice> dealingPrices = creditEntity instanceof Request ? ((Request)creditEntity).getRequestPrices() : ((Quote)creditEntity).getRequest().getRequestPrices();
			for (DealingPrice dp : dealingPrices){
				FXLegDealingPrice fxDp = (FXLegDealingPrice) dp;
				CreditUtilizationCacheEntry cce = getCreditUtilizationCacheEntry(creditProviderLe, creditCptyOrg, tp, 1, fxDp.getFXLeg().getFXPayment().getValueDate());
				if (cce == null){
					return null;
				} 
				cces.add(cce);
			}
		}
		return cces;
	}	
	
	public CreditUtilizationCacheEntry getCreditUtilizationCacheEntry(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, IdcDate settlementDate, int eventCode, boolean logDatabaseFetch){
		// Delegates with eventCode and settlementDate in the order of the main overload;
		// logDatabaseFetch does not reach it.
		return getCreditUtilizationCacheEntry(creditProviderLe, creditCptyOrg, creditCpty, eventCode, settlementDate); 
	}	
	
	public CreditUtilizationCacheEntry getCreditUtilizationCacheEntry(LegalEntity creditProviderLe, Organization creditCptyOrg, TradingParty creditCpty, int eventCode, IdcDate settlementDate){
			// Returns a valid cached entry, or builds one through getCacheEntry and caches it.
			// Null means bad input or no active counterparty rule.
			Organization creditProviderOrg = creditProviderLe.getOrganization();
			TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
			
			if (log.isDebugEnabled()){
				log.debug(new StringBuilder(300).append("CLSM.getCreditUtilizationCacheEntry : le=").append(creditProviderLe).append(",org=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",creditTp=").append(creditTp).append(",date=").append(settlementDate).toString());
			}
			
			// Null is returned with a warning for a null date, or for a null party when the
			// counterparty org is also null.
			if ((creditTp == null && creditCptyOrg == null) || settlementDate == null){
				log.warn(new StringBuilder(300).append("CLSM.getCreditUtilizationCacheEntry : Null trading party or date. le=").append(creditProviderLe).append(",org=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",creditTp=").append(creditTp).append(",date=").append(settlementDate).toString());
				return null;
			}
			// A null party with the counterparty org given has no entry: the cache keys need it.
			if (creditTp == null){
				return null;
			}
			
			// First cache read without any lock, the fast path for entries that are already valid.
			CreditUtilizationCacheEntry cce = getCreditUtilizationCache().getCreditUtilizationCacheEntry(creditProviderLe, creditTp, settlementDate);
			if (log.isDebugEnabled()){
	        	log.debug(new StringBuilder(200).append("CLSM.getCreditUtilizationCacheEntry : cache collection=")
	        			.append(cce).append(",creditTp=").append(creditTp).append(",date=").append(settlementDate).toString());
	        }
			
			if (cce != null && cce.validateCreditUtilizations()){								
				return cce;
			}
			
			// The key joins the provider org short name, the date in format 2 and the party object
			// id with no separators. The same key is both lock key and log label.
			String cacheKey = getCacheKey(creditProviderOrg, creditTp, settlementDate);
        	// Event codes in this configured list skip the lock below. getCacheEntry receives the
        	// flag as its tradeEvent argument.
        	Collection<Integer> eventCodes = configMBean.getEventCodesUsingSnapshotBasedPositions(); 
        	boolean useSnapshotBasedPos = eventCodes != null && eventCodes.contains(eventCode);
			
			if (useSnapshotBasedPos){				
				cce = getCacheEntry(creditProviderLe, creditTp, settlementDate, cacheKey, creditCptyOrg, useSnapshotBasedPos);
			}
			else{
				// Other events build one key at a time. getCacheEntry reads the cache again first,
				// so a thread that waited finds the entry the first thread built.
				Object lock = getLock(cacheKey);
				 synchronized (lock) {
					 cce = getCacheEntry(creditProviderLe, creditTp, settlementDate, cacheKey, creditCptyOrg, useSnapshotBasedPos);
				 }
			}
			return cce;
	}
	

    
    /**
     * Checks if credit methodology is aplicable between two legal entities 
     * @param le1 - customer / primary / variable lets 
     * @param le2 - base / related / counterparty les
     * @return true if credit enabled between les (including banks credit, prime broker, trilater), false otherwise
     */
    public boolean isCreditEnabled(LegalEntity le1, LegalEntity le2){
		// True when any credit relationship between the two entities, direct or through brokers,
		// has credit enabled in either direction.
		boolean enabled = false;
		Organization org1 = le1.getOrganization();
		Organization org2 = le2.getOrganization();
		if (org1.isSameAs(org2)){
			return enabled;
		}
		
		TradingParty org1TpForLe2 = le2.getTradingParty(org1); // Taker maps with Maker
		TradingParty org2TpForLe1 = le1.getTradingParty(org2); // Maker maps with Taker
		
		if (org1TpForLe2 == null || org2TpForLe1 == null){
			return enabled;
		}
		
		// As in the amount version, le1 counts as maker only when its own org is masked; otherwise
		// le2's org is checked.
		boolean isLe1Maker = true;
		Organization maskedOrg = CreditUtilC.getMaskedOrganization(le1.getOrganization());
		if (maskedOrg == null){
			isLe1Maker = false;
			maskedOrg = CreditUtilC.getMaskedOrganization(le2.getOrganization());					
		}
		
		// Get maker and taker counterparties who have prime broker limits enabled
		TradingParty org1PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org1TpForLe2);
		TradingParty org2PbTp = CreditUtilC.getCreditPrimeBrokerTradingparty(org2TpForLe1);
		
		if (maskedOrg != null){
			if (isLe1Maker){
				le1 = CreditUtilC.getDefaultlegalEntity(maskedOrg);
			}
			else{
				le2 = CreditUtilC.getDefaultlegalEntity(maskedOrg);
			}			
			return isMaskedCreditEnabled(le1, le2, org1PbTp, org2PbTp);
		}
		
		// Broker use is decided from the original parties, as in the limit methods.
		boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
		boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
		boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
		
		// Without brokers, either direct direction being enabled is enough.
		if (!isLe1PrimeBrokerCreditEnabled && !isLe2PrimeBrokerCreditEnabled){
			enabled = isCreditEnabledBetweenLegalEntities(le1, le2);
		}
		else{
			// Either entity with its broker being enabled is enough. Only failing that, the
			// broker-to-broker direction is checked when the brokers differ in org.
			if (isBothPrimeBrokerCreditEnabled){
				enabled = isCreditEnabledBetweenLegalEntities(le1, org1PbTp.getLegalEntity()) || isCreditEnabledBetweenLegalEntities(le2, org2PbTp.getLegalEntity());
				if (!enabled && !org1PbTp.getLegalEntityOrganization().isSameAs(org2PbTp.getLegalEntityOrganization())){
					enabled = isCreditEnabledBetweenLegalEntities(org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity());
				}
			}
			else{
				// The cache is asked directly: org1 toward its broker party, org2 toward le1's
				// party, and only if neither is enabled, the broker org toward le2's party.
				if (isLe1PrimeBrokerCreditEnabled){					
					enabled = getCreditUtilizationCache().isCreditEnabled(org1, org1PbTp) || getCreditUtilizationCache().isCreditEnabled(org2, org2TpForLe1);
					if (!enabled){
						TradingParty pb1TpForLe2 = le2.getTradingParty(org1PbTp.getLegalEntityOrganization());
						if (pb1TpForLe2 != null){
							enabled = getCreditUtilizationCache().isCreditEnabled(org1PbTp.getLegalEntityOrganization(), pb1TpForLe2);
						}
						else{
							if (log.isDebugEnabled()){
								log.debug(new StringBuilder(200).append("CLSM.isCreditEnabled : No trading party found for le2=").append(le2).append(" in org=").append(org1PbTp.getLegalEntityOrganization()).toString());
							}
						}
					}
				}
				else{
					// Mirror for a broker on le2's side only.
					enabled = getCreditUtilizationCache().isCreditEnabled(org2, org2PbTp) || getCreditUtilizationCache().isCreditEnabled(org1, org1TpForLe2);
					if (!enabled){
						TradingParty pb2TpForLe1 = le1.getTradingParty(org2PbTp.getLegalEntityOrganization());
						if (pb2TpForLe1 != null){
							enabled = getCreditUtilizationCache().isCreditEnabled(org2PbTp.getLegalEntityOrganization(), pb2TpForLe1);
						}
						else{
							if (log.isDebugEnabled()){
								log.debug(new StringBuilder(200).append("CLSM.isCreditEnabled : No trading party found for le1=").append(le1).append(" in org=").append(org2PbTp.getLegalEntityOrganization()).toString());
							}
						}
					}
				}
			}
		}
		return enabled;
	}
    
    public boolean isMaskedCreditEnabled(LegalEntity le1, LegalEntity le2, TradingParty org1PbTp, TradingParty org2PbTp){
		// Masked pairs count as enabled only through brokers, so no broker on either side gives
		// false.
		boolean enabled = false;
		
		boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
		boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
		boolean isBothPrimeBrokerCreditEnabled = isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled;
						
		if (isLe1PrimeBrokerCreditEnabled || isLe2PrimeBrokerCreditEnabled){
			if (isBothPrimeBrokerCreditEnabled){
				enabled = isCreditEnabledBetweenLegalEntities(le1, org1PbTp.getLegalEntity()) || isCreditEnabledBetweenLegalEntities(le2, org2PbTp.getLegalEntity());
				if (!enabled && !org1PbTp.getLegalEntityOrganization().isSameAs(org2PbTp.getLegalEntityOrganization())){
					enabled = isCreditEnabledBetweenLegalEntities(org1PbTp.getLegalEntity(), org2PbTp.getLegalEntity());
				}
			}
			else{
				// With one broker, either entity having enabled credit with that broker is enough.
				if (isLe1PrimeBrokerCreditEnabled){					
					enabled = isCreditEnabledBetweenLegalEntities(le1, org1PbTp.getLegalEntity()) || isCreditEnabledBetweenLegalEntities(le2, org1PbTp.getLegalEntity()); 
				}
				else{
					enabled = isCreditEnabledBetweenLegalEntities(le1, org2PbTp.getLegalEntity()) || isCreditEnabledBetweenLegalEntities(le2, org2PbTp.getLegalEntity());
				}
			}
		}
		return enabled;
    }
    
	/**
	 * Rolls over the credit dealing limit subscriptions at EOD: each subscription gets a new, empty dealing limits map
	 * and every currency pair of the old map is subscribed again for its new spot date.
	 */    
    public void removeCreditDealingLimitsAtEOD(){
    	// Iterates the cache's own map, not a copy, and swaps each subscription's dealing limits
    	// map for a new empty one. No revaluation is started here.
    	log.info("CLSM.removeCreditDealingLimitsAtEOD : Invoke credit dealing limits rollover at EOD");
  
    	Map<String, CreditDealingLimitSubscriptionInfo> subscriptionDealingLimitsMap = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditDealingLimitsMap();
		Iterator it = subscriptionDealingLimitsMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				// Keys parse as in revaluateCreditDealingLimits. An entity missing from the
				// reference data cache skips that subscription and leaves its old map in place.
				long le1ObjectId = Long.parseLong(key.substring(0, key.indexOf(CreditUtilizationCacheC.LIMIT_SUBSCRIPTION_KEY_DELIMITER)));
				LegalEntity le1 = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(le1ObjectId, LegalEntity.class);
				if (le1 == null) {
					log.warn("CLSM.removeCreditDealingLimitsAtEOD : le1 is null for objectId:" + le1ObjectId);
					continue;
				}
				long le2ObjectId = Long.parseLong(key.substring(key.indexOf(CreditUtilizationCacheC.LIMIT_SUBSCRIPTION_KEY_DELIMITER)+1));
				LegalEntity le2 = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(le2ObjectId, LegalEntity.class);
				if (le2 == null) {
					log.warn("CLSM.removeCreditDealingLimitsAtEOD : le2 is null for objectId:" + le2ObjectId);
					continue;
				}
				 
				CreditDealingLimitSubscriptionInfo subscriptionInfo = subscriptionDealingLimitsMap.get(key);
				// The per-date collections are read before the map is replaced, because they carry
				// the currency pairs to subscribe again.
				Map<IdcDate,FXDealingLimitCollection> dealingLimitsMap = subscriptionInfo.getDealingLimitsMap();
				boolean isLe1Maker = subscriptionInfo.isLe1Maker();

				// Old date-to-collection entries are copied out so they stay reachable after the
				// empty map is installed.
				Map<IdcDate,FXDealingLimitCollection> oldDealingLimitsMap = new ConcurrentHashMap<>();
				Set<IdcDate> spotDates = dealingLimitsMap.keySet();
				if (spotDates != null && !spotDates.isEmpty()) {
					for (IdcDate spotDate : spotDates) {
						oldDealingLimitsMap.put(spotDate, dealingLimitsMap.get(spotDate));
					}
				}
				// The empty map is installed before subscribing again, so the add calls below fill
				// the new map instead of the old one.
				Map<IdcDate,FXDealingLimitCollection> newDealingLimitsMap = new ConcurrentHashMap<>();
				subscriptionInfo.setDealingLimitsMap(newDealingLimitsMap);
				spotDates = oldDealingLimitsMap.keySet();
				if (spotDates != null && !spotDates.isEmpty()) {
					for (IdcDate spotDate : spotDates) {
						for (DealingLimit dl : oldDealingLimitsMap.get(spotDate).getDealingLimits()) {
							FXDealingLimit fxDl = (FXDealingLimit) dl;
							// Each pair gets today's spot date. A pair with no spot date is
							// dropped, and a pair listed under several old dates is subscribed
							// again for each, with the same new date.
							IdcDate newSpotDate = CreditUtilC.getSpotDate(fxDl.getBaseCurrency(), fxDl.getVariableCurrency());
							if (newSpotDate != null) {
								getCreditUtilizationCache().addCreditDealingLimitSubscription(le1, le2, isLe1Maker, fxDl.getBaseCurrency(), fxDl.getVariableCurrency(), newSpotDate);
							}
						}
					}
				}
			} catch (Exception e) {
				log.warn("CLSM.removeCreditDealingLimitsAtEOD :  Exception removing old dealing limits. key=" + key, e);
			}
		}
	}
    
    /**
     * Returns minimum of aoi1 amount and aoi2 amount in whose instrument is base instrument of the limit aoi
     * @param aoi1
     * @param aoi2
     * @param org
     * @return
     */
    private AmountOfInstrument getMinimumAvailableAmountOfInstrument(AmountOfInstrument aoi1, AmountOfInstrument aoi2, Organization org){
		// Returns aoi1 with its amount lowered in place, or aoi2 itself when aoi1 is null. Both
		// null give null. For 3,000,000 and 2,500,000 in one currency, aoi1 becomes 2,500,000.
		AmountOfInstrument limitAoi = aoi1;
		if (aoi2 != null){
			if (limitAoi == null){
				limitAoi = aoi2;
			}
			else if (limitAoi.getInstrument().isSameAs(aoi2.getInstrument())){
				// Same instrument: plain numeric minimum.
				limitAoi.setAmount(Math.min(limitAoi.getAmount(), aoi2.getAmount()));
			}
			else{
				// Different currencies: aoi2 is converted into aoi1's currency with the given
				// org's spot conversion rate before the minimum is taken.
				FXMarketDataSet fxMds = (FXMarketDataSet) CreditUtilC.getMarketDataSet(org);
				FXMarketDataElement fxMde = fxMds.findSpotConversionMarketDataElement((Currency) limitAoi.getInstrument(), (Currency) aoi2.getInstrument(), true);				
				if (fxMde != null){
					FXRate fxRate = fxMde.getFXRate();
					double aoi2AmtInOrg1LimitCcy = fxRate.getAmount(aoi2.getAmount(), (Currency) aoi2.getInstrument());
					limitAoi.setAmount(Math.min(limitAoi.getAmount(), aoi2AmtInOrg1LimitCcy));
				}
				else{
					log.warn(new StringBuilder(200).append("CLSM.getMinimumAvailableAmountOfInstrument : No rate between limit currencies. aoi1=").append(aoi1).append(",aoi2=").append(aoi2).append(",org=").append(org).append(",fxMds=").append(fxMds).toString());
					// No rate between the two currencies sets the result to 0, so the combined
					// limit offers no room.
					limitAoi.setAmount(0d);
				}
			}
		}
		return limitAoi;
	}
    

    private DealingLimit getMinimumAvailableDealingLimit(DealingLimit dealingLimit1, DealingLimit dealingLimit2){
		// Returns dealingLimit1 changed in place by apply with the second, or the second itself
		// when the first is null. Both null give null.
		DealingLimit dealingLimit = dealingLimit1;
		if (dealingLimit2 != null){
			if (dealingLimit == null){
				dealingLimit = dealingLimit2;
			}
			else{
				// Credit Dealing limit comparisions and reseting min limit 
				dealingLimit.apply(dealingLimit2);
			}
		}
		return dealingLimit;
    }

	private String getCacheKey(Organization creditProviderOrg, TradingParty creditTp, IdcDate date){
		// Key text: provider org short name, then the date in format 2, then the party's object
		// id, joined with no separators.
		return new StringBuilder(50).append(creditProviderOrg.getShortName()).append(date.getFormattedDate(2)).append(creditTp.getObjectID()).toString();
	}

	private Object getLock(String key){
		// First read without creating anything, so keys already present cost no allocation.
		Object lock = lockMap.get(key);
		if (lock == null){
			lock = new Object();
			// putIfAbsent and a second read make racing threads end up with whichever object won,
			// so all of them synchronize on one monitor.
			lockMap.putIfAbsent(key, lock);
			lock = lockMap.get(key);
		}
		// The new object is used only if the key vanished between the put and the read, for
		// example through resetLockMap.
		return lock != null ? lock : new Object();
	}

	public void resetLockMap(){
		// Locks already held remain valid, but callers arriving after a clear get new objects for
		// the same keys, so they do not wait for earlier holders.
		lockMap.clear();
	}	

	private CreditUtilizationCacheEntry getCacheEntry(LegalEntity cpl, TradingParty cc, IdcDate settlementDate, String cacheKey, Organization cco, boolean tradeEvent){

		// Builds the entry from the active counterparty rule's enabled child rules and stores it
		// in the cache under provider entity, party and date.
		Organization cpo = cpl.getOrganization();
		// A second check, made under the lock on the locked path, so a thread that waited returns
		// the entry another thread just built.
		CreditUtilizationCacheEntry cce = getCreditUtilizationCache().getCreditUtilizationCacheEntry(cpl, cc, settlementDate);
		if (cce != null && cce.validateCreditUtilizations()) { 	
			return cce;
		}
		
        // No active rule: warning, null, and nothing cached.
        CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(cpl.getOrganization(),cc,true);
        if (activeCclr == null) { 
			log.warn(new StringBuilder(300).append("CLSM.getCacheEntry : No active cpty rule. le=").append(cpl).append(",org=").append(cpo).append(",creditCpty=").append(cc).append(",creditTp=").append(cc).append(",date=").append(settlementDate).toString());
        	return null;
        }
        // Disabled rules are skipped, so the entry holds utilizations only for enabled rules that
        // have one on this date.
        Collection<CreditLimitRule> rules = activeCclr.getChildrenRules();
        Collection<CreditUtilization> credtiUtilizations = new ArrayList<>(2);
        if ( rules != null && !rules.isEmpty() ){
        	// firstRule makes the subscription lookup below run once per build, for the first
        	// enabled rule only; its result is used only in the log line.
        	boolean firstRule = true;
        	boolean rebuiltFromSnapshot = false;
        	for (CreditLimitRule rule  : rules) {      			
    			CreditLimitRule clr = rule;
    			if (!clr.isEnabled()){
    				if (log.isDebugEnabled()){
    					log.debug("CLSM.getCacheEntry : credit limit rule is not enabled. clr=" + clr);
    				}
    				continue;
    			}
    			if (tradeEvent) {
    			    DealingLimitCollection dlc = null;
    			    if (firstRule){
    			    	firstRule = false;
    			    	dlc = getCreditUtilizationCache().getCreditLimitSubscriptions(cpl, cc, cco);
    			    }
    			    log.info(new StringBuilder(200).append("CLSM.getCacheEntry : Fetch CU from database for cacheKey=").append(cacheKey).append(",clr=").append(clr).append(",dlc=").append(dlc).toString());
    			}
				long t0 = System.currentTimeMillis(); 
				// Fetch time and position build time are measured separately for the slow-call log
				// below.
				CreditUtilization cu = CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(clr, settlementDate);
				long t1 = System.currentTimeMillis();
				if (cu != null){
					// A utilization already in the cache, with no stale entry read above, loads
					// its positions lazily only when they are missing. Positions that are present
					// are left as they are.
					boolean cceNullOrNotStale = cce == null || !cce.isStale();
					if (cceNullOrNotStale && CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getAllCreditUtilizations().contains(cu)){
						if (log.isDebugEnabled()){
							log.debug("CLSM.getCacheEntry : cu exists in the cache. cu=" + cu);
						}
						// Reading with false checks for existing positions without building them.
						// The true call builds them.
						Object cps = cu.getCurrencyPositions(false);
						if (cps == null){
							// if snapshot based positions enabled, then rebuild from snapshot
							if (tradeEvent && configMBean.isRebuildPositionsFromSnapshotEnabled()){
								cu.rebuildCurrencyPositionsFromSnapshot("CacheEntryReset", true);
								rebuiltFromSnapshot = true;
							}
							else{
								cu.getCurrencyPositions(true);
							}
						}
					}
					else if (tradeEvent && configMBean.isRebuildPositionsFromSnapshotEnabled()){
						// For events on the snapshot list with snapshot rebuild enabled, positions
						// are rebuilt from the snapshot, and the entry built below is marked
						// stale.
						cu.rebuildCurrencyPositionsFromSnapshot("CacheEntryReset", true);
						rebuiltFromSnapshot = true;
					}
					else{
						// Any other case rebuilds the positions fully before the utilization is
						// added.
						cu.rebuildCurrencyPositions("CacheEntryReset", false);
					}
					credtiUtilizations.add(cu);
					long t2 = System.currentTimeMillis();
					// Logs only when fetching or building took 300 ms or more.
					if (t1 - t0 >= 300 || t2 - t1 >= 300){
						log.info(new StringBuilder(500).append("CLSM.getCacheEntry : Time taken to obtain cu=").append(t1 - t0).append(" ,to build ccy positions=").append(t2 - t1).append(",cacheKey=").append(cacheKey).toString());
					}
				}
				else{
					log.warn("CLSM.getCreditUtilizationCacheEntry : No credit utilizations found on date : " + settlementDate + " on rule : " + clr + " for creditCpty : " + cc);
				}
			}
        	// The entry is built and cached even when no utilization was found, leaving it with an
        	// empty collection.
        	cce = new CreditUtilizationCacheEntryC(settlementDate, credtiUtilizations, activeCclr, cpo, false);
        	getCreditUtilizationCache().addCreditUtilizationCacheEntry(cpl, cc, settlementDate, cce);
        	// Marked stale after a snapshot rebuild, so the next build for this key does a full
        	// position rebuild instead of a lazy load.
        	if (rebuiltFromSnapshot){
            	cce.setStale(true);
        	}
        }
        else{
        	// With no child rules the entry read at the top is returned. It may be null or one
        	// that failed validation.
        	log.warn("CLSM.getCacheEntry : No credit limit rules for creditCpty : " + cc + " in org : " + cpo);
        }
        return cce;
	}	

	/*
	 * multi-leg fx trade workflow
	 */
	public CreditWorkflowMessage checkMultiLegFXTradeCredit(FXTrade trade, LegalEntity takerLe, LegalEntity makerLe){
		// Positions are kept per value date and as one running total for the taker. Each is
		// created in the dealt currency of the first leg that reaches it. Buying adds the dealt
		// amount and selling subtracts it.
		Map<LegalEntity, CurrencyPosition> netPosMap = new HashMap<>();
		Map<IdcDate, CurrencyPosition> dateMap = new HashMap<>();
		// Always null here because the map is new. The first leg creates the total.
		CurrencyPosition cp0 = netPosMap.get(takerLe);
		for (Object tl : trade.getTradeLegs()){
			FXLeg fxLeg = (FXLeg) tl;
			FXPaymentParameters fxPmt = fxLeg.getFXPayment();
			IdcDate valDate = fxPmt.getValueDate();

			CurrencyPosition cp = dateMap.get(valDate);
			Currency dltCcy = fxPmt.getDealtCurrency();
			if (cp == null) {
				cp = new CurrencyPositionC(dltCcy);
				dateMap.put(valDate,cp);
			}
			double dltAmt = fxPmt.getDealtAmount();
			boolean isBuyingDealt = fxPmt.isBuyingDealtCurrency();
			// Buying 1,000,000 on D1 and selling 1,000,000 on D2 gives +1,000,000 on D1,
			// -1,000,000 on D2 and a net total of 0.
			cp.addAmount(isBuyingDealt?dltAmt:-dltAmt);

			if (cp0 == null){
				cp0 = new CurrencyPositionC(dltCcy);
				netPosMap.put(takerLe, cp0);
			}
			cp0.addAmount(isBuyingDealt?dltAmt:-dltAmt);
		}

		// The one total and the per-date map go to checkAvailableCredit against the maker.
		boolean creditAvailable = checkAvailableCredit(takerLe, makerLe, netPosMap.get(takerLe), dateMap);
		log.info(new StringBuilder(200).append("CLSM.checkMultiLegFXTradeCredit : creditAvailable=").append(creditAvailable).append(",takerLe=").append(takerLe).append(",makerLe=").append(makerLe).append(",trd.cptyA=").append(trade.getCounterpartyA()).append(",trd.cptyB=").append(trade.getCounterpartyB()).append(",tid=").append(trade.getTransactionID()).toString());
		// Null means enough credit; otherwise an error message with INSUFFICIENT_CREDIT.
		return creditAvailable ? null : CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_CREDIT");
	}


	/*
	 * Multi-leg fx rfq workflow
	 */
	public CreditWorkflowMessage checkPortfolioCredit(NettingPortfolio np){

		// The portfolio needs target orgs and input requests; each missing one returns its own
		// error message.
		Collection<Organization> orgs = np.getToOrganizations();
		if (orgs == null || orgs.isEmpty()){
			return CreditUtilC.getCreditWorkflowMessageWithError(null, "ToOrgsNotSetInPortfolio");
		}        	

		Collection<NettingTradeRequest> tradeRequests = np.getInputRequestPojos();
		if (tradeRequests == null || tradeRequests.isEmpty()){
			return CreditUtilC.getCreditWorkflowMessageWithError(null, "NoTradeRequestsInPortfolio");
		}

		// Positions are grouped per taker fund: value date to position, and one total per fund, in
		// the dealt currency of the first leg.
		Map<LegalEntity, Map<IdcDate, CurrencyPosition>> netRequestsMap = new HashMap<>( tradeRequests.size());
		Map<LegalEntity, CurrencyPosition> netPosMap = new HashMap<>( tradeRequests.size());
		
		// Excluded requests add nothing to the positions.
		for (NettingTradeRequest ntr : np.getInputRequestPojos()){ // NOT getting netted orders				
			if (ntr.isExcluded()) continue;			
			LegalEntity takerLe = (LegalEntity) ntr.getFund();
			Map<IdcDate, CurrencyPosition> dateMap = netRequestsMap.get(takerLe);
			if (dateMap == null){
				dateMap = new HashMap<>();
				netRequestsMap.put(takerLe, dateMap);
			}
			CurrencyPosition cp0 = netPosMap.get(takerLe);
			for (TradeRequestLeg trl : ntr.getTradeLegs()){
				IdcDate valDate = trl.getValueDate();
				CurrencyPosition cp = dateMap.get(valDate);
				if (cp == null){
					cp = new CurrencyPositionC(trl.getDealtCurrency());
					dateMap.put(valDate,cp);
				}
				cp.addAmount(trl.isBuyingDealt()?trl.getDealtAmount():-trl.getDealtAmount());
				if (cp0 == null){
					cp0 = new CurrencyPositionC(trl.getDealtCurrency());
					netPosMap.put(takerLe, cp0);
				}
				cp0.addAmount(trl.isBuyingDealt()?trl.getDealtAmount():-trl.getDealtAmount());
			}
		}		

		// Passes when at least one target org's default dealing entity has credit for every taker
		// fund. Each org stops at its first failing fund.
		boolean creditAvailable = false; // true for any one organization by default
		for (Organization org : orgs){
			boolean creditAvailableForOrg = true;
			LegalEntity makerLe = org.getDefaultDealingEntity();
			for (LegalEntity takerLe: netRequestsMap.keySet()){
				creditAvailableForOrg = checkAvailableCredit(takerLe, makerLe, netPosMap.get(takerLe), netRequestsMap.get(takerLe));
				if (!creditAvailableForOrg) break;
			}
			if (creditAvailableForOrg){ // true for this org
				creditAvailable = true;
				break;
			}				
		}        
		return creditAvailable ? null : CreditUtilC.getCreditWorkflowMessageWithError(null, "INSUFFICIENT_CREDIT");
	}

	private boolean checkAvailableCredit(LegalEntity takerLe, LegalEntity makerLe, CurrencyPosition aggregatePos, Map<IdcDate, CurrencyPosition> datePosMap){
		// A null relationship list, for the same org or missing parties, skips all checks and
		// answers true.
		Collection<CreditRelationship> creditRelationships = getCreditRelationsBetween2Les(takerLe, makerLe);
		if (creditRelationships != null){
			for (CreditRelationship cr : creditRelationships){
				Organization cpo = cr.getCreditProviderLe().getOrganization();
				TradingParty cc = cr.getCreditCounterparty();
				if (getCreditUtilizationCache().isCreditEnabled(cpo, cc)){					
					// A credit status of 2, logged as suspended, fails the whole check at once.
					if (2 == getCreditUtilizationCache().getCreditStatus(cpo, cc)) {
						log.info("CLSM.checkAvailableCredit : credit is suspended from credit provider org=" + cpo + " to counterparty=" + cc);
						return false;						
					}				 
					Organization cco = cr.getCreditCounterparty().getLegalEntityOrganization();
					// The provider org's market data converts requested amounts into each
					// utilization's currency.
					FXMarketDataSet fxMds = (FXMarketDataSet) CreditUtilC.getMarketDataSet(cpo);
					// One aggregate check per relationship: the first enabled non-daily
					// utilization met over all dates performs it. The same aggregate utilization
					// on later dates is not checked again.
					boolean aggregateChecked = false;
					for (IdcDate date : datePosMap.keySet()){         						
						// Utilizations are fetched per value date at event code 2, which may build
						// cache entries for those dates.
						Collection<CreditUtilization> col = getCreditUtilizations(cr.getCreditProviderLe(), cco, cc, date, 2);
						for (CreditUtilization cu : col){
							CreditUtilizationCalculator calc = cu.getCreditLimitRule().getCreditUtilizationCalculator();
							if (calc != null && cu.getCreditLimitRule().isEnabled()){
								boolean daily = cu instanceof DailyCreditUtilization;
								if (!daily && !aggregateChecked){ // One aggregate check by credit relationship
									aggregateChecked = true;
									/*
									 * Check aggregate available amount vs net/gross position amount
									 */
									double availableAmt = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeAvailableAmount(cu);
									double requestedAmt = 0;
									// With the aggregate calculator, the requested amount is the
									// sum of absolute daily nets. D1 +1,000,000 and D2 -1,000,000
									// give 2,000,000.
									if (CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR.isSameAs(calc)) { 
										for (Map.Entry entry : datePosMap.entrySet()) {
											CurrencyPosition cp = (CurrencyPosition) entry.getValue();
											requestedAmt += Math.abs(cp.getNetAmount());
										}
									} else {
										// Otherwise the total position's net or gross amount is
										// used, depending on whether the rule allows netting; the
										// same example nets to 0.
										requestedAmt = Math.abs(cu.getCreditLimitRule().isAllowNetting()?aggregatePos.getNetAmount():aggregatePos.getGrossAmount());
									}
									// A requested amount of zero or less is not converted, and a
									// missing rate converts to 0.
									double convertedAmt = getBaseCurrencyAmount(requestedAmt, aggregatePos.getCurrency(), cu.getCurrency(), fxMds);
									if (convertedAmt > availableAmt){
										log.info("CLSM.checkAvailableCredit : insufficient aggregate credit. available="+availableAmt+",requestedAmt="+ convertedAmt+",cpo"+cpo+",cc="+cc);
										return false;
									}
								}
								// Daily utilizations check only the position of the date they were
								// fetched for.
								if (daily){
									// datePosMap holds the aggregate currency position for each value date
									double availableAmt = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeAvailableAmount(cu);
									CurrencyPosition dailyCps = datePosMap.get(date);
									// The daily amount is taken as absolute, as the aggregate one, so
									// a net sale is checked at its size.
									double requestedAmt = Math.abs(cu.getCreditLimitRule().isAllowNetting()?dailyCps.getNetAmount():dailyCps.getGrossAmount());
									double convertedAmt = getBaseCurrencyAmount(requestedAmt, dailyCps.getCurrency(), cu.getCurrency(), fxMds);
									if (convertedAmt > availableAmt){
										log.info("CLSM.checkAvailableCredit : insufficient daily credit. available="+availableAmt+",requestedAmt="+ convertedAmt +",cpo"+cpo+",cc="+cc + ",date=" +date.getFormattedDate(2));
										return false;
									}
								}
							}
							else{
								if (log.isDebugEnabled()){
									log.debug("CLSM.checkAvailableCredit : disabled credit methodology. clr="+cu.getCreditLimitRule());
								}
							}
						}
					}
				}
			}
		}		 
		// Reached when no relationship failed, or when there were no relationships.
		return true;
	}

	public CreditWorkflowMessage checkPortfolioCreditAndMarkExcluded(NettingPortfolio np){

		// Same checks as checkPortfolioCredit, but failing requests are marked instead of
		// rejecting the portfolio, and null is always returned after marking.
		Collection<Organization> orgs = np.getToOrganizations();
		if (orgs == null || orgs.isEmpty()){
			return CreditUtilC.getCreditWorkflowMessageWithError(null, "ToOrgsNotSetInPortfolio");
		}        	

		Collection<NettingTradeRequest> tradeRequests = np.getInputRequestPojos();
		if (tradeRequests == null || tradeRequests.isEmpty()){
			return CreditUtilC.getCreditWorkflowMessageWithError(null, "NoTradeRequestsInPortfolio");
		}

		// Positions use each leg's limit currency and limit currency amount instead of the dealt
		// ones.
		Map<LegalEntity, Map<IdcDate, CurrencyPosition>> netRequestsMap = new HashMap<>( tradeRequests.size());
		Map<LegalEntity, CurrencyPosition> netPosMap = new HashMap<>( tradeRequests.size());
		
		for (NettingTradeRequest ntr : np.getInputRequestPojos()){ // NOT getting netted orders				
			if (ntr.isExcluded()) continue;			
			LegalEntity takerLe = (LegalEntity) ntr.getFund();
			Map<IdcDate, CurrencyPosition> dateMap = netRequestsMap.get(takerLe);
			if (dateMap == null){
				dateMap = new HashMap<>();
				netRequestsMap.put(takerLe, dateMap);
			}
			CurrencyPosition cp0 = netPosMap.get(takerLe);
			for (TradeRequestLeg trl : ntr.getTradeLegs()){
				IdcDate valDate = trl.getValueDate();
				CurrencyPosition cp = dateMap.get(valDate);
				if (cp == null){
					// The position currency is the limit currency of the first leg for that date
					// or fund.
					cp = new CurrencyPositionC(trl.getLimitCurrency());
					dateMap.put(valDate,cp);
				}
				cp.addAmount(trl.isBuyingDealt()?trl.getLimitCurrencyDealtAmount():-trl.getLimitCurrencyDealtAmount());
				if (cp0 == null){
					cp0 = new CurrencyPositionC(trl.getLimitCurrency());
					netPosMap.put(takerLe, cp0);
				}
				cp0.addAmount(trl.isBuyingDealt()?trl.getLimitCurrencyDealtAmount():-trl.getLimitCurrencyDealtAmount());
			}
		}		

		// Every target org is checked, not only up to the first that passes. A failure against any
		// org marks the requests, and nothing here sets the flag back to true.
		for (Organization org : orgs){
			Object result = null;
			LegalEntity makerLe = org.getDefaultDealingEntity();
			for (LegalEntity takerLe: netRequestsMap.keySet()){
				
				// The result is the taker entity for a suspension or an aggregate failure, or a
				// list of failed dates, which may be empty.
				result = checkAvailableCreditV2(takerLe, makerLe, netPosMap.get(takerLe), netRequestsMap.get(takerLe));
				
				// An aggregate failure marks every request of this fund.
				if (result instanceof LegalEntity){
					//Indicates that credit has failed at the aggregate check
					//Mark at LE level
					excludeRequests(np, null, takerLe);
				} else if (result instanceof List){					
					// A date failure marks only the requests of this fund whose single leg falls
					// on that date. A date listed twice is marked twice, with the same result.
					List<IdcDate> failedDates = (List)result;
					
					for (IdcDate valueDate : failedDates) {
						//Indicates that credit has failed for particular valuedate
						//Mark at LE and date level
						excludeRequests(np, valueDate, takerLe);
					}
				}

			}     				
		}        
		return null;
	}

	private void excludeRequests(NettingPortfolio portfolio, IdcDate date, LegalEntity le){
		
		// Marks only through setCreditAvailable(false). Requests stay in the portfolio and are
		// never set back to available here.
		for (NettingTradeRequest request : portfolio.getInputRequestPojos()) {
			
			// Requests are matched on fund identity with the entity being excluded.
			if (request.getFund().isSameAs(le)){
				if (date != null){
					//Only failed for that particular date
					TradeRequestLeg leg = request.getTradeLegs("singleLeg");
					// Each request's "singleLeg" leg is compared with the failed date; the request
					// is marked only on a match.
					if (leg.getValueDate().isSameAs(date)) request.setCreditAvailable(false);
					
				} else { request .setCreditAvailable(false); } //Completely failed at aggregate level
			}
		}
	}

	/*
	 * Returns the taker le if credit fails at the aggregate level or is suspended,
	 * otherwise the list of value dates for which the daily credit check failed.
	 */
	private Object checkAvailableCreditV2(LegalEntity takerLe, LegalEntity makerLe, CurrencyPosition aggregatePos, Map<IdcDate, CurrencyPosition> datePosMap){
		// Returns the taker entity as soon as credit is suspended or the aggregate check fails.
		// Otherwise it returns the dates whose daily check failed, possibly with repeats when
		// several relationships fail the same date.
		Collection<CreditRelationship> creditRelationships = getCreditRelationsBetween2Les(takerLe, makerLe);
		// An empty list means every check passed, including when there were no relationships.
		List<IdcDate> failedDates = new ArrayList<>(4);
		if (creditRelationships != null){
			for (CreditRelationship cr : creditRelationships){
				Organization cpo = cr.getCreditProviderLe().getOrganization();
				TradingParty cc = cr.getCreditCounterparty();
				if (getCreditUtilizationCache().isCreditEnabled(cpo, cc)){					
					if (2 == getCreditUtilizationCache().getCreditStatus(cpo, cc)) {
						log.info("CLSM.checkAvailableCreditV2 : credit is suspended from credit provider org=" + cpo + " to counterparty=" + cc);
						return takerLe;					
					}				 
					Organization cco = cr.getCreditCounterparty().getLegalEntityOrganization();
					FXMarketDataSet fxMds = (FXMarketDataSet) CreditUtilC.getMarketDataSet(cpo);
					boolean aggregateChecked = false;
					for (IdcDate date : datePosMap.keySet()){         						
						Collection<CreditUtilization> col = getCreditUtilizations(cr.getCreditProviderLe(), cco, cc, date, 2);
						for (CreditUtilization cu : col){
							if (cu.getCreditLimitRule().getCreditUtilizationCalculator() != null && cu.getCreditLimitRule().isEnabled()){
								boolean daily = cu instanceof DailyCreditUtilization;
								if (!daily && !aggregateChecked){ // One aggregate check by credit relationship
									aggregateChecked = true;
									/*
									 * Check aggregate available amount vs net/gross limit ccy position amount
									 */
									double availableAmt = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeAvailableAmount(cu);
									// Unlike checkAvailableCredit there is no summing for the
									// aggregate calculator. The total position's net or gross
									// amount is always used.
									double requestedAmt = Math.abs(cu.getCreditLimitRule().isAllowNetting()?aggregatePos.getNetAmount():aggregatePos.getGrossAmount());
									double convertedAmt = getBaseCurrencyAmount(requestedAmt, aggregatePos.getCurrency(), cu.getCurrency(), fxMds);		
									if (convertedAmt > availableAmt){
										log.info("CLSM.checkAvailableCredit : insufficient aggregate credit. available="+availableAmt+",requestedAmt="+ convertedAmt+",cpo"+cpo+",cc="+cc);
										return takerLe;
									}
								}
								if (daily){
									// datePosMap holds the aggregate currency position for each value date
									double availableAmt = cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeAvailableAmount(cu);
									CurrencyPosition dailyCps = datePosMap.get(date);
									double requestedAmt = Math.abs(cu.getCreditLimitRule().isAllowNetting()?dailyCps.getNetAmount():dailyCps.getGrossAmount());
									double convertedAmt = getBaseCurrencyAmount(requestedAmt, dailyCps.getCurrency(), cu.getCurrency(), fxMds);
									if (convertedAmt > availableAmt){
										log.info("CLSM.checkAvailableCredit : insufficient daily credit. available="+availableAmt+",requestedAmt="+ convertedAmt +",cpo"+cpo+",cc="+cc + ",date=" +date.getFormattedDate(2));
										// A daily failure only records the date. Checking goes on,
										// so every failing date is collected.
										failedDates.add(date);										
									}
								}
							}
							else{
								if (log.isDebugEnabled()){
									log.debug("CLSM.checkAvailableCredit : disabled credit methodology. clr="+cu.getCreditLimitRule());
								}
							}
						}
					}
				}
			}
		}		
		return failedDates;
	}	
}
