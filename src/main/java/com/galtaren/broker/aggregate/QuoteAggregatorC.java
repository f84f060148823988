package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.Tier;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An abstract quote aggregator that does minimum spread enforcement.
 * 
 */
public abstract class QuoteAggregatorC extends CalculatorC implements
		QuoteAggregator {

	/**
	 * Tolerance used when rounding before ceil/floor, so floating error does not push a value
	 * across a whole spot unit.
	 */
	private static double MIN_DOUBLE = 0.000000001;

	/**
	 * Adjusts the bid and the offer to enforce the spread.
	 * 
	 * @param rateBasis
	 * @param bid
	 *            The bid rate.
	 * @param offer
	 *            The offer rate.
	 * @param tier
	 *            The tier.
	 * @return The bid and offer rates with the spread applied. [bid, offer].
	 */
	protected double[] spread(FXRateBasis rateBasis, double bid, double offer,
			Tier tier) {
		double minSpread = tier.getSpreadMinimum();
		// Uses the tier's own spread bias, unlike PriceSpreaderC, which reads it from the tier's
		// configuration.
		SpreadBias bias = tier.getSpreadBias();
		return spread(rateBasis, bid, offer, minSpread, bias);
	}

	/**
	 * Adjusts the bid and the offer to enforce the spread.
	 * 
	 * @param rateBasis
	 * @param bid
	 *            The bid rate.
	 * @param offer
	 *            The offer rate.
	 * @param minSpread
	 *            The minimum spread to be applied.
	 * @param bias
	 *            The bias to use for rounding up/down results.
	 * @return The bid and offer rates with the spread applied. [bid, offer].
	 */
	protected double[] spread(FXRateBasis rateBasis, double bid, double offer,
			double minSpread, SpreadBias bias) {

		double pipsFactor = rateBasis.getPipsFactor();
		int spotPrecision = rateBasis.getSpotPrecision();
		double spotFactor = MathUtil.pow10(spotPrecision);

		// Always return the original prices if invalid or no spread requested.
		if (bid > 0 && offer > 0 && minSpread >= 0) {
			// The current spread in pips. For example, with a pips factor of 10000, 1.2340/1.2342
			// is 2 pips, so a minimum of 3 widens it.
			double spread = (offer - bid) * pipsFactor;
			if (spread < minSpread) {
				double mid = (bid + offer) / 2.0;
				// Half the minimum spread as a rate is placed each side of the mid; a minimum of 3
				// pips with a factor of 10000 gives 0.00015.
				double adjustment = (minSpread / pipsFactor) / 2;
				bid = mid - adjustment;
				offer = mid + adjustment;
				bid *= spotFactor;
				offer *= spotFactor;
				bid = MathUtil.round(bid, MIN_DOUBLE, 5);
				offer = MathUtil.round(offer, MIN_DOUBLE, 5);
				// A null bias throws NullPointerException. There is no cap against the raw rates,
				// so rounding can make a side better than it was.
				switch (bias) {
				case Bid:
					bid = Math.ceil(bid) / spotFactor;
					offer = Math.ceil(offer) / spotFactor;
					break;
				case Offer:
					bid = Math.floor(bid) / spotFactor;
					offer = Math.floor(offer) / spotFactor;
					break;
				default:
					// No rounding of up/down necessary.
					break;
				}
			}
		}
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(getName()).append(".spread ");
			s.append("{ bid = ").append(bid);
			s.append(", offer = ").append(offer);
			s.append(", minSpread = ").append(minSpread);
			s.append(", bias = ").append(bias);
			s.append(", pipsFactor = ").append(pipsFactor);
			s.append(", spotPrecision = ").append(spotPrecision);
			s.append(", spotFactor = ").append(spotFactor);
			s.append('}');
			log.debug(s.toString());
		}
		return new double[] { bid, offer };
	}

	protected Collection<Quote> getMinSpreadQuotes(Collection<Quote> quotes,
			Product product) {
		List<String> orgs = Collections.emptyList();
		if (orgs.isEmpty()) {
			return quotes;
		} else {
			Collection<Quote> minSpreadQuotes = new ArrayList<Quote>();
			for (Quote quote : quotes) {
				if (!orgs.contains(quote.getOrganization().getShortName())) {
					minSpreadQuotes.add(quote);
				}
			}
			return minSpreadQuotes;
		}
	}

	/**
	 * 
	 * @param quotes
	 * @param product
	 * @return a subset of the quotes, or an empty list.
	 */
	protected Collection<Quote> getNoMinSpreadQuotes(
			Collection<Quote> quotes, Product product) {
		List<String> orgs = Collections.emptyList();
		if (orgs.isEmpty()) {
			return Collections.emptyList();
		} else {
			Collection<Quote> noMinSpreadQuotes = new ArrayList<Quote>();
			for (Quote quote : quotes) {
				if (orgs.contains(quote.getOrganization().getShortName())) {
					noMinSpreadQuotes.add(quote);
				}
			}
			return noMinSpreadQuotes;
		}
	}
}
