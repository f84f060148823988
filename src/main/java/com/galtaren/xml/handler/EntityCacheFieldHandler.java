package com.galtaren.xml.handler;

/**
 * An IFS field handler that looks up the value in the entity cache. This
 * handler can be used in the mapping files to create FieldHandlers based
 * on the BaseLookupHandler.
 */

public class EntityCacheFieldHandler extends EntityCacheHandler {

    /**
     * A failed lookup sets null on the field; the error goes to the message list and nothing is
     * thrown.
     */
    public void setValue(Object object, Object value)
            throws IllegalArgumentException, IllegalStateException {
        Object registeredObject = lookupObject(value);
        _defaultHandler.setValue(object, registeredObject);
    }

}
