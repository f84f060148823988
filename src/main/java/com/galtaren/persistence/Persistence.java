package com.galtaren.persistence;

import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * An MBean which contains configuration properties relating to
 * accessing the persistent store.
 *
 */

public class Persistence extends IdcMBeanC implements PersistenceMBean {

    /**
     * <code>isDataPreloaded<code> is set to true if the <code>PersistenceStartup</code> class has completed
     * preloading the static data into the cache on the server side
     */
    protected boolean isDataPreloaded = false;

    // simple value members with lazy loading
    private String dbUserName;
    private String dbUserPassword;
    private String dbServerName;
    private String secondaryDbUserName;
    private String secondaryDbUserPassword;
    private String secondaryDbServerName;
    private String auxiliaryDbUserName;
    private String auxiliaryDbUserPassword;
    private String auxiliaryDbServerName;

    private Set reconnectionCodesWithoutTest;
    private Set reconnectionCodesWithTest;
    private Set fatalErrorCodes;

    // simple value members with initialization in loadProperties method
    private String databaseType;
    private boolean persistenceMappingProjectDeployedAsFile;
    private String persistenceMappingProjectClass;
    private String persistenceMappingLicenseKey;
    private String databaseJDBCURLHeader;
    private String databaseJDBCDriverClass;
    private String persistenceCacheSubscribeMode;
    private boolean persistenceCacheSynchronizationEnabledOnSameVM;

    // simple value members with initialization in loadProperties
    private boolean databaseOracleDB;
    private String databaseName;
    private String secondaryDatabaseName;
    private String auxiliaryDatabaseName;

    // constructed value members with initialization in loadProperties
    private String serverSessionName;
    private String secondaryServerSessionName;
    private String auxiliaryServerSessionName;

    private Collection<String> preloadedMarketDataSets;

    private Collection<String> validUniqueConstraints;

    private Collection<Class> dealingTransactionClasses;

    private int logSqlMruCache;

    /**
     * Static, so these flags are shared by every Persistence instance in the JVM.
     */
    private static boolean toplinkLogDefaultDebuglevel;
    private static boolean databaseLogSQL;
    private static boolean runtimeDatabaseLogSQL;

    // added for mongoDB usage
    private List<String> mongoDBServerAddress;
    private String mongoDBSchemaName;
    private String mongoDBQuoteCollectionName;
    private String mongoDBStreamCollectionName;
    private String mongoDBCollectionWriteConcern;
    private int collectionQueueSize;
    
    public Persistence() {
        super("IdcPersistenceMBean");
    }

    /**
     * Returns the MBean name.
     */
    public String getMBeanName() {
        return "Persistence";
    }

    public String getMBeanType() {
        return "DatabaseConfig";
    }

    public String getMBeanDescription() {
        return "Management interface of the Integral5 Persistence MBean";
    }

    /* 
     * @see com.galtaren.system.configuration.IdcMBeanC#initialize()
     */
    public void initialize() {
        super.initialize();
        loadProperties();
    }

    /* 
     * @see com.galtaren.system.configuration.IdcMBeanC#loadProperties()
     */
    public void loadProperties() {

        // simple values
        databaseType = getStringProperty("JDBC.login.type", null);
        // Matches "OraDB" ignoring case; any other or missing type is treated as non-Oracle.
        databaseOracleDB = "OraDB".equalsIgnoreCase(getDatabaseType());
        // Defaults to "File", so the project is loaded from a file unless the property says
        // otherwise.
        persistenceMappingProjectDeployedAsFile = "File".equalsIgnoreCase(getStringProperty("TopLink.project.use", "File"));
        persistenceMappingProjectClass = getStringProperty("TopLink.project.class.name", null);
        persistenceMappingLicenseKey = getStringProperty("TopLink.license.key", null);
        persistenceCacheSubscribeMode = getStringProperty("IDC.Persistence.Cache.Subscribe.Mode", "none");
        persistenceCacheSynchronizationEnabledOnSameVM = getBooleanProperty("IDC.Persistence.Cache.Synchronization.EnabledOnSameVM", false);
        databaseJDBCDriverClass = getStringProperty("JDBC.driver.class.name", null);
        databaseJDBCURLHeader = getStringProperty("JDBC.url.header", null);
        databaseName = getStringProperty("Database.name", null);
        secondaryDatabaseName = getStringProperty("Secondary.Database.name", null);
        auxiliaryDatabaseName = getStringProperty("Auxiliary.Database.name", null);

        // constructed values
        serverSessionName = initServerSessionName();
        secondaryServerSessionName = initSecondaryServerSessionName();
        auxiliaryServerSessionName = initAuxiliaryServerSessionName();
        preloadedMarketDataSets = initPreloadedMarketDataSets();
        // Must run before anything reads the recoverable or fatal error code sets, which stay null
        // until this first call.
        reInitializeOracleErrorCodes();
        dealingTransactionClasses = initDealingClasses();
        validUniqueConstraints = initUniqueConstraints();
        logSqlMruCache = getIntProperty("Toplink.LogSQL.MRUCache", 200);

        // added for mongoDB usage
        mongoDBQuoteCollectionName = getStringProperty("MongoDB.collection.rfsrequest.name", "rfsrequest");
        mongoDBStreamCollectionName = getStringProperty("MongoDB.collection.rfsstream.name", "rfsstream");
        mongoDBCollectionWriteConcern = getStringProperty("MongoDB.Collection.write.concern", "SAFE");
        Properties serverAddrs = getPropertiesWithPrefix("MongoDB.Database.server.addr");
        setMongoDBServerAddress(serverAddrs);
        mongoDBSchemaName = getStringProperty("MongoDB.Schema.name", "integral");
        collectionQueueSize = getIntProperty("MongoDB.Collection.Queue.size", 10000);
    }
    
