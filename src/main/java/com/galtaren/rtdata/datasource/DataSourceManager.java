/*
 * Loads external data sources described as DataSource elements in the configuration document. Each
 * one is created by reflection from its className, named by its id, and given its Key/Value
 * properties as custom fields. The sources live in one shared Hashtable keyed by name, which
 * callers can later read, replace or remove. All sources are created before any is started.
 */
package com.galtaren.rtdata.datasource;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.rtdata.ExternalDataSource;

import electric.xml.Element;
import electric.xml.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manage external data sources. 
 * The DataSourceManager will create/run ExternalDataSource based on the metadata 
 * that resides in the ISM service xml document.
 * </br>
 * Sample metadata: <br/>
 
   <DataSource id=TestDataSource className="com.galtaren.rtdata.datasource.TestDataSource">
     <config>
        <Prop Key="key0" Value="val0"/>
        <Prop Key="key1" Value="val1"/>
     </config>
  </DataSource>
  
 *  <p/>
 */
 
public class DataSourceManager
{
	/**
	 * Logger for the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
 
  private static DataSourceManager _singleton = null;
  
  /**
   * Lazily creates one shared manager; the method is synchronized so two first callers cannot both
   * build one, and building it reads the configuration and starts the sources.
   */
  public synchronized static DataSourceManager getInstance()
  {
    if(_singleton == null)
    {
      _singleton = new DataSourceManager();
    }
    return _singleton;
  }

  DataSourceManagerMBean _mbean = new DataSourceManagerMBean();
  Hashtable _dataSourceMap = new Hashtable();
  
  public DataSourceManager()
  {
    _init();
  }
  private void _init()
  {    
    Elements elements = _mbean.getAllDataSourceManagers() ;
    while(elements.hasMoreElements())
    {
      Element el = elements.next();   
      String className = el.getAttribute("className");
      String name = el.getAttribute("id");
      // A DataSource element with no config child makes config null here, and the source then
      // gets no custom fields, as with an empty config.
      Element config = el.getElement("config");
      
      try
      {
          // A class that cannot be found, instantiated or accessed is logged below and skipped. A
          // class that is not an ExternalDataSource fails the cast with a ClassCastException,
          // which is not caught here.
          Class dataSrcClass = Class.forName(className) ;
          Object o  = dataSrcClass.newInstance() ;
          ExternalDataSource dataSource = (ExternalDataSource)o;
          dataSource.setName(name);
          
		  if (log.isInfoEnabled())
          { 
			log.info("DataSourceManager._init: Created ExternalDataSource: " + name + " --> " + dataSource.toString());
          }
          // Ids are map keys, so two DataSource elements with the same id leave only the later one
          // in the map, and only that one is started.
          _dataSourceMap.put(name, dataSource);
          
          Map customFields = new HashMap();
          Elements cfList = (config != null) ? config.getElements() : null;
          while(cfList != null && cfList.hasMoreElements())
          {
              Element cfEl = cfList.next();
              String key = cfEl.getAttribute("Key");
              String value = cfEl.getAttribute("Value");
              CustomField cf = ExternalDataSourceFactory.newExternalDataSourceCustomField(key, value);
              // A repeated Key keeps only the last field: Key k with Value 1 and then Value 2
              // leaves one field valued 2.
              customFields.put(key, cf);
          }
          // With no Prop entries the source keeps whatever custom fields it already had, because
          // setCustomFields is called only for a non-empty map.
          if(customFields.size() > 0)
          {
        	  dataSource.setCustomFields(customFields);
          }
      } catch (ClassNotFoundException e)
      {
          log.error("Exception: ", e);
      } catch (InstantiationException e)
      {
    	  log.error("Exception: ", e);
      } catch (IllegalAccessException e)
      {
    	  log.error("Exception: ", e);
      }
    }
    
    Iterator it = _dataSourceMap.values().iterator();
    while(it.hasNext())  
    {
      ExternalDataSource rtDataSource = (ExternalDataSource) it.next();
      if (log.isInfoEnabled())
      {
    	  log.info("DataSourceManager._init: Starting ExternalDataSource: " + rtDataSource.getName());
      }
      rtDataSource.start();
    }
  }
  public void setDataSource(String name, ExternalDataSource ds)
  {
    _dataSourceMap.put(name, ds);
  }
  public ExternalDataSource removeDataSource(String name)
  {
    return (ExternalDataSource) _dataSourceMap.remove(name);
  }
  public ExternalDataSource getDataSource(String name)
      throws DataSourceNotFoundException
  {
    // Hashtable rejects a null key, so a null name throws NullPointerException rather than the
    // not-found exception.
    ExternalDataSource ds = (ExternalDataSource) _dataSourceMap.get(name);
    if(ds == null)
    {
      throw new DataSourceNotFoundException("Datasource doesnot exist: " +
          name);      
    }
    return ds;
  }
  public List getAllDataSources()
  {
      List list = new ArrayList();
      
      // Locking the Hashtable blocks its own synchronized put and remove while the values are
      // copied, so the returned list is a snapshot that later changes do not affect.
      synchronized(_dataSourceMap)
      {
          Iterator it = _dataSourceMap.values().iterator();
          while(it.hasNext())
          {
            ExternalDataSource rtDataSource = (ExternalDataSource) it.next();
            list.add(rtDataSource);
          }      
      }    
      return list;
  }
}
