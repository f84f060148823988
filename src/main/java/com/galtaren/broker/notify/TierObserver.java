package com.galtaren.broker.notify;

import com.galtaren.broker.model.Tier;

/**
 * Interface via which observers of tierBook changes are notified.
 *
 */
public interface TierObserver {
    /**
     * Add a tier
     * @param tier Tier entity
     */
    void addTier(Tier tier);

    /**
     * Remove a tier
     * @param tierId tier ID
     */
    void removeTier(long tierId);

    /**
     * Update a tier
     * @param tier Tier entity
     */
    void updateTier(Tier tier);
}
