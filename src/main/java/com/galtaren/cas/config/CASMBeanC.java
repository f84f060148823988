package com.galtaren.cas.config;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Hashtable;
import java.util.Map;

public class CASMBeanC extends IdcMBeanC implements CASMBean {

	/**
	 * Eagerly created at class load, so the constructor runs before any caller can reach
	 * getInstance.
	 */
	public static CASMBean mBeanInstance = new CASMBeanC();

	// This check can be used to disable Cas client extension(Global to all sites)
	private boolean isCasClientSSOGlobally;

	// Time shorter than this before token expiry will cause clients to trigger a
	// token refresh
	private long tokenExpiryThreshold;

	// Default token expiry time for Cas server if not populated
	private long tokenExpiryTime;

	// Flag for enabling/disabling Token expiry functionality
	private boolean tokenExpiryEnabled;

	// Time interval used to cleanup the token cache
	private long tokenCacheCleanerInterval;

	// This check can be used to disable/enable cas client cache cleaner
	private boolean isCasClientCacheCleanerEnabledGlobally;

	// Cache cleaner enabled states keyed by name
	private Map<String, Boolean> casClientCacheCleanerCheckMap = new Hashtable<>();

	public static CASMBean getInstance() {
		return mBeanInstance;
	}

	/**
	 * Private so the single shared instance is the only one; callers go through getInstance.
	 */
	private CASMBeanC() {
		super(CASMBean.MBEAN_NAME);
	}

	/**
	 * Until this runs, all fields hold Java defaults: false and 0.
	 */
	@Override
	public void initialize() {
		// Defaults apply when a property is absent: SSO on, threshold 60 000 ms (one minute),
		// expiry 7 200 000 ms (two hours), expiry checking on, cleaner every 30 000 ms.
		isCasClientSSOGlobally = getBooleanProperty(CASMBean.CAS_CLIENT_SSO_ENABLED, true);
		tokenExpiryThreshold = getLongProperty(CASMBean.CAS_CLIENT_TOKEN_EXPIRE_THRESHOLD, 60 * 1000L);
		tokenExpiryTime = getLongProperty(CASMBean.CAS_CLIENT_TOKEN_EXPIRY_TIME, 7200 * 1000L);
		tokenExpiryEnabled = getBooleanProperty(CASMBean.CAS_CLIENT_TOKEN_EXPIRY_ENABLED, true);
		tokenCacheCleanerInterval = getLongProperty(CASMBean.CAS_CLIENT_TOKEN_CACHE_CLEANER_INTERVAL, 30 * 1000L);
	}

	@Override
	public boolean isCasClientSSOEnabled() {
		return isCasClientSSOGlobally;
	}

	@Override
	public long getTokenExpiryThreshold() {
		return tokenExpiryThreshold;
	}

	@Override
	public long getTokenExpiryTime() {
		return tokenExpiryTime;
	}

	@Override
	public boolean isTokenExpiryEnabled() {
		return tokenExpiryEnabled;
	}

	@Override
	public long getTokenCacheCleanerInterval() {
		return tokenCacheCleanerInterval;
	}

}
