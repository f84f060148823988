/*
 * Abstract base for the aggregator helper that keeps the per-product state the shared logic needs,
 * and leaves tiering, sizing, rounding and the support flags to subclasses. The constructor caches
 * the product and its currency pair and numbers the configured price providers to build the LP
 * priority map. calculateBestPriceMidRate scans the top-of-book quotes and sets midRate. The two
 * currency conversions read midRate, so they give 0 until a mid rate exists. The store methods
 * record the LP names behind the best prices, which the getters then return. A wrapping counter
 * hands out sequence numbers.
 */
package com.galtaren.broker.aggregate;

import com.galtaren.broker.aggregate.log.AggregationLogger;
import com.galtaren.broker.exception.IllegalCallException;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.price.Price;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;
import com.galtaren.util.MathUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * QuoteAggregatorFactoryC is a constituent of {@link com.galtaren.broker.aggregate.QuoteAggregator} family.
 * The purpose of this class is to help QuoteAggregator classes to compute prices. In most cases
 * functionality, realized within this class is specific for the corresponding spot provider type.
 */
public abstract class QuoteAggregatorFactoryC
    implements QuoteAggregatorFactory
{
	/**
	 * Message of the IllegalCallException thrown by both currency conversions when the subclass
	 * reports that term currency aggregation is not supported.
	 */
	public static final String ERR_MSG_TERM_CCY_AGGREGATION_NOT_SET = "Term ccy aggregation is not supported.";
    public static final Double DEFAULT_VALUE = -1.0;
	// ====================================================================================================
	//                         DATA STRUCTURES
	// ----------------------------------------------------------------------------------------------------
	// ====================================================================================================
	protected Log log = LogFactory.getLog(this.getClass());
	protected Product product;
	protected CurrencyPair ccyPair;
	/**
	 * Maps an LP short name to its 1-based position in the provider list; it is built once in the
	 * constructor and not changed afterwards.
	 */
	protected Map<String, Integer>	lpPriorities;
	/**
	 * Set only by calculateBestPriceMidRate; it stays 0.0 before the first call, so
	 * getAmountOfVariable returns 0 and getAmountOfBase takes its zero guard.
	 */
	protected double midRate; // numerical representation of mid price, calculated 
	                          // as (best bid price + best offer price) / 2
	
	protected String bestBidPriceLPName;
	protected String bestOfferPriceLPName;
	/**
	 * These lists are created once and then cleared and refilled on each storeTopBestPricesLPNames
	 * call, so a list returned by a getter changes in place on the next call.
	 */
	protected List<String> bestBidPricesLPNames;
	protected List<String> bestOfferPricesLPNames;
	
    /**
     * The product must be non-null, because its currency pair and its configured price providers
     * are read right here to fill ccyPair and lpPriorities.
     */
    public QuoteAggregatorFactoryC(Product product) {
    	this.product = product;
        this.ccyPair = this.product.getCurrencyPair();
        initializeLPPriorities(this.product.getConfiguration().getPriceProviders());
    }
	// ====================================================================================================
	//     			PUBLIC METHODS
	// ----------------------------------------------------------------------------------------------------
	// ====================================================================================================

    public abstract AggregationLogger getAggregatorLogger();
    
    public abstract int getQuoteTier(String lpName, String lpTier);
    
    /**
     * An LP missing from the configuration gets Integer.MAX_VALUE, so in an ascending sort it
     * lands after every configured LP; the third configured provider, for example, returns 3.
     */
    public int getLPPriorityIndex(String lpName) {
    	Integer lpIndex = lpPriorities.get(lpName);
    	return lpIndex == null ? Integer.MAX_VALUE : lpIndex.intValue();
    }

    public abstract boolean isLPPriorityBasedSortingSupported();
    
	/* (non-Javadoc)
	 * @see com.galtaren.broker.aggregate.QuoteAggregatorFactory#preAggregation(java.util.Collection)
	 */
	public abstract void preAggregation(Collection<Quote> quotes);
    
    public abstract boolean isTermCcyAggregationSupported();
    
    public abstract int getMaxTierSize();

    
	/* (non-Javadoc)
	 * @see com.galtaren.broker.aggregate.QuoteAggregatorFactory#getAmountOfBase(double)
	 */
	public double getAmountOfBase(double amountOfVariableCurrency)
	{
		// The conversion divides by midRate, so calculateBestPriceMidRate must have run on current
		// quotes first; it throws IllegalCallException if term currency aggregation is off.
		return getAmountOfBase(amountOfVariableCurrency, getBaseCurrency().getTickValue());
	}
	/* (non-Javadoc)
	 * @see com.galtaren.broker.aggregate.QuoteAggregatorFactory#getAmountOfVariable(double)
	 */
	public double getAmountOfVariable(double amountOfBaseCurrency)
	{
		// The conversion multiplies by midRate, so it has the same precondition and the same
		// exception as getAmountOfBase.
		return getAmountOfVariable(amountOfBaseCurrency, getVariableCurrency().getTickValue());
	}
	
    public abstract double getRequestedSize();

    public abstract double getMinAmountSize();
    
    
    /**
     * A missing best bid gives "", and a missing best offer copies the bid's name. A book with
     * bids only therefore reports the bid LP for both sides, and an empty book reports "" for
     * both.
     */
    public void storeBestPriceLPName(PriceBook aggregatedBook, Product product) {
    	Price bestBid = aggregatedBook.getBestBidPrice();
    	Price bestOffer = aggregatedBook.getBestOfferPrice();
    	
    	bestBidPriceLPName = bestBid == null ? "" : bestBid.getLPName();
    	bestOfferPriceLPName = bestOffer == null ? bestBidPriceLPName : bestOffer.getLPName();
    	
    	// Full rate, amount and LP detail is logged only when both sides exist; otherwise only the
    	// two stored names are logged.
    	if (log.isDebugEnabled()) {        	
	    	if (bestBid != null && bestOffer != null) {
		    	
		    	StringBuilder sb = new StringBuilder(getClass().getName()).append(".storeBestPriceLPName()").append(' ')
		    				.append(bestBid.getRate()).append(' ')
		    				.append(bestBid.getAmount()).append(' ')
		    				.append(bestBid.getLPName()).append(' ')
		    				
		    				.append(bestOffer.getRate()).append(' ')
		    				.append(bestOffer.getAmount()).append(' ')
		    				.append(bestOffer.getLPName());
		    	log.debug(sb.toString());
	    	}
	    	else {
	    	
	    		StringBuilder sb = new StringBuilder(getClass().getName()).append(".storeBestPriceLPName()").append(' ')
	    				.append(bestBidPriceLPName).append(' ')
	    				.append(bestOfferPriceLPName);
	    		log.debug(sb.toString());
	    	}
    	}
    }

    public void storeTopBestPricesLPNames(PriceBook aggregatedBook, Product product) {
    	// This runs first so the single best names are current; the one-tier branch below copies
    	// them.
    	storeBestPriceLPName(aggregatedBook, product);
    	
    	// The number of configured tiers caps how many names each list receives.
    	int requiredSize = product.getConfiguration().getTiers().size();
    	
		bestBidPricesLPNames = bestBidPricesLPNames == null ? new ArrayList<>(requiredSize) : bestBidPricesLPNames;
		bestBidPricesLPNames.clear();
		
		bestOfferPricesLPNames = bestOfferPricesLPNames == null ? new ArrayList<>(requiredSize) : bestOfferPricesLPNames;
		bestOfferPricesLPNames.clear();
		
		// With more than one tier, the bid and offer books are walked in parallel from the top,
		// one price per level.
		if (requiredSize > 1) {
			
			Iterator<Price> bids = aggregatedBook.getBids().iterator();
			Iterator<Price> offers = aggregatedBook.getOffers().iterator();
			
			int idx = 0;
			
			// Pairs are taken while both sides have prices and fewer than requiredSize levels are
			// filled; idx counts the levels filled.
			while(bids.hasNext() && offers.hasNext() && idx != requiredSize) {
				bestBidPricesLPNames.add(bids.next().getLPName());
				
				bestOfferPricesLPNames.add(offers.next().getLPName());
				
				idx++;
			}

			// If the loop stopped short of requiredSize, one side ran out, so at most one of the
			// two loops below adds names. Example: requiredSize 3, 4 bids, 1 offer gives one pair
			// (idx 1), then two more bids, ending with 3 bid names and 1 offer name.
			if (idx != requiredSize) {
				
				while(bids.hasNext() && idx != requiredSize) {
					bestBidPricesLPNames.add(bids.next().getLPName());
					
					idx++;
				}
				
				while(offers.hasNext() && idx != requiredSize) {
					bestOfferPricesLPNames.add(offers.next().getLPName());
					
					idx++;
				}
			}
		}
		else {
			// With one tier, or with none, each list holds exactly one entry: the single best
			// name, which may be "".
			bestBidPricesLPNames.add(bestBidPriceLPName);
			
			bestOfferPricesLPNames.add(bestOfferPriceLPName);
		}
		
    	if (log.isDebugEnabled()) {        	
			StringBuilder sb = new StringBuilder(250).append(getClass().getName()).append(".storeTopBestPricesLPNames()").append(' ')
    				.append(bestBidPricesLPNames).append(' ')
    				.append(bestOfferPricesLPNames);
    		log.debug(sb.toString());
    	}
    }
    
    public String getBestBidPriceLPName() {
    	return bestBidPriceLPName;
    }

    public String getBestOfferPriceLPName() {
    	return bestOfferPriceLPName;
    }
    
    public List<String> getBestBidPricesLPNames() {
    	return bestBidPricesLPNames;
    }

    public List<String> getBestOfferPricesLPNames() {
    	return bestOfferPricesLPNames;
    }
    
	/* (non-Javadoc)
	 * @see com.galtaren.broker.aggregate.QuoteAggregatorFactory#applyRoundingFactorToAmount(double)
	 */
	public abstract double applyRoundingFactorToAmount(double amountInQuoteRateBasis);

	/**
	 * Computes the mid rate from the best active bid and offer rates
	 * across the given quotes.
	 */
	protected void calculateBestPriceMidRate(Collection<Quote> quotes) {
		// Starts at 0 so any active bid is higher; if no bid is active the bid takes the best
		// offer rate.
		double _bidBestRate = 0.0D; 	 	// best bid rate (per FXRate basis) - ignore inactive quotes.
		double _offerBestRate = Double.MAX_VALUE; // best (lowest) offerbased offer rate. 
	 											     // Set to highest possible value to allow initial setting
		
		for (Quote quote: quotes) {
			// Null quotes are skipped. Every other quote needs a price at index 0 on both sides,
			// and a price that is not an FXLegDealingPrice fails the cast with ClassCastException.
			if (quote != null) {
				
				// retrieve top level priced
				FXLegDealingPrice bidDealingPrice = (FXLegDealingPrice)quote.getBidQuotePriceAtIndex(0);
				FXLegDealingPrice offerDealingPrice = (FXLegDealingPrice)quote.getOfferQuotePriceAtIndex(0);
				
				// Inactive prices are ignored, so a quote can count toward one side only.
				if (bidDealingPrice.isActive()) {
					_bidBestRate = bidDealingPrice.getRate() > _bidBestRate ? bidDealingPrice.getRate() : _bidBestRate;
				}
				if (offerDealingPrice.isActive()) {
					_offerBestRate = offerDealingPrice.getRate() < _offerBestRate ? offerDealingPrice.getRate() : _offerBestRate;
				}
			}
		}
		
		// If no active bid was found but an offer was, the bid takes the offer rate; then, if no
		// active offer was found, the offer takes the bid rate. An active bid of exactly 0 counts
		// as no bid. With nothing active, both become 0 and midRate is 0.
		_bidBestRate = _bidBestRate == 0.0D && _offerBestRate != Double.MAX_VALUE ? _offerBestRate : _bidBestRate;
		_offerBestRate = _offerBestRate == Double.MAX_VALUE ? _bidBestRate : _offerBestRate;
		
		// Example: best bid 1.1000 and best offer 1.1004 give (1.1000 + 1.1004) / 2 = 1.1002. With
		// only an offer at 1.2000, both sides are 1.2000 and the mid is 1.2000.
		midRate = MathUtilC.correctFloatingPointsCalculationPrecision((_bidBestRate + _offerBestRate)/2);
	 	if (log.isDebugEnabled()) {        	
			StringBuilder sb = new StringBuilder(200);
			sb.append(this.getClass().getName()).append(".calculateBestPriceMidRate()").append(' ')
				.append(_bidBestRate).append(' ')
				.append(_offerBestRate).append(' ')
				.append(midRate);
	 		log.debug(sb.toString());
	 	}
	}

	private Currency getBaseCurrency() {
		return ccyPair.getBaseCurrency();
	}
	
	private Currency getVariableCurrency() {
		return ccyPair.getVariableCurrency();
	}
	
	private void initializeLPPriorities(Collection<Organization> lps) {
    	// Capacity equals the provider count with load factor 1.0, so filling the map does not
    	// trigger a resize.
    	lpPriorities = new HashMap<>(lps.size(), 1.0F);
    	int priority = 1;
    	
    	for (Organization org: lps) {
    		// Providers are numbered in iteration order from 1. A repeated short name is
    		// overwritten by its later position, and the earlier number goes unused.
    		lpPriorities.put(org.getShortName(), priority++);
    	}
	}

	
	/**
	 * Starts at 0, so the first call to getNextSequenceNumber returns 1.
	 */
	private int sequence = 0;
	private static final int MAX_SEQUENCE = Integer.MAX_VALUE;

	// wraps back to 0 when the maximum is reached
	public int getNextSequenceNumber()
	{
		sequence++;
		// Resetting on reaching Integer.MAX_VALUE stops the counter from overflowing to negative:
		// it returns 1 up to MAX_VALUE - 1, then 0, then 1 again, and never MAX_VALUE itself.
		if (sequence == MAX_SEQUENCE)
		{
		    sequence = 0;
		}
		return sequence;
	}
	
	
	/*
	 * term ccy amount = mid rate * base ccy amount
	 */
	private double getAmountOfVariable(double amountOfBaseCurrency, double tickSize)
	{
		if ( !isTermCcyAggregationSupported() ) {
			throw new IllegalCallException(ERR_MSG_TERM_CCY_AGGREGATION_NOT_SET);
		}
		
		// Example: midRate 1.1002 and 1,000,000 base units give 1,100,200 variable units.
		return midRate * amountOfBaseCurrency;
	}
		
	private double getAmountOfBase(double amountOfVariableCurrency, double tickSize)
	{
		if ( !isTermCcyAggregationSupported() ) {
			throw new IllegalCallException(ERR_MSG_TERM_CCY_AGGREGATION_NOT_SET);
		}

		double amountOfBaseCurrency = 0.0;
		
		// This guard avoids dividing by zero while no mid rate is available; in that case the base
		// amount is reported as 0.
		if (midRate != 0.0) {
			amountOfBaseCurrency = amountOfVariableCurrency / midRate;
		}
		
		return amountOfBaseCurrency;
	}
	
	private boolean isFSR = false;
	/**
	 * @return Returns the isFSR.
	 */
	public boolean isFSR()
	{
		return isFSR;
	}
	/**
	 * @param isFSR The isFSR to set.
	 */
	public void setFSR(boolean isFSR)
	{
		this.isFSR = isFSR;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.broker.aggregate.QuoteAggregatorFactory#doRFSESPMDSESPSpreading()
	 */
	public boolean doRFSESPMDSESPSpreading()
	{
		// The base returns false, so RFSPriceSpreaderC applies and removes spreads unless a
		// subclass overrides this to return true.
		return false;
	}

}
