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
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.SessionEventAdapter;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.eclipse.persistence.sessions.server.ConnectionPool;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.eclipse.persistence.tools.profiler.PerformanceProfiler;

public class SecondaryPersistenceFactory extends Factory implements ExceptionHandler
{

    public static final String LIST_DELIMITERS = ".,;: ";

    // lazily built list of all persistent classes of the project
    private static Collection allPersistentClasses = null;

    private boolean inRecovery = false;

    /**
     * All static entry points delegate to this single instance, so instance state such as project
     * and jdbcConnection is effectively process-wide.
     */
    private static SecondaryPersistenceFactory current = new SecondaryPersistenceFactory();

    /**
     * The map is keyed by server session name. It is concurrent so that lookups can proceed
     * without LOCK.
     */
    private static Map<String, ServerSession> activeSessions = new ConcurrentHashMap<String, ServerSession>();

    private Project project = null;

    private static CachePolicy cachePolicy = new CachePolicyC();

    private Connection jdbcConnection = null;

    // some object to lock on
    private final static Object LOCK = new Object();

    private static Log slog =
        LogFactory.getLog("com.galtaren.persistence.SecondaryPersistenceFactory");

    /**
     * Gets a pooling client session for the TOPLink server session specified in the configuration
     * file. The configuration file contains user, password, and database name information for all
     * sessions. <br>
     * Clients should close the returned session when they are done.
     */
    public static Session newSecondarySession() throws PersistenceException
    {
        return current._newSecondarySession();
    }

    /**
     * Gets a pooling client session for the TOPLink server session specified in the configuration
     * file. The configuration file contains user, password, and database name information for all
     * sessions. <br>
     * Clients should close the returned session when they are done.
     * 
     * @param properties ignored
     */
    @Deprecated
    public static Session newSecondarySession(Properties properties) throws PersistenceException
    {
        return current._newSecondarySession();
    }

    /**
     * Gets a pooling client session for the TOPLink server session specified in the configuration
     * file. The configuration file contains user, password, and database name information for all
     * sessions. <br>
     * Clients should close the returned session when they are done. <br>
     * 
     * @param properties ignored
     * @param cache ignored
     */
    @Deprecated
    public static Session newSecondarySession(Properties properties, boolean cache)
        throws PersistenceException
    {
        return current._newSecondarySession();
    }

    /**
     * INTERNAL: Gets a pooling client session for the TOPLink server session specified in the
     * configuration file. <br>
     * The configuration file contains user, password, and database name information for all
     * sessions. <br>
     * Clients should close the returned session when they are done.
     */
    protected final Session _newSecondarySession() throws PersistenceException
    {
        // Three retries are allowed after the first attempt.
        return _newSecondarySession(3);
    }

    /**
     * INTERNAL: Gets a pooling client session for the TOPLink server session specified in the
     * configuration file. <br>
     * The configuration file contains user, password, and database name information for all
     * sessions. <br>
     * Clients should close the returned session when they are done.
     * 
     * @param numTrials number of remaining retries - for recursion
     */
    protected final Session _newSecondarySession(int numTrials) throws PersistenceException
    {
        ServerSession serverSession = _getActiveServerSession();
        ClientSession clientSession = null;

        try
        {
            trace("Persistence: creating TOPLink client session for server session " +
                serverSession.getName());
            clientSession = serverSession.acquireClientSession();
        }
        catch (ValidationException e)
        {
            // retry the session creation after closing the active server session
            if (numTrials > 0)
            {
                log.info("retrying TOPLink client session creation...");
                closeActiveServerSession();
                // With the default of 3, there are up to four acquisition attempts, each after
                // closing the active server session. Once the retries are used up, null is
                // returned.
                clientSession = (ClientSession) _newSecondarySession(numTrials - 1);
            }
        }
        catch (Exception e)
        {
            // Failures other than ValidationException are logged and return null without a retry,
            // so callers must handle a null session.
            log.error("Error acquiring client session", e);
        }

        return clientSession;
    }

    public static boolean isSecondarySessionInitialised()
    {
        String serverName = getPersistenceMBean().getSecondaryServerSessionName();

        ServerSession serverSession = activeSessions.get(serverName);
        return serverSession != null;
    }

    /**
     * INTERNAL: Check if a session is connected, i.e. can perform a database query.
     * 
     * @param aSession the session to test
     * @return true if the session can use its database connection.
     */
    public static boolean isConnected(Session aSession)
    {
        boolean isConnected = false;

        try
        {
            // Any failure, not only a lost connection, is reported as not connected.
            aSession.executeSQL("select 1 from dual");
            isConnected = true;
        }
        catch (Exception e)
        {
            slog.debug("Persistence: TOPLink session " + aSession + " is not connected...");
        }

        return isConnected;
    }

    /**
     * INTERNAL: Gets the active server session, creating and logging it in on first use. Callers
     * needing several client sessions can keep the server session and acquire client sessions from
     * it.
     */
    public static ServerSession getActiveServerSession() throws PersistenceException
    {
        return current._getActiveServerSession();
    }

