package com.galtaren.persistence;

import org.eclipse.persistence.sessions.Session;

/**
 * Interface for amenders of inserts
 *
 * An insert amender registers descriptor events on the descriptors of a logged-in session,
 * so that objects can be changed before they are inserted.
 */
public interface InsertAmender
{
    /**
     * Registers the amender's descriptor events on the descriptors of a session.
     * @param session the session
     */
    public void registerDescriptorEvents( Session session );
}
