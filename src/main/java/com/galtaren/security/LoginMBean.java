package com.galtaren.security;

import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;

/**
 * Provides the access to the login specific Organization configuration properties
 */
public interface LoginMBean {
	/**
	 * Name under which the singleton implementation registers itself with its superclass.
	 */
	String MBEAN_NAME = "com.galtaren.security.LoginMBean";
	/**
	 * Using this property organization level login restrictions can be enabled or disabled
	 */
	String ORG_ENABLE_LOGIN_RESTRICTIONS = "Idc.Org.EnableLoginRestrictions";
	/**
	 * List of organizations (comma separated short names) for which the user should
	 * be allowed to login into the system
	 */
	String ALLOWED_ORGANIZATION_LOGINS = "Idc.Org.AllowedLogins";
	/**
	 * List of organizations (comma separated short names) for which the
	 * user should be allowed to login into the system in addition to
	 * ALLOWED_ORGANIZATION_LOGINS, when ORG_ENABLE_LOGIN_RESTRICTIONS is enabled
	 */
	String GLOBALLY_ALLOWED_ORGANIZATION_LOGINS = "Idc.Org.GloballyAllowedLogins";
	
    /**Returns the ip address mask for which login is restricted. Can be comma separated list of ip addresses.
     */
	String getRestrictedIPMask();
	/**
	 * Specifies whether the ip based restriction is used.
	 */
	boolean isRestrictIPMaskUse();

	/**
	 * Returns the restricted ip address mask if any for the given organization.
	 */
	String getRestrictIPMaskForOrg(Organization org);

	/**
	 * @return <code>true</code> if the given client ip address is allowed to login
	 * for the given organization, when ip based restrictions are in use.
	 */
	boolean isClientIPAllowedForOrg(Organization org,String clntIpAddr) throws IllegalArgumentException ;

	/**
	 * @return <code>true</code> if the given client ip address is allowed to login
	 * for the user's organization, when ip based restrictions are in use.
	 */
	boolean isClientIPAllowedForUser(User aUser, String clntIpAddr) throws IllegalArgumentException ;

	/**
	 * Null when no value is configured for it.
	 */
	public String getIntegralCertPassword();

	public String getIntegralAliasName();
	
	public String getIntegralCertName();

	public String getSSOSenderCertName();
	
	/**
	 * Default SSO algorithm provider class name; null when not configured.
	 */
	public String getSSOAlgorithmProvider();
	
	/**Gets the Organization specific SSO Algorithm provider class name, or null if not configured.
	 */
	public String getSSOAlgorithmProvider(Organization org);

	/**
	 * Indicates whether the organization level login restrictions are enabled or disabled
	 */
	boolean isOrgLevelLoginRestrictionsEnabled();

	/**
	 * @return the list of organizations (comma seperated short names) allowed to login
	 */
	String getAllowedOrganizationsForLogin();

	/**
	 * @return the list of organizations (comma seperated short names) which are
	 * allowed to login - all the time
	 */
	String getGloballyAllowedOrganizationsForLogin();

	/**
	 * @return the list of allowed organizations (Organization objects) for this entity.
	 */
	Collection<Organization> getAllowedLoginOrganizationsList();

	/**
	 * @return the list of globally allowed organizations (Organization objects) for this entity.
	 */
	Collection<Organization> getGloballyAllowedLoginOrganizationsList();

	/**
	 * @return true if user is allowed to login from its organization.
	 */
	boolean isUserOrganizationLoginEnabled(User aUser);
}