    public ServerSession _getActiveServerSession() throws PersistenceException
    {
        // The configured secondary server session name is both the map key and the name the new
        // session is given after login.
        String serverName = getPersistenceMBean().getSecondaryServerSessionName();

        // This is a lock-free fast path. It works because the map is concurrent and a session is
        // put into it only after it is fully configured.
        ServerSession serverSession = activeSessions.get(serverName);

        if (serverSession == null)
        {
            synchronized (LOCK)
            {
                // The lookup is repeated under the lock so that two threads racing on first use
                // build and log in only one server session.
                serverSession = activeSessions.get(serverName);
                if (serverSession == null)
                {

                    // validate mandatory properties
                    validateProperties();

                    // check if oracle database is used
                    boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();

                    //
                    // grab name/password/dbname
                    //
                    String dbServerName = getPersistenceMBean().getSecondaryDatabaseServerName();
                    String dbUserName = getPersistenceMBean().getSecondaryDatabaseUserName();
                    String dbUserPassword = getPersistenceMBean().getSecondaryDatabaseUserPassword();
                    String dbDatabaseName = null;

                    // The database name is read only for non-Oracle databases.
                    if (!isOraDB)
                    {
                        dbDatabaseName = getPersistenceMBean().getSecondaryDatabaseName();
                    }

                    //
                    // Set up and connect session to be returned
                    //
                    project = getProject(null);
                    ((CachePolicyC) getCachePolicy()).setCachedInterfaces(project);
                    DatabaseLogin login = project.getLogin();

                    //
                    // Set appropriate platform and such
                    //

                    if (isOraDB)
                    {
                        //
                        // Set appropriate platform and such for Oracle
                        //
                        dbDatabaseName = null;

                        login.useOracleJDBCDriver();
                        IdcOraclePlatform platform = new IdcOraclePlatform();
                        login.setPlatform(platform);
                        login.setShouldBindAllParameters(true);
                        login.setShouldCacheAllStatements(true);
                        login.useNativeSQL();

                        //
                        // Optimize data conversion
                        //
                        if (getPersistenceMBean().isOptimizeDataConversionEnabled())
                        {
                            login.setShouldOptimizeDataConversion(true);
                        }
                        else
                        {
                            login.setShouldOptimizeDataConversion(false);
                        }
                    }
                    else
                    {
                        //
                        // Set appropriate platform and such for other databases
                        //

                        IdcDatabasePlatform platform = new IdcDatabasePlatform();
                        login.setPlatform(platform);
                    }

                    // The session name is the first database URL. It is replaced below when an
                    // explicit JDBC URL is configured.
                    login.setDatabaseURL(serverName);

                    //
                    // Set driver properties
                    //
                    login.setDriverClassName(getPersistenceMBean().getDatabaseJDBCDriverClass());
                    // override the default JDBC URL header
                    if (getPersistenceMBean().getDatabaseJDBCURLHeader() != null)
                    {
                        login.setDriverURLHeader(getPersistenceMBean().getDatabaseJDBCURLHeader());
                    }
                    if (getPersistenceMBean().getDatabaseJDBCURL() != null)
                    {
                        login.setDatabaseURL(getPersistenceMBean().getDatabaseJDBCURL());
                    }

                    login.setServerName(dbServerName);

                    // A null or empty database name is never set on the login. On Oracle the name
                    // is always null here, because the login targets the server rather than a
                    // named database.
                    if (dbDatabaseName != null && !dbDatabaseName.equals(""))
                    {
                        login.setDatabaseName(dbDatabaseName);
                    }

                    login.setUserName(dbUserName);
                    login.setPassword(dbUserPassword);

                    //
                    // use native database sequencing
                    //
                    login.useNativeSequencing();

                    //
                    // Set batch writing if batch writing on
                    //
                    if (getPersistenceMBean().isDatabaseBatchWritingEnabled())
                    {
                        login.getMaxBatchWritingSize();
                        login.useBatchWriting();
                    }
                    else if (getPersistenceMBean().isDatabaseCacheAllStatements())
                    {
                        login.bindAllParameters();
                        login.cacheAllStatements();
                    }

                    // SET READ-ONLY CLASSES ACCORDING TO SPECIFIED POLICY
                    setReadOnlyClasses(project);

                    //
                    // Create server session
                    //
                    // Check to see if min and max write connections are specified
                    int maxWritePoolSize = 50;// Defaulting
                    // An unparsable maximum is logged and leaves the default of 50 in place.
                    String maxWritePoolSizeS =
                        getPersistenceMBean().getSecondaryDatabaseWriteConnectionPoolMaximum();

                    if (null != maxWritePoolSizeS)
                    {
                        try
                        {
                            maxWritePoolSize = new Integer(maxWritePoolSizeS).intValue();
                        }
                        catch (Exception e)
                        {
                            log.error("Persistence: error setting maximum write connection pool size: <" +
                                maxWritePoolSizeS + "> " + e);
                        }
                    }
                    else
                    {
                        log.info("Persistence: defaulting maximum write connection pool size to <" +
                            maxWritePoolSize + "> ");
                    }

                    if (log.isDebugEnabled())
                    {
                        log.debug("Persistence: using connection write pool NA/" + maxWritePoolSize);
                    }

                    // Minimum and maximum write pool sizes are deliberately equal, so the write
                    // pool is fixed at its maximum, e.g. 50/50 by default.
                    int minWritePoolSize = maxWritePoolSize;

                    serverSession =
                        (ServerSession) project.createServerSession(minWritePoolSize, maxWritePoolSize);

                    //
                    // Profile SQL if needed
                    //
                    if (getPersistenceMBean().isPersistenceProfilingEnabled())
                    {
                        PerformanceProfiler profiler = new PerformanceProfiler();
                        serverSession.setProfiler(profiler);
                        log.info("Persistence: SQL profiling enabled");
                    }

                    //
                    // Use this logger for real-time SQL spy
                    //
                    SQLWriterC writer = new SQLWriterC();
                    serverSession.setLog(writer);

                    //
                    // Set toplink logging
                    //
                    if (getPersistenceMBean().isDatabaseLogSQL())
                    {
                        serverSession.setLogLevel(SessionLog.FINE);
                    }
                    else
                    {
                        serverSession.dontLogMessages();
                    }

                    // With external pooling no read pool is configured here. Otherwise an
                    // exclusive read pool is set up only for Oracle, and other databases keep the
                    // session's default read handling.
                    if (getPersistenceMBean().isPersistenceUsingExternalConnectionPool())
                    {
                        log.debug("Persistence: using external connection pool");
                        login.useExternalConnectionPooling();
                    }
                    else if (isOraDB)
                    {
                        int min = 30;// Defaulting
                        String minS =
                            getPersistenceMBean().getSecondaryDatabaseReadConnectionPoolMinimum();
                        if (null != minS)
                        {
                            try
                            {
                                // A value that cannot be parsed falls back to 30, and the fallback
                                // is logged.
                                min = new Integer(minS).intValue();
                            }
                            catch (Exception e)
                            {
                                log.error("Persistence: error setting minimal read connection pool size: <" +
                                    minS + "> " + e);
                                min = 30;
                            }
                        }
                        else
                        {
                            log.info("Persistence: defaulting minimal read connection pool size to <" +
                                min + "> ");
                        }

                        int max = 50;// Defaulting
                        String maxS =
                            getPersistenceMBean().getSecondaryDatabaseReadConnectionPoolMaximum();
                        if (null != maxS)
                        {
                            try
                            {
                                // A value that cannot be parsed falls back to 50. The code does
                                // not check that min is at most max.
                                max = new Integer(maxS).intValue();
                            }
                            catch (Exception e)
                            {
                                log.error("Persistence: error setting maximum read connection pool size: <" +
                                    maxS + "> " + e);
                                max = 50;
                            }
                        }
                        else
                        {
                            log.info("Persistence: defaulting maximum read connection pool size to <" +
                                max + "> ");
                        }

                        if (log.isDebugEnabled())
                        {
                            log.debug("Persistence: using connection read pool " + min + '/' + max);
                        }

                        serverSession.useExclusiveReadConnectionPool(min, max);
                    }

                    // handle database exceptions
                    serverSession.setExceptionHandler(this);

                    //
                    // Perform login
                    //
                    serverSession.login(login);

                    // set the session name to the server session name
                    serverSession.setName(serverName);

                    //
                    // Install the conversion manager
                    //
                    IdcConversionManager conversionManager = new IdcConversionManager();
                    serverSession.getPlatform().setConversionManager(conversionManager);
                    // The conversion manager also becomes the process-wide default, so it affects
                    // every session that relies on the default, not just this one.
                    ConversionManager.setDefaultManager(conversionManager);

                    boolean jmsEnabled = getPersistenceMBean().isPersistenceTransactionalJMSEnabled();
                    boolean expirationEnabled =
                        getPersistenceMBean().isPersistenceTransactionalExpirationEnabled();

                    // serverSession cannot be null at this point. The null checks in these
                    // conditions have no effect.
                    if (null != serverSession && getPersistenceMBean().isPersistenceNotificationEnabled())
                    {
                        DescriptorEventAdapter changeEventAdaptor =
                            new NotificationChangeEventAdapterC();
                        Map descriptors = getProject().getDescriptors();
                        ClassDescriptor descriptor = null;
                        Object desc = null;
                        Collection descriptorCollection = descriptors.values();
                        Iterator descriptorIterator = descriptorCollection.iterator();
                        ArrayList classes = new ArrayList();

                        while (descriptorIterator.hasNext())
                        {
                            descriptor = (ClassDescriptor) descriptorIterator.next();
                            // Only descriptors carrying the "Entity" property get change
                            // listeners. Other descriptors are skipped.
                            desc = descriptor.getProperty("Entity");

                            if (null != desc)
                            {
                                Class clz = descriptor.getJavaClass();
                                // Several descriptors may map the same Java class. Tracking
                                // classes keeps one adapter from being registered twice for a
                                // class, so each change is notified once.
                                if (classes.contains(clz))
                                {
                                    continue;

                                }
                                descriptor.getEventManager().addListener(changeEventAdaptor);
                                classes.add(clz);
                            }
                        }

                        SessionEventAdapter notificationAdapter =
                            new com.galtaren.persistence.NotificationCommitEventAdapterC();
                        serverSession.getEventManager().addListener(notificationAdapter);
                        if (log.isDebugEnabled())
                        {
                            log.debug("Persistence: entity notifications enabled.");
                        }
                    }
                    else if (log.isDebugEnabled())
                    {
                        log.debug("Persistence: entity notifications not enabled.");
                    }

                    // transactional JMS listener
                    if (null != serverSession && jmsEnabled)
                    {
                        SessionEventAdapter jmsAdapter = new TransactionalJMSEventAdapterC();
                        serverSession.getEventManager().addListener(jmsAdapter);
                        if (log.isDebugEnabled())
                        {
                            log.debug("Persistence: transactional jms enabled");
                        }
                    }
                    else if (log.isDebugEnabled())
                    {
                        log.debug("Persistence: transactional jms not enabled.");
                    }

                    // transactional expiration listener
                    if (null != serverSession && expirationEnabled)
                    {
                        SessionEventAdapter expirationAdapter = new TransactionalExpirationEventAdapterC();
                        serverSession.getEventManager().addListener(expirationAdapter);
                        if (log.isDebugEnabled())
                        {
                            log.debug("Persistence: transactional expiration enabled");
                        }
                    }
                    else if (log.isDebugEnabled())
                    {
                        log.debug("Persistence: transactional expiration not enabled.");
                    }

                    // cluster change notifications with
                    // ClusterChangeEventAdapter and ClusterCommitEventAdapter
                    if (null != serverSession
                        && getPersistenceMBean().isPersistenceCacheSynchronizationEnabled()
                        && (getPersistenceMBean().isPersistenceCachePublishReadOnly() || getPersistenceMBean().isPersistenceCachePublishAll()))
                    {
                        DescriptorEventAdapter changeEventAdaptor =
                            new ClusterChangeEventAdapterC();
                        Map descriptors = getProject().getDescriptors();
                        ClassDescriptor descriptor = null;
                        Object desc = null;
                        Collection descriptorCollection = descriptors.values();
                        Iterator descriptorIterator = descriptorCollection.iterator();
                        ArrayList classes = new ArrayList();

                        boolean publishAllData =
                            getPersistenceMBean().isPersistenceCachePublishAll();
                        CachePolicy cachePolicy = getCachePolicy();

                        while (descriptorIterator.hasNext())
                        {
                            descriptor = (ClassDescriptor) descriptorIterator.next();
                            desc = descriptor.getProperty("Entity");

                            if (null != desc)
                            {
                                Class clz = descriptor.getJavaClass();
                                if (classes.contains(clz))
                                {
                                    continue;

                                }
                                // Unless publish-all is on, only classes the cache policy caches
                                // publish cluster changes. A skipped class is not recorded, so a
                                // later descriptor for the same class is tested again.
                                if (publishAllData || cachePolicy.isCached(clz))
                                {
                                    descriptor.getEventManager().addListener(changeEventAdaptor);
                                    classes.add(clz);
                                }
                            }
                        }

                        SessionEventAdapter notificationAdapter =
                            new ClusterCommitEventAdapterC();
                        serverSession.getEventManager().addListener(notificationAdapter);
                        if (log.isDebugEnabled())
                        {
                            log.debug("Persistence: cluster notification enabled");
                        }
                    }
                    else if (log.isDebugEnabled())
                    {
                        log.debug("Persistence: cluster notifications not enabled.");
                    }

                    //
                    // Log success
                    //
                    log.info("Creating TOPLink server session " + serverName);

                    //
                    // Set appropriate identity maps
                    //
                    setIdentityMaps(serverSession);

                    setInsertAmender(serverSession);

                    //
                    // set sequence preallocation size
                    //
                    setSequencePreallocationSize(serverSession);

                    // Cache the server session for next invocation of this method
                    activeSessions.put(serverName, serverSession);

                    // return the server session
                    return serverSession;
                }
            }
        }

        return serverSession;
    }

