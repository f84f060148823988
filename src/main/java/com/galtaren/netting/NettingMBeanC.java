/*
 * Holds the single loaded copy of the netting configuration. getInstance hands out an instance
 * built at class load, and initialize must then be called once to read every property through the
 * inherited getters. After that, the accessors only return stored fields. Organization-dependent
 * settings pair a global default with a map filled from keys under a prefix. Each lookup tries the
 * map first and uses the default when the map has no entry for the given name.
 */
package com.galtaren.netting;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NettingMBeanC extends IdcMBeanC implements NettingMBean {
	/**
	 * Equals the interface's fully qualified name and serves as this bean's name.
	 */
	public static final String MBEAN_NAME = NettingMBean.class.getName();

	/**
	 * Created eagerly; the private constructor leaves no other way to get an instance.
	 */
	private static NettingMBeanC instance = new NettingMBeanC(MBEAN_NAME);

	private long realtimeMarketDataWaitTime;
	private List<String> preferredCurrencyPairs;
	private String quoteConv;
	private Map<String, String> quoteConvMap;
	private boolean validatePortfolioName;
	private String mdrtiers_default;
	private Map<String, String> mdrtiers_map;
	private boolean isReloadEnabled;
	private String primaryFPCurve;
	private String secondaryFPCurve;
	private long expiryTimeDefault;
	private Map<String, Integer> expiryTimes_map;
	private boolean createNettedTrades;
	private boolean tenorSupported;
	private boolean purgeRMMRecords;
	private boolean apply_allocation_spreads_default;
	private Map<String, Boolean> apply_allocation_spreads_org_map;
	private long netting_csv_upload_filesize_limit;
	private boolean netting_rfs_quote_sanity_flag;
	private long rfsWaitTimeDefault;
	private Map<String, Integer> rfsWaitTimes_map;
	private long trueupWaitTimeDefault;
	private Map<String, Integer> trueupWaitTimes_map;

	private boolean nettingFeeReductionDefault;
	private Map<String, Boolean> nettingFeeReductions_map;

	private boolean manualFsrAcceptanceFlagDefault;
	private Map<String, Boolean> manualFsrAcceptanceFlag_map;

	
	
	/**
	 * Only records the name; all property values stay unset until initialize runs.
	 */
	private NettingMBeanC(String name) {
		super(name);

	}

	public static NettingMBeanC getInstance() {
		return instance;
	}

	public void initialize() {
		// Runs first so the inherited property machinery is ready before any value below is read.
		super.initialize();

		realtimeMarketDataWaitTime = getLongProperty(
				IDC_NETTING_REALTIME_MARKET_DATA_UPDATE_TIMEOUT,
				DEFAULT_TIMEOUT);

		String s = getStringProperty(
				IDC_NETTING_REALTIME_MARKET_DATA_PREFFERED_CURRENCY_PAIRS,
				DEFAULTCCYPAIRLIST);
		// The else branch keeps the list non-null (empty) if no string comes back.
		if (s != null) {
			preferredCurrencyPairs = IdcUtilC.arrayAsArrayList(IdcUtilC
					.getSubstring(s, ","));
		} else {
			preferredCurrencyPairs = new ArrayList<String>();
		}

		quoteConv = getStringProperty(IDC_NETTING_GLOBAL_QUOTECONV,
				STDQUOTECONV);
		// Holds per-organization overrides, keyed the way getQuoteConv(Organization) looks them
		// up: by organization short name.
		quoteConvMap = initSingleSuffixStringPropertyMap(
				IDC_NETTING_GLOBAL_QUOTECONV_PREFIX, null);

		validatePortfolioName = getBooleanProperty(
				IDC_NETTING_PORTFOLIO_NAME_VALIDATION_ENABLED, true);

		// No fallback here: with neither key set, tier lookups return null.
		mdrtiers_default = getStringProperty(IDC_NETTING_MARKETDATE_REQUEST_TIERS, null);
		mdrtiers_map = initSingleSuffixStringPropertyMap(
				IDC_NETTING_MARKETDATE_REQUEST_TIERS_PREFIX, null);
		
		isReloadEnabled = getBooleanProperty(IDC_NETTING_PORTFOLIO_RELOAD_ENABLED, true);
		
		primaryFPCurve = getStringProperty(IDC_NETTING_PRIMARY_FP_CURVE, null);
		secondaryFPCurve = getStringProperty(IDC_NETTING_SECONDARY_FP_CURVE, null);

		// Defaults to 15000 when the key is absent; overrides in the map are Integer and are
		// widened on lookup.
		expiryTimeDefault = getLongProperty(IDC_NETTING_GTD_EXPIRY_TIME_DEFAULT, 15 * 1000);
		expiryTimes_map = initSingleSuffixIntegerPropertyMap(IDC_NETTING_GTD_EXPIRY_TIME_PREFIX, null);
		
		isReloadEnabled = getBooleanProperty(IDC_NETTING_PORTFOLIO_RELOAD_ENABLED, true);
		
		createNettedTrades = getBooleanProperty(IDC_NETTING_PORTFOLIO_CREATE_NETTED_TRADES, true);
		apply_allocation_spreads_default      =   getBooleanProperty(IDC_NETTING_APPLY_ALLOCATION_SPREADS, false);
		apply_allocation_spreads_org_map     =   initSingleSuffixBooleanPropertyMap(IDC_NETTING_APPLY_ALLOCATION_SPREADS_PREFIX, null);

		netting_csv_upload_filesize_limit = getLongProperty(IDC_NETTING_CSV_UPLOAD_FILESIZE_LIMIT, 2 * 1024 * 1024); // 2MB default
		
		netting_rfs_quote_sanity_flag = getBooleanProperty(IDC_NETTING_RFS_QUOTE_SANITY_FLAG, false);
		
		// Both wait-time defaults are 10000 when unset; they are read as long but returned as int.
		rfsWaitTimeDefault = getLongProperty(IDC_NETTING_RFS_WAIT_TIME_DEFAULT, 10000);
		rfsWaitTimes_map = initSingleSuffixIntegerPropertyMap(IDC_NETTING_RFS_WAIT_TIME_PREFIX, null);
		
		trueupWaitTimeDefault = getLongProperty(IDC_NETTING_TRUEUP_WAIT_TIME_DEFAULT, 10000);
		trueupWaitTimes_map = initSingleSuffixIntegerPropertyMap(IDC_NETTING_TRUEUP_WAIT_TIME_PREFIX, null);

		nettingFeeReductionDefault = getBooleanProperty(IDC_NETTING_FEE_REDUCTION_DEFAULT, false);
		nettingFeeReductions_map = initSingleSuffixBooleanPropertyMap(IDC_NETTING_FEE_REDUCTION_PREFIX, null);

		manualFsrAcceptanceFlagDefault = getBooleanProperty(IDC_MANUAL_FSR_ACCEPTANCE_DEFAULT, false);
		manualFsrAcceptanceFlag_map = initSingleSuffixBooleanPropertyMap(IDC_MANUAL_FSR_ACCEPTANCE_PREFIX, null);

		tenorSupported = getBooleanProperty(IDC_NETTING_PORTFOLIO_TENOR_SUPPORTED, false);
		// Defaults to true; only isPurgeRMMRecords, which the interface does not declare, exposes
		// it.
		purgeRMMRecords = getBooleanProperty(IDC_NETTING_PORTFOLIO_PURGE_RECORDS, true);
	}

	@Override
	public boolean getNettingRfsQuoteSanityFlag() {
		return netting_rfs_quote_sanity_flag;
	}
	
	public long getNettingCsvUploadFilesizeLimit() {
		return netting_csv_upload_filesize_limit;
	}

	public long getRealtimeMarketDataWaitTime() {
		return realtimeMarketDataWaitTime;
	}

	public List<String> getPreferredCurrencyPairs() {
		return preferredCurrencyPairs;
	}

	public String getQuoteConv() {
		return quoteConv;
	}

	/**
	 * Three cases fall back to the global value: a null organization, no map, or no entry for the
	 * short name. For example, an organization without an override gets STDQOTCNV when the global
	 * key is also unset.
	 */
	public String getQuoteConv(Organization organization) {
		if (organization == null)
			return quoteConv;
		if (quoteConvMap == null)
			return quoteConv;
		String quoteConvTemp = quoteConvMap.get(organization.getShortName());
		return quoteConvTemp == null ? quoteConv : quoteConvTemp;
	}

	public boolean isValidatePortfolioName() {
		return validatePortfolioName;
	}

	public String getMarketDataRequestTiers(String ccyp) {
		// This map is looked up by the bare currency pair, like the other org maps, which are
		// looked up by the bare organization name.
		String value = mdrtiers_map.get(ccyp);
		// A pair with no entry gets the global tiers string, which may be null.
		return value != null ? value : mdrtiers_default;
	}
	
	public boolean isReloadEnabled() {
		return isReloadEnabled;
	}
	
	public String getPrimaryForwardPointCurve() {
		return primaryFPCurve;
	}
	
	public String getSecondaryForwardPointCurve() {
		return secondaryFPCurve;
	}

	@Override
	public long getGTDExpiryTime(String orgName) {
		Integer value = expiryTimes_map.get(orgName);
		// The Integer override is unboxed and widened to long; absent entries return
		// expiryTimeDefault.
		return value != null ? value : expiryTimeDefault;
	}

	@Override
	public int getRfsWaitTime(String orgName) {
		Integer value = rfsWaitTimes_map.get(orgName);
		// The long default is narrowed by the (int) cast, so a configured default beyond the int
		// range would not survive intact.
		return value != null ? value : (int)rfsWaitTimeDefault;
	}


	@Override
	public int getTrueupWaitTime(String orgName) {
		Integer value = trueupWaitTimes_map.get(orgName);
		return value != null ? value : (int)trueupWaitTimeDefault;
	}

	@Override
	public boolean isNettingFeeReduction(String orgName) {
		Boolean value = nettingFeeReductions_map.get(orgName);
		// A null Boolean means no override for this organization, so the global flag applies.
		return value != null ? value : nettingFeeReductionDefault;
	}

	@Override
	public boolean isManualFsrAcceptance(String orgName) {
		Boolean value = manualFsrAcceptanceFlag_map.get(orgName);
		return value != null ? value : manualFsrAcceptanceFlagDefault;
	}

	@Override
	public boolean isCreateNettedTrades() {
		return createNettedTrades;
	}

	
	@Override
	public boolean isApplyAllocationSpread(String orgName) {
		Boolean value = apply_allocation_spreads_org_map.get(orgName);
		return value != null ? value : apply_allocation_spreads_default;
	}
	@Override
	public boolean isTenorSupported() {
		return tenorSupported;
	}

	/**
	 * Reachable only through NettingMBeanC, since NettingMBean declares no such method.
	 */
	public boolean isPurgeRMMRecords() {
		return purgeRMMRecords;
	}
}
