/*
 * Defines a per-date cache entry that bundles credit utilizations with the counterparty credit
 * limit rule they belong to. It also carries bookkeeping: the credit provider organization, an
 * aggregate flag, staleness, created and modified timestamps, the last event text and the exempted
 * currency pairs. Callers check validateCreditUtilizations before relying on the bundle and ask
 * isCurrencyPairExempted whether a pair is excluded.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * An entry in the credit utilization cache, which holds credit utilizations and the counterparty credit limit rule
 * for a date.
 */
public interface CreditUtilizationCacheEntry {

    IdcDate getDate();

    Collection<CreditUtilization> getCreditUtilizations();

    CounterpartyCreditLimitRule getCounterpartyCreditLimitRule();

    boolean validateCreditUtilizations();

    long getCreatedTime();

    public Organization getCreditProviderOrganization();

    public void setCreditProviderOrganization(Organization org);

    public boolean isAggregateCreditUtilizationCacheEntry();

    void setAggregateCreditUtilizationCacheEntry(boolean aggregate);

    boolean isStale();

    void setStale(boolean staleEntry);

    long getModifiedTime();

    /**
     * Records an event against the entry; in the implementation shown it also moves the modified
     * time forward.
     */
    void update(String event);

    String getLastEvent();

    void setLastEvent(String event);

    Collection<CurrencyPair> getExemptedCurrencyPairs();

    void setExemptedCurrencyPairs(Collection<CurrencyPair> ccyPairs);

    CurrencyPairGroup getExemptedCurrencyPairGroup();

    void setExemptedCurrencyPairGroup(CurrencyPairGroup cpg);

    boolean isCurrencyPairExempted(CurrencyPair ccyPair);

}
