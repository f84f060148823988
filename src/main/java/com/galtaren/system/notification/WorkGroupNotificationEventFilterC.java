package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

/**
 * Notification filter bound to one WorkGroup. It accepts a User recipient when one of that user's
 * current work groups is the bound object.
 */
public class WorkGroupNotificationEventFilterC extends NotificationEventFilterC{
        
        private static Log log = LogFactory.getLog(WorkGroupNotificationEventFilterC.class);
        
        public WorkGroupNotificationEventFilterC(WorkGroup workgroup) {
            // The stored object is what the user's work groups are compared against in
            // isNotificationEnabled.
            setObject(workgroup);
        }        
        
        /* (non-Javadoc)
         * @see com.galtaren.system.notification.NotificationEventFilterC#isNotificationEnabled(java.lang.Object)
         */
        @Override
        public boolean isNotificationEnabled(Object obj) {
        
            if(log.isDebugEnabled()){
                log.debug("WorkGroupNotificationEventFilterC.isNotificationEnabled.DEBUG : Object : " + obj + " Workgroup : " + getObject()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            try{                             
                // Non-User arguments, including null, are rejected before any cast.
                if(!(obj instanceof User)){
                    return false;
                }
                
                User user = (User) obj;
                for(Object workGroup : user.getCurrentWorkGroups()){
                    if(((WorkGroup) workGroup).isSameAs(getObject())){
                        return true;
                    }
                }
                return false;
            }catch (Exception e) {
                // Every exception path falls through to false, so this filter never accepts on
                // error.
                log.error("WorkGroupNotificationEventFilterC.isNotificationEnabled.ERROR : Object : " + obj + " Workgroup : " + getObject(), e); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            return false;
        }
    }
