/*
 * Reads organization-related settings through the inherited property getters, building each key
 * from an organization's short name plus a fixed prefix or suffix. The admin branding lookup falls
 * through a chain: the organization's own key, then its broker organization's key, then the key of
 * its single non-ECN "FI_to_LP" related organization, and finally a default key. Several boolean
 * flags check a per-organization key first and use the global key only when that lookup yields
 * null. One flag is read in initialize() and cached in a field, so its getter reflects the value
 * from the last initialize call.
 */
package com.galtaren.system.configuration;

import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

public class OrganizationMBeanC extends IdcMBeanC implements OrganizationMBean
{
    private static final String IDC_ORGANIZATION_ADMIN_NAME_DEFAULT = "Idc.OrganizationAdmin.Default";
    private static final String IDC_ORGANIZATION_ADMIN_NAME_PREFIX = "Idc.OrganizationAdmin.";
    private static final String IDC_BROKER_POWERTRADER_URL = ".broker.powertrader.host";
    private static final String IDC_CUSTOMER_POWERTRADER_ORGANIZATION = ".customer.powertrader.organization.list";
    /**
     * Set only by initialize; it stays false, the Java default, until then, and
     * isCustTradingPartyDefaultLegalEntity returns it without re-reading the property.
     */
    private boolean is_customer_tp_broker_default_le;

    public static final String IDC_IS_USE_PROVIDER_TP_DEFAULT_LE = "IDC.IS.UseProviderTradingPartyDefaultLE";
    public static final String IDC_IS_USE_PB_TP_DEFAULT_LE = "IDC.IS.UsePBTradingPartyDefaultLE";
    public static final String IS_CUSTOMER_TP_BROKER_DEFAULT_LE = "IDC.BrokerAdaptor.UseCustomerTPLE";
    public static final String IDC_IS_USE_MASKLP_DEFAULT_LE = "Idc.IS.UseMaskLP.DefaultLE";

    @Override
    public void initialize()
    {
        is_customer_tp_broker_default_le = getBooleanProperty(IS_CUSTOMER_TP_BROKER_DEFAULT_LE, false);
    }

    public OrganizationMBeanC()
    {
        super("IdcOrganizationMBean");
    }

    public String getMBeanName()
    {
        return "OrganizationMBeanC";
    }

    public String getMBeanType()
    {
        return "OrganizationProperties";
    }

    public String getMBeanDescription()
    {
        return "Gets properties related to organization - Admin branding folder for example";
    }

    public String getAdminBrandingNameForOrg(Organization org)
    {
        String orgFolder = null;
        // Example: an organization with short name ABC is looked up under
        // Idc.OrganizationAdmin.ABC, with null passed as the fallback.
        orgFolder = getStringProperty(IDC_ORGANIZATION_ADMIN_NAME_PREFIX + org.getShortName(), null);
        if (orgFolder != null)
        {
            return orgFolder;
        }
        else
        {
            // Reached only when the organization's own key gave null; a null broker organization,
            // or a broker key that gives null, moves on to the related-organization step.
            Organization brokerOrg = org.getBrokerOrganization();
            if (brokerOrg != null)
            {
                String brokerOrgBrandingName = getStringProperty(IDC_ORGANIZATION_ADMIN_NAME_PREFIX +
                        brokerOrg.getShortName(), null);
                if (brokerOrgBrandingName != null)
                {
                    return brokerOrgBrandingName;
                }
            }
        }
        // The related organizations are reached through the relation name FI_to_LP, and ECN
        // organizations among them are skipped.
        Collection<Organization> relatedOrgColl = org.getRelatedOrganizations("FI_to_LP");
        ArrayList<Organization> relatedOrgWithOutECNs = new ArrayList<Organization>(10);
        for (Organization relOrg : relatedOrgColl)
        {
            if (!relOrg.isECN())
            {
                relatedOrgWithOutECNs.add(relOrg);
            }
        }
        // The related organization's key is consulted only when exactly one non-ECN organization
        // remains; with zero or with two or more, the default key decides.
        if (relatedOrgWithOutECNs.size() == 1)
        {
            Organization relatedOrg = relatedOrgWithOutECNs.get(0);
            orgFolder = getStringProperty(IDC_ORGANIZATION_ADMIN_NAME_PREFIX +
                    relatedOrg.getShortName(), null);
            if (orgFolder != null)
            {
                return orgFolder;
            }
        }
        // Last fallback, reached whenever every earlier lookup gave null; this lookup may itself
        // yield null, which the caller then receives.
        orgFolder = getStringProperty(IDC_ORGANIZATION_ADMIN_NAME_DEFAULT, null);
        return orgFolder;
    }

