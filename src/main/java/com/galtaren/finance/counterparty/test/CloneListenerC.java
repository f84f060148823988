/*
 * A clone listener that gives each clone the namespace whose short name is MAIN and sets its
 * status to 'X'. When a counterparty contact is cloned, it also logs the parent counterparty of
 * both the original and the clone. The namespace is looked up once, in the constructor, and reused
 * for every clone.
 */
package com.galtaren.finance.counterparty.test;

import com.galtaren.finance.counterparty.CounterpartyContact;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CloneListener;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;

import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

class CloneListenerC
    implements CloneListener
{
    Session session;
    Namespace ns;
    private Log log = LogFactory.getLog(this.getClass());

    CloneListenerC(Session aSession)
    {
        this.session = aSession;
        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.get("shortName").equal("MAIN");
        ReadAllQuery query = new ReadAllQuery();
        query.setReferenceClass(Namespace.class);
        query.setSelectionCriteria(expr);
        // If no namespace has that short name, the vector is empty and elementAt throws, so
        // construction fails.
        Vector nss = (Vector)session.executeQuery(query);
        this.ns = (Namespace)nss.elementAt(0);
    }

    @Override
    public void postClone(Object theOriginal, Object theClone)
    {
        // Every clone is assumed to be an entity; any other object fails this cast.
        Entity entity = (Entity)theClone;
        log.info("@@@@@@@@@ postClone " + theClone + '#' + entity.getObjectID() + '/' + theClone.getClass());
        if (theClone instanceof CounterpartyContact)
        {
            // The original is cast because of the clone's type, so both objects are expected to be
            // contacts.
            CounterpartyContact contact = (CounterpartyContact)theOriginal;
            if (contact.getCounterparty() != null)
            {
                log.info("orig contact parent: " + contact.getCounterparty().getObjectID());
            }
            else
            {
                log.info("orig contact parent: NULL");
            }
            CounterpartyContact contactc = (CounterpartyContact)theClone;
            if (contactc.getCounterparty() != null)
            {
                log.info("clone contact parent: " + contactc.getCounterparty().getObjectID());
            }
            else
            {
                log.info("clone contact parent: NULL");
            }
        }

        // These two steps run for every clone, after the logging that applies only to contacts.
        entity.setNamespace(ns);
        entity.setStatus('X');
    }
}
