package com.galtaren.persistence;

/**
 *
 * Notification Manager
 *
 */
public interface NotificationManager extends Runnable {

   /**
    * Adds the specified observer to be notified of changes from the specified
    * entity.
    *
    * @param anEntity  a persistent entity
    * @param anObserver an observer to get a notification whenever changes are made.
    */
    void addUpdateObserver(Entity anEntity, EntityObserver anObserver);

   /**
    * Removes the specified observer from the notifications of changes from the
    * specified entity.
    *
    * @param anEntity  a persistent entity
    * @param anObserver the observer to remove
    */
    void removeUpdateObserver(Entity anEntity, EntityObserver anObserver);

   /**
    * This will fire event notifications for the specified objects. This is a
    * manual update.
    *
    * @param anEntity  a persistent entity
    */
    void notifyUpdateObservers(Entity anEntity);

}
