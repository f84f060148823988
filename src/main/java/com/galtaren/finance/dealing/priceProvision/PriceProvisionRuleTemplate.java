/*
 * Contract for a named template, owned by one organization, that groups price provision rules: a
 * default spot-leg rule, a default forward-leg rule and a general rule collection, plus customer
 * spread and limit switches, a give-back percent and trade channel support.
 * PriceProvisionRuleTemplateC keeps both defaults inside that same rule collection.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.user.Organization;

import java.util.Collection;

public interface PriceProvisionRuleTemplate extends NamedEntity
{
	public Organization getOwnerOrganization();

    public void setOwnerOrganization(Organization ownerOrg);

    public PriceProvisionRule getDefaultSpotLegRule();

    /**
     * In PriceProvisionRuleTemplateC this also adds the rule to the rule collection and points the
     * rule back at the template, so the rule must not be null.
     */
    public void setDefaultSpotLegRule(PriceProvisionRule defaultSpotLegRule);

    public PriceProvisionRule getDefaultFwdLegRule();

    public void setDefaultFwdLegRule(PriceProvisionRule defaultFwdLegRule);

    public Collection<PriceProvisionRule> getPriceProvisionRules();

    /**
     * Clears the current rules before adding the given ones; passing null leaves the template with
     * no rules.
     */
    public void setPriceProvisionRules(Collection<PriceProvisionRule> priceProvisionRules);

    public boolean addPriceProvisionRule(PriceProvisionRule provisionRule);

    public boolean removePriceProvisionRule(PriceProvisionRule provisionRule);

    public boolean isCustomerTradingSpreadEnabled();

    public void setCustomerTradingSpreadEnabled(boolean customerTradingSpreadEnabled);

    public boolean isCustomerTradingLimitEnabled();

    public void setCustomerTradingLimitEnabled(boolean customerTradingLimitEnabled);

    public boolean isOverrideBaseTradingLimit();

    public void setOverrideBaseTradingLimit(boolean overrideBaseTradingLimit);

    public boolean isAllowSpreadImprovement();

    public void setAllowSpreadImprovement(boolean allowSpreadImprovement);
    
    public boolean isPreTradeSequence();

    public void setPreTradeSequence(boolean preTradeSequence);
    
    public double getGiveBackPercent();

    public void setGiveBackPercent(double giveBackPercent);
    public TradeChannelSupport getTradeChannelSupport();

	public void setTradeChannelSupport(TradeChannelSupport tradeChannelSupport);

}
