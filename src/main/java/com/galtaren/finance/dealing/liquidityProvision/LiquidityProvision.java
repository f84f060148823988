/*
 * Declares the contract for a persisted liquidity setting belonging to an organization. It covers
 * six nullable size limits, a sort order, a currency pair group, two collections of provider
 * organizations (execution and aggregation), an owner and an optional parent provision. The
 * contains methods report whether a given organization is among the respective providers.
 */
package com.galtaren.finance.dealing.liquidityProvision;

import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

import java.util.Collection;

public interface LiquidityProvision extends Entity {
    public Double getMinQuoteSize();
    /**
     * Each size limit has a plain getter that returns only the locally stored value and a
     * hierarchical getter; in LiquidityProvisionC the hierarchical form walks up the parent chain
     * while the local value is null.
     */
    public Double getHierarchicalMinQuoteSize();
    public void setMinQuoteSize(Double minQuoteSize);
    public Double getMinFillSize();
    public Double getHierarchicalMinFillSize();
    public void setMinFillSize(Double minFillSize);
    public Double getMinMatchSize();
    public Double getHierarchicalMinMatchSize();
    public void setMinMatchSize(Double minMatchSize);
    public Double getRegularMatchSize();
    public Double getHierarchicalRegularMatchSize();
    public void setRegularMatchSize(Double regularMatchSize);
    public Double getMinOrderSize();
    public Double getHierarchicalMinOrderSize();
    public void setMinOrderSize(Double minOrderSize);
    public Double getMaxOrderSize();
    public Double getHierarchicalMaxOrderSize();
    public void setMaxOrderSize(Double maxOrderSize);
    public int getSortOrder();
    public void setSortOrder(int sortOrder);
    public CurrencyPairGroup getCurrencyPairGroup();
    public void setCurrencyPairGroup(CurrencyPairGroup ccyPairGroup);
    public Collection<Organization> getExecutionProviders();
    public boolean containsExecutionProvider(Organization org);
    public boolean containsAggregationProvider(Organization org);
    public void setExecutionProviders(Collection<Organization> executionProviders);
    public Collection<Organization> getAggregationProviders();
    public void setAggregationProviders(Collection<Organization> aggregationProviders);
    public Organization getOrganization();
    public void setOrganization(Organization organization);
    public Entity getOwner();
    /**
     * LiquidityProvisionC keeps owner and organization in one holder, so setting either one
     * replaces the other.
     */
    public void setOwner(Entity owner);
    public LiquidityProvision getParent();
    public void setParent(LiquidityProvision parentLiquidityProvision);
}
