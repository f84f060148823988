package com.galtaren.system.timer.config;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Scheduler related configuration values are read via this MBean.
 * 
 */
public class Timer extends IdcMBeanC implements TimerMBean {

	/**
	 * Amount of time into which the schedule events of the user will be
	 * scheduled. for eg. if the value is 60 seconds then all the schedule
	 * events in that exceed 60 seconds from the current time of the user will
	 * not be scheduled into the scheduler queue for that user. default value is
	 * 60*60*24 = 86400 seconds
	 */
	private int scheduleWithinSeconds;

	/**
	 * Name of the Event that will be used to scheduling events into the
	 * scheduler queue of each worker
	 */
	private String scheduleEventLoaderName;

	/**
	 * Comma separated list of extra scheduler module names.
	 */
	private String extraSchedulerModuleNames;

	/**
	 * Name of the default scheduler module.
	 */
	private String defaultSchedulerModuleName;

	/**
	 * Stores list of all scheduler module names including default and custom.
	 */
	private Collection<String> schedulerModuleNames;

	/**
	 * Comma separated list of scheduler functors as configured.
	 */
	private String scheduleFunctorString;

	/**
	 * Sorted list of scheduler functors.
	 */
	private List<String> schedulerFunctors;

	/**
	 * Flag to consider persisted time zone code or not.
	 */
	private boolean persistedTimeZoneEnabled;
	
	/**
	 * Flag to consider updating future event or not. This is used to modify future event when there 
	 * is a change in event time in database.
	 */
	private boolean futureEventUpdateEnabled;

	/**
	 * Tolerance window in seconds to update future event.
	 */
	private int futureEventUpdateTolerance;

	/**
	 * Flag to check end of day events for duplicate execution.
	 */
	private boolean eodDupExecutionCheck;

	/**
	 * Flag to control weekly job registration during weekend.
	 */
	private boolean weeklySchedulerCheck;
	
	
	/**
	 * Default constructor.
	 */
	public Timer() {
		super("TimerMBean");
	}

	/**
	 * Initializes the timer properties.
	 */
	@Override
	public void initialize() {
		super.initialize();

		// Default is one day: 60 * 60 * 24 = 86400 seconds.
		scheduleWithinSeconds = getIntProperty(
				"Scheduler.ScheduleWithin.Seconds", 60 * 60 * 24);
		scheduleEventLoaderName = getStringProperty(
				"Scheduler.LoadScheduleEvents.Name", "LoadScheduleEvents");
		extraSchedulerModuleNames = getStringProperty(
				"Scheduler.Extra.Module.Names", null);
		defaultSchedulerModuleName = getStringProperty(
				"Scheduler.Default.Module.Name", "Scheduler.Default");
		// This must run after the default and extra module names are read above, because it builds
		// the set from their getters.
		schedulerModuleNames = initSchedulerModuleNames();
		scheduleFunctorString = getStringProperty("Scheduler.Functors.List",
				"");
		// This must run after scheduleFunctorString is read on the line above, or the list would
		// be built from null and come out empty.
		schedulerFunctors = initScheduleFunctorsList();
		persistedTimeZoneEnabled = getBooleanProperty("Scheduler.UsePersistedTimeZone", true);
		futureEventUpdateEnabled = getBooleanProperty("Scheduler.UpdateFutureEvent", true);
		// Tolerance is in seconds, with a default of 3.
		futureEventUpdateTolerance = getIntProperty("Scheduler.FutureEventTolerance",3);
		eodDupExecutionCheck = getBooleanProperty("IDC.Scheduler.EOD.DupExecutionCheck", true);
		weeklySchedulerCheck = getBooleanProperty("IDC.Scheduler.WeeklySchedulerCheck", true);
	}

	/**
	 * Returns the default maximum number of worker objects-java threads
	 * supported.
	 * 
	 * @return int
	 */
	public int getDefaultMaxWorkerObjects() {
		return getMaxWorkerObjects("Default");
	}

	/**
	 * Returns the maximum number of worker objects/java threads supported for
	 * the specified module.
	 * 
	 * @param moduleName
	 *            String
	 * @return int
	 */
	public int getMaxWorkerObjects(String moduleName) {
		// The key is built from the module name, e.g. "Default" reads
		// "Timer.Default.MaxWorkerObjects", falling back to 10. It is read on every call rather
		// than cached.
		return getIntProperty("Timer." + moduleName + ".MaxWorkerObjects", 10);
	}

	/**
	 * Returns the default minimum number of worker objects-java threads
	 * supported.
	 * 
	 * @return int
	 */
	public int getDefaultMinWorkerObjects() {
		return getMinWorkerObjects("Default");
	}

	/**
	 * Returns the minimum number of worker objects/java threads supported for
	 * the specified module.
	 * 
	 * @param moduleName
	 *            String
	 * @return int
	 */
	public int getMinWorkerObjects(String moduleName) {
		return getIntProperty("Timer." + moduleName + ".MinWorkerObjects", 1);
	}

