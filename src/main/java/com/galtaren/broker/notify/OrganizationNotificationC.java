/*
 * Queues organization function changes on the current transaction and replays them to observers
 * when onCommit receives the recorded properties. Each add, remove or update call stores the
 * function's id and an event name under class-name keys, with this class's runtime name as the
 * functor. On commit the event selects the path: ADD and UPDATE load the
 * BrokerOrganizationFunction by id through the query service, while REMOVE passes the id alone.
 * Each observer call is isolated, so its exception is only logged.
 */
package com.galtaren.broker.notify;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrganizationNotificationC implements RemoteTransactionNotification, OrganizationNotification {
    protected Log log = LogFactory.getLog(getClass());
    /**
     * notifyRemote stores these names as strings, and valueOf in onCommit turns them back into
     * constants.
     */
    private static enum Event { ADD, REMOVE, UPDATE }
    /**
     * One list for the whole class, not per instance. The notify methods iterate a snapshot, so
     * concurrent registration does not disturb a running notification.
     */
    private static final CopyOnWriteArrayList<OrganizationObserver> observers = new CopyOnWriteArrayList<OrganizationObserver>();

    /**
     * Returns true only when a non-null observer, not already present by equals, is added.
     */
    public boolean addObserver(OrganizationObserver observer) {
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
     * Returns true only when a non-null observer equal to a registered one is removed.
     */
    public boolean removeObserver(OrganizationObserver observer) {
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
     * Deferred: this only records the change on the current transaction.
     */
    public void addOrganization(BrokerOrganizationFunction function) {
        notifyRemote(function.getObjectId(), Event.ADD);
    }

    public void removeOrganization(long id) {
        notifyRemote(id, Event.REMOVE);
    }

    public void updateOrganization(BrokerOrganizationFunction function) {
        notifyRemote(function.getObjectId(), Event.UPDATE);
    }

    /**
     * Removing id 7, for example, records the BrokerOrganizationFunction class name mapped to "7"
     * and the nested Event class name mapped to "REMOVE".
     */
    private void notifyRemote(long id, Event event) {
        HashMap<String, String> props = new HashMap<String, String>(2);
        props.put(BrokerOrganizationFunction.class.getName(), String.valueOf(id));
        props.put(Event.class.getName(), event.name());
        String functor = getClass().getName();
        // The functor and properties are attached to whichever transaction the session manager
        // reports as current.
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
        // A null or unknown event name, or an id that does not parse as a long, throws here before
        // the try, so no observer runs and the exception leaves onCommit.
        String eventName = (String)props.get(Event.class.getName());
        Event event = Event.valueOf(eventName);
        String idString = (String) props.get(BrokerOrganizationFunction.class.getName());
        long id = Long.valueOf(idString);
        // The catch covers only the lookup exception from findFunction; the REMOVE path never
        // raises it.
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
            log.error("Unable to find organization " + id, e);
        }
    }

    /**
     * The lookup happens once up front, and if it throws no observer runs. Inside the loop, each
     * observer's exception is logged with the event, id and function, and then the next observer
     * is called.
     */
    private void notifyAdd(long id) throws IdcNoSuchObjectException {
        BrokerOrganizationFunction function = findFunction(id);
        for (OrganizationObserver observer : observers) {
            try {
                debug(Event.ADD, id, function, observer);
                observer.addOrganization(function);
            }
            catch (Exception e) {
                info(Event.ADD, id, function, observer, e);
            }
        }
    }

    private void notifyRemove(long id) {
        for (OrganizationObserver observer : observers) {
            try {
                debug(Event.REMOVE, id, null, observer);
                observer.removeOrganization(id);
            }
            catch (Exception e) {
                info(Event.REMOVE, id, null, observer, e);
            }
        }
    }

    /**
     * Same shape as notifyAdd, but calls updateOrganization.
     */
    private void notifyUpdate(long id) throws IdcNoSuchObjectException {
        BrokerOrganizationFunction function = findFunction(id);
        for (OrganizationObserver observer : observers) {
            try {
                debug(Event.UPDATE, id, function, observer);
                observer.updateOrganization(function);
            }
            catch (Exception e) {
                info(Event.UPDATE, id, function, observer, e);
            }
        }
    }

    private BrokerOrganizationFunction findFunction(long id) throws IdcNoSuchObjectException {
        return (BrokerOrganizationFunction) QueryFactory.getQueryService().find(BrokerOrganizationFunction.class, id);
    }

    /**
     * The message is built only when debug is enabled, so the per-observer trace costs nothing
     * otherwise.
     */
    private void debug(Event event, long id, BrokerOrganizationFunction function, OrganizationObserver observer) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append("{ event = ").append(event);
            sb.append(", id = ").append(id);
            sb.append(", function = ").append(function);
            sb.append(", observer = ").append(observer);
            sb.append(" }");
            log.debug(sb.toString());
        }
    }

    /**
     * Logs on every call, at info rather than error, passing the throwable.
     */
    private void info(Event event, long id, BrokerOrganizationFunction function, OrganizationObserver observer, Throwable th) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(this).append("{ event = ").append(event);
        sb.append(", id = ").append(id);
        sb.append(", function = ").append(function);
        sb.append(", observer = ").append(observer);
        sb.append(" }");
        log.info(sb.toString(), th);
    }
}
