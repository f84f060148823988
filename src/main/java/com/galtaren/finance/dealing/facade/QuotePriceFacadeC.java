/*
 * Abstract base for quote-price facades that stores the spread and split names and reads price
 * parts from the attached quote. getPriceElement keys its lookup on the current spread name, so
 * setSpreadName should be called first. Subclasses build the element collection.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;

import java.util.Collection;

public abstract class QuotePriceFacadeC extends EntityFacadeC implements QuotePriceFacade
{
  protected String spreadName;
  protected String splitName;

  public static final String QUOTE_PRICE_FACADE_NAME = "QUOTE_PRICE_FACADE";

  public QuotePriceFacadeC()
  {
  }

  public String getSpreadName()
  {
    return spreadName;
  }

  public void setSpreadName(String priceName)
  {
    this.spreadName = priceName;
  }

  public String getSplitName()
  {
    return this.splitName;
  }

  public void setSplitName(String split)
  {
    this.splitName = split;
  }

  public abstract Collection getDealingPriceElements();

  protected Quote getQuote()
  {
    return (Quote)getEntity();
  }

  /**
   * The child is cast to FXDealingPriceElement, so a child of another type raises
   * ClassCastException. If the spread name was never set, null is passed as the lookup key.
   */
  protected FXDealingPriceElement getPriceElement(DealingPrice dealingPrc)
  {
    return (FXDealingPriceElement)dealingPrc.getChildPriceElement(this.getSpreadName());
  }

}
