/*
 * Holds the server-wide settings behind a management bean: initialize reads each setting, with a
 * default, from the bean's properties into a field, and most getters return that field. A few
 * values are worked out on first call and then cached: the server URL, document root, host name,
 * environment label and VM identifier. The system user's password comes from a database lookup
 * whose result is cached, and it is decrypted again whenever that user's version changes; without
 * a user it falls back to a property. Ordered startup and shutdown class lists are built from
 * numbered property keys through a priority-sorted set. Handlers registered with
 * addPostStartupHandler run when setApplicationStarted is called, so only handlers present at that
 * call are run by it.
 */
package com.galtaren.system.configuration;

import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.pipeline.metrics.MetricsManager;
import com.galtaren.security.CryptC;
import com.galtaren.security.SecurityProperties;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.IdcUtilC;

import java.io.File;
import java.nio.charset.Charset;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Implementation of the Server management interface.
 *
 */
@SuppressWarnings("rawtypes")
public class Server extends IdcMBeanC implements ServerMBean {

   /**
    * Property key read lazily by getServerURL rather than in initialize.
    */
   private static final String IDC_SERVER_URL = "IDC.Server.URL";
   private static final String IDC_REQUEST_VALIDATION_COOKIE_NAME = "idc.request.validation.cookie";
   private static final String IDC_REQUEST_VALIDATION_HEADER_NAME = "idc.request.validation.header";

   // cached URLs
   private String serverURL = null;
   /**
    * Cached system user loaded by getSystemUserPassword; it stays null while the lookup fails or
    * finds nothing, so each later call repeats the query.
    */
   private UserC systemUser = null;
   /**
    * Version of systemUser at the time systemUserPassword was last decrypted; a mismatch makes the
    * next call decrypt again.
    */
   private long systemUserVersion = 0;
   /**
    * Decrypted password cache, kept in step with systemUserVersion.
    */
   private String systemUserPassword = null;
   /**
    * Set once in the constructor, so it marks bean creation, not the end of startup;
    * timeWhenStarted records that.
    */
   private long systemActivationTime;
   private String hostName = null;
   /**
    * Filled by getEnvironment on first call and never recomputed, even when it holds the
    * unresolved placeholder.
    */
   private String environment = null;
   private boolean fullyStarted = false;
   private boolean applicationStarted = false;
   /**
    * Null until setState or setFullyStarted runs.
    */
   private String state;
   /**
    * Zero until setFullyStarted runs.
    */
   private long timeWhenStarted;

   public Server() {
      super("IdcServerMBean");
      systemActivationTime = System.currentTimeMillis();
   }

   /**
    * @see IdcMBeanC#getMBeanName()
    */
   @Override
   public String getMBeanName() {
      return "Server";
   }

   /**
    * @see IdcMBeanC#getMBeanType()
    */
   @Override
   public String getMBeanType() {
      return "ServerConfig";
   }

   /**
    * @see IdcMBeanC#getMBeanDescription()
    */
   @Override
   public String getMBeanDescription() {
      return "Management interface of the Integral5 Server MBean";
   }

   /**
    * Created on the first getSourceVMID call and reused for the life of this bean.
    */
   private String sourceVMID = null;
   // cached document root
   private String documentRoot;

   /**
    * @see ServerMBean#getSourceVMID()
    */
   @Override
   public String getSourceVMID() {
      if (this.sourceVMID == null) {
         this.sourceVMID = new VMID().toString();
      }
      return this.sourceVMID;
   }

   // properties initialized by the init method
   private String systemLocaleLanguage;
   private String systemLocaleCountry;
   private String serverType; // weblogic, oracle, ora10g, jboss323, jboss40 or standalone
   private boolean weblogicServer;
   private boolean oracleServer;
   private boolean oracle10gServer;
   private boolean JBoss323Server;
   private boolean JBoss40Server;
   private boolean standaloneServer;
   private String serverRootDirectory;
   private String serverUploadDirectory;
   private String applicationServerURL;
   private String domainName;
   private String requestValidationCookieName;
   private String requestValidationHeaderName;
   private String XMLOutputFileName;
   private String earName;
   private String auditLogBackupFile;
   private String dateFlipOverYear;
   private String dateFlipOverMonth;
   private String dateFlipOverDate;
   private String licenseServer;
   private String licenseProducts;
   private String[] messageResourceFiles;
   private String[] preloadedFactoryClasses;
   private String rateServerUserName;
   private String rateServerUserPassword;
   private String appletDynamicClassID;
   private String appletClassID;
   private String appletJreVersion;
   private String appletNsPluginURL;
   private String appletIEPluginURL;
   private String noAppletMessage;
   private String jarVersion;
   private String systemUserName;
   private String JMSManagerType;// used to define the JMS Manager Type
   private String applicationLongName;
   private String virtualServerName;
   private String virtualServerGroupName;
   private String virtualServerType;
   private String peerVirtualServerName;
   private String reloadJNDI;
   private String reloadJNDIConfirm;
   private String virtualServerIPAddressPortUpdate;
   private int heartbeatPublishInterval;
   private String heartbeatPublishTopicJNDI;
   private int streamingMode;
   private String productionInitial;
   private String stagingInitial;
   private String betaInitial;
   private String demoInitial;
   private String productionEnvName;
   private String demoEnvName;
   private String stagingEnvName;
   private String betaEnvName;
   private String serverEnvName;
   private int JMSProxySessionTimeOut; // this tells the proxy how long to store the
                                       // call responses for a particular session
   private String JMSProxyServerCharset; // By default it is the platform charset.
   private String adminServerUrl;
   private String configServerUrl;
   private String misPortalServerUrl;
   /**
    * initialize builds a new map on every run, so a map returned earlier by getBrokerAdminURL is
    * not updated by a later initialize.
    */
   private Map<String, String> brokerAdminUrl; // broker and url mapping
   private String ssoRefererUrl;
   private String applicationServerExternalURL;
   private int maxForwardYearsForIdcDate; // Maximum years that you can forward while creating IdcDateC from a string format
   private String scheduledTaskExecutionMode;
   /**
    * -2 before initialize runs, and also the value initialize stores when the property is absent.
    */
   private int webAppSessionTimeout = -2;
   private int metricsManagerTimer;
   private String shutDownClasses;
   private int mbMarketRateSerializerVersion;
   private String globalISValue;
   private String peerProxyVirtualServerName;
   private boolean isLPAutoDeploymentBackwardCompatible;
   private boolean isDoStreamEnabled;
   private boolean isIntegralSpacesEnabled;

