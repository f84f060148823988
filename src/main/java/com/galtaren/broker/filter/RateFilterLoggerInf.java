package com.galtaren.broker.filter;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.log.Log;

/**
 * Interface for RateFilterLogger
 **/
public interface RateFilterLoggerInf {

    /**
     * Return the rate filter log
     */
    Log getLog();

    /**
     * The param is nullable; null means no footer value is logged.
     */
    void logRateDropped(String filterName, Quote quote, Double param);

}
