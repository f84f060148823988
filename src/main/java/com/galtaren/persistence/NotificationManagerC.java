/*
 * Keeps, per entity GUID, a list of weak references to observers, with every public method and
 * cleanup synchronized on this instance. notifyUpdateObservers calls onUpdate on each observer
 * that is still reachable and drops references whose observers have been garbage collected. run
 * loops forever, sleeping for the configured interval and then calling cleanup, which removes
 * cleared references and any GUID key left with no live observer. Because the references are weak,
 * an observer stays registered only while other code holds it strongly.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Notification event observer.
 *
 *
 */
public class NotificationManagerC implements NotificationManager {

   /**
    * Log instance used for all logging in this class.
    */
    protected Log log = LogFactory.getLog(getClass());

   /**
    * The update observers, held as weak references and keyed by entity GUID.
    */
    private HashMap updateMap = null;

   /**
    * Constructor.
    */
    public NotificationManagerC() {
		  updateMap = new HashMap();
    }

   /**
    * Implement NotificationManager interface.
    *
    * @see NotificationManager
    */
	public synchronized void addUpdateObserver(Entity anEntity, EntityObserver anObserver) {
        // Observers are matched by identity (==) against the referents. Adding the same observer
        // twice for one GUID therefore keeps one reference, while an equal but distinct observer
        // gets its own.
        List observers = (List) updateMap.get(anEntity.getGUID());
        if (observers != null) {
            boolean found = false;
            for (Iterator it = observers.iterator(); it.hasNext(); ) {
                WeakReference ref = (WeakReference)it.next();
                if (ref.get() == anObserver) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                observers.add(new WeakReference(anObserver));
            }
        }
        else {
            observers = new ArrayList();
            updateMap.put(anEntity.getGUID(), observers);
            // A key whose observers are all later collected or removed stays in the map until
            // cleanup runs.
            observers.add(new WeakReference(anObserver)); // cleanups keys without observers are done in the background thread
        }
	}

	public synchronized void removeUpdateObserver(Entity anEntity, EntityObserver anObserver) {
	    // At most the first reference to this observer is removed. ref is reset to null after each
	    // miss, so when the loop ends without a match nothing is removed; an unknown GUID or
	    // observer does nothing.
	    ArrayList observers = (ArrayList) updateMap.get(anEntity.getGUID());
     	if (observers != null) {
            WeakReference ref = null;
            for (Iterator it = observers.iterator(); it.hasNext(); ) {
                ref = (WeakReference) it.next();
                if (ref.get() == anObserver) {
                    break;
                }
                ref = null;
            }
            if (ref != null) {
                observers.remove(ref);
            }
        }
	}

	public synchronized void notifyUpdateObservers(Entity anEntity) {
        List observers = (List) updateMap.get(anEntity.getGUID());
        if (observers != null) {
          List obsoleteObservers = null;
          // Iterating over a copy lets an onUpdate call on this thread add or remove observers on
          // the same list without breaking the iteration, because the monitor is reentrant.
          for (Iterator it = new ArrayList(observers).iterator(); it.hasNext();) {
              WeakReference ref = (WeakReference) it.next();
              EntityObserver observer = (EntityObserver) ref.get();
              if (observer != null) {
                  // An exception from one observer is logged, and the remaining observers are
                  // still notified.
                  try {
                      observer.onUpdate(anEntity);
                  } catch (Exception e) {
                      log.warn("NM.notifyUpdateObservers : error when notifying update observer " + observer, e);
                  }
              }
              else {
                  if (obsoleteObservers == null) {
                      obsoleteObservers = new ArrayList();
                  }
                  if (log.isDebugEnabled()) {
                    log.debug("NM.notifyUpdateObservers : cleanup obsolete observer for key " + anEntity.getGUID());
                  }
                  obsoleteObservers.add(ref);
              }
          }
          if (obsoleteObservers != null) {
            // The method already holds this monitor, so the nested block re-enters it without
            // waiting. removeAll matches the collected WeakReference objects themselves.
            synchronized (this) {
              try {
                observers.removeAll(obsoleteObservers);
              }
              catch (Exception e) {
                if (log.isDebugEnabled()) {
                  log.debug("NM.notifyUpdateObservers : error when cleaning up obsolete observers", e);
                }
              }
            }
          }
        }
	}

   /**
    * Cleanup object states that no longer have listener.  This the GC method
    * of cleaning the unused keys from our update notification map.
    */
	private synchronized void cleanup() {
    String key;
    ArrayList observers;
    WeakReference ref;

    int num;
    // Both the key set and each observer list are iterated as copies, so entries can be removed
    // from the originals inside the loops.
    for (Iterator keys = new ArrayList(updateMap.keySet()).iterator(); keys.hasNext();) {
       num = 0;
       key = (String) keys.next();
       observers = (ArrayList) updateMap.get(key);
       for (Iterator observer = ((ArrayList) observers.clone()).iterator(); observer.hasNext();) {
          ref = (WeakReference) observer.next();
          if (ref.get() == null) {
             observers.remove(ref);
             if (log.isDebugEnabled()) {
               log.debug("NM.cleanup : cleanup obsolete observer for key " + key);
             }
          }
          else {
             num++; // keep track of the number of remaining update observers
          }
       }
       // For example, a key with three references, two of them cleared, ends with num=1 and is
       // kept. If all three are cleared, or the list was emptied by removeUpdateObserver, num is 0
       // and the key is dropped.
       if (num == 0) {
          updateMap.remove(key);
          if (log.isDebugEnabled()) {
               log.debug("NM.cleanup : cleanup unused key " + key);
           }
       }
    }
	}

   /**
    * Implement the Runnable interface for this class so that we can run this code on a
    * separate thread.
    */
	public void run() {
     // The interval is read once, when the thread starts, and is used as milliseconds by
     // Thread.sleep. Later changes to the setting are not picked up by a running loop.
     long interval = PersistenceFactory.getPersistenceMBean().getPersistenceNotificationCleanupInterval();
	   if (log.isDebugEnabled()) {
        log.debug("NM.run : starting background GC thread with interval=" + interval);
	   }
        while (true) {
            // Every exception, including an interruption during sleep, is caught and the loop
            // continues, so this method never returns.
            try {
                Thread.sleep(interval);
                if (log.isDebugEnabled()) {
                  log.debug("NM.run : start GC");
                }
                cleanup();
                if (log.isDebugEnabled()) {
                  log.debug("NM.run : end GC");
                }
            } catch (Exception e) {
            }
        }
	}

   /**
    * Access to the update map.
    *
    * @return  the update map
    */
	public HashMap getUpdateMap() { return updateMap; }

}
