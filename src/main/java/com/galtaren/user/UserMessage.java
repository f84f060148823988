package com.galtaren.user;

import com.galtaren.persistence.Entity;

/**
 * The <code>UserMessage</code> class encapsulates a free-form textual message. The message always has a
 * <code>User</code> representing the originator of the message and a <code>Contact</code> representing the
 * recipient of this message. A message can optionally be further cross-referenced with one other
 * <code>Entity</code>.
 * 
 */
public interface UserMessage extends Entity {

    /**
     * Returns the message's contact.
     * 
     * @return the contact
     */
    public Contact getContact();

    /**
     * Sets the message's contact.
     * 
     * @param contact the contact
     */
    public void setContact(Contact contact);

    /**
     * Returns the originator of the message.
     * 
     * @return the originator of the message
     */
    public User getUser();

    /**
     * Sets the originator of the message.
     * 
     * @param arg the originator of the message
     */
    public void setUser(User arg);

    /**
     * Returns the body of the message.
     * 
     * @return the body of the message
     */
    public String getText();

    /**
     * Sets the body of the message.
     * 
     * @param arg the body of the message
     */
    public void setText(String arg);

    /**
     * Returns an optional cross-reference to any Entity.
     * 
     * @return the Entity
     */
    public Entity getCrossReference();

    /**
     * Sets an optional cross-reference to any Entity.
     * 
     * @param arg the Entity
     */
    public void setCrossReference(Entity arg);
}
