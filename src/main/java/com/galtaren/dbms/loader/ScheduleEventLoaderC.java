package com.galtaren.dbms.loader;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.rule.RuleSet;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * The ScheduleEventLoaderC class loads schedule events to the Integral db from files.
 */
public class ScheduleEventLoaderC extends FileLoaderC implements DataLoader {

	/** The NAME. */
	public final static String NAME = "Integral5 Schedule Event Loader";

	/** The Constant OWNER_CLASS_KEY. */
	public final static String OWNER_CLASS_KEY = "OwnerClass";

	/** The Constant OWNER_NAMESPACE_KEY. */
	public final static String OWNER_NAMESPACE_KEY = "OwnerNamespace";

	/** The Constant OWNER_SHORTNAME_KEY. */
	public final static String OWNER_SHORTNAME_KEY = "OwnerShortName";

	/** The Constant RULESET_NAMESPACE_KEY. */
	public final static String RULESET_NAMESPACE_KEY = "RuleSetNamespace";

	/** The Constant RULESET_SHORTNAME_KEY. */
	public final static String RULESET_SHORTNAME_KEY = "RuleSetShortName";

	/** The Constant FUNCTOR_CLASS_KEY. */
	public final static String FUNCTOR_CLASS_KEY = "FunctorClass";

	/** The Constant EVENT_TIME_KEY. */
	public final static String EVENT_TIME_KEY = "EventTime";

	/** The Constant PERIOD_KEY. */
	public final static String PERIOD_KEY = "Period";

	/** The events. */
	HashMap events;

