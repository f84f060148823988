package com.galtaren.finance.pricing;

import com.galtaren.finance.financialEvent.ContingentPaymentEvent;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentFlowCollection;
import com.galtaren.finance.priceable.Priceable;

/**
 * Provides base implementations of behavior that might be common to most contingent event
 * pricing model implementations
 */

public abstract class ContingentEventPricingModelC extends
    InterestPaymentEventPricingModelC implements ContingentEventPricingModel {

  /**
   * Both indices are fixed when the instance is built, from the superclass count of dependent
   * objectives; they select entries after the superclass's own.
   */
  protected final int RESET_RATE_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives();
  protected final int SUMMED_INTEREST_OBJECTIVE_INDEX = super.getNumberOfDependentPricingObjectives() + 1;

  /**
   * Shared by every instance and created lazily on first use by getBlackSholesCalculator.
   */
  protected static transient BlackSholesOptionCalculator blackSholesCalc;

  /**
 * Checks the type of the priceable and throws an Exception if the priceable type does
 * not match the type of the priceable for which the pricing model is created.
 * @exception PricingModelPriceableMismatchException is thrown if the priceable type does
 * not match pricing model priceable type.
 */

  private ContingentPaymentEvent castToContingentPaymentEvent(Priceable priceable) throws PricingModelPriceableMismatchException {
    ContingentPaymentEvent event = null;
    try {
      // A ClassCastException here is rethrown as a mismatch exception carrying the model and
      // priceable.
      event = (ContingentPaymentEvent) priceable;
    }
    catch (ClassCastException e) {
      throw new PricingModelPriceableMismatchException(e, this, priceable);
    }
    return event;
  }

  /**
   * Compute the delta of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param deltaObjective                The Delta objective to be priced
   * @param pricingSession                Pricing session which may contain market data
   *                                      quotes and curvers, and the valuation date or
   *                                      model assumptions to use for the valuation.
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeDelta(Priceable priceable, PricingObjective deltaObjective,
      PricingSession pricingSession, PriceablePricingResultCache cache) {

    // Throws PricingModelPriceableMismatchException when the priceable is not a
    // ContingentPaymentEvent.
    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    // The result is fetched or created, then bound to the event and initialized before any value
    // is set.
    PricingResult result = cache.getOrCreatePricingResult(deltaObjective);

    result.setPriceable( event);
    result.initialize();

    // NaN stays only if neither branch runs, which the if/else rules out.
    double delta = Double.NaN;

    // Subclasses supply the parameter; a null return makes the calculator call throw
    // NullPointerException.
    OptionPricingParameter optionParam = getOptionPricingParameter(event, pricingSession);

    // Anything that is not a call is priced as a put.
    if (event.isCallOption()) {

      delta = getBlackSholesCalculator().computeCallOptionDelta(optionParam);
    }
    else {

      delta = getBlackSholesCalculator().computePutOptionDelta(optionParam);
    }

    ( (DoublePricingResult) result).setValue(delta);
  }
  /**
   * Compute the implied strike of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param po                            The Implied Strike objective to be priced
   * @param ps                            Pricing session which may contain market data
   *                                      quotes and curvers, and the valuation date or
   *                                      model assumptions to use for the valuation.
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeImpliedStrike(Priceable priceable,
                                 PricingObjective po,
                                 PricingSession ps,
                                 PriceablePricingResultCache cache) {
    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(po);

    result.setPriceable( event);
    result.initialize();

    OptionPricingParameter optionParam = getOptionPricingParameter(event, ps);
    // Target PV of 100 is fixed for the solver regardless of the event.
    optionParam.setExpectedPV(100.0);
    boolean isCall = event.isCallOption();
    double underlyingAmt = event.getUnderlyingAmount();

    // Up to 100 Newton-Raphson iterations to within 1e-7.
    int maxIterNum = 100;
    double allowedError= 1.0e-7;

    // The adapter solves for the strike that reproduces the expected PV for the given underlying
    // amount.
    BlackModelSolverAdapter blackAdapter = NewtonRaphsonAdapterFactory.newBlackModelImpliedStrikeSolverAdapter(optionParam, isCall, underlyingAmt,maxIterNum, allowedError);

    NewtonRaphson newtonRaphsonCalc = PricingModelFactory.newNewtonRaphson();
    // The solver writes its answer into the adapter, read back with getSolution.
    newtonRaphsonCalc.computeSolution(blackAdapter);

    ( (DoublePricingResult) result).setValue(blackAdapter.getSolution());
  }
  /**
   * Compute the implied volatility of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param po                            The Implied Volatility objective to be priced
   * @param ps                            Pricing session which may contain market data
   *                                      quotes and curvers, and the valuation date or
   *                                      model assumptions to use for the valuation.
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeImpliedVolatility(Priceable priceable,
                                 PricingObjective po,
                                 PricingSession ps,
                                 PriceablePricingResultCache cache) {
    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(po);

    result.setPriceable( event);
    result.initialize();

    OptionPricingParameter optionParam = getOptionPricingParameter(event, ps);
    // Same fixed target PV of 100 as the implied strike computation.
    optionParam.setExpectedPV(100.0);
    boolean isCall = event.isCallOption();
    double underlyingAmt = event.getUnderlyingAmount();

    // Implied volatility allows only 50 iterations, half the strike solver's limit.
    int maxIterNum = 50;
    double allowedError=1.0e-7;

    BlackModelSolverAdapter blackAdapter = NewtonRaphsonAdapterFactory.newBlackModelImpliedVolSolverAdapter(optionParam, isCall, underlyingAmt,maxIterNum, allowedError);

    NewtonRaphson newtonRaphsonCalc = PricingModelFactory.newNewtonRaphson();
    newtonRaphsonCalc.computeSolution(blackAdapter);

    ( (DoublePricingResult) result).setValue(blackAdapter.getSolution());
  }

  /**
   * Compute the payment associated with the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * <p>
   * This method will place the payment into the Instrument Flow Collection of the result
   * associated with the given paymentObjective
   *
   * @param priceable                   The priceable to price
   * @param paymentObjective   The Payment objective to compute.
   * @param pricingSession              Pricing session which may contain market data
   *                                    quotes and curvers, and the valuation date or
   *                                    model assumptions to use for the valuation.
   * @param cache                       A cache structure which may be mined for
   *                                    subcomponent pricing computations, and should
   *                                    be decorated with the computed result.
   */

  public void computePayment(Priceable priceable,
                             PricingObjective paymentObjective,
                             PricingSession pricingSession,
                             PriceablePricingResultCache cache) {
    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(paymentObjective);
    result.setPriceable( event);
    result.initialize();
    // The result must be an InstrumentFlowCollectionPricingResult or this cast throws.
    InstrumentFlowCollection payment = ( (InstrumentFlowCollectionPricingResult) result).getInstrumentFlowCollection();

    // Payment is always added as a zero amount in the underlying instrument between the event's
    // counterparties.
    payment.addToNet(0.0,
                     event.getUnderlyingInstrument(),
                     event.getPayingCounterparty(),
                     event.getReceivingCounterparty());
  }
/**
   * Compute the gamma of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param gammaObjective                The Gamma objective to be priced
   * @param pricingSession                Pricing session which may contain market data
   *                                      quotes and curvers, and the valuation date or
   *                                      model assumptions to use for the valuation.
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeGamma(Priceable priceable, PricingObjective gammaObjective,
      PricingSession pricingSession, PriceablePricingResultCache cache) {

    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(gammaObjective);
    result.setPriceable( event);
    result.initialize();

    OptionPricingParameter optionParam = getOptionPricingParameter(event, pricingSession);
    // Gamma is the same for calls and puts, so no branch is needed.
    double gamma = getBlackSholesCalculator().computeGamma(optionParam);

    ( (DoublePricingResult) result).setValue(gamma);

  }

  /**
   * Compute the PV of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * <p>
   * This method will place the PV payment into the Instrument Flow Collection of the result
   * associated with the given pvObjective
   *
   * @param priceable                   The priceable to price
   * @param pvObjective   The PV objective to compute.
   * @param pricingSession              Pricing session which may contain market data
   *                                    quotes and curvers, and the valuation date or
   *                                    model assumptions to use for the valuation.
   * @param cache                       A cache structure which may be mined for
   *                                    subcomponent pricing computations, and should
   *                                    be decorated with the computed result.
   */

  public void computePV(Priceable priceable, PricingObjective pvObjective,
                        PricingSession pricingSession,
                        PriceablePricingResultCache cache) {

    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(pvObjective);
    result.setPriceable(event);
    result.initialize();
    // PV goes into a flow collection, so the objective must create an
    // InstrumentFlowCollectionPricingResult.
    InstrumentFlowCollection pv = ( (InstrumentFlowCollectionPricingResult) result).getInstrumentFlowCollection();

    double optionPrice = Double.NaN;

    OptionPricingParameter optionParam = getOptionPricingParameter(event, pricingSession);

    if (event.isCallOption()) {

      optionPrice = getBlackSholesCalculator().computeCallOptionPrice( optionParam);
    }
    else {

      optionPrice = getBlackSholesCalculator().computePutOptionPrice( optionParam);
    }

    // The unit price is scaled by notional and the conversion factor; for price 0.02, amount
    // 1,000,000 and factor 1.0 the PV is 20,000.
    optionPrice *= event.getUnderlyingAmount()
        * getPVConversionFactor(optionParam);

    // Net amount is booked in the PV instrument between the paying and receiving counterparties.
    pv.addToNet(optionPrice,
                getPVInstrument(event),
                event.getPayingCounterparty(),
                event.getReceivingCounterparty());
  }

  /**
   * Compute the rho of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param rhoObjective                The rho objective to be priced
   * @param pricingSession                Pricing session which may contain market data
   *                                      quotes and curvers, and the valuation date or
   *                                      model assumptions to use for the valuation.
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeRho(Priceable priceable, PricingObjective rhoObjective,
                         PricingSession pricingSession,
                         PriceablePricingResultCache cache) {

    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(rhoObjective);

    result.setPriceable( event);
    result.initialize();

    double rho = Double.NaN;

    OptionPricingParameter optionParam = getOptionPricingParameter(event, pricingSession);

    if (event.isCallOption()) {

      rho = getBlackSholesCalculator().computeRhoForCallOption(optionParam);
    }
    else {

      rho = getBlackSholesCalculator().computeRhoForPutOption(optionParam);
    }

    ( (DoublePricingResult) result).setValue(rho);
  }

  /**
   * Compute the theta of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param thetaObjective                The Theta objective to be priced
   * @param pricingSession                Pricing session which may contain market data
   *                                      quotes and curvers, and the valuation date or
   *                                      model assumptions to use for the valuation.
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeTheta(Priceable priceable, PricingObjective thetaObjective,
                           PricingSession pricingSession,
                           PriceablePricingResultCache cache) {
    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(thetaObjective);
    result.setPriceable( event);
    result.initialize();

    double theta = Double.NaN;

    OptionPricingParameter optionParam = getOptionPricingParameter(event, pricingSession);

    if (event.isCallOption()) {

      theta = getBlackSholesCalculator().computeThetaForCallOption(optionParam);
    }
    else {

      theta = getBlackSholesCalculator().computeThetaForPutOption(optionParam);
    }

    ( (DoublePricingResult) result).setValue(theta);
  }

  /**
   * Compute the vega of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param vegaObjective                 The Vega objective to be priced
   * @param pricingSession                Pricing session which may contain market data
   *                                      quotes and curvers, and the valuation date or
   *                                      model assumptions to use for the valuation.
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeVega(Priceable priceable, PricingObjective vegaObjective,
                          PricingSession pricingSession,
                          PriceablePricingResultCache cache) {
    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);
    PricingResult result = cache.getOrCreatePricingResult(vegaObjective);

    result.setPriceable( event);
    result.initialize();
    OptionPricingParameter optionParam = getOptionPricingParameter(event, pricingSession);
    // Vega is the same for calls and puts.
    double vega=getBlackSholesCalculator().computeVega(optionParam);
    ( (DoublePricingResult) result).setValue(vega);

  }

  /**
   * Compute the volatility of the given priceable, using the financial parameters
   * described by the given pricing session.  The financial parameters are not
   * included as function arguments and should be available through the pricing
   * session.
   * @param priceable                     The priceable to price
   * @param volatilityObjective           The volatiity metric objective to be priced
   * @param pricingSession                Pricing session which may contain market data
   * @param cache                         A cache structure which may be mined for
   *                                      subcomponent pricing computations, and should
   *                                      be decorated with the computed result.
   */

  public void computeVolatility(Priceable priceable,
                                PricingObjective volatilityObjective,
                                PricingSession pricingSession,
                                PriceablePricingResultCache cache) {

    ContingentPaymentEvent event = castToContingentPaymentEvent(priceable);

    PricingResult result = cache.getOrCreatePricingResult(volatilityObjective);

    result.setPriceable( event);
    result.initialize();

    double volatility = Double.NaN;

    OptionPricingParameter optionParam = getOptionPricingParameter(event, pricingSession);

    // Volatility is read straight from the option parameter; no surface lookup happens here.
    volatility = optionParam.getSigma();

    ( (DoublePricingResult) result).setValue(volatility);
  }

  /**
   * Derived classes must implement this method to provide an option pricing parameter
   * for use in the Black Sholes model.
   *
   * @param event         contingent event for which the option pricing parameters are to be provided.
   * @param pricingSession the pricing session containing appropriate market data and valuation assumptions.
   *
   * @return the option pricing parameter object for use in the calculation of the Black Sholes model.
   */

  abstract public OptionPricingParameter getOptionPricingParameter(ContingentPaymentEvent
      event, PricingSession pricingSession);

  /**
   * Provides a mechanism to allow models to compute  conversions from the underlying
   * currency units to the PV currency units. If these are the same, then this default
   * implementattion will be valid, usually will have to be overriden by derived classes.
   *
   * @param param the black scholes option pricing parameter.
   *
   * @return double rate conversion from base currency to PV currency. Default 1.00 because
   *                if they are the same no conversion is needed.
   */
  protected double getPVConversionFactor(OptionPricingParameter param){
      // Default factor of 1 assumes the price is already in PV units.
      return 1.0;
  }

  /**
   * Provides an instrument for which PV is to be computed
   * @param event the event for which to provide the PV insturment
   * @return Instrument the instrument
   */

  protected Instrument getPVInstrument(ContingentPaymentEvent event){

    // By default PV is booked in the settlement instrument.
    return event.getSettlementInstrument();
  }

  protected BlackSholesOptionCalculator getBlackSholesCalculator() {
    // Lazy creation without locking; two threads may each build a calculator before one assignment
    // remains.
    if (blackSholesCalc == null)
      {
        blackSholesCalc = PricingModelFactory.newBlackSholesCalculator();
      }
    return blackSholesCalc;
  }
}
