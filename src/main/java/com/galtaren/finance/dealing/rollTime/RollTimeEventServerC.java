package com.galtaren.finance.dealing.rollTime;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.BusinessEventsManager;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventC;
import com.galtaren.scheduler.ScheduleEventRemoteNotificationFunctorC;
import com.galtaren.scheduler.ScheduleFunctorC;
import com.galtaren.scheduler.Scheduler;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;

import java.sql.Time;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Functor to  handle the roll time event when the global business date changes.
 */

public class RollTimeEventServerC extends ScheduleFunctorC {
	public static final String ROLL_TIME_BUSINESS_CENTER_NAME = "ROLLTIME";
	public static final String ROLL_TIME_SCHEDULE_EVENT_NAME = "EndOfBusinessDay";
	
	public static final String ROLL_TIME_TOPIC = "ROLLTIME";
	public static final String ROLL_TIME_EVENT = "ENDOFBUSINESSDAY";
	public static final String ROLL_TIME_EVENT_JMS_DESTINATION = "TOPIC.ENTITY";
	
	private BusinessCenter rollTimeBusinessCenter = null;
	private ScheduleEvent rollTimeScheduleEvent = null;
	
	/** Main namespace oid */
	private static final long MAIN_NAMESPACEID = 1;
	/** Base time offset (in mills secs) to allow some inconsistency in the actual event triggered time and roll time. */
	private int timeOffset = 10000;
	private int lastSortOrder = 0;

	/** List of message handlers to be called on roll time change. */
	private static Map rollTimeEventHandlers = Collections.synchronizedMap(new HashMap());

	private Log log = LogFactory.getLog(this.getClass());
	
	/** Default constructor. */
	public RollTimeEventServerC() {
		
	}
	
	/** 
	 * Do re-scheduling of roll time event when the roll time changes. Current implementation
	 * reschedules the event if the given business center is the roll time business center.
	 * @param businessCenter business center for which the roll time has been modified.
	 */
	public void updateRollTime(BusinessCenter businessCenter){
		IdcTransaction tx = null;
		try {
			// A null business center means the call comes from startup; the roll time business
			// center is then looked up and the looser time-of-day comparison below is used.
			boolean isStartup = (businessCenter == null);
			if (businessCenter == null){
				businessCenter = getRollTimeBusinessCenter();
			}
			else if (!ROLL_TIME_BUSINESS_CENTER_NAME.equals(businessCenter.getShortName())){
				log.warn("RollTimeEventServerC.updateRollTime.WARN : invalid business center : "+businessCenter);
				return;
			}
			ScheduleEvent event = getRollTimeScheduleEvent();
			if (event == null || event.getScheduleEventOwner() == null){
				log.warn("RollTimeEventServerC.updateRollTime.WARN : No schedule event or no owner for the event : "+event);
				return;
			}
		
			Time rollTime = businessCenter.getRollTime();
			
			// compare the roll time for today with the current event time and re-schedule the event if they differ.
			TimeZone tz = businessCenter.getTimeZone();
			IdcDateTime currentRollTime = DateTimeFactory.newDateTime(DateTimeFactory.newDate(tz),rollTime,tz);
			IdcDateTime currentRollTimeInGMT = DateTimeFactory.newDateTime(currentRollTime.asJdkDate());
			// Both times are turned into GMT so the comparison does not depend on the business
			// center time zone.
			IdcDateTime currentEventTimeInGMT = DateTimeFactory.newDateTime(event.getScheduleEventParameters().getEventTime().asJdkDate());
			
			log.warn(new StringBuilder(200).
				append("RollTimeEventServerC.updateRollTime.INFO : ").
				append("current eventTime=").append(currentEventTimeInGMT).
				append(",currentRollTime=").append(currentRollTimeInGMT).
				append(",businessCenter=").append(businessCenter).
				append(",isStartup=").append(isStartup).toString());
			
			// On startup only the time of day is compared, so an event stored with an earlier date
			// but the same clock time is left alone; on a later change the full instant must
			// match, so a date difference also forces a reschedule.
			boolean adjustEventTime = isStartup?(currentRollTimeInGMT.getSecondOfDay() != currentEventTimeInGMT.getSecondOfDay()):
				(currentRollTimeInGMT.asJdkDate().getTime() != currentEventTimeInGMT.asJdkDate().getTime());
			if (adjustEventTime){
				log.warn(new StringBuilder(100).
					append("RollTimeEventServerC.updateRollTime.INFO : Adjusting event time. New event time=").append(currentRollTime).toString());
				
				// do the roll time change in the separate transaction - if applied
				tx =startTransaction();
				// register the commit handler to actually do re-scheduling
				IdcSessionManager.getInstance().getTransaction().addCommitHandler(new RollTimeScheduleEventCommitHandlerC());
				
				if (log.isInfoEnabled()){
					log.info("RollTimeEventServerC.updateRollTime.INFO : New event time : "+currentRollTime);
				}
				// The cached event is refreshed and registered in the current unit of work so the
				// new event time is written by this transaction rather than onto the cached copy.
				event = (ScheduleEvent) PersistenceFactory.newSession().refreshObject(event);
				event = (ScheduleEvent) event.getRegisteredObject();
				event.getScheduleEventParameters().setEventTime(currentRollTime);
				
				// remote notification
				HashMap propertiesMap = new HashMap(2);
				propertiesMap.put("SchedulerEventGUID",event.getGUID());
				// Other servers are told through a remote functor carrying the event GUID so they
				// can pick up the changed schedule.
				IdcSessionManager.getInstance().getTransaction().addRemoteFunctor(ScheduleEventRemoteNotificationFunctorC.class.getName(),propertiesMap);
				endTransaction(tx);
			}
			else {
				if (log.isInfoEnabled()){
					log.info("RollTimeEventServerC.updateRollTime.INFO : The current event time is as per the roll time. eventTime="+rollTime);
				}
			}
		}
		catch(Exception e){
			log.error("RollTimeEventServerC.updateRollTime.ERROR : Error updating roll time. businessCenter="+businessCenter);
			// The transaction is released only on failure; when an existing transaction was
			// already open, tx is null and nothing is released here.
			releaseTransaction(tx);
		}
	}

