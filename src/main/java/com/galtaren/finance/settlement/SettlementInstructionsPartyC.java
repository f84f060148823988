package com.galtaren.finance.settlement;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Contact;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A party entity in a chain of other intermediaries of a set of settlement instructions.
 */
public class SettlementInstructionsPartyC extends SettlementsEntityC implements SettlementInstructionsParty {
    /**
     * Every association is held in a value holder; the constructor gives each one an empty holder,
     * so getters return null until set.
     */
    protected ValueHolderInterface referenceCounterparty, customCounterparty;

    protected ValueHolderInterface settlementInstructions;

    protected ValueHolderInterface owner;

    protected ValueHolderInterface contact;

    /**
     * Zero means no position was assigned; addIntermediary then places the party after the last
     * one.
     */
    protected int sortOrder = 0;

    public SettlementInstructionsPartyC() {
        super();
        contact = new ValueHolder();
        settlementInstructions = new ValueHolder();
        customCounterparty = new ValueHolder();
        referenceCounterparty = new ValueHolder();
        owner = new ValueHolder();
    }

    /**
     * get the position in the line of SettlementInstructionsParty entities belonging to the
     * settlement instructions owner.
     * 
     * @return int sortOrder field value
     * @see com.galtaren.finance.settlement.SettlementInstructionsParty#getSortOrder()
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Set the position in the line of SettlementInstructionsParty entities belonging to the
     * settlement instructions owner.
     * 
     * @param i New sortOrder value
     * @see com.galtaren.finance.settlement.SettlementInstructionsParty#setSortOrder(int)
     */
    public void setSortOrder(int i) {
        this.sortOrder = i;
    }
    
    /**
     * Orders parties by sortOrder so they sort correctly in the TreeSet that holds intermediaries.
     */
    public int compareTo(Object c) {
        if (c != null && c instanceof SettlementInstructionsParty) {
            SettlementInstructionsParty r = (SettlementInstructionsParty) c;
            
            // Equal parties compare as 0, which makes the TreeSet treat them as one element.
            if (equals(r)) {
                return 0;
            }
            // Parties with the same sortOrder but not equal fall back to hash codes so the TreeSet
            // keeps both. If the hash codes also match, they collapse into one entry. Subtracting
            // hash codes can overflow int and flip the sign.
            if (this.getSortOrder() - r.getSortOrder() == 0) {
                // at least, make sure they are distinguishable
                return this.hashCode() - c.hashCode();
            }
            return this.getSortOrder() - r.getSortOrder();
        }
        // Non-party or null arguments always sort this party first.
        return -1;
    }
    

    /**
     * get the party's reference counterparty. this is how you import following well known static
     * reference data set.
     * 
     * @return Counterparty referenceCounterparty field value
     */
    public Counterparty getReferenceCounterparty() {
        return (Counterparty) referenceCounterparty.getValue();
    }

    /**
     * Set the party's reference counterparty, this is how you import following well known static
     * reference data set.
     * 
     * @param referenceCounterparty New referenceCounterparty value
     */
    public void setReferenceCounterparty(Counterparty referenceCounterparty) {
        this.referenceCounterparty.setValue(referenceCounterparty);
    }

    /**
     * get the party's custom counterparty. if this is populated, it matters more than the
     * referenceCounterparty.
     * 
     * @return Counterparty customCounterparty field value
     */
    public Counterparty getCustomCounterparty() {
        return (Counterparty) customCounterparty.getValue();
    }

    /**
     * Set the party's custom counterparty. if this is populated, it matters more than the
     * referenceCounterparty.
     * 
     * @param customCounterparty New customCounterparty value
     */
    public void setCustomCounterparty(Counterparty customCounterparty) {
        this.customCounterparty.setValue(customCounterparty);
    }

    /**
     * Get the optional contact information of the Settlements Party
     * 
     * @return Contact
     * @see com.galtaren.finance.settlement.SettlementInstructionsParty#getContact()
     */
    public Contact getContact() {
        return (Contact) contact.getValue();
    }

    /**
     * Set the optional contact information of the Settlements Party
     * 
     * @param contact the contact to set
     * @see com.galtaren.finance.settlement.SettlementInstructionsParty#setContact(com.galtaren.user.Contact)
     */
    public void setContact(Contact contact) {
        this.contact.setValue(contact);
    }

    /**
     * Get the SettlementInstructions that own this SettlementInstructionsParty.
     * 
     * @return SettlementInstructions settlementInstructions field value
     */
    public SettlementInstructions getSettlementInstructions() {
        return (SettlementInstructions) settlementInstructions.getValue();
    }

    /**
     * Set the owning settlement instructions of this party.
     * 
     * @param argInstructions New settlementInstructions value
     */
    public void setSettlementInstructions(SettlementInstructions argInstructions) {
        settlementInstructions.setValue(argInstructions);
    }

    /**
     * @see com.galtaren.persistence.EntityC#getOwner()
     */
    public Entity getOwner() {
        // The owner is taken from settlementInstructions, not from the owner holder.
        return getSettlementInstructions();
    }

    /**
     * @see com.galtaren.persistence.EntityC#setOwner(com.galtaren.persistence.Entity)
     */
    public void setOwner(Entity e) {
        // Casts to SettlementInstructions, so owners of any other type throw ClassCastException;
        // the owner holder is kept in step too.
        super.setOwner(e);
        setSettlementInstructions((SettlementInstructions) e);
        owner.setValue(e);
    }
}
