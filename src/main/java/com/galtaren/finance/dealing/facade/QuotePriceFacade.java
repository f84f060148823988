/*
 * Declares the contract for a quote-price facade. Implementations hold a spread name and a split
 * name that callers set and read back, and they return a collection of dealing price elements. The
 * constants give string names for individual price parts.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacade;

import java.util.Collection;

public interface QuotePriceFacade extends EntityFacade
{
  /**
   * The constant names and their stored strings differ, as with COVER_PRICE_NAME holding
   * "BaseRate", so any code that compares names must match on the values.
   */
  public static final String FINAL_PRICE_NAME = "FinalRate";
  public static final String COVER_PRICE_NAME = "BaseRate";
  public static final String SALES_MARGIN_NAME = "SalesMargin";
  public static final String TRADER_PRICE_NAME = "TraderPrice";
  public static final String TRADER_MARKET_PRICE_NAME = "MarketPrice";
  public static final String TRADER_SPREAD_NAME = "TraderSpread";
  public static final String BRANCH_SPREAD_NAME = "BranchSpread";
  public static final String SALES_SPREAD_NAME = "SalesSpread";

  public String getSpreadName();
  public void setSpreadName(String spreadName);

  public String getSplitName();
  public void setSplitName(String splitName);

  public Collection getDealingPriceElements();
}