	/** Handles the roll time event call back function. */
	public void onRollTimeEvent(){
		execute(MessageFactory.newWorkflowMessage());
	}

	public void execute(WorkflowMessage wm) {

		try {
			// check for the right roll time before sending the message.
			if (validateRollTime()) {
				// set the topic / event details
				wm.setTopic(ROLL_TIME_TOPIC);
				wm.setEventName(ROLL_TIME_EVENT);
				if (!rollTimeEventHandlers.isEmpty()) {
					// Handlers are copied into a sorted set so they run in ascending sort order;
					// the map itself keeps no order.
					SortedSet sortedHandlers = new TreeSet();
					sortedHandlers.addAll(rollTimeEventHandlers.values());
					Iterator iter = sortedHandlers.iterator();
					while (iter.hasNext()) {
						RollTimeEventHandler rollTimeHandler = (RollTimeEventHandler) iter.next();
						log.warn(new StringBuilder(200).
							append("RollTimeEventServerC.execute.INFO : Start executing the end of day handler=").append(rollTimeHandler.getMessageHandler()).
							append(",sortOrder=").append(rollTimeHandler.getSortOrder()).toString());
						// A handler that throws is logged, and the remaining handlers and the JMS
						// notice still run.
						try {
							rollTimeHandler.getMessageHandler().handle(wm);
						}
						catch (Exception he) {
							log.error("RollTimeEventServerC.execute.ERROR : Error in end of day handler=" + rollTimeHandler.getMessageHandler(), he);
						}
					}

				}
				else {
					log.warn("RollTimeEventServerC.execute.WARN : There are no roll time event handlers registered.");
				}

				// always notify JMS for everyone
				Map jmsProperties = new HashMap();
				jmsProperties.put("topic",ROLL_TIME_TOPIC);
				jmsProperties.put("event",ROLL_TIME_EVENT);

				// The JMS notice goes out whether or not any local handlers are registered.
				BusinessEventsManager.getInstance().update(ROLL_TIME_EVENT_JMS_DESTINATION,wm,jmsProperties,2,null,null);

			}
			else {
				log.warn("RollTimeEventServerC.execute.WARN : current event time does not match with roll time : "+getRollTimeBusinessCenter().getCurrentDateTime());
			}
		}
		catch(Exception e){
			log.error("RollTimeEventServerC.execute.ERROR : Error while sending the end of business day message.",e);
		}

	}

	/** Returns the description of this functor. */
	public String getDescription(){
		return "Functor to  handle the roll time event when the global business date changes";
	}

