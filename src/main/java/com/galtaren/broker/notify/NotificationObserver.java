/*
 * Receives entity add, update and remove events; an update may carry an Action, a removal only the
 * class and id.
 */
package com.galtaren.broker.notify;

import com.galtaren.persistence.Entity;

public interface NotificationObserver<T extends Entity> {
    public void notifyAdd(T entity);
    public void notifyRemove(Class clazz, long id);
    public void notifyUpdate(T entity);
    public void notifyUpdate(T entity, Action action);
}