    /**
     * Closes the active server session for the configured database login, if any.
     */
    private void closeActiveServerSession() throws PersistenceException
    {

        //
        // validate mandatory properties
        //
        validateProperties();

        //
        // grab name/dbname
        //
        String dbServerName = getPersistenceMBean().getSecondaryDatabaseServerName();
        String dbUserName = getPersistenceMBean().getSecondaryDatabaseUserName();
        String dbDatabaseName = null;
        boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();

        if (!isOraDB)
        {
            dbDatabaseName = getPersistenceMBean().getSecondaryDatabaseName();
        }

        //
        // the configured server session name is the key the session is stored under
        //
        String serverName = getPersistenceMBean().getSecondaryServerSessionName();

        ServerSession serverSession = activeSessions.get(serverName);
        if (serverSession != null)
        {
            activeSessions.remove(serverName);
            // The session is removed from the map before logout, so new callers build a fresh
            // session instead of getting the one being logged out.
            serverSession.logout();
        }
    }

    /**
     * INTERNAL: Sets the identity maps of the session provided by mapping all cached classes (based
     * on the session's cache policy instance) to respective identity maps (weak or full).
     */
    private void setIdentityMaps(Session session)
    {
        setIdentityMaps(session.getDescriptors());
    }

    private void setIdentityMaps(Map descriptors)
    {
        log.info(" **** START SET TOPLINK IDENTITY MAPS");

        Map fullMapClasses = new HashMap(descriptors.size());
        Map additionalFullMapClasses = new HashMap(descriptors.size());
        Map weakMapClasses = new HashMap(descriptors.size());
        Class cls;
        ClassDescriptor descriptor;

        Collection descriptorCollection = descriptors.values();
        Iterator i = descriptorCollection.iterator();
        CachePolicy cachePolicy = getCachePolicy();

        //
        // Partition mapped classes into full and weak identity map groups accorded to cache policy
        //
        while (i.hasNext())
        {
            descriptor = (ClassDescriptor) i.next();
            cls = descriptor.getJavaClass();

            // Each descriptor lands in exactly one group, decided only by the cache policy for its
            // class.
            if (cachePolicy.isCached(cls))
            {
                fullMapClasses.put(cls, descriptor);
            }
            else
            {
                weakMapClasses.put(cls, descriptor);
            }
        }

        //
        // Make sure all superclasses of cached classes are cached too
        //
        Class classWithFullIdentityMap;
        Class superclassOfClassWithFullIdentityMap;
        ClassDescriptor additionalDescriptor;

        // For each cached class

        for (Iterator j = fullMapClasses.keySet().iterator(); j.hasNext();)
        {
            classWithFullIdentityMap = (Class) j.next();
            superclassOfClassWithFullIdentityMap = classWithFullIdentityMap.getSuperclass();

            // For each superclass of cached class until we hit EntityC, NamedEntityC or Object
            while (superclassOfClassWithFullIdentityMap != null &&
                !superclassOfClassWithFullIdentityMap.equals(EntityC.class) &&
                !superclassOfClassWithFullIdentityMap.equals(NamedEntityC.class) &&
                !superclassOfClassWithFullIdentityMap.equals(Object.class))
            {
                // If the superclass has a weak-mapped descriptor
                additionalDescriptor =
                    (ClassDescriptor) weakMapClasses.remove(superclassOfClassWithFullIdentityMap);
                if (additionalDescriptor != null)
                {

                    // Cache the class
                    additionalFullMapClasses.put(superclassOfClassWithFullIdentityMap, additionalDescriptor);
                }

                // Up the inheritance tree
                superclassOfClassWithFullIdentityMap = superclassOfClassWithFullIdentityMap.getSuperclass();
            }
        }

        //
        // Use full identity map for all cached classes and their additional cached superclasses
        //
        useFullIdentityMap(fullMapClasses.values());
        // Superclasses promoted above get full maps too. Only classes left in the weak group get
        // weak maps.
        useFullIdentityMap(additionalFullMapClasses.values());

        //
        // Use weak identity map for all uncached - and thus weak-referenced - classes
        //
        useWeakIdentityMap(weakMapClasses.values());
    }

