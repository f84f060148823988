package com.galtaren.finance.positions.fx;

import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.positions.NetPosition;

/**
 * FX view of a net position: base is the principal currency, term is the settlement currency.
 */
public interface FXNetPosition extends NetPosition
{

  /**
   * Built as base short name, then '/', then term short name.
   */
  public String getCurrencyPair();
  /**
   * Returns the baseBuyAmount.
   * @return double
   */
  public double getBaseBuyAmount();

  /**
   * Sets the baseBuyAmount.
   * @param baseBuyAmount The baseBuyAmount to set
   */
  public void setBaseBuyAmount(double baseBuyAmount);

  /**
   * Returns the baseSellAmount.
   * @return double
   */
  public double getBaseSellAmount();

  /**
   * Sets the baseSellAmount.
   * @param baseSellAmount The baseSellAmount to set
   */
  public void setBaseSellAmount(double baseSellAmount);

  /**
   * Returns the termBuyAmount.
   * @return double
   */
  public double getTermBuyAmount();

  /**
   * Sets the termBuyAmount.
   * @param termBuyAmount The termBuyAmount to set
   */
  public void setTermBuyAmount(double termBuyAmount);

  /**
   * Returns the termSellAmount.
   * @return double
   */
  public double getTermSellAmount();

  /**
   * Sets the termSellAmount.
   * @param termSellAmount The termSellAmount to set
   */
  public void setTermSellAmount(double termSellAmount);

    /**
     * Market amounts of the term currency, kept apart from the trade amounts above.
     */
    public double getTermBuyMarketAmount();

    public void setTermBuyMarketAmount(double termBuyMarketAmount);

    public double getTermSellMarketAmount();

    public void setTermSellMarketAmount(double termSellMarketAmount);

    /**
     * Buy and sell rates are held as separate FXRate objects.
     */
    public FXRate getBuyRate();

    public void setBuyRate(FXRate buyRate);

    public FXRate getSellRate();

    public void setSellRate(FXRate sellRate);
}
