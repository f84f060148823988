/*
 * Declares the notification settings contract as property key constants, read accessors and one
 * setter for the config-notification flag. NotificationConfiguration implements it, and its
 * getInstance, like NotificationConfigurationFactory, returns the shared object typed as this
 * interface, so callers reach it only through these methods and those of IdcMBean.
 */
package com.galtaren.system.notification.configuration;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Collection;

public interface NotificationConfigurationMBean extends IdcMBean{
	
	/**
	 * Every key here equals a literal that NotificationConfiguration.loadProperties reads, but
	 * that method does not use these constants, so changing a key here leaves what it reads
	 * unchanged.
	 */
	public static final String REMOTE_NOTIFICATION_SERVICE="IDC.REMOTE.NOTIFICATION.SERVICE";
	/**
	 * This key has an underscore after REMOTE where the neighbouring key has a dot; it is read
	 * both as one string setting and as the prefix for the remote service value list.
	 */
	public static final String REMOTE_NOTIFICATION_SERVICE_PROPERTIES="IDC.REMOTE_NOTIFICATION.SERVICE.PROPERTIES";
	public static final String NOTIFICATION_SENDER_THREAD_POOL_MAX_COUNT="IDC.NOTIFICATION.SENDER.THREADPOOL.MAX.COUNT";
	public static final String NOTIFICATION_SENDER_THREAD_POOL_MIN_COUNT="IDC.NOTIFICATION.SENDER.THREADPOOL.MIN.COUNT";
	public static final String NOTIFICATION_SENDER_THREAD_POOL_QUEUE_SIZE="IDC.NOTIFICATION.SENDER.THREADPOOL.QUEUE.SIZE";
	
	/**
	 * The JMS pool keys mirror the general sender pool keys with a JMS segment; loadProperties
	 * gives the JMS pool a default minimum of 10 against 5 for the general pool.
	 */
	public static final String JMS_NOTIFICATION_SENDER_THREAD_POOL_MAX_COUNT="IDC.JMS.NOTIFICATION.SENDER.THREADPOOL.MAX.COUNT";
	public static final String JMS_NOTIFICATION_SENDER_THREAD_POOL_MIN_COUNT="IDC.JMS.NOTIFICATION.SENDER.THREADPOOL.MIN.COUNT";
	public static final String JMS_NOTIFICATION_SENDER_THREAD_POOL_QUEUE_SIZE="IDC.JMS.NOTIFICATION.SENDER.THREADPOOL.QUEUE.SIZE";
	
        public static final String NOTIFICATION_SERVICE_ENABLED="IDC.NOTIFICATION.SERVICE.ENABLED";
        
        public static final String REMOTE_JMS_NOTIFICATION_SERVICE_ENABLED="IDC.REMOTE.JMS.NOTIFICATION.SERVICE.ENABLED";
        
        /**
         * The constant name differs from its key, which sits under the REMOTE.JMS branch and is
         * read with default false.
         */
        public static final String PROCESS_ALL_NOTIFICATION_MESSAGES="IDC.REMOTE.JMS.NOTIFICATION.PROCESS_ALL_MESSAGES";
        
        public static final String FLOW_TO_DISK_LISTENERS="IDC.REMOTE.JMS.NOTIFICATION.FLOWTODISK";
        
        public static final String CONFIG_NOTIFICATION_ENABLED="IDC.CONFIG.NOTIFICATION.ENABLED";
        
        public static final String REMOTE_EJB_NOTIFICATION_ENABLED="IDC.REMOTE.EJB.NOTIFICATION.ENABLED";
	/**
	 * @return the remoteNotificationServiceProperties
	 */
	public String getRemoteNotificationServiceProperties();

	/**
	 * @return the remoteNotificationService
	 */
	public boolean isRemoteNotificationService();

	/**
	 * @return the notificationSenderThreadPoolMaxCount
	 */
	public int getNotificationSenderThreadPoolMaxCount();

	
	/**
	 * @return the notificationSenderThreadPoolMinCount
	 */
	public int getNotificationSenderThreadPoolMinCount();

	/**
	 * @return the jmsNotificationSenderThreadPoolMaxCount
	 */
	public int getJMSNotificationSenderThreadPoolMaxCount();

	
	/**
	 * @return the jmsNotificationSenderThreadPoolMinCount
	 */
	public int getJMSNotificationSenderThreadPoolMinCount();
	/**
	 * @return the remoteNotificationServiceUrls
	 */
	public Collection<String> getRemoteNotificationServiceUrls();
	
	/**
	 * @return the notificationServiceEnabled
	 */
	public boolean isNotificationServiceEnabled();
	
	/**
	 * @return the remoteJMSNotificationEnabled
	 */
	public boolean isRemoteJMSNotificationEnabled();
	
	/**
	 * @return the processAllMessages
	 */
	public boolean isProcessAllMessages();
	
	/**
	 * @return the isFlowToDiskNotificationListener
	 */
	public boolean isFlowToDiskNotificationListener();
	
	/**
	 * @return the notificationSenderThreadPoolQueueSize
	 */
	public int getNotificationSenderThreadPoolQueueSize();
	
	/**
	 * @return the jmsNotificationSenderThreadPoolQueueSize
	 */
	public int getJMSNotificationSenderThreadPoolQueueSize();
	
	/**
	 * @return true if ConfigMessage is enabled
	 */
	public boolean isConfigNotificationEnabled();
	
        /**
         * @param notificationEnabled false to disable the config notification
         */
        public void setConfigNotificationEnabled(boolean notificationEnabled);
        
        /**
         * @return true if ejb based remote notification is enabled
         */
        public boolean isRemoteEJBNotificationEnabled();
}