    /**
     * Instantiates the configured insert amender class and registers its descriptor events on the
     * session.
     */
    private void setInsertAmender(Session session)
    {
        String clzName = getPersistenceMBean().getPersistenceInsertAmenderClassname();

        try
        {
            // Any failure here, including a null or unknown class name or a class that is not an
            // InsertAmender, is logged and does not stop session creation.
            Class clz = Class.forName(clzName);
            InsertAmender amender = (InsertAmender) clz.newInstance();
            amender.registerDescriptorEvents(session);
        }
        catch (Exception e)
        {
            log.error("Persistence: error when registering insert amender " + clzName, e);
        }
    }

    /**
     * Sets the cache policy's default read-only classes on the project if the reference data
     * read-only policy is enabled.
     */
    private void setReadOnlyClasses(Project project)
    {
        if (!getPersistenceMBean().isPersistenceReferenceDataReadOnlyPolicyEnabled())
        {
            return;
        }

        Vector defaultReadOnlyClasses = new Vector();
        defaultReadOnlyClasses.addAll(getCachePolicy().getDefaultReadOnlyClasses());

        project.setDefaultReadOnlyClasses(defaultReadOnlyClasses);
    }

    /**
     * Sets the preallocation size of the login's default sequence.
     */
    private void setSequencePreallocationSize(Session session)
    {
        String i = getPersistenceMBean().getDatabaseSequencePreallocationSize();
        // A null or non-numeric setting throws NumberFormatException. This is not caught, so
        // session creation fails before the session is published.
        int preallocationSize = Integer.parseInt(i);

        session.getLogin().getDefaultSequence().setPreallocationSize(preallocationSize);
    }

    /**
     * Check for mandatory properties.
     */
    private void validateProperties() throws PersistenceException
    {

        //
        // Validate mandatory properties for user, password, and so on
        //
        assertNotNullProperty("TOPLink license key is missing",
            getPersistenceMBean().getPersistenceMappingLicenseKey());
        assertNotNullProperty("JDBC driver class name",
            getPersistenceMBean().getDatabaseJDBCDriverClass());
        assertNotNullProperty("JDBC url header is missing",
            getPersistenceMBean().getDatabaseJDBCURLHeader());
        assertNotNullProperty("database server name",
            getPersistenceMBean().getSecondaryDatabaseServerName());

        // check for mapping project
        boolean useProjectAsFile = getPersistenceMBean().isPersistenceMappingProjectDeployedAsFile();

        // Only the project source that is actually in use is required: a file name when deployed
        // as a file, otherwise a class name.
        if (useProjectAsFile)
        {
            assertNotNullProperty("mapping project file name not set",
                getPersistenceMBean().getPersistenceMappingProjectFile());
        }
        else
        {
            assertNotNullProperty("mapping project class name not set",
                getPersistenceMBean().getPersistenceMappingProjectClass());
        }
    }

