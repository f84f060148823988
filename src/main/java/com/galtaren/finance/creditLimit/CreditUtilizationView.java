/*
 * Declares a flat read/write record of one counterparty's credit limit and utilization figures,
 * keyed by rule-set, counterparty-rule and rule ids and described by organization, legal entity,
 * currency and methodology short names. Every property is a getter and setter pair over a
 * primitive, string, date or Namespace, with no references to other entities.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDate;

/**
 * Limit and utilization details of a counterparty.
 */
public interface CreditUtilizationView {

    /**
     * Identity of the record itself, kept apart from the three rule ids below.
     */
    public long getObjectID();

    public void setObjectID(long objectID);

    public Namespace getNamespace();

    public void setNamespace(Namespace namespace);

    public char getStatus();

    public void setStatus(char status);

    public long getRuleSetID();

    public void setRuleSetID(long ruleSetID);

    public long getCptyRuleID();

    public void setCptyRuleID(long cptyRuleID);

    public long getRuleID();

    public void setRuleID(long ruleID);

    public IdcDate getCuDate();

    public void setCuDate(IdcDate cuDate);

    public String getOrgShortName();

    public void setOrgShortName(String orgShortName);

    public String getOrgLongName();

    public void setOrgLongName(String orgLongName);

    public String getLegalEntityShortName();

    public void setLegalEntityShortName(String legalEntityShortName);

    public String getCcyShortName();

    public void setCcyShortName(String ccyShortName);

    public String getMethodologyShortName();

    public void setMethodologyShortName(String methodologyShortName);

    /**
     * The amounts are plain doubles; the interface sets no rounding, unit or range rules for them.
     */
    public double getLimitAmount();

    public void setLimitAmount(double limitAmount);

    public double getReservedAmount();

    public void setReservedAmount(double reservedAmount);

    public double getMinimumUsedAmount();

    public void setMinimumUsedAmount(double minimumUsedAmount);

    public double getReserveToleranceAmount();

    public void setReserveToleranceAmount(double reserveToleranceAmount);

    public double getReserveTolerancePercentage();

    public void setReserveTolerancePercentage(double reserveTolerancePercentage);

    public double getUsedAmount();

    public void setUsedAmount(double usedAmount);

    public double getSuspensionPercent();

    public void setSuspensionPercent(double suspensionPercent);

}
