package com.galtaren.finance.positions.configuration;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.user.Organization;

/**
 * MBean containing configuration properties for the Position Service.
 */

public interface PositionServiceConfigurationMBean extends IdcMBean
{

     /**
     * Position service jar files deployed
     */
    public static final String POS_SERVICE_JARFILES_DEPLOYED = "IDC.POSSERVICE.DEPLOYED";

    /**
     * Enable Position service
     */
    public static final String POS_SERVICE_ENABLED = "IDC.POSSERVICE.ENABLED";

    /**
     * Position Service cache Impl Class
     */
    public static final String POS_SERVICE_CACHE_CLASS = "IDC.POSSERVICE.CACHE.CLASS";

    /**
     * Position Service jdbc Class
     */
    public static final String POS_SERVICE_JDBC_CLASS  = "IDC.POSSERVICE.JDBC.CLASS";

    /**
     * Position Service jdbc connection information
     */
    public static final String POS_SERVICE_JDBC_CONN_INFO  = "IDC.POSSERVICE.JDBC.CONN.INFO";

    /**
     * Position Live Message Interval
     */
    public static final String POS_SERVICE_PLMESG_ITVL = "IDC.POSSERVICE.POSUPDATE.INTERVAL";


    /**
     * Position Update Threshold
     */
    public static final String POS_SERVICE_UPDATE_THRSHLD = "IDC.POSSERVICE.UPDATE.THRSHLD";

    /**
     * Position MDS Configuration
     */
    public static final String POS_SERVICE_MDS_CONFIG = "IDC.POSSERVICE.MDS.CONFIG";

    /**
     * Position Polling Interval
     */
    public static final String POS_SERVICE_POLLING_INTERVAL = "IDC.POSSERVICE.GUI.POLLING";

    /**
     * Maximum number of rows on GUI grid
     */
    public static final String POS_SERVICE_MAX_ROWS_GUI = "IDC.POSSERVICE.GUI.MAX.ROWS";

    /**
     * Position Service is enabled for the org
     */
    public static final String POS_SERVICE_ORG_POS = "IDC.POSSERVICE.ORG.";

    /**
     * Minimum size of the Position Service thread pool
     */
    public static final String POS_THREAD_POOL_MIN_SIZE ="IDC.POSSERVICE.THREADPOOL.MIN.SIZE";

    public static final String POS_THREAD_POOL_MAX_SIZE ="IDC.POSSERVICE.THREADPOOL.MAX.SIZE";

    public static final String POS_THREAD_POOL_KEEP_ALIVE = "IDC.POSSERVICE.THREADPOOL.KEEP.ALIVE";

    public static final String POS_SERVICE_MAX_CPTY_TRADES_QUEUE_SIZE = "IDC.POSSERVICE.MAX.CptyTrades.Queue";

    /**
     * The value is in milliseconds and is read as a long, with a default of 10000.
     */
    public static final String POS_SERVICE_Transaction_Interval_MilliSeconds="IDC.POSSERVICE.Transaction.Commit.Interval";

    /**
     * setProperty matches this key as a prefix. Setting it to "true" at runtime enables the
     * position JMS listener; setting it to false does not disable it.
     */
    public static final String POS_SERVICE_SEND_JMS_NOTIFICATION = "IDC.POSSERVICE.SEND.JMS.MESG";

    public static final String POS_SERVICE_SERVER_URL = "IDC.POSSERVICE.SERVER.HOST";

    public static final String POS_SERVICE_EOD_TRUNCATE_INMEMORYDB_ENABLED = "IDC.POSSERVICE.EOD.TRUNCATE.INMEMORYDB.ENABLED";

    public static final String POS_THREAD_POOL_QUEUE_SIZE="IDC.POSSERVICE.THREAD.POOL.QUEUE.SIZE";

    /**
     * The value is expected to be a javax.jms.DeliveryMode constant; the default is PERSISTENT.
     */
    public static final String POS_MESSAGE_DELIVERY_MODE = "IDC.POSSERVICE.MESSGE.DELIVERY.MODE";