   /**
    * @see IdcMBeanC#initialize()
    */
   @Override
   public void initialize() {
      // Base-class setup runs before any property is read below.
      super.initialize();
      systemLocaleLanguage = getStringProperty("SystemLocale.Language", "en");
      systemLocaleCountry = getStringProperty("SystemLocale.Country", "US");
      // serverType keeps the raw value, while the six flags below each compare the same property
      // case-insensitively with a different literal, so an unrecognised value leaves every flag
      // false.
      serverType = getStringProperty("IDC.Server.Type", "jboss40");
      weblogicServer = initWeblogicServer();
      oracleServer = initOracleServer();
      oracle10gServer = initOracle10gServer();
      JBoss323Server = initJBoss323Server();
      JBoss40Server = initJBoss40Server();
      standaloneServer = initStandaloneServer();
      serverRootDirectory = getStringProperty("IDC.Server.Root.Directory", "/cust/usr/bea/wlserver6.1");
      // Based on SecurityProperties' root directory rather than serverRootDirectory read just
      // above, and this call may create the directory on disk.
      serverUploadDirectory = initServerUploadDirectory();
      applicationServerURL = getStringProperty("AppServerURL", null);
      domainName = getStringProperty("idc.domain.name", null);
      requestValidationCookieName = getStringProperty(IDC_REQUEST_VALIDATION_COOKIE_NAME, null);
      requestValidationHeaderName = getStringProperty(IDC_REQUEST_VALIDATION_HEADER_NAME, null);
      XMLOutputFileName = getStringProperty("idc.xml.output.fileName", null);
      earName = getStringProperty("idc.ear.name", "integral5");
      auditLogBackupFile = getStringProperty("audit.backup.file", null);
      dateFlipOverYear = getStringProperty("IDC.FlipOverYear", null);
      dateFlipOverMonth = getStringProperty("IDC.FlipOverMonth", null);
      dateFlipOverDate = getStringProperty("IDC.FlipOverDate", null);
      licenseServer = getStringProperty("IDC.LicenseManager.LicenseServer", null);
      licenseProducts = getStringProperty("IDC.LicenseManager.Products", null);
      messageResourceFiles = getArrayProperty("IDC.MessageResources", null);
      preloadedFactoryClasses = getArrayProperty("IDC.Factory.PreloadedClasses", null);
      rateServerUserName = getStringProperty("IDC.RateServer.UserName", null);
      rateServerUserPassword = getStringProperty("IDC.RateServer.UserPassword", null);
      appletDynamicClassID = getStringProperty("IDC.Applet.DynamicClassID",
               "8AD9C840-044E-11D1-B3E9-00805F499D93");
      appletClassID = getStringProperty("IDC.Applet.ClassID", "clsid:CAFEEFAC-0013-0001-0002-ABCDEFFEDCBA");
      appletJreVersion = getStringProperty("IDC.Applet.JreVersion", "1.3.1_02");
      appletNsPluginURL = getStringProperty("IDC.Applet.NsPluginURL", "http://java.sun.com/j2se/1.3/jre");
      appletIEPluginURL = getStringProperty("IDC.Applet.IePluginURL",
               "/integral/applet/plugin/j2re-1_3_1_02-win.exe#Version=1,3,1,2");
      noAppletMessage = getStringProperty("IDC.Applet.NoAppletMessage", "No Applet Plugin available");
      jarVersion = getStringProperty("IDC.Applet.JarVersion.default", "1.0.0.0");
      systemUserName = getStringProperty("IDC.System.User.Name", "system");
      JMSManagerType = getStringProperty("jmsmanager.type", "standard");
      applicationLongName = getStringProperty("IDC.Application.LongName", "integral");
      virtualServerName = getStringProperty("IDC.VirtualServer.Name", "");
      virtualServerGroupName = getStringProperty("IDC.VirtualServer.Group", "");
      virtualServerType = getStringProperty("IDC.VirtualServer.Type", "");
      peerVirtualServerName = getStringProperty("IDC.VirtualServer.PeerName", "");
      reloadJNDI = getStringProperty("IDC.JMSMBean.xml.Reload.TO.DB", "false");
      reloadJNDIConfirm = getStringProperty("IDC.JMSMBean.xml.Reload.TO.DB.Confirm", "false");
      virtualServerIPAddressPortUpdate = getStringProperty("IDC.VirtualServer.IPAddressPort.Update", "false");
      heartbeatPublishInterval = getIntProperty("Idc.VirtualServer.Heartbeat.publish.interval", 5000);
      heartbeatPublishTopicJNDI = getStringProperty(
               "Idc.VirtualServer.Heartbeat.publish.Topic.JNDI.Name",
               "TOPIC.HEARTBEAT.SERVICE");
      streamingMode = getIntProperty("IDC.Streaming.Mode", 0);
      productionInitial = getStringProperty("IDC.PRODUCTION.SERVER.INITIAL", "pp,lpp");
      stagingInitial = getStringProperty("IDC.STAGING.SERVER.INITIAL", "st,lst,mvst");
      betaInitial = getStringProperty("IDC.BETA.SERVER.INITIAL", "mvbt");
      demoInitial = getStringProperty("IDC.DEMO.SERVER.INITIAL", "dm,ldm,mvdm");
      productionEnvName = getStringProperty("IDC.PRODUCTION.SERVER.ENV.NAME", "PROD");
      demoEnvName = getStringProperty("IDC.DEMO.SERVER.ENV.NAME", "DEMO");
      stagingEnvName = getStringProperty("IDC.STAGING.SERVER.ENV.NAME", "STAG");
      betaEnvName = getStringProperty("IDC.BETA.SERVER.ENV.NAME", "BETA");
      serverEnvName = getStringProperty("IDC.SERVER.ENV.NAME", "TBD");
      JMSProxySessionTimeOut = getIntProperty("IDC.JMSPROXY.SESSION.TIMEOUT", 60);
      // Falls back to the JVM's default charset name when the property is absent.
      JMSProxyServerCharset = getStringProperty("IDC.JMSPROXY.SERVER.CHARSET", Charset.defaultCharset().name());
      maxForwardYearsForIdcDate = getIntProperty("IDC.IDCDATE.MAX.FORWARD.YEARS", 100);
      adminServerUrl = getStringProperty("Idc.SSO.AdminServer.Url", null);
      configServerUrl = getStringProperty("Idc.SSO.ConfigServer.Url", null);
      misPortalServerUrl = getStringProperty("Idc.SSO.MISPortalServer.Url", null);
      ssoRefererUrl = getStringProperty("Idc.SSO.SSOServer.Referer.Url", "http://203.0.113.7:8080/SSO/config/chkUser.jsp");
      // brokers separated by '|', each as - broker name,url of the admin portal
      brokerAdminUrl = new HashMap<String, String>();
      String brokerAdminUrls = getStringProperty("Idc.SSO.BrokerAdmin.Url", null);
      StringTokenizer brokerTokenizer;
      String[] brokerDetails;
      try {
         if (brokerAdminUrls != null && brokerAdminUrls.length() > 0) {
            // The tokenizer starts with whitespace delimiters for the first hasMoreTokens check;
            // nextToken("|") switches its delimiter set to the bar for that call and all later
            // ones.
            brokerTokenizer = new StringTokenizer(brokerAdminUrls);
            while (brokerTokenizer.hasMoreTokens()) {
               String broker = brokerTokenizer.nextToken("|");
               // Only pieces that split into exactly two comma parts are kept: "b1" alone or
               // "b1,u,x" is skipped without a log entry, and a repeated broker name keeps its
               // last URL.
               brokerDetails = broker.split(",");
               if (brokerDetails.length == 2) {
                  brokerAdminUrl.put(brokerDetails[0], brokerDetails[1]);
               }
            }
         }
      }
      catch (Exception e) {
         // Entries added before the failure stay in the map; the rest are left out.
         log.error("Unable to parse Broker Admin Urls from property - " + brokerAdminUrls, e);
      }
      applicationServerExternalURL = getStringProperty("IDC.APP.WEBSERVER.URL", "http://localhost");
      scheduledTaskExecutionMode = getStringProperty("IDC.SCHEDULED.TASK.EXECUTE.MODE.JMS.OR.EXECUTOR", "EXECUTOR");
      webAppSessionTimeout = getIntProperty("IDC.Core.App.SessionTimeout", -2);
      metricsManagerTimer = getIntProperty("Idc.Metrics.Manager.Timer", 30000);
      // The timer value reaches the metrics manager only when an instance already exists;
      // otherwise it is only stored in the field.
      if (MetricsManager.instance() != null) {
         MetricsManager.instance().setTimerInterval(metricsManagerTimer);
      }
      shutDownClasses = getStringProperty("IDC.system.shutdownClasses", "");
      mbMarketRateSerializerVersion = getIntProperty("IDC.MulticastBridge.MR.Serializer.Version", 1);
      globalISValue = getStringProperty("GLOBAL.IS", null);
      peerProxyVirtualServerName = getStringProperty("Idc.Peer.Proxy.Virtual.Server.Name", null);
      isLPAutoDeploymentBackwardCompatible = getBooleanProperty("IDC.IS.LPAutoDeployment.BackwardCompatible", true);
      isDoStreamEnabled = getBooleanProperty("IDC.IS.DOStream.Enabled", true);
      isIntegralSpacesEnabled = getBooleanProperty("IDC.IS.IntegralSpaces.Enabled", false);
   }

