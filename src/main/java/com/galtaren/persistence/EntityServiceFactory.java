package com.galtaren.persistence;

/**
 * This factory is used to retrieve the Entity Service.
 *
 */
public class EntityServiceFactory {

	/**
	 * Shared instance that the static getter reads; subclasses can set it.
	 */
	protected static EntityServiceFactory current = new EntityServiceFactory();
	
	private EntityService entityService;
	
    /**
     * Construct the Entity Service.
     */
    public EntityServiceFactory()
    {
        // Each factory builds its own EntityServiceC, so the service returned depends on which
        // instance is in current.
        entityService = new EntityServiceC();
    }	
	
    /**
     * Gets the Entity Service
     * @return the entity service
     */
    public static EntityService getEntityService() {
        
    	// Always returns the service from the current instance.
    	return current.entityService;
    }
}
