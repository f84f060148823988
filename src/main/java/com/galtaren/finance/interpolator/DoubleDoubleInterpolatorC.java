/*
 * Linearly interpolates a double value for a double key from known points in a sorted map.
 * findInterval walks the keys in ascending order to find the nearest known points below and above
 * the key, and the inner interval object applies the straight-line formula or clamps to an end
 * value. The Object overloads adapt the generic interpolator contract by sorting, unboxing and
 * boxing.
 */
package com.galtaren.finance.interpolator;

import com.galtaren.finance.calculator.CalculatorC;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A Linear Double Double Interpolator.
 */
public class DoubleDoubleInterpolatorC 
    extends CalculatorC implements DoubleDoubleInterpolator 
{

    class DoubleInterval 
    {
        double x1 = Double.NaN;
        double x2 = Double.NaN;
        double y1 = Double.NaN;
        double y2 = Double.NaN;

        double interpolate( double x ) 
        {
            // A key outside the known range leaves one side as NaN, so the nearest end value is
            // returned and there is no extrapolation.
            if (Double.isNaN(y1)) return y2;
            if (Double.isNaN(y2)) return y1;
            // Map keys are unique and x2 is strictly greater than x1, so the divisor is positive;
            // points (1, 10) and (3, 20) with key 2 give (2-1)*(20-10)/(3-1)+10 = 15.
            return (x-x1)*(y2-y1)/(x2-x1) + y1; 
        }
    }

    /**
     * Finds the interval in which the key resides and stores the
     * x1,x2,y1,y2 values in a DoubleInterval instance.
     * 
     * @param key the double key value to be interpolated
     * @return DoubleInterval
     */
    protected DoubleInterval findInterval( double key, SortedMap knownPoints ) 
    {
        DoubleInterval di = new DoubleInterval();
        Iterator keys = knownPoints.keySet().iterator();
        while ( keys.hasNext() )
        {
            Double currentKey = (Double)keys.next();
            Double currentVal = (Double)knownPoints.get( currentKey );
            // A NaN key is never exceeded, so every point takes the else branch and the largest
            // key's value is returned.
            if ( currentKey.doubleValue() > key ) 
            {
                di.x2 = currentKey.doubleValue();
                di.y2 = currentVal.doubleValue();
                break;
            }
            else 
            {
                di.x1 = currentKey.doubleValue();
                di.y1 = currentVal.doubleValue();
            }
        }
        return di;
    }


    /* (non-Javadoc)
     * @see com.galtaren.finance.interpolator.DoubleDoubleInterpolator#interpolate( double , java.util.SortedMap)
     */
    public double interpolate( double key , SortedMap knownPoints ) 
    {
        // With no points there is nothing to bracket the key, so NaN is returned.
        if ( knownPoints.isEmpty() ) return Double.NaN;
        DoubleInterval interval = findInterval( key, knownPoints );
        return interval.interpolate(key);
    }

    /**
     * @see com.galtaren.finance.interpolator.OneDimensionalInterpolator#interpolate(java.lang.Object ,
     *      java.util.Map)
     */
    public Object interpolate( Object key , Map knownPoints ) 
    {
        // Sorting is needed because findInterval relies on ascending key order; the TreeMap
        // argument routes the call to the SortedMap overload.
        return interpolate( key, new TreeMap(knownPoints) );
    }

    /**
     * @see com.galtaren.finance.interpolator.OneDimensionalInterpolator#interpolate(java.lang.Object ,
     *      java.util.SortedMap)
     */
    public Object interpolate( Object key , SortedMap knownPoints ) 
    {
        // The key must be a Double and the map keys must be Doubles, otherwise the casts here and
        // in findInterval throw ClassCastException.
        double result = interpolate( ((Double)key).doubleValue(), knownPoints );
        return new Double( result );
    }

}
