package com.galtaren.finance.interpolator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;

/**
 * Abstract class from which all interpolators are derived.
 *
 */
public abstract class InterpolatorC
    extends CalculatorC
    implements Interpolator{

    /**
     * Transient, so the points are not serialized with the interpolator; the two arrays are kept
     * the same length, paired by index.
     */
    protected transient int[] xValues;
    protected transient double[] yValues;

    public InterpolatorC() {
        super();
    }
    /**
     * Adds the X and Y values to previously entered values.
     * @param xValue
     * @param yValue
     */
    public void addXandY(int xValue, double yValue) 
    {
      // Each add copies both arrays into ones one longer, so building n points costs O(n²)
      // copying.
      if( xValues != null && yValues != null )
      {
        int[] oldXValues = xValues;
        double[] oldYValues = yValues;
      
        xValues = new int[xValues.length + 1];
        yValues = new double[yValues.length + 1]; 
      
        for( int i = 0; i < oldXValues.length; i++ )
        {
          xValues[i] = oldXValues[i];
          yValues[i] = oldYValues[i];
        }
      
        // New points are appended at the end, not inserted in order; LinearInterpolatorC needs the
        // x values ascending, so callers must add them in order.
        xValues[xValues.length - 1] = xValue;
        yValues[yValues.length - 1] = yValue;
          
      }
      else
      {
        xValues = new int[1];
        yValues = new double[1];
        
        xValues[0] = xValue;
        yValues[0] = yValue;
      }  
    }
    
    /**
     * @see com.galtaren.finance.interpolator.Interpolator#clearValues()
     */
    public void clearValues() {
        resetXandYArrays();
    }

    /**
     * @see com.galtaren.finance.calculator.CalculatorC#getSessionInstance()
     */
    public Calculator getSessionInstance()
    {
      InterpolatorC temp = null;
      
      try {
        temp = (InterpolatorC) super.clone();
      } catch (CloneNotSupportedException e) {
        //do nothing
      } 
      // The clone shares no points with this instance, so each session starts with empty arrays.
      temp.clearValues();
      return temp;
    }

    /**
     * Returns the interpolated value
     * @return double
     * @param xValue
     */
    public abstract double interpolate(int xValue);

    protected void resetXandYArrays() {
        xValues = null;
        yValues = null;
    }

    /**
     * Sets Y Value and X Value.
     * @param xVector
     * @param yVector
     */
    public void setXandYValues(int[] xVector, double[] yVector) {


        if (xVector.length != yVector.length) {
        }

        // The given arrays are kept by reference, not copied, so later changes by the caller show
        // through here.
        xValues = xVector;
        yValues = yVector;
  
    }
        
        
        /**
     * Sets a single Y for the X.  Overrides any previous X -> Y value set.
     * @param xValue
     * @param yValue
     */
    public void setYforX(int xValue, double yValue) 
    { 
      // no values yet: nothing to override, just add
      if( xValues == null )
      {
        addXandY( xValue, yValue );
        return;
      }
      int i;
      for( i = 0;  i < xValues.length; i++ )
      {
        if( xValues[i] == xValue )
        {
          yValues[i] = yValue;
          break;
        }
      }
      
      // The loop ran to the end only when no x matched, so the point is appended as new.
      if( i == xValues.length )
      {
        addXandY( xValue, yValue );
      }    
        
    }    
        
}
