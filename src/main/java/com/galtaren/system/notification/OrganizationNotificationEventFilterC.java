/*
 * Matches listeners by organization. The constructor stores the organization in the inherited
 * object reference, and isNotificationEnabled accepts a profile object only when it is an
 * Organization whose isSameAs check against the stored organization succeeds.
 */
package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

public class OrganizationNotificationEventFilterC extends NotificationEventFilterC {
	protected static Log log = LogFactory.getLog(OrganizationNotificationEventFilterC.class);
	
	public OrganizationNotificationEventFilterC(Organization anOrg) {
		setObject(anOrg);
	}
	
	public boolean isNotificationEnabled(Object obj) {
		if (log.isDebugEnabled()) {
			log.debug("OrganizationNotificationEventFilterC.isNotificationEnabled.DEBUG : Object : " + obj + " Organization : " + getObject());
		}
		try{
			// Null and non-Organization objects, such as a User, fail the instanceof test and
			// never match.
			if(! (obj instanceof Organization) ) {
				return false;
			}
			Organization org = (Organization)obj;
			return org.isSameAs(getObject());
		} catch(Exception e) {
			// Comparison failures are logged and count as no match.
			log.error("OrganizationNotificationEventFilterC.isNotificationEnabled.ERROR : " + 
					"Object : " + obj + " Organization : " + getObject(),e);			
			return false;
		}
	}
}