	/**
	 * Method to add message handlers to be notified at the end of day (roll time).
	 * Handlers with lower sort order will be called in the ascending order of the sort order on roll time change event.
	 * @param handler message handler
	 */
	public void addRollTimeEventHandler(MessageHandler handler){
		if (handler != null) {
			// Default sort orders count up from 1 per instance, so handlers added this way run in
			// the order they were added.
			RollTimeEventHandler rollTimeHandler = new RollTimeEventHandler(handler,++lastSortOrder);
			// Handlers are keyed by class name, so adding a second handler of the same class
			// replaces the first one.
			rollTimeEventHandlers.put(handler.getClass().getName(),rollTimeHandler);
			log.warn(new StringBuilder(100).
				append("RollTimeEventServerC.addRollTimeEventHandler.INFO : ").
				append("Adding end of day handler with default sort order. Handler=").append(handler).append(",sortOrder=").append(lastSortOrder).toString());
		}
	}
	/**
	 * Method to add message handlers to be notified at the end of day (roll time).
	 * Handlers with lower sort order will be called in the ascending order of the sort order on roll time change event.
	 * @param handler message handler
	 * @param sortOrder to order the calls.
	 */
	public void addRollTimeEventHandler(MessageHandler handler,int sortOrder){
		if (handler != null) {
			RollTimeEventHandler rollTimeHandler = new RollTimeEventHandler(handler,sortOrder);
			rollTimeEventHandlers.put(handler.getClass().getName(),rollTimeHandler);
			log.warn(new StringBuilder(100).
				append("RollTimeEventServerC.addRollTimeEventHandler.INFO : ").
				append("Adding end of day handler with explicit sort order. Handler=").append(handler).append(",sortOrder=").append(sortOrder).toString());
		}
	}

	/** Remove the end of day event handler. */
	public void removeRollTimeEventHandler(MessageHandler handler){
		if (handler != null){
			// Removal is also by class name, so any handler of the same class is removed, not only
			// this instance.
			rollTimeEventHandlers.remove(handler.getClass().getName());
		}
	}

	/** Returns the currently rolled date. */
	public IdcDate getCurrentTradeDate(){
		return getRollTimeBusinessCenter().getCurrentRolledDate();
	}

	/** Validates the current time with the roll time within the time off set time set. */
	private boolean validateRollTime(){
		BusinessCenter rollTime = getRollTimeBusinessCenter();
		IdcDateTime currentTime = DateTimeFactory.newDateTime(rollTime.getTimeZone());
		// Delta between now and the business center's current date time, compared with timeOffset
		// (10000, so a trigger up to just under 10 seconds either side is accepted).
		int dt = Math.abs(currentTime.compare(rollTime.getCurrentDateTime()));
		if (log.isInfoEnabled()) {
			log.info("RollTimeEventServerC.validateRollTime.INFO : "+"currentTime : "+currentTime+" rollTime : "+rollTime.getCurrentDateTime()+" delta : "+dt);
		}
		return (dt < timeOffset);
	}

	/** Returns the roll time business center. note returns null if there is no roll time business center. */
	private BusinessCenter getRollTimeBusinessCenter(){
		try {
			// The business center is read once and cached; if the read fails or finds nothing,
			// null is returned and the read is retried on the next call.
			if (rollTimeBusinessCenter == null){
				ExpressionBuilder eb = new ExpressionBuilder();
				Expression rollTimeExpr = eb.get("shortName").equal(ROLL_TIME_BUSINESS_CENTER_NAME);
				// also specific to the main namespace
				Expression mainNamespaceExpr = eb.get("namespace").get("objectID").equal(MAIN_NAMESPACEID);
				rollTimeBusinessCenter = (BusinessCenter) PersistenceFactory.newSession().readObject(BusinessCenter.class,rollTimeExpr.and(mainNamespaceExpr));
			}
		} catch (Exception e) {
			log.error("RollTimeEventServerC.getRollTimeBusinessCenter.ERROR : Error while getting rolltime business center.",e);
		}
		return rollTimeBusinessCenter;
	}

	/** Returns the scheduled event for the roll time. Returns null if no such scheduled event is there. */
	private ScheduleEvent getRollTimeScheduleEvent(){
		try {
			// The schedule event is cached after the first successful read, so later updates rely
			// on refreshing it before changes.
			if (rollTimeScheduleEvent == null){
				ExpressionBuilder eb = new ExpressionBuilder();
				Expression expr = eb.get("scheduleEventParameters").get("eventName").equal(ROLL_TIME_SCHEDULE_EVENT_NAME);
				rollTimeScheduleEvent = (ScheduleEvent) PersistenceFactory.newSession().readObject(ScheduleEvent.class,expr);
			}
		} catch (Exception e) {
			log.error("RollTimeEventServerC.getRollTimeScheduleEvent.ERROR : Error while getting rolltime schedule event. ",e);
		}
		return rollTimeScheduleEvent;
	}

