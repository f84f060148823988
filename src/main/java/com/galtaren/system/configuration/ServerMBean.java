package com.galtaren.system.configuration;

import com.galtaren.message.MessageHandler;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Configuration contract for the running server, exposed as an MBean. Most String constants here
 * are property keys; the matching _DEFAULT constants are the values to use when a key is unset.
 */
public interface ServerMBean extends IdcMBean {
    /**
     * Values returned by getStreamingMode(). Keep these three distinct, because callers compare
     * the int directly.
     */
    int STREAMING_MODE_AUTO = 0;
    int STREAMING_MODE_POLL = 1;
    int STREAMING_MODE_FOLLOW_PARENT = 2;

    /**
     * Property keys naming the server initials that identify each environment. Their defaults are
     * listed below.
     */
    public static final String IDC_PRODUCTION_SERVER_INITIAL = "IDC.PRODUCTION.SERVER.INITIAL";
    public static final String IDC_STAGING_SERVER_INITIAL    = "IDC.STAGING.SERVER.INITIAL";
    public static final String IDC_DEMO_SERVER_INITIAL       = "IDC.DEMO.SERVER.INITIAL";
    public static final String IDC_BETA_SERVER_INITIAL       = "IDC.BETA.SERVER.INITIAL";

    /**
     * Defaults are comma-separated lists, so one environment can match several initials. For
     * example, staging matches any of "st", "lst" or "mvst".
     */
    public static final String IDC_PRODUCTION_SERVER_INITIAL_DEFAULT = "pp,lpp";
    public static final String IDC_STAGING_SERVER_INITIAL_DEFAULT    = "st,lst,mvst";
    public static final String IDC_DEMO_SERVER_INITIAL_DEFAULT       = "dm,ldm,mvdm";
    public static final String IDC_BETA_SERVER_INITIAL_DEFAULT       = "mvbt";

    /**
     * Property keys for the display name of each environment, paired one to one with the initials
     * keys above.
     */
    public static final String IDC_PRODUCTION_SERVER_ENV_NAME = "IDC.PRODUCTION.SERVER.ENV.NAME";
    public static final String IDC_STAGING_SERVER_ENV_NAME    = "IDC.STAGING.SERVER.ENV.NAME";
    public static final String IDC_DEMO_SERVER_ENV_NAME       = "IDC.DEMO.SERVER.ENV.NAME";
    public static final String IDC_BETA_SERVER_ENV_NAME       = "IDC.BETA.SERVER.ENV.NAME";
    
    /**
     * Overall environment name for this server. It defaults to "TBD" when unset, unlike the
     * per-environment names.
     */
    public static final String IDC_SERVER_ENV_NAME = "IDC.SERVER.ENV.NAME";
    
    public static final String IDC_PRODUCTION_SERVER_ENV_NAME_DEFAULT = "PROD";
    public static final String IDC_STAGING_SERVER_ENV_NAME_DEFAULT    = "STAG";
    public static final String IDC_DEMO_SERVER_ENV_NAME_DEFAULT       = "DEMO";
    public static final String IDC_BETA_SERVER_ENV_NAME_DEFAULT       = "BETA";
    public static final String IDC_SERVER_ENV_NAME_DEFAULT            = "TBD";
    
    /**
     * Keys read by getJMSProxySessionTimeOut() and getJMSProxyServerCharset().
     */
    public static final String IDC_JMSPROXY_SESSION_TIMEOUT = "IDC.JMSPROXY.SESSION.TIMEOUT";
    public static final String IDC_JMSPROXY_SERVER_CHARSET = "IDC.JMSPROXY.SERVER.CHARSET";

    /**
     * Key read by getMaxForwardYearsForIdcDate().
     */
    public static final String IDCDATE_MAX_FORWARD_YEARS = "IDC.IDCDATE.MAX.FORWARD.YEARS";

    /**
     * Key read by getScheduledTaskExecutionMode(). Per that method's doc, the value is "JMS" or
     * "Executor".
     */
    public static final String IDC_SCHEDULED_TASK_EXECUTE_MODE_JMS_OR_EXECUTOR = "IDC.SCHEDULED.TASK.EXECUTE.MODE.JMS.OR.EXECUTOR";

    /**
     * Values passed to setState() and returned by getState().
     */
    public static final String STATE_SHUTDOWN = "SHUTDOWN";
    public static final String STATE_STARTING = "STARTING";
    public static final String STATE_STARTED  = "STARTED";
    public static final String SESSION_TIMEOUT = "IDC.Core.App.SessionTimeout";
    /**
     * The default and the undefined timeout share the value -2, so code comparing against either
     * constant cannot tell the two cases apart. Keep them equal or review every comparison.
     */
    public static final int DEAFULT_SESSION_TIMEOUT = -2;
    public static final int UNDEFINED_SESSION_TIMEOUT = -2; // same as default

