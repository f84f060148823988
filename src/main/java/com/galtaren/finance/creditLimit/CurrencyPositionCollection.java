package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.Map;

/**
 * The currency position collection is a collection of currency positions which represents
 * an aggregarted view of the credit utilizations either in release/utilization mode
 * or released pandL mode.
 *
 * Note that this collection is usually transient, and most of the CRUD requirements
 * of this collection is covered by CreditUtilization.
 */
public interface CurrencyPositionCollection {

    /**
     * net receivable position
     */
    public static final int NET_RECEIVABLE = 0;

    /**
     * net payable position
     */
    public static final int NET_PAYABLE = 1;

    /**
     * pandL net receivable position
     */
    public static final int PANDL_NET_RECEIVABLE = 2;

    /**
     * pandL net payable position
     */
    public static final int PANDL_NET_PAYABLE = 3;

    /**
     * net leveraged receivable position
     */
    public static final int NET_LEVERAGED_RECEIVABLE = 4;

    /**
     * net leveraged payable position
     */
    public static final int NET_LEVERAGED_PAYABLE = 5;

    /**
     * Get the base date
     * @return baseDate usually the current IdcDate
     */
    public IdcDate getBaseDate();

    /**
     * set the base date
     * @param baseDate usually the current IdcDate
     */
    public void setBaseDate(IdcDate baseDate);

    /**
     * Gets currency positions map 
     * @return map of base date to a map of currency to currency position
     */
    public Map<IdcDate, Map<String, CurrencyPosition>> getCurrencyPositionsMap();

    /**
     * Sets currencty position map, currency position wil be accessed by 
     * BaseDate to get a map than use currency to get the "CurrencyPosition"
     * @param cps map
     */
    public void setCurrencyPositionsMap(Map<IdcDate, Map<String, CurrencyPosition>> cps);

    /**
     * Checks whether the positions are aggregated as daily with the same begda
     * or plain aggregated from all the cps available in this collection.
     * @return True if daily aggregated.
     */
    public boolean isDailyAggregate();

    /**
     * Sets the aggregation behaviour.
     * @param dailyAggregate True for daily aggregated positions and false for plain 
     * aggregated CurrencyPositions.
     */
    public void setDailyAggregate(boolean dailyAggregate);

    /**
     * @return true if the postions are netted across multiple users, false otherwise
     */
    public boolean isNetting();

    /**
     * Indicates whether the positions are netted across multiple users
     * @param netting
     */
    public void setNetting(boolean netting);

    /**
     * This flag is used to decide if the limit currency positions need to be returned.
     * @return true if positions for currencies matching the user limit currency should be ignored, false otherwise
     */
    public boolean isIgnoreLimitCurrencyPositions();

    /**
     * Indicates whether positions for currencies matching the limit currency should be ignored
     * @param ignoreLimitCurrencyPositions
     */
    public void setIgnoreLimitCurrencyPositions(boolean ignoreLimitCurrencyPositions);

    /**
     * This flag is used to decide if the current date
     * currency positions need to be returned.
     *
     * @return true if positions for the current business date should be ignored,
     * false otherwise.
     */
    public boolean isIgnoreCurrentDatePositions();

    /**
     * Indicates whether positions for the current business date should be
     * ignored.
     *
     * @param ignoreCurrentDatePositions
     */
    public void setIgnoreCurrentDatePositions(boolean ignoreCurrentDatePositions);

    /**
     * Get the pandL flag for this currency position collection.
     * This is set when the pandL needs to be computed.
     * @return true if dailyPanDL need to be computed.
     */
    public boolean isDailyPL();

    /**
     * Set the pandL flag for this currency position collection.
     * This is set when the pandL needs to be computed.
     */
    public void setDailyPL(boolean computePandL);

    /**
     * Add a credit utilization event to this currency position
     * collection.
     * @param cue
     */
    public void addCreditUtilizationEvent(CreditUtilizationEvent cue);

    /**
     * Add a credit utilization event to this currency position
     * collection.
     * @param cue
     * @param overridePriceRate
     */
    public void addCreditUtilizationEvent(CreditUtilizationEvent cue, boolean overridePriceRate);

    /**
     * This method is used to update the existing credit utilization ecent.
     * @param cue the event to be updated
     */
    public void updateCreditUtilizationEvent(CreditUtilizationEvent cue);

    /**
     * This method is used to remove the existing credit utilization ecent.
     * @param cue the event to be removed
     */
    public void removeCreditUtilizationEvent(CreditUtilizationEvent cue);

    /**
     * Add currency amount to this currency positions.
     * @param baseDate
     * @param valueDate
     * @param amt
     * @param cur
     * @param rate
     * @param isBid
     */
    public void addCurrencyAmount(IdcDate baseDate, IdcDate valueDate, double amt, Currency cur, double rate, boolean isBid);

