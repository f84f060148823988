package com.galtaren.jmsx.heartbeats;

/**
 * <code>HeartbeatEventListener</code> is a base interface for listening
 * for {@link HeartbeatPublisher} and {@link HeartbeatSubscriber} events.
 * Use {@link HeartbeatSubscriberListener} or 
 * {@link HeartbeatPublisherListener} depending on whether the Heartbeat is for 
 * <code>HeartbeatSubscriber</code>
 * or <code>HeartbeatPublisher</code>, respectively.
 */
public interface HeartbeatEventListener {
}
