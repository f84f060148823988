package com.galtaren.rtdata.datasource;

import com.galtaren.system.configuration.IdcXMLMBean;

import electric.xml.Element;
import electric.xml.Elements;

/**
 * This class defines the mbean for the DataSourceManager.  It is
 * responsible for reading in managed data sources from the isi xml document.
 * 
 */
public class DataSourceManagerMBean extends IdcXMLMBean 
{
  
  /**
   * Default constructor
   * 
   */
  public DataSourceManagerMBean ()
  {
    // The manager's class name is what this mbean is registered and looked up under.
    super (null, DataSourceManager.class.getName());
  }

  /**
   * Reads the DataSource children of the DataSourceList element; a document without that element
   * fails here.
   */
  public Elements getAllDataSourceManagers()
  {
    Element root = super.getDocument().getElement("DataSourceList");
    return root.getElements("DataSource");
  }
}
