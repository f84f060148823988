/*
 * Holds one organization's liquidity settings, with the owner, parent, currency pair group and
 * provider lists kept in persistence value holders. Each hierarchical getter returns the local
 * value, or asks the parent recursively when that value is null, so a child overrides only what it
 * sets. The provider lists are wrapped lazily under a shared lock on first read. A map keyed by
 * organization index is built alongside each wrapper and backs the contains checks. A provision
 * without a parent ignores its stored currency pair group and instead builds one on every call
 * from the one-click groups its aggregation providers offer its organization.
 */
package com.galtaren.finance.dealing.liquidityProvision;

import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.currency.CurrencyPairGroupC;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationRelationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class LiquidityProvisionC extends EntityC implements LiquidityProvision {
  private int sortOrder = 0;
  private Double minQuoteSize;
  private Double minFillSize;
  private Double minMatchSize;
  private Double regularMatchSize;
  private Double minOrderSize;
  private Double maxOrderSize;
  private ValueHolderInterface aggregationProviders;
  /**
   * Built on first read from the list inside aggregationProviders; resetTransients sets it back to
   * null so the next read rebuilds it.
   */
  private transient OwnedEntityCollectionC oAggregationProviders = null;
  private ValueHolderInterface owner;
  private ValueHolderInterface executionProviders;
  private transient OwnedEntityCollectionC oExecutionProviders = null;
  /**
   * Execution providers keyed by organization index, built on load and rebuilt by
   * setExecutionProviders; two organizations with the same index leave only the later one in the
   * map.
   */
  private transient Map<Integer, Organization> executionProviderMap = null;
  private transient Map<Integer, Organization> aggregationProviderMap = null;
  private ValueHolderInterface currencyPairGroup;
  private ValueHolderInterface parent;
  /**
   * Guards the lazy creation of both provider wrappers and their maps.
   */
  private final Object LOCK = new Object();

  public LiquidityProvisionC() {
    super();
    // Provider holders start with empty lists and owner and parent with empty holders, so their
    // getters never dereference a null holder; the currencyPairGroup holder stays null until
    // setCurrencyPairGroup is called.
    executionProviders = new ValueHolder(new ArrayList());
    aggregationProviders = new ValueHolder (new ArrayList());
    owner = new ValueHolder();
    parent = new ValueHolder();
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#resetTransients()
   */
  @Override
public void resetTransients() {
    super.resetTransients();
    // With the wrappers and maps null, the next provider getter rebuilds them from the holders'
    // current lists.
    oExecutionProviders = null;
    oAggregationProviders = null;
    executionProviderMap = null;
    aggregationProviderMap= null;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#initTransients()
   */
  @Override
public void initTransients() {
    super.initTransients();
    // Reading parent, currency group and both provider lists forces each one to load; the group's
    // own transients are initialised only when a group is returned.
    getParent();
    CurrencyPairGroup cpg = getCurrencyPairGroup();
    if (cpg != null) {
      cpg.initTransients();
    }
    getExecutionProviders();
    getAggregationProviders();
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getMinQuoteSize()
   */
  @Override
public Double getMinQuoteSize() {
    return minQuoteSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getHierarchicalMinQuoteSize()
   */
  @Override
public Double getHierarchicalMinQuoteSize() {
    // Example: local null, parent null, grandparent 1000.0 gives 1000.0; if no ancestor sets a
    // value the result is null. A stored 0.0 is not null, so it ends the lookup. The other
    // hierarchical getters follow the same pattern.
    return minQuoteSize == null ? (getParent() != null ? getParent().getHierarchicalMinQuoteSize() : null) : minQuoteSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setMinQuoteSize(java.lang.Double)
   */
  @Override
public void setMinQuoteSize(Double minQuoteSize) {
    this.minQuoteSize = minQuoteSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getMinFillSize()
   */
  @Override
public Double getMinFillSize() {
    return minFillSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getHierarchicalMinFillSize()
   */
  @Override
public Double getHierarchicalMinFillSize() {
    return minFillSize == null ? (getParent() != null ? getParent().getHierarchicalMinFillSize() : null) : minFillSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setMinFillSize(java.lang.Double)
   */
  @Override
public void setMinFillSize(Double minFillSize) {
    this.minFillSize = minFillSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getMinMatchSize()
   */
  @Override
public Double getMinMatchSize() {
    return minMatchSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getHierarchicalMinMatchSize()
   */
  @Override
public Double getHierarchicalMinMatchSize() {
    return minMatchSize == null ? (getParent() != null ? getParent().getHierarchicalMinMatchSize() : null) : minMatchSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setMinMatchSize(java.lang.Double)
   */
  @Override
public void setMinMatchSize(Double minMatchSize) {
    this.minMatchSize = minMatchSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getRegularMatchSize()
   */
  @Override
public Double getRegularMatchSize() {
    return regularMatchSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getHierarchicalRegularMatchSize()
   */
  @Override
public Double getHierarchicalRegularMatchSize() {
    return regularMatchSize == null ? (getParent() != null ? getParent().getHierarchicalRegularMatchSize() : null) : regularMatchSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setRegularMatchSize(java.lang.Double)
   */
  @Override
public void setRegularMatchSize(Double regularMatchSize) {
    this.regularMatchSize = regularMatchSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getMinOrderSize()
   */
  @Override
public Double getMinOrderSize() {
    return minOrderSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getHierarchicalMinOrderSize()
   */
  @Override
public Double getHierarchicalMinOrderSize() {
    return minOrderSize == null ? (getParent() != null ? getParent().getHierarchicalMinOrderSize() : null) : minOrderSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setMinOrderSize(java.lang.Double)
   */
  @Override
public void setMinOrderSize(Double minOrderSize) {
    this.minOrderSize = minOrderSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getMaxOrderSize()
   */
  @Override
public Double getMaxOrderSize() {
    return maxOrderSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getHierarchicalMaxOrderSize()
   */
  @Override
public Double getHierarchicalMaxOrderSize() {
    return maxOrderSize == null ? (getParent() != null ? getParent().getHierarchicalMaxOrderSize() : null) : maxOrderSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setMaxOrderSize(java.lang.Double)
   */
  @Override
public void setMaxOrderSize(Double maxOrderSize) {
    this.maxOrderSize = maxOrderSize;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getSortOrder()
   */
  @Override
public int getSortOrder() {
    return sortOrder;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setSortOrder(int)
   */
  @Override
public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getCurrencyPairGroup()
   */
  @Override
public CurrencyPairGroup getCurrencyPairGroup() {
    // Only a provision with a parent returns its stored group, and that is null if none was ever
    // set.
    if ( getParent() == null ) {
      return getDynamicCurrencyPairGroup();
    }
    return currencyPairGroup != null ? (CurrencyPairGroup) currencyPairGroup.getValue() : null;
  }

  /**
   * Returns a new CurrencyPairGroupC on every call, so changes made to the result are not kept on
   * this provision. If the organization has a broker, only the broker's group toward it is used;
   * otherwise the groups from every aggregation provider are merged. The HashSets drop pairs and
   * groups that several makers share. With no aggregation providers, or no matching relationships,
   * the result is an empty group.
   */
  private CurrencyPairGroup getDynamicCurrencyPairGroup() {
    CurrencyPairGroup currencyPairGroup;
    Collection<CurrencyPairGroup> currencyPairGroups = new HashSet();
    Collection<FXRateBasis> currencyPairs = new HashSet();
    if ( getAggregationProviders() != null && !getAggregationProviders().isEmpty()) {
      // getOrganization must be non-null here whenever aggregation providers exist.
      Organization broker = getOrganization().getBrokerOrganization();
      if ( broker != null ) {
        currencyPairGroup = getCurrencyPairGroup(broker, getOrganization());
        if ( currencyPairGroup != null ) {
          currencyPairGroups.addAll(currencyPairGroup.getCurrencyPairGroups());
          currencyPairs.addAll(currencyPairGroup.getIncludedFXRateBasis());
        }
      } else {
      for ( Organization maker : getAggregationProviders() ) {
        currencyPairGroup = getCurrencyPairGroup(maker, getOrganization());
        if ( currencyPairGroup != null ) {
          currencyPairGroups.addAll(currencyPairGroup.getCurrencyPairGroups());
          currencyPairs.addAll(currencyPairGroup.getIncludedFXRateBasis());
        }
        }
      }
    }
    currencyPairGroup = new CurrencyPairGroupC();
    currencyPairGroup.setCurrencyPairGroups(currencyPairGroups);
    currencyPairGroup.setFXRateBasisReferences(currencyPairs);
    return currencyPairGroup;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setCurrencyPairGroup(com.galtaren.finance.currency.CurrencyPairGroup)
   */
  @Override
public void setCurrencyPairGroup(CurrencyPairGroup ccyPairGroup) {
    // The holder is created here on first use because the constructor leaves it null.
    if ( currencyPairGroup == null ) {
      currencyPairGroup = new ValueHolder();
    }
    currencyPairGroup.setValue(ccyPairGroup);
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getExecutionProviders()
   */
  @Override
public Collection<Organization> getExecutionProviders() {
  	// Unsynchronized fast path; loadExecutionProviders repeats the check under LOCK.
  	if ( oExecutionProviders == null ) {
  		loadExecutionProviders();
    }
    return oExecutionProviders;
  }

  private void loadExecutionProviders() {
    synchronized (LOCK) {
      // A second check is needed because two threads can both pass the outer null check; only the
      // first one builds the wrapper.
      if ( oExecutionProviders != null ) {
        return;
      }
      // Wraps the list stored in the executionProviders holder, so the wrapper and the holder
      // share the same elements.
      oExecutionProviders = new OwnedEntityCollectionC(this, (Collection) executionProviders.getValue(), false);
      // oExecutionProviders is already set at this point, so the getExecutionProviders call inside
      // initExecutionProviderMap returns it instead of re-entering this load.
      executionProviderMap = initExecutionProviderMap();
    }
  }

  private Map<Integer, Organization> initExecutionProviderMap() {
  	Map<Integer, Organization> tempExecutionProviderMap = new HashMap<Integer, Organization>();
    try {
      // Any exception during iteration is logged, and the map built so far is returned rather than
      // propagated.
      Iterator executionProviderIterator = getExecutionProviders().iterator();
      while (executionProviderIterator.hasNext()) {
        Organization executionProvider = (Organization) executionProviderIterator.next();
        tempExecutionProviderMap.put(executionProvider.getIndex(), executionProvider);
      }
    } catch (Exception e) {
      log.error("Error getting execution providers", e);
    }
    return tempExecutionProviderMap;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#containsExecutionProvider(com.galtaren.user.Organization)
   */
  @Override
public boolean containsExecutionProvider(Organization org) {
    if ( org == null ) {
      return false;
    }
    // Forces the load, then copies the field into a local so that a concurrent resetTransients
    // cannot null it between the check and the lookup. A map built on that fallback path is used
    // once and not stored.
    getExecutionProviders();
    Map<Integer, Organization> tempExecutionProviderMap = executionProviderMap;
    if ( tempExecutionProviderMap == null ) {
    	tempExecutionProviderMap = initExecutionProviderMap();
    }
    // Membership compares the index only, so a different Organization object with the same index
    // counts as present.
    return tempExecutionProviderMap.get(org.getIndex()) != null;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setExecutionProviders(java.util.Collection)
   */
  @Override
public void setExecutionProviders(Collection<Organization> executionProviders) {
    // Clears and refills the existing wrapper in place rather than replacing it; passing null
    // leaves the providers empty. The index map is then rebuilt from the new contents.
    getExecutionProviders().clear();
    if (executionProviders != null) {
      getExecutionProviders().addAll(executionProviders);
    }
    executionProviderMap = initExecutionProviderMap();
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getAggregationProviders()
   */
  @Override
public Collection<Organization> getAggregationProviders() {
    if (oAggregationProviders == null) {
      loadAggregationProviders();
    }
    return oAggregationProviders;
  }

  /**
   * Holds both this object's monitor and LOCK; the inner re-check makes racing callers reuse the
   * first wrapper.
   */
  private synchronized void loadAggregationProviders() {
    synchronized (LOCK) {
      if ( oAggregationProviders != null ) {
        return;
      }
      // Wraps the list stored in the aggregationProviders holder; the map is built after the
      // wrapper is assigned, so initAggregationProviderMap does not loop back into this load.
      oAggregationProviders = new OwnedEntityCollectionC(this, (Collection) aggregationProviders.getValue(), false);
      aggregationProviderMap = initAggregationProviderMap();
    }
  }

  private Map<Integer, Organization> initAggregationProviderMap() {
  	Map<Integer, Organization> tempAggregationProviderMap = new HashMap<Integer, Organization>();
    try {
      // Exceptions are logged, and the partially filled map is returned.
      Iterator aggregationProviderIterator = getAggregationProviders().iterator();
      while (aggregationProviderIterator.hasNext()) {
        Organization aggregationProvider = (Organization) aggregationProviderIterator.next();
        tempAggregationProviderMap.put(aggregationProvider.getIndex(), aggregationProvider);
      }
    } catch (Exception e) {
      log.error("Error getting aggregation providers", e);
    }
    return tempAggregationProviderMap;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#containsAggregationProvider(com.galtaren.user.Organization)
   */
  @Override
public boolean containsAggregationProvider(Organization org) {
    if ( org == null ) {
      return false;
    }
    getAggregationProviders();
    Map<Integer, Organization> tempAggregationProviderMap = aggregationProviderMap;
    if ( tempAggregationProviderMap == null ) {
    	tempAggregationProviderMap = initAggregationProviderMap();
    }
    // Uses the same index-only comparison as containsExecutionProvider.
    return tempAggregationProviderMap.get(org.getIndex()) != null;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setAggregationProviders(java.util.Collection)
   */
  @Override
public void setAggregationProviders(Collection<Organization> aggregationProviders) {
    getAggregationProviders().clear();
    if (aggregationProviders != null) {
      getAggregationProviders().addAll(aggregationProviders);
    }
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setOrganization(com.galtaren.user.Organization)
   */
  @Override
public void setOrganization(Organization organization) {
    // Writes both the base-class owner and the local holder so that getOwner and getOrganization
    // agree. Because getOrganization casts, calling it after setOwner with a non-Organization
    // entity throws ClassCastException.
    super.setOwner(organization);
    owner.setValue(organization);
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getOrganization()
   */
  @Override
public Organization getOrganization () {
    return (Organization) owner.getValue();
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getOwner()
   */
  @Override
public Entity getOwner() {
    return (Entity) owner.getValue();
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setOwner(com.galtaren.persistence.Entity)
   */
  @Override
public void setOwner(Entity owner) {
    super.setOwner(owner);
    this.owner.setValue(owner);
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#getParent()
   */
  @Override
public LiquidityProvision getParent() {
    // The null check on the holder covers a holder field that was never assigned; the constructor
    // always assigns one.
    return parent != null ? (LiquidityProvision)parent.getValue() : null;
  }

  /* (non-Javadoc)
   * @see LiquidityProvision#setParent(LiquidityProvision)
   */
  @Override
public void setParent(LiquidityProvision parentLiquidityProvision) {
    // Passing null makes this a top-level provision, so getCurrencyPairGroup switches to computing
    // the group dynamically.
    parent.setValue(parentLiquidityProvision);
  }

  /**
   * Scans the maker's relationships in iteration order and uses the first one classified
   * "LP_to_FI" whose related organization is the taker. Its one-click group is returned. If that
   * relationship has no group, the maker's provider function group is used instead. With no
   * matching relationship the result is null, and the function fallback is not tried.
   */
  private CurrencyPairGroup getCurrencyPairGroup(Organization maker, Organization taker) {
    CurrencyPairGroup cPairGrp = null;
    Collection<OrganizationRelationship> organizationRelationships = maker.getOrganizationRelationships();
    OrganizationRelationship orgnReln = null;
    if ( organizationRelationships != null && organizationRelationships.size() > 0 ) {
      for ( OrganizationRelationship organizationRelationship : organizationRelationships ) {
        if ( organizationRelationship.getClassification().getShortName().equals("LP_to_FI")
            && organizationRelationship.getRelatedOrganization().isSameAs(taker) ) {
          orgnReln = organizationRelationship;
          break;
        }
      }
    }
    if ( orgnReln != null ) {
      cPairGrp = orgnReln.getOneClickCurrencyPairGroup();
      if ( cPairGrp == null ) {
        ProviderOrgFunction providerOrgFunctionC = maker.getProviderOrgFunction();
        if  (providerOrgFunctionC != null ) {
          cPairGrp = providerOrgFunctionC.getOneClickCurrencyPairGroup();
        }
      } 
    }
    return cPairGrp;
  }
}
