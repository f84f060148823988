package com.galtaren.audit;

import com.galtaren.audit.config.AuditLogFile;
import com.galtaren.audit.config.AuditLogFileMBean;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.property.audit.SystemPropertyAudit;
import com.galtaren.system.property.audit.SystemPropertyAuditC;
import com.galtaren.user.User;
import com.galtaren.util.Factory;

import java.util.Comparator;

/**
 * <p>Title: AuditFactory</p>
 * <p>Description: Class which creates current implementations of audit service.</p>
 * @see com.galtaren.util.Factory
 * @see AuditEvent
 */

public class AuditFactory extends Factory {
	
    /**
     * Create default Factory instance on class initialization.
     */		
    protected static AuditFactory current = new AuditFactory();

    /**
     * A single comparator is created lazily and then shared by every caller of this factory.
     */
    protected Comparator dateTimeComparator;
    
    /**
     * Protected constructor.
     */
    protected AuditFactory()
    {
    }
    
    //  AuditEvent Creation and Management
    /**
     * Creates a new AuditEvent with the specified component, action, and type. 
     * 
     * @param aComponent The name of the component.
     * @param anAction The name of the action.
     * @param aType The name of the type.
     */
    public static AuditEvent newAuditEvent(String aComponent, String anAction, String aType) {
    	return current._newAuditEvent(aComponent, anAction, aType);
    }
    
    /**
     * Creates a new AuditEvent with the specified component, action, and type.
     * 
     * @param aComponent The name of the component.
     * @param anAction The name of the action.
     * @param aType The name of the type.
     */
    public AuditEvent _newAuditEvent(String aComponent, String anAction, String aType) {
    	return(new AuditEventC(aComponent, anAction, aType));
    }
    
    /**
     * Creates a new AuditEvent with the specified component and action.
     * 
     * @param aComponent The name of the component.
     * @param anAction The name of the action.
     */
    public static AuditEvent newAuditEvent(String aComponent, String anAction) {
    	return current._newAuditEvent(aComponent, anAction);
    }
    
    /**
     * Creates a new AuditEvent with the specified component and action.
     * 
     * @param aComponent The name of the component.
     * @param anAction The name of the action.
     */
    public AuditEvent _newAuditEvent(String aComponent, String anAction) {
    	return(new AuditEventC(aComponent, anAction));
    }
    
    /**
     * Creates a new AuditEvent with default values.
     */    
    public static AuditEvent newAuditEvent() {
    	return current._newAuditEvent();
    }
    
    /**
     * Creates a new AuditEvent with default values.
     */    
    protected AuditEvent _newAuditEvent() {
    	return(new AuditEventC());
    }
    
    /**
     * Gets the AuditEventDateTimeComparator used to sort events.
     * 
     * @return a Comparator.
     */
    public static Comparator newAuditEventDateTimeComparator() {
        return current._newAuditEventDateTimeComparator();
    }

    /**
     * Gets the AuditEventDateTimeComparator used to sort events.
     * 
     * @return a Comparator.
     */
    protected Comparator _newAuditEventDateTimeComparator() {
        // This check is not synchronized, so concurrent first calls may each create a comparator.
        // Each is stateless.
        if (dateTimeComparator == null) {
            dateTimeComparator = new AuditEventDateTimeComparatorC();
        }

        return dateTimeComparator;
    }
    
    /**
     * Gets the AuditEventFacade of the specified name for the target class.
     * 
     * @return an AuditEventFacade.
     */
    public static AuditEventFacade newAuditEventFacade(String facadeName, 
    		Class target) {

    	return current._newAuditEventFacade(facadeName, target);
    }

    /**
     * Gets the AuditEventFacade of the specified name for the target class.
     * 
     * @return an AuditEventFacade.
     */
    protected AuditEventFacade _newAuditEventFacade(String facadeName, 
    		Class target) {
    	// The cast fails with ClassCastException if the named facade is not an AuditEventFacade.
    	AuditEventFacade aef = (AuditEventFacade)FacadeFactory.newEntityFacade(
    			facadeName, target);
        return aef;
    }

    /**
     * This field is volatile so that the double-checked creation below publishes a fully built
     * object.
     */
    protected volatile AuditLogFile auditMBean = null;
    
    /**
     * Gets the management bean for AuditLog
     * 
     * @return an AuditLogFileMBean
     */
    public static AuditLogFileMBean getAuditLogFileMBean()
    {
        return current._getAuditLogFileMBean();
    }

    /**
     * Gets the management bean for AuditLog, creating it on first use.
     * 
     * @return an AuditLogFileMBean
     */
    protected AuditLogFileMBean _getAuditLogFileMBean()
    {
        // The first check avoids locking once the bean exists. The second check, under the lock,
        // keeps concurrent first callers from creating two.
        if (auditMBean == null) {
            synchronized (this) {
                if (auditMBean == null) {
                    // This goes through the static newAuditLogFile, which uses the current factory
                    // rather than this one.
                    auditMBean = newAuditLogFile();
                }
            }
        }
        return(auditMBean);
    }

    /**
     * Gets a new AuditLogFile which manages audit logging.
     * 
     * @return an AuditLogFile
     */
    protected static AuditLogFile newAuditLogFile()
    {
        return current._newAuditLogFile();
    }

    /**
     * Gets a new AuditLogFile which manages audit logging.
     * 
     * @return an AuditLogFile
     */
    protected AuditLogFile _newAuditLogFile()
    {
        return(new AuditLogFile());
    }


    /**
     * Initializes an instance of System Property Audit.
     *
     * @return an instance of System Property Audit
     */
    public static SystemPropertyAudit newSystemPropertyAuditEvent() {
        SystemPropertyAuditC sysPropAud = new SystemPropertyAuditC();
        IdcSessionContext ctxt =
                IdcSessionManager.getInstance().getSessionContext();
        if (ctxt != null) {
            // This assumes the session principal is a User. It throws ClassCastException
            // otherwise, and NullPointerException if the principal is null.
            sysPropAud.setAuditUser(((User) ctxt.getUser()).getShortName());
        } else {
            // Without a session context the audit is still returned, but no user is recorded on
            // it.
            LogFactory.getLog(AuditFactory.class).warn(
                    "AuditFactory.newSystemPropertyAuditEvent - No valid session context found - User will not be recorded in System Property Audit Log");
        }
        return sysPropAud;
    }
}
