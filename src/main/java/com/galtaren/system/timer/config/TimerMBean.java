package com.galtaren.system.timer.config;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Collection;
import java.util.List;

/**
 * 
 * Mbean for reading configuration values related to scheduler.
 * 
 */
public interface TimerMBean extends IdcMBean {

	/**
	 * Returns the default maximum number of worker objects-java threads
	 * supported.
	 * 
	 * @return int
	 */
	public int getDefaultMaxWorkerObjects();

	/**
	 * Returns the maximum number of worker objects/java threads supported for
	 * the specified module.
	 * 
	 * @param moduleName
	 *            String
	 * @return int
	 */
	public int getMaxWorkerObjects(String moduleName);

	/**
	 * Returns the default minimum number of worker objects-java threads
	 * supported.
	 * 
	 * @return int
	 */
	public int getDefaultMinWorkerObjects();

	/**
	 * Returns the minimum number of worker objects/java threads supported for
	 * the specified module.
	 * 
	 * @param moduleName
	 *            String
	 * @return int
	 */
	public int getMinWorkerObjects(String moduleName);

	/**
	 * Returns the default value for thread sleep time in milli-seconds.
	 * 
	 * @return int
	 */
	public int getDefaultSleepTimeInMillis();

	/**
	 * Returns the value for thread sleep time in milli-seconds for the specified module.
	 * 
	 * @param moduleName
	 *            String
	 * @return int
	 */
	public int getSleepTimeInMillis(String moduleName);

	/**
	 * Sets the amount of time into which the schedule events of the user will
	 * be scheduled. for eg. if the value is 60 seconds then all the schedule
	 * events in that exceed 60 seconds from the current time of the user will
	 * not be scheduled into the scheduler queue for that user.
	 * 
	 * @param seconds
	 *            int
	 */
	public void setScheduleWithinSeconds(int seconds);

	/**
	 * Set the flag to decide whether to update future event or not to tolerate change in event time in the master table.
	 * 
	 * @param updateFutureEvent
	 */
	public void setFutureEventUpdateEnabled(boolean updateFutureEvent);
	/**
	 * Set the tolerance window  in seconds to update future event to tolerate change in event time in the master table.
	 * 
	 * @param seconds int
	 */
	public void setFutureEventUpdateTolerance(int seconds);
	/**
	 * Returns the amount of time into which the schedule events of the user
	 * will be scheduled.
	 * 
	 * @return int
	 */
	public int getScheduleWithinSeconds();

	/**
	 * Returns Name of the Event that will be used to scheduling events into
	 * the scheduler queue of each worker
	 * 
	 * @return String
	 */
	public String getScheduleEventLoaderName();

	/**
	 * This will be used to get the list of extra scheduler module names.
	 * 
	 * @return String
	 */
	public String getExtraSchedulerModuleNames();

	/**
	 * Returns the name of the default scheduler module.
	 * 
	 * @return String
	 */
	public String getDefaultSchedulerModuleName();

	/**
	 * This will be used to get the list of all the scheduler modules including
	 * the default scheduler module configured for the application
	 * 
	 * @return Collection (Strings)
	 */
	public Collection<String> getAllSupportedSchedulerModuleNames();

	/**
	 * Returns list of scheduler functors
	 * @return List
	 */
	public List<String> getScheduleFunctorList();
	/**
	 * True if time zone code is considered for generating future events.
	 */
	public boolean isPersistedTimeZoneEnabled();
	
	/**
	 * True if future event to be updated when event timing is changed in the master table.
	 */
	public boolean isFutureEventUpdateEnabled();
	
	/**
	 * Tolerance window in which future event will be updated.
	 */
	public int getFutureEventUpdateTolerance();
	/**
	 * Boolean method to check for events that execute at end of day to find if they are executing twice.
	 */
	public boolean isEodDupExecutionCheck();
	/**
	 * Flag to control weekly job registration during weekend
	 */
	public boolean isWeeklySchedulerCheck();
}
