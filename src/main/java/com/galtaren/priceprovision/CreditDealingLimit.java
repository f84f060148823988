/*
 * Holds one credit limit between a customer and a provider for a value date and currency pair,
 * with bid, offer and minimum amounts. Limits form a tree: each child points to its parent, and
 * each parent keeps a list of its children. A child reads its minimum from the nearest ancestor
 * flagged as parent. Each instance carries its own read-write lock, which it hands out to package
 * code.
 */
package com.galtaren.priceprovision;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This represents the credit relationship between a provider LE and a customer LE
 */
public class CreditDealingLimit {

    /**
     * Filled by subscribe from the available bilateral credit of the relation this limit stands
     * for.
     */
    private double bidLimit;
    private double offerLimit;
    /**
     * Returned only while this instance is flagged as parent; on a child, getMinLimit ignores it.
     */
    private double minLimit;

    /**
     * Needed on every instance not flagged as parent, because getMinLimit follows it; if it is
     * null there, that call throws NullPointerException.
     */
    private CreditDealingLimit parentDealingLimit;
    private Currency varCurrency;
    private LegalEntity customerLE;
    private LegalEntity providerLE;
    private IdcDate valueDate;
    private boolean isParent;
    private Currency baseCurrency;
    private Currency limitCurrency;

    /**
     * Null until the first addCreditDealingLimit or setter call, so the getter can return null.
     */
    private Collection<CreditDealingLimit> childCreditDealiingLimits;

    private boolean needsRepublish;

    private ProvisionValues parentProvisionValue;

    private boolean isDirty = false;

    private final ReadWriteLock INTERNAL_LOCK = new ReentrantReadWriteLock();


    private interface Notify {
        void execute();
    }

    public void reCalculate(){

    }

    public double getBidLimit() {
        return bidLimit;
    }

    public void setBidLimit(double bidLimit) {
        this.bidLimit = bidLimit;
    }

    public double getOfferLimit() {
        return offerLimit;
    }

    public void setOfferLimit(double offerLimit) {
        this.offerLimit = offerLimit;
    }

    public Collection<CreditDealingLimit> getChildCreditDealiingLimits() {
        return childCreditDealiingLimits;
    }

    public void setChildCreditDealiingLimits(Collection<CreditDealingLimit> childCreditDealiingLimits) {
        this.childCreditDealiingLimits = childCreditDealiingLimits;
    }

    public Currency getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(Currency baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public Currency getVarCurrency() {
        return varCurrency;
    }

    public void setVarCurrency(Currency varCurrency) {
        this.varCurrency = varCurrency;
    }

    /**
     * Climbs the parent chain until an instance flagged as parent answers. Example: a child whose
     * parent is also a child, whose own parent holds 2M, returns 2M.
     */
    public double getMinLimit() {
        if(this.isParent)
        {
            return this.minLimit;
        }
        else
        {
            return this.getParentDealingLimit().getMinLimit();
        }
    }

    public void setMinLimit(double minLimit) {
        this.minLimit = minLimit;
    }

    public Currency getLimitCurrency() {
        return limitCurrency;
    }

    public void setLimitCurrency(Currency limitCurrency) {
        this.limitCurrency = limitCurrency;
    }

    public LegalEntity getCustomerLE() {
        return customerLE;
    }

    public void setCustomerLe(LegalEntity customerLE) {
        this.customerLE = customerLE;
    }

    public LegalEntity getProviderLE() {
        return providerLE;
    }

    public void setProviderLe(LegalEntity providerLE) {
        this.providerLE = providerLE;
    }

    public IdcDate getValueDate() {
        return valueDate;
    }

    public void setValueDate(IdcDate valueDate) {
        this.valueDate = valueDate;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean parent) {
        isParent = parent;
    }

    public boolean isNeedsRepublish() {
        return needsRepublish;
    }

    public void setNeedsRepublish(boolean needsRepublish) {
        this.needsRepublish = needsRepublish;
    }

    public ProvisionValues getParentProvisionValue() {
        return parentProvisionValue;
    }

    public void setParentProvisionValue(ProvisionValues parentProvisionValue) {
        this.parentProvisionValue = parentProvisionValue;
    }

    public CreditDealingLimit getParentDealingLimit() {
        return parentDealingLimit;
    }

    public void setParentDealingLimit(CreditDealingLimit parentDealingLimit) {
        this.parentDealingLimit = parentDealingLimit;
    }

    /**
     * Creates the list on first use. There is no duplicate check, so adding the same limit twice
     * stores it twice.
     */
    public void addCreditDealingLimit(CreditDealingLimit creditLimit)
    {
        if(this.childCreditDealiingLimits==null)
        {
            this.childCreditDealiingLimits = new ArrayList<CreditDealingLimit>();
        }
        this.childCreditDealiingLimits.add(creditLimit);
    }

    /**
     * Both accessors return halves of the same ReentrantReadWriteLock: holders of the read lock
     * may overlap, while the write lock excludes readers and other writers.
     */
    Lock getReadLock() {
            return INTERNAL_LOCK.readLock();
        }

        Lock getWriteLock() {
            return INTERNAL_LOCK.writeLock();
        }
}
