/*
 * Callback contract for the heartbeat publisher's start and stop, each heartbeat it sends, and
 * failures tied to a particular heartbeat.
 */
package com.galtaren.jmsx.heartbeats;

public interface HeartbeatPublisherListener extends HeartbeatEventListener {
   public void notifyHeartbeatPublisherStopped();
   public void notifyHeartbeatPublisherStarted();
   public void notifyHeartbeatPublisherHeartbeatSent();
   public void notifyHeartbeatPublisherException(Exception erx, HeartbeatBaseC heartbeat);
}
