/*
 * Maps an Expiration property to a single JSON number of seconds: serialize reads the property
 * through the cached getter and writes its seconds, and deserialize wraps the current numeric
 * token in a new ExpirationC and stores it through the cached setter.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Dependent;
import com.galtaren.scheduler.Expiration;
import com.galtaren.scheduler.ExpirationC;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class ExpirationSerializer extends BaseSerializer implements Serializer {

    public ExpirationSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceSerializerMap);
        /**
         *  caches the get/set methods
         */
        super.generateGetterAndSetter(sourceClass, Expiration.class);
    }

    @Override
    public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
        // The int is read before the setter check, so a non-numeric token fails even when there is
        // no setter to receive it.
        int value = parser.getIntValue();
        if (setter == null) {
            logNullSetter(target);
            return target;
        }
        Expiration expiration = new ExpirationC();
        expiration.setSeconds(value);
        setter.invoke(target, expiration);
        return target;
    }

    @Override
    public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
        Expiration expiration = (Expiration) getter.invoke(source);
        // A null expiration writes nothing, so the field is left out entirely; 300 seconds at
        // level 0 writes the field with the value 300.
        if (expiration != null)
            target.writeNumberField(attributeNames[compactionLevel], expiration.getSeconds());
    }

    /**
     * Same body as the Object overload; the compiler picks it when the argument's static type is
     * Dependent.
     */
    public void serialize(Dependent source, JsonGenerator target, int compactionLevel) throws Exception {
        Expiration expiration = (Expiration) getter.invoke(source);
        if (expiration != null)
            target.writeNumberField(attributeNames[compactionLevel], expiration.getSeconds());
    }
}
