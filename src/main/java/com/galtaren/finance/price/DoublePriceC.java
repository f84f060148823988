/*
 * Stores bid, offer and mid as nullable Doubles, where null means that side is absent; the Object
 * accessors from Price read and write the same fields. Adding prices picks a calculator: the
 * attached one if set, otherwise a double spread or double sum calculator chosen from the spread
 * flags.
 */
package com.galtaren.finance.price;

public class DoublePriceC extends PriceC implements DoublePrice
{
  Double bid;
  Double offer;
  Double mid;
  /**
   * Combined with the calculator's spread type in isSpread, so setting it marks the price as a
   * spread even when no calculator is attached.
   */
  boolean spread = false;


  public Double getBidDouble() 
  { 
    return bid; 
  }

  public void setBidDouble( Double bid ) 
  { 
    this.bid = bid; 
  }

  public Double getOfferDouble() 
  { 
    return offer; 
  }

  public void setOfferDouble( Double offer ) 
  {
    this.offer = offer; 
  }

  public Double getMidDouble() 
  { 
    return mid; 
  } 
 
  public void setMidDouble( Double mid ) 
  { 
    this.mid = mid; 
  }    

  /**
   * The cast throws ClassCastException for any non-Double argument; null passes through and clears
   * that side.
   */
  public void setOffer( Object price )  
  {
    this.offer = (Double)price;    
  }

  public void setMid( Object price )
  {
    this.mid = (Double)price;
  }
  
  public void setBid( Object price )
  {
    this.bid = (Double)price;
  }  
  /**
   * Leaves the spread flag and the calculator untouched.
   */
  public void clear()
  {
    offer = bid = mid = null;
  }

  public Object getMid() 
  { 
    return mid; 
  } 

  public Object getOffer()
  {
    return offer;
  }

  public Object getBid()
  {
    return bid;
  }
  
  public Object getComputedMid()
  {
    return getComputedMidDouble();
  }

  /**
   * Ignores the stored mid and averages bid and offer: bid 1.2 and offer 1.4 give 1.3. Returns
   * null when either side is missing.
   */
  public Double getComputedMidDouble()
  {
    if( getBid() == null || getOffer() == null)
    {
      return null;
    }
      return new Double((getBidDouble().doubleValue()+getOfferDouble().doubleValue())/2);
  }

  public boolean isSpread()
  {
      return spread || super.isSpread();
  }

  public void setSpread( boolean flag )
  {
      spread = flag;
  }
  
  protected void addPrice(
    Price target, Price base, Price source )
  {
    // If calculator was set, just use normal
    // calculation mechanism (possible custom calculator)
    if( getPriceTypeCalculator() != null )
    {
      super.addPrice( target, base, source );
    }
    else if( source.isSpread() && !base.isSpread() )
    {
      // A spread source on a plain base is applied as a spread, lowering the bid and raising the
      // offer, instead of being summed.
      new DoubleSpreadPriceCalculatorC().addSpread(
        (DoublePrice)target, (DoublePrice)base, (DoublePrice)source);
    }
    else
    {
      new DoublePriceTypeCalculatorC().addPrice(
          (DoublePrice)target, (DoublePrice)base, (DoublePrice)source);
    }
  }
  
  protected void addSpread( Price target, Price base, Price spread )
  {
            // If calculator was set, just use normal
            // calculation mechanism (possible custom calculator)
            if( getPriceTypeCalculator() != null )
            {
                super.addSpread( target, base, spread );
            }
            else
            {
                DoubleSpreadPriceCalculatorC calc =
                    new DoubleSpreadPriceCalculatorC();

                calc.addSpread(
                  (DoublePrice)target, (DoublePrice)base, (DoublePrice)spread );
            }
  }  
}
