package com.galtaren.finance.price.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;

import java.math.BigDecimal;

/**
 * Spread calculator that treats the spread as forward points, scaling its rate and points into
 * pips before the ordinary spread addition.
 */
public class FXForwardPointsSpreadPriceCalculatorC extends FXSpreadPriceCalculatorC
{
  public void addSpread(FXPrice target, FXPrice base, FXPrice spread)
  {
    // When the spread is quoted against the other base currency, the inverse pips factor applies.
    boolean invertPrice = !isSameFXPriceBaseCurrency(spread, base);

    //get the right basis for this particular ccy pair and convert the spread
    //from a points basis to a pips basis
    FXRateBasis ratebasis = base.getBid() != null ? base.getBidFXRate().getFXRateBasis() : base.getOfferFXRate().getFXRateBasis();
    double pipsFactor = invertPrice ? ratebasis.getInversePipsFactor() : ratebasis.getPipsFactor();

    // The scaling below works on a copy, so the caller's spread keeps its rates for the next use.
    spread = (FXPrice) spread.clone();
    FXRate spreadFXRate = null;
    // The spread side follows the target: bid if the target has a bid, otherwise offer, falling
    // back to the spread's mid.
    if (target.getBid() != null)
    {
      spreadFXRate = spread.getBid() != null? spread.getBidFXRate() : spread.getMidFXRate();
    }
    else
    {
      spreadFXRate = spread.getOffer() != null ? spread.getOfferFXRate() : spread.getMidFXRate();
    }
    if (null != spreadFXRate)
    {
      // Dividing by the pips factor turns a points figure into a rate; with a factor of 10000, a
      // spread of 5 becomes 0.0005.
      double spreadRate = new BigDecimal(spreadFXRate.getRate()).divide(new BigDecimal(pipsFactor)).doubleValue();
      double spreadFwdPoints = new BigDecimal(spreadFXRate.getForwardPoints()).divide(new BigDecimal(pipsFactor)).doubleValue();
      spreadFXRate.setSpotRate(spreadRate);
      spreadFXRate.setForwardPoints(spreadFwdPoints);
    }
    // Must run after scaling, because the parent adds the spread rates as they now stand.
    super.addSpread(target, base, spread);
  }
}
