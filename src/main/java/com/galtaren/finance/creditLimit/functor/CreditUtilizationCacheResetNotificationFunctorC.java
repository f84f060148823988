/*
 * Rebuilds the credit utilization cache after a committed credit settings change, driven by GUIDs
 * and an event name taken from the notification properties. onCommit resolves the provider,
 * counterparty organization and trading party, and rebuilds utilizations at the narrowest scope
 * given. Then, for a fixed set of events, it updates the provider's aggregate entry, drops
 * non-aggregate entries and resets counterparty rules at that same scope. It ends by fetching
 * utilizations for the provider/counterparty organization pair and resetting all dealing limit
 * subscriptions. Nothing runs when remote notification processing is disabled in the shared
 * configuration.
 */
package com.galtaren.finance.creditLimit.functor;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationCacheFetchFromSubscriptionsC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class handles the notification when credit settings change within the
 * application.
 * <p><b>Functionality</b><br/>
 * The following sequence of actions are taken:
 * <ul>
 * <li>Ignore handling if configuration property
 * {@code creditRemoteNotificationProcessingEnabled} disables handling.</li>
 * <li>Rebuild the credit utilizations for the provider and the trading party,
 * counterparty organization(s) or the whole provider organization.</li>
 * <li>For selected events, update the aggregate cache entry, remove
 * non-aggregate utilizations and reset the counterparty rules.</li>
 * <li>Fetch the credit utilizations for the provider/counterparty
 * organization pair.</li>
 * <li>Reset all credit dealing limit subscriptions.</li>
 * </ul>
 * </p>
 * 
 * @see CreditEnableNotificationFunctorC
 */
