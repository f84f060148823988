package com.galtaren.spaces;

import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ID;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.spaces.serialize.VersionID;

/**
 * Base class of stored objects: the document id ("_id"), the namespace short name ("nssh") and the
 * version ("vId").
 */
public class DefaultSpaceEntity implements SpaceEntity {
    /**
     * The document key in its space; Metaspace refuses an entity whose _id is null.
     */
    @ID
    @FieldSerializer(shortName = "_id", serializeUsing = StringSerializer.class)
    private String _id;

    @FieldSerializer(shortName = "nssh", serializeUsing = StringSerializer.class)
    private String namespaceName;

    /**
     * Written in every view, so a partial save also replaces the stored "vId".
     */
    @VersionID
    @FieldSerializer(shortName = "vId", serializeUsing = LongSerializer.class, views = AllViews.class)
    private long versionId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    public void incVersionId() {
        versionId++;
    }
}
