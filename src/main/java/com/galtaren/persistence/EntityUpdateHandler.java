package com.galtaren.persistence;

import java.util.Collection;

/**
 * Class that needs to implement this interface to be notified when an entity is inserted/updated/deleted"
 *
 */
public interface EntityUpdateHandler {

    /**
     * Handle a database entity update (add/update/delete)
     * @param theEntity
     */
    public void handleUpdate(Entity theEntity);

    /**
     * Handle multiple entity update (add/update/delete). This takes a collection of entities of the same type.
     * @param theEntityDataList
     */
    public void handleUpdate(Collection<Entity> theEntityDataList);
}
