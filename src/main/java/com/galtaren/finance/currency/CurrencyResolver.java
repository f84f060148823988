package com.galtaren.finance.currency;

/**
 * Implementations of this interface provide string to index and index to string mappings
 * for currencies.
 *
 */
public interface CurrencyResolver {

  /**
   * Index 0 is used by the cache-based implementation to mean no currency.
   */
  int getCurrencyIndex(String shortName);

  String getCcyShortname(int index);
}
