package com.galtaren.finance.settlement;

import com.galtaren.persistence.Entity;

import java.util.Collection;

/**
 * A set of payment details as seen by a third party.
 */
public interface SettlementInstructions extends SettlementsEntity {

    /**
     * get the entity that owns these settlement instructions. not all settlement instructions have
     * an owner. some of them will reside inside templates, etc.
     * 
     * @return Entity field value
     */
    public Entity getSource();

    /**
     * Set the entity that owns settlement instructions.
     * 
     * @param entity New source value
     */
    public void setSource(Entity entity);

    /**
     * Whether the facts contained in the settlement instructions is always logically paying
     * or receiving
     * 
     * @return boolean paying field value
     */
    public boolean isPaying();

    /**
     * Whether the facts contained in the settlement instructions is always logically paying.
     * Defaults to true.
     * 
     * @param argPaying New paying value
     */
    public void setPaying(boolean argPaying);

    /**
     * Settlement instructions imported from some other entity (via property like
     * "customerSettlementInstructions")
     */
    public SettlementInstructions getSourceSettlementInstructions();

    /**
     * get property name of the import reference when this SettlementInstructions originated from another SI
     * 
     * @return String sourceProperty field value
     */
    public String getSourceProperty();

    /**
     * Set property name of the import reference when this SettlementInstructions originated from another SI
     * 
     * @param argSourceProperty New sourceProperty value
     */
    public void setSourceProperty(String argSourceProperty);

    /**
     * Last entity in the chain: no further intermediary.
     */
    public SettlementInstructionsParty getCustomer();

    /**
     * Set customer.
     * 
     * @param customer New customer value
     */
    public void setCustomer(SettlementInstructionsParty customer);

    /**
     * First entity in the chain: place to send the money to; usually a bank or a prime
     * broker; sometimes a prime broker and a bank
     */
    public SettlementInstructionsParty getCorrespondent();

    /**
     * Set correspondent. Sets the reference to correspondent and sets correspondent's
     * ownerInstructions if not null.
     * 
     * @param correspondent New correspondent value
     */
    public void setCorrespondent(SettlementInstructionsParty correspondent);

    /**
     * Other settlements parties, including counterparties. type:OwnedEntityCollection
     * flags:aggregate ownerProperty:Settlement Instructions Parties
     * sortProperty:sortOrder
     */
    public Collection getIntermediaries();

    /**
     * Replaces the current contents; the implementation clears first and treats null as empty.
     */
    public void setIntermediaries(Collection intermediaries);

    /**
     * A party with sort order 0 is placed after the current last intermediary.
     */
    public void addIntermediary(SettlementInstructionsParty sip);

    /**
     * settlements to execute in order to properly handle payment chain. type:OwnedEntityCollection
     * flags:aggregate ownerProperty:Owner Instructions
     */
    public SplitSettlementsCollection getSplitSettlements();

    /**
     * Set splitSettlements.
     * 
     * @param splitSettlements New splitSettlements value
     */
    public void setSplitSettlements(Collection splitSettlements);

    /**
     * Get paymentSystem.
     * 
     * @return PaymentSystem paymentSystem field value
     */
    public PaymentSystem getPaymentSystem();

    /**
     * Set paymentSystem.
     * 
     * @param argPaymentSystem New paymentSystem value
     */
    public void setPaymentSystem(PaymentSystem argPaymentSystem);
}
