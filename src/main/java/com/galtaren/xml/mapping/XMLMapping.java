package com.galtaren.xml.mapping;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerFactory;

/**
 * Controls all xml mapping and stylesheet files in the context of the application.
 */
public class XMLMapping extends IdcMBeanC implements XMLMappingMBean {

	private static final String MAPPING_FILE_PREFIX = "IDC.XML.MappingFile.";
	private static final String STYLESHEET_FILE_PREFIX = "IDC.XML.StylesheetFile.";	
	private static final String MAPPING_PATH_KEY = "IDC.XML.Mapping.Paths";
	
	private Map xmlMappings = null; 
	private Map stylesheetMappings = null;
	private String dateTimeFormat;
	private String timeFormat;
	private String transformerFactoryClassName;
	private String[] mappingPath;

	public XMLMapping() {
		super("XMLMapping");
	}

	/**
	 * Initialize MBean
	 */
	public void initialize() {
		super.initialize();
		this.dateTimeFormat = getStringProperty("IDC.XML.DateTimeFormat", "yyyy-MM-dd HH:mm:ss zzz");		
		this.timeFormat = getStringProperty("IDC.XML.TimeFormat", "HH:mm:ss zzz");		
		this.transformerFactoryClassName = getStringProperty("IDC.XML.Stylesheet.TransformerFactory",null);
		// Read once here; getMappings and getStylesheets iterate this array and treat null as
		// empty.
		this.mappingPath = getArrayProperty(MAPPING_PATH_KEY,null);
	}

	/**
	 * Returns the xml mapping file name associated with name
	 * @param propName xml mapping name
	 */
	public String getMappingFilename(String propName) {
		return (String) getMappings().get(propName);
	}

	/**
	 * Returns the xml stylesheet document root associated with name
	 * @param propName property name of the xml stylesheet document root
	 */
	public String getStylesheetDocumentRoot(String propName) { 
		return getStringProperty(propName, null);
	}

	/**
	 * Returns the xml stylesheet file name associated with name
	 * @param propName property name of the xml stylesheet file
	 */
	public String getStylesheetFilename(String propName) {
		return getStringProperty(propName, null);
	}

	public static void main(String[] args) {
    XMLMappingMBean mbean = new XMLMapping();
    mbean.printProperties();
  }

