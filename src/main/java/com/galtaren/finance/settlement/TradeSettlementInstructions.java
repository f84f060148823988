package com.galtaren.finance.settlement;

import com.galtaren.persistence.Entity;

/**
 * TradeSettlementInstructions define the settlement data of a trade. The settlement data can be held either
 * by reference (where each SettlementInstructions instance is a reference to an entity that holds the settlement data)
 * or by value (custom instructions that hold the data themselves), each for the payer and the receiver.
 */
public interface TradeSettlementInstructions extends Entity {

    /**
     * Reference and custom instructions are held separately per side, so a trade may carry either
     * form for payer and receiver.
     */
    SettlementInstructions getReferencePayerInstructions();

    void setReferencePayerInstructions(SettlementInstructions referencePayerInstructions);

    SettlementInstructions getReferenceReceiverInstructions();

    void setReferenceReceiverInstructions(SettlementInstructions referenceReceiverInstructions);

    SettlementInstructions getCustomPayerInstructions();

    void setCustomPayerInstructions(SettlementInstructions customPayerInstructions);

    SettlementInstructions getCustomReceiverInstructions();

    void setCustomReceiverInstructions(SettlementInstructions customReceiverInstructions);

}
