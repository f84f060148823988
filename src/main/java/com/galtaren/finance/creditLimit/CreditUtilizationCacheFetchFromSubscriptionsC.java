/*
 * Runs one of three background jobs, chosen by an event code, when executed on a pool thread.
 * FETCH reloads credit utilizations for the credit relation subscriptions, REBUILD asks the
 * utilization cache to rebuild its stale entries, and SUBSCRIBE creates a possibly delayed
 * bilateral limit subscription from the constructor arguments. The fetch walks the subscription
 * map held by the utilization cache. For each relation it builds a set of spot dates from the
 * default spot dates plus each dealing limit's currency pair, and hands them to the subscription
 * manager. Each job catches and logs its own exceptions.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXDealingLimitCollection;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CreditUtilizationCacheFetchFromSubscriptionsC implements Runnable {

    /**
     * Event codes read by run; the no-argument constructor defaults to FETCH, and any other value
     * makes run do nothing.
     */
    public static final int FETCH = 1;
    public static final int REBUILD = 2;
    public static final int SUBSCRIBE = 3;

    private Log log = LogFactory.getLog(getClass());

    private int eventCode = FETCH;
    /**
     * Read only by the SUBSCRIBE job: element 0 is the subscription info and element 1 an optional
     * Long delay in milliseconds.
     */
    private Object[] params;

    public CreditUtilizationCacheFetchFromSubscriptionsC() {
    }

    public CreditUtilizationCacheFetchFromSubscriptionsC(int anEventCode) {
        eventCode = anEventCode;
    }

    public CreditUtilizationCacheFetchFromSubscriptionsC(int anEventCode, Object[] args) {
        eventCode = anEventCode;
        params = args;
    }

    public void run() {
        switch (eventCode) {
            case FETCH:
                // Passing two nulls turns off both organization filters, so every subscription is
                // considered.
                fetchCreditUtilizations(null, null);
                break;
            case REBUILD:
                rebuildStaleCreditUtilizationCacheEntries();
                break;
            case SUBSCRIBE:
                doSyntheticSubscription();
                break;
        }
    }
    
    /**
     * Either argument may be null to match any provider or counterparty organization. When given,
     * only subscriptions whose provider legal entity and counterparty belong to those
     * organizations are refreshed. For example, cpo set and cptyOrg null refreshes every
     * counterparty of that provider.
     */
    public void fetchCreditUtilizations(Organization cpo, Organization cptyOrg) {
        try {
            long t0 = System.currentTimeMillis();
            if (log.isDebugEnabled()) {
                log.debug("CUFS.fetchCreditUtilizations : Time invoked at " + new Date());
            }
            Map<String, CreditRelationSubscriptionInfo> subscriptionMap =
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().getCreditLimitSubscriptionMap();

            // Read once before the loop and copied into a fresh set per subscription, so dates
            // added for one relation's limits never carry over into the next.
            Collection<IdcDate> majorCcySpotDates = CreditUtilC.getDefaultSpotDates();

            for (CreditRelationSubscriptionInfo si : subscriptionMap.values()) {
                try {
                    LegalEntity cpl = si.getCreditProviderLegalEntity();
                    TradingParty cc = si.getCreditCounterparty();

                    // A subscription missing either side cannot be matched or fetched, so it is
                    // logged and skipped without stopping the pass.
                    if ((cpl == null) || (cc == null)) {
                        log.warn("CUFS.fetchCreditUtilizations : creditProviderLe or credit cpty is null. cpl=" + cpl + ",cc=" + cc);
                        continue;
                    }

                    Organization cco = cc.getLegalEntityOrganization();

                    // If filters not specified OR if matched
                    if ((cpo == null || cpo.isSameAs(cpl.getOrganization())) &&
                            (cptyOrg == null || cptyOrg.isSameAs(cco))) {
                        final FXDealingLimitCollection dlc = (FXDealingLimitCollection) si.getDealingLimitCollection();
                        // A set collapses repeats. Defaults {D1} plus limits whose pairs settle on
                        // D1 and D2 give {D1, D2}, so each date is passed once.
                        Set<IdcDate> spotDates = new HashSet<IdcDate>();
                        if (majorCcySpotDates != null) {
                            spotDates.addAll(majorCcySpotDates);
                        }
                        if (dlc != null && dlc.getDealingLimits() != null) {
                            Collection<DealingLimit> dealingLimits = dlc.getDealingLimits();
                            for (DealingLimit dl : dealingLimits) {
                                // The cast expects every limit in the collection to be an
                                // FXDealingLimit; any other type throws ClassCastException, which
                                // the per-subscription catch handles.
                                FXDealingLimit fxDl = (FXDealingLimit) dl;
                                IdcDate spotDate = CreditUtilC.getSpotDate(fxDl.getBaseCurrency(), fxDl.getVariableCurrency());
                                // spotDate can be null for some currencies
                                if (spotDate != null) {
                                    spotDates.add(spotDate);
                                }
                            }
                        }
                        // Read for each matching subscription, so a configuration change can take
                        // effect partway through a pass.
                        final boolean customerOrgsFetchEnabled = CreditConfigurationFactory.
                                getCreditConfigurationMBean().isCustomerOrgsCreditUtilizationFetchEnabled();

                        CreditLimitSubscriptionManagerC.getInstance().addCreditUtilizationsForAllLEs(
                                cpl.getOrganization(), cco, spotDates,
                                false,
                                customerOrgsFetchEnabled,
                                4);
                    }
                } catch (Exception e) {
                    // Per-subscription catch: one failing relation is logged with its subscription
                    // info, and the loop continues with the rest.
                    log.warn("CUFS.fetchCreditUtilizations : Exception fetching CU's. key=" + si, e);
                }
            }
            // Log message
            String msg = (cpo != null) ? (" cpo=" + cpo + ",cco=" + cptyOrg) : "";
            log.info(new StringBuilder(200).append("CUFS.fetchCreditUtilizations : Fetch of credit utilizations took ms=").
                    append(System.currentTimeMillis() - t0).append(msg).toString());
        } catch (Exception e) {
            log.warn("CUFS.fetchCreditUtilizations : Exception while fetching credit utilizations", e);
        }
    }

    public void rebuildStaleCreditUtilizationCacheEntries() {
        try {
            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().rebuildAllStaleEntries();
        } catch (Exception e) {
            // Eat it
            log.warn("CUFS.rebuildStaleCreditUtilizationCacheEntries : rebuild all stale entries", e);
        }
    }

    private void doSyntheticSubscription() {
        try {
            // Needs at least two elements; with fewer, nothing happens and nothing is logged.
            if ((params != null) && (params.length > 1)) {
                Object param1 = params[0];
                Object param2 = params[1];
                // The delay is optional: a second element that is not a Long skips the sleep, but
                // the subscription still goes ahead. The sleep holds the pool thread for the whole
                // delay.
                if (param2 instanceof Long) {
                    long delay = (Long) param2;
                    Thread.sleep(delay);
                }
                if (param1 instanceof CreditDealingLimitSubscriptionInfo) {
                    CreditDealingLimitSubscriptionInfo subscriptionInfo = (CreditDealingLimitSubscriptionInfo) params[0];
                    LegalEntity le1 = subscriptionInfo.getLe1();
                    LegalEntity le2 = subscriptionInfo.getLe2();
                    // If either legal entity is null, the request is dropped without a log
                    // message.
                    if ((le1 != null) && (le2 != null)) {
                        // The subscription is made for the EUR/USD pair whatever the legal
                        // entities are.
                        CreditUtilizationManagerC.getInstance().subscribeBilateralCreditLimitUpdate(le1, le2,
                                CurrencyFactory.getCurrency("EUR"), CurrencyFactory.getCurrency("USD"));
                        log.info(new StringBuilder(200).
                                append("CUFS.doSyntheticSubscription : Added subscription for le1=").append(le1).
                                append(",le2=").append(le2).toString());
                    }
                }
            }
        } catch (Exception e) {
            // Eat it
            log.warn("CUFS.doSyntheticSubscription : Exception while subscribing with params=" + params, e);
        }
    }

}