   /**
    * Each flag re-reads the type property with the same default as serverType, so with the
    * property absent only the flag matching that default is true.
    */
   private boolean initWeblogicServer() {
      return getStringProperty("IDC.Server.Type", "jboss40").equalsIgnoreCase("weblogic");
   }

   private boolean initOracleServer() {
      return getStringProperty("IDC.Server.Type", "jboss40").equalsIgnoreCase("oracle");
   }

   private boolean initOracle10gServer() {
      return getStringProperty("IDC.Server.Type", "jboss40").equalsIgnoreCase("ora10g");
   }

   private boolean initJBoss323Server() {
      return getStringProperty("IDC.Server.Type", "jboss40").equalsIgnoreCase("jboss323");
   }

   private boolean initJBoss40Server() {
      return getStringProperty("IDC.Server.Type", "jboss40").equalsIgnoreCase("jboss40");
   }

   private boolean initStandaloneServer() {
      return getStringProperty("IDC.Server.Type", "jboss40").equalsIgnoreCase("standalone");
   }

   /*
    * Makes a check against the upload directory, if the directory does not exists then
    * creates the same. Retrieves the directory value from the property IDC.Server.Upload.Directory
    * if property not found then uses a default value.
    */
   public String initServerUploadDirectory() {
      // The default is an "upload" subfolder of SecurityProperties' root directory.
      String defaultDir = SecurityProperties.getServerRootDirectory() + "/upload";
      String uploadDir = getStringProperty("IDC.Server.Upload.Directory", defaultDir);
      File dir = new File(uploadDir);
      if (!dir.exists()) {
         log.warn("Creating server upload directory: " + uploadDir);
         try {
            // mkdirs signals failure by returning false, not by throwing, and the path is returned
            // either way, so callers can receive a directory that does not exist.
            dir.mkdirs();
         }
         catch (Exception e) {
            log.error("Exception when trying to create upload directory: " + uploadDir, e);
         }
      }
      return uploadDir;
   }

   /**
    * @see ServerMBean#getSystemLocaleLanguage()
    */
   @Override
   public String getSystemLocaleLanguage() {
      return systemLocaleLanguage;
   }

   /**
    * @see ServerMBean#getSystemLocaleCountry()
    */
   @Override
   public String getSystemLocaleCountry() {
      return systemLocaleCountry;
   }

   /**
    * @see ServerMBean#getServerType()
    */
   @Override
   public String getServerType() {
      return serverType;
   }

   /**
    * @see ServerMBean#isWeblogicServer()
    */
   @Override
   public boolean isWeblogicServer() {
      return weblogicServer;
   }

   /**
    * @see ServerMBean#isOracleServer()
    */
   @Override
   public boolean isOracleServer() {
      return oracleServer;
   }

   /**
    * @see ServerMBean#isOracle10gServer()
    */
   @Override
   public boolean isOracle10gServer() {
      return oracle10gServer;
   }

   /**
    * @see ServerMBean#isJBoss323Server()
    */
   @Override
   public boolean isJBoss323Server() {
      return JBoss323Server;
   }

   /**
    * @see ServerMBean#isJBoss40Server()
    */
   @Override
   public boolean isJBoss40Server() {
      return JBoss40Server;
   }

   /**
    * @see ServerMBean#isStandaloneServer()
    */
   @Override
   public boolean isStandaloneServer() {
      return standaloneServer;
   }

   /**
    * @see ServerMBean#getServerName()
    */
   @Override
   public String getServerName() {
      // Asks the base class each call, whereas getHostName caches the same value on first use.
      return IdcMBeanC.getLocalServerName();
   }

   /**
    * @see ServerMBean#getServerRootDirectory()
    */
   @Override
   public String getServerRootDirectory() {
      return serverRootDirectory;
   }

