/*
 * Base JUnit test case that sets up a shared environment once per class loading and then wraps
 * each test in a persistence session. The static block installs a session context for a fixed
 * user, starts messaging, preloads XML mappings, optionally configures spaces and a Mongo client,
 * and initializes currencies. setUp logs and calls login, which opens a fresh Session and resets
 * the thread's IdcTransaction and session context. tearDown fails if an IdcTransaction is left
 * over, then logout releases the Session. The register helpers need an IdcTransaction to be set.
 */
package com.galtaren.test;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.jmsx.JMSDBMBeanC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.spaces.ClusterConfig;
import com.galtaren.spaces.ConfigBuilder;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.MetaspacesConfig;
import com.galtaren.spaces.config.MetaspacesConfigMBean;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;
import com.galtaren.spaces.notification.NotificationConfiguration;
import com.galtaren.startup.WatchPropertyC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.test.functor.ReadEntityC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;
import com.galtaren.xml.mapping.XMLMappingLoaderC;
import com.mongodb.Mongo;
import com.mongodb.ServerAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public abstract class PTestCaseC extends TestCase {
    /**
     * True between a successful login and logout; logout releases only when it is true, so a
     * second logout does nothing.
     */
    private boolean inSession = false;
    /**
     * Holds the persistence Session from PersistenceFactory.newSession, not an IdcTransaction;
     * getPersistenceSession logs in when it is null.
     */
    private Session transaction;
    protected UnitOfWork uow;
    protected static Log log = LogFactory.getLog(PTestCaseC.class);

    /**
     * Static and shared by every instance, so setUser changes the user for every later login in
     * the JVM.
     */
    private static User user = UserFactory.getUser("Integral1@MAIN");

    //common readers
    protected ReadNamedEntityC namedEntityReader = new ReadNamedEntityC();
    protected ReadEntityC entityReader = new ReadEntityC();
    private static boolean initJms;
    protected static Mongo mongo;

    static {
        // Runs once per class loading; the first exception skips the remaining steps and is
        // printed, not rethrown, so the class still loads.
        try {
            IdcSessionContext sessContext = IdcSessionManager.getInstance().getSessionContext(user);
            IdcSessionManager.getInstance().setSessionContext(sessContext);

            //intiate jmsx
            startHiperf();
            new XMLMappingLoaderC().preload();
            // Spaces and the Mongo client are set up only when the server MBean enables them.
            if (ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()) {
                initMetaspace();
            }
            CurrencyFactory.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Merges both property sets, builds the config, initializes Metaspaces and notifications, and
     * then connects Mongo to the URL of cluster "clusterone"; any failure is logged and not
     * rethrown.
     */
    protected static void initMetaspace() {
        try {
            initializeSerializers();
            // Mark IntegralSpaces as disabled
            WatchPropertyC.update("IDC.IS.IntegralSpaces.Enabled", "false", 0);
            Properties props = new Properties();
            MetaspacesConfigMBean mBean = MetaspacesConfigMBeanImpl.getInstance();
            props.putAll(mBean.getAllClusterProperties());
            // Added second, so a metaspaces key that matches a cluster key overwrites it.
            props.putAll(mBean.getAllMetaspacesProperties());

            ConfigBuilder cBuilder = new ConfigBuilder();
            MetaspacesConfig config = cBuilder.build(props);

            Metaspaces.getInstance().initialize(config);

            NotificationConfiguration notificationConfiguration = NotificationConfiguration.getInstance();
            notificationConfiguration.initializeProps(props);
            ClusterConfig cc = config.getClusterConfig("clusterone");
            String url = cc.getUrl();

            // Expects host:port, e.g. "dbhost:27017" gives host "dbhost" and port 27017; without a
            // port, sa[1] throws, the inner catch prints it and mongo stays null.
            String sa[] = url.split(":");
            try {
                ServerAddress serverAddress = new ServerAddress(sa[0], Integer.parseInt(sa[1]));
                mongo = new Mongo(serverAddress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Logged even when the Mongo client could not be created.
            log.info("Metaspaces configured successfully " + url);

        } catch (Exception ex) {
            log.error("ERROR: in Metaspaces configuration  ", ex);
        }
    }

    private static void initializeSerializers() throws Exception {
        //do nothing
    }

    /**
     * Defaults initJms to true.
     */
    public PTestCaseC(String aName) {
        this(aName, true);
    }

    /**
     * Leaves the TestCase name unset and does not change the log level.
     */
    public PTestCaseC() {

    }

    public PTestCaseC(String aName, boolean initJms) {
        super(aName);
        // The field is static, so the last instance constructed sets it for all instances.
        this.initJms = initJms;
        log.setLevel(20000);
    }

    protected void setUp() throws Exception {
        log("Begin " + getName() + " of Class=" + this.getClass().getSimpleName());
        // Each test gets a new persistence session.
        login();
    }

    protected void setUser(User usr) {
        this.user = usr;
    }

    protected void tearDown() {
        // The transaction is cleared before fail so the next test starts without it; fail throws,
        // so logout and the end log are skipped in that case.
        IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        if (null != tx) {
            IdcSessionManager.getInstance().setTransaction(null);
            fail("Transaction exists and not properly cleaned up.");
        }
        logout();
        log("End " + getName() + " of Class=" + this.getClass().getSimpleName());
    }

    public Session getPersistenceSession() {
        if (transaction == null) {
            login();
        }

        return transaction;
    }

    /**
     * Registers the entity with the unit of work of the current transaction
     * and returns the working copy.
     */
    protected <E extends Entity> E register(final E original) throws IdcNoSuchObjectException {
        // Requires a current IdcTransaction; readObject returns the unit of work's working copy of
        // the original.
        if (original == null) {
            return null;
        }

        final UnitOfWork unitOfWork = IdcSessionManager.getInstance().getTransaction().getUOW();
        final E clone = (E) unitOfWork.readObject(original);

        return clone;
    }

    protected <E extends Entity> Collection<E> register(final Collection<E> originals) throws IdcNoSuchObjectException {
        // A null collection gives a new empty list, but an empty one is returned as the same
        // instance after the transaction lookup, which still needs a transaction.
        if (originals == null) {
            return new ArrayList<E>(0);
        }

        final UnitOfWork unitOfWork = IdcSessionManager.getInstance().getTransaction().getUOW();

        if (originals.size() == 0) {
            return originals;
        }

        final List<E> clones = new ArrayList<E>(originals.size());

        // Clones are added in the input's iteration order.
        for (Entity entity : originals) {
            final E clone = (E) unitOfWork.readObject(entity);
            clones.add(clone);
        }

        return clones;
    }

    public Session getSession() {
        return getPersistenceSession();
    }

    public void login() {
        try {

            log("Starting new Transaction.");

            transaction = PersistenceFactory.newSession();
            inSession = true;

            //Set a default session context for tests.
            IdcSessionManager.getInstance().setTransaction(null);
            IdcSessionContext sessContext = IdcSessionManager.getInstance().getSessionContext(user);
            IdcSessionManager.getInstance().setSessionContext(sessContext);
        } catch (IdcException e) {
            fail("Connecting to database" + e, e);
        } catch (Exception e) {
            fail("Connecting to database" + e, e);
        } catch (Error e) {
            fail("Error Connecting to database -- " + e, e);
        }
    }

    public void logout() {
        log("disconnecting from toplink project");

        if (inSession) {
            try {
                Session session = getPersistenceSession();
                if (null != session) {
                    session.release();
                }

                inSession = false;
            } catch (Exception e) {
                fail("Disconnecting from database", e);
            } catch (Error e) {
                fail("Disconnecting from database", e);
            }
        }
    }

    protected static void stopHiperf() {
        JMSManager.stopInstance();
    }

    protected static void startHiperf() {
    	JMSDBMBeanC._getInstance();
        JMSManager.initStandalone();
    }

    public void log(String msg) {
        log.info(msg);
    }

    /**
     * TestCase.fail takes only a message, so the cause is logged first; fail then throws
     * AssertionFailedError.
     */
    protected void fail(String error, Error e) {
        log.error(error, e);
        fail(error);
    }

    protected void fail(String error, Exception e) {
        log.error(error, e);
        fail(error);
    }
}
