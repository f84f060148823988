package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.rule.SendEmailAction;

/*
 * Thread that sends the email.
 */
public class SendEmailThread implements Runnable{
	Log log = LogFactory.getLog(getClass());

	SendEmailAction emailAction;
	/**
	 * Constructor to initialize with the email action
	 */
	public SendEmailThread(SendEmailAction eAction) {
		emailAction = eAction;
	}
	
	/** 
	 * Method takes a SendEmailAction and calls its execute 
	 * method. Catches all exceptions thrown and logs it to the log file.
	 */
	private void sendEmail(SendEmailAction emailAction) {
		// A null action sends nothing and logs nothing.
		if (emailAction == null) {
		    return;
		}
		try {
			// Passes null as the argument to execute.
			emailAction.execute(null);
		} catch (Exception ex) {
			// Subject and body are logged in full, which helps trace which mail failed.
			log.error(new StringBuilder(500)
					.append("SendEmailThread.sendEmail.ERROR : Error sending email. subject=")
					.append(emailAction.getSubject())
					.append(",body=")
					.append(emailAction.getBody())
					.toString(), 
					ex);
		}
	}
	
	/** 
	 * Sends the email of the configured email action. 
	 */
	public void run() {
		// Runs on whatever thread executes this Runnable; failures are only logged.
		sendEmail(emailAction);
	}
}
