package com.galtaren.message;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.RemoteTransactionNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A default implementation for the call-back function, invoked:
 * <ul>
 *  <li> after adding or deleting a provider rejection message or
 *  <li> after adding or deleting a standard rejection message or
 *  <li> after modifying a standard rejection message
 * </ul>
 * Invokes {@link RejectionMessageC#add}, {@link RejectionMessageC#remove} or
 * {@link RejectionMessageC#modify} depending on the event.
 */
public class RejectionMessageRemoteFunctorC implements RemoteTransactionNotification {

    private Log log = LogFactory.getLog(RejectionMessageRemoteFunctorC.class);

    public static final String EVENT = "EVENT";
    public static final String ADD = "ADD";
    public static final String REMOVE = "REMOVE";
    public static final String MODIFY = "MODIFY";
    public static final String GUID = "GUID";
    public static final String OBJECTID = "OBJECTID";


    /**
     * Reads EVENT from props and expects it to be non-null. ADD uses GUID; REMOVE uses OBJECTID as
     * a comma-separated id list; any other event is treated as a modify.
     */
    public void onCommit(HashMap props)
    {
        // The reference names the base class and is reused for each lookup by guid or object id.
        EntityReference ef = MessageFactory.newEntityReference();
        ef.setClassName(RejectionMessageC.class.getName());
        String eventName = (String) props.get(EVENT);

        if (log.isDebugEnabled()) {
            log.debug("RejectionMessageRemoteFunctorC.onCommit:: Functor invoked with guid  " + props.get(GUID) + ", object id is " + props.get(OBJECTID) + ", event is " + props.get(EVENT));
        }

        if (eventName.equals(ADD)) {
            ef.setGuid((String) props.get(GUID));
            RejectionMessageC.add((RejectionMessage)ef.getEntity());
        } else if (eventName.equals(REMOVE)) {
            // For example, "12,15" removes two messages. Each id must parse as a long, and
            // whitespace is not trimmed.
            String [] objectIds = ((String) props.get(OBJECTID)).split(",");
            List<RejectionMessage> mesgs = new ArrayList<RejectionMessage>(objectIds.length);
            for (String objectId : objectIds) {
			    ef.setObjectId(Long.parseLong(objectId));
			    mesgs.add((RejectionMessage)ef.getEntity());
            }
            RejectionMessageC.remove(mesgs);
        } else {
            RejectionMessageC.modify(null);
        }
    }
}
