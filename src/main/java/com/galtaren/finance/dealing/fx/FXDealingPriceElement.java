/*
 * Price element for FX dealing whose price is read and set as an FXPrice.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealingPriceElement;
import com.galtaren.finance.price.fx.FXPrice;

public interface FXDealingPriceElement extends DealingPriceElement{

    public FXPrice getFXPrice();

    public void setFXPrice(FXPrice fxPrice);
}
