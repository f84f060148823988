/*
 * Supplies netting helpers through a singleton: a market data set lookup by short name and a
 * resolution of a user's quote convention.
 */
package com.galtaren.netting;

import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.is.common.util.QuoteConventionUtilC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

public class NettingUtils {

	private static NettingUtils instance = new NettingUtils();;
	private static Log log = LogFactory.getLog(NettingUtils.class);

	public static NettingUtils getInstance() {
		return instance;
	}

	private NettingUtils() {
	}

	/**
	 * Looks the set up by short name in the reference data cache within the MAIN namespace and
	 * casts the result to FXMarketDataSet.
	 */
	public FXMarketDataSet getMarketDataSet(String mdsName) {
		return (FXMarketDataSet) ReferenceDataCacheC
				.getInstance()
				.getEntityByShortName(mdsName, FXMarketDataSetC.class,
						UserFactory.getNamespace("MAIN"),
						'A');
	}

	/**
	 * Falls back to the default convention when the user is null, no convention name is
	 * configured, or the name resolves to nothing. Otherwise it resolves the organization's
	 * override or the global name.
	 */
	public static FXRateConvention getQuoteConv(User user){
		if(user==null){
			return QuoteConventionUtilC.getInstance().getDefault();
		}
		String quoteConv =NettingMBeanC.getInstance().getQuoteConv(user.getOrganization());
		if(quoteConv==null){
			return QuoteConventionUtilC.getInstance().getDefault();				
		}
		FXRateConvention tempQuoteConv  = QuoteConventionUtilC.getInstance().getFXRateConvention(quoteConv);
		if(tempQuoteConv ==null){
			return QuoteConventionUtilC.getInstance().getDefault();					
		}
		return tempQuoteConv;
	}
}
