/*
 * Abstract base for configuration MBeans. It merges values from classpath bundles or an XML file,
 * from host-named bundles and from database rows into one static map that every instance shares.
 * Each key in that map holds one value per numbered scope, 0 to 8. A constructor reads its own
 * bundles or XML file at scope 8, then the host bundles at scopes 7 to 4 (read once, guarded by a
 * static flag), then, when enabled, database rows at scopes 3 to 1, and finally calls the
 * overridable initialize so subclasses can cache values. Typed getters go through getProperty,
 * which trims values and treats blank as missing, then fall back to the caller's default. Setters
 * write scope 0 and rerun initialize, and attribute-change notifications go out through a lazily
 * created JMX broadcaster.
 */
package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.startup.WatchPropertyC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.AttributeChangeNotification;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
* <p>
* Base class for configuration MBeans. The configuration is read from property files, host specific property files
* and the database, and may also be set dynamically.
* </p>
* 
* <p>
* The sources and the scopes they are stored under:
* </p>
* 
* <p>
* <ol>
* <li>Dynamically set via mbeans (0)</li>
* <li>DB - VirtualServer (1)</li>
* <li>DB - Global + VirtualServerGroup (2)</li>
* <li>DB - Global Only (3)</li>
* <li>Local File - &lt;local host&gt;_local.properties (4)</li>
* <li>Local File - &lt;local host&gt;.properties (5)</li>
* <li>Local File - hostname_local.properties (6)</li>
* <li>Local File - hostname.properties (7)</li>
* <li>MBean property files (8)</li>
* </ol>
* </p>
* 
* <p>
* Most properties are integer, long, string or boolean. The accessor methods have defaults, so that default values may be obtained
* if the properties are not defined. The second argument of each accessor is a default value.
* </p>
*/
public abstract class IdcMBeanC implements IdcMBean, NotificationBroadcaster, Serializable {

   /*
    * global vars
    */
   protected static Log log = LogFactory.getLog(IdcMBeanC.class);

   /**
    * Static, so every instance reads and writes the same entries. A key declared in two MBeans'
    * bundles maps to a single entry, and the last scope-8 write decides which MBean name and
    * source file it records.
    */
   private static ConcurrentHashMap<String, ConfigurationProperty> configPropertyMap = new ConcurrentHashMap<String, ConfigurationProperty>();

   /**
    * Set after the first DB read that completes without throwing. Later instances then skip the
    * database unless updateDatabasePropertiesInMBean forces a re-read.
    */
   private static boolean isDatabasePropertyLoaded = false;
   
   /**
    * Set at the end of readLocalProperties, so only the first instance to get there reads the four
    * host bundles. Later instances rely on the values that pass already left in configPropertyMap.
    */
   private static boolean isHostnamePropertyLoaded = false;

   /**
    * Holds keys written at scopes 0 to 7 by an instance that did not own them. A later scope-8
    * write by any instance removes the key again, and all access in this class synchronizes on the
    * set itself.
    */
   private static final Set<String> unownedProperties = new HashSet<String>();

   /*
    * member vars
    */
   private Set<String> mbeanProperties = new HashSet<String>();

   /**
    * Holds the name passed to a String constructor. getPropertySourceFile falls back to the MBean
    * name when this is null or blank, as it is for the ResourceBundle constructors.
    */
   private String propertySourceFile;

   /**
    * Non-null only when the configuration name ended in ".xml". Its presence switches getProperty
    * to treating each key as an XPath expression into this document.
    */
   private Document xmlDocument = null;

   /**
    * Stamped in the base constructor, so it records construction time, before any property
    * reading.
    */
   private Date timeInitialized;

   // Subclasses may use these collections
   protected Collection monitors = new ArrayList(1);

   protected Collection listeners = new ArrayList(1);

   protected Collection notificationListeners = new ArrayList(1);

   /**
    * Created lazily by getNotificationBroadcasterSupporter, so code that reads this field directly
    * may find it null.
    */
   protected NotificationBroadcasterSupport notificationBroadcasterSupporter = null;

   /**
    * Post-incremented once per sendAttributeChangeNotification call, so the first notification
    * carries sequence number 0.
    */
   protected long notificationSequence = 0;

   /**
    * Static switch read through shouldReadPropertiesFromDB. A change affects every instance
    * constructed afterwards, and subclasses can override that method to ignore it.
    */
   private static boolean shouldReadFromDB = true;
   
   public static void setShouldReadFromDB(boolean shouldReadFromDB) {
      IdcMBeanC.shouldReadFromDB = shouldReadFromDB;
   }

   /*
    * ###########################################################################
    * ###
    * 
    * constructor/initialization methods
    * 
    * ###########################################################################
    */
   protected IdcMBeanC() {
      // Delegates with addWatch true. An instance built this way is registered with WatchPropertyC
      // but reads no configuration in the constructor.
      this(true);
   }

   protected IdcMBeanC(boolean addWatch) {

      // When true, the instance registers as a WatchPropertyC listener here. The String
      // constructors pass false and register themselves only after propertySourceFile is assigned.
      if (addWatch) {
         WatchPropertyC.addListener(this);
      }

      timeInitialized = new java.util.Date();
   }

   /**
    * Standard method for reading properties from the property file, local files and DB
    * and collecting unowned properties in the system.
    * <p>
    * Constructs an <code>IdcMBeanC</code> using the named bundle.
    * <p>
    * 
    * @param aPropertyFileName
    *           The resource bundle reference.
    */
   protected IdcMBeanC(String aPropertyFileName) {

      // Passes false so that registration happens below, once propertySourceFile holds the given
      // name.
      this(false);

      propertySourceFile = aPropertyFileName;

      WatchPropertyC.addListener(this);

      // Fills configPropertyMap from every source before initialize runs, so subclass overrides
      // see the merged values.
      readConfiguration(aPropertyFileName, null);

      // initialize is overridable, so a subclass override runs here before the subclass's own
      // field initializers and constructor body have executed.
      initialize();
   }

   /**
    * Constructs an <code>IdcMBeanC</code> using two named bundles.
    * <p>
    * 
    * @param aPropertyFileName
    *           The resource bundle reference.
    * @param aSecondPropertyFileName
    *           The second resource bundle reference.
    */
   protected IdcMBeanC(String aPropertyFileName, String aSecondPropertyFileName) {

      // Same sequence as the one-name constructor, with a second bundle name that is only read
      // when the first is not an XML file.
      this(false);

      propertySourceFile = aPropertyFileName;

      WatchPropertyC.addListener(this);

      // With a ".xml" first name the second name is ignored, because only the bundle branch uses
      // it.
      readConfiguration(aPropertyFileName, aSecondPropertyFileName);

      initialize();
   }

   /* standard mbean method for reading properties from DB
    * and collecting unowned properties in the system.
    * <p>
    * 
    * @param aResourceBundle
    *           The resource bundle to use for initializing instance fields.
    */
   protected IdcMBeanC(ResourceBundle aResourceBundle) {

      // The no-argument chain registers with WatchPropertyC first. propertySourceFile stays null,
      // so getPropertySourceFile reports the MBean name.
      this();

      // init properties from property file
      readConfiguration(aResourceBundle, null);

      // instance specific initialize
      initialize();
   }
   
   /* constructs an IdcMBeanC from two resource bundles
    * <p>
    * 
    * @param aResourceBundle
    *           The resource bundle to use for initializing instance fields.
    */
   protected IdcMBeanC(ResourceBundle aResourceBundle, ResourceBundle aSecondResourceBundle) {

      // Same sequence with two bundles. For a key present in both, the second bundle's value is
      // the last one written at scope 8.
      this();

      // init properties from property file
      readConfiguration(aResourceBundle, aSecondResourceBundle);

      // instance specific initialize
      initialize();
   }

