package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.instrument.InstrumentConvention;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.persistence.Dependent;
import com.galtaren.time.IdcDate;

import java.text.DecimalFormat;

/**
 * FXRate defines the interface for an FXRate.  The FXRate must have a
 * currency pair, base currency, variable currency, and the ability to get it's
 * rates and forward points.  Each implementation is required to handle the
 * following conversions:
 *
 * When FXRate's base currency is equal to input currency, return:
 * (1) Amount of variable currency from amount of base currency
 * (2) Amount of base currency from amount of variable currency
 *
 * When FXRate's variable currency is equal to input currency, return:
 * (3) Amount of base currency from amount of variable currency
 * (4) Amount of variable currency from amount of base currency
 *
 * The following mechanics also need to be supported:
 *
 * (a) Once currency pair is set, then base and variable currency is reset to
 * reflect new currency pair.
 * (a) Once base and variable currency is set, then currency pair is reset to
 * reflect new currency pair.
 * (b) currency pair must be set/reset by calling the provided method
 * (c) currency pair string from the convention must match base + variable
 * currency string
 * (d) allow for interest rate inversion
 * (e) spot and forward rates can be set individually or together
 *
 * @see CurrencyPair
 * @see FXRateConvention
 * @see FXRateBasis
 *
 */
public interface FXRate extends Dependent, Comparable {


    /**
    * Returns the CurrencyPair class representing this Rate.
    * @return CurrencyPair
    */
    CurrencyPair getCurrencyPair();

    /**
    * Sets the CurrencyPair class representing this Rate.
    * @param currencyPair - CurrencyPair to be set
    */
    void setCurrencyPair(CurrencyPair currencyPair);


    /**
     * Returns the amount in variable currency corresponding to a base currency amount.
     * @param baseAmt
     * @return double
     */
    double getAmountOfVariable(double baseAmt);


    /**
     * Returns the amount in base currency corresponding to a variable currency amount.
     * @param varAmt
     * @return double
     */
    double getAmountOfBase(double varAmt);


    /**
     * Returns the amount in target currency equal to passed in variable currency.
     * @param srcAmount
     * @param targetCCY - source from which the amount should be derived
     * @return double
     */
    double getAmount(double srcAmount, Currency targetCCY);


    /**
     * Returns the amount in target currency equal to passed in term currency.
     * @param srcAmt
     * @param ic - source from which the amount should be derived
     * @return double
     */
    double getAmount(double srcAmt, InstrumentConvention ic);


    /**
    * Returns the Base currency of the currency pair associated with this Rate.
    *
    * @return Currency
    */
    Currency getBaseCurrency();


    /**
    * Returns the forward points.
    *
    * @return double
    */
    double getForwardPoints();


    /**
    * Returns the spot rate.
    * @return double
    */
    double getSpotRate();


    /**
    * Returns the interest rate.
    *
    * @return double
    */
    double getRate();


    /**
     * Returns the variable currency of the currency pair associated with this Rate.
     * @return Currency
     */
     Currency getVariableCurrency();


    /**
     * Sets the base currency of this rate. By the interface's contract, setting base and variable
     * currency resets the currency pair to match them.
     */
    public void setBaseCurrency(Currency baseCurrency);


    /**
     * Sets the forward points without updating the interest rate via the settlement date.
     */
    void setForwardPoints(double forwardPoints);


    /**
     * Sets the forward points without updating the bid interest rate via the settlement date.
     */
    void setBidForwardPoints(double forwardPoints);


    /**
     * Sets the forward points without updating the offer interest rate via the settlement date.
     */
    void setOfferForwardPoints(double forwardPoints);


    /**
    * Sets the spot rate.
    * @param spotRate
    */
    void setSpotRate(double spotRate);


    /**
    * Sets the bid spot rate.
    * @param bidSpotRate
    */
    void setBidSpotRate(double bidSpotRate);


    /**
    * Sets the offer spot rate.
    * @param offerSpotRate
    */
    void setOfferSpotRate(double offerSpotRate);


    /**
     * Sets the interest rate based on spot date and corresponding forward points.
     *
     * @param rate
     */
    void setRate(double rate);


    /**
     * Sets the interest bid rate based on spot date and corresponding forward points.
     *
     * @param bidRate
     */
    void setBidRate(double bidRate);


    /**
     * Sets the interest offer rate based on spot date and corresponding forward points.
     *
     * @param offerRate
     */
    void setOfferRate(double offerRate);


    /**
     * Sets the variable currency of the currency pair associated with this Rate.
     * @param variableCurrency
     */
    public void setVariableCurrency(Currency variableCurrency);


