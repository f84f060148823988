/*
 * Caches compiled XSLT Templates by name in one shared instance reached through static methods.
 * Caching opens the stylesheet file and can give it a document root as its system id. It then
 * compiles the stylesheet with the transformer factory from the XMLMappingMBean that
 * MappingFactory supplies. Every instance method is synchronized, and a name can be cached only
 * once until it is removed.
 */
package com.galtaren.xml.mapping;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class TemplatesCacheC {
  public static final String STYLESHEET_FILE_PREFIX = "IDC.XML.StylesheetFile.";
  public static final String STYLESHEET_DOCROOT_PREFIX = "IDC.XML.Stylesheet.DocumentRoot.";

  protected Log log = LogFactory.getLog(this.getClass());
  private HashMap templateRoots = new HashMap();
  protected static TemplatesCacheC current = new TemplatesCacheC();

  /**
   * Private, so the static current field holds the only instance.
   */
  private TemplatesCacheC() {
  }

  protected synchronized void _cacheTemplate(String name, String xslFile, String docRoot) throws XMLException {
    // A duplicate name is refused before the file is opened.
    if (templateRoots.containsKey(name)) {
      throw new XMLException("XML_EXCEPTION_MESSAGE_DUPLICATE_NAME", name);
    }

    try {
      FileInputStream stylesheet = new FileInputStream(xslFile);
      StreamSource source;
      if (null != docRoot) {
        // docRoot becomes the StreamSource system id, against which relative URIs in the
        // stylesheet are resolved.
        source = new StreamSource(stylesheet, docRoot);
      }
      else {
        source = new StreamSource(stylesheet);
      }
      
      TransformerFactory tFactory = MappingFactory.getXMLMappingMBean().getTransformerFactory();
      log.debug("TemplatesCacheC: transformer factory class is " + tFactory.getClass().getName());
			Templates template = tFactory.newTemplates(source);
			log.debug("TemplatesCacheC: template class is " + template.getClass().getName());

	    templateRoots.put(name, template);
    } catch (TransformerConfigurationException ce) {
      throw new XMLException(ce);
    } catch (FileNotFoundException fnfe) {
      throw new XMLException(fnfe);
    }
  }

  protected synchronized Templates _getTemplate(String name) {
	  // Unknown names return null.
	  if(templateRoots.containsKey(name)) {
		return (Templates)templateRoots.get(name);
	  } else {
		return null;
	  }
	}

  protected synchronized void _removeAllTemplates() {
	  templateRoots.clear();
  }

  protected synchronized void _removeTemplate(String name) {
    if (templateRoots.containsKey(name)) {
      templateRoots.remove(name);
    }
  }

  public static void cacheTemplate(String name, String xslFileName) throws XMLException {
    current._cacheTemplate(name, xslFileName, null);
  }

  public static void cacheTemplate(String name, String xslFileName, String docRoot) throws XMLException {
    current._cacheTemplate(name, xslFileName, docRoot);
  }

  public static Templates getTemplate(String name) {
    return current._getTemplate(name);
  }

  public static void removeAllTemplates() {
    current._removeAllTemplates();
  }

  public static void removeTemplate(String name) {
    current._removeTemplate(name);
  }

  public static Map getTemplateRoots() {
    // A read-only view of the live map, so later additions and removals show through it.
    return Collections.unmodifiableMap(current.templateRoots);
  }
}
