package com.galtaren.scheduler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class is used to load pending scheduled events from the database into
 * memory
 * <p>
 */
public class ScheduleEventDBLoader
{
	static Log log = LogFactory.getLog(ScheduleEventDBLoader.class);

	public static void loadEvents(Boolean isStartup)
	{
		/*
		 * Look ahead for scheduled events with event times earlier than the
		 * configured number of seconds from now.
		 */
		CursoredStream stream = null;
		// Look-ahead window: only events due within this many seconds of now are loaded.
		int seconds = ConfigurationFactory.getTimerMBean().getScheduleWithinSeconds();
		try
		{
			Vector<String> schModuleNames = new Vector<String>();
			// Add all scheduler module names that we know support this server
			// both regular server and global VS
			schModuleNames.addAll(ConfigurationFactory.getTimerMBean().getAllSupportedSchedulerModuleNames());

			VirtualServer globalVS = RuntimeFactory.getServerRuntimeMBean().getGlobalVirtualServer();
			VirtualServer thisVS = RuntimeFactory.getServerRuntimeMBean().getVirtualServer();
			IdcDateTime beginDateTime = DateTimeFactory.newDateTime();
			// Example: at 12:00:00 with 300 seconds, events due before 12:05:00 are loaded.
			IdcDateTime endDateTime = beginDateTime.addSeconds(seconds);
			ExpressionBuilder eb = new ExpressionBuilder();

			// Only active events.
			Expression expr1 = eb.get("status").equal('A');

			// Only fetch events which expire before endDateTime.
			Expression expr2 = eb.get("scheduleEventParameters").get("eventDateTime")
					.lessThan(endDateTime);

			// Filter by what the current scheduler module can deliver and have been requested
			// to deliver by the caller using the scheduleEventParameters.setJNDIName.
			Expression expr3 = eb.get("scheduleEventParameters").get("JNDIName").in(schModuleNames);

			// Events for the global virtual server or this virtual server.
			Expression expr5 = eb.get("scheduleEventParameters").get("virtualServer").equal(globalVS).or(eb
					.get("scheduleEventParameters").get("virtualServer").equal(thisVS));

			Expression expr;

			// At startup, overdue events are loaded too; periodic runs load only events due at or
			// after this run's start, so past events are not picked up again.
			if (isStartup) {
				// At startup, past events are loaded as well.
				expr = expr1.and(expr2).and(expr3.or(expr5));
			} else {
				// Only fetch events which expire at or after the start of this periodic run.
				Expression expr4 = eb.get("scheduleEventParameters").get("eventDateTime")
						.greaterThanEqual(beginDateTime);

				expr = expr1.and(expr2).and(expr4).and(expr3.or(expr5));
			}
			if (log.isDebugEnabled())
				log.debug("ScheduleEventDBLoader: Query to execute - " + expr);
			ReadAllQuery query = new ReadAllQuery();
			query.setReferenceClass(ScheduleEventC.class);
			// Reads ten rows at a time; this matches the release interval below.
			query.useCursoredStream(10, 10);
			query.setSelectionCriteria(expr);
			Session session = PersistenceFactory.newSession();
			stream = (CursoredStream) session.executeQuery(query);
			if (log.isDebugEnabled())
				log.debug("ScheduleEventDBLoader: Estimated number of events to be scheduled - "
						+ (stream.size()));
		} catch (PersistenceException pe)
		{
			log.warn("ScheduleEventDBLoader: Failed to lookup schedule events from the database.", pe);
		}
		// If the lookup failed, nothing is loaded and the method just returns.
		if (stream == null)
		{
			return;
		}
		int i = 1;
		try
		{
		while (!stream.atEnd())
		{
			// Schedule FOR EXECUTION.

			ScheduleEvent se = (ScheduleEvent) stream.read();
			ScheduleEventParameters sep = se.getScheduleEventParameters();
			// First, find out which scheduler module will take care of this scheduled event.
			String moduleName = ScheduleEventC.getSchedulerModuleName(se);
			// The event is scheduled before the virtual server fix-up, so a failed fix-up does not
			// stop it from running.
			ScheduleFactory.getScheduler(moduleName).schedule(se, true);
			if (se.getScheduleEventParameters().getVirtualServer() == null)
			{
				try
				{
					UnitOfWork uow = PersistenceFactory.getActiveServerSession().acquireUnitOfWork();
					// Changes go to the registered copy inside a separate unit of work, not to the
					// event read from the stream.
					ScheduleEvent registeredScheduleEvent = (ScheduleEvent) uow.registerObject(se);
					// Events without a virtual server get this server's virtual server
					// only if they belong to the default scheduler module.
					if (moduleName.equals(ConfigurationFactory.getTimerMBean().getDefaultSchedulerModuleName()))
					{
						VirtualServer thisVS = RuntimeFactory.getServerRuntimeMBean().getVirtualServer();
						ScheduleEventParameters registeredSep = registeredScheduleEvent
								.getScheduleEventParameters();
						registeredSep.setVirtualServer((VirtualServer) uow.registerObject(thisVS));
						registeredScheduleEvent.setScheduleEventParameters(registeredSep);
						log.warn("INFO: Setting up virtual server="
								+ thisVS.getShortName() + ", on scheduled event (parameter)=" + se);
					}
					uow.commit();
				} catch (Exception e)
				{
					// Errors are logged and loading goes on with the next event.
					log.error("Exception happened setting virtual server on Schedule event " + sep, e);
				}
			}
			// Every ten reads, the rows already processed are released to bound memory.
			if (i % 10 == 0)
			{
				log.debug("ScheduleEventDBLoader: Releasing objects in stream, number of items read is " + i);
				stream.releasePrevious();
			}
			i++;

		}
		} finally
		{
			stream.close();
		}
	}
}