    /**
     * Key read by getMetricsManagerTimer().
     */
    public static final String METRICS_MANAGER_TIMER = "Idc.Metrics.Manager.Timer";

    /**
     * Key read by getShutdownClasses().
     */
    public static final String SHUTDOWN_CLASSES_LIST_KEY = "IDC.system.shutdownClasses";

    /**
     * Keys read by the multicast bridge getters further down.
     */
    public static final String MULTICAST_BRIDGE_MR_SERIALIZER_VERSION = "IDC.MulticastBridge.MR.Serializer.Version";
    public static final String MULTICAST_BRIDGE_DIST_BUCKET_SWEEP_INTERVAL = "IDC.MulticastBridge.SweepInterval";
    public static final String MULTICAST_BRIDGE_HEARTBEAT_BRIDGE_ENABLED = "IDC.MulticastBridge.BridgeHeartbeat.Enabled";

    /**
     * Key read by getGlobalISValue().
     */
    public static final String GLOBAL_IS = "GLOBAL.IS";

    /**
     * Key read by getPeerProxyVirtualServerName(). The IS keys that follow back the LP
     * auto-deployment, DO stream and IntegralSpaces flags.
     */
    public static final String IDC_PEER_PROXY_VIRTUAL_SERVER_NAME = "Idc.Peer.Proxy.Virtual.Server.Name";
    public static final String IDC_IS_AUTO_LP_DEPLOYMENT_ENABLED = "IDC.IS.LPAutoDeployment.Enabled";
    public static final String IDC_IS_AUTO_LP_DEPLOYMENT_BACKWARD_COMPATIBLE = "IDC.IS.LPAutoDeployment.BackwardCompatible";

    /**
     * JNDI topic name rather than a property key.
     */
    public static final String GLOBAL_HEARTBEAT_JNDI_TOPIC_NAME = "TOIS.MESSAGES.GLOBAL";

    /**
     * Stream name used by default. IDC_DO_STREAM_ENABLED is the key that switches the stream on.
     */
    public static final String DEFAULT_DO_STREAM_NAME = "Displayed_Orders_Stream";
    public static final String IDC_DO_STREAM_ENABLED = "IDC.IS.DOStream.Enabled";
    public static final String IDC_IS_INTEGRAL_SPACES_ENABLED = "IDC.IS.IntegralSpaces.Enabled";

    /**
     * Identifies the source VM.
     */
    public String getSourceVMID();

    public String getSystemLocaleLanguage();

    public String getSystemLocaleCountry();

    /**
     * The server-type checks below report which application server hosts this code. They read the
     * same setting as getServerType().
     */
    public String getServerType();

    public boolean isWeblogicServer();

    public boolean isOracleServer();

    public boolean isOracle10gServer();
    
    public boolean isJBoss323Server();

    public boolean isJBoss40Server();

    public boolean isStandaloneServer();

    public String getServerName();

    public String getServerRootDirectory();

    public String getServerUploadDirectory();

    public String getServerURL();

    /**
     * Get the servlet URL of the application server.
     * 
     * @return the servlet URL of the application server.
     */
    public String getApplicationServerURL();

    /**
     * Get the domain name of this application.
     * 
     * @return the domain name of this application.
     */
    public String getDomainName();

    /**
     * Returns the name of the cookie used to do request validation.
     * @return
     */
    public String getRequestValidationCookieName();

    /**
     * Returns the name of the header used to do request validation.
     * @return
     */
    public String getRequestValidationHeaderName();

    public String getDocumentRoot();

    public String getEarName();

    /**
     * This is the return context-name (ie "IntegralFX" part of URL) that the Is is deployed to as part of
     * the environment (set in WEB-INF/weblogic.xml->context-root in FXCoreWeb). This is used by EJBs to
     * access URLs back to this webapp (system mailscanner for example).
     *
     * @return the ear and context path provided by getServerURL()
     */
    public String getEarWarCodebase(HttpServletRequest httpServletRequest);

    /**
     * Get the initial context factory class name according to this application server.
     * 
     * @return the initial context factory class name according to the application server.
     * 
     * @deprecated Use {@link #getInitialContextFactoryClassForClient(String)} for client-side usage.
     *             Use {@link #getInitialContextFactoryClassForServer()} for server-side usage.
     */
    @Deprecated
    public String getInitialContextFactoryClass();

