/*
 * Describes how an order is linked to others through three nullable fields, all annotated for the
 * spaces serializer: a link id, a contingency type from Type, and an OUO subtype from OUOSubType.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "ordCon")
public class OrderContingency {
    public static enum Type {
        OCO, OTO, OUO, AUTOCOVER
    }

    public static enum OUOSubType {
        AQR, PQR
    }
    
    @FieldSerializer(shortName = "lid", serializeUsing = StringSerializer.class)
    private String linkId;
    @FieldSerializer(shortName = "typ", serializeUsing = EnumSerializer.class)
    private Type type;
    /**
     * Held independently of type; nothing here requires it to be set only when type is OUO, or
     * cleared when type changes.
     */
    @FieldSerializer(shortName = "ost", serializeUsing = EnumSerializer.class)
    private OUOSubType ouoSubType;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public OUOSubType getOuoSubType() {
        return ouoSubType;
    }

    public void setOuoSubType(OUOSubType ouoSubType) {
        this.ouoSubType = ouoSubType;
    }

    /**
     * Nulls all three fields so the instance can be reused, which means an unset contingency reads
     * as null for each of them.
     */
    public void reset() {
        this.linkId = null;
        this.type = null;
        this.ouoSubType = null;
    }

    @Override
    public String toString() {
        return "OrderContingency{" +
                "linkId=" + linkId +
                ", type=" + type +
                ", ouoSubType=" + ouoSubType +
                '}';
    }
}
