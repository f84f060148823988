/*
 * Pairs a required event with an optional object: every path that stores an event first passes it
 * through _validateEvent, which throws ManagementRuntimeException on null, while a null object is
 * accepted and only logged at debug level. Setters return the value they replace, and the
 * protected _set methods are the only places the fields are written, so subclasses overriding them
 * see every write.
 */
package com.galtaren.management;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.Serializable;

/**
 * JavaBean carrying a management event and an optional management object.
 *
 * @see com.galtaren.management.ManagementEvent
 * @see com.galtaren.management.ManagementObject
 */
public class ManagementMessage implements Serializable
{
    private ManagementEvent event;
    private ManagementObject object;

    protected static Log log =
        LogFactory.getLog("com.galtaren.management.ManagementMessage");

    /**
     * Leaves both fields null; being private, only this class can call it.
     */
    private ManagementMessage()
    {
        super();
    }

    public ManagementMessage(ManagementEvent mgmtEvent)
    {
        this(mgmtEvent, null);
    }

    public ManagementMessage(ManagementEvent mgmtEvent, ManagementObject mgmtObject)
    {
        // Both checks run before either field is written, so a null event throws out of the
        // constructor with nothing assigned.
        _validateEvent(mgmtEvent);
        _validateObject(mgmtObject);
        _setEvent(mgmtEvent);
        _setObject(mgmtObject);
    }

    public final ManagementEvent getEvent()
    {
        return event;
    }

    public final ManagementEvent resetEvent(ManagementEvent mgmtEvent)
    {
        // The old event is captured first; if validation throws, the message keeps its current
        // event unchanged.
        ManagementEvent oldEvent = event;
        _validateEvent(mgmtEvent);
        _setEvent(mgmtEvent);
        return oldEvent;
    }

    protected void _setEvent(ManagementEvent mgmtEvent)
    {
        event = mgmtEvent;
    }

    public void _validateEvent(ManagementEvent mgmtEvent)
    {
        if (mgmtEvent == null)
            throw new ManagementRuntimeException("ManagementManagement : Event is null.");
    }

    public final ManagementObject getObject()
    {
        return object;
    }

    public final ManagementObject setObject(ManagementObject mgmtObject)
    {
        ManagementObject oldObject = object;
        _validateObject(mgmtObject);
        _setObject(mgmtObject);
        return oldObject;
    }

    public final ManagementObject resetObject(ManagementObject mgmtObject)
    {
        // Identical to setObject, including the returned previous object.
        return setObject(mgmtObject);
    }

    protected void _setObject(ManagementObject mgmtObject)
    {
        object = mgmtObject;
    }

    // A missing object is allowed; it is only logged.
    protected void _validateObject(ManagementObject mgmtObject)
    {
        if (mgmtObject == null)
        {
            log.debug(getClass().getName() + " : ManagementObject is null.");
        }
    }

    /**
     * Rechecks the fields currently held; only a null event makes it throw.
     */
    public void validate()
    {
        _validateEvent(this.event);
        _validateObject(this.object);
    }

    public final String toString()
    {
        StringBuilder buffer = new StringBuilder(64);
        buffer.append("ManagementMessage :: Event : ");
        buffer.append(event);
        buffer.append(" Object : ");
        buffer.append(object);
        return buffer.toString();
    }
}
