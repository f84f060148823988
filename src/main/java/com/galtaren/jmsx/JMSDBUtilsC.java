package com.galtaren.jmsx;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.util.Collection;

import javax.jms.DeliveryMode;
import javax.jms.Message;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Keeps the JMS configuration of the database in step with the virtual servers: each server has
 * a trade queue on each global broker, JNDI name TOIS.TRADES.&lt;server&gt; on the global broker
 * itself and TOIS.TRADES.&lt;server&gt;.&lt;broker&gt; on the others, all with the JMS name
 * &lt;database user&gt;TOIS.TRADES.&lt;server&gt;.
 */
public class JMSDBUtilsC {
    private static Log log = LogFactory.getLog(JMSDBUtilsC.class);

    private static final JMSDBUtilsC instance = new JMSDBUtilsC();

    private JMSDBUtilsC() {
    }

    public static JMSDBUtilsC getInstance() {
        return instance;
    }

    /**
     * Adds the missing trade queues of every virtual server.
     */
    public void migrateTradeJNDIEntries() throws PersistenceException {
        // Every virtual server is registered in one unit of work. Nothing is written until commit,
        // and all new entries commit together.
        Session session = PersistenceFactory.newSession();
        UnitOfWork uow = session.acquireUnitOfWork();
        for (Object vs : session.readAllObjects(VirtualServerC.class)) {
            addTradeSingleQueueJNDIEntries((VirtualServer) uow.registerObject(vs), uow);
        }
        uow.commit();
    }

    /**
     * Adds, in the unit of work, the trade queues of the server that do not exist yet.
     */
    public void addTradeSingleQueueJNDIEntries(VirtualServer vs, UnitOfWork uow) {
        String prefix = JMSPropertiesMBeanC.getInstance().getGlobalBrokerPrefix();
        String jmsName = PersistenceFactory.getPersistenceMBean().getDatabaseUserName() + "TOIS.TRADES." + vs.getShortName();
        // LIKE matches the prefix broker and every broker whose name starts with it. A '%' or '_'
        // in the prefix acts as a wildcard.
        Collection brokers = uow.readAllObjects(JMSBrokerC.class, new ExpressionBuilder().get("shortName").like(prefix + "%"));
        for (Object o : brokers) {
            JMSBroker broker = (JMSBroker) o;
            // Example with server "S1" and prefix "GB": broker "GB" gives "TOIS.TRADES.S1", and
            // broker "GB2" gives "TOIS.TRADES.S1.GB2".
            String jndiName = "TOIS.TRADES." + vs.getShortName() + (prefix.equals(broker.getShortName()) ? "" : "." + broker.getShortName());
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("jndiName").equal(jndiName).and(eb.get("virtualServer").equal(vs)).and(eb.get("jmsBroker").equal(broker));
            // An entry with the same name, server and broker is left as it is, so repeated calls
            // never add it twice.
            if (uow.readObject(JNDIEntryC.class, expr) != null) {
                continue;
            }
            // The caller's commit inserts the registered entry; this method never commits.
            JNDIEntryC entry = (JNDIEntryC) uow.registerObject(new JNDIEntryC());
            entry.setJmsBroker(broker);
            entry.setJndiName(jndiName);
            entry.setJmsName(jmsName);
            entry.setQueueEntry(true);
            entry.setScope(JNDIEntryC.SCOPE_TYPE_LOCAL);
            entry.setServerGroup(vs.getServerGroup());
            entry.setPriority(Message.DEFAULT_PRIORITY);
            entry.setDeliveryMode(DeliveryMode.PERSISTENT);
            entry.setVirtualServer(vs);
            log.warn("JMSDBUtilsC : JNDIEntry " + jndiName + " added for server " + vs.getShortName() + " on broker " + broker.getShortName());
        }
    }
}
