/*
 * Implements the cache entry as a mutable holder. The public constructor captures the date,
 * utilizations, rule and provider, and stamps both timestamps with one clock reading. For
 * non-aggregate entries that have a rule, it also derives the exempted currency pair group and
 * pairs from that rule. Afterwards setStale and update move modifiedTime forward, and
 * setExemptedCurrencyPairGroup keeps the pair collection in step with the group. No method
 * synchronizes on the entry.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * Holds credit utilization and counter-party credit limit rule information for a given credit provider and date.
 */
public class CreditUtilizationCacheEntryC implements CreditUtilizationCacheEntry {

    private IdcDate date;

    private Collection<CreditUtilization> creditUtilizations;

    private CounterpartyCreditLimitRule counterpartyCreditLimitRule;

    private long createdTime;

    /**
     * Starts equal to createdTime and is advanced only by setStale and update; setLastEvent alone
     * leaves it unchanged.
     */
    private long modifiedTime;

    private Organization creditProviderOrganization;

    private boolean aggregateCreditUtilizationCacheEntry;

    private boolean stale;

    private String lastEvent = null;

    // Collection of exempted currency pairs
    private Collection<CurrencyPair> exemptedCurrencyPairs;

    // ExemptedCurrencyPairGroup can be Null
    private CurrencyPairGroup exemptedCurrencyPairGroup;

    public CreditUtilizationCacheEntryC(IdcDate aDate,
                                        Collection<CreditUtilization> creditUtils,
                                        CounterpartyCreditLimitRule cclr,
                                        Organization creditProviderOrg,
                                        boolean providerAggregateCache) {
        this();
        date = aDate;
        creditUtilizations = creditUtils;
        counterpartyCreditLimitRule = cclr;
        createdTime = System.currentTimeMillis();
        modifiedTime = createdTime;
        creditProviderOrganization = creditProviderOrg;
        aggregateCreditUtilizationCacheEntry = providerAggregateCache;
        // Aggregate entries and entries built without a rule keep both exemption fields null, so
        // isCurrencyPairExempted returns false for every pair on them until a setter is called.
        if (!providerAggregateCache && (cclr != null)) {
            exemptedCurrencyPairGroup = CreditUtilC.getExemptCurrencyPairGroup(cclr);
            exemptedCurrencyPairs = CreditUtilC.getExemptCurrencyPairs(cclr);
        }
    }

    /**
     * Private, so outside code cannot create an entry without going through the public
     * constructor.
     */
    private CreditUtilizationCacheEntryC() {

    }

    public IdcDate getDate() {
        return date;
    }

    public Collection<CreditUtilization> getCreditUtilizations() {
        return creditUtilizations;
    }

    public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule() {
        return counterpartyCreditLimitRule;
    }

    /**
     * Valid only when both the utilizations and the rule are present and the counts match: one
     * utilization per enabled limit rule counted by CreditUtilC. For example, a rule with two
     * enabled child rules needs exactly two utilizations, and an empty collection fails unless
     * that count is zero.
     */
    public boolean validateCreditUtilizations() {
        return ((creditUtilizations != null) && (counterpartyCreditLimitRule != null) &&
                (creditUtilizations.size() == CreditUtilC.getEnabledCreditLimitRulesCount(counterpartyCreditLimitRule)));
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Organization getCreditProviderOrganization() {
        return creditProviderOrganization;
    }

    public void setCreditProviderOrganization(Organization org) {
        creditProviderOrganization = org;
    }

    public boolean isAggregateCreditUtilizationCacheEntry() {
        return aggregateCreditUtilizationCacheEntry;
    }

    public void setAggregateCreditUtilizationCacheEntry(boolean aggregate) {
        aggregateCreditUtilizationCacheEntry = aggregate;
    }

    public String toString() {
        int cuSize = (creditUtilizations != null) ? creditUtilizations.size() : 0;
        // Counts all child rules, enabled or not, so clrSize can differ from the count
        // validateCreditUtilizations compares against.
        int clrSize = (counterpartyCreditLimitRule != null) ? counterpartyCreditLimitRule.getChildrenRules().size() : 0;
        return new StringBuilder(200).
                append("cus=").append(creditUtilizations).append(",cclr=").append(counterpartyCreditLimitRule).
                append(",date=").append(date).
                append(",cuSize=").append(cuSize).append(",clrSize=").append(clrSize).
                append(",stale=").append(stale).
                append(",ts=").append(createdTime).append('/').append(modifiedTime).
                append(",lastEvt=").append(lastEvent).
                append(",exemptedCcyPairGrp=").append(exemptedCurrencyPairGroup).
                toString();
    }

    public boolean isStale() {
        return stale;
    }

    /**
     * Any call counts as a modification and refreshes modifiedTime, even when the flag keeps its
     * value.
     */
    public void setStale(boolean staleEntry) {
        stale = staleEntry;
        modifiedTime = System.currentTimeMillis();
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Unlike setLastEvent, this also refreshes modifiedTime, so getModifiedTime reflects the
     * event.
     */
    public void update(String event) {
        modifiedTime = System.currentTimeMillis();
        setLastEvent(event);
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(String event) {
        lastEvent = event;
    }
    
    public Collection<CurrencyPair> getExemptedCurrencyPairs() {
        return exemptedCurrencyPairs;
    }

    public void setExemptedCurrencyPairs(Collection<CurrencyPair> ccyPairs) {
        exemptedCurrencyPairs = ccyPairs;
    }

    public CurrencyPairGroup getExemptedCurrencyPairGroup() {
        return exemptedCurrencyPairGroup;
    }

    /**
     * Setting a group replaces any pairs given earlier through setExemptedCurrencyPairs, and a
     * null group clears both fields. Whichever setter ran last decides what isCurrencyPairExempted
     * sees.
     */
    public void setExemptedCurrencyPairGroup(CurrencyPairGroup cpg) {
        exemptedCurrencyPairGroup = cpg;
        exemptedCurrencyPairs = (cpg != null) ? cpg.getCurrencyPairs() : null;
    }

    public boolean isCurrencyPairExempted(CurrencyPair ccyPair) {
        // A null pair or a missing exemption list gives false rather than an exception; otherwise
        // membership relies on the collection's contains and so on CurrencyPair equality.
        return ((ccyPair != null) && (exemptedCurrencyPairs != null) && (exemptedCurrencyPairs.contains(ccyPair)));
    }

}
