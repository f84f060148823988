/*
 * Declares the persisted entity contract for a client message: the sending user, the message text,
 * an organization and a timestamp, each with a getter and a setter.
 */
package com.galtaren.message.client;

import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Date;

public interface ClientMessage extends Entity {
    public User getUser();

    public void setUser(User user);

    public String getMessage();

    public void setMessage(String message);

    public Organization getOrg();

    public void setOrg(Organization org);

    public Date getMessageDateTime();

    public void setMessageDateTime(Date messageDateTime);
}
