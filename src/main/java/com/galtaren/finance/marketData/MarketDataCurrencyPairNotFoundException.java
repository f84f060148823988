package com.galtaren.finance.marketData;

/**
 * The exception indicating an inquiry for a given currency pair can't be handled as the related MarketDataTimeSeries is not found.
 */
public class MarketDataCurrencyPairNotFoundException extends MarketDataException {

    /**
     * Create the exception given the cause of the exception
     *
     * @param e the cause of the error
     */
    public MarketDataCurrencyPairNotFoundException(Exception e) {

        // Wraps the underlying cause and sets no message parameter.
        super(e);
    }

    /**
     * Create the exception given the time series identifier string
     *
     * @param timeSeriesId
     */
    public MarketDataCurrencyPairNotFoundException(String timeSeriesId) {
        // The time series id is the only message parameter.
        super.setMessageParameter(timeSeriesId);
    }
}
