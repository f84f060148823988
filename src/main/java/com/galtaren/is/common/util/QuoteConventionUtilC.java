/*
 * Resolves FX rate conventions and keeps two static caches: conventions by short name, and one
 * convention per organization. For an organization it counts the related LPs, then picks either
 * the broker org (more than one LP) or the single LP. It takes the convention from the currency
 * pair group of that org's LP-to-FI relationship, or falls back to the system default named by the
 * MBean. Each per-organization entry records the short name of the org the convention came from.
 * The change handlers scan that name or the convention name to choose which organizations to evict
 * and recompute.
 */
package com.galtaren.is.common.util;

import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.is.common.mbean.QuoteConventionMBean;
import com.galtaren.is.common.mbean.QuoteConventionMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationRelationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * singleton implementation to get the quote convention at organization level. The convention found for an
 * organization is cached.
 */
public class QuoteConventionUtilC {

    private static Map<Organization, Map<String, FXRateConvention>> fxRateConventionForOrg = new ConcurrentHashMap<Organization, Map<String, FXRateConvention>>();
    /**
     * Holds only successful lookups, so a short name that is not found goes back to
     * ReferenceDataCacheC and logs a warning on every call.
     */
    protected static Map<String, FXRateConvention> fxRateConventionMap = new ConcurrentHashMap<String, FXRateConvention>();
    /**
     * Created eagerly when the class initializes, so getInstance never returns null.
     */
    private static QuoteConventionUtilC instance = new QuoteConventionUtilC();
    private Log log = LogFactory.getLog(QuoteConventionUtilC.class.getName());
    /**
     * The default short name is read through this bean on every use rather than copied, so a
     * changed property is seen by later lookups.
     */
    protected QuoteConventionMBean qcBean = QuoteConventionMBeanC.getInstance();

    public static QuoteConventionUtilC getInstance() {
        return instance;
    }

    private QuoteConventionUtilC() {
    }

    /**
     * Returns the default ratesConvention of the system
     *
     * @return
     */
    public FXRateConvention getDefault() {
        // Entries already in the per-organization cache keep the old default until
        // handleChangeInQuoteConvention refreshes them.
        String shortName = qcBean.getDefaultQuoteConvention();
        return getFXRateConvention(shortName);
    }

    /**
     * Returns the rates convention for the given shortName
     * <p>
     *
     * @param shortName
     * @return rates convention object
     */
    public FXRateConvention getFXRateConvention(String shortName) {
        // A null shortName makes this ConcurrentHashMap lookup throw NullPointerException.
        // Example: the first call for "X" misses, loads from ReferenceDataCacheC and stores the
        // result. The second call for "X" is served from the map.
        FXRateConvention conv = fxRateConventionMap.get(shortName);
        if (conv == null) {
            conv = (FXRateConvention)ReferenceDataCacheC.getInstance().getEntityByShortName(shortName,
                    FXRateConvention.class, null, null);
            if (conv != null) {
                fxRateConventionMap.put(shortName, conv);
            } else {
                log.warn("getFXRateConvention Convention " + shortName + " not found. ");
            }
        }
        return conv;
    }

