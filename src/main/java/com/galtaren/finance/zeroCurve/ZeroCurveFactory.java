/*
 * Builds the zero-curve objects (curves, spread curves, definitions, curve elements, market data
 * masks, price/yield points, pricing data elements and interpolators) behind a static facade.
 * Every static method except getInstance forwards to the matching underscore-prefixed instance
 * method on the shared current instance, so a subclass installed through setInstance changes what
 * all static callers receive. Most creation goes through overridable hooks: basicNewZeroCurve,
 * initializeZeroCurve, basicNewZeroCurveDefinition, initializeZeroCurveDefinition and
 * newZeroCurveDiscountFactorComputer. The default constant discount factor curve is stored in
 * ConstantDiscountFactorCurveC, not here. initializeDefaultConstantDiscountFactorCurve is what
 * configures that stored curve before getDefaultConstantDiscountFactorCurve reads it.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.CompoundingCalculator;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.swapIndex.ParSwapIndex;
import com.galtaren.util.Factory;

public class ZeroCurveFactory extends Factory {

    /**
     * Static, so it is shared by every caller. Replacing it through setInstance redirects all
     * later static calls, including calls already written against this class.
     */
    protected static ZeroCurveFactory current = new ZeroCurveFactory();

    protected ZeroCurve _defaultConstantDiscountFactorCurve() {
        return ConstantDiscountFactorCurveC.getDefaultConstantDiscountFactorCurve();
    }

    /**
     * Creates a fresh constant discount factor curve and a fresh definition, puts the interpolator
     * and interest-rate units on the definition, then registers the curve as the process-wide
     * default. Unlike _newZeroCurve, this path does not call initializeZeroCurve on the curve it
     * creates.
     */
    public void _initializeDefaultConstantDiscountFactorCurve(CompoundingCalculator aCompoundingCalculator, DayCount aDayCount, ZeroCurveDiscountFactorInterpolator anInterpolator) {
        ZeroCurve aCurve = _newConstantDiscountFactorCurve();
        ZeroCurveDefinition aDefinition = _newZeroCurveDefinition();
        aDefinition.setDiscountFactorInterpolator(anInterpolator);
        // The units combine the given day count and compounding calculator with the literal 1, and
        // are passed as built to the definition.
        aDefinition.setInterestRateUnits(InterestRateFactory.newInterestRateUnits(aDayCount, aCompoundingCalculator, 1));
        aCurve.setZeroCurveDefinition(aDefinition);
        // The definition is attached before the curve is published, so readers of the default
        // never see it without one.
        ConstantDiscountFactorCurveC.setDefaultConstantDiscountFactorCurve(aCurve);
    }

    protected ZeroCurveBuilder _newBootstrapZeroCurveBuilder() {
        return new BootstrapZeroCurveBuilderC();
    }

    protected ZeroCurve _newConstantDiscountFactorCurve() {
        return new ConstantDiscountFactorCurveC();
    }

    protected DiscountFactorCache _newDiscountFactorCache() {
        return new DiscountFactorCacheC();
    }

    protected ZeroCurveDiscountFactorInterpolator _newFlatForwardDiscountFactorInterpolator() {
        return new FlatForwardDiscountFactorInterpolatorC();
    }

    /**
     * The spread curve gets the same definition object as its base curve, not a copy, so later
     * changes to that definition affect both. initializeZeroCurve gives the spread curve its own
     * new discount factor computer. The effective date is copied from the base curve at creation
     * only.
     */
    protected SpreadCurve _newSpreadCurve(ZeroCurve zeroCurve) {
        SpreadCurve spreadCurve = new SpreadCurveC();
        ZeroCurveDefinition zDefn = zeroCurve.getZeroCurveDefinition();
        initializeZeroCurve(spreadCurve);
        spreadCurve.setBaseZeroCurve(zeroCurve);
        spreadCurve.setZeroCurveDefinition(zDefn);
        spreadCurve.setEffectiveDate(zeroCurve.getEffectiveDate());
        return spreadCurve;
    }

    /**
     * Goes through the basicNewZeroCurve and initializeZeroCurve hooks, so a subclass that
     * overrides either changes the curves this returns.
     */
    protected ZeroCurve _newZeroCurve() {
        ZeroCurve zeroCurve = basicNewZeroCurve();
        initializeZeroCurve(zeroCurve);
        return zeroCurve;
    }

    /**
     * This overload builds a ZeroCurveC directly and sets the discount factor computer itself. It
     * bypasses basicNewZeroCurve and initializeZeroCurve, so overrides of those hooks do not reach
     * curves built from a supplied definition.
     */
    protected ZeroCurve _newZeroCurve(ZeroCurveDefinition zeroCurveDefition) {
        ZeroCurve zeroCurve = new ZeroCurveC();
        zeroCurve.setZeroCurveDefinition(zeroCurveDefition);
        zeroCurve.setDiscountFactorComputer(newZeroCurveDiscountFactorComputer());
        return zeroCurve;
    }

    /**
     * Built via basicNewZeroCurveDefinition, then passed to initializeZeroCurveDefinition, which
     * does nothing in this class.
     */
    protected ZeroCurveDefinition _newZeroCurveDefinition() {
        ZeroCurveDefinition zeroCurveDefinition = basicNewZeroCurveDefinition();
        initializeZeroCurveDefinition(zeroCurveDefinition);
        return zeroCurveDefinition;
    }

    protected ZeroCurveDepositFuturesPriceYieldPoint _newZeroCurveDepositFuturesPriceYieldPoint() {
        return new ZeroCurveDepositFuturesPriceYieldPointC();
    }

    /**
     * The three overloads choose the element type from the argument's static type: a deposit
     * futures element, a deposit index element or a par swap element.
     */
    protected ZeroCurveElement _newZeroCurveElement(DepositFuturesInstrumentDefinition aDefinition) {
        ZeroCurveDepositFuturesElement element = new ZeroCurveDepositFuturesElementC();
        element.setDepositFuturesInstrumentDefinition(aDefinition);
        return element;
    }

    protected ZeroCurveElement _newZeroCurveElement(DepositIndex anIndex) {
        ZeroCurveDepositIndexElement element = new ZeroCurveDepositIndexElementC();
        element.setDepositIndex(anIndex);
        return element;
    }

    protected ZeroCurveElement _newZeroCurveElement(ParSwapIndex anIndex) {
        ZeroCurveParSwapIndexElement element = new ZeroCurveParSwapIndexElementC();
        element.setParSwapIndex(anIndex);
        return element;
    }

    protected ZeroCurveMarketDataElementMask _newZeroCurveMarketDataElementMask() {
        return new ZeroCurveMarketDataElementMaskC();
    }

    /**
     * Builds a mask that selects curves like the given one. The mask itself comes from the static
     * factory method, so it is made by the current instance even when this is called on another
     * instance.
     */
    protected ZeroCurveMarketDataElementMask _newZeroCurveMarketDataElementMask(ZeroCurve aZeroCurve) {
        ZeroCurveMarketDataElementMask newMask = newZeroCurveMarketDataElementMask();
        // The classification is copied only when the curve has one, so a null on the curve leaves
        // the new mask's own value in place.
        if (aZeroCurve.getMarketDataElementClassification() != null) {
            newMask.setMarketDataElementClassification(aZeroCurve.getMarketDataElementClassification());
        }
        // Instrument and index classification are copied even when null, and
        // ZeroCurveMarketDataElementMaskC.attributesMatch treats a null criterion as matching any
        // curve.
        newMask.setInstrument(aZeroCurve.getInstrument());
        newMask.setInterestRateIndexClassification(aZeroCurve.getInterestRateIndexClassification());
        return newMask;
    }

    protected ZeroCurvePriceYieldPoint _newZeroCurvePriceYieldPoint() {
        return new ZeroCurvePriceYieldPointC();
    }

    protected ZeroCurveBuilderInstrumentSelector _newZeroCurvePriceYieldPointSelector() {
        return new ZeroCurvePriceYieldPointSelectorC();
    }

    protected ZeroCurvePricingDataElement _newZeroCurvePricingDataElement() {
        return new ZeroCurvePricingDataElementC();
    }

    /**
     * The discount variant sets purpose 1 with a requirement instrument, and the forecast variant
     * below sets purpose 2 with a requirement rate index. These two methods are the only places in
     * this class that set a purpose.
     */
    protected ZeroCurvePricingDataElement _newZeroCurvePricingDataElementForDiscount(Instrument anInstrument) {
        ZeroCurvePricingDataElement dataElement = new ZeroCurvePricingDataElementC();
        dataElement.setPurpose(1);
        dataElement.setRequirementInstrument(anInstrument);
        return dataElement;
    }

    protected ZeroCurvePricingDataElement _newZeroCurvePricingDataElementForForecast(InterestRateIndex anIndex) {
        ZeroCurvePricingDataElement dataElement = new ZeroCurvePricingDataElementC();
        dataElement.setPurpose(2);
        dataElement.setRequirementRateIndex(anIndex);
        return dataElement;
    }

    protected ZeroRateDiscountFactorInterpolator _newZeroRateDiscountFactorInterpolator() {
        return new ZeroRateDiscountFactorInterpolatorC();
    }

    protected ZeroCurve basicNewZeroCurve() {
        return new ZeroCurveC();
    }

    protected ZeroCurveDefinition basicNewZeroCurveDefinition() {
        return new ZeroCurveDefinitionC();
    }

    public static ZeroCurve getDefaultConstantDiscountFactorCurve() {
        return current._defaultConstantDiscountFactorCurve();
    }

    public static ZeroCurveFactory getInstance() {
        return current;
    }

    public static void initializeDefaultConstantDiscountFactorCurve(CompoundingCalculator aCompoundingCalculator, DayCount aDayCount, ZeroCurveDiscountFactorInterpolator anInterpolator) {
        current._initializeDefaultConstantDiscountFactorCurve(aCompoundingCalculator, aDayCount, anInterpolator);
    }

    /**
     * Called by _newZeroCurve and _newSpreadCurve. Each call installs a new computer, so no two
     * curves built here share one.
     */
    protected void initializeZeroCurve(ZeroCurve zeroCurve) {
        zeroCurve.setDiscountFactorComputer(newZeroCurveDiscountFactorComputer());
    }

    /**
     * Empty hook that subclasses may override to prepare each definition made by
     * _newZeroCurveDefinition.
     */
    protected void initializeZeroCurveDefinition(ZeroCurveDefinition zeroCurveDefinition) {
    }

    public static ZeroCurveBuilder newBootstrapZeroCurveBuilder() {
        return current._newBootstrapZeroCurveBuilder();
    }

    public static ZeroCurve newConstantDiscountFactorCurve() {
        return current._newConstantDiscountFactorCurve();
    }

    protected static DiscountFactorCache newDiscountFactorCache() {
        return current._newDiscountFactorCache();
    }

    public static ZeroCurveDiscountFactorInterpolator newFlatForwardDiscountFactorInterpolator() {
        return current._newFlatForwardDiscountFactorInterpolator();
    }

    public static SpreadCurve newSpreadCurve(ZeroCurve zeroCurve) {
        return current._newSpreadCurve(zeroCurve);
    }

    public static ZeroCurve newZeroCurve() {
        return current._newZeroCurve();
    }

    public static ZeroCurve newZeroCurve(ZeroCurveDefinition zeroCurveDefition) {
        return current._newZeroCurve(zeroCurveDefition);
    }

    public static ZeroCurveDefinition newZeroCurveDefinition() {
        return current._newZeroCurveDefinition();
    }

    public static ZeroCurveDepositFuturesPriceYieldPoint newZeroCurveDepositFuturesPriceYieldPoint() {
        return current._newZeroCurveDepositFuturesPriceYieldPoint();
    }

    /**
     * Returns a new instance on each call, which is what keeps computers unshared between curves.
     */
    protected ZeroCurveDiscountFactorComputer newZeroCurveDiscountFactorComputer() {
        ZeroCurveDiscountFactorComputer zeroCurveDiscountFactorComputer = new ZeroCurveDiscountFactorComputerC();
        return zeroCurveDiscountFactorComputer;
    }

    public static ZeroCurveElement newZeroCurveElement(DepositFuturesInstrumentDefinition aDefinition) {
        return current._newZeroCurveElement(aDefinition);
    }

    public static ZeroCurveElement newZeroCurveElement(DepositIndex anIndex) {
        return current._newZeroCurveElement(anIndex);
    }

    public static ZeroCurveElement newZeroCurveElement(ParSwapIndex anIndex) {
        return current._newZeroCurveElement(anIndex);
    }

    public static ZeroCurveMarketDataElementMask newZeroCurveMarketDataElementMask() {
        return current._newZeroCurveMarketDataElementMask();
    }

    public static ZeroCurveMarketDataElementMask newZeroCurveMarketDataElementMask(ZeroCurve aZeroCurve) {
        return current._newZeroCurveMarketDataElementMask(aZeroCurve);
    }

    public static ZeroCurvePriceYieldPoint newZeroCurvePriceYieldPoint() {
        return current._newZeroCurvePriceYieldPoint();
    }

    public static ZeroCurveBuilderInstrumentSelector newZeroCurvePriceYieldPointSelector() {
        return current._newZeroCurvePriceYieldPointSelector();
    }

    public static ZeroCurvePricingDataElement newZeroCurvePricingDataElement() {
        return current._newZeroCurvePricingDataElement();
    }

    public static ZeroCurvePricingDataElement newZeroCurvePricingDataElementForDiscount(Instrument anInstrument) {
        return current._newZeroCurvePricingDataElementForDiscount(anInstrument);
    }

    public static ZeroCurvePricingDataElement newZeroCurvePricingDataElementForForecast(InterestRateIndex anIndex) {
        return current._newZeroCurvePricingDataElementForForecast(anIndex);
    }

    public static ZeroRateDiscountFactorInterpolator newZeroRateDiscountFactorInterpolator() {
        return current._newZeroRateDiscountFactorInterpolator();
    }

    /**
     * An instance method that writes the static field, so it must be called on an existing
     * factory. Later static calls go to the new instance, while the default curve held in
     * ConstantDiscountFactorCurveC stays as it was.
     */
    protected void setInstance(ZeroCurveFactory factoryInstance) {
        current = factoryInstance;
    }
}
