package com.galtaren.audit;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.util.MessageFormat;

import java.security.Principal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * <p>Title: AuditEventFacadeC</p>
 * <p>Description: Returns an AuditEvent using the current session context
 * user. This implementation populates the Message Args
 * using bean properties of the audit event.</p>
 * @see com.galtaren.facade.EntityFacadeC
 */


public abstract class AuditEventFacadeC extends EntityFacadeC implements AuditEventFacade {

    /**
     * Default constructor.
     */
    public AuditEventFacadeC() {
    }

    /*********************** Audit Entity Facade ***********************/

    /**
     * Gets the AuditEvent. If the AuditEvent has not been set, creates a "new"
     * AuditEvent.
     *
     * @return an AuditEvent
     */
    public AuditEvent getAuditEvent() {
        // The event is created lazily, so the first call on a facade with no entity creates and
        // stores a new event. Every delegating getter and setter below may therefore create one.
        if (getEntity() == null) {
            setEntity(createAuditEvent());
        }
        return((AuditEvent) getEntity());
    }

    /**
     * Sets the AuditEvent.
     *
     * @param aAuditEvent
     */
    public void setAuditEvent(AuditEvent aAuditEvent) {
        // Only a different instance replaces the entity and clears the cached key. Setting the
        // same event again keeps the cached key, even if its component, action or type changed in
        // the meantime.
        if (aAuditEvent != getEntity()) {
            setEntity(aAuditEvent);
            // The key is built from the event's component, action and type, so it has to be
            // rebuilt for a new event.
            msgKey = null;  // Reset cached message key
        }
    }

    /**
     * Gets the responsible user for this AuditEvent.
     *
     * @return a User.
     */
    public User getUser() {
        return((getAuditEvent()).getUser());
    }

    /**
     * Sets the responsible user for this AuditEvent.
     *
     * @param aUser A User.
     */
    public void setUser(User aUser) {
        (getAuditEvent()).setUser(aUser);
    }

    /**
     * Gets the Date Time for this AuditEvent.
     *
     * @return an IdcDateTime
     */
    public IdcDateTime getDateTime() {
        return((getAuditEvent()).getDateTime());
    }

    /**
     * Sets the Date Time for this AuditEvent.
     *
     * @param aTime The date time value.
     */
    public void setDateTime(IdcDateTime aTime) {
        (getAuditEvent()).setDateTime(aTime);
    }

    /**
     * Gets the Component for this AuditEvent.
     *
     * @return a String
     */
    public String getComponent() {
        return((getAuditEvent()).getComponent());
    }

    /**
     * Sets the Component for this AuditEvent.
     *
     * @param aComponent The component.
     */
    public void setComponent(String aComponent) {
        (getAuditEvent()).setComponent(aComponent);
    }

    /**
     * Gets the Action for this AuditEvent.
     *
     * @return The Action.
     */
    public String getAction() {
        return((getAuditEvent()).getAction());
    }

    /**
     * Sets the Action for this AuditEvent.
     *
     * @param anAction An action String.
     */
    public void setAction(String anAction) {
        (getAuditEvent()).setAction(anAction);
    }

    /**
     * Gets the Type for this AuditEvent.
     *
     * @return a Type.
     */
    public String getType() {
        return((getAuditEvent()).getType());
    }

    /**
     * Sets the Type for this AuditEvent.
     *
     * @param aType The Type.
     */
    public void setType(String aType) {
        (getAuditEvent()).setType(aType);
    }

    /**
     * Gets the Namespace for the default AuditEvent.
     *
     * @return a Namespace
     */
    public Namespace getNamespace() {
        return((getAuditEvent()).getNamespace());
    }

    /**
     * Sets the Namespace for the default AuditEvent.
     *
     * @param aNamespace The Namespace value.
     */
    public void setNamespace(Namespace aNamespace) {
        (getAuditEvent()).setNamespace(aNamespace);
    }

    /**
     * Gets the the string name of the field with the given property label,
     * looked up in the field mappings.
     *
     * @param key A String
     * @return a String field name
     */
    public String getFieldName(String key) {
        return (String) getFieldMappings().get(key);
    }

    /*********************** Dynamic Message Key ***********************/

    /**
     * Gets the MessageKey value.
     * <br>
     *
     * @return a String
     */
    public String getMessageKey() {
        // The key is cached after first use. Changing component, action or type on the same event
        // later does not change the key.
        if (msgKey == null) {
            StringBuilder msgKeyBuffer = new StringBuilder(30);
            // Example: component "User", action "Login", type null gives "AUDIT_User_Login". With
            // type "Fail" it gives "AUDIT_User_Login_Fail". A null component or action is appended
            // as the text "null".
            msgKeyBuffer.append("AUDIT_");
            msgKeyBuffer.append(getAuditEvent().getComponent());
            msgKeyBuffer.append('_');
            msgKeyBuffer.append(getAuditEvent().getAction());
            // Only the type is optional. When it is null, neither the separator nor the type is
            // appended.
            if (getAuditEvent().getType() != null) {
                msgKeyBuffer.append('_');
                msgKeyBuffer.append(getAuditEvent().getType());
            }
            msgKey = msgKeyBuffer.toString();
        }

        return(msgKey);
    }

