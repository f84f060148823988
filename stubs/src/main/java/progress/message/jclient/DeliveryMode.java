/*
 * Stand-in for a JMS client's delivery modes that can't be had: the javax.jms modes plus the
 * broker-specific discardable mode (104, as the project's latency tester passes it).
 */
package progress.message.jclient;

public interface DeliveryMode extends javax.jms.DeliveryMode
{
    /** Non-persistent, and the broker may drop it when a consumer falls behind. */
    int DISCARDABLE = 104;
}
