/*
 * Reads login settings once in initialize and answers login checks from them. The settings are the
 * IP mask switch and global mask, certificate and SSO provider names, the org login restriction
 * flag and two lists of org short names. Client IP checks combine the global mask with a
 * per-organization mask that is read on each call. Organization checks test membership in two sets
 * of Organization objects, resolved from comma separated short names through the reference data
 * cache. The sets are built at the end of initialize, after the name strings they parse; their
 * getters build a set on demand if it is still null.
 */
package com.galtaren.security;

import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.util.Collection;
import java.util.HashSet;

public class LoginMBeanC extends IdcMBeanC implements LoginMBean {
	//Singleton instance
	private static LoginMBeanC instance = new LoginMBeanC();
	private static final String AUDIT_MISSING_REQUEST_PARAMETERS = "SSO.MissingRequestParameters";
	private static final String AUDIT_DECRYPTION_ERROR = "SSO.DecryptionError";
	private static final String AUDIT_MESSAGE_DIGEST_COMPARISION_MISMATCH = "SSO.MessageDigestComparisionMismatch";
	private static final String AUDIT_MISSING_PARAMETERS_AUTHENTICATION_TICKET = "SSO.MissingAuthenticationTicketParameters";
	private static final String AUDIT_UNIQUE_ID_VALUE_TOO_LARGE = "SSO.UniqueIdValueTooLarge";
	private static final String AUDIT_NEGATIVE_UNIQUE_ID_VALUE = "SSO.NegativeUniqueIdValue";
	private static final String AUDIT_AUTHENTICATION_TICKET_EXPIRED = "SSO.AuthenticationTicketExpired";
	private static final String AUDIT_DUPLICATE_UNIQUE_ID = "SSO.DuplicateUniqueId";
	private static final String AUDIT_INACTIVE_USER = "SSO.InactiveUser";
    private static final String AUDIT_INACTIVE_USER_ORG = "SSO.InactiveUserOrg";

    private boolean restrictIPMaskUse;
	private String restrictedIPMask;
	private String integralCertPassword;
	private String integralAliasName;
	private String integralCertName;
	private String SSOSenderCertName;
	private String SSOAlgorithmProvider;
	private boolean orgLevelLoginRestrictionsEnabled;
    private String allowedOrganizationsForLogin;
    private Collection<Organization> allowedLoginOrganizationsList;
    private String globallyAllowedOrganizationsForLogin;
    private Collection<Organization> globallyAllowedLoginOrganizationsList;

	private LoginMBeanC() {
		super(LoginMBean.MBEAN_NAME);
	}

	public static LoginMBeanC getInstance() {
		return instance;
	}

	@Override
	public void initialize() {
		super.initialize();
		restrictIPMaskUse = getBooleanProperty("Idc.Org.RestrictIPMask.Use", false);
		// An empty default means no global mask, so isClientIPAllowedForOrg then relies on the
		// organization mask alone.
		restrictedIPMask = getStringProperty("Idc.Org.RestrictIPMask", "");
		integralCertPassword = getStringProperty("integralCert.password", null);
		integralAliasName = getStringProperty("integralCert.alias", null);
		integralCertName = getStringProperty("integralCert.name", null);
		SSOSenderCertName = getStringProperty("SSOSenderCert.name",null);
		SSOAlgorithmProvider = getStringProperty("SSO.Algorithm.Defaultclass.name", null);
		orgLevelLoginRestrictionsEnabled = getBooleanProperty(LoginMBean.ORG_ENABLE_LOGIN_RESTRICTIONS, false);
        allowedOrganizationsForLogin = getStringProperty(LoginMBean.ALLOWED_ORGANIZATION_LOGINS, null);
        globallyAllowedOrganizationsForLogin = getStringProperty(LoginMBean.GLOBALLY_ALLOWED_ORGANIZATION_LOGINS, null);
        // Must follow the two string reads above, since both init methods parse those fields; run
        // earlier, they would see null and return empty sets.
        allowedLoginOrganizationsList = initAllowedLoginOrganizationsList();
        globallyAllowedLoginOrganizationsList = initGloballyAllowedLoginOrganizationsList();
	}

