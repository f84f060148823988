/*
 * Declares the services an aggregator asks of its per-product helper: tier and LP priority
 * lookups, conversion of amounts between base and variable currency, size limits and rounding,
 * recording which LPs supply the best prices, the value date, a sequence counter and several mode
 * flags. In the abstract implementation in this package, the best-price name getters return
 * whatever the two store methods last recorded, so a store call has to come first.
 */
package com.galtaren.broker.aggregate;

import com.galtaren.broker.aggregate.log.AggregationLogger;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.finance.dealing.Quote;

import java.util.Collection;
import java.util.List;

/**
 * 
 * Consolidation of dealing prices from various LPs.
 */
public interface QuoteAggregatorFactory
{
    
    public AggregationLogger getAggregatorLogger();
    
    public int getQuoteTier(String lpName, String lpTier);

    /**
     * In the implementation here, the result is the LP's position in the configured price provider
     * list, starting at 1, and an unknown LP gets Integer.MAX_VALUE.
     */
    public int getLPPriorityIndex(String lpName);
    
    public boolean isLPPriorityBasedSortingSupported();
    
    public void preAggregation(Collection<Quote> quotes) ;
    
	public boolean isTermCcyAggregationSupported();

    public double getAmountOfBase(double amountOfVariableCurrency);
    
    public double getAmountOfVariable(double amountOfBaseCurrency);
    
    public double getRequestedSize();

    public double getMinAmountSize();

    public double getMinQuoteSize();
    
    public double applyRoundingFactorToAmount(double size);

    public void storeBestPriceLPName(PriceBook book, Product product) ;
    
    public void storeTopBestPricesLPNames(PriceBook agregatedPriceBook, Product product) ;
    
    public String getBestBidPriceLPName();
    
    public String getBestOfferPriceLPName();
    
    public List<String> getBestBidPricesLPNames();
    
    public List<String> getBestOfferPricesLPNames();
    
    /**
     * Recomputes the liquidity provision parameters used for pricing.
     */
    public void recomputeLiquidityProvisionParams();
     
    public String getValueDate();
    
    public void setValueDate();
    
    int getNextSequenceNumber();
    
	/**
	 * @return Returns the isFSR.
	 */
	public boolean isFSR();
	/**
	 * @param isFSR The isFSR to set.
	 */
	public void setFSR(boolean isFSR);

    public int getMaxTierSize();
    
    public boolean isFullBookTruncateEnabled();
    
    public Integer getRequestedBidOfferMode();
    
    public boolean doRFSESPMDSESPSpreading();
}