	/**
	 * Instantiates a new schedule event loader c.
	 */
	public ScheduleEventLoaderC() {
		super(NAME);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.system.io.DataLoader#load()
	 */
	public boolean load(String aFileName) {
		boolean passed = true;

		// start database transaction
		startTransaction();

		// load the namespaces that owner and rule set lookups name
		passed &= loadNamespaces();

		// load existing existing events
		passed &= loadScheduleEvents();

		// load new list of Events
		passed &= loadScheduleEvents4_0(aFileName);

		// end transaction
		endTransaction(passed);

		return passed;
	}

	/**
	 * Load schedule events.
	 * 
	 * @return true, if successful
	 */
	protected boolean loadScheduleEvents() {
		events = new HashMap();

		ExpressionBuilder eb = new ExpressionBuilder();
		// Only events with status 'A' are cached, so an entry whose name matches a non-active
		// event creates a new event.
		Expression expr = eb.get("status").equal('A');

		// read all existing active objects from the database
		Vector objs = getTransaction().readAllObjects(ScheduleEvent.class, expr);
		for (int i = 0; i < objs.size(); i++) {
			ScheduleEvent ne = (ScheduleEvent) objs.elementAt(i);
			// Events are keyed by the event name held in their parameters, which is the file's
			// ShortName.
			events.put(ne.getScheduleEventParameters().getEventName(), ne);
		}
		return true;
	}

	/**
	 * Loads the Events and the associated functors.
	 * 
	 * @param props
	 *            the props
	 * @return the object
	 */
	public Object loadScheduleEvent(HashMap props) {
		ScheduleEvent event = null;
		String shortName = (String) props.get("ShortName");
		String ownerClass = (String) props.get(OWNER_CLASS_KEY);
		String ownerNamespace = (String) props.get(OWNER_NAMESPACE_KEY);
		String ownerShortName = (String) props.get(OWNER_SHORTNAME_KEY);
		String ruleSetNamespace = (String) props.get(RULESET_NAMESPACE_KEY);
		String ruleSetShortName = (String) props.get(RULESET_SHORTNAME_KEY);
		String functorClassName = (String) props.get(FUNCTOR_CLASS_KEY);
		String eventTime = (String) props.get(EVENT_TIME_KEY);
		String period = (String) props.get(PERIOD_KEY);

		try {
			if (shortName != null) {

				// The owner and the rule set are looked up first, so a failed lookup registers no
				// event. A row without an owner class gives an event without an owner.
				Entity owner = (ownerClass != null && ownerClass.length() > 0) ?
						getEntity(ownerClass, ownerNamespace, ownerShortName) : null;
				RuleSet rs = (ruleSetShortName != null && ruleSetShortName.length() > 0) ?
						getRuleSet(ruleSetNamespace, ruleSetShortName) : null;

				// look up the existing events
				event = (ScheduleEvent) events.get(shortName);
				if (event == null) {

					// add new event if its not already in database
					event = ScheduleFactory.newScheduleEvent();
					event = (ScheduleEvent) getTransaction().registerObject(event);
					log.debug("\tadding new schedule event " + shortName);

					// create the parameters holding the event name
					ScheduleEventParameters sParams = ScheduleFactory.newScheduleEventParameters();
					sParams.setEventName(shortName);
					event.setScheduleEventParameters(sParams);

				} else {

					// update the existing event
					log.debug("\tupdating existing schedule event " + shortName);
					// A cached event is registered again so that the changes below are tracked by
					// this transaction.
					event = (ScheduleEvent) getTransaction().registerObject(event);
				}

				events.put(shortName, event);

				setEntityAttributes(event, props);

				// link to the owner entity
				event.setScheduleEventOwner(owner);
				log.debug("schedule event owner = " + event.getScheduleEventOwner());

				// set rule set for this event
				if (ruleSetShortName != null && ruleSetShortName.length() > 0) {
					event.getScheduleEventParameters().setRuleSet(rs);
				}

				// load functors
				if (functorClassName != null && functorClassName.length() > 0) {
					Class clz = Class.forName(functorClassName);
					event.getScheduleEventParameters().setScheduleFunctor(clz);
				}

				// set event time
				if (eventTime != null && eventTime.length() > 0) {
					IdcDateTime tm = null;
					try {
						StringTokenizer tok = new StringTokenizer(eventTime, ":");

						int HH = 0;
						int mm = 0;
						int ss = 0;

						// EventTime must be exactly HH:mm:ss; a missing part throws
						// NoSuchElementException. For example, 09:30:15 gives 15 + 30*60 + 9*3600
						// = 34215 seconds.
						while (tok.hasMoreTokens()) {
							HH = Integer.parseInt(tok.nextToken());
							mm = Integer.parseInt(tok.nextToken());
							ss = Integer.parseInt(tok.nextToken());
						}

						int totalSecsForTheDay = ss + mm * 60 + HH * 60 * 60;

						// The time is added as seconds on top of the current date, so the stored
						// event time depends on the day the loader runs.
						tm = DateTimeFactory.newDate().toIdcDateTime();
						event.getScheduleEventParameters().setEventTime(tm.addSeconds(totalSecsForTheDay));
					} catch (NumberFormatException e) {
						log("unrecognized event time - HH:mm:ss has to be numbers");
					} catch (NoSuchElementException ne) {
						logError("Incorrect datetime specification, check to see if the datetime patter is HH:mm:ss", ne);
					} catch (Exception e) {
						log("\tunrecognized event time - use time pattern HH:mm:ss" );
					}
				}

				if (period != null && period.length() > 0) {
					// A non-numeric Period throws and makes the whole entry fail, unlike a bad
					// EventTime.
					int tp = Integer.parseInt(period);
					event.getScheduleEventParameters().setPeriod(tp);
				}
			}
		} catch (Exception e) {
			logError("ScheduleEventLoaderC: error loading schedule event", e);
			event = null;
		}
		return event;
	}

	/**
	 * Gets the entity.
	 * 
	 * @param className
	 *            the class name
	 * @param namespace
	 *            the namespace
	 * @param name
	 *            the name
	 * @return the entity
	 */
	private Entity getEntity(String className, String namespace, String name) {
		Entity result = null;
		try {
			// Any failure here, including an unknown class name, is logged and rethrown.
			Class refClass = Class.forName(className);
			Namespace ns = null;

			if (namespace != null) {
				log("trying to get namespace " + namespace);
				// A namespace name that is not in the namespaces map falls back to a lookup by
				// short name alone.
				ns = (Namespace) namespaces.get(namespace);
			}

			ExpressionBuilder ebR = new ExpressionBuilder();
			Expression exprR = ebR.get("shortName").equal(name);

			if (ns != null) {
				Expression exprN = ebR.get("namespace").equal(ns);
				Expression exprC = exprR.and(exprN);
				result = (Entity) getTransaction().readObject(refClass, exprC);
			} else {
				result = (Entity) getTransaction().readObject(refClass, exprR);
			}
			log.debug("\t\tfound entity " + result);
		} catch (Exception e) {
			logError("ScheduleEventLoaderC: error looking up entity " + className + " " + name, e);
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * Gets the rule set.
	 * 
	 * @param namespace
	 *            the namespace
	 * @param name
	 *            the name
	 * @return the rule set
	 */
	private RuleSet getRuleSet(String namespace, String name) {
		return (RuleSet) getEntity("com.galtaren.rule.RuleSet", namespace, name);
	}

	/**
	 * Load schedule events.
	 * 
	 * @param aFileName
	 *            the a file name
	 * @return true, if successful
	 */
	public boolean loadScheduleEvents4_0(String aFileName) {
		return loadNewObjects("ScheduleEvent", aFileName, "loadScheduleEvent");
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the args
	 */
	public static void main(String[] args) {
		ScheduleEventLoaderC loader = new ScheduleEventLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading schedule events", e);
		}
	}
}
