/*
 * Registers entity observers per entity class and, being an Entity observer itself, receives the
 * events it spreads to them.
 */
package com.galtaren.broker.notify;

import com.galtaren.persistence.Entity;

public interface NotificationHandler extends NotificationObserver<Entity> {
    public <T extends Entity> boolean addObserver(Class<T> clazz, NotificationObserver<T> observer);
    public <T extends Entity> boolean removeObserver(Class<T> clazz, NotificationObserver<T> observer);
}
