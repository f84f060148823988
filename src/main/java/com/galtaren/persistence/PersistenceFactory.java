/*
 * Builds one EclipseLink ServerSession per configured session name, caches it, and hands out
 * ClientSessions acquired from it, along with raw JDBC connections and lazily created
 * configuration and runtime MBeans. Static entry points delegate to the single `current` instance.
 * Its _getActiveServerSession reads PersistenceMBean settings, loads the mapping Project,
 * configures the DatabaseLogin and connection pools, logs in, attaches event listeners, identity
 * maps and sequencing, and only then stores the session in activeSessions. The factory registers
 * itself as the session's ExceptionHandler, so database errors reach handleException, which may
 * restart pools, switch off server workflows, or wrap the error in Idc exceptions.
 */
package com.galtaren.persistence;

import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.exception.IdcThrowable;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.virtualServerMsg.VirtualServerMsgManagerC;
import com.galtaren.persistence.cache.PersistenceCacheRuntime;
import com.galtaren.persistence.cache.PersistenceCacheRuntimeMBean;
import com.galtaren.persistence.conversion.IdcConversionManager;
import com.galtaren.persistence.conversion.IdcDatabasePlatform;
import com.galtaren.persistence.conversion.IdcOraclePlatform;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;
import com.galtaren.util.Factory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import oracle.jdbc.OracleConnection;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.ExceptionHandler;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.exceptions.ValidationException;
import org.eclipse.persistence.internal.helper.ConversionManager;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventAdapter;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.eclipse.persistence.sessions.server.ConnectionPool;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.eclipse.persistence.tools.profiler.PerformanceProfiler;

/**
 * PersistenceFactory produces transactional Session objects, which can be used
 * to read and write instances of persistent objects.
 */
public class PersistenceFactory extends Factory implements ExceptionHandler {

    /**
     * A set of characters used to parse configuration parameters.
     */
    public static final String              LIST_DELIMITERS              = ".,;: ";

    /**
     * Sorted list of mapped, non-aggregate classes. _addAllPersistentClasses builds it on its
     * first call and reuses it on every later call. Nothing in this class sets it back to null, so
     * descriptors added after that first call never appear in it.
     */
    private static Collection               allPersistentClasses         = null;

    /**
     * Field to indicate that the database connection is being recovered.
     * Prevents throwing unnecessary exceptions during recovery.
     */
    private boolean                         inRecovery                   = false;

    /**
     * Current factory instance.
     */
    private static PersistenceFactory       current                      = new PersistenceFactory();

    /**
     * Store all active server sessions that have been referenced.
     */
    private static Map<String, ServerSession> activeSessions = new ConcurrentHashMap<String, ServerSession>();

    /**
     * Mapping project for the server session. Only _getActiveServerSession assigns it, so it stays
     * null until a server session has been built. getProject(), the notification setup and
     * _addAllPersistentClasses all read descriptors through it, so they depend on that build
     * having happened first.
     */
    private Project                         project                      = null;

    /**
     * One cache policy shared by every factory instance. _getActiveServerSession casts it to
     * CachePolicyC to call setCachedInterfaces, so a different CachePolicy implementation stored
     * here would fail that cast at session creation.
     */
    private static CachePolicy              cachePolicy                  = new CachePolicyC();

    /**
     * Connection that _getExistingJDBCConnection creates lazily and then keeps returning. It is
     * held by the factory, so every caller of getExistingJDBCConnection receives the same object.
     */
    private Connection                      jdbcConnection               = null;

    /**
     * Static monitor that serialises server-session creation in _getActiveServerSession. Because
     * it is static and the session map is static, two factory instances also cannot build the same
     * named session at the same time.
     */
    private static final Object             LOCK                         = new Object();

    /**
     * Logger for this class.
     */
    private static Log                      slog                         = LogFactory.getLog("com.galtaren.persistence.PersistenceFactory");

    /**
     * Create a new transactional session for the current context.
     * 
     * @param properties -
     *            ignored
     * @deprecated Use {@link PersistenceFactory#newSession()} instead
     * @return Session
     * @throws com.galtaren.persistence.PersistenceException
     */
    @Deprecated
    public static Session newSession(Properties properties)
            throws PersistenceException {
        return current._newSession();
    }

    /**
     * 
     * @param properties -
     *            ignored
     * @param cache -
     *            ignored
     * @throws com.galtaren.persistence.PersistenceException
     * @deprecated Use {@link PersistenceFactory#newSession()} instead
     * @return Session
     */
    @Deprecated
    public static Session newSession(Properties properties,
            boolean cache) throws PersistenceException {
        return current._newSession();
    }

    /**
     * Preferred entry point. It returns a client session from the active server session, builds
     * that server session on first use, and retries when client acquisition fails validation.
     */
    public static Session newSession() throws PersistenceException {
        return current._newSession();
    }

    /**
     * Create a new transactional ClientSession for the active server session.
     * 
     * @return Session
     * @throws com.galtaren.persistence.PersistenceException
     */
    protected final Session _newSession() throws PersistenceException {
        // A retry budget of 3 allows up to four acquisitions. Each ValidationException drops the
        // cached server session and recurses with the counter reduced: 3, 2, 1, then 0.
        return _newSession(3);
    }

    protected final Session _newSession(int numTrials)
            throws PersistenceException {
        // Fetched outside the try block, so a PersistenceException from property validation
        // reaches the caller instead of being logged and turned into a null result.
        ServerSession serverSession = _getActiveServerSession();
        ClientSession clientSession = null;
        try {
            trace("Persistence: creating TOPLink client session for server session "
                    + serverSession.getName());
            clientSession = serverSession.acquireClientSession();
        } catch (ValidationException e) {
            // On a ValidationException with retries left, the cached server session is logged out
            // and removed first, so the recursive call builds a fresh one. With numTrials at 0 the
            // exception is swallowed and the method falls through to return null.
            if (numTrials > 0) {
                log.info("retrying TOPLink client session creation...");
                closeActiveServerSession();
                return _newSession(numTrials - 1);
            }
        } catch (Exception e) {
            // Every other failure is only logged, so clientSession is still null when returned.
            // Callers of newSession must be ready for a null session as well as for an exception.
            log.error("Error acquiring client session", e);
        }
        return clientSession;
    }

    /**
     * Probes the session with a trivial query. Any exception counts as disconnected and returns
     * false. A null aSession raises NullPointerException inside the try, is caught the same way,
     * and also yields false.
     */
    public static boolean isConnected(Session aSession) {
        boolean isConnected = false;
        try {
            aSession.executeSQL("select 1 from dual");
            isConnected = true;
        } catch (Exception e) {
            slog.debug("Persistence: TOPLink session " + aSession
                            + " is not connected...");
        }
        return isConnected;
    }

    /**
     * Static access to the cached server session, building and logging it in on first use.
     */
    public static ServerSession getActiveServerSession()
            throws PersistenceException {
        return current._getActiveServerSession();
    }

