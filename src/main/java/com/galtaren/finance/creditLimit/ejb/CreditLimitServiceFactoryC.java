package com.galtaren.finance.creditLimit.ejb;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.session.ejb.ServiceFactoryC;

/**
 * An active Service Factory implementation that supports retrieving an
 * EJB Remote Reference of the CreditLimitService session bean.
 */
public class CreditLimitServiceFactoryC extends ServiceFactoryC {

    /** The "INTERNAL" CreditLimitService name */
    private static String INTERNAL_SERVICE_NAME = "CreditLimitService";

    /** The "EXTERNAL" CreditLimitService name */
    private static String EXTERNAL_SERVICE_NAME = "ExternalCreditLimitService";

    /** The use "EXTERNAL" credit limit system custom field. */
    private static String EXTERNAL_USED = "DirectFX_ExtCreditSystemUsed";

    /** Constructor */
    public CreditLimitServiceFactoryC() { }

    /**
     * Get the <code>CreditLimitService</code> for the target service identified 
     * by the provided target.  The target is determined to be "INTERNAL" or
     * "EXTERNAL" based on whether the "external credit limit system" custom field
     * of the target is true or not.
     * 
     * @param target The target Object which is used identify the EJB remote reference.
     * @return The EJB remote reference of the CreditLimitService for the target,
     *        or null if no service name is found.
     */
    public Object getService(Object target) {
        return getService(target, null);
    }

    /**
     * The base name is chosen by the target's external flag, then resolved by getServiceName
     * against the channel when the channel is a NamedEntity, otherwise against the target. A null
     * name gives a null result.
     */
    @Override
    public Object getService(Object target, Object channel) {
        Object result = null;

        boolean isExternal = isExternal(target);
                
        String name = getBaseServiceName(isExternal);
        if (channel instanceof NamedEntity) {
            name = getServiceName((NamedEntity)channel, name);
        } else {
            // The target is cast without a check here, so calls without a NamedEntity channel need
            // a NamedEntity target.
            name = getServiceName((NamedEntity)target, name);        
        }
        
        if(name != null){
            result = getReferenceService(name);
        }
        
        return result;
    }
    
    private boolean isExternal(Object target){
        boolean isExternal = false;
        if(target instanceof Entity){
            Entity targetEntity = (Entity) target;
            Object isExternalObj = targetEntity.getCustomFieldValue(EXTERNAL_USED);
            // Only Boolean.TRUE selects the external service. A missing value, null or the string
            // "true" all keep the internal one.
            isExternal =  Boolean.TRUE.equals(isExternalObj);
        }

        return isExternal;
    }
    
    private String getBaseServiceName(boolean isExternal){
        String name = null;
        
        if(isExternal){
            name = EXTERNAL_SERVICE_NAME;
        } else {
            name = INTERNAL_SERVICE_NAME;
        }
        
        return name;
    }
}
