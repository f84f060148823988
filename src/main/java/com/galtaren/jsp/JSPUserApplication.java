package com.galtaren.jsp;

import com.galtaren.user.User;

/**
 * This interface describes the behavior of a JSPUserApplicationC.
 */
public interface JSPUserApplication
    extends JSPApplication
{
    /**
     * Returns the user associated with this JSPUserApplication.
     * @return User the associated user
     */
    public User getUser();

    /**
     * Sets the user to be associated with this JSPUserApplication.
     * @param user the user for this JSPUserApplication
     */
    public void setUser(User user);
}