    /**
     * Retrieve the active (pooled) server session for the configured server
     * session name, creating and logging it in if necessary.
     * 
     * @return the active server session
     */
    public ServerSession _getActiveServerSession() throws PersistenceException {
        // The configured session name does three jobs: map key, initial database URL, and the name
        // given to the session after login.
        String serverName = getPersistenceMBean().getServerSessionName();
        ServerSession serverSession = activeSessions.get(serverName);
        // Fast path without locking, which ConcurrentHashMap allows. The second lookup inside the
        // lock makes a thread that waited discard its own build and reuse the session another
        // thread just stored.
        if (serverSession == null)
            synchronized (LOCK) {
                serverSession = activeSessions.get(serverName);
                if (serverSession == null){
                    // validate the properties before using them
                    validateProperties();

                    // Oracle support is decided once here and steers the driver, platform,
                    // read-pool and statement settings below.
                    boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();
                    String dbServerName = getPersistenceMBean().getDatabaseServerName();
                    String dbUserName = getPersistenceMBean().getDatabaseUserName();
                    String dbUserPassword = getPersistenceMBean().getDatabaseUserPassword();
                    String dbDatabaseName = null;

                    // Only non-Oracle setups read a database name. The Oracle branch also clears
                    // it, so for Oracle setDatabaseName is never called.
                    if (!isOraDB) {
                        dbDatabaseName = getPersistenceMBean().getDatabaseName();
                    }

                    // initialize a project from dynamically coded class
                    project = getProject(null);

                    // before login, initialize the cache policy
                    ((CachePolicyC) getCachePolicy()).setCachedInterfaces(project);

                    // and configure the DatabaseLogin
                    DatabaseLogin login = project.getLogin();

                    // Oracle branch: Oracle JDBC driver, the custom IdcOraclePlatform, bound
                    // parameters, statement caching and native SQL, all set before the generic URL
                    // and credential settings.
                    if (isOraDB) {
                        dbDatabaseName = null;
                        login.useOracleJDBCDriver();
                        IdcOraclePlatform platform = new IdcOraclePlatform();
                        login.setPlatform(platform);

                        login.setShouldBindAllParameters(true);
                        login.setShouldCacheAllStatements(true);
                        login.useNativeSQL();
                        // set the data optimization to true only if asked for
                        if (getPersistenceMBean().isOptimizeDataConversionEnabled()) {
                            // Data-conversion optimisation is set explicitly to true or false from
                            // the MBean flag, so the login never keeps whatever default the
                            // project carried.
                            login.setShouldOptimizeDataConversion(true);
                        }
                        // otherwise optimizeDataConversion is set to false
                        else {
                            login.setShouldOptimizeDataConversion(false);
                        }
                    } else {
                        // Any non-Oracle database uses IdcDatabasePlatform without the binding and
                        // caching options of the Oracle branch.
                        IdcDatabasePlatform platform = new IdcDatabasePlatform();
                        login.setPlatform(platform);
                    }
                    // Provisional URL. It is replaced just below when getDatabaseJDBCURL returns a
                    // non-null value, so the session name acts as the URL only when no JDBC URL is
                    // configured.
                    login.setDatabaseURL(serverName);

                    login.setDriverClassName(getPersistenceMBean()
                            .getDatabaseJDBCDriverClass());
                    if (getPersistenceMBean().getDatabaseJDBCURLHeader() != null) {
                        login.setDriverURLHeader(getPersistenceMBean()
                                .getDatabaseJDBCURLHeader());
                    }
                    if (getPersistenceMBean().getDatabaseJDBCURL() != null) {
                        login.setDatabaseURL(getPersistenceMBean().getDatabaseJDBCURL());
                    }
                    login.setServerName(dbServerName);
                    // Both null and empty names are skipped. For example, a database name of ""
                    // leaves the login's database name unset.
                    if (dbDatabaseName != null && !dbDatabaseName.equals("")) {
                        login.setDatabaseName(dbDatabaseName);
                    }
                    login.setUserName(dbUserName);
                    login.setPassword(dbUserPassword);
                    // Identifiers come from the database's own sequencing. The preallocation size
                    // is applied after login by setSequencePreallocationSize.
                    login.useNativeSequencing();

                    // Batch writing and the statement-cache pair are alternatives. When batch
                    // writing is enabled, bindAllParameters and cacheAllStatements are not called
                    // here, although the Oracle branch has already turned both on for Oracle.
                    if (getPersistenceMBean().isDatabaseBatchWritingEnabled())
                    {
                        login
                                .getMaxBatchWritingSize();

                        login.useBatchWriting();
                    } else if (getPersistenceMBean().isDatabaseCacheAllStatements()) {

                        login.bindAllParameters();
                        login.cacheAllStatements();
                    }

                    // set read only classes
                    setReadOnlyClasses(project);

                    // create the server session
                    int minWritePoolSize = 0;

                    // A minimum of 0 means "not configured", and 30 is the default maximum. The
                    // checks below rely on 0 as that marker.
                    int maxWritePoolSize = 30;
                    String minWritePoolSizeS = getPersistenceMBean()
                            .getDatabaseWriteConnectionPoolMinimum();
                    if (minWritePoolSizeS != null) {
                        try {
                            // A value that is not an integer is logged and the default is kept.
                            // For example, "abc" leaves the minimum at 0, and the code below then
                            // raises it to the maximum.
                            minWritePoolSize = new Integer(minWritePoolSizeS)
                                    .intValue();
                        } catch (Exception e) {
                            log
                                    .error("Persistence: error setting minimum write connection pool size: <"
                                            + minWritePoolSizeS + "> " + e);
                        }
                    }

                    String maxWritePoolSizeS = getPersistenceMBean()
                            .getDatabaseWriteConnectionPoolMaximum();
                    if (maxWritePoolSizeS != null) {
                        try {
                            maxWritePoolSize = new Integer(maxWritePoolSizeS)
                                    .intValue();
                        } catch (Exception e) {
                            log
                                    .error("Persistence: error setting maximum write connection pool size: <"
                                            + maxWritePoolSizeS + "> " + e);
                        }
                    } else {
                        log
                                .info("Persistence: defaulting maximum write connection pool size to <"
                                        + maxWritePoolSize + "> ");
                    }

                    // With no usable minimum, the pool is fixed at the maximum. Example: minimum
                    // unset and maximum "20" gives min 20 and max 20.
                    if (minWritePoolSize == 0) {
                        // minWritePoolSize not set

                        log.warn("Persistence: minWritePoolSize not set; setting min to max; value : "
                                        + maxWritePoolSize);
                        minWritePoolSize = maxWritePoolSize;
                    }
                    // Clamps an inverted range. Example: minimum "40" and maximum "30" logs an
                    // error and gives 30/30. The same happens if the maximum was set to 0 or a
                    // negative number after the minimum was raised.
                    if (maxWritePoolSize < minWritePoolSize) {

                        // error setting min write connection pool size

                        log.error("Persistence: error setting "
                                        + " min write connection pool size: minWritePoolSize > maxWritePoolSize; setting min to max, value : "
                                        + maxWritePoolSize);
                        minWritePoolSize = maxWritePoolSize;
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Persistence: using connection write pool NA/"
                                        + minWritePoolSize);
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("Persistence: using connection write pool NA/"
                                        + maxWritePoolSize);
                    }
                    // Write pool sizes are fixed when the session is created. The read-pool choice
                    // and the login come afterwards, and all must happen before login.
                    serverSession = (ServerSession) project.createServerSession(
                            minWritePoolSize, maxWritePoolSize);

                    //
                    // configure and store the active server session
                    //
                    if (getPersistenceMBean().isPersistenceProfilingEnabled()) {
                        // The profiler is attached only when the profiling flag is on, and it must
                        // be set before login to see every query.
                        PerformanceProfiler profiler = new PerformanceProfiler();
                        serverSession.setProfiler(profiler);
                        log.info("Persistence: SQL profiling enabled");
                    }
                    // SQL log output always goes to SQLWriterC. The flag below only chooses
                    // between a fixed log level and suppressing messages entirely.
                    serverSession.setLog(new SQLWriterC());

                    // set SQL log level if asked, otherwise turn logging off
                    if (getPersistenceMBean().isDatabaseLogSQL()) {
                        serverSession.setLogLevel(3);
                    } else {
                        serverSession.dontLogMessages();
                    }

                    // use external pool or built-in pool ?
                    boolean useExternalConnectionPool = getPersistenceMBean().isPersistenceUsingExternalConnectionPool();
                    // Three pooling outcomes. An external pool sets only the login flag. Oracle
                    // with the built-in pool gets an exclusive read pool sized below. Non-Oracle
                    // with the built-in pool keeps the session's default read pool.
                    if (useExternalConnectionPool) {
                        log
                                .debug("Persistence: using external connection pool");
                        login.useExternalConnectionPooling();

                    } else if (isOraDB) {
                        // Read pool defaults are 30 minimum and 50 maximum. A value that does not
                        // parse resets to these defaults, so "x" for the minimum gives 30. The two
                        // values are not checked against each other as the write-pool values are.
                        int min = 30;
                        String minS = getPersistenceMBean()
                                .getDatabaseReadConnectionPoolMinimum();
                        if (minS != null) {
                            try {
                                min = new Integer(minS).intValue();
                            } catch (Exception e) {
                                log
                                        .error("Persistence: error setting minimal read connection pool size: <"
                                                + minS + "> " + e);
                                min = 30;
                            }
                        } else {
                            log
                                    .info("Persistence: defaulting "
                                            + "minimal read connection pool size to <"
                                            + min + "> ");
                        }
                        int max = 50;
                        String maxS = getPersistenceMBean()
                                .getDatabaseReadConnectionPoolMaximum();
                        if (maxS != null) {
                            try {
                                max = new Integer(maxS).intValue();
                            } catch (Exception e) {
                                log
                                        .error("Persistence: error setting maximum read connection pool size: <"
                                                + maxS + "> " + e);
                                max = 50;
                            }
                        } else {
                            log
                                    .info("Persistence: defaulting maximum read connection pool size to <"
                                            + max + "> ");
                        }
                        if (log.isDebugEnabled()) {
                            log
                                    .debug("Persistence: using connection read pool "
                                                    + min + '/' + max);
                        }
                        // Gives reads their own pool with the parsed bounds, separate from the
                        // write pool sized at creation.
                        serverSession.useExclusiveReadConnectionPool(min, max);
                    }

                    // setup exception handling
                    serverSession.setExceptionHandler(this);

                    if (log.isDebugEnabled()) {
                        log.debug("Connecting dbuser " + login.getUserName()
                                + " to url " + login.getDatabaseURL());
                    }
                    // A failed login is logged with user and URL and rethrown unchecked. The
                    // session has not yet been put in activeSessions, so the next call starts the
                    // whole build again.
                    try {
                        serverSession.login(login);
                    } catch (Throwable t) {
                        log.error("Error in connecting user "
                                        + login.getUserName() + " to url "
                                        + login.getDatabaseURL(), t);
                        throw new RuntimeException(t);
                    }
                    // Naming happens after login, using the same session name that keys
                    // activeSessions.
                    serverSession.setName(serverName);

                    // Replace TopLink conversion manager with our own
                    IdcConversionManager conversionManager = new IdcConversionManager();
                    // Must follow login because getPlatform then returns the configured platform.
                    // setDefaultManager is static, so the same IdcConversionManager also becomes
                    // the default for any code that asks ConversionManager for its default.
                    serverSession.getPlatform().setConversionManager(
                            conversionManager);
                    // also install it as the default conversion manager
                    ConversionManager.setDefaultManager(conversionManager);

                    //
                    // notifications
                    //

                    // entity notifications
                    if (null != serverSession
                            && getPersistenceMBean().isPersistenceNotificationEnabled()) {

                        // One shared adapter instance goes on every descriptor carrying the
                        // "Entity" property. The classes list ensures a Java class mapped by
                        // several descriptors gets the listener only once. getProject() returns
                        // the project assigned earlier in this method.
                        DescriptorEventAdapter changeEventAdaptor = new NotificationChangeEventAdapterC();
                        ArrayList classes = new ArrayList();
                        Map descriptors = getProject().getDescriptors();
                        Class clz;
                        ClassDescriptor descriptor;
                        for (Iterator it=descriptors.values().iterator(); it.hasNext(); ) {
                            descriptor = (ClassDescriptor)it.next();
                            if (descriptor.getProperty("Entity") != null) {
                                clz = descriptor.getJavaClass();
                                if (!classes.contains(clz)) {
                                    descriptor.getEventManager().addListener(changeEventAdaptor);
                                    classes.add(clz);
                                }
                            }
                        }

                        // Commit-level notification listener on the session. It is separate from
                        // the per-descriptor change listeners above.
                        SessionEventAdapter notificationAdapter = new NotificationCommitEventAdapterC();
                        serverSession.getEventManager().addListener(notificationAdapter);
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: entity notifications enabled.");
                        }

                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: entity notifications not enabled.");
                        }
                    }