    public List<String> getMongoDBServerAddress() {
        return mongoDBServerAddress;
    }

    /**
     * Replaces the whole list. The order follows Properties.values(), which is hash order, not key
     * order, so server addresses carry no reliable priority.
     */
    protected void setMongoDBServerAddress(Properties props) {
        mongoDBServerAddress = new ArrayList<String>();
        for (Object obj :props.values() ) {
            // Every value under the prefix must be a String, or the cast throws
            // ClassCastException.
            mongoDBServerAddress.add((String)obj);
        }
    }   

    /* (non-Javadoc)
     * @see com.galtaren.system.configuration.IdcMBeanC#updateStaticProperties()
     */
    public void updateStaticProperties() {
        toplinkLogDefaultDebuglevel = getBooleanProperty("TOPLINK.DEFAULT.DEBUG_LEVEL", true);
        databaseLogSQL = getBooleanProperty("TopLink.log.sql", false);
    }

    /**
     * Sets a property; when TOPLINK.DEFAULT.DEBUG_LEVEL or TopLink.log.sql is changed,
     * the related static flag is refreshed and, for TopLink.log.sql, the SQL logging is toggled.
     * 
     * @param key specifies the property parameter
     * @param value is the new value of the property
     * @param scope is the scope of the property
     * @param oldValue specifies the previous value for the property
     */
    public void setProperty(String key, String value, int scope, String oldValue) {
        // Every failure is logged and swallowed, so a caller is never told that setting the
        // property failed.
        try {
            log.info("Persistence.setProperty : Key : " + key);
            super.setProperty(key, value, scope, oldValue);

            if ("TOPLINK.DEFAULT.DEBUG_LEVEL".equals(key)) {
                toplinkLogDefaultDebuglevel = getBooleanProperty("TOPLINK.DEFAULT.DEBUG_LEVEL", true);
            } else if ("TopLink.log.sql".equals(key)) {
                // Captures the previous value so the change notification can carry both the old
                // and the new value.
                boolean oldDatabaseLogSQL = databaseLogSQL;
                databaseLogSQL = getBooleanProperty("TopLink.log.sql", false);
                // Applies the new level to the running session right away, not just to the stored
                // flag.
                setDatabaseLogSQL(databaseLogSQL);
                sendAttributeChangeNotification(
                    "Toggle display of executed SQL in log",
                    "DatabaseLogSQL",
                    "Boolean",
                    ((oldDatabaseLogSQL? Boolean.TRUE : Boolean.FALSE)),
                    ((databaseLogSQL? Boolean.TRUE : Boolean.FALSE)),
                    null);
            }
        } catch (Exception e) {
            log.error("Persistence.setProperty :: Error while setting the property " + key + " scope" + scope, e);
        }
    }

    // ------------------Start of PersistenceMBeanC implementation.------------------

    /**
     * Returns the database user name.
     */
    public String getDatabaseUserName() {
        // Lazy: the value is read on first call and is not refreshed when loadProperties runs
        // again. It falls back to the JVM's "user.name" system property.
        if (dbUserName == null) {
            String defaultUserName = System.getProperty("user.name");
            dbUserName = getStringProperty("Database.user.name", defaultUserName);
        }
        return dbUserName;
    }

    /**
     * Returns the database user password.
     */
    public String getDatabaseUserPassword() {
        // When no password property is set, the user name is used as the default password.
        if (dbUserPassword == null) {
            String defaultPassword = getDatabaseUserName();
            dbUserPassword = getStringProperty("Database.user.password", defaultPassword);
        }
        return dbUserPassword;
    }

    /**
     * Returns the database server name.
     */
    public String getDatabaseServerName() {
        if (dbServerName == null) {
            String defaultServerName = System.getProperty("Database.server.name");
            dbServerName = getStringProperty("Database.server.name", defaultServerName);
        }
        return dbServerName;
    }

    /**
     * Returns the database name.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Returns the secondary database user name.
     */
    public String getSecondaryDatabaseUserName() {
        if (secondaryDbUserName == null) {
            String defaultUserName = System.getProperty("user.name");
            secondaryDbUserName = getStringProperty("Secondary.Database.user.name", defaultUserName);
        }
        return secondaryDbUserName;
    }

    /**
     * Returns the secondary database user password.
     */
    public String getSecondaryDatabaseUserPassword() {
        if (secondaryDbUserPassword == null) {
            String defaultPassword = getSecondaryDatabaseUserName();
            secondaryDbUserPassword = getStringProperty("Secondary.Database.user.password", defaultPassword);
        }
        return secondaryDbUserPassword;
    }

    /**
     * Returns the secondary database server name.
     */
    public String getSecondaryDatabaseServerName() {
        if (secondaryDbServerName == null) {
            String defaultServerName = System.getProperty("Secondary.Database.server.name");
            secondaryDbServerName = getStringProperty("Secondary.Database.server.name", defaultServerName);
        }
        return secondaryDbServerName;
    }

    /**
     * Returns the secondary database name.
     */
    public String getSecondaryDatabaseName() {
        return secondaryDatabaseName;
    }

    /**
     * Returns the auxiliary database user name.
     */
    public String getAuxiliaryDatabaseUserName() {
        // Unlike the primary and secondary databases, the auxiliary user name falls back to a
        // system property with the same key, not to "user.name".
        if (auxiliaryDbUserName == null) {
            String defaultUserName = System.getProperty("Auxiliary.Database.user.name");
            auxiliaryDbUserName = getStringProperty("Auxiliary.Database.user.name", defaultUserName);
        }
        return auxiliaryDbUserName;
    }

