package com.galtaren.persistence.configuration;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Collection;

/**
 * Property names and accessors for entity service configuration.
 */
public interface EntityServiceConfigurationMBean extends IdcMBean {
    /**
     * This property defines whether commit to database is enabled
     */
    public static final String DATABASE_COMMIT_ENABLED = "IDC.ENTITY.SERVICE.DATABASE.COMMIT.ENABLED";

    /**
     * This property defines whether JMS message is sent
     */
    public static final String JMS_MESSAGE_SEND_ENABLED = "IDC.ENTITY.SERVICE.JMS.MESSAGE.SEND.ENABLED";

    /**
     * This property defines the destination of the JMS message
     */
    public static final String JMS_MESSAGE_DESTINATION = "IDC.ENTITY.SERVICE.JMS.MESSAGE.DESTINATION";

    /**
     * This property defines the priority of JMS message
     */
    public static final String JMS_MESSAGE_PRIORITY = "IDC.ENTITY.SERVICE.JMS.MESSAGE.PRIORITY";

    /**
     * This property defines the time to live for JMS message
     */
    public static final String JMS_MESSAGE_TIMETOLIVE = "IDC.ENTITY.SERVICE.JMS.MESSAGE.TIMETOLIVE";

    /**
     * This property defines the delivery mode of JMS message
     */
    public static final String JMS_MESSAGE_DELIVERY_MODE = "IDC.ENTITY.SERVICE.JMS.MESSAGE.DELIVERY.MODE";

    /**
     * The default entity topic to send JMS message
     */
    public static final String JMS_MESSAGE_TOPIC_ENTITY = "TOPIC.ENTITY";

    /**
     * This property defines whether reference data entity update is enabled
     */
    public static final String REFERENCE_DATA_ENTITY_UPDATE_ENABLED = "IDC.REFERENCE.DATA.ENTITY.UPDATE.ENABLED";


    /**
     * This property defines whether reference data update notification is enabled
     */
    public static final String REFERENCE_DATA_UPDATE_NOTIFICATION_ENABLED = "IDC.REFERENCE.DATA.UPDATE.NOTIFICATION.ENABLED";
    
    /**
     * This property defines whether periodic reference data update notification is enabled
     */
    public static final String REFERENCE_DATA_PERIODIC_UPDATE_NOTIFICATION_ENABLED = "IDC.REFERENCE.DATA.PERIODIC.UPDATE.NOTIFICATION.ENABLED";

    /**
     * This property defines the period of the reference data update notification
     */
    public static final String REFERENCE_DATA_UPDATE_NOTIFICATION_PERIOD = "IDC.REFERENCE.DATA.UPDATE.NOTIFICATION.PERIOD";

    
    /**
     * This property defines whether random seeding of the update notification is enabled
     */
    public static final String REFERENCE_DATA_PERIODIC_UPDATE_NOTIFICATION_RANDOMIZE_ENABLED = "IDC.REFERENCE.DATA.PERIODIC.UPDATE.NOTIFICATION.RANDOMIZE.ENABLED";
    
    /**
     * This property defines the random seed period
     */
    public static final String REFERENCE_DATA_PERIODIC_UPDATE_NOTIFICATION_RANDOM_SEED_PERIOD = "IDC.REFERENCE.DATA.PERIODIC.UPDATE.NOTIFICATION.RANDOM.SEED.PERIOD";
    
    /**
     * This property defines the comma separated classes (and their subclasses) for which reference data update notification is enabled
     */
    public static final String REFERENCE_DATA_UPDATE_NOTIFICATION_CLASSES = "IDC.REFERENCE.DATA.UPDATE.NOTIFICATION.CLASSES";


    /**
     * This property defines the reference data update notification threadpool min size of worker threads
     */
    public static final String MULTI_APP_REFERENCE_DATA_UPDATE_HANDLER_THREADPOOL_MIN_SIZE = "IDC.MULTI.APP.REFERENCE.DATA.UPDATE.HANDLER.THREADPOOL.MIN.SIZE";

    /**
     * This property defines the reference data update notification threadpool max size of worker threads
     */
    public static final String MULTI_APP_REFERENCE_DATA_UPDATE_HANDLER_THREADPOOL_MAX_SIZE = "IDC.MULTI.APP.REFERENCE.DATA.UPDATE.HANDLER.THREADPOOL.MAX.SIZE";