    /***********************  Description  ***********************/

    /**
     * Gets the default ResourceBundle name.
     *
     * @return a String
     */
    public String getResourceBundleName() {
        return("AuditMessages");
    }

    /**
     * Gets the current User from the session context.
     *
     * @return a User, or null if there is none
     */
    protected User getCurrentUser() {
        // There may be no session context, for example outside a request. In that case, or when
        // the principal is not a User, the result is null.
        IdcSessionContext ctxt =
            IdcSessionManager.getInstance().getSessionContext();
        if (ctxt != null) {
            Principal user = ctxt.getUser();
            if (user instanceof User) {
                return((User) user);
            }
        }
        return(null);
    }

    /**
     * Gets the specified resource bundle for the given locale or,
     * if none is given, the User's locale.
     *
     * @param aRBName A String.
     * @param aUser A User.
     * @param aLocale A Locale.
     * @return a ResourceBundle
     */
    protected ResourceBundle getResourceBundle(String aRBName, User aUser, Locale aLocale) {
        // Determine the locale
        if (aLocale == null) {
            // An explicit locale wins. Otherwise the user's display locale is used, then the JVM
            // default, so the bundle lookup always gets a non-null locale.
            if (aUser != null) {
                aLocale = aUser.getDisplayPreference().getLocale();
            }
            if (aLocale == null) {
                aLocale = Locale.getDefault();
            }
        }

        // Default to the facade's bundle name if we have nothing else
        if (aRBName == null) {
            aRBName = getResourceBundleName();
        }

        // Loading with this class's loader finds bundles packaged with the facade. A missing
        // bundle throws MissingResourceException.
        ResourceBundle rb = ResourceBundle.getBundle(aRBName, aLocale, this.getClass().getClassLoader());
        return rb;
    }

    /**
     * Gets the User's preferred DecimalFormat, or the result of
     * getDefaultDecimalFormat() if there is no user.
     *
     * @param aUser A User.
     * @return a DecimalFormat
     */
    protected DecimalFormat getDecimalFormat(User aUser) {
        if (aUser != null) {
            // The user's parsing decimal format is used for display.
            return aUser.getDisplayPreference().getParsingDecimalFormat();
        } else {
            return getDefaultDecimalFormat();
        }
    }

    /**
     * Gets a default DecimalFormat for use in formatting audit logs.
     * <br>
     *
     * @return a DecimalFormat
     */
    protected DecimalFormat getDefaultDecimalFormat() {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        // Example: 1.5 shows as "1.50", and 1.23456789 shows as "1.234568". At most six and at
        // least two fraction digits are shown.
        df.setMaximumFractionDigits(6);
        df.setMinimumFractionDigits(2);
        return df;
    }

    /**
     * Gets the User's preferred DateFormat, or the result of
     * getDefaultDateFormat() if there is no user.
     *
     * @param aUser A User
     * @return a DateFormat
     */
    protected DateFormat getDateFormat(User aUser) {
        if (aUser != null) {
            return aUser.getDisplayPreference().getDateFormat();
        } else {
            return getDefaultDateFormat();
        }
    }

    /**
     * Gets the default DateFormat. This default implementation simply returns
     * SimpleDateFormat.
     * <br>
     *
     * @return a DateFormat
     */
    protected DateFormat getDefaultDateFormat() {
        // The pattern and symbols come from the JVM default locale, not from the user.
        return new SimpleDateFormat();
    }

    /**
     * Gets description translated to the given User's locale.
     *
     * @param aUser A User
     * @return a String
     */
    public String getDescription(User aUser) {
        return getDescription(aUser, null);
    }

    /**
     * Gets the default description.
     *
     * @return a String
     */
    public String getDescription() {
        // Uses the session user, which may be null. The locale then falls back to the JVM default.
        return getDescription(getCurrentUser(), null);
    }

    /**
     * Gets the description translated to the given locale.
     *
     * @param aLocale A Locale
     * @return a String
     */
    public String getDescription(Locale aLocale) {
        return getDescription(getCurrentUser(), aLocale);
    }

    /**
     * Gets the description translated to the User's locale.
     *
     * @param aUser A User
     * @param aLocale A Locale
     * @return a String
     */
    public String getDescription(User aUser, Locale aLocale) {
        return getDescription(getResourceBundleName(), aUser, aLocale);
    }

    /**
     * Gets the description using the specified resource bundle and
     * translated to the User's locale.
     *
     * @param aResourceBundleName A String
     * @param aUser A User
     * @param aLocale A Locale
     * @return a String
     */
    public String getDescription(String aResourceBundleName, User aUser, Locale aLocale) {
        return getDescription(getResourceBundle(aResourceBundleName, aUser, aLocale), aUser, aLocale);
    }

