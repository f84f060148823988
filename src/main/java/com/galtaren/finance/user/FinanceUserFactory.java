/*
 * Creates trade type preferences through a shared static instance, whose protected method builds a
 * TradeTypePrefC and sets its expiry to 3600.
 */
package com.galtaren.finance.user;

import com.galtaren.util.Factory;

public class FinanceUserFactory
extends Factory {
  protected static FinanceUserFactory current = new FinanceUserFactory();

  public FinanceUserFactory() {
  }
  
  protected TradeTypePref _newTradeTypePref(){
  	TradeTypePref pref = new TradeTypePrefC();
  	pref.setExpiryTime(3600);
  	return pref;
  }
  
  public static TradeTypePref newTradeTypePref(){
  	return current._newTradeTypePref();
  }
}
