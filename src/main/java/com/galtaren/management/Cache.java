/*
 * Contract for a keyed store of ManagementObjects that is also a Machine, so each operation may
 * throw IllegalAccessException depending on lifecycle state; BasicCacheMachine implements it.
 */
package com.galtaren.management;

import java.util.Collection;

public interface Cache extends Machine
{
    public ManagementObject add(ObjectIdentifier key, ManagementObject value) throws IllegalAccessException;

    public ManagementObject remove(ObjectIdentifier key) throws IllegalAccessException;

    public ManagementObject valueAt(ObjectIdentifier key) throws IllegalAccessException;

    public Collection values() throws IllegalAccessException;

    public void clear() throws IllegalAccessException;
}
