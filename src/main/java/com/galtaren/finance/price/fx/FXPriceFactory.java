/*
 * Creates FXPrice instances through a protected static instance that subclasses can replace; by
 * default it builds FXPriceC.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.util.Factory;

public class FXPriceFactory extends Factory
{
  protected static FXPriceFactory current = new FXPriceFactory();

  public static FXPrice newFXPrice()
  {
    return current._newFXPrice();
  }

  public FXPrice _newFXPrice()
  {
    return new FXPriceC();
  }
}
