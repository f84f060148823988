package com.galtaren.math;

/** 
 * Describes univariant functions
 *
 */
public interface Function
{
    /**
     *  returns the value of a function at x
     */
    public double value(double x);
}
