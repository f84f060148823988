/*
 * Moves a credit provider's exposure toward a counterparty organization onto that provider's
 * organization-level counterparty credit limit rule. handle runs setOrganizationCreditExposure.
 * That method finds the active rule for the trading party of the counterparty's default legal
 * entity and creates utilizations for each of its child rules over a window that starts today. It
 * then copies events from the provider's other counterparty rules for that organization into the
 * child rules with the same position. Only if that copy finishes does it delete the
 * non-organization-level rules, drop their cached utilizations and recalculate each child rule.
 * Failures are logged and the incoming message is returned unchanged.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.calculator.CreditUtilizationEventMigrationCalculatorFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * Handlers to commit the org level credit exposure.
 */
public class OrganizationCreditExposureCommitHandlerC implements MessageHandler {
    
    /**
     * Named after CreditAdminServiceLoggerC, so output goes to that logger's category and not to
     * one for this class.
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    private int retries = 0;
    private Organization creditProviderOrg;
    private Organization creditCptyOrg;

    
    /**
     * Constructor.
     * 
     * @param providerOrg the credit provider organization whose credit exposure need to be related to the org
     * @param cptyOrg the cpty credit organization whose credit exposure need to be related to the org
     */
    public OrganizationCreditExposureCommitHandlerC(Organization providerOrg, Organization cptyOrg) {
        this();
        this.creditProviderOrg = providerOrg;
        this.creditCptyOrg = cptyOrg;
    }
    
    /**
     * Only reachable through this() in the public constructor, so every instance carries both
     * organizations.
     */
    private OrganizationCreditExposureCommitHandlerC() {
        // Empty constructor
    }
    


    /**
     * Returns the same message whether or not the commit worked, so a caller cannot tell success
     * from the return value; setOrganizationCreditExposure also catches its own exceptions, so
     * this catch sees little.
     */
    @Override
    public Message handle(Message message) {
        try {
            if(log.isInfoEnabled()) {
                log.info("OrganizationCreditExposureCommitHandlerC.handle.INFO : Removing cpty rules. " + this);
            }
            setOrganizationCreditExposure();
        } catch (Exception e) {
            log.error("OrganizationCreditExposureCommitHandlerC.handle.ERROR ; Removing cpty rules. " + this);                                            
        }
        
        return message;
    }

    @Override
    public String toString() {
        return new StringBuilder(100)
                .append("creditProviderOrg=")
                .append(this.creditProviderOrg)
                .append(",cptyOrg=")
                .append(this.creditCptyOrg)
                .append(",retries=")
                .append(this.retries)
                .toString();
    }

