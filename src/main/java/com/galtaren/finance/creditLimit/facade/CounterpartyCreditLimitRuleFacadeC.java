/*
 * Implements the counterparty credit facade over a CounterpartyCreditLimitRule entity held by the
 * base class. Reads come straight from that rule, and the three percentages fall back to its rule
 * set when the rule holds none. Writes do not touch the entity; they go to the shared credit admin
 * service, keyed by the provider organization and either the counterparty or its organization.
 * Those keys are derived lazily: the rule set from the rule, the provider organization from the
 * rule set, and the counterparty and its organization from the rule. Most methods catch any
 * exception, log it and return a fixed value.
 */
package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;

import java.util.Collection;
import java.util.HashSet;

public class CounterpartyCreditLimitRuleFacadeC extends CreditEntityFacadeC
                                            implements CounterpartyCreditLimitRuleFacade {

    // Registers this facade for counterparty credit limit rules.
    static {
        // Runs when the JVM loads this class, so the factory maps the facade name plus the rule
        // class to this implementation only from then on.
        FacadeFactory.setFacade(FACADE_NAME, CounterpartyCreditLimitRule.class, CounterpartyCreditLimitRuleFacadeC.class);
    }

    /**
     * Reads the flag from the rule itself; if that read throws, the error is logged and true is
     * returned, so a failure reports credit as enabled.
     */
    public boolean isCreditEnabled() {
        try {
            return getCounterpartyRule().isEnabled();
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.isCreditEnabled.ERROR : Error getting the enable/disable. " +
                      "cpty rule=" + entity, e);
            return true;
        }
    }

    /**
     * Delegates to the admin service with the lazily derived provider organization and
     * counterparty; failures are logged and swallowed, so callers get no signal that the change
     * was not made.
     */
    public void setCreditEnabled(boolean enable) {
        try {
            creditLimitAdminSvc.setCreditEnabled(getCreditProviderOrganization(), getCreditCounterparty(), enable);
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.setCreditEnabled.ERROR : Error setting the enable/disable. " +
                      "cpty rule=" + entity, e);            
        }
        
    }

    /**
     * The rule's own value takes priority and the rule set's value is used only when it is null;
     * for example, a rule holding null under a rule set holding 80.0 returns 80.0. Any exception
     * is logged and null is returned.
     */
    public Double getNotificationPercentage() {
        try {
            if (getCounterpartyRule().getNotificationPercentage() != null)
                return getCounterpartyRule().getNotificationPercentage();
            else
                return getCreditLimitRuleSet().getNotificationPercentage();
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.getNotificationPercentage.ERROR : Error getting the notification percentage. " +
                      "cpty rule=" + entity, e);
            return null;
        }
        
    }

    public void setNotificationPercentage(Double percent) {
        try {
            // Passing null does nothing, so the stored value stays as it was.
            if (percent != null) {
                creditLimitAdminSvc.setNotificationPercentage(getCreditProviderOrganization(), getCreditCounterparty(), percent.doubleValue());
            }
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.setNotificationPercentage.ERROR : Error setting the notification percentage. " +
                      "cpty rule=" + entity, e);
        }
    }

    /**
     * Uses the same rule-then-rule-set fallback and the same null-on-failure result as the
     * notification percentage.
     */
    public Double getWarningPercentage() {
        try {
            if (getCounterpartyRule().getWarningPercentage() != null)
                return getCounterpartyRule().getWarningPercentage();
            else
                return getCreditLimitRuleSet().getWarningPercentage();
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.getWarningPercentage.ERROR : Error getting the warning percentage. " +
                      "cpty rule=" + entity, e);
            return null;
        }        
    }

    public void setWarningPercentage(Double percent) {
        try {
            if (percent != null) {
                creditLimitAdminSvc.setWarningPercentage(getCreditProviderOrganization(),
                                                           getCreditCounterparty(), percent.doubleValue());
            }
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.setWarningPercentage.ERROR : Error setting the warning percentage. " +
                      "cpty rule=" + entity, e);
        }
    }

    /**
     * Uses the same rule-then-rule-set fallback and the same null-on-failure result as the
     * notification percentage.
     */
    public Double getSuspensionPercentage() {
        try {
            if (getCounterpartyRule().getSuspensionPercentage() != null)
                return getCounterpartyRule().getSuspensionPercentage();
            else
                return getCreditLimitRuleSet().getSuspensionPercentage();
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.getSuspensionPercentage.ERROR : Error getting the suspension percentage. " +
                      "cpty rule=" + entity, e);
            return null;
        }        
    }

    public void setSuspensionPercentage(Double percent) {
        try {
            if (percent != null) {
                creditLimitAdminSvc.setSuspensionPercentage(getCreditProviderOrganization(),
                                                           getCreditCounterparty(), percent.doubleValue());
            }
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.setSuspensionPercentage.ERROR : Error setting the suspension percentage. " +
                      "cpty rule=" + entity, e);
        }
    }

    /**
     * Unlike the other getters, this has no fallback to the rule set and no exception handling, so
     * a failure reaches the caller.
     */
    public String getNotificationEmailAddress() {
        return getCounterpartyRule().getNotificationEmailAddress();
    }

    public void setNotificationEmailAddress(String email) {
        try {
            // Input made only of spaces is ignored; otherwise leading and trailing spaces are
            // removed before the value is passed on.
            if (email != null && email.trim().length() > 0) {
                creditLimitAdminSvc.setNotificationEmailAddress(getCreditProviderOrganization(),
                                                                 getCreditCounterparty(), email.trim());
            }
        } catch (Exception e) {
            log.error("CreditLimitRuleSetFacadeC.setNotificationEmailAddress.ERROR : Error setting the notification email address. " +
                      "cpty rule=" + entity, e);
        }
    }

    /**
     * Scans the rule's children in collection order and returns the facade of the first child
     * whose classification short name equals creditType; a null creditType or no match gives null.
     * The returned facade is not given the context fields that getCreditLimitRuleFacades sets.
     */
    public CreditLimitRuleFacade getCreditLimitRuleFacade(String creditType) {
        Collection<CreditLimitRule> rules = getCounterpartyRule().getChildrenRules();
        
        for (CreditLimitRule clr : rules) {
            if (creditType != null && creditType.equals(clr.getClassification().getShortName())) {
                return (CreditLimitRuleFacade) clr.getFacade(
                                                CreditLimitRuleFacade.FACADE_NAME);
            }
        }
        
        return null;
    }

    /**
     * Org-level means the rule names an organization but no trading party, so a rule with both set
     * reports false; a failure to read reports true.
     */
    public boolean isOrgLevelCreditExposure() {
        try {
            return getCounterpartyRule().getTradingParty() == null && getCounterpartyRule().getTradingPartyOrganization() != null;
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.isOrgLevelCreditExposure.ERROR : Error getting the org level credit exposure. " +
                      "cpty rule=" + entity, e);
            return true;
        }
    }

    /**
     * Both branches key the change by the counterparty organization, which
     * getCreditCounterpartyOrganization takes from the rule or from the counterparty's legal
     * entity if not yet set. Failures are logged and swallowed.
     */
    public void setOrgLevelCreditExposure(boolean isOrgLevel) {
        try {
            if (isOrgLevel)
                creditLimitAdminSvc.setOrganizationExposureLevel(getCreditProviderOrganization(), getCreditCounterpartyOrganization());
            else
                creditLimitAdminSvc.setLegalEntityExposureLevel(getCreditProviderOrganization(), getCreditCounterpartyOrganization());
        } catch (Exception e) {
            log.error("CounterpartyCreditLimitRuleFacadeC.setOrgLevelCreditExposure.ERROR : Error setting the org level credit exposure. " +
                      "cpty rule=" + entity, e);
        }
    }

    /**
     * Null for an org-level rule that has no trading party.
     */
    public String getCreditCounterpartyShortName() {
        return getCounterpartyRule().getTradingParty() != null ? getCounterpartyRule().getTradingParty().getShortName() : null;
    }

    /**
     * Builds one facade per child rule and copies this facade's context into it, so each child has
     * the admin service keys without deriving them. Results go into a HashSet, so iteration order
     * does not follow the child order and facades equal to one another are kept only once.
     */
    public Collection<CreditLimitRuleFacade> getCreditLimitRuleFacades() {
        Collection<CreditLimitRule> rules = getCounterpartyRule().getChildrenRules();
        Collection<CreditLimitRuleFacade> facades = new HashSet<CreditLimitRuleFacade>(rules.size());
        
        CreditLimitRuleFacade facade = null;
        for (CreditLimitRule clr : rules) {
            facade = (CreditLimitRuleFacade) clr.getFacade(CreditLimitRuleFacade.FACADE_NAME);
            // The provider organization is passed as already resolved here; the counterparty, its
            // organization and the rule set are read from the counterparty rule, and the
            // classification comes from the child.
            facade.setCreditProviderOrganization(getCreditProviderOrganization());
            facade.setCreditCounterparty(getCounterpartyCreditLimitRule().getTradingParty());
            facade.setCreditCounterpartyOrganization(getCounterpartyCreditLimitRule().getTradingPartyOrganization());
            facade.setCreditLimitRuleSet((CreditLimitRuleSet) getCounterpartyCreditLimitRule().getRuleSet());
            facade.setCreditLimitClassification(clr.getClassification());
            
            facades.add(facade);
        }
        
        return facades;
    }
    
    /**
     * Overrides the plain getter to load the trading party and its organization from the
     * counterparty rule on first use. For an org-level rule the trading party is null, so the
     * field stays null and both values are read again on every call.
     */
    public TradingParty getCreditCounterparty() {
        if (creditCounterparty == null) {
            creditCounterparty = getCounterpartyCreditLimitRule().getTradingParty();
            creditCounterpartyOrganization = getCounterpartyCreditLimitRule().getTradingPartyOrganization();
        }
        
        return creditCounterparty;
    }

    /**
     * The base class resolves the provider organization through this getter, so here that
     * organization needs no earlier setter call.
     */
    public CreditLimitRuleSet getCreditLimitRuleSet() {
        if (creditLimitRuleSet == null) {
            creditLimitRuleSet = (CreditLimitRuleSet) getCounterpartyRule().getRuleSet();
        }
        
        return creditLimitRuleSet;
    }

    /**
     * Caches the entity as the counterparty rule on first use, unless a value was already set
     * through the setter, in which case that value is kept.
     */
    public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule() {
        if (counterpartyCreditLimitRule == null)
            counterpartyCreditLimitRule = getCounterpartyRule();
        
        return counterpartyCreditLimitRule;
    }

    /**
     * Casts the base entity, so a facade attached to any other entity type fails here with
     * ClassCastException.
     */
    private CounterpartyCreditLimitRule getCounterpartyRule() {
        return (CounterpartyCreditLimitRule) getEntity();
    }


}
