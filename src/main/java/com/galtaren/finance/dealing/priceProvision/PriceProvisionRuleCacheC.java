/*
 * Builds and caches price provision rule parameters for each liquidity provider, customer,
 * currency pair and trade leg classification. On a cache miss, getPriceProvisionData calls
 * getPriceProvisionParamFromDB. That method finds the template on the provider's relationship with
 * the customer and copies the template's flags. When the customer spread or limit is enabled, it
 * calls setPriceProvision to pick one rule: an exact pair and leg match first, then a currency
 * pair group match, then the template's default spot or forward rule. The map is shared by all
 * callers of the singleton instance.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationRelationship;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**  
 * PriceProvisionRuleCacheC caches the price provision rule parameters per liquidity
 * provider, customer, currency pair and trade leg classification.
 *
 */

public class PriceProvisionRuleCacheC {

		// singleton instance
	private static PriceProvisionRuleCacheC _priceProvisionCache = new PriceProvisionRuleCacheC();

	/**
	 * Values come only from getPriceProvisionParamFromDB, which returns a new object on every
	 * path, so the put into this ConcurrentHashMap never receives a null value.
	 */
	private Map<String, PriceProvisionRuleParameters> priceProvisionRulesCache = new ConcurrentHashMap<String, PriceProvisionRuleParameters>();
	private Log log = LogFactory.getLog( getClass() );
	
	/**
	* private constructor for singleton
	*/
	private PriceProvisionRuleCacheC() {
	}

	/** 
	* Gets the single instance of PriceProvisionRuleCacheC
	*/
	public static PriceProvisionRuleCacheC getInstance() {
		return _priceProvisionCache;
	}

	public PriceProvisionRuleParameters getPriceProvisionData(Organization lp,
															  Organization fi, CurrencyPair ccyPair, TradeLegClassification tradeType) {
		// The key needs lp, fi and ccyPair to be non-null, because their short names and string
		// form are read here.
		String key = getKey(lp.getShortName(),fi.getShortName(), ccyPair.toString(), tradeType);
		PriceProvisionRuleParameters priceProvisionParam = priceProvisionRulesCache.get(key);
		// The lookup and the put are separate steps. Two threads that miss at the same time both
		// build parameters, and the later put replaces the earlier one.
		if(priceProvisionParam==null){
			priceProvisionParam = getPriceProvisionParamFromDB(fi,lp,ccyPair, tradeType);
			priceProvisionRulesCache.put(key, priceProvisionParam);
		}
		return priceProvisionParam;
	}

	public void removePriceProvParamEntry(Organization lp,
			Organization fi, CurrencyPair ccyPair,TradeLegClassification tradeType) {
		// The key has the same shape as in getPriceProvisionData, trade type included, so only the
		// entry for this exact leg classification is removed.
		String key = getKey(lp.getShortName(),fi.getShortName(), ccyPair.toString(), tradeType);
		priceProvisionRulesCache.remove(key);
	}
	
	public CurrencyPair getCurrencyPair(Request request) {
		// A trade that is not an FXSingleLeg is cast to FXSwap, and its near leg supplies the
		// currency pair.
		FXTrade fxt = (FXTrade) request.getTrade();
		FXLeg fxLeg;

		if (fxt instanceof FXSingleLeg) {
			fxLeg = ((FXSingleLeg) fxt).getFXLeg();
		} else {
			fxLeg = ((FXSwap) fxt).getNearLeg();
		}
	
		return fxLeg.getFXPayment().getFXRate().getFXRateBasis().getCurrencyPair();
	}


	public PriceProvisionRuleParameters getPriceProvisionParamFromDB(
			Organization fi, Organization lp, CurrencyPair ccyPair, TradeLegClassification tradeType) {
		
		PriceProvisionRuleParametersC priceProvisionParam = new PriceProvisionRuleParametersC();

		boolean preTrade = true;
		boolean isBaseSpread = true;
		boolean isBaseLimit = true;
		
		PriceProvisionRuleTemplate template = null;
		OrganizationRelationship orgRel;
		
		// The loop does not stop at a match. If several relationships point to fi, the last
		// matching one decides the template, even when its template is null.
		for(Object or : lp.getOrganizationRelationships()){
			orgRel = (OrganizationRelationship)or;
			if(orgRel.getRelatedOrganization().isSameAs(fi)){
				template = orgRel.getPriceProvisionTemplate();
			}
		}
		
		if(template!=null){
			// Template flags are inverted here: an enabled customer trading spread gives
			// isBaseSpread false, which means the customer value is used instead of the base.
			isBaseSpread = !template.isCustomerTradingSpreadEnabled();
			isBaseLimit = !template.isCustomerTradingLimitEnabled();
			preTrade = template.isPreTradeSequence();
			boolean overrideLimit = template.isOverrideBaseTradingLimit();
			((PriceProvisionRuleParameters)priceProvisionParam).setPreTrade(preTrade);
			((PriceProvisionRuleParameters)priceProvisionParam).setBaseSpread(isBaseSpread);
			((PriceProvisionRuleParameters)priceProvisionParam).setBaseLimit(isBaseLimit);
			((PriceProvisionRuleParameters)priceProvisionParam).setOverrideLimitType(overrideLimit);
			((PriceProvisionRuleParameters)priceProvisionParam).setAllowSpreadImprovement(template.isAllowSpreadImprovement());
			((PriceProvisionRuleParameters)priceProvisionParam).setGiveBackPercent(template.getGiveBackPercent());
			
			
			// When both base flags stay true, no rule is read, and the limits, currencies and
			// spread tiers keep whatever the new object holds.
			if(!isBaseSpread || !isBaseLimit) { //At least one spread or limit is not set to use default base values.
				setPriceProvision(template, ccyPair, tradeType, (PriceProvisionRuleParameters)priceProvisionParam);
			}
		}
		else{//No limits available, so we set the default limits to maximum.
			((PriceProvisionRuleParameters)priceProvisionParam).setBaseSpread(true);
			((PriceProvisionRuleParameters)priceProvisionParam).setBaseLimit(true);
			((PriceProvisionRuleParameters)priceProvisionParam).setBaseCcy(ccyPair.getBaseCurrency());
			((PriceProvisionRuleParameters)priceProvisionParam).setBidLimitCcy(ccyPair.getBaseCurrency());
			((PriceProvisionRuleParameters)priceProvisionParam).setBidLimit(Double.toString(Double.MAX_VALUE));
			((PriceProvisionRuleParameters)priceProvisionParam).setOfferLimitCcy(ccyPair.getBaseCurrency());
			((PriceProvisionRuleParameters)priceProvisionParam).setOfferLimit(Double.toString(Double.MAX_VALUE));
			((PriceProvisionRuleParameters)priceProvisionParam).setSpreadTiers(null);			
		}		

        if (log.isInfoEnabled()) {
            log.info(priceProvisionParam.toString() + " for LP " + lp.getShortName() + " for FI " + fi.getShortName() + " ccyPair " + ccyPair);
        }
		//Set Liquidity Provider.
		((PriceProvisionRuleParameters)priceProvisionParam).setLiquidityProvider(lp.getShortName());
		
		return (PriceProvisionRuleParameters)priceProvisionParam;
	}

