package com.galtaren.system.message;

import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Represents a composite message made up of two or more 
 * simple {@link Message} instances.
 */
public class CompositeMessageC extends MessageC implements Message {

	protected ArrayList arrayList;
	
	protected CompositeMessageC(Message[] messageList) {
		arrayList = IdcUtilC.arrayAsArrayList(messageList);
	}
	
	/**
	 * Expands messages using the default locale. 
	 * 
	 * @return	String		messageString
	 */
	public String expandMessage() {
		return expandMessage(Locale.getDefault());
	}
	
	/**
	 * Expands messages using the provided locale. 
	 * 
	 * @param locale		Locale of the message
	 * @return String		messageString
	 * 
	 * @see com.galtaren.system.message.Message#expandMessage(Locale)
	 */
	public String expandMessage(Locale locale) {
		return expandMessageAtDepth(this, 0, locale, "");
	}
	
	/**
	 * Recurses once per nested composite, adding one tab of indent per level, and threads the
	 * growing string through each call.
	 */
	protected String expandMessageAtDepth(Message userMessage, int depth, Locale locale, String messageString) {
		//Only composite messages should call this method.
		ListIterator listIterator = userMessage.getIterator();
		// A plain message has no iterator, so the accumulated text is returned unchanged.
		if (listIterator == null)
			return messageString;

		//iterate through message and build up string
		int messageCount = 0;
		while (listIterator.hasNext()) {
			// Only the very first child of the top level skips the newline, so the result never
			// starts with one; an empty composite yields "".
			if (depth == 0 && messageCount == 0) {
				//don't append a new line
			}
			else {
				messageString = messageString + "\n";
			}
			
			//indent the message
			for (int i = 1; i <= depth; i++) {
				messageString += "\t";
			}

			Message message = (Message)listIterator.next();
			// A null iterator marks a leaf message, which is expanded in place; anything else is
			// descended into one level deeper.
			if (message.getIterator() == null) {
				messageString += message.expandMessage(locale);
			}
			else {
				messageString = expandMessageAtDepth(message, depth + 1, locale, messageString);
			}
			messageCount++;			
		}
		return messageString;		
	}

	public ListIterator getIterator() {
		return arrayList.listIterator();
	}
}