    /**
     * Returns the auxiliary database user password.
     */
    public String getAuxiliaryDatabaseUserPassword() {
        if (auxiliaryDbUserPassword == null) {
            String defaultPassword = getAuxiliaryDatabaseUserName();
            auxiliaryDbUserPassword = getStringProperty("Auxiliary.Database.user.password", defaultPassword);
        }
        return auxiliaryDbUserPassword;
    }

    /**
     * Returns the auxiliary database server name.
     */
    public String getAuxiliaryDatabaseServerName() {
        if (auxiliaryDbServerName == null) {
            String defaultServerName = System.getProperty("Auxiliary.Database.server.name");
            auxiliaryDbServerName = getStringProperty("Auxiliary.Database.server.name", defaultServerName);
        }
        return auxiliaryDbServerName;
    }

    /**
     * Returns the auxiliary database name.
     */
    public String getAuxiliaryDatabaseName() {
        return auxiliaryDatabaseName;
    }

    /**
     * Builds "server/database/user". For Oracle the middle part is skipped and the literal "null"
     * is appended, e.g. "dbhost/null/app"; a missing server name also shows up as "null".
     */
    private String initServerSessionName() {
        String dbDatabaseName = null;
        if (!isDatabaseOracleDB()) {
            dbDatabaseName = getDatabaseName();
        }
        return new StringBuilder(100)
            .append(getDatabaseServerName())
            .append('/')
            .append(dbDatabaseName)
            .append('/')
            .append(getDatabaseUserName())
            .toString();
    }

    private String initSecondaryServerSessionName() {
        String dbDatabaseName = null;
        if (!isDatabaseOracleDB()) {
            dbDatabaseName = getSecondaryDatabaseName();
        }
        return new StringBuilder(100)
            .append(getSecondaryDatabaseServerName())
            .append('/')
            .append(dbDatabaseName)
            .append('/')
            .append(getSecondaryDatabaseUserName())
            .toString();
    }

    private String initAuxiliaryServerSessionName() {
        String dbDatabaseName = null;
        if (!isDatabaseOracleDB()) {
            dbDatabaseName = getAuxiliaryDatabaseName();
        }
        return new StringBuilder(100)
            .append(getAuxiliaryDatabaseServerName())
            .append('/')
            .append(dbDatabaseName)
            .append('/')
            .append(getAuxiliaryDatabaseUserName())
            .toString();
    }

    /**
     * Returns the database server session name.
     */
    public String getServerSessionName() {
        return serverSessionName;
    }

    /**
     * Returns the secondary database server session name.
     */
    public String getSecondaryServerSessionName() {
        return secondaryServerSessionName;
    }

    /**
     * Returns the auxiliary database server session name.
     */
    public String getAuxiliaryServerSessionName() {
        return auxiliaryServerSessionName;
    }

    public boolean isDatabaseOracleDB() {
        return databaseOracleDB;
    }

    /**
     * Returns the database Type
     */
    public String getDatabaseType() {
        return databaseType;
    }

    /**
     * Returns the name of the JDBC driver class name to used
     */
    public String getDatabaseJDBCDriverClass() {
        return databaseJDBCDriverClass;
    }

    /**
     * Returns the JDBC URL header to use
     */
    public String getDatabaseJDBCURLHeader() {
        return databaseJDBCURLHeader;
    }

    /**
     * Returns the JDBC URL to use
     * The method looks for a system property first
     */
    public String getDatabaseJDBCURL() {
        String jdbcURL = System.getProperty("JDBC.url");
        if (jdbcURL != null) {
            return jdbcURL;
        }

        return getStringProperty("JDBC.url", null);
    }

    /**
     * Indicates if the database logging level is on.
     */
    public boolean isDatabaseLogSQL() {
        return databaseLogSQL;
    }

    /**
     * Toggles the database logging level.
     */
    public void setDatabaseLogSQL(boolean aValue) {
        // Throwable is caught because an active server session may not exist yet; in that case the
        // failure is only logged and runtimeDatabaseLogSQL keeps its old value.
        try {
            if (aValue) {
                LogFactory.getLog(SQLWriterC.class).setLevel(10000);
                PersistenceFactory.getActiveServerSession().setLogLevel(3);
                runtimeDatabaseLogSQL = true;
            } else {
                LogFactory.getLog(SQLWriterC.class).setLevel(30000);
                PersistenceFactory.getActiveServerSession().dontLogMessages();
                runtimeDatabaseLogSQL = false;
            }
        } catch (Throwable e) {
            log.error("PersistenceMBean: error toggling SQL log level", e);
        }
    }

    public boolean isDatabaseBatchWritingEnabled() {
        return getBooleanProperty("TopLink.UseBatchWriting", true);
    }

    public boolean isOptimizeDataConversionEnabled() {
        return getBooleanProperty("TopLink.OptimizeDataConversion", false);
    }

    public boolean isDatabaseCacheAllStatements() {
        return getBooleanProperty("TopLink.CacheAllStatements", false);
    }

    public String getDatabaseSequencePreallocationSize() {
        return getStringProperty("TopLink.SequencePreallocationSize", "500");
    }

    public String getDatabaseReadConnectionPoolMinimum() {
        return getStringProperty("TopLink.ConnectionPool.Read.Min", "2");
    }

    /**
     * Reads the old value before writing it so the JMX notification reports the change. The write
     * pool setters further down send no notification.
     */
    public void setDatabaseReadConnectionPoolMinimum(String aValue) {
        String oldValue = getDatabaseReadConnectionPoolMinimum();
        setStringProperty("TopLink.ConnectionPool.Read.Min", aValue);
        sendAttributeChangeNotification(
            "change minimum database read connection pool size",
            "DatabaseReadConnectionPoolMinimum",
            "String",
            oldValue,
            aValue,
            null);
    }

    public String getDatabaseReadConnectionPoolMaximum() {
        return getStringProperty("TopLink.ConnectionPool.Read.Max", "50");
    }

