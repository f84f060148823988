package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interpolator.Interpolator;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

/**
 * <code>ZeroRateDiscountFactorInterpolatorC</code> implements the behavior of
 * a DiscountFactorInterpolator that converts discount points to zero rates
 * and computes discount factors by interpolating those zero rates.
 */

public class ZeroRateDiscountFactorInterpolatorC extends
		ZeroCurveDiscountFactorInterpolatorC implements
		ZeroRateDiscountFactorInterpolator {

	protected transient Interpolator interpolator = null;

	// rate units used in zero rating conversions
	protected transient InterestRateUnits interestRateUnits;

	protected transient IdcDate effectiveDate;
	// zero rates keyed by the dates of the curve points
	protected transient DateDoubleCurvePointCollection zeroRatePoints;
	private static final boolean DEBUG = true;

	/**
	 * Constructor for the ZeroRateDiscountFactorInterpolatorC object
	 */
	public ZeroRateDiscountFactorInterpolatorC() {
		initializeZeroRatePoints();
	}

	/**
	 * Add one discount point by converting it to a zero rate and storing it.
	 * Points on or before the effective date get an undefined zero rate.
	 *
	 * @param dt
	 *            com.galtaren.time.IdcDate
	 * @param discount
	 *            double
	 */
	public void addDiscountPoint(IdcDate dt, double discount) {
		// Needs initialize to have set the effective date and interpolator first, or this throws
		// NullPointerException.
		IdcDate baseDate = getEffectiveDate();
		double zeroRate = Double.NaN;
		// Dates on or before the effective date store NaN, because no zero rate exists for zero
		// time.
		if (dt.asDays() <= baseDate.asDays()) { // at start of curve
			basicAddZeroRatePointForZeroRate(dt, zeroRate);
		} else {
			zeroRate = basicAddZeroRateForDiscountPoint(dt, discount);
		}
		// update interpolator
		getInterpolator().addXandY(dt.asDays(), zeroRate);
		// fill an undefined previous zero rate with the new one
		DateDoubleCurvePointCollection tempCollection = getZeroRatePoints();
		// A NaN left at the curve start or by a discount of 1.0 is replaced by the next defined
		// rate. Example: NaN at the effective date, then 0.05 at day +90 gives 0.05 at both dates.
		if (tempCollection.size() > 1) {
			IdcDate previousDate = tempCollection
					.getLastDateOnOrBefore(dt.subtractDays(1));
			// The previous date is the nearest stored date before dt; with more than one point it
			// exists, since only keys before dt are taken.
			double previousRate = ((Double) tempCollection.get(previousDate))
					.doubleValue();
			if (Double.isNaN(previousRate)) {
				tempCollection.put(previousDate, zeroRate);
				getInterpolator().setYforX(previousDate.asDays(), zeroRate);
			}
		}
	}

	/**
	 * Perform or delegate the process of computing the zero rate. This zero has
	 * a new discount point driver. This method may be overridden in subclasses.
	 *
	 * @param dt
	 *            com.galtaren.time.IdcDate
	 * @param discount
	 *            double
	 */
	protected double basicAddZeroRateForDiscountPoint(IdcDate dt, double discount) {
		double newZeroRate = Double.NaN;
		// a discount factor of 1 leaves the rate undefined
		if (discount != 1.0) {
			newZeroRate = computeZeroRateForDiscountPoint(discount,
					getBeginDate(), dt);
		}
		basicAddZeroRatePointForZeroRate(dt, newZeroRate);
		return newZeroRate;
	}

	/**
	 * Perform the process of storing a new zero rate point
	 * 
	 * @param dt
	 *            com.galtaren.time.IdcDate
	 * @param aZeroRateAmount
	 *            double
	 */
	protected void basicAddZeroRatePointForZeroRate(IdcDate dt,
			double aZeroRateAmount) {
		getZeroRatePoints().put(dt, aZeroRateAmount);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galtaren.finance.zeroCurve.ZeroCurveDiscountFactorInterpolatorC#beginAddingDiscountPoints
	 * (com.galtaren.finance.zeroCurve.ZeroCurve)
	 */
	public void beginAddingDiscountPoints(ZeroCurve aZeroCurve) {
		// Both stores are cleared together; if only one were cleared they would hold different
		// points.
		getZeroRatePoints().clear();
		getInterpolator().clearValues();
	}

	/**
	 * Given a zero rate value, compute the corresponding discount using the
	 * stored interestRateUnits.
	 * 
	 * @param rate
	 *            double
	 * @param beginDate
	 *            com.galtaren.time.IdcDate
	 * @param endDate
	 *            com.galtaren.time.IdcDate
	 */
	public double computeDiscountFactorForZeroRate(double rate,
			IdcDate beginDate, IdcDate endDate) {
		return getInterestRateUnits().discountFactorFromAnnualizedRate(rate,
				beginDate, endDate);
	}

	/**
	 * Given a date, compute the interpolated zero rate value.
	 * 
	 * @param dt
	 *            com.galtaren.time.IdcDate
	 */
	public double computeInterpolatedZeroRate(IdcDate dt) {
		return getInterpolator().interpolate(dt.asDays());
	}

	/**
	 * Given a discount point, compute the corresponding zero rate using the
	 * stored interestRateUnits.
	 * 
	 * @param discount
	 *            double
	 * @param beginDate
	 *            com.galtaren.time.IdcDate
	 * @param endDate
	 *            com.galtaren.time.IdcDate
	 */
	protected double computeZeroRateForDiscountPoint(double discount,
			IdcDate beginDate, IdcDate endDate) {
		return getInterestRateUnits().annualizedRateFromDiscountFactor(
				discount, beginDate, endDate);
	}

	// builds the zero rates from the curve's discount points if none were added.
	public void endAddingDiscountPoints(ZeroCurve aZeroCurve) {
		DateDoubleCurvePointCollection tempZeros = getZeroRatePoints();
		// Only when no discount points were added between begin and end are the zero rates rebuilt
		// from the curve.
		if (tempZeros.isEmpty()) {
			initializeZeroRatesFromDiscountPoints(aZeroCurve);
		}
	}

	/**
	 * @param dt
	 *            com.galtaren.time.IdcDate
	 * @return the estimated discount factor for a given date.
	 */
	public double getDiscountFactor(IdcDate dt) {
		IdcDate baseDate = getEffectiveDate();
		double zeroRate = Double.NaN;
		double discountFactor = 1.0;
		// Check for beginning and ending values
		if (dt.asDays() <= baseDate.asDays()) { // at beginning of curve
			discountFactor = 1.0;
		} else if (dt.asDays() > getZeroRatePoints().getLastDate().asDays()) { // beyond
																				// the
																				// last
																				// point
			if (getZeroRatePoints().size() == 2) {
				// special case to handle extrapolation if only one driver
				// point.
				// note the only one key in collection not the same as only one
				// driver point.
				IdcDate firstDate = getZeroRatePoints().getLastDate();
				double firstRate = ((Double) getZeroRatePoints().get(firstDate))
						.doubleValue();
				double firstFraction = getInterestRateUnits().getDayCount()
						.fractionOfYear(baseDate, firstDate);
				double firstDiscountFactor = computeDiscountFactorForZeroRate(
						firstRate, baseDate, firstDate);
				double fractionToDate = getInterestRateUnits().getDayCount()
						.fractionOfYear(baseDate, dt);
				double temp = (fractionToDate / firstFraction)
						* (1.0 / firstDiscountFactor - 1);
				discountFactor = 1.0 / (temp + 1);
			} else if (getZeroRatePoints().size() > 2) {
				zeroRate = computeInterpolatedZeroRate(dt);
				discountFactor = computeDiscountFactorForZeroRate(zeroRate,
						baseDate, dt);
			}
		} else { // interpolate in between points
			zeroRate = computeInterpolatedZeroRate(dt);
			discountFactor = computeDiscountFactorForZeroRate(zeroRate,
					baseDate, dt);
		}
		return discountFactor;
	}

	protected IdcDate getEffectiveDate() {
		return effectiveDate;
	}

	/**
	 * @return com.galtaren.finance.interestRate.InterestRateUnits
	 */
	public com.galtaren.finance.interestRate.InterestRateUnits getInterestRateUnits() {
		return interestRateUnits;
	}

	/**
	 * @return com.galtaren.finance.interpolator.Interpolator
	 */
	public com.galtaren.finance.interpolator.Interpolator getInterpolator() {
		return interpolator;
	}

	/**
	 * Return the session instance. The session instance must include its own
	 * initialized cache objects.
	 * 
	 * @return com.galtaren.finance.calculator.Calculator
	 */
	public Calculator getSessionInstance() {
		ZeroRateDiscountFactorInterpolatorC tempCopy = (ZeroRateDiscountFactorInterpolatorC) super
				.getSessionInstance();
		// Each session copy needs its own zero rate collection, not the one it shares with the
		// original.
		tempCopy.initializeCaches();
		return tempCopy;
	}

	/**
	 * @return com.galtaren.finance.curve.DateDoubleCurvePointCollection
	 */
	public DateDoubleCurvePointCollection getZeroRatePoints() {
		return zeroRatePoints;
	}

	/**
	 * Perform the process of initializing the interpolator in preparation for
	 * it to compute zero rates and yield result values. The initialization
	 * method may be overridden in subclasses, but this must be called first.
	 * 
	 * @param aZeroCurve
	 *            com.galtaren.finance.zeroCurve.ZeroCurve
	 */
	public void initialize(ZeroCurve aZeroCurve) {
		// The superclass setup runs first; the units, interpolator and effective date are then
		// taken from the curve.
		super.initialize(aZeroCurve);
		setInterestRateUnits(aZeroCurve.getInterpolationInterestRateUnits());
		// A session instance of the interpolator is used so that adding values does not change the
		// definition's shared interpolator.
		setInterpolator((Interpolator) aZeroCurve.getZeroCurveDefinition()
				.getInterpolator().getSessionInstance());
		setEffectiveDate(aZeroCurve.getEffectiveDate());
	}

	/**
	 * Reset the cached zero rate points.
	 */
	public void initializeCaches() {
		initializeZeroRatePoints();
	}

	/**
	 * Create a new, empty zero rate point collection.
	 */
	protected void initializeZeroRatePoints() {
		zeroRatePoints = CurveFactory.newDateDoubleCurvePointCollection();
	}

	/**
	 * Fill the empty zero collection based on the given discounts. This uses the
	 * add method to ensure that consistent rules are enforced.
	 * 
	 * @param aZeroCurve
	 *            com.galtaren.finance.zeroCurve.ZeroCurve
	 */
	protected void initializeZeroRatesFromDiscountPoints(ZeroCurve aZeroCurve) {
		DateDoubleCurvePointCollection discountPoints = aZeroCurve
				.getDiscountPoints();
		int[] datesAsDays = discountPoints.getDatesAsDays();
		double[] discountFactors = discountPoints.getValues();
		// Points go through addDiscountPoint, so the NaN and back-fill rules apply as for points
		// added one at a time.
		for (int i = 0; i < datesAsDays.length; ++i) {
			addDiscountPoint(DateTimeFactory.newDate(datesAsDays[i]),
					discountFactors[i]);
		}
	}

	/**
	 * @param aDate
	 *            com.galtaren.time.IdcDate
	 */
	protected void setEffectiveDate(IdcDate aDate) {
		effectiveDate = aDate;
	}

	/**
	 * @param anInterestRateUnits
	 *            com.galtaren.finance.interestRate.InterestRateUnits
	 */
	public void setInterestRateUnits(
			com.galtaren.finance.interestRate.InterestRateUnits anInterestRateUnits) {
		interestRateUnits = anInterestRateUnits;
	}

	/**
	 * @param newInterpolator
	 *            com.galtaren.finance.interpolator.Interpolator
	 */
	public void setInterpolator(
			com.galtaren.finance.interpolator.Interpolator newInterpolator) {
		interpolator = newInterpolator;
	}

	/**
	 * Set the zero rate points and load them into the interpolator.
	 * 
	 * @param aDateDoubleCurvePointCollection
	 *            com.galtaren.finance.curve.DateDoubleCurvePointCollection
	 */
	public void setZeroRatePoints(
			com.galtaren.finance.curve.DateDoubleCurvePointCollection aDateDoubleCurvePointCollection) {
		zeroRatePoints = aDateDoubleCurvePointCollection;
		// Needs the interpolator set first; the interpolator is loaded from the given collection
		// in full.
		getInterpolator().setXandYValues(getZeroRatePoints().getDatesAsDays(),
				getZeroRatePoints().getValues());
	}
}
