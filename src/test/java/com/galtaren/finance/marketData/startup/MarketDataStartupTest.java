package com.galtaren.finance.marketData.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.businessCenter.EndOfDayServerC;
import com.galtaren.finance.businessCenter.LocalEndOfDayServerC;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.marketData.fx.FXEODMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetResetHandlerC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.calculator.OandaMarketDataExtractionCalculatorC;

import java.util.Map;

import org.junit.Test;

/**
 * The market data startup task: the external extraction calculator of FX market data sets and the
 * end-of-day handlers that update and reset them, registered with the end-of-day service.
 */
public class MarketDataStartupTest {

    @Test
    public void startupRegistersTheCalculatorAndTheEndOfDayHandlers() {
        assertEquals("Market data startup completed.", new MarketDataStartupC().startup("SystemStartup", null));

        assertTrue(CalculatorFactory.getCalculator("ExternalMarketDataExtractionCalculator", FXMarketDataSetC.class)
                instanceof OandaMarketDataExtractionCalculatorC);

        Map local = LocalEndOfDayServerC.getEODLocalHandlers();
        assertTrue(local.containsKey(FXMarketDataSetUpdateHandlerC.class.getName()));
        assertTrue(local.containsKey(FXEODMarketDataSetUpdateHandlerC.class.getName()));
        // the reset is a handler of the global (not the local) end of day
        assertTrue(EndOfDayServerC.getEndOfDayGlobalHandlers().containsKey(FXMarketDataSetResetHandlerC.class.getName()));
        assertTrue(!local.containsKey(FXMarketDataSetResetHandlerC.class.getName()));
    }
}
