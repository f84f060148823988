package com.galtaren.persistence;

/**
 * Dependent is an interface that declares methods needed by entities within an object graph
 * that are not autonomous, i.e. depend on another entity for their existence becasue they are not
 * independent objects that can be persisted (in cache, db). These objects play default role of supporting
 * the implementation of the entity in which they are embedded. Such dependent objects help to minimize
 * the use of unnecessary joins and to support one-many relationships when needed.
 */
public interface Dependent
{
    /**
     * Resets all the transient fields held by the object. This method is used by containing entity when a deep
     * transient state is required (such as clearing the cache).
     */
    void resetTransients();
}
