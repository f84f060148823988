/*
 * Implements the client message entity on top of the shared entity base class. User and
 * organization are held in EclipseLink value holders, so reads go through getValue, while text and
 * timestamp are plain fields.
 */
package com.galtaren.message.client;

import com.galtaren.persistence.EntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Date;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ClientMessageC extends EntityC implements ClientMessage {

    /**
     * The user holder is created in the constructor and the org holder at its declaration. Both
     * start empty, so getUser and getOrg return null until their setters are called.
     */
    protected ValueHolderInterface user;
    protected String message;
    protected ValueHolderInterface org = new ValueHolder();
    protected Date messageDateTime;

    public ClientMessageC() {
        user = new ValueHolder();
        message = null;
        messageDateTime = null;
    }

    public User getUser() {
        return (User) user.getValue();
    }

    public void setUser(User user) {
        this.user.setValue(user);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Organization getOrg() {
        return (Organization) org.getValue();
    }

    public void setOrg(Organization org) {
        this.org.setValue(org);
    }

    public Date getMessageDateTime() {
        return messageDateTime;
    }

    public void setMessageDateTime(Date messageDateTime) {
        this.messageDateTime = messageDateTime;
    }

    /**
     * Returns a constant false, so every client message reports no custom-field support whatever
     * its state.
     */
    protected boolean supportsCustomFieldFeature() {
        return false;
    }
}
