package com.galtaren.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.Hashtable;

/**
 * A group of users, as the security store reads it: its name and, when read with its members, the
 * members by user name.
 */
public class IntegralGroup implements Principal, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Hashtable members;

    /**
     * @param members the members by name, or null when the group was read without them
     */
    public IntegralGroup(String name, Hashtable members) {
        this.name = name;
        this.members = members;
    }

    public String getGroupName() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the members by name, or null if they were not read
     */
    public Hashtable getMembers() {
        return members;
    }

    public boolean equals(Object other) {
        // Only the name decides equality, so a group read with its members equals the same group
        // read without them. A null name on the other group throws NullPointerException.
        return other instanceof IntegralGroup && ((IntegralGroup) other).getName().equals(getName());
    }

    public int hashCode() {
        // Matches equals: equal names give equal hashes, and a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
