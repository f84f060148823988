/*
 * Price with untyped bid, mid and offer values, so each implementation picks its own number type;
 * addition and the spread flag work through an attached PriceTypeCalculator.
 */
package com.galtaren.finance.price;

import com.galtaren.persistence.Dependent;

public interface Price extends Dependent, Cloneable {
  public Object getBid();
  public void setBid( Object price );

  public Object getMid();
  public void setMid( Object price );

  public Object getOffer();
  public void setOffer( Object price );
  public void clear();

  public void add( Price target, Price arg );
  public void add( Price arg );

  public PriceTypeCalculator getPriceTypeCalculator();
  public void setPriceTypeCalculator( PriceTypeCalculator calc );
  public boolean isSpread();
  public Object getComputedMid();
  public Object clone();
}
