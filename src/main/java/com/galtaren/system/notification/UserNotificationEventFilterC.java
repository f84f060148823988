/*
 * Accepts a notification recipient only when it is a User that isSameAs the User given to the
 * constructor, which is stored with setObject and read back with getObject on each check.
 */
package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.User;

public class UserNotificationEventFilterC extends NotificationEventFilterC{
        
        private static Log log = LogFactory.getLog(UserNotificationEventFilterC.class);

        public UserNotificationEventFilterC(User user) {
            setObject(user);
        }
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.NotificationEventFilterC#isNotificationEnabled(java.lang.Object)
         */
        @Override
        public boolean isNotificationEnabled(Object userToNofify) {        
            if(log.isDebugEnabled()){
                log.debug("UserNotificationEventFilterC.isNotificationEnabled.DEBUG : Object : " + userToNofify + " User : " + getObject()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            try{                             
                // instanceof is false for null, so a null or non-User recipient is rejected before
                // the cast.
                if(!(userToNofify instanceof User)){
                    return false;
                }
                
                User user = (User) userToNofify;
                return user.isSameAs(getObject());
            }catch (Exception e) {
                // An exception from isSameAs is logged with both objects, and control falls to the
                // final return false, so errors disable the notification.
                log.error("UserNotificationEventFilterC.isNotificationEnabled.ERROR : Object : " + userToNofify + " User : " + getObject(), e); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return false;
        }        
    }
