package com.galtaren.netting.model;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.List;

/**
 * This is an Interface class to represent the Netting Trade ReQuest POJO.
 */
public interface NettingTradeRequest {

    /**
     * Format pattern for amounts.
     */
    final String AMOUNT_FORMAT_STRING = "0.00";

    /**
     * @return the sequenceId
     */
    public int getSequenceId();

    /**
     * @return Returns the sequence number
     */
    public String getSequenceNumber();

    /**
     * Sets the sequence number
     * 
     * @param sequenceNumber
     */
    public void setSequenceNumber(String sequenceNumber);

    /**
     * @return the fund name
     */
    public String getFundName();

    /**
     * @return the fund
     */
    public Counterparty getFund();

    /**
     * @param fund the fund to set
     */
    public void setFund(Counterparty fund);

    /**
     * @return the base amount
     */
    public double getBaseAmt();

    /**
     * @param baseAmt the base amount to set
     */
    public void setBaseAmt(double baseAmt);

    /**
     * Returns the absolute value of terms amount
     * 
     * @return absolute value of terms amount.
     */
    public double getTermAmt();

    /**
     * Sets the valus of the absolute term amount
     * 
     * @param termAmt the term amount to set
     */
    public void setTermAmt(double termAmt);

    /**
     * @return the base currency
     */
    public Currency getBaseCurrency();

    /**
     * @param baseCurrency the base currency to set
     */
    public void setBaseCurrency(Currency baseCurrency);

    /**
     * @return the term currency
     */
    public Currency getTermCurrency();

    /**
     * @param termCurrency the term currency to set
     */
    public void setTermCurrency(Currency termCurrency);

    /**
     * @return the currency pair
     */
    public CurrencyPair getCcyPair();

    /**
     * @param ccyPair the currency pair to set
     */
    public void setCcyPair(CurrencyPair ccyPair);

    /**
     * Sets the vehicle currency
     * @param vehicleCcy the vehicle currency
     */
    public void setVehicleCcy(Currency vehicleCcy);

    /**
     * Returns the vehicle currency for the parent POR
     * 
     * @return return vehicle currency for the parent POR
     */
    public Currency getVehicleCcy();

    /**
     * Returns the dealt currency
     * 
     * @return dealt currency
     */
    public Currency getDealtCurrency();

    /**
     * Sets the dealt currency
     * 
     * @param dealtCurrency the dealt currency
     */
    public void setDealtCurrency(Currency dealtCurrency);

    /**
     * Returns the settled currency
     * 
     * @return the settled currency
     */
    public Currency getSettledCurrency();

    /**
     * will set the settled currency to netting por
     * @param settledCurrency Settled currency
     */
    public void setSettledCurrency(Currency settledCurrency);

    /**
     * Returns boolean representing if buying dealt
     * 
     * @return true if buying dealt, false otherwise
     */
    public boolean isBuyingDealt();

    /**
     * This method will repesent if buying base
     * @return true: if buying base; false otherwise.
     */
    public boolean isBuyingBase();

    /**
     * This returns formatted base amount
     * 
     * @return formatted base amount
     */
    public String getBaseAmount();

    /**
     * This returns formatted term amount
     * 
     * @return formatted term amount
     */
    public String getTermAmount();

    /**
     * Returns valueDate of the POR
     * 
     * @return valueDate in long
     */
    public long getValueDate();

    /**
     * Sets the value date for the portfolio trade request
     * 
     * @param valueDate
     */
    public void setValueDate(long valueDate);

    /**
     * @return Returns the value date object.
     */
    public IdcDate getValueDateObj();

    /**
     * @param valueDateObj The value date object to set.
     */
    public void setValueDateObj(IdcDate valueDateObj);

    /**
     * This will return CreditCounterparty
     * 
     * @return credit counterparty
     */
    public Organization getCreditCounterparty();

    /**
     * This will return give up CreditCounterparty
     * 
     * @return credit counterparty
     */
    public Organization getGiveUpCreditCounterparty();

    /**
     * This will set give up CreditCounterparty
     * 
     * @param orgC the give up credit counterparty
     */
    public void setGiveUpCreditCounterparty(Organization orgC);

    /**
     * @return the available credit limit
     */
    public Double getAvailableCreditLimit();

    /**
     * @param availableLimit to be set.
     */
    public void setAvailableCreditLimit(Double availableLimit);

    /**
     * @return the formatted available credit limit
     */
    public String getAvailableCreditLimitFormattedAmount();

    /**
     * @return whether credit is available
     */
    public boolean isCreditAvailable();

    /**
     * @param creditAvailable whether credit is available
     */
    public void setCreditAvailable(boolean creditAvailable);

    /**
     * @return the execution rate
     */
    public double getExecutionRate();

    /**
     * Sets the execution rate for this POR.
     * 
     * @param executionRate
     */
    public void setExecutionRate(double executionRate);

    /**
     * Returns the formatted executed rate.
     * 
     * @return the formatted executed rate
     */
    public String getFormattedExecutedRate();

