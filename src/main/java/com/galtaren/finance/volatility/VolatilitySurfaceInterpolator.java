package com.galtaren.finance.volatility;

import com.galtaren.finance.curve.DatePeriodDoubleCurvePoint;
import com.galtaren.finance.interpolator.SurfaceInterpolator;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * Interpolates volatility for tenors and strikes.
 *
 */
public interface VolatilitySurfaceInterpolator
    extends SurfaceInterpolator
{
    /**
     * Adds an at-the-money volatility for the point's tenor.
     */
    void add( DatePeriodDoubleCurvePoint atmPoint );

    void add( VolatilityCorrectionPoint correctionPoint );

    void clearData();

    /**
     * Gives the at-the-money volatility at a tenor, which may be interpolated between stored
     * tenors.
     */
    double getAtTheMoneyVolatility( DatePeriod tenor );
    IdcDate getBaseDate();

    /**
     * Calculates an interpolated implied volatility rate at the
     * specified tenor and strike offset.
     *
     * @param strikeCorrection
     *  strike offset from the base rate.
     *
     * @param tenor
     *  tenor for the volatility.
     *
     * @return
     *  an implied volatility rate.
     */
    double interpolate( double strikeCorrection, DatePeriod tenor );

    /**
     * Calculates an interpolated implied volatility rate at the
     * specified expiration date and strike offset.
     *
     * @param strikeCorrection
     *  strike offset from the base rate.
     *
     * @param expirationDate
     *  expiration date for the volatility.
     *
     * @return
     *  an implied volatility rate.
     */
    double interpolate( double strikeCorrection, IdcDate expirationDate );

    /**
     * Expiration dates are turned into tenors measured from this date.
     */
    void setBaseDate( IdcDate baseDate );

}
