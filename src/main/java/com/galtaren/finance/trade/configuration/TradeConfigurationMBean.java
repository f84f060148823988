package com.galtaren.finance.trade.configuration;

import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * MBean interface to trade configuration.
 *
 */
public interface TradeConfigurationMBean extends IdcMBean {

	public String TRADE_ENTITY_SERVICE_UPDATE_ENABLED = "Idc.Trade.Entity.Service.Update.Enabled";
	public String STP_SPREADS_SHOWALL = "IDC.STP.Spreads.ShowAll";
	/**
	 * Keys ending in a dot take a suffix appended to form a per-org key; the same-named key
	 * without the dot is the global setting.
	 */
	public String STP_SPREADS_SHOWALL_PREFIX = "IDC.STP.Spreads.ShowAll.";
	public String STP_SPREADS_PREFIX = "IDC.STP.Spreads.";
	public String STP_CCY_MASK_PREFIX = "IDC.IS.MASK.CCY.PAIRS.STP.";
	/**
	 * Shares its start with STP_CCY_MASK_PREFIX, so scanning by the shorter prefix also matches
	 * the ORG and GLOBAL keys.
	 */
	public String STP_CCY_MASK_ORG_PREFIX = "IDC.IS.MASK.CCY.PAIRS.STP.ORG.";
	public String STP_CCY_MASK_GLOBAL = "IDC.IS.MASK.CCY.PAIRS.STP.GLOBAL";

	public String STP_FIX_EOD_RATE = "Idc.STP.FIX.EOD_RATE";
	public String STP_FIX_EOD_RATE_PREFIX = "Idc.STP.FIX.EOD_RATE.";
	
	public String STP_FIX_INCLUDE_CHANNEL = "Idc.FIX.STP.Include.Channel";
	public String STP_FIX_INCLUDE_CHANNEL_PREFIX = "Idc.FIX.STP.Include.Channel.";
	
	public String NZD_ROLLTIME_ROLLTRADEDATE_ENABLED = "IDC.NZD.ROLLTIME.ROLLTRADEDATE.ENABLED";

	public String STP_SENDER_POOL_SIZE = "Idc.STP.Executor.PoolSize";
	public String STP_SENDER_POOL_PRESTARTED = "Idc.STP.Executor.Pool.Prestarted";
	public String STP_SENDER_POOL_KEEP_ALIVE_TIME = "Idc.STP.Executor.Pool.KeepAliveTime";

	public String NDF_SUPPORT_ENABLED = "Idc.Trade.NDF.Support.Enabled";
	public String SSP_SUPPORT_ENABLED = "Idc.Trade.SSP.Support.Enabled";
	public String SSP_STP_SUPPORT_ENABLED = "Idc.Trade.SSP.STP.Support.Enabled";
	public String FSR_SUPPORT_ENABLED = "Idc.Trade.FSR.Support.Enabled";
	/**
	 * Key for whether FIX STP goes through an internal queue.
	 */
	public String Key_Use_InternalQueue_For_FIX_STP = "Idc.FCS.FIXSTP.UseInternalQueue";
	public String KEY_MASKLP_ENABLED = "Idc.FCS.MaskLP.Enabled";
	public String KEY_MASKLP_ENABLED_PREFIX = "Idc.FCS.MaskLP.Enabled.";
	
	public String KEY_SendTradeCaptureReportWithoutSTP = "Idc.FCS.SendTradeCaptureReportWithoutSTP";
	public String KEY_SendTradeCaptureReportWithoutSTP_PREFIX = "Idc.FCS.SendTradeCaptureReportWithoutSTP.";

	public String NETTABLE_POSITION_QUERY_DIRECT_SQLEXECUTION_ENABLED = "Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled";
	/**
	 * A template type string is appended to this prefix to build the key for that SQL template.
	 */
	public String NETTABLE_POSITION_QUERY_SQLSTATEMENT_TEMPLATE_PREFIX = "Idc.Nettable.Position.Query.SQLStatement.Template.";

	// Maximum number of trade/order versions to display in the blotter when "Done Trades" is checked.
	public String DONE_TRADES_MAX_COUNT = "Idc.Trade.Max.DoneTrades";
	/**
	 * Per-org form of DONE_TRADES_MAX_COUNT, read by getMaxNumDoneTrades(Organization).
	 */
	public String DONE_TRADES_MAX_COUNT_PREFIX = "Idc.Trade.Max.DoneTrades.";

	public String MANUAL_TRADE_MISMATCHED_COVER_ALLOWED = "Idc.Admin.ManualTrade.MismatchedCoverAllowed";

