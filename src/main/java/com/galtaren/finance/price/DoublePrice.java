/*
 * Price whose bid, offer and mid are Double values, with a spread flag that can be set directly
 * and a mid computed from bid and offer.
 */
package com.galtaren.finance.price;

public interface DoublePrice extends Price
{
  public boolean isSpread();
  public void setSpread( boolean flag );

  public Double getBidDouble();
  public void setBidDouble( Double bid );
  
  public Double getOfferDouble();
  public void setOfferDouble( Double offer );
   
  public Double getMidDouble();    
  public void setMidDouble( Double mid );  
  
  public Double getComputedMidDouble();
  
   
}
