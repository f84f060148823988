package com.galtaren.finance.creditLimit.admin;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditEnableNotificationFunctorC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreateCreditUtilizationCommitHandlerC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Admin service that switches a provider's credit exposure between organization level and legal
 * entity level for a counterparty organization, and sets up the rules for a new credit
 * relationship. Each change runs in one transaction, and utilization work and remote notifications
 * are attached to it so they fire on commit.
 */
public class CreditLimitAdminServiceC 
        implements CreditLimitAdminService {
    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    /**
     * Shared across all instances and passed to every transaction started here. The
     * addReadOnlyClass calls add to it, so it grows as operations run.
     */
    private static Vector<Class> readOnlyClasses = new Vector<Class>(16);
    protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

    /** {@inheritDoc} */
    public void setOrganizationExposureLevel(Organization creditProviderOrg, Organization creditCptyOrg) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCptyOrg=").append(creditCptyOrg).toString());
        
        if (!validateCreditCounterpartyOrg(creditProviderOrg, creditCptyOrg, "setOrganizationExposureLevel"))
            return;
        
        IdcTransaction tx = null;
        try {
            final LegalEntity creditCptyLe = CreditUtilC.getDefaultlegalEntity(creditCptyOrg);
            TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCptyLe, creditProviderOrg);
            if (creditTp == null) {
                log.warn(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : No credit cpty. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).toString());
                return;
            }
            
            CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if ((activeCclr != null) && (activeCclr.isActive()) && (activeCclr.isOrgLevel())) {
                log.info(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : Already at org level. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());
                return;
            }
            
            // Get all existing credit rules for the counterparty organization
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, creditCptyOrg, false);
            if ((cptyRules == null) || (cptyRules.isEmpty()))
                log.info(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : No credit limit rules for creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());

            // The transaction starts only after the early returns above, so those exits leave no
            // transaction to release. A null or empty rule collection is only logged, and the loop
            // below then reads it anyway. A null collection throws there and is handled by the
            // catch.
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            // CreditLimitOrgFunctionC is marked read-only because the org function is only read by
            // this operation, never changed.
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            CounterpartyCreditLimitRule orgLevelRule = null;
            // The rule with no trading party is the org-level rule. It becomes active only if the
            // trading party already had an active rule. Every trading-party rule is made inactive,
            // so at most one rule for the counterparty org stays active. All rules are flagged org
            // level.
            for (CounterpartyCreditLimitRule cptyRule : cptyRules) {
                if (cptyRule.getTradingParty() == null) {
                    orgLevelRule = cptyRule;
                    // Changes go to the copy registered in the transaction, not to the queried
                    // object, so they are written out on commit.
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(true);
                    registeredCclr.setActive(activeCclr != null);
                } else {
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(true);
                    registeredCclr.setActive(false);
                }
            }
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : org=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).append(",new tx=").append(tx != null).toString());
            
            // Recalculate the credit utilization on commit
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(orgLevelRule));

            // Audit the change
            CreditLimitAdminAuditManagerC.getInstance().auditOrganizationLevelCreditExposure(creditProviderOrg, null, creditCptyOrg, false);

            // Send a credit utilization update
            creditWorkflowManager.sendCreditUtilizationUpdate(null, creditProviderOrg, creditCptyOrg, null, CreditMessageEvent.SETORGEXPOSURE);

            // The same map is shared by all three remote functors. Each receiver reads the
            // provider and counterparty GUIDs and the event name from it.
            HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", creditCptyOrg.getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETORGEXPOSURE.getName());

            // Add remote functor for the credit enable notification
            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);

            // Add remote functor to reset utilization caches
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            // Add the remote notification functor registered for the event, if any
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETORGEXPOSURE.getName());
            if (remoteFunctor != null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setOrganizationExposureLevel : No remote notification functor registered. event=" + CreditMessageEvent.SETORGEXPOSURE.getName());
            
            // Commit the transaction
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
        } catch (Exception e) {
            log.warn("CLAS.setOrganizationExposureLevel : creditProviderOrg=" + creditProviderOrg.getShortName() + ",creditCptyOrg=" + creditCptyOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /** {@inheritDoc} */
    public void setLegalEntityExposureLevel(Organization creditProviderOrg, Organization creditCptyOrg) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCptyOrg=").append(creditCptyOrg).toString());
        
        if (!validateCreditCounterpartyOrg(creditProviderOrg, creditCptyOrg, "setLegalEntityExposureLevel"))
            return;
        
        IdcTransaction tx = null;
        try {
            final LegalEntity creditCptyLe = CreditUtilC.getDefaultlegalEntity(creditCptyOrg);
            TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCptyLe, creditProviderOrg);
            if (creditTp == null) {
                log.warn(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : No credit cpty. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).toString());
                return;
            }
            
            CounterpartyCreditLimitRule activeCclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            // This mirrors the org-level check. It returns early only when the active rule is
            // already at legal entity level. The info message keeps the
            // setOrganizationExposureLevel prefix.
            if ((activeCclr != null) && (activeCclr.isActive()) && (!activeCclr.isOrgLevel())) {
                log.info(new StringBuilder(200).append("CLAS.setOrganizationExposureLevel : Already at legal entity level exposure. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());
                return;
            }

            // Get all existing credit rules for the counterparty organization
            Collection<CounterpartyCreditLimitRule> cptyRules = CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, creditCptyOrg, false);
            if ((cptyRules == null) || (cptyRules.isEmpty()))
                log.info(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : No credit limit rules for creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg).toString());

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            // Only trading-party rules are collected, because at legal entity level only those
            // carry utilization to recalculate.
            Collection<CounterpartyCreditLimitRule> tpRules = new HashSet<CounterpartyCreditLimitRule>(cptyRules.size());
            // This is the reverse of the org-level switch. The org rule is always made inactive.
            // Each trading-party rule becomes active only if some rule was active before. All
            // rules are flagged not org level.
            for (CounterpartyCreditLimitRule cptyRule : cptyRules) {
                if (cptyRule.getTradingParty() == null) {
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(false);
                    registeredCclr.setActive(false);
                } else {
                    CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) cptyRule.getRegisteredObject();
                    registeredCclr.setOrgLevel(false);
                    registeredCclr.setActive(activeCclr != null);
                    tpRules.add(cptyRule);
                }
            }
            
            // Recalculate the credit utilization of the trading party rules on commit
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(tpRules, false));

            // Audit the change
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelCreditExposure(creditProviderOrg, null, creditCptyOrg, false);
            
            // Send a credit utilization update
            creditWorkflowManager.sendCreditUtilizationUpdate(null, creditProviderOrg, creditCptyOrg, null, CreditMessageEvent.SETCOUNTERPARTYEXPOSURE);
            
            HashMap<String, String> propertiesMap = new HashMap<String, String>(2);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", creditCptyOrg.getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName());

            // Add remote functor for the credit enable notification
            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propertiesMap);

            // Add remote functor to reset utilization caches
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            // Add the remote notification functor registered for the event, if any
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName());
            if (remoteFunctor != null)
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            else
                log.info("CLAS.setLegalEntityExposureLevel : No remote notification functor registered. event=" + CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName());
            
            // Commit the transaction
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.setLegalEntityExposureLevel : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCptyOrg=").append(creditCptyOrg.getShortName()).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
        } catch (Exception e) {
            log.warn("CLAS.setLegalEntityExposureLevel : creditProviderOrg=" + creditProviderOrg.getShortName() + ",creditCptyOrg=" + creditCptyOrg.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

    /** {@inheritDoc} */
    public void establishCreditRelationship(Organization creditProviderOrg, TradingParty creditCpty) {
        // Auditing is on by default.
        establishCreditRelationship(creditProviderOrg, creditCpty, true);
    }

    /** {@inheritDoc} */
    public void establishCreditRelationship(Organization creditProviderOrg, TradingParty creditCpty, boolean isAuditEnabled) {
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).toString());

        // Invalid counterparties are logged and skipped without starting a transaction.
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "establishCreditRelationship")) {
            log.info(new StringBuilder(200).append("CLAS.establishCreditRelationship : Invalid counterparty. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).toString());
            return;
        }
        
        // Exclude the organizations from all credit operations
        if (CreditUtilC.excludeOrganizationFromCreditOperations(creditProviderOrg.getShortName()) || CreditUtilC.excludeOrganizationFromCreditOperations(creditCpty.getLegalEntityOrganization().getShortName())) {
            log.info(new StringBuilder(200).append("CLAS.establishCreditRelationship : Exclude credit org from any credit operations. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",creditCptyOrg=").append(creditCpty.getLegalEntityOrganization()).toString());
            return;
        }
        IdcTransaction tx = null;
        try {
            // This resolves the counterparty as seen by the provider organization. creditTp is
            // dereferenced below with no null check, so a null here ends in the catch block.
            TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);

            // This is the provider's default exposure mode. An existing org-level rule overrides
            // it below.
            boolean isOrgLevel = CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg).isOrgLevelCreditExposure();

            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : org=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(",defaultOrgLevel=").append(isOrgLevel).toString());

            tx = CreditUtilC.startTransaction(readOnlyClasses);
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getRegisteredObject();
            // The registered copy of the counterparty org is used so the new rules point to the
            // copy held in this transaction.
            Organization registeredCreditCptyOrg = (Organization) creditTp.getLegalEntityOrganization().getRegisteredObject();

            // Get all existing credit rules 
            Collection<CounterpartyCreditLimitRule> tpRules = CreditUtilC.getAllCounterpartyCreditLimitRulesForTradingPartyFromCreditLimitRuleSet(registeredClrs, registeredCreditCptyOrg, creditTp, false);
            // There are two cases. If rules exist, any missing trading-party rule is filled in and
            // the active flags are realigned. If none exist, both an org rule and a trading-party
            // rule are created. In both cases exactly one of the org rule and the trading-party
            // rule ends up active, chosen by isOrgLevel.
            if ((tpRules != null) && (!tpRules.isEmpty())) {
                CounterpartyCreditLimitRule orgCclr = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(tpRules);
                CounterpartyCreditLimitRule tpCclr = CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(tpRules);

                // The mode already stored on the existing org rule wins over the provider default,
                // so setting up the relationship again does not reset the exposure level.
                isOrgLevel = orgCclr != null ? orgCclr.isOrgLevel() : isOrgLevel;
                
                // Add the missing tp level rule
                if (tpCclr == null) {
                    tpCclr = createNewCounterpartyCreditLimitRule(creditProviderOrg, creditTp, registeredCreditCptyOrg);
                    tpCclr.setEnabled(registeredClrs.isEnabled());
                    // The new rule is active only when exposure is at legal entity level. It still
                    // takes its org-level flag from the current mode.
                    tpCclr.setActive(!isOrgLevel);
                    tpCclr.setOrgLevel(isOrgLevel);
                }
                
                // With no org-level rule, only the trading-party rule exists and its active flag
                // is left as it is.
                if (orgCclr == null) {
                    log.info(new StringBuilder(200).append("CLAS.establishCreditRelationship : No org level rule. org=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(",tpRules=").append(tpRules).toString());
                } else if (orgCclr != null && tpCclr != null) {
                    CounterpartyCreditLimitRule registeredOrgCclr = (CounterpartyCreditLimitRule) orgCclr.getRegisteredObject();
                    CounterpartyCreditLimitRule registeredTpCclr = (CounterpartyCreditLimitRule) tpCclr.getRegisteredObject();
                    
                    registeredOrgCclr.setActive(isOrgLevel);
                    registeredTpCclr.setActive(!isOrgLevel);
                }
            } else {
                if (log.isDebugEnabled())
                    log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : No existing counterparty credit limit rules. org=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(",new tx=").append(tx != null).toString());
                
                CounterpartyCreditLimitRule orgCclr = createNewCounterpartyCreditLimitRule(creditProviderOrg, null, registeredCreditCptyOrg);
                CounterpartyCreditLimitRule tpCclr = createNewCounterpartyCreditLimitRule(creditProviderOrg, creditTp, registeredCreditCptyOrg);

                // New rules inherit the enabled state of the provider's rule set.
                orgCclr.setEnabled(registeredClrs.isEnabled());
                tpCclr.setEnabled(registeredClrs.isEnabled());
                
                orgCclr.setActive(isOrgLevel);
                tpCclr.setActive(!isOrgLevel);
                
                orgCclr.setOrgLevel(isOrgLevel);
                tpCclr.setOrgLevel(isOrgLevel);
            }

            // Create the credit utilizations once the transaction commits
            CreditUtilC.getTransaction().addCommitHandler(new CreateCreditUtilizationCommitHandlerC(creditProviderOrg, registeredCreditCptyOrg, creditTp));

            HashMap<String, String> propMap = new HashMap<String, String>(2);
            propMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propMap.put("CreditCounterpartyOrganization", creditTp.getLegalEntityOrganization().getGUID());
            propMap.put("event", CreditMessageEvent.SETCREDITRELATIONSHIP.getName());
            
            // Add remote functor for the credit enable notification
            CreditUtilC.getTransaction().addRemoteFunctor(CreditEnableNotificationFunctorC.class.getName(), propMap);
            
            // Add remote functor to reset utilization caches
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propMap);

            // Send a credit utilization update
            creditWorkflowManager.sendCreditUtilizationUpdate(creditTp, creditProviderOrg, null, null, CreditMessageEvent.SETCREDITRELATIONSHIP);

            // Add the remote notification functor registered for the event, if any
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETCREDITRELATIONSHIP.getName());
            // The functor registered for this event receives the trading-party GUID under
            // "CreditCounterparty" and no event name. This map differs from propMap, which carries
            // the counterparty organization GUID.
            if (remoteFunctor != null) {
                HashMap<String,String> propertiesMap = new HashMap<String,String>(2);
                propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
                propertiesMap.put("CreditCounterparty", creditTp.getGUID());
                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            } else {
                log.info("CLAS.establishCreditRelationship : No remote notification functor registered. event=" + CreditMessageEvent.SETCREDITRELATIONSHIP.getName());
            }
            
            // Commit the transaction
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("CLAS.establishCreditRelationship : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditTp=").append(creditTp.getShortName()).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
        } catch (Exception e) {
            // As in the other operations, a failure is logged and the transaction is released. The
            // exception is swallowed.
            log.warn("CLAS.establishCreditRelationship : creditProviderOrg=" + creditProviderOrg.getShortName() + ",creditCpty=" + creditCpty.getShortName(), e);
            CreditUtilC.releaseTransaction(tx);
        }
    }

}
