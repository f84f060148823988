/*
 * Writes and reads the common fields a persisted entity carries: GUID, status, namespace, status
 * modification time and creation timestamp. serialize opens a nested JSON object named by this
 * serializer's attribute name at the chosen compaction level, lets each field serializer write its
 * own field into it in a fixed order, then closes the object. deserialize fills the object the
 * caller passes in and returns that same object.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class EntitySerializer extends BaseEntitySerializer implements Serializer {
    /**
     * Each name array holds the long name at index 0 and the short one at index 1, so compaction
     * level 0 writes "GUID" and level 1 writes "g". These serializers get whatever serializerMap
     * the base constructor has set, because field initializers run after it.
     */
    public StringSerializer GUID = new StringSerializer(new String[]{"GUID", "g"}, EntityC.class, serializerMap);
    public CharacterSerializer STATUS = new CharacterSerializer(new String[]{"status", "s"}, EntityC.class, serializerMap);
    public NamedEntitySerializer NAMESPACE = new NamedEntitySerializer(new String[]{"namespace", "ns"}, EntityC.class, Namespace.class, NamespaceC.class, serializerMap);
    public DateTimeSerializer STATUS_LAST_DATE_TIME_MODIFIED = new DateTimeSerializer(new String[]{"statusLastDateTimeModified", "sLDTM"}, EntityC.class, serializerMap);
    public TimeStampSerializer CREATED_DATE_TIME = new TimeStampSerializer(new String[]{"createdTimestamp", "cTs"}, EntityC.class, serializerMap);


    public EntitySerializer(String[] attributeNames, SerializerMap parentSerializerMap) {
        super(attributeNames, parentSerializerMap);
    }

    @Override
    public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
        super.deserializeToObject(parser, target, compactionLevel);
        return target;
    }

    @Override
    protected Object createNewInstance() {
        return null;
    }

    @Override
    public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
        Entity entity = (Entity) source;
        target.writeObjectFieldStart(attributeNames[compactionLevel]);
        GUID.serialize(source, target, compactionLevel);
        STATUS.serialize(source, target, compactionLevel);
        NAMESPACE.serialize(source, target, compactionLevel);
        STATUS_LAST_DATE_TIME_MODIFIED.serialize(source, target, compactionLevel);
        CREATED_DATE_TIME.serialize(source, target, compactionLevel);
        target.writeEndObject();
    }
}
