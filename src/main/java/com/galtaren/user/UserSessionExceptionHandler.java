/*
 * Recovers from a failed save of a user session by saving it again under a fresh version. It
 * refreshes the cached copy through the query service and picks a create or update event from the
 * failed entry's old version. It then stamps the entry and the event with the latest version plus
 * one, saves through the user-session persistence service, and warns when the result carries an
 * error message.
 */
package com.galtaren.user;

import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.persistence.ISSpacesPersistenceService;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.spaces.ApplicationSpaceEvent;
import com.galtaren.spaces.ExceptionCallback;
import com.galtaren.spaces.SpaceEntity;
import com.galtaren.spaces.concurrent.Future;
import com.galtaren.util.Tuple;

/**
* This is to recommit the user session entry to the user session store 
* when a commit/update user session failed.
*/
public class UserSessionExceptionHandler implements ExceptionCallback {
	Log log = LogFactory.getLog(this.getClass());

	public void handleException(SpaceEntity spaceEntity, Exception ex) {
		if((spaceEntity != null) && spaceEntity.getClass().equals(UserSession.class)) {
		    //reset whatever is in the cache by refetching.
			UserSession failedEntry = (UserSession) spaceEntity;
			UserSession latestEntry = UserSessionQueryService.refreshCache(failedEntry.get_id(), failedEntry.getNamespaceName());
			// Version 1 marks a first write, so the entry is resent as a create; this must be read
			// before the version is overwritten below.
			ApplicationEventCodes apCode = ((failedEntry.getVersionId() != 1L) ? ApplicationEventCodes.EVENT_USER_SESSION_UPDATE : ApplicationEventCodes.EVENT_USER_SESSION_CREATE);
			ISSpacesPersistenceService usps = PersistenceServiceFactory.getUserSessionPersistenceService();
			ApplicationSpaceEvent evt = usps.createEvent(failedEntry, apCode);
			// Example: if the store now holds version 4, both the entry and the event get 5.
			long vId = latestEntry.getVersionId() + 1;
			failedEntry.setVersionId(vId);
			evt.setObjectVersion(vId);
			Tuple<ErrorMessage, Future> response = usps.save(evt, failedEntry.get_id(), false, "UserSession");
			if(response != null && response.first != null) {
				log.warn("Failed to update user session Info. u=" + failedEntry + ",evt=ReCommit,error=" + response.first.getCode());
			}
		}
	}


}
