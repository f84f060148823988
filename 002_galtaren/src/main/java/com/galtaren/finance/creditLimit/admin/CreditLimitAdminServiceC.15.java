package com.galtaren.finance.creditLimit.admin;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.CreditUtilizationEventC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.DailyCreditUtilizationC;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.calculator.CreditLimitRuleCreationCalculatorFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyPairGroupC;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSetIndex;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;
import com.galtaren.workflow.StateC;
import java.util.Collection;
import java.util.Vector;

public class CreditLimitAdminServiceC  implements CreditLimitAdminService {


    private Log log 										= LogFactory.getLog(CreditAdminServiceLoggerC.class);
    private static Vector<Class> readOnlyClasses 			= new Vector<Class>(16); 
    private static Vector<Class> ruleSetTransactionReadOnlyClasses 			= new Vector<Class>(25); 
    private static Vector<Class> orgFunctionTransactionReadOnlyClasses 			= new Vector<Class>(15); 
    private static Vector<Class> cptyRuleTransactionReadOnlyClasses 			= new Vector<Class>(25); 

    /**
     * Builds and registers the CREDIT org function for the provider and attaches it to the org's
     * function list before the rest is filled in. Any exception is logged and swallowed, so
     * callers receive null instead of a partly built function.
     */
    private CreditLimitOrgFunction createCreditLimitOrgFunction(Organization  creditProviderOrg,
                                                                MarketDataSet mds) {


        CreditLimitOrgFunction creditOrgFunc=null;
        try {
            CreditLimitOrgFunction registeredCreditOrgFunc = (CreditLimitOrgFunction) CreditLimitFactory.newCreditLimitOrgFunction("CREDIT").getRegisteredObject();
            registeredCreditOrgFunc.setOrganization(creditProviderOrg);
            creditProviderOrg.getOrganizationFunctions().add(registeredCreditOrgFunc);
            registeredCreditOrgFunc.setMarketDataSet(mds);
            registeredCreditOrgFunc.setExternalCreditLimitUpdates(false);
            registeredCreditOrgFunc.setAutoAcceptOnLimitCheckResponseExpiry(false);
            registeredCreditOrgFunc.setCreditUtilizationPeriod(CreditUtilC.getCreditUtilizationPeriod(creditProviderOrg));
            for(CreditLimitClassification clsf: CreditUtilC.getConfiguredSupportedCreditLimitClassifications(creditProviderOrg)) {
                registeredCreditOrgFunc.getSupportedCreditLimitClassifications().add(clsf);
            }
            String aggregateCalc = CreditConfigurationFactory.getCreditConfigurationMBean().getDefaultAggregateCreditUtilizationCalculator();
            // The calculator lookup runs twice, once to test and once to use. A configured name
            // with no matching calculator leaves the default unset instead of failing.
            if(aggregateCalc!=null && CreditUtilC.getCreditUtilizationCalculator(aggregateCalc)!=null)
                registeredCreditOrgFunc.setDefaultAggregateCreditUtilizationCalculator(
                                (CreditUtilizationCalculator)(CreditUtilC.getCreditUtilizationCalculator(aggregateCalc).getRegisteredObject()));
            String dailyCalc = CreditConfigurationFactory.getCreditConfigurationMBean().getDefaultDailyCreditUtilizationCalculator();
            if(dailyCalc!=null && CreditUtilC.getCreditUtilizationCalculator(dailyCalc)!=null)
                registeredCreditOrgFunc.setDefaultDailyCreditUtilizationCalculator(
                                (CreditUtilizationCalculator)(CreditUtilC.getCreditUtilizationCalculator(dailyCalc).getRegisteredObject()));
            // The limit currency comes from the provider's reporting currency. If no reporting
            // currency is found, the call throws and the whole method returns null.
            registeredCreditOrgFunc.setCreditLimitCurrency((Currency)(CreditUtilC.getReportingCurrency(creditProviderOrg).getRegisteredObject()));
            registeredCreditOrgFunc.setOrgLevelCreditExposure(CreditConfigurationFactory.getCreditConfigurationMBean().isDefaultOrgLevelExposure());
            registeredCreditOrgFunc.setDailyExposureHorizon(CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean().getCreditAdminDailyExposureHorizon());
            // The local is assigned only after every setter has succeeded, so a failure part way
            // through still returns null.
            creditOrgFunc = registeredCreditOrgFunc;
        }
        catch(Exception e) {
            log.warn("CLAS.createCreditLimitOrgFunction. creditProvider="+creditProviderOrg+",mds="+mds, e);
        }
        return creditOrgFunc;
    }