	// Produce UPI products.
	public String UPI_CLSF_PRODUCT_MAPPING = "Idc.TradeClsf.Product.Mapping";

	// Used to indentify the MIS URL for autoroll scheduler.
	public String AUTO_ROLL_SCHEDULER_USE_NEW_MIS_URL = "Idc.AutoRollScheduler.UseNewMISURL";

	// Used to indentify the MIS URL positions for autoroll scheduler.
	public String AUTO_ROLL_SCHEDULER_ALTERNATE_MIS_URL_POSITIONS_INFO_ENABLED = "Idc.AutoRollScheduler.Alternate.MISURL.Positions.Info.Enabled";

	public String TRANSACTTIME_USE_BUSINESS_EXECDATE = "Idc.FCS.TransactTime.UseBusinessExecDate";
	public String TRANSACTTIME_USE_BUSINESS_EXECDATE_PREFIX = "Idc.FCS.TransactTime.UseBusinessExecDate.";

	/**
	 * Value is one of the STP_MESSAGEID_GENERATION_SOURCE_* codes below.
	 */
	public String STP_MESSAGEID_GENERATION_SOURCE = "Idc.Trade.STP.MessageId.Source";
	
	public String STP_MESSAGEID_GENERATION_SOURCE_PREFIX =  "Idc.Trade.STP.MessageId.Source.";
	
	/**
	 * Codes returned by getSTPMessageIdGenerationSource; keep them distinct and stable since
	 * stored settings hold these numbers.
	 */
	public int STP_MESSAGEID_GENERATION_SOURCE_MILLISECONDS = 0;
	public int STP_MESSAGEID_GENERATION_SOURCE_NANOSECONDS = 1;
	public int STP_MESSAGEID_GENERATION_SOURCE_GUID = 2;

	public String BATCH_TRADE_SUPPORTED = "Idc.Trade.Batch.Supported";
	public String BATCH_TRADE_SUPPORTED_PREFIX = "Idc.Trade.Batch.Supported.";
	public String NETTING_TRADES_OPTIMIZED_QUERY = "Idc.Netting.Trades.Optimized.Query";
	public String NETTING_TRADES_INCLUDE_TID = "Idc.Netting.Trades.Include.tid";
	
	public String IDC_IS_STP_FINXML_USE_SETTLEMENTCODE_FOR_PB = "IDC.STP.FinXML.UseSettlementCodeForPB";
	public String IDC_IS_STP_FINXML_USE_SETTLEMENTCODE_FOR_PB_PREFIX = "IDC.STP.FinXML.UseSettlementCodeForPB.";
	
	public String IDC_DEAL_ORDER_PERSISTENCE_SPACES_ENABLED = "Idc.DealOrder.Spaces.Persistence.Enabled";
	/**
	 * The constant name says Enabled but the key says Disabled; it backs
	 * isDealOrderOraclePersistenceDisabled.
	 */
	public String IDC_DEAL_ORDER_PERSISTENCE_ORACLE_ENABLED = "Idc.DealOrder.Oracle.Persistence.Disabled";
	/**
	 * Number of days, read by getDealOrderExpirationDays.
	 */
	public String IDC_DEAL_ORDER_EXPIRATION_DAYS = "Idc.DealOrder.Expiration.Days";
	public String IDC_IS_DEAL_ORDER_SPACES_QUERY_ENABLED = "Idc.DealOrder.Spaces.Query.Enabled";


	public String PB_COVERTRADE_MAKERREF_ID_ENABLED = "Idc.PB.CoverTrade.Maker.Reference.Id.Enabled";
	public String IDC_STP_FIX_SENDCOVERTRADETAGS = "Idc.STP.FIX.SendCoverTradeTags";
	public String IDC_STP_FIX_SENDCOVERTRADETAGS_PREFIX = "Idc.STP.FIX.SendCoverTradeTags.";
	
	public String IDC_SKEW_SERVICE_ENABLED = "Idc.Price.Skew.Enabled";
	public String IDC_SKEW_SERVICE_ENABLED_PREFIX = "Idc.Price.Skew.Enabled.";
	
	/**
	 * is trade's STP message manually download enabled or not.
	 */
	public boolean isSTPDownloadEnabledForManualTrade();
	
	/**
	 * Gets the number of milliseconds that the nettingt should wait in between
	 * processing of 2 trades.
	 */
	public int getNettingInterTradeMSPause();

