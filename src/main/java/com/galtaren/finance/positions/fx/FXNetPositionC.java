/*
 * Presents a net position in FX terms. Base amounts map to the principal side and term amounts to
 * the settlement side of the inherited net position, so both views read and write the same stored
 * values. It also carries a buy rate and a sell rate, which are created at construction and
 * included when resetTransients runs.
 */
package com.galtaren.finance.positions.fx;

import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.positions.NetPositionC;

public class FXNetPositionC extends NetPositionC implements FXNetPosition
{
  /**
   * Field buyRate.
   */
  private FXRate buyRate;
  /**
   * Field sellRate.
   */
  private FXRate sellRate;
  public FXNetPositionC()
  {
    super();
    // Both rates start non-null, so callers can read them without a check; only the setters can
    // put null back.
    buyRate = FXFactory.newFXRate();
    sellRate = FXFactory.newFXRate();
  }

  public void resetTransients()
  {
    super.resetTransients();
    // These null checks cover rates that were cleared through the setters.
    if (buyRate != null)
    {
      buyRate.resetTransients();
    }
    if (sellRate != null)
    {
      sellRate.resetTransients();
    }
  }
  public String getCurrencyPair()
  {
    // The '/' is appended as a character because the left operand is already a String; with short
    // names EUR and USD the result is EUR/USD. Both instruments must be set, or the call fails.
    return getPrincipalInstrument().getShortName()+'/'+getSettlementInstrument().getShortName();
  }

  /**
   * Buying base is stored as principal receivable and selling term as settlement payable; the
   * setters below mirror this same mapping.
   */
  public double getBaseBuyAmount()
  {
    return getPrincipalReceivable();
  }

  public double getTermSellAmount()
  {
    return getSettlementPayable();
  }

  public double getBaseSellAmount()
  {
    return getPrincipalPayable();
  }

  public double getTermBuyAmount()
  {
    return getSettlementReceivable();
  }

  public double getTermSellMarketAmount()
  {
    return getSettlementMarketPayable();
  }

  public double getTermBuyMarketAmount()
  {
    return getSettlementMarketReceivable();
  }

  public void setBaseBuyAmount(double amount)
  {
     setPrincipalReceivable(amount);
  }

  public void setTermSellAmount(double amount)
  {
    setSettlementPayable(amount);
  }

  public void setBaseSellAmount(double amount)
  {
    setPrincipalPayable(amount);
  }

  public void setTermBuyAmount(double amount)
  {
    setSettlementReceivable(amount);
  }

  public void setTermSellMarketAmount(double amount)
  {
    setSettlementMarketPayable(amount);
  }

  public void setTermBuyMarketAmount(double amount)
  {
    setSettlementMarketReceivable(amount);
  }

  /**
  * Returns the buyRate.
  * @return FXRate
  */
  public FXRate getBuyRate()
  {
     return buyRate;
  }

  /**
   * Sets the buyRate.
   * @param buyRate The buyRate to set
   */
  public void setBuyRate(FXRate buyRate)
  {
     this.buyRate = buyRate;
  }

  /**
   * Returns the sellRate.
   * @return FXRate
   */
  public FXRate getSellRate()
  {
     return sellRate;
  }

  /**
   * Sets the sellRate.
   * @param sellRate The sellRate to set
   */
  public void setSellRate(FXRate sellRate)
  {
     this.sellRate = sellRate;
  }

}