    /**
     * Get the net receivable amount which is equivalent to the net credit posistions.
     * @param limitCurrency the limt currency in which the amount should be converted
     * @param marketDataSet the market data set used to get the market rates
     * @param currencyPriceDateTable the prices by currency
     * @param includeGrossAmounts Each position may have multiple entries for images. If this option is set to true
     * then only the latest entry will be selected.
     * @param isImageRequired whether the image amount should be included
     *
     * @return the net receivable amount.
     */
    public double getNetReceivableAmount(Currency limitCurrency, FXMarketDataSet marketDataSet,
            Map<String, FXPrice> currencyPriceDateTable, boolean includeGrossAmounts, boolean isImageRequired);

    /**
     * This method will be used at the check limits processing to release the credit utilization amount witihn the limt.
     * @param amount the amount -ve value to be released
     * @param rates the limt rates
     * @param limitCurrency the limt currency
     * @param marketDataSet the market data set
     * @param positionBaseDate the date used in market data set
     */
    public void updateNetReceivableLimits(double amount, double[] rates, Currency limitCurrency,
            FXMarketDataSet marketDataSet, IdcDate positionBaseDate, DealingLimitCollection releasedLimits, Map precisionMap, boolean netting);

    /**
     * Sets the limts as -ve dealing limits for the positions excess the limits
     * @return the net receivable dealing limit
     */
    public DealingLimit getNetReceivableDealingLimit(double limit, double[] rates,
            Currency limitCurrency, FXMarketDataSet marketDataSet,
            IdcDate positionBaseDate, Currency baseCurrency, Currency termCurrency, Map precisionMap, boolean netting);

    /**
     * Get the net amount which is equivalent to the credit posistions.
     * Dependeing on the limit rates, exchanges the utilization amount and
     * summ up to get the net amount of limt currency
     * @param limitCurrency the limt currency in which the amount should be converted
     * @param marketDataSet the market data set used to get the market rates
     * @param currencyPriceMap the prices by currency
     * @param includeGrossAmounts Each position may have multiple entries if images are avaialble.
     * If this option is set to true then only the latest entry will be selected.
     * @param isImageRequried whether the image amount should be included
     *
     * @return the net amount.
     */
    public double getNetAmount(Currency limitCurrency, FXMarketDataSet marketDataSet, Map<String, FXPrice> currencyPriceMap,
            boolean includeGrossAmounts, boolean isImageRequried);

    /**
     * Get aggregated net amount for this currecy position.
     *
     * @param limitCurrency The currency of the credit limit.
     * @param marketDataSet The market data set which is used to compute the position excluding image.
     * @param priceTable The prices by currency.
     * @param includeGrossAmounts Each position may have multiple entries for images. If this option is set to true
     * then only the latest entry will be selected.
     * @param isImageRequired A flag whether the image amount should be included in the calculation.
     *
     * @return The aggregated netamount in limit currency terms.
     */
    public double getAggregateNetAmount(Currency limitCurrency, FXMarketDataSet marketDataSet, Map<String, FXPrice> priceTable,
            boolean includeGrossAmounts, boolean isImageRequired);

    /**
     * Get the all the net amounts(gross amount associated with each bid/offer limt side )
     * which is equivalent to the credit posistions.
     * @param limitCurrency the limt currency in which the amount should be converted
     * @param marketDataSet the market data set used to get the market rates
     * @param timeDatePriceRateMap the prices by currency
     * @return the gross amounts of limt currency associated with each bid/offer limt side
     */
    public double[] getNetAmounts(Currency limitCurrency, FXMarketDataSet marketDataSet, Map<String, FXPrice> timeDatePriceRateMap);

    /**
     * This method will be used at the check limits processing to release the credit utilization amount
     * witihn the limt.
     * @param amount -ve value to be released
     * @param rates the limt rates
     * @param limitCurrency the limt currency
     * @param marketDataSet the market data set
     * @param positionBaseDate the date used in market data set
     */
    public void updateNetAmountLimits(double amount, double[] rates,
            Currency limitCurrency, FXMarketDataSet marketDataSet, IdcDate positionBaseDate, DealingLimitCollection releasedLimits, Map precisionMap, boolean netting);

    /**
     * This is the method used to get the net amount dealing limit.
     *
     * @param releasedLimit
     * @param limitCurrency
     * @param marketDataSet 
     * @param positionBaseDate
     * @param baseCurrency
     * @param termCurrency
     * @param precisionMap
     * @param netting
     * @return
     */
    public DealingLimit getNetAmountDealingLimit(double releasedLimit,
            Currency limitCurrency, FXMarketDataSet marketDataSet, IdcDate positionBaseDate,
            Currency baseCurrency, Currency termCurrency, Map precisionMap, boolean netting);

    /**
     * This method is same as 'getNetAmountDealingLimit' 
     * except the price used for netting is set as TTRate of the positions.
     * @param releasedLimit
     * @param limitCurrency
     * @param marketDataSet
     * @param positionBaseDate
     * @param baseCurrency
     * @param termCurrency
     * @param precisionMap
     * @param netting
     * @return
     */
    public DealingLimit getAggregateNetAmountDealingLimit(
            double releasedLimit, Currency limitCurrency,
            FXMarketDataSet marketDataSet, IdcDate positionBaseDate,
            Currency baseCurrency, Currency termCurrency, Map precisionMap, boolean netting);

