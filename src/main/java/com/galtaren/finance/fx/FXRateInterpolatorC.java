/*
 * Abstract base for FX rate interpolators. Subclasses supply interpolate, which derives a rate
 * from broker-marked rates for a currency pair and trade date. This class hands out clones as
 * per-session calculator instances.
 */
package com.galtaren.finance.fx;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.time.IdcDate;

import java.util.Map;

/**
 * Base class for FX rate interpolators.
 *
 */
public abstract class FXRateInterpolatorC extends CalculatorC implements FXRateInterpolator {

    /**
     * Returns a clone of this calculator as the session instance.
     */
    public Calculator getSessionInstance() {
        try {
            // A failed clone is logged and rethrown as IdcRuntimeException, so callers never
            // receive a null instance.
            return (Calculator) clone();
        } catch (Exception exc) {
            log.error("Clone exception", exc);
            throw new IdcRuntimeException("FXRateInterpolator: getSessionInstance");
        }
    }
    
    public abstract Object interpolate(Map brokerRates, IdcDate aTradeDate, boolean adjustSpotDate,
    										Currency baseCcy, Currency varCcy, FXMarketDataElement bmdeOnDate);
}
