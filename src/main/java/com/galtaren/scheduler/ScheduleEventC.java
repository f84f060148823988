package com.galtaren.scheduler;

import com.galtaren.jmsx.JMSManagerFactory;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.user.User;

import java.util.Observable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * A scheduled event: its parameters (time, period, rule set or functor), the entity it is
 * scheduled for and the user it runs as.
 * <p>
 * The timer calls {@link #update(Observable, Object)} when the event is due. The event then runs
 * as the server's IDC.SCHEDULED.TASK.EXECUTE.MODE.JMS.OR.EXECUTOR property says: "JMS" sends its
 * id to the scheduler destination (the JNDI name of its parameters), whose message-driven bean
 * runs it; any other value runs it here through a {@link ScheduleEventExecutorC}. A periodic
 * event is then scheduled again for its next time.
 */
public class ScheduleEventC extends EntityC implements ScheduleEvent {

	/**
	 * Compared ignoring case, so "jms" also selects JMS mode.
	 */
	public static final String JMS_EXECUTION_MODE = "JMS";

	private ValueHolderInterface scheduleEventOwner = new ValueHolder();
	private ValueHolderInterface scheduleEventParameters = new ValueHolder();
	private ValueHolderInterface user = new ValueHolder();

	/** non-persistent: added at run time for one execution */
	private transient boolean isTransient = false;
	/**
	 * Like isTransient, these are skipped by Java serialization.
	 */
	private transient boolean triggeredByExecuteNow = false;
	private transient User executeNowUser = null;

	public ScheduleEventC() {
		super();
	}

	/**
	 * The scheduler module of an event: the short name of the virtual server that it is set to
	 * run on, else the JNDI name of its parameters (the default module "Scheduler.Default" when
	 * that is not set).
	 */
	public static String getSchedulerModuleName(ScheduleEvent se) {
		// se must have parameters; a null one throws NullPointerException.
		ScheduleEventParameters sep = se.getScheduleEventParameters();
		if (sep.getVirtualServer() != null) {
			return sep.getVirtualServer().getShortName();
		}
		return sep.getJNDIName() != null ? sep.getJNDIName() : ScheduleEventParameters.DEFAULT_JNDI_NAME;
	}

	public Entity getScheduleEventOwner() {
		return (Entity) scheduleEventOwner.getValue();
	}

	public void setScheduleEventOwner(Entity owner) {
		scheduleEventOwner.setValue(owner);
	}

	public ScheduleEventParameters getScheduleEventParameters() {
		return (ScheduleEventParameters) scheduleEventParameters.getValue();
	}

	public void setScheduleEventParameters(ScheduleEventParameters parameters) {
		scheduleEventParameters.setValue(parameters);
	}

	public User getUser() {
		return (User) user.getValue();
	}

	public void setUser(User aUser) {
		user.setValue(aUser);
	}

	public boolean isTransient() {
		return isTransient;
	}

	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

	public boolean isTriggeredByExecuteNow() {
		return triggeredByExecuteNow;
	}

	public void setTriggeredByExecuteNow(boolean isTriggeredByExecuteNow) {
		triggeredByExecuteNow = isTriggeredByExecuteNow;
	}

	public User getExecuteNowUser() {
		return executeNowUser;
	}

	public void setExecuteNowUser(User user) {
		executeNowUser = user;
	}

	/**
	 * Marks the event passive, so that it is no longer run.
	 */
	public void passivateEvent() {
		// update checks isActive before rescheduling, so a periodic event is not scheduled again
		// after its current run.
		setActive(false);
	}

	/**
	 * Deletes the event: a transient one from the cache of its JMS destination, a persistent one
	 * from the database.
	 */
	public void deleteEvent() {
		try {
			if (isTransient()) {
				CacheFactory.getCacheManager(getDestination()).remove(getGUID());
			} else if (getObjectID() > 0) {
				// The delete runs on the copy registered in a new unit of work; any failure is
				// logged and not thrown.
				UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
				uow.deleteObject(uow.registerObject(this));
				uow.commit();
			}
		} catch (Exception e) {
			log.error("ScheduleEventC.deleteEvent : cannot delete schedule event " + this, e);
		}
	}

	/**
	 * Called by the timer when the event is due; the argument is Boolean.TRUE for a single
	 * (execute-now) run, which does not schedule the next time of a periodic event.
	 */
	public void update(Observable o, Object arg) {
		// Taken before the run, so the executor gets the trigger time rather than the time it
		// starts.
		long triggeredAt = System.currentTimeMillis();
		// Any other argument, including null, counts as a scheduled run.
		boolean singleExecution = Boolean.TRUE.equals(arg);
		ScheduleEventParameters sep = getScheduleEventParameters();
		if (JMS_EXECUTION_MODE.equalsIgnoreCase(ConfigurationFactory.getServerMBean().getScheduledTaskExecutionMode())) {
			String destination = getDestination();
			try {
				String id;
				if (isTransient()) {
					// A transient event has no stored ID, so it is cached under its GUID and the
					// GUID is sent; deleteEvent removes it from the same cache.
					CacheFactory.getCacheManager(destination).put(getGUID(), this);
					id = getGUID();
				} else {
					id = String.valueOf(getObjectID());
				}
				JMSManagerFactory.getNonTransactionalJMSManager().sendMessage(destination, id);
			} catch (Exception e) {
				// A send failure is only logged; a periodic event is still scheduled again below.
				log.error("ScheduleEventC.update : cannot send schedule event " + sep.getEventName() + " to " + destination, e);
			}
		} else {
			new ScheduleEventExecutorC(this, triggeredAt).run(singleExecution);
		}
		// In JMS mode this runs as soon as the message is sent, without waiting for the event
		// itself to run.
		if (!singleExecution && sep.isPeriodic() && isActive()) {
			// The next time is written into the parameters before schedule reads them.
			sep.setEventTime(sep.getNextEventTime());
			ScheduleFactory.getScheduler(getSchedulerModuleName(this)).schedule(this);
		}
	}

	/**
	 * The JMS destination (JNDI name) of the scheduler bean that runs the event in JMS mode.
	 */
	private String getDestination() {
		ScheduleEventParameters sep = getScheduleEventParameters();
		// Same fallback as getSchedulerModuleName without the virtual server check, so with no
		// virtual server the module and destination names match.
		return sep.getJNDIName() != null ? sep.getJNDIName() : ScheduleEventParameters.DEFAULT_JNDI_NAME;
	}

	public String toString() {
		ScheduleEventParameters sep = getScheduleEventParameters();
		// Works without parameters, unlike update and getDestination.
		return "ScheduleEvent[" + getGUID() + (sep != null ? "," + sep.getEventName() + "," + sep.getEventTime() : "") + ']';
	}
}
