/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mf.mgmtapi.runtime;

import javax.management.ObjectName;

import com.sonicsw.mf.jmx.client.JMSConnectorClient;

public class MFProxyFactory
{
    /**
     * @throws UnsupportedOperationException always: no management connector is available
     */
    public static IAgentManagerProxy createAgentManagerProxy(JMSConnectorClient connector, ObjectName name)
    {
        throw new UnsupportedOperationException("No broker management is available for " + name);
    }

    /**
     * @throws UnsupportedOperationException always: no management connector is available
     */
    public static IAgentProxy createAgentProxy(JMSConnectorClient connector, ObjectName name)
    {
        throw new UnsupportedOperationException("No broker management is available for " + name);
    }
}
