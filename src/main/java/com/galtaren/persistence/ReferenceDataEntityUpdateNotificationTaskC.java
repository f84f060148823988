package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationMBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Task representing the reference data update notification. This class runs in a separate thread that wakes up
 * on a periodic basis to publish information about entities that get updated to the registered handlers.
 */
public class ReferenceDataEntityUpdateNotificationTaskC implements Runnable {

    /**
     * Shared by every instance of this task. Entities are drained in batches, so adding the same
     * entity several times within one interval reaches the handlers once per batch.
     */
    static final Queue<Entity> modifiedEntityQueue = new ConcurrentLinkedQueue<Entity>();
    private static Log log = LogFactory.getLog(ReferenceDataEntityUpdateNotificationTaskC.class);
    private static EntityServiceConfigurationMBean entityServiceMBean =
            EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();

    private volatile boolean stopped = false;

    /**
     * Handlers to be notified of an entity update.
     */
    private List<EntityUpdateHandler> entityUpdateHandlers = new ArrayList<EntityUpdateHandler>();

    /**
     * Registers a handler to be notified of updates to entities.
     *
     * @param aHandler The handler that should be added.
     */
    public void addEntityUpdateHandler(EntityUpdateHandler aHandler) {
        synchronized(entityUpdateHandlers) {
            entityUpdateHandlers.add(aHandler);
        }
    }

    /**
     * Adds an entity to be notified up to given set of handlers.
     *
     * @param entity The entity to be added.
     */
    public void addEntity(Entity entity) {
        // When the feature is disabled the entity is dropped, not deferred, so enabling it later
        // does not replay earlier updates.
        if(entityServiceMBean.isReferenceDataEntityUpdateEnabled()) {
            if(log.isDebugEnabled())
                log.debug("RDUT.addEntity : Adding entity=" + entity);
            // Adding under the queue monitor keeps it from landing between the emptiness check and
            // the wait in run. The add does not notify, so a sleeping run thread only picks it up
            // after the current wait interval ends.
            synchronized(modifiedEntityQueue) {
                ReferenceDataEntityUpdateNotificationTaskC.modifiedEntityQueue.add(entity);
            }
        }
    }

    /**
     * Wakes a thread waiting on the queue so it can observe the flag. The flag is set under the
     * queue monitor before the notify, so the woken loop sees it and exits.
     */
    public void stop() {
        synchronized (modifiedEntityQueue) {
            stopped = true;
            modifiedEntityQueue.notify();
        }
    }

    @Override
    public void run() {
        // Each pass either waits one interval or drains the queue, never both. A batch is
        // therefore delivered on the pass after the wait that preceded it.
        while(!stopped) {
            try {
                Set<Entity> modifiedEntities = null;
                long interval = getPeriodicInterval();
                synchronized(modifiedEntityQueue) {
                    if(modifiedEntityQueue.size() == 0 && !stopped) {
                        try {
                            // An interrupt or a notify only ends the wait early, and the loop
                            // re-evaluates stopped. With interval 0, Object.wait blocks until
                            // notified.
                            modifiedEntityQueue.wait(interval);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                    else {
                        // The set drops duplicates within a batch, assuming Entity equality is
                        // meaningful; 20 is only the initial capacity.
                        modifiedEntities = new HashSet<Entity>(20);
                        while(!modifiedEntityQueue.isEmpty()) {
                            Entity entity = modifiedEntityQueue.poll();
                            // The emptiness check and the poll happen under the same monitor as
                            // addEntity, so null is not expected here; the check is defensive.
                            if (entity != null) {
                                modifiedEntities.add(entity);
                            }
                        }
                    }
                }
                // Called outside the queue monitor so that slow handlers do not block addEntity
                // callers. It is given null when the pass only waited.
                notifyHandler(modifiedEntities, interval);
            } catch(Throwable e) {
                log.warn("RDUT.run : Exception: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Notifies the handlers who are registered to be notified of an update to an entity.
     *
     * @param entities The entities that have just been updated.
     * @param interval The update interval
     */
    private void notifyHandler(Collection<Entity> entities, long interval) {
        try {
            if(entities != null && !entities.isEmpty()) {
                // Handler registration blocks while a batch is delivered. Every handler gets the
                // same set instance. A handler that throws stops delivery to the remaining
                // handlers for that batch.
                synchronized(entityUpdateHandlers) {
                    if(!entityUpdateHandlers.isEmpty()) {
                        long t0 = System.currentTimeMillis();
                        for(EntityUpdateHandler handler : entityUpdateHandlers) {
                            handler.handleUpdate(entities);
                        }
                        log.info(new StringBuilder(200).append("RDUT.notifyHandler : notifications done for entities=")
                                .append(entities).append(",interval=").append(interval).append(",Time taken=")
                                .append(System.currentTimeMillis() - t0).toString());
                    }
                }
            }
        } catch (Exception e) {
            log.warn("RDUT.notifyHandler : Exception updating the entities="
                + entities, e);
        }
    }

    /**
     * Gets the periodic interval to wait for in order to release the next set of entity updates. This method takes
     * into account factors like static seed period (see
     * {@link EntityServiceConfigurationMBean#getReferenceDataUpdateNotificationPeriod()} and random interval to include
     * a new randomization factor to stagger the updates.
     *
     * @return The period wait interval
     */
    private long getPeriodicInterval() {
        // Example: a period of 5000 with randomizing on and a seed period of 2000 yields a value
        // in [5000, 7000).
        long interval = entityServiceMBean.getReferenceDataUpdateNotificationPeriod();
        if(entityServiceMBean.isReferenceDataPeriodicUpdateNotificationRandomizeEnabled()) {
            interval = interval
                + (long) (entityServiceMBean.getReferenceDataPeriodicUpdateNotificationRandomSeedPeriod() * Math
                    .random());
        }
        return interval;
    }
}
