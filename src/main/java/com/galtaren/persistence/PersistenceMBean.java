package com.galtaren.persistence;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface PersistenceMBean extends IdcMBean
{
  /**
   * Property key for the codes that getDatabaseFatalErrorCodes returns.
   */
  String DATABASE_FATAL_ERROR_CODES = "IDC.Persistence.Database.Fatal.Error.Codes";
  /**
   * Property key for the error codes that cause a reconnect only after a validation test passes.
   */
  String DATABASE_Recoverable_Codes_WithTest = "IDC.Persistence.Database.ReconnectionCodesWithTest";
  /**
   * Property key for the error codes that cause a reconnect with no validation test.
   */
  String DATABASE_Recoverable_Codes_Without_Test = "IDC.Persistence.Database.ReconnectionCodesWithoutTest";
  /**
   * Property keys for the secondary and auxiliary pool sizes; there is no write-minimum key for
   * either.
   */
  String TOPLINK_SECONDARY_CONNECTION_POOL_READ_MIN = "TopLink.SecondaryConnectionPool.Read.Min";
  String TOPLINK_SECONDARY_CONNECTION_POOL_READ_MAX = "TopLink.SecondaryConnectionPool.Read.Max";
  String TOPLINK_SECONDARY_CONNECTION_POOL_WRITE_MAX = "TopLink.SecondaryConnectionPool.Write.Max";
  String TOPLINK_AUXILIARY_CONNECTION_POOL_READ_MIN = "TopLink.AuxiliaryConnectionPool.Read.Min";
  String TOPLINK_AUXILIARY_CONNECTION_POOL_READ_MAX = "TopLink.AuxiliaryConnectionPool.Read.Max";
  String TOPLINK_AUXILIARY_CONNECTION_POOL_WRITE_MAX = "TopLink.AuxiliaryConnectionPool.Write.Max";
  /**
   * Property key backing getLogSqlMruCache.
   */
  String TOPLINK_LOG_SQL_MRU_CACHE = "Toplink.LogSQL.MRUCache";
  String TOPLINK_DEFUALT_DEBUG_LEVEL = "TOPLINK.DEFAULT.DEBUG_LEVEL";
  String TOPLINK_LEVEL ="TopLink.log.sql";

  /**
   * Property key for getMongoDBServerAddress, which returns a list.
   */
  String MONGODB_DATABASE_SERVER_ADDRESS =  "MongoDB.Database.server.addr";
  String MONGODB_SCHEMANAME = "MongoDB.Schema.name";
  /**
   * The key names map to rfsrequest and rfsstream, which are read through
   * getMongoDBQuoteCollectionName and getMongoDBStreamCollectionName.
   */
  String MONGODB_COLLECTION_QUOTE_NAME = "MongoDB.collection.rfsrequest.name";
  String MONGODB_COLLECTION_STREAM_NAME = "MongoDB.collection.rfsstream.name";
  String MONGODB_COLLECTION_WRITE_CONCERN = "MongoDB.Collection.write.concern";
  String MONGODB_COLLECTION_QUEUE_SIZE = "MongoDB.Collection.Queue.size";

  public String getDatabaseUserName();
  public String getDatabaseUserPassword();        
  public String getDatabaseServerName();
  public String getDatabaseName();        
  
  public String getSecondaryDatabaseUserName();
  public String getSecondaryDatabaseUserPassword();        
  public String getSecondaryDatabaseServerName();
  public String getSecondaryDatabaseName();        

  public String getAuxiliaryDatabaseUserName();
  public String getAuxiliaryDatabaseUserPassword();        
  public String getAuxiliaryDatabaseServerName();
  public String getAuxiliaryDatabaseName();

  public boolean isDatabaseOracleDB();

  public String getServerSessionName();
  public String getSecondaryServerSessionName();
  public String getAuxiliaryServerSessionName();
  
  public String getDatabaseType();
  public String getDatabaseJDBCDriverClass();
  public String getDatabaseJDBCURLHeader();
  public String getDatabaseJDBCURL();
  public boolean isDatabaseBatchWritingEnabled();
  public boolean isOptimizeDataConversionEnabled();
  public boolean isDatabaseCacheAllStatements();
  public String getDatabaseSequencePreallocationSize();

  /**
   * Pool sizes are kept as strings, so callers must parse them and deal with non-numeric values.
   */
  public String getDatabaseReadConnectionPoolMinimum();
  public void setDatabaseReadConnectionPoolMinimum( String minConnections );
  public String getDatabaseReadConnectionPoolMaximum();
  public void setDatabaseReadConnectionPoolMaximum( String maxConnections );
  public String getDatabaseWriteConnectionPoolMaximum();
  public void setDatabaseWriteConnectionPoolMaximum( String maxConnections );
  public String getDatabaseWriteConnectionPoolMinimum();
  public void setDatabaseWriteConnectionPoolMinimum( String minConnections );
  public boolean isDatabaseLogSQL();
  public void setDatabaseLogSQL(boolean logSQL);
  /**
   * Set of production time recoverable database error codes
   * for which we will disconnect and reconnect only 
   * on receipt of an error code, with no connection validation test.
   */
  public Set getDatabaseRecoverableErrorCodesWithoutTest();

  public String getDatabaseAliasesConfigurationFile();
  public String getDatabaseSequenceConfigurationFile();
  
  /**
   * Set of production time recoverable database error codes
   * for which we will disconnect and reconnect only 
   * after a connection validation test.
   */
  public Set getDatabaseRecoverableErrorCodesWithTest();
    
  public boolean isPersistenceProfilingEnabled();
  public boolean isPersistenceStackTraceForQueryEnabled();
  public boolean isPersistenceMappingProjectDeployedAsFile();
  public String getPersistenceMappingProjectFile();
  public String getPersistenceMappingProjectClass();
  public String getPersistenceMappingLicenseKey(); 
  public boolean isPersistenceCacheSynchronizationEnabled();
  public void setPersistenceCacheSynchronizationEnabled( boolean flag );
  public boolean isPersistenceCacheSynchronizationEnabledOnSameVM();
  public boolean isPersistenceCachePublishNone();
  public boolean isPersistenceCachePublishAll();
  public boolean isPersistenceCachePublishReadOnly();
  public boolean isPersistenceCacheSubscribeNone();
  public boolean isPersistenceCacheSubscribeAll();
  public boolean isPersistenceCacheSubscribeReadOnly();
  public boolean isPersistenceCacheEnableDataPreload();
  public boolean isPersistenceCacheDataPreloaded();
  public void setPersistenceCacheDataPreloaded(boolean preloaded);
  public String[] getPersistenceReferenceDataUpdatePermissions();
  public boolean isPersistenceReferenceDataReadOnlyPolicyEnabled();
  public boolean isPersistenceCustomFieldSerializedBlobSupportEnabled();
  public boolean isPersistenceUsingExternalConnectionPool();    
  public boolean isPersistenceCacheDebugRefreshObjectOnRead();
  public boolean isPersistenceCacheDebugRefreshObjectOnWrite();  
  public boolean isPersistenceShowStackTrace();
  public boolean isPersistenceShowCloning();
  public boolean isPersistenceShowUpdate();
  public Collection<Class> getDealingTransactionClasses();
  public boolean isDealingTxnClass(Class c);
  /**
   * An int offset applied to new objects; its meaning is defined by the implementation.
   */
  public int getNewObjectTBDOffset();
  
  /**
   * Return whether persistence notifications are enabled.
   */
  public boolean isPersistenceNotificationEnabled();
  
  // enables/disables persistence notification, runtime settable
  public void setPersistenceNotificationEnabled( boolean flag );
  
  /**
   * The interval between cleanups of persistence notifications in the primary server session.
   * @return the cleanup interval, or zero if this should not happen.
   */
  public long getPersistenceNotificationCleanupInterval();
  
  /**
   * Return whether persistence transactional JMS is enabled.
   *
   * @return flag whether persistence transactional JMS is enabled.
   */
  public boolean isPersistenceTransactionalJMSEnabled();

  /**
   * Enable persistence transactional JMS.
   *
   * @param flag true to enable persistence transactional JMS.
   */
  public void setPersistenceTransactionalJMSEnabled( boolean flag );

  /**
   * Return whether persistence transactional expiration is enabled
   * @return flag whether persistence transactional expiration is enabled.
   */
  public boolean isPersistenceTransactionalExpirationEnabled();

  /**
   * Enable persistence transactional expiration.
   *
   * @param flag true to enable persistence transactional expiration.
   */
  public void setPersistenceTransactionalExpirationEnabled( boolean flag );
  
  public String getPersistenceCachePolicyConfigurationFile();
  public String getPersistenceMappingAmenderClassname();
  public String getPersistenceInsertAmenderClassname();
  public boolean isPersistenceReadOnlyMode();
  public void setPersistenceReadOnlyMode( boolean flag );
  /**
   * Optimizer settings returned as ints; the meaning of each value belongs to the implementation.
   */
  public int getSQLAlphaDeltaJoinOptimizer();
  public int getSQLIndexCacheOptimizer();
  public int getBusinessEventsManagerCacheSize();
  public boolean isRemarksReportingEnabled();
  
  /**
   * 
   * @return the size of the prepared statement cache.
   */
  public int getStmtCacheSize();
  /**
   * The default prefetch row size if not specified on the query.
   * @return the default prefetch row size or 0 if unspecified.
   */
  public int getDefaultPrefetchRowSize();
  
  /**
   * 
   * @return the transaction isolation level.
   */
  public int getTransactionIsolationLevel();
  
  /**
   * 
   * @return The prefix for Ids that are converted back to transaction Ids.
   */
  public String getTransactionIdPrefix();

  /**
   * Useful if the prefix has multiple values and we want to find which one is the owner of this id.
   * @param id the id whose prefix is looked up
   */
  public String getTransactionIdPrefix( String id );
  
  /**
   * The known data set/instance names to preload into the cache.
   * @return the known data set/instance names to preload into the cache.
   */
  public Collection<String> getPreloadedMarketDataSets();


  /**
   * Database error codes treated as fatal, loaded from the DATABASE_FATAL_ERROR_CODES key.
   */
  public Set getDatabaseFatalErrorCodes();
  
  /**
   * Get the names of the unique constraints to ignore for matching exception strings in the server log.
   * @return the names of the unique constraints to ignore for matching exception strings in the server log.
   */
  public Collection<String> getIgnoredUniqueConstraints();
  
  /**
   * Pool limits for the secondary and auxiliary sessions; unlike the primary pool they have no
   * write minimum.
   */
  public String getSecondaryDatabaseReadConnectionPoolMinimum();
  public void setSecondaryDatabaseReadConnectionPoolMinimum( String minConnections );
  public String getSecondaryDatabaseReadConnectionPoolMaximum();
  public void setSecondaryDatabaseReadConnectionPoolMaximum( String maxConnections );
  public String getSecondaryDatabaseWriteConnectionPoolMaximum();
  public void setSecondaryDatabaseWriteConnectionPoolMaximum( String maxConnections );
  public String getAuxiliaryDatabaseReadConnectionPoolMinimum();
  public void setAuxiliaryDatabaseReadConnectionPoolMinimum( String minConnections );
  public String getAuxiliaryDatabaseReadConnectionPoolMaximum();
  public void setAuxiliaryDatabaseReadConnectionPoolMaximum( String maxConnections );
  public String getAuxiliaryDatabaseWriteConnectionPoolMaximum();
  public void setAuxiliaryDatabaseWriteConnectionPoolMaximum( String maxConnections );

  public int getLogSqlMruCache();
  public boolean isToplinkLogDefaultDebuglevel();
  public void setToplinkLogDefaultDebuglevel(boolean logDebuglevel);
  public boolean isRuntimeDatabaseLogLevel();
  /**
   * These apply or reload configuration values; how they differ is up to the implementation.
   */
  public void updateStaticProperties();
  public void loadProperties();  
  /**
   * MongoDB settings read from the MONGODB_* keys above.
   */
  List<String> getMongoDBServerAddress();
  String getMongoDBSchemaName();
  String getMongoDBQuoteCollectionName();
  String getMongoDBStreamCollectionName();
  String getMongoDBCollectionWriteConcern();
  int getCollectionQueueSize();
  /**
   * Comma-separated class names with a space after the first comma and a trailing comma, so any
   * parser must trim each name and skip empty entries.
   */
  public static final String DEFAULT_DEALING_TRANSACTION_CLASSES =
	  "com.galtaren.finance.dealing.RequestC, " +
	  "com.galtaren.finance.trade.TradeC," +
	  "com.galtaren.finance.trade.TradeLegC," +
	  "com.galtaren.finance.trade.CptyTradeC," +
	  "com.galtaren.finance.dealing.QuoteC,"+
	  "com.galtaren.finance.dealing.DealingPriceC,"+
	  "com.galtaren.finance.dealing.DealingPriceElementC,"+
	  "com.galtaren.finance.dealing.RequestExternalSystemIdC,"+
	  "com.galtaren.finance.trade.TradeExternalSystemIdC,"+
	  "com.galtaren.finance.dealing.QuoteExternalSystemIdC,"+
	  "com.galtaren.finance.trade.TradeCustomFieldC,"+
	  "com.galtaren.finance.dealing.RequestCustomFieldC,"+
	  "com.galtaren.finance.creditLimit.FXCreditUtilizationEventC,"+
	  "com.galtaren.finance.creditLimit.CreditLimitWorkflowStateC,"+
	  "com.galtaren.finance.fx.FXCoverRateC,"+
	  "com.galtaren.finance.dealing.OrderC,"+
	  "com.galtaren.finance.dealing.DealRequestC,"+
	  "com.galtaren.finance.dealing.DealC,"+
	  "com.galtaren.message.client.ClientMessageC,";
  
}