    /**
     * Asserts that the specified property has a value.
     * 
     * @param msg the error message to include with PersistenceException if property doesn't have a
     *        value.
     * @param aValue the value of the property value.
     * 
     * @exception PersistenceException if the property doesn't have a value.
     */
    private void assertNotNullProperty(String msg, String aValue) throws PersistenceException
    {
        // Empty strings count as missing, just like null.
        if (aValue != null && !aValue.equals(""))
        {
            return;
        }

        throw new PersistenceException(msg);
    }

    /**
     * Sets the identity maps of the respective ClassDescriptors to permanent, i.e. full, identity
     * maps.
     */
    private void useFullIdentityMap(Collection descriptors)
    {
        ClassDescriptor d;

        for (Iterator i = descriptors.iterator(); i.hasNext();)
        {
            d = (ClassDescriptor) i.next();
            d.useFullIdentityMap();
        }
    }

    /**
     * Sets the identity maps of the respective ClassDescriptors to weak identity maps.
     */
    private void useWeakIdentityMap(Collection descriptors)
    {
        ClassDescriptor d;

        for (Iterator i = descriptors.iterator(); i.hasNext();)
        {
            d = (ClassDescriptor) i.next();
            d.useWeakIdentityMap();
        }
    }

    /**
     * Instantiates the configured mapping project class and amends its descriptors with the
     * configured mapping amender. If the project is deployed as a file, no project is loaded here.
     */
    public static Project getProject(Properties properties) throws PersistenceException
    {
        // When the project is deployed as a file, the project stays null and the amender below is
        // handed null.
        Project project = null;
        /*
         * Store our eventual project classname here
         */
        String className = null;

        /*
         * Ascertain whether the project is deployed as a file and not class
         */
        boolean useProjectAsFile = getPersistenceMBean().isPersistenceMappingProjectDeployedAsFile();

        /*
         * If the project is deployed as a class
         */
        if (!useProjectAsFile)
        {
            className = getPersistenceMBean().getPersistenceMappingProjectClass();
            slog.info("SecondaryPersistenceFactory: using pre-compiled TOPLink project class <" +
                className + '>');

            try
            {
                Class projectClass = Class.forName(className);
                project = (Project) projectClass.newInstance();
            }
            catch (Exception e)
            {
                // The cause is not chained into the exception, so only the class name reaches the
                // caller.
                throw new PersistenceException("could not load TOPLink project from class " +
                    className);
            }
        }

        String amenderClass = getPersistenceMBean().getPersistenceMappingAmenderClassname();

        // An amender failure is only logged, and the project is returned unamended.
        try
        {
            Class clz = Class.forName(amenderClass);
            MappingAmender amender = (MappingAmender) clz.newInstance();
            amender.setProject(project);
            amender.amendAllDescriptors();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            slog.warn("Persistence: error when amending persistence mappings using class " +
                amenderClass, e);
        }

        return project;
    }

    /**
     * Returns the most recently instantiated persistence project.
     */
    public Project getProject()
    {
        return project;
    }

    /**
     * Handles TOPLink exceptions: tries to recover database connections or disables logins, trades
     * and rates for fatal database errors, then rethrows the exception wrapped in an IDC exception.
     */
    public Object handleException(RuntimeException e)
    {
        /* If we are not in recovery mode ... */

        if (!inRecovery)
        {
            if (e instanceof DatabaseException)
            {
                DatabaseException dbe = (DatabaseException) e;

                // Only error 4002 (the SQL exception case) carries a vendor database error code,
                // so the configured code lists are checked only there. The lists are tried in a
                // fixed order: recover with a test, recover without a test, then fatal. A code
                // listed in several lists is handled by the first match.
                switch (dbe.getErrorCode())
                {
                case 4002: // SQL exception
                    Integer code = new Integer(dbe.getDatabaseErrorCode());

                    /*
                     * If this code is among the Toplink ones we retry our database connections, but test them first before possibly over-writing them.
                     */
                    if (getPersistenceMBean().getDatabaseRecoverableErrorCodesWithTest()
                        .contains(code))
                    {
                        try
                        {
                            // Passing true makes recovery run a probe query first and restart the
                            // pools only if the probe fails.
                            recoverDatabaseConnections(true);
                        }
                        catch (Exception e2)
                        {
                            log.error("Exception recovering database connections-With test- ", e2);
                        }
                    }
                    else if (getPersistenceMBean().getDatabaseRecoverableErrorCodesWithoutTest()
                        .contains(code))
                    {
                        try
                        {
                            // Passing false restarts the pools of every server session without
                            // probing them first.
                            recoverDatabaseConnections(false);
                        }
                        catch (Exception e2)
                        {
                            log.error("Exception recovering database connections-Without test- ", e2);
                        }
                    }
                    else if (getPersistenceMBean().getDatabaseFatalErrorCodes().contains(code)
                        && RuntimeFactory.getServerRuntimeMBean().isDatabaseMonitorCheckEnabled())
                    {
                        try
                        {

                            // The error code is passed along with each disable call so the state
                            // change can be attributed to it.
                            HashMap hm = new HashMap(2);
                            hm.put("OracleErrorCode", code);

                            final ServerRuntimeMBean runtimeMBean =
                                RuntimeFactory.getServerRuntimeMBean();

                            // The alert is logged and mailed only when at least one of logins,
                            // trades or rates was actually switched off. Repeated fatal errors
                            // after everything is already disabled stay quiet.
                            boolean isStateChanged = false;

                            if (runtimeMBean.isLoginsEnabled())
                            {
                                // Turn off WorkFlow Logins
                                runtimeMBean.setLoginsEnabled(false, false, hm);
                                isStateChanged = true;

                            }

                            if (runtimeMBean.isTradesEnabled())
                            {
                                // Turn off WorkFlow Trades
                                runtimeMBean.setTradesEnabled(false, false, hm);
                                isStateChanged = true;

                            }

                            if (runtimeMBean.isRatesEnabled())
                            {
                                // Turn off WorkFlow Rates
                                runtimeMBean.setRatesEnabled(false, false, hm);
                                isStateChanged = true;

                            }

                            if (isStateChanged)
                            {
                                log.error(new StringBuilder(450)
                                    .append("SecondaryPersistenceFactory.handleException : Oracle Error - Error Code : ")
                                    .append(code)
                                    .append(" These kinds of oracle errors are critical. Rates, Trades and new Logins are disabled on this server. Please make sure that Database is in good shape. Also make sure that network between DB server and this server is working fine. Please reenable Rates, Trades and Logins once u resolve the issue.")
                                    .toString());

                                // Send failure e-mail notification
                                VirtualServerMsgManagerC.getInstance()
                                    .sendEmailOnFailure(
                                        "Toplink Selective Errors Monitor",
                                        "Critical: Oracle Error - Error Code : " +
                                            code);
                            }

                        }
                        catch (Exception e2)
                        {
                            log.error("Exception Turning off logins/trades/rates workflow on the server- ", e2);
                        }
                    }
                    else
                    {
                        // Codes in none of the lists are logged at info level and still wrapped
                        // and rethrown below.
                        log.info("TOPLink received database exception with database error code #" +
                            dbe.getDatabaseErrorCode() + ": " + e);

                        DatabaseQuery databaseQuery = dbe.getQuery();
                        if (databaseQuery != null)
                        {
                            log.info("SQL query  : " + databaseQuery.getSQLString());
                        }
                    }
                    break;
                default:
                    log.info("TOPLink received database exception with error code #" +
                        dbe.getErrorCode() + ": " + e);
                    break;
                }

            }
            else if (log.isDebugEnabled()) // otherwise log this fact
            {
                log.debug("Persistence: TOPLink received exception of class " +
                    e.getClass().getName() + ": ", e);
            }
        }

        // From here on every path throws and this method never returns a value. IdcThrowable
        // instances pass through unchanged, so an exception that is already wrapped is not wrapped
        // a second time.
        Object anObject = e;
        if (e instanceof IdcThrowable)
        {
            throw e;
        }

        // The subclass check also wraps subtypes of OptimisticLockException, so callers can catch
        // IdcOptimisticLockException for every optimistic lock failure.
        if (OptimisticLockException.class.isAssignableFrom(e.getClass()))
        {
            anObject = new IdcOptimisticLockException(e);
            throw (IdcOptimisticLockException) anObject;
        }

        // Any other runtime exception is logged at error level and rethrown as
        // IdcDatabaseException.
        log.error("SecondaryPersistenceFactory.handleException.ERROR : Exception", e);
        anObject = new IdcDatabaseException(e);

        throw (IdcDatabaseException) anObject;
    }

