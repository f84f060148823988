package com.galtaren.util.hashbelt;

/**
 * An expiration system in which only a put starts an entry's life again; reading leaves it where
 * it is.
 */
public abstract class StandardHashbeltExpirationSystem extends AbstractHashbeltExpirationSystem {

    public StandardHashbeltExpirationSystem() {
        super();
    }

    public StandardHashbeltExpirationSystem(int numberOfContainers, long rotationTime) {
        super(numberOfContainers, rotationTime);
    }

    public StandardHashbeltExpirationSystem(ExpirationHandler expirationHandler) {
        super(expirationHandler);
    }

    public StandardHashbeltExpirationSystem(int numberOfContainers, long rotationTime, ExpirationHandler expirationHandler) {
        super(numberOfContainers, rotationTime, expirationHandler);
    }

    /**
     * A read never moves the entry, so it expires a fixed time after its last put, however often
     * it is read.
     */
    public Object get(Object key) {
        return findObjectForKey(key, false);
    }
}