   /**
    * @see ServerMBean#getServerUploadDirectory()
    */
   @Override
   public String getServerUploadDirectory() {
      return serverUploadDirectory;
   }

   /**
    * @see ServerMBean#getServerURL()
    */
   @Override
   public String getServerURL() {
      // Computed once; later changes to the property are not seen.
      if (serverURL == null) {
         serverURL = getStringProperty(IDC_SERVER_URL, "http://localhost");
         // Only one trailing slash is removed: a value ending "x/" becomes "x", while "x//"
         // becomes "x/".
         if (serverURL.endsWith("/")) {
            serverURL = serverURL.substring(0, serverURL.length() - 1);
         }
      }
      return serverURL;
   }

   /**
    * @see ServerMBean#getApplicationServerURL()
    */
   @Override
   public String getApplicationServerURL() {
      return applicationServerURL;
   }

   /**
    * @see ServerMBean#getDomainName()
    */
   @Override
   public String getDomainName() {
      return domainName;
   }

   /**
    * @see ServerMBean#getRequestValidationCookieName()
    */
   @Override
   public String getRequestValidationCookieName() {
      return requestValidationCookieName;
   }

   /**
    * @see ServerMBean#getRequestValidationHeaderName()
    */
   @Override
   public String getRequestValidationHeaderName() {
      return requestValidationHeaderName;
   }

   /**
    * @see ServerMBean#getXMLOutputFileName()
    */
   @Override
   public String getXMLOutputFileName() {
      return XMLOutputFileName;
   }

   /**
    * @see ServerMBean#getDocumentRoot()
    */
   @Override
   public String getDocumentRoot() {
      // Cached after the first call, like serverURL.
      if (documentRoot == null) {
         documentRoot = getStringProperty("IDC.DocumentRoot", null);
         // Forward slashes become the platform separator before one trailing separator is
         // stripped; for example "docs/web/" with a backslash separator becomes "docs\web".
         documentRoot = documentRoot.replace('/', File.separatorChar);
         if (documentRoot.endsWith(File.separator)) {
            documentRoot = documentRoot.substring(0, documentRoot.length() - 1);
         }
      }
      return documentRoot;
   }

   /**
    * @see ServerMBean#getEarName()
    */
   @Override
   public String getEarName() {
      return earName;
   }

   /**
    * @see ServerMBean#getInitialContextFactoryClass()
    */
   @Override
   public String getInitialContextFactoryClass() {
      return this.getInitialContextFactoryClassForServer();
   }

   /**
    * @see ServerMBean#getInitialContextFactoryClassForServer()
    */
   @Override
   public String getInitialContextFactoryClassForServer() {
      // The flags are checked in this order and the first one set decides; a type matching no flag
      // falls through to the last branch.
      if (this.isJBoss40Server()) {
         return "org.jnp.interfaces.NamingContextFactory";
      }
      else if (this.isJBoss323Server()) {
         return "org.jnp.interfaces.NamingContextFactory";
      }
      else if (this.isWeblogicServer()) {
         return "weblogic.jndi.TengahInitialContextFactory";
      }
      else if (this.isOracleServer()) {
         return "com.evermind.server.ApplicationInitialContextFactory";
      }
      else if (this.isOracle10gServer()) {
         return "com.evermind.server.ApplicationInitialContextFactory";
      }
      else {
         return "weblogic.jndi.TengahInitialContextFactory";
      }
   }

   /**
    * @see ServerMBean#getInitialContextFactoryClassForClient()
    */
   @Override
   public String getInitialContextFactoryClassForClient() {
      // Only three types are tested here, so every other type, including those that
      // getInitialContextFactoryClassForServer maps to another factory, gets the final branch's
      // value.
      if (this.isWeblogicServer()) {
         return "weblogic.jndi.TengahInitialContextFactory";
      }
      else if (this.isOracleServer()) {
         return "com.evermind.server.rmi.RMIInitialContextFactory";
      }
      else if (this.isOracle10gServer()) {
         return "com.evermind.server.rmi.RMIInitialContextFactory";
      }
      else {
         return "weblogic.jndi.TengahInitialContextFactory";
      }
   }

   /**
    * @see ServerMBean#getInitialContextFactoryClassForClient(String)
    */
   @Override
   public String getInitialContextFactoryClassForClient(String server) {
      // Matches the given type name case-insensitively; a null or unknown name returns null,
      // whereas the no-argument variants always return a class name.
      if ("jboss40".equalsIgnoreCase(server)) {
         return "org.jnp.interfaces.NamingContextFactory";
      }
      else if ("jboss323".equalsIgnoreCase(server)) {
         return "org.jnp.interfaces.NamingContextFactory";
      }
      else if ("weblogic".equalsIgnoreCase(server)) {
         return "weblogic.jndi.TengahInitialContextFactory";
      }
      else if ("oracle".equalsIgnoreCase(server)) {
         return "com.evermind.server.ApplicationInitialContextFactory";
      }
      else if ("ora10g".equalsIgnoreCase(server)) {
         return "com.evermind.server.ApplicationInitialContextFactory";
      }
      else {
         return null;
      }
   }

   /**
    * @see ServerMBean#getEarWarCodebase(HttpServletRequest)
    */
   @Override
   public String getEarWarCodebase(HttpServletRequest request) {
      String contextPath = request.getContextPath();
      // A null or empty context path is treated as the root path, so substring(1) below always has
      // a character to drop.
      if (contextPath == null || contextPath.length() < 1) {
         contextPath = "/";
      }
      // The leading slash is dropped: with the default ear name, path "/app" gives
      // "/classes/integral5@app", and the root path gives "/classes/integral5@".
      return "/classes/" + this.getEarName() + '@' + contextPath.substring(1);
   }

   /**
    * @see ServerMBean#getAuditLogBackupFile()
    */
   @Override
   public String getAuditLogBackupFile() {
      return auditLogBackupFile;
   }

   /**
    * @see ServerMBean#getDateFlipOverYear()
    */
   @Override
   public String getDateFlipOverYear() {
      return dateFlipOverYear;
   }

   /**
    * @see ServerMBean#getDateFlipOverMonth()
    */
   @Override
   public String getDateFlipOverMonth() {
      return dateFlipOverMonth;
   }

   /**
    * @see ServerMBean#getDateFlipOverDate()
    */
   @Override
   public String getDateFlipOverDate() {
      return dateFlipOverDate;
   }

   /**
    * @see ServerMBean#getLicenseServer()
    */
   @Override
   public String getLicenseServer() {
      return licenseServer;
   }