    public void setDatabaseReadConnectionPoolMaximum(String aValue) {
        String oldValue = getDatabaseReadConnectionPoolMaximum();
        setStringProperty("TopLink.ConnectionPool.Read.Max", aValue);
        sendAttributeChangeNotification(
            "change maximum database read connection pool size",
            "DatabaseReadConnectionPoolMaximum",
            "String",
            oldValue,
            aValue,
            null);
    }

    public String getDatabaseWriteConnectionPoolMaximum() {
        return getStringProperty("TopLink.ConnectionPool.Write.Max", "50");
    }

    public void setDatabaseWriteConnectionPoolMaximum(String aValue) {
        setStringProperty("TopLink.ConnectionPool.Write.Max", aValue);
    }

    public String getDatabaseWriteConnectionPoolMinimum() {
        return getStringProperty("TopLink.ConnectionPool.Write.Min", null);
    }

    public void setDatabaseWriteConnectionPoolMinimum(String aValue) {
        setStringProperty("TopLink.ConnectionPool.Write.Min", aValue);
    }

    /**
     * Set to contain all ORACLE error codes that should not be tested for upon reconnection,
     * and which should be included in the <code>reconnectionCodesWithoutTest</code> property.
     */
    public Set getDatabaseRecoverableErrorCodesWithoutTest() {
        return reconnectionCodesWithoutTest;
    }

    /**
     * Set to contain all ORACLE error codes that should cause a test to see if the connection is
     * still valid after reconnection, and which should be included in the
     * <code>reconnectionCodesWithTest</code> property.
     */
    public Set getDatabaseRecoverableErrorCodesWithTest() {
        return reconnectionCodesWithTest;
    }

    /**
     * Set to contain all ORACLE error codes that should invalidate the connection
     */
    public Set getDatabaseFatalErrorCodes() {
        return fatalErrorCodes;
    }

    /**
     * Reduces a project file path or class name to its bare name, e.g. "a/b/FooProject.xml"
     * becomes "FooProject" and "x.y.FooProject" becomes "FooProject". It throws
     * NullPointerException when the chosen file or class property is unset.
     */
    private String getPersistenceProjectName() {
        String projectName = null;
        if (isPersistenceMappingProjectDeployedAsFile()) {
            projectName = getPersistenceMappingProjectFile();
            int pos = projectName.lastIndexOf('/');
            // The test is pos > 0, so a separator at index 0 is left in place.
            if (pos > 0) {
                projectName = projectName.substring(pos + 1);
            }
            pos = projectName.lastIndexOf('.');
            if (pos > 0) {
                projectName = projectName.substring(0, pos);
            }
        } else {
            projectName = getPersistenceMappingProjectClass();
            int pos = projectName.lastIndexOf('.');
            if (pos > 0) {
                projectName = projectName.substring(pos + 1);
            }
        }
        return projectName;
    }

    /**
     * An explicit property wins; otherwise the name is derived from the project name. The same
     * pattern is used for the sequence, cache policy and amender lookups below.
     */
    public String getDatabaseAliasesConfigurationFile() {
        String confFile = getStringProperty("IDC.Persistence.Database.Aliases.file.name", null);
        if (confFile == null) {
            String projectName = getPersistenceProjectName();
            confFile = "com/galtaren/persistence/project/" + projectName + "DatabaseAliases";
        }
        log.debug("PersistenceMBean: using database alias configuration file " + confFile);
        return confFile;
    }

    public String getDatabaseSequenceConfigurationFile() {
        String confFile = getStringProperty("IDC.Persistence.Database.Sequence.file.name", null);
        if (confFile == null) {
            String projectName = getPersistenceProjectName();
            confFile = "com/galtaren/persistence/project/" + projectName + "DatabaseSequences";
        }
        log.debug("PersistenceMBean: using database sequences configuration file " + confFile);
        return confFile;
    }

    /**
     * Returns the location of the serialized TopLink project file.
     */
    public String getPersistenceMappingProjectFile() {
        return getStringProperty("TopLink.project.file.name", null);
    }

    /**
     * Returns the class name of the persistence mapping project.
     */
    public String getPersistenceMappingProjectClass() {
        return persistenceMappingProjectClass;
    }

    /**
     * Returns <code>true</code> if the TopLink mapping project file is used;
     * <code>false</code> if the project class is used.
     */
    public boolean isPersistenceMappingProjectDeployedAsFile() {
        return persistenceMappingProjectDeployedAsFile;
    }

    /**
     * Returns TopLink Mapping Tool License key for deployment.
     */
    public String getPersistenceMappingLicenseKey() {
        return persistenceMappingLicenseKey;
    }

    //-----------------------------------------------------
    private Boolean persistenceCacheSynchronizationEnabled = null;

    /**
     * This method will return true if not explictly set.
     *
     * @return <code>true</code> if synchronization is enabled for the PersistenceCache.
     */
    public boolean isPersistenceCacheSynchronizationEnabled() {
        // Read once from properties and cached. After that, only the setter changes the value; a
        // property reload does not.
        if (persistenceCacheSynchronizationEnabled == null) {
            boolean result = getBooleanProperty("IDC.Persistence.Cache.Synchronization.Enabled", true);
            if (result) {
                persistenceCacheSynchronizationEnabled = Boolean.TRUE;
            } else {
                persistenceCacheSynchronizationEnabled = Boolean.FALSE;
            }
        }
        return persistenceCacheSynchronizationEnabled;
    }

    /**
     * Sets the cache synchronization state.
     *
     * @param aFlag new value of persistenceCacheSynchronizationEnabled flag
     */
    public void setPersistenceCacheSynchronizationEnabled(boolean aFlag) {
        log.warn("Persistence.setPersistenceCacheSynchronizationEnabled() INFO : setting to " + aFlag);
        if (aFlag) {
            persistenceCacheSynchronizationEnabled = Boolean.TRUE;
        } else {
            persistenceCacheSynchronizationEnabled = Boolean.FALSE;
        }
    }

