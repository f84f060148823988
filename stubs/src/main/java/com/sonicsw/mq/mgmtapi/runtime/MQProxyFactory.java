/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mq.mgmtapi.runtime;

import javax.management.ObjectName;

import com.sonicsw.mf.jmx.client.JMSConnectorClient;

public class MQProxyFactory
{
    /**
     * @throws UnsupportedOperationException always: no management connector is available
     */
    public static IBrokerProxy createBrokerProxy(JMSConnectorClient connector, ObjectName name)
    {
        throw new UnsupportedOperationException("No broker management is available for " + name);
    }
}
