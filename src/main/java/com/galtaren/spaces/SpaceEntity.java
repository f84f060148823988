package com.galtaren.spaces;

/**
 * An object stored in a space: its document id, its namespace and the version that each save
 * raises by one (optimistic locking).
 */
public interface SpaceEntity {
    String get_id();

    void set_id(String id);

    String getNamespaceName();

    void setNamespaceName(String namespaceName);

    long getVersionId();

    void setVersionId(long versionId);

    /**
     * Raises getVersionId by one, as each save does per the type comment.
     */
    void incVersionId();
}
