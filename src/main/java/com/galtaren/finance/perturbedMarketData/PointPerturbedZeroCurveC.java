package com.galtaren.finance.perturbedMarketData;

import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.finance.riskFactor.RiskFactorContext;
import com.galtaren.finance.riskFactor.ZeroRateRiskFactor;
import com.galtaren.finance.scenario.Scenario;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.finance.zeroCurve.ZeroCurvePriceYieldPoint;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.ListIterator;

/**
 *  Implementation of a ZeroCurve based on perturbing another existing
 *  ZeroCurve by bumping the first price / yield point whose maturity is
 *  on or after the tenor of the associated risk factor. Only works on zero
 *  curves that are constructed of a list of zero curve price / yield points.
 *  The perturbation is applied to the zero rates of the original curve, and
 *  the perturbation values between the points are interpolated using the
 *  modifier interpolator.
 *
 *  @see com.galtaren.finance.perturbedMarketData.PerturbedZeroCurveC
 *  @see com.galtaren.finance.perturbedMarketData.PerturbedMarketDataElementC
 *  @see com.galtaren.finance.zeroCurve.ZeroCurve
 *
 */
public class PointPerturbedZeroCurveC extends PerturbedZeroCurveC {
    //
    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------
    //
    /**
     *  Default constructor.
     */
    public PointPerturbedZeroCurveC() {
        super();
    }
    //
    /**
     *  Constructor.
     *
     *  @param aCurve the curve to be perturbed
     *  @param anInterpolator the modifier interpolator
     */
    public PointPerturbedZeroCurveC(ZeroCurve aCurve, Interpolator anInterpolator) {
        super(aCurve, anInterpolator);
    }
    //
    //-----------------------------------------------------------------------
    // Public services
    //-----------------------------------------------------------------------
    //
    public void apply(Scenario aScenario) {
        ListIterator contexts = getRiskFactorContexts();
        IdcDate effectiveDate = getOriginalZeroCurve().getEffectiveDate();
        // refresh the curve points collection before reloading
        // the new point values
        getCurvePointCollection().clear();
        // Only the first risk factor context is used; any further contexts are ignored. With no
        // contexts at all, the interpolator is loaded with an empty set of points.
        if (contexts.hasNext()) {
            RiskFactorContext aContext = (RiskFactorContext) contexts.next();
            // The cast requires a ZeroRateRiskFactor here, whereas the base class casts to
            // ZeroCurveRiskFactor.
            IdcDate aDate = ((ZeroRateRiskFactor) aContext.getRiskFactor()).getTerm().add(effectiveDate);
            int dateInDays = aDate.asDays();
            Iterator pypIterator = getOriginalZeroCurve().getPriceYieldPoints();
            boolean perturbed = false;
            while (pypIterator.hasNext()) {
                ZeroCurvePriceYieldPoint pyp = (ZeroCurvePriceYieldPoint) pypIterator.next();
                // A negative difference means the point matures before the risk factor date.
                // Example: a maturity on day 1400 against a risk factor date on day 1365 gives a
                // difference of 35, so that point is eligible.
                int difference = pyp.getMaturityDate().asDays() - dateInDays;
                double value;
                if (difference < 0) {
                    // Before the risk factor date, all of the
                    // perturbation values will be zero
                    value = 0.0;
                } else {
                    // The first point on or after the risk factor date is
                    // perturbed by the full amount specified
                    // by the risk factor
                    if (!perturbed) {
                        value = aContext.getModifierValue(aScenario);
                        perturbed = true;
                    } else {
                        // All points after the point perturbation are zero
                        value = 0.0;
                    }
                }
                // Every price/yield maturity gets an entry. This way the interpolator returns zero
                // away from the single bumped point instead of extending the bump across the whole
                // curve.
                getCurvePointCollection().put(pyp.getMaturityDate(), value);
            }
        }
        // update the perturbation interpolator for the new values
        modifierInterpolator.setXandYValues(getCurvePointCollection().getDatesAsDays(),
            getCurvePointCollection().getValues());
    }
    //
    /**
     *  Get the perturbed discount factor on the original ZeroCurve.
     *
     *  @param endDate the date to which the discount factor applies
     */
    public double getDiscountFactor(IdcDate endDate) {
        IdcDate effectiveDate = getOriginalZeroCurve().getEffectiveDate();
        // return 1.0 on the effective date of the curve
        if (endDate.equals(effectiveDate)) {
            // The rate conversion below would be degenerate when the begin and end dates coincide,
            // so the effective date returns a discount factor of exactly 1.0 instead.
            return 1.0;
        }
        // utilize the interest rate units of the original, unperturbed curve
        InterestRateUnits interestRateUnits = getOriginalZeroCurve().getInterestRateUnits();
        // get the unperturbed discount factor
        double originalDiscountFactor = getOriginalZeroCurve().getDiscountFactor(endDate);
        // convert the unperturbed discount factor to rate using the interest rate units of the original curve
        double originalZeroRate = interestRateUnits.annualizedRateFromDiscountFactor(originalDiscountFactor, effectiveDate, endDate);
        // get the amount of perturbation from the modifier interpolator
        double modificationValue = getModifierInterpolator().interpolate(endDate.asDays());
        // apply the value modifier type
        double modifiedZeroRate = getModifierType().modify(originalZeroRate, modificationValue);
        // return the modified discount factor calculated using the interest rate units of the original curve
        return interestRateUnits.discountFactorFromAnnualizedRate(modifiedZeroRate, effectiveDate, endDate);
    }
}
