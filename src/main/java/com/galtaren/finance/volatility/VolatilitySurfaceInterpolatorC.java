package com.galtaren.finance.volatility;

import com.galtaren.finance.curve.DatePeriodDoubleCurvePoint;
import com.galtaren.finance.interpolator.SurfaceInterpolatorC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * All data is transient and kept by tenor, so it must be added again after clearData or after the
 * object is deserialized.
 */
public class VolatilitySurfaceInterpolatorC
    extends SurfaceInterpolatorC
    implements VolatilitySurfaceInterpolator
{
    protected transient IdcDate baseDate;

    // Data used when adding correction data
    protected transient SortedMap volData;                  // key - DatePeriod;       data - SortedMap of correction data
    protected transient SortedMap atmData;                  // key - DatePeriod;       data - Double of volatility

    /**
     * Creates a volatility interpolator.
     */
    public VolatilitySurfaceInterpolatorC()
    {
        volData         = new TreeMap();
        atmData         = new TreeMap();
    }

    public void add( DatePeriodDoubleCurvePoint atmPoint )
    {
        DatePeriod  tenor;

        tenor = atmPoint.getDatePeriod();

        // An at-the-money point also records a zero volatility correction at the at-the-money
        // strike correction, so strike interpolation for that tenor passes through the
        // at-the-money volatility.
        addAtTheMoneyVolatilityData(
            tenor,
            atmPoint.getValue() );
        addVolatilityCorrectionPoint(
            tenor,
            getATMStrikeCorrection( tenor ),
            0.0 );
    }

    public void add( VolatilityCorrectionPoint correctionPoint )
    {
        addVolatilityCorrectionPoint(
            correctionPoint.getTenor(),
            correctionPoint.getStrikeCorrection(),
            correctionPoint.getVolatilityCorrection() );
    }


    protected void addAtTheMoneyVolatilityData( DatePeriod tenor, double volatility )
    {
        atmData.put( tenor, new Double( volatility ));
    }

    protected void addVolatilityCorrectionPoint(
            DatePeriod tenor, double strikeCorrection, double volCorrection )
    {
        SortedMap   corrections;

        // Creates the strike map for a tenor on first use; a repeated strike for the same tenor
        // overwrites the earlier correction.
        if ( volData.containsKey( tenor ))
        {
            corrections = (SortedMap)volData.get( tenor );
        }
        else
        {
            corrections = new TreeMap();
            volData.put( tenor, corrections );
        }
        corrections.put( new Double( strikeCorrection ), new Double( volCorrection ));
    }

    public void clearData()
    {
        atmData.clear();
        volData.clear();
    }

    /**
     * Returns the ATM strike correction for the specified tenor.
     * The default implementation returns 0.0 in all cases.
     * 
     * @param tenor
     *  tenor to be used to infer this value.
     * 
     * @return
     *  the ATM strike correction.
     */
    protected double getATMStrikeCorrection( DatePeriod tenor )
    {
        return 0.0;
    }

    /**
     * Returns the at-the-money volatility implied by this surface.
     * 
     * @param tenor
     *  tenor for which to return the implied volatility.
     * 
     * @return
     *  the at-the-money volatility implied by this surface.
     */
    public double getAtTheMoneyVolatility( DatePeriod tenor )
    {
        double  earlyVol;
        double  lateVol;
        double  interpFactor;
        DatePeriod  earlyTenor;
        DatePeriod  lateTenor;
        DatePeriod  thisTenor;
        Iterator    keys;
        
        // Returns NaN when there is no data. A stored tenor returns its value directly, and tenors
        // beyond the stored range take the value at the nearest end.
        if ( atmData.size() <= 0 )
        {
            return Double.NaN;
        }
        else if ( atmData.containsKey( tenor ))
        {
            return ((Double)atmData.get( tenor )).doubleValue();
        }

        // If the specified tenor is not found, interpolate between the nearest two
        earlyTenor = null;
        lateTenor = null;
        keys = atmData.keySet().iterator();
        while ( keys.hasNext())
        {
            thisTenor = (DatePeriod)keys.next();
            if ( thisTenor.isGreaterThan( tenor ))
            {
                if ( lateTenor == null || thisTenor.isLessThan( lateTenor ))
                {
                    lateTenor = thisTenor;
                }
            }
            else
            {
                if ( earlyTenor == null || earlyTenor.isLessThan( thisTenor ))
                {
                    earlyTenor = thisTenor;
                }
            }
        }
        
        // Check tenor limits
        if ( earlyTenor == null )
        {
            return ((Double)atmData.get( lateTenor )).doubleValue();
        }
        else if ( lateTenor == null )
        {
            return ((Double)atmData.get( earlyTenor )).doubleValue();
        }
        
        // Interpolate
        earlyVol = ((Double)atmData.get( earlyTenor )).doubleValue();
        lateVol = ((Double)atmData.get( lateTenor )).doubleValue();
        // Linear in years. For example, 1Y at 0.10 and 2Y at 0.14 give, for 18M, a factor of 0.5
        // and a result of 0.12.
        interpFactor = ( tenor.asYears() - earlyTenor.asYears())
                / ( lateTenor.asYears() - earlyTenor.asYears());
        
        return earlyVol + interpFactor * ( lateVol - earlyVol );
    }

    public IdcDate getBaseDate()
    {
        return baseDate;
    }

    public double interpolate( double offset, DatePeriod tenor )
    {
        double      baseVol;
        double      earlierVolCorrection;
        DatePeriod  earlierTenor;
        double      laterVolCorrection;
        DatePeriod  laterTenor;
        DatePeriod  thisTenor;
        Iterator    keys;

        // The result is the at-the-money volatility plus the interpolated correction. An exact
        // tenor match counts as the earlier tenor.
        baseVol = getAtTheMoneyVolatility( tenor );

        earlierTenor = null;
        laterTenor = null;
        keys = volData.keySet().iterator();
        while ( keys.hasNext())
        {
            thisTenor = (DatePeriod)keys.next();
            if ( thisTenor.isGreaterThan( tenor ))
            {
                if ( laterTenor == null || laterTenor.isGreaterThan( thisTenor ))
                {
                    laterTenor = thisTenor;
                }
            }
            else
            {
                if ( earlierTenor == null || earlierTenor.isLessThan( thisTenor ))
                {
                    earlierTenor = thisTenor;
                }
            }
        }
        // Returns NaN only when there is no correction data at all. When the tenor lies outside
        // the range, the nearest tenor is used on both sides.
        if ( earlierTenor == null )
        {
            if ( laterTenor == null )
            {
                return Double.NaN;
            }
            else
            {
                earlierTenor = laterTenor;
            }
        }
        else if ( laterTenor == null )
        {
            laterTenor = earlierTenor;
        }

        earlierVolCorrection = interpolateForStrikeCorrection( offset, earlierTenor );
        laterVolCorrection =
            ( earlierTenor == laterTenor )
            ? earlierVolCorrection
            : interpolateForStrikeCorrection( offset, laterTenor );

        // When both corrections are equal, tenor interpolation is skipped, which also covers the
        // case where both sides use the same tenor.
        if ( earlierVolCorrection == laterVolCorrection )
        {
            return earlierVolCorrection + baseVol;
        }

        return baseVol + interpolateForTenor(
            tenor, earlierTenor, earlierVolCorrection, laterTenor, laterVolCorrection );
    }

    public double interpolate( double offset, IdcDate expirationDate )
    {
        // Requires the base date to be set; otherwise this call fails.
        return interpolate( offset, getBaseDate().datePeriodTo( expirationDate ));
    }

    /**
     * Infers a volatility rate for the specified tenor and strike correction
     * (in relation to the actual strike corresponding to the specified tenor).
     * 
     * @param strikeCorrection
     *  correction from the actual strike for the specified tenor.
     * 
     * @param tenor
     *  tenor for which to infer a volatility rate.
     * 
     * @return 
     *  an implied volatility rate.
     */
    protected double interpolateForStrikeCorrection( double strikeCorrection, DatePeriod tenor )
    {
        SortedMap   corrections;
        Double      vol;

        corrections = (SortedMap)volData.get( tenor );
        if ( corrections == null )
        {
            // A tenor with no correction data contributes zero correction.
            return 0.0;
        }

        vol = (Double)getFirstDimensionInterpolator().interpolate(
            new Double( strikeCorrection ),
            corrections );

        return vol.doubleValue();
    }

    /**
     * Interpolates implied volatility for a specific tenor and strike correction,
     * using two other tenors and correction values.
     * 
     * @param dp
     *  specific tenor.
     * 
     * @param dp0
     *  first neighbor tenor; must be less than 'dp'.
     * 
     * @param y0
     *  volatility correction for dp0.
     * 
     * @param dp1
     *  second neighbor tenor; must be greater than 'dp'.
     * 
     * @param y1
     *  volatility correction for dp1.
     * 
     * @return
     *  an interpolated volatility correction.
     */
    protected double interpolateForTenor(
        DatePeriod dp,
        DatePeriod dp0,
        double y0,
        DatePeriod dp1,
        double y1 )
    {
        SortedMap   map;
        Double      vol;

        map = new TreeMap();
        map.put( dp0, new Double( y0 ));
        map.put( dp1, new Double( y1 ));

        vol = (Double)getSecondDimensionInterpolator().interpolate( dp, map );

        return vol.doubleValue();
    }

    public void setBaseDate( IdcDate newBaseDate )
    {
        baseDate = newBaseDate;
    }

}
