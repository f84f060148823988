package com.galtaren.system.configuration;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.ObjectName;

import mx4j.connector.RemoteMBeanServer;

import org.junit.Test;

public class RemoteMX4JMBeanServerTest {

    @Test(expected = MBeanException.class)
    public void aLostConnectionFailsSetAttribute() throws Exception {
        Object unreachable = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {RemoteMBeanServer.class},
                (proxy, method, args) -> { throw new RemoteException("connection refused"); });
        new RemoteMX4JMBeanServer(unreachable).setAttribute(new ObjectName("Integral5:Name=Server"), new Attribute("VirtualServerName", "vs1"));
    }
}
