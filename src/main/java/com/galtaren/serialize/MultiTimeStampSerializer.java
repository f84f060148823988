/*
 * Packs several Timestamp properties of an entity into one comma-separated string field and
 * unpacks it again. The getter/setter pairs in gtSetter fix the order of the values, and serialize
 * and deserialize walk them in that same order. The first non-null timestamp is stored as absolute
 * milliseconds and each later one as an offset from it. A null is stored as X.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.util.Tuple;

import java.lang.reflect.Method;
import java.sql.Timestamp;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class MultiTimeStampSerializer extends CombinedBaseSerializer implements Serializer {

	private static Log log = LogFactory.getLog(MultiTimeStampSerializer.class);
	
	public MultiTimeStampSerializer(
			String[] attributeNames,
			String[] getterSetterAttr, 	    
			Class<? extends Entity> sourceClass, 
			SerializerMap sourceSerializerMap) {
		super(attributeNames, getterSetterAttr, sourceSerializerMap);		
		generateGetterAndSetter(sourceClass, Timestamp.class);		
	}

	
	/**
	 * With three properties, the text "1000,X,500" sets the first to 1000 ms, leaves the second
	 * untouched and sets the third to 1000+500 = 1500 ms.
	 */
	public Object deserialize(JsonParser jp, Object target, int compactionLevel)
			throws Exception {
		
		String value = jp.getText();
		
		if(value == null) {
			return target;
		}
		
		String[] values = value.split(",");
		// On a count mismatch the target is returned unchanged, because nothing has been set yet.
		if(values != null && values.length != gtSetter.size()) {
			// number of timestamp values does not match the number of attributes
			log.error("Unable to deserialize to the object. Serialized data is corrupted. Some of the comma seperated values are missing. Total comma seperated values : " + values.length + ". Expected size : " + gtSetter.size());
			return target;
		}
		
		
		
		int i = 0;
		long refTimeStamp = Long.MIN_VALUE;
		
		for(Tuple<Method, Method> getterSetter: gtSetter) {
			Method setter = getterSetter.second;
			// A missing setter stops the loop, so earlier properties stay set and later ones stay
			// untouched.
			if(setter == null) {
				return target;
			}			

			if(log.isDebugEnabled())
	    		log.debug("Deserialize: " + target.getClass().getName() + "." + setter.getName() + "=" + value);			

			if(values[i].equals("X")) {
				i++;
				continue;
			}
						
			// Long.MIN_VALUE marks that no reference has been read yet, and X entries before the
			// first number do not set it. Any entry that is neither X nor a number makes
			// Long.valueOf throw.
			if(refTimeStamp == Long.MIN_VALUE) {
				long val = Long.valueOf(values[i]);
				refTimeStamp = val;
				Timestamp timestamp = new Timestamp(val);
				setter.invoke(target, timestamp);
			} else {
				long val = Long.valueOf(values[i]);
				Timestamp timestamp = new Timestamp(val + refTimeStamp);
				setter.invoke(target, timestamp);
			}
			
			i++;

		}
			
		return target;
	}

	
	public void serialize(Object source, JsonGenerator target,
			int compactionLevel) throws Exception {

		int i = -1;
		int nullCount = 0;		
		long refTimeStamp = Long.MIN_VALUE;
		StringBuilder builder = new StringBuilder(100);
		
		for(Tuple<Method, Method> getterSetter: gtSetter) {			
			i++;

			Method getter = getterSetter.first;
			
			if(log.isDebugEnabled())
	    		log.debug("Pre-Serialize: " + source.getClass().getName() + "." + getter.getName());


			Timestamp timestamp = (Timestamp) getter.invoke(source);					
			
			if (timestamp != null) {
				if(refTimeStamp == Long.MIN_VALUE) {
					
					refTimeStamp = timestamp.getTime();
					builder.append(refTimeStamp);
					
				} else {
					builder.append(timestamp.getTime() - refTimeStamp);
				}
			} else {
				builder.append('X');
				nullCount++;
			}
			
			// A separator follows every position except the last, including X positions, so the
			// value count always equals gtSetter.size().
			if (i < gtSetter.size() - 1) {
				builder.append(',');
			}
			
            if(log.isDebugEnabled())
	    		log.debug("Serialize: " + source.getClass().getName() + "." + getter.getName() + "=" + (timestamp != null ? timestamp.toString() : timestamp));
            
		}
		// When every timestamp is null, the field is left out entirely.
		if (gtSetter.size() != nullCount) {
			// We have one or more time stamps. Write the field
			target.writeStringField(attributeNames[compactionLevel],builder.toString());
		}
		
	}
	
	
	public String getAttributeName() {
		return null;
	}



}
