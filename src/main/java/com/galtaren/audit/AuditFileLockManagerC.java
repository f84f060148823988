package com.galtaren.audit;

import java.util.HashSet;

/**
 * <p>Title: AuditFileLockManagerC</p>
 * <p>Description: Manage locks on audit files so that writing and reading/clearing
 * a given file is synchronized.</p>
 */

public class AuditFileLockManagerC {

    private static AuditFileLockManagerC manager = new AuditFileLockManagerC();
    private HashSet fileLocks = null;

    /**
     * Constructs a new AuditFileLockManagerC and initializes the locks.
     */
    private AuditFileLockManagerC() {
        fileLocks = new HashSet();
    }

    public static AuditFileLockManagerC getInstance() {
        return (manager);
    }

    /**
     * Blocks until no other holder has this file name, then takes it. Interrupts are swallowed and
     * the wait continues.
     */
    public synchronized void acquire(String fileName) {
        while (fileLocks.contains(fileName)) {
            try {
                wait();
            } catch(InterruptedException e) {
            }
        }
        // Locks are not reentrant. A second acquire of the same name by the same thread waits
        // forever.
        fileLocks.add(fileName);
    }

    public synchronized void release(String fileName) {
        // Releasing a name that is not held does nothing. Any thread may release.
        if (fileLocks.contains(fileName)) {
            fileLocks.remove(fileName);
            // notifyAll is needed because waiters may be waiting on different file names.
            notifyAll();
        }
    }
}