    /**
     * Returns the rate convention that, together with the rate basis, identifies the market data
     * for this rate.
     */
    FXRateConvention getFXRateConvention();

    /**
     * Sets the rate convention. The contract requires the convention's currency pair string to
     * match base plus variable currency strings.
     */
    void setFXRateConvention(FXRateConvention fxRateConvention);


    /**
     * Returns the rate basis that supplies precisions, pips factor and inversion rules for this
     * rate.
     */
    public FXRateBasis getFXRateBasis();


    /**
     * Sets the FXRateBasis. FXRateBasis is used with FXRateConvention to get at
     * the correct market data identifying information.
     *
     * @param fxra
     * @see FXRateBasis
     */
    public void setFXRateBasis(FXRateBasis fxra);


    /**
     * Returns the rate value, scaled up by pips factor.
     * @return double
     */
    public double getScaledRate();


    /**
     * Sets the rate value, explicitly as scaled up by pips factor.
     */
    void setScaledRate(double scaledRate);


    /**
     * Sets the forward points, scaled up by pips factor.
     * @param forwardPoints double
     */
    void setScaledForwardPoints(double forwardPoints);


    /**
     * Returns the forward points, by bid and offer scaled.
     */
    double getScaledForwardPoints();


    /**
     * Sets the forward pips.
     *
     * @param forwardPips
     */
    void setForwardPips(double forwardPips);


    /**
     * Returns the forward pips set through setForwardPips.
     */
    double getForwardPips();


    /**
     * Returns the spot rate, by bid and offer scaled.
     */
    double getScaledSpotRate();


    /**
     * Sets the spot rate, by bid and offer scaled.
     */
    void setScaledSpotRate(double scaledSpotRate);


    /**
     * Returns the spot points, by bid and offer scaled.
     */
    double getScaledSpotPoints();


    /**
     * Sets the spot points, by bid and offer scaled.
     */
    void setScaledSpotPoints(double spotPoints);


    /**
     * Returns the spot points, by bid and offer scaled.
     * Instead of scaling up, the rate value is rounded.
     */
    double getSpotPoints();


    /**
     * Sets the spot points, by bid and offer scaled.
     */
    void setSpotPoints(double spotPoints);

    /**
     * Tells whether this rate currently holds the inverse of its basis quotation, so callers can
     * choose between normal and inverse precisions and formats.
     */
    boolean isRateInverted();


    /**
     * If configured to allow inverse from this instance, will invert the rate
     * and update all the relevant fields appropriately, including the market
     * data id and convention.
     */
    void invert();

    /**
     * Inverts only the bid side, leaving the offer side as it is.
     */
    void invertBidRate();

    /**
     * Inverts only the offer side, leaving the bid side as it is.
     */
    void invertOfferRate();

    /**
     * If configured to allow inverse from this instance, will invert the rates
     * and update all the relevant fields appropriately, including the market
     * data id and convention.
     *
     */
    void invert(double bidInvertedRate, double offerInvertedRate);


    /**
     * Performs a shallow copy.
     */
    Object clone();

    /**
     * Performs a Copy. Will set the target fx convention to be equal to this fx rates.
     */
    public void copy(FXRate fxRate);


    /**
     * Performs a Copy.
     * @return FXRate new instance
     */
    public FXRate copy();


    /**
     * Rounds forward points by the precision applicable to this Rate
     * @param forwardPoints double
     * @return double
     */
    public double roundPoints(double forwardPoints);


    /**
     * Rounds forward rates by the precision applicable to this Rate
     * @param dForwardRate double
     * @return double
     */
    public double roundForwardRate(double dForwardRate);


    /**
     * Rounds spot rate by the precision applicable to this Rate
     * @param dSpotRate double
     * @return double
     */
    public double roundSpotRate(double dSpotRate);


    /**
     * Returns the Spot Date to be used by this Rate, given the passed in date
     * @param settlementDate IdcDate
     * @return spot IdcDate
     */
    public IdcDate getSpotDate(IdcDate settlementDate);


    /**
     * Returns the DecimalFormat able to be used by this Rate for spot rate,
     * given passed in format
     * @param format Object
     * @return spot DecimalFormat
     */
    public DecimalFormat getSpotRateFormat(Object format);


    /**
     * Returns the DecimalFormat able to be used by this Rate for forward points,
     * given passed in format
     * @param format Object
     * @return spot DecimalFormat
     */
    public DecimalFormat getForwardPointsFormat(Object format);


    /**
     * Returns the DecimalFormat able to be used by this Rate for scaled forward
     * points, given passed in format
     * @param format Object
     * @return spot DecimalFormat
     */
    public DecimalFormat getScaledForwardPointsFormat(Object format);


