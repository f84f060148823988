/*
 * Read access to a pairing of a credit-providing legal entity with its credit counterparty trading
 * party, plus a dealing limit collection that can be replaced.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.workflow.dealing.DealingLimitCollection;

public interface CreditRelationSubscriptionInfo {

    public LegalEntity getCreditProviderLegalEntity();

    public TradingParty getCreditCounterparty();

    public DealingLimitCollection getDealingLimitCollection();

    void setDealingLimitCollection(DealingLimitCollection dlc);
}
