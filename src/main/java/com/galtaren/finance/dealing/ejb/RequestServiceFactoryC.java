/*
 * Chooses the RequestService reference for a target object and records, in the current session
 * context, the organization the choice was based on. getService first clears any organization left
 * by an earlier lookup. It then derives a service name from an Organization, an ExternalSystem or
 * a Request, where a Request's channel takes precedence over its organization. It looks that name
 * up and falls back to the default name when nothing is found. Only organization-based names store
 * the organization, under REQUEST_SERVICE_ORGANIZATION.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.finance.dealing.Request;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.ejb.ServiceFactoryC;
import com.galtaren.user.Organization;

/**
 * Factory service to get the <code>RequestService</code> instance
 * based on the target object.
 */
public class RequestServiceFactoryC extends ServiceFactoryC {
    protected static String SERVICE_NAME = "RequestService";

    protected static String DEFAULT_SERVICE_NAME = "RequestService";

    /**
     * Session attribute key under which setOrganization stores the organization; public so other
     * code can read it.
     */
    public static String REQUEST_SERVICE_ORGANIZATION = "RequestServiceOrganization";
    
    /* (non-Javadoc)
     * @see com.galtaren.session.ejb.ServiceFactoryC#getService(java.lang.Object)
     */
    public Object getService(Object target) {
        String name = null;
        Object result = null;
        
        //remove organization before resolving the target
        removeOrganization();

        // The attribute is cleared beforehand, so a lookup by ExternalSystem or by channel leaves
        // no organization behind from an earlier call.
        if (target instanceof Organization) {
            name = getServiceName((NamedEntity) target, SERVICE_NAME);
            setOrganization((Organization) target);

        } else if (target instanceof ExternalSystem) {
            name = getServiceName((NamedEntity) target, SERVICE_NAME);

        } else if (target instanceof Request) {
            Request r = (Request) target;
            
            // A Request with both a channel and an organization is resolved by channel, and then
            // no organization is recorded.
            if (r.getChannel() != null) {
                name = getServiceName(r.getChannel(), SERVICE_NAME);
            } else if (r.getOrganization() != null) {
                name = getServiceName(r.getOrganization(), SERVICE_NAME);
                setOrganization(r.getOrganization());
            }
        }

        // The name stays null for any other target type, or for a Request with neither channel nor
        // organization; the result is then null and no lookup is made.
        if (name != null) {
            result = getReferenceService(name);

            if (result == null) {
                result = getReferenceService(DEFAULT_SERVICE_NAME);
            }
        }
        
        return result;
    }
    
    protected void setOrganization(Organization organization) {
        IdcSessionContext sessionContext = IdcSessionManager.getInstance()
                .getSessionContext();

        // Without a session context the organization is not recorded.
        if (sessionContext != null) {
            sessionContext
                    .setAttribute(REQUEST_SERVICE_ORGANIZATION, organization);
        }
    }
    
    protected void removeOrganization() {
        IdcSessionContext sessionContext = IdcSessionManager.getInstance()
                .getSessionContext();
        
        if (sessionContext != null) {
            if ( sessionContext.getAttribute(REQUEST_SERVICE_ORGANIZATION) != null) {
                sessionContext.removeAttribute(REQUEST_SERVICE_ORGANIZATION);
            }
        }
    }
}
