package com.galtaren.finance.interpolator;

import com.galtaren.finance.calculator.Calculator;

import java.util.Map;
import java.util.SortedMap;

/**
 * This is the Main Interface for a One-Dimensional interpolator.
 */
public interface OneDimensionalInterpolator 
    extends Calculator 
{
    public Object interpolate( Object key , Map knownPoints );
    public Object interpolate( Object key , SortedMap knownPoints );
}