public class CreditUtilizationCacheResetNotificationFunctorC extends
        CreditRemoteNotificationFunctorC {

        /**
         * Reads the properties event, CreditProviderOrganization, CreditCounterpartyOrganization,
         * CreditCounterparty, CreditCptyOrgs, OldValue and NewValue. All work sits inside one try,
         * so an exception from any lookup or cache call skips every later step and is only logged.
         */
        @SuppressWarnings("unchecked")
        public void onCommit(HashMap props) {
            // Skip processing if the property is set to false
            if (!creditAdminConfig.isCreditRemoteNotificationProcessingEnabled())
                return;

            // Start time for the "took ms" value in the closing info log.
            long t0 = System.currentTimeMillis();
            // Declared before the try so that the closing log and the catch block can report them;
            // each stays null when its GUID is absent or does not resolve.
            Organization creditProviderOrg = null;
            Organization creditCptyOrg = null;
            TradingParty creditCpty = null;
            log.info("CURF.onCommit : Begin updating credit utilizations cache. props=" + props);
            try {
                // May be null. A null event skips the event-specific maintenance but still
                // rebuilds, fetches and resets subscriptions.
                String eventName = (String) props.get("event");
                String creditProviderOrgGuid =
                        (String) props.get("CreditProviderOrganization");
                if (creditProviderOrgGuid != null) {
                    // One reference object serves all lookups. Its class name stays Organization
                    // for the counterparty organization and is switched to TradingParty only just
                    // before the trading party lookup, so the organization lookups must come
                    // first.
                    EntityReference ef = MessageFactory.newEntityReference();
                    ef.setClassName(Organization.class.getName());
                    ef.setGuid(creditProviderOrgGuid);
                    creditProviderOrg = (Organization) ef.getEntity();
                    String creditCptyOrgGuid =
                            (String) props.get("CreditCounterpartyOrganization");
                    if (creditCptyOrgGuid != null) {
                        ef.setGuid(creditCptyOrgGuid);
                        creditCptyOrg = (Organization) ef.getEntity();
                    }
                    String creditCptyGuid =
                            (String) props.get("CreditCounterparty");
                    if (creditCptyGuid != null) {
                        // After this the reference no longer resolves organizations.
                        ef.setClassName(TradingParty.class.getName());
                        ef.setGuid(creditCptyGuid);
                        creditCpty = (TradingParty) ef.getEntity();
                    }
                    // Comma-separated counterparty organization GUIDs, used only when neither a
                    // trading party nor a single counterparty organization was given.
                    String creditCptyGuids = (String) props
                            .get("CreditCptyOrgs");
                    // Stays null unless the CreditCptyOrgs branch runs; later steps treat null as
                    // meaning that branch was not taken.
                    Collection<Organization> cptyOrgs = null;

                    if (log.isDebugEnabled()) {
                        log.debug("CURF.onCommit : Reset cache for creditProviderOrg="
                                + creditProviderOrg + ",creditCptyOrg=" + creditCptyOrg
                                + ",creditCpty=" + creditCpty);
                    }
                    // Rebuild scope precedence: trading party, then single counterparty
                    // organization, then the CreditCptyOrgs list, then the whole provider.
                    if (creditProviderOrg != null) {
                        if (creditCpty != null) {
                            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                                    .rebuildTradingPartyCreditUtilizations(creditProviderOrg,
                                            creditCpty, eventName);
                        } else if (creditCptyOrg != null) {
                            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                                    .rebuildCounterpartyOrganizationCreditUtilizations(
                                            creditProviderOrg, creditCptyOrg, eventName);
                        } else if (creditCptyGuids != null) {
                            // Collects only the organizations that resolved, so the removal and
                            // rule reset steps below act on exactly the organizations that were
                            // rebuilt.
                            cptyOrgs = new HashSet<Organization>();
                            // Split on commas without trimming. For example, "g1,g2" gives two
                            // lookups, and a GUID with spaces around it is looked up with those
                            // spaces.
                            String[] guids = creditCptyGuids.split(",");
                            for (String cptyOrgGuid : guids) {
                                Organization org = (Organization) ReferenceDataCacheC.getInstance()
                                        .getEntityByGuid(cptyOrgGuid, OrganizationC.class);
                                // Unresolved GUIDs are skipped without a log message.
                                if (org != null) {
                                    CreditUtilizationManagerC.getInstance()
                                            .getCreditUtilizationCache()
                                            .rebuildCounterpartyOrganizationCreditUtilizations(
                                                    creditProviderOrg, org, eventName);
                                    cptyOrgs.add(org);
                                }
                            }
                        } else {
                            CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                                    .rebuildProviderOrganizationCreditUtilizations(creditProviderOrg,
                                            eventName);
                        }

                        // Event specific cache maintenance.
                        if (eventName != null) {
                            // Set only for a calculator change to or from NONE, and it lets that
                            // event also drop non-aggregate entries.
                            boolean removeNonAggCacheEntriesOnMethodologyChange = false;
                            // Trace: OldValue "NONE" with any NewValue sets the flag. If neither
                            // value is "NONE", the flag stays false and the calculator event only
                            // updates the aggregate entry and resets rules.
                            if (CreditMessageEvent.SETCREDITUTILIZATIONCALCULATOR.getName().equals(
                                    eventName)) {
                                // A change from or to "NONE" also drops the non-aggregate entries
                                String oldVal =
                                        (String) props.get("OldValue");
                                String newVal =
                                        (String) props.get("NewValue");
                                if ((oldVal != null && "NONE".equals(oldVal))
                                        || (newVal != null && "NONE"
                                                .equals(newVal)))
                                    removeNonAggCacheEntriesOnMethodologyChange = true;
                            }

                            // True for setting or removing a credit relationship and for a
                            // calculator change. These events update the aggregate entry and reset
                            // rules, but remove non-aggregate entries only when the flag above is
                            // set.
                            boolean updateAggregateCacheEntryOnly =
                                    CreditMessageEvent.SETCREDITRELATIONSHIP.getName().equals(
                                            eventName)
                                            || CreditMessageEvent.REMOVECREDITRELATIONSHIP.getName()
                                                    .equals(eventName)
                                            || CreditMessageEvent.SETCREDITUTILIZATIONCALCULATOR
                                                    .getName().equals(eventName);

                            // Any event name not listed here skips the aggregate update, removal
                            // and rule reset, but still reaches the fetch and subscription reset
                            // below.
                            if (CreditMessageEvent.SETORGEXPOSURE.getName().equals(eventName)
                                    || CreditMessageEvent.SETCOUNTERPARTYEXPOSURE.getName().equals(
                                            eventName)
                                    || CreditMessageEvent.ACTIVATECREDIT.getName().equals(eventName)
                                    || CreditMessageEvent.INACTIVATECREDIT.getName().equals(
                                            eventName)
                                    || CreditMessageEvent.REINITIALIZECREDITPROVIDER
                                            .getName().equals(eventName)
                                    || CreditMessageEvent.REINITIALIZECREDITCOUNTERPARTYORG.getName().equals(eventName)
                                    || updateAggregateCacheEntryOnly){

                                // Update the aggregate entry of the credit provider.
                                CreditUtilizationManagerC.getInstance()
                                        .updateAggregateCreditUtililzationCacheEntry(
                                                creditProviderOrg, eventName);

                                // SETORGEXPOSURE and the other non-relationship events always
                                // remove; SETCREDITRELATIONSHIP and REMOVECREDITRELATIONSHIP never
                                // do; SETCREDITUTILIZATIONCALCULATOR removes only across NONE.
                                // Removal looks only at creditCptyOrg and cptyOrgs, so nothing is
                                // removed when only a trading party or only the provider was
                                // given.
                                if (!updateAggregateCacheEntryOnly
                                        || removeNonAggCacheEntriesOnMethodologyChange) {
                                    // Remove the non-aggregate credit utilizations of the
                                    // affected counterparty organizations.
                                    if (creditCptyOrg != null)
                                        CreditUtilizationManagerC
                                                .getInstance()
                                                .getCreditUtilizationCache()
                                                .removeCounterpartyOrganizationNonAggregateCreditUtilizations(
                                                        creditProviderOrg, creditCptyOrg);
                                    // cptyOrgs is non-null only when creditCptyOrg was null, so at
                                    // most one of these two removal paths runs.
                                    if (cptyOrgs != null) {
                                        for (Organization cptyOrg : cptyOrgs)
                                            CreditUtilizationManagerC
                                                    .getInstance()
                                                    .getCreditUtilizationCache()
                                                    .removeCounterpartyOrganizationNonAggregateCreditUtilizations(
                                                            creditProviderOrg, cptyOrg);
                                    }
                                }

                                if (creditProviderOrg != null) {
                                    // Rules are reset at the same scope that was rebuilt above:
                                    // trading party, single organization, listed organizations, or
                                    // the whole provider.
                                    if (creditCpty != null)
                                        CreditUtilizationManagerC
                                                .getInstance()
                                                .getCreditUtilizationCache()
                                                .resetCreditCounterpartyCptyRules(creditProviderOrg,
                                                        creditCpty);
                                    else if (creditCptyOrg != null)
                                        CreditUtilizationManagerC
                                                .getInstance()
                                                .getCreditUtilizationCache()
                                                .resetCreditCounterpartyOrgCptyRules(
                                                        creditProviderOrg, creditCptyOrg);
                                    else if (cptyOrgs != null) {
                                        // If every listed GUID failed to resolve, the set is empty
                                        // and no rules are reset here; the provider-wide reset
                                        // below is not used in that case either.
                                        for (Organization cptyOrg : cptyOrgs)
                                            CreditUtilizationManagerC
                                                    .getInstance()
                                                    .getCreditUtilizationCache()
                                                    .resetCreditCounterpartyOrgCptyRules(
                                                            creditProviderOrg, cptyOrg);
                                    } else
                                        CreditUtilizationManagerC.getInstance()
                                                .getCreditUtilizationCache()
                                                .resetCreditProviderCptyRules(creditProviderOrg);
                                }
                            }
                        }

                        // Fetch the credit utilizations for the provider/counterparty
                        // organization pair.
                        CreditUtilizationCacheFetchFromSubscriptionsC cufs =
                                new CreditUtilizationCacheFetchFromSubscriptionsC();
                        // creditCptyOrg is null in both the listed-organization and the
                        // whole-provider cases, so the fetch then gets only the provider; the
                        // listed organizations are not passed.
                        cufs.fetchCreditUtilizations(creditProviderOrg, creditCptyOrg);

                        // Reset all credit dealing limit subscriptions.
                        CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                                .resetAllCreditDealingLimitSubscriptions();
                    } else
                        log.warn("CURF.onCommit : Null credit provider org. props=" + props
                                + ",guid=" + creditProviderOrgGuid);
                } else
                    log.warn("CURF.onCommit : Null credit provider property. props=" + props);
                // Written after both the normal path and the missing-provider paths, but not after
                // an exception. The "took ms" value is the milliseconds elapsed since t0.
                log.info(new StringBuilder(200).append(
                        "CURF.onCommit : Finished updating credit utilizations cache. props=")
                        .append(props).append(",provider=").append(creditProviderOrg).append(
                                ",cptyOrg=").append(creditCptyOrg).append(",tp=").append(creditCpty)
                        .append(",event=").append(eventName).append(" took ms=").append(
                                System.currentTimeMillis() - t0).toString());
            } catch (Exception e) {
                // Logged as a warning and not rethrown. Cache steps that finished before the
                // failing call are not undone.
                log.warn(
                        "CURF.onCommit : Error resetting the cache for org=" + creditProviderOrg, e);
            }

        }
}
