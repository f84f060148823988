package com.galtaren.finance.perturbedMarketData;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataSource;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMaskC;
import com.galtaren.finance.scenario.ScenarioFactory;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.ListIterator;

import org.junit.Test;

public class PerturbedMarketDataSessionTest {

    /** An FX element has no perturbed form, so perturbing it fails the call. */
    @Test(expected = IdcRuntimeException.class)
    public void anElementWithoutAPerturbedFormFailsTheCall() {
        final MarketDataElement element = FXMarketDataFactory.newFXMarketDataElement();
        PerturbedMarketDataSessionC session = new PerturbedMarketDataSessionC() {
            protected MarketDataSource getMarketDataSource() {
                return (MarketDataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MarketDataSource.class},
                        (proxy, method, args) -> Collections.singletonList(element).listIterator());
            }

            protected ListIterator getAssociatedRiskFactorContexts(MarketDataElement mde) {
                return Collections.singletonList(new Object()).listIterator();
            }
        };
        session.apply(ScenarioFactory.newScenario());

        session.getMarketDataElements(new FXMaskC());
    }
}
