package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.PriceProvision;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**  
 * PriceProvisionCacheC caches the price provision parameters per liquidity provider,
 * customer and currency pair.
 *
 */


public class PriceProvisionCacheC {

		// singleton instance
	private static PriceProvisionCacheC _priceProvisionCache = new PriceProvisionCacheC();

	/**
	 * Keys have the form lpShortName_fiShortName_ccyPair, as built by getKey. Values are the
	 * parameters built by getPriceProvisionParamFromDB.
	 */
	private Map<String, PriceProvisionParameters> priceProvisionRulesCache = new ConcurrentHashMap<String, PriceProvisionParameters>();
	private static final int SPREAD_BID_OFFER = 1;
	private Log log = LogFactory.getLog( getClass() );
	
	/**
	* private constructor for singleton
	*/
	private PriceProvisionCacheC() {
	}

	/** 
	* Gets the single instance of PriceProvisionCacheC
	*/
	public static PriceProvisionCacheC getInstance() {
		return _priceProvisionCache;
	}

	/**
	 * Returns the cached parameters for this provider, customer and pair. On a miss it builds them
	 * once and stores them. Later calls return the same object until removePriceProvParamEntry
	 * drops the key.
	 */
	public PriceProvisionParameters getPriceProvisionData(Organization lp,
			Organization fi, CurrencyPair ccyPair) {
		String key = getKey(lp.getShortName(),fi.getShortName(), ccyPair.toString());
		PriceProvisionParameters priceProvisionParam = priceProvisionRulesCache.get(key);
		if(priceProvisionParam==null){
			// The argument order here is fi then lp, the reverse of this method's own parameters.
			priceProvisionParam = getPriceProvisionParamFromDB(fi,lp,ccyPair);
			// A built object is never null, so after one miss every later lookup for the key is a
			// hit.
			priceProvisionRulesCache.put(key, priceProvisionParam);
		}
		return priceProvisionParam;
	}

	/**
	 * The key must be built exactly as in getPriceProvisionData, or the entry stays cached. All
	 * three arguments are dereferenced.
	 */
	public void removePriceProvParamEntry(Organization lp,
			Organization fi, CurrencyPair ccyPair) {
		String key = getKey(lp.getShortName(),fi.getShortName(), ccyPair.toString());
		priceProvisionRulesCache.remove(key);
	}
	
	/**
	 * Swaps are priced on their near leg. Any trade that is not an FXSingleLeg is cast to FXSwap.
	 */
	public CurrencyPair getCurrencyPair(Request request) {
		FXTrade fxt = (FXTrade) request.getTrade();
		FXLeg fxLeg;

		if (fxt instanceof FXSingleLeg) {
			fxLeg = ((FXSingleLeg) fxt).getFXLeg();
		} else {
			fxLeg = ((FXSwap) fxt).getNearLeg();
		}
	
		return fxLeg.getFXPayment().getFXRate().getFXRateBasis().getCurrencyPair();
	}


	/**
	 * Reads the customer's custom fields for this provider, then loads per-pair rows only if
	 * customer spread or limit is enabled. Otherwise the base values apply and no query runs.
	 */
	public PriceProvisionParameters getPriceProvisionParamFromDB(
			Organization fi, Organization lp, CurrencyPair ccyPair) {
		
		PriceProvisionParameters priceProvisionParam = new PriceProvisionParametersC();

		boolean preTrade = true;
		boolean isBaseSpread = true;
		boolean isBaseLimit = true;
		// Only a stored Integer 1 changes a flag. A missing field or any other value keeps the
		// default true.
		if(fi.getCustomFieldValue("SPREAD-SEQUENCE" + lp.getShortName()) != null && ((Integer) fi.getCustomFieldValue("SPREAD-SEQUENCE" + lp.getShortName())).intValue() == 1) {
			preTrade = false;
		}
		if(fi.getCustomFieldValue("TRADING-SPREAD-" + lp.getShortName()) != null && ((Integer) fi.getCustomFieldValue("TRADING-SPREAD-" + lp.getShortName())).intValue() == 1) {
			isBaseSpread = false;
		}
		if(fi.getCustomFieldValue("TRADING-LIMIT-" + lp.getShortName()) != null && ((Integer) fi.getCustomFieldValue("TRADING-LIMIT-" + lp.getShortName())).intValue() == 1) {
			isBaseLimit = false;
		}
		
        //Set the pre-trade notification flag.
		priceProvisionParam.setPreTrade(preTrade);
        //Set the flag to determine if base trading spread is to be used.
		priceProvisionParam.setBaseSpread(isBaseSpread);
        //Set the flag to determine if base trading limit is to be used.
		priceProvisionParam.setBaseLimit(isBaseLimit);

		// A missing field counts as false.
		Boolean overrideBaseLimit = (Boolean)fi.getCustomFieldValue("OVERRIDEBASETRD-LIMIT-" + lp.getShortName());
		boolean overrideLimit = overrideBaseLimit != null && overrideBaseLimit.booleanValue();
		
		//Set the flag to determine if the override limit is to be used. 
		priceProvisionParam.setOverrideLimitType(overrideLimit);
		
		// With both base flags true, no bid or offer limit, spread or currency is set here.
		if(!isBaseSpread || !isBaseLimit) { //At least one spread or limit is not set to use default base values.
			setPriceProvision(fi, lp, ccyPair,priceProvisionParam);
		}
        if (log.isInfoEnabled()) {
            log.info(priceProvisionParam.toString() + " for LP " + lp.getShortName() + " for FI " + fi.getShortName() + " ccyPair " + ccyPair);
        }
		//Set Liquidity Provider.
		priceProvisionParam.setLiquidityProvider(lp.getShortName());
		
		return priceProvisionParam;
	}

