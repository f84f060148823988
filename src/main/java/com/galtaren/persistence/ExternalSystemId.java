/*
 * Entity interface linking an owning entity to its identifier in an external system, with a name,
 * a system id and a sort order.
 */
package com.galtaren.persistence;

/**
 * Represents an external secondary identifier for an entity.
 *
 */
public interface ExternalSystemId extends Entity {

    /**
     * Separate limits for a name and for its database column; the interface itself enforces
     * neither.
     */
    int EXTERNAL_SYSTEM_ID_NAME_LENGTH_LIMIT = 255;
    int EXTERNAL_SYSTEM_ID_NAME_DB_LENGTH_LIMIT = 4000;

    ExternalSystem getExternalSystem();

    String getName();

    Entity getOwner();

    void setExternalSystem(ExternalSystem externalSystem);

    void setName(String name);

    void setOwner(Entity owner);



    String getSystemId();

    void setSystemId(String systemId);

    int getSortOrder();

    void setSortOrder(int sortOrder);
}
