/*
 * Creates credit utilizations for active organizations selected by the admin configuration.
 * execute streams the organizations in cursored batches, skips any that fail validate or have no
 * credit limit rule set, turns each organization's utilization period into an end date counted
 * from the current trade date, and hands the organization to createCreditUtilization. That method
 * streams the provider's counterparty credit limit rules, groups them by trading party
 * organization, keeps the groups that have at least one active rule, and asks
 * CreditUtilizationManagerC to create utilizations for every child rule. The enabled state is
 * checked again inside the loops, so disabling the functor stops a run partway.
 */
package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.Rule;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * This class creates credit utilization objects for the counterparty credit limit rules
 * of each credit provider organization that has a credit limit rule set. The credit
 * utilization objects cover the period from the current business date to the end of the
 * provider organization's credit utilization period.
 *
 *
 */
public class CreateCreditUtilizationFunctorC extends CreditFunctorC {

    /**
     *
     * @param name name of the functor
     */
    public CreateCreditUtilizationFunctorC(String name) {
        setName(name);
    }

    /**.
     * {@inheritDoc}
     */
    public void execute() {
        // Declared outside the try so the catch block can close the stream if a read or query
        // fails.
        CursoredStream cursor = null;
        try {
            // Both the functor's own flag and the configuration flag must be on; otherwise start
            // and finish are never called, so the start and end times of the previous run stay as
            // they were.
            if (isEnabled() && creditAdminConfigMBean.isCreateCreditUtilizationEnabled()) {
                start();
                // get current business date
                IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();

                // get all organizations of the requested type
                ReadAllQuery raq = new ReadAllQuery(Organization.class);
                // The stream reads commitBatchSize rows at first and then pages in the same
                // number; with the default of 10, organizations arrive ten at a time.
                raq.useCursoredStream(commitBatchSize, commitBatchSize);
                raq.setSelectionCriteria(
                        getOrganizationExpression(creditAdminConfigMBean.getCreateUtilizationOrgType(),
                                creditAdminConfigMBean.isCreateCreditUtilizationForAllOrgs()));
                // Counts only organizations that reach the period check, because the continue
                // below skips the increment; skipped organizations never move the release point.
                int num = 0;
                cursor = (CursoredStream) PersistenceFactory.newSession().executeQuery(raq);
                while (! cursor.atEnd()) {
                    Organization org1 = (Organization) cursor.read();

                    // Checked again for every organization so that turning off either flag during
                    // a long run breaks out, after which the cursor is closed and finish is called
                    // normally.
                    if (!(isEnabled() && creditAdminConfigMBean.isCreateCreditUtilizationEnabled())) {
                        log.info("CUF.execute.INFO : Stopping functor execution. this="+this+",org="+org1);
                        break;
                    }

                    // make sure that validation criteria are met
                    if (!validate(org1, creditAdminConfigMBean.getCreateUtilizationOrgType()) ||
                            (CreditUtilC.getCreditLimitRuleSet(org1) == null)) {
                        continue;
                    }
                    // only create credit utilizations when a valid utilization period is set on the organization
                    DatePeriod dp = CreditUtilC.getCreditUtilizationPeriod(org1);
                    // A null period or one of zero days produces no utilizations, but the
                    // organization still counts toward the batch.
                    if (dp != null && dp.asDays() > 0) {
                        IdcDate endDate = businessDate.addDatePeriod(dp);
                        // Example: a period of length 2 with unit 'Y' gets the result of
                        // addDatePeriod plus 14 more days.
                        if ('Y' == dp.getUnit()) {
                            // extend the end date by the period length in weeks
                            endDate = endDate.addDays(dp.getLength()*7);
                        }

                        // create credit utilizations for all cps when applicable
                        createCreditUtilization(org1, businessDate, endDate);
                    } else {
                        log.warn("CUF.execute.WARN : Invalid utilization period. dp="+dp);
                    }
                    num++;
                    // Releases the objects already read from the stream once commitBatchSize
                    // organizations have been counted, so memory does not grow with the total
                    // number of organizations.
                    if(num == commitBatchSize) {
                        num = 0;
                        cursor.releasePrevious();
                    }
                }
                cursor.close();
                finish();
            } else {
                log.info("CUF.execute : Functor not executed. this="+this+",isCreateCreditUtilizationEnabled="+
                        creditAdminConfigMBean.isCreateCreditUtilizationEnabled());
            }
        } catch (Exception e) {
            // On failure the stream is closed and finish still runs, so running becomes false and
            // an end time is recorded.
            log.error("CUF.execute : Exception.", e);
            if (cursor != null) {
                cursor.close();
            }
            finish();
        }
        // suspend only sets suspensionInitiated; the functor is marked suspended only here, after
        // execute has completed or stopped.
        if (suspensionInitiated) {
            suspended = true;
        }
    }

