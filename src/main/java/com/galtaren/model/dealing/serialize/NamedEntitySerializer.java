package com.galtaren.model.dealing.serialize;

import com.fasterxml.jackson.core.JsonToken;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.spaces.serialize.ClassInfo;
import com.galtaren.spaces.serialize.FieldInfo;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.SerializerUtil;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

import java.util.List;

/**
 * Writes a reference entity as an object holding only its objectId, and reads it back by looking
 * the id up in the reference data cache.
 */
public class NamedEntitySerializer extends ObjectSerializer {
  private Log logger = LogFactory.getLog(NamedEntitySerializer.class);


  private static final String METRICS_CATEGORY = "com.galtaren.metrics";
  private Log metricsLog = LogFactory.getLog(METRICS_CATEGORY);

  public void serialize(
      Object source,
      Generator target,
      FieldInfo fi,
      String fieldName,
      Class<? extends SerializationView> serializationView)
      throws Exception {
    if (fi.getReadMethod() == null) {
      logNullGetter(fi);
      return;
    }

    long startTime = System.currentTimeMillis();
    Object value = fi.getReadMethod().invoke(source);

    if (value != null) {

      target.writeFieldName(fieldName);
      target.writeStartObject();

      // Handle the base Entity fields
      ClassInfo ci = SerializerUtil.getClassInfo(value.getClass());

      boolean foundObjectId = false;

      List<FieldInfo> allFieldsForClass = ci.getFields(serializationView);
      if (allFieldsForClass != null) {
        for (FieldInfo current : allFieldsForClass) {
          // The match ignores case, and only the first matching field is written.
          if (current.getFieldName().equalsIgnoreCase("objectId")) {
            current.getSerializer().serialize(value, target, current, serializationView);
            foundObjectId = true;
            break;
          }
          // we look for and process only the objectId (and do not process the name)
        }
      }

      if (!foundObjectId) {
        logger.error("Could not get ObjectId for " + fieldName);
        // When no objectId field exists, the number 1 is written in its place so the object is
        // never empty.
        target.writeNumber(1L);
      }

      target.writeEndObject();
    } else if (fi.isSerializeIfNull()) {
      target.writeNullField(fieldName);
    }

    long endTime = System.currentTimeMillis();
    if ((endTime-startTime) > 0) {
      metricsLog.info("NamedEntitySerializer took: " + (endTime - startTime) + " ms");
    }
  }

  public Object deserialize(
      Parser parser,
      Object target,
      FieldInfo fi,
      Class<? extends SerializationView> serializationView)
      throws Exception {
    // Expects the token sequence start-object, field name, number, end-object; each nextToken call
    // steps over one of these. A null value is one token and leaves the field unset.
    if (fi != null && parser.getCurrentToken() != JsonToken.VALUE_NULL) {

      // current token: Object (for NamedEntity) or objectID (for reference data aggregate keys), next should be name
      parser.nextToken();

      // Token name
      parser.nextToken();

      // Get objectId and set on Entity
      long objectId = parser.getLongValue() == null ? 0 : parser.getLongValue().longValue();
      if (objectId != 0) {

        Class cls = fi.getImplementationClass();
        // if the target class defines the actual implementation class for the interface field, we use it
        Entity namedEntity = ReferenceDataCacheC.getInstance().getEntityByObjectId(objectId, cls);
        fi.getWriteMethod().invoke(target, namedEntity);
        // Moves past the number to the closing brace, so both branches end on the same end-object
        // token.
        parser.nextToken();
      } else {
        // Close object
        parser.nextToken();
      }
    }
    return target;
  }
}
