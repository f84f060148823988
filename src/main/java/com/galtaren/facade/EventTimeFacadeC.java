/*
 * Records named event times for one entity and writes them to a log category chosen by that
 * entity. setTime keeps the later of the stored and new times, and setTimes and setCurrentTime
 * both go through it. Free-form key/info pairs and a cached short class name feed getEntityName,
 * which prefixes every log line. Date formatting is built lazily from the current pattern and
 * falls back to DEFAULT_FORMAT when the pattern is invalid. setEntity must run before either log
 * method, since the log category and the line prefix both come from the entity.
 */
package com.galtaren.facade;

import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EventTimeFacadeC is an EntityFacade that can be used to track the time for
 * events
 *
 *
 */

public class EventTimeFacadeC extends EntityFacadeC implements EventTimeFacade {

   /**
    * Concurrent map of event name to Long millis; entityInfo below is a plain HashMap.
    */
   private Map eventTimeMap;
   private String timeFormatStr = DEFAULT_FORMAT;
   /**
    * Built on first use from timeFormatStr; null means it must be rebuilt.
    */
   private SimpleDateFormat formatter = null;
   private Map entityInfo;
   /**
    * Cached short class name of the entity, cleared by resetTransients.
    */
   private String entityName;

   public EventTimeFacadeC() {
      super();
      eventTimeMap = new ConcurrentHashMap(10);
      entityInfo = new HashMap(3);
      entityName = null;
   }

   /**
    * @see com.galtaren.facade.EntityFacadeC#setEntity(com.galtaren.persistence.Entity)
    * Will set the log category based on the entity's event time category name.
    *
    */
   public void setEntity(Entity e) {
      super.setEntity(e);
      if (e != null) {
         // Replaces the inherited log with the entity's event-time category; a null entity keeps
         // the previous log.
         log = LogFactory.getLog(entity.getEventTimeCategoryName());
      }
   }

   /**
    * @see com.galtaren.facade.EventTimeFacade#setTime(String,long)
    */
   public void setTime(String eventName, long timeInMillis) {
      // keep the later of the old and new times
      Long oldTime = (Long) eventTimeMap.put(eventName, timeInMillis); //NOPMD
      // put returns the earlier value; if the new time is older it is put back, e.g. stored 1000
      // then setTime(900) leaves 1000.
      if ((oldTime != null) && (timeInMillis < oldTime)) {
         eventTimeMap.put(eventName, oldTime);
      }
   }

   public void setCurrentTime(String eventName) {
      setTime(eventName, System.currentTimeMillis());
   }

   /**
    * @see EventTimeFacade#getTimes()
    */
   public Map getTimes() {
      return eventTimeMap;
   }

   /**
    * @see EventTimeFacade#setTimes(Map)
    */
   public void setTimes(Map et) {
      if (null == et) {
         return;
      }
      // Every value must be a Long; a null value fails when unboxed for setTime.
      for (Iterator iter = et.keySet().iterator(); iter.hasNext();) {
         String event = (String) iter.next(); //NOPMD
         Long time = (Long) et.get(event); //NOPMD
         setTime(event, time);
      }
   }

   /**
    * @see com.galtaren.facade.EventTimeFacade#getTime(String)
    */
   public long getTime(String eventName) {
      Long time = (Long) eventTimeMap.get(eventName);
      if (time == null) {
         // An event that was never recorded reads as 0.
         return 0l;
      }
      return time;
   }

   public void setTimeFormat(String format) {
      try {
         this.timeFormatStr = format;
         // The pattern is not parsed here; dropping the formatter defers parsing to
         // getDateTimeFormatter.
         this.formatter = null;
      } catch (Exception e) {
         log.warn("EventTimeFacade: invalid date format " + format + " specified.");
      }
   }

   public String getTimeFormat() {
      return this.timeFormatStr;
   }

   public void setEntityInfo(Object key, Object info) {
      entityInfo.put(key, info);
   }

   public Object getEntityInfo(Object key) {
      return entityInfo.get(key);
   }

