package com.galtaren.broker.filter;

import com.galtaren.broker.cache.DeviationFilterReferenceRateC;
import com.galtaren.broker.cache.ProviderPrice;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.dealing.Quote;

/**
 * Checks if the quote has deviated from last sent pips. If it returns true
 * quote is processed.
 * 
 */
public class MaxAbsolutePipsDeviationFilterC
		extends
		MaxPipsDeviationFilterC {

	/** Name of the filter. */
	public static final String name = "AbsolutePipsDeviation";

	/**
	 * Checks if each price component is deviated based on maximum pips check
	 * 
	 * @param quote
	 * @param rateFilterDefinition
	 * @param oldProviderPrice
	 * @param oldRate
	 * @param newBid
	 * @param newOffer
	 * @return whether the given price has deviated.
	 */
	protected boolean isDeviated(Quote quote,
			RateFilterDefinition rateFilterDefinition,
			ProviderPrice oldProviderPrice,
			double newRate,
			double oldRate,
			double newBid,
			double newOffer) {

		// This check is absolute pips only and ignores the enabled flags in the single-provider
		// params, unlike the base class.
		if (isDeviated(oldRate, newRate, oldProviderPrice, rateFilterDefinition)) {
			notifyOffmarket(quote, rateFilterDefinition);

			RateFilterLogger.getInstance().logDeviatedRate(name, quote, oldProviderPrice, 
					newBid,
					newOffer,
					getMaxPisDeviation(oldProviderPrice.getCurrencyPair(), rateFilterDefinition));

			// The old price goes back to the cache factory only on a deviation; when this returns
			// false the caller keeps ownership.
			cacheFactory.releasePrice(oldProviderPrice);
			return true;
		}

		return false;
	}


	/**
	 * @param oldRate
	 * @param newRate
	 * @param oldProviderPrice
	 * @return whether the rate has deviated.
	 */
	protected boolean isDeviated(
			double oldRate,
			double newRate, ProviderPrice oldProviderPrice, RateFilterDefinition rateFilterDefinition) {

		// Delegates to the pips check: the difference times the pips factor is compared with the
		// maximum pips.
		return super.isDeviated(oldRate, newRate, oldProviderPrice, rateFilterDefinition);
	}

	/**
	 * Checks if each price component is deviated based on maximum pips check
	 * 
	 * @param quote
	 * @param rateFilterDefinition
	 * @param oldRate
	 * @param newBid
	 * @param newOffer
	 * @return whether the given price has deviated.
	 */
	protected boolean isDeviated(Quote quote,
			RateFilterDefinition rateFilterDefinition,
			DeviationFilterReferenceRateC avgRate,
			double newRate,
			double oldRate,
			double newBid,
			double newOffer) {

		// Uses the Quote overload, so the pips factor comes from the quote's rate basis and not
		// from a cached price.
		if (isDeviated(oldRate, newRate, quote, rateFilterDefinition)) {
			notifyOffmarket(quote, rateFilterDefinition);

			RateFilterLogger.getInstance().logDeviatedRate(name, quote, avgRate, 
					newBid,
					newOffer,
					getMaxPisDeviation(quote.getCurrencyPair(), rateFilterDefinition));
			// Nothing is released here, because the reference rate is not a pooled provider price.
			return true;
		}

		return false;
	}

	/**
	 * @param oldRate
	 * @param newRate
	 * @param quote
	 * @return whether the rate has deviated.
	 */
	protected boolean isDeviated(
			double oldRate,
			double newRate, Quote quote, RateFilterDefinition rateFilterDefinition) {

		return super.isDeviated(oldRate, newRate, quote, rateFilterDefinition);
	}
}
