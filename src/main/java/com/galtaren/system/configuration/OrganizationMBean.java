/*
 * Declares the organization-specific configuration queries available on top of IdcMBean. They
 * cover admin branding, PowerTrader and MetaTrader servers and customer organization lists per
 * broker organization, rebook flags looked up by organization short name, and several default
 * legal entity choices.
 */
package com.galtaren.system.configuration;

import com.galtaren.user.Organization;

public interface OrganizationMBean extends IdcMBean {

    /**
     * Both constants are key suffixes that begin with a dot.
     */
    public static final String IDC_BROKER_METATRADER_URL = ".broker.metatrader.host";
    public static final String IDC_CUSTOMER_METATRADER_ORGANIZATION = ".customer.metatrader.organization.list";
    
	public abstract String getAdminBrandingNameForOrg(Organization org);
	
    public abstract String getPowerTraderServerForBrokerOrg(Organization brokerOrganization);

    public abstract String[] getPowerTraderCustomerOrgsForBrokerOrg(Organization brokerOrganization);
    
    public abstract String getMetaTraderServerForBrokerOrg(Organization brokerOrganization);
    
    public abstract String[] getMetaTraderCustomerOrgsForBrokerOrg(Organization brokerOrganization);
    
	public abstract boolean isRebookToTP(String orgSN);

	public abstract boolean isRebookCoverTrade(String orgSN);

	public abstract boolean isUseProviderTradingPartyDefaultLE(Organization provOrg);

	public abstract boolean isUsePBTradingPartyDefaultLE(Organization pbOrg);

	public abstract boolean isCustTradingPartyDefaultLegalEntity();
	
	public abstract boolean isUseMaskLPDefaultLE(Organization maskLPOrg) ;

}
