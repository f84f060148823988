/*
 * Declares one leg of an FX deal: two currencies with amounts, flags choosing which side is dealt
 * and which is bought, a currency pair string from which base and variable sides are derived,
 * value and fixing dates, and agreed and market rates. The dealt, settled, buy, sell, base and
 * variable getters read the same two currencies and amounts through those flags rather than
 * holding values of their own, so changing a flag changes what they return.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.DealLeg;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

public interface FXDealLeg extends DealLeg{

    public Currency getCurrency1();

    public void setCurrency1(Currency ccy);

    public Currency getCurrency2();

    public void setCurrency2(Currency ccy);

    public double getCurrency1Amount();

    public void setCurrency1Amount(double amount);

    public double getCurrency2Amount();

    public void setCurrency2Amount(double amount);

    /**
     * True means currency 1 is the dealt side; getDealtCurrency, getSettledCurrency and their
     * amounts pick between currency 1 and 2 by this flag.
     */
    public boolean isDealtCurrency1();

    public void setDealtCurrency1(boolean flag);

    public Currency getDealtCurrency();

    public Currency getSettledCurrency();

    public double getDealtAmount();

    public double getSettledAmount();

    /**
     * Chooses which of the two currencies is bought; the buy and sell getters follow it the same
     * way the dealt and settled getters follow isDealtCurrency1.
     */
    public boolean isBuyingCurrency1();

    public void setBuyingCurrency1(boolean buyCcy1);

    public Currency getBuyCurrency();

    public Currency getSellCurrency();

    public double getBuyAmount();

    public double getSellAmount();

    public String getCurrencyPair();

    public void setCurrencyPair(String ccyPair);

    /**
     * Base and variable sides are worked out from the currency pair and currency 1 rather than set
     * directly.
     */
    public Currency getBaseCurrency();

    public double getBaseAmount();

    public Currency getVariableCurrency();

    public double getVariableAmount();

    public IdcDate getValueDate();

    public void setValueDate(IdcDate dt);

    public String getTenor();

    public void setTenor(String tnr);

    public double getReportingCurrencyAmount();

    public void setReportingCurrencyAmount(double amt);

    public int getAcceptedBidOfferMode();

    public void setAcceptedBidOfferMode(int mode);

    public FXRateConvention getFxRateConvention();

    public void setFxRateConvention(FXRateConvention fxConv);

    public double getSpotRate();

    public void setSpotRate(double spRate);

    public double getForwardPoints();

    public void setForwardPoints(double points);

    public double getRate();

    public void setRate(double fwdRate);

    public void setMarketSpotRate(double marketSpotRate);

    public double getMarketSpotRate();

    public double getMarketForwardPoints();

    public void setMarketForwardPoints(double points);

    public double getMarketRate();

    public void setMarketRate(double mfwdRate);

    public IdcDate getFixingDate();

    public void setFixingDate(IdcDate date);

    public Tenor getFixingTenor();

    public void setFixingTenor(Tenor fixingTenor);

    public double getOriginalOrderAmount();

    public void setOriginalOrderAmount(double amt);

    public double getOriginalOrderRate();

    public void setOriginalOrderRate(double rate);

    public String getUSI();

    public void setUSI(String USI);

}
