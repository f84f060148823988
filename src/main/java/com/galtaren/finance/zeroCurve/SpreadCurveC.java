/*
 * Builds this curve's discount points from a base curve's points. At each base date, the spread is
 * added to the base curve's annualized zero rate, and the sum is converted back to a factor from
 * the base curve's effective date with the base curve's rate units. The base curve and spread must
 * be set first. The factors are all computed before any is fed through the begin, add and end
 * calls.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

public class SpreadCurveC
        extends ZeroCurveC
        implements SpreadCurve {
    /**
     * Added directly to each base zero rate amount, e.g. 0.03 plus 0.005 gives 0.035.
     */
    protected double spread;
    protected ZeroCurve baseZeroCurve;

    public SpreadCurveC() {
        super();
    }

    public void buildDiscountPoints() {

        DateDoubleCurvePointCollection discountPoints = this.getBaseZeroCurve().getDiscountPoints();
        int size = discountPoints.size();
        int[] datesAsDays = discountPoints.getDatesAsDays();
        double[] discountFactors = discountPoints.getValues();
        // Index 0 is set to 1.0 with no spread, so the first base point is taken as the curve
        // start. The base curve needs at least one point, or that assignment throws.
        double[] shiftedDiscountFactor = new double[size];

        // Shift each base zero rate by the spread and convert back to a discount factor
        shiftedDiscountFactor[0] = 1.0;
        for (int i = 1; i < size; i++) {
            IdcDate tmpDate = DateTimeFactory.newDate(datesAsDays[i]);
            FixedInterestRate rate = this.getBaseZeroCurve().getAnnualizedZeroRate(tmpDate);
            double newRateAmount = rate.getInterestRateAmount() + this.spread;
            shiftedDiscountFactor[i] = this.getBaseZeroCurve().getInterestRateUnits().discountFactorFromAnnualizedRate(
                    newRateAmount,
                    this.getBaseZeroCurve().getEffectiveDate(),
                    tmpDate);
        }

        // Points are added between beginAddingDiscountPoints and endAddingDiscountPoints, in
        // base-curve date order.
        beginAddingDiscountPoints();
        for (int i = 0; i < size; i++) {
            IdcDate tmpDate = DateTimeFactory.newDate(datesAsDays[i]);
            this.addDiscountPoint(tmpDate, shiftedDiscountFactor[i]);
        }
        endAddingDiscountPoints();

    }

    public ZeroCurve getBaseZeroCurve() {
        return baseZeroCurve;
    }

    public double getSpread() {
        return spread;
    }

    public void setBaseZeroCurve(ZeroCurve aZeroCurve) {
        this.baseZeroCurve = aZeroCurve;
    }

    public void setSpread(double aSpread) {
        spread = aSpread;
    }
}
