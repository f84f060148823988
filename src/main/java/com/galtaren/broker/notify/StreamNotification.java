package com.galtaren.broker.notify;

/**
 * A method to notify interested observers of changes to a broker stream.
 */
public interface StreamNotification extends StreamObserver {

  /**
   * Adds an observer to be notified of changes to a broker stream.
   * 
   * @param observer An observer of changes to a stream.
   */
  boolean addObserver(StreamObserver observer);

  /**
   * Removes an observer.
   * 
   * @param observer An observer of changes to a stream. 
   * @return true iff the observer was removed.
   */
  boolean removeObserver(StreamObserver observer);
}
