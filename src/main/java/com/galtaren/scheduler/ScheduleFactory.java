package com.galtaren.scheduler;

import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.util.Factory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Schedule Factory class for all scheduler module objects
 *
 */
public class  ScheduleFactory  extends Factory
{    
   /**
    * Cache of schedulers keyed by module name; a name with no entry gets a new Scheduler on first
    * lookup. Access is synchronized on the factory, so concurrent first lookups of one name share
    * one Scheduler.
    */
   private static Map schedulers;
   private static final String DEFAULT = "Scheduler.Default";
   /**
    * Every public static method delegates to this instance, so subclasses can only change
    * behaviour through the protected underscore methods.
    */
   private static ScheduleFactory current = new ScheduleFactory();

   /**
    * Rebuilds the static map; since the only instance is made in the static initializer, the map
    * is set once per class load.
    */
   private ScheduleFactory()
   {
      schedulers = new HashMap();
   }

   /*
    * Create a new ScheduleEvent
    */
   protected ScheduleEvent _newScheduleEvent()
   {
      return new ScheduleEventC();
   }

   /* 
    * Create a ScheduleEventParameters object to be used to create a ScheduleEvent
    *
    */
   protected ScheduleEventParameters _newScheduleEventParameters()
   {
      return new ScheduleEventParametersC();
   }

   /**
    * creates new ScheduleEvent
    */
   public static ScheduleEvent newScheduleEvent()
   {
      return current._newScheduleEvent();
   }

   /**
    * creates new ScheduleEventParameters
    */
   public static ScheduleEventParameters newScheduleEventParameters()
   {
      return current._newScheduleEventParameters();
   }

   /*
    * Methods to create expirations
    */
   
   protected Expiration _newExpiration()
   {
	   return new ExpirationC();
   }
   
   /**
    * Creates an expiration
    */
   public static Expiration newExpiration()
   {
	   Expiration expiration = current._newExpiration();
	   return expiration;
   }
      
   protected Scheduler _newScheduler(String moduleName)
   {
      return new Scheduler(moduleName);
   }
   
   protected synchronized Scheduler _getScheduler(String moduleName)
   {
      Scheduler scheduler = (Scheduler)schedulers.get(moduleName);
      if (scheduler == null)
      {
         // Creation goes through current rather than this so the factory instance decides the
         // Scheduler type.
         scheduler = current._newScheduler(moduleName);
         schedulers.put(moduleName, scheduler);
      }
      return scheduler;
   }

   public static Scheduler getScheduler(String moduleName)
   {
      return current._getScheduler(moduleName);
   }

   /**
    * Resolves the module name from the server configuration on every call, so a changed virtual
    * server name maps to a different cached Scheduler.
    */
   public static Scheduler getScheduler()
   {
      // The virtual server name is used as the module name.
      String defaultModuleName = ConfigurationFactory.getServerMBean().getVirtualServerName();
      return getScheduler(defaultModuleName);
   }
   
   /**
	* Starts each expiration in the given list of transactional start expirations.
	* 
	*/
	public static void commitStartExpirations(List startExpirations)
	{
		current._commitStartExpirations(startExpirations);
	}

	/**
	 * A null list is a no-op; an exception from one expiration is logged and the remaining ones
	 * are still started.
	 */
	protected void _commitStartExpirations(List startExpirations)
	{
		log.debug("ScheduleFactory: start transactional start expirations");

		if(startExpirations != null)
		{
			Iterator i = startExpirations.iterator();
			while(i.hasNext())
			{
				Expiration expiration = (Expiration)i.next();
				if (log.isDebugEnabled()) {
					log.debug("ScheduleFactory: start transactional start expiration for " + expiration);
				}
				try {
					expiration.start();
				}
				catch(Exception e) {
					log.error("ScheduleFactory: error when starting transactional expiration for " + expiration, e);
				}
			}
		}

		log.debug("ScheduleFactory: stop transactional start expirations");
	}

	/**
	 * Stops each expiration in the given list of transactional stop expirations.
	 * 
	 */
	public static void commitStopExpirations(List stopExpirations)
	{
		current._commitStopExpirations(stopExpirations);
	}

	/**
	 * Same rules as the start path: null list is skipped, and one failing stop does not prevent
	 * the others.
	 */
	protected void _commitStopExpirations(List stopExpirations)
	{
		log.debug("ScheduleFactory: start transactional stop expirations");

		if(stopExpirations != null)
		{
			Iterator i = stopExpirations.iterator();
			while(i.hasNext())
			{
				Expiration expiration = (Expiration)i.next();
				if (log.isDebugEnabled()) {
					log.debug("ScheduleFactory: stop transactional expiration for " + expiration);
				}
				try {
					expiration.stop();
				}
				catch(Exception e) {
					log.error("ScheduleFactory: error when stopping transactional expiration for " + expiration, e);
				}
			}
		}

		log.debug("ScheduleFactory: stop transactional stop expirations");
	}
	
	
	 /**
	    * Creates a copy of the given schedule event parameters.
	    *
	    */
	   public static ScheduleEventParametersC cloneScheduleEventParameters(ScheduleEventParameters params)
	   {
		  // The cast holds only while _newScheduleEventParameters returns a
		  // ScheduleEventParametersC.
		  ScheduleEventParametersC scheduleEventParams = (ScheduleEventParametersC)newScheduleEventParameters();
		  scheduleEventParams.setRuleSet(params.getRuleSet());
		  scheduleEventParams.setEventTime(params.getEventTime());
		  scheduleEventParams.setEventName(params.getEventName());
		  scheduleEventParams.setPeriod(params.getPeriod());
		  scheduleEventParams.setScheduleFunctor(params.getScheduleFunctor());
		  scheduleEventParams.setScheduleFunctorDetails(params.getScheduleFunctorDetails());
		  scheduleEventParams.setExecutionDays(params.getExecutionDays());
		  scheduleEventParams.setTimeZone(params.getTimeZone());
		  scheduleEventParams.setJNDIName(params.getJNDIName());
		  scheduleEventParams.setVirtualServer(params.getVirtualServer());
		
		  return scheduleEventParams;
	   }
	
   

}
