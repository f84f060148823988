/*
 * Declares an FX price with bid, offer and mid rates, each an FXRate, plus base and variable
 * currencies. It can be inverted, can derive a mid from bid and offer, and can fill side rates
 * from two other prices.
 */
package com.galtaren.finance.price.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.Price;

public interface FXPrice extends Price
{
  FXRate getBidFXRate();

  void setBidFXRate(FXRate paramFXRate);

  FXRate getOfferFXRate();

  void setOfferFXRate(FXRate paramFXRate);

  FXRate getMidFXRate();

  void setMidFXRate(FXRate paramFXRate);

  FXRate getComputedMidFXRate();

  Currency getBaseCurrency();

  void setBaseCurrency(Currency paramCurrency);

  Currency getVariableCurrency();

  void setVariableCurrency(Currency paramCurrency);

  void invert();

  FXPrice getInverted();

  void setSideRates(FXPrice paramFXPrice1, FXPrice paramFXPrice2);

  boolean isValidPrice();

  FXRate getComputedMidFXRateSEF();

  String getToString();
}