	public boolean isRestrictIPMaskUse() {
		return restrictIPMaskUse;
	}

	public String getRestrictedIPMask() {
		return restrictedIPMask;
	}

	/**
	 * The key is built from the short name, so an org named ACME reads
	 * Idc.Org.ACME.RestrictIPMask; it is read on every call and is empty when unset.
	 */
	public String getRestrictIPMaskForOrg(Organization org){
		return getStringProperty("Idc.Org." +
								org.getShortName() +
								".RestrictIPMask", "");
	}
	
	/**
	 * Splits on commas and returns true on the first trimmed, non-blank entry that
	 * IPAddressMaskingC.contains accepts for the address. Blank entries, as in "a,,b", are
	 * skipped, and a list with only blanks yields false.
	 */
	private boolean matchesWith(String ipMasks,String ipaddr) throws IllegalArgumentException{
		String adrss[] = ipMasks.split(",");
		for( int i = 0;i < adrss.length; i++){
			String ip = adrss[i];
			if( ip != null && ip.trim().length() > 0 && IPAddressMaskingC.contains(ip.trim(),ipaddr))
				return true;
		}
		return false;

	}

	public boolean isClientIPAllowedForOrg(Organization org,String clntIpAddr)
	throws IllegalArgumentException {
		// With masking switched off, every address is allowed whatever the masks hold.
		if( isRestrictIPMaskUse()) {
			String restrictedIPMask = getRestrictedIPMask().trim();
			String restrcitedIPMaskForOrg = getRestrictIPMaskForOrg(org).trim();
		
			// With no global mask, an org with no mask of its own allows every address; otherwise
			// the address must match one of the org's entries.
			if( restrictedIPMask.length() == 0 ){
				//Only organization level check

				return (restrcitedIPMaskForOrg.length() == 0 || matchesWith(restrcitedIPMaskForOrg,clntIpAddr));

			} else { //set a check for default and organization level ip 

				// With a global mask, an org without its own mask must match the global list. An
				// org with a mask is allowed on a match in either list, so the org mask widens
				// access rather than narrowing it.
				return (restrcitedIPMaskForOrg.length() == 0 ) ? 
						matchesWith(restrictedIPMask,clntIpAddr) : ( matchesWith(restrictedIPMask,clntIpAddr) || matchesWith(restrcitedIPMaskForOrg,clntIpAddr) );
			}
		}else{
			return true;
		}
	}
	
	public boolean isClientIPAllowedForUser(User usr,String clntIpAddr)
	throws IllegalArgumentException {
		// Delegates with the user's organization, so every user of an org gets the same IP rules.
		return isClientIPAllowedForOrg(usr.getOrganization(),clntIpAddr);
	}


	public String getIntegralCertPassword() {
		return integralCertPassword;
	}
	
	public String getIntegralAliasName(){
		return integralAliasName;
	}
	
	public String getIntegralCertName(){
		return integralCertName;
	}
	
	public String getSSOSenderCertName(){
		return SSOSenderCertName;
	}
	
	/**
	 * Read on each call from a key such as SSOSenderCert.ACME.name; returns null when unset, with
	 * no fallback to the default sender certificate name.
	 */
	public String getSSOSenderCertName(Organization org){
		return getStringProperty("SSOSenderCert." +org.getShortName()+ ".name",null);
	}
	
	public String getSSOAlgorithmProvider(){
		return SSOAlgorithmProvider;
	}
	
	/**
	 * Returns null rather than the default provider when the org has no entry, so any fallback to
	 * the default is left to the caller.
	 */
	public String getSSOAlgorithmProvider(Organization org){
		return getStringProperty("SSO.Algorithm."+ org.getShortName() +".class.name",null);
	}

	public boolean isOrgLevelLoginRestrictionsEnabled() {
		return orgLevelLoginRestrictionsEnabled;
	}

