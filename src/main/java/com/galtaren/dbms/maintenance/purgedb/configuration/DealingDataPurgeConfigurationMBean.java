package com.galtaren.dbms.maintenance.purgedb.configuration;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.time.DatePeriod;

import java.util.Collection;

/**
 * This interface defines the major parameters which control Dealing data purge
 * functionalities
 * 
 * Property Name : IDC.DEALING.DATA.PURGE.ENABLED Property Value : true|false
 * Turns the Dealing Data purge on or off. Default is false.
 * 
 * Property Name : IDC.DEALING.DATA.PURGE.KEEP.PERIOD Property Value : a date period.
 *    Default value is 1Y. 
 * 
 * Property Name : IDC.DEALING.DATA.PURGE.COMMIT.BATCH.SIZE.{CLASS_NAME}
 * Property Value : the number of objects to be processed in a single commit. Default value is 200.
 * 
 * Property Name : IDC.DEALING.DATA.PURGE.FK.CONSTRAINTS
 * 
 * Comma separated list of the tables that have a foreign key constraint to the IDC.DEALINGS table.
 * 
 */
public interface DealingDataPurgeConfigurationMBean extends IdcMBean{

	public static final String DEALING_DATA_PURGE_ENABLED = 
		"IDC.DEALING.DATA.PURGE.ENABLED";
	
	public static final String DEALING_DATA_PURGE_KEEP_PERIOD = 
		"IDC.DEALING.DATA.PURGE.KEEP.PERIOD";
	
	/**
	 * Used both for the dealing keep period and as the fallback for the audit keep period.
	 */
	public static final String DEALING_DATA_PURGE_KEEP_PERIOD_DEFAULT = "1Y";
	
	public static final String DEALING_DATA_PURGE_COMMIT_BATCH_SIZE_PREFIX = 
		"IDC.DEALING.DATA.PURGE.COMMIT.BATCH.SIZE.";
	
	/**
	 * Applies to any class that has no batch size property of its own.
	 */
	public static final int DEALING_DATA_PURGE_COMMIT_BATCH_SIZE_DEFAULT = 200;
	
	public static final String DEALING_DATA_PURGE_FK_CONSTRAINTS = 
		"IDC.DEALING.DATA.PURGE.FK.CONSTRAINTS";

    /**
     * Followed by the dealing class name; a missing key means the class is purged.
     */
    public static final String DEALING_DATA_CLASS_PURGE_ENABLED_PREFIX = 
	    "IDC.DEALING.DATA.CLASS.PURGE.ENABLED.";

    /**
     * Comma separated rule set names; blank or missing gives null from the getter.
     */
    public static final String DEALING_DATA_PURGE_OBSOLETE_RULESET_LIST = 
        "IDC.DEALING.DATA.PURGE.OBSOLETE.RULESET.LIST";
    
    /**
     * Read as a long with default 0, meaning no pause between batches.
     */
    public static final String DEALING_DATA_PURGE_BATCH_SLEEP_INTERVAL = 
        "IDC.DEALING.DATA.PURGE.BATCH.SLEEP.INTERVAL";

    public static final String DEALING_DATA_PURGE_AUDIT_KEEP_PERIOD = 
        "IDC.DEALING.DATA.PURGE.AUDIT.KEEP.PERIOD";

    /**
     * Followed by a component name to override the audit keep period for that component; the
     * trailing dot keeps it apart from the general key.
     */
    public static final String DEALING_DATA_PURGE_AUDIT_KEEP_PERIOD_PREFIX = 
        "IDC.DEALING.DATA.PURGE.AUDIT.KEEP.PERIOD.";
    
    /**
     * Defaults to true when not configured.
     */
    public static final String DEAL_ORDER_ASYNC_DELETION_ENABLED = 
        "IDC.DEAL.ORDER.ASYNC.DELETION.ENABLED";

    public static final String DATA_PURGE_THREAD_POOL_SIZE = 
        "IDC.DEALING.DATA.PURGE.THREAD.POOL.SIZE";
    
    public static final String DATA_PURGE_THREAD_POOL_QUEUE_SIZE = 
        "IDC.DEALING.DATA.PURGE.THREAD.POOL.QUEUE.SIZE";

    /**
     * Defaults to true when not configured.
     */
    public static final String DEALING_DATA_PURGE_MULTI_THREAD_ENABLED = 
        "IDC.DEALING.DATA.PURGE.MULTI.THREADED.ENABLED";
    
    /**
     * returns if Dealing Data purge is enabled.
     * 
     * @return boolean
     */
    public boolean isDealingDataPurgeEnabled();

    /**
     * Gets the retention period for Dealing Data in database.
     * 
     * @return DatePeriod
     */
    public DatePeriod getDealingDataPurgeKeepPeriod();
    
    /**
     * Gets the commit Batch Size for Dealing Data in database.
     * 
     * @return int
     */
    public int getCommitBatchSize(String dealingClass);
    
    /**
     * Gets the FK contraints of IDC.DEALINGS table
     * 
     * @return Collection<String> list of tables with FK constraint to IDC.DEALINGS
     */
    public Collection<String> getFKConstraints();
    
    /**
     * returns if for a particular Dealing Class to be run Dealing Data cleanup.
     * 
     * @return boolean
     */
    public boolean isDealingDataClassPurgeEnabled(String dealingClass);

    /**
     * Get the list of obsolete ruleset.
     * 
     * @return Collection<String>  collection of RuleSetNames
     */
    public Collection<String> getObsoleteRuleSetsList();

    /**
     * Gets the sleep interval between the batches of deleting too many records.
     * 
     * @return long
     */
    public long getBatchSleepInterval();
   
    /**
     * Gets the retention period for Dealing Data Audit in database.
     * 
     * @return DatePeriod
     */
    public DatePeriod getAuditDataKeepPeriod();

    
    /**
     * Gets the retention period for Dealing Data Audit for specific component in database.
     * 
     * @return DatePeriod
     */
    public DatePeriod getAuditDataKeepPeriod(String component);

    /**
     * Gets the Minimum retention period for Dealing Data Audit 
     * 
     * @return DatePeriod
     */
    public DatePeriod getMinimumAuditDataKeepPeriod();
    
    /**
     * This flag enables/disables asynchronous deal order deletion
     * 
     * @return boolean
     */
    public boolean isDealOrderAsyncDeletionEnabled();
    
    /**
     * Get the thread pool size for Dealing Purge
     * 
     * @return int
     */
    public int getDataPurgeThreadPoolSize();
    
    /**
     * Get the thread pool queue size for Dealing Purge
     * 
     * @return int
     */
    public int getDataPurgeThreadPoolQueueSize();
    
    /**
     * This flag is used to enable/disable MultiThreaded Dealing Data Purge
     * Default value should be true
     * 
     * @return boolean
     */
    public boolean isMultiThreadDealingDataPurgeEnabled();
}
