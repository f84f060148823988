/*
 * Declares the amount views a request-price facade offers as doubles: unfilled, filled, verified
 * and pending amounts, some also split by base, dealt or settled currency, plus the average fill
 * price.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacade;

public interface RequestPriceFacade extends EntityFacade
{
  
  /** Name of this facade */
  public static final String FACADE_NAME = "REQUEST_PRICE_FACADE";

  public double getUnfilledAmount();

  public double getFilledAmount();
  
  public double getFilledBaseCurrencyAmount();

  public double getFilledDealtCurrencyAmount();
  
  public double getVerifiedAmount();
  
  public double getVerifiedBaseCurrencyAmount();
  
  public double getVerifiedSettledCurrencyAmount();
  
  public double getPendingAmount();
  
  public double getPendingBaseCurrencyAmount();
  
  public double getAverageFillPrice();
}
