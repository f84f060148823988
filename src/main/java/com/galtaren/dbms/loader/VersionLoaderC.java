/*
 * Builds one PlatformVersion record from build metadata and registers it in a transaction. main
 * first fills the fields from the Version resource bundle, then setOptions overwrites any of them
 * given on the command line. load builds the record from whatever the fields hold and, unless
 * -showOnly was given, registers it inside its own transaction; the file name passed to load is
 * not used.
 */
package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.versioncontrol.PlatformVersion;
import com.galtaren.system.versioncontrol.PlatformVersionC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.time.IdcSimpleDateFormat;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Creates the Platform Version information to tag a database import process.
 * These properties can be passed in through the use of the following parameters from the command line:
 * <ul>
 *     <li>-Integral.shortName
 *     <li>-Integral.longName
 *     <li>-Integral.dbVersion
 *     <li>-Integral.buildNumber
 *     <li>-Integral.buildTime
 *     <li>-Integral.buildMachine
 *     <li>-Integral.buildUser
 *     <li>-Integral.buildDomain
 * </ul>
 *
 * By default, these properties are read from the propreties file Version.properties.
 */
public class VersionLoaderC extends FileLoaderC implements DataLoader
{
   public static final String NAME = "Integral5 Version Loader";
   public static final String VERSION_PROPERTY_FILE = "Version";
   /**
    * A field stays null when neither the resource bundle nor an option supplies it, and string
    * concatenation in newPlatformVersion then prints it as "null".
    */
   private String shortName = null;
   private String longName = null;
   private String dbVersion = null;
   private String buildNumber = null;
   private IdcDateTime buildTime = null;
   private String buildMachine = null;
   private String buildUser = null;
   private String buildDomain = null;
   /**
    * Set by -showOnly; makes load only log the record instead of writing it.
    */
   private boolean showOnly = false;
    
   public VersionLoaderC()
   {
      super(NAME);
   }

   public PlatformVersion newPlatformVersion()
   {
      // With buildUser "builder", buildDomain "lab" and build number 42, creator is "builder@lab"
      // and description reads "Build #42 (<buildTime>) from builder@lab".
      String creator = buildUser+'@'+buildDomain;
      String description = "Build #"+buildNumber+" ("+buildTime+") from "+creator;
      PlatformVersion v = new PlatformVersionC(
         shortName, longName, dbVersion, description, buildTime, creator);
      v.setBuildNumber(buildNumber);
      v.setBuildDateTime(buildTime);
      v.setBuildMachine(buildMachine);
      v.setBuildUser(buildUser);
      v.setBuildDomain(buildDomain);
      return v;
   }

   public void loadVersionPropertyFile()
   {
      Properties props = new Properties();
      try {
         // Load properties from resource bundle.
        ResourceBundle rb = PropertyResourceBundle.getBundle(VERSION_PROPERTY_FILE);
        // Bundle entries are copied into a Properties object so that missing keys read through
        // getProperty come back as null instead of raising MissingResourceException.
        for (Enumeration keys = rb.getKeys(); keys.hasMoreElements();) {
           String key = (String)keys.nextElement();
           props.put(key, rb.getString(key));
        }  
      } catch (Throwable e) {
         // Any failure, such as no Version.properties on the classpath, only logs and returns,
         // leaving every field as it was, so the command-line options alone must supply the
         // values.
         log.info(VERSION_PROPERTY_FILE + ".properties file not found");
         return;
      }

      shortName = props.getProperty("Integral.shortName");
      longName = props.getProperty("Integral.longName");
      dbVersion = props.getProperty("Integral.dbVersion");
      buildTime = getDateTime(props.getProperty("Integral.buildTime"));
      buildNumber = props.getProperty("Integral.buildNumber");
      buildMachine = props.getProperty("Integral.buildMachine");
      buildUser = props.getProperty("Integral.buildUser");
      buildDomain = props.getProperty("Integral.buildDomain");
   }

   protected IdcDateTime getDateTime(String dateStr)
   {
      // Text that does not match this pattern is logged as a warning and null is returned instead
      // of an exception.
      IdcSimpleDateFormat df = DateTimeFactory.newIdcSimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
      IdcDateTime aDate = null;

      try {
         aDate = df.parseDateTime(dateStr);
      }
      catch (ParseException e) {
         log.warn("In property " + dateStr, e);
      } catch (Exception e) {
         log.error("Error creating date time", e);
      }

      return aDate;
   }
   
   /**
    * Loads all the Versions of the repository in a DBMS.
    *
    * @return boolean true if no exception to load is thrown, false otherwise
    */
   public boolean load(String aFileName)
   {
      boolean passed = true;
      PlatformVersion v = newPlatformVersion();
      log(v.toString());
      // passed is never set to false here, so load reports true whenever it returns; in show-only
      // mode no transaction is started at all.
      if ( !showOnly ) {
      startTransaction();
         v = (PlatformVersion)getTransaction().registerObject(v);
      endTransaction(passed);
      }

      return passed;
   }
    
   /**
    * Process this classes specific task options.
    *
    * @param args String[]
    */
   public void setOptions(String[] args)
   {
      // The superclass handles its own options first; this loop then scans every argument again
      // and ignores those it does not recognise.
      super.setOptions(args);

      for (int i=0; i < args.length; i ++) {
         // -showOnly is matched ignoring case, while the other option names are case-sensitive
         // prefixes.
         if (args[i].equalsIgnoreCase("-showOnly")) {
            this.showOnly = true;
         } else if (args[i].startsWith("-Integral.shortName")) {
            // Each value starts one character after the option name, skipping a single separator,
            // so the dbVersion option followed by "=5.1" gives "5.1"; an option name with nothing
            // after it throws StringIndexOutOfBoundsException.
            this.shortName = args[i].substring("-Integral.shortName".length()+1);
         } else if (args[i].startsWith("-Integral.longName")) {
            this.longName = args[i].substring("-Integral.longName".length()+1);
         } else if (args[i].startsWith("-Integral.dbVersion")) {
            this.dbVersion = args[i].substring("-Integral.dbVersion".length()+1);
         } else if (args[i].startsWith("-Integral.buildNumber")) {
            this.buildNumber = args[i].substring("-Integral.buildNumber".length()+1);
         } else if (args[i].startsWith("-Integral.buildTime")) {
            String buildTimeS = args[i].substring("-Integral.buildTime".length()+1);
            // The value "now", in any case, stamps the current time; anything else goes through
            // getDateTime and becomes null if it does not parse.
            if ( "now".equalsIgnoreCase(buildTimeS) ) {
                this.buildTime = DateTimeFactory.newDateTime();
            } else {
                this.buildTime = getDateTime(buildTimeS);
            }
         } else if (args[i].startsWith("-Integral.buildMachine")) {
            this.buildMachine = args[i].substring("-Integral.buildMachine".length()+1);
         } else if (args[i].startsWith("-Integral.buildUser")) {
            this.buildUser = args[i].substring("-Integral.buildUser".length()+1);
         } else if (args[i].startsWith("-Integral.buildDomain")) {
            this.buildDomain = args[i].substring("-Integral.buildDomain".length()+1);
         }
      }
   }
    
   /**
    * Loads an 'Integral' version record into a repository.
    *
    * @param args String[]
    */
   public static void main(String[] args)
   {
      VersionLoaderC loader = new VersionLoaderC();
      try {
         // The property file is read before the options so that command-line values override file
         // values field by field.
         loader.loadVersionPropertyFile();
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading versions", e);
      }
   }
}
