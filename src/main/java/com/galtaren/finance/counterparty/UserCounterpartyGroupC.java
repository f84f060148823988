package com.galtaren.finance.counterparty;

import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.OrganizationGroup;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroupC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class UserCounterpartyGroupC extends WorkGroupC implements UserCounterpartyGroup
{
    ValueHolderInterface counterpartyGroup;
    ValueHolderInterface orgGroup;
    ValueHolderInterface users;
    private boolean includeAllUsers = false;
    /**
     * Defaults: users are not all included, counterparties are all included.
     */
    private boolean includeAllCounterparties = true;
    
    public UserCounterpartyGroupC()
    {
        super();
        counterpartyGroup = new ValueHolder();
        orgGroup = new ValueHolder();
        users = new ValueHolder(new ArrayList());
    }

    /**
     * Cached result of getCounterparties; both group setters clear it, but membership changes
     * inside those groups do not.
     */
    transient Collection cptys;

    public void resetTransients()
    {
        super.resetTransients();
        cptys = null;
        oUsers = null;
    }

    public CounterpartyGroup getCounterpartyGroup()
    {
        return (CounterpartyGroup) this.counterpartyGroup.getValue();
    }

    /**
     * @param cptyGroup
     */
    public void setCounterpartyGroup(CounterpartyGroup cptyGroup)
    {
        this.counterpartyGroup.setValue(cptyGroup);
        cptys = null;
    }

    public OrganizationGroup getOrganizationGroup()
    {
        return (OrganizationGroup) this.orgGroup.getValue();
    }

    /**
     * @param orgGroup
     */
    public void setOrganizationGroup(OrganizationGroup orgGroup)
    {
        this.orgGroup.setValue(orgGroup);
        cptys = null;
    }

    /**
     * @return the counterparties in this group
     */
    public Collection getCounterparties()
    {
        // Computed once and cached; duplicates are possible when a trading party appears in both
        // sources.
        if (cptys == null)
        {
            Collection r = new ArrayList(8);

            if (this.getCounterpartyGroup() != null){
            	r.addAll(this.getCounterpartyGroup().getCounterparties());
            }

            if (this.getOrganizationGroup() != null)
            {
                Collection tps = this.getOrganization().getTradingParties();
                Collection orgs = this.getOrganizationGroup().getOrganizations();

                for (Iterator it = tps.iterator(); it.hasNext(); )
                {
                    TradingParty tp = (TradingParty) it.next();
                    // Assumes every trading party has a legal entity; one without throws
                    // NullPointerException here.
                    if (orgs.contains(tp.getLegalEntity().getOrganization()))
                    {
                        r.add(tp);
                    }
                }
            }
            cptys = r;
        }
        return cptys;
    }

    private transient OwnedEntityCollectionC oUsers;

    /**
     * Get the users in this user group
     */
    public Collection getUsers()
    {
        if (this.oUsers == null)
        {
            this.oUsers = new OwnedEntityCollectionC(this, (Collection) this.users.getValue());
        }

        return this.oUsers;
    }

    /**
     * Set the users in this user group.
     * 
     * @param users the user collection
     */
    public void setUsers(Collection users)
    {
        // Passing the live collection itself is a no-op; iterating it while removing would alter
        // the list being read.
        if (users == this.getUsers())
            return;

        if (users == null)
        {
            users = new ArrayList();
        }

        Collection userColl = getUsers();

        //      this is in case we are being called and modifying this child list
        //      by another (related) instance
        ArrayList al = new ArrayList(userColl.size());
        al.addAll(userColl);

        Iterator it = al.iterator();
        while (it.hasNext())
        {
            User u = (User) it.next();
            if (!users.contains(u))
            {
                this.removeUser(u);
            }
        }

        // addUser skips users already present, so re-adding the kept ones does no harm.
        for (it = users.iterator(); it.hasNext();)
        {
            this.addUser((User) it.next());
        }
    }
    
    /**
     * Add a user in this user group.
     * During the method, the user (bi-directionally) will be added
     * to this user group and <code>this</code> user group to the user instance.
     * 
     * @param user the user
     */
    public void addUser(User user)
    {
        // Null and duplicate users are ignored; the back link on the user is added only together
        // with the forward one.
        if (user != null && !this.getUsers().contains(user))
        {
            this.getUsers().add(user);
            user.getCurrentWorkGroups().add(this);
        }
    }

    /**
     * Remove a user in this user group.
     * During the method, the user (bi-directionally) will be removed
     * from this user group and <code>this</code> user group from the user instance.
     * 
     * @param aUser the user
     */
    public void removeUser(User aUser)
    {
        if (aUser != null)
        {
            // Both sides are removed even if the user was not a member.
            this.getUsers().remove(aUser);
            aUser.getCurrentWorkGroups().remove(this);
        }
    }

    public boolean isIncludeAllUsers()
    {
        return this.includeAllUsers;
    }

    /**
     * @param includeAllUsers
     */
    public void setIncludeAllUsers(boolean includeAllUsers)
    {
        this.includeAllUsers = includeAllUsers;
    }

    /*
     * Return true if we are using all counterparties.
     */
    public boolean isIncludeAllCounterparties() {
        return this.includeAllCounterparties;
    }

    /*
     * Set the include-all-counterparties state.
     */
    public void setIncludeAllCounterparties(boolean includeAllCounterparties) {
        this.includeAllCounterparties = includeAllCounterparties;
    }  
}
