/*
 * Keeps ManagementObjects in a HashMap keyed by ObjectIdentifier, with every cache operation gated
 * on the lifecycle state inherited from BasicMachine. Because the BasicMachine constructor already
 * calls start, a new instance accepts calls at once; after suspend or stop, each operation throws
 * IllegalAccessException until start or resume returns it to STARTED.
 */
package com.galtaren.management;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BasicCacheMachine extends BasicMachine implements Cache
{
    private Map objectCache;

    public BasicCacheMachine()
    {
        super();
        objectCache = new HashMap();
    }

    /**
     * Shared guard: any state other than STARTED, including SUSPENDED, is refused.
     */
    protected void _verifyAccess() throws IllegalAccessException
    {
        if (status() != Machine.STARTED)
        {
            throw new IllegalAccessException("Machine currently not started.");
        }
    }

    public ManagementObject add(ObjectIdentifier key, ManagementObject value) throws IllegalAccessException
    {
        _verifyAccess();
        // HashMap.put returns the displaced value, or null when the key was new.
        ManagementObject oldValue = (ManagementObject) objectCache.put(key, value);
        return oldValue;
    }

    public ManagementObject remove(ObjectIdentifier key) throws IllegalAccessException
    {
        _verifyAccess();
        ManagementObject value = (ManagementObject) objectCache.remove(key);
        return value;
    }

    public ManagementObject valueAt(ObjectIdentifier key) throws IllegalAccessException
    {
        _verifyAccess();
        ManagementObject value = (ManagementObject) objectCache.get(key);
        return value;
    }

    public Collection values() throws IllegalAccessException
    {
        _verifyAccess();
        // This is the map's live values view, so later adds and removes show through it.
        return objectCache.values();
    }

    public void clear() throws IllegalAccessException
    {
        _verifyAccess();
        objectCache.clear();
    }
}
