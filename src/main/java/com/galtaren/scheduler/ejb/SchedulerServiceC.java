/*
 * Message-driven bean that receives JMS text messages carrying a schedule event id, loads the
 * matching ScheduleEvent and runs its work under the session context of the event's user. The id
 * picks the source: ids starting with 'G' are read from a cache manager whose name comes from the
 * 'jndiName' environment entry resolved in ejbCreate, and other ids are read from the database by
 * objectID. Each event runs either its rule set through the RuleEngine EJB or, when no rule set is
 * given, a new instance of its functor class. The workflow message passed in holds the event owner
 * and the event name. Transient, non-periodic events are removed from the cache after running, and
 * failures are logged, never rethrown to the container.
 */
package com.galtaren.scheduler.ejb;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.persistence.CacheManager;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.ejb.RuleEngine;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.ScheduleFunctor;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.util.EjbFactory;
import com.galtaren.util.StopWatchC;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * EJB MDB implementing scheduler daemon.
 */
public class SchedulerServiceC implements MessageDrivenBean, MessageListener {

	private MessageDrivenContext m_context;

	/** Use this logger. */
	private Log log = LogFactory.getLog(getClass());

	/**
	 * Name of the cache manager, set in ejbCreate. getCacheManager depends on it, so it is null
	 * until the container has called ejbCreate.
	 */
	String jndiName = null;
	
	private static final String ENV = "java:comp/env";
	private static final String JNDI_DESTINATION = "jndiName"; 
	/**
	 * Used when the environment has no 'jndiName' entry or the lookup fails.
	 */
	private static final String DEFAULT_DESTINATION = "Scheduler.Default";
	
	/**
	 * The expected signature of the ejbCreate() method is defined by the EJB
	 * specification.
	 */
	public void ejbCreate() {

		if (log.isDebugEnabled()) {
			log.debug("SchedulerServiceC: ejbCreate()");
		}

		// Resolved once per instance rather than once per message; getCacheManager uses it for
		// every cache read and removal.
		jndiName = getJNDIDestination();
	}

	/**
	 * Ok, another compliance thing.
	 */
	public void ejbActivate() {

		if (log.isDebugEnabled()) {
			log.debug("SchedulerServiceC: ejbActivate()");
		}
	}

	/**
	 * This is YET another compliance thing.
	 */
	public void ejbRemove() {

		if (log.isDebugEnabled()) {
			log.debug("SchedulerServiceC: ejbRemove ()");
		}

	}

	/**
	 * And this is another one.
	 */
	public void ejbPassivate() {

		if (log.isDebugEnabled()) {
			log.debug("SchedulerServiceC: ejbPassivate()");
		}

	}

	/**
	 * The container calls this method after the instance creation. The
	 * enterprise Bean instance should store the reference to the context
	 * object in an instance variable.This method is called with no
	 * transaction context.
	 */
	public void setMessageDrivenContext(MessageDrivenContext ctx) {

		if (log.isDebugEnabled()) {
			log.debug("SchedulerServiceC: setMessageDrivenContext()");
		}
		m_context = ctx;
	}

	/**
	 * Retrieve the ScheduleEvent corresponding to an id passed as string.
	 * Ids starting with 'G' are GUIDs looked up in the cache; any other id
	 * is matched against the objectID of schedule events in the database.
	 * 
	 * @param objectId
	 * @return the ScheduleEvent found, or null
	 */
	private ScheduleEvent getScheduleEvent(String objectId) {

		ScheduleEvent result = null;
		try {
			
			// A null id takes the database branch and is compared against objectID. Any exception
			// in either branch is caught and gives a null result.
			if (objectId != null && objectId.charAt(0) == 'G') {
				result = (ScheduleEvent) getCacheManager().get(objectId);
				
			} else { 
				ExpressionBuilder eb = new ExpressionBuilder ();
				Expression expr = eb.get ("objectID").equal (objectId);
				result = (ScheduleEvent) PersistenceFactory.newSession ().readObject (ScheduleEvent.class, expr);
			} 
		} catch (Exception e) {

			// Lookup failures are logged only at debug level, so the caller sees just null and
			// reports the event as not found in the database.
			if (log.isDebugEnabled()) {
				log.debug("SchedulerServiceC: error when retrieving schedule event #"
								+ objectId, e);
			}

		}
		return result;
	}

	/**
	 * Retrieve the message, interpret it as a scheduler event and process it.
	 */
	public void onMessage(Message aMessage) {

		if (log.isDebugEnabled()) {
			log.debug("SchedulerServiceC: onMessage(" + aMessage + ')');
		}

		StopWatchC watch = null;
		
		// The stop watch exists only when timing is enabled for this class. It is stopped after
		// all processing, including failures, because every exception is caught above that point.
		if (LogFactory.isTimingEnabled(getClass())) {
			watch = LogFactory.getStopWatch(getClass(),
					"executing scheduler event");
		}
		
		try {
			
			if (aMessage instanceof TextMessage) {

				String objectId = null;
				
				try {
					
					TextMessage tm = (TextMessage) aMessage;
					// The text body is the event id: either a 'G'-prefixed GUID for the cache or a
					// database objectID.
					objectId = tm.getText();

					if (log.isDebugEnabled()) {
						log.debug("SchedulerServiceC: onMessage, processing event for object identified by objectId: " + objectId);
					}
					
					ScheduleEvent event = getScheduleEvent(objectId);
					if (event != null) {
						
						executeRule(event);
						
						//Remove message from cache only if it is a 'transient' one
						//and is not periodic.
						if (event.isTransient() && !event.getScheduleEventParameters().isPeriodic()) {
							try {
								
								getCacheManager().remove(event.getGUID());
								
							} catch (Exception je) {
								log.error("SchedulerServiceC: exception when removing schedule event #"
										+ objectId + " from cache");
							} 
						}
						
					} else log.error("SchedulerServiceC: unable to run schedule event #"
							+ objectId + " since event cannot be found in DB");

					
				} catch (JMSException je) { 
					log.error("SchedulerServiceC: jmsException when extracting message: unable to process schedule event #"
							+ objectId, je);
					
				} catch (Exception e) {
					log.error("SchedulerServiceC: error when running schedule event #"
							+ objectId, e);
				} 
			} else {
				if (log.isDebugEnabled()) {
					log
							.debug("SchedulerServiceC: onMessage - message was dropped since it wasn't a text message");			
				}
			}

		} catch (Exception e) {
			log.error("SchedulerServiceC: error when running schedule event", e);
		}

		if (watch != null)
			watch.stopAndLog();

	}