    /**
     * Adds the two indices only when the rule set has none, so repeated calls never duplicate
     * them. The rule set is marked indexed before the indices are attached.
     */
    private void addRuleSetIndex(CreditLimitRuleSet clrs) {
        if (clrs.getIndicies().isEmpty())
        {
            clrs.setRulesIndexed(true);
            RuleSetIndex rsIndex1 = RuleFactory.newRuleSetIndex();
            rsIndex1 = (RuleSetIndex) rsIndex1.getRegisteredObject();
            // The property paths follow the getters on counterparty rules, tradingParty and
            // tradingPartyOrganization, so rules can be found by short name of either.
            rsIndex1.setPropertyName("tradingParty.shortName");
            rsIndex1.setRuleSet(clrs);
            clrs.getIndicies().add(rsIndex1);
            RuleSetIndex rsIndex2 = RuleFactory.newRuleSetIndex();
            rsIndex2 = (RuleSetIndex) rsIndex2.getRegisteredObject();
            rsIndex2.setPropertyName("tradingPartyOrganization.shortName");
            rsIndex2.setRuleSet(clrs);
            clrs.getIndicies().add(rsIndex2);
            
        }

    }

    /**
     * Creates an active, enabled counterparty rule inside the provider's registered rule set, with
     * links in both directions, then adds one credit limit rule per supported classification. The
     * org link is set only when a counterparty org is given, so a null org leaves it unset.
     */
    private CounterpartyCreditLimitRule createNewCounterpartyCreditLimitRule(Organization  creditProviderOrg,
                                                                             TradingParty creditCpty,
                                                                             Organization creditCptyOrg) {
        CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) CreditUtilC.getCreditLimitRuleSet(creditProviderOrg).getRegisteredObject();
        CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) CreditLimitFactory.newCounterpartyCreditLimitRule().getRegisteredObject();
        registeredCclr.setActive(true);
        registeredCclr.setEnabled(true);
        registeredCclr.setShortName("CounterpartyCreditLimitRule");
        registeredClrs.addRule(registeredCclr);
        registeredCclr.setRuleSet(registeredClrs);
        registeredCclr.setTradingParty(creditCpty);
        if(creditCptyOrg!=null)
            registeredCclr.setTradingPartyOrganization(creditCptyOrg);
        // The rule takes the provider's namespace and not the counterparty's.
        registeredCclr.setNamespace(creditProviderOrg.getNamespace());
        addCreditLimitRules(creditProviderOrg,registeredCclr);
        return registeredCclr;
    }

    /**
     * For each configured classification, the provider's netting calculator is preferred, with the
     * classification default as the fallback. Only the netting calculator, possibly null, is
     * passed to the creation calculator. The fallback is used only to choose which creation
     * calculator to use. A null collection is logged and no rules are added. An empty collection
     * adds nothing and logs nothing.
     */
    private void addCreditLimitRules(Organization creditProviderOrg, CounterpartyCreditLimitRule cclr) {
        Collection<CreditLimitClassification> supportedCreditTypes = CreditUtilC.getConfiguredSupportedCreditLimitClassifications(creditProviderOrg);
        if (supportedCreditTypes != null)
        {
            for (CreditLimitClassification clsf : supportedCreditTypes)
            {
                CreditUtilizationCalculator nettingCalc = CreditUtilC.getDefaultCreditUtilizationCalculator(creditProviderOrg,clsf);
                // if netting calculator is not configured, go ahead with the default.
                CreditUtilizationCalculator defaultCalc = (nettingCalc==null)?
                                CreditUtilC.getDefaultCreditUtilizationCalculator(clsf):nettingCalc;
                CreditLimitRuleCreationCalculatorFactory.getCreditLimitRuleCreationCalculator(defaultCalc).createCreditLimitRule(creditProviderOrg,
                                                                                                                              cclr,
                                                                                                                              clsf,
                                                                                                                              nettingCalc,
                                                                                                                              null);
            }
            
        }
        else
        {
            log.info("CLAS.addCreditLimitRules : No credit types are supported.");
        }
    }

    /**
     * Base set of reference classes marked read-only in admin units of work. The three sets below
     * copy it with addAll, so this must run before any of them.
     */
    private static void setReadOnlyClasses() {
        readOnlyClasses.add(CreditLimitClassificationC.class);
        readOnlyClasses.add(UserC.class);
        readOnlyClasses.add(OrganizationC.class);
        readOnlyClasses.add(NamespaceC.class);
        readOnlyClasses.add(StateC.class);
        readOnlyClasses.add(TradingPartyC.class);
        readOnlyClasses.add(LegalEntityC.class);
        readOnlyClasses.add(CreditUtilizationCalculatorC.class);
        readOnlyClasses.add(CurrencyC.class);
    }

    /**
     * Used when the org function itself is written. Rules, utilizations and events are read-only,
     * and CreditLimitOrgFunctionC stays writable.
     */
    private static void setOrgFunctionTransactionReadOnlyClasses() {
        orgFunctionTransactionReadOnlyClasses.addAll(readOnlyClasses);
        orgFunctionTransactionReadOnlyClasses.add(CounterpartyCreditLimitRuleC.class);
        orgFunctionTransactionReadOnlyClasses.add(CreditLimitRuleC.class);
        orgFunctionTransactionReadOnlyClasses.add(DailyCreditLimitRuleC.class);
        orgFunctionTransactionReadOnlyClasses.add(CreditUtilizationC.class);
        orgFunctionTransactionReadOnlyClasses.add(DailyCreditUtilizationC.class);
        orgFunctionTransactionReadOnlyClasses.add(CreditUtilizationEventC.class);
    }

    /**
     * Used when the rule set is written. The org function, rules, utilizations, events and
     * currency pair groups are read-only, and CreditLimitRuleSetC stays writable.
     */
    private static void setRuleSetTransactionReadOnlyClasses() {
        ruleSetTransactionReadOnlyClasses.addAll(readOnlyClasses);
        ruleSetTransactionReadOnlyClasses.add(CreditLimitOrgFunctionC.class);
        ruleSetTransactionReadOnlyClasses.add(CounterpartyCreditLimitRuleC.class);
        ruleSetTransactionReadOnlyClasses.add(CreditLimitRuleC.class);
        ruleSetTransactionReadOnlyClasses.add(DailyCreditLimitRuleC.class);
        ruleSetTransactionReadOnlyClasses.add(CreditUtilizationC.class);
        ruleSetTransactionReadOnlyClasses.add(DailyCreditUtilizationC.class);
        ruleSetTransactionReadOnlyClasses.add(CreditUtilizationEventC.class);
        ruleSetTransactionReadOnlyClasses.add(CurrencyPairGroupC.class);
    }

    /**
     * Used when counterparty rules are written. The org function, rule set and child rules are
     * read-only. CounterpartyCreditLimitRuleC stays writable.
     */
    private static void setCptyRuleTransactionReadOnlyClasses() {
        cptyRuleTransactionReadOnlyClasses.addAll(readOnlyClasses);
        cptyRuleTransactionReadOnlyClasses.add(CreditLimitOrgFunctionC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditLimitRuleSetC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditLimitRuleC.class);
        cptyRuleTransactionReadOnlyClasses.add(DailyCreditLimitRuleC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditUtilizationC.class);
        cptyRuleTransactionReadOnlyClasses.add(DailyCreditUtilizationC.class);
        cptyRuleTransactionReadOnlyClasses.add(CreditUtilizationEventC.class);
    }

    /**
     * Null transactions are ignored. A failure to mark a class is only logged, so the unit of work
     * carries on with that class still writable.
     */
    private void addReadOnlyClass(IdcTransaction tx,Class roClass) {
        try {
            if(tx!=null)
                tx.getUOW().addReadOnlyClass(roClass);
        }
        catch(Exception e) {
            log.warn("CLAS.addReadOnlyClass : read only class="+roClass, e);
        }
    }

    /**
     * Same handling as addReadOnlyClass. A failure leaves the class read-only, and writes to it
     * may then not be saved.
     */
    private void removeReadOnlyClass(IdcTransaction tx,Class writeableClass) {
        try {
            if(tx!=null)
                tx.getUOW().removeReadOnlyClass(writeableClass);
        }
        catch(Exception e) {
            log.warn("CLAS.removeReadOnlyClass : class="+writeableClass, e);
        }
    }
    
    /**
     * A null provider throws. A provider without both a credit rule set and a credit org function
     * returns false, so callers should skip the operation instead of treating it as an error.
     */
    private boolean validateCreditProvider(Organization creditProviderOrg, String contextInfo) {
        
        if(creditProviderOrg == null) {
            log.warn(new StringBuilder(100).append("CLAS.").append(contextInfo).append(" : Parameters not specified.").toString());
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));
        }
        
        CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet(creditProviderOrg);
        if(clrs==null || CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg)==null) {
            // Unlike the other messages, this prefix has no dot after the class name.
            log.info(new StringBuilder(200).append("CreditLimitAdminServiceC").append(contextInfo).append(" : No credit limit ruleset or org function found for org=")
                            .append(creditProviderOrg.getShortName()).toString());
            return false;
        }

        return true;
    }
    /**
     * Returns false only when the provider check fails. When the provider passes, a null
     * counterparty, one not known to the provider, or one failing the credit check throws instead
     * of returning false.
     */
    private boolean validateCreditCounterparty(Organization creditProviderOrg, TradingParty creditCpty, String contextInfo) {
        boolean valid = validateCreditProvider(creditProviderOrg, contextInfo);
        if(valid && (creditCpty==null || CounterpartyUtilC.getTradingParty(creditCpty,creditProviderOrg)==null || !CreditUtilC.validateCreditCounterparty(creditProviderOrg,creditCpty))) {
            log.warn(new StringBuilder(100).append("CLAS.").append(contextInfo).append(" : Parameters not specified.").toString());
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));            
        }
        return valid;
    }
 
    /**
     * When the provider passes, a null counterparty org, or one that is the provider itself,
     * throws. A provider cannot hold credit limits against itself.
     */
    private boolean validateCreditCounterpartyOrg(Organization creditProviderOrg, Organization creditCptyOrg, String contextInfo) {
        boolean valid = validateCreditProvider(creditProviderOrg, contextInfo);
        if(valid && (creditCptyOrg==null||creditCptyOrg.isSameAs(creditProviderOrg))) {
            log.warn(new StringBuilder(100).append("CLAS.").append(contextInfo).append(" : Parameters not specified.").toString());
            throw new IdcRuntimeException(new IllegalArgumentException("Insufficient parameters"));            
        }
        return valid;
    }

}
