/*
 * Builds credit utilization events for a business entity by asking
 * CreditUtilizationEventBuilderFactory for a builder matched to the entity and rule, then handing
 * it the same arguments. It also finds a provider organization's market data set and credit limit
 * rule set. The org function's own market data set is tried first, then the rule set's, which is
 * read from the org function or, when that is absent, from an organization custom field.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

/**
Base class for CreditUtilizationEventBuilder.
@see com.galtaren.finance.calculator.Calculator
@see com.galtaren.finance.creditLimit.CreditUtilizationEventBuilder
@see com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderFactory
@see com.galtaren.finance.creditLimit.CreditLimitC
@see com.galtaren.finance.creditLimit.CreditLimitException
*/
public abstract class CreditUtilizationEventBuilderC extends CalculatorC implements CreditUtilizationEventBuilder{

    /**
    Create/Return holder of CreditUtilizationEvent associated with business entity.
    This methodis not defined in subclass, hence the method builds CreditUtilizationEvent
    associated with BusinessEntity mostly "Trade" class.
    */
    protected Collection<CreditUtilizationEvent> buildCreditUtilizationEvents(Organization creditProviderOrg,
            TradingParty creditCpty, CreditLimitRule creditRule,
            char amountType, Entity creditEntity,
            boolean isCreditProviderMaker, IdcDate currentTradeDate) {
    // Starts with room for two events; when no builder is found this list comes back empty rather
    // than null.
    Collection<CreditUtilizationEvent> cues = new ArrayList<CreditUtilizationEvent>(2);
    // The builder is chosen by the entity's class and the rule's classification, so the subclass
    // that does the work may be a different builder from this one.
    CreditUtilizationEventBuilder bldr = CreditUtilizationEventBuilderFactory.newCreditUtilizationEventBuilder(creditEntity,
                                                                                 creditRule);

    if (bldr != null) {
        cues.addAll( bldr.createCreditUtilizationEvents(creditProviderOrg,
                              creditCpty, creditRule,
                              amountType, creditEntity,
                              isCreditProviderMaker, currentTradeDate));
    }

    return cues;
}

/**
 * Returns the org function's market data set if both are present; otherwise it uses the rule
 * set's, and returns null when neither can be found.
 */
protected MarketDataSet getMarketDataSet(Organization org) {
    CreditLimitOrgFunction orgFunction = getCreditLimitOrgFunction(org);

    if ((orgFunction != null) && (orgFunction.getMarketDataSet() != null)) {
        return orgFunction.getMarketDataSet();
    }

    CreditLimitRuleSet clrs = getCreditLimitRuleSet(org);

    return (clrs != null)
           ? clrs.getMarketDataSet()
           : null;
}
protected CreditLimitOrgFunction getCreditLimitOrgFunction(Organization creditProviderOrg) {
        // A failure reading the org function is logged and turned into null, so getMarketDataSet
        // falls through to the rule set lookup instead of throwing.
        try {
            return creditProviderOrg.getCreditLimitOrgFunction();
        }
        catch (Exception ex) {
            log.error("CreditUtilC.getCreditLimitOrgFunction.ERROR. org=" + creditProviderOrg, ex);

            return null;
        }
    }
  protected  CreditLimitRuleSet getCreditLimitRuleSet(Organization creditProviderOrg) {
            // This reads the org function directly rather than through the guarded method above,
            // so an exception here reaches the caller.
            CreditLimitOrgFunction creditOrgFunc = creditProviderOrg.getCreditLimitOrgFunction();

            if (creditOrgFunc != null) {
                return creditOrgFunc.getCreditLimitRuleSet();
            }
            else {
               log.error("CreditUtilC.getCreditLimitRuleSet.ERROR : No credit limit org function for org=" +
                  creditProviderOrg.getShortName());

	            // Fallback when the organization has no org function; the cast assumes the custom
	            // field holds a CreditLimitRuleSet or is null.
	            return (CreditLimitRuleSet) creditProviderOrg.getCustomFieldValue("DirectFX_CreditLimitRuleSet");
            }
	}

}
