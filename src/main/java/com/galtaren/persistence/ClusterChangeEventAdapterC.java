/*
 * Collects inserted, updated and deleted objects into three lists after each write event. The
 * lists are kept as session properties named IDC_NEW_OBJECTS, IDC_MOD_OBJECTS and IDC_DEL_OBJECTS,
 * so other code holding the same session can read them later. Each list is created on the first
 * event of its kind and reused by later events on that session. An update is recorded only when
 * the modified timestamp differs between the new object and its original. Errors while recording
 * are logged as warnings and not rethrown, so the event handler does not throw them.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.sessions.Session;

/**
 * This event adapter of an entity will store the data in a collection
 * stored under a property in the session. This will allow other applications
 * that will be interested in the changes to fetch it.
 * 
 */
public class ClusterChangeEventAdapterC extends DescriptorEventAdapter
{
    protected Log log = LogFactory.getLog(getClass());
    @Override
    public void postInsert(DescriptorEvent event)
    {
        if(log.isDebugEnabled())
            log.debug("ClusterChangeEventAdapterC: adding new entity " + event.getObject());
       
        try
        {
            // The property is read as a raw ArrayList, and any other type stored under this name
            // makes the cast throw, which the catch below reports as a warning.
            ArrayList changes = (ArrayList)((Session)event.getSession()).getProperty("IDC_NEW_OBJECTS");
            if(changes == null)
            {
                changes = new ArrayList();
                ((Session)event.getSession()).setProperty("IDC_NEW_OBJECTS", changes);
            }
            changes.add(event.getObject());
        }
        catch(Exception e)
        {
            log.warn("ClusterChangeEventAdapterC: error when storing object in insertion list", e);
        }
    }

    @Override
    public void postUpdate(DescriptorEvent event)
    {
        // Avoid registering anything that wasn't changed (this condition happens
        // for registered objects).
        EntityC newVersion = (EntityC)event.getObject();
        // Both casts expect EntityC instances, and any other type throws ClassCastException here,
        // outside the try block.
        EntityC oldVersion = (EntityC)event.getOriginalObject();

        // Equal timestamps mean the object was registered but not changed, so it is left out of
        // the modification list.
        if(!newVersion.getModifiedJavaDateTime().equals(oldVersion.getModifiedJavaDateTime()))
        {
            if(log.isDebugEnabled())
                log.debug("ClusterChangeEventAdapterC: adding modified entity " + newVersion);
            
            try
            {
                ArrayList changes = (ArrayList)((Session)event.getSession()).getProperty("IDC_MOD_OBJECTS");
                if(changes == null)
                {
                    changes = new ArrayList();
                    ((Session)event.getSession()).setProperty("IDC_MOD_OBJECTS", changes);
                }
                changes.add(event.getObject());
            }
            catch(Exception e)
            {
                log.warn("ClusterChangeEventAdapterC: error when storing object in modification list", e);
            }
        }
        else
            if(log.isDebugEnabled())
                log.debug("ClusterChangeEventAdapterC: skipping registered entity " + newVersion);
    }

    @Override
    public void postDelete(DescriptorEvent event)
    {
        if(log.isDebugEnabled())
            log.debug("ClusterChangeEventAdapterC: adding deleted entity " + event.getObject());
       
        try
        {
            // Uses the same create-once-and-store steps as the insert and update lists, here under
            // the deletion property name.
            ArrayList changes = (ArrayList)((Session)event.getSession()).getProperty("IDC_DEL_OBJECTS");
            if(changes == null)
            {
                changes = new ArrayList();
                ((Session)event.getSession()).setProperty("IDC_DEL_OBJECTS", changes);
            }
            changes.add(event.getObject());
        }
        catch(Exception e)
        {
            log.warn("ClusterChangeEventAdapterC: error when storing object in deletion list", e);
        }
    }
}
