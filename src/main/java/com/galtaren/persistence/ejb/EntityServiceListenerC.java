/*
 * Message-driven bean that turns each JMS text message into an EntityServiceMessageHandlerC call.
 * The body is passed as XML, together with the ACTION, TYPE and USER string properties and a fixed
 * list of classes. That list is built once in a static initializer and shared across every
 * instance and message. Non-text messages are logged as warnings and skipped, and any exception
 * during handling is logged and swallowed so onMessage returns normally.
 */
package com.galtaren.persistence.ejb;

import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.EntityServiceMessageHandlerC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.workflow.StateC;

import java.util.Vector;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

public class EntityServiceListenerC implements MessageDrivenBean, MessageListener {
    private Log log = LogFactory.getLog(this.getClass());

    public static final String ENTITY_ACTION = "ACTION";
    public static final String ENTITY_TYPE = "TYPE";
    public static final String USER_NAME = "USER";
    /**
     * Filled only by the static initializer, and the same instance is handed to every handler.
     */
    private static Vector<Class> readOnlyClasses;

    static {
        readOnlyClasses = new Vector<Class>(10);
        setReadOnlyClasses();
    }

    /**
     * The lifecycle callbacks do nothing; the bean keeps no per-instance state beyond its logger.
     */
    public void ejbCreate() {
    }

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
    }

    public void ejbRemove() {
    }

    public void onMessage(Message msg) {
        try {
            if (msg instanceof TextMessage) {
                TextMessage txt = (TextMessage) msg;
                String xml = txt.getText();
                // A property missing from the message comes back as null and is passed on
                // unchanged.
                String action = txt.getStringProperty(ENTITY_ACTION);
                String type = txt.getStringProperty(ENTITY_TYPE);
                String user = txt.getStringProperty(USER_NAME);
                // A new handler is built for each message, and handle is called with a null
                // argument.
                new EntityServiceMessageHandlerC(action, type, user, xml, readOnlyClasses).handle(null);
            } else
                log.warn("EntityServiceListenerC: received not a text message, but message of type " + msg.getClass().getName());
        } catch (Exception ex) {
            log.error("EntityServiceListenerC: error while handling persistence message: " + ex, ex);
        }
    }

    /**
     * Registers the eight classes that every handler receives as readOnlyClasses.
     */
    private static void setReadOnlyClasses() {
        readOnlyClasses.add(UserC.class);
        readOnlyClasses.add(OrganizationC.class);
        readOnlyClasses.add(TradingPartyC.class);
        readOnlyClasses.add(LegalEntityC.class);
        readOnlyClasses.add(NamespaceC.class);
        readOnlyClasses.add(NamespaceGroupC.class);
        readOnlyClasses.add(StateC.class);
        readOnlyClasses.add(CurrencyC.class);
    }
}
