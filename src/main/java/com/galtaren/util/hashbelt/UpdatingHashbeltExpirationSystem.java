package com.galtaren.util.hashbelt;

/**
 * An expiration system in which reading an entry, like putting it, starts its life again: it
 * moves to the first container.
 */
public abstract class UpdatingHashbeltExpirationSystem extends AbstractHashbeltExpirationSystem {

    public UpdatingHashbeltExpirationSystem() {
        super();
    }

    public UpdatingHashbeltExpirationSystem(int numberOfContainers, long rotationTime) {
        super(numberOfContainers, rotationTime);
    }

    public UpdatingHashbeltExpirationSystem(ExpirationHandler expirationHandler) {
        super(expirationHandler);
    }

    public UpdatingHashbeltExpirationSystem(int numberOfContainers, long rotationTime, ExpirationHandler expirationHandler) {
        super(numberOfContainers, rotationTime, expirationHandler);
    }

    /**
     * A hit outside the first container moves the entry under the system's lock, so such reads
     * contend with put and rotate.
     */
    public Object get(Object key) {
        return findObjectForKey(key, true);
    }
}
