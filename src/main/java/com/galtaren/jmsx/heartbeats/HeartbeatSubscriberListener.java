/*
 * Callback contract for the heartbeat subscriber, keyed by virtual server name, covering start,
 * stop, received, failed and resumed heartbeats, and exceptions tied to a heartbeat.
 */
package com.galtaren.jmsx.heartbeats;

public interface HeartbeatSubscriberListener extends HeartbeatEventListener {
   public void notifyHeartbeatFailedEvent(String virtualServer, int ticks);
   public void notifyHeartbeatReceived(String virtualServer);
   public void notifyHeartbeatSubscriberStopped(String virtualServer);
   public void notifyHeartbeatSubscriberStarted(String virtualServer);
   public void notifyHeartbeatSubscriberException(Exception erx, HeartbeatBaseC heartbeat);
   public void notifyHeartbeatResumed(long time, int ticks, String virtualServer);
}
