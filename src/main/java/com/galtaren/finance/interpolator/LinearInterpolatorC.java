package com.galtaren.finance.interpolator;

/**
 * Implements linear interpolation for Interpolator.
 *
 */
public class LinearInterpolatorC
    extends InterpolatorC{

    /**
     * Linear interpolate with the Y value.
     */
    public double interpolate(int xValue) 
    {
       
      // Keys at or below the first x use the first segment's line, extrapolating below it; with a
      // single point its y is returned. Empty or null arrays fail here.
      if( xValues.length < 2 || xValues[0] >= xValue )
      {
        if( xValues.length < 2 )
          return yValues[0];
        else
          return interpolateValue( 0, xValue );  
      }
      else if( xValues[xValues.length - 1] < xValue )
      {
        if( xValues.length < 2 )
          return yValues[0];
        else
          return interpolateValue( xValues.length - 2, xValue );
      }

      int offset = 0;  
      // Stops at the first x not below the key; the range checks above guarantee one exists.
      while( xValues[offset] < xValue )
      {
        offset++;
      }
      
      // Steps back so the segment starts at the last x below the key.
      offset --;
      
      return interpolateValue( offset, xValue );
    }    
    /**
     * Returns the value on the line through the points at offset and offset + 1.
     */
    protected double interpolateValue( int offset, int xValue )
    {
      // The slope divides ints, which are converted to double because the y difference is double;
      // for example (0, 1.0) and (10, 2.0) give 1.5 at 5. Equal neighbouring x values divide by
      // zero.
      return ( yValues[offset + 1] - yValues[offset] ) / ( xValues[offset + 1] -  xValues[offset] ) *
       ( xValue - xValues[offset] )  + yValues[offset];
    }
        
}