   /**
    * @see ServerMBean#getLicenseProducts()
    */
   @Override
   public String getLicenseProducts() {
      return licenseProducts;
   }

   /**
    * Pairs a configured class name with its priority and a sequence number so the startup and
    * shutdown lists can be ordered in a TreeSet; seq stays 0 until the caller sets it.
    */
   class SortEntryC implements Comparable {

      Integer priority;
      String className;
      int seq;

      public SortEntryC(Integer aPriority, String aClass) {
         priority = aPriority;
         className = aClass;
      }

      @SuppressWarnings("unchecked")
      @Override
      public int compareTo(Object o) {
         // Orders entries by their priority. Entries with equal priority are ordered by the unique
         // sequence number the callers assign before inserting, so none count as duplicates.
         SortEntryC other = (SortEntryC) o;
         int c = priority.compareTo(other.priority);
         return c != 0 ? c : (seq < other.seq ? -1 : (seq == other.seq ? 0 : 1));
      }
   }

   /**
    * Static, so it is shared by every Server instance and every call, and sequence numbers keep
    * rising across calls; only their relative order matters.
    */
   private static int STARTUP_COUNTER = 0;

   /**
    * Collects class names from properties keyed "IDC.system.startupClass.<aName>.<priority>", each
    * holding a comma-separated list, and returns them by ascending priority. Example: for aName
    * "core", ".core.10" = "A,B" and ".core.5" = "C" give [C, A, B].
    */
   @Override
   public List getStartupClasses(String aName) {
      ArrayList<String> result = new ArrayList<String>();
      SortedSet set = new TreeSet();
      String propKey = "IDC.system.startupClass." + aName;
      Iterator keys = this.getMbeanProperties().iterator();
      while (keys.hasNext()) {
         String key = (String) keys.next();
         // The trailing dot keeps aName "core" from picking up keys for "coreX".
         if (key.startsWith(propKey + ".")) {
            int len = propKey.length();
            String p = key.substring(len + 1);
            // The rest of the key must be an integer; anything else, such as "a.5", throws a
            // NumberFormatException outside the try, and it escapes the method.
            Integer priority = new Integer(p);
            String[] classes = IdcUtilC.getSubstring(this.getStringProperty(key, null), ",");
            for (int i = 0; i < classes.length; i++) {
               try {
                  String aClass = classes[i];
                  // The static counter gives each entry a unique sequence number so that no two
                  // entries compare equal. The TreeSet would silently drop an entry whose compareTo
                  // returns 0. Entries with equal priority keep their insertion order; otherwise
                  // the configured priority alone decides the order.
                  SortEntryC entry = new SortEntryC(priority, aClass);
                  entry.seq = Server.STARTUP_COUNTER++;
                  set.add(entry);
               }
               catch (Exception e) {}
            }
         }
      }
      // Iteration follows compareTo: priority first, then sequence number.
      Iterator it = set.iterator();
      while (it.hasNext()) {
         Object o = it.next();
         try {
            SortEntryC entry = (SortEntryC) o;
            result.add(entry.className);
         }
         catch (Exception e) {
            log.error(" error adding " + o + ": " + e);//$NON-NLS-1$//$NON-NLS-2$
         }
      }
      return result;
   }

   private static int SHUTDOWN_COUNTER = 0;

   /**
    * Same scheme as getStartupClasses, over keys "IDC.system.shutdownClass.<aName>.<priority>" and
    * with its own static counter; the final loop has no per-entry catch.
    */
   @Override
   public List getShutdownClasses(String aName) {
      ArrayList<String> result = new ArrayList<String>();
      SortedSet set = new TreeSet();
      String propKey = "IDC.system.shutdownClass." + aName;
      Iterator keys = this.getMbeanProperties().iterator();
      while (keys.hasNext()) {
         String key = (String) keys.next();
         if (key.startsWith(propKey + ".")) {
            int len = propKey.length();
            String p = key.substring(len + 1);
            Integer priority = new Integer(p);
            String[] classes = IdcUtilC.getSubstring(this.getStringProperty(key, null), ",");
            for (int i = 0; i < classes.length; i++) {
               try {
                  String aClass = classes[i];
                  // The counter sequence number keeps equal priorities from collapsing into one
                  // TreeSet entry. The counter carries over from earlier calls.
                  SortEntryC entry = new SortEntryC(priority, aClass);
                  entry.seq = Server.SHUTDOWN_COUNTER++;
                  set.add(entry);
               }
               catch (Exception e) {}
            }
         }
      }
      Iterator it = set.iterator();
      while (it.hasNext()) {
         SortEntryC entry = (SortEntryC) it.next();
         result.add(entry.className);
      }
      return result;
   }

   /**
    * Returns the comma-separated IDC.system.shutdownClasses value read by initialize, in its
    * configured order and without sorting.
    */
   @Override
   public List<String> getShutdownClasses() {
      List<String> result = new ArrayList<String>();
      String[] classes = IdcUtilC.getSubstring(shutDownClasses, ",");
      for (String className : classes) {
         result.add(className);
      }
      return result;
   }

   /**
    * @see ServerMBean#getMessageResourceFiles()
    */
   @Override
   public String[] getMessageResourceFiles() {
      return messageResourceFiles;
   }

   /**
    * @see ServerMBean#getPreloadedFactoryClasses()
    */
   @Override
   public String[] getPreloadedFactoryClasses() {
      return preloadedFactoryClasses;
   }

   /**
    * @see ServerMBean#isLdapUserIntegrationEnabled()
    */
   @Override
   public boolean isLdapUserIntegrationEnabled() {
      return false;
   }

   public String getRateServerUserName() {
      return rateServerUserName;
   }

   public String getRateServerUserPassword() {
      return rateServerUserPassword;
   }

   /**
    * @see ServerMBean#getAppletDynamicClassID()
    */
   @Override
   public String getAppletDynamicClassID() {
      return appletDynamicClassID;
   }

   /**
    * @see ServerMBean#getAppletClassID()
    */
   @Override
   public String getAppletClassID() {
      return appletClassID;
   }

   /**
    * @see ServerMBean#getAppletJreVersion()
    */
   @Override
   public String getAppletJreVersion() {
      return appletJreVersion;
   }

   /**
    * @see ServerMBean#getAppletNsPluginURL()
    */
   @Override
   public String getAppletNsPluginURL() {
      return appletNsPluginURL;
   }

   /**
    * @see ServerMBean#getAppletIEPluginURL()
    */
   @Override
   public String getAppletIEPluginURL() {
      return appletIEPluginURL;
   }

