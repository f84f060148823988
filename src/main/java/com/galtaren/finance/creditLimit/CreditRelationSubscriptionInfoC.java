/*
 * Holds a credit provider legal entity and a credit counterparty trading party, both fixed at
 * construction. It also holds a dealing limit collection that starts as null and can be replaced
 * at any time through the setter.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.workflow.dealing.DealingLimitCollection;

public class CreditRelationSubscriptionInfoC implements CreditRelationSubscriptionInfo {

    private LegalEntity creditProviderLegalEntity;
    private TradingParty creditCpty;
    private DealingLimitCollection dealingLimits;

    /**
     * Reachable only through this() in the public constructor, so every instance has its entity
     * and counterparty assigned there.
     */
    private CreditRelationSubscriptionInfoC() {
        // only derive this internally
    }

    /**
     * @param le the credit provider legal entity
     * @param tp the credit counterparty
     */
    public CreditRelationSubscriptionInfoC(LegalEntity le, TradingParty tp) {
        this();
        this.creditProviderLegalEntity = le;
        this.creditCpty = tp;
    }

    @Override
    public LegalEntity getCreditProviderLegalEntity() {
        return this.creditProviderLegalEntity;
    }

    @Override
    public TradingParty getCreditCounterparty() {
        return this.creditCpty;
    }

    @Override
    public DealingLimitCollection getDealingLimitCollection() {
        return this.dealingLimits;
    }

    @Override
    public void setDealingLimitCollection(DealingLimitCollection dlc) {
        this.dealingLimits = dlc;
    }

    @Override
    public String toString() {
        // Prints the fields labelled cpl, cc and dlc; StringBuilder.append writes a null field as
        // the text null.
        return new StringBuilder(300)
            .append("cpl=").append(this.creditProviderLegalEntity)
            .append(",cc=").append(this.creditCpty)
            .append(",dlc=").append(this.dealingLimits)
            .toString();
    }
}
