package com.galtaren.persistence.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;
import java.util.Map;

/**
 * LogUtil: A utility for logging framework specific details.
 * 
 */
public class LogUtil {
	public final static String DB_QUERY = "DB_QUERY";
	
	private static ThreadLocal<Boolean> logSwitch = new ThreadLocal<Boolean>();
	private static Log log = LogFactory.getLog(LogUtil.class);
	
	/**
	 * Turns db query logging on or off for the current thread.
	 * 
	 * @param aSwitch
	 */
	public static void setSwitch(boolean aSwitch) {
		logSwitch.set(aSwitch);
	}
	
	/**
	 * Whether db query logging is on for the current thread; off if never set.
	 * 
	 * @return boolean
	 */
	public static boolean getSwitch() {
		Boolean val = logSwitch.get();
		return val != null ? val.booleanValue() : false;
	}
	
	/**
	 * Clears the current thread's logging switch.
	 * 
	 */
	public static void removeSwitch() {
		logSwitch.remove();
	}
	
	/**
	 * Logs a db query caused by initializing a collection value holder of a persisted entity.
	 * 
	 * @param entity
	 * @param collection
	 */
	public static void logEntityCollectionValueHolderDBQuery(Entity entity, Collection collection) {
		try {
			if(entity.getObjectID() > 0 && getSwitch()) {
				StringBuilder sb = new StringBuilder(200)
				.append(DB_QUERY)
				.append(" on collection value holder initialization for entity=")
				.append(getString(entity));
				if(collection != null && !collection.isEmpty()) {
					sb.append(",value[0]=")
					.append(getString(collection.iterator().next()));
				}
				log.info(sb.toString());
			}
		}
		catch(Exception e) {
			log.error("LU.logEntityCollectionValueHolderDBQuery : Exception while logging db query. entity=" + getString(entity), e);
		}
	}
	
	/**
	 * Logs a db query caused by initializing a map value holder of a persisted entity.
	 * 
	 * @param entity
	 * @param map
	 */
	public static void logEntityMapValueHolderDBQuery(Entity entity, Map map) {
		try {
			if(entity.getObjectID() > 0 && getSwitch()) {
				StringBuilder sb = new StringBuilder(200)
				.append(DB_QUERY)
				.append(" on map value holder initialization for entity=")
				.append(getString(entity));
				if(map != null && !map.isEmpty()) {
					sb.append(",entry[0]=")
					.append(map.entrySet().iterator().next());
				}
				log.info(sb.toString());
			}
		}
		catch(Exception e) {
			log.error("LU.logEntityMapValueHolderDBQuery : Exception while logging db query. entity=" + getString(entity), e);
		}
	}
	
	private static String getString(Object object) {
		if(object instanceof Entity) {
			Entity anEntity = (Entity)object;
			return new StringBuilder(100)
			.append(anEntity.getClass().getSimpleName())
			.append('.')
			.append(anEntity.getObjectID())
			.toString();
		}
		else if(object instanceof NamedEntity) {
			NamedEntity ne = (NamedEntity)object;
			return new StringBuilder(100)
			.append(ne.getClass().getSimpleName())
			.append('.')
			.append(ne.getObjectID())
			.append('#')
			.append(ne.getShortName()).toString();
		}
		else {
			return object != null ? object.toString() : null;
		}
	}
}
