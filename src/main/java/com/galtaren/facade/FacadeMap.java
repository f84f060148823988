package com.galtaren.facade;

import java.util.Collection;

/**
 * An interface to represent a FacadeMap 
 *
 */

public interface FacadeMap
{
  /**
   * A collection of FacadeEntry objects
   */
  public Collection getEntries();
  /**
   * Replacing entries makes implementations rebuild their lookup structures.
   */
  public void setEntries(Collection entries);

  /**
   * Lookup the facade class given the context and the object that the facade wraps.
   * This first looks for a facade for the class that is being asked for. If a facade
   * is not found for this class, then it will look for a facade configured
   * for the superclass, and, failing that, it will look for a facade
   * configured for the interfaces of either, etc..
   * @param context the context in which the returned facade will be used
   * @param object the object that the facade will decorate
   * @return the facade class or null if there is no facade configured for the given object and context
   */
  public Class getFacadeClass(String context, Object object);

  /**
   * Lookup the facade class given the context and the type of object that the 
   * facade wraps. This first looks for a facade for the class that is being passed. 
   * If a facade is not found for this class, then it will look for a facade 
   * configured for the superclass, and, failing that, it will look for 
   * a facade configured for the interfaces of either, etc..
   * @param context the context in which the returned facade will be used
   * @param objectClass the class of object that the facade will decorate
   * @return the facade class or null if there is no facade configured for the given object class and context
   */
  public Class getFacadeClass(String context, Class objectClass);
  
  
  /**
   * Configures the given facade to be used when creating the given
   * object in the given context.
   * @param context Context in which to use this facade to create an
   *   instance of the given entity
   * @param objectClass class of entity to return facade for
   * @param facadeClass facade which will decorate the entity
   */
  public void put(String context, Class objectClass, Class facadeClass);
 
  /**
   * Configures the given facade mapping entry.
   * @param facadeEntry a FacadeEntry
   */
  public void put(FacadeEntry facadeEntry);

  /**
   * Removes a configuration
   * @param context Context in which to use this facade to create an
   *   instance of the given entity
   * @param objectClass class of entity to remove
   */
  public void remove(String context, Class objectClass);
  
  /**
   * Removes the given configuration
   * @param facadeEntry the entry to remove
   */
  public void remove(FacadeEntry facadeEntry);

  /**
   * This will return a Collection of Strings that are
   * the names of all of the facades.
   */
  public Collection getFacadeNames();

}
