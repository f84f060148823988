/*
 * Signals a missing covariance entry for a pair of series; the two names become the message
 * parameters in the order the caller passed them.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.exception.IdcObjectNotFoundException;

public class StatisticalDataKeyNotFoundException extends IdcObjectNotFoundException {

    public StatisticalDataKeyNotFoundException(String seriesName, String withSeriesName) {

        Object[] messageParameters = { seriesName, withSeriesName };
        setMessageParameters(messageParameters);

    }

}