    /**
     * Get the initial context factory class name for application server-side code
     * (e.g. running in a MessageBean or an PersistenceService on the server).
     * 
     * @return the initial context factory class name for server-side code.
     */
    public String getInitialContextFactoryClassForServer();

    /**
     * Get the initial context factory class name for application client-side code
     * (e.g. in a FIXServer or an external client application).
     * <p/>
     * Note that this method will always return the JNP implementation, as the other available
     * JNDI implementation (Wcs/EJB3Lite) are used within the application server only.
     *
     * @return the initial context factory class name for client-side code.
     */
    public String getInitialContextFactoryClassForClient();

    /**
     * Get the initial context factory class name for application client-side code
     * (e.g. in a FIXServer or an external client application).
     *
     * @param contextProvider The JNDI context provider.
     *
     * @return the initial context factory class name for client-side code.
     */
    public String getInitialContextFactoryClassForClient(String contextProvider);

    /**
     * Returns the full path to the current Audit Log backup file. Includes the filename.
     */
    public String getAuditLogBackupFile();

    /**
     * Year, month and date parts of the date flip-over. Each is returned as a String.
     */
    public String getDateFlipOverYear();

    public String getDateFlipOverMonth();

    public String getDateFlipOverDate();

    public String getLicenseServer();

    public String getLicenseProducts();

    /**
     * Gets the list of startup classes.
     * 
     * @param key the environment key to determine the list of startup classes. Null uses the default.
     * 
     * @return
     */
    public List getStartupClasses(String key);

    /**
     * Gets the list of shutdown classes.
     * 
     * @param key the environment key to determine the list of shutdown classes. Null uses the default.
     * 
     * @return
     */
    public List getShutdownClasses(String key);

    /**
     * Returns the name of the xml file used by the Document model
     *
     * @return
     */
    public String getXMLOutputFileName();

    /**
     * Returns a list of the names of the message resource files.
     *
     * @return
     */
    public String[] getMessageResourceFiles();

    /**
     * Returns a list of the names of those factory classes which will be pre-loaded from the Cache xml
     * during initialisation.
     *
     * @return
     */
    public String[] getPreloadedFactoryClasses();

    /**
     * When true, user integration goes through LDAP.
     */
    public boolean isLdapUserIntegrationEnabled();
    /**
     * Gets the JRE Version for the applet.
     *
     * @return
     */
    public String getAppletJreVersion();

    /**
     * Gets the main applet CLSID.
     *
     * @return
     */
    public String getAppletClassID();

    /**
     * Gets the dynamic applet CLSID for the downloaded version which is dynamically downloaded if the
     * main CLSID fails to load.
     *
     * @return
     */
    public String getAppletDynamicClassID();

    /**
     * Gets URL of the Netscape plugin.
     *
     * @return
     */
    public String getAppletNsPluginURL();

    /**
     * Gets the URL of the IE plugin.
     *
     * @return
     */
    public String getAppletIEPluginURL();

    /**
     * Get the NoAppletMessage.
     *
     * @return
     */
    public String getNoAppletMessage();

    /**
     * Version of this system's jar. For a named project, use getJarVersion(String).
     */
    public String getJarVersion();

    /**
     * Gets the version of a jar file. The version may contain the build number, e.g. 1.0&lt;<i>BUILD
     * NUMBER</i>&gt;, where <i>BUILD NUMBER</i> is the number of times the jar has been built. If the
     * project to which the jar file belongs has not been version controlled, however, the version number
     * will simply be 1.0.
     *
     * @param projectName The name of the project in which the jar file resides, in uppercase.
     *
     * @return The version number, in the form of <i>Major.Minor[.Build]</i>, e.g. "1.0" or "1.0123".
     */
    public String getJarVersion(String projectName);

    /**
     * Credentials of the built-in system user.
     */
    public String getSystemUserName();

    public String getSystemUserPassword();

    /**
     * Names the JMS manager implementation in use.
     */
    public String getJMSManagerType();

    /**
     * Activation time as a long. See also getTimeWhenStarted().
     */
    public long getSystemActivationTime();

    /**
     * This returns whether the server is fully started.
     * 
     * @return
     */
    public boolean isFullyStarted();

    /**
     * Set if the server is started.
     * 
     * @param fullyStarted
     */
    public void setFullyStarted(boolean fullyStarted);

    /**
     * This returns whether the startApplication method of the StartupClass has been called.
     * 
     * @return
     */
    public boolean isApplicationStarted();

    /**
     * Set if the application is started.
     * 
     * @param applicationStarted
     */
    public void setApplicationStarted(boolean applicationStarted);

    /**
     * Returns one of STATE_SHUTDOWN, STATE_STARTING or STATE_STARTED.
     */
    public String getState();

