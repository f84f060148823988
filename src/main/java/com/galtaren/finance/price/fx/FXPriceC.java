/*
 * Holds an FX price as separate bid, offer and mid rate objects, with a mid derived from bid and
 * offer cached in a transient field. Once that cache exists, the bid and offer setters discard and
 * recompute it; while it is null, nothing is built until first asked for. Adding prices or spreads
 * goes to the superclass's type calculator when one is set, and otherwise to the FX spread or FX
 * type calculator. Currencies come from value holders and fall back to the bid, offer, then mid
 * rate when unset. Cloning copies every rate, so a clone can be inverted or scaled without
 * touching this price.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.PriceC;

import lombok.SneakyThrows;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class FXPriceC extends PriceC
  implements FXPrice
{
  /**
   * The three quoted sides, any of which may be null; the currency getters and side-rate code take
   * the first non-null in bid, offer, mid order.
   */
  FXRate mid;
  FXRate offer;
  FXRate bid;
  /**
   * Marks this price as a spread, so isSpread reports true even when the superclass would not.
   */
  boolean spread = false;
  /**
   * Average of bid and offer, built on demand by getComputedMid; transient, so Java serialization
   * skips it.
   */
  private transient FXRate computedMid;
  /**
   * The holders start empty, and the currency getters then derive currencies from the rates.
   */
  private ValueHolderInterface baseCurrency = new ValueHolder();
  private ValueHolderInterface variableCurrency = new ValueHolder();

  @Override
  public void resetTransients()
  {
    super.resetTransients();
    if (this.mid != null) {
      this.mid.resetTransients();
    }
    if (this.bid != null) {
      this.bid.resetTransients();
    }
    if (this.offer != null) {
      this.offer.resetTransients();
    }
    if (this.computedMid != null) this.computedMid = getComputedMidFXRate();
  }

  @Override
  public FXRate getBidFXRate()
  {
    return this.bid;
  }

  @Override
  public void setBidFXRate(FXRate bid) {
    this.bid = bid;
    // Nulling first forces getComputedMid to rebuild from the new bid; if either side is now
    // missing, the cache ends up null and later setters stop rebuilding it.
    if (this.computedMid != null) { this.computedMid = null; this.computedMid = getComputedMidFXRate(); }
  }
 
  @Override
  public Object getBid() {
    return this.bid;
   }

  @Override
  public void setBid(Object bid) {
    this.bid = ((FXRate)bid);
    if (this.computedMid != null) { this.computedMid = null; this.computedMid = getComputedMidFXRate(); }
  }

  @Override
  public Object getOffer() {
    return this.offer;
   }

  @Override
  public void setOffer(Object offer) {
    this.offer = ((FXRate)offer);
    if (this.computedMid != null) { this.computedMid = null; this.computedMid = getComputedMidFXRate(); }
  }

  @Override
  public FXRate getOfferFXRate()
  {
    return this.offer;
  }

  public void setOfferFXRate(FXRate offer) {
    this.offer = offer;
    if (this.computedMid != null) { this.computedMid = null; this.computedMid = getComputedMidFXRate(); }
  }

  @Override
  public Object getMid() {
    return this.mid;
   }

  @Override
  public void setMid(Object mid) {
    // Setting the mid leaves the computed mid alone, since that value comes only from bid and
    // offer.
    this.mid = ((FXRate)mid);
  }

  @Override
  public FXRate getMidFXRate()
  {
    return this.mid;
  }

  @Override
  public void setMidFXRate(FXRate mid) {
    this.mid = mid;
  }

  @Override
  public void clear()
  {
    this.mid = null;
    this.bid = null;
    this.offer = null;
  }

  protected void addPrice(Price target, Price base, Price source)
  {
    // A calculator set on the superclass takes precedence over the FX defaults below.
    if (getPriceTypeCalculator() != null) {
      super.addPrice(target, base, source);
      return;
    }

    // A spread added onto a non-spread price goes to the spread calculator; any other pairing is
    // summed side by side by FXPriceTypeCalculatorC.
    if (source.isSpread() && !base.isSpread())
      new FXSpreadPriceCalculatorC().addSpread(target, base, source);
    else
      new FXPriceTypeCalculatorC().addPrice(target, base, source);
  }

  protected void addSpread(Price target, Price base, Price spread)
  {
    if (getPriceTypeCalculator() != null) {
      super.addSpread(target, base, spread);
      return;
    }
    new FXSpreadPriceCalculatorC().addSpread(target, base, spread);
  }

  @Override
  public boolean isSpread() {
    return (this.spread) || (super.isSpread());
  }

  @Override
  public Object getComputedMid()
  {
    // No mid can be derived unless both sides are present, so null is returned and nothing is
    // cached.
    if ((this.bid == null) || (this.offer == null)) return null;
    FXRate computedMidFXRate = this.computedMid;
    if (computedMidFXRate == null)
    {
      // Cloning the bid keeps its other fields, and only the spot and all-in rates are replaced by
      // averages; for example, bid 1.1000 and offer 1.1004 give 1.1002.
      computedMidFXRate = (FXRate)getBidFXRate().clone();
      computedMidFXRate.setSpotRate((this.bid.getSpotRate() + this.offer.getSpotRate()) / 2.0D);

      computedMidFXRate.setRate((this.bid.getRate() + this.offer.getRate()) / 2.0D);
      this.computedMid = computedMidFXRate;
    }
    return computedMidFXRate;
  }

  @Override
  public FXRate getComputedMidFXRate()
  {
    return (FXRate)getComputedMid();
  }

  public FXRate getComputedMidFXRateSEF() {
    // Builds a new mid rate on each call and never reads or writes the cache.
    if ((this.bid == null) || (this.offer == null)) return null;
    FXRate midRate = FXFactory.newFXMidRate();
    midRate.copy((FXRate)getBidFXRate().clone());
    // Spot and forward points are zeroed, so only the all-in rate field carries the mid.
    midRate.setSpotRateField(0.0D);
    midRate.setForwardPointsField(0.0D);
    // When either side has no all-in rate, each side is rebuilt as spot plus forward points before
    // averaging; for example, 1.10 + 0.002 and 1.11 + 0.004 average to 1.108.
    if ((this.bid.getRate() == 0.0D) || (this.offer.getRate() == 0.0D))
      midRate.setRateField(getMid(this.bid.getSpotRate() + this.bid.getForwardPoints(), this.offer.getSpotRate() + this.offer.getForwardPoints()));
    else {
      midRate.setRateField(getMid(this.bid.getRate(), this.offer.getRate()));
    }
    return midRate;
  }

  private double getMid(double bidRate, double offerRate) {
    return (bidRate + offerRate) / 2.0D;
  }

  public void setSpread(boolean flag) {
    this.spread = flag;
  }

  public Object clone()
  {
    FXPriceC clone = (FXPriceC)super.clone();

    // New holders stop the clone sharing currency holders with this price, and they receive the
    // values the getters return, which may be derived from the rates.
    clone.baseCurrency = new ValueHolder();
    clone.variableCurrency = new ValueHolder();
    clone.setBaseCurrency(getBaseCurrency());
    clone.setVariableCurrency(getVariableCurrency());

    // Each rate is cloned, so changes to the clone's rates leave this price's rates as they are.
    if (this.bid != null)
      clone.bid = ((FXRate)this.bid.clone());
    if (this.mid != null)
      clone.mid = ((FXRate)this.mid.clone());
    if (this.offer != null)
      clone.offer = ((FXRate)this.offer.clone());
    if (this.computedMid != null)
      clone.computedMid = ((FXRate)this.computedMid.clone());
    return clone;
  }

  public Currency getBaseCurrency()
  {
    // A stored currency wins; otherwise the first non-null of bid, offer and mid supplies it, and
    // the result is null if all three are null.
    Currency baseCcy = (Currency)this.baseCurrency.getValue();
    if (baseCcy == null) {
      FXRate fxRate = null;
      fxRate = getBidFXRate() != null ? getBidFXRate() : 
        getOfferFXRate() != null ? getOfferFXRate() : 
        getMidFXRate();
      if (fxRate != null)
        baseCcy = fxRate.getBaseCurrency();
    }
    return baseCcy;
  }

  public void setBaseCurrency(Currency ccy) {
    this.baseCurrency.setValue(ccy);
  }

  public Currency getVariableCurrency()
  {
    Currency varCcy = (Currency)this.variableCurrency.getValue();
    if (varCcy == null) {
      FXRate fxRate = null;
      fxRate = getBidFXRate() != null ? getBidFXRate() : 
        getOfferFXRate() != null ? getOfferFXRate() : 
        getMidFXRate();
      if (fxRate != null)
        varCcy = fxRate.getVariableCurrency();
    }
    
    return varCcy;
  }

  public void setVariableCurrency(Currency ccy) {
    this.variableCurrency.setValue(ccy);
  }

  public void invert() {
    FXRate tmpBid;
    FXRate tmpOffer;
    if (getMidFXRate() != null) {
      getMidFXRate().invert();
    }

    // Since 1/x reverses order, the inverted old bid becomes the new offer and the inverted old
    // offer the new bid; for example, bid 1.25 and offer 1.30 become bid about 0.769 and offer
    // 0.8.
    tmpBid = getBidFXRate();
    tmpOffer = getOfferFXRate();

    // Both sides are cleared first, so a side whose counterpart was missing ends up null instead
    // of keeping its old rate.
    setOfferFXRate(null);
    setBidFXRate(null);

    if (tmpBid != null) {
      tmpBid.invertBidRate();
      setOfferFXRate(tmpBid);
    }
    if (tmpOffer != null) {
      tmpOffer.invertOfferRate();
      setBidFXRate(tmpOffer);
    }

    if (this.computedMid != null) this.computedMid = getComputedMidFXRate();
  }

  public FXPrice getInverted()
  {
    // Works on a clone, so this price is left as it is.
    FXPrice tmp = (FXPrice)clone();
    tmp.invert();
    return tmp;
  }

  @SneakyThrows
  public void setSideRates(FXPrice basePrice, FXPrice varPrice)
  {
    // Currencies are compared by reference; a leg quoted the other way round is inverted so its
    // currencies line up with this price, and otherwise it is cloned, so the rates handed on are
    // copies.
    if (basePrice.getBaseCurrency() != getBaseCurrency())
      basePrice = basePrice.getInverted();
    else {
      basePrice = (FXPrice)basePrice.clone();
    }
    if (varPrice.getVariableCurrency() != getVariableCurrency())
      varPrice = varPrice.getInverted();
    else
    {
      varPrice = (FXPrice)varPrice.clone();
    }

    // Each side takes the matching side of both legs and falls back to the leg's mid when that
    // side is missing; below, the mid falls back to the leg's computed mid.
    if (getBidFXRate() != null) {
      getBidFXRate().setSideRates(basePrice.getBidFXRate() == null ? basePrice.getMidFXRate() : basePrice.getBidFXRate(), varPrice.getBidFXRate() == null ? varPrice.getMidFXRate() : varPrice.getBidFXRate());
    }
    if (getOfferFXRate() != null) {
      getOfferFXRate().setSideRates(basePrice.getOfferFXRate() == null ? basePrice.getMidFXRate() : basePrice.getOfferFXRate(), varPrice.getOfferFXRate() == null ? varPrice.getMidFXRate() : varPrice.getOfferFXRate());
    }

    if (getMidFXRate() != null) {
      getMidFXRate().setSideRates(basePrice.getMidFXRate() == null ? basePrice.getComputedMidFXRate() : basePrice.getMidFXRate(), varPrice.getMidFXRate() == null ? varPrice.getComputedMidFXRate() : varPrice.getMidFXRate());
    }
  }

  public boolean isValidPrice()
  {
    // Valid when any side holds a positive all-in rate; with no rates, or only zero or negative
    // ones, it is invalid.
    return ((getBidFXRate() != null) && (getBidFXRate().getRate() > 0.0D)) || ((getOfferFXRate() != null) && (getOfferFXRate().getRate() > 0.0D)) || ((getMidFXRate() != null) && (getMidFXRate().getRate() > 0.0D));
  }

  public String getToString()
  {
    StringBuilder sb = new StringBuilder(200);
    // Parts are appended only when present, so a price without a bid starts with a comma.
    if (this.bid != null) {
      sb.append("bid=").append(this.bid.getToString());
    }
    if (this.offer != null) {
      sb.append(",offer=").append(this.offer.getToString());
    }
    if (this.mid != null) {
      sb.append(",mid=").append(this.mid.getToString());
    }
    if (this.computedMid != null)
      sb.append(",computedMid=").append(this.computedMid.getToString());
    return sb.toString();
  }
}
