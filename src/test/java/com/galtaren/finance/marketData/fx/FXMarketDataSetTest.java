package com.galtaren.finance.marketData.fx;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.PersistenceTestSupport;

import org.junit.Test;

/**
 * The spot element of a currency pair is looked up in the set's index of spot elements, which
 * follows the elements that the set holds.
 */
public class FXMarketDataSetTest {

    @Test
    public void aRemovedSpotElementIsNoLongerFound() throws Exception {
        // The starter package provides the EUR and USD currencies that getCurrency returns.
        PersistenceTestSupport.loadStarterPackage();
        Currency eur = CurrencyFactory.getCurrency("EUR");
        Currency usd = CurrencyFactory.getCurrency("USD");
        FXRateC rate = new FXRateC();
        rate.setBaseCurrency(eur);
        rate.setVariableCurrency(usd);
        rate.setSpotRate(1.1);
        FXPrice price = FXPriceFactory.newFXPrice();
        // The element's currency pair comes from its mid rate's base and variable currencies.
        price.setMidFXRate(rate);
        FXMarketDataElement spot = FXMarketDataFactory.newFXMarketDataElement();
        // Only an element of spot tenor enters the spot index.
        spot.setTenor(Tenor.SPOT_TENOR);
        spot.setFXPrice(price);
        FXMarketDataSet mds = FXMarketDataFactory.newFXMarketDataSet();
        mds.addMarketDataElement(spot);
        // The index gives the same instance that was added, not a copy.
        assertSame(spot, mds.getSpotMarketDataElement(eur, usd, false));

        mds.removeMarketDataElement(spot);
        // Removing the element from the set also drops it from the spot index.
        assertNull(mds.getSpotMarketDataElement(eur, usd, false));
    }
}