    /**
     * @return executed : netted rate
     */
    public double getNettedRate();

    /**
     * @param nettedRate the netted rate to set
     */
    public void setNettedRate(double nettedRate);

    /**
     * @return Returns the formatted netted rate.
     */
    public String getFormattedNettedRate();

    /**
     * @return tradeRate
     */
    public double getTradeRate();

    /**
     * @param tradeRate the trade rate to set
     */
    public void setTradeRate(double tradeRate);

    /**
     * @return spotRate
     */
    public double getSpotRate();

    /**
     * @param spotRate the spot rate to be set
     */
    public void setSpotRate(double spotRate);

    /**
     * @return Returns the formatted trade rate.
     */
    public String getFormattedTradeRate();

    /**
     * @return the reporting currency
     */
    public Currency getReportingCurrency();

    /**
     * @param reportingCurrency the reporting currency to set
     */
    public void setReportingCurrency(Currency reportingCurrency);

    /**
     * @return whether this request is excluded
     */
    public boolean isExcluded();

    /**
     * @param excluded whether this request is excluded
     */
    public void setExcluded(boolean excluded);

    /**
     * Returns if rate is available
     * 
     * @return true if rate available, false otherwise
     */
    public boolean isRateAvailable();

    /**
     * Sets the rate availability flag for this POR
     * @param rateAvailable
     */
    public void setRateAvailable(boolean rateAvailable);

    /**
     * Adds the conversion currency pair for reporting
     * 
     * @param currencyPair
     */
    public void addCurrencyPair(CurrencyPair currencyPair);

    /**
     * @return the conversion currency pairs
     */
    public List<CurrencyPair> getCurrencyPairs();

    /**
     * @return netting order
     */
    public NettingPortfolio getNettingPortfolio();

    /**
     * @param nettingPortfolio the netting portfolio to set
     */
    public void setNettingPortfolio(NettingPortfolio nettingPortfolio);

    /**
     * @param buyingBase whether buying base
     */
    public void setBuyingBase(boolean buyingBase);

    /**
     * @param buyingDealt
     */
    public void setBuyingDealt(boolean buyingDealt);

    /**
     * @param sequenceId the sequenceId to set
     */
    public void setSequenceId(int sequenceId);

    /**
     * This method will return request Id of the Fix Request
     * @return String request Id
     */
    public String getExternalRequestId();

    /**
     * This method will set request Id of the Selected Fix Request
     * @param externalRequestId request Id
     */
    public void setExternalRequestId(String externalRequestId);

    /**
     * Sets a childTradeRequest for the tradesplit whose id can be used to return it.
     * 
     * @param tradeLeg The trade leg to add
     */
    public void addTradeLeg(TradeRequestLeg tradeLeg);

    /**
     * Returns a all the trade legs
     * 
     * @return a collection of trade requests
     */
    public Collection<TradeRequestLeg> getTradeLegs();

    /**
     * Returns the childTradeRequest for a given leg matching the id.
     * 
     * @param tradeLegId The id of the trade split child trade request
     * @return Returns the childTradeRequest matching a given id
     */
    public TradeRequestLeg getTradeLegs(String tradeLegId);

    /**
     * Sets the trade legs (Child trade requests).
     * @param tradeLegs The trade legs (Child trade requests).
     */
    public void setTradeLegs(Collection<TradeRequestLeg> tradeLegs);

    /**
     * This method will return the trade classification for the FX Revenue.
     * @see {@link TradeClassification}.
     * @return tradeClassification for FX Revenue.
     */
    public TradeClassification getTradeClassification();

    /**
     * This method will set the trade classification for the FX Revenue.
     * @see {@link TradeClassification}.
     * @param tradeClassification for FX Revenue.
     */
    public void setTradeClassification(TradeClassification tradeClassification);

    /**
     * @return tradeId of this trade request.
     */
    public String getTradeId();

    /**
     * @param tradeId set on the netted trade request.
     */
    public void setTradeId(String tradeId);

    /**
     * @return the sourceType
     */
    public int getSourceType();

    /**
     * @param sourceType the sourceType to set
     */
    public void setSourceType(int sourceType);

    /**
     * Enum defines different source types for requests for a particular POR.
     */
    enum SourceType {

        /**
         * USing CSV as the source type.
         */
        CSV(1),

        /**
         * USing FIX TCP Gateway as the source type.
         */
        FIX(2),

        /**
         * Using API integration as source type.
         */
        API(3);

        /**
         * The id for the source type.
         */
        private int id;

        /**
         * Parameterized constructor.
         * @param id set the id for the source type.
         */
        SourceType(int id) {
            // These ids are the integer codes carried by get/setSourceType. The enum order does
            // not define them, so a reorder keeps CSV=1, FIX=2 and API=3.
            this.id = id;
        }

        /**
         * @return the id for the source type.
         */
        public int getId() {
            // An int value with no matching constant has no lookup here. Callers mapping the int
            // back to a SourceType must handle unknown values themselves.
            return this.id;
        }
    };
}
