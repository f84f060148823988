/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mq.mgmtapi.config;

import com.sonicsw.ma.mgmtapi.config.MgmtException;

/**
 * Gives the configuration beans of a management domain once connected.
 */
public class MQMgmtBeanFactory
{
    /**
     * @throws MgmtException always: no management domain is available
     */
    public void connect(String domain, String url, String user, String password) throws MgmtException
    {
        throw new MgmtException("No broker management domain " + domain + " is available at " + url);
    }

    /**
     * @throws MgmtException always, since connect never succeeds
     */
    public IBrokerBean getBrokerBean(String name) throws MgmtException
    {
        throw new MgmtException("Not connected to a management domain");
    }

    /**
     * @throws MgmtException always, since connect never succeeds
     */
    public void saveBean(IBrokerBean bean) throws MgmtException
    {
        throw new MgmtException("Not connected to a management domain");
    }

    /**
     * @throws MgmtException always, since connect never succeeds
     */
    public void commit() throws MgmtException
    {
        throw new MgmtException("Not connected to a management domain");
    }

    /**
     * Nothing to close, since connect never succeeds.
     */
    public void disconnect()
    {
    }
}
