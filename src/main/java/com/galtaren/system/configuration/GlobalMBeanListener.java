/*
 * Logs each JMX notification it receives at info level as one multi-line message listing the
 * notification's common fields. An AttributeChangeNotification also gets its attribute name,
 * attribute type and old and new values; any other notification gets only the common fields. The
 * only state is the log, so one instance can be attached to any number of MBeans at once.
 */
package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.Serializable;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * This class represent a global notification listener. A CustomMBeanRegistry would set a Global
 * MBean Listener.
 *
 */
public class GlobalMBeanListener implements NotificationListener, Serializable {

	/**
	 * Subclass can override. Invoked when Notification is received.
	 *
	 * @param notification which notification was received.
	 * @param object handback object given when this listener was registered.
	 *
	 * @see javax.management.NotificationListener#handleNotification(javax.management.Notification,
	 * java.lang.Object).
	 */
	public void handleNotification(Notification notification, Object object) {
		// The runtime type of the notification picks which of the two message formats is written.
		if (notification instanceof AttributeChangeNotification) {
			AttributeChangeNotification acn = (AttributeChangeNotification) notification;
			// The handback is printed as the MBean, so a listener registered with a null handback,
			// as the registry in this package does, logs "on mbean null". Which MBean sent the
			// event is then shown only by the source field.
			log
			    .info("GlobalMBeanListener: received attribute change notification " + notification + " on mbean "
			            + object + "\n\tnotification-type = " + notification.getClass().getName()
			            + "\n\tsequence number   = " + notification.getSequenceNumber()
			            + "\n\ttimestamp         = "
			            + notification.getTimeStamp() + "\n\tsource            = " + notification.getSource()
			            + "\n\ttype              = "
			            + notification.getType() + "\n\tmessage           = " + notification.getMessage()
			            + "\n\tuser data         = "
			            + notification.getUserData() + "\n\tattribute name    = " + acn.getAttributeName()
			            + "\n\tattribute type    = "
			            + acn.getAttributeType() + "\n\told value         = " + acn.getOldValue()
			            + "\n\tnew value         = " + acn.getNewValue());
		}
		else {
			// Any notification that is not an attribute change takes this branch, including a
			// null-typed subclass of Notification, and gets the common fields only.
			log
			    .info("GlobalMBeanListener: received notification " + notification + " on mbean " + object
			            + "\n\tnotification-type = " + notification.getClass().getName()
			            + "\n\tsequence number   = " + notification.getSequenceNumber()
			            + "\n\ttimestamp         = "
			            + notification.getTimeStamp() + "\n\tsource            = " + notification.getSource()
			            + "\n\ttype              = "
			            + notification.getType() + "\n\tmessage           = " + notification.getMessage()
			            + "\n\tuser data         = "
			            + notification.getUserData());
		}
	}

	/**
	 * Log for error logging, etc.
	 */
	protected Log log = LogFactory.getLog(getClass());
}
