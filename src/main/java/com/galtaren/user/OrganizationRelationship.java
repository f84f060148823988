/*
 * Declares a persistent entity that links to one related organization and carries per-link dealing
 * settings. These settings are a hierarchical classification, separate currency pair groups for
 * one-click and RFS dealing, trade channel support, a price-provision rule template, a customer
 * price provision, a customer segment and several flags. Every member is a getter or setter, so
 * the interface requires no call order and leaves storage and defaults to implementations.
 */
package com.galtaren.user;

import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.finance.dealing.priceProvision.CustomerPriceProvision;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate;
import com.galtaren.persistence.Entity;
import com.galtaren.primebroker.CustomerSegment;

public interface OrganizationRelationship extends Entity {

    /**
     * Direction labels held as plain strings; no member of this interface reads them.
     */
    String FI_LP_RELATIONSHIP = "FI_to_LP";
    String LP_FI_RELATIONSHIP = "LP_to_FI";
    
    public Organization getRelatedOrganization();
    
    public void setRelatedOrganization(Organization organization);
    
    OrganizationRelationshipClassification getClassification();

    void setClassification(OrganizationRelationshipClassification classification);

    public CurrencyPairGroup getOneClickCurrencyPairGroup();
    
    public void setOneClickCurrencyPairGroup(CurrencyPairGroup ccyPairGroup);

    TradeChannelSupport getTradeChannelSupport();
    
    void setTradeChannelSupport(TradeChannelSupport support);

    public boolean isAllowSpreadImprovement();
    
    public void setCounterpartyEnabled(boolean counterpartyEnabled);
    
    public boolean isCounterpartyEnabled();
    
    public void setAllowSpreadImprovement(boolean allowSpreadImprovement);
    
    /**
     * The boxed type allows implementations to return null for the percentage instead of a numeric
     * default.
     */
    public Double getSpreadImprovementPercent();
    
    public void setSpreadImprovementPercent(Double spreadImprovementPercent);

    public boolean isGivebackUtilizedOrderMatching();
    
    public void setGivebackUtilizedOrderMatching(boolean givebackUtilizedOrderMatching);
    
    public boolean isModelFISpreadEnabled();
    
    public void setModelFISpreadEnabled(boolean modelFISpreadEnabled);

    public CurrencyPairGroup getRFSCurrencyPairGroup();

    public void setRFSCurrencyPairGroup(CurrencyPairGroup ccyPairGroup);

    public PriceProvisionRuleTemplate getPriceProvisionTemplate();

    public void setPriceProvisionTemplate(PriceProvisionRuleTemplate template);

    public CustomerPriceProvision getCustomerPriceProvision();

    public void setCustomerPriceProvision(CustomerPriceProvision customerPriceProvision);

    public CustomerSegment getCustomerSegment();

    public void setCustomerSegment(CustomerSegment customerSegment);
}
