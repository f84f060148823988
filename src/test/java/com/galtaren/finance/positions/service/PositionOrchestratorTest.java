package com.galtaren.finance.positions.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtaren.dbms.loader.JMSJNDIEntryXMLLoader;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditTestData;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.DealingTestData;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.fx.FXSettlementDateRuleC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.PositionsTestData;
import com.galtaren.finance.positions.core.PositionSubscriptionWrapperC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.query.QueryFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.query.QueryService;
import com.galtaren.rule.RuleActionC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PositionOrchestrator behind the licence check: its main builds the dealing test data provider,
 * whose base class starts JMS stand-alone from the JMS set-up in the database and reads the dealing
 * reference data (FI1 the taker, FI2 the maker), and subscribes twice for the maker FI2's positions,
 * grouped by organization and currency pair: the position service reads FI2's net positions from the
 * database into its in-memory table, and each subscription's handler is given the positions
 * computed from that table.
 */
public class PositionOrchestratorTest {

    /**
     * Each row names an entity type, then its comma-separated column names, then one value row per
     * entity. The two trading parties mirror each other: each is owned by one organization and has
     * the other as its counterparty organization.
     */
    static final String[][] DEALING = {
        {"Namespace", "ShortName,LongName,Description", "FI1,FI1,Taker", "FI2,FI2,Maker"},
        {"Organization", "ShortName,LongName,Description,Namespace", "FI1,FI1,Taker,FI1", "FI2,FI2,Maker,FI2"},
        {"User", "ShortName,LongName,Description,Organization", "fi1mm1,fi1mm1,Taker user,FI1", "fi2mm1,fi2mm1,Maker user,FI2",
            "Integral1,Integral1,The session user of the test base class,MAIN"},
        {"LegalEntity", "ShortName,LongName,Description,Namespace,Organization,BusinessCenter",
            "FI1-le1,FI1 LE,Legal entity,FI1,FI1,ROLLTIME", "FI2-le1,FI2 LE,Legal entity,FI2,FI2,ROLLTIME"},
        {"TradingParty", "ShortName,LongName,Description,Namespace,Organization,CptyOrganization",
            "FI2-le1,FI2 LE,Maker for the taker,FI1,FI1,FI2", "FI1-le1,FI1 LE,Taker for the maker,FI2,FI2,FI1"},
    };

    /** held: the cache keeps the convention only while it is referenced, with its basis' spot rule given in memory */
    private static FXRateConvention convention;

    /**
     * The order matters. Reference data and JMS set-up come first, then caches are cleared, the
     * convention is written, and the position rows are written last.
     */
    @BeforeClass
    public static void writeData() throws Exception {
        // the starter package, the roll time business center and the trade states
        PositionsTestData.write(DateTimeFactory.newDate(), DateTimeFactory.newDate().addDays(5));
        CreditTestData.load(DEALING);
        JMSJNDIEntryXMLLoader.main(new String[] {"-standalone"});
        // Clearing the identity maps makes the finds below read the rows just written rather than
        // objects cached earlier.
        PersistenceTestSupport.beginBehindLicenceCheck().getIdentityMapAccessor().initializeAllIdentityMaps();
        QueryService queries = QueryFactory.getQueryService();
        // the user Integral finds the entities of every namespace
        IdcSessionManager.getInstance().setSessionContext(
                IdcSessionManager.getInstance().getSessionContext((User) queries.find(UserC.class, "Integral")));
        // These are read outside the unit of work below. Only fi2 is registered into it, because
        // it is the only one changed.
        OrganizationC fi1 = (OrganizationC) queries.find(OrganizationC.class, "FI1");
        OrganizationC fi2 = (OrganizationC) queries.find(OrganizationC.class, "FI2");
        User fi1mm1 = (User) queries.find(UserC.class, "fi1mm1");
        User fi2mm1 = (User) queries.find(UserC.class, "fi2mm1");
        // the standard quote convention with EUR/USD and the static market data set, without a base date: the test rates are used
        Namespace main = DealingTestData.main();
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        // Read-only classes are not written by a unit of work, so the convention and its basis are
        // made writable for this one only.
        uow.removeReadOnlyClass(FXRateConventionC.class);
        uow.removeReadOnlyClass(FXRateBasisC.class);
        convention = FXFactory.newFXRateConvention();
        convention.setShortName("STDQOTCNV");
        FXRateBasis basis = FXFactory.newFXRateBasis();
        basis.setBaseCurrency(CurrencyFactory.getCurrency("EUR"));
        basis.setVariableCurrency(CurrencyFactory.getCurrency("USD"));
        // The basis joins the convention before registration, so both are registered and committed
        // together.
        convention.getFXRateBasis().add(basis);
        FXMarketDataSetC mds = new FXMarketDataSetC();
        mds.setShortName("MAINStaticFXMDS");
        // The namespace is set before registering, so the registered copies carry it into the
        // commit.
        for (Entity entity : new Entity[] {basis, convention, mds}) {
            entity.setNamespace(main);
            uow.registerObject(entity);
        }
        // FI2 is provisioned on this server, so the position service is enabled for it
        ((OrganizationC) uow.registerObject(fi2)).setVirtualServer(
                (VirtualServer) uow.registerObject(queries.find(VirtualServerC.class, "galtaren1")));
        // One commit writes the convention, basis, market data set and FI2's virtual server
        // together.
        uow.commit();
        // its spot rule, two days, given in memory to the held convention's basis
        final FXSettlementDateRuleC spot = new FXSettlementDateRuleC();
        spot.setShortName("SPOT");
        spot.setSettlementDays(2);
        RuleSet rules = RuleFactory.newRuleSet();
        // The default action runs for every message the rule set handles. So every settlement date
        // lookup on this basis gets the two-day spot rule.
        rules.setDefaultAction(new RuleActionC() {
            public void execute(Object msg) {
                ((WorkflowMessage) msg).setProperty("settlementDateRule", spot);
            }
        });
        basis.setSettlementDateRuleSet(rules);

        // FI2's net positions with its counterparty FI1: EUR/USD 1,000,000 and 500,000 (payable
        // 200,000), GBP/USD 300,000
        List<Entity> rows = PositionsTestData.netPositions((LegalEntity) queries.find(LegalEntityC.class, "FI2-le1"), fi2,
                (TradingPartyC) queries.find(TradingPartyC.class, "FI1-le1"), fi1, fi2mm1, fi1mm1,
                DateTimeFactory.newDate(), DateTimeFactory.newDate().addDays(5));
        // The positions are written only after the convention exists. Their EUR/USD and GBP/USD
        // rows need a basis and settlement rule.
        DealingTestData.write(rows.toArray(new Entity[0]));
    }

