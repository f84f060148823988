/*
 * Holds the position service's configuration: loadProperties reads each named property with a
 * default into a field, and initialize calls it after the superclass setup. The getters return the
 * values from the last loadProperties call. setProperty reacts to a few keys at runtime before
 * passing the key on to the superclass. Those reactions can create the in-memory tables, load an
 * org's positions and turn on the listener, or notify the registered handlers of an org alert
 * change. Per-org enablement combines a map of per-org flags with the server runtime's
 * provisioning check. Handler registration and notification share the listeners list, and both
 * lock on it.
 */
package com.galtaren.finance.positions.configuration;

import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.finance.positions.db.PositionTableHandlerC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.user.Organization;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MBean containing configuration properties for the Position Service.
 */

public class PositionServiceConfigurationC extends IdcMBeanC implements PositionServiceConfigurationMBean
{
    boolean     posServiceEnabled;
    String      cacheClass;
    String      jdbcClassName;
    String      jdbcConnectionString;
    int         lPLMessageInterval;
    int         updateThreshold;
    String      mDSString;
    boolean     orgEnabledForPos;
    int         pollingInterval;
    int         gUIMaxRows;
    int         minThreadpoolSize;
    int         maxThreadpoolSize;
    int         keepAliveTime;
    long        transactionCommitIntervalMs;
    int         maxQueueSize;
    boolean     sendJMSNotifications;
    boolean     isPosServiceJarDeployed;
    String      posServiceServerURL;
    boolean     endOfDayInMemoryDBTruncateEnabled;
    int         poolQueueSize;
    int         positionMessageDeliveryMode;
    boolean     positionMessageFlowToDiskEnabled;
    int         alertInterval;
    double      alertThreshold;
    boolean     isEnabledForRollover;
    /**
     * Handlers are called in registration order by setProperty for alert keys. Every access locks
     * on this list so registration cannot change it during a notification pass.
     */
    final List<PropertyChangeHandler> listeners = new ArrayList<PropertyChangeHandler>();
    boolean     monitorAgentAsyncStartupEnabled;
    /**
     * Entries are looked up by org short name in isOrgEnabledForPos, and a missing entry counts as
     * false. loadProperties replaces the whole map rather than merging into it.
     */
    private Map<String, Boolean> positionServiceEnabledOrgsMap =
                        new HashMap<String, Boolean>();
    private boolean multiAppPositionInfoEnabled;
    private boolean postCommitJMSSendEnabled;

    /**
     * Passes the interface's fully qualified name to the superclass. Construction alone loads no
     * properties, so the factory calls loadProperties right after creating the instance.
     */
    protected PositionServiceConfigurationC()
    {
        super("com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean");
    }

    @Override
    public void initialize()
    {
        // The superclass is set up first so that the property getters used by loadProperties have
        // their source ready. A repeated call overwrites every loaded field.
        super.initialize();
        loadProperties();
    }

    void loadProperties()
    {
        posServiceEnabled =
            getBooleanProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_ENABLED, true);