	private void setPriceProvision(Organization fiOrg,Organization lpOrg, CurrencyPair ccyPair,
			PriceProvisionParameters priceProvisionParam) {

		Collection result = null;
		PriceProvision priceProvision;
		
		// A query failure is logged and rethrown, so no parameters are built or cached for the
		// key.
		try {
			Session session = PersistenceFactory.newSession();
				//Create an expression filter to retrieve data for the fi.
			ExpressionBuilder eb = new ExpressionBuilder();

			Expression fIExpr = eb.get("organization").equal(fiOrg);
			Expression lPExpr = eb.get("owner").equal(lpOrg);														
			Expression expr = fIExpr.and(lPExpr);
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(PriceProvision.class);
			raq.setSelectionCriteria(expr);
			result = (Collection)session.executeQuery(raq);

		} catch (Exception e) {
			log.error("PriceProvisionCacheC.setPriceProvision exception thrown ", e);
			throw new IllegalStateException("PriceProvisionCacheC.setPriceProvision query failed", e);
		}

		// If several rows match the pair on the same side, the last one read wins.
		if (result != null && result.size() > 0) {
			PriceProvision priceProvisionTmp;
			for (Object aResult : result) {
				priceProvisionTmp = (PriceProvision) aResult;
				//Only consider entries for the requested currency pair.
				if (!ccyPair.toString().equals(priceProvisionTmp.getCurrencyPair().toString())) {
					continue;
				}
				else {
					priceProvision = priceProvisionTmp;
				}

				//Bid-offer mode 0 is the bid side; any other mode is the offer side.
				if(priceProvision.getBidOfferMode()==0) {	
					priceProvisionParam.setBaseCcy(priceProvision.getCurrencyPair().getBaseCurrency());
					priceProvisionParam.setBidLimitCcy(priceProvision.getCurrency());
					priceProvisionParam.setBidLimit(priceProvision.getTradingLimit());
					// Spread applies only when the flag equals SPREAD_BID_OFFER. Any other value
					// stores a zero spread.
					if(SPREAD_BID_OFFER == priceProvision.getRateSpreadOnOff()) { //We are using the spread.
						priceProvisionParam.setBidSpread(priceProvision.getSpreadValue());
					}
					else { //We are not using the spread.
						priceProvisionParam.setBidSpread(0);
					}
				}
				else { //Process the ask rate.
					priceProvisionParam.setOfferLimitCcy(priceProvision.getCurrency());
					priceProvisionParam.setBaseCcy(priceProvision.getCurrencyPair().getBaseCurrency());
					priceProvisionParam.setOfferLimit(priceProvision.getTradingLimit());
					if(SPREAD_BID_OFFER == priceProvision.getRateSpreadOnOff()) { //We are using the spread.
						priceProvisionParam.setOfferSpread(priceProvision.getSpreadValue());
					}
					else { //We are not using the spread.
						priceProvisionParam.setOfferSpread(0);
					}
				}
			}
		} else {//No limits available, so we set the default limits to maximum.
			priceProvisionParam.setBaseSpread(true);
			priceProvisionParam.setBaseLimit(true);
			priceProvisionParam.setBaseCcy(ccyPair.getBaseCurrency());
			priceProvisionParam.setBidLimitCcy(ccyPair.getBaseCurrency());
			priceProvisionParam.setBidLimit(Double.toString(Double.MAX_VALUE));
			priceProvisionParam.setOfferLimitCcy(ccyPair.getBaseCurrency());
			priceProvisionParam.setOfferLimit(Double.toString(Double.MAX_VALUE));
			priceProvisionParam.setBidSpread(0);
			priceProvisionParam.setOfferSpread(0);			
		}
	}

	/**
	 * For example, LP1, FI1 and EUR/USD give "LP1_FI1_EUR/USD", assuming the pair prints that way.
	 */
	private String getKey(String lpName,String fiName,String ccyPair) {
		return new StringBuilder(50).append(lpName).append('_').append(fiName).append('_').append(ccyPair).toString();
	}
}
