/*
 * Refers to an organization by namespace, short name and a numeric id, all annotated for the
 * serialize package. It can also carry a resolved Organization object, which is not annotated. The
 * object is stored only through its setter. No method here looks it up from the other three fields
 * or checks that it matches them.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.Organization;

@ClassSerializer(name = "orgr")
public class OrganizationRef {

    @FieldSerializer(shortName = "ns", serializeUsing = StringSerializer.class)
    private String namespace;

    @FieldSerializer(shortName = "sn", serializeUsing = StringSerializer.class)
    private String shortName;

    @FieldSerializer(shortName = "foi", serializeUsing = NumberSerializer.class)
    private long fxiObjectId;

    /**
     * Marked transient and given no FieldSerializer annotation, so it is left out of Java
     * serialization. It is null until setOrganizationObject is called.
     */
    private transient Organization organizationObject;

    public OrganizationRef() {
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public long getFxiObjectId() {
        return fxiObjectId;
    }

    public void setFxiObjectId(long fxiObjectId) {
        this.fxiObjectId = fxiObjectId;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Organization getOrganizationObject() {
        return organizationObject;
    }

    public void setOrganizationObject(Organization organizationObject) {
        this.organizationObject = organizationObject;
    }

    public void reset() {
        namespace = null;
        shortName = null;
        fxiObjectId = 0;
        organizationObject = null;
    }

    @Override
    public String toString() {
        // The concatenation calls the Organization's own toString, or prints null when no object
        // is set.
        return "OrganizationRef{" +
                "namespace=" + namespace +
                ", shortName=" + shortName +
                ", fxiObjectId=" + fxiObjectId +
                ", organizationObject=" + organizationObject +
                '}';
    }
}
