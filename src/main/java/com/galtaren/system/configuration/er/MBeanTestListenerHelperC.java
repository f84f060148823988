/*
 * Prints each JMX notification it receives to standard output. Every notification gets its class,
 * sequence number, timestamp, source, type, message and user data; an AttributeChangeNotification
 * also gets its attribute name, attribute type, old value and new value. The handback given at
 * registration is printed as the MBean the notification came from.
 */
package com.galtaren.system.configuration.er;

import java.io.Serializable;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationListener;

public class MBeanTestListenerHelperC implements NotificationListener, Serializable {

	public void handleNotification(Notification notification, Object handback) {
			// Only attribute change notifications carry old and new values, so they get the longer
			// report; every other kind goes to the else branch.
			if (notification instanceof AttributeChangeNotification) {
				AttributeChangeNotification acn = (AttributeChangeNotification) notification;
				System.out.println(
					"MBeanTestListenerC: received attribute change notification "+notification+" on mbean "+handback
					+ "\n\tnotification-type = "+notification.getClass().getName()
					+ "\n\tsequence number   = "+notification.getSequenceNumber()
					+ "\n\ttimestamp         = "+notification.getTimeStamp()
					+ "\n\tsource            = "+notification.getSource()
					+ "\n\ttype              = "+notification.getType()
					+ "\n\tmessage           = "+notification.getMessage()
					+ "\n\tuser data         = "+notification.getUserData()
					+ "\n\tattribute name    = "+acn.getAttributeName()
					+ "\n\tattribute type    = "+acn.getAttributeType()
					+ "\n\told value         = "+acn.getOldValue()
					+ "\n\tnew value         = "+acn.getNewValue()
				);
			
			}
			else {
				System.out.println(
					"MBeanTestListenerC: received notification "+notification+" on mbean "+handback
					+ "\n\tnotification-type = "+notification.getClass().getName()
					+ "\n\tsequence number   = "+notification.getSequenceNumber()
					+ "\n\ttimestamp         = "+notification.getTimeStamp()
					+ "\n\tsource            = "+notification.getSource()
					+ "\n\ttype              = "+notification.getType()
					+ "\n\tmessage           = "+notification.getMessage()
					+ "\n\tuser data         = "+notification.getUserData()
				);
			}		
	}
}
