package com.galtaren.broker.notify;

import com.galtaren.broker.model.Stream;

/**
 * A method to notify interested observers of changes to a broker stream.
 */
public interface StreamObserver {

  /**
   * Notifies observers of a newly loaded stream. 
   * 
   * @param stream A stream.
   */
  void addStream(Stream stream);

  /**
   * Notifies observers of a removed stream. 
   * 
   * @param id The stream id.
   */
  void removeStream(long id);

  /**
   * Notifies observers of a change to a stream. 
   * 
   * @param stream A stream.
   */
  void updateStream(Stream stream);
}
