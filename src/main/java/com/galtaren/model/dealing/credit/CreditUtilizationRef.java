/*
 * Refers to a credit utilization by its numeric id, which is the only annotated field, and can
 * also carry the resolved object in memory.
 */
package com.galtaren.model.dealing.credit;

import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

@ClassSerializer(name = "cur")
public class CreditUtilizationRef {

    @FieldSerializer(shortName = "foi", serializeUsing = NumberSerializer.class)
    private long fxiObjectId;

    /**
     * Transient and not annotated, so only fxiObjectId describes the reference; this stays null
     * until a caller stores the looked-up object.
     */
    private transient CreditUtilization creditUtilizationObject;

    public long getFxiObjectId() {
        return fxiObjectId;
    }

    public void setFxiObjectId(long fxiObjectId) {
        this.fxiObjectId = fxiObjectId;
    }

    public CreditUtilization getCreditUtilizationObject() {
        return creditUtilizationObject;
    }

    public void setCreditUtilizationObject(CreditUtilization creditUtilizationObject) {
        this.creditUtilizationObject = creditUtilizationObject;
    }
}
