/*
 * Adds an interpolate method that takes a primitive double key and known points from a sorted map.
 */
package com.galtaren.finance.interpolator;

import java.util.SortedMap;

/**
 * A One-Dimensional Double Double Interpolator.
 */
public interface DoubleDoubleInterpolator 
    extends OneDimensionalInterpolator 
{
    public double interpolate( double key , SortedMap knownPoints );
}