	/**
	 * Returns the default value for thread sleep time in milli-seconds.
	 * 
	 * @return int
	 */
	public int getDefaultSleepTimeInMillis() {
		return getSleepTimeInMillis("Default");
	}

	/**
	 * Returns the value for thread sleep time in milli-seconds for the specified module.
	 * 
	 * @param moduleName
	 *            String
	 * @return int
	 */
	public int getSleepTimeInMillis(String moduleName) {
		return getIntProperty("Timer." + moduleName + ".SleepTimeInMillis", 25);
	}

	/**
	 * Sets the amount of time into which the schedule events of the user will
	 * be scheduled. for eg. if the value is 60 seconds then all the schedule
	 * events in that exceed 60 seconds from the current time of the user will
	 * not be scheduled into the scheduler queue for that user.
	 * 
	 * @param seconds
	 *            int
	 */
	public void setScheduleWithinSeconds(int seconds) {

		// The property is stored as a string as well as the field, so later property reads see the
		// new value.
		setStringProperty("Scheduler.ScheduleWithin.Seconds", String
				.valueOf(seconds));
		scheduleWithinSeconds = seconds;
	}

	/**
	 * Returns the amount of time into which the schedule events of the user
	 * will be scheduled.
	 * 
	 * @return int
	 */
	public int getScheduleWithinSeconds() {

		return scheduleWithinSeconds;
	}

	/**
	 * Returns Name of the Event that will be used to scheduling events into
	 * the scheduler queue of each worker
	 * 
	 * @return String
	 */
	public String getScheduleEventLoaderName() {

		return scheduleEventLoaderName;
	}
	

	public String getExtraSchedulerModuleNames() {
		return extraSchedulerModuleNames;
	}

	public String getDefaultSchedulerModuleName() {
		return defaultSchedulerModuleName;
	}

	public Collection<String> getAllSupportedSchedulerModuleNames() {
		// Falls back to building the set when initialize has not run yet. That result is not
		// stored, so each such call builds a fresh set.
		Collection<String> schModules = this.schedulerModuleNames;
		if (schModules == null) {
			schModules = initSchedulerModuleNames();
		}
		return schModules;
	}
	
	private Collection<String> initSchedulerModuleNames(){
		// A HashSet, so names repeated in default and extras collapse to one entry and iteration
		// order is not kept.
		Collection<String> schedulerModules = new HashSet<String>();
		
		String defaultSchedulerModule = getDefaultSchedulerModuleName();
		String extraSchedulerModules = getExtraSchedulerModuleNames();
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("Timer.initSchedulerModuleNames.DEBUG : defaultModule=").append(
					defaultSchedulerModule).append(',').append("extraModule=").append(
					extraSchedulerModules).toString());
		}
		// DEFAULT SCH module
		if (defaultSchedulerModule!=null) {
			// Trimmed so that " Scheduler.Default" and "Scheduler.Default" count as one module.
			schedulerModules.add(defaultSchedulerModule.trim());
		}
		
		// EXTRA SCH modules
		if (extraSchedulerModules != null) {
			Collection<String> extras = IdcUtilC
					.arrayAsArrayList(IdcUtilC.getSubstring(extraSchedulerModules,
					","));
			for (String module : extras) {
				// Each extra name is trimmed before adding, for the same duplicate collapse as the
				// default name.
				schedulerModules.add(module.trim());
			}
		}
		
		return schedulerModules;
	}
	
	private List<String> initScheduleFunctorsList(){
		ArrayList<String> functorList = new ArrayList<String>();
		if (scheduleFunctorString!=null) {
			// StringTokenizer skips empty tokens, so "b,,a" yields two entries and the default ""
			// yields an empty list. Tokens are not trimmed, so " b" sorts ahead of "a".
			StringTokenizer st = new StringTokenizer(scheduleFunctorString, ",");
			while (st.hasMoreTokens()) {
				functorList.add(st.nextToken());			
			}
		}
		// Natural String order; callers get the functors sorted, not in configured order.
		Collections.sort(functorList);
		return functorList;
	}
	
	public List<String> getScheduleFunctorList() {
		return schedulerFunctors;
	}

	public boolean isPersistedTimeZoneEnabled() {
		return persistedTimeZoneEnabled;
	}
	
	public boolean isFutureEventUpdateEnabled() {
		return futureEventUpdateEnabled;
	}
	
	public void setFutureEventUpdateEnabled(boolean updateFutureEvent){
		// Changes only the field, not the stored property, unlike setScheduleWithinSeconds. A
		// later initialize re-reads the property and overwrites it.
		this.futureEventUpdateEnabled = updateFutureEvent;
	}
	
	public int getFutureEventUpdateTolerance(){
		return futureEventUpdateTolerance;
	}
	
	public void setFutureEventUpdateTolerance(int seconds){
		// Like setFutureEventUpdateEnabled, this changes the field only; the property keeps its
		// old value.
		this.futureEventUpdateTolerance = seconds;
	}

	public boolean isEodDupExecutionCheck() {
		return eodDupExecutionCheck;
	}

	public boolean isWeeklySchedulerCheck() {
		return weeklySchedulerCheck;
	}
}
