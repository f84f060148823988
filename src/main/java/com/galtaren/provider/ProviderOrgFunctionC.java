/*
 * Groups the settings of an organization's provider role: the one-click and RFS currency pair
 * groups, stream schedules, time-of-day cutoff timings and spread groups, plus a runtime status
 * and a best-quote strategy. The persisted references sit in EclipseLink value holders, so each
 * getter reads through its holder and each setter writes into it. TOD timings and spread groups
 * are handed out wrapped in an OwnedEntityCollectionC owned by this function. Each wrapper is
 * built on first read and cached until the matching setter or resetTransients drops it, so the
 * next read wraps the current holder contents.
 */
package com.galtaren.provider;

import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.finance.dealing.priceProvision.SpreadGroup;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationFunctionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Provides the ProviderOrgFunction implementation.  Supplies two {@link com.galtaren.finance.currency.CurrencyPairGroup}
 * instances :
 * <ul>
 *      <li>OneClickCurrencyPairGroup</li>
  *      <li>RFSCurrencyPairGroup</li>
 * </ul>
 *
 */
public class ProviderOrgFunctionC extends OrganizationFunctionC implements ProviderOrgFunction{
    /**
     * Starts as an empty holder, so getOneClickCurrencyPairGroup returns null until a group is
     * set.
     */
    private ValueHolderInterface oneClickCcyPairGroup;
    private ValueHolderInterface rfsCcyPairGroup;
    private TradeChannelSupport tradeChannelSupport;
    /**
     * The constructor seeds this holder with an empty TreeSet, so the getter returns an empty set
     * rather than null until a set is assigned.
     */
    private ValueHolderInterface streamSchedules;
    private ValueHolderInterface todTimings;
    private ValueHolderInterface spreadGroups;
    /**
     * Only records the flag; the schedules set is kept and returned whatever its value.
     */
    private boolean streamsEnabled;
    /**
     * Lazily built wrapper around the todTimings holder value; null means it must be rebuilt on
     * next read.
     */
    private transient OwnedEntityCollectionC oTodCutoffTimings;
    private transient OwnedEntityCollectionC oSpreadGroups;
    private String todTimeZone;
    /**
     * Transient, so it is not part of the persisted state, and it starts as inactive.
     */
    private transient int providerStatus                = PROVIDER_STATUS_INACTIVE;
    /**
     * Holds one of SAME_QUOTE, NEW_QUOTE_SAME_PRICE or NEW_QUOTE_BETTER_PRICE; the setter accepts
     * any int.
     */
    private int bestQuoteStrategy                       = NEW_QUOTE_SAME_PRICE;

    /**
     * The default constructor.
     */
    public ProviderOrgFunctionC() {
        // The super call names the function PROVIDER before the holders are set up.
        super(ORG_FUNC_NAME);

        oneClickCcyPairGroup = new ValueHolder();
        rfsCcyPairGroup = new ValueHolder();
        providerStatus = PROVIDER_STATUS_INACTIVE;
        // Both TOD and schedule holders start with sorted empty sets, and spread groups with an
        // empty list, so the collection getters and isTODCutoffTimingEnabled work on a fresh
        // instance.
        streamSchedules = new ValueHolder(new TreeSet());
        todTimings = new ValueHolder(new TreeSet());
        spreadGroups = new ValueHolder(new ArrayList());
        oTodCutoffTimings = null;
        oSpreadGroups = null;
    }

    /**
     * The constructor with a provider org function name.
     *
     * @param name the org function name.
     */
    public ProviderOrgFunctionC(String name) {
        this();
        // Overwrites the PROVIDER name set by this(), so this constructor can create a function
        // with another name such as BROKER.
        this.name = name;
    }

    /**
     * Resets the transient owned entity collections.
     */
    public void resetTransients() {
        super.resetTransients();
        // Dropping both cached wrappers makes the next getter wrap whatever the holders hold then.
        oTodCutoffTimings = null;
        oSpreadGroups = null;
    }

    /**
     * {@inheritDoc}
     */
    public CurrencyPairGroup getOneClickCurrencyPairGroup() {
        return (CurrencyPairGroup)oneClickCcyPairGroup.getValue();
    }

    /**
     * {@inheritDoc}
     */
    public void setOneClickCurrencyPairGroup(CurrencyPairGroup ccyPairGroup) {
        oneClickCcyPairGroup.setValue(ccyPairGroup);
    }

    /**
     * {@inheritDoc}
     */
    public int getProviderStatus() {
        return providerStatus;
    }

