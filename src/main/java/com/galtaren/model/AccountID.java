/*
 * Holds one account identifier and value pair for a trading party, plus a provider property and an
 * optional flag. Four fields carry FieldSerializer annotations that give each a short name and a
 * serializer class, under the ClassSerializer name aid. tradingPartyDetails has no such annotation
 * and is marked transient, so Java serialization skips it.
 */
package com.galtaren.model;

import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

/**
 * All accounts associated with a trading party. One set of accountId and accountIdValue 
 * should be present in a message
 *  
 */
@ClassSerializer(name = "aid")
public class AccountID {

    @FieldSerializer(shortName = "ai", serializeUsing = StringSerializer.class)
    private String accountId;

    @FieldSerializer(shortName = "aiv", serializeUsing = StringSerializer.class)
    private String accountIdValue;

    @FieldSerializer(shortName = "prp", serializeUsing = StringSerializer.class)
    private String providerProperty;

    /**
     * Serialized through BooleanSerializer as io; being a primitive, it is false until set.
     */
    @FieldSerializer(shortName = "io", serializeUsing = BooleanSerializer.class)
    private boolean optional;

    private transient String tradingPartyDetails;
    
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountIdValue() {
        return accountIdValue;
    }

    public void setAccountIdValue(String accountIdValue) {
        this.accountIdValue = accountIdValue;
    }

    public String getProviderProperty() {
        return providerProperty;
    }

    public void setProviderProperty(String providerProperty) {
        this.providerProperty = providerProperty;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }


    public String getTradingPartyDetails() {
        return tradingPartyDetails;
    }

    public void setTradingPartyDetails(String tradingPartyDetails) {
        this.tradingPartyDetails = tradingPartyDetails;
    }
}