    /**
     * This method to retun the quote convention at organization level. if it has more than 1 LP assocation (exception
     * FXinstinet) then it gives the LP of the broker.
     *
     * @param org Organization
     * @return FXRateConvention
     */
    public FXRateConvention getFXRateConvention(Organization org) {

        FXRateConvention rateConv = null;
        // A cache hit returns the single stored value without recomputing the LPs or the
        // relationship.
        if (fxRateConventionForOrg.containsKey(org)) {
            Map<String, FXRateConvention> rateConvMap = fxRateConventionForOrg.get(org);
            rateConv = rateConvMap.values().iterator().next();
            if (log.isDebugEnabled()) {
                log.debug("QuoteConventionUtilC.getFXRateConvention : FXRateConvention for the org :"
                        + org.getShortName() + " is " + rateConv.getShortName());
            }
            return rateConv;
        }

        long startTime = System.nanoTime();
        List<Organization> relatedLPList = getRelatedLPs(org);
        String orgName = "";
        // Example: an org with 3 filtered LPs and broker "B" uses the relationship with B, and "B"
        // is recorded as the source. With no broker, or a broker named "FXI" in any case, the
        // system default is used and the source stays "".
        if (relatedLPList.size() > 1) {
            Organization brokerOrg = org.getBrokerOrganization();
            if ((brokerOrg != null) && (!brokerOrg.getShortName().equalsIgnoreCase("FXI"))) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200).append("QuoteConventionUtilC.getFXRateConvention : ")
                            .append("related LPs for org ").append(org.getShortName()).append(" is ")
                            .append(relatedLPList.size()).append(" hence using Quote convention of Broker org ")
                            .append(brokerOrg.getShortName()).toString());
                }
                rateConv = getFXRateConvention(org, brokerOrg);
                orgName = brokerOrg.getShortName();
            } else {
                rateConv = getFXRateConvention(qcBean.getDefaultQuoteConvention());
                log.warn(new StringBuilder(200).append("QuoteConventionUtilC.getFXRateConvention : ")
                        .append("Broker org for the org ").append(org.getShortName()).append(" is ").append(brokerOrg)
                        .append(", hence using  Default Quote convention ").append(rateConv.getShortName()).toString());
            }
        } else if (relatedLPList.size() == 1) {
            // With exactly one LP, that LP is the source even if its relationship gives no
            // convention. With zero LPs, rateConv stays null and the default is applied below.
            rateConv = getFXRateConvention(org, relatedLPList.get(0));
            orgName = relatedLPList.iterator().next().getShortName();
        }

        // Reached when there is no LP, or when the chosen relationship had no currency pair group.
        // This warning is written only when debug logging is enabled.
        if (rateConv == null) {
            rateConv = getFXRateConvention(qcBean.getDefaultQuoteConvention());
            if (log.isDebugEnabled()) {
                log.warn(new StringBuilder(200).append("QuoteConventionUtilC.getFXRateConvention : ")
                        .append("LP Specific Rate Convention for the org ").append(org.getShortName())
                        .append(" is null, hence using  Default Quote convention ").append(rateConv.getShortName())
                        .toString());
            }
        }
        if (log.isDebugEnabled()) {

            log.debug(new StringBuilder(200).append("QuoteConventionUtilC.getFXRateConvention : ")
                    .append("time taken for finding the quote convention for org ").append(org.getShortName())
                    .append(" is ").append(System.nanoTime() - startTime).append(" nanoseconds").toString());
        }
        if (log.isDebugEnabled()) {

            log.debug(new StringBuilder(200).append("QuoteConventionUtilC.getFXRateConvention : ")
                    .append("FXRateConvention for the org :").append(org.getShortName()).append(" is ")
                    .append(rateConv.getShortName()).toString());
        }
        // Only non-null results are cached, so an organization whose convention cannot be resolved
        // is recomputed on every call.
        if (rateConv != null) {
            Map<String, FXRateConvention> rateConvMap = new ConcurrentHashMap<String, FXRateConvention>();

            // When the server MBean reports integral spaces disabled, the cached object is re-read
            // through a new persistence session. readObject keeps the original if that read fails
            // or returns null.
            if (!ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()) {
                rateConv = (FXRateConvention)readObject(rateConv);
            }

            rateConvMap.put(orgName, rateConv);
            fxRateConventionForOrg.put(org, rateConvMap);
        }

        return rateConv;
    }

    /**
     * Returns the rate convention of the currency pair group of the relationship between the org and the LP org
     * (falling back to the LP's provider function). Returns the default convention if no relationship exists.
     * <p>
     *
     * @param org
     * @param lpOrg
     * @return
     */
    public FXRateConvention getFXRateConvention(Organization org, Organization lpOrg) {
        // The relationship's one-click currency pair group is preferred, then the LP's
        // provider-function group. If neither exists the result is null and the caller applies the
        // default. If no relationship exists at all, the default is returned here directly.
        FXRateConvention rateConv = null;
        OrganizationRelationship orgRelationship = getOrganizationRelationship(org, lpOrg);
        if (orgRelationship != null) {
            CurrencyPairGroup ccyPairGrp = orgRelationship.getOneClickCurrencyPairGroup();
            // Used only in the debug message, to tell which level supplied the group.
            boolean providerOrgFuncCcyPairGrp = false;
            if (ccyPairGrp == null) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200)
                            .append("QuoteConventionUtilC.getFXRateConvention:")
                            .append("CurrencyPairGroup is null in OrgRelationship so Organization level QuoteConvention is used. ")
                            .append("org=").append(org).append(",lpOrg=").append(lpOrg).append(",brokerOrg=")
                            .append(org.getBrokerOrganization()).toString());
                }

                ProviderOrgFunction providerOrgFunc = lpOrg.getProviderOrgFunction();
                if (providerOrgFunc != null) {
                    ccyPairGrp = providerOrgFunc.getOneClickCurrencyPairGroup();
                    providerOrgFuncCcyPairGrp = true;
                }
            }

            if (ccyPairGrp != null) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(200)
                            .append("QuoteConventionUtilC.getFXRateConvention:CurrencyPairGroup is not null. Hence retreving rateConvention from ccypairgrp. ")
                            .append("org=").append(org).append(",lpOrg=").append(lpOrg).append(",brokerOrg=")
                            .append(org.getBrokerOrganization()).append(",providerLevel=")
                            .append(providerOrgFuncCcyPairGrp).append(",conv=")
                            .append(ccyPairGrp.getFXRateConvention()).toString());
                }
                rateConv = ccyPairGrp.getFXRateConvention();
            }
        } else {
            log.warn(new StringBuilder(200)
                    .append("QuoteConventionUtilC.getFXRateConvention:")
                    .append("Organization Relationship Object is null between FI=").append(org).append(" and LP=")
                    .append(lpOrg).append(" .Hence returning default quote convention").toString());
            // Unlike the missing-group case, a missing relationship yields the default here, so
            // the caller's own fallback is not reached.
            rateConv = getFXRateConvention(qcBean.getDefaultQuoteConvention());
        }

        return rateConv;
    }

    /**
     * Removing before the lookup forces getFXRateConvention to rebuild the entry and store it
     * again. A null organization is ignored.
     */
    public void refreshOrganizationConvention(Organization organization) {

        if (organization != null) {
            fxRateConventionForOrg.remove(organization);
            log.warn("QuoteConventionUtilC.refreshOrganizationConvention : Refreshing FXRateConv Cache for organization : "
                    + organization);
            getFXRateConvention(organization);
        }
    }

    /**
     * Receives the old default value from QuoteConventionMBeanC.setProperty. Example: with old
     * value "A", cached orgs X (convention "a") and Y ("B"), only X is refreshed, because the
     * match ignores case. An org whose LP relationship happens to give "A" is refreshed too, since
     * only the name is compared.
     */
    public void handleChangeInQuoteConvention(String quoteConvention) {
        List<Organization> orgList = new ArrayList<Organization>();
        Map fxRateConventionMap = fxRateConventionForOrg;
        Set keySet = fxRateConventionMap.keySet();
        Iterator it = keySet.iterator();

        while (it.hasNext()) {
            Organization org = (Organization)it.next();

            // Each value map has one entry, so its first value is the organization's cached
            // convention.
            String orgQuoteConvention = ((FXRateConvention)((Map)fxRateConventionMap.get(org)).values().iterator()
                    .next()).getShortName();

            if (orgQuoteConvention.equalsIgnoreCase(quoteConvention)) {
                orgList.add(org);
            }

        }

        // The refresh removes and re-puts keys, so matches are gathered in full before any refresh
        // starts.
        if (!(orgList.isEmpty())) {
            Iterator it1 = orgList.iterator();
            while (it1.hasNext()) {
                Organization fiOrg = (Organization)it1.next();
                getInstance().refreshOrganizationConvention(fiOrg);

            }
        }
    }

    public void handleChangeInRelatedOrg(String orgName) {
        List<Organization> orgList = new ArrayList<Organization>();

        for (Organization org : fxRateConventionForOrg.keySet()) {
            if (orgName.equals(org.getShortName())) {
                orgList.add(org);
            }
            Map<String, FXRateConvention> map = fxRateConventionForOrg.get(org);
            for (String orgStr : map.keySet()) {
                if (orgStr.equals(orgName)) {
                    orgList.add(org);
                }
            }
        }

        for (Organization fiOrg : orgList) {
            refreshOrganizationConvention(fiOrg);
        }
    }

    /**
     * Returns a read-only view backed by the live cache rather than a snapshot, so later refreshes
     * show through it.
     */
    public Map getFXRateconventionMapCopy() {
        return Collections.unmodifiableMap(fxRateConventionForOrg);
    }

    /**
     * This method is to filter SDOrg and FXinstinet from the related LP Organizations. This filteration is needed for
     * getting quote convenion of an org.
     *
     * @param cptyAOrg Organization
     * @return List<Organization> Ex : If A has 5 related LPs but if 2 of them are also related to B then will return 3
     *         LPs
     */
    private List<Organization> getRelatedLPs(Organization cptyAOrg) {

        Collection<Organization> relatedOrg = cptyAOrg.getRelatedOrganizations("FI_to_LP");
        List<Organization> relatedLPOrg = new ArrayList<Organization>();

        if (relatedOrg != null) {
            // Starts from all FI_to_LP related orgs and removes the excluded ones from this copy.
            // The scan runs over the original collection.
            relatedLPOrg.addAll(relatedOrg);
            Iterator<Organization> relatedOrgIterator = relatedOrg.iterator();
            while (relatedOrgIterator.hasNext()) {
                Organization lpOrg = relatedOrgIterator.next();
                // LPs named "FXI", in any case, are dropped and not examined further.
                if (lpOrg.getShortName().equalsIgnoreCase("FXI")) {
                    relatedLPOrg.remove(lpOrg);
                    continue;
                }
                Collection<Organization> fiOrgCollection = lpOrg
                        .getRelatedOrganizations("LP_to_FI");
                Iterator<Organization> fiOrgIterator = fiOrgCollection.iterator();
                while (fiOrgIterator.hasNext()) {
                    Organization fiUserOrg = fiOrgIterator.next();
                    // Compared by reference. An org X found among an LP's LP_to_FI orgs is removed
                    // when X is itself one of A's related orgs and X's own LP_to_FI list contains
                    // A. Example: A relates to L1, L2 and S, and S appears on both sides of the
                    // relationship with A, so 2 LPs remain.
                    if (fiUserOrg != cptyAOrg) {

                        Collection<Organization> OrgCollection = fiUserOrg
                                .getRelatedOrganizations("LP_to_FI");
                        if ((OrgCollection != null) && OrgCollection.contains(cptyAOrg)
                                && relatedOrg.contains(fiUserOrg)) {
                            relatedLPOrg.remove(fiUserOrg);
                        }
                    }
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("QuoteConventionUtilc.getRelatedLPs:::")
                    .append("The number of related orgs to the FI:").append(cptyAOrg.getShortName())
                    .append(" excluding SDOrg and FXI is :").append(relatedLPOrg.size()).toString());
        }

        return relatedLPOrg;
    }

    /**
     * Returns the LP-to-FI relationship of the LP org with the given org, or null if there is none.
     *
     * @param org
     * @param lpOrg
     * @return
     */
    private OrganizationRelationship getOrganizationRelationship(Organization org, Organization lpOrg) {
        // The relationship is looked up on the LP side with the FI org as argument. A null result
        // is logged at debug level and passed on to the caller.
        OrganizationRelationship orgRel = lpOrg.getOrgRelationship(org, "LP_to_FI");
        if (orgRel != null) {
            return orgRel;
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append("QuoteConventionUtilc.getOrganizationRelationship::")
                    .append("FI org:").append(org.getShortName()).append(" doesnt have relation with LP org:")
                    .append(lpOrg.getShortName()).toString());
        }

        return null;
    }

    /**
     * Checks whether the collection holds an organization with the same object id and short name as the requestor.
     *
     * @param relatedOrgs
     * @param requestorOrg
     * @return
     */
    boolean isContains(Collection<Organization> relatedOrgs, Organization requestorOrg) {
        // Both the object id and the short name (ignoring case) must match. An empty collection
        // gives false.
        for (Organization org : relatedOrgs) {
            if (requestorOrg.getObjectId() == org.getObjectId()
                    && (requestorOrg.getShortName().equalsIgnoreCase(org.getShortName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the entity as read by a new persistence session. A PersistenceException or a null
     * read returns the argument unchanged, so the result is null only when the argument is null.
     */
    public static Entity readObject(Entity entity) {
        Entity readEntity = null;
        try {
            readEntity = (Entity)PersistenceFactory.newSession().readObject(entity);
        } catch (PersistenceException pe) {
        }
        if (readEntity == null) {
            return entity;
        }
        return readEntity;
    }

}
