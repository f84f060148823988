/*
 * Base implementation that holds the credit context in fields which start null and are filled by
 * setters or derived on first read. The provider organization is derived from the rule set, and
 * the counterparty organization from the counterparty, so subclasses that override
 * getCreditLimitRuleSet or getCreditCounterparty change those derivations too. It also shares one
 * admin service, one end-of-day service, and a cache of utilization calculators read from
 * persistence by short name across all instances.
 */
package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.EntityFacadeC;
import com.galtaren.finance.businessCenter.EndOfDayService;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.admin.CreditAdminServiceLoggerC;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminService;
import com.galtaren.finance.creditLimit.admin.CreditLimitAdminServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class CreditEntityFacadeC extends EntityFacadeC 
                                            implements CreditEntityFacade {
     
    /**
     * Logs under the admin service logger class, so messages from every facade share that logger's
     * category.
     */
    protected Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);
    /**
     * Resolved once, when the class loads, and used by every subclass for writes.
     */
    protected static CreditLimitAdminService creditLimitAdminSvc = 
                                        CreditLimitAdminServiceFactory.getCreditLimitAdminService();
    protected static final EndOfDayService businessDateSvc = EndOfDayServiceFactory.getEndOfDayService();
    /**
     * These fields are per instance, so one facade object describes one context; a null means the
     * value is not yet set or derived.
     */
    protected Organization creditProviderOrganization = null;
    protected TradingParty creditCounterparty = null; 
    protected Organization creditCounterpartyOrganization = null; 
    protected CreditLimitRuleSet creditLimitRuleSet = null; 
    protected CounterpartyCreditLimitRule counterpartyCreditLimitRule = null; 
    protected CreditLimitRule creditLimitRule = null;
    protected CreditLimitClassification creditLimitClassification = null;
    /**
     * Static and shared by all facades and threads; a concurrent map, so concurrent first lookups
     * are safe, though the same calculator may be read more than once.
     */
    protected static Map<String, CreditUtilizationCalculator> nettingCalcMap =
            new ConcurrentHashMap<String, CreditUtilizationCalculator>(5);
            
    /**
     * Derives the organization through getCreditLimitRuleSet only while the field is null; once
     * set or derived, it is not recomputed.
     */
    public Organization getCreditProviderOrganization() {
        if (creditProviderOrganization == null)
            creditProviderOrganization = CreditUtilC.getCreditProviderOrganization(
                                                                  getCreditLimitRuleSet());
        
        return creditProviderOrganization;
    }

    public void setCreditProviderOrganization(Organization org) {
        creditProviderOrganization = org;
    }

    public Organization getCreditCounterpartyOrganization() {
        // When the counterparty is also null, nothing is derived and null is returned.
        if (creditCounterpartyOrganization == null && getCreditCounterparty() != null)
            creditCounterpartyOrganization = getCreditCounterparty().getLegalEntityOrganization();
        
        return creditCounterpartyOrganization;
    }

    public void setCreditCounterpartyOrganization(Organization org) {
        creditCounterpartyOrganization = org;
    }

    /**
     * A plain field read here; a subclass that derives it lazily also changes the counterparty
     * organization derivation above.
     */
    public TradingParty getCreditCounterparty() {
        return creditCounterparty;
    }

    public void setCreditCounterparty(TradingParty cpty) {
        creditCounterparty = cpty;
    }

    public CreditLimitRuleSet getCreditLimitRuleSet() {
        return creditLimitRuleSet;
    }

    public void setCreditLimitRuleSet(CreditLimitRuleSet clrs) {
        creditLimitRuleSet = clrs;
    }

    public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule() {
        return counterpartyCreditLimitRule;
    }

    public void setCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cclr) {
        counterpartyCreditLimitRule = cclr;
    }

    public CreditLimitRule getCreditLimitRule() {
        return creditLimitRule;
    }

    public void setCreditLimitRule(CreditLimitRule clr) {
        creditLimitRule = clr;
    }

    public CreditLimitClassification getCreditLimitClassification() {
        return creditLimitClassification;
    }

    public void setCreditLimitClassification(CreditLimitClassification clsf) {
        creditLimitClassification = clsf;
    }


    // Looks up the calculator by short name, caching hits.
    protected CreditUtilizationCalculator getCreditUtilizationCalculator(String calcName) {
        try {
            // Null, empty or all-space names return null without a lookup.
            if (calcName == null || calcName.trim().length() <= 0)
                return null;

            // The trimmed name is the key both here and in the query, so " Std " and "Std" share
            // one entry.
            CreditUtilizationCalculator calc = nettingCalcMap.get(calcName.trim());
            if (calc == null) {
                ExpressionBuilder eb = new ExpressionBuilder();

                Expression expr = eb.get("shortName").equal(calcName.trim());
                // Reads a single calculator whose shortName equals the trimmed name, through a new
                // persistence session.
                calc = (CreditUtilizationCalculator) PersistenceFactory.newSession().readObject(CreditUtilizationCalculator.class, expr);

                // Only hits are cached, so a name with no calculator is queried again on every
                // call.
                if (calc != null) {
                    nettingCalcMap.put(calcName.trim(), calc);
                }
            }

            return calc;
        } catch (Exception e) {
            // Any failure, including one from the persistence read, is logged and yields null, the
            // same result as a missing calculator.
            log.error(
                "CreditEntityFacadeC.getCreditUtilizationCalculator.ERROR : calc name=" +
                calcName, e);
            return null;
        }
    }

    /**
     * Delegates to CreditUtilC for the given rule, which gives subclasses one method to override.
     */
    protected Collection<CreditUtilization> getUsedCreditUtilizations(CreditLimitRule clr) {
       return CreditUtilC.getUsedCreditUtilizations(clr);
    }

    
}