    /**
     * This method is same as 'updateNetAmountLimits' 
     * except the price used for netting is set as TTRate of the positions.
     * @param amount
     * @param rates
     * @param limitCurrency
     * @param marketDataSet
     * @param positionBaseDate
     * @param releasedLimits
     * @param precisionMap
     * @param netting
     */
    public void updateAggregateNetAmountLimits(double amount, double[] rates,
            Currency limitCurrency, FXMarketDataSet marketDataSet,
            IdcDate positionBaseDate, DealingLimitCollection releasedLimits,
            Map precisionMap, boolean netting);

    /**
     * The credit utilization this collection aggregates; the collection is usually transient and
     * persistence is handled through it.
     */
    public CreditUtilization getCreditUtilization();

    /**
     * Sets the credit utilization that this collection aggregates.
     */
    public void setCreditUtilization(CreditUtilization creditUtilization);

    /**
     * Looks up a position by currency and date. The position map is keyed first by base date and
     * then by a String per currency.
     */
    public CurrencyPosition getCurrencyPosition(Currency ccy, IdcDate date);

    /**
     * Returns the list of positions as a string
     *
     * @return String representation of this currency position collection.
     */
    public String getPositions();
    
    /**
     * Returns the market rates present in the market data
     * 
     * @param marketData the market data used to get the market rates. 
     * @return the market rates as a string
     */
    public String getMarketRates(Map marketData); 
    

    /**
     * Gets the net receivable amount
     * @param limits the rates of the limit currency
     * @param includeGrossAmounts
     * @param isImageRequired
     * @return the net receivable amount
     */
    public double getNetReceivableAmount(double[] limits, boolean includeGrossAmounts, boolean isImageRequired);

    /**
     * Get net amount available with this currency position.
     * @param limits limit bid offer rates
     * @param includeGrossAmounts whether images exist
     * @param isImageRequired whether calculating for img exposure or normal
     * @return aggregated net amount 
     */
    public double getNetAmount(double[] limits, boolean includeGrossAmounts, boolean isImageRequired);

    /**
     * Get aggregated netamount.
     *
     * @param limits The limit rates to use for conversion.
     *
     * @return The aggregated netamount in limit currency terms.
     */
    public double getAggregateNetAmount(double[] limits, boolean includeGrossAmounts, boolean isImageRequired);

    /**
     * Computes profit and loss from the previous net amount and the new net amount
     * in limit currency.
     *
     * @param previousNetAmount the previous net amount
     * @param limitNetAmt the new net amount in limit currency
     * @param isImageRequired if its image required
     * @return the calculated pandL for this position in limit currency.
     */
    public double getProfitAndLoss(double previousNetAmount, double limitNetAmt, boolean isImageRequired);

    /**
     this method retuens the flag applypandl. This is used to check whether the pandL need to applied to this currency position*/
    public abstract boolean isApplyPandL();

    /**
     this method sets the flag applyPandL  of whether the pandl to be applied to this currency position collection
     */
    public abstract void setApplyPandL(boolean applyPandL);

    /**
     * Returns numeric checksums over the positions, so that two states can be compared cheaply.
     */
    public abstract double[] getCurrencyPositionChecksum();

    /**
     * Gets last update time
     * @return last updated time
     */
     long getLastUpdatedTime();

    /**
     * Sets last updated time
     * @param lastUpdatedTime 
     */
     void setLastUpdatedTime(long lastUpdatedTime);

    /**
     * Updates last updated time.
     */
    public void updateLastUpdatedTime();

    /**
     * Rebuilds the position map from the given credit utilization's stored form.
     */
    public void deserializePositionMap(CreditUtilization creditUtilization);

    /**
     * Is using stale data
     *
     * @return true if stale
     */
     boolean isStale();

    /**
     * Sets if this instance is stale
     *
     * @param stale new state of staleness
     */
     void setStale(boolean stale);

    /**
     * The creation time, which stays separate from the last updated time that
     * updateLastUpdatedTime refreshes.
     */
    public long getCreatedTime();

    /**
     * Adds a utilization position to this collection
     * @param id
     * @param currency the currency of this position which is different from the currency in position amount.
     * @param positionAmt
     * @param positionCurrency currency of the position that is different to currency
     * @param markRate
     * @param tTStartDate the date at which this currency position begins
     * @param natDate  the expiry fixing date of this currency position
     * @param limBidRate bid rate in the position currency
     * @param limAskRate  ask rate in the position currency
     * @param isBidSide whether the position is bid or not
     * @param cuType credit utilization type from credit utilization Item Types
     */
    public void addUtilizationEventPosition(String id, Currency currency, double positionAmt, Currency positionCurrency, double markRate, IdcDate tTStartDate, IdcDate natDate, double limBidRate, double limAskRate, boolean isBidSide, char cuType);

    /**
     * Copy the CurrencyPositionCollection
     * @param keepPandL this flag indicates if the PandL positions also needs to be copied
     */
    public CurrencyPositionCollection copy(boolean keepPandL);

    /**
     * Compares the positions of this collection with another collection.
     */
    public abstract boolean isCurrencyPositionsMatch(final CurrencyPositionCollection cpc);
}
