/*
 * Plain stand-in for part of a JMS broker's management API that can't be had. No such broker
 * is reachable from here, so connecting always fails and callers take their error paths.
 */
package com.sonicsw.mf.jmx.client;

import java.util.Hashtable;

/**
 * Where and as whom to connect: the keys ConnectionURLs, DefaultUser and DefaultPassword.
 */
public class JMSConnectorAddress
{
    private final Hashtable env;

    public JMSConnectorAddress(Hashtable env)
    {
        this.env = env;
    }

    public String toString()
    {
        return String.valueOf(env.get("ConnectionURLs"));
    }
}
