/*
 * Management interface that PersistenceClusterRuntime implements: a status value plus matching
 * send and receive groups, where each record method feeds the getters of its group.
 */
package com.galtaren.persistence;

import com.galtaren.system.runtime.IdcRuntimeMBean;

public interface PersistenceClusterRuntimeMBean extends IdcRuntimeMBean
{
  /**
   * In PersistenceClusterRuntime, 0 when cache synchronization publishes read-only or all, and 1
   * otherwise.
   */
  public int getStatus();

  public long getNumberOfSentClusterNotifications();
  public long getTimeOfLastSentClusterNotifications();
  public long getMinimumProcessingTimeOfSentClusterNotifications();
  public long getMaximumProcessingTimeOfSentClusterNotifications();
  public void recordSentClusterNotification( long dateTime, long procTime );

  public long getNumberOfReceivedClusterNotifications();
  public long getTimeOfLastReceivedClusterNotifications();
  public long getMinimumProcessingTimeOfReceivedClusterNotifications();
  public long getMaximumProcessingTimeOfReceivedClusterNotifications();
  public void recordReceivedClusterNotification( long dateTime, long procTime );
    
}