   public List entityInfoKeySet() {
      return new ArrayList(entityInfo.keySet());
   }

   private SimpleDateFormat getDateTimeFormatter() {
      if (formatter == null) {
         try {
            // SimpleDateFormat rejects a bad pattern by throwing; the fallback also rewrites
            // timeFormatStr so getTimeFormat reports the pattern in use.
            formatter = new SimpleDateFormat(timeFormatStr);
         } catch (Exception e) {
            log.warn(
               "EventTimeFacade: invalid date format "
                  + timeFormatStr
                  + " specified, defaulting to "
                  + DEFAULT_FORMAT);
            timeFormatStr = DEFAULT_FORMAT;
            formatter = new SimpleDateFormat(DEFAULT_FORMAT);
         }
      }
      return formatter;
   }

   public void log() {
      // Produces one line like "EventTime for entity - <prefix>, a 13:05:07:042, b 13:05:08:100",
      // in the map's iteration order.
      if (log.isInfoEnabled() && ((null != eventTimeMap))) {
         Iterator iter;
         StringBuilder buffer = new StringBuilder(512);
         buffer.append("EventTime for entity - ");
         buffer.append(getEntityName());
         for (iter = eventTimeMap.keySet().iterator(); iter.hasNext();) {
            String event = (String) iter.next();
            Long time = (Long) eventTimeMap.get(event);

            buffer.append(", ");
            buffer.append(event).append(' ');
            // java.sql.Date is a java.util.Date, so the formatter accepts it.
            buffer.append(getDateTimeFormatter().format(new Date(time.longValue())));
         }
         log.info(buffer.toString());
      }
   }

   public void log(String eventName) {
      // Nothing is logged for an event that was never recorded.
      if (log.isInfoEnabled() && ((eventTimeMap.containsKey(eventName)))) {
         StringBuilder buffer = new StringBuilder(256);
         buffer.append("EventTime for entity - ");
         buffer.append(getEntityName());
         buffer.append(", ");
         buffer.append(eventName).append(' ');
         Long time = (Long) eventTimeMap.get(eventName);
         buffer.append(getDateTimeFormatter().format(new Date(time.longValue())));
         log.info(buffer.toString());
      }
   }

   /**
    * @see com.galtaren.facade.EntityFacade#resetTransients()
    */
   public void resetTransients() {
      // The time format and its formatter survive a reset; only times, info and the cached name
      // are cleared.
      eventTimeMap.clear();
      entityInfo.clear();
      entityName = null;
   }

   protected StringBuilder getEntityName() {
      StringBuilder buffer = new StringBuilder(200);
      // Requires an entity to be set; otherwise the calls below throw NullPointerException.
      Entity e = this.getEntity();
      if (entityName == null) {
         // The package part is stripped, e.g. "a.b.Foo" becomes "Foo"; a name without a dot is
         // kept whole.
         String tmpStr = e.getClass().getName();
         int idx = tmpStr.lastIndexOf('.');
         if (idx > 0) {
            entityName = tmpStr.substring(idx + 1);
         } else {
            entityName = tmpStr;
         }
      }
      buffer.append(entityName);
      buffer.append(" [");
      // A positive object ID identifies the entity; otherwise the GUID is shown.
      if (e.getObjectID() > 0l) {
         buffer.append(e.getObjectID());
      } else {
         buffer.append(e.getGUID());
      }
      buffer.append("] , EntityInfo [");
      Iterator keys = entityInfo.keySet().iterator();
      for (int i = 0; keys.hasNext(); i++) {
         Object key = keys.next();
         Object info = entityInfo.get(key);
         // Only the first pair lacks a leading comma, giving e.g. "Foo [42] , EntityInfo
         // [k1:v1,k2:v2] ".
         if (i == 0) {
            buffer.append(key.toString()).append(':').append(info);
         } else {
            buffer.append(',').append(key).append(':').append(info);
         }
      }
      buffer.append("] ");
      return buffer;
   }
}
