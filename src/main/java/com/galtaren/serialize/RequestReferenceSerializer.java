/*
 * Writes a reference to a Request, giving EntityReferenceSerializer Request as the interface and
 * RequestC as the concrete class, and adds a transaction id field. Though declared after the
 * constructor, TRANSACTION_ID is still initialized right after super(...) returns.
 */
package com.galtaren.serialize;

import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;

public class RequestReferenceSerializer extends EntityReferenceSerializer {

    public RequestReferenceSerializer(
            String[] attributeNames, 
            Class<? extends Object> sourceClass,
            SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceClass, Request.class, RequestC.class, sourceSerializerMap);
    }

    public StringSerializer TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txID" }, RequestC.class,
            serializerMap);

    @Override
    protected Object createNewInstance() {
        return new RequestC();
    }

}
