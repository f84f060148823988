/*
 * Dispatches entity add, remove and update events to observers registered per entity class. Each
 * observer is held only through a weak reference in a copy-on-write list for its class, so the
 * handler does not keep observers alive. Dispatch scans every registered class and notifies each
 * live observer whose registered class is the entity's class or a supertype of it, pruning cleared
 * references as it goes. An exception from one observer is logged at info and the rest still run.
 */
package com.galtaren.broker.notify;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationHandlerC implements NotificationHandler {
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Used only to label log messages here.
     */
    private static enum Event { ADD, REMOVE, UPDATE }
    
    /** 
     * a map of classes to observers.  the observers are wrapped in weak references.
     * the references are stored in a copy-on-write list.
     */
    @SuppressWarnings("unchecked")
    private final ConcurrentMap<Class<? extends Entity>, List<WeakReference<NotificationObserver>>> 
        referenceMap = new ConcurrentHashMap<Class<? extends Entity>, List<WeakReference<NotificationObserver>>>();

    /**
     * putIfAbsent followed by a second get means that, when two threads create a list for the same
     * class at once, both add to the one list the map kept.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> boolean addObserver(Class<T> clazz, NotificationObserver<T> observer) {
        List<WeakReference<NotificationObserver>> references = referenceMap.get(clazz);
        if (references == null) {
            references = new CopyOnWriteArrayList<WeakReference<NotificationObserver>>();
            referenceMap.putIfAbsent(clazz, references);
            references = referenceMap.get(clazz);
        }
        // add if not already a member 
        for (WeakReference<NotificationObserver> reference : references) {
            // Compares by identity, not equals; a reference whose observer was collected never
            // matches.
            if (reference.get() == observer) {
                return false;
            }
        }
        // Only a weak reference is held, so the caller must keep its own strong reference or the
        // observer is dropped silently once collected.
        return references.add(new WeakReference(observer));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> boolean removeObserver(Class<T> clazz, NotificationObserver<T> anObserver) {
        List<WeakReference<NotificationObserver>> references = referenceMap.get(clazz);
        if (references != null) {
            for (WeakReference<NotificationObserver> reference : references) {
                NotificationObserver observer = reference.get();
                if (observer == null) {
                    references.remove(reference);
                    continue;
                }
                if (observer == anObserver) {
                    return references.remove(reference);
                }
            }
        }
        return false;
    }

    /**
     * Matching uses isAssignableFrom: an observer registered for Entity receives every entity, and
     * one registered for a superclass also receives its subclasses. An observer registered under
     * two matching classes is called once for each.
     */
    public void notifyAdd(Entity entity) {
        Event event = Event.ADD;
        debug(event, entity);
        Class clazz = entity.getClass();
        for (Map.Entry<Class<? extends Entity>, List<WeakReference<NotificationObserver>>> entry : referenceMap.entrySet()) {
            if (entry.getKey().isAssignableFrom(clazz)) {
                List<WeakReference<NotificationObserver>> references = entry.getValue();
                if (references != null) {
                    for (WeakReference<NotificationObserver> reference : references) {
                        NotificationObserver observer = reference.get();
                        if (observer == null) {
                            references.remove(reference);
                            continue;
                        }
                        try {
                            debug(event, entity, observer);
                            observer.notifyAdd(entity);
                        } catch (Exception e) {
                            info(event, entity, observer, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches against the supplied class rather than an entity's runtime class, and passes the
     * class and id to each observer unchanged.
     */
    public void notifyRemove(Class clazz, long id) {
        Event event = Event.REMOVE;
        debug(event, Long.valueOf(id));
        for (Map.Entry<Class<? extends Entity>, List<WeakReference<NotificationObserver>>> entry : referenceMap.entrySet()) {
            if (entry.getKey().isAssignableFrom(clazz)) {
                List<WeakReference<NotificationObserver>> references = entry.getValue();
                if (references != null) {
                    for (WeakReference<NotificationObserver> reference : references) {
                        NotificationObserver observer = reference.get();
                        if (observer == null) {
                            references.remove(reference);
                            continue;
                        }
                        try {
                            debug(event, Long.valueOf(id), observer);
                            observer.notifyRemove(clazz, id);
                        } catch (Exception e) {
                            info(event, id, observer, e);
                        }
                    }
                }
            }
        }
    }

    public void notifyUpdate(Entity entity) {
        // A null action selects the one-argument notifyUpdate on each observer.
        notifyUpdate(entity, null);
    }

    public void notifyUpdate(Entity entity, Action action) {
        Event event = Event.UPDATE;
        debug(event, entity);
        Class clazz = entity.getClass();
        for (Map.Entry<Class<? extends Entity>, List<WeakReference<NotificationObserver>>> entry : referenceMap.entrySet()) {
            if (entry.getKey().isAssignableFrom(clazz)) {
                List<WeakReference<NotificationObserver>> references = entry.getValue();
                if (references != null) {
                    for (WeakReference<NotificationObserver> reference : references) {
                        NotificationObserver observer = reference.get();
                        if (observer == null) {
                            references.remove(reference);
                            continue;
                        }
                        try {
                            debug(event, entity, observer);
                            // Observers get the two-argument form only when an action was
                            // supplied.
                            if (null == action) {
                                observer.notifyUpdate(entity);
                            } else {
                                observer.notifyUpdate(entity, action);
                            }
                        } catch (Exception e) {
                            info(event, entity, observer, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * One overload traces the event as a whole and the other each observer call; both build text
     * only when debug is on.
     */
    private void debug(Event event, Object object) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append("{ event = ").append(event);
            sb.append(", object = ").append(object);
            sb.append(" }");
            log.debug(sb.toString());
        }
    }

    private void debug(Event event, Object object, NotificationObserver observer) {
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append("{ event = ").append(event);
            sb.append(", object = ").append(object);
            sb.append(", observer = ").append(observer);
            sb.append(" }");
            log.debug(sb.toString());
        }
    }

    /**
     * Always logs, whatever the level, with the throwable attached.
     */
    private void info(Event event, Object object, NotificationObserver observer, Throwable th) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(this).append("{ event = ").append(event);
        sb.append(", object = ").append(object);
        sb.append(", observer = ").append(observer);
        sb.append(" }");
        log.info(sb.toString(), th);
    }
}
