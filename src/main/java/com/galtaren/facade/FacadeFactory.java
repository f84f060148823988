package com.galtaren.facade;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;

/**
 * Factory class main access point to facade functionality
 *
 *
 */

public class FacadeFactory
{
  /**
   * Every static method delegates to this instance, so a subclass assigned here replaces all
   * factory behaviour.
   */
  protected static FacadeFactory current = new FacadeFactory();
  
  public static FacadeMap newFacadeMap() 
  { return current._newFacadeMap(); }
  protected FacadeMap _newFacadeMap() 
  { return new FacadeMapC(); }
  
  public static FacadeEntry newFacadeEntry() 
  { return current._newFacadeEntry(); }
  protected FacadeEntry _newFacadeEntry() 
  { return new FacadeEntryC(); }
  
  /**
   * The default FacadeMap for this application
   */
  private FacadeMap facadeMap;  
  protected FacadeMap _getFacadeMap() { return facadeMap; }
  public static FacadeMap getFacadeMap() { return current._getFacadeMap(); }

  protected FacadeFactory()
  {
    // The map is built via the overridable factory method, so subclasses can supply their own map
    // type.
    facadeMap = _newFacadeMap();
  }
  
  /**
   * Configures the given facade to be used when creating the given
   * object in the given context.
   * @param context Context in which to use this facade to create an
   *   instance of the given entity
   * @param entityClass class of entity to return facade for
   * @param facadeClass facade which will decorate the entity
   */
  public static void setFacade(String context, Class entityClass, Class facadeClass) 
  {
    current._getFacadeMap().put(context, entityClass, facadeClass);
  }
  
  /**
   * Returns a facade for the given entity class in the given context.
   * This first looks for a facade for the class in the context. If a facade
   * is not found for this class, then it will look for a facade configured
   * for the superclass, and, failing that, it will look for a facade
   * configured for the interfaces of either, etc..
   * @param context Context in which to use this facade to create an
   *   instance of the given entity
   * @return the newly created facade, or null
   */
  public static EntityFacade newEntityFacade(String context, Class entityClass) 
  {
    return current._newEntityFacade(context, entityClass);
  }

  /**
   * Returns a facade for the given entity in the given context.
   * This first looks for a facade for the class in the context. If a facade
   * is not found for this class, then it will look for a facade configured
   * for the superclass, and, failing that, it will look for a facade
   * configured for the interfaces of either, etc..
   * @param context Context in which to use this facade to create an
   *   instance of the given entity
   * @return the newly created facade, or null
   */
  public static EntityFacade newEntityFacade(String context, Entity entity) 
  {
    EntityFacade ef = current._newEntityFacade(context, entity.getClass());
    if (ef != null) {
      // The entity is attached only when a facade was found and created; otherwise null is
      // returned.
      ef.setEntity(entity);
    }
    return ef;
  }
  
  protected Log log = LogFactory.getLog(getClass());
  
  protected EntityFacade _newEntityFacade(String context, Class entityClass) 
  {
    // The lookup walks superclasses and the first interface of each class.
    Class fc = _getFacadeMap().getFacadeClass(context, entityClass);
    if (fc == null) 
    {
     return null;
    }
    
    
    EntityFacade ef = null;
    try 
    {
      ef = (EntityFacade)fc.newInstance();
    } 
    catch (Exception e) 
    {
      // Instantiation failures are logged and yield null, the same as no mapping; the facade class
      // needs a public no-argument constructor.
      log.error("FacadeFactory: Error creating instance of class: " + fc, e);
    }
    
    return ef;
  }
}