    /**
     * Expects one of the STATE_ constants above.
     */
    public void setState(String state);

    /**
     * Full display name of the application.
     */
    public String getApplicationLongName();

    /**
     * Returns the streaming mode for the application.
     * 
     * @return the streaming mode.
     */
    public int getStreamingMode();

    /**
     * Find out what the virtual server name is.
     * 
     * Virtual Servers are used in a clustered or fail-over environment, allowing sub-groups of Integral
     * users to function independently of one another.
     * 
     * @return
     */
    public String getVirtualServerName();

    /**
     * Virtual server name of the peer server.
     */
    public String getPeerVirtualServerName();

    /**
     * Find out what the virtual server group name is.
     * 
     * @return
     */
    public String getVirtualServerGroupName();

    /**
     * Returns the type of virtual server.
     * 
     * @return the type of the virtual server.
     */
    public String getVirtualServerType();

    /**
     * The three getters below return the configured values as Strings, not booleans.
     */
    public String getIsReloadJNDI();

    public String getIsReloadJNDIConfirm();

    public String getIsVirtualServerIPAddressPortUpdate();

    /**
     * Interval between heartbeat publications.
     */
    public int getHeartbeatPublishInterval();

    /**
     * JNDI name of the topic that heartbeats are published to.
     */
    public String getHeartbeatPublishTopicJNDI();

    public String getHostName();

    /**
     * The getters below read the *_INITIAL and *_ENV_NAME keys declared above. When a key is unset
     * they fall back to the matching _DEFAULT.
     */
    public String getEnvironment();

    public String getProductionInitial();

    public String getDemoInitial();

    public String getStagingInitial();

    public String getBetaInitial();

    public String getProductionEnvName();

    public String getDemoEnvName();

    public String getStagingEnvName();

    public String getBetaEnvName();

    public String getServerEnvName();

    /**
     * Gets the Ims JMS Proxy Session Time Out.
     *
     * @return int
     */
    public int getJMSProxySessionTimeOut();

    /**
     * Gets the EPOS JMS Proxy Server Charset.
     *
     * @return String
     */
    public String getJMSProxyServerCharset();

    /**
     * Gets the Admin server URL.
     * 
     * @return the Admin Server URL.
     */
    public String getAdminServerURL();

    /**
     * Gets the Config server URL.
     * 
     * @return the Config Server URL.
     */
    public String getConfigServerURL();

    /**
     * Gets the MIS Portal server URL.
     * 
     * @return the MIS Portal Server URL.
     */
    public String getMISPortalServerURL();
    
    /**
     * Referer URL expected from the SSO server.
     */
    public String getSSOServerRefererURL();

    /**
     * Returns the administration URLs of the peered broker.
     * <p/>
     * This will return a Map containing as the key the broker environment name (e.g. LPP)
     * and the administration URL as its value.
     *
     * @return a Map containing the administration URLs of the peered brokers.
     */
    public Map<String, String> getBrokerAdminURL();

    /**
     * This returns the webapp context to which the IMS is deployed to as part of the environment
     * (set in WEB-INF/weblogic.xml - context-path). This is used by Admin Messaging and
     * DownloadSpreadsheetWebAction to build the URL for this application.
     * 
     * @return the context-path provided by getServerURL()
     */
    public String getApplicationServerExternalURL();

    /**
     * Upper limit, in years ahead, for IdcDate values. It is read from IDCDATE_MAX_FORWARD_YEARS.
     */
    public int getMaxForwardYearsForIdcDate();

    /**
     * Returns the Scheduled Task Execution mode (JMS or Executor)
     * 
     * @return "JMS", "Executor" This property reads IDC.SCHEDULED.TASK.EXECUTE.MODE.JMS.OR.EXECUTOR.
     */
    public String getScheduledTaskExecutionMode();

    /**
     * Timestamp for when the server was started. 
     * 
     * @return
     */
    public long getTimeWhenStarted();

    /**
     * Returns the default web application session timeout.
     *
     * @return the default web application session timeout.
     */
    public int getWebAppSessionTimeout();