    public String getPowerTraderServerForBrokerOrg(Organization org)
    {
        String brokerPowerTraderServerUrl = null;
        // The short name goes first here, so short name ABC gives the key
        // ABC.broker.powertrader.host.
        brokerPowerTraderServerUrl = getStringProperty(
                org.getShortName() + IDC_BROKER_POWERTRADER_URL, null);
        return brokerPowerTraderServerUrl;
    }

    public String[] getPowerTraderCustomerOrgsForBrokerOrg(Organization org)
    {
        String[] customerPowerTraderOrgs = null;
        customerPowerTraderOrgs = getArrayProperty(
                org.getShortName() + IDC_CUSTOMER_POWERTRADER_ORGANIZATION, null);
        return customerPowerTraderOrgs;
    }

    public String getMetaTraderServerForBrokerOrg(Organization org)
    {
        String brokerMetaTraderServerIP = null;
        String propertyName = ".broker.metatrader.host";
        brokerMetaTraderServerIP = getStringProperty(org.getShortName() +
                propertyName, null);
        return brokerMetaTraderServerIP;
    }

    public String[] getMetaTraderCustomerOrgsForBrokerOrg(Organization org)
    {
        String[] customerMetaTraderOrgs = null;
        // Same key layout as the PowerTrader list, e.g. ABC.customer.metatrader.organization.list.
        customerMetaTraderOrgs = getArrayProperty(org.getShortName() +
                ".customer.metatrader.organization.list", null);
        return customerMetaTraderOrgs;
    }

    public boolean isRebookToTP(String org)
    {
        // The organization arrives as a plain string and is appended unchanged, e.g.
        // IDC.RebookToTPLE.ABC.
        String key = "IDC.RebookToTPLE." + org;
        return getBooleanProperty(key, false);
    }
    public boolean isRebookCoverTrade(String org)
    {
        String key = "IDC.RebookCoverTrade." + org;
        return getBooleanProperty(key, false);
    }

    public boolean isUseProviderTradingPartyDefaultLE(Organization lp)
    {
        // A non-null per-organization value is parsed with Boolean.valueOf, so any text other than
        // "true" in any letter case gives false without falling back to the global key.
        String val = getStringProperty(IDC_IS_USE_PROVIDER_TP_DEFAULT_LE + "." + lp.getShortName(), null);
        if (val != null)
        {
            return Boolean.valueOf(val);
        }
        return getBooleanProperty(IDC_IS_USE_PROVIDER_TP_DEFAULT_LE, false);
    }

    public boolean isUsePBTradingPartyDefaultLE(Organization pb)
    {
        // Same override rule as the provider flag, keyed by the prime broker organization's short
        // name.
        String val = getStringProperty(IDC_IS_USE_PB_TP_DEFAULT_LE + "." + pb.getShortName(), null);
        if (val != null)
        {
            return Boolean.valueOf(val);
        }
        return getBooleanProperty(IDC_IS_USE_PB_TP_DEFAULT_LE, false);
    }

    public boolean isCustTradingPartyDefaultLegalEntity()
    {
        return is_customer_tp_broker_default_le;
    }

    public boolean isUseMaskLPDefaultLE(Organization realLP)
    {
        // Same override rule again, keyed by the real liquidity provider's short name.
        String val = getStringProperty(IDC_IS_USE_MASKLP_DEFAULT_LE + "." + realLP.getShortName(), null);
        if (val != null)
        {
            return Boolean.valueOf(val);
        }
        return getBooleanProperty(IDC_IS_USE_MASKLP_DEFAULT_LE, false);
    }
}
