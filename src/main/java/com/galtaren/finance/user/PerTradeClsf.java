/*
 * A persisted entity holding one trade classification, exposed by a getter and setter.
 */
package com.galtaren.finance.user;

import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.Entity;

public interface PerTradeClsf extends Entity{
  public TradeClassification getTradeClsf();
  public void setTradeClsf(TradeClassification tradeClsf);
}
