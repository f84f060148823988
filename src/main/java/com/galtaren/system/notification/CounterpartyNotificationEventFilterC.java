/*
 * Matches notification listeners by counterparty. The constructor stores the counterparty in the
 * inherited object reference, and NotificationServerC passes each listener profile's object to
 * isNotificationEnabled, which compares it with that stored counterparty.
 */
package com.galtaren.system.notification;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

public class CounterpartyNotificationEventFilterC extends NotificationEventFilterC {

	protected static Log log = LogFactory.getLog(CounterpartyNotificationEventFilterC.class);

	public CounterpartyNotificationEventFilterC(Counterparty aCpty) {
		setObject(aCpty);
	}

	public boolean isNotificationEnabled(Object obj) {
		if (log.isDebugEnabled()) {
			log.debug("CounterpartyNotificationEventFilterC.isNotificationEnabled.DEBUG :  Object : " + obj + " Counterparty : " + getObject());
		}
		try {
			// A null argument also fails the instanceof test, so a profile without an object never
			// matches.
			if(!(obj instanceof Counterparty)) {
				return false;
			}
			Counterparty counterparty = (Counterparty)obj;
			return counterparty.isSameAs(getObject());
		} catch(Exception e) {
			log.error("CounterpartyNotificationEventFilterC.isNotificationEnabled.ERROR : " + 
					"Object : " + obj + " Counterparty : " + getObject(),e);
			return false;
		}
	}
}
