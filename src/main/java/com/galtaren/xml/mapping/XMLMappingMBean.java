package com.galtaren.xml.mapping;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Map;

import javax.xml.transform.TransformerFactory;

/**
 * Controls all xml mapping and stylesheet files in the context of the application.
 */
public interface XMLMappingMBean extends IdcMBean {

  /**
   * Returns the xml mapping file name associated with name
   * @param name xml mapping name
   */
  public String getMappingFilename(String name);

  /**
   * Returns the xml stylesheet document root associated with name
   * @param name property name of the xml stylesheet document root
   */
  public String getStylesheetDocumentRoot(String name);

  /**
   * Returns the xml stylesheet file name associated with name
   * @param name property name of the xml stylesheet file
   */
  public String getStylesheetFilename(String name);

  /**
   * Returns the default xml stylesheet date/time format
   */
  public String getDateTimeFormat();

  /**
   * Returns the default xml stylesheet time format
   */
  public String getTimeFormat();

	/**
	 * Returns the fully qualified class name for the TransformerFactory
	 * implementation to use for transformations.
	 */
	public String getTransformerFactoryClassName();
	
	/**
	 * Returns a new factory on each call, built from getTransformerFactoryClassName when set, or
	 * the JAXP default when it is unset or cannot be created.
	 */
	public TransformerFactory getTransformerFactory();

  /**
   * Returns Map of mapping name -> mapping file
   */
  public Map getMappings();

  /**
   * Returns Map of stylesheet name -> stylesheet file
   */
  public Map getStylesheets();
  
  /**
   * Returns all paths (directories) to look for mapping files
   */
  public String[] getMappingPath();
  
  /**
   * Returns default date format to use.
   */
  public String getDateFormat();

}
