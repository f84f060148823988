package com.galtaren.persistence.cache;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;
import org.eclipse.persistence.sessions.server.ClientSession;
import org.eclipse.persistence.sessions.server.ServerSession;

/**
 * Maintains the persistence cache indexes.
 * This class listens to descriptor events for named entities, collects the index
 * changes per session and applies them to the index in one batch when the unit of
 * work commits. A rollback discards the collected changes.
 */
class CacheIndexManagerC implements ShortnameIndex.BatchUpdatePerformer {

    // constants
    public static final String INSERT = "INSERT";
    /**
     * Opcodes are compared by reference, not equals, in handleIndexChange and update, so callers
     * must pass these exact constants; an equal string built elsewhere matches no branch.
     */
    public static final String REMOVE = "REMOVE";
    public static final String UPDATE = "UPDATE";

    /**
    * Log field
    */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Provides a per-committing-unit-of-work cache for index-changing events
     * until the commit time, when the cache sends out the update and removes the
     * entry from the map.
     *
     * The unit of work objects, which is the key to this map, are
     * kept with a weak reference maintained by the map.  This way if
     * a unit of work gets abandoned without a commit or rollback, the
     * garbage collector will dispose of it for us.
     */
    @SuppressWarnings("unchecked")
	private Map sessionsInWork = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Constructor
     */
    public CacheIndexManagerC() {
    }

    /**
     * Listens for events from descriptors.
     */
    protected DescriptorEventAdapter getDescriptorEventAdapter() {
        return new DescriptorEventAdapter() {
            public void postDelete(DescriptorEvent event) {
                CacheIndexManagerC.this.handlePostDelete(event);
            }
            public void postInsert(DescriptorEvent event) {
                CacheIndexManagerC.this.handlePostInsert(event);
            }
            public void postUpdate(DescriptorEvent event) {
                CacheIndexManagerC.this.handlePostUpdate(event);
            }
        };
    }

    /**
     * Listens for events from the session.
     */
    protected SessionEventAdapter getSessionEventAdapter() {
        return new SessionEventAdapter() {
            public void preRollbackTransaction(SessionEvent event) {
                CacheIndexManagerC.this.handlePreRollbackTransaction(event);
            }
            public void postCommitUnitOfWork(SessionEvent event) {
                CacheIndexManagerC.this.handlePostCommitUnitOfWork(event);
            }
        };
    }

    /**
     * Handles the postCommitUnitOfWork event.
     * @param event
     */
    @SuppressWarnings("unchecked")
	protected void handlePostCommitUnitOfWork(SessionEvent event) {
        try {
            // Removing the entry first means a failing batch is dropped, not retried, and the
            // session cannot pick up stale changes on its next commit.
            List changes = (List) sessionsInWork.remove(event.getSession());
            if (changes == null || changes.isEmpty()) {
                return;
            }
            // Perform the batch update.
            ShortnameIndex.update(this, changes);
        } catch (Exception e) {
            // Failures are only logged at debug level, so the commit goes ahead while the index
            // may miss these changes.
            log.debug("CacheIndexManager: error in handlePostCommitUnitOfWork", e);
        }
    }

    /**
     * Handles the preRollbackTransaction event.
     * @param event
     */
    protected void handlePreRollbackTransaction(SessionEvent event) {
    	// Dropping the list discards every change recorded for this session since its last commit.
    	sessionsInWork.remove(event.getSession());
    }

    /**
     * Invokes handleIndexChange(event, =REMOVE).
     * @param event
     */
    protected void handlePostDelete(DescriptorEvent event) {
        handleIndexChange(event, REMOVE);
    }

    /**
     * Invokes handleIndexChange(event, =INSERT).
     * @param event
     */
    protected void handlePostInsert(DescriptorEvent event) {
        handleIndexChange(event, INSERT);
    }

    /**
     * Records an index update if the shortname has changed.
     * Namespace changes are not handled.
     * @param event
     */
    protected void handlePostUpdate(DescriptorEvent event) {
        if (event.getOriginalObject() instanceof NamedEntity) {
            NamedEntity ne1 = (NamedEntity) event.getOriginalObject();
            NamedEntity ne2 = (NamedEntity) event.getObject();
            // An update is recorded only when the short name changed from null to non-null or to a
            // different value; a change from non-null to null matches neither branch.
            if ((ne1.getShortName() == null && ne2.getShortName() !=null) || (ne1.getShortName() != null && !(ne1.getShortName().equals(ne2.getShortName())))) {
                handleIndexChange(event, UPDATE);
            }
        }
    }

    /**
     * Actually handle the index change.  Looks up the cached
     * list of changes for the session, creating and registering
     * it in the sessionsInWork map if needed, then adds the change
     * to that list.
     *
     * @param event
     */
    @SuppressWarnings("unchecked")
	protected void handleIndexChange(DescriptorEvent event, String opcode) {
        // Each change is stored as three list entries, opcode, entity and prior short name, and
        // update reads them back in groups of three. Every branch must add exactly three items or
        // the later groups shift.
        List changes = (List) sessionsInWork.get(event.getSession());
        if (changes == null) {
            changes = new ArrayList();
            sessionsInWork.put(event.getSession(), changes);
        }

        changes.add(opcode);
        // An opcode other than the three constants adds only one item and breaks the grouping for
        // the rest of the list.
        if (INSERT == opcode) {
            changes.add(event.getOriginalObject());
            // The empty string only fills the third slot; update reads it as the prior short name,
            // which INSERT and REMOVE ignore.
            changes.add("");
        } else if (REMOVE == opcode) {
            changes.add(event.getOriginalObject());
            changes.add("");
        } else if (UPDATE == opcode) {
            changes.add(event.getObject());
            if (event.getObject() != null) {
                if(event.getOriginalObject() instanceof NamedEntity) {
                    String sn = ((NamedEntity)event.getOriginalObject()).getShortName();
                    // The prior short name comes from the original object, so update can remove
                    // the old index key after adding the entity under its new name.
                    changes.add(sn);
                }else {
                    changes.add("");                    
                }
            }else {
                changes.add("");
            }
        }
    }

