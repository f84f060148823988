/*
 * Moves credit exposure for one counterparty organization from organization level to trading-party
 * level for one credit provider. It first creates utilizations from today over the provider's
 * utilization period for every counterparty rule that has a trading party. It then migrates events
 * from the rule of the counterparty's default legal entity. Only if that migration finishes does
 * it remove the counterparty rules through `RemoveCounterpartyCreditLimitRuleCommitHandlerC`,
 * clear the cached utilizations for the organization pair and recalculate every remaining rule
 * with `CreditUtilizationRecalculationHandlerC`. Failures are logged, and `handle` always returns
 * the message it received.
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
 * Handler to set counterparty organization level credit exposures at legal entity level.
 */
public class LegalEntityCreditExposureCommitHandlerC implements MessageHandler {
    
    /** Logger for this class */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    
    /**
     * Nothing in this class changes this value from 0; it is only reported by `toString`.
     */
    private int retries = 0;
    private Organization creditProviderOrg;
    private Organization creditCptyOrg;
    
    /**
     * @param providerOrg credit provider org.
     * @param cptyOrg cpty org.
     */
    public LegalEntityCreditExposureCommitHandlerC(
            final Organization providerOrg, final Organization cptyOrg) {
        this();
        this.creditProviderOrg = providerOrg;
        this.creditCptyOrg = cptyOrg;
    }

