package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.finance.riskFactor.RiskFactorContext;
import com.galtaren.finance.riskFactor.ZeroCurveRiskFactor;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.finance.zeroCurve.ZeroCurveDefinition;
import com.galtaren.finance.zeroCurve.ZeroCurveDiscountFactorComputer;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *  Implementation of a ZeroCurve based on perturbing another existing
 *  ZeroCurve. This is the most general type of perturbed ZeroCurve.
 *  It perturbs the discount factors of the original curve using an
 *  interpolator. However, the original curve could be any arbitrary
 *  complex curve whose underlying points couldn't normally be accessed -
 *  only the discount factors or related rates. For points-based curve
 *  perturbations, it is possible to achieve more detailed control by
 *  using a PointPerturbedZeroCurve.
 *
 *  @see com.galtaren.finance.perturbedMarketData.PointPerturbedZeroCurveC
 *  @see com.galtaren.finance.perturbedMarketData.PerturbedMarketDataElementC
 *  @see com.galtaren.finance.zeroCurve.ZeroCurve
 *
 */
public class PerturbedZeroCurveC extends PerturbedMarketDataElementC implements PerturbedZeroCurve, ZeroCurve {
    //
    //-----------------------------------------------------------------------
    // Protected attributes
    //-----------------------------------------------------------------------
    //
    protected Interpolator modifierInterpolator;
    /**
     * Lazily created by getCurvePointCollection and never persisted, so after deserialization it
     * starts out null and is rebuilt on first use.
     */
    protected transient DateDoubleCurvePointCollection curvePointCollection;
    //
    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------
    //
    /**
     *  Default constructor.
     */
    public PerturbedZeroCurveC() {
        super();
    }
    //
    /**
     *  Constructor.
     *
     *  @param aCurve the curve to be perturbed
     *  @param anInterpolator the modifier interpolator
     */
    public PerturbedZeroCurveC(ZeroCurve aCurve, Interpolator anInterpolator) {
        super(aCurve);
        this.modifierInterpolator = anInterpolator;
    }
    //
    //-----------------------------------------------------------------------
    // Public services
    //-----------------------------------------------------------------------
    //
    public void addDiscountPoint(IdcDate discountDate, double discountFactor) {
    }
    //
    public void apply(Scenario aScenario) {
        // Each context's risk factor is cast to ZeroCurveRiskFactor, so a context holding any
        // other risk factor type fails here with a ClassCastException.
        ListIterator contexts = getRiskFactorContexts();
        IdcDate effectiveDate = getOriginalZeroCurve().getEffectiveDate();
        // refresh the curve points collection before reloading
        // the new point values
        getCurvePointCollection().clear();
        // Each term is turned into an absolute date from the original curve's effective date. Two
        // contexts whose terms land on the same date end up as a single put on that date.
        while (contexts.hasNext()) {
            RiskFactorContext aContext = (RiskFactorContext) contexts.next();
            // Example: a one-year term on a curve effective on day 1000 gives a date whose asDays
            // is about 1365.
            IdcDate aDate = ((ZeroCurveRiskFactor) aContext.getRiskFactor()).getTerm().add(effectiveDate);
            double value = aContext.getModifierValue(aScenario);
            getCurvePointCollection().put(aDate, value);
        }
        // update the perturbation interpolator for the new values
        modifierInterpolator.setXandYValues(getCurvePointCollection().getDatesAsDays(),
            getCurvePointCollection().getValues());
    }
    //
    public void beginAddingDiscountPoints() {
    }
    //
    public void buildDiscountPoints() {
    }
    //
    public void endAddingDiscountPoints() {
    }
    //
    public FixedInterestRate getAnnualizedForwardRate(IdcDate beginDate, IdcDate endDate) {
        return getAnnualizedForwardRate(beginDate, endDate, getInterestRateUnits());
    }
    //
    public FixedInterestRate getAnnualizedForwardRate(IdcDate beginDate, IdcDate endDate, InterestRateUnits interestRateUnits) {
        double forwardDiscountFactor = getForwardDiscountFactor(beginDate, endDate);
        double annualizedRateAmount = interestRateUnits.annualizedRateFromDiscountFactor(forwardDiscountFactor, beginDate, endDate);
        return InterestRateFactory.newFixedInterestRate(interestRateUnits, annualizedRateAmount);
    }
    //
    public FixedInterestRate getAnnualizedZeroRate(IdcDate endDate) {
        return getAnnualizedZeroRate(endDate, getInterestRateUnits());
    }
    //
    public FixedInterestRate getAnnualizedZeroRate(IdcDate endDate, InterestRateUnits interestRateUnits) {
        // The zero rate is the forward rate measured from the curve's own effective date, which is
        // taken through getEffectiveDate on this element.
        return getAnnualizedForwardRate(getEffectiveDate(), endDate, interestRateUnits);
    }
    //
    protected DateDoubleCurvePointCollection getCurvePointCollection() {
        if (curvePointCollection == null) {
            // initialize the collection if necessary
            initializeCurvePointCollection();
        }
        return curvePointCollection;
    }
    //
    public IdcDate getDateOfLastDiscountPoint() {
        return getOriginalZeroCurve().getDateOfLastDiscountPoint();
    }
    //
    /**
     *  Get the perturbed discount factor by applying the perturbation
     *  on the discount factor of the original, unperturbed curve using
     *  the core modifier type of this curve. Derived classes can override
     *  and apply perturbation directly on rate based on the interest rate
     *  units of their original curve, if desired. However, this requires
     *  coding a custom class because this class implements its particular
     *  interest rate units getter method by delegating to the same method
     *  on the original curve.
     *
     *  @param endDate date to which the curve is perturbed
     */
    public double getDiscountFactor(IdcDate endDate) {
        double originalDiscountFactor = getOriginalZeroCurve().getDiscountFactor(endDate);
        // The interpolator is keyed by day numbers, matching the x values loaded in apply. apply
        // must have run first, otherwise the interpolator has no perturbation points.
        double modificationValue = getModifierInterpolator().interpolate(endDate.asDays());
        // The modifier type is applied to the discount factor itself, not to a rate. Any rate this
        // class returns therefore moves only as a consequence of that discount factor change.
        double modifiedRate = getModifierType().modify(originalDiscountFactor, modificationValue);
        return modifiedRate;
    }
    //
    public ZeroCurveDiscountFactorComputer getDiscountFactorComputer() {
        // Perturbed ZeroCurve does not need its own discount factor computer,
        // use the one from the underlying curve
        return getOriginalZeroCurve().getDiscountFactorComputer();
    }
    //
    public DateDoubleCurvePointCollection getDiscountPoints() {
        // Perturbed ZeroCurve does not need its own discount points collection,
        // use the one from the underlying curve
        return getOriginalZeroCurve().getDiscountPoints();
    }
    //
    public ValueHolderInterface getDiscountPointsHolder() {
        return getOriginalZeroCurve().getDiscountPointsHolder();
    }
    //
    public double getEffectiveRate(IdcDate endDate) {
        // Simple effective rate from the perturbed discount factor. Example: a discount factor of
        // 0.8 gives 1/0.8 - 1 = 0.25.
        return 1.0/getDiscountFactor(endDate) - 1.0;
    }
    //
    public double getForwardDiscountFactor(IdcDate beginDate, IdcDate endDate) {
        double beginDiscountFactor = getDiscountFactor(beginDate);
        double endDiscountFactor = getDiscountFactor(endDate);
        // Ratio of the two perturbed discount factors. Example: 0.90 at the end date over 0.95 at
        // the begin date gives about 0.947. A begin discount factor of 0 would divide by zero.
        return endDiscountFactor/beginDiscountFactor;
    }
    //
    public double getForwardEffectiveRate(IdcDate beginDate, IdcDate endDate) {
        // This is the inverse of the forward discount factor, minus one.
        return (getDiscountFactor(beginDate)/getDiscountFactor(endDate) - 1);
    }
    //
    public double getForwardWealthFactor(IdcDate beginDate, IdcDate endDate) {
        return getDiscountFactor(beginDate)/getDiscountFactor(endDate);
    }
    //
    public Instrument getInstrument() {
        // Perturbed ZeroCurve does not need its own instrument,
        // use the one from the underlying curve
        return getOriginalZeroCurve().getInstrument();
    }
    //
    public InterestRateIndexClassification getInterestRateIndexClassification() {
        // Perturbed ZeroCurve does not need its own interest rate index,
        // use the one from the underlying curve
        return getOriginalZeroCurve().getInterestRateIndexClassification();
    }
    //
    /**
     *  Get interest rate units of underlying curve.
     */
    public InterestRateUnits getInterestRateUnits() {
        // Note that this particular class does not implement custom
        // perturbation based on the particular interest rate units of
        // the underlying curve. Therefore the perturbed curve must use the
        // same rate units as the underlying curve.
        return getOriginalZeroCurve().getInterestRateUnits();
    }
    //
    public InterestRateUnits getInterpolationInterestRateUnits(){
        return getOriginalZeroCurve().getInterpolationInterestRateUnits();
    }
    //
    public Interpolator getModifierInterpolator() {
        return modifierInterpolator;
    }
    //
    public ZeroCurve getOriginalZeroCurve() {
        return (ZeroCurve) getOriginalMarketDataElement();
    }
    //
    public Iterator getPriceYieldPoints() {
        return getOriginalZeroCurve().getPriceYieldPoints();
    }
    //
    public ValueHolderInterface getPriceYieldPointsHolder () {
        return getOriginalZeroCurve().getPriceYieldPointsHolder();
    }
    //
    public double getWealthFactor(IdcDate endDate) {
        return 1.0/getDiscountFactor(endDate);
    }
    //
    public ZeroCurveDefinition getZeroCurveDefinition() {
        return getOriginalZeroCurve().getZeroCurveDefinition();
    }
    //
    //-----------------------------------------------------------------------
    // Protected behaviors
    //-----------------------------------------------------------------------
    //
    protected void initializeCurvePointCollection() {
        this.curvePointCollection = CurveFactory.newDateDoubleCurvePointCollection();
    }
    //
    protected void setCurvePointCollection(DateDoubleCurvePointCollection newValue) {
        this.curvePointCollection = newValue;
    }
    //
    public void setDiscountFactorComputer(ZeroCurveDiscountFactorComputer discountFactorComputer) {
    }
    //
    public void setDiscountPoints(DateDoubleCurvePointCollection discountPoints) {
    }
    //
    public void setInstrument(Instrument instrument) {
    }
    //
    public void setInterestRateIndexClassification(InterestRateIndexClassification interestRateIndexClassification) {
    }
    //
    public void setModifierInterpolator(Interpolator anInterpolator) {
        this.modifierInterpolator = anInterpolator;
    }
    //
    public void setPriceYieldPoints(List priceYieldPoints) {
    }
    //
    public void setZeroCurveDefinition(ZeroCurveDefinition zeroCurveDefinition) {
    }
    //
	public IdcDate getBaseDate() {
		// Always returns null, so callers of this curve must be prepared to handle a null base
		// date.
		return null;
	}
	//
	public IdcDate getCurrentBaseDate() {
		return null;
	}
	//
	public boolean isUnsupported() {
		// This curve always reports itself as unsupported and inactive, whatever its state.
		return true;
	}
	//
	public boolean isInactive() {
		return true;
	}
}
