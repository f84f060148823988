package com.galtaren.persistence;

/**
 * The meta data kept for an entity type, keyed by the name of the interface that defines the
 * entity. The entity service looks it up by interface name, walking up the type hierarchy.
 */
public class MetaData extends EntityC
{
    /**
     * The name of the interface (or class) that defines the entity type.
     */
    private String interfaceName;
}
