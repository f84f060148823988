package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Template of price provision rules owned by an organization.
 * <p> Data model is that each template can have a <i>default spot rule</i>, <i>default forward rule</i>, any number of <i>additional rules</i>.
 */
public class PriceProvisionRuleTemplateC extends NamedEntityC implements PriceProvisionRuleTemplate
{


    /**
     * Relations are held in value holders so the persistence layer can load them lazily; getters
     * unwrap with getValue.
     */
    private ValueHolderInterface ownerOrganization;
    private ValueHolderInterface defaultSpotLegRule;
    private ValueHolderInterface defaultFwdLegRule;
    private ValueHolderInterface priceProvisionRules;
    private boolean isCustomerTradingSpreadEnabled;
    private boolean isCustomerTradingLimitEnabled;
    private boolean isOverrideBaseTradingLimit;
    private boolean isAllowSpreadImprovement = false;
    private boolean isPreTradeSequence;
    private double giveBackPercent;
    private TradeChannelSupport tradeChannelSupport ;
    /**
     * Transient owning wrapper over the persisted rule list, rebuilt on first access and dropped
     * by resetTransients.
     */
    private transient OwnedEntityCollectionC opriceProvisionRuleCollection;

    public PriceProvisionRuleTemplateC()
    {
        // The rule list starts as an empty ArrayList, so getPriceProvisionRules never sees a null
        // backing collection on a new instance.
        this.priceProvisionRules = new ValueHolder(new ArrayList());
        this.ownerOrganization = new ValueHolder();
        this.defaultSpotLegRule = new ValueHolder();
        this.defaultFwdLegRule = new ValueHolder();
    }

    /**
     * Clears the cached wrapper so the next getPriceProvisionRules builds it again over the
     * current value-holder contents.
     */
    public void resetTransients()
    {
        super.resetTransients();
        opriceProvisionRuleCollection = null;
    }

    public Organization getOwnerOrganization()
    {
        return (Organization) ownerOrganization.getValue();
    }

    /**
     * Sets the owner organization for this price provision.
     *
     * @param ownerOrg
     */
    public void setOwnerOrganization(Organization ownerOrg)
    {
        this.ownerOrganization.setValue(ownerOrg);
    }

    /**
     * Returns the default spot leg rule for this price provision.
     *
     * @return
     */
    public PriceProvisionRule getDefaultSpotLegRule()
    {
        return (PriceProvisionRule) this.defaultSpotLegRule.getValue();
    }

    /**
     * Sets the default spot leg rule for this price provision and adds it to the rules.
     *
     * @param defaultSpotLegRule
     */
    public void setDefaultSpotLegRule(PriceProvisionRule defaultSpotLegRule)
    {
        this.defaultSpotLegRule.setValue(defaultSpotLegRule);
        this.addPriceProvisionRule(defaultSpotLegRule);
    }

    /**
     * Returns the default forward leg rule for this price provision.
     *
     * @return
     */
    public PriceProvisionRule getDefaultFwdLegRule()
    {
        return (PriceProvisionRule) this.defaultFwdLegRule.getValue();
    }

    /**
     * Sets the default forward leg rule for this price provision and adds it to the rules.
     *
     * @param defaultFwdLegRule
     */
    public void setDefaultFwdLegRule(PriceProvisionRule defaultFwdLegRule)
    {
        this.defaultFwdLegRule.setValue(defaultFwdLegRule);
        this.addPriceProvisionRule(defaultFwdLegRule);
    }

    /**
     * Returns all the rules for this price provision.
     *
     * @return
     */
    public Collection<PriceProvisionRule> getPriceProvisionRules()
    {
        // The wrapper is created once and cached; the backing collection read here is the one the
        // value holder held at that moment.
        if (this.opriceProvisionRuleCollection == null)
            this.opriceProvisionRuleCollection = new OwnedEntityCollectionC(this, (Collection) this.priceProvisionRules.getValue(), false);
        return this.opriceProvisionRuleCollection;
    }

    /**
     * Sets the provision rules for this price provision.
     *
     * @param priceProvisionRules
     */
    public void setPriceProvisionRules(Collection<PriceProvisionRule> priceProvisionRules)
    {
        // Clearing first makes this a full replacement; a null argument leaves the template with
        // no rules.
        this.getPriceProvisionRules().clear();
        if (priceProvisionRules != null)
        {
            this.getPriceProvisionRules().addAll(priceProvisionRules);
        }
    }

    /**
     * Adds a rule to this price provision.
     *
     * @param provisionRule
     * @return true if the rule is added; return false if the rule is already there.
     */
    public boolean addPriceProvisionRule(PriceProvisionRule provisionRule)
    {
        // The back reference is set even when add returns false for a duplicate; a null rule
        // throws NullPointerException here.
        provisionRule.setPriceProvisionRuleTemplate(this);
        return this.getPriceProvisionRules().add(provisionRule);
    }

    /**
     * Removes a provision rule from this price provision.
     *
     * @param provisionRule
     * @return true if the rule is removed; return false if the rule is not in rule list.
     */
    public boolean removePriceProvisionRule(PriceProvisionRule provisionRule)
    {
        // Leaves the rule's template reference untouched, and it can remove a default rule while
        // the default holder still points at it.
        return this.getPriceProvisionRules().remove(provisionRule);
    }

    
    public boolean isCustomerTradingSpreadEnabled()
	{
		return isCustomerTradingSpreadEnabled;
	}
	
	public void setCustomerTradingSpreadEnabled(
			boolean isCustomerTradingSpreadEnabled)
	{
		this.isCustomerTradingSpreadEnabled = isCustomerTradingSpreadEnabled;
	}
    

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate#isCustomerTradingLimitEnabled()
	 */
	public boolean isCustomerTradingLimitEnabled() {
		return isCustomerTradingLimitEnabled;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate#setCustomerTradingLimitEnabled(boolean)
	 */
	public void setCustomerTradingLimitEnabled(boolean isCustomerTradingLimitEnabled) {
		this.isCustomerTradingLimitEnabled = isCustomerTradingLimitEnabled;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate#isOverrideBaseTradingLimit()
	 */
	public boolean isOverrideBaseTradingLimit() {
		return isOverrideBaseTradingLimit;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate#setOverrideBaseTradingLimit(boolean)
	 */
	public void setOverrideBaseTradingLimit(boolean isOverrideBaseTradingLimit) {
		this.isOverrideBaseTradingLimit = isOverrideBaseTradingLimit;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate#isAllowSpreadImprovement()
	 */
	public boolean isAllowSpreadImprovement() {
		return isAllowSpreadImprovement;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceProvision.PriceProvisionRuleTemplate#setAllowSpreadImprovement(boolean)
	 */
	public void setAllowSpreadImprovement(boolean isAllowSpreadImprovement) {
		this.isAllowSpreadImprovement = isAllowSpreadImprovement;
	}

	public boolean isPreTradeSequence() {
		return isPreTradeSequence;
	}

	public void setPreTradeSequence(boolean isPreTradeSequence) {
		this.isPreTradeSequence = isPreTradeSequence;
	}

	public double getGiveBackPercent() {
		return giveBackPercent;
	}

	public void setGiveBackPercent(double giveBackPercent) {
		this.giveBackPercent = giveBackPercent;
	}

	public TradeChannelSupport getTradeChannelSupport() {
		return tradeChannelSupport;
	}

	public void setTradeChannelSupport(TradeChannelSupport tradeChannelSupport) {
		this.tradeChannelSupport = tradeChannelSupport;
	}


}
