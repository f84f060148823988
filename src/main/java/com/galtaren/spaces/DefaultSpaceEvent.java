package com.galtaren.spaces;

import com.galtaren.spaces.serialize.SerializationView;

/**
 * The plain space event.
 */
public class DefaultSpaceEvent implements ApplicationSpaceEvent {
    private int appEventCode;
    private SpaceEntity entity;
    /**
     * Defaults to 0, which Metaspace refuses whenever the stored "vId" is 0 or more.
     */
    private long objectVersion;
    /**
     * Null means the default view, which replaces the whole stored document.
     */
    private Class<? extends SerializationView> serializationView;
    private String spaceName;

    public int getAppEventCode() {
        return appEventCode;
    }

    public void setAppEventCode(int appEventCode) {
        this.appEventCode = appEventCode;
    }

    public SpaceEntity getEntity() {
        return entity;
    }

    public void setEntity(SpaceEntity entity) {
        this.entity = entity;
    }

    public long getObjectVersion() {
        return objectVersion;
    }

    public void setObjectVersion(long objectVersion) {
        this.objectVersion = objectVersion;
    }

    public Class<? extends SerializationView> getSerializationView() {
        return serializationView;
    }

    public void setSerializationView(Class<? extends SerializationView> serializationView) {
        this.serializationView = serializationView;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    /**
     * Leaves out the entity, so logging the event does not print its fields.
     */
    public String toString() {
        return "SpaceEvent[code=" + appEventCode + ",space=" + spaceName + ",version=" + objectVersion + "]";
    }
}
