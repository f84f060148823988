/*
 * Base class for handlers that rebuild a credit provider's credit setup toward one counterparty
 * organization. reinitializeCreditCounterpartyOrganization runs the steps in order. It deletes the
 * stored utilization events in committed batches, drops the cached utilizations, and deletes the
 * counterparty credit limit rules. It then re-establishes a credit relationship through the admin
 * service for each active related trading party. Subclasses supply handle and call this method
 * from it.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminService;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;

import java.util.Collection;

import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Base class for re-initializing the credit for an organization.
 */
public abstract class ReinitializeCreditHandlerC implements MessageHandler {
    
    /**
     * Used both as the cursor's page size and as the number of deletions per committed unit of
     * work.
     */
    protected int commitBatchSize = 100;
    
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    
    /**
     * Taken from the factory when the handler is constructed and used for every relationship it
     * re-establishes.
     */
    protected CreditLimitAdminService creditAdminService = CreditLimitAdminServiceFactory.getCreditLimitAdminService();

    /**
     * Re-initialize the credit for a counterparty organization relationship.
     * 
     * @param creditProviderOrg the organization to re-initialize credit for
     * @param creditCptyOrg the counterparty organization
     */
    protected void reinitializeCreditCounterpartyOrganization(Organization creditProviderOrg,
            Organization creditCptyOrg) {
        // Every failure is logged here and never rethrown, so callers go on with their next
        // organization.
        try {
            this.log.warn(new StringBuilder(200)
                .append("ReinitializeCreditHandlerC.reinitializeCreditCounterpartyOrganization.INFO : Re-initializing the credit provider and cpty organization. creditProviderOrg=")
                .append(creditProviderOrg)
                .append(",creditCptyOrg=")
                .append(creditCptyOrg).toString());

            // Delete any existing credit utilization events
            boolean success = removeExistingCreditUtilizationEvents(creditProviderOrg, creditCptyOrg);

            // A failed deletion is tried up to three more times, four attempts in all; the steps
            // below run whether or not it finally succeeded.
            if(!success) {
                for (int retries = 1;!success && retries <= 3; retries++) {
                    success = removeExistingCreditUtilizationEvents(creditProviderOrg, creditCptyOrg);
                }                
            }
            
            // Remove the existing credit utilization cache
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeCounterpartyOrganizationCreditUtilizations(creditProviderOrg,
                    creditCptyOrg);
            
            // Remove the existing counterparty credit rules
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, creditCptyOrg,
                    false);
            // Rules are deleted only when the query returns some, avoiding an empty unit of work.
            if (cptyRules != null && !cptyRules.isEmpty()) {
                removeCounterpartyCreditLimitRules(CreditUtilC.getCreditLimitRuleSet(creditProviderOrg), cptyRules);
            }

            // Create all the counterparty credit limit rules for the credit provider organization
            Collection<TradingParty> tps = CounterpartyUtilC.getRelatedOrgTradingParties(creditProviderOrg,
                    creditCptyOrg);
            // Only active trading parties get a relationship; inactive ones are logged and
            // skipped.
            for (TradingParty tp : tps) {
                if(tp.isActive()) {
                    // Refresh the rule set before establishing the relationship
                    PersistenceFactory.newSession().refreshObject(CreditUtilC.getCreditLimitRuleSet(creditProviderOrg));
                    this.creditAdminService.establishCreditRelationship(creditProviderOrg, tp);
                } else {
                    this.log.warn(new StringBuilder(200)
                    .append("ReinitializeCreditHandlerC.reinitializeCreditCounterpartyOrganization.INFO : Skipping inactive trading party. tp=")
                    .append(tp)
                    .append(",creditProviderOrg=")
                    .append(creditProviderOrg).toString());
                }
            }
        } catch (Exception e) {
            this.log.error("ReinitializeCreditHandlerC.reinitializeCreditCounterpartyOrganization.ERROR : Error re-initializing creditProviderOrg="
                    + creditProviderOrg
                    + ",creditCptyOrg="
                    + creditCptyOrg, e);
        }

    }

    /**
     * Remove existing credit utilization events.
     * 
     * @param creditProviderOrg the credit provider organization
     * @param creditCptyOrg the counterparty organization
     * @return <code>true</code> if the events were removed
     */
    protected boolean removeExistingCreditUtilizationEvents (Organization creditProviderOrg, Organization creditCptyOrg) {
        // Streams matching events through a cursor and deletes them in units of work of
        // commitBatchSize, so each transaction stays bounded; with 250 events and size 100,
        // commits happen after 100, 200 and the last 50.
        CursoredStream cursor = null;
        try {
            // Delete any existing credit utilization events
            ReadAllQuery raq = new ReadAllQuery(CreditUtilizationEvent.class);
            raq.useCursoredStream(this.commitBatchSize, this.commitBatchSize);
            raq.setSelectionCriteria(CreditUtilC.getCreditUtilizationEventExpression(creditProviderOrg, creditCptyOrg));

            int num = 0;
            cursor = (CursoredStream) PersistenceFactory.newSession().executeQuery(raq);
            UnitOfWork uow = null;
            while(!cursor.atEnd()) {
                // A unit of work is opened lazily, so no match means no unit of work and no
                // commit.
                if(uow == null) {
                    uow = PersistenceFactory.newSession().acquireUnitOfWork();  
                }

                CreditUtilizationEvent cue = (CreditUtilizationEvent) cursor.read();                    
                // The registered working copy is what gets deleted, since a unit of work deletes
                // only objects registered with it.
                uow.deleteObject(uow.registerObject(cue));
                num++;
                                    
                if(num == this.commitBatchSize) {
                    num = 0;
                    uow.commit();
                    uow = null;
                    // Lets the cursor drop the objects already read, keeping memory bounded for
                    // large result sets.
                    cursor.releasePrevious();
                }
            }
            
            // Clean up anything else that's left over.    
            if(uow != null && num > 0) {
                uow.commit();
            }
            
            cursor.close();
            return true;
         } catch (Exception e) {
             this.log.error("ReinitializeCreditHandlerC.removeExistingCreditUtilizationEvents.ERROR.", e);
             // Batches committed before the failure stay deleted; the method then returns false so
             // the caller may retry.
             if(cursor != null){
                 cursor.close();
             }

         }
         return false;

    }
    
    /**
     * Removes the given {@link CounterpartyCreditLimitRule} rules; the rule set itself is kept read-only.
     * 
     * @param clrs the credit limit rule set of the rules
     * @param rules the rules to delete
     */
    protected void removeCounterpartyCreditLimitRules(CreditLimitRuleSet clrs, Collection<CounterpartyCreditLimitRule> rules) {
        // Deletes all given rules in one unit of work, so they are committed together; a failure
        // is logged and nothing is thrown.
        try {
            if(clrs == null) {
                this.log.warn("ReinitializeCreditHandlerC.removeCounterpartyCreditLimitRules.WARN : Null credit limit rule set.");
                return;
            }
            
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
            // The rule set is read-only in this unit of work, so changes to it are not written;
            // rules are detached from it through setRuleSet(null).
            uow.addReadOnlyClass(CreditLimitRuleSetC.class);            
            
            for(CounterpartyCreditLimitRule cclr : rules) {
                // Each rule is reloaded first so the deletion works on the database state and not
                // on a stale copy.
                cclr = (CounterpartyCreditLimitRule) uow.refreshObject(cclr);
                CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) uow.registerObject(cclr);
                registeredCclr.setRuleSet(null);
                // Clearing the rule set link and the child list before deleting leaves the
                // registered rule with no references to other rules.
                registeredCclr.getChildrenRules().clear();
                
                uow.deleteObject(registeredCclr);
            }

            uow.commit();
        } catch (Exception e) {
            this.log.error("ReinitializeCreditHandlerC.removeCounterpartyCreditLimitRules.ERROR : rules=" + rules, e);
        }
    }    
}
