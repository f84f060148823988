package com.galtaren.finance.creditLimit.admin;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitException;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowManagerC;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditManagerC;
import com.galtaren.finance.creditLimit.functor.CreditRemoteNotificationFunctorServerC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheResetNotificationFunctorC;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CreditLimitAdminServiceC implements CreditLimitAdminService {

    /**
     * The logger is named after the admin service logger class, so output goes to that category.
     */
    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    /**
     * Shared, static, starting capacity 16. Every transaction begins with this list, and
     * addReadOnlyClass adds to it per transaction.
     */
    private static Vector<Class> readOnlyClasses = new Vector<Class>(16);

    /**
     * The workflow manager responsible for sending messages to Credit Utilization
     * Cache for real time update against an organization's credit usage.
     */
    protected CreditWorkflowManagerC creditWorkflowManager = new CreditWorkflowManagerC();

    /**
     * Gets the margin template for the specified organization, counterparty and classification.
     */
    @Override
    public MarginTemplate getMarginTemplate(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {

        // A null classification returns null rather than throwing, unlike the setters, which
        // throw.
        if (clsf == null) {
            // shouldn't happen.
            return null;
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "getMarginTemplate")) {
            return null;
        }

        try {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cptyRule == null) {
                log.info("CLAS.getMarginTemplate : No cpty rule for org="  + creditProviderOrg);
                return null;
            }

            //make a copy of the collection to iterate over
            Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule> (cptyRule.getChildrenRules());
            Iterator ruleIterator = rules.iterator();
            while (ruleIterator.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule) ruleIterator.next();
                // The first child whose classification matches wins. The getters return null when
                // there is no match, when there is no active rule, or on an error.
                if (clsf.isSameAs(clr.getClassification())) {
                    return clr.getMarginTemplate();
                }
            }

            log.info("CLAS.getMarginTemplate : No credit limit rule with the clsf=" + clsf);
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("CLAS.getMarginTemplate : Error getting margin template for creditProviderOrg=").
                    append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
        }

        return null;
    }

    /**
     * Sets the margin template for the specified organization, counterparty and classification.
     */
    @Override
    public void setMarginTemplate(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf, MarginTemplate marginTemplate) {
        //capturing time if log is in debug mode 
        long t0 = System.currentTimeMillis();
        // t0 is taken every time, but it is used only in the debug timing at the end.
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setMarginTemplate : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString());
        }
        // Checked before counterparty validation. The setter throws here but only returns quietly
        // on a validation failure.
        if (clsf == null) {
            // shouldn't happen.
            log.warn("CLAS.setMarginTemplate : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setMarginTemplate")) {
            // Invalid counterparty: nothing is changed and nothing is reported back to the caller.
            return;
        }

        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        IdcTransaction tx = null;

        try {

            // Unlike the getters, the setter looks up the rule with the trading party resolved for
            // the provider org at line 107, not with creditCpty as given.
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cptyRule == null) {
                log.warn(new StringBuilder(200).append("CLAS.setMarginTemplate : No cpty rule. margin template=").append(marginTemplate).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                // With no active cpty rule there is nothing to update, so the call only logs.
                return;
            }
            CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cptyRule,clsf);
            if (clr == null) {
                log.warn(new StringBuilder(200).append("CLAS.setMarginTemplate : No credit limit rule found in cpty rule=").append(cptyRule).append(",creditProviderOrg=").append(creditProviderOrg).append(",clsf=").append(clsf).toString());
                return;
            }

            MarginTemplate existingMarginTemplate = clr.getMarginTemplate();
            // A null-safe equality check: no transaction, audit or notification happens when
            // nothing changes, so repeated calls with the same value are cheap and leave no audit
            // entry.
            if ((marginTemplate == null && existingMarginTemplate == null) || 
                (marginTemplate != null && existingMarginTemplate != null && marginTemplate.equals(existingMarginTemplate))) {
                //nothing to change
                log.info(new StringBuilder(200).append("CLAS.setMarginTemplate : Same as existing margin template=").append(marginTemplate).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                return;
            }

            //Start New Transaction
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            //add class dependency
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            // Rule sets and org functions are only read in this transaction and are not written.
            addReadOnlyClass(tx, CreditLimitRuleSetC.class);

            // Changes are made on the registered copy of the rule so they commit with the
            // transaction. The unregistered clr is still passed to the recalculation handler
            // below.
            CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200).append("CLAS.setMarginTemplate : cptyRule=").append(cptyRule).append(",creditLimitRule=").append(clr).
                        append(",rules=").append(cptyRule.getChildrenRules()).append(",new tx=").append((tx != null)).toString());
            }

            // The template is stored as its registered copy so that the rule and its template
            // belong to the same transaction. Null clears the template.
            registeredClr.setMarginTemplate((marginTemplate != null) ? (MarginTemplate)marginTemplate.getRegisteredObject() : null);

            //audit the changes
            boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);

            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelMarginTemplate(creditProviderOrg, isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(),
                                                existingMarginTemplate, marginTemplate);
            //send message to the cache for real time update against credit use
            creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null,
                    CreditMessageEvent.SETMARGINTEMPLATE);

            //add commit handler for re-calculation of credit utilization for the updated creditLimitRule
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(clr));

            //send notification to the event handlers for cache clear up
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            // This uses the org of the cpty rule's trading party, which may differ from
            // creditCpty's own org at org-level rules.
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETMARGINTEMPLATE.getName());
            // The cache-reset notification carries the provider org, the counterparty org and the
            // event name. This call happens before CreditCounterparty is added below.
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            // The same map object already handed to the cache-reset functor is changed from here
            // on. Whether that functor sees these added keys depends on whether addRemoteFunctor
            // copied the map.
            if (cptyRule.getTradingParty() != null) {
                propertiesMap.put("CreditCounterparty", cptyRule.getTradingParty().getGUID());
            }

            //add the remote functor for user(client) specific notification 
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETMARGINTEMPLATE.getName());
            if (remoteFunctor != null) {
                // This replaces any CreditCounterparty value put above, so the client functor
                // always gets the counterparty passed in, not the rule's trading party.
                propertiesMap.put("CreditCounterparty", creditCpty.getGUID());

                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            }
            else {
                log.info("CLAS.setMarginTemplate : No remote notification functor registered. event="+CreditMessageEvent.SETMARGINTEMPLATE.getName());
            }

            //commit all the above changes together
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setMarginTemplate : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=")
                    .append(clsf.getShortName())
                    .append(",marginTemplate=").append(marginTemplate).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
            }
        }
        catch (Exception e) {
          log.warn("CLAS.setMarginTemplate : org=" + creditProviderOrg.getShortName(), e);
            // On any failure the transaction is released, not committed. The exception is only
            // logged, so the caller sees a normal return. tx may still be null if the failure came
            // before startTransaction.
            CreditUtilC.releaseTransaction(tx);
        }

    }

    /**
     * Gets the leverage factor for the specified organization, counterparty and classification.
     *
     * @param creditProviderOrg The credit provider organization.
     * @param creditCpty the credit counterparty.
     * @param clsf the temporal classification.
     * @return the leverage factor.
     */
    @Override
    public Double getLeverageFactor(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {

        if (clsf == null) {
            // shouldn't happen.
            return null;
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "getLeverageFactor")) {
            return null;
        }

        try {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cptyRule == null) {
                log.info("CLAS.getLeverageFactor : No cpty rule for org="  + creditProviderOrg);
                return null;
            }

            //make a copy of the collection to iterate over
            Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule> (cptyRule.getChildrenRules());

            Iterator ruleIterator = rules.iterator();
            while (ruleIterator.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule) ruleIterator.next();
                // Returns the matching rule's factor, which may itself be null when none is set.
                if (clsf.isSameAs(clr.getClassification())) {
                    return clr.getLeverageFactor();
                }
            }

            log.info("CLAS.getLeverageFactor : No credit limit rule with the clsf=" + clsf);
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("CLAS.getLeverageFactor : Error getting leverage factor for creditProviderOrg=").
                    append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
        }

        return null;
    }
    /**
     * Sets the leverage factor for the specified organization, counterparty and classification.
     *
     * @param creditProviderOrg the credit provider organization.
     * @param creditCpty the credit counterparty.
     * @param clsf the temporal classification.
     * @param leverageFactor the leverage at which the organization wishes to extend credit against the counterparty.
     */
    @Override
    public void setLeverageFactor(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf, Double leverageFactor) {
        //capturing time if log is in debug mode 
        long t0 = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setLeverageFactor : Begin. creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString());
        }

        if (clsf == null) {
            // shouldn't happen.
            log.warn("CLAS.setLeverageFactor : Parameters not specified.");
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }

        // Validate the leverage factor
        if (!CreditUtilC.validateLeverageFactor(leverageFactor)) {
            log.warn("CLAS.setLeverageFactor : Invalid leverage factor. factor="+ leverageFactor + ",clsf=" + clsf);
            throw new CreditLimitException("Credit.Admin.Leverage.Factor.Validation.Error", leverageFactor);
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "setLeverageFactor")) {
            return;
        }
        TradingParty creditTp = CounterpartyUtilC.getTradingParty(creditCpty, creditProviderOrg);
        IdcTransaction tx = null;

        try {
            // As in setMarginTemplate, the lookup uses the resolved trading party.
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditTp);
            if (cptyRule == null) {
                log.warn(new StringBuilder(200).append("CLAS.setLeverageFactor : No cpty rule. factor=").append(leverageFactor).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                return;
            }

            CreditLimitRule clr = CreditUtilC.getCreditLimitRule(cptyRule, clsf);
            if (clr == null) {
                log.warn(new StringBuilder(200).append("CLAS.setLeverageFactor : No credit limit rule found in cpty rule=").append(cptyRule).append(",creditProviderOrg=").append(creditProviderOrg).append(",clsf=").append(clsf).toString());
                return;
            }
            Double existingLeverage = clr.getLeverageFactor();
            // Same null-safe no-op check as for margin templates. Double.equals compares bit
            // patterns, so 0.0 and -0.0 count as different, and NaN equals NaN.
            if ((leverageFactor == null && existingLeverage == null) || (leverageFactor != null && existingLeverage != null && leverageFactor.equals(existingLeverage))) {
                //nothing to change
                log.info(new StringBuilder(200).append("CLAS.setLeverageFactor : Same as existing leverage factor=").append(leverageFactor).append(",creditProviderOrg=").
                        append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=").append(clsf.getShortName()).toString());
                return;
            }

            //Start New Transaction
            tx = CreditUtilC.startTransaction(readOnlyClasses);
            //add class dependency
            addReadOnlyClass(tx, CreditLimitOrgFunctionC.class);
            addReadOnlyClass(tx, CreditLimitRuleSetC.class);

            CreditLimitRule registeredClr = (CreditLimitRule)clr.getRegisteredObject();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200).append("CLAS.setLeverageFactor : cptyRule=").append(cptyRule).append(",creditLimitRule=").append(clr).
                        append(",rules=").append(cptyRule.getChildrenRules()).append(",new tx=").append((tx != null)).toString());
            }
            // Unlike the template, the Double is stored as given. Null clears the factor.
            registeredClr.setLeverageFactor(leverageFactor);

            //audit the changes
            boolean isCptyOrgLevel = (cptyRule.getTradingParty() == null);
            // Both the old and new factor are audited, scoped to the org level or the trading
            // party level.
            CreditLimitAdminAuditManagerC.getInstance().auditCounterpartyLevelLeverageFactor(creditProviderOrg, isCptyOrgLevel, creditCpty, creditCpty.getLegalEntityOrganization(),
                                                existingLeverage, leverageFactor);

            //send message to the cache for real time update against credit use
            creditWorkflowManager.sendCreditUtilizationUpdate(creditCpty, creditProviderOrg, null, null,CreditMessageEvent.SETLEVERAGEFACTOR);

            //add commit handler for re-calculation of credit utilization for the updated creditLimitRule
            CreditUtilC.getTransaction().addCommitHandler(new CreditUtilizationRecalculationHandlerC(clr));

            //send notification to the event handlers for cache clear up
            HashMap<String, String> propertiesMap = new HashMap<String, String>(3);
            propertiesMap.put("CreditProviderOrganization", creditProviderOrg.getGUID());
            propertiesMap.put("CreditCounterpartyOrganization", cptyRule.getTradingPartyOrganization().getGUID());
            propertiesMap.put("event", CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            CreditUtilC.getTransaction().addRemoteFunctor(CreditUtilizationCacheResetNotificationFunctorC.class.getName(), propertiesMap);

            if (cptyRule.getTradingParty() != null) {
                propertiesMap.put("CreditCounterparty", cptyRule.getTradingParty().getGUID());
            }

            //add the remote functor for user(client) specific notification
            Class remoteFunctor = CreditRemoteNotificationFunctorServerC.getInstance().getCreditRemoteTransactionFunctor(CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            // The client-specific notification is sent only when a functor is registered for this
            // event. Otherwise it is only logged.
            if (remoteFunctor != null) {
                propertiesMap.put("CreditCounterparty", creditCpty.getGUID());

                CreditUtilC.getTransaction().addRemoteFunctor(remoteFunctor.getName(), propertiesMap);
            }
            else {
                log.info("CLAS.setLeverageFactor : No remote notification functor registered. event="+CreditMessageEvent.SETLEVERAGEFACTOR.getName());
            }

            //commit all the above changes together
            CreditUtilC.endTransaction(tx);
            
            if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("CLAS.setLeverageFactor : End. creditProviderOrg=").append(creditProviderOrg.getShortName()).append(",creditCpty=").append(creditCpty.getShortName()).append(",clsf=")
                    .append(clsf.getShortName())
                    .append(",leverageFactor=").append(leverageFactor).append(" took ms=").append(System.currentTimeMillis() - t0).toString());
              }
        }
        catch (Exception e) {
            log.warn("CLAS.setLeverageFactor : org=" + creditProviderOrg.getShortName(), e);
            // Same as for margin templates: failures are logged and swallowed, and the
            // transaction, possibly null, is released.
            CreditUtilC.releaseTransaction(tx);
        }

    }

    /**
     * Gets the flag that determine whether Profit & Loss will be applied to the specified organization, counterparty and classification.
     *
     * @param creditProviderOrg The credit provider organization.
     * @param creditCpty the credit counterparty.
     * @param clsf the temporal classification.
     * @return Boolean value that determine whether Profit & Loss will be applied to the row.  Null if having an error.
     */
    @Override
    public Boolean isApplyPandL(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitClassification clsf) {
        if (clsf == null) {
            // shouldn't happen.
            return null;
        }

        // Validate the counterparty list
        if (!validateCreditCounterparty(creditProviderOrg, creditCpty, "isApplyPandL")) {
            return null;
        }

        try {
            CounterpartyCreditLimitRule cptyRule = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty);
            if (cptyRule == null) {
                log.info("CLAS.isApplyPandL : No cpty rule for org="  + creditProviderOrg);
                return null;
            }

            //make a copy of the collection to iterate over
            Collection<CreditLimitRule> rules = new ArrayList<CreditLimitRule> (cptyRule.getChildrenRules());

            Iterator ruleIterator = rules.iterator();
            while (ruleIterator.hasNext()) {
                CreditLimitRule clr = (CreditLimitRule) ruleIterator.next();
                if (clsf.isSameAs(clr.getClassification())) {

                    // The Boolean comes straight from the rule. Null here means an error, no rule
                    // or no matching classification.
                    return clr.isApplyPandL();
                }
            }

            log.info("CLAS.isApplyPandL : No credit limit rule with the clsf=" + clsf);
        }
        catch (Exception e) {
            log.warn(new StringBuilder(200).append("CLAS.isApplyPandL : Error getting apply PandL for creditProviderOrg=").
                    append(creditProviderOrg).append(",creditCpty=").append(creditCpty).append(",clsf=").append(clsf).toString(), e);
        }

        return null;
    }

}