   /**
    * @see ServerMBean#getNoAppletMessage()
    */
   @Override
   public String getNoAppletMessage() {
      return noAppletMessage;
   }

   /**
    * @see ServerMBean#getJarVersion(String)
    */
   @Override
   public String getJarVersion(String jarname) {
      String jarVersion = this.getStringProperty("IDC.Applet.JarVersion." + jarname, null);
      if (null == jarVersion) {
         jarVersion = this.getJarVersion();
      }
      return jarVersion;
   }

   /**
    * @see ServerMBean#getJarVersion()
    */
   @Override
   public String getJarVersion() {
      return jarVersion;
   }

   /**
    * Only the constructor runs before printProperties; initialize is not called here.
    */
   public static void main(String[] args) {
      ServerMBean mbean = new Server();
      mbean.printProperties();
   }

   /**
    * @see ServerMBean#getSystemUserName()
    */
   @Override
   public String getSystemUserName() {
      return systemUserName;
   }

   /**
    * @see ServerMBean#getSystemUserPassword()
    */
   @Override
   public String getSystemUserPassword() {
      // The query runs only while no user is cached; once a user is found it is reused on every
      // later call.
      if (systemUser == null) {
         try {
            String name = getSystemUserName();
            // A configured name of "system", in any case, is looked up under a different short
            // name.
            if ("system".equalsIgnoreCase(name)) {//$NON-NLS-1$
               name = "Integral";//$NON-NLS-1$
            }

            // load from the database
            ExpressionBuilder eb = new ExpressionBuilder();
            // The filter requires status 'A', the matching short name and namespace object ID 1,
            // and readObject returns a single match.
            Expression expr1 = eb.get("status").equal('A');
            Expression expr2 = eb.get("shortName").equal(name);
            Expression expr3 = eb.get("namespace").get("objectID").equal(1);
            Expression expr = expr1.and(expr2).and(expr3);
            // Each lookup opens a new persistence session.
            systemUser = (UserC) PersistenceFactory.newSession().readObject(User.class, expr);

            if (log.isDebugEnabled()) {
               log.debug("ServerMBeanC: queried system user " + systemUser + " from database");//$NON-NLS-1$
            }
         }
         catch (Exception e) {
            // Failures are logged at debug level only, and the method then falls through to the
            // property value below.
            log.debug("ServerMBeanC: error retrieving system user", e);
         }
      }
      if (systemUser != null) {
         // The stored digest is decrypted on the first read and again whenever the user's version
         // differs from the cached one.
         if (systemUserPassword == null || systemUserVersion != systemUser.getVersion()) {
            systemUserVersion = systemUser.getVersion();
            systemUserPassword = CryptC.decrypt(systemUser.getDigest());
         }
         if (log.isDebugEnabled()) {
            log.debug("ServerMBeanC: returning system user password");//$NON-NLS-1$
         }
         return systemUserPassword;
      }

      // get cleartext from properties
      return getStringProperty("IDC.System.User.Password", null);//$NON-NLS-1$
   }

   /**
    * @see ServerMBean#getJMSManagerType()
    */
   @Override
   public String getJMSManagerType() {
      return JMSManagerType;
   }

   /**
    * @see ServerMBean#getSystemActivationTime()
    */
   @Override
   public long getSystemActivationTime() {
      return systemActivationTime;
   }

   /**
    * @see ServerMBean#isFullyStarted()
    **/
   @Override
   public boolean isFullyStarted() {
      return fullyStarted;
   }

   /**
    * @see ServerMBean#setFullyStarted(boolean)
    **/
   @Override
   public void setFullyStarted(boolean isStarted) {
      // State and start time are set whatever the argument, so a call with false still records
      // "STARTED" and a fresh start time.
      fullyStarted = isStarted;
      setState("STARTED");
      timeWhenStarted = System.currentTimeMillis();
   }

   /**
    * @see ServerMBean#isApplicationStarted()
    */
   @Override
   public boolean isApplicationStarted() {
      return applicationStarted;
   }

   /**
    * @see ServerMBean#setApplicationStarted(boolean)
    */
   @Override
   public void setApplicationStarted(boolean startedFlag) {
      log.info("Server.setApplicationStarted : System and application startup classes completed.");
      applicationStarted = startedFlag;
      // Handlers run on every call whatever the flag, and they stay registered, so a second call
      // runs them again.
      invokePostStartupHandlers();
   }

   /**
    * @see ServerMBean#getState()
    **/
   @Override
   public String getState() {
      return state;
   }

   /**
    * @see ServerMBean#setState(String)
    **/
   @Override
   public void setState(String _state) {
      this.state = _state;
   }

   /**
    * @see ServerMBean#getApplicationLongName()
    **/
   @Override
   public String getApplicationLongName() {
      return this.applicationLongName;
   }

   /**
    * @see ServerMBean#getVirtualServerName()
    */
   @Override
   public String getVirtualServerName() {
      return this.virtualServerName;
   }

   /**
    * @see ServerMBean#getPeerVirtualServerName()
    */
   @Override
   public String getPeerVirtualServerName() {
      // An empty or unset peer name falls back to this server's own virtual server name, which
      // itself defaults to "".
      if (peerVirtualServerName == null || "".equals(peerVirtualServerName)) {
         return virtualServerName;
      }
      return peerVirtualServerName;
   }

   /**
    * @see ServerMBean#getVirtualServerGroupName()
    */
   @Override
   public String getVirtualServerGroupName() {
      return this.virtualServerGroupName;
   }

   /**
    * @see ServerMBean#getVirtualServerType()
    */
   @Override
   public String getVirtualServerType() {
      return this.virtualServerType;
   }

   /**
    * @see ServerMBean#getIsReloadJNDI()
    */
   @Override
   public String getIsReloadJNDI() {
      return reloadJNDI;
   }

   /**
    * @see ServerMBean#getIsReloadJNDIConfirm()
    */
   @Override
   public String getIsReloadJNDIConfirm() {
      return reloadJNDIConfirm;
   }

   /**
    * @see ServerMBean#getIsVirtualServerIPAddressPortUpdate()
    **/
   @Override
   public String getIsVirtualServerIPAddressPortUpdate() {
      return this.virtualServerIPAddressPortUpdate;
   }

   /**
    * @see ServerMBean#getHeartbeatPublishInterval()
    */
   @Override
   public int getHeartbeatPublishInterval() {
      return this.heartbeatPublishInterval;
   }

   /**
    * @see ServerMBean#getHeartbeatPublishTopicJNDI()
    */
   @Override
   public String getHeartbeatPublishTopicJNDI() {
      return this.heartbeatPublishTopicJNDI;
   }

