/*
 * Stores a named-entity property as its short name. On write it emits the entity's short name as a
 * string. On read it looks that name up in the reference data cache for the concrete target class
 * and sets the result on the target. Instances are never created here, so createNewInstance
 * throws.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class ShortnameSerializer  extends BaseEntitySerializer implements Serializer {

    protected Class<? extends NamedEntity> targetInterfaceClass;
    protected Class<? extends NamedEntity> targetConcreteClass;

    public ShortnameSerializer(
                String[] attributeNames,
                Class<? extends Object> sourceClass,
                Class<? extends NamedEntity> targetInterfaceClass,
                Class<? extends NamedEntity> targetConcreteClass,
                SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceSerializerMap);
        this.targetInterfaceClass = targetInterfaceClass;
        this.targetConcreteClass = targetConcreteClass;
        // Accessors are resolved for a property typed as the interface class, while cache lookups
        // use the concrete class.
        super.generateGetterAndSetter(sourceClass, targetInterfaceClass);
    }

    @Override
    public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
        String shortName = parser.getText();
        Object shortNameEntity = null;
        // Null text sets nothing. Otherwise whatever the lookup returns, null included, is handed
        // to the setter.
        if (shortName != null) {
            // Get the value
            shortNameEntity = ReferenceDataCacheC.getInstance().getEntityByShortName(shortName,
                                                                                   targetConcreteClass,
                                                                                   null,
                                                                                   null);
            setter.invoke(target, shortNameEntity);

            if (log.isDebugEnabled()) log.debug("Deserialize: shortName: " + shortName + " to: " + (shortNameEntity != null ? shortNameEntity.toString() : shortName));
        }
        return target;
    }

    @Override
    public void serializeEntity(Object theEntity, JsonGenerator target, int compactionLevel) throws IOException, JsonGenerationException, Exception {
        // Write the entity as its short name
        if (theEntity == null) return;

        // The value must be a NamedEntity for this cast; a null value has already returned without
        // writing a field.
        NamedEntity namedEntity = (NamedEntity) theEntity;

        if (log.isDebugEnabled()) log.debug("Serialize: shortName: " + attributeNames[compactionLevel] + "=" + namedEntity.getShortName());

        // At level 1 the short attribute name, such as "clsf" for a quote classification, is the
        // key for the entity's short name.
        target.writeStringField(attributeNames[compactionLevel], namedEntity.getShortName());
    }

    @Override
    protected Object createNewInstance() {
        // Entities come only from the cache, so a call that would build one is treated as an
        // error.
        throw new IllegalAccessError("NamedEntitySerializer only returns elements from cache, and does not create a new instance. This is a BUG!");
    }

}
