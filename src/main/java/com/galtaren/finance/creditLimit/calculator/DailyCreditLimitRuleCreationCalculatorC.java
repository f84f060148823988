package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.creditLimit.handler.CreditUtilizationRecalculationHandlerC;
import com.galtaren.finance.creditLimit.handler.ReplaceCreditLimitRuleCommitHandlerC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;

/**
 * Credit limit rule creation calculator which handles daily
 * credit limit rules
 */
public class DailyCreditLimitRuleCreationCalculatorC extends CreditLimitRuleCreationCalculatorC
{

    public DailyCreditLimitRuleCreationCalculatorC()
    {
    }

    /**
     * Creates a credit limit rule
     *
     * @param creditProviderOrg - credit provider org
     * @param cclr              - counterparty credit limit rule
     * @param clsf              - credit limit rule classification
     * @param calc              - credit utilization calculator
     * @param existingClr       - an existing credit limit rule
     * @return the newly created credit limit rule
     */
    @Override
    public CreditLimitRule createCreditLimitRule(
            Organization creditProviderOrg,
            CounterpartyCreditLimitRule cclr,
            CreditLimitClassification clsf,
            CreditUtilizationCalculator calc,
            CreditLimitRule existingClr)
    {
        try
        {
            // Logged at warn level even though it is tagged INFO.
            log.warn(new StringBuilder(200)
                    .append("DailyCreditLimitRuleCreationCalculatorC.createCreditLimitRule.INFO : creditProviderOrg=")
                    .append(creditProviderOrg)
                    .append(",calc=").append(calc)
                    .append(",clsf=").append(clsf)
                    .append(",existingClr=").append(existingClr)
                    .toString());

            // Three cases: no existing rule gives a new daily rule; a single rule is replaced by a
            // daily rule and its events are moved; any other rule is kept and only its calculator
            // is switched.
            if (existingClr == null)
            {
                return createDailyCreditLimitRule(creditProviderOrg, cclr, calc);
            } else if (existingClr instanceof SingleCreditLimitRule)
            {
                // deactivate the existing clr since we will replace it
                CreditLimitRule registeredExistingClr = (CreditLimitRule) existingClr.getRegisteredObject();
                // The old rule is only deactivated here; it is replaced through the commit handler
                // queued in convertToDailyCreditLimitRule.
                registeredExistingClr.setActive(false);

                DailyCreditLimitRule newClr = createDailyCreditLimitRule(creditProviderOrg, cclr, calc);
                convertToDailyCreditLimitRule(creditProviderOrg, registeredExistingClr, newClr);

                return newClr;
            } else
            {
                CreditLimitRule registeredDclr = (CreditLimitRule) existingClr.getRegisteredObject();
                registeredDclr.setCreditUtilizationCalculator(calc);
                // Netting follows the calculator so that it stays consistent with the calculator
                // type.
                registeredDclr.setAllowNetting(CreditUtilC.isNettingCalculator(calc));
                // Utilization is recalculated after commit because the calculator change affects
                // existing amounts.
                CreditUtilC.getTransaction()
                        .addCommitHandler(new CreditUtilizationRecalculationHandlerC(existingClr));
                return registeredDclr;
            }
        } catch (Exception e)
        {
            log.error("DailyCreditLimitRuleCreationCalculatorC.createCreditLimitRule.ERROR : Error creating daily credit limit rule. creditProviderOrg="
                    + creditProviderOrg + ",cclr=" + cclr, e);
        }

        // Reached only when an exception was caught and logged, so callers must treat null as
        // failure.
        return null;
    }

