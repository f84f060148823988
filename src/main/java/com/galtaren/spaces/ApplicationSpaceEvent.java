package com.galtaren.spaces;

import com.galtaren.spaces.serialize.SerializationView;

/**
 * One write to a space: the entity, the space it goes to, the view of the fields written (the
 * default view replaces the document, another view updates its fields), the application event code
 * and the version of the entity that it carries.
 */
public interface ApplicationSpaceEvent {
    int getAppEventCode();

    void setAppEventCode(int appEventCode);

    SpaceEntity getEntity();

    void setEntity(SpaceEntity entity);

    /**
     * Metaspace refuses the write unless this is above the "vId" stored for the document.
     */
    long getObjectVersion();

    void setObjectVersion(long objectVersion);

    Class<? extends SerializationView> getSerializationView();

    void setSerializationView(Class<? extends SerializationView> serializationView);

    String getSpaceName();

    void setSpaceName(String spaceName);
}
