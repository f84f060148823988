package com.galtaren.util.hashbelt;

/**
 * Receives the container that falls off the end of the belt, with the entries that expired.
 */
public interface ExpirationHandler {
    /**
     * Called after the container has left the belt, outside the belt's lock.
     */
    void handleExpiredContainer(HashbeltContainer expiredContainer);
}
