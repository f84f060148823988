package com.galtaren.finance.currency;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

/**
 * Provides logic to perform currency shortName to index conversions and vice versa.
 * Uses the reference data cache for finding objects.
 */
public class RDCacheBasedCurrencyIndexResolver implements CurrencyResolver {


  protected Log log = LogFactory.getLog(getClass());

  public String getCcyShortname(int index) {

    // Index 0 is reserved for no currency, so no cache lookup is made.
    if (index == 0)  return null;

    Currency ccy = ReferenceDataCacheC.getInstance().getCurrency(index);

    if (ccy != null) {
      return ccy.getShortName();
    }

    log.warn("No currency found for index: " + index);

    return null;
  }


  public int getCurrencyIndex(String shortName) {

    // The literal text "null" is treated like a null reference, so both yield 0.
    if (shortName != null && !shortName.equals("null")) {

      Currency ccy = CurrencyFactory.getCurrency(shortName);

      if (ccy != null) {

        return ccy.getIndex();
      }

      log.warn("No index found for Ccy pair: " + shortName);
    }
    // 0 is returned for a null, "null" or unknown name, mirroring getCcyShortname(0) returning
    // null.
    return 0;
  }


}