        cacheClass =
            getStringProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_CACHE_CLASS,
                "com.galtaren.finance.positions.service.PositionSubscriptionCacheC");

        jdbcClassName =
            getStringProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_JDBC_CLASS,
                "org.hsqldb.jdbcDriver");

        // Builds the default connection value as three comma-separated fields: an in-memory HSQLDB
        // URL with MVCC transactions, then two more fields. The builder's initial capacity of 16
        // only sizes its buffer, and it grows to fit the longer text.
        final String connString =
            new StringBuilder(16)
                    .append("jdbc:hsqldb:mem:testdb;hsqldb.tx=mvcc")
                    .append(',').append("sa")
                    .append(',').append("\"\"")
                    .toString();

        // The default above is used only when the property is absent, so a configured value must
        // supply all three comma-separated fields itself.
        jdbcConnectionString =
            getStringProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_JDBC_CONN_INFO,
                connString);

        lPLMessageInterval =
            getIntProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_PLMESG_ITVL, 5000);

        // The default is 0, so no threshold applies unless the property is set.
        updateThreshold =
            getIntProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_UPDATE_THRSHLD, 0);

        pollingInterval =
            getIntProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_POLLING_INTERVAL, 5000);

        gUIMaxRows =
            getIntProperty(
                PositionServiceConfigurationMBean.POS_SERVICE_MAX_ROWS_GUI, 200);

        mDSString =
            getStringProperty(PositionServiceConfigurationMBean.POS_SERVICE_MDS_CONFIG,
                    "LiveFXMDS");

        minThreadpoolSize =
            getIntProperty(
                PositionServiceConfigurationMBean.POS_THREAD_POOL_MIN_SIZE, 10);

        maxThreadpoolSize =
            getIntProperty(
                PositionServiceConfigurationMBean.POS_THREAD_POOL_MAX_SIZE, 200);

        keepAliveTime =
            getIntProperty(
                PositionServiceConfigurationMBean.POS_THREAD_POOL_KEEP_ALIVE, 10);

        transactionCommitIntervalMs =
            getLongProperty(
                    PositionServiceConfigurationMBean.POS_SERVICE_Transaction_Interval_MilliSeconds, 10000L);

        maxQueueSize =
            getIntProperty(
                    PositionServiceConfigurationMBean.POS_SERVICE_MAX_CPTY_TRADES_QUEUE_SIZE, 500);

        sendJMSNotifications =
            getBooleanProperty(
                    PositionServiceConfigurationMBean.POS_SERVICE_SEND_JMS_NOTIFICATION, true);

        isPosServiceJarDeployed =  getBooleanProperty
                        (PositionServiceConfigurationMBean.POS_SERVICE_JARFILES_DEPLOYED,
                                true);

        // Defaults to an empty string rather than null, so callers get a non-null value even when
        // the property is unset.
        posServiceServerURL =
                    getStringProperty(PositionServiceConfigurationMBean.POS_SERVICE_SERVER_URL, "");

        endOfDayInMemoryDBTruncateEnabled =  getBooleanProperty
                    (PositionServiceConfigurationMBean.POS_SERVICE_EOD_TRUNCATE_INMEMORYDB_ENABLED,
                            false);

        poolQueueSize = getIntProperty(PositionServiceConfigurationMBean.POS_THREAD_POOL_QUEUE_SIZE,
                1000);

        // Defaults to the JMS persistent delivery mode constant. Any int the property holds is
        // taken as is, without a range check.
        positionMessageDeliveryMode = getIntProperty(PositionServiceConfigurationMBean.POS_MESSAGE_DELIVERY_MODE,
                javax.jms.DeliveryMode.PERSISTENT);

        positionMessageFlowToDiskEnabled = getBooleanProperty
                        (PositionServiceConfigurationMBean.POS_MESSAGE_FLOWTODISK_ENABLED,
                                true);

        alertInterval  = getIntProperty(PositionServiceConfigurationMBean.POS_ALERT_INTERVAL,5);

        // Defaults to 1,000,000.0.
        alertThreshold = getDoubleProperty(PositionServiceConfigurationMBean.POS_ALERT_NETBASE_LIMIT,1000000.0);

        isEnabledForRollover = getBooleanProperty(PositionServiceConfigurationMBean.POS_ENABLED_FOR_ROLLOVER,
                false);

        monitorAgentAsyncStartupEnabled = getBooleanProperty(PositionServiceConfigurationMBean.
                POSITION_SERVICE_AGENT_ASYNC_STARTUP_ENABLED,true);

        // Builds the per-org enablement flags from properties sharing the org prefix, with false
        // as the default flag.
        positionServiceEnabledOrgsMap = initSingleSuffixBooleanPropertyMap(
                PositionServiceConfigurationMBean.POS_SERVICE_ORG_POS, null, false);

        multiAppPositionInfoEnabled = getBooleanProperty(
                PositionServiceConfigurationMBean.MULTI_APP_POSITION_INFO_ENABLED, true);

        // The unqualified constant resolves through the implemented interface, like the qualified
        // ones above.
        postCommitJMSSendEnabled = getBooleanProperty(
                POSITION_SERVICE_POST_COMMIT_JMS_ENABLED, true);

        
    }

    /**
     * @see com.galtaren.system.configuration.IdcMBeanC#setProperty(java.lang.String,
     *      java.lang.String, int, java.lang.String)
     */
    @Override
    public void setProperty(final String key, final String value,
            final int scope, final String oldValue)
    {
        // Matching uses equals and startsWith on the key, so the key must be non-null. The
        // branches are exclusive, and at most one of them runs per call.
        if (key.equals(PositionServiceConfigurationMBean.POS_SERVICE_ENABLED))
        {
            // Tables are created only when missing, so enabling the service again leaves existing
            // in-memory data in place.
            if (!PositionTableHandlerC.isTableExist())
            {
                try
                {
                    PositionTableHandlerC.createTable();
                }
                catch (final SQLException ex)
                {
                    log.error("PositionServiceConfigurationC.setProperty Creation of in-memory tables failed ",
                            ex);
                    // This early return skips super.setProperty, so a failed table creation leaves
                    // the property value unchanged in the superclass.
                    return;
                }
            }
        }
        else if (key.startsWith(
                PositionServiceConfigurationMBean.POS_SERVICE_ORG_POS))
        {
            // Only a case-insensitive "true" acts here. Setting "false" or null loads and unloads
            // nothing, though the value still reaches the superclass.
            if (value != null && value.equalsIgnoreCase("true"))
            {
                // Takes the trimmed text after the last dot. For example, "IDC.POSSERVICE.ORG.ABC"
                // yields "ABC", while a name that itself contains a dot keeps only its final
                // segment.
                final String orgName = key
                        .substring(key.lastIndexOf('.')+1).trim();
                log.warn("PositionServiceConfigurationC.setProperty "
                                + " Position Service enabled for org " + orgName);

                final Organization org = ReferenceDataCacheC.getInstance()
                        .getOrganization(orgName);

                // Positions are loaded into the in-memory database before the listener is enabled,
                // so the listener starts against loaded data.
                PositionsDBHandlerC.loadPositionInMemoryDB(org);
                PositionsDBHandlerC.enableListener();
            }
        } else if (key.startsWith(
                PositionServiceConfigurationMBean.POS_ALERT_ORG))
        {
            // Any non-null value, including "false", is forwarded to every handler together with
            // the resolved org.
            if (value != null)
            {
                final String orgName = key.substring(key.lastIndexOf('.')+1).trim();
                log.warn("PositionServiceConfigurationC.setProperty "
                        + " Position Service Alert enabled for org "
                        + orgName);

                final Organization org = ReferenceDataCacheC.getInstance()
                        .getOrganization(orgName);
                // Handlers run while the lock is held, so a handler that blocks also delays
                // registrations until it returns.
                synchronized(listeners)
                {
                    for (final PropertyChangeHandler privateAlertsProcessor: listeners)
                    {
                        privateAlertsProcessor.onPropertyChange(org, value);
                    }
                }
            }
        } else if (key.startsWith(
                PositionServiceConfigurationMBean.POS_SERVICE_SEND_JMS_NOTIFICATION))
        {
            // Only a case-insensitive "true" enables the listener here. Other values do not
            // disable it.
            if (value != null && value.equalsIgnoreCase("true"))
            {
                log.warn("PositionServiceConfigurationC.setProperty "
                        + " Position service JMS listener enabled true");
                PositionsDBHandlerC.enableListener();
            }
        }

        // Every key reaches the superclass except after a failed table creation.
        super.setProperty(key, value, scope, oldValue);
    }

    /**
     * @see com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean#isPosServiceEnabled()
     */
    @Override
    public boolean isPosServiceEnabled()
    {
        return posServiceEnabled;
    }

    /**
     * @see com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean#getCacheClass()
     */
    @Override
    public String getCacheClass()
    {
        return cacheClass;
    }

    /**
     * @see com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean#getJdbcClassName()
     */
    @Override
    public String getJdbcClassName()
    {
        return jdbcClassName;
    }

    /**
     * @see com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean#getJdbcConnectionString()
     */
    @Override
    public String getJdbcConnectionString()
    {
        return jdbcConnectionString;
    }

    @Override
    public int getPLMessageInterval()
    {
        return lPLMessageInterval;
    }

    @Override
    public int getUpdateThreshold()
    {
        return updateThreshold;
    }

    @Override
    public String getMDSString()
    {
        return mDSString;
    }

    @Override
    public boolean isOrgEnabledForPos(final Organization org)
    {
        // A null org is never enabled.
        if (org != null)
        {
            Boolean val = positionServiceEnabledOrgsMap.get((org.getShortName()));
            // Missing entries fall back to false, which avoids unboxing a null Boolean.
            boolean posSvcEnabled = (val != null) ? val.booleanValue() : false;
            // The provisioning check runs only when the map flag is false. For example, a flag of
            // true returns true at once, while a missing flag returns whatever the virtual server
            // reports for the org.
            return posSvcEnabled || RuntimeFactory.getServerRuntimeMBean().getVirtualServer().isProvisionedOrg(org);
        }
        return false;
    }

    @Override
    public boolean isOrgEnabledForPos(final String org)
    {
        // Resolves the name through the reference data cache, then applies the same rules as the
        // Organization overload.
        final Organization organization = ReferenceDataCacheC.getInstance()
                                        .getOrganization(org);

        if (organization == null)
        {
            // An unknown name is logged and treated as not enabled rather than raising an error.
            log.error("PositionServiceConfigurationC.isOrgEnabledForPos::"
                    + " Organization not found for " + org);
            return false;
        }

        return isOrgEnabledForPos(organization);
    }

    @Override
    public int getPollingInterval()
    {
        return pollingInterval;
    }

    /**
     * @return the minThreadpoolSize
     */
    @Override
    public int getPositionMinThreadPoolSize()
    {
        return minThreadpoolSize;
    }

    /**
     * @return the maxThreadpoolSize
     */
    @Override
    public int getPositionMaxThreadPoolSize()
    {
        return maxThreadpoolSize;
    }

    /**
     * @return the keepAliveTime
     */
    @Override
    public int getKeepAliveTime()
    {
        return keepAliveTime;
    }

    /**
     * @return the gUIMaxRows
     */
    @Override
    public int getGUIMaxRows()
    {
        return gUIMaxRows;
    }

    /**
     * @return the transactionCommitIntervalMs
     */
    @Override
    public long getTransactionCommitIntervalMs()
    {
        // The value is in milliseconds and is read as a long, with a default of 10000 ms.
        return transactionCommitIntervalMs;
    }

    /**
     * @return the maxQueueSize
     */
    @Override
    public int getMaxQueueSize()
    {
        return maxQueueSize;
    }

    /**
     * @return the sendJMSNotifications
     */
    @Override
    public boolean isSendJMSNotifications()
    {
        return sendJMSNotifications;
    }

    @Override
    public boolean isPositionServiceJarFilesDeployed()
    {
        return isPosServiceJarDeployed;
    }

    @Override
    public String getPositionServiceServerURL() {
        return posServiceServerURL;
    }

    @Override
    public boolean isEndOfDayInMemoryDBTruncateEnabled() {
        return endOfDayInMemoryDBTruncateEnabled;
    }

    @Override
    public int getThreadPoolQueueSize() {
        return poolQueueSize;
    }

    @Override
    public int getPositionMessageDeliveryMode() {
        // Returns the int exactly as loaded, which is the JMS persistent constant unless the
        // property is overridden.
        return positionMessageDeliveryMode;
    }

    @Override
    public boolean isPositionMessageFlowToDiskEnabled() {
        return positionMessageFlowToDiskEnabled;
    }

    @Override
    public int getAlertInterval() {
        return alertInterval;
    }

    @Override
    public double getAlertThreshold() {
        return alertThreshold;
    }

    /**
     * Duplicates are not filtered, so a handler registered twice is notified twice per alert
     * change.
     */
    @Override
    public void registerForPropertyChange(PropertyChangeHandler propertyChangeHandler) {
        synchronized(listeners)
        {
            // Uses the same lock as the notification loop in setProperty, so an add never
            // interleaves with an iteration.
            listeners.add(propertyChangeHandler);
        }
    }

    @Override
    public boolean isPosEnabledForRollover() {
        return isEnabledForRollover;
    }

    @Override
    public boolean isMonitorAgentAsyncStartupEnabled()
    {
        return monitorAgentAsyncStartupEnabled;
    }

    @Override
    public boolean isMultiAppPositionInfoEnabled() {
        return multiAppPositionInfoEnabled;
    }

    @Override
    public boolean isPostCommitJMSSendEnabled() {
        return postCommitJMSSendEnabled;
    }

}
