package com.galtaren.scheduler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Default serialization writes each property from getFunctorProperties as name=value followed by
 * DELIMITER, e.g. "a=1-**-b=x-**-".
 */
public abstract class ScheduleFunctorC implements ScheduleFunctor 
{
	   Log  log = LogFactory.getLog(ScheduleFunctorC.class);
	   
	   public static final String DELIMITER = "-**-";
	   
	   /**
	    * The split regex escapes the asterisks; it must match DELIMITER exactly or stored state
	    * will not parse.
	    */
	   public static final String DELIMITER_REGEX = "-\\*\\*-";
	   
	   /**
	    * Neither a key nor a value may contain DELIMITER, otherwise deserialization splits the
	    * pair in the wrong place.
	    */
	   public static final String FAIL_DELIMITER_USE = "FAIL: Delimiter "+DELIMITER+" can not be used as key or value";
	   
	   private ScheduleEvent scheduleEvent;

	   abstract public void execute(WorkflowMessage msg);
	   
	   /**
	    * Returns list of properties that need to be saved to execute the functor. This method is used by default
	    * implementations of two methods - serializeFunctorState, de-serializeFunctorState. 
	    * By default no properties are returned; override this method to select the properties
	    * to be serialized.
	    * 
	    * @return
	    */
	   public List<String> getFunctorProperties()
	   {
		   return new ArrayList<String>();
	   }
	   
	   /**
	    * Returns list of properties that need to be hidden during edit event screen.
	    * 
	    * 
	    * @return
	    */
	   public Set<String> getHiddenFunctorProperties()
	   {
		   return new HashSet<String>();
	   }
	   
	   /**
	    * Custom validation to be done into this function
	    * @return
	    */
	   public String validate()
	   {
		   return SUCCESS;
	   }
	   
	   /**
	    *  Function should return a serialized string representation of ScheduleFunctor;
	    *   If any one of de-serialize or serialize method is overridden in sub-class, 
	    *   other method must be overridden as well. 
	    * @return
	    */
	   public String  serializeFuntorState()
	   {
		   String serializationString = "";
		   StringBuilder sb  = new StringBuilder(100);
		   
			// No properties produces an empty string, which deSerializeFunctorState treats as no
			// state.
			if(getFunctorProperties()==null || getFunctorProperties().size()==0)
			{
				return sb.toString();
			}
		   
			for(String property : getFunctorProperties())
			{
				try 
				{
					// A null property value is written as the text "null" and read back as that
					// string. A property that fails to read is skipped, leaving the other pairs
					// intact.
					Object propertyValue = PropertyUtils.getSimpleProperty(this, property);
					sb.append(property).append('=').
					        append(propertyValue).append(ScheduleFunctorC.DELIMITER);
					
				} 
				catch (Exception e)
				{
					log.error("Not able to serialize property "+property+", due to exception: ", e);
				}
		   }
		   return sb.toString();
	   }
	   
	   /**
	    *  Function should un-serialized ScheduleFunctor object
	    *   If any one of de-serialize or serialize method is overridden in sub-class, 
	    *   other method must be overridden as well. 
	    * @param functorPropertiesString
	    */
	   public void deSerializeFunctorState(String functorPropertiesString)
	   {
			if(functorPropertiesString==null || "".equals(functorPropertiesString))
			{
				return;
			}
			
			// The trailing delimiter leaves no empty last piece because split drops trailing empty
			// strings.
			String [] keyValues = functorPropertiesString.split(DELIMITER_REGEX);
			for(String keyValue : keyValues)
			{
				// A piece without '=' throws StringIndexOutOfBoundsException outside the try block
				// and aborts the whole call. The value is split at the first '=', so values may
				// themselves contain '='.
				String name = keyValue.substring(0,keyValue.indexOf('='));
				String value = keyValue.substring(keyValue.indexOf('=')+1);
				try 
				{
					// Values are set as strings, so the target properties must take String.
					PropertyUtils.setSimpleProperty(this,name, value);
				} 
				catch (Exception e)
				{
					log.error("Not able to de-serialize property "+name+" with value "+value+", due to exception: ", e);
				}
			}
	   }
	   
	   

	   /**
	    * returns Description of what the functor does
	    * 
	    * @return
	    */
	   abstract public String getDescription();

	   public ScheduleEvent getScheduleEvent()
	   {
		   return scheduleEvent;
	   }

	   public void setScheduleEvent(ScheduleEvent scheduleEvent)
	   {
		   this.scheduleEvent = scheduleEvent;
	   }
	   
	   
	
}