   /**
    * @see ServerMBean#getStreamingMode()
    */
   @Override
   public int getStreamingMode() {
      return this.streamingMode;
   }

   /**
    * @see IdcMBeanC#shouldReadPropertiesFromDB()
    */
   @Override
   protected boolean shouldReadPropertiesFromDB() {
      return false;
   }

   /**
    * @see ServerMBean#getHostName()
    */
   @Override
   public String getHostName() {

      if (null == this.hostName) {
         // Cached on first call; later calls return the same string.
         this.hostName = IdcMBeanC.getLocalServerName();
      }
      return this.hostName;
   }

   /**
    * @see ServerMBean#getEnvironment()
    */
   @Override
   public String getEnvironment() {

      if (null == this.environment) {

         this.environment = getServerEnvName();

         // "TBD" is the default of the environment-name property, and only that value triggers
         // host-name matching.
         if ("TBD".equals(this.environment)) {
            String hostName = getHostName();

            // Each initials property is a comma list. Production, demo, staging and beta are
            // tested in that order and the first match wins: host "lpp01" against "pp,lpp"
            // upper-cases to "LPP01", which starts with "LPP", so the production name is used. If
            // nothing matches, "TBD" is kept and cached.
            String prodInitial[] = getProductionInitial().split(",");
            String demoInitial[] = getDemoInitial().split(",");
            String stagInitial[] = getStagingInitial().split(",");
            String betaInitial[] = getBetaInitial().split(",");

            if (isStartsWith(hostName, prodInitial)) {
               this.environment = getProductionEnvName();
            }
            else if (isStartsWith(hostName, demoInitial)) {
               this.environment = getDemoEnvName();
            }
            else if (isStartsWith(hostName, stagInitial)) {
               this.environment = getStagingEnvName();
            }
            else if (isStartsWith(hostName, betaInitial)) {
               this.environment = getBetaEnvName();
            }
         }
      }
      return this.environment;
   }

   private boolean isStartsWith(String hostName, String[] list) {
      for (String initial : list) {
         // Case-insensitive prefix test; an empty entry, such as the middle one in "a,,b", matches
         // every host.
         if (hostName.toUpperCase().startsWith(initial.toUpperCase())) {
            return true;
         }
      }
      return false;
   }

   /**
    * @see ServerMBean#getProductionInitial()
    */
   @Override
   public String getProductionInitial() {
      return productionInitial;
   }

   /**
    * @see ServerMBean#getStagingInitial()
    */
   @Override
   public String getStagingInitial() {
      return stagingInitial;
   }

   /**
    * @see ServerMBean#getBetaInitial()
    */
   @Override
   public String getBetaInitial() {
      return betaInitial;
   }

   /**
    * @see ServerMBean#getDemoInitial()
    */
   @Override
   public String getDemoInitial() {
      return demoInitial;
   }

   /**
    * @see ServerMBean#getProductionEnvName()
    */
   @Override
   public String getProductionEnvName() {
      return productionEnvName;
   }

   /**
    * @see ServerMBean#getDemoEnvName()
    */
   @Override
   public String getDemoEnvName() {
      return demoEnvName;
   }

   /**
    * @see ServerMBean#getStagingEnvName()
    */
   @Override
   public String getStagingEnvName() {
      return stagingEnvName;
   }

   /**
    * @see ServerMBean#getBetaEnvName()
    */
   @Override
   public String getBetaEnvName() {
      return betaEnvName;
   }

   /**
    * @see ServerMBean#getServerEnvName()
    */
   @Override
   public String getServerEnvName() {
      return serverEnvName;
   }

   /**
    * @see ServerMBean#getJMSProxySessionTimeOut()
    */
   @Override
   public int getJMSProxySessionTimeOut() {
      return this.JMSProxySessionTimeOut;
   }

   /**
    * @see ServerMBean#getJMSProxyServerCharset()
    */
   @Override
   public String getJMSProxyServerCharset() {
      return this.JMSProxyServerCharset;
   }

   /**
    * @see ServerMBean#getMaxForwardYearsForIdcDate()
    */
   @Override
   public int getMaxForwardYearsForIdcDate() {
      return this.maxForwardYearsForIdcDate;
   }

   /**
    * @see ServerMBean#getAdminServerURL()
    */
   @Override
   public String getAdminServerURL() {
      return this.adminServerUrl;
   }

   /**
    * @see ServerMBean#getConfigServerURL()
    */
   @Override
   public String getConfigServerURL() {
      return this.configServerUrl;
   }

   /**
    * @see ServerMBean#getMISPortalServerURL()
    */
   @Override
   public String getMISPortalServerURL() {
      return this.misPortalServerUrl;
   }

   /**
    * @see ServerMBean#getBrokerAdminURL()
    */
   @Override
   public Map<String, String> getBrokerAdminURL() {
      // Returns the map built by initialize itself, so changes made by a caller are seen by every
      // other caller.
      return this.brokerAdminUrl;
   }

   /**
    * @see ServerMBean#getSSOServerRefererURL()
    */
   @Override
   public String getSSOServerRefererURL() {
      return this.ssoRefererUrl;
   }

   /**
    * @see ServerMBean#getApplicationServerExternalURL()
    */
   @Override
   public String getApplicationServerExternalURL() {
      return this.applicationServerExternalURL;
   }

   /**
    * @see ServerMBean#getBIRTServerHost()
    */
   @Override
   public String getBIRTServerHost() {

      // Read from the properties on each call rather than cached in initialize.
      return getStringProperty("IDC.BIRT.SERVER.HOST", "");
   }

   /**
    * @see ServerMBean#getBIRTServerUri()
    */
   @Override
   public String getBIRTServerUri() {
      return getStringProperty("IDC.POSSERVICE.MIS.POSITIONS.URI", "/birt/jsp/positions.jsp");
   }

   /**
    * @see ServerMBean#getScheduledTaskExecutionMode()
    */
   @Override
   public String getScheduledTaskExecutionMode() {
      return this.scheduledTaskExecutionMode;
   }

   /**
    * @see ServerMBean#getTimeWhenStarted()
    */
   @Override
   public long getTimeWhenStarted() {
      return timeWhenStarted;
   }

   /**
    * @see ServerMBean#getWebAppSessionTimeout()
    */
   @Override
   public int getWebAppSessionTimeout() {
      return webAppSessionTimeout;
   }