   /**
    * Subclasses may override this method to capture parts of the configuration.
    */
   public void initialize() {
      // The base version only logs. It is called after construction and after every setter or
      // removal, so overrides must tolerate being called repeatedly.
      if (log.isDebugEnabled()) {
         log.debug(new StringBuilder(100).append(this.getClass().getSimpleName()).append(".initialize : Initialize instance vars for : ").append(getMBeanName()).toString());
      }
   }

   public String getPropertySourceFile() {
      // Example: an instance built from ResourceBundles has no file name, so a class a.b.FooMBeanC
      // returns "FooMBeanC".
      return (propertySourceFile == null || propertySourceFile.trim().length() == 0) ? getMBeanName() : propertySourceFile;
   }

   // used for registering IdcMBeanC in MBeanServer
   public String getMBeanName() {
      // Cuts after the last dot: "a.b.FooMBeanC" gives "FooMBeanC", and a nested class keeps its
      // "Outer$Inner" form.
      String clz = this.getClass().getName();
      return clz.substring(clz.lastIndexOf('.') + 1);
   }

   // Generic description
   public String getMBeanDescription() {
      return "Integral5 Configuration MBean";
   }

   // This method is used to distinguish between mbeans
   public String getMBeanType() {
      return "SystemConfig";
   }

   // This statement creates a unique mbean identifier
   public String getMBeanIdentifier() {
      // Builds "domain:Name=<simple class name>,Type=SystemConfig,Location=<server name>". Two
      // instances of one class with the same domain and location therefore get the same
      // identifier.
      StringBuilder mbeanName = new StringBuilder(200).append(getMBeanDomainName());
      mbeanName.append(":");
      mbeanName.append("Name=").append(getMBeanName());
      mbeanName.append(",");
      mbeanName.append("Type=").append(getMBeanType());
      mbeanName.append(",");
      mbeanName.append("Location=").append(getMBeanServerName());
      return mbeanName.toString();
   }

   protected String getMBeanDomainName() {
      // Chooses between two domain names using a flag on the server MBean that
      // ConfigurationFactory returns.
      return ConfigurationFactory.getServerMBean().isOracle10gServer() ? "default" : "Integral5";
   }

   protected String getMBeanServerName() {
      return "Integral5";
   }

   /**
    * Returns the properties taken from database and property files.
    * 
    * @return The map as an <code>unmodifiableMap</code>; each element of the map has a <code>String</code> key and a
    *         <code>ConfigurationProperty</code> value.
    */
   public static Map<String, ConfigurationProperty> getConfigPropertyMap() {
      // A read-only view over the live static map: callers see later additions and removals but
      // cannot change the map.
      return Collections.unmodifiableMap(configPropertyMap);
   }

   public static Set<String> getUnownedProperties() {
      // Also a live read-only view, so it changes as instances claim or release keys.
      return Collections.unmodifiableSet(unownedProperties);
   }

   // ###########################################
   // local methods
   // ###########################################

   public static String getLocalServerName() {

      // Stays "localhost" when the lookup fails; that value has no dot and is returned whole.
      String hostname = "localhost";

      try {
         // Appending ".xxx" guarantees a dot, so the cut below always applies after a successful
         // lookup. "app01.example" becomes "app01.example.xxx" and then "app01", and a bare
         // "app01" becomes "app01.xxx" and then "app01".
         hostname = InetAddress.getLocalHost().getHostName() + ".xxx";
      } catch (UnknownHostException uhe) {
         // ignore
      }

      int len = hostname.indexOf('.');
      if (len >= 0) {
         hostname = hostname.substring(0, len);
      }
      return hostname;
   }

   protected Set<String> getMbeanProperties() {
      // Unmodifiable view of the keys this instance read from its own bundles at scope 8, stored
      // trimmed.
      return Collections.unmodifiableSet(mbeanProperties);
   }

   // ###########################################
   // accessor methods
   // ###########################################

   protected String getStringProperty(String key, String defaultValue) {

      try {

         // getProperty already trims and maps blank to null, so a stored value of "   " makes this
         // method return defaultValue.
         String value = getProperty(key);

         if (value != null) {
            return value;
         }
         if (log.isDebugEnabled()) {
            log.debug("Property " + key + " not found: defaulted to " + defaultValue);
         }
         return defaultValue;
      } catch (Exception e) {
         // ignore
         if (log.isDebugEnabled()) {
            log.debug("IM.getStringProperty : propery=" + key + " not found: defaulted to " + defaultValue);
         }
         return defaultValue;
      }
   }

   public void setProperty(String key, String aValue, int scope, String oldValue) {

      try {
         log.debug(new StringBuilder(200).append("IM.setProperty : modify property key=").append(key)
               .append(" ,scope=").append(scope)
               .toString());
         // Writes the value into the given scope slot of the shared entry, then reruns initialize
         // so subclass fields pick it up. An exception from either step is logged, not thrown.
         setPropertyForScope(key, aValue, scope);
         // instance specific initialize
         this.initialize();
      } catch (Exception e) {
         log.error(new StringBuilder(200).append("IM.setProperty : Exception while setting the property=").append(key)
               .append(",scope=").append(scope)
               .append(",this=").append(this).toString(), e);
      }
   }

   protected void setStringProperty(String key, String aValue) {
      // Writes at dynamic scope 0 and re-initializes. The three-argument overload below does not
      // call initialize, so its callers must.
      this.setStringProperty(key, aValue, 0);
      initialize();
   }

   protected void setStringProperty(String key, String aValue, int scope) {
      try {
         // A failure is logged as a warning and swallowed; the caller gets no signal.
         setPropertyForScope(key, aValue, scope);
      } catch (Exception e) {
         log.warn("IM.setStringProperty : error setting property " + key + " to " + aValue, e);
      }
   }

   protected int getIntProperty(String key, int defaultValue) {
      try {
         // Starts from the default, so a stored value that fails to parse, such as "12a", returns
         // defaultValue instead of throwing.
         int property = defaultValue;

         String propertyValue = getProperty(key);

         if (propertyValue != null) {
            try {
               property = new Integer(propertyValue).intValue();
            } catch (Exception ex) {
               // Do nothing
               if (log.isDebugEnabled()) {
                  log.debug("IM.getIntProperty : Property " + key + " can not be converted to integer : " + propertyValue);
               }
            }
         }
         return property;
      } catch (Exception e) {
         // Do nothing
         if (log.isDebugEnabled()) {
            log.debug("IM.getProperty : Property " + key + " not found: defaulted to " + defaultValue);
         }
         return defaultValue;
      }
   }

   protected void setIntProperty(String key, int aValue) {
      try {
         // Like every typed setter here, writes scope 0 and then calls initialize, even when the
         // write failed.
         setPropertyForScope(key, String.valueOf(aValue), 0);
      } catch (Exception e) {
         log.warn("IM.setIntProperty : error setting property " + key + " to " + aValue, e);
      }
      this.initialize();
   }

   protected long getLongProperty(String key, long defaultValue) {
      try {
         long property = defaultValue;

         String propertyValue = getProperty(key);

         if (propertyValue != null) {
            try {
               // Accepts the full long range: "3000000000" parses here, while getIntProperty would
               // return its default for it.
               property = new Long(propertyValue).longValue();
            } catch (Exception ex) {
               // Do nothing
               if (log.isDebugEnabled()) {
                  log.debug("IM.getLongProperty : Property " + key + " can not be converted to long : " + propertyValue);
               }
            }
         }
         return property;
      } catch (Exception e) {
         // ignore
         if (log.isDebugEnabled()) {
            log.debug("IM.getLongProperty : Property " + key + " not found: defaulted to " + defaultValue);
         }
         return defaultValue;
      }
   }

   protected void setLongProperty(String key, long aValue) {
      try {
         setPropertyForScope(key, String.valueOf(aValue), 0);
      } catch (Exception e) {
         log.warn("IM.setLongProperty : error setting property " + key + " to " + aValue, e);
      }
      this.initialize();
   }

