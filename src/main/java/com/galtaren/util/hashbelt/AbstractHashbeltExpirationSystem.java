package com.galtaren.util.hashbelt;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.util.hashbelt.handlers.NullExpirationHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A belt of containers. New entries go into the first container; every rotation time a fresh
 * container is put at the front, and the last one falls off and is handed to the expiration
 * handler. An entry thus lives between (n-1) and n rotation times unless it is put again.
 */
public abstract class AbstractHashbeltExpirationSystem implements ExpirationSystem {
    public static final int DEFAULT_NUMBER_OF_CONTAINERS = 5;
    public static final long DEFAULT_ROTATION_TIME = 60000L;

    private static final Log log = LogFactory.getLog(AbstractHashbeltExpirationSystem.class);

    /**
     * One daemon thread rotates every belt; it never keeps the JVM alive, and a slow handler
     * delays all rotations.
     */
    private static final ScheduledExecutorService rotator = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HashbeltRotator");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * rotate swaps in a new array instead of changing this one, so unlocked readers always see a
     * whole belt.
     */
    protected volatile HashbeltContainer[] _containers;
    protected int _numberOfContainers;
    protected long _rotationTime;
    protected ExpirationHandler _expirationHandler;

    public AbstractHashbeltExpirationSystem() {
        this(DEFAULT_NUMBER_OF_CONTAINERS, DEFAULT_ROTATION_TIME, new NullExpirationHandler());
    }

    public AbstractHashbeltExpirationSystem(int numberOfContainers, long rotationTime) {
        this(numberOfContainers, rotationTime, new NullExpirationHandler());
    }

    public AbstractHashbeltExpirationSystem(ExpirationHandler expirationHandler) {
        this(DEFAULT_NUMBER_OF_CONTAINERS, DEFAULT_ROTATION_TIME, expirationHandler);
    }

    /**
     * Needs numberOfContainers of at least 1 and rotationTime above 0. getNewContainer runs before
     * subclass fields are initialized.
     */
    public AbstractHashbeltExpirationSystem(int numberOfContainers, long rotationTime, ExpirationHandler expirationHandler) {
        _numberOfContainers = numberOfContainers;
        _rotationTime = rotationTime;
        _expirationHandler = expirationHandler;
        HashbeltContainer[] containers = new HashbeltContainer[numberOfContainers];
        for (int i = 0; i < numberOfContainers; i++) {
            containers[i] = getNewContainer();
        }
        _containers = containers;
        rotator.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    rotate();
                } catch (RuntimeException e) {
                    log.error("Hashbelt rotation failed", e);
                }
            }
        }, rotationTime, rotationTime, TimeUnit.MILLISECONDS);
    }

    protected abstract HashbeltContainer getNewContainer();

    public synchronized void put(Object key, Object value) {
        // Keeps each key in one container, so findContainer's first hit is the current value.
        HashbeltContainer container = findContainer(key);
        if (container != null) {
            container.remove(key);
        }
        _containers[0].put(key, value);
    }

    public synchronized void remove(Object key) {
        HashbeltContainer container = findContainer(key);
        if (container != null) {
            container.remove(key);
        }
    }

    /**
     * @return the container that holds the key, or null
     */
    protected HashbeltContainer findContainer(Object key) {
        // Read once so the loop walks one belt even if rotate swaps it; a key whose value is null
        // counts as absent.
        HashbeltContainer[] containers = _containers;
        for (HashbeltContainer container : containers) {
            if (container.get(key) != null) {
                return container;
            }
        }
        return null;
    }

    /**
     * @param moveToFirstContainer true to move a found entry to the first container, so that its
     *                             life starts again
     * @return the value of the key, or null
     */
    protected Object findObjectForKey(Object key, boolean moveToFirstContainer) {
        HashbeltContainer container = findContainer(key);
        if (container == null) {
            return null;
        }
        Object value = container.get(key);
        // Rechecks under the lock, since a put or remove may run after the unlocked lookup; if the
        // value changed, nothing moves but it is still returned.
        if (moveToFirstContainer && value != null && container != _containers[0]) {
            synchronized (this) {
                if (container.get(key) == value) {
                    container.remove(key);
                    _containers[0].put(key, value);
                }
            }
        }
        return value;
    }

    /**
     * Puts a fresh container at the front and hands the last one to the expiration handler.
     */
    protected void rotate() {
        HashbeltContainer expired;
        synchronized (this) {
            HashbeltContainer[] old = _containers;
            HashbeltContainer[] next = new HashbeltContainer[old.length];
            next[0] = getNewContainer();
            // With containers [c0..c4] the new belt is [fresh, c0, c1, c2, c3] and c4 expires.
            System.arraycopy(old, 0, next, 1, old.length - 1);
            expired = old[old.length - 1];
            _containers = next;
        }
        _expirationHandler.handleExpiredContainer(expired);
    }
}
