package com.galtaren.finance.currency.rule;

import com.galtaren.finance.currency.CurrencyGroup;
import com.galtaren.rule.PropertyCondition;

import java.util.Collection;

/**
 * Condition for testing a currency. The test succeeds if the given condition is aware of
 * the currency. 
 *
 */
public interface CurrencyCondition extends PropertyCondition {


  CurrencyGroup getCurrencyGroup();

  void setCurrencyGroup(CurrencyGroup ccyGroup);


  Collection getCurrencies();

  void setCurrencies(Collection ccys);


  /**
   * Explicit currencies plus the group's members.
   */
  Collection getAllCurrencies();

}
