package com.galtaren.session.fix;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcUserSession;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import quickfix.Session;
import quickfix.SessionState;

/**
 * QuickFIX implentation for IdcUserSession.
 */
public class FIXUserSessionC implements IdcUserSession {

    /**
     * Never reassigned after construction; getId, invalidate and the time getters use it without a
     * null check.
     */
    private Session session = null;
    /**
     * Raw ConcurrentHashMap rejects null keys and values, so setAttribute and getAttribute throw
     * on a null key and setAttribute throws on a null value.
     */
    private ConcurrentHashMap attributes = new ConcurrentHashMap();

    Log log = LogFactory.getLog(getClass());


    /**
     * Constructor
     * @param session FIX session.
     */
    public FIXUserSessionC(Session session) {
        this.session = session;
    }

    /**
     * Gets the ID of the FIX session.
     * @return String containing session ID.
     */
    public String getId() {
        return session.getSessionID().toString();
    }

    /**
     * Gets the object saved as the attribute.
     * @param attrKey String containing key to identify the attribute.
     * @return Object which is the attribute.
     */
    public Object getAttribute(String attrKey) {
        return attributes.get(attrKey);
    }

    /**
     * Sets value for the attribute.
     * @param attrKey String containing key to identify the attribute.
     * @param val Object which represents the attribute's value.
     */
    public void setAttribute(String attrKey, Object val) {
        attributes.put(attrKey, val);
    }

    /**
     * Invalidates the session.
     */
    public void invalidate() {
        try {
            log.warn("FIXUserSessionC.invalidate - Session invalidated by UserService. SessionID - " + session.getSessionID());
            // Only an IOException from disconnect is caught and logged; the session object stays
            // in place afterwards.
            session.disconnect("Session invalidated by UserService", false);
        } catch (IOException e) {
            log.error("FIXUserSessionC.invalidate - Failed to invalidate session. Session - " + session, e);
        }
    }

    /**
     * Gets the start time for the FIX session.
     * @return The time when the session was created.
     */
    public Long getCreationTime() {
        try {
            // Any failure reading the state or its creation time is turned into -1 instead of an
            // exception.
            return getState().getCreationTime().getTime();
        } catch (Exception e) {
            return new Long(-1);
        }
    }

    /**
     * Gets time when last message was received on this FIX session.
     * @return The time when a message was recieved.
     */
    public Long getLastAccessedTime() {
        // Unlike getCreationTime this is not guarded, so exceptions from the session state reach
        // the caller.
        return getState().getLastReceivedTime();
    }

    /**
     * Gets the state of the FIX session, which QuickFIX/J keeps in a private field of the session.
     * @return the session state.
     */
    private SessionState getState() {
        try {
            Field state = Session.class.getDeclaredField("state");
            state.setAccessible(true);
            return (SessionState) state.get(session);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FIX session state not readable", e);
        }
    }

    /**
     * Retrieves an enumeration of all the attribute names for the FIX session.
     * @return Enumeration containing all the attribute names.
     */
    public Enumeration getAttributeNames() {
        return attributes.keys();
    }

    /**
     * This should be null for FIX.
     * @return null.
     */
    public HttpSession getHttpSession() {
       return null;
    }

    /**
     * Returns the instance of the current FIX session.
     * @return Instance of FIX session
     */
    public quickfix.Session getQuickFixSession() {
        return session;
    }

    /**
     * Returns the type of the session managed by this wrapper.
     * @return 0 for FIX session and 1 for WEB session.
     */
    public int getSessiontype() {
        // Always 0, the value the doc comment gives for FIX.
        return  0;
    }
}
