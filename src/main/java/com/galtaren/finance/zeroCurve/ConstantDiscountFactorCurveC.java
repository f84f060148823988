package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Vector;

/**
 * <p> Implementation utility for a ZeroCurve where the discount factor is a constant.
 * Typically, a constant value of 1.0 indicates risk free pricing under which zero rates are constant
 * for all maturities. </p>
 *
 * <p> In this non-static implementation, service methods are implemented to return the fixed discount factor or
 * any rate calculation based on a fixed discount factor. This implementation can therefore be used
 an individual component of the static default discounted curve for application use. </p>
 *
 * @see ZeroCurve
 * @see ZeroCurveC
 * @see CurveFactory
 *
 */
public class ConstantDiscountFactorCurveC extends ZeroCurveC {
	
    /**
     * The default value of 1.0 means there is no discounting, which corresponds to a zero rate of
     * 0.
     */
    private double constantDiscountFactor = 1.0;
	/**
	 * This is a shared static that setDefaultConstantDiscountFactorCurve sets; it stays null until
	 * something sets it.
	 */
	private static ZeroCurve defaultConstantDiscountFactorCurve;

	/**
	 * Create a new ConstantDiscountFactorCurve with the default value of 1.0.
	 */
	public ConstantDiscountFactorCurveC() {
		super();
	}

	/**
	 * Create a new Constant Discount Factor Curve with a value specified.
	 * @param newConstantDiscountFactor Value for the constant discount
	 * factor
	 */
	public ConstantDiscountFactorCurveC(double newConstantDiscountFactor) {
		super();
		this.constantDiscountFactor = newConstantDiscountFactor;
	}

	/**
	 * Return the constant Discount Factor for this Curve.
	 * @return The Constant Discount Factor expected as a value
	 */
	public double getConstantDiscountFactor() {
		return this.constantDiscountFactor;
	}

	/**
	 * Return the single ZeroCurve that is used as a risk-neutral pricing
	 * method. The implementation of such a ZeroCurve is therefore
	 * non-persistent and singular. Whatever ZeroCurve has been set as
	 * the default value shall be returned.
	 *
	 * @return Default risk-neutral discount curve
	 *
	 * @see #setDefaultConstantDiscountFactorCurve(ZeroCurve)
	 */
	public static ZeroCurve getDefaultConstantDiscountFactorCurve() {
		return defaultConstantDiscountFactorCurve;
	}

	/**
	 * Returns the discount factor from this ZERO curve.  The implementation
	 * of this interface for default curves always returns a constant
	 * discount factor of 1 (implying a zero rate of 0).  The implementation
	 * here returns a user defined value.  The value is 1 by default.
	 * @param endDate IdcDate where the discount factor is needed.
	 * @return double representing the discount factor for the date specified.
	 * @see #setConstantDiscountFactor(double)
	 */
	public double getDiscountFactor(IdcDate endDate) {
		// The date is ignored, so every date gets the same factor. Any value other than 1 implies
		// a rate that varies with the length of the period.
		return this.constantDiscountFactor;
	}

	/**
	 * Return the discount points of this ZERO curve.  The implementation of
	 * this interface for default curves always returns points indicating
	 * a constant discount factor of 1. In terms of zero rates, it represents
	 * the condition of risk free pricing. <br>
	 * The implementation here returns the one point on the curve with the
	 * date of getEffectiveDate() and the constant discount factor (1.0 by default)
	 * @return a DateDoubleCurvePointCollection containing only one discount factor point
	 * for the decount curve effective date and the constant disount factor
	 */
	public DateDoubleCurvePointCollection getDiscountPoints() {
		// A new collection is built on every call, so changes made to it are not kept by the
		// curve.
		DateDoubleCurvePointCollection iddcpc = CurveFactory.newDateDoubleCurvePointCollection();
		Vector dpVector = new Vector(1);
		// The single point uses constantDiscountFactor, so these points agree with
		// getDiscountFactor.
		dpVector.addElement(CurveFactory.newDateDoubleCurvePoint(this.getEffectiveDate().asDays(), this.constantDiscountFactor, null));
		iddcpc.initializeFromVectorDateDoubleCurvePersistencePoints(dpVector);
		return iddcpc;
	}

	/**
	 * Returns the effective date of this ZERO curve.
	 * For the implementation here, the effective date
	 * is always TODAY, regardless of change requests to set some
	 * other date.
	 * @return IdcDate for the effective date, that is, the date on
	 * which the discount factor and hence the zero rate starts
	 * being paid
	 *
	 * @see #setEffectiveDate(IdcDate)
	 * @see #getDiscountPoints()
	 * @see com.galtaren.time.DateTimeFactory#timeNow()
	 */
	public IdcDate getEffectiveDate() {
		// The date is read again from the clock on every call, so two calls can return different
		// dates across midnight.
		return DateTimeFactory.timeNow();
	}

	/**
	 * Set the constant Discount Factor for this Risk Free Curve.
	 * @param newConstantDiscountFactor The Constant Discount Factor is expected as a value.
	 * @see #getConstantDiscountFactor()
	 */
	public void setConstantDiscountFactor(double newConstantDiscountFactor) {
		this.constantDiscountFactor = newConstantDiscountFactor;
	}

	/**
	 * Set the single ZeroCurve that is used as a risk-neutral pricing method.
	 * <p> The implementation of such a ZeroCurve is therefore
	 * non-persistent and singular. Whatever ZeroCurve has been set as
	 * the default value shall be returned. </p>
	 *
	 * @param aCurve ZeroCurve that will be set for default risk-neutral
	 * pricing discount factors
	 * 
	 * @see #getDefaultConstantDiscountFactorCurve()
	 */
	public static void setDefaultConstantDiscountFactorCurve(ZeroCurve aCurve) {
		defaultConstantDiscountFactorCurve = aCurve;
	}

	/**
	 * IGNORED.
	 * <p> This implementation of a ZeroCurve uses the value for the effective date
	 * that has been pre-determined. The setting of the effective date further does
	 * nothing. </p>
	 * @see com.galtaren.time.DateTimeFactory#timeNow()
	 */
	public void setEffectiveDate(IdcDate aDate) {
	}
}
