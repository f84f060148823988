/*
 * Implements CreditUtilizationView as a plain value holder: each setter stores its argument
 * unchanged and the matching getter returns it, with no validation, rounding or derived values.
 * Numbers start at zero, strings and the date at null and status at the zero character until set.
 * Only the namespace goes through an EclipseLink ValueHolder, the indirection that library uses
 * for lazily loaded references, while every other field is read directly.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Carries the related rule set, counterparty rule, rule, organization, legal entity, currency and
 * methodology only as ids and short names, never as object references.
 */
public class CreditUtilizationViewC implements CreditUtilizationView {

    private long objectID;
    private char status;
    /**
     * Created at declaration, so getNamespace returns null rather than throwing before a namespace
     * is set, and setNamespace replaces the held value rather than the holder.
     */
    private ValueHolderInterface namespace = new ValueHolder();

    private long ruleSetID;
    private long cptyRuleID;
    private long ruleID;
    /**
     * Stored by reference; setCuDate makes no copy of the IdcDate it is given.
     */
    private IdcDate cuDate;
    private String orgShortName;
    private String orgLongName;
    private String legalEntityShortName;
    private String ccyShortName;
    private String methodologyShortName;
    /**
     * Unlike the event class, these amounts are never rounded by a currency; ccyShortName is only
     * a name and takes no part in any calculation.
     */
    private double usedAmount;
    private double limitAmount;
    private double reservedAmount;
    private double minimumUsedAmount;
    private double reserveToleranceAmount;
    /**
     * Stored exactly as given; nothing here fixes whether a percentage is a fraction or a value
     * out of 100.
     */
    private double reserveTolerancePercentage;
    private double suspensionPercent;

    @Override
    public long getObjectID() {
        return objectID;
    }

    @Override
    public void setObjectID(long objectID) {
        this.objectID = objectID;
    }

    /**
     * Returns the zero character until a status has been set.
     */
    @Override
    public char getStatus() {
        return status;
    }

    @Override
    public void setStatus(char status) {
        this.status = status;
    }

    @Override
    public Namespace getNamespace() {
        return (Namespace) this.namespace.getValue();
    }

    @Override
    public void setNamespace(Namespace namespace) {
        this.namespace.setValue(namespace);
    }

    @Override
    public long getRuleSetID() {
        return ruleSetID;
    }

    @Override
    public void setRuleSetID(long ruleSetID) {
        this.ruleSetID = ruleSetID;
    }

    @Override
    public long getCptyRuleID() {
        return cptyRuleID;
    }

    @Override
    public void setCptyRuleID(long cptyRuleID) {
        this.cptyRuleID = cptyRuleID;
    }

    @Override
    public long getRuleID() {
        return ruleID;
    }

    @Override
    public void setRuleID(long ruleID) {
        this.ruleID = ruleID;
    }

    @Override
    public IdcDate getCuDate() {
        return cuDate;
    }

    @Override
    public void setCuDate(IdcDate cuDate) {
        this.cuDate = cuDate;
    }

    @Override
    public String getOrgShortName() {
        return orgShortName;
    }

    @Override
    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    @Override
    public String getOrgLongName() {
        return orgLongName;
    }

    @Override
    public void setOrgLongName(String orgLongName) {
        this.orgLongName = orgLongName;
    }

    @Override
    public String getLegalEntityShortName() {
        return legalEntityShortName;
    }

    @Override
    public void setLegalEntityShortName(String legalEntityShortName) {
        this.legalEntityShortName = legalEntityShortName;
    }

    @Override
    public String getCcyShortName() {
        return ccyShortName;
    }

    @Override
    public void setCcyShortName(String ccyShortName) {
        this.ccyShortName = ccyShortName;
    }

    @Override
    public String getMethodologyShortName() {
        return methodologyShortName;
    }

    @Override
    public void setMethodologyShortName(String methodologyShortName) {
        this.methodologyShortName = methodologyShortName;
    }

    @Override
    public double getLimitAmount() {
        return limitAmount;
    }

    @Override
    public void setLimitAmount(double limitAmount) {
        this.limitAmount = limitAmount;
    }

    @Override
    public double getReservedAmount() {
        return reservedAmount;
    }

    @Override
    public void setReservedAmount(double reservedAmount) {
        this.reservedAmount = reservedAmount;
    }

    @Override
    public double getMinimumUsedAmount() {
        return minimumUsedAmount;
    }

    @Override
    public void setMinimumUsedAmount(double minimumUsedAmount) {
        this.minimumUsedAmount = minimumUsedAmount;
    }

    @Override
    public double getReserveToleranceAmount() {
        return reserveToleranceAmount;
    }

    @Override
    public void setReserveToleranceAmount(double reserveToleranceAmount) {
        this.reserveToleranceAmount = reserveToleranceAmount;
    }

    @Override
    public double getReserveTolerancePercentage() {
        return reserveTolerancePercentage;
    }

    @Override
    public void setReserveTolerancePercentage(double reserveTolerancePercentage) {
        this.reserveTolerancePercentage = reserveTolerancePercentage;
    }

    @Override
    public double getUsedAmount() {
        return usedAmount;
    }

    /**
     * Stored as given; nothing relates it to limitAmount, so a used amount above the limit is kept
     * unchanged.
     */
    @Override
    public void setUsedAmount(double usedAmount) {
        this.usedAmount = usedAmount;
    }

    @Override
    public double getSuspensionPercent() {
        return suspensionPercent;
    }

    @Override
    public void setSuspensionPercent(double suspensionPercent) {
        this.suspensionPercent = suspensionPercent;
    }

}
