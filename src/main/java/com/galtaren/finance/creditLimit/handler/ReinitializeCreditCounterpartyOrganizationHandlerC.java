package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.user.Organization;

/**
 * Message handler for reinitializing the credit for an existing counterparty organization.
 */
public class ReinitializeCreditCounterpartyOrganizationHandlerC extends ReinitializeCreditHandlerC {
    
    /**
     * Declares its own logger, which hides the base class's log field; both use the same logger.
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    private Organization creditProviderOrg;
    private Organization creditCptyOrg;
    
    /**
     * Constructor.
     * 
     * @param providerOrg the credit provider organization to re-initialize credit for
     * @param cptyOrg the counterparty organization to re-initialize credit for
     */
    public ReinitializeCreditCounterpartyOrganizationHandlerC(Organization providerOrg, Organization cptyOrg) {
        this.creditProviderOrg = providerOrg;
        this.creditCptyOrg = cptyOrg;
    }
    
    @Override
    public Message handle(Message message) {
        // Exceptions are logged and the original message is returned, so callers never see
        // failures.
        try {
            reinitializeCreditCounterpartyOrganization(this.creditProviderOrg, this.creditCptyOrg);
        } catch (Exception e) {
            log.error("ReinitializeCreditCounterpartyOrganizationHandlerC.handle.ERROR : Error re-initializing creditProviderOrg="
                    + this.creditProviderOrg
                    + ",creditCptyOrg="
                    + this.creditCptyOrg, e);
        }
        
        return message;
    }

}