   /**
    * @see ServerMBean#getWebAppSessionTimeout(String)
    */
   @Override
   public int getWebAppSessionTimeout(String webapp) {
      // The per-webapp key falls back to the global value stored by initialize, which is -2 when
      // unset.
      return getIntProperty("IDC.Core.App.SessionTimeout." + webapp, getWebAppSessionTimeout());
   }

   /**
    * @see ServerMBean#getWebAppSessionTimeout(String, Organization)
    */
   @Override
   public int getWebAppSessionTimeout(String webapp, Organization org) {
      // A null organization uses the per-webapp lookup. Otherwise the key
      // "IDC.Core.App.SessionTimeout.<webapp>.<org short name>" is tried first, then the
      // per-webapp key, then the global value; for webapp "trade" and org "ABC" the first key
      // tried ends ".trade.ABC".
      if (org == null) {
         return getWebAppSessionTimeout(webapp);
      }
      return getIntProperty("IDC.Core.App.SessionTimeout." + webapp + "." + org.getShortName(),
               getWebAppSessionTimeout(webapp));
   }

   /**
    * @see ServerMBean#getWebAppSessionTimeout(String, String)
    */
   @Override
   public int getWebAppSessionTimeout(String webapp, String orgName) {
      // The organization name is joined into the key as given; a null name becomes the text "null"
      // through string concatenation.
      return getIntProperty("IDC.Core.App.SessionTimeout." + webapp + "." + orgName, getWebAppSessionTimeout(webapp));
   }

   /**
    * @see ServerMBean#getWebAppSessionTimeout(String,User)
    */
   @Override
   public int getWebAppSessionTimeout(String webapp, User user) {
      if (user == null) {
         return getWebAppSessionTimeout(webapp);
      }
      // The user is reduced to its organization, and a null organization lands in the null branch
      // of that overload.
      return getWebAppSessionTimeout(webapp, user.getOrganization());
   }

   /**
    * @see ServerMBean#getMetricsManagerTimer()
    */
   @Override
   public int getMetricsManagerTimer() {
      return metricsManagerTimer;
   }

   /**
    * @see ServerMBean#getMulticastBridgeMarketRateSerializerVersion()
    */
   @Override
   public int getMulticastBridgeMarketRateSerializerVersion() {
      return mbMarketRateSerializerVersion;
   }

   /**
    * @see ServerMBean#getMulticastBridgeBucketSweepIntervalMillis(String)
    */
   @Override
   public long getMulticastBridgeBucketSweepIntervalMillis(String provider) {
      // Layered lookup: -1 unless the general sweep property is set, and a provider-specific
      // property overrides both.
      long result = -1;

      result = getLongProperty("IDC.MulticastBridge.SweepInterval", result);
      result = getLongProperty("IDC.MulticastBridge.SweepInterval." + provider, result);

      return result;
   }

   /**
    * @see ServerMBean#doesMulticastBridgeBridgesHeartbeats()
    */
   @Override
   public boolean doesMulticastBridgeBridgesHeartbeats() {
      // Read on each call, so a property change takes effect without initialize running again.
      return getBooleanProperty("IDC.MulticastBridge.BridgeHeartbeat.Enabled", false);
   }

   /**
    * @see ServerMBean#getGlobalISValue()
    */
   @Override
   public String getGlobalISValue() {
      return globalISValue;
   }

   /**
    * @see ServerMBean#getPeerProxyVirtualServerName()
    */
   @Override
   public String getPeerProxyVirtualServerName() {
      return peerProxyVirtualServerName;
   }

   /**
    * @see ServerMBean#isLPAutoDeploymentBackwardCompatible()
    */
   @Override
   public boolean isLPAutoDeploymentBackwardCompatible() {
      return isLPAutoDeploymentBackwardCompatible;
   }

   /**
    * @see ServerMBean#isDoStreamEnabled()
    */
   @Override
   public boolean isDoStreamEnabled() {
      return isDoStreamEnabled;
   }

   /**
    * @see ServerMBean#isIntegralSpacesEnabled()
    */
   @Override
   public boolean isIntegralSpacesEnabled() {
      return isIntegralSpacesEnabled;
   }

   /**
    * These are the handlers which gets invoked after the server has completed the startup
    */
   private Map<String, MessageHandler> postStartupHandlers = new ConcurrentHashMap<String, MessageHandler>();

   /**
    * @see ServerMBean#addPostStartupHandler(String, com.galtaren.message.MessageHandler)
    */
   @Override
   public void addPostStartupHandler(String name, MessageHandler mh) {
      // Keyed by name, so registering an existing name replaces that handler; the concurrent map
      // rejects a null name or handler with a NullPointerException.
      postStartupHandlers.put(name, mh);
   }

   /**
    * Returns true if the virtual server type is one of Order Adapter, Broker Adapter and FXIServer type.
    * 
    * @return boolean
    */
   @Override
   public boolean isTradingServer() {
      // Exact, case-sensitive comparison against three type strings, so the default empty type is
      // never a trading server.
      return "OrderAdaptor".equals(this.virtualServerType) || "BrokerAdaptor".equals(this.virtualServerType)
               || "FXIServer".equals(this.virtualServerType);
   }

   /**
    * This method invokes all the message handler registered as the post server startup handlers.
    */
   private void invokePostStartupHandlers() {
      try {
         // The concurrent map does not keep registration order, and a handler added while the loop
         // runs may or may not be reached.
         for (Map.Entry<String, MessageHandler> entry : postStartupHandlers.entrySet()) {
            // Each handler's exceptions are caught inside invokePostStartupHandler, so one failure
            // does not stop the rest; the outer catch covers errors from the iteration itself.
            invokePostStartupHandler(entry.getKey(), entry.getValue());
         }
      }
      catch (Exception e) {
         log.error(
                  "S.invokePostStartupHandlers : exception while executing the handlers="
                           + postStartupHandlers);
      }
   }

   /**
    * This method invokes the given message handler.
    * 
    * @param name
    * @param mh
    */
   private void invokePostStartupHandler(String name, MessageHandler mh) {
      try {
         long t0 = System.currentTimeMillis();
         // Every handler is called with a null message.
         mh.handle(null);
         // The elapsed time is logged in milliseconds, measured around the handle call alone.
         log.info(new StringBuilder(200)
                  .append("S.invokePostStartupHandler : invoked the handler=")
                  .append(mh).append(",name=").append(name)
                  .append(",timeTaken=").append((System.currentTimeMillis() - t0)).toString());
      }
      catch (Exception e) {
         // Only the handler is logged here, not the exception itself.
         log.error("S.invokePostStartupHandler : exception while executing the handler=" + mh);
      }
   }

}
