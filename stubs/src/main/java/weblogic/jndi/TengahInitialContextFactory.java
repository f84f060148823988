/*
 * Stand-in for the application server's naming service: the initial context factory that the
 * Server MBean names for a stand-alone server, and that jndi.properties names for every
 * InitialContext of the process. It is not the application server. Its context holds the names
 * of the JMS provider (the embedded ActiveMQ broker, as ActiveMQ's own JNDI context makes them),
 * the homes of the session beans of META-INF/ejb-jar.xml under their ejb-names, and java:comp/env
 * of the bean whose call is running (see EjbContainer).
 */
package weblogic.jndi;

import java.util.Hashtable;
import java.util.Map;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.ReadOnlyContext;

public class TengahInitialContextFactory extends ActiveMQInitialContextFactory {

    @Override
    protected ReadOnlyContext createContext(Hashtable environment, Map<String, Object> data) {
        return new ServerContext(environment, data);
    }
}