    /**
     * Registers the cache index manager to listen to server session events.
     * @param session
     */
    protected void registerSessionEvents(ServerSession session) {
        if (log.isDebugEnabled()) {
            log.debug("CacheIndexManager: registerSessionEvents on " + session);
        }
        session.getEventManager().addListener(getSessionEventAdapter());
    }

    /**
     * For each class that is to be cached, registers the event adaptor.
     * @param serverSession
     * @param cachedClasses
     * @throws PersistenceException
     */
    @SuppressWarnings("unchecked")
	protected void registerDescriptorEvents(ServerSession serverSession, Collection cachedClasses) throws PersistenceException {
        // Adds themselves as listeners to events.
        DescriptorEventAdapter eventAdaptor = getDescriptorEventAdapter();
        Set registeredDescriptors = new HashSet();

        // Register each class as a listener.
        Iterator classesIter = cachedClasses.iterator();
        while (classesIter.hasNext()) {
            Class current = (Class)classesIter.next();
            if (NamedEntity.class.isAssignableFrom(current)) {
                ClassDescriptor d = serverSession.getDescriptor(current);
                if (!registeredDescriptors.contains(d)) {
                    registeredDescriptors.add(d);
                }
                // The listener is added for every matching class even when its descriptor was
                // already seen, so a descriptor shared by two classes gets the same adapter twice.
                // The set is filled but never read.
                d.getEventManager().addListener(eventAdaptor);
            }
        }
    }

    /**
     * Registers the event listeners.
     * @param cachedClasses
     * @throws PersistenceException
     */
    public void registerEvents(Collection cachedClasses) throws PersistenceException {
        // A client session is opened only to reach its parent server session, which is where the
        // listeners are registered.
        ClientSession clientSession = (ClientSession)PersistenceFactory.newSession();
        ServerSession serverSession = clientSession.getParent();

        // Register the descriptor events.
        registerDescriptorEvents(serverSession, cachedClasses);

        // Register the session events for things like commit, rollback
        registerSessionEvents(serverSession);
    }

    /**
    * Index entry action.
    * Loops through the index actions, and performs them on the index.
    * @param index The ShortnameIndex to update.
    * @param changes The Index-Action List.
    */
    @SuppressWarnings("unchecked")
    public void update(ShortnameIndex index, Object changes) {
        if (log.isDebugEnabled()) {
            log.debug("CacheIndexManager: update( " + index + ',' + changes + ')');
        }

        List changeList = (List)changes;
        Object lastOpcode = null;
        NamedEntity lastEntity = null;

        // Go through the List of changes:
        // 1. Pull off the opcode
        // 2. Based on the opcode, process the remaining data
        // 3. Continue unit the List is exhausted
        Iterator i = changeList.iterator();
        // Assumes the list length is a multiple of three; otherwise i.next() throws
        // NoSuchElementException partway through the batch.
        while (i.hasNext()) {
            // Get the opcode
            Object currentOpcode = i.next();
            // The next items in the change are the entity to modify and for the UPDATE
            // action the shortname the entity had prior to being modified.
            NamedEntity modifiedEntity =  (NamedEntity)i.next();
            String originalEntityShortName = (String)i.next();

            // Skip a change that repeats the previous one for the same entity.
            if (lastEntity == modifiedEntity
                    && lastOpcode == currentOpcode) {
                continue;
            } else {
                lastEntity = modifiedEntity;
                lastOpcode = currentOpcode;
            }

            if (INSERT == currentOpcode) {
                if (log.isDebugEnabled()) {
                    log.debug("CacheIndexManager: update() UPDATE - add    " + modifiedEntity);
                }
                index.add(modifiedEntity);
            } else if (REMOVE == currentOpcode) {
                if (log.isDebugEnabled()) {
                    log.debug("CacheIndexManager: update() UPDATE - remove    " + modifiedEntity);
                }
                index.remove(modifiedEntity);
            } else if (UPDATE == currentOpcode) {
                if (log.isDebugEnabled()) {
                    log.debug("CacheIndexManager: update() UPDATE - add    " + modifiedEntity);
                    log.debug("CacheIndexManager: update() UPDATE - remove " + originalEntityShortName);
                }
                // Adding before removing keeps the entity findable throughout; the remove uses the
                // old short name in the entity's current namespace.
                index.add(modifiedEntity);
                index.remove(modifiedEntity.getClass(), modifiedEntity.getNamespace(), originalEntityShortName);
            } else {
                log.warn("CacheIndexManager: update() invoked with unknown opcode " + currentOpcode);
            }
        }
    }

    @SuppressWarnings("unchecked")
	public Map getSessionsInWork() {
    	// Returns a new synchronized wrapper around the map that is already synchronized; it is a
    	// live view, not a copy.
    	return Collections.synchronizedMap(sessionsInWork);
    }

} // class CacheIndexManagerC
