/*
 * Writes a reference to a NamedEntity as its object id. When reading, it resolves that id back to
 * the instance held in ReferenceDataCacheC instead of building a new object. The getter and setter
 * are bound to a property of the source class typed as the target interface, while cache lookups
 * use the concrete class. deserialize wraps deserializeNamedEntity, which the collection
 * serializer also calls directly.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class NamedEntitySerializer<T extends NamedEntity> extends BaseEntitySerializer implements Serializer {

	private static Log log = LogFactory.getLog(NamedEntitySerializer.class);
	
	/**
	 * The interface type selects the property's getter and setter, and the concrete type is the
	 * class passed to the cache lookup.
	 */
	protected Class<? extends NamedEntity> targetInterfaceClass;
	protected Class<? extends NamedEntity> targetConcreteClass;

	public NamedEntitySerializer(String[] attributeNames, 
			Class<? extends Object> sourceClass, 
			Class<? extends NamedEntity> targetInterfaceClass, 
			Class<? extends NamedEntity> targetConcreteClass,
			SerializerMap sourceSerializerMap) {
		
		super(attributeNames, sourceSerializerMap);
		this.targetInterfaceClass = targetInterfaceClass;
		this.targetConcreteClass = targetConcreteClass;
		super.generateGetterAndSetter(sourceClass, targetInterfaceClass);
		
	}

	
	/**
	 * deserialize - from json object id to a cached NamedEntity set on the target
	 * 
	 * @see com.galtaren.serialize.Serializer#deserialize(org.codehaus.jackson.JsonParser, Object, int)
	 * 
	 * @param parser - parser positioned on the object id value
	 * @param target - the target object to which to set the field of value
	 * @param compactionLevel - the compaction level to use when reading fields
	 * 
	 */
	public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {

        if (target == null) {
            throw new NullPointerException("Cannot deserialize to a null target entity.");
        }
		
        // With no setter, the value is skipped rather than read and the target is returned
        // unchanged.
        if (setter == null) {
        	logNullSetter(target);
        	skipToEndOfValueBoundary(parser);
        	return target;
        }
	    	        
		NamedEntity ne = deserializeNamedEntity(parser, compactionLevel);
		
		setter.invoke(target, ne);
		
		return target;
	}
	
	/**
	 * deserialize the NamedEntity from the parser
	 * used by NamedEntityCollectionSerializer
	 * 
	 * @param parser
	 * @param compactionLevel
	 */
	public NamedEntity deserializeNamedEntity(
			JsonParser parser, 
			int compactionLevel) 
	throws IOException, JsonParseException {
		
	    String shortName = null;
        String namespaceName = null;
        Namespace ns = null;
        
        // A missing, unparsable or zero id leaves objectId at 0, which skips the lookup and
        // returns null after logging. For example, the text "42" looks up id 42 of
        // targetConcreteClass, while "abc" returns null.
        String objectIDStr = parser.getText();
        long objectId = 0; 
        if (objectIDStr != null){
            try{
                objectId = Long.parseLong(objectIDStr);
            }catch( Exception e ){
                log.error("Unable to parse objectID value. Returning null from TradingParty deserialization.");
            }
        } else {
            log.error("Unable to parse objectID value.");
        }

        NamedEntity namedEntity = null;
        if(objectId != 0 ){
            namedEntity = (NamedEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(objectId, targetConcreteClass);
        }

        if (namedEntity == null){
            log.error(" Could not retreive NamedEntity for objectId  " + objectId + " and class " + targetConcreteClass );
        }


		if (log.isDebugEnabled())
				log.debug("Deserialize: shortName="+shortName+" ns="+namespaceName+" result="+(namedEntity != null ? namedEntity.toString() : "null"));

		return namedEntity;
	}
	

	/**
	 * Writes the id as a JSON string under the long or short attribute name that compactionLevel
	 * selects.
	 */
	public void serializeEntity(Object theEntity, JsonGenerator target,
			int compactionLevel) throws IOException, JsonGenerationException,
			Exception {
		
		NamedEntity namedEntity = (NamedEntity)theEntity;
		target.writeStringField(attributeNames[compactionLevel], String
                .valueOf(namedEntity.getObjectId()));
        			
	}


	/**
	 * Throws because instances come only from the cache, by object id.
	 */
	@Override
	protected Object createNewInstance() {
		throw new IllegalAccessError("NamedEntitySerializer only returns elements from cache, and does not create a new instance. This is a BUG!");
	}

}
