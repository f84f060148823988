/*
 * Contract for an aggregation logger: reset, record a provider leg price with its conversion rate,
 * instrument and filter type, and emit data.
 */
package com.galtaren.broker.aggregate.log;

import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.instrument.Instrument;

public interface AggregationLogger {

    void reset();

    public void logProviderPrice(FXLegDealingPrice price,
                                       double convRate,
                                       Instrument instr,
                                       String filterType);

    public void logData();
}
