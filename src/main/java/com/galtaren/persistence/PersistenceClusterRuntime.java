/*
 * Management bean that counts cluster notifications sent and received, keeping for each direction
 * the count, the time given for the last one, and the lowest and highest processing time. Callers
 * report each notification through the two record methods, and the getters return the stored
 * fields as they are. getStatus does not look at these counters at all: it reads the persistence
 * configuration bean.
 */
package com.galtaren.persistence;

import com.galtaren.system.runtime.IdcRuntimeMBeanC;

public class PersistenceClusterRuntime extends IdcRuntimeMBeanC
                      implements PersistenceClusterRuntimeMBean
{
  long sentMessages = 0;
  long timeOfLastSentMessage = 0;
  /**
   * Starts at Long.MAX_VALUE so the first recorded time always replaces it; until a send is
   * recorded, the minimum reads MAX_VALUE and the maximum reads 0.
   */
  long minProcTimeSendMessage = Long.MAX_VALUE;
  long maxProcTimeSendMessage = 0;

  long rcvdMessages = 0;
  long timeOfLastRcvdMessage = 0;
  long minProcTimeRcvdMessage = Long.MAX_VALUE;
  long maxProcTimeRcvdMessage = 0;

  public String getMBeanDescription() 
  { 
    return "Integral5 Persistence Cluster Runtime MBean";
  }
  
  public String getMBeanType() { return "PersistenceRuntime"; }
  /**
   * Returns 0 when cache synchronization is enabled and publishing is either read-only or all,
   * otherwise 1. For example, synchronization on with publish none gives 1.
   */
  public int getStatus()
  {
    boolean status = 
      PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled()
        && 
      (
        PersistenceFactory.getPersistenceMBean().isPersistenceCachePublishReadOnly() 
          || 
        PersistenceFactory.getPersistenceMBean().isPersistenceCachePublishAll()
      );

    if ( status ) return 0;
    else return 1;
  }

  public long getNumberOfSentClusterNotifications() { return sentMessages; }
  public long getTimeOfLastSentClusterNotifications() { return timeOfLastSentMessage; }
  public long getMinimumProcessingTimeOfSentClusterNotifications()
    { return minProcTimeSendMessage; }
  public long getMaximumProcessingTimeOfSentClusterNotifications()
    { return maxProcTimeSendMessage; }
  /**
   * Called once per sent notification. Recording processing times 5 then 3 leaves the count at 2,
   * the minimum at 3 and the maximum at 5.
   */
  public void recordSentClusterNotification( long dateTime, long procTime )
  {
    this.sentMessages++;
    this.timeOfLastSentMessage = dateTime;
    if ( procTime < minProcTimeSendMessage ) minProcTimeSendMessage = procTime;
    if ( procTime > maxProcTimeSendMessage ) maxProcTimeSendMessage = procTime;
  }

  public long getNumberOfReceivedClusterNotifications() { return rcvdMessages; }
  public long getTimeOfLastReceivedClusterNotifications() { return timeOfLastRcvdMessage; }
  public long getMinimumProcessingTimeOfReceivedClusterNotifications()
    { return minProcTimeRcvdMessage; }
  public long getMaximumProcessingTimeOfReceivedClusterNotifications()
    { return maxProcTimeRcvdMessage; }
  /**
   * Same bookkeeping as the send side, kept in the separate received fields.
   */
  public void recordReceivedClusterNotification( long dateTime, long procTime )
  {
    this.rcvdMessages++;
    this.timeOfLastRcvdMessage = dateTime;
    if ( procTime < minProcTimeRcvdMessage ) minProcTimeRcvdMessage = procTime;
    if ( procTime > maxProcTimeRcvdMessage ) maxProcTimeRcvdMessage = procTime;
  }
    
}
