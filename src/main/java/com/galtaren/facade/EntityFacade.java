package com.galtaren.facade;

import com.galtaren.persistence.Entity;

/**
 * Base interface for all Entity Facade objects
 * <p/>
 * Facades exist to add capabilities to Core domain objects
 */


public interface EntityFacade
{
   /**
    * gets the entity that the facade handles.
    * @return the decorated entity
    */
    public abstract Entity getEntity();
   
    /**
    * decorates an entity with decoration.
    * @param entity the entity to look at.
    */   
    public abstract void setEntity(Entity entity);
    
   /**
    * This method is used to reset all transient properties to null. This will cause them to reset themselves.
    */
    public abstract void resetTransients();
}
