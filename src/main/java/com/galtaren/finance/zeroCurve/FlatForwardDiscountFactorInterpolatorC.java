/*
 * Interpolates discount factors between a zero curve's discount points by keeping one flat forward
 * rate per interval, stored at the interval's end date. initialize must run first to take the
 * curve, its interpolation rate units and effective date. Points then arrive through
 * beginAddingDiscountPoints, addDiscountPoint and endAddingDiscountPoints. If no forwards were
 * stored, endAddingDiscountPoints builds them from the curve's points. getDiscountFactor re-reads
 * the curve's discount points on each call and combines them with the stored forwards.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

public class FlatForwardDiscountFactorInterpolatorC
        extends ZeroCurveDiscountFactorInterpolatorC
        implements ZeroCurveDiscountFactorInterpolator {
    /**
     * These fields are transient, so Java serialization skips them and they are rebuilt through
     * initialize and the adding calls.
     */
    protected transient InterestRateUnits interestRateUnits;
    protected transient DateDoubleCurvePointCollection forwardRatePoints;
    protected transient DateDoubleCurvePointCollection discountPoints;
    protected transient IdcDate effectiveDate;
    protected transient ZeroCurve zeroCurve;

    /**
     * getDiscountFactor returns -1.0 while this is false; the field initializer and initialize set
     * it, both to true.
     */
    protected transient boolean bFlag = true;

    protected final static boolean DEBUG = true;

    public FlatForwardDiscountFactorInterpolatorC() {
        intializeForwardRatePoints();

    }

    /**
     * The forward for the interval ending at aDate is measured from the latest earlier discount
     * point after the effective date. When there is no such point, it is measured from the
     * effective date with factor 1.0.
     */
    public void addDiscountPoint(IdcDate aDate,
                                 double aDiscountFactor) {
        IdcDate firstDate = null;
        double firstValue = 0;
        double flatForward = 0;

        if (getForwardRatePoints().size() == 0) {

            // A first point on or before the effective date leaves a zero forward at the effective
            // date. Otherwise the forward over the ratio DF/1.0 is stored at both ends, e.g.
            // effective day 0 and a day-90 factor of 0.99 use 0.99/1.0 over days 0 to 90.
            if (aDate.asDays() <= getEffectiveDate().asDays()) {
                firstDate = getEffectiveDate();
                flatForward = 0.0;
                getForwardRatePoints().put(firstDate, flatForward);
            } else {
                firstDate = getEffectiveDate();
                firstValue = 1.0;
                flatForward = computeFlatForwardFromDiscountPoints(firstDate,
                        firstValue, aDate, aDiscountFactor);
                getForwardRatePoints().put(firstDate, flatForward);
                getForwardRatePoints().put(aDate, flatForward);
            }
        } else {

            IdcDate tempDate = aDate;
            DateDoubleCurvePointCollection discountPoints = this.getZeroCurve().getDiscountFactorComputer().getDiscountPoints();

            setDiscountPoints(discountPoints);
            // The search looks strictly before aDate, so a point already held for aDate cannot
            // start its own interval. Example: adding day 180 at 0.975 after day 90 at 0.99 uses
            // the ratio 0.975/0.99.
            firstDate = discountPoints.getLastDateOnOrBefore(tempDate.subtractDays(1));
            if (firstDate != null && firstDate.asDays() > getEffectiveDate().asDays()) {
                firstValue = ((Double) discountPoints.get(firstDate)).doubleValue();

            } else {
                firstDate = getEffectiveDate();
                firstValue = 1.0;
            }

            flatForward = computeFlatForwardFromDiscountPoints(firstDate,
                    firstValue, aDate, aDiscountFactor);
            getForwardRatePoints().put(aDate, flatForward);

        }
    }

    protected void basicAddFlatForwardFromDiscountPoints(IdcDate firstDate,
                                                         double firstValue, IdcDate secondDate, double secondValue) {

        double flatForward = computeFlatForwardFromDiscountPoints(firstDate, firstValue, secondDate, secondValue);
        getForwardRatePoints().put(secondDate, flatForward);

    }

    /**
     * Resets the forward rates for a new load; the discount points themselves are read from the
     * curve.
     */
    public void beginAddingDiscountPoints(ZeroCurve aZeroCurve) {
        setZeroCurve(aZeroCurve);
        if (getForwardRatePoints() == null) {
            intializeForwardRatePoints();
        } else {
            getForwardRatePoints().clear();
        }
    }

    protected double computeFlatForwardFromDiscountPoints(IdcDate firstDate,
                                                          double firstValue, IdcDate secondDate, double secondValue) {
        double flatForward = 0;

        // A factor that does not fall gives a zero forward instead of a negative one.
        if (firstValue > secondValue) {
            flatForward = getInterestRateUnits().annualizedRateFromDiscountFactor(
                    secondValue / firstValue, firstDate, secondDate);
        }

        return flatForward;

    }

    /**
     * Falls back to the curve's discount points only when no forward was stored since the last
     * reset.
     */
    public void endAddingDiscountPoints(ZeroCurve aZeroCurve) {
        DateDoubleCurvePointCollection tempForwardRates = getForwardRatePoints();
        if (tempForwardRates.isEmpty()) {
            initializeForwardRatesFromDiscountPoints(aZeroCurve);
        }
    }

    /**
     * Dates on or before the effective date give 1.0. A date between points is backed out from the
     * next point using that interval's forward. A date past the last point extends from the point
     * before it.
     */
    public double getDiscountFactor(IdcDate aDate) {


        if (bFlag == false) {
            return -1.0;
        }

        IdcDate firstDate = null;
        double firstValue = 0;
        double flatForward = 0;
        double discountFactor = 1.0;

        DateDoubleCurvePointCollection tempCollection = this.getZeroCurve().getDiscountFactorComputer().getDiscountPoints();
        setDiscountPoints(tempCollection);

        if (aDate.asDays() <= getEffectiveDate().asDays()) {
            discountFactor = 1.0;
        } else if (aDate.asDays() > getDiscountPoints().getLastDate().asDays()) {
            // With a single point there is no last interval, so the result stays 1.0. Example:
            // points at day 90 (0.99) and day 180 (0.975) give day 200 as 0.99 times the factor
            // for the day-180 forward over days 90 to 200.
            if (getDiscountPoints().size() > 1) {
                IdcDate tempDate = getDiscountPoints().getLastDate();
                firstDate = getDiscountPoints().getLastDateOnOrBefore(tempDate.addDays(-1));

                firstValue = ((Double) getDiscountPoints().get(firstDate)).doubleValue();

                flatForward = ((Double) getForwardRatePoints().get(tempDate)).doubleValue();
                discountFactor =
                        firstValue *
                                getInterestRateUnits().discountFactorFromAnnualizedRate(flatForward, firstDate, aDate);
            }

        } else if (aDate.asDays() == getDiscountPoints().getLastDate().asDays()) {
            IdcDate lastDate = getDiscountPoints().getLastDate();
            discountFactor = ((Double) getDiscountPoints().get(lastDate)).doubleValue();
        } else {
            // Example: with the same points, day 120 gives 0.975 divided by the factor for the
            // day-180 forward over days 120 to 180. A date that is itself a point returns its
            // stored factor unchanged.
            IdcDate lastDate = getDiscountPoints().getFirstDateOnOrAfter(aDate);
            discountFactor = ((Double) getDiscountPoints().get(lastDate)).doubleValue();
            if (lastDate.asDays() != aDate.asDays()) {
                flatForward = ((Double) getForwardRatePoints().get(lastDate)).doubleValue();
                discountFactor /= getInterestRateUnits().discountFactorFromAnnualizedRate(flatForward, aDate, lastDate);
            }
        }

        return discountFactor;
    }

    protected DateDoubleCurvePointCollection getDiscountPoints() {
        return this.discountPoints;
    }

    protected
    IdcDate getEffectiveDate() {
        return this.effectiveDate;
    }

    protected
    DateDoubleCurvePointCollection getForwardRatePoints() {
        return this.forwardRatePoints;
    }

    protected
    InterestRateUnits getInterestRateUnits() {
        return interestRateUnits;
    }

    /**
     * The copy gets its own empty forward rate collection, so rates added through it stay apart
     * from this instance's.
     */
    public Calculator getSessionInstance() {
        FlatForwardDiscountFactorInterpolatorC tempCopy =
                (FlatForwardDiscountFactorInterpolatorC) super.getSessionInstance();
        tempCopy.initializeCaches();
        return tempCopy;
    }

    protected
    ZeroCurve getZeroCurve() {
        return zeroCurve;
    }

    /**
     * Must run before points are added or queried, since both paths read the effective date and
     * rate units set here.
     */
    public void initialize(ZeroCurve aZeroCurve) {
        super.initialize(aZeroCurve);
        setZeroCurve(aZeroCurve);
        setInterestRateUnits(aZeroCurve.getInterpolationInterestRateUnits());
        setEffectiveDate(aZeroCurve.getEffectiveDate());
        bFlag = true;
    }

    public void initializeCaches() {
        intializeForwardRatePoints();
    }

    /**
     * The first point gets a zero forward at its own date, not one anchored at the effective date
     * with 1.0. Each later forward comes from consecutive points and is stored at the later date.
     */
    protected void initializeForwardRatesFromDiscountPoints(ZeroCurve aZeroCurve) {

        DateDoubleCurvePointCollection discountPoints = aZeroCurve.getDiscountFactorComputer().getDiscountPoints();

        setDiscountPoints(discountPoints);
        setZeroCurve(aZeroCurve);

        if (getDiscountPoints().size() == 0) {
            return;
        }

        int[] datesAsDays = getDiscountPoints().getDatesAsDays();
        double[] discountFactors = getDiscountPoints().getValues();

        getForwardRatePoints().put(DateTimeFactory.newDate(datesAsDays[0]), 0.0);

        for (int i = 1; i < datesAsDays.length; i++) {
            basicAddFlatForwardFromDiscountPoints(DateTimeFactory.newDate(datesAsDays[i - 1]),
                    discountFactors[i - 1], DateTimeFactory.newDate(datesAsDays[i]), discountFactors[i]);

        }
    }

    protected void intializeForwardRatePoints() {
        this.forwardRatePoints = CurveFactory.newDateDoubleCurvePointCollection();
    }

    protected
    void setDiscountPoints(DateDoubleCurvePointCollection aDateDoubleCurvePointCollection) {
        discountPoints = aDateDoubleCurvePointCollection;
    }

    protected
    void setEffectiveDate(IdcDate anEffectiveDate) {
        effectiveDate = anEffectiveDate;
    }

    protected
    void setForwardRatePoints(DateDoubleCurvePointCollection aDateDoubleCurvePointCollection) {
        forwardRatePoints = aDateDoubleCurvePointCollection;
    }

    protected
    void setInterestRateUnits(InterestRateUnits anInterestRateUnits) {
        interestRateUnits = anInterestRateUnits;
    }

    protected
    void setZeroCurve(ZeroCurve aZeroCurve) {
        zeroCurve = aZeroCurve;
    }
}
