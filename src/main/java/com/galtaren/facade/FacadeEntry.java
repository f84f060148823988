package com.galtaren.facade;

/**
 * This interface represents a mapping entry between a domain object,
 * and its facade class
 * 
 *
 */

public interface FacadeEntry
{
  /**
   * The facade name of the facade
   */
  public String getName();
  /**
   * The name is the context under which the facade is looked up.
   */
  public void setName(String name);

  /**
   * The class represented by the facade for this entry.
   * The behaviour of the facade for domain objects that
   * extend this class is controlled by the facade mapped to this class.
   */
  public Class getObjectClass();
  /**
   * Setting the class also sets its name, keeping both in step.
   */
  public void setObjectClass(Class objectClass);

  public String getObjectClassName();
  public void setObjectClassName(String objectClassName);

  /**
   * Name and class must describe the same facade; implementations keep them consistent.
   */
  public String getFacadeClassName();
  public void setFacadeClassName(String facadeClassName);

  public Class getFacadeClass();
  public void setFacadeClass(Class facadeClass);

}
