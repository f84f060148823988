/*
 * Shutdown task that stops the JMS manager and returns a fixed completion message to the caller.
 */
package com.galtaren.jmsx;

import com.galtaren.system.runtime.ShutdownTask;

import java.util.Hashtable;

public class JMSShutdown implements ShutdownTask 
{
    @Override
    public String shutdown(String aName, Hashtable args) 
    {
        JMSManager.stopInstance();
        return "JMS Shutdown DONE...";
    }

}
