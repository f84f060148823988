package com.galtaren.finance.settlement;

import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A set of payment details as seen by a third party.
 */
public class SettlementInstructionsC extends SettlementsEntityC implements SettlementInstructions {

    /**
     * Held through an EntityReference, which is created only when a non-null source is first set.
     */
    protected EntityReference /* some other entity */source;

    protected String sourceProperty; /* SettlementInstructions */

    protected ValueHolderInterface /* SettlementInstructionsParty */customer; /* last entity */

    protected ValueHolderInterface /* SettlementInstructionsParty */correspondent; /* first entity */

    protected ValueHolderInterface /* Collection of SettlementInstructionsParty */intermediaries;

    /**
     * Instructions count as paying unless set otherwise.
     */
    protected boolean paying = true;

    /**
     * the several instruction sets to send payment notifications to in order to honor multiple
     * split payments. it tells operations that the single payment shall be split x ways.
     */
    protected ValueHolderInterface splitSettlements;

    protected ValueHolderInterface paymentSystem;

    /* read-only accessors */

    // TODO for the time being only SettlementInstructionsParty is as valid
    // target for these aggregations. if they end up having specializations,
    // they need to become groups of Collections
    private transient OwnedEntityCollectionC oIntermediaries;

    /**
     * Wrappers are built lazily over the holders and are never persisted; resetTransients drops
     * them so they get rebuilt.
     */
    private transient SplitSettlementsCollectionC oSplitSettlements;

    public SettlementInstructionsC() {
        super();
        customer = new ValueHolder();
        correspondent = new ValueHolder();
        sourceProperty = null;
        // A TreeSet keeps intermediaries ordered by the party compareTo, meaning by sortOrder;
        // addIntermediary relies on this when it calls last().
        intermediaries = new ValueHolder(new TreeSet());
        // Split settlements keep insertion order in a list.
        splitSettlements = new ValueHolder(new ArrayList());
        paymentSystem = new ValueHolder();
    }
    
    /* Override to reset transient read-only accessors */
    public void resetTransients() {
        // Cached wrappers may point at stale holders, so they are cleared and rebuilt on next
        // access.
        super.resetTransients();
        oIntermediaries = null;
        oSplitSettlements = null;
    }

    /**
     * get the entity that owns these settlement instructions. not all settlement instructions have
     * an owner. some of them will reside inside templates, etc.
     * 
     * @return Entity field value
     * @see com.galtaren.finance.settlement.SettlementInstructions#getSource()
     */
    public Entity getSource() {
        if (source == null) {
            return null;
        }
        return source.getEntity();
    }

    /**
     * Set the entity that owns settlement instructions.
     * 
     * @param se New source value
     */
    public void setSource(Entity se) {
        // Setting null when no reference exists returns early and allocates nothing; if a
        // reference exists, its entity is set to null.
        if (source == null) {
            if (se == null) {
                return; // null source is already null end-point
            }
            source = MessageFactory.newEntityReference();
        }
        source.setEntity(se);
    }

    /**
     * @see com.galtaren.finance.settlement.SettlementInstructions#isPaying()
     */
    public boolean isPaying() {
        return paying;
    }

    /**
     * Whether the facts contained in the settlement instructions is always logically paying.
     * Defaults to true.
     * 
     * @param flag New paying value
     */
    public void setPaying(boolean flag) {
        paying = flag;
    }

    /**
     * get the settlement instructions of sourceProperty resolved to a SettlementInstructions
     */
    public SettlementInstructions getSourceSettlementInstructions() {
        // Reads the named bean property from the source, for example property
        // "customerSettlementInstructions" on the source entity.
        if (getSource() != null && getSourceProperty() != null) {
            try {
                // Throws ClassCastException if the property holds a different type; that is caught
                // below and null is returned.
                return (SettlementInstructions) PropertyUtils.getProperty(getSource(), getSourceProperty());
            } catch (Exception e) {
                // Any failure is logged and turned into null, so callers cannot tell a failure
                // apart from a missing source.
                log.errorI18N("SettlementsInstructions getSourceProperty", e);
            }
        }
        return null;
    }

    /**
     * get property name of the import reference when this SettlementInstructions originated from another SI
     * 
     * @return String sourceProperty field value
     * @see com.galtaren.finance.settlement.SettlementInstructions#getSourceProperty()
     */
    public String getSourceProperty() {
        return sourceProperty;
    }

    /**
     * Set property name of the import reference when this SettlementInstructions originated from another SI
     * 
     * @param sourceProperty New sourceProperty value
     */
    public void setSourceProperty(String sourceProperty) {
        this.sourceProperty = sourceProperty;
    }

