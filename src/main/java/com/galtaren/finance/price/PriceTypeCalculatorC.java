/*
 * Base calculator that is not a spread type by default and stores a reversed flag, false
 * initially, which this class only returns.
 */
package com.galtaren.finance.price;

import com.galtaren.finance.calculator.CalculatorC;

public abstract class PriceTypeCalculatorC extends CalculatorC implements PriceTypeCalculator
{
    private boolean isPriceReversed = false;

  public boolean isSpreadType()
  {
    return false;
  }
  
  public boolean isPriceReversed()
  {
    return isPriceReversed;
  }
     
  public void setPriceReversed( boolean flag )
  {
      isPriceReversed = flag;
  }
}
