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
import com.galtaren.util.IdcUtilC;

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
 * The AuxiliaryPersistenceFactory is used to access persistence information.
 *
 */
public class AuxiliaryPersistenceFactory extends Factory
		implements ExceptionHandler {
	public static final String LIST_DELIMITERS = ".,;: ";

	private static Collection allPersistentClasses = null;

	private boolean inRecovery = false;

	/**
	 * The single AuxiliaryPersistenceFactory instance.
	 */
	private static AuxiliaryPersistenceFactory current = new AuxiliaryPersistenceFactory();

	/**
	 * The active server sessions
	 */
	private static Map<String, ServerSession> activeSessions = new ConcurrentHashMap<String, ServerSession>();

	/**
	 * The TOPLink project.
	 */
	private Project project = null;

	/**
	 * The persistence cache policy for persistent objects. It determines which
	 * classes are cached for both read and write operations.
	 */
	private static CachePolicy cachePolicy = new CachePolicyC();

	/**
	 * The JDBC database connection.
	 */
	private Connection jdbcConnection = null;

	/**
	 * The singleton lock.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Log used by the static methods.
	 */
	static private Log slog = LogFactory
			.getLog("com.galtaren.persistence.AuxiliaryPersistenceFactory");

	/**
	 * Create a new AuxiliaryPersistenceFactory.
	 */
	public AuxiliaryPersistenceFactory() {
		super();
	}

	/**
	 * Create a new session that relies on this factory.
	 * 
	 * @throws PersistenceException
	 *             Problem occurred.
	 */
	public static Session newAuxiliarySession() throws PersistenceException {
		return current._newAuxiliarySession();
	}

	/**
	 * Create a new session that relies on this factory.
	 * 
	 * @param properties
	 *            The properties (deprecated)
	 * @throws PersistenceException
	 *             Problem occurred.
	 */
	@Deprecated
	public static Session newAuxiliarySession(Properties properties) throws PersistenceException {
		return current._newAuxiliarySession();
	}

	/**
	 * Create a new session that relies on this factory.
	 * 
	 * @param properties
	 *            The properties (deprecated)
	 * @param cache
	 *            use caching (deprecated)
	 * @throws PersistenceException
	 *             Problem occurred.
	 */
	@Deprecated
	public static Session newAuxiliarySession(Properties properties, boolean cache)
			throws PersistenceException {
		return current._newAuxiliarySession();
	}

	/**
	 * Create a new client session that relies on this factory.
	 * 
	 * @throws PersistenceException
	 *             Problem occurred.
	 */
	protected final Session _newAuxiliarySession() throws PersistenceException {
		return _newAuxiliarySession(3);
	}

	/**
	 * Create a new client session that relies on this factory.
	 * 
	 * @param numTrials
	 *            number of trials before failing.
	 * @throws PersistenceException
	 *             Problem occurred.
	 */
	protected final Session _newAuxiliarySession(int numTrials)
			throws PersistenceException {
		// This may build and log in the whole server session on first use, so the first caller
		// pays the setup cost.
		ServerSession serverSession = _getActiveServerSession();
		ClientSession clientSession = null;
		try {
			// Each failed attempt with a ValidationException closes the cached server session and
			// recurses with one fewer trial, so the default of 3 allows up to four acquisitions.
			// When trials reach 0, or on any other exception, the error is only logged and null is
			// returned, so callers must handle a null session.
			trace("Persistence: creating TOPLink client session for server session "
					+ serverSession.getName());
			clientSession = serverSession.acquireClientSession();
		} catch (ValidationException e) {
			// retry session creation (hide the problem to the app)
			if (numTrials > 0) {
				log.info("retrying TOPLink client session creation...");
				closeActiveServerSession();
				clientSession = (ClientSession) _newAuxiliarySession(numTrials - 1);
			}
		} catch (Exception e) {
			log.error("Error acquiring client session", e);
		}
		return clientSession;
	}

	/**
	 * Only looks up the map and never creates a session, so it stays false until some caller has
	 * gone through _getActiveServerSession.
	 */
	public static boolean isAuxiliarySessionInitialised() {
		String serverName = getPersistenceMBean()
				.getAuxiliaryServerSessionName();
		ServerSession serverSession = activeSessions
				.get(serverName);
		return (serverSession != null);
	}

	/**
	 * Check whether we're connected to DB.
	 * 
	 * @param aSession
	 *            the session to check.
	 * @return boolean true, if session is connected.
	 */
	public static boolean isConnected(Session aSession) {
		boolean isConnected = false;
		try {
			// connect to the session
			aSession.executeSQL("select 1 from dual");
			isConnected = true;
		} catch (Exception e) {

			slog.debug("Persistence: TOPLink session " + aSession
					+ " is not connected...");
		}
		return isConnected;
	}

	/**
	 * Return the active TOPLink server session
	 */
	public static ServerSession getActiveServerSession()
			throws PersistenceException {
		return current._getActiveServerSession();
	}

	/**
	 * Return the active TOPLink server session
	 */
	public ServerSession _getActiveServerSession() throws PersistenceException {
		// check that a server session has been created (there may be a timing
		// issue in a heavily concurrent environment, hence the synchronization)
		String serverName = getPersistenceMBean()
				.getAuxiliaryServerSessionName();
		ServerSession serverSession = activeSessions
				.get(serverName);

		// The first lookup is unsynchronized because activeSessions is a ConcurrentHashMap. The
		// second lookup under LOCK keeps two threads from both building a session for the same
		// name.
		if (serverSession == null) {
			synchronized (LOCK) {
				serverSession = activeSessions.get(serverName);

				if (serverSession == null) {
					boolean isOraDB = getPersistenceMBean()
							.isDatabaseOracleDB();
					String dbServerName = getPersistenceMBean()
							.getAuxiliaryDatabaseServerName();
					String dbUserName = getPersistenceMBean()
							.getAuxiliaryDatabaseUserName();
					String dbUserPassword = getPersistenceMBean()
							.getAuxiliaryDatabaseUserPassword();

					// the following may not be needed (depending on the
					// database)
					String dbDatabaseName = null;
					if (!isOraDB) {
						dbDatabaseName = getPersistenceMBean()
								.getAuxiliaryDatabaseName();
					}
					if (IdcUtilC.isNullOrEmptyString(dbServerName)
							|| IdcUtilC.isNullOrEmptyString(dbUserName)
							|| IdcUtilC.isNullOrEmptyString(dbUserPassword)) {
						// Fall back to the regular persistence
						log.info("APF._getActiveServerSession : falling back to regular persistence session as auxiliary db is not configured. serverName="
								+ dbServerName
								+ ",dbUserName="
								+ dbUserName
								+ ",dbPassword=****");
						// Fallback case: the session name comes from this factory's MBean, while
						// the platform choice, server, user, password and database name all come
						// from the regular PersistenceFactory configuration.
						serverName = getPersistenceMBean().getServerSessionName();
						isOraDB = PersistenceFactory.getPersistenceMBean()
								.isDatabaseOracleDB();
						dbServerName = PersistenceFactory.getPersistenceMBean()
								.getDatabaseServerName();
						dbUserName = PersistenceFactory.getPersistenceMBean()
								.getDatabaseUserName();
						dbUserPassword = PersistenceFactory
								.getPersistenceMBean()
								.getDatabaseUserPassword();
						dbDatabaseName = null;
						if (!isOraDB) {
							dbDatabaseName = PersistenceFactory
									.getPersistenceMBean().getDatabaseName();
						}

					} else {
						log.info("APF._getActiveServerSession : initializing auxiliary persistence session with serverName="
								+ dbServerName
								+ ",dbUserName="
								+ dbUserName
								+ ",dbPassword=****");
					}
					// The project must be assigned to the field here. getProject() is called later
					// to walk the descriptors, and the cache policy needs the complete mappings
					// before it can resolve cached interfaces.
					project = getProject(null);
					// now all the mappings are present we can init the cached
					// interfaces
					((CachePolicyC) getCachePolicy())
							.setCachedInterfaces(project);

					DatabaseLogin login = project.getLogin();

					// use if database is oracle

					if (isOraDB) {
						// just in case
						dbDatabaseName = null;
						// Only Oracle gets parameter binding, statement caching, native SQL and
						// the data conversion setting. Other databases keep the platform defaults.
						login.useOracleJDBCDriver();
						// use the Oracle platform
						IdcOraclePlatform platform = new IdcOraclePlatform();
						login.setPlatform(platform);
						// bind all parameters
						login.setShouldBindAllParameters(true);
						// cache statements
						login.setShouldCacheAllStatements(true);
						// native JDBC SQL
						login.useNativeSQL();
						// data conversion optimization (e.g. String -> int)
						if (getPersistenceMBean()
								.isOptimizeDataConversionEnabled()) {
							login.setShouldOptimizeDataConversion(true);
						} else {
							login.setShouldOptimizeDataConversion(false);
						}
					} else {
						// use if database is not oracle
						IdcDatabasePlatform platform = new IdcDatabasePlatform();
						login.setPlatform(platform);
					}
					// server name
					login.setDatabaseURL(serverName);
					login.setDriverClassName(getPersistenceMBean()
							.getDatabaseJDBCDriverClass());
					if (getPersistenceMBean().getDatabaseJDBCURLHeader() != null) {
						login.setDriverURLHeader(getPersistenceMBean()
								.getDatabaseJDBCURLHeader());
					}
					if (getPersistenceMBean().getDatabaseJDBCURL() != null) {
						login.setDatabaseURL(getPersistenceMBean()
								.getDatabaseJDBCURL());
					}

					// name of the db server
					login.setServerName(dbServerName);
					// An empty database name is treated like null and is never sent to the login.
					// On Oracle it is always null by this point.
					if (dbDatabaseName != null && !dbDatabaseName.equals("")) {
						// actual name of the database (for multitenant servers)
						login.setDatabaseName(dbDatabaseName);
					}
					// DB user name
					login.setUserName(dbUserName);
					// DB user password
					login.setPassword(dbUserPassword);

					// use native sequencing, a default native sequence will be
					// found automatically
					login.useNativeSequencing();
					// TOPLink batch writing
					if (getPersistenceMBean().isDatabaseBatchWritingEnabled()) {
						// JDBC batch writing
						login.getMaxBatchWritingSize();
						login.useBatchWriting();
					} else if (getPersistenceMBean()
							.isDatabaseCacheAllStatements()) {
						// TOPLink statement caching with parameter binding
						login.bindAllParameters();
						// cache all statements
						login.cacheAllStatements();
					}

					// set classes as read only
					setReadOnlyClasses(project);

					// create session from project using read and write
					// connection pools

					// maximum write connection pool size (defaults to 50)
					int maxWritePoolSize = 50;
					String maxWritePoolSizeS = getPersistenceMBean()
							.getAuxiliaryDatabaseWriteConnectionPoolMaximum();
					// A missing value logs the default. A value that cannot be parsed, such as
					// "abc", logs an error and leaves the 50 in place.
					if (maxWritePoolSizeS != null) {
						try {
							// convert value to int
							maxWritePoolSize = (new Integer(maxWritePoolSizeS))
									.intValue();
						} catch (Exception e) {
							// log the problem
							log.error("Persistence: error setting maximum write connection pool size: <"
									+ maxWritePoolSizeS + "> " + e);
						}
					} else {
						log.info("Persistence: defaulting maximum write connection pool size to <"
								+ maxWritePoolSize + "> ");
					}
					if (log.isDebugEnabled()) {
						log.debug("Persistence: using connection write pool NA/"
								+ maxWritePoolSize);
					}

					// create the server session
					int minWritePoolSize = maxWritePoolSize;
					serverSession = (ServerSession) project
							.createServerSession(minWritePoolSize,
									maxWritePoolSize);

					if (getPersistenceMBean().isPersistenceProfilingEnabled()) {
						PerformanceProfiler profiler = new PerformanceProfiler();
						serverSession.setProfiler(profiler);
						log.info("Persistence: SQL profiling enabled");
					}

					// set the session to use TOPlink logging
					serverSession.setLog(new SQLWriterC());
					// Log level 3 only applies when SQL logging is on. Otherwise all session
					// messages are suppressed, even though the SQLWriterC log is installed.
					if (getPersistenceMBean().isDatabaseLogSQL()) {
						// set the SQL log level
						serverSession.setLogLevel(3);
					} else {
						serverSession.dontLogMessages();
					}

					// use external connection pooling if configured, otherwise
					// an exclusive read connection pool for oracle
					boolean useExternalConnectionPool = getPersistenceMBean()
							.isPersistenceUsingExternalConnectionPool();
					// External pooling takes precedence. A non-Oracle database without external
					// pooling gets no exclusive read pool and keeps the default read pool.
					if (useExternalConnectionPool) {
						log.debug("Persistence: using external connection pool");
						login.useExternalConnectionPooling();
					} else if (isOraDB) {

						// minimum read connection pool size (defaults to 30)
						int min = 30;
						String minS = getPersistenceMBean()
								.getAuxiliaryDatabaseReadConnectionPoolMinimum();
						// Same parse rules as the write pool: a missing value logs the default,
						// and bad text logs an error and falls back to 30 (or 50 for the maximum).
						if (minS != null) {
							try {
								// convert value to int
								min = (new Integer(minS)).intValue();
							} catch (Exception e) {
								// log the problem
								log.error("Persistence: error setting minimal read connection pool size: <"
										+ minS + "> " + e);
								min = 30;
							}
						} else {
							log.info("Persistence: defaulting minimal read connection pool size to <"
									+ min + "> ");
						}
						// maximum read connection pool size (defaults to 50)
						int max = 50;
						String maxS = getPersistenceMBean()
								.getAuxiliaryDatabaseReadConnectionPoolMaximum();
						if (maxS != null) {
							try {
								// convert value to int
								max = (new Integer(maxS)).intValue();
							} catch (Exception e) {
								// log the problem
								log.error("Persistence: error setting maximum read connection pool size: <"
										+ maxS + "> " + e);
								max = 50;
							}
						} else {
							log.info("Persistence: defaulting maximum read connection pool size to <"
									+ max + "> ");
						}
						if (log.isDebugEnabled()) {
							// trace connection usage (read/min/max)
							log.debug("Persistence: using connection read pool "
									+ min + '/' + max);
						}

						// use an exclusive read connection pool
						serverSession.useExclusiveReadConnectionPool(min, max);

					}

					// set the exception handler (to manage TOPLink exceptions)
					serverSession.setExceptionHandler(this);

					// login
					serverSession.login(login);

					// set the server session name
					serverSession.setName(serverName);

					IdcConversionManager conversionManager = new IdcConversionManager();
					serverSession.getPlatform()
							.setConversionManager(conversionManager);
					// This replaces the JVM-wide default conversion manager as well, so it affects
					// every session in the process, not just this one.
					ConversionManager.setDefaultManager(conversionManager);

					// register the entity notification event adapters
					if (null != serverSession
							&& getPersistenceMBean()
									.isPersistenceNotificationEnabled()) {
						DescriptorEventAdapter changeEventAdaptor = new NotificationChangeEventAdapterC();
						ArrayList classes = new ArrayList();
						Map descriptors = getProject().getDescriptors();
						for (Object o : descriptors.values()) {
							ClassDescriptor descriptor = (ClassDescriptor) o;
							// assert the descriptor is an entity descriptor
							if (descriptor.getProperty("Entity") != null) {
								Class clz = descriptor.getJavaClass();
								// ensure the class is not already marshalled
								if (!classes.contains(clz)) {
									descriptor.getEventManager().addListener(
											changeEventAdaptor);
									classes.add(clz);
								}
							}
						}
						SessionEventAdapter notificationAdapter = new NotificationCommitEventAdapterC();
						serverSession.getEventManager().addListener(
								notificationAdapter);
						if (log.isDebugEnabled()) {
							log.debug("Persistence: entity notifications enabled.");
						}
					} else if (log.isDebugEnabled()) {
						log.debug("Persistence: entity notifications not enabled.");
					}
					// register the transactional jms event adapter
					if (null != serverSession
							&& getPersistenceMBean()
									.isPersistenceTransactionalJMSEnabled()) {
						SessionEventAdapter jmsAdapter = new TransactionalJMSEventAdapterC();
						serverSession.getEventManager().addListener(jmsAdapter);
						if (log.isDebugEnabled()) {
							log.debug("Persistence: transactional jms enabled");
						}
					} else if (log.isDebugEnabled()) {
						log.debug("Persistence: transactional jms not enabled.");
					}
					// register the transactional expiration event adapter
					if (null != serverSession
							&& getPersistenceMBean()
									.isPersistenceTransactionalExpirationEnabled()) {
						SessionEventAdapter expirationAdapter = new TransactionalExpirationEventAdapterC();
						serverSession.getEventManager().addListener(
								expirationAdapter);
						if (log.isDebugEnabled()) {
							log.debug("Persistence: transactional expiration enabled");
						}
					} else if (log.isDebugEnabled()) {
						log.debug("Persistence: transactional expiration not enabled.");
					}

					// Cluster events need synchronization enabled and at least one publish mode.
					// With publish-all every entity class is covered; otherwise only classes the
					// cache policy marks as cached.
					if (null != serverSession
							&& getPersistenceMBean()
									.isPersistenceCacheSynchronizationEnabled()
							&& (getPersistenceMBean()
									.isPersistenceCachePublishReadOnly() || getPersistenceMBean()
									.isPersistenceCachePublishAll())) {
						// register the cluster change event adapter
						DescriptorEventAdapter changeEventAdaptor = new ClusterChangeEventAdapterC();
						ArrayList classes = new ArrayList();
						// publish all entities?
						boolean publishAllData = getPersistenceMBean()
								.isPersistenceCachePublishAll();
						CachePolicy cachePolicy = getCachePolicy();
						// assign cluster events for each persistence object
						Map descriptors = getProject().getDescriptors();
						for (Object o : descriptors.values()) {
							ClassDescriptor descriptor = (ClassDescriptor) o;
							// assert the descriptor is an entity descriptor
							if (descriptor.getProperty("Entity") != null) {
								Class clz = descriptor.getJavaClass();
								// ensure the class is not already marshalled
								if (!classes.contains(clz)
										&& (publishAllData || cachePolicy
												.isCached(clz))) {
									descriptor.getEventManager().addListener(
											changeEventAdaptor);
									classes.add(clz);
								}
							}
						}
						SessionEventAdapter notificationAdapter = new ClusterCommitEventAdapterC();
						serverSession.getEventManager().addListener(
								notificationAdapter);
						if (log.isDebugEnabled()) {
							log.debug("Persistence: cluster notification enabled");
						}
					} else if (log.isDebugEnabled()) {
						log.debug("Persistence: cluster notifications not enabled.");
					}

					log.info("Creating TOPLink server session " + serverName);

					// set identity maps
					setIdentityMaps(serverSession);

					// register appropriate insert amender
					setInsertAmender(serverSession);

					// setSequencePreallocationSize
					setSequencePreallocationSize(serverSession);

					// add the session to the collection
					activeSessions.put(getPersistenceMBean()
							.getAuxiliaryServerSessionName(), serverSession);
				}
			}
		}
		return serverSession;
	}

	/**
	 * The configuration is validated first, so missing settings raise PersistenceException before
	 * any session is touched.
	 */
	private void closeActiveServerSession() throws PersistenceException {
		// validate configuration parameters
		validateProperties();

		String dbServerName = getPersistenceMBean()
				.getAuxiliaryDatabaseServerName();
		String dbUserName = getPersistenceMBean()
				.getAuxiliaryDatabaseUserName();
		// the following may not be needed (depending on the database)
		String dbDatabaseName = null;
		boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();
		if (!isOraDB) {
			dbDatabaseName = getPersistenceMBean()
					.getAuxiliaryDatabaseName();
		}
		// the configured server session name is the key the session is stored under
		String serverName = getPersistenceMBean()
				.getAuxiliaryServerSessionName();
		ServerSession serverSession = activeSessions
				.get(serverName);
		if (serverSession != null) {
			// The session is removed before logout, so concurrent callers build a new session
			// instead of picking up the one being closed.
			activeSessions.remove(serverName);
			serverSession.logout();
		}
	}

	/**
	 * Assigns full or weak identity maps to all descriptors: full identity
	 * maps for classes that are marked as cached by the cache policy (and
	 * their superclasses), weak identity maps for the others.
	 * 
	 * @param session
	 *            Persistence session
	 */
	private void setIdentityMaps(Session session) {
		setIdentityMaps(session.getDescriptors());
	}

	/**
	 * Assigns full or weak identity maps to all descriptors: full identity
	 * maps for classes that are marked as cached by the cache policy (and
	 * their superclasses), weak identity maps for the others.
	 * 
	 * @param descriptors
	 *            A Map of <Class, ClassDescriptor> KeyValue pairs (the
	 *            descriptors to set identity maps on)
	 */
	private void setIdentityMaps(Map descriptors) {
		log.info(" **** START SET TOPLINK IDENTITY MAPS");
		Map fullMapClasses = new HashMap(descriptors.size());
		Map additionalFullMapClasses = new HashMap(descriptors.size());
		Map weakMapClasses = new HashMap(descriptors.size());
		Collection descriptorCollection = descriptors.values();
		Iterator i = descriptorCollection.iterator();
		CachePolicy cachePolicy = getCachePolicy();
		while (i.hasNext()) {
			ClassDescriptor descriptor = (ClassDescriptor) i.next();
			Class cls = descriptor.getJavaClass();
			if (cachePolicy.isCached(cls)) {
				fullMapClasses.put(cls, descriptor);
			} else {
				weakMapClasses.put(cls, descriptor);
			}
		}
		// move superclasses with weak identity maps to full identity map
		Iterator j = fullMapClasses.keySet().iterator();
		while (j.hasNext()) {
			Class classWithFullIdentityMap = (Class) j.next();
			Class superclassOfClassWithFullIdentityMap = classWithFullIdentityMap
					.getSuperclass();
			while (superclassOfClassWithFullIdentityMap != null
					&& !superclassOfClassWithFullIdentityMap
							.equals(EntityC.class)
					&& !superclassOfClassWithFullIdentityMap
							.equals(NamedEntityC.class)
					&& !superclassOfClassWithFullIdentityMap.equals(Object.class)) {
				ClassDescriptor additionalDescriptor = (ClassDescriptor) weakMapClasses
						.remove(superclassOfClassWithFullIdentityMap);
				// A superclass with no descriptor, or one already moved by another subclass, gives
				// null here and is skipped.
				if (additionalDescriptor != null) {
					additionalFullMapClasses
							.put(superclassOfClassWithFullIdentityMap,
									additionalDescriptor);
				}
				superclassOfClassWithFullIdentityMap = superclassOfClassWithFullIdentityMap
						.getSuperclass();
			}
		}
		useFullIdentityMap(fullMapClasses.values());
		useFullIdentityMap(additionalFullMapClasses.values());
		useWeakIdentityMap(weakMapClasses.values());
	}

	/**
	 * Register the insert amender onto the session
	 */
	private void setInsertAmender(Session session) {
		// A missing or bad class name is only logged, so the session works without an insert
		// amender.
		String clzName = getPersistenceMBean()
				.getPersistenceInsertAmenderClassname();
		try {
			// load the amender class
			Class clz = Class.forName(clzName);
			// instantiate the amender
			InsertAmender amender = (InsertAmender) clz.newInstance();
			amender.registerDescriptorEvents(session);
		} catch (Exception e) {
			log.error("Persistence: error when registering insert amender "
					+ clzName, e);
		}
	}

	/**
	 * Set classes as read only.
	 * 
	 * @param project
	 *            The TopLink project.
	 */
	private void setReadOnlyClasses(Project project) {
		// set classes as read only
		if (getPersistenceMBean()
				.isPersistenceReferenceDataReadOnlyPolicyEnabled()) {
			Vector defaultReadOnlyClasses = new Vector();
			defaultReadOnlyClasses
					.addAll(getCachePolicy().getDefaultReadOnlyClasses());
			project.setDefaultReadOnlyClasses(defaultReadOnlyClasses);
		}
	}

	/**
	 * Sets up the allocation size for autoincrementing Database sequences.
	 */
	private void setSequencePreallocationSize(Session session) {
		// set the allocation size for new PKs
		String i = getPersistenceMBean()
				.getDatabaseSequencePreallocationSize();
		int preallocationSize = Integer.parseInt(i);
		session.getLogin().getDefaultSequence()
				.setPreallocationSize(preallocationSize);
	}

    /**
     * Validate configuration parameters.
     *
     * @exception PersistenceException Problem occurred.
     */
	private void validateProperties() throws PersistenceException {
		// check configuration parameters
		assertNotNullProperty("TOPLink license key is missing",
				getPersistenceMBean().getPersistenceMappingLicenseKey());
		assertNotNullProperty("JDBC driver class name",
				getPersistenceMBean().getDatabaseJDBCDriverClass());
		assertNotNullProperty("JDBC url header is missing",
				getPersistenceMBean().getDatabaseJDBCURLHeader());
		assertNotNullProperty("database server name",
				getPersistenceMBean().getAuxiliaryDatabaseServerName());
		// check mapping class/file name
		boolean useProjectAsFile = getPersistenceMBean()
				.isPersistenceMappingProjectDeployedAsFile();
		if (useProjectAsFile) {
			assertNotNullProperty("mapping project file name not set",
					getPersistenceMBean().getPersistenceMappingProjectFile());
		} else {
			assertNotNullProperty("mapping project class name not set",
					getPersistenceMBean().getPersistenceMappingProjectClass());
		}
	}

    /**
     * Verify parameter validity.
     *
     * @param msg Message in case of problem.
     * @param aValue Value to verify.
     * @exception PersistenceException Problem occurred.
     */
	private void assertNotNullProperty(String msg, String aValue)
			throws PersistenceException {
		// Empty strings are rejected the same way as null.
		if ((aValue == null) || aValue.equals("")) {
			throw new PersistenceException(msg);
		}
	}

    /**
     * Assigns FULL identity maps to descriptors, i.e. the object cache never
     * releases references to objects stored in it.
     *
     * @param descriptors A Collection of TOPLink class descriptors.
     */
	private void useFullIdentityMap(Collection descriptors) {
		Iterator i = descriptors.iterator();
		while (i.hasNext()) {
			ClassDescriptor d = (ClassDescriptor) i.next();
			d.useFullIdentityMap();
		}
	}

    /**
     * Assigns WEAK identity maps to descriptors, i.e. cached objects may be
     * garbage collected when no longer referenced.
     *
     * @param descriptors A Collection of TOPLink class descriptors.
     */
	private void useWeakIdentityMap(Collection descriptors) {
		Iterator i = descriptors.iterator();
		while (i.hasNext()) {
			ClassDescriptor d = (ClassDescriptor) i.next();
			d.useWeakIdentityMap();
		}
	}

    /**
     * Create the persistence mapping project.
     *
     * @return Project The persistent mapping project.
     * @exception PersistenceException Problem occurred.
     */
	public static Project getProject(Properties properties)
			throws PersistenceException {
		Project project = null;
		boolean useProjectAsFile = getPersistenceMBean()
				.isPersistenceMappingProjectDeployedAsFile();
		// In file-deployed mode no project is loaded here, so null is passed to the amender and
		// returned to the caller.
		if (!useProjectAsFile) {
			String className = getPersistenceMBean()
					.getPersistenceMappingProjectClass();
			slog.info("AuxiliaryPersistenceFactory: using pre-compiled TOPLink project class <"
					+ className + '>');
			try {
				// load the project from the pre-compiled project
				Class projectClass = Class.forName(className);
				project = (Project) projectClass.newInstance();
			} catch (Exception e) {
				throw new PersistenceException(
						"could not load TOPLink project from class "
								+ className);
			}

		}

		// get the mapping amender class name
		String amenderClass = getPersistenceMBean()
				.getPersistenceMappingAmenderClassname();
		// dynamically instantiate the amender and amend the mappings...
		try {
			// load and instantiate the amender
			Class clz = Class.forName(amenderClass);
			MappingAmender amender = (MappingAmender) clz.newInstance();
			amender.setProject(project);
			// amend all descriptors
			amender.amendAllDescriptors();
		} catch (Exception e) {
			// Amending failures are not fatal. The unamended project is still returned.
			e.printStackTrace();
			slog.warn(
					"Persistence: error when amending persistence mappings using class "
							+ amenderClass, e);
		}
		return project;
	}

	/**
	 * Get the TOPLink project. The method returns the current TOPLink project.
	 * 
	 * @return Project The persistent mapping project.
	 */
	public Project getProject() {
		return project;
	}

	/**
	 * Handle TOPLink exceptions. The exception is logged, database connections
	 * are recovered for recoverable error codes, and the exception is
	 * propagated as an Idc exception.
	 * 
	 * @param e
	 *            The exception to handle.
	 */
	public Object handleException(RuntimeException e) {
		// While connections are being recovered, nested exceptions skip diagnosis and recovery but
		// are still converted and rethrown below.
		if (!inRecovery) {
			if (e instanceof DatabaseException) {
				DatabaseException dbe = (DatabaseException) e;
				switch (dbe.getErrorCode()) {
				// 4002 is the EclipseLink code for a SQL exception from the driver; the vendor
				// code inside decides the action. The lists are checked in order (with test,
				// without test, fatal), so a code found in an earlier list never reaches a later
				// one.
				case 4002:
					// SQL exception raised by the database
					Integer code = new Integer(dbe.getDatabaseErrorCode());
					if (getPersistenceMBean()
							.getDatabaseRecoverableErrorCodesWithTest()
							.contains(code)) {
						try {
							recoverDatabaseConnections(true);
						} catch (Exception e2) {
							log.error(
									"Exception recovering database connections-With test- ",
									e2);
						}
					} else if (getPersistenceMBean()
							.getDatabaseRecoverableErrorCodesWithoutTest()
							.contains(code)) {
						try {
							recoverDatabaseConnections(false);
						} catch (Exception e2) {
							log.error(
									"Exception recovering database connections-Without test- ",
									e2);
						}
					} else if (getPersistenceMBean().getDatabaseFatalErrorCodes().contains(
							code)
							&& RuntimeFactory.getServerRuntimeMBean()
									.isDatabaseMonitorCheckEnabled()) {

						try {

							HashMap hm = new HashMap(2);
							hm.put("OracleErrorCode", code);
							ServerRuntimeMBean runtimeMBean = RuntimeFactory
									.getServerRuntimeMBean();
							// The error log and email are sent only if at least one of logins,
							// trades or rates was still enabled. Repeated fatal errors therefore
							// do not resend the email once everything is off.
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
								log.error(new StringBuilder(450)
										.append("AuxiliaryPersistenceFactory.handleException : Oracle Error - Error Code : ")
										.append(code)
										.append(" These kinds of oracle errors are critical. Rates, Trades and new Logins are disabled on this server. Please make sure that Database is in good shape. Also make sure that network between DB server and this server is working fine. Please reenable Rates, Trades and Logins once u resolve the issue.")
										.toString());

								VirtualServerMsgManagerC
										.getInstance()
										.sendEmailOnFailure(
												"Toplink Selective Errors Monitor",
												"Critical: Oracle Error - Error Code : "
														+ code);
							}

						} catch (Exception e2) {
							log.error(
									"Exception Turning off logins/trades/rates workflow on the server- ",
									e2);
						}
					} else {
						log.info("TOPLink received database exception with database error code #"
								+ dbe.getDatabaseErrorCode() + ": " + e);
						// print SQL query, if there is one
						DatabaseQuery databaseQuery = dbe.getQuery();
						if (databaseQuery != null) {
							log.info("SQL query  : "
									+ databaseQuery.getSQLString());
						}
					}
					break;
				default:
					log.info("TOPLink received database exception with error code #"
							+ dbe.getErrorCode() + ": " + e);
					break;
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Persistence: TOPLink received exception of class "
							+ e.getClass().getName() + ": ", e);
				}
			}
		}
		// simply propagate the exception change to idc exception
		if (e instanceof IdcThrowable) {
			throw e;
		} else if (OptimisticLockException.class
				.isAssignableFrom(e.getClass())) {
			throw new IdcOptimisticLockException(e);
		} else {
			log.error( "AuxiliaryPersistenceFactory.handleException.ERROR : Exception", e);
			 
			throw new IdcDatabaseException(e);
		}

	}

	/**
	 * Called with DatabaseExceptions to reconnect the TOPLink server sessions
	 * to the database when the connection is broken.
	 * 
	 * @param testConnectionsFirst
	 *            boolean whether or not to test connections before attempting
	 *            recovery
	 */
	public synchronized void recoverDatabaseConnections(
			boolean testConnectionsFirst) {
		// Synchronized, so only one recovery runs at a time. inRecovery is set for the whole loop
		// and cleared at the end.
		log.info("Trying to recover database connections - try connection first = "
				+ testConnectionsFirst);
		// inform clients that we're in recovery
		inRecovery = true;
		// Iterating a ConcurrentHashMap key set does not throw if sessions are added or removed
		// meanwhile.
		for (String name : activeSessions.keySet()) {
			Session session = (Session) activeSessions.get(name);
			if (session.isServerSession()) {
				// we should always have server sessions instead of plain DB
				// session
				ServerSession serverSession = (ServerSession) session;
				// see whether we lost the connection
				boolean isConnected = false;
				if (testConnectionsFirst) {
					// Without a test, isConnected stays false, so every server session has its
					// pools reset unconditionally.
					isConnected = true;
					try {
						// execute a SQL query that does nothing in order to
						// test the DB connection
						serverSession.executeSQL("select 1 from dual");
					} catch (Exception e) {
						log.info("TOPLink server session " + name
								+ " lost connection to database");
						isConnected = false;
					}
				}
				if (!isConnected) {
					// we need to recover the DB connection
					log.info("TOPLink server session " + name
							+ " attempting to reconnect to database...");
					try {
						// reset the write connection pool
						ConnectionPool pool = serverSession
								.getDefaultConnectionPool();
						// Each pool is shut down before it is restarted, write pool first and then
						// read pool. A failure on the write pool skips the read pool for that
						// session.
						pool.shutDown();
						pool.startUp();
						// reset the read connection pool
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
		// allow clients to proceed normally
		inRecovery = false;
	}

    /**
     * Obtain the connection to the database wihtout using TOPLink. This may be
     * needed for locking on the underlying database or else to enable shared locks
     * (&quot;select ... for update&quot;).
     *
     * @return Connection JDBC database connection.
     * @exception SQLException Problem occurred.
     */
	public static Connection getJDBCConnection() throws SQLException {
		return current._getJDBCConnection();
	}

    /**
     * Obtain the connection to the database wihtout using TOPLink. This may be
     * needed for locking on the underlying database or else to enable shared locks
     * (&quot;select ... for update&quot;).
     *
     * @return Connection JDBC database connection.
     * @exception SQLException Problem occurred.
     */
	private Connection _getJDBCConnection() throws SQLException {
		boolean isOraDB = getPersistenceMBean().isDatabaseOracleDB();
		// connect to the database
		Connection connection = null;
		String url = null;
		try {
			// load the driver and build the connection url
			String jdbcDriverClassName = getPersistenceMBean()
					.getDatabaseJDBCDriverClass();
			String jdbcUrlHeaderName = getPersistenceMBean()
					.getDatabaseJDBCURLHeader();
			String jdbcUrlName = getPersistenceMBean().getDatabaseJDBCURL();
			// Loading the driver class registers it with DriverManager. Driver loading errors
			// below are only logged, and null is returned.
			Class.forName(jdbcDriverClassName).newInstance();
			String dbServerName = getPersistenceMBean()
					.getAuxiliaryDatabaseServerName();
			String dbUserName = getPersistenceMBean()
					.getAuxiliaryDatabaseUserName();
			String dbUserPassword = getPersistenceMBean()
					.getAuxiliaryDatabaseUserPassword();
			// The URL is the header, then the optional JDBC URL, then "@" and the auxiliary server
			// name. For example, "h:" + "u" + "@s" gives "h:u@s".
			url = jdbcUrlHeaderName;
			if (jdbcUrlName != null) {
				url += jdbcUrlName;
			}
			if (dbServerName != null && !"".equals(dbServerName)) {
				url += '@' + dbServerName;
			}

			// This opens a new connection on every call with the auxiliary credentials. It is not
			// pooled and is not tied to any TopLink session.
			connection = DriverManager.getConnection(url, dbUserName,
					dbUserPassword);
			// Set Oracle proprietary fetching properties
			if (isOraDB && connection instanceof OracleConnection) {
				// size of the statement cache
				int stmtCacheSize = getPersistenceMBean().getStmtCacheSize();
				// default number of rows that are prefetched in a single
				// roundtrip from the database
				int dfltRowPrefetch = getPersistenceMBean()
						.getDefaultPrefetchRowSize();
				// transaction isolation level
				int isolationLevel = getPersistenceMBean()
						.getTransactionIsolationLevel();
				// Zero or a negative level leaves the driver's default isolation in place.
				if (isolationLevel > 0) {
					((OracleConnection) connection)
							.setTransactionIsolation(isolationLevel);
				}
				if (!getPersistenceMBean().isRemarksReportingEnabled()) {
					((OracleConnection) connection).setRemarksReporting(false);
				}
				((OracleConnection) connection).setStmtCacheSize(stmtCacheSize);
				((OracleConnection) connection)
						.setDefaultRowPrefetch(dfltRowPrefetch);
			}
		} catch (InstantiationException e) {
			log.error(
					"Error instantiating jdbc driver class, check your jdbc driver class name property",
					e);
		} catch (IllegalAccessException e) {
			log.error(
					"Could not access jdbc driver class, check your jdbc driver class name property",
					e);
		} catch (ClassNotFoundException e) {
			log.error(
					"jdbc driver class could not be found, check your jdbc driver class name property",
					e);
		} catch (SQLException e) {
			// SQL failures are logged with the URL and rethrown, unlike driver loading failures,
			// which return null.
			String message = "Persistence: Couldn't get JDBC connection - connection string = < "
					+ url
					+ ">\n"
					+ "\tCheck to see if Idc.properties has the correct database properties";
			log.error(message);
			log.error(e.toString());
			// Rethrow the exception
			throw e;
		}
		return connection;
	}

	/**
	 * Obtain the connection to the database wihtout using TOPLink. This may be
	 * needed for locking on the underlying database or else to enable shared
	 * locks
	 * ("<CODE>select ... for update</CODE>&quot;). <b>NOTE:</b> it uses
	 * existing JDBC connection, it does <i>not</i> create a new connection.
	 * 
	 * @return Connection JDBC database connection.
	 * @exception SQLException
	 *                Problem occurred.
	 */
	public static Connection getExistingJDBCConnection() throws SQLException {
		return current._getExistingJDBCConnection();
	}

    /**
     * Obtain the connection to the database wihtout using TOPLink. This may be
     * needed for locking on the underlying database or else to enable shared locks
     * (&quot;select ... for update&quot;). <b>NOTE:</b> it uses existing JDBC
     * connection, it does <i>not</i> create a new connection.
     *
     * @return Connection JDBC database connection.
     * @exception SQLException Problem occurred.
     */
	private Connection _getExistingJDBCConnection() throws SQLException {
		// get the connection if non present...
		if (jdbcConnection == null) {
			jdbcConnection = getJDBCConnection();
		}
		return jdbcConnection;
	}

	/**
	 * Get the persistence cache policy implementation.
	 * 
	 * @return CachePolicy The persistent cache policy.
	 */
	protected CachePolicy _getCachePolicy() {
		return cachePolicy;
	}

	/**
	 * Get the persistence cache policy implementation.
	 * 
	 * @return CachePolicy The persistent cache policy.
	 */
	public static CachePolicy getCachePolicy() {
		return current._getCachePolicy();
	}

    /**
     * Create a persistent sequence.
     *
     * @return Sequence Persistence sequence.
     */
	protected Sequence _newSequence() {
		return new SequenceC();
	}

    /**
     * Create a persistent sequence.
     *
     * @return Sequence Persistence sequence.
     */
	public static Sequence newSequence() {
		return current._newSequence();
	}

    /**
     * Add the keys to the vector stored in the table for the given class.
     *
     * @param objectClass Class to add.
     * @param keys Values to add.
     * @param table Table to add to.
     */
	public void addObjectKey(Class objectClass, Vector keys, Hashtable table) {
		// add the key to the appropriate collection
		if (!table.containsKey(objectClass)) {
			// Each class gets its own Vector, and every call appends one key vector, duplicates
			// included.
			table.put(objectClass, new Vector());
		}
		((Vector) table.get(objectClass)).addElement(keys);
	}

    /**
     * Refresh the object from the database.
     *
     * @param aSession Session to use.
     * @param anObject Object to refresh.
     */
	public static void refreshObject(Session aSession, Object anObject) {
		aSession.refreshObject(anObject);
	}

	/**
	 * Return the database user name.
	 * 
	 * @return the database user name.
	 */
	public static String getUserName(Properties properties) {
		return getPersistenceMBean().getAuxiliaryDatabaseUserName();
	}

    /**
     * Returns a collection of all persistence classes i.e. classes that are
     * integrated into the persistence mechanism, mainly possible to be uniquely
     * identified by ID. <p>As this collection may change over time it should not be
     * stored permanently.
     *
     * @return Collection Collection of all persistence classes.
     */
	public static Collection getAllPersistentClasses() {
		ArrayList list = new ArrayList();
		addAllPersistentClasses(list);
		return list;
	}

    /**
     * Returns a collection of all persistence classes i.e. classes that are
     * integrated into the persistence mechanism, mainly possible to be uniquely
     * identified by ID. <p>As this collection may change over time it should not be
     * stored permanently.
     *
     * @param aCollection Collection to add to.
     */
	public static void addAllPersistentClasses(Collection aCollection) {
		current._addAllPersistentClasses(aCollection);
	}

    /**
     * Returns a collection of all persistence classes i.e. classes that are
     * integrated into the persistence mechanism, mainly possible to be uniquely
     * identified by ID. <p>As this collection may change over time it should not be
     * stored permanently.
     *
     * @param aCollection Collection to add to.
     */
	private void _addAllPersistentClasses(Collection aCollection) {
		// The list is built once and reused for the life of the class. It needs the project that
		// _getActiveServerSession assigns, and classes mapped later are not picked up.
		if (allPersistentClasses == null) {
			allPersistentClasses = new Vector();
			Map descriptors = getProject().getDescriptors();

			// Names go into a TreeSet, so each class appears once and in class-name order.
			// Aggregate descriptors are excluded.
			SortedSet keySet = new TreeSet();
			for (Object o : descriptors.values()) {
				ClassDescriptor desc = (ClassDescriptor) o;
				if (!desc.isAggregateDescriptor()) {
					Class aClass = desc.getJavaClass();
					keySet.add(aClass.getName());
				}
			}

			for (Iterator it = keySet.iterator(); it.hasNext();) {
				String key = (String) it.next();
				try {
					// A class that cannot be loaded is logged and left out, and is not retried on
					// later calls.
					Class aClass = Class.forName(key);
					allPersistentClasses.add(aClass);
				} catch (Exception e) {
					// TOPLink mapping error
					log.error("AuxiliaryPersistenceFactory: error instantiating persistent class \t"
							+ key);
				}
			}
		}

		// put all in the argument collection
		aCollection.addAll(allPersistentClasses);
	}

	protected PersistenceMBean persistenceMBean = null;

	/**
	 * @return PersistentMBean The configuration MBean, stateless.
	 */
	protected PersistenceMBean _getPersistenceMBean() {
		// Lazily created with double-checked locking on this instance. The same pattern is used
		// for the other MBeans below.
		if (persistenceMBean == null) {
			synchronized (this) {
				if (persistenceMBean == null) {
					persistenceMBean = new Persistence();
				}
			}
		}
		return persistenceMBean;
	}

	/**
	 * @return PersistentMBean The configuration MBean, stateless.
	 */
	public static PersistenceMBean getPersistenceMBean() {
		return current._getPersistenceMBean();
	}

	protected PersistenceRuntimeMBean persistenceRuntimeMBean = null;

	/**
	 * @return PersistenceRuntimeMBean The runtime MBean, stateless.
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

	/**
	 * @return PersistenceRuntimeMBean The configuration MBean, stateless.
	 */
	public static PersistenceRuntimeMBean getPersistenceRuntimeMBean() {
		return current._getPersistenceRuntimeMBean();
	}

	protected PersistenceClusterRuntimeMBean persistenceClusterRuntimeMBean = null;

	/**
	 * @return PersistenceClusterRuntimeMBean The runtime cluster MBean,
	 *         stateless.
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

	/**
	 * @return PersistenceClusterRuntimeMBean The cluster configuration MBean,
	 *         stateless.
	 */
	public static PersistenceClusterRuntimeMBean getPersistenceClusterRuntimeMBean() {
		return current._getPersistenceClusterRuntimeMBean();
	}

	protected HashMap persistenceCacheRuntimeMBeans = new HashMap();

	/**
	 * @return PersistenceCacheRuntimeMBean The runtime MBean, stateless.
	 * @param clzName
	 *            The cache's class name
	 */
	protected PersistenceCacheRuntimeMBean _getPersistenceCacheRuntimeMBean(
			String clzName) {
		PersistenceCacheRuntimeMBean mbean = (PersistenceCacheRuntimeMBean) persistenceCacheRuntimeMBeans
				.get(clzName);
		// The unsynchronized get on a plain HashMap can run while another thread is inserting. The
		// synchronized re-check prevents two MBeans from being created for one class name.
		if (mbean == null) {
			synchronized (this) {
				mbean = (PersistenceCacheRuntimeMBean) persistenceCacheRuntimeMBeans
						.get(clzName);
				if (mbean == null) {
					mbean = new PersistenceCacheRuntime(clzName);
					// The MBean is cached before registration. If registration fails, the
					// unregistered MBean is still returned on later calls and registration is not
					// retried.
					persistenceCacheRuntimeMBeans.put(clzName, mbean);
					try {
						log.info("AuxiliaryPersistenceFactory: registering cache mbean for class "
								+ clzName);
						// register the mbean
						ConfigurationFactory.registerMBean(mbean);
					} catch (Exception e) {
						log.error(
								"AuxiliaryPersistenceFactory: error registering cache mbean for class "
										+ clzName, e);
					}
				}
			}
		}
		return mbean;
	}

	/**
	 * @return PersistenceCacheRuntimeMBean The runtime MBean, stateless.
	 * @param clzName
	 *            The cache's class name
	 */
	public static PersistenceCacheRuntimeMBean getPersistenceCacheRuntimeMBean(
			String clzName) {
		return current._getPersistenceCacheRuntimeMBean(clzName);
	}

	/**
	 * @return PersistenceCacheRuntimeMBean The runtime MBean, stateless.
	 * @param clz
	 *            The cached class
	 */
	public static PersistenceCacheRuntimeMBean getPersistenceCacheRuntimeMBean(
			Class clz) {
		return current._getPersistenceCacheRuntimeMBean(clz.getName());
	}

	protected NotificationManager notificationManager = null;

	/**
	 * @return The notification collector and dispatcher.
	 */
	protected NotificationManager _getNotificationManager() {
		// Not synchronized, unlike the MBean getters. The worker runs on a daemon thread, so it
		// does not keep the JVM alive.
		if (notificationManager == null) {
			notificationManager = new NotificationManagerC();
			// start the garbage collector thread
			Thread th = new Thread(notificationManager,
					"NotificationManager GC");
			th.setDaemon(true);
			th.start();
		}
		return notificationManager;
	}

	/**
	 * @return The notification collector and dispatcher.
	 */
	public static NotificationManager getNotificationManager() {
		return current._getNotificationManager();
	}

	/**
	 * Determine if a TOPLink named query exists.
	 * 
	 * @param aName
	 *            the query name
	 * @return true if a query with the name <code>aName</code> exists
	 */
	public static boolean containsNamedQuery(String aName) {
		return current._containsNamedQuery(aName);
	}

	/**
	 * Determine if a TOPLink named query exists.
	 */
	protected boolean _containsNamedQuery(String aName) {
		try {
			// Any failure, including being unable to create the server session, is reported as "no
			// such query".
			return _getActiveServerSession().containsQuery(aName);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Add a TOPLink named query.
	 */
	public static void addNamedQuery(String aName, DatabaseQuery aQuery) {
		current._addNamedQuery(aName, aQuery);
	}

	/**
	 * Add a TOPLink named query.
	 */
	protected void _addNamedQuery(String aName, DatabaseQuery aQuery) {
		try {
			// Failures, including being unable to create the server session, are silently ignored,
			// and the query is then not registered.
			_getActiveServerSession().addQuery(aName, aQuery);
		} catch (Exception e) {
		}
	}

	/**
	 * Tracing hook for debugging messages; currently does nothing.
	 * 
	 * @param msg
	 *            debugging message
	 */
	private void trace(String msg) {
	}
}