    public SettlementInstructionsParty getCustomer() {
        return (SettlementInstructionsParty) customer.getValue();
    }

    public void setCustomer(SettlementInstructionsParty customer) {
        // The party also gets a back reference to these instructions; a null customer clears only
        // the forward link.
        this.customer.setValue(customer);
        if (customer != null) {
            customer.setSettlementInstructions(this);
        }
    }

    /**
     * @see com.galtaren.finance.settlement.SettlementInstructions#getCorrespondent()
     */
    public SettlementInstructionsParty getCorrespondent() {
        return (SettlementInstructionsParty) correspondent.getValue();
    }

    /**
     * @see com.galtaren.finance.settlement.SettlementInstructions#setCorrespondent(com.galtaren.finance.settlement.SettlementInstructionsParty)
     */
    public void setCorrespondent(SettlementInstructionsParty correspondent) {
        // Same back reference rule as setCustomer.
        this.correspondent.setValue(correspondent);
        if (correspondent != null) {
            correspondent.setSettlementInstructions(this);
        }
    }

    /**
     * @return Collection field value
     * @see com.galtaren.finance.settlement.SettlementInstructions#getIntermediaries()
     */
    public Collection getIntermediaries() {

        if (oIntermediaries == null) {
            // The wrapper shares the intermediaries holder, so changes made through it reach the
            // backing TreeSet.
            oIntermediaries = new OwnedEntityCollectionC(this, intermediaries);
        }

        return oIntermediaries;
    }

    /**
     * Sets the intermediaries for these settlement instructions.
     * 
     * @param intermediaries the intermediaries to set
     * @see com.galtaren.finance.settlement.SettlementInstructions#setIntermediaries(java.util.Collection)
     */
    public void setIntermediaries(Collection intermediaries) {

        // Clears before checking for null, so passing null empties the collection.
        getIntermediaries().clear();
        if (intermediaries != null) {
            getIntermediaries().addAll(intermediaries);
        }
    }

    /**
     * get the intermediary from the intermediaries collection specified by the guid
     */
    public SettlementInstructionsParty getIntermediary(String guid) {
        Iterator it = getIntermediaries().iterator();
        while (it.hasNext()) {
            SettlementInstructionsParty sip = (SettlementInstructionsParty) it.next();
            // Calls equals on each party's GUID, so a party with a null GUID throws
            // NullPointerException; a null guid argument finds nothing.
            if (sip.getGUID().equals(guid)) {
                return sip;
            }
        }
        return null;
    }

    /**
     * Adds a party to the intermediaries. A party without a sort order is placed after the last one.
     * 
     * @param party the intermediary to add; ignored when null
     * @see com.galtaren.finance.settlement.SettlementInstructions#addIntermediary(com.galtaren.finance.settlement.SettlementInstructionsParty)
     */
    public void addIntermediary(SettlementInstructionsParty party) {
        if (party == null) {
            return;
        }

        // Zero means no order was set. For example, if the last party has order 3, the new one
        // gets 4. With an empty set the order stays 0.
        if (party.getSortOrder() == 0 && getIntermediaries().size() > 0) {
            // grab the last party to append the new one right afterwards
            SettlementInstructionsParty last = (SettlementInstructionsParty) ((TreeSet) intermediaries.getValue()).last();
            party.setSortOrder(last.getSortOrder() + 1);
        }

        getIntermediaries().add(party);
    }

    /**
     * @see com.galtaren.finance.settlement.SettlementInstructions#getSplitSettlements()
     */
    public SplitSettlementsCollection getSplitSettlements() {
        if (oSplitSettlements == null) {
            oSplitSettlements = new SplitSettlementsCollectionC(this, splitSettlements);
        }

        return oSplitSettlements;
    }

    /**
     * @see com.galtaren.finance.settlement.SettlementInstructions#setSplitSettlements(java.util.Collection)
     */
    public void setSplitSettlements(Collection splitSettlements) {

        // A null argument leaves the collection empty.
        getSplitSettlements().clear();
        if (splitSettlements != null) {
            getSplitSettlements().addAll(splitSettlements);
        }
    }

    public PaymentSystem getPaymentSystem() {
        return (PaymentSystem) paymentSystem.getValue();
    }

    public void setPaymentSystem(PaymentSystem argPaymentSystem) {
        paymentSystem.setValue(argPaymentSystem);
    }

    /**
     * copy settlement instructions; currently does nothing.
     * 
     * @param si settlement instructions to copy from
     */
    public void copy(SettlementInstructions si) {
    }
}