                    // transactional jms
                    if (null != serverSession
                            &&
                            getPersistenceMBean().isPersistenceTransactionalJMSEnabled()) {

                        // Adds a session-level listener for transactional JMS only when the MBean
                        // flag is set. The other branch only logs.
                        SessionEventAdapter jmsAdapter = new TransactionalJMSEventAdapterC();
                        serverSession.getEventManager().addListener(jmsAdapter);
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: transactional jms enabled");
                        }

                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: transactional jms not enabled.");
                        }
                    }

                    // transactional expiration
                    if (null != serverSession
                            &&
                            getPersistenceMBean().isPersistenceTransactionalExpirationEnabled()) {

                        // Adds a session-level listener for transactional expiration when enabled.
                        // It is independent of the notification and JMS listeners.
                        SessionEventAdapter expirationAdapter = new TransactionalExpirationEventAdapterC();
                        serverSession.getEventManager().addListener(expirationAdapter);
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: transactional expiration enabled");
                        }

                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: transactional expiration not enabled.");
                        }
                    }

                    // cluster notifications
                    if (null != serverSession
                            &&
                            getPersistenceMBean().isPersistenceCacheSynchronizationEnabled()
                            &&
                            (getPersistenceMBean().isPersistenceCachePublishReadOnly() || getPersistenceMBean().isPersistenceCachePublishAll()) ) {

                        // Cluster publishing needs synchronisation enabled and at least one
                        // publish flag. With publish-all, every Entity class gets the listener.
                        // Otherwise only classes the cache policy marks as cached do. Example:
                        // publish-read-only only, and an Entity class the policy does not cache,
                        // gets no listener.
                        DescriptorEventAdapter changeEventAdaptor = new ClusterChangeEventAdapterC();
                        ArrayList classes = new ArrayList();
                        boolean publishAllData = getPersistenceMBean().isPersistenceCachePublishAll();
                        CachePolicy cachePolicy = getCachePolicy();

                        Map descriptors = getProject().getDescriptors();
                        Class clz;
                        ClassDescriptor descriptor;
                        for (Iterator it=descriptors.values().iterator(); it.hasNext(); ) {
                            descriptor = (ClassDescriptor)it.next();
                            if (descriptor.getProperty("Entity") != null) {
                                clz = descriptor.getJavaClass();

                                // A class is recorded only when it receives the listener. A later
                                // descriptor for a rejected class is tested again and rejected
                                // again.
                                if (!classes.contains(clz)) {
                                    if (publishAllData || cachePolicy.isCached(clz)) {
                                        descriptor.getEventManager().addListener(changeEventAdaptor);
                                        classes.add(clz);
                                    }
                                }
                            }
                        }

                        // A commit-level listener for cluster publishing is attached whenever this
                        // branch runs, whatever number of classes received the change listener.
                        SessionEventAdapter notificationAdapter = new ClusterCommitEventAdapterC();
                        serverSession.getEventManager().addListener(notificationAdapter);
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: cluster notification enabled");
                        }

                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Persistence: cluster notifications not enabled.");
                        }
                    }

                    // Informational log only. The remaining setup steps below still run before the
                    // session becomes visible.
                    log.info("Creating TOPLink server session " + serverName);

                    // set identity maps
                    setIdentityMaps(serverSession);

                    // register insert amender
                    setInsertAmender(serverSession);

                    // set sequence preallocation size
                    setSequencePreallocationSize(serverSession);

                    // Stored as the very last step. Because the unlocked fast path reads only this
                    // map, other threads never see a session before its listeners, identity maps,
                    // amender and sequencing are in place.
                    activeSessions.put(serverName, serverSession);
                }
            }
        // Returns either the session found on the fast path or the one found or built under the
        // lock.
        return serverSession;
    }

    /**
     * Used by the client-session retry path. validateProperties runs first and can throw
     * PersistenceException before anything is closed. The entry is removed before logout, so a
     * concurrent lookup builds a new session rather than receiving the one being shut down.
     */
    private void closeActiveServerSession() throws PersistenceException {
        validateProperties();
        String dbServerName = getPersistenceMBean().getDatabaseServerName();
        String dbUserName = getPersistenceMBean().getDatabaseUserName();
        String dbDatabaseName = null;
        boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();

        if (!isOraDB) {
            dbDatabaseName = getPersistenceMBean().getDatabaseName();
        }

        String serverName = getPersistenceMBean().getServerSessionName();
        ServerSession serverSession = activeSessions.get(serverName);
        if (serverSession != null) {
            activeSessions.remove(serverName);
            serverSession.logout();
        }
    }

    /**
     * Applies the cache-driven identity-map choice to every descriptor the logged-in session
     * knows.
     */
    private void setIdentityMaps(Session session) {
        setIdentityMaps(session.getDescriptors());
    }

    /**
     * Classes the cache policy caches get full identity maps, and the rest get weak ones. A
     * superclass of a cached class is promoted to a full map as well. Example: A extends B extends
     * EntityC, A cached and B not: B leaves the weak group, A and B use full maps, and the walk
     * stops at EntityC.
     */
    private void setIdentityMaps(Map descriptors) {
        log.info(" **** START SET TOPLINK IDENTITY MAPS");
        // set up identity map for persistent classes
        // start with setup entities with full identity maps
        Map fullMapClasses = new HashMap(descriptors.size());
        Map additionalFullMapClasses = new HashMap(descriptors.size());
        Map weakMapClasses = new HashMap(descriptors.size());

        // partition descriptors into full and weak identity maps based on
        // cache policy
        Collection descriptorCollection = descriptors.values();
        Iterator i = descriptorCollection.iterator();
        ClassDescriptor descriptor;
        Class cls;
        CachePolicy cachePolicy = getCachePolicy();

        while (i.hasNext()) {
            descriptor = (ClassDescriptor) i.next();
            cls = descriptor.getJavaClass();
            // Each descriptor lands in exactly one group, keyed by its Java class.
            if (cachePolicy.isCached(cls)) {
                fullMapClasses.put(cls, descriptor);
            } else {
                weakMapClasses.put(cls, descriptor);
            }
        }

        // move up from all classes with full identity maps and move their
        // superclasses (if in weak class group) to a separate map that will
        // also use full identity maps. there may be cases where a subclass
        // has a certain cache policy but the superclass entry is not cachable
        // with full identity maps
        for (Iterator j = fullMapClasses.keySet().iterator(); j.hasNext();) {
            Class classWithFullIdentityMap = (Class) j.next();
            Class superclassOfClassWithFullIdentityMap = classWithFullIdentityMap.getSuperclass();

            // The climb stops at null, EntityC, NamedEntityC or Object, so those classes are never
            // promoted by this loop.
            while (superclassOfClassWithFullIdentityMap != null
                            &&
                            !superclassOfClassWithFullIdentityMap.equals(EntityC.class)
                            &&
                            !superclassOfClassWithFullIdentityMap.equals(NamedEntityC.class)
                            &&
                            !superclassOfClassWithFullIdentityMap.equals(Object.class)) {
                // Removing from the weak group keeps the groups disjoint. A superclass that is
                // itself cached is absent from the weak map, so remove returns null and it stays
                // where it is.
                ClassDescriptor additionalDescriptor = (ClassDescriptor) weakMapClasses.remove(superclassOfClassWithFullIdentityMap);
                if (additionalDescriptor != null) {
                    additionalFullMapClasses.put(superclassOfClassWithFullIdentityMap, additionalDescriptor);
                }
                superclassOfClassWithFullIdentityMap = superclassOfClassWithFullIdentityMap.getSuperclass();
            }
        }

        // Because the three groups share no classes, each descriptor receives exactly one
        // identity-map setting.
        useFullIdentityMap(fullMapClasses.values());
        useFullIdentityMap(additionalFullMapClasses.values());
        useWeakIdentityMap(weakMapClasses.values());
    }

    /**
     * Loads the configured class reflectively through its no-argument constructor and lets it
     * register descriptor events on the session. Any failure, including a class name missing from
     * configuration, is only logged, so session creation continues without an amender.
     */
    private void setInsertAmender(Session session) {
        String clzName = getPersistenceMBean()
                .getPersistenceInsertAmenderClassname();
        try {
            Class clz = Class.forName(clzName);
            InsertAmender amender = (InsertAmender) clz.newInstance();
            amender.registerDescriptorEvents(session);
        } catch (Exception e) {
            log.error("Persistence: error when registering insert amender "
                    + clzName, e);
        }
    }


    /**
     * Runs only when the reference-data read-only policy is enabled. The policy's default
     * read-only classes are copied into a Vector and set on the project before the server session
     * is created.
     */
    private void setReadOnlyClasses(Project project) {
        if (getPersistenceMBean().isPersistenceReferenceDataReadOnlyPolicyEnabled()) {
            Vector defaultReadOnlyClasses = new Vector();
            defaultReadOnlyClasses.addAll(getCachePolicy().getDefaultReadOnlyClasses());
            project.setDefaultReadOnlyClasses(defaultReadOnlyClasses);
        }
    }

    /**
     * The configured size is parsed with no fallback. A null or non-numeric value throws
     * NumberFormatException out of _getActiveServerSession, which happens before the
     * activeSessions.put.
     */
    private void setSequencePreallocationSize(Session session) {
        String preallocationSizeS = getPersistenceMBean().getDatabaseSequencePreallocationSize();
        int preallocationSize = Integer.parseInt(preallocationSizeS);
        session.getLogin().getDefaultSequence().
                setPreallocationSize(preallocationSize);
    }

    /**
     * Checks run in a fixed order and stop at the first missing value, whose message becomes the
     * PersistenceException text. Whether a project file or a project class is required depends on
     * the deployed-as-file flag.
     */
    private void validateProperties() throws PersistenceException {
        // validate the properties before using them
        //

        // validate license key
        assertNotNullProperty(
                "TOPLink license key is missing",
                getPersistenceMBean().getPersistenceMappingLicenseKey());

        // validate server and credential properties
        assertNotNullProperty(
                "JDBC driver class name",
                getPersistenceMBean().getDatabaseJDBCDriverClass());
        assertNotNullProperty(
                "JDBC url header is missing",
                getPersistenceMBean().getDatabaseJDBCURLHeader());
        // database server name
        assertNotNullProperty(
                "database server name",
                getPersistenceMBean().getDatabaseServerName());

        // find out how to get the mapping project
        boolean useProjectAsFile = getPersistenceMBean()
                .isPersistenceMappingProjectDeployedAsFile();
      
        // use project file
        if (useProjectAsFile) {
            //  validate that it exists
            assertNotNullProperty(
                    "mapping project file name not set",
                    getPersistenceMBean().getPersistenceMappingProjectFile());
        } else {
            // validate that it exists
            assertNotNullProperty("mapping project class name not set",
                    getPersistenceMBean().getPersistenceMappingProjectClass());
        }

    }

    /**
     * Null and the empty string both fail. A value made only of spaces passes, because it is not
     * trimmed.
     */
    private void assertNotNullProperty(String msg, String aValue)
            throws PersistenceException {
        if (aValue == null || aValue.equals("")) {
            throw new PersistenceException(msg);
        }
    }

    /**
     * Switches each given descriptor to a full identity map.
     */
    private void useFullIdentityMap(Collection descriptors) {
        for (Iterator i = descriptors.iterator(); i.hasNext();) {
            ClassDescriptor d = (ClassDescriptor) i.next();
            d.useFullIdentityMap();
        }
    }

    /**
     * Switches each given descriptor to a weak identity map.
     */
    private void useWeakIdentityMap(Collection descriptors) {
        for (Iterator i = descriptors.iterator(); i.hasNext();) {
            ClassDescriptor d = (ClassDescriptor) i.next();
            d.useWeakIdentityMap();
        }
    }

    /**
     * The properties argument is not read. A project is built only from the configured class. When
     * the deployed-as-file flag is set, project stays null, and null is passed to the amender and
     * returned.
     */
    public static Project getProject(Properties properties)
            throws PersistenceException {
        Project project = null;
        // find out how to get the mapping project
        boolean useProjectAsFile = getPersistenceMBean()
                .isPersistenceMappingProjectDeployedAsFile();
        if (!useProjectAsFile) {
            // use pre-compiled version
            String className = getPersistenceMBean()
                    .getPersistenceMappingProjectClass();
            slog.info("PersistenceFactory: using pre-compiled TOPLink project class <"
                            + className + '>');
            Class projectClass;
            try {
                // Any failure to load or instantiate the class becomes a PersistenceException
                // naming the class. The message does not include the underlying exception.
                projectClass = Class.forName(className);
                project = (Project) projectClass.newInstance();
            } catch (Exception e) {
                throw new PersistenceException(
                        "could not load TOPLink project from class " + className);
            }
        }

        // amend entity mappings at run-time
        String amenderClass = getPersistenceMBean()
                .getPersistenceMappingAmenderClassname();
        // The mapping amender edits descriptors before login. Its failures are logged as warnings,
        // and the project is still returned without the amendments.
        try {
            Class clz = Class.forName(amenderClass);
            MappingAmender amender = (MappingAmender) clz.newInstance();
            amender.setProject(project);
            amender.amendAllDescriptors();

        } catch (Exception e) {

            e.printStackTrace();

            slog.warn("Persistence: error when amending persistence mappings using class "
                            + amenderClass, e);
        }

        return project;
    }

    /**
     * Returns the project kept by the last server-session build, or null before any build.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Called by the server session as its ExceptionHandler. Every path ends in a throw, so no
     * value is ever returned. Classification and recovery run only while no recovery is in
     * progress. After that, IdcThrowable errors are rethrown unchanged, optimistic-lock failures
     * become IdcOptimisticLockException, and everything else is wrapped in IdcDatabaseException.
     */
    public Object handleException(RuntimeException e) {

        String dbQuery = null;

        // handle recovery if database exception
        if (!inRecovery) {

            // Only DatabaseException gets classified. Its SQL text, when a query is attached, is
            // kept for the error log further down.
            if (e instanceof DatabaseException) {
                DatabaseException dbe = (DatabaseException) e;

                DatabaseQuery databaseQuery = dbe.getQuery();
                if (databaseQuery != null) {
                    dbQuery = databaseQuery.getSQLString();
                }

                // Only library error code 4002 goes on to inspect the vendor database error code.
                // Every other library code is just logged.
                switch (dbe.getErrorCode()) {

                case 4002:

                    // Boxed so it can be looked up in the configured Integer collections.
                    Integer code = new Integer(dbe.getDatabaseErrorCode());
                    // The with-test list is checked first, so a code listed in both recovery lists
                    // recovers with connection testing.
                    if (getPersistenceMBean()
                            .getDatabaseRecoverableErrorCodesWithTest()
                            .contains(code)) {
                        try {
                            // try reconnecting (but test driver connections)
                            recoverDatabaseConnections(true);
                        } catch (Exception e2) {
                            log
                                    .error(
                                            "Exception recovering database connections-With test- ",
                                            e2);
                        }
                    } else if (getPersistenceMBean()
                            .getDatabaseRecoverableErrorCodesWithoutTest()
                            .contains(code)) {
                        try {
                            // try reconnecting (without testing driver
                            // connections)
                            recoverDatabaseConnections(false);
                        } catch (Exception e2) {
                            log
                                    .error(
                                            "Exception recovering database connections-Without test- ",
                                            e2);
                        }

                    } else if (getPersistenceMBean()
                            .getDatabaseFatalErrorCodes().contains(code)
                            && RuntimeFactory.getServerRuntimeMBean()
                                .isDatabaseMonitorCheckEnabled()) {
                        // Fatal codes act only when database monitoring is enabled. Logins, trades
                        // and rates are each turned off only if currently on, and the alert log
                        // and e-mail go out only when at least one was switched. Once all three
                        // are off, later fatal errors send no further mails.
                        try {
                            // Context passed with each disable call. The vendor code is stored
                            // under the key "OracleErrorCode".
                            HashMap hm = new HashMap(2);
                            hm.put("OracleErrorCode", code);
                            ServerRuntimeMBean runtimeMBean = RuntimeFactory
                                    .getServerRuntimeMBean();
                            boolean isStateChanged = false;
                            if (runtimeMBean.isLoginsEnabled()) {
                                runtimeMBean.setLoginsEnabled(false, false,
                                        hm);
                                isStateChanged = true;
                            }
                            if (runtimeMBean.isTradesEnabled()) {
                                runtimeMBean.setTradesEnabled(false, false,
                                        hm);
                                isStateChanged = true;
                            }
                            if (runtimeMBean.isRatesEnabled()) {
                                runtimeMBean.setRatesEnabled(false, false,
                                        hm);
                                isStateChanged = true;
                            }
                            if (isStateChanged) {
                                log
                                        .error(
                                                new StringBuilder(450)
                                                        .append(
                                                                "PersistenceFactory.handleException : Oracle Error - Error Code : ")
                                                        .append(code)
                                                        .append(
                                                                " These kinds of oracle errors are critical. Rates, Trades and new Logins are disabled on this server. Please make sure that Database is in good shape. Also make sure that network between DB server and this server is working fine. Please reenable Rates, Trades and Logins once u resolve the issue.")
                                                        .toString());

                                VirtualServerMsgManagerC
                                        .getInstance()
                                        .sendEmailOnFailure(
                                                "Toplink Selective Errors Monitor",
                                                "Critical: Oracle Error - Error Code : "
                                                        + code);
                            }
                        } catch (Exception e2) {
                            log
                                    .error(
                                            "Exception Turning off logins/trades/rates workflow on the server- ",
                                            e2);
                        }
                    } else {
                        // uncategorized database error ; log it
                        log
                                .info("TOPLink received database exception with database error code #"
                                                + dbe.getDatabaseErrorCode()
                                                + ": " + e);

                        // The SQL text is logged only if the failing exception carried a query.
                        if (dbQuery != null) {
                            log.info("SQL query  : " + dbQuery);
                        }

                    }

                    break;
                // Library error codes other than 4002 are logged at info level with no recovery
                // attempt.
                default:
                    log
                            .info("TOPLink received database exception with error code #"
                                    + dbe.getErrorCode() + ": " + e);
                    break;
                }
            } else {
                // Non-database runtime exceptions are logged only at debug level here. They still
                // go through the rethrow and wrapping steps below.
                if (log.isDebugEnabled()) {
                    log
                            .debug(
                                    "Persistence: TOPLink received exception of class "
                                            + e.getClass().getName() + ": ",
                                    e);
                }
            }
        }

        // if it's a coded IdcThrowable rethrow it so that callers can use
        // specific codes
        if (e instanceof IdcThrowable) {
            // Errors that already carry an Idc code pass through unchanged, so callers can check
            // those codes.
            throw e;
        }

        // modify TopLink optimistic locking exception to conform with Idc
        if (OptimisticLockException.class.isAssignableFrom(e.getClass())) {
            // A stale Entity is refreshed through a new session before the error is rethrown, so
            // the cached copy reflects the database. A refresh failure is only logged, so the lock
            // exception is thrown either way.
            OptimisticLockException ope = (OptimisticLockException) e;
            if (ope.getObject() instanceof Entity) {
                refreshObject(ope.getObject());
            }
            throw new IdcOptimisticLockException("OptimisticLockException", ope);
        }

        // check valid unique constraints; if they are not valid, log
        boolean validConstraintFlag = false;
        // Configured unique-constraint names mark expected violations. If the message contains any
        // of them, the error log is skipped, but the exception is still wrapped and thrown below.
        for (Iterator i = getPersistenceMBean()
                .getIgnoredUniqueConstraints().iterator(); i.hasNext();) {

            String validConstraint = (String) i.next();
            if (e.getMessage() == null)
                log.error("PersistenceFactory.handleException.ERROR : exception message null ", e);
            if (e.getMessage() != null && e.getMessage().indexOf(validConstraint) >= 0) {
                validConstraintFlag = true;
                break;
            }
        }

        // Reached when no ignored constraint matched, including when the ignore list is empty. The
        // query and the full exception are then logged as errors.
        if (!validConstraintFlag) {
            if (dbQuery != null) {
                log.error("SQL String : " + dbQuery);
            }

            log.error("PersistenceFactory.handleException.ERROR : Exception", e);
        }

        // Everything that is neither an Idc-coded error nor an optimistic-lock failure reaches the
        // caller as an IdcDatabaseException wrapping the original.
        throw new IdcDatabaseException(e);
    }

    /**
     * Synchronized so two recoveries cannot restart pools at the same time. inRecovery is set for
     * the whole loop, so exceptions raised through handleException during the restart skip
     * classification and cannot start a nested recovery.
     */
    public synchronized void recoverDatabaseConnections(
            boolean testConnectionsFirst) {
        // reconnect
        log
                .info("Trying to recover database connections - try connection first = "
                                + testConnectionsFirst);
        inRecovery = true;
        for (Iterator i = activeSessions.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            Session session = (Session) activeSessions.get(name);

            if (session.isServerSession()) {
                ServerSession serverSession = (ServerSession) session;

                boolean isConnected = false;

                // With testing, only sessions that fail the probe query are restarted. Without it,
                // isConnected stays false, so every cached server session has both pools
                // restarted.
                if (testConnectionsFirst) {
                    isConnected = true;
                    try {
                        serverSession.executeSQL("select 1 from dual");
                    } catch (Exception e) {
                        log.info("TOPLink server session " + name
                                + " lost connection to database");
                        isConnected = false;
                    }
                }

                if (!isConnected) {
                    // force reconnection
                    log.info("TOPLink server session " + name
                            + " attempting to reconnect to database...");
                    try {
                        // default and read connection pools are shut down and
                        // started up again
                        ConnectionPool pool = serverSession
                                .getDefaultConnectionPool();
                        // The default (write) pool is shut down and started, then the read pool.
                        // An exception at any step is logged and skips the remaining steps for
                        // that session only.
                        pool.shutDown();
                        pool.startUp();
                        pool = serverSession.getReadConnectionPool();
                        pool.shutDown();
                        pool.startUp();
                        log.info("TOPLink server session " + name
                                + " attempt to reconnect to database succeeded");
                    } catch (Exception e) {
                        log.info("TOPLink server session " + name
                                + " attempt to reconnect to database failed");
                    }
                }
            }
        }
        // Cleared after every cached session has been handled, so handleException resumes
        // classifying database errors.
        inRecovery = false;
    }

    /**
     * Static access to a new, unpooled JDBC connection. The caller owns it and must close it.
     */
    public static Connection getJDBCConnection() throws SQLException {
        return current._getJDBCConnection();
    }

    /**
     * Get a new JDBC connection to the database. Use this method when a
     * utility or process needs access to a connection related to the
     * persistence service. Close the connection after it is used.
     */
    private Connection _getJDBCConnection() throws SQLException {
        // The URL is built from parts: header, then the JDBC URL if set, then "@" and the server
        // name if non-empty. Example: header H, URL U and server S give "HU@S". With U null and S
        // empty it is just "H".
        boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();

        Connection con = null;

        String url = null;
        try {
            String jdbcDriverClassName = getPersistenceMBean().getDatabaseJDBCDriverClass();
            String jdbcUrlHeaderName = getPersistenceMBean().getDatabaseJDBCURLHeader();
            String jdbcUrlName = getPersistenceMBean().getDatabaseJDBCURL();

            // Class.forName runs the driver's static initialiser, which is how JDBC drivers
            // normally register with DriverManager before getConnection below.
            Class.forName(jdbcDriverClassName).newInstance();
            String dbServerName = getPersistenceMBean().getDatabaseServerName();
            String dbUserName = getPersistenceMBean().getDatabaseUserName();
            String dbUserPassword = getPersistenceMBean().getDatabaseUserPassword();
            url = jdbcUrlHeaderName;

            // append the jdbc url and the server name when they are set
            if (jdbcUrlName != null)
                url += jdbcUrlName;
            if (dbServerName != null && !"".equals(dbServerName))
                url += '@' + dbServerName;

            con = DriverManager.getConnection(url, dbUserName, dbUserPassword);

            // Oracle tuning applies only when the Oracle flag is set and the driver really
            // returned an OracleConnection. The isolation level is changed only for positive
            // values, and remarks reporting is only ever turned off.
            if (isOraDB && (con instanceof OracleConnection)) {

                int stmtCacheSize = getPersistenceMBean()
                        .getStmtCacheSize();
                int dfltRowPrefetch = getPersistenceMBean()
                        .getDefaultPrefetchRowSize();
                int isolationLevel = getPersistenceMBean().getTransactionIsolationLevel();
                if (isolationLevel > 0) {
                    ((OracleConnection) con)
                            .setTransactionIsolation(isolationLevel);
                }
                if (!(getPersistenceMBean().isRemarksReportingEnabled())) {
                    ((OracleConnection) con).setRemarksReporting(false);
                }
                ((OracleConnection) con).setStmtCacheSize(stmtCacheSize);
                ((OracleConnection) con)
                        .setDefaultRowPrefetch(dfltRowPrefetch);
            }

        } catch (InstantiationException e) {
            // Driver-loading failures are logged and swallowed, so in these cases the method
            // returns null instead of throwing.
            log.error("Error instantiating jdbc driver class, check your jdbc driver class name property", e);
        } catch (IllegalAccessException e) {

            log.error("Could not access jdbc driver class, check your jdbc driver class name property", e);
        } catch (java.lang.ClassNotFoundException e) {
            log.error("jdbc driver class could not be found, check your jdbc driver class name property", e);
        } catch (SQLException e) {
            // Reports the assembled URL, which contains no password, before the SQLException is
            // rethrown to the caller.
            String message = new StringBuilder().append("Persistence: Couldn't get JDBC connection " +
                    "- connection string = < ").append(url).append(
                    ">\n").append(
                                    "\tCheck to see if Idc.properties" +
                                    " has the correct database properties").toString();
            log.error(message);
            log.error(e.toString());

            throw e;
        }
        return con;

    }

    /**
     * Static access to the factory's shared JDBC connection, which is created on first use.
     */
    public static Connection getExistingJDBCConnection() throws SQLException {
        return current._getExistingJDBCConnection();
    }

    /**
     * Get JDBC connection. If new connection is not already instantiated create
     * new one else return the connection associated with this persistence
     * factory. Useful for extracting SQL metadata using
     * Connection.getMetaData();
     *
     */
    private Connection _getExistingJDBCConnection() throws SQLException {
        // Created only while the field is null. If getJDBCConnection returned null after a
        // driver-loading failure, the field stays null and the next call tries again.
        if (jdbcConnection == null) {
            jdbcConnection = getJDBCConnection();
        }
        return jdbcConnection;
    }

    protected CachePolicy _getCachePolicy() {
        return cachePolicy;
    }

    /**
     * Static access to the shared cache policy. It is the same object that _getActiveServerSession
     * configures through setCachedInterfaces.
     */
    public static CachePolicy getCachePolicy() {
        return current._getCachePolicy();
    }

    /**
     * Each call returns a new SequenceC. Nothing is cached or shared between callers.
     */
    protected Sequence _newSequence() {
        return new SequenceC();
    }

    public static Sequence newSequence() {
        return current._newSequence();
    }

    /**
     * Groups key vectors by class in the given table and creates each class's Vector on first use.
     * Example: two calls for the same class with keys k1 and k2 leave one entry whose Vector holds
     * k1 then k2. Repeated keys are appended again.
     */
    public void addObjectKey(Class objectClass, Vector keys, Hashtable table) {
        if (!table.containsKey(objectClass)) {
            table.put(objectClass, new Vector());
        }
        ((Vector) table.get(objectClass)).addElement(keys);
    }

    /**
     * Refreshes the object through the session the caller supplies, not through a new one.
     */
    public static void refreshObject(Session aSession, Object anObject) {
        aSession.refreshObject(anObject);
    }

    /**
     * Ignores its argument and returns the configured database user name.
     */
    public static String getUserName(Properties properties) {
        return getPersistenceMBean().getDatabaseUserName();
    }

    /**
     * Returns a new list on each call, so callers may change it without touching the cached class
     * list.
     */
    public static Collection getAllPersistentClasses() {
        ArrayList list = new ArrayList();
        addAllPersistentClasses(list);
        return list;
    }

    public static void addAllPersistentClasses(Collection aCollection) {
        current._addAllPersistentClasses(aCollection);
    }

    /**
     * Built once. Names of non-aggregate descriptor classes go into a TreeSet, which sorts and
     * de-duplicates them. Each name is then loaded again with Class.forName, and names that fail
     * are logged and left out. A server session must have been built first so that getProject() is
     * non-null.
     */
    private void _addAllPersistentClasses(Collection aCollection) {
        if (allPersistentClasses == null) {

            // add persistable classes
            allPersistentClasses = new Vector();
            Map descriptors = getProject().getDescriptors();
            ClassDescriptor desc;
            Class aClass;

            SortedSet keySet = new TreeSet();
            for (Iterator e = descriptors.values().iterator(); e.hasNext();) {
                desc = (ClassDescriptor) e.next();
                if (!desc.isAggregateDescriptor()) {
                    aClass = desc.getJavaClass();
                    keySet.add(aClass.getName());
                }
            }
            for (Iterator e = keySet.iterator(); e.hasNext();) {
                String key = (String) e.next();
                try {
                    aClass = Class.forName(key);

                    allPersistentClasses.add(aClass);
                } catch (Exception e1) {
                    log
                            .error("PersistenceFactory: error instantiating persistent class \t"
                                            + key);
                }
            }
        }
        aCollection.addAll(allPersistentClasses);
    }

    /**
     * Configuration bean created on first access. Most settings used in this class are read
     * through it.
     */
    protected PersistenceMBean persistenceMBean = null;

    /**
     * Get configuration properties.
     */
    protected PersistenceMBean _getPersistenceMBean() {
        // Checked again under the factory's monitor so only one Persistence object is created. Its
        // properties are loaded and its static properties updated before the method returns it.
        if (persistenceMBean == null) {
            synchronized (this) {
                if (persistenceMBean == null) {
                    persistenceMBean = new Persistence();
                    persistenceMBean.loadProperties();
                    persistenceMBean.updateStaticProperties();
                }
            }
        }
        return persistenceMBean;
    }

    public static PersistenceMBean getPersistenceMBean() {
        return current._getPersistenceMBean();
    }

    // persistence runtime
    protected PersistenceRuntimeMBean persistenceRuntimeMBean = null;

    /**
     * Runtime bean created once on first request, using the same check-lock-check pattern as the
     * configuration bean.
     */
    protected PersistenceRuntimeMBean _getPersistenceRuntimeMBean() {
        if (persistenceRuntimeMBean == null) {
            synchronized (this) {
                if (persistenceRuntimeMBean == null) {
                    persistenceRuntimeMBean = new PersistenceRuntime();
                }
            }
        }
        return persistenceRuntimeMBean;
    }

    public static PersistenceRuntimeMBean getPersistenceRuntimeMBean() {
        return current._getPersistenceRuntimeMBean();
    }

    // cluster runtime
    protected PersistenceClusterRuntimeMBean persistenceClusterRuntimeMBean = null;

    /**
     * Cluster runtime bean created once on first request. Later calls return the same instance.
     */
    protected PersistenceClusterRuntimeMBean _getPersistenceClusterRuntimeMBean() {
        if (persistenceClusterRuntimeMBean == null) {
            synchronized (this) {
                if (persistenceClusterRuntimeMBean == null) {
                    persistenceClusterRuntimeMBean = new PersistenceClusterRuntime();
                }
            }
        }
        return persistenceClusterRuntimeMBean;
    }

    public static PersistenceClusterRuntimeMBean getPersistenceClusterRuntimeMBean() {
        return current._getPersistenceClusterRuntimeMBean();
    }

    // cache specific services exposed through an mbean
    //
    protected HashMap persistenceCacheRuntimeMBeans = new HashMap();

    /**
     * One cache bean per class name, created and registered with ConfigurationFactory the first
     * time that name is asked for. If registration fails, the error is logged but the bean stays
     * cached and is returned, so registration is not retried.
     */
    protected PersistenceCacheRuntimeMBean _getPersistenceCacheRuntimeMBean(
            String clzName) {

        PersistenceCacheRuntimeMBean mbean = (PersistenceCacheRuntimeMBean) persistenceCacheRuntimeMBeans
                .get(clzName);
        if (mbean == null) {
            synchronized (this) {
                mbean = (PersistenceCacheRuntimeMBean) persistenceCacheRuntimeMBeans
                        .get(clzName);
                if (mbean == null) {
                    mbean = new PersistenceCacheRuntime(clzName);
                    persistenceCacheRuntimeMBeans.put(clzName, mbean);

                    // register with configuration factory
                    try {
                        log.info("PersistenceFactory: registering cache mbean for class "
                                        + clzName);
                        ConfigurationFactory.registerMBean(mbean);
                    } catch (Exception e) {
                        log.error("PersistenceFactory: error registering cache mbean for class " + clzName, e);
                    }

                }
            }
        }
        return mbean;
    }

    public static PersistenceCacheRuntimeMBean getPersistenceCacheRuntimeMBean(
            String clzName) {
        return current._getPersistenceCacheRuntimeMBean(clzName);
    }

    public static PersistenceCacheRuntimeMBean getPersistenceCacheRuntimeMBean(
            Class clz) {
        // Looks up by class name, so the Class overload and the String overload with the same
        // fully qualified name share one bean.
        return current._getPersistenceCacheRuntimeMBean(clz.getName());
    }

    // notification manager
    protected NotificationManager notificationManager = null;

    /**
     * The first call creates the manager and starts it on a thread named for its GC task. The
     * thread is a daemon, so it does not keep the JVM alive.
     */
    protected NotificationManager _getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManagerC();

            // start up notification manager GC task
            Thread th = new Thread(notificationManager, "NotificationManager GC");
            th.setDaemon(true);
            th.start();
        }
        return notificationManager;
    }

    public static NotificationManager getNotificationManager() {
        return current._getNotificationManager();
    }

    public static boolean containsNamedQuery(String aName) {
        return current._containsNamedQuery(aName);
    }

    /**
     * Any failure, including one while building the server session, makes the answer false, the
     * same as for a query that is not present.
     */
    protected boolean _containsNamedQuery(String aName) {
        boolean answer = false;
        try {
            answer = _getActiveServerSession().containsQuery(aName);
        } catch (Exception e) {
        }
        return answer;
    }

    public static void addNamedQuery(String aName, DatabaseQuery aQuery) {
        current._addNamedQuery(aName, aQuery);
    }

    /**
     * Registers the named query on the shared server session. Any failure, including one while
     * building the session, is silently ignored.
     */
    protected void _addNamedQuery(String aName, DatabaseQuery aQuery) {
        try {
            _getActiveServerSession().addQuery(aName, aQuery);
        } catch (Exception e) {
        }
    }

    private void trace(String msg) {
    }

    /**
     * Used by handleException on optimistic-lock failures. It refreshes through a newly acquired
     * client session and only logs failures, so the caller's own exception is still thrown.
     */
    private void refreshObject(Object entity) {
        try {
            newSession().refreshObject(entity);
        } catch (Exception e) {
            log.error("PersistenceFactor.refreshObject.ERROR : Error refreshing the entity=" + entity, e);
        }
    }

}