	private void setPriceProvision(PriceProvisionRuleTemplate template,
								   CurrencyPair ccyPair, TradeLegClassification tradeType, PriceProvisionRuleParameters priceProvisionParam){

		Collection result = template.getPriceProvisionRules();
		PriceProvisionRule priceProvision = null;
		boolean isFound = false;
		
		if (result != null && result.size() > 0) {
			// First pass: a rule matches when both currencies and the leg classification match.
			// For example, an EUR/USD spot request needs a rule with base EUR, variable USD and
			// the spot leg.
			for (Object aResult : result) {
				priceProvision = (PriceProvisionRule) aResult;
				//Check for the base currency for the Currency Pair, variable currency and trade type.
				if (ccyPair.getBaseCurrency().isSameAs(priceProvision.getBaseCurrency()) && ccyPair.getVariableCurrency().isSameAs(priceProvision.getVariableCurrency()) && priceProvision.getTradeLegClassification().isSameAs(tradeType)) {
					isFound = true;	
					break;
				}
			}

			// Second pass: take the first rule whose currency pair group contains the pair and
			// whose leg classification matches.
			if(!isFound){
				for (Object aResult : result) {
					priceProvision = (PriceProvisionRule) aResult;
					CurrencyPairGroup cpg = priceProvision.getCurrencyPairGroup();
					if (cpg != null && cpg.contains(ccyPair)) {
						if (priceProvision.getTradeLegClassification().isSameAs(tradeType)){
							isFound = true;
							break;
						}
					}
				}
			}

			if(!isFound){
				// Only the short name "FXSPOTLEG" selects the spot default; any other leg gets the
				// forward default. This also replaces the last rule left over from the loops.
				if (tradeType.getShortName().equals("FXSPOTLEG")) {
					priceProvision = template.getDefaultSpotLegRule();
				}
				else{
					priceProvision = template.getDefaultFwdLegRule();
				}
			}
			
			// A template without the needed default rule leaves only the flags set, and a warning
			// is logged.
			if(priceProvision != null){
				//Set the base currency for the limit and spread
				priceProvisionParam.setBaseCcy(priceProvision.getBaseCurrency());

				priceProvisionParam.setBidLimitCcy(priceProvision.getBidCurrency());
				priceProvisionParam.setBidLimit(priceProvision.getBidTradingLimit());
				// Spread tiers are set only when the rule has its spread switched on.
				if(priceProvision.getRateSpreadOnOff()) { //We are using the spread.
					priceProvisionParam.setSpreadTiers(priceProvision.getSpreadTierCollection());
				}
	
				priceProvisionParam.setOfferLimitCcy(priceProvision.getOfferCurrency());
				priceProvisionParam.setOfferLimit(priceProvision.getOfferTradingLimit());
			}
			else{
				log.warn("PriceProvisionRuleCacheC.setPriceProvision.error: priceProvision is null - no default rule available");
			}

		} else {//No limits available, so we set the default limits to maximum.
			// A template with no rules is treated like a missing template: base spread and base
			// limit are forced back on, and both limits are set to the string form of
			// Double.MAX_VALUE.
			priceProvisionParam.setBaseSpread(true);
			priceProvisionParam.setBaseLimit(true);
			priceProvisionParam.setBaseCcy(ccyPair.getBaseCurrency());
			priceProvisionParam.setBidLimitCcy(ccyPair.getBaseCurrency());
			priceProvisionParam.setBidLimit(Double.toString(Double.MAX_VALUE));
			priceProvisionParam.setOfferLimitCcy(ccyPair.getBaseCurrency());
			priceProvisionParam.setOfferLimit(Double.toString(Double.MAX_VALUE));
			priceProvisionParam.setSpreadTiers(null);
		}
	}

	private String getKey(String lpName,String fiName,String ccyPair, TradeLegClassification tradeType) {
		// The trade type's string form is appended straight after the currency pair, with no
		// separator.
		return new StringBuilder(50).append(lpName).append("_").append(fiName).append("_").append(ccyPair).append(tradeType).toString();
	}
}
