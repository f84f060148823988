package com.galtaren.audit;

import com.galtaren.facade.EntityFacade;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>Title:AuditEventFacade</p>
 * <p>Description: Facade over an AuditEvent. An AuditEvent would capture
 * information defining an event or action used for auditing purposes.<br>
 * <br>
 * An AuditEvent is associated with a User and a <code>IdcDateTime</code>. It is
 * also defined by a 'Component', 'Action', and 'Type'.<br>
 * <br>
 * The facade builds a localized description of the event from a resource
 * bundle message and the message arguments taken from the event's properties.</p>
 *
 * @see com.galtaren.facade.EntityFacade
 */

public interface AuditEventFacade extends EntityFacade {


    /*********************** Audit Entity Facade ***********************/

    /**
     * Gets the AuditEvent.
     *
     * @return an AuditEvent
     */
    public AuditEvent getAuditEvent();

    /**
     * Sets the AuditEvent.
     *
     * @param aAuditEvent an AuditEvent
     */
    public void setAuditEvent(AuditEvent aAuditEvent);

    /*********************** Audit Entity (Basic Properties) ***********************/

    /**
     * Gets the responsible user.
     *
     * @return a User
     */
    public User getUser();

    /**
     * Sets the responsible user.
     *
     * @param user a User
     */
    public void setUser(User user);

    /**
     * Gets the Date Time for the AuditEvent.
     *
     * @return an IdcDateTime
     */
    public IdcDateTime getDateTime();

    /**
     * Sets the Date Time for the AuditEvent.
     *
     * @param date an IdcDateTime
     */
    public void setDateTime(IdcDateTime date);

    /**
     * Gets the Component for the AuditEvent.
     *
     * @return a String
     */
    public String getComponent();

    /**
     * Sets the Component for the AuditEvent.
     *
     * @param component a String
     */
    public void setComponent(String component);

    /**
     * Gets the Action for the AuditEvent.
     *
     * @return a String
     */
    public String getAction();

    /**
     * Sets the Action for the AuditEvent.
     *
     * @param action a String
     */
    public void setAction(String action);

    /**
     * Gets the Type for the AuditEvent.
     *
     * @return a String
     */
    public String getType();

    /**
     * Sets the Type for the AuditEvent.
     *
     * @param type a String
     */
    public void setType(String type);

    /**
     * Gets the Namespace for this AuditEvent.
     *
     * @return a Namespace
     */
    public Namespace getNamespace();

    /**
     * Sets the Namespace for this AuditEvent.
     *
     * @param namespace a Namespace
     */
    public void setNamespace(Namespace namespace);
/*********************** Dynamic Field Name ***********************/

    /**
     * Gets the the string name of the field with the given property label.
     *
     * @param key A String
     * @return a String field name
     */
    public String getFieldName(String key);

    /*********************** Dynamic Message Key ***********************/

    /**
     * Gets the MessageKey value.
     * <br>
     *
     * @return a String
     */
    public String getMessageKey();

    /**
     * Gets the MessageArgs array for the given user for use in formatting the
     * Message. This may include formating for things like date fields and
     * decimal fields.
     *
     * @param aUser A User
     * @return an object array
     */
    public Object[] getMessageArgs(User aUser);

    /**
     * Gets the MessageArgs array for the current session user. See
     * {@link #getMessageArgs(User)}.
     *
     * @return an object array
     * @see #getMessageArgs(User)
     */
    public Object[] getMessageArgs();

    /**
     * Gets the Properties array of this audit event.
     *
     * @return a String array
     */
    public String[] getProperties();


    /***********************  Description  ***********************/

    /**
     * Gets description translated to the given User's locale.
     *
     * @param aUser A User
     * @return a String
     */
    public String getDescription(User aUser);

    /**
     * Gets the default description.
     *
     * @return a String
     */
    public String getDescription();

    /**
     * Gets the description translated to the passed in locale.
     *
     * @param aLocale A Locale
     * @return a String
     */
    public String getDescription(Locale aLocale);

    /**
     * Gets the description translated to the User's locale.
     *
     * @param aUser A User
     * @param aLocale A Locale
     * @return a String
     */
    public String getDescription(User aUser, Locale aLocale);

    /**
     * Gets the description using the specified resource bundle and
     * translated to the User's locale.
     *
     * @param aResourceBundleName A String
     * @param aUser A User
     * @param locale A Locale
     * @return a String
     */
    public String getDescription(String aResourceBundleName, User aUser, Locale locale);

    /**
     * Gets the description using the given resource bundle and
     * translated to the User's locale.
     *
     * @param aResourceBundle A ResourceBundle
     * @param aUser A User
     * @param aLocale A Locale
     * @return a String
     */
    public String getDescription(ResourceBundle aResourceBundle, User aUser, Locale aLocale);

}
