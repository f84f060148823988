package com.galtaren.finance.creditLimit.functor;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditUtilizationCacheFetchFromSubscriptionsC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.HashMap;

/**
 * This class handles the notification when credit is enabled or disabled
 * for a credit provider organization, optionally restricted to a credit
 * counterparty organization.
 * <p><b>Functionality</b><br/>
 * The following sequence of actions are taken:
 * <ul>
 * <li>Ignore handling if configuration property
 * {@code creditRemoteNotificationProcessingEnabled} disables handling.</li>
 * <li>Reset the credit enabled state in the cache for the provider
 * organization and/or the trading parties of the counterparty
 * organization.</li>
 * <li>Update the aggregate credit utilization cache entry of the
 * provider.</li>
 * <li>Fetch the credit utilizations for the provider/counterparty
 * organization pair.</li>
 * </ul>
 * </p>
 * 
 * @see CreditUtilizationCacheResetNotificationFunctorC
 */
public class CreditEnableNotificationFunctorC extends
        CreditRemoteNotificationFunctorC {

    /* This method resets contents of the credit utilization cache. It is used when
     * credits are enabled or disabled.
     * <ul>
     * <li>
     * Without a counterparty organization, it resets the credit enabled state
     * of the provider organization. </li>
     * <li>
     * With a counterparty organization, it resets the credit enabled state of
     * each trading party the provider has for that organization's legal
     * entities.</li>
     * </ul>
     * (non-Javadoc)
     * @see com.galtaren.session.RemoteTransactionNotification#onCommit(java.util.HashMap)
     */
    @SuppressWarnings("unchecked")
    public void onCommit(HashMap props) {
        // Skip processing if the property is set to false
        if (!creditAdminConfig.isCreditRemoteNotificationProcessingEnabled())
            return;

        // Declared outside the try so the catch block can name the provider in its log message.
        Organization creditProviderOrg = null;
        Organization creditCptyOrg = null;
        log
                .info("CENF.onCommit : Resetting credit utilizations cache on credit enable/disable. props="
                        + props);
        try {
            String eventName = (String) props
                    .get("event");
            String creditProviderOrgGuid = (String) props
                    .get("CreditProviderOrganization");
            if (creditProviderOrgGuid != null) {
                // The same entity reference is reused for the counterparty organization lookup by
                // changing only the GUID; the class name stays Organization.
                EntityReference ef = MessageFactory.newEntityReference();
                ef.setClassName(Organization.class.getName());
                ef.setGuid(creditProviderOrgGuid);
                creditProviderOrg = (Organization) ef.getEntity();
                String creditCptyOrgGuid = (String) props
                        .get("CreditCounterpartyOrganization");
                if (creditCptyOrgGuid != null) {
                    ef.setGuid(creditCptyOrgGuid);
                    creditCptyOrg = (Organization) ef.getEntity();
                }
                if (log.isDebugEnabled()) {
                    log
                            .debug("CENF.onCommit : Reset cache for creditProviderOrg="
                                    + creditProviderOrg
                                    + ",creditCptyOrg="
                                    + creditCptyOrg);
                }

                // A provider GUID that resolves to no entity is logged below and nothing else is
                // done.
                if (creditProviderOrg != null) {
                    // Reset the trading parties data in cache
                    if (creditCptyOrg != null) {
                        // Each legal entity of the counterparty organization may map to its own
                        // trading party under this provider; legal entities with no trading party
                        // for the provider are skipped.
                        Collection<LegalEntity> leCol = creditCptyOrg
                                .getLegalEntities();
                        for (LegalEntity le : leCol) {
                            // Get trading party from legal entity
                            TradingParty tp = le
                                    .getTradingParty(creditProviderOrg);
                            if (tp != null)
                                CreditUtilizationManagerC
                                        .getInstance()
                                        .getCreditUtilizationCache()
                                        .resetCreditEnabled(creditProviderOrg,
                                                tp);
                        }
                    } else
                        CreditUtilizationManagerC.getInstance()
                                .getCreditUtilizationCache().resetCreditEnabled(
                                        creditProviderOrg, null);

                    // The aggregate entry is refreshed after the credit enabled state is reset,
                    // whether or not a counterparty organization was given.
                    CreditUtilizationManagerC.getInstance()
                            .updateAggregateCreditUtililzationCacheEntry(
                                    creditProviderOrg, eventName);

                    // Fetch the credit utilizations for the provider/counterparty
                    // organization pair.
                    CreditUtilizationCacheFetchFromSubscriptionsC cufs = new CreditUtilizationCacheFetchFromSubscriptionsC();
                    // A null counterparty organization is passed through when only the provider
                    // was named.
                    cufs.fetchCreditUtilizations(creditProviderOrg,
                            creditCptyOrg);
                } else
                    log.warn("CENF.onCommit : Null credit provider org. props="
                            + props + ",guid=" + creditProviderOrgGuid);
            } else
                log.warn("CENF.onCommit : Null credit provider property. props="
                        + props);
        } catch (Exception e) {
            // Errors are logged as warnings and swallowed, so a failure part way through leaves
            // the cache partly reset.
            log.warn(
                    "CENF.onCommit : Error resetting the cache for org="
                            + creditProviderOrg, e);
        }
    }
}