	/**
	 * Runs the event's rule set if one is present, otherwise its functor. Both branches follow the
	 * same steps: require a user, install that user's session context, then build a workflow
	 * message with the owner (if any) and the event name.
	 */
	private void executeRule(ScheduleEvent schEvent) {

		User user = null;
		
		ScheduleEventParameters schParams = schEvent.getScheduleEventParameters();
		
		RuleSet ruleset = null;
		try {
				
			ruleset = schParams.getRuleSet();
			
			if ( ruleset != null ) {
			
				user = schEvent.getUser();
				
				if (log.isDebugEnabled()) {
					log.debug("SchedulerServiceC: executeRule, ruleset is " + ruleset + " for user " + user);
				}
					
				// Without a user no session context can be set, so the event is skipped and this
				// is logged only at debug level.
				if (null == user){
					if (log.isDebugEnabled()) {
						log.debug("SchedulerServiceC: executeRule - user is null, returning without executing the rule");
					}
					return;
				}
	
				IdcSessionContext sessionContext = IdcSessionManager.getInstance().getSessionContext(user);
				// This must happen before execution so that the rules run under the event user's
				// session.
				IdcSessionManager.getInstance().setSessionContext(sessionContext);
				
				WorkflowMessage msg = MessageFactory.newWorkflowMessage();

				if (schEvent.getScheduleEventOwner() != null) {
					msg.setObject (schEvent.getScheduleEventOwner());
				}	
				
				msg.setEvent (MessageFactory.newMessageEvent(schParams.getEventName()));
	
				
				// The engine is looked up by JNDI name on every run, and the message is the
				// subject the rule set is executed against.
				RuleEngine re = (RuleEngine) EjbFactory.getObject(RuleEngine.JNDI_NAME);
				re.execute(ruleset, msg);			
				
				if (log.isDebugEnabled()) {
					log.debug("SchedulerServiceC: rule executed for event " + schParams.getEventName());
				}
				
				return;
			}
			
			//no ruleset was specified, so try to execute Functor
			Class clz = schParams.getScheduleFunctor();		
			if (clz == null) {
				log.error("SchedulerServiceC: no rule set or functor was specified when scheduling event. Event : " + schParams.getEventName());  
				return;
					
			}
				
				// The functor class needs an accessible no-argument constructor. A failure here is
				// caught below and logged with a null ruleset.
				ScheduleFunctor functor = (ScheduleFunctor)clz.newInstance();
				
				
				user = schEvent.getUser();
				
				if (log.isDebugEnabled()) {
					log.debug("SchedulerServiceC: executeRule, ruleset is " + ruleset + " for user " + user);
				}
					
				if (null == user){
					if (log.isDebugEnabled()) {
						log.debug("SchedulerServiceC: executeRule - user is null, returning without executing the rule");
					}
					return;
				}
	
				
				IdcSessionContext sessionContext = IdcSessionManager.getInstance().getSessionContext(user);
				IdcSessionManager.getInstance().setSessionContext(sessionContext);
				
				
				WorkflowMessage msg = MessageFactory.newWorkflowMessage();

				if (schEvent.getScheduleEventOwner() != null) {
					msg.setObject (schEvent.getScheduleEventOwner());
				}	
				
				msg.setEvent (MessageFactory.newMessageEvent(schParams.getEventName()));
				
				//execute functor
				functor.execute(msg);			
				
				if (log.isDebugEnabled()) {
					log.debug("SchedulerServiceC: functor executed for event " + schParams.getEventName());
				}
				
		} catch (Exception e) {
			// Both branches end here on failure. ruleset is null in the functor branch, and user
			// is null if the failure came before it was read.
			log.error("SchedulerServiceC: error executing ruleset " + ruleset + " for user " + user + " in the scheduler", e);
		}
	

	}

	private CacheManager getCacheManager() {
		return CacheFactory.getCacheManager(jndiName);
	}

	private String getJNDIDestination() {
		Object val = getContextVariable(JNDI_DESTINATION);
		if (val == null) return DEFAULT_DESTINATION;
		else return (String) val;
	}

	private Object getContextVariable(String name) {
		Object result = null;

		try {
			// A new InitialContext is created on each call. Any naming failure returns null, which
			// getJNDIDestination maps to the default destination.
			Context initial = new InitialContext();
			Context environment = (Context) initial.lookup(ENV);
			result = environment.lookup(name);

		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("RMRateListenerC context variable not found: " + name);				
			}
		}
		return result;
	}

}
