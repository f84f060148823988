/*
 * Rule action that builds an audit event for a rule subject and registers it as a new object in a
 * transaction's unit of work. It then copies its configured custom field values onto the event.
 * execute gets the event from a named facade or from AuditFactory, reuses the caller's transaction
 * or opens and commits its own, and delegates copying to setProperties. setProperties publishes
 * the event in the rule execution context under "auditEvent" while it copies, then puts back
 * whatever value was there before.
 */
package com.galtaren.audit.rule;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventFacade;
import com.galtaren.audit.AuditFactory;
import com.galtaren.exception.IdcException;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.rule.RuleExecutionMonitor;
import com.galtaren.rule.SetPropertiesActionC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import java.util.Iterator;
import java.util.Map;

/**
 * Represent a rule action that creates and registers an audit event.
 */
public class AuditActionC extends SetPropertiesActionC {
    /**
     * Context key through which the event being filled is visible to other rule code during
     * setProperties.
     */
    public static final String CONTEXT_VARIABLE_AUDITEVENT = "auditEvent";
    
    /** facade name */
    protected String facadeName;
    
    public String getFacadeName() {
        return facadeName;
    }
    
    public void setFacadeName(String name) {
        this.facadeName = name;
    }
    
    /**
     * Returns null when no facade name is set. Otherwise it first asks FacadeFactory for the named
     * facade for the subject's class, or for AuditEvent.class when the subject is null. If that
     * gives null, it loads the name as a class through the subject's class loader and instantiates
     * it. Any failure there is logged and null is returned, including the exception raised when
     * the subject is null.
     */
    protected AuditEventFacade getAuditEventFacade(Object subject) {
        if( getFacadeName() == null )
            return null;
        
        Class clz = (subject == null ? AuditEvent.class : subject.getClass());
        
        AuditEventFacade aef = (AuditEventFacade) 
            FacadeFactory.newEntityFacade(getFacadeName(), clz);
        
        if( aef != null ) return aef;
        
        try {
            Class fCls = subject.getClass().getClassLoader().loadClass(getFacadeName());
            if( fCls == null )
                return null;
            // Requires a no-argument constructor; a class that is not an AuditEventFacade fails
            // the cast and ends in the catch below.
            return (AuditEventFacade) fCls.newInstance();
        }
        catch( Exception e ) {
            log.error("Error creating instance of facade class: " + getFacadeName(), e);
        }
        
        return null;
    }
    
    /**
     * @see SetPropertiesActionC#execute(Object)
     */
    public void execute(Object subject) throws IdcException {
        Object ae = getAuditEventFacade(subject);
        
        if( ae == null )
            ae = AuditFactory.newAuditEvent();
        
        // A transaction already open on this thread's session is reused, and committing it is left
        // to its owner; txIsNew marks the one case where this method owns the transaction.
        IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        boolean txIsNew = false;
        
        if( tx == null ) {
            tx = IdcSessionManager.getInstance().newTransaction();
            txIsNew = true;
            log.debug("AuditAction: Created new transaction");
        }
                
        // For a facade, the wrapped AuditEvent is what gets registered, while properties are still
        // set through the facade object.
        if( ae instanceof AuditEventFacade ) {
            tx.getUOW().registerNewObject(((AuditEventFacade)ae).getAuditEvent());
        }
        else {
            tx.getUOW().registerNewObject(ae);
        }
        
        try {
            setProperties(subject, ae);
        }
        catch( IdcException e ) {
            // A transaction created here is released, so the failed event is not left registered.
            if( txIsNew )
                tx.release();
            throw e;
        }
        
        // Only a transaction created here is committed, and a commit failure is rethrown as a
        // RuleExecutionException carrying the current rule, this action and the subject.
        if( txIsNew ) {
            try {
                log.debug("AuditAction: Commit transaction");
                
                tx.commit();
            }
            catch( Exception e ) {
                log.error("AuditAction: Transaction commit error", e);
                
                throw new RuleExecutionException(e, getCurrentRule(), this, subject);
            }
        }
    }
    
    /**
     * Copies the custom field values onto the audit event; values starting
     * with '$' are resolved as properties of the subject.
     */
    protected void setProperties(Object subject, Object ae) throws IdcException {
        // The previous context value is saved so that an enclosing audit action sees its own event
        // again once this one finishes.
        Object lastValue = RuleExecutionMonitor.getProperty(CONTEXT_VARIABLE_AUDITEVENT);
        
        RuleExecutionMonitor.setProperty(CONTEXT_VARIABLE_AUDITEVENT, ae);
        
        try {
            Map.Entry entry;
            
            // Each custom field key names a property on the event. A value such as "$status" is
            // replaced by the subject's "status" property, while any other value is copied
            // unchanged.
            for( Iterator it = getCustomFields().entrySet().iterator(); it.hasNext(); ) {
                entry = (Map.Entry) it.next();
                
                Object value = ((CustomField)entry.getValue()).getValue();
                
                if( value instanceof String && ((String)value).startsWith("$") ) {
                    String prop = ((String)value).substring(1);
                    
                    value = getParameter(subject, prop);
                }
                
                setParameter(ae, (String)entry.getKey(), value);
            }
            
            // Restored on both the normal and the failure path; in the failure path every
            // exception is wrapped in a RuleExecutionException.
            RuleExecutionMonitor.setProperty(CONTEXT_VARIABLE_AUDITEVENT, lastValue);
        }
        catch( Exception e ) {
            RuleExecutionMonitor.setProperty(CONTEXT_VARIABLE_AUDITEVENT, lastValue);
            
            throw new RuleExecutionException(e, getCurrentRule(), this, subject);
        }
    }
}
