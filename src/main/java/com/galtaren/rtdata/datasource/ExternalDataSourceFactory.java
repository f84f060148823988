package com.galtaren.rtdata.datasource;

import com.galtaren.persistence.CustomField;

/**
 * This factory implements the singleton pattern. It is used internally to create or get objects used
 * with external data source package.
 */
public class ExternalDataSourceFactory
{
  /**
   * Created eagerly when the class loads, so getInstance never returns null and needs no lock.
   */
  private static ExternalDataSourceFactory singleton = new ExternalDataSourceFactory();

  /**
   * Returns a singleton instance of this factory.
   * 
   * @return singleton instance of this factory
   */
  public static ExternalDataSourceFactory getInstance()
  {
    return singleton;
  }

  private ExternalDataSourceFactory()
  {
  }

  /**
   * Creates an empty custom field instance that can be used to represent optional user-defined
   * attributes not known prior to runtime.
   * 
   * @return a custom field instance
   */
  protected CustomField _newExternalDataSourceCustomField()
  {
    CustomField rs = new ExternalDataSourceCustomFieldC();
    return rs;
  }

  /**
   * Creates a persistent custom field instance.
   * 
   * @return a persistent custom field instance
   */
  public static CustomField newExternalDataSourceCustomField()
  {
    return singleton._newExternalDataSourceCustomField();
  }

  /**
   * Creates a persistent custom field instance.
   * 
   * @param aKey A custom field key
   * @param aValue A custom field value
   * @return A custom field instance
   */
  protected CustomField _newExternalDataSourceCustomField(String aKey, Object aValue)
  {
  	CustomField rs = new ExternalDataSourceCustomFieldC(aKey, aValue);
  	return rs;
  }

  /**
   * Creates a persistent custom field instance.
   * 
   * @param aKey A custom field key
   * @param aValue A custom field value
   * @return A custom field instance
   */
  public static CustomField newExternalDataSourceCustomField(String aKey, Object aValue)
  {
  	return singleton._newExternalDataSourceCustomField(aKey, aValue);
  }
}