    /**
     * Create the daily credit limit rule
     *
     * @param creditProviderOrg - the credit provider org
     * @param cclr              - the cchr
     * @param calc              - calculator
     * @return the newly created daily credit limit rule
     */
    private DailyCreditLimitRule createDailyCreditLimitRule(Organization creditProviderOrg,
                                                            CounterpartyCreditLimitRule cclr,
                                                            CreditUtilizationCalculator calc)
    {
        // The rule is registered in the current transaction, so the changes below are committed
        // with it.
        DailyCreditLimitRule registeredClr = (DailyCreditLimitRule) CreditLimitFactory.newDailyCreditLimitRule()
                .getRegisteredObject();

        registeredClr.setNamespace(creditProviderOrg.getNamespace());
        registeredClr.setShortName("DailySettlement");
        registeredClr.setClassification((CreditLimitClassification) CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION
                .getRegisteredObject());
        registeredClr.setCreditUtilizationCalculator(calc);
        registeredClr.setAllowNetting(CreditUtilC.isNettingCalculator(calc));
        // The rule takes the counterparty's limit currency by default; on conversion this is
        // overwritten with the old rule's currency.
        registeredClr.setCurrency(
                CreditUtilC.getCounterpartyCreditLimitCurrency(
                        creditProviderOrg,
                        cclr.getTradingPartyOrganization(),
                        cclr.getTradingParty()
                )
        );
        registeredClr.setParentRule(cclr);
        // The link is set on both sides so parent and child stay in step.
        cclr.addChildRule(registeredClr);

        return registeredClr;
    }

    /**
     * Converts an existing single (gross/net) credit limit rule to a daily
     * credit limit rule and migrates credit utilizations
     *
     * @param creditProviderOrg - credit provider org
     * @param existingClr       - existing clr
     * @param newDclr           - new dclr
     */
    private void convertToDailyCreditLimitRule(Organization creditProviderOrg,
                                               CreditLimitRule existingClr,
                                               DailyCreditLimitRule newDclr)
            throws IdcException
    {
        // Set the new credit limit amount for the clr
        newDclr.setLimitAmount(existingClr.getLimitAmount());
        // The limit and currency are copied so the replacement keeps the same limit.
        newDclr.setCurrency(existingClr.getCurrency());

        // Get the single credit utilization which used to track the old clr utilization
        CreditUtilization existingCu = ((SingleCreditLimitRule) existingClr).getCreditUtilization();
        // With no utilization there is nothing to migrate, and no replace commit handler is
        // queued.
        if (existingCu == null)
        {
            log.warn("DailyCreditLimitRuleCreationCalculatorC.convertToDailyCreditLimitRule.INFO : " +
                    "Null credit utilization for a single credit limit rule. clr=" + existingClr);
            return;
        }

        // Events are checked against the current trade date; events that are not valid are deleted
        // instead of moved.
        IdcDate businessDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
        Map<IdcDate, CreditUtilization> utilsMap = newDclr.getCreditUtilizationMap();
        Collection<CreditUtilizationEvent> cues = CreditUtilC.getCreditUtilizationEvents(existingClr);
        log.warn("DailyCreditLimitRuleCreationCalculatorC.convertToDailyCreditLimitRule.INFO : events size="
                + cues.size() + " for cu=" + existingCu);

        for (CreditUtilizationEvent cue : cues)
        {
            // deal with Events by assigning them to the correct date utilization
            CreditUtilizationEvent registeredCue = (CreditUtilizationEvent) cue.getRegisteredObject();
            if (!CreditUtilC.isValidCreditUtilizationEvent(registeredCue, businessDate))
            {
                // delete the non-required event
                CreditUtilC.getTransaction().getUOW().deleteObject(registeredCue);
                continue;
            }

            // Events without a settlement date are neither moved nor deleted.
            IdcDate posDate = registeredCue.getSettlementDate();
            if (posDate != null)
            {
                // One daily utilization per settlement date; created on first use. For example,
                // three events settling on two dates give two utilizations.
                DailyCreditUtilization dateCu = (DailyCreditUtilization) utilsMap.get(posDate);

                if (dateCu == null)
                {
                    dateCu = (DailyCreditUtilization) CreditLimitFactory.newDailyCreditUtilization().getRegisteredObject();
                    dateCu.setNamespace(creditProviderOrg.getNamespace());
                    dateCu.setCreditLimitRule(newDclr);
                    utilsMap.put(posDate, dateCu);
                }

                registeredCue.setCreditUtilization(dateCu);
            }
        }

        // persist the changes
        newDclr.setCreditUtilizationMap(utilsMap);
        // The old rule is replaced only at commit, after the events have been moved.
        CreditUtilC.getTransaction().addCommitHandler(
                new ReplaceCreditLimitRuleCommitHandlerC(creditProviderOrg, existingClr, newDclr));
    }

}
