package com.galtaren.xml.mapping;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads all XML mapping and stylesheet files found in the system.
 * If class loader is not passed in, then the default class loader
 * is used which loads resource from the class path.
 */
public class XMLMappingLoaderC {

  private static final String MAPPING_FILE_PREFIX = "IDC.XML.MappingFile.";
  private static final String STYLESHEET_FILE_PREFIX = "IDC.XML.StylesheetFile.";
  private static final String STYLESHEET_DOCROOT_PREFIX = "IDC.XML.Stylesheet.DocumentRoot.";
  protected Log log = LogFactory.getLog(getClass());

  public XMLMappingLoaderC() {
  }

  public void cacheMappingFiles(ClassLoader classloader) {
    // The file values are full paths already resolved against the mapping path by
    // XMLMapping.getMappings.
    Map mappings = MappingFactory.getXMLMappingMBean().getMappings();
    Iterator it = mappings.keySet().iterator();
    while (it.hasNext()) {
      String mapName = (String) it.next();
      String mapFile = (String) mappings.get(mapName);
      try {
        URL url = new File(mapFile).toURL();
        MappingCacheC.cacheMapping(mapName, url, classloader);
        if (log.isInfoEnabled())
          log.info("XMLMappingLoaderC: cached xml mapping " + mapName + " from " + mapFile);
      } catch (XMLException xe) {
        // A duplicate-name failure is recognised only by this message prefix; if the text from
        // MappingCacheC changes, duplicates will be logged as warnings.
        if (xe.getDetailMessage() != null && xe.getDetailMessage().startsWith("Same or another file has been cached under the name")) {
          // already cached under this name; ignore
        } else {
          log.warn("XMLMappingLoaderC: failed caching xml mapping " + mapName + " from " + mapFile + " with error " + xe.getDetailMessage());          
        }
      } catch (Exception e) {
        // Any other exception is caught so one bad mapping does not stop the remaining ones from
        // being cached.
        if (e.getMessage() != null && e.getMessage().startsWith("Same or another file has been cached under the name")) {
          // already cached under this name; ignore
        } else {
          log.warn("XMLMappingLoaderC: failed caching xml mapping " + mapName + " from " + mapFile + " with error " + e.getMessage());
        }
      }
    }
  }

  public void cacheStylesheetFiles(ClassLoader classloader) {
    Map stylesheets = MappingFactory.getXMLMappingMBean().getStylesheets();
    Iterator it = stylesheets.keySet().iterator();
    while (it.hasNext()) {
      String ssName = (String) it.next();
      String ssFile = (String) stylesheets.get(ssName);
      String ssDocRoot = null;
			// 47 is the character code of '/'; everything up to and including the last slash
			// becomes the document root, e.g. "conf/xsl/a.xsl" gives "conf/xsl/".
			int pos = ssFile.lastIndexOf(47);
			// A slash at index 0 or no slash at all leaves the document root null, so "/a.xsl"
			// gets no root.
			if (pos > 0)
				ssDocRoot = ssFile.substring(0, pos+1);
      try {
      	if (ssDocRoot != null)
      		ssDocRoot = new File(ssDocRoot).toURL().toExternalForm();
        TemplatesCacheC.cacheTemplate(ssName, ssFile, ssDocRoot);
        if (log.isInfoEnabled())
          log.info("XMLMappingLoaderC: cached stylesheet mapping " + ssName + " from " + ssFile);
      } catch (XMLException xe) {
        if (xe.getDetailMessage() != null && xe.getDetailMessage().startsWith("Same or another file has been cached under the name")) {
          // already cached under this name; ignore
        } else {
          log.warn("XMLMappingLoaderC: failed caching stylesheet mapping " + ssName + " from " + ssFile + " with error " + xe.getDetailMessage());
        }
      } catch (MalformedURLException mue) {
        if (mue.getMessage() != null && mue.getMessage().startsWith("Same or another file has been cached under the name")) {
          // already cached under this name; ignore
        } else {
          log.warn("XMLMappingLoaderC: failed caching stylesheet mapping " + ssName + " from " + ssFile + " with error " + mue.getMessage());
        }
      }
    }
  }

  /**
	 * Same as preload() but also pass in a ClassLoader.
	 * Used when you want to take control of the actual
	 * loading of the XML mapping files.
	 */
  public void preload(ClassLoader classloader) {
    if (log.isDebugEnabled()) {
      log.debug("XMLMappingLoaderC: SAX Parser factory is set to " + System.getProperty("javax.xml.parsers.SAXParserFactory"));
      log.debug("XMLMappingLoaderC: DOM Builder factory is set to " + System.getProperty("javax.xml.parsers.DocumentBuilderFactory"));
      log.debug("XMLMappingLoaderC: Transformer factory is set to " + System.getProperty("javax.xml.transform.TransformerFactory"));
    }
    // At debug level the message is still written at info level, only with the class loader added.
    if (log.isDebugEnabled())
      log.info("XMLMappingLoaderC: start loading xml mapping files using classloader " + classloader);
    else if (log.isInfoEnabled())
      log.info("XMLMappingLoaderC: start loading xml mapping files");
    // Mappings are cached before stylesheets; both read the MBean maps, which are filled lazily on
    // first access.
    cacheMappingFiles(classloader);
    cacheStylesheetFiles(classloader);
    if (log.isInfoEnabled())
      log.info("XMLMappingLoaderC: finished loading xml mapping files");
  }

  /**
	 * Preload the files from the class path 
	 * using the class that implements this class' ClassLoader.
	 */
  public void preload() {
    // Uses the class loader that loaded this class, so resources visible to that loader are the
    // ones used.
    preload(getClass().getClassLoader());
  }
  
}
