package com.galtaren.finance.marketData;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.time.Instant;
import java.util.ListIterator;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The market data service over a market data set in the database, behind the licence check: its
 * shared source's own SQL picks, of each element name, the element of the latest effective date
 * within the service's dates. The set holds EUR/USD effective on 1 and on 3 December 2026 and
 * GBP/USD effective on 2 December.
 */
public class MarketDataServiceTest {

    private static FXMarketDataSet set;

    @BeforeClass
    public static void makeMarketDataSet() throws Exception {
        PersistenceTestSupport.loadStarterPackage();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        FXMarketDataSet mds = (FXMarketDataSet) uow.registerObject(FXMarketDataFactory.newFXMarketDataSet());
        mds.setShortName("EODMDS");
        newElement(uow, mds, "EUR/USD", "2026-12-01T17:00:00Z");
        newElement(uow, mds, "EUR/USD", "2026-12-03T17:00:00Z");
        newElement(uow, mds, "GBP/USD", "2026-12-02T17:00:00Z");
        uow.commit();
        set = (FXMarketDataSet) PersistenceFactory.newSession().readObject(mds);
    }

    private static void newElement(UnitOfWork uow, FXMarketDataSet mds, String name, String effective) {
        FXMarketDataElement element = (FXMarketDataElement) uow.registerObject(FXMarketDataFactory.newFXMarketDataElement());
        element.setShortName(name);
        // the price's currencies go to the element's currency columns
        FXPrice price = FXPriceFactory.newFXPrice();
        price.setBaseCurrency((Currency) uow.readObject(CurrencyC.class, new ExpressionBuilder().get("shortName").equal(name.substring(0, 3))));
        price.setVariableCurrency((Currency) uow.readObject(CurrencyC.class, new ExpressionBuilder().get("shortName").equal(name.substring(4))));
        element.setFXPrice(price);
        element.setEffectiveDateTime(at(effective));
        element.setMarketDataSet(mds);
        mds.getMarketDataElements().add(element);
    }

    private static IdcDateTime at(String instant) {
        return DateTimeFactory.newDateTime(Instant.parse(instant).toEpochMilli());
    }

    /** The elements that the service gives, as name@day of month. */
    private static String elements(IdcDateTime earliest, IdcDateTime latest) throws Exception {
        MarketDataServiceC service = new MarketDataServiceC();
        service.init(set, earliest, latest);
        StringBuilder found = new StringBuilder();
        for (ListIterator it = service.getMarketDataElements(); it.hasNext();) {
            MarketDataElement element = (MarketDataElement) it.next();
            found.append(element.getShortName()).append('@').append(element.getEffectiveDateTime().getDate().getDayOfMonth()).append(' ');
        }
        return found.toString().trim();
    }

    @Test
    public void theLatestElementOfEachNameWithinTheDatesIsGiven() throws Exception {
        assertEquals("EUR/USD@1 GBP/USD@2", elements(null, at("2026-12-02T18:00:00Z")));
        assertEquals("EUR/USD@3 GBP/USD@2", elements(null, at("2026-12-04T00:00:00Z")));
        assertEquals("EUR/USD@3", elements(at("2026-12-02T18:00:00Z"), at("2026-12-04T00:00:00Z")));
    }

    @Test
    public void aNonUniqueServiceWithoutDatesGivesEveryElement() throws Exception {
        MarketDataServiceC service = new MarketDataServiceC();
        service.init(set, null, null, -1, false);
        int count = 0;
        for (ListIterator it = service.getMarketDataElements(); it.hasNext(); it.next()) {
            count++;
        }
        assertEquals(3, count);
    }
}