    @Test
    public void subscriptionsGetTheMakersPositionsFromTheDatabase() throws Exception {
        // The orchestrator's main blocks until its thread is interrupted, so it runs here on its
        // own thread. An exception in it is only printed; the test then fails on the assertions
        // below.
        Thread main = new Thread() {
            public void run() {
                try {
                    PositionOrchestrator.main(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        main.start();
        Thread orchestrator = null;
        // Polls every 100 ms, at most 600 times (60 seconds). If no such thread appears,
        // orchestrator stays null and the interrupt below fails the test with a
        // NullPointerException.
        for (int i = 0; i < 600 && orchestrator == null; i++) {
            Thread.sleep(100);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // The thread is matched by the suffix of its class name.
                if (t.getClass().getName().endsWith("PositionOrchestratorThread")) {
                    orchestrator = t;
                }
            }
        }

        // One entry per subscription. Each entry holds that subscription's positions, recomputed
        // from the in-memory table.
        List<String> found = new ArrayList<String>();
        Map<?, ? extends Map<?, List<PositionSubscriptionWrapperC>>> subscriptions =
                PositionSubscriptionManagerC.getInstance().getPositionSubscriptionCache().getMapCopy();
        for (Map<?, List<PositionSubscriptionWrapperC>> bySecondaryKey : subscriptions.values()) {
            for (List<PositionSubscriptionWrapperC> wrappers : bySecondaryKey.values()) {
                for (PositionSubscriptionWrapperC wrapper : wrappers) {
                    List<String> positions = new ArrayList<String>();
                    // Grouped by organization and currency pair, the two EUR/USD rows add up:
                    // 1,000,000 + 500,000 = 1,500,000 receivable and 0 + 200,000 = 200,000
                    // payable.
                    for (FXNetPositionVOB vob : FXNetPostionVOBFactory.getInstance().getPositions(wrapper.getSubscriptionInfo())) {
                        positions.add(vob.getOrganization().getShortName() + " " + vob.getCurrencyPair() + " "
                                + vob.getPrincipalReceivable() + "/" + vob.getPrincipalPayable());
                    }
                    // Sorted so the result does not depend on the table's row order.
                    Collections.sort(positions);
                    found.add(positions.toString());
                }
            }
        }
        // the thread stops when it is interrupted, and main returns
        orchestrator.interrupt();
        // Waits at most 10 seconds. The assertion then proves main returned after its thread
        // stopped.
        main.join(10000);
        assertFalse(main.isAlive());
        // Both subscriptions are for the same maker, so they see the same two grouped positions.
        assertEquals("[[FI2 EUR/USD 1500000.0/200000.0, FI2 GBP/USD 300000.0/0.0], "
                + "[FI2 EUR/USD 1500000.0/200000.0, FI2 GBP/USD 300000.0/0.0]]", found.toString());
    }
}