    //-----------------------------------------------------

    /**
     * Returns <code>true</code> if synchronization is enabled for changes that are on the same VM (default false).
     */
    public boolean isPersistenceCacheSynchronizationEnabledOnSameVM() {
        return persistenceCacheSynchronizationEnabledOnSameVM;
    }

    /**
     * Returns the mode for publishing cache changes
     */
    public String getPersistenceCachePublishMode() {
        return getStringProperty("IDC.Persistence.Cache.Publish.Mode", "none");
    }

    /**
     * Returns <code>true</code> if publishing of cache changes is set to none.
     */
    public boolean isPersistenceCachePublishNone() {
        return "none".equalsIgnoreCase(getPersistenceCachePublishMode());
    }

    /**
     * Returns <code>true</code> if publishing of cache changes is set to all.
     */
    public boolean isPersistenceCachePublishAll() {
        return "all".equalsIgnoreCase(getPersistenceCachePublishMode());
    }

    /**
     * Returns <code>true</code> if publishing of cache changes is set to read-only.
     */
    public boolean isPersistenceCachePublishReadOnly() {
        return "read-only".equalsIgnoreCase(getPersistenceCachePublishMode());
    }

    /**
         * Returns the mode for subscribing to cache changes
     */
    public String getPersistenceCacheSubscribeMode() {
        return persistenceCacheSubscribeMode;
    }

    /**
     * Returns <code>true</code> if subscribing to cache changes is set to none.
     */
    public boolean isPersistenceCacheSubscribeNone() {
        return "none".equalsIgnoreCase(getPersistenceCacheSubscribeMode());
    }

    /**
     * Returns <code>true</code> if subscribing to cache changes is set to all.
     */
    public boolean isPersistenceCacheSubscribeAll() {
        return "all".equalsIgnoreCase(getPersistenceCacheSubscribeMode());
    }

    /**
     * Returns <code>true</code> if subscribing to cache changes is set to read-only.
     */
    public boolean isPersistenceCacheSubscribeReadOnly() {
        return "read-only".equalsIgnoreCase(getPersistenceCacheSubscribeMode());
    }
    
    public boolean isPersistenceCacheEnableDataPreload() {
        return getBooleanProperty("IDC.Persistence.Cache.EnableDataPreload", true);
    }    

    /**
     * @return true if the <code>PersistenceStartup</code> class has completed
     * preloading the static data into the cache on the server side
     */
    public boolean isPersistenceCacheDataPreloaded() {
        return isDataPreloaded;
    }

    /**
     * Called by the code that preloaded the static data into the cache, e.g.
     * <code>PersistenceStartup</code>.
     * 
     * @param flag true if the data has been loaded into the persistent cache, default is false;
     */
    public void setPersistenceCacheDataPreloaded(boolean flag) {
        isDataPreloaded = flag;
    }

    /**
     * Returns the list of groups allowed to update reference data.
     */
    public String[] getPersistenceReferenceDataUpdatePermissions() {
        return getArrayProperty("Idc.ReferenceData.update", "AdminMU");
    }

    /**
     * Returns the enabling flag for reference data read-only policy.
     */
    public boolean isPersistenceReferenceDataReadOnlyPolicyEnabled() {
        return getBooleanProperty("Idc.ReferenceData.EnableReadOnlyPolicy", false);
    }

    /**
     * Returns true if the database is using an external connection pool.
     */
    public boolean isPersistenceUsingExternalConnectionPool() {
        return getBooleanProperty("TopLink.ConnectionPool.External", false);
    }

    /**
     * Returns the setting of the alpha/delta join optimizer applied to SQL queries.
     *
     * @return an integer.
     */

    public int getSQLAlphaDeltaJoinOptimizer() {
        return getIntProperty("IDC.Persistence.SQLAlphaDeltaJoinOptimizer", 1);
    }

    public int getSQLIndexCacheOptimizer() {
        return getIntProperty("IDC.Persistence.SQLIndexCacheOptimizer", -1);
    }

    /**
         * Returns the mode for triggering refreshAttribute/refreshObject calls on read with update lock
     */
    public boolean isPersistenceCacheDebugRefreshObjectOnRead() {
        return getBooleanProperty("Debug.ReadRefreshObject", false);
    }

    /**
         * Returns the mode for triggering refreshAttribute/refreshObject calls on write after commit
     */
    public boolean isPersistenceCacheDebugRefreshObjectOnWrite() {
        return getBooleanProperty("Debug.WriteRefreshObject", false);
    }

    public boolean isPersistenceShowStackTrace() {
        return getBooleanProperty("IDC.Log.ShowStackTrace", false);
    }

    public boolean isPersistenceShowCloning() {
        return getBooleanProperty("IDC.Log.ShowCloning", false);
    }

    public boolean isPersistenceShowUpdate() {
        return getBooleanProperty("IDC.Log.ShowUpdates", false);
    }