	/** Start a new transaction. */
	private IdcTransaction startTransaction(){
		IdcTransaction tx = null;
		try {
			// When a transaction is already open, null is returned and the caller's work joins
			// that transaction; endTransaction then does not commit.
			if (IdcSessionManager.getInstance().getTransaction() != null) {
				return tx;
			} else {
				// create the new session context with the owner of the event
				IdcSessionContext sessCtxt = IdcSessionManager.getInstance().getSessionContext();
				if (sessCtxt == null){
					// Without a session context, one is built for the event owner so the change is
					// made as that user.
					sessCtxt = IdcSessionManager.getInstance().getSessionContext((User)getRollTimeScheduleEvent().getScheduleEventOwner());
					IdcSessionManager.getInstance().setSessionContext(sessCtxt);
				}
				tx = IdcSessionManager.getInstance().newTransaction();
				// explicitly remove read only class
				tx.getUOW().removeReadOnlyClass(ScheduleEventC.class);
			}
		}
		catch (Exception e) {
			log.error("RollTimeEventServerC.startTransaction.ERROR",e);
		}
		return tx;
	}

	/** Commit the transaction */
	private void endTransaction(IdcTransaction tx) {
		if (tx == null){
			return;
		}
		try {
			tx.commit();
		}
		catch (IdcOptimisticLockException iole) {
			// An optimistic lock conflict is only logged; the event time stays as stored by the
			// other writer.
			log.warn("RollTimeEventServerC.endTransaction.WARN - Optimistic lock occured.", iole);
		}
		catch (IdcDatabaseException dbe) {
			log.error("RollTimeEventServerC.endTransaction.ERROR - database exception.", dbe);
		}
	}
	/** Release the transaction. */
	private void releaseTransaction(IdcTransaction tx){
		if (tx == null){
			return;
		}
		try {
			tx.release();
		}
		catch (Exception e) {
			log.error("RollTimeEventServerC.releaseTransaction.ERROR - exception.", e);
		}
	}

	/** A commit handler to schedule the roll time event with specific roll time on the commit. */

	private class RollTimeScheduleEventCommitHandlerC implements MessageHandler{

		public RollTimeScheduleEventCommitHandlerC(){
		}
		public Message handle(Message message) {
			if (log.isInfoEnabled()){
				log.info("RollTimeScheduleEventCommitHandlerC.handle.INFO : " +
				"Rescheduling the rolltime schedule event on roll time change. "+
				getRollTimeScheduleEvent());
			}
			// schedule the event
			Scheduler.getInstance().schedule(getRollTimeScheduleEvent(),true);
			return null;
		}
	}

	/** Class representing the roll time event handler. */
	private class RollTimeEventHandler implements Comparable {
		/** Sort order. */
		private int sortOrder;
		/** Handler. */
		private MessageHandler handler;

		/** Constructor. */
		public RollTimeEventHandler(MessageHandler aHandler, int order) {
			sortOrder = order;
			handler = aHandler;
		}
		/** Returns the sort order. */
		public int getSortOrder() {
			return sortOrder;
		}
		/** Sets the sort order.*/
		public void setSortOrder(int order){
			sortOrder = order;
		}
		/** Returns the message handler. */
		public MessageHandler getMessageHandler() {
			return handler;
		}
		/** Sets the message handler. */
		public void setMessageHandler(MessageHandler msgHandler) {
			this.handler = msgHandler;
		}
		/**
		 * Compares this object with the specified object for order. Returns a
		 * negative integer, zero, or a positive integer as this object is less
		 * than, equal to, or greater than the specified object.
		 * Objects that are not roll time event handlers compare as equal.
		 *
		 * @return a negative integer, zero, or a positive integer as this object
		 *         is less than, equal to, or greater than the specified object.
		 */
		 public int compareTo(Object other) {
		 	int result = 0;
		 	if (other instanceof RollTimeEventHandler) {
		 		RollTimeEventHandler rollTimeHandler = (RollTimeEventHandler)other;
		 		if (this.equals(rollTimeHandler)) {
		 			result = 0;
		 		}
		 		else {
		 			// Subtraction gives ascending sort order; it can overflow only for sort orders
		 			// far apart near the int limits.
		 			result = (this.getSortOrder() - rollTimeHandler.getSortOrder());
		 			// handlers sharing a sort order must stay distinct in the sorted set
		 			if (result == 0) {
		 				// Equal sort orders fall back to class name so a TreeSet keeps both
		 				// handlers instead of dropping one as a duplicate.
		 				result = handler.getClass().getName().compareTo(rollTimeHandler.getMessageHandler().getClass().getName());
		 			}
		 		}
		 	}
		 	return result;
		 }

	}
}
