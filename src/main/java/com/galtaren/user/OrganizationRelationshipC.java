/*
 * Implements the organization link by keeping most referenced objects in EclipseLink value
 * holders, so related entities can be loaded lazily on the first getValue. The owner, related
 * organization and classification holders exist from construction. The currency pair group,
 * template and segment holders appear only on the first set, and their getters return null until
 * then. Spread-improvement and giveback settings are not stored here but forwarded to the customer
 * price provision, which the constructor creates. initTransients reads selected holders so those
 * values are loaded ahead of client use, and resetTransients passes the reset down to the price
 * provision.
 */
package com.galtaren.user;

import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.finance.dealing.priceProvision.CustomerPriceProvision;
import com.galtaren.finance.dealing.priceProvision.CustomerPriceProvisionC;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.primebroker.CustomerSegment;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OrganizationRelationshipC extends EntityC implements OrganizationRelationship {

    private ValueHolderInterface classification;
    private ValueHolderInterface relatedOrganization;
    /**
     * Kept separately from the owner held by the superclass; only Organization owners are recorded
     * here.
     */
    private ValueHolderInterface owner;
    private ValueHolderInterface oneClickCurrencyPairGroup;
    private ValueHolderInterface rfsCurrencyPairGroup;
    /**
     * A plain reference, not a value holder; its getter creates it on demand.
     */
    private TradeChannelSupport tradeChannelSupport;
    private ValueHolderInterface priceProvisionTemplate;
    private CustomerPriceProvision customerPriceProvision = null;
    private ValueHolderInterface customerSegment;
    private boolean modelFISpreadEnabled = false;
    /**
     * Defaults to true, unlike the model spread flag, so a new link starts enabled.
     */
    private boolean counterpartyEnabled = true;

    public OrganizationRelationshipC() {
        super();
        owner = new ValueHolder();
        relatedOrganization = new ValueHolder();
        classification = new ValueHolder();
        customerPriceProvision = new CustomerPriceProvisionC();
    }

    public Organization getRelatedOrganization() {
        return (Organization) relatedOrganization.getValue();
    }

    public void setRelatedOrganization(Organization organization) {
        relatedOrganization.setValue(organization);
    }

    /**
     * Always updates the superclass owner, but updates this holder only for an Organization. For
     * any other entity the holder keeps its previous value, so getOwner can then differ from the
     * owner the superclass recorded.
     */
    public void setOwner(Entity e) {
        super.setOwner(e);
        if (e instanceof Organization) {
            owner.setValue(e);
        }
    }

    public Entity getOwner() {
        return (Entity) owner.getValue();
    }

    public OrganizationRelationshipClassification getClassification() {
        return (OrganizationRelationshipClassification) classification.getValue();
    }

    public void setClassification(OrganizationRelationshipClassification classification) {
        this.classification.setValue(classification);
    }

    /**
     * A missing holder means the setter was never called; that reads as null, and the getter does
     * not create a holder.
     */
    public CurrencyPairGroup getOneClickCurrencyPairGroup() {
        return oneClickCurrencyPairGroup != null ? (CurrencyPairGroup) oneClickCurrencyPairGroup.getValue() : null;
    }

    public void setOneClickCurrencyPairGroup(CurrencyPairGroup ccyPairGroup) {
        if (oneClickCurrencyPairGroup == null) {
            oneClickCurrencyPairGroup = new ValueHolder();
        }
        oneClickCurrencyPairGroup.setValue(ccyPairGroup);
    }

    public CustomerPriceProvision getCustomerPriceProvision() {
        return customerPriceProvision;
    }
    
    public void setCustomerPriceProvision(CustomerPriceProvision customerPriceProvision) {
        this.customerPriceProvision = customerPriceProvision;
    }

    public CustomerSegment getCustomerSegment() {
        return customerSegment != null ? (CustomerSegment) customerSegment.getValue() : null;
    }

    public void setCustomerSegment(CustomerSegment customerSegment) {
        if (this.customerSegment == null) {
            this.customerSegment = new ValueHolder();
        }
        this.customerSegment.setValue(customerSegment);
    }

    /**
     * Never returns null: the first read creates a default from the factory and keeps it, and
     * after setTradeChannelSupport(null) the next read creates a fresh default.
     */
    public TradeChannelSupport getTradeChannelSupport() {

        if (tradeChannelSupport == null) {
            tradeChannelSupport = DealingFactory.newTradeChannelSupport();
        }

        return tradeChannelSupport;
    }

    public void setTradeChannelSupport(TradeChannelSupport support) {
        tradeChannelSupport = support;
    }

    /**
     * This and the other spread and giveback accessors forward to the customer price provision and
     * need it to be non-null. Setting it to null makes them throw NullPointerException.
     */
    public boolean isAllowSpreadImprovement() {
        return getCustomerPriceProvision().isAllowSpreadImprovement();
    }

    public void setAllowSpreadImprovement(boolean allowSpreadImprovement) {
        getCustomerPriceProvision().setAllowSpreadImprovement(allowSpreadImprovement);
    }

    public boolean isCounterpartyEnabled() {
        return counterpartyEnabled;
    }

    public void setCounterpartyEnabled(boolean counterpartyEnabled) {
        this.counterpartyEnabled = counterpartyEnabled;
    }       
    
    public Double getSpreadImprovementPercent() {
        return getCustomerPriceProvision().getSpreadImprovementPercent();
    }

    public void setSpreadImprovementPercent(Double spreadImprovementPercent) {
        getCustomerPriceProvision().setSpreadImprovementPercent(spreadImprovementPercent);
    }

    public boolean isGivebackUtilizedOrderMatching() {
        return getCustomerPriceProvision().isGivebackUtilizedOrderMatching();
    }

    public void setGivebackUtilizedOrderMatching(boolean givebackUtilizedOrderMatching) {
        getCustomerPriceProvision().setGivebackUtilizedOrderMatching(givebackUtilizedOrderMatching);
    }

    public boolean isModelFISpreadEnabled() {
        return modelFISpreadEnabled;
    }

    public void setModelFISpreadEnabled(boolean modelFISpreadEnabled) {
        this.modelFISpreadEnabled = modelFISpreadEnabled;
    }

    public CurrencyPairGroup getRFSCurrencyPairGroup() {
        return rfsCurrencyPairGroup != null ? (CurrencyPairGroup) rfsCurrencyPairGroup.getValue() : null;
    }

    public void setRFSCurrencyPairGroup(CurrencyPairGroup ccyPairGroup) {
        if (rfsCurrencyPairGroup == null) {
            rfsCurrencyPairGroup = new ValueHolder();
        }
        rfsCurrencyPairGroup.setValue(ccyPairGroup);
    }

    public PriceProvisionRuleTemplate getPriceProvisionTemplate() {
        return priceProvisionTemplate != null ? (PriceProvisionRuleTemplate) priceProvisionTemplate.getValue() : null;
    }

    public void setPriceProvisionTemplate(PriceProvisionRuleTemplate template) {
        if (priceProvisionTemplate == null) {
            priceProvisionTemplate = new ValueHolder();
        }
        priceProvisionTemplate.setValue(template);
    }

    /**
     * The null check covers a provision cleared through setCustomerPriceProvision(null).
     */
    public void resetTransients() {
        super.resetTransients();
        if (customerPriceProvision != null) {
            customerPriceProvision.resetTransients();
        }
    }

    @SuppressWarnings("deprecation")
    public void initTransients() {
        super.initTransients();

        // Called only for its effect: reading the holder makes a lazy persistence holder fetch the
        // classification now, and the result is discarded.
        getClassification();

        // The one-click group may be absent, so it is checked for null before its own transients
        // are set up; the RFS group, template and segment are not touched here.
        CurrencyPairGroup cpg = getOneClickCurrencyPairGroup();
        if (cpg != null) {
            cpg.initTransients();
        }

        /**
         * pre-load things that are needed by the client.
         */
        getRelatedOrganization();
    }
}
