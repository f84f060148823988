package com.galtaren.scheduler;

import com.galtaren.message.WorkflowMessage;

import java.util.List;
import java.util.Set;

/**
 *scheduledFunctor interface designed to be implemented by client. Enables automated selection  
 *of fields as parmeteres to be taken in UI of client application during creation of an event
 */

public  interface  ScheduleFunctor
{
	/**
	 * Value validate must return to signal a valid functor; any other string is treated as the
	 * failure message.
	 */
	final public static String SUCCESS = "SUCCESS";
	
	void execute(WorkflowMessage msg);
	
	/**
	 * Returns list of properties that need to be saved to execute the functor. This method is used by default
	 * implementations of two methods - serializeFunctorState, de-serializeFunctorState. 
	 * Override this method to select the properties to be serialized.
	 * 
	 * @return
	 */
	List<String> getFunctorProperties();
	
	/**
	 * Returns list of properties that need to be hidden during edit event screen.
	 * 
	 * 
	 * @return
	 */
	Set<String> getHiddenFunctorProperties();
	
	/**
	 * Custom validation to be done into this function
	 * @return
	 */
	String validate();
	
	/**
	 *  Function should return a serialized string representation of ScheduleFunctor;
	 * @return
	 */
	String serializeFuntorState();
	
	/**
	 *  Function should un-serialized ScheduleFunctor object
	 * @param functorPropertiesString
	 */
	void deSerializeFunctorState(String functorPropertiesString);
	
	/**
	 * returns Description of what the functor does
	 * 
	 * @return
	 */
	String getDescription();
	
	/**
	 * Holds the event this functor belongs to, so execute can read its parameters.
	 */
	ScheduleEvent getScheduleEvent();
	
	void setScheduleEvent(ScheduleEvent scheduleEvent);
}