    /**
     * Returns the DecimalFormat able to be used by this Rate for rate values,
     * given passed in format
     * @param format Object
     * @return spot DecimalFormat
     */
    public DecimalFormat getRateFormat(Object format);


    /**
     * Return a new inverted version of <code>this</code>.
     *
     * @return FXRate
     */
    public FXRate getInverted();


    /**
     * Returns the <code>FXSideRates</code> for this <code>FXRate</code>.
     *
     * @return FXSideRates
     */
    public FXSideRates getSideRates();


    /**
     * Sets the <code>FXSideRates</code> for this <code>FXRate</code>.
     *
     * @param fxSideRates
     */
    public void setSideRates(FXSideRates fxSideRates);


    /**
     * Sets the <code>FXSideRates</code> for this <code>FXRate</code>.
     *
     * @param bidRate
     * @param offerRate
     */
    public void setSideRates(FXRate bidRate, FXRate offerRate);


    /**
     * Calculates the bid and offer rate on this Rate given a FXSideRates.
     *
     * @param sr FXSideRates
     */
    public void calculateRate(FXSideRates sr);

    /**
     * Returns the scale applied to the forward points for presentation.
     * @return int
     */
    int getScaledForwardPointsDecimalPlaces();


    /**
     * Returns the decimal places used by this rate's forward points
     * to derive its forward rate.
     * @return int
     */
    int getForwardPointsDecimalPlaces();


    /**
     * Returns the decimal places used by this rate's spot rate
     * to derive its forward rate.
     * @return int
     */
    int getSpotRateDecimalPlaces();


    /**
     * Returns the decimal places used by this rate's forward rate.
     * @return int
     */
    int getForwardRateDecimalPlaces();


    /**
     * Returns the forward points of this Rate, given a spot rate.
     *
     * @param spotRate double
     * @return double
     */
    public double getForwardPoints(double spotRate);


    /**
     * Returns the forward points, given a spot rate and a forward rate.
     *
     * @param spotRate double
     * @param forwardRate double
     * @return double
     */
    public double getForwardPoints(double spotRate, double forwardRate);


    /**
     * Returns the identifier used to look up this rate's market data. The contract states that
     * inversion updates it along with the convention.
     */
    String getMarketDataId();

    /**
     * Sets the market data identifier. It should stay consistent with the convention and currency
     * pair, since invert relies on them together.
     */
    public void setMarketDataId(String marketDataId);


    /**
     * Returns the market data element this rate was built from or is bound to.
     */
    FXMarketDataElement getFXMarketDataElement();


    /**
     * Sets the market data element backing this rate.
     */
    public void setFXMarketDataElement(FXMarketDataElement fxMarketDataElement);


    /**
     * Returns the big figure portion of this rate.
     * @return double
     */
    double getSpotBigFigure();

    /**
     * Returns the scaled big figure portion of this rate.
     * @return double
     */
    double getScaledSpotBigFigure();


    /**
    * Gets the base spot rate.
    * @return double
    */
    double getBaseSpotRate();

    /**
     * Sets the bid side of the base spot rate, the counterpart of getBaseSpotRate.
     */
    void setBidBaseSpotRate(double bidBaseSpotRate);

    /**
     * Sets the offer side of the base spot rate, the counterpart of getBaseSpotRate.
     */
    void setOfferBaseSpotRate(double offerBaseSpotRate);

    /**
    * Gets the base rate.
    * @return double
    */
    double getBaseRate();

    /**
     * Sets the base rate.
     *
     * @param rate
     */
    void setBaseRate(double rate);


    /**
     * Sets the bid base rate.
     *
     * @param bidRate
     */
    void setBidBaseRate(double bidRate);


    /**
     * Sets the offer base rate.
     *
     * @param offerRate
     */
    void setOfferBaseRate(double offerRate);


    /**
     * Returns the base forward points.
     * @return double
     */
    double getBaseForwardPoints();


    /**
     * Sets the bid base forward points for this rate.
     */
    void setBidBaseForwardPoints(double bidBaseForwardPoints);

    /**
     * Sets the offer base forward points for this rate.
     */
    void setOfferBaseForwardPoints(double offerBaseForwardPoints);


    /**
     * Set the optional mid rate.
     */
    void setMidRate(double midRate);


    /**
     * Set the spot rate field only.
     */
    void setSpotRateField(double spotRate);


    /**
     * Set the forward points field only.
     */
    void setForwardPointsField(double forwardPoints);

    /**
     * Set the rate field only.
     */
    void setRateField(double rate);

    /**
     * Returns a readable text form of the rate, separate from toString.
     */
    String getToString();

}
