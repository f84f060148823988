package com.galtaren.finance.marketData;

/**
 * The exception indicating an inquiry for a date range can't be handled as the date range is invalid
 * or the data is not available for the entire date range.
 */
public class MarketDataDateRangeException extends MarketDataException {

    /**
     * Create the exception given the cause of the exception
     *
     * @param e the cause of the error
     */
    public MarketDataDateRangeException(Exception e) {

        // Wraps the underlying cause and sets no date-range parameter.
        super(e);
    }

    /**
     * Create the exception given the date range
     *
     * @param dateRange
     */
    public MarketDataDateRangeException(Object dateRange) {
        // The date range object is passed as given to be the message parameter.
        super.setMessageParameter(dateRange);
    }
}