    public static final String POS_MESSAGE_FLOWTODISK_ENABLED = "IDC.POSSERVICE.MESSGE.FLOWTODISK.ENABLED" ;

    public static final String POS_ALERT_NETBASE_LIMIT = "IDC.POSSERVICE.ALERT.NETBASE.LIMIT";

    public static final String POS_ALERT_INTERVAL = "IDC.POSSERVICE.ALERT.INTERVAL";

    /**
     * This is a prefix: the org short name is appended after the final dot. A change to any key
     * with this prefix is pushed to the registered PropertyChangeHandlers.
     */
    public static final String POS_ALERT_ORG = "IDC.POSSERVICE.ALERT.ORG.";

    public static final String POS_ENABLED_FOR_ROLLOVER = "IDC.POSSERVICE.ROLLOVER.ENABLED";

    public static final String POSITION_SERVICE_AGENT_ASYNC_STARTUP_ENABLED = "IDC.POSSERVICE.AGENT.ASYNC.STARTUP.ENABLED";

    public static final String MULTI_APP_POSITION_INFO_ENABLED = "IDC.POSSERVICE.MULTIAPP.POSITION.INFO.ENABLED";

    public static final String POSITION_SERVICE_POST_COMMIT_JMS_ENABLED = "IDC.POSSERVICE.POST.COMMIT.JMS.ENABLED";

    /**
     * Returns true if Position Service is enabled
     */
    boolean isPosServiceEnabled();

    /**
     * Returns Position Service Cache Class Name
     */
    String getCacheClass();

    /**
     * Returns Jdbc Class Name.
     */
    String getJdbcClassName();

    /**
     * Returns Jdbc connection information.
     */
    String getJdbcConnectionString();

    /**
     * Returns Position Update Live Interval .
     */
    int getPLMessageInterval();

    /**
     * Returns Position Cache Threshold.
     */
    int getUpdateThreshold();

    /**
     * Returns MDS String.
     */
    String getMDSString();

    /**
     * Returns true if Position Service is enabled for the org.
     */
    boolean isOrgEnabledForPos(Organization org);

    /**
     * Returns the GUI polling interval; the default is 5000.
     */
    int getPollingInterval();

    /**
     * Returns the maximum number of rows to be shown in the GUI
     */
    int getGUIMaxRows();

    /**
     * Return the minium size of the Position Thread Pool
     */
    int getPositionMinThreadPoolSize();

    /**
     * Return the maximum size of the Position Thread Pool
     */
    int getPositionMaxThreadPoolSize();

    /**
     * Return the thread timeoout before being returned to the Position Thread Pool
     */
    int getKeepAliveTime();

    /**
     * Return the transaction commit interval in milliseconds
     */
    long getTransactionCommitIntervalMs();

    /**
     * Return the transaction serial processing map queue size
     */
    int getMaxQueueSize();

    boolean isSendJMSNotifications();

    /**
     * Resolves the org by name first. An unknown name gives false and is logged.
     */
    boolean isOrgEnabledForPos(String org);

    boolean isPositionServiceJarFilesDeployed();

    /**
     * Applies runtime side effects for service-enable, per-org, alert-org and JMS keys before the
     * value is stored.
     */
    void setProperty(String key, String string, int type, String name);

    String getPositionServiceServerURL();

    boolean isEndOfDayInMemoryDBTruncateEnabled();

    int getThreadPoolQueueSize();

    int getPositionMessageDeliveryMode();

    boolean isPositionMessageFlowToDiskEnabled();

    int getAlertInterval();

    double getAlertThreshold();

    /**
     * Handlers are called synchronously for every change to a key under the alert-org prefix.
     */
    void registerForPropertyChange(final PropertyChangeHandler propertyChangeHandler);

    boolean isPosEnabledForRollover();

    boolean isMonitorAgentAsyncStartupEnabled();

    boolean isMultiAppPositionInfoEnabled();

    boolean isPostCommitJMSSendEnabled();

    /**
     * Callback for alert-org property changes. The org may be null if the name is not found, and
     * the value is the raw property string.
     */
    public interface PropertyChangeHandler {
        public void onPropertyChange(Organization org, String value);
    }
}
