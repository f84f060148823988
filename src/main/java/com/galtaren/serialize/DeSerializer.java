/*
 * Deprecated reflection-based readers that each push one parsed JSON value into an Entity.
 * NumberDeSerializer resolves its setter once, in its constructor, from the first attribute name
 * and the JSON number type. deSerialize then invokes that setter with the parser's current number.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

@Deprecated
public abstract class DeSerializer {


	private static Log log = LogFactory.getLog(DeSerializer.class);

	
	/**
	 * Found at construction and reused on every deSerialize call.
	 */
	protected Method resolvedMethod;
	
	public abstract void deSerialize(JsonParser source, Entity target) throws Exception;
	
	public static class BooleanDeSerializer extends DeSerializer {
		

		@Override
		public void deSerialize(JsonParser source, Entity target) throws Exception{
		}


		
	}
	
	public static class StringDeSerializer extends DeSerializer {
		


		public StringDeSerializer(Class theClass, String[] attributeNames, Map<String, DeSerializer> dsMap) {
		}

		@Override
		public void deSerialize(JsonParser source, Entity target) throws Exception{
		}

	}
	
	public static class NumberDeSerializer extends DeSerializer {
		

		protected JsonParser.NumberType numType;
		
		public NumberDeSerializer(String [] attributeNames, Class<? extends Entity> theClass, JsonParser.NumberType numType) 
			throws SecurityException, NoSuchMethodException{
			StringBuilder methodName = new StringBuilder();
			// Builds the setter name by capitalising the first character of attributeNames[0], so
			// "objectID" becomes "setObjectID".
			String c = new String(new char[]{attributeNames[0].charAt(0)});
			c = c.toUpperCase();
			methodName.append("set").append(c).append(attributeNames[0].substring(1));
			try {
				Class [] args = new Class[1];
				// The parameter type is the boxed or big-number class that matches numType, such
				// as Long for LONG.
				switch (numType){
				case INT:
					args[0] = Integer.class;
					break;
				case LONG:
					args[0] = Long.class;
					break;
				case FLOAT:
					args[0] = Float.class;
					break;
				case DOUBLE:
					args[0] = Double.class;
					break;
				case BIG_DECIMAL:
					args[0] = BigDecimal.class;
					break;
				case BIG_INTEGER:
					args[0] = BigInteger.class;
					break;
				}
				// getDeclaredMethod only finds methods declared on theClass itself, not inherited
				// ones.
				this.resolvedMethod = theClass.getDeclaredMethod(
						methodName.toString(),args);
			}
			catch(NoSuchMethodException nsme) {
				log.error("Cannot find a method named: " + methodName.toString() + "(" + (numType) 
						+ ")"
						+ " on class: " + theClass.getName());
				// The missing method is logged with its name, number type and class, then the
				// exception is rethrown, so construction fails.
				throw nsme;
			}
			this.numType = numType;
		}
		
		@Override
		public void deSerialize(JsonParser source, Entity target) throws Exception{
			Number numValue = source.getNumberValue();
			this.resolvedMethod.invoke(target, new Object [] {numValue});
		}

		
	}

}
