/*
 * Matches listeners who belong to an organization. It stores an organization as the organization
 * filter does, but expects each profile object to be a User and compares that user's organization
 * with the stored one.
 */
package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

public class OrganizationUsersNotificationEventFilterC extends NotificationEventFilterC {
	protected static Log log = LogFactory.getLog(OrganizationUsersNotificationEventFilterC.class);
	
	public OrganizationUsersNotificationEventFilterC(Organization anOrg) {
		setObject(anOrg);
	}
	
	public boolean isNotificationEnabled(Object obj) {
		if (log.isDebugEnabled()) {
			log.debug("OrganizationUsersNotificationEventFilterC.isNotificationEnabled.DEBUG : Object : " + obj + " Organization : " + getObject());
		}
		Organization userOrg = null;
		try{
			// A profile holding anything other than a User, including a bare Organization or null,
			// never matches.
			if(! (obj instanceof User) ) {
				return false;
			}
			User user = (User)obj;
			userOrg = user.getOrganization();
			
			// If the user's organization is null, this call throws; the catch below logs the error
			// and returns false.
			return userOrg.isSameAs(getObject());
		} catch(Exception e) {
			log.error("OrganizationUsersNotificationEventFilterC.isNotificationEnabled.ERROR : " + 
					"Object : " + obj + " Organization : " + getObject(),e);			
			return false;
		}
			
	}
}
