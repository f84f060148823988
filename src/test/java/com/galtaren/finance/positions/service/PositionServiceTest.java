package com.galtaren.finance.positions.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.PositionsTestData;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.db.DBDataServiceProviderC;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The position services behind the licence check: the position service loads an organization's
 * net positions from the database into the in-memory position table (DBDataService), and answers a
 * subscription with the rows that the position query service reads back from that table; it refuses
 * an organization that it is not enabled for.
 */
public class PositionServiceTest {

    /**
     * Read back after its commit, so the tests use the stored organization, not the unit of work's
     * working copy.
     */
    private static Organization main;

    @BeforeClass
    public static void writePositions() throws Exception {
        // open positions: they settle after the current trade date
        PositionsTestData.write(DateTimeFactory.newDate(), DateTimeFactory.newDate().addDays(5));
        // organization MAIN is provisioned on this server, so the position service is enabled for it
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        // Registering returns the working copy; only changes made to that copy are committed.
        Organization org = (Organization) uow.registerObject(QueryFactory.getQueryService().find(OrganizationC.class, "MAIN"));
        org.setVirtualServer((VirtualServer) uow.registerObject(QueryFactory.getQueryService().find(VirtualServerC.class, "galtaren1")));
        uow.commit();
        main = (Organization) QueryFactory.getQueryService().find(OrganizationC.class, "MAIN");
        // the in-memory position table, as the data service's initializer creates it
        DBDataServiceProviderC.getDbServiceInstance().getDbInitializer().initialize();
    }

    @Test
    public void subscriptionGetsTheOrganizationsPositionsFromTheDatabase() throws Exception {
        // Only the organization is given. With every other criterion null, nothing else narrows
        // the rows.
        PositionSubscriptionInfoC psi = new PositionSubscriptionInfoC(null, main, null, null, null, null, null, null, null, null, null, null);

        List<String> found = new ArrayList<String>();
        for (FXNetPositionVOB vob : PositionServiceProviderC.getInstance().getPositions(psi)) {
            found.add(vob.getPrincipalInstrument().getShortName() + "/" + vob.getSettlementInstrument().getShortName() + " " + vob.getPrincipalReceivable() + "/" + vob.getPrincipalPayable());
        }
        Collections.sort(found);
        // Unlike the orchestrator's grouped view, the three rows come back one by one: the two
        // EUR/USD rows are not summed.
        assertEquals("[EUR/USD 1000000.0/0.0, EUR/USD 500000.0/200000.0, GBP/USD 300000.0/0.0]", found.toString());
    }

    /** A subscription bounded by its last settlement date alone gets the positions settling up to it. */
    @Test
    public void subscriptionWithOnlyALastSettlementDateGetsThePositions() throws Exception {
        // Ten days ahead lies past the five-day settlement date written in setup, so all three
        // positions count.
        PositionSubscriptionInfoC psi = new PositionSubscriptionInfoC(null, main, null, null, null, null,
                DateTimeFactory.newDate().addDays(10), null, null, null, null, null);

        assertEquals(3, PositionServiceProviderC.getInstance().getPositions(psi).size());
    }

    /** An organization that is neither provisioned on this server nor enabled by name gets no positions. */
    @Test
    public void organizationNotEnabledIsRefused() throws Exception {
        // A new organization with no virtual server. The refusal message names it by its short
        // name only.
        Organization other = UserFactory.newOrganization();
        other.setShortName("FI2");
        try {
            PositionServiceProviderC.getInstance().getPositions(new PositionSubscriptionInfoC(null, other, null, null, null, null, null, null, null, null, null, null));
            fail("positions for an organization not enabled");
        } catch (PositionSubscriptionException expected) {
            assertEquals("Position Service not enabled for organization FI2", expected.getMessage());
        }
    }

    /** A subscription made twice with the same info is ended by one unsubscribe: its key leaves the cache and its PNL updates stop. */
    @Test
    public void subscribingTwiceThenUnsubscribingEndsTheSubscription() throws Exception {
        // PNL publishing every 50 ms makes updates arrive while the subscription lasts.
        PositionSubscriptionInfoC psi = new PositionSubscriptionInfoC(null, main, null, null, null, null, null, null, null, null, null, null);
        psi.setPNLEnabled(true);
        psi.setPublishInterval(50);
        final AtomicInteger updates = new AtomicInteger();
        PositionVOBMessageHandler handler = new PositionVOBMessageHandler() {
            public void onPositionChange(Collection<FXNetPositionVOB> message) {
                updates.incrementAndGet();
            }
        };
        // The same info and handler, subscribed twice, share one cache key. So a single
        // unsubscribe must end both.
        PositionServiceProviderC.getInstance().subscribe(psi, handler);
        PositionServiceProviderC.getInstance().subscribe(psi, handler);
        PositionServiceProviderC.getInstance().unsubscribe(psi);
        // The 200 ms wait, four publish intervals, lets any publication already under way finish.
        // The following 300 ms, six intervals, must then bring no update.
        Thread.sleep(200);
        int afterUnsubscribe = updates.get();
        Thread.sleep(300);

        assertEquals(afterUnsubscribe, updates.get());
        // The cache is keyed by a one-element list holding the subscription's primary key.
        assertFalse(PositionSubscriptionManagerC.getInstance().getPositionSubscriptionCache()
                .isKeyExist(Collections.singletonList(psi.getPrimaryKey())));
    }
}
