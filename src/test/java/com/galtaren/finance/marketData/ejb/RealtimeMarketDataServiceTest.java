package com.galtaren.finance.marketData.ejb;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPairObjectC;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.session.ServiceSubscriptionC;
import com.galtaren.util.EjbFactory;

import org.junit.Test;

/**
 * The realtime market data session bean, reached through EjbFactory's JNDI look-up of the name
 * that its home interface gives: a subscription to the service's own topic, filtered by the
 * currency pair of an FX mask.
 */
public class RealtimeMarketDataServiceTest {

    @Test
    public void realtimeSubscriptionFiltersTheDefaultTopicByCurrencyPair() throws Exception {
        RealtimeMarketDataService service = (RealtimeMarketDataService) EjbFactory.getObject(RealtimeMarketDataServiceHome.JNDI_NAME);
        // The cast of null to Tenor selects the mask factory that takes a tenor; the null first
        // and last arguments leave the subscription to its defaults.
        ServiceSubscription subscription = service.subscribe(null,
                FXMarketDataFactory.newFXMask(new CurrencyPairObjectC(CurrencyFactory.newCurrency("EUR"), CurrencyFactory.newCurrency("USD")), false, (Tenor) null), null);
        // With no destination given, the subscription takes the service's own topic.
        assertEquals("TOPIC.MARKETDATA", subscription.getDestination());
        // The selector matches messages by the pair's short name in quotes.
        assertEquals("currencyPair='EUR/USD'", ((ServiceSubscriptionC) subscription).getMessageSelector());
    }
}
