/*
 * Applies a committed remote notification about credit exemptions to the credit utilization cache.
 * onCommit reads GUIDs from the property map, resolves them through the reference data cache and
 * picks the narrowest exemption update: trading party over counterparty organization over the
 * provider alone. A currency pair group GUID, when present, is handled separately from the
 * provider keys, so one notification can carry both kinds of change. Any exception raised while
 * handling is logged here rather than thrown to the caller.
 */
package com.galtaren.finance.creditLimit.functor;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.util.HashMap;

/**
 * This class handles remote notifications about changes to the credit
 * exemption lists of credit providers, their counterparty organizations,
 * trading parties and currency pair groups.
 * 
 * @see CreditUtilizationCacheResetNotificationFunctorC
 */
public class CreditCurrencyPairGroupNotificationFunctorC extends
        CreditRemoteNotificationFunctorC {
    /**
     * Declaring this private field hides the inherited log, so messages from this class go to a
     * logger named for this class rather than the shared credit admin logger.
     */
    private Log log = LogFactory.getLog(getClass());

   
    /* Updates the credit exemption lists held in the credit utilization cache
     * for the provider, counterparty organization, trading party and/or
     * currency pair group named in the notification properties.
     * (non-Javadoc)
     * @see com.galtaren.session.RemoteTransactionNotification#onCommit(java.util.HashMap)
     */
    public void onCommit(HashMap props) {
        // Start time for the timeTaken value in the closing info log.
        long t0 = System.currentTimeMillis();
        // cco and cc stay null unless their GUIDs are present, and a null value narrows which
        // exemption list is updated below.
        Organization cco = null;
        TradingParty cc = null;
        try {
            String creditProviderOrgGuid = (String) props
                    .get("CreditProviderOrganization");
            // Without a provider GUID all organization and trading party updates are skipped, but
            // the currency pair group step below still runs.
            if (creditProviderOrgGuid != null) {

                // get the credit provided org on whose account we are
                // incorporating the exemption.
                Organization cpo = (Organization) ReferenceDataCacheC
                        .getInstance().getEntityByGuid(creditProviderOrgGuid,
                                Organization.class);

                String creditCptyOrgGuid = (String) props
                        .get("CreditCounterpartyOrganization");
                if (creditCptyOrgGuid != null)
                    cco = (Organization) ReferenceDataCacheC.getInstance()
                            .getEntityByGuid(creditCptyOrgGuid,
                                    OrganizationC.class);

                String creditCptyGuid = (String) props
                        .get("CreditCounterparty");
                if (creditCptyGuid != null)
                    cc = (TradingParty) ReferenceDataCacheC.getInstance()
                            .getEntityByGuid(creditCptyGuid, TradingParty.class);

                if (log.isDebugEnabled())
                    log.debug("CPNF.onCommit : updating cache for cpo=" + cpo
                            + ",cco=" + cco + ",cc=" + cc);

                // If the provider does not resolve, nothing is updated and no warning is logged.
                // Otherwise, for example, props holding both CreditCounterparty and
                // CreditCounterpartyOrganization update only the trading party list.
                if (cpo != null) {
                    if(cc != null)//update tp
                        CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                                .updateTradingPartyCreditExemptionList(cpo, cc);
                    else if (cco != null) // update cpoCptyOrg exemption
                        CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                                .updateCounterpartyOrganizationCreditExemptionList(
                                        cpo, cco);
                    else
                        // just use the provider exemption
                        CreditUtilizationManagerC.getInstance().getCreditUtilizationCache()
                                .updateProviderOrganizationCreditExemptionList(
                                        cpo);
                }
            }
            
            // Read whether or not a provider GUID was given.
            String cpgGuid = (String) props
                    .get("ccyPairGrpGUID");
            if(cpgGuid != null){
                CurrencyPairGroup cpg = (CurrencyPairGroup)ReferenceDataCacheC
                    .getInstance().getEntityByGuid(cpgGuid,
                            CurrencyPairGroup.class);
                // An unknown group GUID only logs a warning, so the success message below is still
                // written.
                if (cpg != null)
                    CreditUtilizationManagerC.getInstance().getCreditUtilizationCache().
                        updateCreditExemptionList(cpg);
                else
                    log.warn("CPNF.onCommit : No currency pair group found with GUID="+
                            cpgGuid);
            }

            // Written even when props held none of the expected keys; timeTaken is the
            // milliseconds elapsed since t0.
            log
                    .info(new StringBuilder(200)
                            .append(
                                    "CPNF.onCommit : updated the cache for credit exemption list")
                            .append(". props=").append(props).append(
                                    ",timeTaken=").append(
                                    System.currentTimeMillis() - t0).toString());
        } catch (Exception e) {
            // Exceptions are logged with the props and not rethrown. A failure in one lookup skips
            // the remaining updates for this notification, and updates already made are kept.
            log
                    .error(
                            "CPNF.onCommit : Exception while handling the admin notification on exempted currency pair. props="
                                    + props, e);
        }
    }
}
