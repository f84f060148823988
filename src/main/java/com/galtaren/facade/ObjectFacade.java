package com.galtaren.facade;

/**
 * Facades exist to add capabilities to Core domain objects.
 * This represents the minimum that needs to be implemented in order to work with
 * the system at this level.
 */
public interface ObjectFacade {


  /**
   * gets the object that the facade handles.
   *
   * @return the decorated object
   */
  public abstract Object getObject();

  /**
   * Decorates an object with facade properties.
   *
   * @param object the object to be decorated.
   */
  public abstract void setObject(Object object);

  /**
   * This method is used to reset all transient properties to null. This will cause them to reset themselves.
   */
  public abstract void resetTransients();
}
