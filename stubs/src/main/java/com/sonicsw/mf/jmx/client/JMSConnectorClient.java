/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mf.jmx.client;

public class JMSConnectorClient
{
    /**
     * @throws UnsupportedOperationException always: no management connector is available
     */
    public void connect(JMSConnectorAddress address, long timeout)
    {
        throw new UnsupportedOperationException("No broker management connector is available for " + address);
    }

    /**
     * Nothing to close, since connect never succeeds.
     */
    public void disconnect()
    {
    }
}
