package com.galtaren.finance.counterparty;

import com.galtaren.user.OrganizationGroup;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.util.Collection;

/**
 * Work group that links users to a set of counterparties, drawn from a counterparty group and an
 * organization group.
 */
public interface UserCounterpartyGroup extends WorkGroup
{

    /*
     * Bean methods.
     */
    public abstract boolean isIncludeAllUsers();

    /*
     * Bean methods.
     */
    public abstract void setIncludeAllUsers(boolean includeAllUsers);

    /*
     * Bean methods.
     */
    public abstract boolean isIncludeAllCounterparties();

    /*
     * Bean methods.
     */
    public abstract void setIncludeAllCounterparties(boolean includeAllCounterparties);    
    
    public abstract CounterpartyGroup getCounterpartyGroup();    

    public abstract void setCounterpartyGroup(CounterpartyGroup g);
    
    public abstract OrganizationGroup getOrganizationGroup();    

    public abstract void setOrganizationGroup(OrganizationGroup g);

    /*
     * Counterparty authorization methods.
     */
    public Collection getCounterparties();

    /**
     * Get the users in this user group.
     * 
     * @return the user collection
     */
    public abstract Collection getUsers();

    /**
     * Set the users in this user group.
     * During the method, all current users will be removed and
     * all required users will be added.
     * 
     * @param users the user collection
     */
    public abstract void setUsers(Collection users);

    /**
     * Add a user in this user group.
     * During the method, the user (bi-directionally) will be added
     * to this user group and <code>this</code> user group to the user instance.
     * 
     * @param aUser the user
     */
    public abstract void addUser(User aUser);

    /**
     * Remove a user in this user group.
     * During the method, the user (bi-directionally) will be removed
     * from this user group and <code>this</code> user group from the user instance.
     * 
     * @param aUser the user
     */
    public abstract void removeUser(User aUser);
}
