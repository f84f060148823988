/*
 * Reads the entity service settings from configuration properties in initialize() and keeps them
 * in fields, so most getters return whatever was cached at that time. The client service sleep and
 * retry values are not cached; each call reads the property again. The reference data notification
 * classes are loaded by name from a comma separated property, and a concurrent map remembers, per
 * tested class, whether it matched that list. Reloading the list replaces that map. Per channel
 * transaction id prefixes fall back to the default prefix.
 */
package com.galtaren.persistence.configuration;

import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityServiceConfiguration
    extends IdcMBeanC
    implements EntityServiceConfigurationMBean {
    // cached fields
    private boolean databaseCommitEnabled;
    private boolean jmsMessageSendEnabled;
    private String jmsMessageDestination;
    private int jmsMessagePriority;
    private int jmsMessageTimeToLive;
    private int jmsMessageDeliveryMode;
    private boolean referenceDataEntityUpdateEnabled;
    private boolean referenceDataUpdateNotificationEnabled;    
    private boolean referenceDataPeriodicUpdateNotificationEnabled; 
    private long referenceDataUpdateNotificationPeriod;

    private boolean referenceDataPeriodicUpdateNotificationRandomizeEnabled;
    private long referenceDataPeriodicUpdateNotificationRandomSeedPeriod;
    
    /**
     * Memo of results from isReferenceDataUpdateNotificationEnabledClass, keyed by the tested
     * class; it is replaced with a new map, not cleared, each time the class list is loaded.
     */
    private Map<Class, Boolean> referenceDataEntityClassesMap = new ConcurrentHashMap<>();
    /**
     * Stays null until initialize() or the first call to
     * getReferenceDataUpdateNotificationClasses() loads it.
     */
    private Collection<Class> referenceDataUpdateNotificationClasses;
    private int multiAppReferenceDataUpdateHandlerThreadPoolMinSize;
    private int multiAppReferenceDataUpdateHandlerThreadPoolMaxSize;
    private int multiAppReferenceDataUpdateHandlerThreadPoolQueueSize;
    
    private boolean multiAppSecondarySessionUpdateEnabled;

    private String transactionIdPrefix;
    /**
     * Null until initialize() runs, so getTransactionIdPrefix(String) with a non-null channel
     * needs initialize() to have run first.
     */
    private Map<String, String> channelTransactionIdPrefixMap;

    private int multiAppEntityUpdateHandlerThreadPoolMinSize;
    private int multiAppEntityUpdateHandlerThreadPoolMaxSize;
    private int multiAppEntityUpdateHandlerThreadPoolQueueSize;


    /**
     * Passes the MBean interface's fully qualified name to the base class; until initialize()
     * runs, the fields hold Java defaults (false, 0, null).
     */
    protected EntityServiceConfiguration() {
        super("com.galtaren.persistence.configuration.EntityServiceConfigurationMBean");
    }

    @Override
    public void initialize() {
        super.initialize();

        // cache properties
        databaseCommitEnabled = getBooleanProperty(DATABASE_COMMIT_ENABLED, true);
        jmsMessageSendEnabled = getBooleanProperty(JMS_MESSAGE_SEND_ENABLED, true);
        jmsMessageDestination = getStringProperty(JMS_MESSAGE_DESTINATION, JMS_MESSAGE_TOPIC_ENTITY);
        
        // These defaults match the standard JMS values: priority 4, a time to live of 0 for no
        // expiry, and delivery mode 1 for non persistent.
        jmsMessagePriority = getIntProperty(JMS_MESSAGE_PRIORITY, 4);
        jmsMessageTimeToLive = getIntProperty(JMS_MESSAGE_TIMETOLIVE, 0);
        jmsMessageDeliveryMode = getIntProperty(JMS_MESSAGE_DELIVERY_MODE, 1);

        referenceDataEntityUpdateEnabled = getBooleanProperty(REFERENCE_DATA_ENTITY_UPDATE_ENABLED, false);
        referenceDataUpdateNotificationEnabled = getBooleanProperty(REFERENCE_DATA_UPDATE_NOTIFICATION_ENABLED, false);
        referenceDataPeriodicUpdateNotificationEnabled = getBooleanProperty(REFERENCE_DATA_PERIODIC_UPDATE_NOTIFICATION_ENABLED, true);
        referenceDataUpdateNotificationPeriod = getLongProperty(REFERENCE_DATA_UPDATE_NOTIFICATION_PERIOD, 1000L);
        referenceDataPeriodicUpdateNotificationRandomizeEnabled = getBooleanProperty(REFERENCE_DATA_PERIODIC_UPDATE_NOTIFICATION_RANDOMIZE_ENABLED, false);
        referenceDataPeriodicUpdateNotificationRandomSeedPeriod = getLongProperty(REFERENCE_DATA_PERIODIC_UPDATE_NOTIFICATION_RANDOM_SEED_PERIOD, 0L);
        // Loading the list here also resets referenceDataEntityClassesMap, so results computed
        // against an earlier list are dropped.
        referenceDataUpdateNotificationClasses = initReferenceDataUpdateNotificationClasses();
        multiAppReferenceDataUpdateHandlerThreadPoolMinSize = getIntProperty(MULTI_APP_REFERENCE_DATA_UPDATE_HANDLER_THREADPOOL_MIN_SIZE, 5);
        multiAppReferenceDataUpdateHandlerThreadPoolMaxSize = getIntProperty(MULTI_APP_REFERENCE_DATA_UPDATE_HANDLER_THREADPOOL_MAX_SIZE, 10);
        multiAppReferenceDataUpdateHandlerThreadPoolQueueSize = getIntProperty(MULTI_APP_REFERENCE_DATA_UPDATE_HANDLER_THREADPOOL_QUEUE_SIZE, 1000);
        multiAppSecondarySessionUpdateEnabled = getBooleanProperty(MULTI_APP_SECONDARY_SESSION_UPDATE_ENABLED, true);

        transactionIdPrefix = getStringProperty(TRANSACTION_ID_PREFIX, "");
        // Channels with no entry in this map fall back to transactionIdPrefix in
        // getTransactionIdPrefix(String).
        channelTransactionIdPrefixMap = initSingleSuffixStringPropertyMap(TRANSACTION_ID_CHANNEL_PREFIX, null);

        multiAppEntityUpdateHandlerThreadPoolMinSize = getIntProperty(MULTI_APP_ENTITY_UPDATE_HANDLER_THREADPOOL_MIN_SIZE, 5);
        multiAppEntityUpdateHandlerThreadPoolMaxSize = getIntProperty(MULTI_APP_ENTITY_UPDATE_HANDLER_THREADPOOL_MAX_SIZE, 100);
        multiAppEntityUpdateHandlerThreadPoolQueueSize = getIntProperty(MULTI_APP_ENTITY_UPDATE_HANDLER_THREADPOOL_QUEUE_SIZE, 1000);
    }

    @Override
    public boolean isDatabaseCommitEnabled() {
        return databaseCommitEnabled;
    }

    @Override
    public boolean isJMSMessageSendEnabled() {
        return jmsMessageSendEnabled;
    }

    @Override
    public String getJMSMessageDestination() {
        return jmsMessageDestination;
    }

    @Override
    public int getJMSMessagePriority() {
        return jmsMessagePriority;
    }

    @Override
    public int getJMSMessageTimeToLive() {
        return jmsMessageTimeToLive;
    }

    @Override
    public int getJMSMessageDeliveryMode() {
        return jmsMessageDeliveryMode;
    }
        
    @Override
    public boolean isReferenceDataEntityUpdateEnabled() {
        return referenceDataEntityUpdateEnabled;
    }
        
    @Override
    public boolean isReferenceDataUpdateNotificationEnabled() {
        return referenceDataUpdateNotificationEnabled;
    }
        
    @Override
    public boolean isReferenceDataPeriodicUpdateNotificationEnabled() {
        return referenceDataPeriodicUpdateNotificationEnabled;
    }
        
    @Override
    public long getReferenceDataUpdateNotificationPeriod() {
        return referenceDataUpdateNotificationPeriod;
    }
        
    @Override
    public boolean isReferenceDataPeriodicUpdateNotificationRandomizeEnabled() {
        return referenceDataPeriodicUpdateNotificationRandomizeEnabled;
    }
        
    @Override
    public long getReferenceDataPeriodicUpdateNotificationRandomSeedPeriod() {
        return referenceDataPeriodicUpdateNotificationRandomSeedPeriod;
    }
    
    @Override
    public Collection<Class> getReferenceDataUpdateNotificationClasses() {
        // The field is read once into a local, so the null check and the return see the same
        // reference even if the list is reloaded meanwhile.
        Collection<Class> classes = referenceDataUpdateNotificationClasses;
        // Covers calls made before initialize(); the loaded list is stored for later calls.
        if (classes == null) {
            classes = initReferenceDataUpdateNotificationClasses();
            referenceDataUpdateNotificationClasses = classes;
        }
        return classes;
    }
    
    @Override
    public boolean isReferenceDataUpdateNotificationEnabledClass(Class aClass) {
        // A class the cache policy reports as cached always qualifies, before the memo or the
        // configured list is consulted.
        if (PersistenceFactory.getCachePolicy().isCached(aClass)) {
            return true;
        }

        // Null means this class has not yet been tested against the current list.
        Boolean refDataEntityClass = referenceDataEntityClassesMap.get(aClass);
        if (refDataEntityClass == null) {
            Collection<Class> classes = getReferenceDataUpdateNotificationClasses();
            // With an empty list nothing is recorded, so each call for such a class repeats this
            // check and returns false.
            if (classes != null && !classes.isEmpty()) {
                // Each non-matching entry records false and the loop continues, so a later match
                // overwrites it with true. Example: with list [A, B] and a tested class extending
                // B, A records false, then B records true and the method returns true.
                for (Class refDataClass : classes) {
                    if (refDataClass.isAssignableFrom(aClass)) {
                        referenceDataEntityClassesMap.put(aClass, true);
                        return true;
                    } else {
                        referenceDataEntityClassesMap.put(aClass, false);
                    }
                }
            }
        } else {
            return refDataEntityClass;
        }
        return false;
    }
    
    @Override
    public int getMultiAppReferenceDataUpdateHandlerThreadPoolMinSize() {
        return multiAppReferenceDataUpdateHandlerThreadPoolMinSize;
    }

    @Override
    public int getMultiAppReferenceDataUpdateHandlerThreadPoolMaxSize() {
        return multiAppReferenceDataUpdateHandlerThreadPoolMaxSize;
    }

    @Override
    public int getMultiAppReferenceDataUpdateHandlerThreadPoolQueueSize() {
        return multiAppReferenceDataUpdateHandlerThreadPoolQueueSize;
    }

    @Override
    public int getClientServiceQuerySleepMillis() {
        // Not cached in initialize(); each call reads the property again, with 100 as the default.
        return getIntProperty(CLIENT_SERVICE_QUERY_SLEEP, 100);
    }

    @Override
    public int getClientServiceRetries() {
        int retries = getIntProperty(CLIENT_SERVICE_QUERY_RETRIES, 1);
        // Negative settings clamp to zero, so -3 gives 0 retries; the default is 1.
        if (retries < 0) {
            retries = 0;
        }
        return retries;
    }
    
    @Override
    public boolean isMultiAppSecondarySessionUpdateEnabled() {
        return multiAppSecondarySessionUpdateEnabled;
    }

    @Override
    public String getTransactionIdPrefix() {
        return transactionIdPrefix;
    }

    @Override
    public String getTransactionIdPrefix(String channel) {
        // A null channel skips the map lookup. Example: with an entry for channel X, X gets that
        // prefix, while any other channel, or null, gets transactionIdPrefix, which is empty by
        // default.
        String channelTIDPrefix = channel != null ? channelTransactionIdPrefixMap.get(channel) : null;
        return channelTIDPrefix != null ? channelTIDPrefix : transactionIdPrefix;
    }

    @Override
    public int getMultiAppEntityUpdateHandlerThreadPoolMinSize() {
        return multiAppEntityUpdateHandlerThreadPoolMinSize;
    }

    @Override
    public int getMultiAppEntityUpdateHandlerThreadPoolMaxSize() {
        return multiAppEntityUpdateHandlerThreadPoolMaxSize;
    }

    @Override
    public int getMultiAppEntityUpdateHandlerThreadPoolQueueSize() {
        return multiAppEntityUpdateHandlerThreadPoolQueueSize;
    }

    private Collection<Class> initReferenceDataUpdateNotificationClasses() {
        Collection<Class> refDataClasses = new ArrayList<>();
        String propValue;
        propValue = getStringProperty(REFERENCE_DATA_UPDATE_NOTIFICATION_CLASSES, null);
        // A missing or empty property yields an empty list, which leaves
        // isReferenceDataUpdateNotificationEnabledClass relying only on the cache policy.
        if (propValue != null && propValue.length() > 0) {
            String[] classes = IdcUtilC.getSubstring(propValue, ",");
            Class aClass;
            // Declared outside the loop so the catch can log the name that failed to load.
            String className = "";

            // The try wraps the whole loop, so the first name that fails to load ends loading:
            // classes loaded before it stay in the list and later names are skipped.
            try {
                for (String aClassName : classes) {
                    className = aClassName;
                    aClass = Class.forName(className);
                    refDataClasses.add(aClass);
                }
            } catch (ClassNotFoundException e) {
                log.error("EntityServiceConfiguration.initReferenceDataUpdateNotificationClasses.ERROR : cannot load class " + className, e);
            }
        }
        // the class lookup cache is reset whenever the class list is reloaded
        referenceDataEntityClassesMap = new ConcurrentHashMap<>();
        return refDataClasses;
    }    

}
