/*
 * Writes each subscriber callback to standard output as one timestamped line, so heartbeat events
 * can be watched by eye; every method builds a message and hands it to print.
 */
package com.galtaren.jmsx.heartbeats;

import java.util.Date;

public class TestSubscriberListenerC implements HeartbeatSubscriberListener {
   public void notifyHeartbeatFailedEvent(String virtualServer, int ticks) {
      print(virtualServer + " Heartbeat Session Failed " + ticks + " times.");
   }

   public void notifyHeartbeatReceived(String virtualServer) {
      print(virtualServer + " Heartbeat Received");
   }

   public void notifyHeartbeatSubscriberStopped(String virtualServer) {
      print(virtualServer + " Heartbeat Subscriber Stopped");
   }

   public void notifyHeartbeatSubscriberStarted(String virtualServer) {
      print(virtualServer + " Heartbeat Subscriber Started");
   }

   /**
    * Only the exception is printed; the heartbeat argument is not used.
    */
   public void notifyHeartbeatSubscriberException(Exception erx, HeartbeatBaseC heartbeat) {
      print("Subscriber Exception:" + erx);
   }

   public void notifyHeartbeatResumed (long time, int ticks, String virtualServer) {
      // Date(long) reads time as milliseconds since the epoch.
      print(virtualServer + " Heartbeat Session Resumed at " + new Date(time) + " and " + ticks + " ticks.");
   }

   /**
    * Each line gets the current time in brackets, in Date's default text form.
    */
   public void print(String message) {
      System.out.println("[" + new Date() + "] " + message);
   }
}
