/*
 * Maps a facade name and an object class to a facade class. The two classes are kept both as names
 * and as transient Class references. Each Class is resolved from its name on first request, and
 * setting a name clears the cached Class.
 */
package com.galtaren.facade;

import com.galtaren.log.LogFactory;

/**
 * This class represents a mapping between a domain object, and
 * its facade
 * 
 *
 */

public class FacadeEntryC implements FacadeEntry
{
  private String name;
  private String objectClassName;
  private String facadeClassName;
  
  /**
   * Transient, so after deserialization they are null and are rebuilt from the names.
   */
  private transient Class objectClass;
  private transient Class facadeClass;

  public FacadeEntryC()
  {
  }

  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public Class getObjectClass()
  {
    if (objectClass == null)
      try { objectClass = Class.forName(getObjectClassName()); }
      catch (Exception e) {
        // The failure is logged and null returned, so the next call retries the lookup.
        LogFactory.getLog(getClass()).error("FacadeEntry: object class not found: " + getObjectClassName());
        objectClass = null;
      }
    return objectClass;
  }
  public void setObjectClass(Class cls)
  {
    objectClass = cls;
    // A null class throws NullPointerException here after the field is already assigned.
    objectClassName = cls.getName();
  }
  
  public String getObjectClassName()
  {
    return objectClassName;
  }
  public void setObjectClassName(String name)
  {
    objectClassName = name;
    // Clearing the cached Class makes the next getObjectClass load the new name.
    objectClass = null;
  }
  
  public String getFacadeClassName()
  {
    return facadeClassName;
  }
  public void setFacadeClassName(String name)
  {
    facadeClassName = name;
    // The next getFacadeClass loads the class named here.
    facadeClass = null;
  }

  public Class getFacadeClass()
  {
    if (facadeClass == null) {
      try {
        facadeClass = Class.forName(getFacadeClassName());
      } catch (Exception e) {
        LogFactory.getLog(getClass()).error("FacadeEntry: facade entry class not found: " + getFacadeClassName());
        facadeClass = null;
      }
    }
    return facadeClass;
  }
  public void setFacadeClass(Class cls)
  {
    facadeClass = cls;
    facadeClassName = cls.getName();
  }
  
}
