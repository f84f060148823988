package com.galtaren.jsp;

import com.galtaren.persistence.Entity;
import com.galtaren.user.User;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation class for JSPUserApplication.
 * 
 * @see JSPUserApplication
 */
public class JSPUserApplicationC
    extends JSPApplicationC
    implements JSPUserApplication
{
    private ValueHolderInterface user = new ValueHolder();
    
    /**
     * Returns the user associated with this JSPUserApplication.
     * @return User the associated user
     */
    public User getUser()
    {
        return (User)user.getValue();
    }

    /**
     * Sets the user to be associated with this JSPUserApplication.
     * @param usr the user for this JSPUserApplication
     */
    public void setUser(User usr)
    {
        this.user.setValue(usr);
    }
    
    /**
     * Sets this entity's owner.
     */
    @Override
    public void setOwner(Entity e)
    {
        // The superclass handling of the owner runs first.
        super.setOwner(e);
        // Setting a User as owner also links that user to this application.
        if (e instanceof User)
        {
        	setUser((User)e);
        }
    }

}
