package com.galtaren.jmsx;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.lang.reflect.Method;

import javax.ejb.MessageDrivenBean;
import javax.jms.MessageListener;

import weblogic.jndi.EjbContainer;

/**
 * Delivers the messages of one JNDI destination to one message-driven bean, as the application
 * server's MDB container does: startDelivery makes the bean (setMessageDrivenContext, then
 * ejbCreate) and sets it as the destination's listener through the JMS manager; stopDelivery
 * takes it off and removes it (ejbRemove). While the bean is made and while it handles a message,
 * java:comp/env holds the entries of its deployment (its name in META-INF/ejb-jar.xml).
 * <p>
 * The invokers are registered with the server's MBean server by JMSMDBServiceManagerC, under
 * the names that JBossMDBHandlerC starts and stops.
 */
public class MDBInvokerC implements MDBInvokerCMBean {
    private static Log log = LogFactory.getLog(MDBInvokerC.class);

    private final String name;
    private final String beanClassName;
    private final String destination;
    private final String messageSelector;
    private MessageListener bean = null;
    private MessageListener listener = null;

    /**
     * @param name the name of the bean in the deployment
     * @param beanClassName the class of the bean, a MessageDrivenBean and MessageListener
     * @param destination the JNDI name of the destination
     * @param messageSelector the message selector, or null
     */
    public MDBInvokerC(String name, String beanClassName, String destination, String messageSelector) {
        this.name = name;
        this.beanClassName = beanClassName;
        this.destination = destination;
        this.messageSelector = messageSelector;
    }

    public synchronized void startDelivery() throws Exception {
        // bean is set only after the listener is attached (see below). A failed start therefore
        // leaves the invoker stopped, and a later call tries again.
        if (bean != null) {
            return;
        }
        MessageListener mdb;
        // enter is always paired with exit in finally, so a throwing constructor or ejbCreate
        // never leaves the deployment's context entered.
        EjbContainer.enter(name);
        try {
            mdb = (MessageListener) Class.forName(beanClassName).getDeclaredConstructor().newInstance();
            // The bean is given a null context.
            if (mdb instanceof MessageDrivenBean) {
                ((MessageDrivenBean) mdb).setMessageDrivenContext(null);
            }
            // ejbCreate must be public and take no arguments, or getMethod throws and the start
            // fails.
            Method ejbCreate = mdb.getClass().getMethod("ejbCreate");
            ejbCreate.invoke(mdb);
        } finally {
            EjbContainer.exit();
        }
        // Each message runs in the bean's deployment context, as ejbCreate did.
        listener = message -> {
            EjbContainer.enter(name);
            try {
                mdb.onMessage(message);
            } finally {
                EjbContainer.exit();
            }
        };
        // The same listener object is kept, because stopDelivery unsubscribes by that reference.
        JMSManager.getInstance().setMessageListenerForDestination(destination, listener, messageSelector);
        bean = mdb;
        log.info("MDBInvokerC.startDelivery : " + beanClassName + " listens on " + destination);
    }

    public synchronized void stopDelivery() throws Exception {
        if (bean == null) {
            return;
        }
        // The listener is removed before ejbRemove, so no new message reaches a removed bean.
        JMSManager.getInstance().unsubscribe(listener);
        if (bean instanceof MessageDrivenBean) {
            ((MessageDrivenBean) bean).ejbRemove();
        }
        // listener is not cleared here; the next startDelivery replaces it.
        bean = null;
        log.info("MDBInvokerC.stopDelivery : " + beanClassName + " stopped on " + destination);
    }
}