  /**
   * Prints MBean properties
   */
  public void printProperties() {
    super.printProperties();
    // Calling getMappings here triggers the lazy file lookup if it has not happened yet.
    Iterator keys = getMappings().keySet().iterator();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      String value = (String) getMappings().get(key);
      log.info("\txml mapping:\t" + key + " --> " + value);
    }
    keys = getStylesheets().keySet().iterator();
    while (keys.hasNext()) {
      String key = (String) keys.next();
      String value = (String) getStylesheets().get(key);
      log.info("\txml stylesheet:\t" + key + " --> " + value);
    }
  }
  
  /**
   * Fixed value, not read from configuration unlike the date/time and time formats.
   */
  public String getDateFormat(){
    return "yyyy-MM-dd";
  }
  
  public String getDateTimeFormat(){
  	return this.dateTimeFormat;
  }

	public String getTimeFormat(){
		return this.timeFormat;
	}
  

	public String getTransformerFactoryClassName(){
		return this.transformerFactoryClassName;
	}

	/**
	 * A configured class that cannot be loaded or instantiated falls back to the JAXP default
	 * factory, so a bad class name shows up only as an info log.
	 */
	public TransformerFactory getTransformerFactory(){
		String clzName = getTransformerFactoryClassName();
		if(null != clzName){
			try{
				Class clz = Class.forName(clzName);
				// The class must have a public no-argument constructor and extend
				// TransformerFactory, otherwise the exception falls through to the default.
				return (TransformerFactory)clz.newInstance();
			}
			catch(Exception e){
				if(log.isInfoEnabled()){
					log.info("Cannot create user specified transformer factory class - " + clzName);
					log.info("Caught " + e.getClass().getName() + " exception. Message is - " + e.getMessage());
					log.info("Returning default transformer factory class.");
				}
			}
		}
		else{
			log.info("No transformer factory class specified. Returning default transformer factory class.");
		}
		
		return TransformerFactory.newInstance();
	}

	public String[] getMappingPath(){
		return this.mappingPath;
	}

  /**
   * Returns Map of mapping name -> mapping file
   */
  public Map getMappings() {
    // Built once on first call and cached; property changes after that are not seen, and entries
    // whose file was not found stay absent from the map.
    if (xmlMappings == null) {
      xmlMappings = new HashMap();
      Map props = getPropertiesWithPrefix(MAPPING_FILE_PREFIX);
      Iterator keys = props.keySet().iterator();
      while (keys.hasNext()) {
        String mapProp = (String) keys.next();
        String mapFile = (String) props.get(mapProp);
        if (mapFile != null && mapFile.length() != 0) {
          // The map key is the property name with the prefix removed, e.g.
          // "IDC.XML.MappingFile.Trade" becomes "Trade".
          String mapName = mapProp.substring(MAPPING_FILE_PREFIX.length());
					//check the mapping path one by one, in order; the first match wins
          String[] paths = getMappingPath();
          if (paths == null) paths = new String[0];
          boolean found = false;
          // If the mapping path property is unset, getMappingPath() returns null and no
          // directory is searched, so any non-empty mapping property is reported as not found.
          for(int i=0;i<paths.length;i++){
          	String dir = paths[i];
          	String fullName = dir + '/' + mapFile;
        		try {
        			// A file: URL is built and its content read, so only a file that can actually
        			// be opened counts as found; a directory listing where the file is absent
        			// fails here and the next path is tried.
        			URL url = (new File(fullName)).toURL();
							url.getContent(); // test the url by reading the content
    					found = true;
    					// The stored value is the full path joined with '/', e.g. dir "conf/xml"
    					// and file "a.xml" give "conf/xml/a.xml"; later loaders rely on this path,
    					// not on the bare file name.
    					xmlMappings.put(mapName, fullName);
          		if (log.isInfoEnabled())
          			log.info("XMLMappingMBean.getMappings.INFO : loaded xml mapping " + mapName + " from " + fullName);
  			  		break;
        		} catch (Exception e) {
          		if (log.isDebugEnabled())
          			log.debug("XMLMappingMBean.getMappings.DEBUG : failed caching xml mapping " + mapName + " from " + mapFile, e);
        		}
          }//for
          // A mapping found in no directory is left out of the map and only logged as a warning;
          // callers get null for that name.
          if (!found)
       			log.warn("XMLMappingMBean.getMappings.WARN : failed caching xml mapping " + mapName + " from " + mapFile + " since file was not found in mapping path " + IdcUtilC.arrayAsArrayList(paths));
        } else {
          if (log.isInfoEnabled())
            log.info("XMLMappingMBean.getMappings.INFO : skip loading empty xml mapping property " + mapProp);
        }
      }
    }
    return xmlMappings;
  }

  /**
   * Returns Map of stylesheet name -> stylesheet file
   */
  public Map getStylesheets() {
    // Built lazily once like the xml mappings; a file missing in every directory leaves its name
    // absent.
    if (stylesheetMappings == null) {
      stylesheetMappings = new HashMap();
      Map props = getPropertiesWithPrefix(STYLESHEET_FILE_PREFIX);
      Iterator keys = props.keySet().iterator();
      while (keys.hasNext()) {
        String ssProp = (String) keys.next();
        String ssFile = (String) props.get(ssProp);
        if (ssFile != null && ssFile.length() != 0) {
          String ssName = ssProp.substring(STYLESHEET_FILE_PREFIX.length());
					//check the mapping path one by one, in order; the first match wins
          String[] paths = getMappingPath();
          if (paths == null) paths = new String[0];
          boolean found = false;
          // Same lookup as getMappings: directories are tried in order and the first readable file
          // wins; a null mapping path searches no directory here too.
          for(int i=0;i<paths.length;i++){
          	String dir = paths[i];
          	String fullName = dir + '/' + ssFile;
          	try {
							URL url = (new File(fullName)).toURL();
							url.getContent(); // test the url by reading the content
    					found = true;
          	  stylesheetMappings.put(ssName, fullName);
							if (log.isInfoEnabled())
								log.info("XMLMappingMBean.getStylesheets.INFO : loaded stylesheet mapping " + ssName + " from " + fullName);
              break;
            }
          	catch(FileNotFoundException fe){
							if (log.isDebugEnabled())
	          			log.debug("XMLMappingMBean.getStylesheets.DEBUG : failed caching stylesheet mapping. FileNotFound " + fullName);
          	}catch (Exception e) {							
          		if (log.isDebugEnabled())
          			log.debug("XMLMappingMBean.getStylesheets.DEBUG : failed caching stylesheet mapping " + ssName + " from " + fullName, e);
            } 
          }

          if (!found) {
        		log.warn("XMLMappingMBean.getStylesheets.WARN : failed caching stylesheet mapping " + ssName + " from " + ssFile + " since file was not found in mapping path " + IdcUtilC.arrayAsArrayList(paths));
          }         		
        } else {
          if (log.isInfoEnabled())
            log.info("XMLMappingMBean.getStylesheets.INFO : skip loading empty stylesheet mapping property " + ssProp);
        }
      }
    }
    return stylesheetMappings;
  }
}