    /**
     * Tries to recover the database connections of all current active sessions.
     */
    synchronized public void recoverDatabaseConnections(boolean testConnectionsFirst)
    {
        log.info("Trying to recover database connections - try connection first = " +
            testConnectionsFirst);
        // While this flag is set, handleException skips all recovery and shutdown handling and
        // only wraps and rethrows. An exception raised by the test query or a pool restart below
        // therefore cannot start a nested recovery.
        this.inRecovery = true;

        Iterator iter = activeSessions.keySet().iterator();
        while (iter.hasNext())
        {

            Object name = iter.next();
            Session session = (Session) activeSessions.get(name);
            // Only server sessions are recovered. Any other session type in the map is left alone.
            if (session.isServerSession())
            {
                ServerSession serverSession = (ServerSession) session;

                boolean isConnected = false;

                // test database connection if demanded
                if (testConnectionsFirst)
                {
                    isConnected = true;
                    try
                    {
                        // "dual" is an Oracle table, so this probe assumes an Oracle database.
                        serverSession.executeSQL("select 1 from dual");
                    }
                    catch (Exception e)
                    {
                        log.info("TOPLink server session " + name + " lost connection to database");
                        isConnected = false;
                    }
                }

                // try to reconnect to the database
                if (!isConnected)
                {
                    log.info("TOPLink server session " + name +
                        " attempting to reconnect to database...");
                    try
                    {
                        // Both pools are restarted in turn, the default (write) pool first and
                        // then the read pool. A failure on the write pool skips the read pool
                        // restart for that session.
                        ConnectionPool pool = serverSession.getDefaultConnectionPool();
                        pool.shutDown();
                        pool.startUp();

                        pool = serverSession.getReadConnectionPool();
                        pool.shutDown();
                        pool.startUp();

                        log.info("TOPLink server session " + name +
                            " attempt to reconnect to database succeeded");
                    }
                    catch (Exception e)
                    {
                        log.info("TOPLink server session " + name +
                            " attempt to reconnect to database failed");
                    }
                }
            }
        }

        // The flag is cleared only on normal exit. Every exception inside the loop is caught, so
        // in practice the loop always reaches this line.
        this.inRecovery = false;
    } // end of recoverDatabaseConnections

    /**
     * INTERNAL - Get the JDBC connection. The connection is not cached - a new connection is
     * created every time you call this method. Try to use the existing connection if possible.
     * 
     * @return The JDBC connection.
     */
    public static Connection getJDBCConnection() throws SQLException
    {
        return current._getJDBCConnection();
    }