    /**
     * Default. 
     */
    private LegalEntityCreditExposureCommitHandlerC() {
        super();        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message handle(final Message message) {
        try {
            if (this.log.isInfoEnabled()) {
                this.log.info("LegalEntityCreditExposureCommitHandlerC.handle.INFO : Removing cpty rules. " + this);
            }
            // All work runs synchronously inside `handle`; exceptions from it are already caught
            // and logged in `setLegalEntityCreditExposure`.
            setLegalEntityCreditExposure();
        } catch (final Exception e) {
            this.log.error("LegalEntityCreditExposureCommitHandlerC.handle.ERROR ; Removing cpty rules. " + this);
        }
        return message;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder(100).append("creditProviderOrg=").append(this.creditProviderOrg)
                       .append(",cptyOrg=").append(this.creditCptyOrg).append(",retries=").append(this.retries)
                       .toString();
    }
    

    private void setLegalEntityCreditExposure() {
        try {
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.getCounterpartyCreditLimitRules(
                                                                        this.creditProviderOrg, this.creditCptyOrg);
            // Without trading-party level counterparty rules the method stops before any
            // utilizations are created or events migrated.
            if (cptyRules == null || cptyRules.isEmpty()) {
                this.log.error("LegalEntityCreditExposureCommitHandlerC.setLegalEntityCreditExposure.ERROR : trading " +
                		      "party level cpty rules do not exist. creditProviderOrg=" + this.creditProviderOrg + 
                		       ",creditCptyOrg=" + this.creditCptyOrg);
                return;
            }
            this.log.warn(new StringBuilder(200).append("LegalEntityCreditExposureCommitHandlerC.setLegalEntityCreditExposure" +
                      ".INFO : cpty rules=").append(cptyRules).toString());
            for (CounterpartyCreditLimitRule cclr : cptyRules) {
                // Rules without a trading party get no new utilizations here.
                if (null != cclr.getTradingParty()) {
                    IdcDate startDate = DateTimeFactory.newDate();
                    DatePeriod dp = CreditUtilC.getCreditLimitOrgFunction(this.creditProviderOrg)
                            .getCreditUtilizationPeriod();
                    // The window runs from today over the provider's utilization period; for a
                    // 30-day period, utilizations span today to today plus 30 days.
                    IdcDate endDate = startDate.addDays(dp.asDays());
                    Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(cclr);
                    if (rules != null && !rules.isEmpty()) {
                        for (CreditLimitRule clr : rules) {
                            CreditUtilizationManagerC.getInstance().createCreditUtilizations(
                                    clr, startDate, endDate, this.creditProviderOrg, false);
                        }
                    } else {
                        this.log.error("LegalEntityCreditExposureCommitHandlerC.setOrganizationCreditExposure.ERROR " +
                		        ": No credit limit rules for cclr=" + cclr);
                    }
                }
            }
            // The organization-level rule is found through the trading party of the counterparty's
            // default legal entity at the provider organization, and its events are the ones
            // migrated.
            TradingParty tp = CounterpartyUtilC.getTradingParty(CreditUtilC.getDefaultlegalEntity(
                                                                      this.creditCptyOrg),
                                                                      this.creditProviderOrg);
            CounterpartyCreditLimitRule orgCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(
                                                                          this.creditProviderOrg, tp);
            boolean result = migrateExistingCreditUtilizationEvents(orgCclr);
            
            // once the events are migrated, remove the organization level rules and refresh the remaining ones.
            if (result) {
                // Removal, cache clearing and recalculation happen only when every rule's events
                // were migrated without an exception.
                new RemoveCounterpartyCreditLimitRuleCommitHandlerC(this.creditProviderOrg, 
                                     this.creditCptyOrg, true, true).handle(MessageFactory.newWorkflowMessage());
                
                // for clearing cache.
                CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                          .removeCounterpartyOrganizationCreditUtilizations(this.creditProviderOrg, this.creditCptyOrg);
                
                // Fetched again after removal so only the rules that remain are recalculated.
                Collection<CounterpartyCreditLimitRule> cclrs = CreditUtilC.getCounterpartyCreditLimitRules(
                              this.creditProviderOrg, this.creditCptyOrg);
                // recalculating credit utilizations on the remaining cpty rules.
                for (CounterpartyCreditLimitRule cclr : cclrs) {
                    Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(cclr);
                    for(CreditLimitRule clr : rules) {
                        // Each rule gets its own recalculation handler; that handler logs its own
                        // errors, so a failure on one rule does not stop the loop.
                        new CreditUtilizationRecalculationHandlerC(clr)
                                                  .handle(MessageFactory.newWorkflowMessage());
                    }
                }
            } else {
                this.log.warn("LegalEntityCreditExposureCommitHandlerC.setLegalEntityCreditExposure.INFO : Existing " +
                		"events migration not done. creditProviderOrg=" + this.creditProviderOrg + 
                		",creditCptyOrg=" + this.creditCptyOrg);    
            }
        } catch (Exception e) {
            this.log.error("LegalEntityCreditExposureCommitHandlerC.setLegalEntityCreditExposure.ERROR : " + this, e);
        }
    }
    

   
    /**
     * If there are any existing events we need to migrate them. 
     * @param orgRule organization rule. 
     * @return true if migration is done. false otherwise. 
     */
    private boolean migrateExistingCreditUtilizationEvents(final CounterpartyCreditLimitRule orgRule) {
        try {
            // Rules of the organization-level rule, migrated in the order this collection returns
            // them.
            Collection<CreditLimitRule> rules = CreditUtilC.getCreditLimitRules(orgRule);
            int ruleOrder = 0;
            // rule order is the position of the rule in the organization level rule collection.
            for (CreditLimitRule clr : rules) {
                CreditUtilizationEventMigrationCalculatorFactory.getCreditUtilizationEventMigrationCalculator(clr)
                .migrateOrganizationCreditUtilizationEventsToTradingParties(
                        clr, this.creditProviderOrg, this.creditCptyOrg, ruleOrder);
                ruleOrder++;
            }
            // True only after every rule has been migrated without an exception.
            return true;
        } catch (Exception e) {
            this.log.error("LegalEntityCreditExposureCommitHandlerC.migrateExistingCreditUtilizationEvents.ERROR : " + this, e);    
            // An exception on any rule stops the remaining rules, and false makes the caller skip
            // rule removal and recalculation.
            return false;
        }
    }

}