	/**
	 * Returns the maker.
	 */
	public String getMakerUser(String defaultMaker);

	/**
	 * Returns the taker.
	 */
	public String getTakerUser(String defaultTaker, String makerOrg);

	/**
	 * Gets the batch size with which the netting process writes to the 
	 * database.
	 */
	public int getNettingTxBatchSize();
	
	/**
	 * Gets the number of seconds between netting progress refreshes.
	 */
	public int getNetingProgressRefreshTime();
	
	/**
	 * Gets the number of minutes before current time during which we don't
	 * send out netting trades in the verify state.
	 */
	public int getNettingVerifiedDealsTimeInterval();

	/**
	 * Indicates whether the generation and sending a cover trade is enabled
	 * in the prime brokerage scenario.
	 */
	public boolean isPrimeBrokerCoverTradeEnabled(
			Organization buyer, 
			Organization seller,
			Organization primeBroker);

	/**
	 * Returns the transaction id generator facade name.
	 */
	public String getTransactionIdFacadeName();

	/**
	 * Answers whether auditing is enabled for a particular audit type.
	 */
	public boolean getAuditFlag(String auditType);
	
	/**
	 * Gets the audit facade name to be used.
	 */
	public String getAuditFacade();
	
	/**
	 * access number of done trades to save in blotter
	 */
		public int getMaxNumDoneTrades();

		/**
		 * access number of done trades to save in blotter for the given organization
		 */
		public int getMaxNumDoneTrades(Organization org);

	/**
	 * Returns the trade state facade.
	 */
	public String getTradeStateFacade();

	/**
	 * Returns the configured XML mapping name.
	 */
	public String getXmlMapping();
	
	public boolean isEnableCredit();

	/**
	 * enables/disables auditing for a particular audit type.
	 */
	public void setAuditFlag(String auditType, String enabled);
	
	/**
	 * Setter for the flag read by isEnableCredit.
	 */
	public void setEnableCredit(boolean enableCredit);
	
	/**
	 * Indicates if rejection for credit failure should be avoided on a cancel/link/rebook operation
	 */
	public boolean isAvoidCreditFailuresOnCancelRebook();
	
	/**
	 * Returns credit error codes that are valid for avoiding credit failures on STP messages
	 */
	public String[] getValidCreditErrorCodes();

	/**
	 * Sender pool
	 */
	public int getStpSenderPoolSize();
	/**
	 * Whether the STP sender pool threads are started ahead of use.
	 */
	public boolean isSTPSenderPoolPreStarted();
	/**
	 * Keep-alive time for idle STP sender pool threads, read from STP_SENDER_POOL_KEEP_ALIVE_TIME.
	 */
	public int getSTPSenderPoolKeepAliveTime();
	
	/**
	 * Whether manual trades are placed in the verify state.
	 */
	public boolean isVerifyStateForManualTrade(); 
	
	// Whether trade entity service updates are enabled
	public boolean isTradeEntityServiceUpdateEnabled();
	
	// Should the counterparty details be included in STP message for this org
	public boolean isSettlementCodeToShowCounterpartiesInSTP(String org);
	
	// Should settlementCode be mapped as PartyID through ExternalXRef
	public boolean isUseSettlementCodeForPB();

	// Should settlementCode be mapped as PartyID through ExternalXRef for the specified org
	public boolean isUseSettlementCodeForPB(Organization org);
	
	/**
	 * Organizations whose proxy names differ, as a single configured string.
	 */
	public String getRTNSOrgsWithDifferentProxyNames();

    /**
     * Organizations shown net trades for netting, as a single configured string.
     */
    public String getOrgsShowNetTradesForNetting();

	/*
	 * Get STP Spreads setting on all trades
	 * 
	 */
	public Collection<String> getSTPSpreads(TradeClassification classification);
	
	/**
	 * Should Spread info is included in all STP messages.
	 */
	public boolean isShowAllSpreadsInSTP();

	/**
	 * Should Spread info is included in all STP messages.
	 */
	public boolean isShowAllSpreadsInSTP(Organization org);

	
	/**
	 * Should we show BBG EOD rates in FIX STP messages
	 */
	boolean isShowEndOfDayRateInFIXSTP();
	
	/**
	 * Should the Channel be shown in the FIX STP messages for this org or not
	 */
	boolean isShowChannelInFIXSTPMap(Organization org);
	
