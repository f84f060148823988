package com.galtaren.system.message;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Represents a string message that will be localized to a given locale
 * using a resource bundle.
 * 
 * @see Message
 */
public class LocalizableMessageC extends MessageC implements Message {
	protected String resourceFilename;
	protected String key;
	protected Object[] msgArgs;
	protected String messageString;
	private static Log log = LogFactory.getLog(LocalizableMessageC.class);
	
	/**
	 * Protected constructor.
	 * 
	 * 
	 * @param key		The key to the resource message.
	 */
	protected LocalizableMessageC(String key) {
		this.key = key;
		resourceFilename = "com.galtaren.system.message.Messages";
	}
	
	/**
	 * Protected constructor.
	 * 
	 * 
	 * @param key		The key to the resource message.
	 * @param msgArgs	Message arguments that will be applied to the resource message.
	 */
	protected LocalizableMessageC(String key, Object[] msgArgs) {
		this.key = key;
		this.msgArgs = msgArgs;
		
		resourceFilename = "com.galtaren.system.message.Messages";
	}

	/**
	 * Protected constructor.
	 * 
	 * 
	 * @param key		The key to the resource message.
	 * @param msgArgs	Message arguments that will be applied to the resource message.
	 * @param theResourceFilename	Specific resource file to use to lookup for the localized message.
	 */	
	protected LocalizableMessageC(String key, Object[] msgArgs, String theResourceFilename) {
		this.key = key;
		this.msgArgs = msgArgs;		
		
		resourceFilename = theResourceFilename;
	}
	
	/**
	 * Expands messages using the default locale. 
	 * 
	 * @return String		messageString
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
		
		//If no resource is found then just use the key as the message.
		String messageFormatString = null;
		// The key is the fallback text whenever the bundle or key lookup fails.
		messageString = key;
		
		ResourceBundle resource;
		try {
			// Any failure here, including a missing bundle or key, is caught below and reported on
			// standard output instead of being thrown.
			resource = ResourceBundle.getBundle(resourceFilename, locale);
			messageFormatString = resource.getString(key);
		}
		catch (Throwable t) {
			//An Internal System Exception should not be thrown if 
			// a message key can't be found in a resource.
			
			//Send this error as a console message.  
			System.out.println("Message key: " + key + " not found in bundle: " + resourceFilename + " locale: " + locale); 
		}
				
		// Without a format string there is nothing to apply the arguments to, so the key alone is
		// returned.
		if (messageFormatString == null) {
			return messageString;
		}

		try {
			MessageFormat msgFormat = new MessageFormat(messageFormatString);
			// The locale is set before formatting so numbers and dates in the arguments follow it.
			msgFormat.setLocale(locale);
			// If formatting throws, messageString keeps the key assigned above rather than a
			// partial result.
			messageString = msgFormat.format(msgArgs);
		}
		catch(Exception e) {
			//An Internal System Exception should not be thrown if 
			// a message key can't be formatted.
			
			//Send this error as a console message.  
			System.out.println("Error expanding message format: " + messageFormatString);			
		}
				
		return messageString;		
	}
}
