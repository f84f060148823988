package com.galtaren.finance.settlement;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.user.Contact;

/**
 * A party entity in a chain of other intermediaries of a set of settlement instructions.
 */
public interface SettlementInstructionsParty extends SettlementsEntity, Comparable {
    /**
     * get the position in the chain of other SettlementInstructionsParty entities belonging to
     * the settlement instructions owner.
     * 
     * @return int sortOrder field value
     */
    public int getSortOrder();

    /**
     * Set the position in the line of SettlementInstructionsParty entities belonging to the
     * settlement instructions owner.
     * 
     * @param i New sortOrder value
     */
    public void setSortOrder(int i);

    /**
     * get the party's reference counterparty. this is how you import following well known static
     * reference data set.
     * 
     * @return Counterparty referenceCounterparty field value
     */
    public Counterparty getReferenceCounterparty();

    /**
     * Set party's reference counterparty. this is how you import following well known static
     * reference data set.
     * 
     * @param referenceCounterparty New referenceCounterparty value
     */
    public void setReferenceCounterparty(Counterparty referenceCounterparty);

    /**
     * get the party's custom counterparty. if this is populated, it matters more than the
     * referenceCounterparty.
     * 
     * @return Counterparty customCounterparty field value
     */
    public Counterparty getCustomCounterparty();

    /**
     * Set party's custom counterparty. if this is populated, it matters more than the
     * referenceCounterparty.
     * 
     * @param customCounterparty New customCounterparty value
     */
    public void setCustomCounterparty(Counterparty customCounterparty);

    /**
     * Get optional contact information of the Settlements Party
     * 
     * @return Contact
     */
    public Contact getContact();

    /**
     * Set optional contact information of the Settlements Party
     */
    void setContact(Contact contact);

    /**
     * Get the SettlementInstructions that own this SettlementInstructionsParty
     */
    SettlementInstructions getSettlementInstructions();

    /**
     * Set the settlement instructions owner for this party.
     * 
     * @param settlementInstructions New settlementInstructions value
     */
    void setSettlementInstructions(SettlementInstructions settlementInstructions);
}
