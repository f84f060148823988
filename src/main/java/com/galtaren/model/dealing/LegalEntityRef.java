/*
 * Refers to a legal entity by namespace, short name, organization short name and a numeric object
 * id, with a slot for the resolved LegalEntity. The four key fields are annotated for the spaces
 * serializer under short keys. The resolved entity is transient and has no annotation, so whoever
 * looks it up must set it. reset clears everything for reuse, and toString prints all five fields.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "lerf")
public class LegalEntityRef
{
    @FieldSerializer( shortName = "ns", serializeUsing = StringSerializer.class)
    private String namespace;
    @FieldSerializer( shortName = "sn", serializeUsing = StringSerializer.class)
    private String shortName;
    @FieldSerializer( shortName = "osn", serializeUsing = StringSerializer.class)
    private String orgShortName;
    @FieldSerializer( shortName = "fxoi", serializeUsing = NumberSerializer.class)
    private long fxiObjectId;

    /**
     * Holds the looked-up entity alongside the key fields; nothing here derives it from them, so
     * it stays null until setLegalEntityObject is called.
     */
    private transient LegalEntity legalEntityObject;

    public String getShortName()
    {
        return shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public String getOrgShortName()
    {
        return orgShortName;
    }

    public void setOrgShortName(String orgShortName)
    {
        this.orgShortName = orgShortName;
    }

    public long getFxiObjectId()
    {
        return fxiObjectId;
    }

    public void setFxiObjectId(long fxiObjectId)
    {
        this.fxiObjectId = fxiObjectId;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public void setNamespace(String namespace)
    {
        this.namespace = namespace;
    }

    public LegalEntity getLegalEntityObject()
    {
        return legalEntityObject;
    }

    public void setLegalEntityObject(LegalEntity legalEntityObject)
    {
        this.legalEntityObject = legalEntityObject;
    }

    /**
     * Clears all five fields, the resolved entity included, which leaves the same state as a new
     * instance: null strings and a zero id.
     */
    public void reset()
    {
        namespace = null;
        shortName = null;
        orgShortName = null;
		fxiObjectId = 0;
        legalEntityObject = null;
    }

    @Override
    public String toString()
    {
        return "LegalEntityRef{" +
				"namespace=" + namespace +
				", shortName=" + shortName +
				", orgShortName=" + orgShortName +
				", fxiObjectId=" + fxiObjectId +
				", legalEntityObject=" + legalEntityObject +
				'}';
    }
}
