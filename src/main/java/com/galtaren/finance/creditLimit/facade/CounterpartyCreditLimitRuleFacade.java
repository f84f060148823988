/*
 * Declares the operations for viewing and changing a counterparty's credit settings: an enable
 * flag, three threshold percentages, a notification email address, and whether exposure is tracked
 * per organization rather than per trading party. It also exposes the per-credit-type child rule
 * facades, either one looked up by type short name or all of them at once.
 */
package com.galtaren.finance.creditLimit.facade;

import java.util.Collection;

public interface CounterpartyCreditLimitRuleFacade extends CreditEntityFacade {

    public final static String FACADE_NAME =
        "COUNTERPARTY_CREDIT_LIMIT_RULE_FACADE";

    public boolean isCreditEnabled();
    public void setCreditEnabled(boolean enable);

    public Double getNotificationPercentage();
    public void setNotificationPercentage(Double percent);

    public Double getWarningPercentage();
    public void setWarningPercentage(Double percent);

    public Double getSuspensionPercentage();
    public void setSuspensionPercentage(Double percent);

    public String getNotificationEmailAddress();
    public void setNotificationEmailAddress(String email);

    public CreditLimitRuleFacade getCreditLimitRuleFacade(String creditType);

    public boolean isOrgLevelCreditExposure();
    public void setOrgLevelCreditExposure(boolean isOrgLevel);

    public String getCreditCounterpartyShortName();

    public Collection<CreditLimitRuleFacade> getCreditLimitRuleFacades();

}