    /**
     * Sets the new credit exposure at the organization level.
     */
    private void setOrganizationCreditExposure() {
        try {
            // The counterparty organization is reached through its default legal entity, looked up
            // as a trading party of the provider.
            TradingParty tp = CounterpartyUtilC.getTradingParty(CreditUtilC.getDefaultlegalEntity(this.creditCptyOrg), creditProviderOrg);
            CounterpartyCreditLimitRule orgRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(this.creditProviderOrg, tp);
            // With no active organization-level rule, nothing is created, migrated or deleted.
            if(orgRule == null) {
                log.warn("OrganizationCreditExposureCommitHandlerC.setOrganizationCreditExposure.WARN : Org level counterparty credit limit rule does not exist. creditProviderOrg="
                        + this.creditProviderOrg
                        + ",creditCptyOrg="
                        + this.creditCptyOrg);
                
                return;
            }

            IdcDate startDate = DateTimeFactory.newDate();
            // The window length comes from the provider's credit limit organization function; for
            // example a 30-day period gives endDate = today + 30 days.
            DatePeriod dp = CreditUtilC.getCreditLimitOrgFunction(this.creditProviderOrg).getCreditUtilizationPeriod();
            if (dp == null || dp.asDays() <= 0) {
                // This should never happen!
                log.error("OrganizationCreditExposureCommitHandlerC.setOrganizationCreditExposure.ERROR : invalid credit utilization period=" + dp
                        + ",creditProviderOrg=" + this.creditProviderOrg);
                // A null or non-positive period falls back to a fixed "2Y" period instead of
                // producing an empty or backward window.
                dp = DateTimeFactory.newDatePeriod("2Y");
            }
            
            IdcDate endDate = startDate.addDays(dp.asDays());
            
            
            // Each child rule of the organization-level rule gets utilizations for the whole
            // window.
            Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(orgRule);
            if(rules != null && !rules.isEmpty()){
                for(CreditLimitRule clr: rules){
                    CreditUtilizationManagerC.getInstance().createCreditUtilizations(clr, startDate, endDate, this.creditProviderOrg, false);
                }
            }else{
                // An empty or null child-rule collection is only logged; migration below still
                // runs.
                log.error("OrganizationCreditExposureCommitHandlerC.setOrganizationCreditExposure.ERROR : No credit limit rules for cclr=" + orgRule);                
            }
            
            // Migrate the cpty credit exposure to the new org rule
            boolean result = migrateExistingCreditUtilizationEvents(orgRule);
            // When migration failed, the old counterparty rules and their cached utilizations are
            // left in place.
            if(result) {
                // Delete the old counterparty credit organization rules
                new RemoveCounterpartyCreditLimitRuleCommitHandlerC(this.creditProviderOrg, this.creditCptyOrg, false, true).handle(MessageFactory.newWorkflowMessage());
                
                // Start from scratch by deleting all of the cached connections and rebuild the cache
                CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().removeCounterpartyOrganizationCreditUtilizations(this.creditProviderOrg, this.creditCptyOrg);                
                
                // Child rules are read again after the deletion and cache removal above, and each
                // is recalculated to rebuild its cached utilization.
                Collection<CreditLimitRule> creditLimitRules = CreditUtilC.getCreditLimitRules(orgRule);
                
                // Rebuild the credit utilization cache;
                for(CreditLimitRule clr : creditLimitRules) {
                    new CreditUtilizationRecalculationHandlerC(clr).handle(MessageFactory.newWorkflowMessage());
                }            
            }
            

        } catch (Exception e) {
            // Any exception stops the remaining steps, so work already committed by earlier calls
            // is not undone.
            log.error("OrganizationCreditExposureCommitHandlerC.setOrganizationCreditExposure.ERROR : " + this, e);
        }
    }
    
    
    /**
     * Migrate the existing exposure amount (settled, pending, locked etc) from a counterparty credit organization rule to an
     * organization level credit rule.
     * 
     * @param orgRule organization level credit rule
     */
    private boolean migrateExistingCreditUtilizationEvents(CounterpartyCreditLimitRule orgRule) {
        // Returns true once every counterparty rule other than orgRule has been processed, and
        // false on the first exception.
        try {
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.getCounterpartyCreditLimitRules(this.creditProviderOrg, this.creditCptyOrg);
            for(CounterpartyCreditLimitRule cclr: cptyRules){
                // The organization-level rule itself is in the same collection and is skipped so
                // it is not migrated onto itself.
                if(!cclr.isSameAs(orgRule)){
                    // Source and target child rules are paired by position: the first child of
                    // cclr goes to the first child of orgRule, the second to the second, and so
                    // on.
                    int index = 0;
                    Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(cclr);
                    for(CreditLimitRule clr: rules){
                        Collection<CreditLimitRule> tpRules = CreditUtilC.getCreditLimitRules(orgRule);
                        // Pairing relies on both collections iterating in matching order; if cclr
                        // has three children and orgRule two, the third lookup throws, and the
                        // catch returns false.
                        CreditLimitRule targetClr = (CreditLimitRule)tpRules.toArray()[index];
                        index++;
                                                
                        // A null entry in orgRule's children is logged and its source rule
                        // skipped; the index still advances.
                        if(targetClr != null){
                            // The migration calculator is chosen per source rule, so differently
                            // typed source rules may be migrated differently.
                            CreditUtilizationEventMigrationCalculatorFactory.getCreditUtilizationEventMigrationCalculator(clr).migrateTradingPartyCreditUtilizationEventsToOrganization(clr, targetClr);
                        }else{
                            log.warn("OrganizationCreditExposureCommitHandlerC.migrateExistingCreditUtilizationEvents.WARN : New org level cpty rule does not have credit limit rule with name of clr=" + clr);                            
                        }
                    }
                }
            }
            
            return true;   
        }catch (Exception e) {
            log.error("OrganizationCreditExposureCommitHandlerC.migrateExistingCreditUtilizationEvents.ERROR : "  + this, e);
            // False makes the caller keep the old counterparty rules and cache.
            return false;
        }

    }
}
