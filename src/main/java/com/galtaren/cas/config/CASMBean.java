package com.galtaren.cas.config;

import com.galtaren.system.configuration.IdcMBean;

public interface CASMBean extends IdcMBean {

	/**
	 * Name passed to the base MBean, so it must match the name the configuration is registered
	 * under.
	 */
	public static final String MBEAN_NAME = "com.galtaren.cas.config.CASMBean";

	// This check can be used to globally enable/disable Cas client extension
	public static final String CAS_CLIENT_SSO_ENABLED = "Idc.CAS.Client.SSO.Enabled";

	// Time shorter than this before token expiry will cause clients to trigger a
	// token refresh
	public static final String CAS_CLIENT_TOKEN_EXPIRE_THRESHOLD = "Idc.CAS.Client.SSO.TokenExpiryThreshold";

	// Default token expiry time for Cas server if not populated
	public static final String CAS_CLIENT_TOKEN_EXPIRY_TIME = "Idc.CAS.Client.SSO.TokenExpiryTime";

	// Flag for enabling/disabling Token expiry functionality
	public static final String CAS_CLIENT_TOKEN_EXPIRY_ENABLED = "Idc.CAS.Client.SSO.TokenExpiryEnabled";

	// Time interval used to cleanup the token cache
	public static final String CAS_CLIENT_TOKEN_CACHE_CLEANER_INTERVAL = "Idc.CAS.Client.SSO.TokenCacheCleanerInterval";

	/**
	 * Values come from the backing configuration at initialize time; an implementation may read
	 * them once rather than on each call.
	 */
	public boolean isCasClientSSOEnabled();

	/**
	 * Milliseconds before expiry at which a token counts as due for refresh.
	 */
	public long getTokenExpiryThreshold();

	/**
	 * Milliseconds, used when the server supplies no expiry.
	 */
	public long getTokenExpiryTime();

	public boolean isTokenExpiryEnabled();

	public long getTokenCacheCleanerInterval();
}
