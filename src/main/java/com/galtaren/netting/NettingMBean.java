/*
 * Declares the netting configuration: the property keys it reads and the accessors that expose
 * their values. Many settings come in pairs of a global key and a key prefix. The implementation
 * builds a map from keys under each prefix and looks it up by organization short name, or by
 * currency pair for market data tiers. When the map has no entry, it falls back to the global
 * value. initialize must run before the accessors, since it loads every value. The interface is
 * also a notification broadcaster and serializable.
 */
package com.galtaren.netting;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.user.Organization;

import java.io.Serializable;
import java.util.List;

import javax.management.NotificationBroadcaster;

public interface NettingMBean extends IdcMBean, NotificationBroadcaster,
		Serializable {
	public static final String IDC_NETTING_REALTIME_MARKET_DATA_PREFFERED_CURRENCY_PAIRS = "Idc.Netting.Realtime.MarketData.Preffered.CurrencyPairs";
	public static final String IDC_NETTING_REALTIME_MARKET_DATA_UPDATE_TIMEOUT = "Idc.Netting.Realtime.MarketData.Update.Timeout";
	/**
	 * Fallback for the preferred pairs key: 29 comma-separated currency pairs.
	 */
	public static final String DEFAULTCCYPAIRLIST = "AUD/NZD,GBP/USD,USD/MXN,AUD/CAD,USD/CHF,GBP/CHF,EUR/CHF,USD/JPY,GBP/CAD,GBP/JPY,EUR/CAD,USD/SEK,USD/DKK,EUR/SEK,NZD/USD,CAD/JPY,EUR/GBP,CHF/JPY,GBP/AUD,EUR/MXN,AUD/JPY,EUR/USD,AUD/USD,USD/CAD,EUR/JPY,USD/SGD,AUD/CHF,CAD/CHF,EUR/AUD";
	/**
	 * Fallback for the market data update timeout key; the implementation reads it as a long.
	 */
	public static final int DEFAULT_TIMEOUT = 5000;
	public static final String IDC_NETTING_GLOBAL_QUOTECONV = "Idc.Netting.QuoteConv";
	/**
	 * Per-organization quote convention overrides live under this prefix and replace the global
	 * value for that organization.
	 */
	public static final String IDC_NETTING_GLOBAL_QUOTECONV_PREFIX = "Idc.Netting.QuoteConv.";
	/**
	 * Quote convention name used when the global quote convention key is unset.
	 */
	public static final String STDQUOTECONV = "STDQOTCNV";
	public static final String IDC_NETTING_PORTFOLIO_NAME_VALIDATION_ENABLED = "Idc.Netting.Portfolio.Name.Validation.Enabled";
	public static final String IDC_NETTING_MARKETDATE_REQUEST_TIERS = "Idc.Netting.MarketData.Request.Tiers";
	/**
	 * Keys under this prefix give tiers per currency pair; the global tiers key has no built-in
	 * fallback, so it may be null.
	 */
	public static final String IDC_NETTING_MARKETDATE_REQUEST_TIERS_PREFIX = "Idc.Netting.MarketData.Request.Tiers.";
	public static final String IDC_NETTING_PORTFOLIO_RELOAD_ENABLED = "Idc.Netting.Portfolio.Reload.Enabled";
	public static final String IDC_NETTING_PRIMARY_FP_CURVE = "Idc.Netting.Primary.ForwardPoints.Curve";
	public static final String IDC_NETTING_SECONDARY_FP_CURVE = "Idc.Netting.Secondary.ForwardPoints.Curve";
	public static final String IDC_NETTING_GTD_EXPIRY_TIME_DEFAULT = "Idc.Netting.SpotOrders.GTD.ExpiryTime";
	public static final String IDC_NETTING_GTD_EXPIRY_TIME_PREFIX = "Idc.Netting.SpotOrders.GTD.ExpiryTime.";
	public static final String IDC_NETTING_PORTFOLIO_CREATE_NETTED_TRADES = "Idc.Netting.Portfolio.CreateNettedTrades";
	public static final String IDC_NETTING_APPLY_ALLOCATION_SPREADS = "Idc.Netting.Apply.Allocation.Spread";
	public static final String IDC_NETTING_APPLY_ALLOCATION_SPREADS_PREFIX = "Idc.Netting.Apply.Allocation.Spread.";
	public static final String IDC_NETTING_CSV_UPLOAD_FILESIZE_LIMIT = "Idc.Netting.Csv.Upload.Filesize.Limit";
	public static final String IDC_NETTING_RFS_QUOTE_SANITY_FLAG = "Idc.Netting.Rfs.Quote.Sanity.Flag";
	public static final String IDC_NETTING_RFS_WAIT_TIME_DEFAULT = "Idc.Netting.Orders.RfsWaitTime";
	public static final String IDC_NETTING_RFS_WAIT_TIME_PREFIX = "Idc.Netting.Orders.RfsWaitTime.";
	public static final String IDC_NETTING_TRUEUP_WAIT_TIME_DEFAULT = "Idc.Netting.Orders.TrueupWaitTime";
	public static final String IDC_NETTING_TRUEUP_WAIT_TIME_PREFIX = "Idc.Netting.Orders.TrueupWaitTime.";

	public static final String  IDC_NETTING_FEE_REDUCTION_DEFAULT           = "Idc.Netting.Fee.Reduction"; 
	public static final String  IDC_NETTING_FEE_REDUCTION_PREFIX          = "Idc.Netting.Fee.Reduction."; 

	public static final String  IDC_MANUAL_FSR_ACCEPTANCE_DEFAULT         = "Idc.Manual.Fsr.Acceptance"; 
	public static final String  IDC_MANUAL_FSR_ACCEPTANCE_PREFIX         = "Idc.Manual.Fsr.Acceptance."; 

	public static final String  IDC_NETTING_PORTFOLIO_TENOR_SUPPORTED   = "Idc.Netting.Portfolio.Tenor.Supported";
	
	public static final String	IDC_NETTING_PORTFOLIO_PURGE_RECORDS     = "Idc.Netting.Portfolio.Purge";

	/**
	 * Loads every value from properties; until it runs, the accessors return field defaults and
	 * the per-organization lookups have no maps.
	 */
	public void initialize();

	boolean isManualFsrAcceptance(String orgName);

	boolean getNettingRfsQuoteSanityFlag();
	
	boolean isNettingFeeReduction(String orgName);

	int getRfsWaitTime(String orgName);

	int getTrueupWaitTime(String orgName);
	
    long getNettingCsvUploadFilesizeLimit();
    long getRealtimeMarketDataWaitTime();

    List<String> getPreferredCurrencyPairs();

    String getQuoteConv();
    
    /**
     * A null organization, or one with no override, gets the global convention.
     */
    String getQuoteConv(Organization organization);
    
    boolean isValidatePortfolioName();
    
    String getMarketDataRequestTiers(String ccyp);
    
    boolean isReloadEnabled();
    
    public String getPrimaryForwardPointCurve();
    
    public String getSecondaryForwardPointCurve();

	/**
	 * Returns the per-organization value, or else the global default, which is 15 * 1000 = 15000
	 * unless configured.
	 */
	long getGTDExpiryTime(String orgShortName);

	boolean isCreateNettedTrades();
	
	boolean isApplyAllocationSpread(String orgShortName);

	boolean isTenorSupported();

}
