/*
 * A message handler for the notification tests that logs each message at debug level and returns
 * it unchanged; being Serializable lets it travel in a remote subscribe call.
 */
package com.galtaren.system.notification.ejb.test;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

import java.io.Serializable;

public class TestHandler implements MessageHandler,Serializable
{
	protected Log log = LogFactory.getLog(this.getClass());
	
	public Message handle(Message message)
	{
		if(log.isDebugEnabled()){
			log.debug("TestHandler:Message"+message);
		}
		return message;
	}
}
