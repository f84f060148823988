/*
 * Defers configuration change notices until a transaction commits, then passes them to registered
 * observers. The add, remove and update calls only record the configuration id and an event name
 * as string properties on the current transaction, with this class's runtime name as the functor.
 * onCommit reads those two properties back, loads the configuration through the query service for
 * ADD and UPDATE, and calls every observer in the static list. A failure in one observer is logged
 * and does not stop the others.
 */
package com.galtaren.broker.notify;

import com.galtaren.broker.model.Configuration;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationNotificationC implements RemoteTransactionNotification, ConfigurationNotification {
    protected Log log = LogFactory.getLog(getClass());
    /**
     * The constant names are written into the transaction properties and parsed back with valueOf
     * in onCommit, so both sides must use the same names.
     */
    private static enum Event { ADD, REMOVE, UPDATE }
    /**
     * Static, so every instance shares one observer list. Copy-on-write lets the notify loops
     * iterate a snapshot while observers are added or removed concurrently.
     */
    private static final CopyOnWriteArrayList<ConfigurationObserver> observers = new CopyOnWriteArrayList<ConfigurationObserver>();

    /**
     * A null observer is ignored and yields false; addIfAbsent compares with equals, so an equal
     * observer registered twice also gets false.
     */
    public boolean addObserver(ConfigurationObserver observer) {
        boolean isAdded = false;
        if (observer != null) {
            isAdded = observers.addIfAbsent(observer);
        }
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".addObserver ");
            sb.append("{ isAdded = ").append(isAdded);
            sb.append(", observer = ").append(observer);
            sb.append(", observers = ").append(observers);
            sb.append(" }");
            log.debug(sb.toString());
        }
        return isAdded;
    }

    /**
     * Removal matches by equals and returns false for null or for an observer that was never
     * registered.
     */
    public boolean removeObserver(ConfigurationObserver observer) {
        boolean isRemoved = false;
        if (observer != null) {
            isRemoved = observers.remove(observer);
        }
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".removeObserver ");
            sb.append("{ isRemoved = ").append(isRemoved);
            sb.append(", observer = ").append(observer);
            sb.append(", observers = ").append(observers);
            sb.append(" }");
            log.debug(sb.toString());
        }
        return isRemoved;
    }

    /**
     * Observers hear nothing yet; they are called only when onCommit later runs with the recorded
     * properties.
     */
    public void addConfiguration(Configuration configuration) {
        notifyRemote(configuration.getObjectId(), Event.ADD);
    }

    /**
     * Only the id is recorded, and notifyRemove never loads the configuration, so observers
     * receive the bare id.
     */
    public void removeConfiguration(long id) {
        notifyRemote(id, Event.REMOVE);
    }

    public void updateConfiguration(Configuration configuration) {
        notifyRemote(configuration.getObjectId(), Event.UPDATE);
    }

    /**
     * For id 42 and ADD, the map holds the Configuration class name mapped to "42" and the nested
     * Event class name, ending in $Event, mapped to "ADD".
     */
    private void notifyRemote(long id, Event event) {
        HashMap<String, String> props = new HashMap<String, String>(2);
        props.put(Configuration.class.getName(), String.valueOf(id));
        props.put(Event.class.getName(), event.name());
        String functor = getClass().getName();
        // The notice is attached to whichever transaction the session manager reports as current.
        IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        tx.addRemoteFunctor(functor, props);
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(32);
            sb.append(this).append(".onUpdate ");
            sb.append("{ id = ").append(id);
            sb.append(", event = ").append(event);
            sb.append(", props = ").append(props);
            sb.append(", functor = ").append(functor);
            sb.append(", tx = ").append(tx);
            sb.append(" }");
            log.debug(sb.toString());
        }
    }

    @SuppressWarnings("unchecked")
    public void onCommit(HashMap props) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(32);
            sb.append(this).append(".onCommit: ").append(props);
            log.debug(sb.toString());
        }
        // These parses sit outside the try: a missing or unknown event name makes valueOf throw,
        // and a missing or non-numeric id makes Long.valueOf throw, so the exception leaves
        // onCommit.
        String eventName = (String)props.get(Event.class.getName());
        Event event = Event.valueOf(eventName);
        String idString = (String) props.get(Configuration.class.getName());
        long id = Long.valueOf(idString);
        // Only a failed lookup for ADD or UPDATE is caught here; it is logged and no observer is
        // called for that event.
        try {
            switch (event) {
                case ADD:
                    notifyAdd(id);
                    break;
                case REMOVE:
                    notifyRemove(id);
                    break;
                case UPDATE:
                    notifyUpdate(id);
                    break;
                default:
                    log.error("Unexpected event" + event);
                    break;
            }
        }
        catch (IdcNoSuchObjectException e) {
            log.error("Unable to find configuration " + id, e);
        }
    }

    /**
     * The configuration is loaded once before the loop, so every observer gets the same object,
     * and if the lookup throws none is called. An observer's exception is logged at info and the
     * loop moves on.
     */
    private void notifyAdd(long id) throws IdcNoSuchObjectException {
        Configuration configuration = findConfiguration(id);
        for (ConfigurationObserver observer : observers) {
            try {
                debug(Event.ADD, id, configuration, observer);
                observer.addConfiguration(configuration);
            }
            catch (Exception e) {
                info(Event.ADD, id, configuration, observer, e);
            }
        }
    }

    private void notifyRemove(long id) {
        for (ConfigurationObserver observer : observers) {
            try {
                debug(Event.REMOVE, id, null, observer);
                observer.removeConfiguration(id);
            }
            catch (Exception e) {
                info(Event.REMOVE, id, null, observer, e);
            }
        }
    }

    private void notifyUpdate(long id) throws IdcNoSuchObjectException {
        Configuration configuration = findConfiguration(id);
        for (ConfigurationObserver observer : observers) {
            try {
                debug(Event.UPDATE, id, configuration, observer);
                observer.updateConfiguration(configuration);
            }
            catch (Exception e) {
                info(Event.UPDATE, id, configuration, observer, e);
            }
        }
    }

    private Configuration findConfiguration(long id) throws IdcNoSuchObjectException {
        return (Configuration) QueryFactory.getQueryService().find(Configuration.class, id);
    }

    private void debug(Event event, long id, Configuration configuration, ConfigurationObserver observer) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append("{ event = ").append(event);
            sb.append(", id = ").append(id);
            sb.append(", configuration = ").append(configuration);
            sb.append(", observer = ").append(observer);
            sb.append(" }");
            log.debug(sb.toString());
        }
    }

    /**
     * Unlike debug, this always builds and logs the message, at info level with the throwable
     * attached.
     */
    private void info(Event event, long id, Configuration configuration, ConfigurationObserver observer, Throwable th) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(this).append("{ event = ").append(event);
        sb.append(", id = ").append(id);
        sb.append(", configuration = ").append(configuration);
        sb.append(", observer = ").append(observer);
        sb.append(" }");
        log.info(sb.toString(), th);
    }
}
