/*
 * Holds the notification settings, read from keyed properties through the accessors inherited from
 * IdcMBeanC, and hands them out through the NotificationConfigurationMBean getters. One shared
 * object is built while the class initializes. loadProperties fills every field then and again on
 * each initialize call, overwriting earlier values in place. The list of remote service values is
 * rebuilt on each load, and its getter rebuilds it lazily when a load left it null.
 * setConfigNotificationEnabled changes one flag at runtime, but the next load resets it from the
 * properties.
 */
package com.galtaren.system.notification.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The Class NotificationConfiguration.
 */
public class NotificationConfiguration extends IdcMBeanC implements 
                                                NotificationConfigurationMBean{        
        
        /** The remote notification service properties. */
        private String remoteNotificationServiceProperties;        
        
        /** The is remote notification service. */
        private boolean remoteNotificationService;
        
        /** The notification service enabled. */
        private boolean notificationServiceEnabled = true;
        
        /** The notification sender thread pool max count. */
        private int notificationSenderThreadPoolMaxCount;
        
        /** The notification sender thread pool queue size. */
        private int notificationSenderThreadPoolQueueSize;
        
        /** The notification sender thread pool min count. */
        private int notificationSenderThreadPoolMinCount;
        
        /** The JMS notification sender thread pool max count. */
        private int jmsNotificationSenderThreadPoolMaxCount;
        
        /** The JMS notification sender thread pool queue size. */
        private int jmsNotificationSenderThreadPoolQueueSize;
        
        /** The JMS notification sender thread pool min count. */
        private int jmsNotificationSenderThreadPoolMinCount;
        
        /** The remote notification service urls. */
        private Collection<String> remoteNotificationServiceUrls=null;
        
        /** The remote jms notification enabled. */
        private boolean remoteJMSNotificationEnabled = true;
        
        /** The process all messages. */
        private boolean processAllMessages = false;
        
        /** The flow to disk notification listener. */
        private boolean flowToDiskNotificationListener = true;
        
        /** The instance. */
        private static NotificationConfigurationMBean instance = createInstanceAndLoadProperties();
        
        /** The config notification enabled. */
        private boolean configNotificationEnabled = true;
        
        /** The remote ejb notification enabled. */
        private boolean remoteEJBNotificationEnabled = false;
        
        
        /**
         * Instantiates a new notification configuration.
         */
        protected NotificationConfiguration(){
                // Protected, so callers outside the package and its subclasses get the shared
                // object from getInstance instead of building one; the argument is the fully
                // qualified name of the implemented MBean interface.
                super("com.galtaren.system.notification.configuration.NotificationConfigurationMBean");                 //$NON-NLS-1$
        }
        
        /**
         * Creates the instance and load properties.
         * 
         * @return the notification configuration mbean
         */
        private static NotificationConfiguration createInstanceAndLoadProperties() {
                // Field initializers such as notificationServiceEnabled = true run inside this
                // constructor call, and loadProperties then overwrites them, so the static
                // instance field is assigned an object whose properties are already loaded.
                NotificationConfiguration result = new NotificationConfiguration();
                result.loadProperties();
                return result;
        }
        
        /**
         * Gets the single instance of NotificationConfiguration.
         * 
         * @return single instance of NotificationConfiguration
         */
        public static NotificationConfigurationMBean getInstance() {
                // Returns the object created at class initialization; it stays the same object
                // across initialize calls, which refresh its fields rather than replacing it.
                return instance;
        }
        
        /* (non-Javadoc)
         * @see com.galtaren.system.configuration.IdcMBeanC#initialize()
         */
        public void initialize(){
                // Parent initialization runs first, then every setting is reread, so values
                // changed in the properties since the last load take effect here.
                super.initialize();
                loadProperties();
        }
        
        /**
         * Load properties.
         */
        public void loadProperties(){
                // Each key is written here as a literal that matches a constant in
                // NotificationConfigurationMBean, and the second argument is the default passed to
                // the reader; for example, when neither MIN.COUNT key is set, the general sender
                // pool minimum becomes 5 and the JMS one becomes 10.
                remoteNotificationServiceProperties=getStringProperty("IDC.REMOTE_NOTIFICATION.SERVICE.PROPERTIES",            //$NON-NLS-1$
                                                                      "jboss323|jnp://localhost:1099|NotificationService"); //$NON-NLS-1$
                remoteNotificationService=getBooleanProperty("IDC.REMOTE.NOTIFICATION.SERVICE",false);                                 //$NON-NLS-1$
                notificationServiceEnabled=getBooleanProperty("IDC.NOTIFICATION.SERVICE.ENABLED",true);                                //$NON-NLS-1$
                notificationSenderThreadPoolMaxCount=getIntProperty("IDC.NOTIFICATION.SENDER.THREADPOOL.MAX.COUNT",50);               //$NON-NLS-1$
                // No check ties the minimum to the maximum or to the queue size, so a configured
                // minimum of 60 with a maximum of 50 is stored exactly as read.
                notificationSenderThreadPoolMinCount=getIntProperty("IDC.NOTIFICATION.SENDER.THREADPOOL.MIN.COUNT",5);                 //$NON-NLS-1$
                notificationSenderThreadPoolQueueSize=getIntProperty("IDC.NOTIFICATION.SENDER.THREADPOOL.QUEUE.SIZE",10000);          //$NON-NLS-1$
                
                jmsNotificationSenderThreadPoolMaxCount=getIntProperty("IDC.JMS.NOTIFICATION.SENDER.THREADPOOL.MAX.COUNT",50);               //$NON-NLS-1$
                jmsNotificationSenderThreadPoolMinCount=getIntProperty("IDC.JMS.NOTIFICATION.SENDER.THREADPOOL.MIN.COUNT",10);                 //$NON-NLS-1$
                jmsNotificationSenderThreadPoolQueueSize=getIntProperty("IDC.JMS.NOTIFICATION.SENDER.THREADPOOL.QUEUE.SIZE",10000);          //$NON-NLS-1$
                
                // Rebuilt on every load, replacing the previous collection object; a failed build
                // stores null, which getRemoteNotificationServiceUrls later treats as not yet
                // built.
                this.remoteNotificationServiceUrls = initRemoteNotificationServiceUrls();
                this.remoteJMSNotificationEnabled=getBooleanProperty("IDC.REMOTE.JMS.NOTIFICATION.SERVICE.ENABLED",true);              //$NON-NLS-1$
                this.processAllMessages=getBooleanProperty("IDC.REMOTE.JMS.NOTIFICATION.PROCESS_ALL_MESSAGES",false);                  //$NON-NLS-1$
                this.flowToDiskNotificationListener=getBooleanProperty("IDC.REMOTE.JMS.NOTIFICATION.FLOWTODISK",true);                 //$NON-NLS-1$
                // Resets any value set through setConfigNotificationEnabled since the last load.
                this.configNotificationEnabled=getBooleanProperty("IDC.CONFIG.NOTIFICATION.ENABLED",true);                             //$NON-NLS-1$
                this.remoteEJBNotificationEnabled=getBooleanProperty("IDC.REMOTE.EJB.NOTIFICATION.ENABLED",false);                    //$NON-NLS-1$
                
        }
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getRemoteNotificationServiceProperties()
         */
        public String getRemoteNotificationServiceProperties() {
                // Returns the single string read under this key, unsplit; the separate collection
                // of values found under the same key used as a prefix comes from
                // getRemoteNotificationServiceUrls.
                return remoteNotificationServiceProperties;
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#isRemoteNotificationService()
         */
        public boolean isRemoteNotificationService() {
                return remoteNotificationService;
        }
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getNotificationSenderThreadPoolMaxCount()
         */
        public int getNotificationSenderThreadPoolMaxCount() {
                // Like the other getters, returns the value from the last load without rereading
                // properties.
                return notificationSenderThreadPoolMaxCount;
        }        
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getNotificationSenderThreadPoolMinCount()
         */
        public int getNotificationSenderThreadPoolMinCount() {
                return notificationSenderThreadPoolMinCount;
        }
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getJMSNotificationSenderThreadPoolMaxCount()
         */
        public int getJMSNotificationSenderThreadPoolMaxCount() {
                return this.jmsNotificationSenderThreadPoolMaxCount;
        }        
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getJMSNotificationSenderThreadPoolMinCount()
         */
        public int getJMSNotificationSenderThreadPoolMinCount() {
                return this.jmsNotificationSenderThreadPoolMinCount;
        }
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getRemoteNotificationServiceUrls()
         */
        public Collection<String> getRemoteNotificationServiceUrls() {
                // Null only when the last build failed; each call then retries the build, and
                // while it keeps failing each call logs the error and returns null.
                if(this.remoteNotificationServiceUrls==null) {
                        this.remoteNotificationServiceUrls = initRemoteNotificationServiceUrls();
                }
                
                // Returns the stored collection itself, so a caller that modifies it changes what
                // later callers see until the next load replaces it.
                return this.remoteNotificationServiceUrls;
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#isNotificationServiceEnabled()
         */
        public boolean isNotificationServiceEnabled() {
                return this.notificationServiceEnabled;
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#isRemoteJMSNotificationEnabled()
         */
        public boolean isRemoteJMSNotificationEnabled() {
                return this.remoteJMSNotificationEnabled;
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#isProcessAllMessages()
         */
        public boolean isProcessAllMessages() {
                return this.processAllMessages;
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#isFlowToDiskNotificationListener()
         */
        public boolean isFlowToDiskNotificationListener() {
                return this.flowToDiskNotificationListener;
        }
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getNotificationSenderThreadPoolQueueSize()
         */
        public int getNotificationSenderThreadPoolQueueSize() {
                return this.notificationSenderThreadPoolQueueSize;
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#getJMSNotificationSenderThreadPoolQueueSize()
         */
        public int getJMSNotificationSenderThreadPoolQueueSize() {
                return this.jmsNotificationSenderThreadPoolQueueSize;
        }
        
        /**
         * Inits the remote notification service urls.
         * 
         * @return the collection< string>
         */
        private Collection<String> initRemoteNotificationServiceUrls() {
            // IDC.REMOTE_NOTIFICATION.SERVICE.PROPERTIES = 
            // Value : jboss323|jnp://localhost:1099|NotificationService
            try{
                // Starts empty, so when no property matches the prefix the method returns an empty
                // list rather than null, and the getter does not retry.
                Collection<String> list = new ArrayList<String>();
                // Uses the same key that getRemoteNotificationServiceProperties reads as a single
                // string, here as a prefix for the returned Properties.
                Properties prop=getPropertiesWithPrefix("IDC.REMOTE_NOTIFICATION.SERVICE.PROPERTIES"); //$NON-NLS-1$
                // elements() walks values, not keys, and Properties is a Hashtable, so they arrive
                // in no defined order and the list order need not match the configuration.
                for (Enumeration elements = prop.elements(); elements.hasMoreElements();) {
                    // A non-String value fails this cast, and the catch below then discards the
                    // values gathered so far.
                    String remoteNotificationServiceProperties = (String)elements.nextElement();
                    if(remoteNotificationServiceProperties!=null) list.add(remoteNotificationServiceProperties);
                }
                return list ;
            }catch(Exception e)
            {
                log.error("NotificationConfiguration.initRemoteNotificationServiceUrls.ERROR : Error while initializing properties.",e); //$NON-NLS-1$
                // Null is the failure signal that makes getRemoteNotificationServiceUrls retry.
                return null;
            }    
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#isConfigNotificationEnabled()
         */
        public boolean isConfigNotificationEnabled() {
            return this.configNotificationEnabled;
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#setConfigNotificationEnabled(boolean)
         */
        public void setConfigNotificationEnabled(boolean notificationEnabled) {
            // Changes only the in-memory flag; it lasts until loadProperties next runs and rereads
            // IDC.CONFIG.NOTIFICATION.ENABLED.
            this.configNotificationEnabled = notificationEnabled;
            
        }

        /* (non-Javadoc)
         * @see com.galtaren.system.notification.configuration.NotificationConfigurationMBean#isRemoteEJBNotificationEnabled()
         */
        public boolean isRemoteEJBNotificationEnabled() {
                // Defaults to false when IDC.REMOTE.EJB.NOTIFICATION.ENABLED is absent, unlike the
                // remote JMS flag, which defaults to true.
                return this.remoteEJBNotificationEnabled;
        }        
}
