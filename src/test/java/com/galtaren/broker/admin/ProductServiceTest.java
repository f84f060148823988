package com.galtaren.broker.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.Stream;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.currency.CurrencyPairGroupC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.PersistenceTestSupport;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * A configuration's currency pairs give its products: one for ESP and one for RFS of each pair
 * that the stream's channels turn on; a channel turned off suspends its products. Behind the
 * licence check the currency pairs (the configuration's included and excluded rate bases) and the
 * products are committed and read back, the excluded rate bases by the currency pair group's own SQL.
 */
public class ProductServiceTest {

    /**
     * Kept for its project, where reference classes are made read-only, and for clearing its
     * identity maps before each read-back.
     */
    private static ServerSession session;

    private static final AdminFactory admin = AdminFactory.getInstance();

    private static FXRateConvention convention;

    /**
     * No currency pair groups are given; the pairs come only from the rate bases passed.
     */
    private static final List<CurrencyPairGroup> NO_GROUPS = Collections.emptyList();

    @BeforeClass
    public static void writeRateConvention() throws Exception {
        session = PersistenceTestSupport.beginBehindLicenceCheck();
        PersistenceTestSupport.loadStarterPackage();
        // the currencies and their pairs, as the reference data cache loads them at start
        ReferenceDataCacheC.getInstance().loadCurrencies();
        // The services below run under this user's session context.
        User user = (User) QueryFactory.getQueryService().find(UserC.class, "Integral");
        IdcSessionManager.getInstance().setSessionContext(IdcSessionManager.getInstance().getSessionContext(user));
        // the standard quote convention, written with its rate bases
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        NamespaceC main = (NamespaceC) QueryFactory.getQueryService().find(NamespaceC.class, "MAIN");
        convention = FXFactory.newFXRateConvention();
        convention.setShortName("STDQOTCNV");
        convention.setNamespace(main);
        // Each pair name splits around its slash: "EUR/USD" gives base "EUR" from substring(0, 3)
        // and variable "USD" from substring(4).
        for (String pair : new String[] {"EUR/USD", "USD/JPY", "GBP/USD"}) {
            FXRateBasis basis = FXFactory.newFXRateBasis();
            basis.setBaseCurrency(CurrencyFactory.getCurrency(pair.substring(0, 3)));
            basis.setVariableCurrency(CurrencyFactory.getCurrency(pair.substring(4)));
            basis.setNamespace(main);
            convention.getFXRateBasis().add(basis);
        }
        // The convention and its bases are committed before their classes become read-only, since
        // a unit of work does not write read-only classes.
        uow.registerObject(convention);
        uow.commit();
        // reference data read-only in every unit of work, as the reference data read-only policy
        // of the cache policy makes it on a server
        for (Class referenceData : new Class[] {CurrencyC.class, FXRateConventionC.class, FXRateBasisC.class}) {
            // From here on, units of work take the convention, bases and currencies as they are
            // and do not write them.
            session.getProject().addDefaultReadOnlyClass(referenceData);
        }
    }

    /**
     * The convention's bases for the named pairs, in argument order; a name without a basis adds
     * nothing, and no names give an empty list.
     */
    private static List<FXRateBasis> bases(String... pairs) {
        List<FXRateBasis> bases = new ArrayList<FXRateBasis>();
        for (String pair : pairs) {
            for (FXRateBasis basis : convention.getFXRateBasis()) {
                if (basis.getCurrencyPair().getName().equals(pair)) {
                    bases.add(basis);
                }
            }
        }
        return bases;
    }

    /**
     * Each test uses its own organization name, so the streams and products it reads back are its
     * own.
     */
    private static Stream stream(String orgName) throws Exception {
        UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
        Organization org = (Organization) uow.registerObject(UserFactory.newOrganization());
        org.setShortName(orgName);
        org.setNamespace((NamespaceC) uow.registerExistingObject(QueryFactory.getQueryService().find(NamespaceC.class, "MAIN")));
        uow.commit();
        // Read back after the commit so the services get the organization from the query service
        // rather than from the finished unit of work.
        org = (Organization) QueryFactory.getQueryService().find(OrganizationC.class, orgName);
        admin.getOrganizationService().addOrganizationFunction(org);
        return admin.getStreamService().addStream(org, "GOLD");
    }

    /** The currency pairs and products of the organization's stream as the database holds them. */
    private static List<String> readProducts(String orgName) throws Exception {
        // Clearing the identity maps makes the query read the committed rows rather than the
        // objects still cached.
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        Organization org = (Organization) QueryFactory.getQueryService().find(OrganizationC.class, orgName);
        List<String> products = new ArrayList<String>();
        for (Stream stream : admin.getOrganizationService().getStreams(admin.getOrganizationService().getOrganizationFunction(org))) {
            for (Configuration config : stream.getConfigurations()) {
                List<String> pairs = new ArrayList<String>();
                for (CurrencyPair pair : config.getCurrencyPairs()) {
                    pairs.add(pair.getName());
                }
                Collections.sort(pairs);
                // One line per configuration with its pairs sorted, and one per product, such as
                // "MAJORS EUR/USD ESP P", with " no orders" when order execution is off.
                products.add(config.getShortName() + " pairs " + pairs);
                for (Product product : config.getProducts()) {
                    products.add(config.getShortName() + ' ' + product.getCurrencyPair().getName() + (product.isESP() ? " ESP " : " RFS ")
                            + product.getStatus() + (product.isOrderExecutionActive() ? "" : " no orders"));
                }
            }
        }
        // Sorted so the comparison does not depend on the order in which the collections come
        // back.
        Collections.sort(products);
        return products;
    }

    /**
     * The configuration's ESP or RFS product of the pair, or null if it has none.
     */
    private static Product product(Configuration config, String pair, boolean isESP) {
        for (Product product : config.getProducts()) {
            if (product.getCurrencyPair().getName().equals(pair) && product.isESP() == isESP) {
                return product;
            }
        }
        return null;
    }

    @Test
    public void productsFollowCurrencyPairsAndChannels() throws Exception {
        Stream gold = stream("BROKER1");
        // RFS is turned on before the pairs are set, so each pair gets an RFS product next to its
        // ESP one.
        admin.getStreamService().setRFSEnabled(gold, true);
        Configuration majors = admin.getConfigurationService().addConfiguration(gold, "MAJORS");
        // Included less excluded: three pairs in and GBP/USD out leave EUR/USD and USD/JPY, and so
        // four products.
        admin.getConfigurationService().setCurrencyPairs(majors, convention, NO_GROUPS, bases("EUR/USD", "USD/JPY", "GBP/USD"), bases("GBP/USD"));
        // Turning ESP off after the products exist suspends the ESP products (status P) and keeps
        // them; the RFS ones stay A.
        admin.getStreamService().setESPEnabled(gold, false);
        admin.getProductService().setOrderExecutionActive(product(majors, "EUR/USD", false), false);

        // The currency pair group's debug log is captured while the products are read back, to see
        // the SQL it runs.
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        logged.start();
        Logger groups = (Logger) LoggerFactory.getLogger(CurrencyPairGroupC.class);
        groups.setLevel(Level.DEBUG);
        groups.addAppender(logged);
        assertEquals(Arrays.asList("MAJORS EUR/USD ESP P", "MAJORS EUR/USD RFS A no orders", "MAJORS USD/JPY ESP P",
                "MAJORS USD/JPY RFS A", "MAJORS pairs [EUR/USD, USD/JPY]"), readProducts("BROKER1"));
        // Detached right after the read, so later logging does not reach the captured list.
        groups.detachAppender(logged);
        // the group's own SQL found its excluded rate basis
        String queried = "";
        for (ILoggingEvent event : logged.list) {
            queried += event.getFormattedMessage();
        }
        // The logged query binds the object id of the GBP/USD basis, showing that the excluded
        // bases were read back by the group's own SQL.
        assertTrue(queried, queried.contains("ID => " + ((Entity) bases("GBP/USD").get(0)).getObjectID() + ")]"));
    }

    @Test
    public void pairOfAnotherConfigurationIsNotGivenTwiceAndUnknownBasisIsRefused() throws Exception {
        Stream gold = stream("BROKER2");
        Configuration majors = admin.getConfigurationService().addConfiguration(gold, "MAJORS");
        Configuration minors = admin.getConfigurationService().addConfiguration(gold, "MINORS");
        // RFS is never turned on for this stream, so only ESP products appear.
        admin.getConfigurationService().setCurrencyPairs(majors, convention, NO_GROUPS, bases("EUR/USD"), bases());
        // MINORS lists both pairs but gets a product only for USD/JPY, because EUR/USD already has
        // one in MAJORS of the same stream.
        admin.getConfigurationService().setCurrencyPairs(minors, convention, NO_GROUPS, bases("EUR/USD", "USD/JPY"), bases());
        // A EUR/JPY basis built from the convention's currencies but never added to the
        // convention.
        FXRateBasis unknown = FXFactory.newFXRateBasis();
        unknown.setBaseCurrency(bases("EUR/USD").get(0).getBaseCurrency());
        unknown.setVariableCurrency(bases("USD/JPY").get(0).getVariableCurrency());
        try {
            admin.getConfigurationService().setCurrencyPairs(minors, convention, NO_GROUPS, Collections.singletonList(unknown), bases());
            fail("a rate basis outside the convention");
        } catch (IdcIllegalArgumentException e) {
            // The refused call leaves MINORS as the previous call left it.
            assertEquals(Arrays.asList("MAJORS EUR/USD ESP A", "MAJORS pairs [EUR/USD]", "MINORS USD/JPY ESP A",
                    "MINORS pairs [EUR/USD, USD/JPY]"), readProducts("BROKER2"));
        }
    }
}