	/**
	 * Per-org form of isShowEndOfDayRateInFIXSTP, keyed by STP_FIX_EOD_RATE_PREFIX.
	 */
	boolean isShowEndOfDayRateInFIXSTP(Organization org);
	
		
	/**
	 * Given a currency name, get the masked name id configured for this setting.
	 * It returns null if no mask configured for this currency.
	 */
	public String getMaskedCurrencyNameForSTP(String org, String currency);
	
	/*
	 * Configure a new property.
	 */
	public void setProperty(String prefix, String propertySuffix, int clientId, String value);
	
	/**
	 * Backed by NZD_ROLLTIME_ROLLTRADEDATE_ENABLED.
	 */
	public boolean isNZDRollTimeRollTradeDateEnabled();

	/**
	 * Answers whether NDF is supported.
	 */
	public boolean isNDFSupported();
	
	/**
	 * Set whether NDF is supported
	 * other than the default configuration.
	 */
	public void setNDFSupported(boolean supportNDF);
	
	/**
	 * Answers whether SSP is supported.
	 */
	public boolean isSSPSupported();

	/**
	 * Answers whether SSP STP is supported.
	 */
	public boolean isSSPSTPSupported();

	
	/**
	 * Answers whether FSR is supported.
	 */
	public boolean isFSRSupported();
	
    /**
     * Backed by Key_Use_InternalQueue_For_FIX_STP.
     */
    public boolean isUseInternalQueueForFIXSTP();	
    
    /**
     * Per-org form, keyed by KEY_MASKLP_ENABLED_PREFIX plus the org.
     */
    public boolean isSetMaskLPEnabled(Organization organization);
    
    public boolean isSetMaskLPEnabled();
    
    public boolean isSendTradeCaptureReportWithoutSTP();
    
    /**
     * Per-org form, keyed by KEY_SendTradeCaptureReportWithoutSTP_PREFIX.
     */
    public boolean isSendTradeCaptureReportWithoutSTP(Organization organization);
    
    /**
     * get nettable position query direct sql execution enabled
     */
    public boolean isNettablePositionQueryDirectSqlExecutionEnabled();
    
    /**
     * get nettable position query sql statement template
     */
    public String getNettablePositionQuerySqlStatementTemplate(String nettablePositionQueryTemplateType);
    
    /**
     * get manual trade mismatched cover allowed
     */
    public boolean isManualTradeMismatchedCoverAllowed();
    
    /**
     * is auto roll scheduler use new MIS url
     */
    public boolean isUseNewMISURLForAutoRollScheduler();
    
    /**
     * is alternate MIS url positions info enabled for auto roll scheduler
     */
    public boolean isAlternateMISURLInfoEnabled();
    
	// UPI Products.
	public String getUPIProduct(Organization organization, String productType);
	
	/**
	 * get use business exec date for transact time
	 */
	public boolean isUseBusinessExecDateForTransactTime();

	/**
	 * get use business exec date for transact time
	 */
	public boolean isUseBusinessExecDateForTransactTime(Organization org);

	/**
	 * Returns one of the STP_MESSAGEID_GENERATION_SOURCE_* codes.
	 */
	public int getSTPMessageIdGenerationSource();
	
	/**
	 * Per-org source code, keyed by STP_MESSAGEID_GENERATION_SOURCE_PREFIX.
	 */
	public int getSTPMessageIdGenerationSource(Organization org);

	public boolean isBatchTradeSupported();
	
	/**
	 * Per-org form, keyed by BATCH_TRADE_SUPPORTED_PREFIX.
	 */
	public boolean isBatchTradeSupported(Organization org);
	
	public boolean isNettingTradesOptQueryEnabled(); 
	
	public boolean isNettingTradesIncludeTid(); 
	
	/**
	 * Checked per deal order type.
	 */
	public boolean isDealOrderSpacesPersistenceEnabled(String dealOrderType);
	
	public boolean isDealOrderOraclePersistenceDisabled(String dealOrderType);	

	/**
	 * Backed by IDC_DEAL_ORDER_EXPIRATION_DAYS.
	 */
	public int getDealOrderExpirationDays();
	
	public boolean isPBCoverTradeMakerRefEnabled();
	
	public boolean isSendCoverTradeTagsEnabled();
	
	/**
	 * Per-org form, keyed by IDC_STP_FIX_SENDCOVERTRADETAGS_PREFIX.
	 */
	public boolean isSendCoverTradeTagsEnabled(Organization org);
	
	public boolean isPriceSkewEnabled();
	
	/**
	 * Per-org form, keyed by IDC_SKEW_SERVICE_ENABLED_PREFIX.
	 */
	public boolean isPriceSkewEnabled(Organization org);
}