   protected double getDoubleProperty(String key, double defaultValue) {
      try {
         double property = defaultValue;

         String propertyValue = getProperty(key);

         if (propertyValue != null) {
            try {
               // Double accepts forms such as "1e3", which gives 1000.0.
               property = new Double(propertyValue).doubleValue();
            } catch (Exception ex) {
               // Do nothing
               if (log.isDebugEnabled()) {
                  log.debug("IM.getDoubleProperty : Property " + key + " can not be converted to double : " + propertyValue);
               }
            }
         }
         return property;
      } catch (Exception e) {
         // ignore
         if (log.isDebugEnabled()) {
            log.debug("IM.getDoubleProperty : Property " + key + " not found: defaulted to " + defaultValue);
         }
         return defaultValue;
      }
   }

   protected void setDoubleProperty(String key, double aValue) {
      try {
         setPropertyForScope(key, String.valueOf(aValue), 0);
      } catch (Exception e) {
         log.warn("IM.setDoubleProperty : error setting property " + key + " to " + aValue, e);
      }
      this.initialize();
   }

   protected boolean getBooleanProperty(String key, boolean defaultValue) {
      try {
         String propertyValue = getProperty(key);

         if (propertyValue != null) {
            // Only "yes" or "true", in any case, give true. Any other stored value, such as "1" or
            // "on", gives false rather than the default.
            return ("yes".equalsIgnoreCase(propertyValue) || "true".equalsIgnoreCase(propertyValue));
         } else {
            if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("IM.getBooleanProperty : No property defined for key=").append(key)
                  .append(",mBean=").append(this).toString()
            );
            }
         }
      } catch (Exception e) {
         // The error path falls through to return defaultValue.
         log.error("Error getting property " + key);
      }
      return defaultValue;
   }

   protected void setBooleanProperty(String key, boolean aValue) {
      try {
         setPropertyForScope(key, String.valueOf(aValue), 0);
      } catch (Exception e) {
         log.warn("IM.setBooleanProperty : error setting property " + key + " to " + aValue, e);
      }
      this.initialize();
   }

   protected String[] getArrayProperty(String key, String defaultValue) {
      try {
         // A missing or blank stored value uses defaultValue as the comma-separated source
         // instead.
         String propertyValue = this.getProperty(key);
         if (propertyValue == null) {
            propertyValue = defaultValue;
         }
         return IdcUtilC.getSubstring(propertyValue, ",");
      } catch (Exception e) {
         // ignore
         if (log.isDebugEnabled()) {
            log.debug("IM.getArrayProperty : Property " + key + " not found: defaulted to " + defaultValue);
         }
         return IdcUtilC.getSubstring(defaultValue, ",");
      }
   }

   protected void setArrayProperty(String key, String[] aValue) {
      try {
         // Joins with commas and no trailing comma: {"a","b","c"} becomes "a,b,c". An empty array
         // stores "", which getProperty reads back as missing, so getArrayProperty then returns
         // its default. A null array throws inside the try and is only logged.
         StringBuilder buf = new StringBuilder(32);
         for (int i = 0; i < aValue.length; i++) {
            buf.append(aValue[i]);
            if (i < (aValue.length - 1)) {
               buf.append(',');
            }
         }
         setPropertyForScope(key, buf.toString(), 0);
      } catch (Exception e) {
         log.warn("IM.setArrayProperty : error setting property " + key + " to " + aValue, e);
      }
      this.initialize();
   }

   /*
    * ###########################################################################
    * ###
    * 
    * private methods
    * 
    * ###########################################################################
    */

   protected boolean shouldReadPropertiesFromDB() {
	   // Subclasses may override this to opt out of the database pass regardless of the static
	   // switch.
	   return shouldReadFromDB;
   }
   private synchronized void readConfiguration(String aPropertyFileName, String aSecondPropertyFileName) {

      /*
       * This method must be synchronized if more than one thread will be accessing it at the same time.
       */
      if (aPropertyFileName != null && aPropertyFileName.endsWith(".xml")) {
         // An XML name bypasses bundle reading entirely. Such an instance owns no scope-8 keys, so
         // its prefix queries see only unowned keys.
         readXmlDocument(aPropertyFileName);
      } else {
         readProperties(aPropertyFileName, aSecondPropertyFileName);
      }

      // Called for every instance, but it does work only on the first call because of
      // isHostnamePropertyLoaded.
      readLocalProperties();

      // those mbeans which should be read from database
      if (shouldReadPropertiesFromDB() && getIsPropertyMgtEnabledForServer()) {
         // The static switch is tested first, so getIsPropertyMgtEnabledForServer and its
         // VirtualServer query run only when DB reading is allowed. setDbProperties catches and
         // logs its own DB errors.
         setDbProperties(); // this is common method defined for all mbeans
      }

   }

   private synchronized void readConfiguration(ResourceBundle rb1, ResourceBundle rb2) {

      // Bundle-based variant: xmlDocument is never set, so getProperty uses only the map for this
      // instance.
      readProperties(rb1, rb2);
      readLocalProperties();

      // those mbeans which should be read from database
      if (shouldReadPropertiesFromDB() && getIsPropertyMgtEnabledForServer()) {
         try {
            setDbProperties(); // this is common method defined for all mbeans
         } catch (Exception e) {
            log.error("Error reading properties from DB " + e);
         }
      }

   }

   /**
    * Reads an XML file and creates an XML document
    */
   private synchronized void readXmlDocument(String aXmlFileName) {
      try {
         // Strip of the xml extension to properly feed into the system
         if (aXmlFileName.endsWith(".xml")) {
            // Strips the four-character extension: "FooConfig.xml" becomes "FooConfig", which is
            // the name passed to XMLConfigLoader.
            int len = aXmlFileName.length();
            aXmlFileName = aXmlFileName.substring(0, (len - 4));
         }
         xmlDocument = XMLConfigLoader.getInstance().getConfig(aXmlFileName);
      } catch (Exception e) {
         // On failure xmlDocument stays null, so getProperty falls back to plain map lookups.
         log.error("##### ERROR when initializing MBean " + this.getClass().getName() + " with xml property file " + aXmlFileName, e);
      }
   }

   /**
    * Reads from property file and puts them in a map.
    * @param aPropertyFileName
    * @param secondPropertyFileName
    */
   private void readProperties(String aPropertyFileName, String secondPropertyFileName) {

      ResourceBundle rb1 = null;
      ResourceBundle rb2 = null;

      if (aPropertyFileName != null) {
         try {
            // Loaded through the concrete class's class loader with the default locale. Any
            // Throwable, such as a missing bundle, leaves rb1 null and is logged as a warning.
            rb1 = PropertyResourceBundle.getBundle(aPropertyFileName, Locale.getDefault(), this.getClass().getClassLoader());
         } catch (Throwable e) {
            if (log.isDebugEnabled()) {
               log.debug(new StringBuilder().append("IM.readProperties : Initializing MBean ").append(this.getClass().getName())
                     .append(" with property file ").append(aPropertyFileName).append(".properties failed.\n")
                     .append("\tPossible causes are: \n")
                     .append("\t\t1. The classpath was incorrect, so the property file was not found on the classpath.\n")
                     .append("\t\t2. The property file is missing or corrupt.\n")
                     .append("\t<").append(e).append('>').toString());
            }
            log.warn("IM.readProperties : Initializing MBean " + this.getClass().getName() + " with property file " + aPropertyFileName
                  + ".properties failed.");
         }
      }
      if (secondPropertyFileName != null) {
         try {
            rb2 = PropertyResourceBundle.getBundle(secondPropertyFileName, Locale.getDefault(), this.getClass().getClassLoader());
         } catch (Throwable e) {
            if (log.isDebugEnabled()) {
               log.debug(new StringBuilder().append("IM.readProperties : Initializing MBean").append(this.getClass().getName())
                     .append(" with property file ").append(secondPropertyFileName).append(".properties failed.\n")
                     .append("\tPossible causes are: \n")
                     .append("\t\t1. The classpath was incorrect, so the property file was not found on the classpath.\n")
                     .append("\t\t2. The property file is missing or corrupt.\n")
                     .append("\t<").append(e).append('>').toString());
            }
            log.warn("IM.readProperties : Initializing MBean" + this.getClass().getName() + " with property file " + secondPropertyFileName + ".properties failed.");
         }
      }
      // Null bundles are skipped, so a missing file leaves this instance with only host and DB
      // values.
      readProperties(rb1, rb2);
   }

   // stores the bundle values under the static scope (8)
   private void readProperties(ResourceBundle rb1, ResourceBundle rb2) {

      if (rb1 != null) {
         Enumeration keys = rb1.getKeys();
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Scope 8 marks each key as owned by this instance; see setPropertyForScope.
            setPropertyForScope(key, rb1.getString(key), 8);
         }
      }
      if (rb2 != null) {
         Enumeration keys = rb2.getKeys();
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Written after rb1, so a key present in both bundles ends with rb2's value as the
            // last write at scope 8.
            setPropertyForScope(key, rb2.getString(key), 8);
         }
      }
   }

   /**
    * Loads the hostname, hostname_local, &lt;local host&gt; and &lt;local host&gt;_local property files once.
    * Missing files are skipped without an exception.
    */
   private void readLocalProperties() {

      ResourceBundle rb;
      String hostname;
      String localHostname;

      // Static guard: only the first instance to reach this point reads host files. The flag is
      // set at the end even when none of the four bundles exist.
      if (isHostnamePropertyLoaded) { // If properties for a host are already loaded.
         return;
      }

      try {
         // Read at scope 7. getBundle without a loader argument uses the caller's class loader,
         // and a missing bundle throws and is skipped.
         rb = PropertyResourceBundle.getBundle("hostname");
         if (log.isDebugEnabled()) {
            log.debug("IM.readLocalProperties : Initialized MBean " + this.getClass().getName() + " with property file hostname.properties");
         }
         Enumeration e = rb.getKeys();
         while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            setPropertyForScope(key, rb.getString(key), 7);
         }
      } catch (Exception ex) {
         // Do nothing.
      }

      try {
         // Read at scope 6, one number lower than the plain hostname bundle.
         rb = PropertyResourceBundle.getBundle("hostname_local");
         if (log.isDebugEnabled()) {
            log.debug("IM.readLocalProperties : Initialized MBean " + this.getClass().getName() + " with property file hostname_local.properties");
         }
         Enumeration e = rb.getKeys();
         while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            setPropertyForScope(key, rb.getString(key), 6);
         }
      } catch (Exception ex) {
         // Do nothing.
      }

      try {
         // Example: on host "app01.example" this loads bundle "app01" at scope 5, and the next
         // block loads "app01_local" at scope 4.
         hostname = getLocalServerName();
         rb = PropertyResourceBundle.getBundle(hostname);
         if (log.isDebugEnabled()) {
            log.debug("IM.readLocalProperties : Initialized MBean " + this.getClass().getName() + " with property file " + hostname + ".properties");
         }
         Enumeration e = rb.getKeys();
         while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            setPropertyForScope(key, rb.getString(key), 5);
         }
      } catch (Exception e1) { // Do nothing.
      }

      try {
         hostname = getLocalServerName();
         localHostname = hostname + "_local";
         rb = PropertyResourceBundle.getBundle(localHostname);
         if (log.isDebugEnabled()) {
            log.debug("IM.readLocalProperties : Initialized MBean " + this.getClass().getName() + " with property file " + localHostname + ".properties");
         }
         Enumeration e = rb.getKeys();
         while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            setPropertyForScope(key, rb.getString(key), 4);
         }
      } catch (Exception e1) {
         // Do nothing.
      }
      isHostnamePropertyLoaded = true;
   }

   private String getProperty(String key) {

      String value;
      // In XML mode the key is compiled as an XPath. A non-null value stored in the map under the
      // same key replaces the element text.
      if (xmlDocument != null) {
         // the key is an XPath into the XML document; a value in the property map overrides it
         XPath xpath = new XPath(key);
         Element element = xmlDocument.getElement(xpath);
         value = (element != null) ? element.getString() : null;
         String override = (configPropertyMap.get(key) != null) ? configPropertyMap.get(key).getProperty() : null;
         if (override != null) {
            value = override;
         }
      } else {
         value = (configPropertyMap.get(key) != null) ? configPropertyMap.get(key).getProperty() : null;
      }
      // Trimming and mapping "" to null make a blank value from any source behave as absent, so
      // every typed getter returns its default for it.
      if (value != null) {
         value = value.trim();
         if ("".equals(value)) {
            value = null;
         }
      }

      return value;
   }

   public String getPropertyForScope(String key, int scope) {
      String value = null;
      // Returns one scope's value, without the trimming getProperty applies, or null when the key
      // is unknown.
      ConfigurationProperty property = configPropertyMap.get(key);
      if (property != null) {
         value = property.getProperty(scope);
      }
      return value;
   }

   /**
    * Checks whether the system has the given key.
    * 
    * @param key
    *           The key to check.
    * @return <code>true</code> if the key is in the map, else <code>false</code>; <code>false</code> for a <code>null</code> key.
    */
   public boolean containsProperty(String key) {

      if (key == null) {
         return false;
      }

      /*
       * The map does not accept null keys, so a null key is handled above.
       */

      return configPropertyMap.containsKey(key);
   }

   private void setPropertyForScope(String key, String aValue, int scope) {

      // An entry is created on the first write at any scope, and every instance shares it from
      // then on.
      ConfigurationProperty property = configPropertyMap.get(key);
      // create the property if it is not yet in the map
      if (property == null) {
         // ConfigurationPropertyC is the concrete type that removePropertyForScope later casts to.
         property = new ConfigurationPropertyC(key);
         configPropertyMap.put(key, property);
      }
      if (scope == 8) { // static scope: the property is owned by this mbean
         // A scope-8 write claims the key. The entry records this MBean's name and source file,
         // the key joins mbeanProperties, and it leaves the unowned set even if an earlier
         // instance put it there.
         property.setMbeanName(this.getMBeanName());
         property.setPropertySourceFile(this.getPropertySourceFile());
         mbeanProperties.add(key.trim());
         synchronized (unownedProperties) {
            unownedProperties.remove(key.trim());
         }
      }

      property.setProperty(scope, aValue);
      if (scope == 0) {
         log.info(new StringBuilder(200).append("IM.setPropertyForScope : Dynamic scope set for mbean : ")
               .append(getMBeanName()).append(" ,key=").append(key).toString()
         );
      }
      // properties from local files or DB that this mbean does not own are tracked as unowned
      if (scope <= 7 && !mbeanProperties.contains(key.trim())) {
         // Scopes 0 to 7 add the key only when this instance does not own it, so a key owned by a
         // different instance still enters the set. Example: FooMBeanC owns "a.b", then BarMBeanC
         // writes "a.b" at scope 0, and "a.b" becomes unowned while it stays in FooMBeanC's own
         // set.
         synchronized (unownedProperties) {
            unownedProperties.add(key.trim());
         }
      }
   }

   private void removePropertyForScope(String key, int scope) {

      ConfigurationProperty property = configPropertyMap.get(key);
      if (property != null) {
         // Clears only the given scope; the entry survives while any other scope still holds a
         // value.
         property.setProperty(scope, null);
         // check if there is any valid property still exists at all scopes?
         boolean validValueAtAnyScope = false;
         // Casts to ConfigurationPropertyC to read every slot. The loop stops at the first
         // non-null value.
         String[] props = ((ConfigurationPropertyC)property).getProperties();
         for (String prop : props) {
            // breaks the loop on first occurrence
            if (prop != null) {
               validValueAtAnyScope = true;
               break;
            }
         }
         // if don't have valid property anywhere then remove system property from collection
         if (!validValueAtAnyScope) {
            // remove the property from entire list of system property also
            configPropertyMap.remove(key);
            // also remove from unowned property list as well
            if (scope <= 7 && !mbeanProperties.contains(key.trim())) {
               // The unowned cleanup applies only when the cleared scope is 0 to 7 and this
               // instance does not own the key. The map entry itself is removed in either case.
               synchronized (unownedProperties) {
                  unownedProperties.remove(key.trim()); // remove from unowned properties
               }
            }
         }
      }
   }

   public void printProperties() {

      try {
         if (mbeanProperties != null) {
            // Copies the keys into a TreeSet so they print in sorted order.
            SortedSet<String> keySet = new TreeSet<String>();
            for (String key : mbeanProperties) {
               keySet.add(key);
            }
            for (String key : keySet) {
               String value = getStringProperty(key, null);
               if (key.length() < 30) {
                  // Pads each key to 30 characters for aligned output, which is why the map
                  // lookups below use key.trim() to recover the stored key.
                  while (key.length() < 30) {
                     key = key.concat(" ");
                  }
               }
               if (log.isDebugEnabled()) {
                  // A key missing from the map makes this lookup throw; the outer catch logs it
                  // and printing stops.
                  log.debug('\t' + key + "\t: " + value + "\t" + " Scope: " + configPropertyMap.get(key.trim()).getPropertySource());
               }
               // This second line goes to the SystemPropertyC logger at debug level, and only when
               // info is disabled on this class's logger.
               if (!log.isInfoEnabled()) {
                  LogFactory.getLog(SystemPropertyC.class).debug('\t' + key + "\t: " + value + "\t" + " Scope: " + configPropertyMap.get(key.trim()).getPropertySource());
               }
            }
         } else {
            if (log.isDebugEnabled()) {
               log.debug("IM.printProperties : Property collection found null");
            }
         }
      } catch (Exception e) {
         log.error("IM.printProperties : error when printing properties", e);
      }

   }

   /**
    * Get all properties starting with the given prefix.
    * 
    * @param aKeyPrefix
    *           prefix for all properties
    * @return properties that have that prefix.
    */
   public Properties getPropertiesWithPrefix(String aKeyPrefix) {

      Properties result = new Properties();

      try {

         // Iterates over a copy so that concurrent writes to mbeanProperties cannot disturb the
         // loop.
         Collection<String> mbeanProps = new HashSet<String>(mbeanProperties);

         for (String key : mbeanProps) {
            if (key.startsWith(aKeyPrefix)) {
               String value = getStringProperty(key, null);
               // Properties cannot hold null values, so a missing or blank value is stored as "".
               result.put(key, (value != null) ? value : "");
            }
         }

         // The unowned snapshot is taken under the set's lock. Keys owned by other instances are
         // in neither set and are left out. Example: prefix "Limit." picks up this instance's
         // "Limit.EUR" and an unowned "Limit.USD" from a host file.
         Collection<String> unownedProps = new HashSet<String>();
         synchronized (unownedProperties) {
          unownedProps.addAll(unownedProperties);
         }

         for (String key : unownedProps) {
            if (key.startsWith(aKeyPrefix)) {
               String value = getStringProperty(key, null);
               result.put(key, (value != null) ? value : "");
            }
         }

      } catch (Exception e) {
         log.warn("IM.getPropertiesWithPrefix : Exception while retrieving properties with prefix=" + aKeyPrefix, e);
      }

      return result;
   }

   public Properties readProperties() {

      // Returns only this instance's owned keys, with missing or blank values as "".
      Properties result = null;
      if (mbeanProperties != null) {
         result = new Properties();
         for (String key : mbeanProperties) {
            String value = getStringProperty(key, null);
            result.put(key, (value != null) ? value : "");
         }
      }
      return result;
   }

   /**
    * Allows subclasses to obtain the XML Document, without exposing to the client.
    */
   protected Document getXmlDocument() {
      return xmlDocument;
   }

   /**
    * Return the MBean monitors.
    */
   public Collection getMonitors() {
      // Returns the live collection itself, not a copy.
      return monitors;
   }

   /**
    * Return the MBean listeners.
    */
   public Collection getListeners() {
      return listeners;
   }

   /**
    * Return the Notification Broadcaster for registered MBean
    */
   protected NotificationBroadcasterSupport getNotificationBroadcasterSupporter() {

      // Created on first use. Every notification method goes through this getter rather than the
      // field.
      if (notificationBroadcasterSupporter == null) {
         notificationBroadcasterSupporter = new NotificationBroadcasterSupport();
      }
      return notificationBroadcasterSupporter;
   }

   /**
    * Adds a listener for notifications, with an optional filter and handback object.
    */

   public void addNotificationListener(NotificationListener notificationListener, NotificationFilter notificationFilter, Object o) throws IllegalArgumentException {
      if (log.isDebugEnabled()) {
         log.debug("IM.addNotificationListener : adding notification listener " + notificationListener + " to MBean " + this.getClass() + '@' + this.hashCode() + " using filter " + notificationFilter + " and object " + o);
      }
      // Delegates to the JMX support class, which applies the filter per notification and passes
      // the handback object back to the listener on delivery.
      getNotificationBroadcasterSupporter().addNotificationListener(notificationListener, notificationFilter, o);
   }

   /*
    * Retrieves the notification information for the control.
    */
   public MBeanNotificationInfo[] getNotificationInfo() {
      return getNotificationBroadcasterSupporter().getNotificationInfo();
   }

   /*
    * Removes a generic listener.
    */
   public void removeNotificationListener(NotificationListener notificationListener) throws ListenerNotFoundException {
      if (log.isDebugEnabled()) {
         log.debug("IM.removeNotificationListener : removing notification listener to MBean " + this);
      }
      // The single-argument JMX removal drops every registration of this listener, whatever filter
      // or handback it was added with.
      getNotificationBroadcasterSupporter().removeNotificationListener(notificationListener);
   }

   /*
    * Used to send appropriate MBean notification to listeners for change of value
    */
   protected void sendAttributeChangeNotification(String msg, String attributeName, String attributeType, Object oldValue, Object newValue, Object userData) {

      if (log.isDebugEnabled()) {
         log.debug("IM.sendAttributeChangeNotification : sending notification for MBean " + this);
      }
      // The source is this MBean, and the timestamp is the current time in milliseconds. The
      // sequence number is read and then incremented.
      AttributeChangeNotification acn = new AttributeChangeNotification(this, notificationSequence++, System.currentTimeMillis(), msg, attributeName, attributeType, oldValue, newValue);
      if (userData != null) {
         acn.setUserData(userData);
      }
      if (log.isDebugEnabled()) {
         log.debug("IM.sendAttributeChangeNotification : sending notification for MBean " + this);
      }
      // NotificationBroadcasterSupport built with its no-argument constructor delivers to each
      // listener in the calling thread.
      getNotificationBroadcasterSupporter().sendNotification(acn);
   }

   private static Session getDBSession() {

      Session sess = null;
      try {
         // Returns null on failure. executeQueryForDBProperties then fails on the null session
         // inside its own try and returns null.
         sess = PersistenceFactory.newSession();
      } catch (PersistenceException pex) {
         log.warn("IM.getDBSession : Error getting the persistence session.", pex);
      }
      return sess;
   }

   private static ReadAllQuery getReadAllQueryForSystemProperties() {

      ReadAllQuery raq = new ReadAllQuery();
      // Reads SystemPropertyC rows; the selection criteria are set just before execution.
      raq.setReferenceClass(SystemPropertyC.class);
      return raq;
   }

   public static Collection getGlobalOnlyDBProperties() {
      // Each of these three public helpers opens its own session and returns null when the query
      // fails.
      return executeQueryForDBProperties(getExpressionForQuery("GLOBAL_ONLY"), getDBSession(), getReadAllQueryForSystemProperties());
   }

   public static Collection getGlobalserverGroupDBProperties() {
      return executeQueryForDBProperties(getExpressionForQuery("GLOBAL_SERVERGROUP"), getDBSession(), getReadAllQueryForSystemProperties());
   }

   public static Collection getLocalVirtualServerDBProperties() {
      return executeQueryForDBProperties(getExpressionForQuery("LOCALSERVER"), getDBSession(), getReadAllQueryForSystemProperties());
   }

   private static Expression getExpressionForQuery(String queryExpression) {

      ServerMBean serverMB = ConfigurationFactory.getServerMBean();
      ExpressionBuilder aBuilder = new ExpressionBuilder();
      // These stems compare against this server's virtual server name and server group, both taken
      // from the server MBean.
      Expression virtualServerExpStem = aBuilder.get("virtualServer").get("shortName").equal(serverMB.getVirtualServerName());
      Expression virtualServerExpStemisGlobal = aBuilder.get("virtualServer").get("shortName").equal("GLOBALVS");
      Expression serverGroupExpStem = aBuilder.get("serverGroup").equal(serverMB.getVirtualServerGroupName());
      Expression serverGroupExpStemNotNull = aBuilder.get("serverGroup").notNull();
      Expression serverGroupIdentifierExpStem = aBuilder.get("serverGroup");
      Expression globalServerGroupExpStem = serverGroupIdentifierExpStem.equal("GLOBAL");
      Expression propIdentifierExpStem = aBuilder.get("scope");
      Expression globalPropExpStem = propIdentifierExpStem.equal("GLOBAL");
      Expression groupPropExpStem = propIdentifierExpStem.equal("GROUP");
      Expression localPropExpStem = propIdentifierExpStem.equal("LOCAL");
      Expression exp = null;
      // At most one of the three branches matches. An unknown name leaves exp null and the method
      // returns null, and every matched expression is further restricted to status 'A'.
      if ("GLOBAL_ONLY".equals(queryExpression)) {
         // Global rows: scope GLOBAL, server group GLOBAL and virtual server GLOBALVS.
         exp = globalPropExpStem.and(globalServerGroupExpStem).and(virtualServerExpStemisGlobal);
      }
      if ("GLOBAL_SERVERGROUP".equals(queryExpression)) {
         // Group rows: scope GROUP under virtual server GLOBALVS, with a non-null server group
         // equal to this server's group.
         exp = groupPropExpStem.and(serverGroupExpStemNotNull).and(serverGroupExpStem).and(virtualServerExpStemisGlobal);
      }
      if ("LOCALSERVER".equals(queryExpression)) {
         // Local rows: scope LOCAL for this server's own virtual server name.
         exp = localPropExpStem.and(virtualServerExpStem);
      }
      /* Adding Active property clause on all queries */
      return exp != null ? exp.and(aBuilder.get("status").equal('A')) : null;
   }

   private static Collection executeQueryForDBProperties(Expression exp, Session sess, ReadAllQuery raq) {

      Collection dbPropertiesColl = null;
      try {
         // A null session or a failed query is logged as a warning and yields null rather than an
         // exception.
         raq.setSelectionCriteria(exp);
         dbPropertiesColl = (Collection) sess.executeQuery(raq);
      } catch (Exception e) {
         LogFactory.getLog(IdcMBeanC.class).warn("IM.executeQueryForDBProperties : Not able to get properties from DB for expression " + exp + " and read all query " + raq, e);
      }
      return dbPropertiesColl;
   }

   private void collectPropertiesRetrievedFromDB(Collection dbPropertiesColl, int scope) {
      
      // A null collection from a failed query throws here. getPropertiesFromDBIFNull catches it,
      // so the remaining scopes are not read and the loaded flag stays false.
      for (Object anACollection : dbPropertiesColl) {
         SystemPropertyC systemProperty = (SystemPropertyC) anACollection;
         // Each row writes its value under its shortName at the given scope, marking the key
         // unowned unless this instance owns it.
         setPropertyForScope(systemProperty.getShortName(), systemProperty.getStringValue(), scope);
      }
   }

   // Re-reads the database properties and re-initializes the mbean
   public void updateDatabasePropertiesInMBean() {
      // Forces a re-read even when the static loaded flag is set, then re-initializes this
      // instance only. Other instances keep their cached fields until their own initialize runs.
      getPropertiesFromDBIFNull(true);
      initialize();
   }

   private void getPropertiesFromDBIFNull(boolean forceReadDb) {
      try {
         // The flag is set only after readDBProperties returns without throwing, so a failure
         // leaves the next instance to try again.
         if (forceReadDb || !isDatabasePropertyLoaded) {
            readDBProperties();
            isDatabasePropertyLoaded = true;
         }
         if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("IM.getPropertiesFromDBIFNull : this=").append(this).toString());
         }
      } catch (Exception e) {
         log.warn("IM.getPropertiesFromDBIFNull : There was an exception in reading db properties.", e);
      }
   }

   private void setDbProperties() {
      getPropertiesFromDBIFNull(false);
   }

   private void readDBProperties() {
      // Skips the DB pass when REFRESH_MBEANS is unset and MBEAN_NAME_TO_RETURN equals this
      // MBean's simple class name. The caller still sets the static loaded flag afterwards.
      if ((System.getProperty("REFRESH_MBEANS") == null) && (System.getProperty("MBEAN_NAME_TO_RETURN") != null) && (System.getProperty("MBEAN_NAME_TO_RETURN").equals(this.getMBeanName()))) {
         System.out.println("RETURNING BACK FOR " + this.getMBeanName() + ". NOT COLLECTING DATABASE PROPERTIES");
         return;
      }
      Collection propFromDB = null;
      // One session serves all three queries.
      Session session = getDBSession();
      // Set Properties from Property - GLOBAL ONLY
      propFromDB = executeQueryForDBProperties(getExpressionForQuery("GLOBAL_ONLY"), session, getReadAllQueryForSystemProperties());
      // Global-only rows land at scope 3, group rows at 2 and this server's own rows at 1,
      // matching the scope list in the class description.
      collectPropertiesRetrievedFromDB(propFromDB, 3);
      // Set Properties  from Property - GLOBAL SERVER GROUP
      propFromDB = executeQueryForDBProperties(getExpressionForQuery("GLOBAL_SERVERGROUP"), session, getReadAllQueryForSystemProperties());
      collectPropertiesRetrievedFromDB(propFromDB, 2);
      // Set Properties from Property where shortname is same as virtualserver short name
      propFromDB = executeQueryForDBProperties(getExpressionForQuery("LOCALSERVER"), session, getReadAllQueryForSystemProperties());
      collectPropertiesRetrievedFromDB(propFromDB, 1);
   }

   private boolean getIsPropertyMgtEnabledForServer() {
      try {
         ServerMBean serverMB = ConfigurationFactory.getServerMBean();
         String serverName = serverMB.getVirtualServerName();
         // read the virtualserver with the name and see if prop mgt enabled
         ReadAllQuery raq = new ReadAllQuery(VirtualServerC.class);
         ExpressionBuilder eb = new ExpressionBuilder();
         Expression exp = eb.get("shortName").equal(serverName);
         raq.setSelectionCriteria(exp);
         Session session = getDBSession();
         // Looks up VirtualServerC rows whose shortName equals this server's virtual server name.
         Vector vsVect = (Vector) session.executeQuery(raq);
         // An empty result means no row exists for this server, so property management counts as
         // disabled.
         if (vsVect != null && vsVect.size() == 0) {
            // table may be empty. if no entry present then
            // dbproperties are not enabled
            log.warn("\n\n********************\n"
                  + "\nINFO - Virtual server with name " + serverName + " not found in DB. "
                  + "This may be the case of virtual server creation first time."
                  + "\n If this is not the case, property management will not be enabled for this server "
                  + serverName + "\n\n********************\n\n");
            return false;
         } else {
            // Only the first matching row is consulted. A null result vector throws here and lands
            // in the catch, which gives false.
            VirtualServer vs = (VirtualServer) vsVect.elementAt(0);
            return vs != null && vs.isPropMgtEnabled();
         }
      } catch (Exception e) {
         log.warn("INFO - MBean " + this.getMBeanName() + " on server "
               + ConfigurationFactory.getServerMBean().getVirtualServerName()
               + " could not get initialized with database properties at time- "
               + new java.util.Date() + ". \nException is-> ", e);
         // Any failure, including a missing DB session, disables DB reading for this construction.
         return false;
      }
   }

   public void removeProperty(String key, int scope) {
      try {
         // Clears one scope and then re-initializes; failures are logged, not thrown.
         removePropertyForScope(key, scope);
         // instance specific initialize
         this.initialize();
      } catch (Exception e) {
         log.error(new StringBuilder(256).append("IM.removeProperty : Exception while removing property=").append(key)
               .append(",scope=").append(scope).append(",this=").append(this).toString(), e);
      }
   }

   public Date getTimeInitialized() {
      return timeInitialized;
   }

   /**
    * Will return the property for the specific user provided. Will look in the folowing order for the property to return
    * 1. <key>.<namespace>.<user shortName> 2. <key>.<namespace> 3. <key> 
    */
   protected int getUserProperty(User usr, String key, int defaultValue) {
      // The resolved string goes to Integer.parseInt, so a non-numeric stored value throws
      // NumberFormatException to the caller instead of returning the default.
      return Integer.parseInt(getUserProperty(usr, key, String.valueOf(defaultValue)));
   }

   protected boolean getUserProperty(User usr, String key, boolean defaultValue) {
      // Boolean.parseBoolean accepts only "true" in any case, unlike getBooleanProperty, which
      // also takes "yes".
      return Boolean.parseBoolean(getUserProperty(usr, key, String.valueOf(defaultValue)));
   }

   protected String getUserProperty(User usr, String key, String defaultValue) {
      // Without a user, only the plain key is consulted.
      if (usr == null) {
         return getStringProperty(key, defaultValue);
      }
      // Example: key "MaxOrders", namespace "NS1" and user "user1" try "MaxOrders.NS1.user1", then
      // "MaxOrders.NS1", then "MaxOrders". Only the last lookup uses defaultValue, and a null
      // organization or namespace makes this line throw.
      String keyModified = new StringBuilder(150).append(key).append('.').append(usr.getOrganization().getNamespace().getShortName())
            .append('.').append(usr.getShortName())
            .toString();
      String userProp = this.getStringProperty(keyModified, null);
      if (userProp == null) {
         keyModified = new StringBuilder(120).append(key).append('.').append(usr.getOrganization().getNamespace().getShortName())
               .toString();
         userProp = this.getStringProperty(keyModified, null);
         if (userProp == null) {
            userProp = this.getStringProperty(key, defaultValue);
         }
      }
      return userProp;
   }

   /**
    * Builds a boolean map for the properties with the given prefix, excluding the given key, by invoking the method below
    * with no default value.
    */
   protected Map<String, Boolean> initSingleSuffixBooleanPropertyMap(String propPrefix, String exclusionValue) {
      /* Pass default value null */
      return initSingleSuffixBooleanPropertyMap(propPrefix, exclusionValue, null);
   }

   /**
    * Builds a map keyed by the suffix after the last dot of each property with the given prefix, excluding the given key.
    * Empty values take the default value when one is given.
    */
   protected Map<String, Boolean> initSingleSuffixBooleanPropertyMap(String propPrefix, String exclusionValue, Boolean defaultValue) {
      Map<String, Boolean> map = new HashMap<String, Boolean>();
      // Collects this instance's owned keys plus unowned keys that carry the prefix; blank values
      // arrive as "".
      Properties props = getPropertiesWithPrefix(propPrefix);
      boolean value;
      if (props != null) {
         for (Object key : props.keySet()) {
            String keyStr = (String) key;
            // The exclusion compares the whole key exactly, for example to skip a switch property
            // that itself starts with the prefix.
            if (exclusionValue != null && keyStr.equals(exclusionValue)) {
               continue;
            }
            String prop = props.getProperty(keyStr);
            try {
               // Keeps the text after the last dot: "Foo.Enabled.EUR" maps to "EUR". A key without
               // a dot keeps its whole name, and keys sharing a last segment overwrite each other
               // in the map.
               String suffix = keyStr.substring(keyStr.lastIndexOf('.') + 1);
               if (suffix != null) {
                  try {
                     if (defaultValue != null)
                     {
                        // With a default, an empty value takes the default; anything else goes to
                        // parseBoolean, so "yes" gives false here.
                        value = (prop == null || "".equals(prop)) ? defaultValue : Boolean.parseBoolean(prop) ;                        
                     }
                     else
                     {
                        // Without a default, an empty value parses as false.
                        value = Boolean.parseBoolean(prop);
                     }
                     map.put(suffix, value);
                  } catch (Exception e) {
                     log.warn("IM.initSingleSuffixBooleanPropertyMap : Exception parsing the property key=" + keyStr + ",val=" + prop, e);
                  }
               } else {
                  log.warn("IM.initSingleSuffixBooleanPropertyMap.WARN : Invalid property name=" + keyStr);
               }
            } catch (Exception e) {
               log.error("IM.initSingleSuffixBooleanPropertyMap.ERROR : Exception initialising the properties", e);
            }
         }
      }
      return map;
   }

   /**
    * Builds a map keyed by the suffix after the last dot of each property with the given prefix, excluding the given key.
    */
   protected Map<String, Integer> initSingleSuffixIntegerPropertyMap(String propPrefix, String exclusionValue) {
      Map<String, Integer> map = new HashMap<String, Integer>();
      Properties props = getPropertiesWithPrefix(propPrefix);
      if (props != null) {
         for (Object key : props.keySet()) {
            String keyStr = (String) key;
            if (exclusionValue != null && keyStr.equals(exclusionValue)) {
               continue;
            }
            String prop = props.getProperty(keyStr);
            try {
               String suffix = keyStr.substring(keyStr.lastIndexOf('.') + 1);
               if (suffix != null) {
                  try {
                     // Empty values are logged and skipped, and a value such as "12a" throws, is
                     // logged and is skipped; neither gets a map entry.
                     if ((prop != null) && (prop.trim().length() > 0)) {
                        map.put(suffix, Integer.parseInt(prop.trim()));
                     } else {
                        log.warn("IM.initSingleSuffixIntegerPropertyMap : Invalid property value for key=" + keyStr + ",val=" + prop);
                     }
                  } catch (Exception e) {
                     log.warn("IM.initSingleSuffixIntegerPropertyMap : Exception parsing the property key=" + keyStr + ",val=" + prop, e);
                  }
               } else {
                  log.warn("IM.initSingleSuffixIntegerPropertyMap.WARN : Invalid property name=" + keyStr);
               }
            } catch (Exception e) {
               log.error("IM.initSingleSuffixIntegerPropertyMap.ERROR : Exception initialising the properties", e);
            }
         }
      }
      return map;
   }

   /**
    * Builds a map keyed by the suffix after the last dot of each property with the given prefix, excluding the given key.
    */
   protected Map<String, Double> initSingleSuffixDoublePropertyMap(String propPrefix, String exclusionValue) {
      Map<String, Double> map = new HashMap<String, Double>();
      Properties props = getPropertiesWithPrefix(propPrefix);
      if (props != null) {
         for (Object key : props.keySet()) {
            String keyStr = (String) key;
            if (exclusionValue != null && keyStr.equals(exclusionValue)) {
               continue;
            }
            String prop = props.getProperty(keyStr);
            try {
               String suffix = keyStr.substring(keyStr.lastIndexOf('.') + 1);
               if (suffix != null) {
                  try {
                     // Same rules as the integer map: an empty value is skipped with a warning,
                     // and "1e3" parses to 1000.0.
                     if ((prop != null) && (prop.trim().length() > 0)) {
                        map.put(suffix, Double.parseDouble(prop.trim()));
                     } else {
                        log.warn("IM.initSingleSuffixDoublePropertyMap : Invalid property value for key=" + keyStr + ",val=" + prop);
                     }
                  } catch (Exception e) {
                     log.warn("IM.initSingleSuffixDoublePropertyMap : Exception parsing the property key=" + keyStr + ",val=" + prop, e);
                  }
               } else {
                  log.warn("IM.initSingleSuffixDoublePropertyMap.WARN : Invalid property name=" + keyStr);
               }
            } catch (Exception e) {
               log.error("IM.initSingleSuffixDoublePropertyMap.ERROR : Exception initialising the properties", e);
            }
         }
      }
      return map;
   }

   /**
    * Builds a map keyed by the suffix after the last dot of each property with the given prefix, excluding the given key.
    */
   protected Map<String, String> initSingleSuffixStringPropertyMap(String propPrefix, String exclusionValue) {
      Map<String, String> map = new HashMap<String, String>();
      Properties props = getPropertiesWithPrefix(propPrefix);
      if (props != null) {
         for (Object key : props.keySet()) {
            String keyStr = (String) key;
            if (exclusionValue != null && keyStr.equals(exclusionValue)) {
               continue;
            }
            String prop = props.getProperty(keyStr);
            try {
               String suffix = keyStr.substring(keyStr.lastIndexOf('.') + 1);
               if (suffix != null) {
                  // Values are trimmed, and an empty value is kept as an empty-string entry.
                  map.put(suffix, (prop != null) ? prop.trim() : null);
               } else {
                  log.warn("IM.initSingleSuffixStringPropertyMap.WARN : Invalid property name=" + keyStr);
               }
            } catch (Exception e) {
               log.error("IM.initSingleSuffixStringPropertyMap.ERROR : Exception initialising the properties", e);
            }
         }
      }
      return map;
   }

   /**
    * Builds a map keyed by the suffix after the last dot of each property with the given prefix, excluding the given key.
    * Values are comma separated lists.
    */
   protected Map<String, Collection<String>> initSingleSuffixStringCollectionPropertyMap(String propPrefix, String exclusionValue) {
      Map<String, Collection<String>> map = new HashMap<String, Collection<String>>();
      Properties props = getPropertiesWithPrefix(propPrefix);
      if (props != null) {
         for (Object key : props.keySet()) {
            String keyStr = (String) key;
            if (exclusionValue != null && keyStr.equals(exclusionValue)) {
               continue;
            }
            String prop = props.getProperty(keyStr);
            try {
               String suffix = keyStr.substring(keyStr.lastIndexOf('.') + 1);
               if (suffix != null) {
                  try {
                     // The value is split on commas by IdcUtilC and stored as an ArrayList. A
                     // parsing exception skips only this key.
                     map.put(suffix, IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(prop,",")));
                  } catch (Exception e) {
                     log.warn("IM.initSingleSuffixDoublePropertyMap : Exception parsing the property key=" + keyStr + ",val=" + prop, e);
                  }
               } else {
                  log.warn("IM.initSingleSuffixDoublePropertyMap.WARN : Invalid property name=" + keyStr);
               }
            } catch (Exception e) {
               log.error("IM.initSingleSuffixDoublePropertyMap.ERROR : Exception initialising the properties", e);
            }
         }
      }
      return map;
   }

   /**
    * Builds a map keyed by the suffix after the last dot of each property with the given prefix, excluding the given key.
    * Values are comma separated key=value pairs.
    */
   protected Map<String, Map<String, String>> initSingleSuffixStringMapPropertyMap(String propPrefix, String exclusionValue) {
      Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
      Properties props = getPropertiesWithPrefix(propPrefix);
      if (props != null) {
         for (Object key : props.keySet()) {
            String keyStr = (String) key;
            if (exclusionValue != null && keyStr.equals(exclusionValue)) {
               continue;
            }
            String prop = props.getProperty(keyStr);
            try {
               String suffix = keyStr.substring(keyStr.lastIndexOf('.') + 1);
               if (suffix != null) {
                  try {
                     // Each value is parsed by getMapFromKeyValues. An exception there skips only
                     // this key and logs a warning.
                     map.put(suffix, getMapFromKeyValues(prop));
                  } catch (Exception e) {
                     log.warn("IM.initSingleSuffixStringMapPropertyMap : Exception parsing the property key=" + keyStr + ",val=" + prop, e);
                  }
               } else {
                  log.warn("IM.initSingleSuffixStringMapPropertyMap.WARN : Invalid property name=" + keyStr);
               }
            } catch (Exception e) {
               log.error("IM.initSingleSuffixStringMapPropertyMap.ERROR : Exception initialising the properties", e);
            }
         }
      }
      return map;
   }

   public static Map<String, String> getMapFromKeyValues(String prop) {
      // Example: "a=1,b=2" gives {a=1, b=2}, and blank segments as in "a=1,,b=2" are skipped. Keys
      // and values are not trimmed, so "a=1, b=2" yields the key " b". A segment without '=' makes
      // substring(0, -1) throw, and a null prop throws at split.
      String[] splits = prop.split(",");
      Map<String, String> temp = new HashMap<String, String>(8);
      for (String split : splits) {
         if (split.trim().length() > 0) {
            int equalsIndex = split.indexOf('=');
            temp.put(split.substring(0, equalsIndex), split.substring(equalsIndex + 1));
         }
      }
      return temp;
   }

   /**
    * meant for comma seperated list properties
    */
   protected List<String> initCommaSperatedPropertyList(String key, String defaultValue) {
      // A missing key with a null default gives an empty list rather than null.
      String listStr = this.getStringProperty(key, defaultValue);
      if (listStr != null) {
         return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(listStr, ","));
      }
      return new ArrayList<String>();
   }

   /**
    * Builds a map keyed by the rest of each property name after the given prefix, excluding the given key.
    */
   protected Map<String, Double> initMultipleSuffixDoublePropertyMap(String propPrefix, String exclusionValue) {
      Map<String, Double> map = new HashMap<String, Double>();
      Properties props = getPropertiesWithPrefix(propPrefix);
      if (props != null) {
         // The suffix is everything after the prefix: prefix "Limit." and key "Limit.EUR.USD" give
         // "EUR.USD", where the single-suffix methods would give "USD".
         int len = propPrefix.length();
         for (Object key : props.keySet()) {
            String keyStr = (String) key;
            if (exclusionValue != null && keyStr.equals(exclusionValue)) {
               continue; // Skip the exclude key
            }
            String prop = props.getProperty(keyStr);
            try {
               String suffix = keyStr.substring(len);
               if (suffix != null) {
                  try {
                     if ((prop != null) && (prop.trim().length() > 0)) {
                        map.put(suffix, Double.parseDouble(prop.trim()));
                     } else {
                        log.warn("IM.initMultipleSuffixDoublePropertyMap : Invalid property value for key=" + keyStr + ",val=" + prop);
                     }
                  } catch (Exception e) {
                     log.warn("IM.initMultipleSuffixDoublePropertyMap : Exception parsing the property key=" + keyStr + ",val=" + prop, e);
                  }
               } else {
                  log.warn("IM.initMultipleSuffixDoublePropertyMap.WARN : Invalid property name=" + keyStr);
               }
            } catch (Exception e) {
               log.error("IM.initMultipleSuffixDoublePropertyMap.ERROR : Exception initialising the properties", e);
            }
         }
      }
      return map;
   }
}