    /**
     * {@inheritDoc}
     */
    public void setProviderStatus(int providerStatus) {
        this.providerStatus = providerStatus;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isProviderActive() {
        return providerStatus == PROVIDER_STATUS_ACTIVE;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isProviderInactive() {
        return providerStatus == PROVIDER_STATUS_INACTIVE;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isProviderStale() {
        return providerStatus == PROVIDER_STATUS_STALE;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isRFSEnabled() {
        // The getter creates a default support object when none is set, so this call does not meet
        // a null even after setTradeChannelSupport(null).
        return getTradeChannelSupport().isRFSSupported();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isESPEnabled() {
        return getTradeChannelSupport().isESPSupported();
    }

    /**
     * {@inheritDoc}
     */
    public int getBestQuoteStrategy() {
        return bestQuoteStrategy;
    }

    /**
     * {@inheritDoc}
     */
    public void setBestQuoteStrategy(int strategy) {
        this.bestQuoteStrategy = strategy;
    }

    /**
     * {@inheritDoc}
     */
    public TradeChannelSupport getTradeChannelSupport() {
        if(tradeChannelSupport == null){
            // Created on first read; passing null to the setter means the next read builds a fresh
            // one from DealingFactory.
            tradeChannelSupport = DealingFactory.newTradeChannelSupport();
        }
        return tradeChannelSupport;
    }

    /**
     * {@inheritDoc}
     */
    public void setTradeChannelSupport(TradeChannelSupport support) {
        tradeChannelSupport = support;
    }
    
    /**
     * {@inheritDoc}
     */
    public CurrencyPairGroup getRFSCurrencyPairGroup() {
        return (CurrencyPairGroup)rfsCcyPairGroup.getValue();
    }

    /**
     * {@inheritDoc}
     */
    public void setRFSCurrencyPairGroup(CurrencyPairGroup ccyPairGroup) {
        rfsCcyPairGroup.setValue(ccyPairGroup);
    }

    /**
     * {@inheritDoc}
     */
    public void setStreamSchedule(Set<StreamSchedule> schedules){
        // Replaces the whole set held by the holder; the stored set is the caller's object.
        streamSchedules.setValue(schedules);
    }

    /**
     * {@inheritDoc}
     */
    public Set<StreamSchedule> getStreamSchedules(){
        return (Set<StreamSchedule>)streamSchedules.getValue();
    }

    /**
     * {@inheritDoc}
     */
    public void setStreamSchedulesEnabled(boolean enabled){
        streamsEnabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isStreamSchedulesEnabled(){
        return streamsEnabled;  
    }  

    /**
     * {@inheritDoc}
     */
    public Collection getTODCutoffTimings() {
        if (oTodCutoffTimings == null) {
            // Wrapper is cached until setTODCutoffTimings or resetTransients clears it.
            oTodCutoffTimings = new OwnedEntityCollectionC(this, (Collection) todTimings.getValue());
        }
        return oTodCutoffTimings;
    }

    /**
     * {@inheritDoc}
     */
    public void setTODCutoffTimings(Set<TODCutoffTiming> todTimings) {
        this.todTimings.setValue(todTimings);
        // Clearing the cache is needed, otherwise getTODCutoffTimings would keep returning a
        // wrapper over the old set.
        oTodCutoffTimings = null;
    }

    /**
     * {@inheritDoc}
     */
    public Collection getSpreadGroups() {
        if( null == oSpreadGroups ) {
            // Same caching as TOD timings: setSpreadGroups clears an existing wrapper.
            oSpreadGroups = new OwnedEntityCollectionC( this, ( Collection ) spreadGroups.getValue() );
        }

        return oSpreadGroups;
    }

    /**
     * {@inheritDoc}
     */
    public SpreadGroup getSpreadGroup( String shortName ) {
        // Searches the owned wrapper in iteration order and returns the first group whose short
        // name matches, or null when none does; shortName must not be null because equals is
        // called on it.
        Collection<SpreadGroup> spreadGroups = getSpreadGroups();
        for( SpreadGroup spreadGroup : spreadGroups ) {
            if( shortName.equals( spreadGroup.getShortName() ) ) {
                return spreadGroup;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setSpreadGroups( List<SpreadGroup> spreadGroups ) {
        // Each group is given this function as owner before it is stored; a null or empty list
        // skips the loop and is stored as given.
        if( null != spreadGroups && spreadGroups.size() > 0 ) {
            for( SpreadGroup spreadGroup : spreadGroups ) {
                spreadGroup.setOwner( this );
            }
        }
        this.spreadGroups.setValue( spreadGroups );
        // Without this the cached wrapper would still show the previous list.
        oSpreadGroups = null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTODCutoffTimingEnabled(){
        // True when at least one timing exists; as a side effect it builds the cached wrapper if
        // absent.
        return getTODCutoffTimings().size() > 0 ;
    }

    /**
     * {@inheritDoc}
     */
    public String getTodTimeZone() {
        return todTimeZone;
    }

    /**
     * {@inheritDoc}
     */
    public void setTodTimeZone(String todTimeZone) {
        this.todTimeZone = todTimeZone;
    }

    /**
     * {@inheritDoc}
     */
    public void initTransients() {
        // After the inherited transients are set up, the one-click group, when present, rebuilds
        // its own transients; a null group is skipped.
        super.initTransients();
        CurrencyPairGroup cpg = getOneClickCurrencyPairGroup();
        if (cpg != null) {
            cpg.initTransients();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Organization getCutoffOrganization() {
        // Cutoff timings are resolved against the organization this function is attached to, as
        // returned by the inherited getOrganization.
        return getOrganization();
    }
}
