/*
 * Rebuilds a credit provider's credit setup toward every counterparty organization it has. handle
 * collects the organizations from the provider's relationships and from the counterparty
 * organizations on its credit rules into one set. It runs the base class reinitialization for each
 * of them. It then resets the cache's credit-enabled state and drops the provider's cached
 * utilizations. Start, finish and failure are logged with the session user and a run number.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationRelationship;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Re-initialized the credit for a credit provider organization handler.
 */
public class ReinitializeCreditProviderHandlerC extends ReinitializeCreditHandlerC {
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    
    /**
     * Shared by every instance; each handle call takes the next number so its begin, finish and
     * error log lines can be matched.
     */
    protected static int reinitializeCount = 0;
    private Organization creditProviderOrg;


    /**
     * Constructor.
     * 
     * @param providerOrg the organization to re-initialize credit for
     */
    public ReinitializeCreditProviderHandlerC(Organization providerOrg) {
        this.creditProviderOrg = providerOrg;
    }

    @Override
    public Message handle(Message message) {
        // Pre-increment, so the first call in the process logs count=1.
        int count = ++reinitializeCount;
        
        try {
            log.warn(new StringBuilder(200)
                    .append("ReinitializeCreditProviderHandlerC.handle.INFO : Begin reinitializing credit for the provider org=")
                    .append(this.creditProviderOrg)
                    .append(",user=")
                    .append(CreditUtilC.getSessionContextUser())
                    .append(",count=")
                    .append(count)
                    .toString());
            
            Collection orgRelations = this.creditProviderOrg.getOrganizationRelationships();
            // A set, so an organization that appears more than once below is reinitialized only
            // once.
            Collection<Organization> cptyOrgs = new HashSet<Organization>(orgRelations.size());
            
            for(Iterator iter = orgRelations.iterator();iter.hasNext();) {
                OrganizationRelationship orgRelation = (OrganizationRelationship) iter.next();               
                cptyOrgs.add(orgRelation.getRelatedOrganization());
            }

            // Double check to see if there was a rule set for an org that is no longer attached to the organization though...
            Collection<Organization> rulesetOrgs = CreditUtilC.getCounterpartyOrganizations(this.creditProviderOrg);
            // Adds organizations that still have credit rules under this provider but no longer
            // have a relationship with it, so their rules are cleared as well.
            cptyOrgs.addAll(rulesetOrgs);

            // The base method catches its own exceptions, so a failure for one organization does
            // not stop the rest.
            for(Organization org: cptyOrgs){
                reinitializeCreditCounterpartyOrganization(this.creditProviderOrg, org);
            }
            
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().resetCreditEnabled(this.creditProviderOrg, null);  
            // Runs after every counterparty has been rebuilt, dropping any provider-level cached
            // utilizations left over.
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeProviderOrganizationCreditUtilizations(this.creditProviderOrg);
            
            log.warn(new StringBuilder(200)
                    .append("ReinitializeCreditProviderHandlerC.handle.INFO : Finished reinitializing credit for the provider org=")
                    .append(this.creditProviderOrg)
                    .append(",user=")
                    .append(CreditUtilC.getSessionContextUser())
                    .append(",count=")
                    .append(count)
                    .toString());
        } catch (Exception e) {
            // Errors reaching here come from collecting organizations or from the cache calls, not
            // from the per-organization work, which logs its own.
            log.error(new StringBuilder(200)
                    .append("ReinitializeCreditProviderHandlerC.handle.ERROR : Error reinitializing credit for creditProviderOrg=")
                    .append(this.creditProviderOrg)
                    .append(",user=")
                    .append(CreditUtilC.getSessionContextUser())
                    .append(",count=")
                    .append(count)
                    .toString(),
                    e);
        }
        
        return message;
    }

}
