/*
 * Serializable named event that may wrap a nested sub-event, forming a chain; toString recurses
 * through that chain, printing null where it ends.
 */
package com.galtaren.management;

import java.io.Serializable;

public class ManagementEvent implements Serializable
{
    private String name;
    private ManagementEvent subEvent;

    public ManagementEvent(String name)
    {
        this(name, null);
    }

    public ManagementEvent(String name, ManagementEvent subEvent)
    {
        this.name = name;
        this.subEvent = subEvent;
    }
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    public final ManagementEvent getSubEvent()
    {
        return subEvent;
    }

    public final void setSubEvent(ManagementEvent subEvent)
    {
        this.subEvent = subEvent;
    }

    public String toString()
    {
        // Example: an event named A wrapping B gives "EVENT # Name #A [ SubEvent ]EVENT # Name #B
        // [ SubEvent ]null".
        StringBuilder toString = new StringBuilder(100);
        toString.append("EVENT");
        toString.append(" # Name #");
        toString.append(name);
        toString.append(" [ SubEvent ]");
        toString.append(subEvent);
        return toString.toString();
    }
}
