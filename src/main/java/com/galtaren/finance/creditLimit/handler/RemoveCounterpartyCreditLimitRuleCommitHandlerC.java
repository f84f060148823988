/*
 * Deletes a credit provider's counterparty credit limit rules for one counterparty organization in
 * a single unit of work. Depending on removeOrgLevel, only organization-level rules or only the
 * others are deleted. When the commit fails with an optimistic lock exception, the method calls
 * itself again with refreshing switched on, up to a retry limit. handle logs and swallows every
 * failure and returns the message it was given.
 */
package com.galtaren.finance.creditLimit.handler;

import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;

import java.util.Collection;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Removes existing counterparty credit limit rules.
 */
public class RemoveCounterpartyCreditLimitRuleCommitHandlerC implements MessageHandler {
    
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    /**
     * Kept on the instance, so retries used up by one handle call still count in later calls on
     * the same object.
     */
    private int retries = 0;
    /**
     * Set by the constructor and also switched on after an optimistic lock, so later attempts
     * always reload from the database.
     */
    private boolean refreshRules = false;
    private Organization creditProviderOrg;
    private Organization creditCptyOrg;
    private boolean removeOrgLevel = false;


    /**
     * Constructor.
     * 
     * @param providerOrg the credit provider organization to remove counterparty credit from
     * @param cptyOrg the counterparty credit organization that needs to be removed from the credit provider organization
     * @param orgLevel if <code>true</code>, removes only the organization level credit exposure for the credit provider organization,
     * else if <code>false</code>, removes only the non organization level credit exposures
     * @param refresh if <code>true</code>, refreshes the rule set and rules before removing them
     */
    public RemoveCounterpartyCreditLimitRuleCommitHandlerC(Organization providerOrg, Organization cptyOrg, boolean orgLevel, boolean refresh) {
        this();
        this.creditProviderOrg = providerOrg;
        this.creditCptyOrg = cptyOrg;
        this.removeOrgLevel = orgLevel;
        this.refreshRules = refresh;
    }
    
    /**
     * Only reachable through this() in the public constructor, so every instance gets all four
     * settings.
     */
    private RemoveCounterpartyCreditLimitRuleCommitHandlerC() {
        
    }
    
    @Override
    public Message handle(Message message) {
        try {
            if(log.isInfoEnabled()) {
                log.info("RemoveCounterpartyCreditLimitRuleCommitHandlerC.handle.INFO : Removing cpty rules. " + this);
            }
            removeCounterpartyCreditLimitRules();
        } catch (Exception e) {
            // No exception leaves handle, so callers such as
            // OrganizationCreditExposureCommitHandlerC go on even if nothing was deleted.
            log.error("RemoveCounterpartyCreditLimitRuleCommitHandlerC.handle.ERROR ; Removing cpty rules. " + this);                                            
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
                .append(",removeOrgLevel=")
                .append(this.removeOrgLevel)
                .append(",retries=")
                .append(this.retries)
                .toString();
    }

    private void removeCounterpartyCreditLimitRules() {
        
        try {
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
            
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(this.creditProviderOrg);
            // With refreshing on, the rule set is reloaded so the unit of work works on the
            // committed version.
            if(this.refreshRules) {
                clrs = (CreditLimitRuleSet) uow.refreshObject(clrs);
            }
            // The registered copy is what is changed below, so removing a rule from its collection
            // is part of the commit.
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) uow.registerObject(clrs);
            
            
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.getCounterpartyCreditLimitRules(this.creditProviderOrg, this.creditCptyOrg);
            for(CounterpartyCreditLimitRule cclr : cptyRules) {
                if(this.refreshRules) {
                    // Rules are reloaded one by one when refreshing, so an optimistic lock retry
                    // sees their current versions.
                    cclr = (CounterpartyCreditLimitRule) uow.refreshObject(cclr);
                }
                
                // Determine if we are supposed to remove or keep this rule
                boolean isOrgLevel = CreditUtilC.isOrgLevelCreditExposure(cclr);
                // Deletes a rule only when its level matches the flag: with removeOrgLevel true
                // only organization-level rules go, with it false only the other rules go.
                boolean remove = (this.removeOrgLevel && isOrgLevel) || (!this.removeOrgLevel && !isOrgLevel);
                if(remove) {
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) uow.registerObject(cclr);
                    registeredCclr.setRuleSet(null);
                    registeredCclr.getChildrenRules().clear();
                    // Taking the rule out of the rule set's collection keeps the committed rule
                    // set from still listing a deleted rule.
                    registeredClrs.getRules().remove(registeredCclr);
                    uow.deleteObject(registeredCclr);
                }                    
            }

            // One commit for all deletions, so an optimistic lock on any rule affects the whole
            // batch.
            uow.commit();
        } catch (IdcOptimisticLockException iole) {
            log.warn("RemoveCounterpartyCreditLimitRuleCommitHandlerC.removeCounterpartyCreditLimitRules.WARN : Optimistic lock happened. " + this, iole);
            // With retries starting at 0, attempts continue while retries is 0 to 3, giving up to
            // five attempts before this error is logged.
            if(this.retries > 3) {
                log.error("RemoveCounterpartyCreditLimitRuleCommitHandlerC.removeCounterpartyCreditLimitRules.ERROR : Exceeded optimistic lock retries.");
            } else {
                this.retries++;
                this.refreshRules = true;
                // Retries by calling itself, with a new unit of work and refreshed rule set and
                // rules.
                removeCounterpartyCreditLimitRules();
            }

        } catch (Exception e) {
            // Other exceptions are not retried; the rules stay as they were, since nothing was
            // committed.
            log.error("RemoveCounterpartyCreditLimitRuleCommitHandlerC.removeCounterpartyCreditLimitRules.ERROR : " + this, e);
        }
    }
}
