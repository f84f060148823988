package com.galtaren.system.message;

import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;

/**
 * A user message: a text that is expanded, possibly localized, when it is shown, together with
 * its type, date, source and user data.
 *
 * Concrete {@link Message} instances are produced through a {@link MessageFactory}.
 */
public interface Message {
	/**
	 * Expands the message using the default locale.
	 *
	 * @return the message text
	 */
	public String expandMessage();

	/**
	 * Expands the message using the given locale.
	 *
	 * @param locale	locale of the message
	 * @return the message text
	 */
	public String expandMessage(Locale locale);

	/**
	 * @return the messages of a composite message, or null for a simple message
	 */
	public ListIterator getIterator();

	/**
	 * Date, source, type, user data and user name can be read back. Location and trace level have
	 * only setters in this interface.
	 */
	public Date getDate();

	public void setDate(Date date);

	public String getSource();

	public void setSource(String src);

	public void setLocation(String loc);

	public void setTraceLevel(int level);

	public MessageType getType();

	public void setType(MessageType type);

	public String getUserData();

	public void setUserData(String data);

	public String getUserName();

	public void setUserName(String name);
}