    /**
     * Initialize the dealing transaction classes types.
     * The classes are loaded from the property IDC.Dealing.Transaction.Classes
     * The classes in this property must either be
     * transaction root classes or transaction child classes.
     */
    private Collection<Class> initDealingClasses() {

        String[] dealingClassStr =
            IdcUtilC.getSubstring(
                getStringProperty(
                    "IDC.Dealing.Transaction.Classes",
                    "com.galtaren.finance.dealing.RequestC, com.galtaren.finance.trade.TradeC,"
                        + "com.galtaren.finance.trade.TradeLegC,com.galtaren.finance.trade.CptyTradeC,"
                        + "com.galtaren.finance.dealing.QuoteC,com.galtaren.finance.dealing.DealingPriceC,"
                        + "com.galtaren.finance.dealing.DealingPriceElementC,"
                        + "com.galtaren.finance.dealing.RequestExternalSystemIdC,"
                        + "com.galtaren.finance.trade.TradeExternalSystemIdC,"
                        + "com.galtaren.finance.dealing.QuoteExternalSystemIdC,"
                        + "com.galtaren.finance.trade.TradeCustomFieldC,"
                        + "com.galtaren.finance.dealing.RequestCustomFieldC,"
                        + "com.galtaren.finance.creditLimit.FXCreditUtilizationEventC,"
                        + "com.galtaren.finance.creditLimit.CreditLimitWorkflowStateC,"
                        + "com.galtaren.finance.fx.FXCoverRateC,"
                        + "com.galtaren.finance.dealing.OrderC,"
                        + "com.galtaren.finance.dealing.DealRequestC,"
                        + "com.galtaren.finance.dealing.DealC,"
                        + "com.galtaren.message.client.ClientMessageC,"),
                ",");
        String className = "";
        Collection<Class> dealingTxnClasses = new ArrayList<Class>(dealingClassStr.length);
        // Each name is loaded on its own, so a name that fails to load is logged and skipped;
        // the classes after it are still added.
        for (int i = 0; i < dealingClassStr.length; i++) {
            try {
                // The default list ends in a comma, so how IdcUtilC.getSubstring treats the
                // trailing empty token decides whether Class.forName sees "".
                className = dealingClassStr[i];
                Class aClass = Class.forName(className);
                dealingTxnClasses.add(aClass);
            } catch (ClassNotFoundException e) {
                log.error("Persistence.initDealingClasses: cannot load dealing class " + className, e);
            }
        }

        return dealingTxnClasses;
    }

    /**
     * Returns the collection of dealing idc transaction classes
     */
    public Collection<Class> getDealingTransactionClasses() {
        return dealingTransactionClasses;
    }

