package com.galtaren.user;

/**
 * The contact of a user; {@link UserContactC} is the persistent implementation.
 */
public interface UserContact extends Contact {

    /**
     * Returns the user this contact belongs to; setUser replaces that link.
     */
    User getUser();

    void setUser(User aUser);
}
