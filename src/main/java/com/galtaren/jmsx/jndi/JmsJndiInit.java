package com.galtaren.jmsx.jndi;

import com.galtaren.jmsx.JMSBroker;
import com.galtaren.jmsx.JMSMBeanC;
import com.galtaren.jmsx.JNDIEntry;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.XMLConfigLoader;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Binds the JMS objects of each broker into a JNDI context of the JMS provider: the topic and
 * queue connection factories under their JNDI names, and each destination under its JNDI name
 * with its physical JMS name.
 * <p>
 * The context of a broker is made by the provider's initial context factory
 * ({@link JMSMBeanC#getInitialContextFactory()}) from the environment kept here for the broker:
 * its provider URL (the broker's "brokerURL" bean property, else the JMS provider URL), the names
 * of its connection factories ("connectionFactoryNames") and its destinations ("topic.NAME" and
 * "queue.NAME" mapped to the JMS name). A change to the broker or to its destinations makes a new
 * context at the next look-up.
 */
public class JmsJndiInit {
    private static Log log = LogFactory.getLog(JmsJndiInit.class);

    private static final JmsJndiInit instance = new JmsJndiInit();

    private static final String TOPIC_PREFIX = "topic.";
    private static final String QUEUE_PREFIX = "queue.";

    /** JNDI environment per broker short name. */
    private final Map<String, Hashtable<String, Object>> environments = new ConcurrentHashMap<String, Hashtable<String, Object>>();

    /** Context per broker short name, made from its environment on first look-up. */
    private final Map<String, Context> contexts = new ConcurrentHashMap<String, Context>();

    private JmsJndiInit() {
    }

    public static JmsJndiInit getInstance() {
        return instance;
    }

    /**
     * Binds the connection factories of the broker; the destinations already bound for it stay.
     */
    public synchronized void handleBroker(JMSBroker broker) {
        JMSMBeanC mbean = JMSMBeanC.getInstance();
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, mbean.getInitialContextFactory());
        String url = broker.getBeanProperty("brokerURL");
        // A null or empty brokerURL falls back to the provider URL. References in it are resolved
        // first.
        url = (url != null && url.length() > 0) ? XMLConfigLoader.getInstance().resolveReferences(url) : mbean.getProviderURL();
        env.put(Context.PROVIDER_URL, url);
        // The names are joined with commas, e.g. "TCF,QCF". The result is empty when the broker
        // has neither factory name.
        StringBuilder factories = new StringBuilder();
        if (broker.getTopicConnectionFactory_jndiName() != null) {
            factories.append(broker.getTopicConnectionFactory_jndiName());
        }
        if (broker.getQueueConnectionFactory_jndiName() != null) {
            factories.append(factories.length() > 0 ? "," : "").append(broker.getQueueConnectionFactory_jndiName());
        }
        env.put("connectionFactoryNames", factories.toString());
        // Keep the "topic." and "queue." entries of the previous environment so that changing a
        // broker does not drop its destinations; everything else is rebuilt from the broker.
        Hashtable<String, Object> old = environments.get(broker.getShortName());
        if (old != null) {
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (e.getKey().startsWith(TOPIC_PREFIX) || e.getKey().startsWith(QUEUE_PREFIX)) {
                    env.put(e.getKey(), e.getValue());
                }
            }
        }
        environments.put(broker.getShortName(), env);
        // Drop the cached context so the next getContext builds one from the new environment.
        closeContext(broker.getShortName());
        if (log.isDebugEnabled()) {
            log.debug("JmsJndiInit.handleBroker : broker " + broker.getShortName() + " at " + url + " factories " + factories);
        }
    }

    /**
     * Binds a topic under the JNDI name of the entry.
     */
    public void handleTopicDestination(JNDIEntry jndiEntry) {
        bindDestination(jndiEntry, TOPIC_PREFIX, QUEUE_PREFIX);
    }

    /**
     * Binds a queue under the JNDI name of the entry.
     */
    public void handleQueueDestination(JNDIEntry jndiEntry) {
        bindDestination(jndiEntry, QUEUE_PREFIX, TOPIC_PREFIX);
    }

    private synchronized void bindDestination(JNDIEntry jndiEntry, String prefix, String otherPrefix) {
        // An entry without a broker cannot be placed in any environment.
        if (jndiEntry.getJmsBroker() == null) {
            log.warn("JmsJndiInit : JNDI entry " + jndiEntry.getJndiName() + " has no broker, not bound");
            return;
        }
        String brokerId = jndiEntry.getJmsBroker().getShortName();
        Hashtable<String, Object> env = environments.get(brokerId);
        // The broker has not been handled yet, so bind its factories first. handleBroker takes the
        // same lock, which is reentrant.
        if (env == null) {
            handleBroker(jndiEntry.getJmsBroker());
            env = environments.get(brokerId);
        }
        // A JNDI name is bound as only one kind. Binding a queue under a name that was a topic
        // removes the topic entry.
        env.remove(otherPrefix + jndiEntry.getJndiName());
        env.put(prefix + jndiEntry.getJndiName(), jndiEntry.getJmsName());
        // The open context was made from the old environment, so it must be rebuilt.
        closeContext(brokerId);
    }

    /**
     * Removes the binding of a JNDI name from every broker.
     */
    public synchronized void removeDestination(String jndiName) {
        for (Iterator<Map.Entry<String, Hashtable<String, Object>>> it = environments.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Hashtable<String, Object>> e = it.next();
            // The single "|" runs both removals, so neither the topic nor the queue entry can be
            // left behind.
            if (e.getValue().remove(TOPIC_PREFIX + jndiName) != null | e.getValue().remove(QUEUE_PREFIX + jndiName) != null) {
                closeContext(e.getKey());
            }
        }
    }

    /**
     * @return the JNDI context of the broker
     * @throws NamingException when the broker is not bound or its context cannot be made
     */
    public synchronized Context getContext(String brokerId) throws NamingException {
        Context ctx = contexts.get(brokerId);
        if (ctx == null) {
            Hashtable<String, Object> env = environments.get(brokerId);
            if (env == null) {
                throw new NamingException("No JNDI binding for JMS broker " + brokerId);
            }
            // Pass a copy so the live context does not share the table that handleBroker and
            // bindDestination change.
            ctx = new InitialContext(new Hashtable<String, Object>(env));
            contexts.put(brokerId, ctx);
        }
        return ctx;
    }

    /**
     * Callers hold the lock. The context is dropped from the cache even when close fails.
     */
    private void closeContext(String brokerId) {
        Context ctx = contexts.remove(brokerId);
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException e) {
                log.warn("JmsJndiInit : error closing the context of broker " + brokerId, e);
            }
        }
    }
}