    /**
     * Returns the default session timeout for a WebAction (in minutes).
     * <p/>
     * There are three different timeout values that a WebAction may use:
     * <ul>
     * <li>Organization's timeout</li>
     * <li>User's timeout (if the User can override the organisation's timeout)</li>
     * <li>WebAction timeout (if the WebAction's user can override the organisation's timeout)</li>
     * </ul>
     * These are set via the configuration parameter {@link #SESSION_TIMEOUT}.
     * <p/>
     * The following table shows how the timeout is calculated.
     * <pre>
     * Priority     {@link #SESSION_TIMEOUT}
     * Organization User       WebAction     Timeout
     * 1 !Override  ANY        ANY           Use Organization Value
     * 2 Override   Missing    ANY           Use Organization Value
     * 2 Override   False      ANY           Use Organization Value
     * 3 Override   True       !Override     Use User Value
     * 4 Override   True       Missing       Use User Value
     * 4 Override   True       False         Use User Value
     * 5 Override   True       True           Use WebAction Value
     * </pre>
     * @param className The WebAction class name.
     * @return The session timeout to be used for a WebAction (in minutes).
     */
    public int getWebAppSessionTimeout(String className);

    /**
     * Returns the default session timeout for a WebAction (in minutes) for an Organization.
     *
     * @param className the WebAction class name.
     * @param organization the Organization.
     *
     * @return The default session timeout to be used for a WebAction (in minutes) for an Organization.
     *
     * @see #getWebAppSessionTimeout(String)
     */
    public int getWebAppSessionTimeout(String className, Organization organization);

    /**
     * Returns the default session timeout for a WebAction (in minutes) for an Organization (by name).
     *
     * @param className the WebAction class name.
     * @param organizationName the logon of the Organization.
     *
     * @return The default session timeout to be used for a WebAction (in minutes) for an Organization.
     *
     * @see #getWebAppSessionTimeout(String)
     */
    public int getWebAppSessionTimeout(String className, String organizationName);

    /**
     * Returns the default session timeout for a WebAction (in minutes) for a User.
     *
     * @param className the WebAction class name.
     * @param user the User
     *
     * @return The default session timeout to be used for a WebAction (in minutes) for a User.
     *
     * @see #getWebAppSessionTimeout(String)
     */
    public int getWebAppSessionTimeout(String className, User user);

    /**
     * Returns the default period of time specified in the Server.xml that the Metrics Manager
     * should sleep for between Server Metrics update events.
     *
     * @return the default period of time specified in the Server.xml that the Metrics Manager
     * should sleep for between Server Metrics update events.
     */
    public int getMetricsManagerTimer();

    /**
     * Returns the list of classes the IS should use in order to determine what should be shutdown.
     * <p/>
     * This list is the environment in which the IS is run.
     */
    public List<String> getShutdownClasses();

    /**
     * Returns the version of the MR serializer to be used when using the Multicast Distributed Bucket Cache.
     *
     * @return the version of the MR serializer to be used when using the Multicast Distributed Bucket Cache.
     */
    public int getMulticastBridgeMarketRateSerializerVersion();

    /**
     * Returns the frequency at which the IS should check its Multicast Distributed Bucket Cache in order
     * to remove any stale Objects, in milliseconds.
     *
     * @return the sweep interval in milliseconds.
     */
    public long getMulticastBridgeBucketSweepIntervalMillis(String name);

    /**
     * True when the bridge forwards heartbeats. It is read from
     * MULTICAST_BRIDGE_HEARTBEAT_BRIDGE_ENABLED.
     */
    public boolean doesMulticastBridgeBridgesHeartbeats();

    /**
     * The value for this server as obtained from the GLOBAL.IS configuration property.
     *
     * @see #GLOBAL_IS
     *
     * @return the value for this server as obtained from the GLOBAL.IS configuration property.
     */
    public String getGlobalISValue();

    /**
     * The virtual name of the peer proxy.
     *
     * @return the virtual name of the peer proxy.
     */
    public String getPeerProxyVirtualServerName();

    /**
     * Returns the BIRT server's host name.
     *
     * @return the BIRT server's host name.
     */
    public String getBIRTServerHost();

    /**
     * Returns the BIRT server's URI.
     *
     * @return the BIRT server's URI.
     */
    public String getBIRTServerUri();

    /**
     * Indicates whether LP auto-deployment is backward compatible.
     *
     * @see #IDC_IS_AUTO_LP_DEPLOYMENT_ENABLED
     *
     * @return <code>true</code> is the LP auto-delpoyment is backward compatible; <code>false</code> otherwise.
     */
    public boolean isLPAutoDeploymentBackwardCompatible();
    /**
     * Reads IDC_DO_STREAM_ENABLED.
     */
    public boolean isDoStreamEnabled();

    /**
     * Reads IDC_IS_INTEGRAL_SPACES_ENABLED.
     */
    public boolean isIntegralSpacesEnabled();

    /**
     * Registers a handler under a class name, to be run after startup.
     */
    public void addPostStartupHandler(String className, MessageHandler handler);

    /**
     * True when this server runs trading.
     */
    public boolean isTradingServer();
}
