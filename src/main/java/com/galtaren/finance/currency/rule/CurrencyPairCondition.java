package com.galtaren.finance.currency.rule;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.rule.PropertyCondition;

/**
 * A condition for testing a currency pair.  The test succeeds if the condition matches the
 * given currency pair. In addition to specifying a CurrencyPairGroup, a CurrencyPair can be
 * used to match the condition. The isMatchInverted() property defines whether the inverted
 * currency pair matches as well.
 */
public interface CurrencyPairCondition extends PropertyCondition {
  /*
   * Default condition class
   */
  Class DEFAULT_CLASS = CurrencyPairConditionC.class;

  /**
   * Returns the group of currency pairs used for this condition if the condition was
   * created using a CurrencyPairGroup.
   */
  CurrencyPairGroup getCurrencyPairGroup();

  /**
   * Specifies the group to use for this condition. If group is null, then the CurrencyPair is
   * used to match.
   */
  void setCurrencyPairGroup(CurrencyPairGroup currencyPairGroup);

  /**
   * Returns the specific currency pair used for this condition if the condition was not
   * created using a CurrencyPairGroup.
   */
  CurrencyPair getCurrencyPair();

  /**
   * Sets the specific currency pair to match if the group is not specified.
   */
  void setCurrencyPair(CurrencyPair currencyPair);

  /**
   * Returns whether the flip side of the given currency pair matches as well.
   */
  boolean isMatchInverted();

  /**
   * Sets whether the flip side of the given currency pair matches as well.
   */
  void setMatchInverted(boolean matchInverted);

  /**
   * Returns the base currency to match.
   */
  Currency getBaseCurrency();

  /**
   * Sets the base currency to match.
   */
  void setBaseCurrency(Currency baseCurrency);

  /**
   * Returns the variable currency to match.
   */
  Currency getVariableCurrency();

  /**
   * Sets the variable currency to match.
   */
  void setVariableCurrency(Currency variableCurrency);
}
