package com.galtaren.provider;

import com.galtaren.broker.model.CutoffTimingHolder;
import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.TradeChannelSupport;
import com.galtaren.finance.dealing.priceProvision.SpreadGroup;
import com.galtaren.user.OrganizationFunction;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The functional for the provider organization.
 *
 */
public interface ProviderOrgFunction extends OrganizationFunction, CutoffTimingHolder {
    /** Fucnction name for the provider organization function */
    String ORG_FUNC_NAME            = "PROVIDER";

    /** Fucnction name for the broker organization function */
    String BROKER_FUNC_NAME         = "BROKER";

    /** One click currency pair config key */
    String ONE_CLICK_CCY_PAIR_KEY   = "DirectFX_OneClickCurrencyPair";

    /** Enabled for ESP and RFS streams */
    int PROVIDER_STATUS_ACTIVE      = 0;
    /** Disabled for ESP and RFS streams */
    int PROVIDER_STATUS_INACTIVE    = 1;
    /** Stale for ESP and RFS streams */
    int PROVIDER_STATUS_STALE       = 2;

    /** Constant reper best quote strategy: Same quote */
    int SAME_QUOTE                  = 0;

    /** Constant reper best quote strategy: New quote with the same price */
    int NEW_QUOTE_SAME_PRICE        = 1;

    /** Constant reper best quote strategy: New quote with the better price */
    int NEW_QUOTE_BETTER_PRICE      = 2;

    CurrencyPairGroup getOneClickCurrencyPairGroup();

    void setOneClickCurrencyPairGroup(CurrencyPairGroup ccyPairGroup);

    /**
     * Returns one of the PROVIDER_STATUS_* codes; implementations start at
     * PROVIDER_STATUS_INACTIVE.
     */
    int getProviderStatus();

    void setProviderStatus(int providerStatus);

    /**
     * The three status checks are mutually exclusive; a status outside 0..2 makes all of them
     * false.
     */
    boolean isProviderActive();

    boolean isProviderInactive();

    boolean isProviderStale();

    /**
     * RFS and ESP flags come from the trade channel support, not from the provider status.
     */
    boolean isRFSEnabled();

    boolean isESPEnabled();

    /**
     * Returns one of SAME_QUOTE, NEW_QUOTE_SAME_PRICE or NEW_QUOTE_BETTER_PRICE; the setter
     * accepts any int.
     */
    int getBestQuoteStrategy();

    void setBestQuoteStrategy(int strategy);

    TradeChannelSupport getTradeChannelSupport();

    void setTradeChannelSupport(TradeChannelSupport support);

    CurrencyPairGroup getRFSCurrencyPairGroup();

    void setRFSCurrencyPairGroup(CurrencyPairGroup ccyPairGroup);

    void setStreamSchedule(Set<StreamSchedule> schedules);

    Set<StreamSchedule> getStreamSchedules();

    void setStreamSchedulesEnabled(boolean enabled);

    public boolean isStreamSchedulesEnabled();

    /**
     * Returned raw collection holds TODCutoffTiming entries owned by this function.
     */
    Collection getTODCutoffTimings();

    void setTODCutoffTimings(Set<TODCutoffTiming> todTimings);

    /**
     * True when at least one TOD cutoff timing is configured.
     */
    public boolean isTODCutoffTimingEnabled();

    String getTodTimeZone();

    void setTodTimeZone(String todTimeZone);

    /**
     * Gets the spread group collection for the provider.
     *
     * @return the SpreadGroup collection.
     */
     Collection<SpreadGroup> getSpreadGroups();

    /**
     * Sets the spread groups.
     *
     * @param spreadGroups the SpreadGroup objects to set
     */
    void setSpreadGroups(List<SpreadGroup> spreadGroups);

    /**
     * Gets the SpreadGroup specified by the shortName.
     *
     * @param shortName the name of the spread group
     * @return the corresponding spread group
     */
     SpreadGroup getSpreadGroup( String shortName);

}
