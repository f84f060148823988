package com.galtaren.finance.volatility;

import com.galtaren.finance.curve.DatePeriodDoubleCurvePoint;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.pricing.OptionPricingParameter;
import com.galtaren.time.DatePeriod;

import java.util.Vector;

/**
 * A surface is built from two kinds of points. ATM volatility points are keyed by tenor.
 * Correction points are keyed by tenor together with a strike correction, in the convention of the
 * definition's correction calculator.
 */
public interface ImpliedVolatilitySurface extends MarketDataElement {

    /**
	 * Adds an at-the-money volatility curve point.
	 * 
	 * @param curve
	 */
	public abstract void add(DatePeriodDoubleCurvePoint curve);

	/**
	 * Add a strike volatility correction point
	 * 
	 * @param volatilityCorrectionPoint
	 */
	public abstract void add(VolatilityCorrectionPoint volatilityCorrectionPoint);

	/**
     * Removes all points from the surface.
     */
    public abstract void clear();

	/**
	 * Returns the atm volatility for a tenor along the volatility surface.
	 * 
	 * @return double
	 * @param tenor
	 *            com.galtaren.time.DatePeriod
	 */
	public abstract double getAtTheMoneyVolatility(DatePeriod tenor);

	/**
     * Accessor for the instrument.
     *
     * @return Instrument
     */
    public abstract Instrument getInstrument();

    /**
	 * Returns the correction point for a specific tenor at a given
	 * strike correction.
	 * 
	 * @return VolatilityCorrectionPoint
	 * @param volatilityTenor
	 *            com.galtaren.time.DatePeriod
	 * @param strikeCorrection
	 *            double
	 */
	public abstract VolatilityCorrectionPoint getStrikeCorrection(DatePeriod volatilityTenor, double strikeCorrection);

	/**
	 * Returns all of the correction points of the surface.
	 * 
	 * @return java.util.Vector
	 */
	public abstract Vector getStrikeCorrections();

	/**
	 * Returns all of the correction points for a particular volatility tenor
	 * 
	 * @param volatilityTenor
	 * @return
	 */
	public abstract Vector getStrikeCorrections(DatePeriod volatilityTenor);

	/**
	 * Gets an vector of DatePeriods that represent volatility tenor definition
	 * dates for a ImpliedVolatilitySurface.
	 * 
	 * @return
	 */
	public abstract Vector getTenors();

	/**
	 * Returns the volatility for a strike-correction for a certain tenor along
	 * the volatility surface.
	 * 
	 * @return double
	 * @param tenor
	 *            com.galtaren.time.DatePeriod
	 * @param strikeCorrection
	 *            double
	 */
	public abstract double getVolatility(DatePeriod tenor, double strikeCorrection);

	/**
	 * Gets the volatility value for optionParams.
	 * 
	 * @return
	 * @param optionParam
	 */
	public abstract double getVolatility(OptionPricingParameter optionParam);

	/**
     * Gets the volatility value for an strike volatility correction tenor pair.
     * Note: The period from the valuation date to the end date is used as the
     * volatility tenor in this version of the call.
     *
     * @return double
     * @param optionParam finance.pricing.OptionPricingParameter
     * @param atmStrike double
     */
    public abstract double getVolatility(OptionPricingParameter optionParam, double atmStrike);

    /**
     * Accessor for the volatility surface definition.
     *
     * @return VolatilitySurfaceDefinition
     */
    public abstract VolatilitySurfaceDefinition getVolatilitySurfaceDefinition();

    /**
	 * Remove the specific correction point for a particular tenor and strike.
	 * 
	 * @param volatilityTenor
	 *            com.galtaren.time.DatePeriod
	 * @param strikeQuote
	 *            double
	 */
	public abstract void removeStrikeCorrection(DatePeriod volatilityTenor, double strikeQuote);

	/**
	 * Adds a volatility CurvePoint to the ImpliedVolatilitySurface, replacing the already existing point
	 * if it exists.
	 * 
	 * @param aPoint
	 *            finance.curve.DatePeriodDoubleCurvePoint
	 */
	public abstract void replaceATMCurvePoint(DatePeriodDoubleCurvePoint aPoint);

	/**
	 * Sets or adds, if necessary, the atm volatility for a tenor along the
	 * volatility surface.
	 * 
	 * @param tenor
	 *            com.galtaren.time.DatePeriod
	 * @param volatility
	 *            double
	 */
	public abstract void setAtTheMoneyVolatility(DatePeriod tenor, double volatility);

	/**
	 * Sets the volatility for a strike and expiry.
	 */
	public void setVolatility(double optionStrike, com.galtaren.time.DatePeriod expiry, double volatility);

	/**
     * Accessor for the volatility surface definition.
     *
     * @param argVolatilitySurfaceDefinition VolatilitySurfaceDefinition
     */
    public abstract void setVolatilitySurfaceDefinition(
            VolatilitySurfaceDefinition argVolatilitySurfaceDefinition);

}
