/*
 * Builds fresh pricing objects: each protected _new method constructs one concrete implementation,
 * and most objectives, plus the Newton-Raphson solver, also get a short name, while three
 * objectives get a fixed result-cache index. The public static new methods take no arguments and
 * forward to the matching _new method on the shared instance held in current, so callers never
 * name a concrete class. Because current is protected and not final, a subclass that overrides
 * _new methods and is assigned to current changes what every static call returns. Every call
 * constructs a new object, so no product is shared between callers.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.fraTrade.FRAInterestCalculationEventPricingModelC;
import com.galtaren.util.Factory;

/**
 * 
 * <p>
 * Creates a set of concrete pricing models
 * </p>
 */
public class PricingModelFactory extends Factory
{
    /**
     * Current instance of PricingModelFactory.
     */
    protected static PricingModelFactory current = new PricingModelFactory();

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newAccrualObjective()
    {
        // A new instance per call, so configuring it does not affect objectives handed out
        // elsewhere.
        PricingObjective objective = new AccrualObjectiveC();
        // PricingResultC.matches compares objectives by this short name when PricingResultSetC
        // searches its results, so two objectives given the same short name would match each
        // other's results; keep every name here distinct.
        objective.setShortName("Accrual");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newAdditionalPaymentPVObjective()
    {
        PricingObjective objective = new AdditionalPaymentPVObjectiveC();
        // The short name also appears in PricingResultC.toString, for example "Priceable: X;
        // Objective: AddPayPV".
        objective.setShortName("AddPayPV");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.BlackSholesOptionCalculator
     */
    protected BlackSholesOptionCalculator _newBlackSholesCalculator()
    {
        // Unlike the objectives, the calculator is returned without a short name or cache index.
        return new BlackSholesOptionCalculatorC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newComputedInterestObjective()
    {
        PricingObjective objective = new ComputedInterestObjectiveC();
        // Named "Interest", while the summed variant uses "SumIntr", so the two interest
        // objectives never match each other's cached results.
        objective.setShortName("Interest");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.CurrencyOptionEventPricingModel
     */
    protected CurrencyOptionEventPricingModel _newCurrencyOptionEventPricingModel()
    {
        // Event pricing models are returned exactly as constructed; the factory sets no short name
        // or cache index on them.
        return new CurrencyOptionEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newDeltaObjective()
    {
        PricingObjective objective = new DeltaObjectiveC();
        // The objectives Delta, Gamma, Theta, Vega and Rho use their plain names as short names.
        objective.setShortName("Delta");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newDiscountFactorObjective()
    {
        PricingObjective objective = new DiscountFactorObjectiveC();
        // A result lookup keyed on this objective matches any stored result whose objective also
        // reports "DiscFactor".
        objective.setShortName("DiscFactor");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newDPvOfRateObjective()
    {
        PricingObjective objective = new DPvOfRateObjectiveC();
        objective.setShortName("DPvOfRate");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.FinancialEventProducerPricingModel
     */
    protected FinancialEventProducerPricingModel _newFinancialEventProducerPricingModel()
    {
        return new FinancialEventProducerPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newFixedRateObjective()
    {
        PricingObjective objective = new FixedRateObjectiveC();
        objective.setShortName("FixedRate");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newForwardRateObjective()
    {
        PricingObjective objective = new ForwardRateObjectiveC();
        objective.setShortName("FwdRate");
        // Only three objectives get an explicit cache index in this factory: ImplVol 19,
        // ImplStrike 20 and FwdRate 21. PricingObjective describes the index as the objective's
        // place in the cache for a model and priceable pair, so reusing one of these numbers for
        // another objective would point both at the same place.
        objective.setIndexForPricingResultCache(21);
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newGammaObjective()
    {
        PricingObjective objective = new GammaObjectiveC();
        objective.setShortName("Gamma");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newImpliedStrikeObjective()
    {
        PricingObjective objective = new ImpliedStrikeObjectiveC();
        objective.setShortName("ImplStrike");
        // Set after construction, like the other two indices, so the concrete class's own starting
        // index is overwritten.
        objective.setIndexForPricingResultCache(20);
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newImpliedVolatilityObjective()
    {
        PricingObjective objective = new ImpliedVolatilityObjectiveC();
        objective.setShortName("ImplVol");
        // Lowest of the three explicit indices; changing it moves where this objective's result is
        // kept in the cache.
        objective.setIndexForPricingResultCache(19);
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestCalculationEventPricingModel
     */
    protected InterestCalculationEventPricingModel _newInterestCalculationEventPricingModel()
    {
        // The FRA variant built by _newFRAInterestCalculationEventPricingModel has the same
        // declared type, so callers choose between the two only by which factory method they call.
        return new InterestCalculationEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestRateOptionEventPricingModel
     */
    protected InterestRateOptionEventPricingModel _newInterestRateOptionEventPricingModel()
    {
        return new InterestRateOptionEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestPaymentEventPricingModel
     */
    protected InterestPaymentEventPricingModel _newInterestPaymentEventPricingModel()
    {
        return new InterestPaymentEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestRateResetEventPricingModel
     */
    protected InterestRateResetEventPricingModel _newInterestRateResetEventPricingModel()
    {
        return new InterestRateResetEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.NewtonRaphson
     */
    protected NewtonRaphson _newNewtonRaphson()
    {
        NewtonRaphson newtonRaphson = new NewtonRaphsonC();
        // The solver is the only product that is not an objective and still receives a short name
        // here.
        newtonRaphson.setShortName("NRScheme");
        return newtonRaphson;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.OptionPricingParameter
     */
    protected OptionPricingParameter _newOptionPricingParameter()
    {
        // Returned with nothing set by the factory.
        return new OptionPricingParameterC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PaymentEventPricingModel
     */
    protected PaymentEventPricingModel _newPaymentEventPricingModel()
    {
        return new PaymentEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newPaymentObjective()
    {
        PricingObjective objective = new PaymentObjectiveC();
        objective.setShortName("Payment");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PriceablePricingResultCache
     */
    protected PriceablePricingResultCache _newPriceablePricingResultCache()
    {
        // Each call yields a separate cache object, so results stored in one are not visible
        // through another.
        return new PriceablePricingResultCacheC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjectiveEntry
     */
    protected PricingObjectiveEntry _newPricingObjectiveEntry()
    {
        // Returned with no model or objective set; PricingObjectiveEntryC keeps both in value
        // holders, and its index stays 0 until setIndex is called.
        return new PricingObjectiveEntryC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PrincipalPaymentEventPricingModel
     */
    protected PrincipalPaymentEventPricingModel _newPrincipalPaymentEventPricingModel()
    {
        return new PrincipalPaymentEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newPV01Objective()
    {
        PricingObjective objective = new PV01ObjectiveC();
        // "PV01" and "PV" are different strings under Objects.equals, so a PV lookup never returns
        // a PV01 result by name.
        objective.setShortName("PV01");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newPVObjective()
    {
        PricingObjective objective = new PVObjectiveC();
        objective.setShortName("PV");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newResetRateObjective()
    {
        PricingObjective objective = new ResetRateObjectiveC();
        // Distinct from "FixedRate" and "FwdRate", so the three rate objectives never match each
        // other's results.
        objective.setShortName("ResetRate");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newRhoObjective()
    {
        PricingObjective objective = new RhoObjectiveC();
        objective.setShortName("Rho");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newSummedInterestObjective()
    {
        PricingObjective objective = new SummedInterestObjectiveC();
        // Shortened to "SumIntr"; result output shows "Objective: SumIntr".
        objective.setShortName("SumIntr");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newThetaObjective()
    {
        PricingObjective objective = new ThetaObjectiveC();
        objective.setShortName("Theta");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newVegaObjective()
    {
        PricingObjective objective = new VegaObjectiveC();
        objective.setShortName("Vega");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    protected PricingObjective _newVolatilityObjective()
    {
        PricingObjective objective = new VolatilityObjectiveC();
        // Spelled out in full, while the implied variant uses "ImplVol"; both names must stay
        // different for lookups.
        objective.setShortName("Volatility");
        return objective;
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestCalculationEventPricingModel
     */
    protected InterestCalculationEventPricingModel _newFRAInterestCalculationEventPricingModel()
    {
        // The only product whose concrete class comes from the fraTrade package, hence the extra
        // import; it is still handed out under the InterestCalculationEventPricingModel type.
        return new FRAInterestCalculationEventPricingModelC();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newAccrualObjective()
    {
        // Each static method returns whatever current's _new method builds, so naming or indexing
        // done there is already applied when the caller receives the object.
        return current._newAccrualObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newAdditionalPaymentPVObjective()
    {
        return current._newAdditionalPaymentPVObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.BlackSholesOptionCalculator
     */
    public static BlackSholesOptionCalculator newBlackSholesCalculator()
    {
        // With the default factory this is a BlackSholesOptionCalculatorC.
        return current._newBlackSholesCalculator();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newComputedInterestObjective()
    {
        return current._newComputedInterestObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.CurrencyOptionEventPricingModel
     */
    public static CurrencyOptionEventPricingModel newCurrencyOptionEventPricingModel()
    {
        return current._newCurrencyOptionEventPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newDeltaObjective()
    {
        return current._newDeltaObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newDiscountFactorObjective()
    {
        return current._newDiscountFactorObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newDPvOfRateObjective()
    {
        return current._newDPvOfRateObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.FinancialEventProducerPricingModel
     */
    public static FinancialEventProducerPricingModel newFinancialEventProducerPricingModel()
    {
        return current._newFinancialEventProducerPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newFixedRateObjective()
    {
        return current._newFixedRateObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newForwardRateObjective()
    {
        // From the default factory, the returned objective already carries cache index 21.
        return current._newForwardRateObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newGammaObjective()
    {
        return current._newGammaObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newImpliedStrikeObjective()
    {
        // Returns an objective already set to cache index 20 when current is the default factory.
        return current._newImpliedStrikeObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newImpliedVolatilityObjective()
    {
        // Index 19 is already set when this returns from the default factory.
        return current._newImpliedVolatilityObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestCalculationEventPricingModel
     */
    public static InterestCalculationEventPricingModel newInterestCalculationEventPricingModel()
    {
        // Gives the generic model; use newFRAInterestCalculationEventPricingModel for the FRA
        // variant.
        return current._newInterestCalculationEventPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestRateOptionEventPricingModel
     */
    public static InterestRateOptionEventPricingModel newInterestRateOptionEventPricingModel()
    {
        return current._newInterestRateOptionEventPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestPaymentEventPricingModel
     */
    public static InterestPaymentEventPricingModel newInterestPaymentEventPricingModel()
    {
        return current._newInterestPaymentEventPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestRateResetEventPricingModel
     */
    public static InterestRateResetEventPricingModel newInterestRateResetEventPricingModel()
    {
        return current._newInterestRateResetEventPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.NewtonRaphson
     */
    public static NewtonRaphson newNewtonRaphson()
    {
        // The returned solver already has the short name "NRScheme".
        return current._newNewtonRaphson();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.OptionPricingParameter
     */
    public static OptionPricingParameter newOptionPricingParameter()
    {
        return current._newOptionPricingParameter();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PaymentEventPricingModel
     */
    public static PaymentEventPricingModel newPaymentEventPricingModel()
    {
        return current._newPaymentEventPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newPaymentObjective()
    {
        return current._newPaymentObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PriceablePricingResultCache
     */
    public static PriceablePricingResultCache newPriceablePricingResultCache()
    {
        // A new cache on every call; keep the returned object to reuse the results stored in it.
        return current._newPriceablePricingResultCache();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjectiveEntry
     */
    public static PricingObjectiveEntry newPricingObjectiveEntry()
    {
        // The entry comes back unpopulated; set its model, objective and index before use.
        return current._newPricingObjectiveEntry();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PrincipalPaymentEventPricingModel
     */
    public static PrincipalPaymentEventPricingModel newPrincipalPaymentEventPricingModel()
    {
        return current._newPrincipalPaymentEventPricingModel();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newPV01Objective()
    {
        return current._newPV01Objective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newPVObjective()
    {
        return current._newPVObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newResetRateObjective()
    {
        // Returns an objective named "ResetRate", distinct from the event model built by
        // newInterestRateResetEventPricingModel.
        return current._newResetRateObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newRhoObjective()
    {
        return current._newRhoObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newSummedInterestObjective()
    {
        return current._newSummedInterestObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newThetaObjective()
    {
        return current._newThetaObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newVegaObjective()
    {
        return current._newVegaObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.PricingObjective
     */
    public static PricingObjective newVolatilityObjective()
    {
        // Last of the objective builders; like the others it delegates to current, so a replaced
        // factory changes the result.
        return current._newVolatilityObjective();
    }

    /**
     * 
     * @see com.galtaren.finance.pricing.InterestCalculationEventPricingModel
     */
    public static InterestCalculationEventPricingModel newFRAInterestCalculationEventPricingModel()
    {
        // Assigning current a subclass that overrides _newFRAInterestCalculationEventPricingModel
        // changes which FRA model this hands out.
        return current._newFRAInterestCalculationEventPricingModel();
    }
}
