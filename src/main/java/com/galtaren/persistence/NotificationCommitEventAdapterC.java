/*
 * Session listener that, after a unit of work commits, reads the entity list kept under
 * MODIFICATION_KEY in the session properties and passes each entity to the notification manager's
 * notifyUpdateObservers. Descriptor listeners fill that list through registerModifiedEntity during
 * the commit, so it must be populated before postCommitUnitOfWork runs. Timing is measured twice:
 * by an optional stop watch when timing is enabled for this class, and by wall clock, which logs a
 * warning for slow commits.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.StopWatchC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;

/**
 *
 * Notification Commit Event Adapter
 *
 */
public class NotificationCommitEventAdapterC extends SessionEventAdapter {
    protected Log log = LogFactory.getLog(getClass());

    public static final String MODIFICATION_KEY = "IDC_MODIFICATIONSET";

   /**
    * Notify the update observers of all entities modified in the committed unit of work.
    */
    public void postCommitUnitOfWork(SessionEvent event) {
        long dt = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("NotificationCommitEventAdapterC: notifying entity observers after commit.");
        }

        StopWatchC stopWatch = null;
        if (LogFactory.isTimingEnabled(getClass())) {
            stopWatch = LogFactory.getStopWatch(this.getClass(), "NotificationCommitEventAdapterC.postCommitUnitOfWork");
        }
        // An exception from any entity, such as a failing lookup or a non-Entity element, is
        // logged as a warning and ends the loop, so later entities in the list get no
        // notification; the timing code below still runs.
        try {
            List modObjects = (List) event.getSession().getProperty(MODIFICATION_KEY);
            if (modObjects != null) {
                for (Iterator it = modObjects.iterator(); it.hasNext();) {
                    Entity entity = (Entity) it.next();
                    PersistenceFactory.getNotificationManager().notifyUpdateObservers(entity);
                }
            }
        } catch (Exception e) {
            log.warn("NotificationEventAdapterC: error when notifying update observers during commit", e);
        }
        if (stopWatch != null) {
          stopWatch.stopAndLog();
        }
        dt = System.currentTimeMillis() - dt;
        // For example, a commit taking 750 ms logs "Time taken=750", while one of 500 ms or less
        // logs nothing.
        if (dt > 500) {
            log.warn("NotificationCommitEventAdapterC.postCommitUnitOfWork.INFO : Time taken=" + dt);
        }
    }


    /**
     * Helper method to register a changed entity with this notification change adapter.
     *
     * @param event   the descriptor event
     * @param anEntity the changed entity
     */
    public static void registerModifiedEntity(DescriptorEvent event, Entity anEntity) {
       // The list is created and stored in the session on the first registration. Entities are
       // appended without a duplicate check, so an entity registered twice in one commit is
       // notified twice.
       List modObjects = (List) event.getSession().getProperty(MODIFICATION_KEY);
       if (modObjects == null) {
           modObjects = new ArrayList();
           event.getSession().setProperty(MODIFICATION_KEY, modObjects);
        }
      modObjects.add(anEntity);
    }
}
