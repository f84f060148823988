package com.galtaren.facade;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;

/**
 * Base class of the entity facades: holds the entity that the facade fronts. FacadeFactory
 * creates a facade and sets its entity; the entity resets its facades' transients with its own.
 */
public class EntityFacadeC implements EntityFacade {
    /**
     * getClass() is called on the instance, so the log is named after the concrete facade
     * subclass, not this base class.
     */
    protected Log log = LogFactory.getLog(getClass());

    protected Entity entity;

    public EntityFacadeC() {
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * A facade that caches anything derived from its entity clears it here.
     */
    public void resetTransients() {
    }
}
