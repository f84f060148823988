package com.galtaren.finance.pricing;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEvent.ContingentCurrencyPaymentEvent;
import com.galtaren.finance.financialEvent.ContingentPaymentEvent;
import com.galtaren.finance.fxVolatility.FXImpliedVolatilitySurface;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.time.IdcDate;

/**
 *   Currency Option Event Pricing Model Computational Module.
 *
 *   A Computation module is a runtime class that is needed to actually "do the math".  The Computational Module
 *   interface packs up such a computational block so that it can be managed externally e.g. with specific resource consumption control.
 *   A reference to this module is held off of the PricingModel Running Instance.
 */

public class CurrencyOptionEventPricingModelC
    extends ContingentEventPricingModelC implements CurrencyOptionEventPricingModel  {

  /**
 * Provides pre-computed discount factors for the given period, relative to the payment event, instrument and and period.
 *
 * @param startDate           date from which forecasting should begin
 * @param endDate             date on which forecasting should end
 * @param event               payment event whose interest is being forecasted
 * @param currency            instrument for which interest is being forecasted
 * @param pricingSession      the pricing session from which the discount curve will likely be sought.
 *
 * @return                    A discount factor applied on the given date and period, for the payment event, instrument and pricing session.
 */

  protected double calculateDiscountFactor(IdcDate startDate, IdcDate endDate,
                                           ContingentCurrencyPaymentEvent event,
                                           Instrument currency,
                                           PricingSession pricingSession) {

    // Discount curve is chosen per event and instrument by the pricing session.
    ZeroCurve forecastCurve = pricingSession.getDiscountCurve(event, currency);
    double discountFactor = forecastCurve.getForwardDiscountFactor(
        startDate, endDate);

    return discountFactor;
  }
  /**
 * Calculates the date on which the fx spot exchange rate should be observed so as to be used in the calculation of
 * forward rates.
 * @param event the event; not used, the valuation date of the pricing session is returned
 * @param ps the pricing session containing market data and assumptions available for the price determination.
 * @return the IdcDate value at which the spot rate is specified.
 */

  protected IdcDate calcFXSpotDate(ContingentCurrencyPaymentEvent event, PricingSession ps){

    // The event is ignored; spot is always observed on the valuation date.
    IdcDate fxSpotDate = ps.getValuationDate();
    return fxSpotDate;
  }

  /**
 * Acquire the interest rate for the given instrument. This default implementation returns zero.
 *
 * @param event         payment event for which interest is to be forecast
 * @param currency      the instrument for which interest is to be forecast
 * @param dayCount      the day count by which the interest rate shall be reported
 * @param pricingSession the pricing session from which market data shall be sought.
 *
 * @return double the interest rate for the instrument and day count.
 */

  protected double calculateInterestRate(ContingentCurrencyPaymentEvent event,
                                         Instrument currency,
                                         DayCount dayCount,
                                         PricingSession pricingSession) {
    return 0;
  }

  /**
 * Derived Implementations should obtain the appropriate spot rate for the given currency pair
 * from the appropriate rate source. This default implementation returns NaN.
 *
 * @param dealtCurrency   the dealt currency of the pair
 * @param settledCurrency the settled currency of the pair
 * @param pricingSession  the pricing session providing the market data session.
 *
 */

  protected double calculateSpotExchangeRate( Currency dealtCurrency,Currency settledCurrency,
                                             PricingSession pricingSession){

    // The market data session is fetched but not used; the rate stays NaN.
    pricingSession.getMarketDataSession();
    double exchangeRate=Double.NaN;

    return exchangeRate;
  }

  /**
   * Checks the type of the priceable and throws an Exception if the priceable type does
   * not match the type of the priceable for which the pricing model is created.
   * @exception PricingModelPriceableMismatchException is thrown if the priceable type does
   * not match pricing model priceable type.
   */

  private ContingentCurrencyPaymentEvent castToContingentCurrencyPaymentEvent(Priceable priceable) throws PricingModelPriceableMismatchException {
    ContingentCurrencyPaymentEvent event = null;
    try {
      // A wrong priceable type becomes PricingModelPriceableMismatchException.
      event = (ContingentCurrencyPaymentEvent) priceable;
    }
    catch (ClassCastException e) {
      throw new PricingModelPriceableMismatchException(e, this, priceable);
    }
    return event;
  }

  /**
   * Delta is not computed by this model; the cache is left untouched.
   */

  public void computeDelta(Priceable priceable, PricingObjective deltaObjective,
      PricingSession pricingSession, PriceablePricingResultCache cache) {

  }
  /**
   * The forward rate is not computed by this model; the cache is left untouched.
   */

  public void computeForwardRate(Priceable priceable,
                                 PricingObjective po,
                                 PricingSession ps,
                                 PriceablePricingResultCache cache) {
  }

  /**
   * Theta is not computed by this model; the cache is left untouched.
   */

  public void computeTheta(Priceable priceable, PricingObjective thetaObjective,
      PricingSession pricingSession, PriceablePricingResultCache cache) {
  }

  /**
   * Vega is not computed by this model; the cache is left untouched.
   */

  public void computeVega(Priceable priceable, PricingObjective vegaObjective,
      PricingSession pricingSession, PriceablePricingResultCache cache) {
  }

  /**
   *  This is an assumed number of dependent pricing objectives for the InterestEventPaymentModel
   *  that derived models might or might not use. If implementations vary this must be expanded.
   */

  protected int getNumberOfDependentPricingObjectives(){

      // Two more objectives, matching the reset-rate and summed-interest indices.
      return super.getNumberOfDependentPricingObjectives() + 2;
  }

  /**
   * Provides no option pricing parameter; this default implementation returns null.
   *
   * @param evt            contingent event for which the option pricing parameter is sought.
   * @param pricingSession the pricing session.
   *
   * @return null
   **/

  public OptionPricingParameter getOptionPricingParameter( ContingentPaymentEvent evt, PricingSession pricingSession){

    // Inherited PV and Greek computations will fail on this null unless a subclass overrides it.
    return null;

  }

  /**
   * Conversion factor to the PV currency, the inverse of the spot rate of the settlement
   * currency against the underlying currency.
   *
   * @param param         the option pricing parameter.
   * @param evt           contingent currency event providing the currencies.
   * @param ps            the pricing session.
   *
   * @return the inverse of the spot exchange rate.
   **/

  protected double getPVConversionFactor(OptionPricingParameter param, ContingentPaymentEvent evt, PricingSession ps){

      // The cast throws ClassCastException for a non-currency event.
      ContingentCurrencyPaymentEvent event=(ContingentCurrencyPaymentEvent)evt;
      Instrument dealtCcy=event.getUnderlyingInstrument();
      Instrument settledCcy=event.getSettlementInstrument();

      // Passed settled then dealt, the reverse order of the calculateSpotExchangeRate parameters.
      double spotRate = this.calculateSpotExchangeRate((Currency)settledCcy, (Currency)dealtCcy, ps);

      // With the default NaN spot rate this is NaN; a zero rate gives infinity.
      return 1.0/spotRate;
  }

  /**
   * PV is expressed in the underlying instrument of the event.
   */
  protected Instrument getPVInstrument(ContingentPaymentEvent event){
           return event.getUnderlyingInstrument();
  }

  protected PricingObjective getResetRateObjective() {

    // Relies on the dependent objective list holding an entry at this index.
    Object objective = this.getDependentPricingObjectives().get(RESET_RATE_OBJECTIVE_INDEX);
    return (PricingObjective)objective;
  }

  protected PricingObjective getSummedInterestObjective() {

    Object objective = this.getDependentPricingObjectives().get(SUMMED_INTEREST_OBJECTIVE_INDEX);
    return (PricingObjective)objective;
  }

  /**
   * Will return the implied volatility for the given event from the FX implied volatility
   * surface of the pricing session, for the underlying and settlement currencies.
   *
   * @param evt                   the contingent currency payment event
   * @param optionParam           the option pricing parameter used to look up the surface
   * @param pricingSession        the pricing session providing the volatility surface
   *
   * @return                      Returns implied FX volatility for the given event
   **/

  public double getVolatility(ContingentCurrencyPaymentEvent evt,
                                                OptionPricingParameter optionParam, PricingSession pricingSession) {

      // Both instruments are cast to Currency; other instrument types throw.
      FXImpliedVolatilitySurface vSurface = pricingSession.getFXImpliedVolatilitySurface(evt, (Currency)evt.getUnderlyingInstrument(), (Currency)evt.getSettlementInstrument());

      return vSurface.getVolatility(optionParam);
  }

}
