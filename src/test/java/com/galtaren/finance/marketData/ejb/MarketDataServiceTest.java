package com.galtaren.finance.marketData.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.io.PackageLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.EjbFactory;

import java.io.File;
import java.time.Instant;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The market data session bean, reached through EjbFactory's look-up of its JNDI name, over market
 * data sets in the database (behind the licence check): two sets of one name, effective on 1 and on
 * 3 December 2026, and a set of another name.
 */
public class MarketDataServiceTest {

    private static final IdcDateTime FIRST = at("2026-12-01T17:00:00Z");
    private static final IdcDateTime SECOND = at("2026-12-03T17:00:00Z");

    private static MarketDataService service;

    @BeforeClass
    public static void makeMarketDataSets() throws Exception {
        // The licence check is begun before the package load and the writes below.
        PersistenceTestSupport.beginBehindLicenceCheck();
        // The starter package's directory is found from its manifest on the class path; the URI
        // form also copes with escaped characters in the path.
        String starter = new File(PackageLoaderC.class.getResource("/com/galtaren/dbms/loader/starter/manifest.txt").toURI()).getParent();
        PackageLoaderC.main(new String[] {"-standalone", "-d", starter});
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        // SECOND is written before FIRST, so finding the earliest set cannot rest on the order of
        // insertion.
        newSet(uow, "EODMDS", SECOND);
        newSet(uow, "EODMDS", FIRST);
        // LIVEMDS has only FIRST, so a date before it has no set.
        newSet(uow, "LIVEMDS", FIRST);
        uow.commit();
        // The bean is looked up after the commit, so its first query sees the three sets.
        service = (MarketDataService) EjbFactory.getObject(MarketDataService.JNDI_NAME);
        // the bean's caller: the starter package's user
        User user = (User) QueryFactory.getQueryService().find(UserC.class, "Integral");
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(user));
    }

    private static IdcDateTime at(String instant) {
        return DateTimeFactory.newDateTime(Instant.parse(instant).toEpochMilli());
    }

    private static void newSet(UnitOfWork uow, String name, IdcDateTime effective) {
        FXMarketDataSet mds = (FXMarketDataSet) uow.registerObject(FXMarketDataFactory.newFXMarketDataSet());
        mds.setShortName(name);
        mds.setEffectiveDateTime(effective);
        mds.setBaseDate(effective.getDate());
    }

    @Test
    public void findGivesTheEarliestSetOfTheNameAndRollMovesItsEffectiveDate() throws Exception {
        // With no date, find gives the set of FIRST, the earlier of the two EODMDS sets.
        MarketDataSet earliest = service.find("EODMDS");
        assertEquals(FIRST, earliest.getEffectiveDateTime());
        // On 2 December the set of SECOND is not yet effective, so the set of FIRST is still the
        // one found.
        assertEquals(FIRST, service.find("EODMDS", at("2026-12-02T00:00:00Z")).getEffectiveDateTime());

        IdcDateTime rolled = at("2026-12-04T17:00:00Z");
        service.roll(earliest, rolled);
        // the original takes the new date; a copy that keeps the old date is written beside it
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        assertEquals(rolled, ((MarketDataSet) PersistenceFactory.newSession().readObject(earliest)).getEffectiveDateTime());
        // The rolled set is now at 4 December and the other at 3 December, so the earliest EODMDS
        // set is the copy at FIRST.
        MarketDataSet copy = service.find("EODMDS");
        assertEquals(FIRST, copy.getEffectiveDateTime());
        assertTrue(copy.getObjectID() != earliest.getObjectID());
    }

    @Test
    public void noSetIsFoundForAnUnknownNameOrBeforeTheFirstDate() throws Exception {
        assertNull(service.find("NOSUCHMDS"));
        // Both tests share the sets; this test reads only LIVEMDS and an unknown name, so the roll
        // in the other test does not change its outcome, whichever test runs first.
        assertNull(service.find("LIVEMDS", at("2026-11-30T00:00:00Z")));
    }
}
