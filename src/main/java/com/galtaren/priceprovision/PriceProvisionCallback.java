/*
 * Declares one callback method that is handed a changed cache quote.
 */
package com.galtaren.priceprovision;

import com.galtaren.finance.dealing.Quote;

public interface PriceProvisionCallback {

    void OnChange(Quote cacheQuote);

}
