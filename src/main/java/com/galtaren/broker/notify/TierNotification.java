package com.galtaren.broker.notify;

/**
 * A method to notify interested observers of changes to a broker tier.
 */
public interface TierNotification extends TierObserver {

  /**
   * Adds an observer to be notified of changes to a broker tier.
   * 
   * @param observer An observer of changes to a tier.
   */
  boolean addObserver(TierObserver observer);

  /**
   * Removes an observer from being notified of changes to a broker tier.
   * 
   * @param observer An observer of changes to a tier. 
   * @return true iff the observer was removed.
   */
  boolean removeObserver(TierObserver observer);
}
