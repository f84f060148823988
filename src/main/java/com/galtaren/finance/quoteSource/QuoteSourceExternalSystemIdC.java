/*
 * A quote-source-specific ExternalSystemId type; both constructors, with no arguments or with a
 * name, pass straight through to ExternalSystemIdC.
 */
package com.galtaren.finance.quoteSource;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

public class QuoteSourceExternalSystemIdC extends ExternalSystemIdC implements ExternalSystemId {
public QuoteSourceExternalSystemIdC() {
    super();
}
/**
 * @param aName java.lang.String
 */
public QuoteSourceExternalSystemIdC(String aName) {
    super(aName);
}
}
