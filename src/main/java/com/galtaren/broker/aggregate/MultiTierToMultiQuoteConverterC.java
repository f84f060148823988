package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.Product;
import com.galtaren.broker.price.Price;
import com.galtaren.broker.price.PriceBook;

import java.util.List;

/**
 * MultiTierToMultiQuoteConverterC transforms a multi-tiered quote into a
 * multi-quoted tiered quote.
 *
 */
public class MultiTierToMultiQuoteConverterC {
	
	/**
	 * Converts the cumulative tier amounts into per-tier amounts.
	 */
	public static PriceBook convertMTToFB(PriceBook pricebook, Product product) {
		// Tier amounts are taken as cumulative in list order, so each tier keeps only the increase
		// over the one before. For example, 1M, 3M, 5M becomes 1M, 2M, 2M. The book is changed in
		// place and returned.
		double prevAmt = 0.0D;
		double amt = 0.0D;
		for(Price price : pricebook.getBids()) {
			amt = price.getAmount();
			price.setAmount(amt -  prevAmt);
			prevAmt = amt;
		}

		// The offer side restarts from zero, independent of the bids.
		prevAmt = 0.0D;
		amt = 0.0D;
		for(Price price : pricebook.getOffers()) {
			amt = price.getAmount();
			price.setAmount(amt -  prevAmt);
			prevAmt = amt;
		}

		return pricebook;
	}
	
	/**
	 * Converts the cumulative tier amounts into per-tier amounts and assigns
	 * the best prices' LP names in order, reusing the last name for any
	 * remaining tiers.
	 */
	public static PriceBook convertMTToFBAndAssignLPNames(PriceBook pricebook, 
	    Product product, QuoteAggregatorFactory factory) {
	  List<String> bidLPNames = factory.getBestBidPricesLPNames();
    List<String> offerLPNames = factory.getBestOfferPricesLPNames();
	  double prevAmt = 0.0D;
    double amt = 0.0D;
    int i = 0;
    // An empty name list makes get(0) throw once there is any bid.
    int lpNamesSize = bidLPNames.size();
    for (Price price : pricebook.getBids()) {
      amt = price.getAmount();
      price.setAmount(amt - prevAmt);
      prevAmt = amt;
      price.setLPName(bidLPNames.get(i));
      // The index stops at the last name, so extra tiers reuse it. For example, names [A, B] over
      // 4 tiers give A, B, B, B.
      i = i == (lpNamesSize -1 ) ? i : i + 1;
    }
    prevAmt = 0.0D;
    amt = 0.0D;
    i = 0;
    lpNamesSize = offerLPNames.size();
    for (Price price : pricebook.getOffers()) {
      amt = price.getAmount();
      price.setAmount(amt - prevAmt);
      prevAmt = amt;
      price.setLPName(offerLPNames.get(i));
      i = i == (lpNamesSize -1 ) ? i : i + 1;
    }
    return pricebook;
	}
}