    /**
     * Gets the description using the given resource bundle.
     *
     * @param aResourceBundle A ResourceBundle
     * @param aUser A User
     * @param aLocale A Locale
     * @return a String
     */
    public String getDescription(ResourceBundle aResourceBundle, User aUser, Locale aLocale) {
        // A missing key throws MissingResourceException.
        String msg = aResourceBundle.getString(getMessageKey());
        // The arguments are formatted with aUser's date and decimal formats, or the defaults
        // when there is no user.
        return MessageFormat.format(msg, getMessageArgs(aUser));
    }

    /**
     * Gets the array of message formats for formatting date and decimal
     * message arguments.
     *
     * @param aUser A User
     * @return an ArrayList
     */
    protected abstract ArrayList getFormats(User aUser);

    /**
     * Gets the array of properties used to define message arguments when
     * formatting a message.
     *
     * @return an ArrayList
     */
    protected abstract ArrayList getMessageProperties();

    /**
     * Gets a hashmap used to return the field name associated with an audit fields
     * display property.
     *
     * @return a HashMap
     */
    protected abstract HashMap getFieldMappings();

    /**
     * Creates the AuditEvent to be used by the facade. This is invoked by
     * <code>getAuditEvent</code>.
     *
     * @return A new AuditEvent.
     */
    protected AuditEvent createAuditEvent() {
    	// The new event records this facade's class name so that the facade can be found again
    	// from the event.
    	AuditEvent ae = AuditFactory.newAuditEvent();
        ae.setFacadeName(getFacadeType());
        return(ae);
    }


	/*********************** Dynamic Message Args Formatting ***********************/


    /**
     * Gets the MessageArgs array for the current session user. See
     * {@link AuditEventFacade#getMessageArgs(User)}.
     *
     * @return an object array
     * @see AuditEventFacade#getMessageArgs(User)
     */
    public Object[] getMessageArgs() {
        return(getMessageArgs(getCurrentUser()));
    }

    /**
     * Gets the MessageArgs array for the given user for use in formatting the
     * Message. This may include formating for things like date fields and
     * decimal fields.<br>
     * <br>
     * The MessageArgs are determined by the message properties. A format for
     * each argument can be given through getFormats(): either a Format, or
     * the string "date" or "decimal" for the user's date or decimal format.
     *
     * @param aUser A User
     * @return an object array
     */
    public Object[] getMessageArgs(User aUser) {
        // The formats list may be shorter than the properties. Positions past its end, or holding
        // null, leave the argument unformatted.
        ArrayList formats     = getFormats(aUser);
        ArrayList props       = getMessageProperties();
        Object[]  result      = new Object[props.size()];

        // A property that cannot be read yields a null argument.

        for (int i = 0; i < result.length; i++) {

            try {
                // Each property name is read as a bean property of the event, so names returned by
                // getMessageProperties must match getter names on the event.
                result[i] = PropertyUtils.getProperty(getAuditEvent(), (String) props.get(i));
                // Both IdcDate and IdcDateTime are converted to java.util.Date so that DateFormat
                // and MessageFormat can handle them.
                if (result[i] instanceof IdcDate) {
                    result[i] = (((IdcDate) result[i]).asJdkDate());
                } else if (result[i] instanceof IdcDateTime) {
                    result[i] = (((IdcDateTime) result[i]).asJdkDate());
                }
            } catch (Exception e) {
                // Any failure to read a property, such as a bad name or a getter that throws,
                // yields a null argument instead of failing the whole message.
                result[i] = null;
            }
            // Null values are never formatted, so MessageFormat receives null for that position.
            if ((formats.size() > i) && (formats.get(i) != null) && (result[i] != null)) {
                Object format = formats.get(i);
                // A string format other than "date" or "decimal" leaves the value unchanged.
                if (format instanceof String) {
                    if (format.equals("date")) {
                        result[i] = getDateFormat(aUser).format(result[i]);
                    } else if (format.equals("decimal")) {
                        result[i] = getDecimalFormat(aUser).format(result[i]);
                    }
                } else if (format instanceof Format) {
                    result[i] = ((Format) format).format(result[i]);
                }
            }
        }
        return(result);
    }

    /*********************** Properties ***********************/

    /**
     * Gets the list of properties for this audit event.
     *
     * @return A String array of property labels.
     */
    public String[] getProperties() {
        // The order follows the HashMap's key set, so it is not stable or sorted.
        return((String[]) getFieldMappings().keySet().toArray(new String[0]));
    }

    /**
     * Gets the facade class type. This is the name of the facade class
     * set as the facade name of a newly created AuditEvent. This default
     * implementation is the name of the class: <br>
     * <br>
     * <code>this.getClass().getName())</code><br>
     * <br>
     *
     * @return a String
     */
    public String getFacadeType() {
        return(this.getClass().getName());
    }

    /**
     * This field is transient, so the cached key is not serialized and is rebuilt on first use
     * after deserialization.
     */
    protected transient String msgKey;
}
