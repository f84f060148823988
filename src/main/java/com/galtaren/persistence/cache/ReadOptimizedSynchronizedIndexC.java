package com.galtaren.persistence.cache;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.closure.Lock;
import com.galtaren.system.closure.Performer;
import com.galtaren.system.closure.Semaphore;

import java.util.Collection;

/**
 * A SynchronizedIndexC whose lookups take a read lock.  All insertion, removal
 * and batch update operations are write locked.
 */
public class ReadOptimizedSynchronizedIndexC extends SynchronizedIndexC {

    /**
     * Overrides init in the base to initialize the writing locks
     * to use the read-write lock optimized for reading.
     */
    protected void init() {
        // All four performers share one semaphore, so writes exclude lookups as well as each
        // other.
        Semaphore semaphore = new Semaphore();
        
        finder = new Performer() {
            public Object perform(Object lookupClass ,Object shortName,Object namespaces) {
                return ReadOptimizedSynchronizedIndexC.this.lookupByShortName((Class)lookupClass, (String)shortName, (Collection)namespaces);
            }
        };
        // Lookups hold only the read lock, so several can run at once, but none overlaps a write.
        finder = Lock.newReadLock(semaphore, finder);
        
        
        inserter = new Performer() {
            public Object perform(Object aNamedEntity) {
                return ReadOptimizedSynchronizedIndexC.this.add((NamedEntity)aNamedEntity);
            }
        };
        inserter = Lock.newWriteLock(semaphore, inserter);
    
        
        deleter = new Performer() {
            public Object perform(Object aNamedEntity) {
                return ReadOptimizedSynchronizedIndexC.this.remove((NamedEntity)aNamedEntity);
            }
        };
        deleter = Lock.newWriteLock(semaphore, deleter);
        
        
        batchUpdater = new Performer() {
            public Object perform(Object batchUpdatePerformer, Object changes) {
                ((ShortnameIndex.BatchUpdatePerformer)batchUpdatePerformer).update(ShortnameIndex.current, changes);
                return null;
            }
        };
        batchUpdater = Lock.newWriteLock(semaphore, batchUpdater);
        
    }

    
    
} // class ReadOptimizedSynchronizedIndexC