    /**
     * This property defines the reference data update notification threadpool queue size
     */
    public static final String MULTI_APP_REFERENCE_DATA_UPDATE_HANDLER_THREADPOOL_QUEUE_SIZE = "IDC.MULTI.APP.REFERENCE.DATA.UPDATE.HANDLER.THREADPOOL.QUEUE.SIZE";

    /**
     * This property defines whether entity update of secondary sessions in different app instance is enabled
     */
    public static final String MULTI_APP_SECONDARY_SESSION_UPDATE_ENABLED = "IDC.MULTI.APP.SECONDARY.SESSION.UPDATE.ENABLED";

    /**
     * This property defines the entity update notification threadpool min size of worker threads
     */
    public static final String MULTI_APP_ENTITY_UPDATE_HANDLER_THREADPOOL_MIN_SIZE = "IDC.MULTI.APP.ENTITY.UPDATE.HANDLER.THREADPOOL.MIN.SIZE";

    /**
     * This property defines the entity update notification threadpool max size of worker threads
     */
    public static final String MULTI_APP_ENTITY_UPDATE_HANDLER_THREADPOOL_MAX_SIZE = "IDC.MULTI.APP.ENTITY.UPDATE.HANDLER.THREADPOOL.MAX.SIZE";

    /**
     * This property defines the entity update notification threadpool queue size
     */
    public static final String MULTI_APP_ENTITY_UPDATE_HANDLER_THREADPOOL_QUEUE_SIZE = "IDC.MULTI.APP.ENTITY.UPDATE.HANDLER.THREADPOOL.QUEUE.SIZE";

    /**
     * This property defines the sleep period in milliseconds for client service queries
     */
    public static final String CLIENT_SERVICE_QUERY_SLEEP = "IDC.CLIENT.SERVICE.QUERY.SLEEP.MILLIS";

    /**
     * This property defines the number of retries for client service queries
     */
    public static final String CLIENT_SERVICE_QUERY_RETRIES = "IDC.CLIENT.SERVICE.QUERY.RETRIES";

    /**
     * This property defines the default transaction id prefix
     */
    public static final String TRANSACTION_ID_PREFIX = "IDC.TransactionId.Prefix";

    /**
     * This property prefix defines the transaction id prefix per channel
     * This prefix if set will override the TRANSACTION_ID_PREFIX for that channel
     */
    public static final String TRANSACTION_ID_CHANNEL_PREFIX = "IDC.TransactionId.Prefix.";


    public boolean isDatabaseCommitEnabled();

    public boolean isJMSMessageSendEnabled();

    public String getJMSMessageDestination();

    public int getJMSMessagePriority();

    public int getJMSMessageTimeToLive();

    public int getJMSMessageDeliveryMode();

    public boolean isReferenceDataEntityUpdateEnabled();

    public boolean isReferenceDataUpdateNotificationEnabled();

    public boolean isReferenceDataPeriodicUpdateNotificationEnabled();

    public long getReferenceDataUpdateNotificationPeriod();

    public boolean isReferenceDataPeriodicUpdateNotificationRandomizeEnabled();

    public long getReferenceDataPeriodicUpdateNotificationRandomSeedPeriod();

    /**
     * Never null after initialize; an empty property yields an empty collection.
     */
    public Collection<Class> getReferenceDataUpdateNotificationClasses();

    /**
     * True when the cache policy reports the class as cached, or when it equals or extends a
     * configured notification class.
     */
    public boolean isReferenceDataUpdateNotificationEnabledClass(Class aClass);

    public int getMultiAppReferenceDataUpdateHandlerThreadPoolMinSize();

    public int getMultiAppReferenceDataUpdateHandlerThreadPoolMaxSize();

    public int getMultiAppReferenceDataUpdateHandlerThreadPoolQueueSize();

    public int getClientServiceQuerySleepMillis();

    public int getClientServiceRetries();

    public boolean isMultiAppSecondarySessionUpdateEnabled();

    public String getTransactionIdPrefix();

    /**
     * Returns the channel-specific prefix if one is configured; otherwise returns the default
     * prefix.
     */
    public String getTransactionIdPrefix(String channel);

    public int getMultiAppEntityUpdateHandlerThreadPoolMinSize();

    public int getMultiAppEntityUpdateHandlerThreadPoolMaxSize();

    public int getMultiAppEntityUpdateHandlerThreadPoolQueueSize();
}