    /**
     * Creates credit utilizations for a provider organization.
     *
     * @param org1 The credit provider organization requiring credit utilizations
     * @param businessDate Current business date
     * @param endDate End date of the credit utilization period
     */
    private void createCreditUtilization(Organization org1, IdcDate businessDate, IdcDate endDate){
        // Uses the same cursored pattern as execute, with its own stream for the rules of one
        // provider organization.
        CursoredStream cursor = null;
        try {
            // get all counter party rules
            Map<String, Collection<CounterpartyCreditLimitRule>> tpOrgMap = new HashMap<String, Collection<CounterpartyCreditLimitRule>>();
            ReadAllQuery raq = new ReadAllQuery(CounterpartyCreditLimitRule.class);
            raq.useCursoredStream(commitBatchSize, commitBatchSize);
            raq.setSelectionCriteria(
                    CreditUtilC.getAllCounterpartyCreditLimitRulesForCreditProviderOrganizationExpression(org1,false));
            int num = 0;
            cursor = (CursoredStream) PersistenceFactory.newSession().executeQuery(raq);
            while(! cursor.atEnd()){
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) cursor.read();
                final Organization tpOrg = cclr.getTradingPartyOrganization();
                // rules without a trading party organization are logged and ignored
                if (tpOrg != null) {
                    // This continue also skips the batch counter, so rules of inactive
                    // counterparties do not lead to releasePrevious.
                    if (!tpOrg.isActive()) {
                        log.info("CUF.createCreditUtilization : skipping inactive cptyOrg=" + tpOrg + ",cpo=" + org1);
                        continue;
                    }
                    Collection<CounterpartyCreditLimitRule> tpOrgRules = tpOrgMap.get(tpOrg.getShortName());
                    if (tpOrgRules == null) {
                        tpOrgRules = new ArrayList<CounterpartyCreditLimitRule>();
                        tpOrgMap.put(tpOrg.getShortName(), tpOrgRules);
                    }
                    tpOrgRules.add(cclr);
                } else {
                    log.info("CUF.createCreditUtilization : no tradingparty org set on cclr="+cclr);
                }
                num++;
                if(num == commitBatchSize){
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            // The stream is closed before any utilizations are created, so it stays open only
            // while the rules are read.
            cursor.close();
            Collection<CounterpartyCreditLimitRule> cptyRules =
                new ArrayList<CounterpartyCreditLimitRule>();
            for (String tpOrg : tpOrgMap.keySet()) {
                final Collection<CounterpartyCreditLimitRule> tpOrgRules = tpOrgMap.get(tpOrg);
                // If one rule in a group is active, the whole group is kept; for example, a group
                // with one active and one inactive rule adds both.
                if (isAnyCounterpartyRuleActive(tpOrgRules)) {
                    cptyRules.addAll(tpOrgRules);
                } else {
                    log.info("CUF.createCreditUtilization : skipping credit utilization creation for cco="+
                            tpOrg+",cpo="+org1.getShortName());
                }
            }

            // create credit utilizations for each counterparty specific credit limit rule
            for (CounterpartyCreditLimitRule cclr : cptyRules) {
                // Only the functor's flag is checked here; returning stops creation for the
                // remaining rules of this provider, and execute then stops at its next check.
                if (!isEnabled()) {
                    log.info("CUF.createCreditUtilization : Stopping functor execution. cclr="+cclr);
                    return;
                }

                log.info(new StringBuilder(300).append("CUF.createCreditUtilization : Creating utilizations for cpo=").
                         append(org1).append(",cco=").append(cclr.getTradingPartyOrganization()).append(",cc=").
                         append(cclr.getTradingParty()).append(",startDate=").
                         append(businessDate.getFormattedDate(2)).append(",endDate=").
                         append(endDate.getFormattedDate(2)).toString());
                Collection<Rule> rules = cclr.getChildrenRules();
                for (Rule rule : rules) {
                    // Creates utilizations for each child rule from the business date to the end
                    // date, on behalf of the provider organization.
                    CreditUtilizationManagerC.getInstance().
                            createCreditUtilizations((CreditLimitRule)rule, businessDate, endDate, org1, true, true);
                }
            }
        } catch (Exception e) {
            // The exception is caught here, so one failing provider does not stop execute from
            // moving on to the next organization.
            log.error("CUF.createCreditUtilization : Exception.", e);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true at the first active rule it finds; an empty collection returns false.
     */
    private boolean isAnyCounterpartyRuleActive(Collection<CounterpartyCreditLimitRule> rules) {
        for (CounterpartyCreditLimitRule cclr : rules) {
            if (cclr.isActive()) {
                return true;
            }
        }

        return false;
    }
}
