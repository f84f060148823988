package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcObjectNotFoundException;

/**
 * The exception raised when a market data element cannot be found matching a particular mask or set.
 */
public class MarketDataElementNotFoundException extends IdcObjectNotFoundException {
    public MarketDataElementNotFoundException() {
        super();

        // Without a mask or set, the message parameter is fixed text.
        this.setMessageParameter("No associated mask or set");
    }

    /**
     * Constructor for an element not found for the given mask.
     */
    public MarketDataElementNotFoundException(MarketDataElementMask aMask) {
        super();

        // The mask itself becomes the message parameter.
        this.setMessageParameter(aMask);
    }

    /**
     * Constructor for an element not found in the given market data set.
     */
    public MarketDataElementNotFoundException(MarketDataSet aMarketDataSet) {
        super();

        // The set itself becomes the message parameter.
        this.setMessageParameter(aMarketDataSet);
    }
}