	public String getAllowedOrganizationsForLogin() {
		return allowedOrganizationsForLogin;
	}

	public String getGloballyAllowedOrganizationsForLogin() {
		return globallyAllowedOrganizationsForLogin;
	}

	/**
	 * Builds and caches the set if initialize has not set it. Before initialize the name string is
	 * still null, so this set is empty until initialize replaces it.
	 */
	public Collection<Organization> getAllowedLoginOrganizationsList() {
    	Collection<Organization> list = allowedLoginOrganizationsList;
    	if (list == null) {
        	list = initAllowedLoginOrganizationsList();
        	allowedLoginOrganizationsList = list;
    	}
    	return list;
	}

	public Collection<Organization> getGloballyAllowedLoginOrganizationsList() {
		Collection<Organization> list = globallyAllowedLoginOrganizationsList;
    	if (list == null) {
        	list = initGloballyAllowedLoginOrganizationsList();
        	globallyAllowedLoginOrganizationsList = list;
    	}
    	return list;
	}

	public boolean isUserOrganizationLoginEnabled(User aUser) {
    	// With restrictions off, every user may log in. With them on, the user's org must be in
    	// the global or the allowed set, so two empty sets block all users.
    	if (isOrgLevelLoginRestrictionsEnabled()) {
    		Organization org = aUser.getOrganization();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200)
                	.append("LoginMBeanC.isUserOrganizationLoginEnabled.DEBUG : org level login restriction check for user=")
                	.append(aUser)
                	.append(",globalAllowedOrgList=")
                	.append(getGloballyAllowedLoginOrganizationsList())
                	.append(",allowedOrgList=")
                	.append(getAllowedLoginOrganizationsList())
                	.toString());
            }
            // Either set matching is enough; membership relies on the equals and hashCode of the
            // Organization held in the HashSet.
            return getGloballyAllowedLoginOrganizationsList().contains(org) || getAllowedLoginOrganizationsList().contains(org);
    	}
    	return true;
	}

	/**
	 * Looks up each comma separated short name in the reference data cache as an OrganizationC.
	 * Names with no match are logged and dropped, and duplicates collapse in the HashSet. For
	 * example, "A,B,X" with no X yields {A, B} and one warning.
	 */
	private Collection<Organization> initAllowedLoginOrganizationsList() {
    	Collection<Organization> orgs = new HashSet<Organization>();
    	// A null name string skips parsing and yields an empty set, which denies every org unless
    	// it is globally allowed.
    	if (allowedOrganizationsForLogin != null) {
			Collection<String> col = IdcUtilC.arrayAsArrayList(
								IdcUtilC.getSubstring(allowedOrganizationsForLogin, ","));

			for (String orgName:col) {
   				Organization org = (Organization) ReferenceDataCacheC.getInstance().getEntityByShortName(
												orgName, OrganizationC.class, null, null);
   				if (org != null) {
   					orgs.add(org);
   				}else {
   					log.warn("LoginMBeanC.initAllowedOrganizationsList.INFO : No organization found with name="
   							+ orgName);
   				}
  			}
    	}
    	return orgs;
	}

	/**
	 * Same parsing and lookup as the allowed list, applied to the globally allowed names; unknown
	 * names are likewise logged and dropped.
	 */
	private Collection<Organization> initGloballyAllowedLoginOrganizationsList() {
    	Collection<Organization> orgs = new HashSet<Organization>();
    	if (globallyAllowedOrganizationsForLogin != null) {
			Collection<String> col = IdcUtilC.arrayAsArrayList(
								IdcUtilC.getSubstring(globallyAllowedOrganizationsForLogin, ","));

			for (String orgName:col) {
   				Organization org = (Organization) ReferenceDataCacheC.getInstance().getEntityByShortName(
												orgName, OrganizationC.class, null, null);
   				if (org != null) {
   					orgs.add(org);
   				}else {
   					log.warn("LoginMBeanC.initGloballyAllowedOrganizationsList.INFO : No organization found with name="
   							+ orgName);
   				}
  			}
    	}
    	return orgs;
	}
}
