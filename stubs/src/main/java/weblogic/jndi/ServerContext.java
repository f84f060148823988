/*
 * Stand-in for the application server's naming service (see TengahInitialContextFactory): the
 * JMS provider's names, then the session-bean homes, then java:comp/env of the running bean.
 */
package weblogic.jndi;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.activemq.jndi.ReadOnlyContext;

public class ServerContext extends ReadOnlyContext {
    private static final String ENV = "java:comp/env";

    public ServerContext(Hashtable environment, Map<String, Object> bindings) {
        super(environment, bindings);
    }

    @Override
    public Object lookup(String name) throws NamingException {
        if (name.equals(ENV)) {
            return EjbContainer.environment();
        }
        if (name.startsWith(ENV + "/")) {
            return EjbContainer.environment().lookup(name.substring(ENV.length() + 1));
        }
        Object home = EjbContainer.home(name);
        return home != null ? home : super.lookup(name);
    }
}
