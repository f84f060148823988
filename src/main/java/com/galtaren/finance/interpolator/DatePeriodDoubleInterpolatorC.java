/*
 * Linearly interpolates a double value for a DatePeriod key from known points held in a sorted
 * map, measuring distances between periods in days. findInterval walks the keys in ascending order
 * to find the neighbours around the key, and the inner interval object then applies the
 * straight-line formula or clamps to the nearest end value. The Object overloads adapt the generic
 * interpolator contract by sorting, casting and boxing.
 */
package com.galtaren.finance.interpolator;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.time.DatePeriod;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A Linear DatePeriod Double Interpolator.
 */
public class DatePeriodDoubleInterpolatorC 
    extends CalculatorC implements DatePeriodDoubleInterpolator 
{

    /**
     * Holds the lower neighbour (x1, y1) and the upper neighbour (x2, y2); a NaN y marks a side on
     * which no neighbour was found.
     */
    class DatePeriodDoubleInterval 
    {
        DatePeriod x1 = null;
        DatePeriod x2 = null;
        double y1 = Double.NaN;
        double y2 = Double.NaN;

        double interpolate( DatePeriod x ) 
        {
            if ( x == null ) return Double.NaN;
            // A key below every known point leaves y1 as NaN and a key above every point leaves y2
            // as NaN, so the value is held flat at the nearest end.
            if (Double.isNaN(y1)) return y2;
            if (Double.isNaN(y2)) return y1;
            double z = x.asDays();
            double z1 = x1.asDays();
            double z2 = x2.asDays();
            // With points 10 days to 1.0 and 30 days to 3.0, a key of 20 days gives
            // (20-10)*(3.0-1.0)/(30-10)+1.0 = 2.0.
            return (z-z1)*(y2-y1)/(z2-z1) + y1; 
        }
    }

    /**
     * Finds the interval in which the key resides and stores the
     * x1,x2,y1,y2 values in a DatePeriodDoubleInterval instance.
     * 
     * @param key the DatePeriod key value to be interpolated
     * @return DatePeriodDoubleInterval
     */
    protected DatePeriodDoubleInterval findInterval( DatePeriod key, SortedMap knownPoints ) 
    {
        DatePeriodDoubleInterval di = new DatePeriodDoubleInterval();
        Iterator keys = knownPoints.keySet().iterator();
        while ( keys.hasNext() )
        {
            DatePeriod currentKey = (DatePeriod)keys.next();
            Double currentVal = (Double)knownPoints.get( currentKey );
            // A key equal to a known point takes the else branch, so x1 becomes that point and the
            // formula returns its value exactly.
            if ( currentKey.isGreaterThan( key ) ) 
            {
                di.x2 = currentKey;
                di.y2 = currentVal.doubleValue();
                // Stops at the first greater key; since keys ascend, x1 is then the last key not
                // greater than the target.
                break;
            }
            else 
            {
                di.x1 = currentKey;
                di.y1 = currentVal.doubleValue();
            }
        }
        return di;
    }


    /* (non-Javadoc)
     * @see com.galtaren.finance.interpolator.DatePeriodDoubleInterpolator#interpolate( com.galtaren.time.DatePeriod , java.util.SortedMap)
     */
    public double interpolate( DatePeriod key , SortedMap knownPoints ) 
    {
        // An empty map has no neighbours, so NaN is returned before any interval is searched.
        if ( knownPoints.isEmpty() ) return Double.NaN;
        DatePeriodDoubleInterval interval = findInterval( key, knownPoints );
        return interval.interpolate(key);
    }

    /**
     * @see com.galtaren.finance.interpolator.OneDimensionalInterpolator#interpolate(java.lang.Object ,
     *      java.util.Map)
     */
    public Object interpolate( Object key , Map knownPoints ) 
    {
        // Copies into a TreeMap so that findInterval sees the keys in natural ascending order;
        // because the argument's static type is TreeMap, the SortedMap overload is the one called.
        return interpolate( key, new TreeMap(knownPoints) );
    }

    /**
     * @see com.galtaren.finance.interpolator.OneDimensionalInterpolator#interpolate(java.lang.Object ,
     *      java.util.SortedMap)
     */
    public Object interpolate( Object key , SortedMap knownPoints ) 
    {
        // The key must be a DatePeriod or the cast throws ClassCastException.
        double result = interpolate( (DatePeriod)key, knownPoints );
        return new Double( result );
    }

}
