/*
 * Refers to an FX rate convention by namespace, short name and a numeric object id. It can also
 * hold the resolved convention object once a caller looks it up. The three key fields carry
 * FieldSerializer annotations that give their short keys and serializers. The resolved object is
 * transient and has no annotation. reset returns the instance to its empty state so it can be
 * reused.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "fxrtconref")
public class FXRateConventionRef
{
    @FieldSerializer( shortName = "ns", serializeUsing = StringSerializer.class)
    private String namespace;
    @FieldSerializer( shortName = "sn", serializeUsing = StringSerializer.class)
    private String shortName;
    @FieldSerializer( shortName = "fxoi", serializeUsing = NumberSerializer.class)
    private long fxiObjectId;

    /**
     * Nothing in this class fills this from the key fields, so it stays null until
     * setFXRateConventionObject is called.
     */
    private transient FXRateConvention fXRateConventionObject;

    public String getShortName()
    {
        return shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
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

    /**
     * Returns the convention as Object even though the field and setter use FXRateConvention, so
     * callers must cast to reach its members.
     */
    public Object getFXRateConventionObject()
    {
        return fXRateConventionObject;
    }

    public void setFXRateConventionObject(FXRateConvention fXRateConventionObject)
    {
        this.fXRateConventionObject = fXRateConventionObject;
    }

    /**
     * Zeroes the id and nulls every other field, the resolved object included, so no value from an
     * earlier use survives.
     */
    public void reset()
    {
        setFxiObjectId(0l);
        setFXRateConventionObject(null);
        setNamespace(null);
        setShortName(null);
    }

    @Override
    public String toString()
    {
        return "FXRateConventionRef [namespace=" + namespace + ", shortName=" + shortName + ", fxiObjectId="
                + fxiObjectId + ", fXRateConventionObject=" + fXRateConventionObject +"]";
    }
}
