package com.galtaren.facade;

import java.util.List;
import java.util.Map;

/**
 * This interface adds capabilities to track the time of events
 *
 *
 */

public interface EventTimeFacade extends EntityFacade {

   /**
    * The facade name of the facade
    */
   public static final String NAME = "EventTimeFacade";

   /**
    * Default format used when logging event times
    */
   public static final String DEFAULT_FORMAT = "HH:mm:ss:SSS";

   /**
    * Get the time corresponding to the event name
    * @param eventName
    * @return the event time, or 0 if none was recorded
    */
   public long getTime(String eventName);

   /**
    * Set the time for the Named event.
    * @param eventName
    * @param timeInMillis
    */
   public void setTime(String eventName, long timeInMillis);

   /**
    * Set the time for the named event to current System.currentTimeMillis().  
    * This set method is usefull when the client is only interested in recording 
    * the time that the event occured and doesn't need to capture the 
    * System.currentTimeMillis() value separately.
    * @param eventName
    */
   void setCurrentTime(String eventName);

   /**
    * Get all the times in the facade
    * @return Map keyed by event name to the event time.
    */
   public Map getTimes();

   /**
    * Sets all the named event times in the passed Map, each in the same
    * way as setTime(String, long).
    * @param eventTimeMap
    */
   public void setTimes(Map eventTimeMap);

   /**
    * Writes all the event times to the log configured for this object either by 
    * name or by the fully qualified name of the entity. 
    * @see com.galtaren.log.LogFactory#getLog(Class)
    */
   public void log();
   
   /**
    * Writes the specified event time to the log for the facade
    * @param eventName
    * @see com.galtaren.log.LogFactory#getLog(Class)
    */
   public void log(String eventName);
   
   /**
    * Used when logging out date time values for events. 
    * @param format see SimpleDateFormat for supported patterns
    */
   public void setTimeFormat(String format);

   /**
    * Used to display event time
    * @return the time format pattern
    */
   public String getTimeFormat();

   /**
    * When logging additional event information can be added to identify current
    * trade or perhaps current operation for entity.  Set the info for the named
    * key. 
    * @see com.galtaren.log.LogFactory#getLog(Class)
    * @param key
    * @param info
    */
   public void setEntityInfo(Object key, Object info);
   
   /**
    * Returns information for the passed key value
    * @param key
    * @return the info value for the key.
    */
   public Object getEntityInfo(Object key);

   /**
    * 
    * @return a list of the entityInfo keys.
    */
   public List entityInfoKeySet();

}
