package com.galtaren.broker.notify;

import com.galtaren.persistence.Entity;

/**
 * Holds an entity update event waiting to be forwarded to entity observers.
 *
 */
public class UpdateNotificationC {
    /**
     * Entity to forward; when null, notify does nothing.
     */
    public Entity entity;
    /**
     * Optional action; when null, the single-argument notifyUpdate overload is used instead.
     */
    public Action action;

    public UpdateNotificationC(Entity entity, Action action) {
        this.entity = entity;
        this.action = action;
    }

    /**
     * Forwards an entity update notification to NotificationObserver
     * @param observer Interface to be notified
     */
    public void notify(NotificationObserver observer) {
        // A notification without an entity is dropped silently, so the observer is never called
        // with null.
        if (entity == null) {
            return;
        }
        // Picks the observer overload by whether an action was supplied.
        if (action == null) {
            observer.notifyUpdate(entity);
        } else {
            observer.notifyUpdate(entity, action);
        }
    }
}
