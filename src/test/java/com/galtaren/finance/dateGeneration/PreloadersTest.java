package com.galtaren.finance.dateGeneration;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.dayCount.Actual360DayCountC;
import com.galtaren.finance.dayCount.Actual365DayCountC;
import com.galtaren.finance.dayCount.DayCountFactory;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.SimpleCompoundingCalculatorC;
import com.galtaren.finance.zeroCurve.DefaultConstantDiscountFactorCurvePreloaderC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;

import org.eclipse.persistence.queries.InMemoryQueryIndirectionPolicy;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.Test;

/**
 * The preloader startup tasks, behind the licence check: each reads its objects through a new
 * session into the server session's cache, where the calendars, the Actual/360 day count and the
 * simple compounding calculator are found without reading the database again.
 */
public class PreloadersTest {

    @Test
    public void thePreloadersReadTheirObjectsIntoTheCache() throws Exception {
        // The returned server session is the one whose cache the assertions inspect.
        ServerSession server = PersistenceTestSupport.beginBehindLicenceCheck();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        HolidayDateRuleCalendar london = (HolidayDateRuleCalendar) uow.registerObject(DateGenerationFactory.newHolidayDateRuleCalendar());
        london.setShortName("LON");
        HolidayDateRuleCalendar newYork = (HolidayDateRuleCalendar) uow.registerObject(DateGenerationFactory.newHolidayDateRuleCalendar());
        newYork.setShortName("NYC");
        uow.registerObject(DayCountFactory.newActual360DayCount());
        uow.registerObject(DayCountFactory.newActual365DayCount());
        uow.registerObject(InterestRateFactory.newSimpleCompoundingCalculator());
        uow.commit();
        // The identity maps are emptied after the commit, so anything cached afterwards was read
        // by a preloader and not left behind by the commit.
        server.getIdentityMapAccessor().initializeAllIdentityMaps();

        // Each preloader returns its own name from startup. Its arguments are not needed here.
        assertEquals("HolidayCalendar Preloader", new HolidayCalendarPreloaderC().startup("SystemStartup", null));
        // Both calendars, LON and NYC, are expected.
        assertEquals(2, cached(server, HolidayDateRuleCalendarC.class));

        assertEquals("DefaultConstantDiscountFactorCurve Preloader", new DefaultConstantDiscountFactorCurvePreloaderC().startup("SystemStartup", null));
        assertEquals(1, cached(server, Actual360DayCountC.class));
        assertEquals(1, cached(server, SimpleCompoundingCalculatorC.class));
        // the other day count is not preloaded
        assertEquals(0, cached(server, Actual365DayCountC.class));
    }

    /**
     * With no selection criteria, getAllFromIdentityMap returns every cached object of the class.
     * Indirection exceptions are ignored and the conformed objects are returned.
     */
    private static int cached(ServerSession server, Class clz) {
        return server.getIdentityMapAccessor().getAllFromIdentityMap(null, clz, null,
                InMemoryQueryIndirectionPolicy.SHOULD_IGNORE_EXCEPTION_RETURN_CONFORMED).size();
    }
}