    /**
     * Returns true if this transaction is a dealing transaction
     * @param aClass The transaction class.
     */
    public boolean isDealingTxnClass(Class aClass) {
        // Matches subclasses as well as exact classes. Throws NullPointerException if called
        // before loadProperties has filled the list.
        for (Class dealingClass : dealingTransactionClasses) {
            if (dealingClass.isAssignableFrom(aClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return An integer that indicates by how much we should offset the
     * TBD times for NEW transaction objects.
     */
    public int getNewObjectTBDOffset() {
        return getIntProperty("IDC.Log.Timing.TBDOffset", 0);
    }

    /**
     *
     * @return boolean Return true if we want to execute time the Persistence Queries executed on the Server DB.
     */
    public boolean isPersistenceProfilingEnabled() {
        return getBooleanProperty("IDC.Persistence.ProfileSQL", false);
    }

    public boolean isPersistenceStackTraceForQueryEnabled() {
        return getBooleanProperty("IDC.Persistence.Query.ShowStackTrace", false);
    }

    public boolean isPersistenceCustomFieldSerializedBlobSupportEnabled() {
        return false;
    }

    /**
     * @return the flag whether the database notification is enabled (default is true).
     */

    private Boolean persistenceNotificationEnabled = null;
    public boolean isPersistenceNotificationEnabled() {
        // Same caching rule: a reload does not change the value once it has been read or set.
        if (persistenceNotificationEnabled == null) {
            boolean result = getBooleanProperty("IDC.Persistence.Notification.Enabled", true);
            if (result) {
                persistenceNotificationEnabled = Boolean.TRUE;
            } else {
                persistenceNotificationEnabled = Boolean.FALSE;
            }
        }
        return persistenceNotificationEnabled;

    }

    /**
     * Allows modifying the  flag-driven behavior of database notification listener.
     *
     * @param aFlag new value of the persistence notification enabled flag
     */

    public void setPersistenceNotificationEnabled(boolean aFlag) {
        if (aFlag) {
            persistenceNotificationEnabled = Boolean.TRUE;
        } else {
            persistenceNotificationEnabled = Boolean.FALSE;
        }
    }

    public long getPersistenceNotificationCleanupInterval() {
        long interval = getLongProperty("IDC.Persistence.Notification.CleanupInterval", 30000L);
        return interval;
    }
    /**
     * @return the transactional JMS state.
     */
    private boolean persistenceTransactionalJMSEnabled = true;
    public boolean isPersistenceTransactionalJMSEnabled() {
        return persistenceTransactionalJMSEnabled;
    }

    /**
     * Sets the transactional JMS state.
     *
     * @param aFlag new value of the flag
     */

    public void setPersistenceTransactionalJMSEnabled(boolean aFlag) {
        persistenceTransactionalJMSEnabled = aFlag;
    }

    private boolean persistenceTransactionalExpirationEnabled = true;
    public boolean isPersistenceTransactionalExpirationEnabled() {
        return persistenceTransactionalExpirationEnabled;
    }

    /**
     * Sets the transactional expiration state.
     *
     * @param aFlag new value of the flag
     */

    public void setPersistenceTransactionalExpirationEnabled(boolean aFlag) {
        persistenceTransactionalExpirationEnabled = aFlag;
    }

    public String getPersistenceCachePolicyConfigurationFile() {
        String confFile = getStringProperty("IDC.Persistence.CachePolicy.file.name", null);
        if (confFile == null) {
            String projectName = getPersistenceProjectName();
            confFile = "com/galtaren/persistence/project/" + projectName + "CachePolicy.properties";
        }
        log.debug("PersistenceMBean: using persistence cache policy configuration file " + confFile);
        return confFile;
    }

    public String getPersistenceMappingAmenderClassname() {
        String className = getStringProperty("IDC.Persistence.MappingAmender.class.name", null);
        if (className == null) {
            String projectName = getPersistenceProjectName();
            className = "com.galtaren.persistence.project." + projectName + "MappingAmenderC";
        }
        log.debug("PersistenceMBean: using persistence mapping amender class " + className);
        return className;
    }

    public String getPersistenceInsertAmenderClassname() {
        String className = getStringProperty("IDC.Persistence.InsertAmender.class.name", null);
        if (className == null) {
            String projectName = getPersistenceProjectName();
            className = "com.galtaren.persistence.project." + projectName + "InsertAmenderC";
        }
        log.debug("PersistenceMBean: using persistence insert amender class " + className);
        return className;
    }


    private Boolean persistenceReadOnlyMode = null;
    public boolean isPersistenceReadOnlyMode() {
        // Same caching rule: the property is consulted only until the first read or set.
        if (persistenceReadOnlyMode == null) {
            boolean result = getBooleanProperty("IDC.Persistence.ReadOnlyMode", false);
            if (result) {
                persistenceReadOnlyMode = Boolean.TRUE;
            } else {
                persistenceReadOnlyMode = Boolean.FALSE;
            }
        }
        return persistenceReadOnlyMode;
    }

    public void setPersistenceReadOnlyMode(boolean aFlag) {
        if (aFlag) {
            persistenceReadOnlyMode = Boolean.TRUE;
        } else {
            persistenceReadOnlyMode = Boolean.FALSE;
        }
    }


    public int getBusinessEventsManagerCacheSize() {
        return getIntProperty("IDC.BusinessEventsManager.CacheSize", 10000);
    }

    public int getTransactionIsolationLevel() {
        return getIntProperty("IDC.JDBC.OracleTransactionIsolation.Level", 0);
    }

    public boolean isRemarksReportingEnabled() {
        return getBooleanProperty("IDC.JDBC.OracleRemarksReporting.Enabled", false);
    }

    public int getStmtCacheSize() {
        return getIntProperty("IDC.JDBC.OracleStatement.CacheSize", 1);
    }

    public int getDefaultPrefetchRowSize() {
        return getIntProperty("IDC.JDBC.OracleDefaultPrefetch.RowSize", 1);
    }


    private String transactionIdPrefix = "";
    /**
     * Returns the prefix to use for server instance
     */
    public String getTransactionIdPrefix() {
        // Compares references, not contents: only the initial "" literal triggers the lookup. If
        // the property is absent the field becomes null and the lookup is repeated on every later
        // call; once a value is found it is cached and never re-read.
        if (transactionIdPrefix == "") {
            transactionIdPrefix = getStringProperty("IDC.TransactionId.Prefix", null);
        }
        return transactionIdPrefix;
    }

    /**
         * Returns the prefix to use from a specified channel
    */
    public String getTransactionIdPrefix(String channel) {
        // A channel-specific prefix overrides the server-wide one, e.g. channel "X" reads
        // "IDC.TransactionId.Prefix.X".
        return getStringProperty("IDC.TransactionId.Prefix."+channel, getTransactionIdPrefix());
    }

    /**
     * Returns the collection of market data sets that should be preloaded.
     */
    public Collection<String> getPreloadedMarketDataSets() {
        return preloadedMarketDataSets;
    }

    // For the convenience of test
    protected Collection<String> initPreloadedMarketDataSets() {
        // Returns null, not an empty collection, when the property is absent, so callers of the
        // getter must handle null.
        String mdsProp = getStringProperty("IDC.PRELOADED.MARKETDATASET.LIST", null);
        if (mdsProp != null) {
            return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(mdsProp, ","));
        }
        return null;
    }

    /**
     * Returns a collection of unique constraints that the user allows.
     */
    public Collection<String> getIgnoredUniqueConstraints() {
        return validUniqueConstraints;
    }
    //For the convenience of test
    protected Collection<String> initUniqueConstraints() {
        // Returns null when the property is absent; this value backs getIgnoredUniqueConstraints.
        String uniqueConstraints = getStringProperty("IDC.VALID.UNIQUE.CONSTRAINTS", null);
        if (uniqueConstraints != null) {
            return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(uniqueConstraints, ","));
        }
        return null;
    }

    /**
     * Returns true if properties can ever be loaded/reloaded from the database.
     */
    protected boolean shouldReadPropertiesFromDB() {
        return false;
    }

    /**
     * For debug purposes.
     *
     */
    public static void main(String[] args) {
        // Calls getters that derive file names, which go through getPersistenceProjectName and
        // need the project properties to be set.
        PersistenceMBean mbean = new Persistence();
        mbean.getPersistenceCachePolicyConfigurationFile();
        mbean.getDatabaseAliasesConfigurationFile();
        mbean.getDatabaseSequenceConfigurationFile();
        mbean.printProperties();
    }

    /**
     * Adds parsed codes to the existing sets instead of replacing them, so on reload a code
     * removed from a property stays in its set until the process restarts. The sets are TreeSets,
     * so duplicates collapse and iteration is in ascending numeric order.
     */
    private void reInitializeOracleErrorCodes() {


        //fatal error codes
        if (this.fatalErrorCodes == null) {
            this.fatalErrorCodes = new TreeSet<Integer>();
        }

        String[] codes =
            getArrayProperty(
                "IDC.Persistence.Database.Fatal.Error.Codes",
                "");

        for (int i = 0; i < codes.length; i++) {
            // Each entry must parse as a decimal integer; a non-numeric entry throws
            // NumberFormatException, which aborts loadProperties and leaves the later sets
            // unfilled.
            Integer code = new Integer(codes[i]);
            this.fatalErrorCodes.add(code);
        }

        //reconnection codes with test

        if (this.reconnectionCodesWithTest == null) {
            this.reconnectionCodesWithTest = new TreeSet<Integer>();
        }


        String[] codes1 =
            getArrayProperty(
                "IDC.Persistence.Database.ReconnectionCodesWithTest",
                 "");

        for (int i = 0; i < codes1.length; i++) {
            Integer code = new Integer(codes1[i]);
            this.reconnectionCodesWithTest.add(code);
        }



        //reconnection codes without test
        if (this.reconnectionCodesWithoutTest == null) {
            this.reconnectionCodesWithoutTest = new TreeSet<Integer>();
        }



        String[] codes2 =
            getArrayProperty(
                "IDC.Persistence.Database.ReconnectionCodesWithoutTest",
                "");

        for (int i = 0; i < codes2.length; i++) {
            Integer code = new Integer(codes2[i]);
            this.reconnectionCodesWithoutTest.add(code);
        }



    }

    /**
     * Returns the number of connections in the read connection pool used by the secondary database
     */
    public String getSecondaryDatabaseReadConnectionPoolMinimum() {
        return getStringProperty("TopLink.SecondaryConnectionPool.Read.Min", "1");
    }

    public void setSecondaryDatabaseReadConnectionPoolMinimum(String aValue) {
        String oldValue = getSecondaryDatabaseReadConnectionPoolMinimum();
        setStringProperty("TopLink.SecondaryConnectionPool.Read.Min", aValue);
        sendAttributeChangeNotification(
            "change minimum secondary database read connection pool size",
            "SecondaryDatabaseReadConnectionPoolMinimum",
            "String",
            oldValue,
            aValue,
            null);
    }

    public String getSecondaryDatabaseReadConnectionPoolMaximum() {
        return getStringProperty("TopLink.SecondaryConnectionPool.Read.Max", "5");
    }

    public void setSecondaryDatabaseReadConnectionPoolMaximum(String aValue) {
        String oldValue = getSecondaryDatabaseReadConnectionPoolMaximum();
        setStringProperty("TopLink.SecondaryConnectionPool.Read.Max", aValue);
        sendAttributeChangeNotification(
            "change maximum secondary database read connection pool size",
            "SecondaryDatabaseReadConnectionPoolMaximum",
            "String",
            oldValue,
            aValue,
            null);
    }

    public String getSecondaryDatabaseWriteConnectionPoolMaximum() {
        return getStringProperty("TopLink.SecondaryConnectionPool.Write.Max", "1");
    }

    public void setSecondaryDatabaseWriteConnectionPoolMaximum(String aValue) {
        setStringProperty("TopLink.SecondaryConnectionPool.Write.Max", aValue);
    }

    public String getAuxiliaryDatabaseReadConnectionPoolMinimum() {
        return getStringProperty("TopLink.AuxiliaryConnectionPool.Read.Min", "1");
    }

    public void setAuxiliaryDatabaseReadConnectionPoolMinimum(String aValue) {
        String oldValue = getAuxiliaryDatabaseReadConnectionPoolMinimum();
        setStringProperty("TopLink.AuxiliaryConnectionPool.Read.Min", aValue);
        sendAttributeChangeNotification(
            "change minimum auxiliary database read connection pool size",
            "AuxiliaryDatabaseReadConnectionPoolMinimum",
            "String",
            oldValue,
            aValue,
            null);
    }

    public String getAuxiliaryDatabaseReadConnectionPoolMaximum() {
        return getStringProperty("TopLink.AuxiliaryConnectionPool.Read.Max", "20");
    }

    public void setAuxiliaryDatabaseReadConnectionPoolMaximum(String aValue) {
        String oldValue = getAuxiliaryDatabaseReadConnectionPoolMaximum();
        setStringProperty("TopLink.AuxiliaryConnectionPool.Read.Max", aValue);
        sendAttributeChangeNotification(
            "change maximum auxiliary database read connection pool size",
            "AuxiliaryDatabaseReadConnectionPoolMaximum",
            "String",
            oldValue,
            aValue,
            null);
    }

    public String getAuxiliaryDatabaseWriteConnectionPoolMaximum() {
        return getStringProperty("TopLink.AuxiliaryConnectionPool.Write.Max", "1");
    }

    public void setAuxiliaryDatabaseWriteConnectionPoolMaximum(String aValue) {
        setStringProperty("TopLink.AuxiliaryConnectionPool.Write.Max", aValue);
    }

    /**
     * Returns the maximum number of logging sql statements.
     */
    public int getLogSqlMruCache() {
        return logSqlMruCache;
    }

    /**
     * @return TOPLINK.DEFAULT.DEBUG_LEVEL value previously stored
     */
    public boolean isToplinkLogDefaultDebuglevel() {
        return toplinkLogDefaultDebuglevel;
    }

    /**
     * @param defaultDebuglevel sets the stored TOPLINK.DEFAULT.DEBUG_LEVEL value
     */
    public void setToplinkLogDefaultDebuglevel(boolean defaultDebuglevel) {
        toplinkLogDefaultDebuglevel = defaultDebuglevel;
    }

    /**
     * @return the SQL logging state last applied by setDatabaseLogSQL
     */
    public boolean isRuntimeDatabaseLogLevel() {
        return runtimeDatabaseLogSQL;
    }

    @Override
    public String getMongoDBSchemaName() {
        return mongoDBSchemaName;
    }

    @Override
    public String getMongoDBQuoteCollectionName() {
        return mongoDBQuoteCollectionName;
    }

    @Override
    public String getMongoDBStreamCollectionName() {
        return mongoDBStreamCollectionName;
    }

    @Override
    public String getMongoDBCollectionWriteConcern() {
        return mongoDBCollectionWriteConcern;
    }
    
    @Override
    public int getCollectionQueueSize() {
        return collectionQueueSize;
    }

}