    private Connection _getJDBCConnection() throws SQLException
    {
        boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();
        Connection connection = null;
        String url = null;
        try
        {
            //
            // Install driver
            //

            String jdbcDriverClassName = getPersistenceMBean().getDatabaseJDBCDriverClass();
            String jdbcUrlHeaderName = getPersistenceMBean().getDatabaseJDBCURLHeader();
            String jdbcUrlName = getPersistenceMBean().getDatabaseJDBCURL();

            // Loading and instantiating the driver class registers it with DriverManager before
            // the connection is requested.
            Class.forName(jdbcDriverClassName).newInstance();

            String dbServerName = getPersistenceMBean().getSecondaryDatabaseServerName();
            String dbUserName = getPersistenceMBean().getSecondaryDatabaseUserName();
            String dbUserPassword = getPersistenceMBean().getSecondaryDatabaseUserPassword();

            //
            // make jdbc connection string from the persistence properties
            //
            url = jdbcUrlHeaderName;
            if (jdbcUrlName != null)
            {
                url += jdbcUrlName;
            }
            if (dbServerName != null && !"".equals(dbServerName))
            {
                url += '@' + dbServerName;
            }
            connection = DriverManager.getConnection(url, dbUserName, dbUserPassword);

            //
            // apply Oracle-specific connection settings
            //
            if (isOraDB && connection instanceof OracleConnection)
            {
                int stmtCacheSize = getPersistenceMBean().getStmtCacheSize();
                int dfltRowPrefetch = getPersistenceMBean().getDefaultPrefetchRowSize();

                //
                //isolation level
                //
                int isolationLevel = getPersistenceMBean().getTransactionIsolationLevel();
                // Zero or negative values leave the driver's default isolation level.
                if (isolationLevel > 0)
                {
                    ((OracleConnection) connection).setTransactionIsolation(isolationLevel);
                }

                //
                // disable remarks reporting unless it is enabled in the configuration
                //
                if (!getPersistenceMBean().isRemarksReportingEnabled())
                    ((OracleConnection) connection).setRemarksReporting(false);
                //
                // Setting the size of (internal) statement cache.
                //
                ((OracleConnection) connection).setStmtCacheSize(stmtCacheSize);
                //
                // Setting the default row prefetch size.
                //
                ((OracleConnection) connection).setDefaultRowPrefetch(dfltRowPrefetch);
            }
        }
        catch (InstantiationException e)
        {
            log.error("Error instantiating jdbc driver class, check your jdbc driver class name property",
                e);
        }
        catch (IllegalAccessException e)
        {
            log.error("Could not access jdbc driver class, check your jdbc driver class name property",
                e);
        }
        catch (ClassNotFoundException e)
        {
            log.error("jdbc driver class could not be found, check your jdbc driver class name property",
                e);
        }
        catch (SQLException e)
        {
            String message =
                "Persistence: Couldn't get JDBC connection - connection string = < " + url + ">\n" +
                    "\tCheck to see if Idc.properties has the correct database properties";
            log.error(message);
            log.error(e.toString());
            // rethrow exception to be caught in caller
            throw e;
        }
        // If the driver class cannot be loaded, the error is logged and null is returned instead
        // of throwing. Only SQLException reaches the caller.
        return connection;
    }

    /**
     * INTERNAL - Get the JDBC connection if it is already set. Otherwise set the connection.
     * 
     * @return The JDBC connection.
     */
    public static Connection getExistingJDBCConnection() throws SQLException
    {
        return current._getExistingJDBCConnection();
    }

    private Connection _getExistingJDBCConnection() throws SQLException
    {
        // The first connection obtained is reused for all later calls. It is never checked for
        // validity or replaced.
        if (jdbcConnection == null)
        {
            jdbcConnection = getJDBCConnection();
        }
        return jdbcConnection;
    }

    /**
     * INTERNAL: Gets enterprise cache policy.
     */
    protected CachePolicy _getCachePolicy()
    {
        return cachePolicy;
    }

    /**
     * INTERNAL: Gets enterprise cache policy.
     */
    public static CachePolicy getCachePolicy()
    {
        return current._getCachePolicy();
    }

    /**
     * Creates a new Sequence instance.
     */
    protected Sequence _newSequence()
    {
        return new SequenceC();
    }

    /**
     * Creates a new Sequence instance.
     * 
     * @return a new Sequence instance.
     */
    public static Sequence newSequence()
    {
        return current._newSequence();
    }

    /**
     * INTERNAL - Utility method. Add the object ID specified to the vector associated with the
     * objectClass.
     * 
     * @param objectClass the class the object ID is based on
     * @param keys the object key to be added
     * @param table the hash table of class/object IDs list
     */
    public void addObjectKey(Class objectClass, Vector keys, Hashtable table)
    {
        if (!table.containsKey(objectClass))
        {
            // Each class gets one list of keys, created the first time that class is seen.
            table.put(objectClass, new Vector());
        }
        ((Vector) table.get(objectClass)).addElement(keys);
    }

    /**
     * INTERNAL - Refreshes the given object from the database using the given session.
     */
    public static void refreshObject(Session aSession, Object anObject)
    {
        aSession.refreshObject(anObject);
    }

    /**
     * INTERNAL: Returns the secondary database user name from the persistence configuration. The
     * properties are ignored.
     */
    public static String getUserName(Properties properties)
    {
        return getPersistenceMBean().getSecondaryDatabaseUserName();
    }

    /**
     * Gets all persistent classes according to the Toplink mapping project.
     * 
     * @return collection of Class objects, one for each non-aggregate descriptor.
     */
    public static Collection getAllPersistentClasses()
    {
        ArrayList list = new ArrayList();
        addAllPersistentClasses(list);

        return list;
    }

    /**
     * Adds all persistent classes according to the TopLink mapping project to the collection.
     * 
     * @param aCollection the collection to add the class objects to.
     */
    public static void addAllPersistentClasses(Collection aCollection)
    {
        current._addAllPersistentClasses(aCollection);
    }

    private void _addAllPersistentClasses(Collection aCollection)
    {
        // The class list is built once and then reused for every call, so later changes to the
        // project's descriptors are not reflected.
        if (allPersistentClasses == null)
        {
            allPersistentClasses = new Vector();

            ClassDescriptor desc;
            Class aClass;

            Map descriptors = getProject().getDescriptors();
            // sort names of classes alphabetically
            SortedSet keySet = new TreeSet();
            Iterator i = descriptors.values().iterator();

            while (i.hasNext())
            {
                desc = (ClassDescriptor) i.next();
                // aggregate descriptors don't map entity classes

                if (!desc.isAggregateDescriptor())
                {
                    aClass = desc.getJavaClass();

                    keySet.add(aClass.getName());
                }
            }

            Iterator classNames = keySet.iterator();

            // populate Collection with class instances sorted alphabetically
            while (classNames.hasNext())
            {
                String key = (String) classNames.next();

                try
                {
                    //
                    // load the class by name
                    //
                    aClass = Class.forName(key);
                    allPersistentClasses.add(aClass);
                }
                catch (Exception e)
                {
                    // A class that cannot be loaded is logged and left out, so the result may hold
                    // fewer classes than there are descriptors.
                    log.error("SecondaryPersistenceFactory: error instantiating persistent class \t" +
                        key);
                }
            }
        }

        // Add all persistent classes to the collection
        aCollection.addAll(allPersistentClasses);
    }

    /* Persistence-related MBeans begin */

    /* Stores Persistence Configuration MBeans */
    protected PersistenceMBean persistenceMBean = null;

