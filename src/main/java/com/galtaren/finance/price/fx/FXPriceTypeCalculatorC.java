/*
 * Adds a spread or a second price onto a base FX price, writing the sums into rates the target
 * already holds. A DoublePrice source shifts only spot rates by plain numbers, while an FX source
 * is combined side by side through addFXRates.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.PriceTypeCalculator;
import com.galtaren.finance.price.PriceTypeCalculatorC;

public class FXPriceTypeCalculatorC extends PriceTypeCalculatorC
  implements PriceTypeCalculator
{
  public void addPrice(Price target, Price base, Price spread)
  {
    if ((spread instanceof DoublePrice))
      addPrice((FXPrice)target, (FXPrice)base, (DoublePrice)spread);
    else
      addPrice((FXPrice)target, (FXPrice)base, (FXPrice)spread);
  }

  public void addPrice(FXPrice target, FXPrice base, DoublePrice source)
  {
    // The target needs a rate on every side that base has, since its rates are updated in place; a
    // missing source side falls back to the source mid, so base bid spot 1.2000 plus mid 0.0005
    // gives 1.2005.
    if (base.getBid() != null) {
      if (source.getBid() != null)
        ((FXRate)target.getBid()).setSpotRate(((FXRate)base.getBid()).getSpotRate() + ((Double)source.getBid()).doubleValue());
      else {
        ((FXRate)target.getBid()).setSpotRate(((FXRate)base.getBid()).getSpotRate() + ((Double)source.getMid()).doubleValue());
      }
    }

    if (base.getOffer() != null) {
      if (source.getOffer() != null)
        ((FXRate)target.getOffer()).setSpotRate(((FXRate)base.getOffer()).getSpotRate() + ((Double)source.getOffer()).doubleValue());
      else
      {
        ((FXRate)target.getOffer()).setSpotRate(((FXRate)base.getOffer()).getSpotRate() + ((Double)source.getMid()).doubleValue());
      }
    }

    if (base.getMid() != null)
      ((FXRate)target.getMid()).setSpotRate(((FXRate)base.getMid()).getSpotRate() + ((Double)source.getMid()).doubleValue());
  }

  public void addPrice(FXPrice target, FXPrice base, FXPrice source)
  {
    addFXRates((FXRate)target.getBid(), (FXRate)base.getBid(), (FXRate)source.getBid());

    addFXRates((FXRate)target.getOffer(), (FXRate)base.getOffer(), (FXRate)source.getOffer());

    addFXRates((FXRate)target.getMid(), (FXRate)base.getMid(), (FXRate)source.getMid());
  }

  private void addFXRates(FXRate result, FXRate arg1, FXRate arg2)
  {
    // With only one input, that input is copied unchanged; with both, the first is copied and then
    // its spot and forward points are summed with the second, so the result must be non-null
    // whenever either input is.
    if ((arg1 == null) && (arg2 == null))
      return;
    if (arg1 == null) {
      result.copy(arg2);
    }
    else if (arg2 == null)
      result.copy(arg1);
    else {
      result.copy(arg1);
      result.setForwardPoints(result.getForwardPoints() + arg2.getForwardPoints());
      result.setSpotRate(result.getSpotRate() + arg2.getSpotRate());
    }
  }
}
