/*
 * Expiration callback that passes each message in an expired hashbelt container back to the shared
 * RTMessageFactory.
 */
package com.galtaren.rtdata.message;

import com.galtaren.rtdata.RTMessage;
import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;

import java.util.Iterator;

public class RTMessageExpirationHandlerC implements ExpirationHandler
{
	public void handleExpiredContainer(HashbeltContainer expiredContainer)
	{
		for (Iterator it = expiredContainer.getValues(); it.hasNext();)
		{
			RTMessage rtMessage = (RTMessage)it.next();
			// Every value must be an RTMessage, or the cast throws.
			RTMessageFactory.getInstance().returnMessage(rtMessage);
		}
	}
}