    /**
     * INTERNAL: Returns Persistence-related MBeans for Persistence Configuration (access and
     * changing) purposes.
     */
    protected PersistenceMBean _getPersistenceMBean()
    {

        // Double-checked creation under this instance's lock builds the configuration bean once.
        if (persistenceMBean == null)
        {
            synchronized (this)
            {
                if (persistenceMBean == null)
                {
                    persistenceMBean = new Persistence();
                }
            }
        }

        return persistenceMBean;
    }

    /**
     * INTERNAL: Returns Persistence-related MBeans for Persistence Configuration (access and
     * changing) purposes.
     */
    public static PersistenceMBean getPersistenceMBean()
    {
        return current._getPersistenceMBean();
    }

    /* Stores Persistence Run-time MBeans */
    protected PersistenceRuntimeMBean persistenceRuntimeMBean = null;

    /**
     * INTERNAL: Returns Persistence-related MBeans for Persistence Run-time Management purposes.
     */
    protected PersistenceRuntimeMBean _getPersistenceRuntimeMBean()
    {
        // This uses the same lazy, locked creation as the configuration bean.
        if (persistenceRuntimeMBean == null)
        {
            synchronized (this)
            {
                if (persistenceRuntimeMBean == null)
                {
                    persistenceRuntimeMBean = new PersistenceRuntime();
                }
            }
        }

        return persistenceRuntimeMBean;
    }

    /**
     * INTERNAL: Returns Persistence-related MBeans for Persistence Run-time Management purposes.
     */
    public static PersistenceRuntimeMBean getPersistenceRuntimeMBean()
    {
        return current._getPersistenceRuntimeMBean();
    }

    /* Stores Persistence Cluster Run-time MBeans */
    protected PersistenceClusterRuntimeMBean persistenceClusterRuntimeMBean = null;

    /**
     * INTERNAL: Returns Persistence-related MBeans for Cluster Persistence Run-time Management
     * purposes.
     */
    protected PersistenceClusterRuntimeMBean _getPersistenceClusterRuntimeMBean()
    {
        // This uses the same lazy, locked creation as the configuration bean.
        if (persistenceClusterRuntimeMBean == null)
        {
            synchronized (this)
            {
                if (persistenceClusterRuntimeMBean == null)
                {
                    persistenceClusterRuntimeMBean = new PersistenceClusterRuntime();
                }
            }
        }

        return persistenceClusterRuntimeMBean;
    }

    /**
     * INTERNAL: Returns Persistence-related MBeans for Cluster Persistence Run-time Management
     * purposes.
     */
    public static PersistenceClusterRuntimeMBean getPersistenceClusterRuntimeMBean()
    {
        return current._getPersistenceClusterRuntimeMBean();
    }

    protected HashMap persistenceCacheRuntimeMBeans = new HashMap();

    /**
     * INTERNAL: Returns Persistence-related MBeans for Cache Run-time Management purposes.
     */
    protected PersistenceCacheRuntimeMBean _getPersistenceCacheRuntimeMBean(String clzName)
    {
        PersistenceCacheRuntimeMBean mbean =
            (PersistenceCacheRuntimeMBean) persistenceCacheRuntimeMBeans.get(clzName);
        if (mbean == null)
        {
            synchronized (this)
            {
                mbean = (PersistenceCacheRuntimeMBean) persistenceCacheRuntimeMBeans.get(clzName);
                if (mbean == null)
                {
                    mbean = new PersistenceCacheRuntime(clzName);
                    // The bean is stored before it is registered, so a registration failure is
                    // logged once. The unregistered bean is still cached and returned on later
                    // calls.
                    persistenceCacheRuntimeMBeans.put(clzName, mbean);
                    try
                    {
                        log.info("SecondaryPersistenceFactory: registering cache mbean for class " +
                            clzName);
                        ConfigurationFactory.registerMBean(mbean);
                    }
                    catch (Exception e)
                    {
                        log.error("SecondaryPersistenceFactory: error registering cache mbean for class " +
                            clzName, e);
                    }
                }
            }
        }

        return mbean;
    }

    /**
     * INTERNAL: Returns Persistence-related MBeans for Cache Run-time Management purposes.
     */
    public static PersistenceCacheRuntimeMBean getPersistenceCacheRuntimeMBean(String clzName)
    {
        return current._getPersistenceCacheRuntimeMBean(clzName);
    }

    /**
     * INTERNAL: Returns Persistence-related MBeans for Cache Run-time Management purposes.
     */
    public static PersistenceCacheRuntimeMBean getPersistenceCacheRuntimeMBean(Class clz)
    {
        return current._getPersistenceCacheRuntimeMBean(clz.getName());
    }

    /* Stores Notifiation Manager */
    protected NotificationManager notificationManager = null;

    /**
     * INTERNAL: Returns the notification manager, creating it and starting it on a daemon thread
     * on first use.
     */
    protected NotificationManager _getNotificationManager()
    {

        if (notificationManager == null)
        {
            notificationManager = new NotificationManagerC();
            Thread th = new Thread(notificationManager, "NotificationManager GC");
            // The daemon flag lets the notification manager thread run without keeping the JVM
            // alive at shutdown.
            th.setDaemon(true);
            th.start();
        }

        return notificationManager;
    }

    /**
     * INTERNAL: Returns the notification manager
     */
    public static NotificationManager getNotificationManager()
    {
        return current._getNotificationManager();
    }

    /* Persistence-related MBeans end */

    //
    // NAMED QUERIES BEGIN
    //

    /**
     * INTERNAL: Tests if named query is registered
     * 
     * @param aName the name of the query.
     */
    public static boolean containsNamedQuery(String aName)
    {
        return current._containsNamedQuery(aName);
    }

    protected boolean _containsNamedQuery(String aName)
    {
        try
        {
            // Any failure, including failure to create the session, is reported as the query not
            // being present.
            return _getActiveServerSession().containsQuery(aName);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * INTERNAL: Adds named query - testing if registered is better be done by caller by using
     * containsNamedQuery method on the session
     * 
     * @param aName - the name to add the query with
     * @param aQuery - the TOPLink query.
     */
    public static void addNamedQuery(String aName, DatabaseQuery aQuery)
    {
        current._addNamedQuery(aName, aQuery);
    }

    protected void _addNamedQuery(String aName, DatabaseQuery aQuery)
    {
        try
        {
            // Failures are silently ignored, so a query that cannot be added gives no signal to
            // the caller.
            _getActiveServerSession().addQuery(aName, aQuery);
        }
        catch (Exception e)
        {
        }
    }

    //
    // NAMED QUERIES END
    //

    // tracing is disabled
    private void trace(String msg)
    {
    }
}
