/*
 * Descriptor event listener that records inserted and updated entities in the session's
 * modification list through NotificationCommitEventAdapterC.registerModifiedEntity, so that the
 * commit adapter can notify their observers once the unit of work has committed.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

public class NotificationChangeEventAdapterC extends DescriptorEventAdapter {
    protected Log log = LogFactory.getLog(getClass());

   /**
    * Add new objects to this modification tracking.
    */
    public void postInsert(DescriptorEvent event) {
        EntityC newVersion = (EntityC) event.getObject();
        NotificationCommitEventAdapterC.registerModifiedEntity(event, newVersion);        
    }

   /**
    * Add modified objects to this modification tracking
    */
    public void postUpdate(DescriptorEvent event) {
        EntityC newVersion = (EntityC) event.getObject();
        EntityC oldVersion = (EntityC) event.getOriginalObject();
        // An entity with no modification time is always registered; otherwise it is registered
        // only when its time differs from the original object's, so an update that leaves that
        // time unchanged produces no notification.
        if (newVersion.getModifiedJavaDateTime() == null) {
            NotificationCommitEventAdapterC.registerModifiedEntity(event, newVersion);
        }
        else {
            if (!newVersion.getModifiedJavaDateTime().equals(oldVersion.getModifiedJavaDateTime())) {
                NotificationCommitEventAdapterC.registerModifiedEntity(event, newVersion);
            }
        }
    }
}
