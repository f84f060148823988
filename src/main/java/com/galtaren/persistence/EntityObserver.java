package com.galtaren.persistence;

/**
 * EntityObserver listens for updates performed on Entities.  The intention of this
 * interface is to enable maps, sets, etc. to register for "onUpdate" events whenever
 * the value of one of their keys may have changed.
 */
public interface EntityObserver {

    /**
     * Called after an entity has been updated, so observers can rebuild anything keyed on its
     * values.
     */
    void onUpdate(Entity e);

}
