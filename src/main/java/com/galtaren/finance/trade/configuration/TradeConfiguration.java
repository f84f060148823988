/*
 * Holds the trade service's settings as one shared MBean. loadProperties reads each setting
 * through the inherited typed property getters, with a default for each, and caches the results in
 * fields that the getters return. Many settings come as a pair: a global value, and a map keyed by
 * organization short name that the org-aware getters check first before falling back to the global
 * value. Some lookups skip the cache and read a property on every call, such as the prime broker
 * cover trade flag, the deal order persistence flags and the netting users. loadProperties must
 * have run before the map-based getters are used, since those maps stay null until then.
 * setProperty refreshes only the masked currency maps, so other changes take effect on the next
 * loadProperties.
 */
package com.galtaren.finance.trade.configuration;

import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Properties for Trade service.
 */
public class TradeConfiguration extends IdcMBeanC implements TradeConfigurationMBean {
	/**
	 * Built once when the class is loaded, through the factory. getInstance hands out this same
	 * object, and the package-private constructor keeps other packages from creating another.
	 */
	private static TradeConfiguration instance = TradeConfigurationFactory.createTradeConfiguration();
	private boolean STPDownloadEnabledForManualTrade;
	private boolean verifyStateForManualTrade;
	private int nettingInterTradeMSPause;
	private int nettingTxBatchSize;
	private int netingProgressRefreshTime;
	private int nettingVerifiedDealsTimeInterval;
	private boolean tradeEntityServiceUpdateEnabled;
	private boolean useSettlementCodeToShowCounterpartiesInSTP = false;
	private String rtnsOrgsWithDifferentProxyNames;
	private String orgsShowNetTradesForNetting;
	private Map<String, Collection<String>> supportedSpreadsForTradeTypeMap;
	private Map<String, Boolean> showAllSpreadsInSTPMap;
	private boolean showAllSpreadsInSTP;
	private Map<String, Boolean> showEndOfDayRateInFIXSTPMap;
	private boolean showEndOfDayRateInFIXSTP;
	private Map<String, Boolean> showChannelInFIXSTPMap;
	private boolean showChannelInFIXSTP;
	private boolean NZDRollTimeRollTradeDateEnabled;

	private String auditFacade = "fx_audit_FXTradeAuditEventFacade";
	private String transactionIdFacadeName = "TransactionIdFacade";
	private String tradeStateFacade = "TradeStateFacade";
	private String xmlMapping = "TradeDownload";
	/**
	 * Maps an event name to its flag text, filled in loadProperties with six entries (ACCEPT,
	 * RESEND, VERIFY, CONFIRM, CREATE, NEW). Values are kept as strings and parsed only in
	 * getAuditFlag.
	 */
	private Map<String, String> auditFlags;
	/**
	 * Static, unlike the other cached settings, so one value is shared by every instance. Both
	 * loadProperties and setMaxNumDoneTrades write it, and a reload overwrites any value set
	 * through the setter.
	 */
	private static int maxNumDoneTrades;
	/**
	 * Per-organization override of maxNumDoneTrades, keyed by organization short name. A missing
	 * entry means the global value applies.
	 */
	private Map<String, Integer> maxNumDoneTradesMap;
	private int 	STPSenderPoolSize;
	private boolean STPSenderPoolPrestarted;
	private int 	STPSenderPoolKeepAliveTime;
	// STP MessageId generation source, 2 by default

	private int     STPMessageIdGenerationSource = 2;
	/**
	 * Per-organization override of the message id source, keyed by organization short name and
	 * read by getSTPMessageIdGenerationSource(Organization).
	 */
	private Map<String, Integer> STPMessageIdGenerationSourceMap;

 	/**
 	 * Not read from any property: loadProperties never touches it. It starts true, changes only
 	 * through setEnableCredit, and that value survives reloads.
 	 */
 	private boolean enableCredit = true;
  private boolean avoidCreditFailuresOnCancelRebook;
  /**
   * Filled by splitting one comma-separated property. Entries are not trimmed, so text like 'A, B'
   * yields 'A' and ' B'.
   */
  private String[] validCreditErrorCodes;
    
	// STP map with key=ccyPair, value=masked ccyPair for STP
	private Map<String, String> maskedCcyPairsSTPPerGlobal;
	/**
	 * Maps an organization short name to that organization's own currency name mapping.
	 * getMaskedCurrencyNameForSTP consults it before the global map, and setProperty rebuilds it
	 * when a masked-pair key changes.
	 */
	private Map<String, Map<String, String>> maskedCcyPairsSTPPerOrg;

	// NDF
	private boolean NDFSupported;

	private boolean SSPSupported;
	private boolean FSRSupported;

	private boolean SSPSTPSupported;

	/**
	 * During reload its previous value is compared with the new one, so that a change can be
	 * announced as a JMX attribute change notification.
	 */
	private boolean useInternalQueueForFIXSTP;
	
	private boolean sendTradeCaptureReportWithoutSTP = true;
	private Map<String, Boolean> sendTradeCaptureReportWithoutSTPMap;

	private boolean setMaskLPEnabled;
	private Map<String, Boolean> setMaskLPEnabledMap;

	private boolean nettablePositionQueryDirectSqlExecutionEnabled;
	/**
	 * Maps a template identifier to SQL statement text, built from properties that share one
	 * prefix. getNettablePositionQuerySqlStatementTemplate returns null for an unknown identifier.
	 */
	private Map<String, String> nettablePositionQuerySqlStatementTemplateMap;

  private boolean manualTradeMismatchedCoverAllowed;
  // New MIS URL
  private boolean useNewMISURLForAutoRollScheduler;
    
  // Alternate MIS URL
  private boolean alternateMISURLInfoEnabled;
    
	/**
	 * Maps a trade classification to a product name, parsed from the global mapping property or
	 * from a built-in default when that property is unset. It is the last fallback in
	 * getUPIProduct.
	 */
	private Map<String, String> propertyProductMap;
	/**
	 * Maps an organization short name to that organization's own classification-to-product map.
	 * initializeUPIProductMaps clears and refills it in place.
	 */
	private Map<String, Map<String, String>> organizationProductMap;
	/**
	 * Same shape as organizationProductMap but keyed by broker organization short name.
	 * getUPIProduct uses it when a customer organization has no map of its own.
	 */
	private Map<String, Map<String, String>> brokerProductMap;

 	private boolean useBusinessExecDateForTransactTime;
 	private Map<String, Boolean> useBusinessExecDateForTransactTimeMap;
	
	private boolean batchTradeSupported;
	private Map<String, Boolean> batchTradeSupportedMap;
	// Optimized base trade query for netting
	private boolean nettingTradesOptQuery;
	private boolean nettingTradesIncludeTid;

	private boolean isUseSettlementCodeForPB;
	private Map<String, Boolean> isUseSettlementCodeForPBMap;

	private boolean isDealOrderPersistenceSpacesEnabled;
	private boolean isDealOrderOraclePersistenceDisabled;
	private int spacesTTLinDays;
	private boolean isDealOrderSpacesQueryEnabled;

	private boolean PBCoverTradeMakerRefEnabled;

	private boolean sendCoverTradeTagsEnabled;
	private Map<String, Boolean> sendCoverTradeTagsEnabledMap;

	// Price skew
	private boolean priceSkewEnabled;
	private Map<String, Boolean> priceSkewEnabledMap;

	/**
	 * Default constructor
	 */
  TradeConfiguration()
  {
		// The interface name is passed up to the MBean base class. No properties are read here,
		// only later in initialize through loadProperties.
		super("com.galtaren.finance.trade.configuration.TradeConfigurationMBean");
  }

	/**
	 * Initialize the instance and load properties.
	 */
	public void initialize()
	{
		// Runs the base initialization before loadProperties, so all property reads happen after
		// it.
		super.initialize();
		loadProperties();
	}

	/**
	 * @return the singleton
	 */
	public static TradeConfiguration getInstance()
	{
		return instance;
	}

	/**
	 * Load properties.
	 */
	public void loadProperties() {
		// Every setting below is read with an explicit default, so a missing property never leaves
		// a field unset. Calling this again rereads everything and replaces the cached values and
		// maps.
		STPDownloadEnabledForManualTrade = getBooleanProperty("Idc.ManualTrade.STPDownload.Enabled", true);
    verifyStateForManualTrade = getBooleanProperty("Idc.ManualTrade.VerifyState.Enabled", true);
		nettingInterTradeMSPause = getIntProperty("Idc.Netting.InterTrade.MSPause", 200);
		nettingTxBatchSize = getIntProperty("Idc.Netting.Transaction.CommitSize", 50);
		STPSenderPoolSize = getIntProperty("Idc.STP.Executor.PoolSize",10);
		STPSenderPoolPrestarted = getBooleanProperty("Idc.STP.Executor.Pool.Prestarted",true);
		STPSenderPoolKeepAliveTime  = getIntProperty("Idc.STP.Executor.Pool.KeepAliveTime",120);
		netingProgressRefreshTime = getIntProperty("Idc.Netting.Progress.RefreshTime", 1000);
		nettingVerifiedDealsTimeInterval = getIntProperty("Idc.Netting.DoneDeals.DataWarehouse.Time", (33 * 60));
		auditFacade = getStringProperty("Idc.Trade.AuditFacade", "fx_audit_FXTradeAuditEventFacade");
		transactionIdFacadeName = getStringProperty("Idc.Trade.TransactionIdFacade", "TransactionIdFacade");
		tradeStateFacade = getStringProperty("Idc.Trade.TradeStateFacade", "TradeStateFacade");
		xmlMapping = getStringProperty("Idc.Trade.XMLMapping", "TradeDownload");
		maxNumDoneTrades = getIntProperty("Idc.Trade.Max.DoneTrades", 100);
    // Built in a local map and assigned only when complete, so a reader of auditFlags never sees a
    // half-filled map during reload. Any flags set earlier through setAuditFlag are dropped here.
    Map<String, String> auditFlagsTemp = new HashMap<String, String>(10);
    auditFlagsTemp.put("ACCEPT", 		getStringProperty("Idc.Trade.Audit.ACCEPT_EVENT", "false"));
    auditFlagsTemp.put("RESEND",  	getStringProperty("Idc.Trade.Audit.RESEND_EVENT", "false"));
    auditFlagsTemp.put("VERIFY",  	getStringProperty("Idc.Trade.Audit.VERIFY_EVENT", "false"));
    auditFlagsTemp.put("CONFIRM", 	getStringProperty("Idc.Trade.Audit.CONFIRM_EVENT", "false"));
    auditFlagsTemp.put("CREATE",  	getStringProperty("Idc.Trade.Audit.CREATE_EVENT", "false"));
    auditFlagsTemp.put("NEW", 			getStringProperty("Idc.Trade.Audit.NEW_EVENT", "false"));
    auditFlags = auditFlagsTemp;
    avoidCreditFailuresOnCancelRebook = getBooleanProperty("Idc.AmendTrade.AvoidCredit", false);
    // The default is the three credit error codes joined with commas, which the split below turns
    // back into a three-element array.
    String validErrorCodes = getStringProperty("Idc.AmendTrade.ValidErrorCodes",
                   new StringBuilder(64).append("CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE").append(',')
                  .append("CREDIT_ALREADY_REMOVED").append(',')
                  .append("UTILIZATION_CALCULATOR_UNAVAILABLE").toString());
    validCreditErrorCodes = validErrorCodes.split(",");
  	tradeEntityServiceUpdateEnabled = getBooleanProperty("Idc.Trade.Entity.Service.Update.Enabled", true);
	  // Global fallback for isSettlementCodeToShowCounterpartiesInSTP, which reads the
	  // per-organization property itself on each call instead of using a map.
	  useSettlementCodeToShowCounterpartiesInSTP = getBooleanProperty("IDC.STP.FinXMLV20.UseSettlementCode", false);
        isUseSettlementCodeForPB = getBooleanProperty ( "IDC.STP.FinXML.UseSettlementCodeForPB" , false );
        // Per-organization overrides keyed by short name. isUseSettlementCodeForPB(Organization)
        // checks this map before falling back to the global flag read just above.
        isUseSettlementCodeForPBMap = initSingleSuffixBooleanPropertyMap(
                    "IDC.STP.FinXML.UseSettlementCodeForPB." , null, isUseSettlementCodeForPB);
	  rtnsOrgsWithDifferentProxyNames = getStringProperty("IDC.RTNS.DIFFERENT.PROXY.NAMES.ORGS.LIST", "FifthThird,FXCMPRO");
        orgsShowNetTradesForNetting     = getStringProperty("IDC.ORGS.SHOW.NET.TRADES", "");
		// Maps a trade classification short name to the spread names to send in STP. getSTPSpreads
		// returns null for a classification with no entry.
		supportedSpreadsForTradeTypeMap = initSingleSuffixStringCollectionPropertyMap(
		 		"IDC.STP.Spreads.", "IDC.STP.Spreads.ShowAll");
	  showAllSpreadsInSTP = getBooleanProperty("IDC.STP.Spreads.ShowAll", false);
		showAllSpreadsInSTPMap = initSingleSuffixBooleanPropertyMap(
        "IDC.STP.Spreads.ShowAll." , null);
	
		// The global flag and its per-organization map form the pair used by
		// isShowChannelInFIXSTPMap. Most settings below follow the same global-plus-map pattern.
		showChannelInFIXSTP = getBooleanProperty("Idc.FIX.STP.Include.Channel", true);
		showChannelInFIXSTPMap = initSingleSuffixBooleanPropertyMap(
			"Idc.FIX.STP.Include.Channel.", null);

		showEndOfDayRateInFIXSTP = getBooleanProperty("Idc.STP.FIX.EOD_RATE", false);
		showEndOfDayRateInFIXSTPMap = initSingleSuffixBooleanPropertyMap(
			"Idc.STP.FIX.EOD_RATE.", null);

    // masked currency names in STP, per org and global
		maskedCcyPairsSTPPerOrg = initSingleSuffixStringMapPropertyMap(
			"IDC.IS.MASK.CCY.PAIRS.STP.ORG.",
			null);

		// The global masked names come from one property holding key-value pairs. The
		// per-organization maps, by contrast, come from one property per organization.
		maskedCcyPairsSTPPerGlobal = getMapFromKeyValues(getStringProperty("IDC.IS.MASK.CCY.PAIRS.STP.GLOBAL", ""));

		NZDRollTimeRollTradeDateEnabled = getBooleanProperty("IDC.NZD.ROLLTIME.ROLLTRADEDATE.ENABLED", true);

		NDFSupported = getBooleanProperty("Idc.Trade.NDF.Support.Enabled", false);
		// These feature flags are global only; no per-organization override is built for them.
		SSPSupported = getBooleanProperty("Idc.Trade.SSP.Support.Enabled", true);
		SSPSTPSupported = getBooleanProperty("Idc.Trade.SSP.STP.Support.Enabled", true);
		FSRSupported = getBooleanProperty("Idc.Trade.FSR.Support.Enabled", true);

		// notify listeners when the internal queue setting changes
		boolean tempuseInternalQueueForFIXSTP = useInternalQueueForFIXSTP;
		// The old value has to be captured before this reread, or the comparison below could never
		// detect a change. On the first load the old value is the field default false, so a
		// notification goes out only if the property is true.
		useInternalQueueForFIXSTP = getBooleanProperty("Idc.FCS.FIXSTP.UseInternalQueue", false);
		// Only a real change is announced, so a reload with an unchanged setting sends nothing.
		if (tempuseInternalQueueForFIXSTP != useInternalQueueForFIXSTP) {
			// A failed notification is logged and swallowed, so the remaining settings below still
			// load.
			try {
			sendAttributeChangeNotification("TradeConfiguration Property Change",
					"useInternalQueueForFIXSTP",
					"Boolean",
					(tempuseInternalQueueForFIXSTP ? Boolean.TRUE:Boolean.FALSE),
					(useInternalQueueForFIXSTP ? Boolean.TRUE: Boolean.FALSE),
					null);
			} catch (Exception e) {
				//Shouldn't happen...
				log.warn( "ServerRuntimeMBean: error when sending out JMX notification", e);
			}
		}
		// Pair used by isSetMaskLPEnabled(Organization): the map is checked first and this flag is
		// the fallback.
		setMaskLPEnabled = getBooleanProperty("Idc.FCS.MaskLP.Enabled", false);
		setMaskLPEnabledMap = initSingleSuffixBooleanPropertyMap("Idc.FCS.MaskLP.Enabled.", null);
		
		sendTradeCaptureReportWithoutSTP = getBooleanProperty("Idc.FCS.SendTradeCaptureReportWithoutSTP", true);
		sendTradeCaptureReportWithoutSTPMap = initSingleSuffixBooleanPropertyMap("Idc.FCS.SendTradeCaptureReportWithoutSTP.", null, true);

		nettablePositionQueryDirectSqlExecutionEnabled = getBooleanProperty("Idc.Nettable.Position.Query.Direct.SQLExecution.Enabled", false);
		nettablePositionQuerySqlStatementTemplateMap = initSingleSuffixStringPropertyMap("Idc.Nettable.Position.Query.SQLStatement.Template.", null);

		// getMaxNumDoneTrades(Organization) prefers an entry here over the global maxNumDoneTrades
		// read earlier.
		maxNumDoneTradesMap = initSingleSuffixIntegerPropertyMap(
			"Idc.Trade.Max.DoneTrades.",
			null);

		manualTradeMismatchedCoverAllowed = getBooleanProperty("Idc.Admin.ManualTrade.MismatchedCoverAllowed", false);
        useNewMISURLForAutoRollScheduler = getBooleanProperty("Idc.AutoRollScheduler.UseNewMISURL", false);
	
        alternateMISURLInfoEnabled = getBooleanProperty("Idc.AutoRollScheduler.Alternate.MISURL.Positions.Info.Enabled", true);
        
		// Provide configurable trade product field
		initializeUPIProductMaps();

		useBusinessExecDateForTransactTime = getBooleanProperty("Idc.FCS.TransactTime.UseBusinessExecDate", false);
		useBusinessExecDateForTransactTimeMap = initSingleSuffixBooleanPropertyMap("Idc.FCS.TransactTime.UseBusinessExecDate.", null, useBusinessExecDateForTransactTime);
		
		STPMessageIdGenerationSource = getIntProperty("Idc.Trade.STP.MessageId.Source", 2);
		STPMessageIdGenerationSourceMap = initSingleSuffixIntegerPropertyMap("Idc.Trade.STP.MessageId.Source.", null);
		
		batchTradeSupported = getBooleanProperty("Idc.Trade.Batch.Supported", false);
		batchTradeSupportedMap = initSingleSuffixBooleanPropertyMap("Idc.Trade.Batch.Supported.", null, batchTradeSupported);
		
		// Netting query flags with global values only and no per-organization map.
		nettingTradesOptQuery = getBooleanProperty("Idc.Netting.Trades.Optimized.Query", false);
		nettingTradesIncludeTid = getBooleanProperty("Idc.Netting.Trades.Include.tid", true);

		// Global fallbacks for the deal order lookups further down. Those lookups read a
		// per-organization property on each call rather than a map built here.
		isDealOrderPersistenceSpacesEnabled = getBooleanProperty("Idc.DealOrder.Spaces.Persistence.Enabled", false);
		isDealOrderOraclePersistenceDisabled = getBooleanProperty("Idc.DealOrder.Oracle.Persistence.Disabled", false);
		isDealOrderSpacesQueryEnabled = getBooleanProperty("Idc.DealOrder.Spaces.Query.Enabled", false);
		spacesTTLinDays = getIntProperty("Idc.DealOrder.Expiration.Days", 30);

		PBCoverTradeMakerRefEnabled = getBooleanProperty("Idc.PB.CoverTrade.Maker.Reference.Id.Enabled", true);

		sendCoverTradeTagsEnabled = getBooleanProperty("Idc.STP.FIX.SendCoverTradeTags", false);
		sendCoverTradeTagsEnabledMap = initSingleSuffixBooleanPropertyMap("Idc.STP.FIX.SendCoverTradeTags.", null, sendCoverTradeTagsEnabled);

		// Price skew
		priceSkewEnabled = getBooleanProperty("Idc.Price.Skew.Enabled", false);
		priceSkewEnabledMap = initSingleSuffixBooleanPropertyMap("Idc.Price.Skew.Enabled.", null, priceSkewEnabled);
	}

	/**
	 * Lets the base class store the change first, so the reread below sees the new value. Only the
	 * masked currency maps are rebuilt here: the prefix matches both the ORG and GLOBAL keys. Any
	 * other changed property keeps its old cached value until loadProperties runs again.
	 */
	public void setProperty(String key, String value, int scope, String oldValue) {
		super.setProperty(key, value, scope, oldValue);
		if (key.startsWith("IDC.IS.MASK.CCY.PAIRS.STP.")) {
			// refresh the masked currency maps
			maskedCcyPairsSTPPerOrg = initSingleSuffixStringMapPropertyMap("IDC.IS.MASK.CCY.PAIRS.STP.ORG.", null);
			maskedCcyPairsSTPPerGlobal = getMapFromKeyValues(getStringProperty("IDC.IS.MASK.CCY.PAIRS.STP.GLOBAL", ""));
		}
 	}

	/**
	 * Retrieve the property. If <code>True</code>, enable STP
	 * download for manual trade
	 * @return true to enable STP for manual trade
	 */
	public boolean isSTPDownloadEnabledForManualTrade()
	{
		return STPDownloadEnabledForManualTrade;
	}

	/**
     * Get netting inter trade pause
     * @return milliseconds pause between each trade in netting
	 */
	public int getNettingInterTradeMSPause()
	{
		return nettingInterTradeMSPause;
	}

	/**
	 * Get trade username for trades generated from netting for the maker organization
	 * @param makerOrg the maker organization short name
	 */
	public String getMakerUser(String makerOrg)
	{
		// Reads the property on each call rather than caching it. For maker org 'A' the key is
		// 'Idc.Netting.MakerUser.A', and the result is null when that key is unset.
		return getStringProperty(new StringBuilder(50).append("Idc.Netting.MakerUser.").append(makerOrg).toString(), null);
	}

	/**
	 * Get trade username for trades generated from netting between the 2 organizations
	 * @param makerOrg maker org
	 * @param takerOrg taker org
	 */
	public String getTakerUser(String makerOrg, String takerOrg)
	{
		// The key joins maker then taker with a dot, so maker 'A' and taker 'B' read
		// 'Idc.Netting.TakerUser.A.B'. The order of the two names matters, and null means unset.
		return getStringProperty(new StringBuilder(50).append("Idc.Netting.TakerUser.")
			.append(makerOrg).append('.').append(takerOrg).toString(), null);
	}

	/**
	 * Get batch size for the database transaction commit
     * @return the DB TX commit size
	 */
	public int getNettingTxBatchSize()
	{
		return nettingTxBatchSize;
	}

	/**
     * @return The refresh rate for the progress monitor
	 */
	public int getNetingProgressRefreshTime()
	{
		return netingProgressRefreshTime;
	}

	/**
     * @return The data warehouse grace period before trade netting is verified against the DB
	 */
	public int getNettingVerifiedDealsTimeInterval()
	{
		return nettingVerifiedDealsTimeInterval;
	}

	/**
	 * Check if prime broker cover trade is enabled.
	 * @return true if prime broker cover trade is enabled
	 */
	public boolean isPrimeBrokerCoverTradeEnabled(
        Organization pbOrg, Organization lp, Organization fi)
	{
		// Tries four keys, most specific first, and returns at the first one that is set. For PB
		// 'P', LP 'L' and FI 'F' the order is P.L.F, then P._ALL_.F, then P.L, then P alone, which
		// defaults to false. Because P._ALL_.F is checked before P.L, an FI-wide setting wins over
		// an LP-wide one. Any set value other than 'true' (case ignored) parses to false. All
		// three organizations must be non-null.
		String isEnableCoverTradeWorkflowStr = getStringProperty(new StringBuilder(100)
			.append("Idc.PrimeBroker.EnableCoverTradeWorkflow.")
			.append(pbOrg.getShortName())
			.append('.')
			.append(lp.getShortName())
			.append('.')
			.append(fi.getShortName())
			.toString(),
      null);
    if (isEnableCoverTradeWorkflowStr != null) {
      return Boolean.parseBoolean(isEnableCoverTradeWorkflowStr);
    }

    // Check for any LP
    isEnableCoverTradeWorkflowStr = getStringProperty(new StringBuilder(100)
  		.append("Idc.PrimeBroker.EnableCoverTradeWorkflow.")
  		.append(pbOrg.getShortName())
  		.append('.')
  		.append("_ALL_")
  		.append('.')
  		.append(fi.getShortName())
  		.toString(),
      null);
    if (isEnableCoverTradeWorkflowStr != null) {
      return Boolean.parseBoolean(isEnableCoverTradeWorkflowStr);
    }

		// LP-level setting for this prime broker, reached only when neither FI-specific key above
		// is set.
		isEnableCoverTradeWorkflowStr = getStringProperty(new StringBuilder(100)
			.append("Idc.PrimeBroker.EnableCoverTradeWorkflow.")
			.append(pbOrg.getShortName())
			.append('.')
			.append(lp.getShortName())
			.toString(),
      null);
    if (isEnableCoverTradeWorkflowStr != null) {
      return Boolean.parseBoolean(isEnableCoverTradeWorkflowStr);
    }

    // Prime broker level fallback
    isEnableCoverTradeWorkflowStr = getStringProperty(new StringBuilder(50)
      .append("Idc.PrimeBroker.EnableCoverTradeWorkflow.")
      .append(pbOrg.getShortName())
      .toString(),
      "false");
		return Boolean.parseBoolean(isEnableCoverTradeWorkflowStr);
	}

	/**
	 * @return the transactionIdFacadeName
	 */
	public String getTransactionIdFacadeName()
	{
		return transactionIdFacadeName;
	}

	/**
	 * @param eventName
	 */
	public boolean getAuditFlag(String eventName)
	{
      // An event with no entry, including any name other than the six loaded ones, counts as
      // enabled. A stored value counts as enabled only if it is 'true' ignoring case, so 'yes'
      // gives false.
      String value = auditFlags.get(eventName);
      return (value == null || Boolean.valueOf(value));
	}

	/**
	 * Return facade bean name used by auditing mechanism.
	 */
	public String getAuditFacade()
	{
		return auditFacade;
	}
	public int getMaxNumDoneTrades()
	{
		return maxNumDoneTrades;
	}

	public int getMaxNumDoneTrades(Organization org)
	{
		// A null organization, or one without its own entry, gets the global limit.
		if (org != null) {
			Integer max = maxNumDoneTradesMap.get(org.getShortName());
			if (max != null) {
				return max;
			}
		}
		return maxNumDoneTrades;
	}

	public String getTradeStateFacade()
	{
		return tradeStateFacade;
	}

	public String getXmlMapping()
	{
		return xmlMapping;
	}

	/**
	 * @param key
	 * @param value
	 */
	public void setAuditFlag(String key, String value)
	{
		// Writes straight into the live map. The next loadProperties replaces the whole map, so
		// the value lasts only until then.
		auditFlags.put(key, value);
	}

	/**
	 * Set facade bean name used by auditing mechanism.
	 */
	public void setAuditFacade(String auditFacade)
	{
		this.auditFacade = auditFacade;
	}

	/**
	 * @param transactionIdFacadeName the transactionIdFacadeName to set
	 */
	public void setTransactionIdFacadeName(String transactionIdFacadeName)
	{
        // A null name is ignored and the current name is kept. The other setters here accept null.
        if (transactionIdFacadeName != null) {
            this.transactionIdFacadeName = transactionIdFacadeName;
        }
	}

	/**
	 * @param tradeStateFacade the tradeStateFacade to set
	 */
	public void setTradeStateFacade(String tradeStateFacade)
	{
		this.tradeStateFacade = tradeStateFacade;
	}
	/**
	 * @param xmlMapping the xmlMapping to set
	 */
	public void setXmlMapping(String xmlMapping)
  {
		this.xmlMapping = xmlMapping;
	}
	/**
	 * @param maxNumDoneTrades the maxNumDoneTrades to set
	 */
	public void setMaxNumDoneTrades(int maxNumDoneTrades)
  {
		// Writes the static field, so the new limit applies to every instance. The
		// per-organization map is untouched, so organizations with their own entry keep it.
		TradeConfiguration.maxNumDoneTrades = maxNumDoneTrades;
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeConfigurationMBean#isEnableCredit()
	 */
	public boolean isEnableCredit() {
		return enableCredit;
	}
	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeConfigurationMBean#setEnableCredit(boolean)
	 */
	public void setEnableCredit(boolean enableCredit) {
		this.enableCredit = enableCredit;
	}

  public boolean isAvoidCreditFailuresOnCancelRebook()
  {
    return avoidCreditFailuresOnCancelRebook;
  }

  public String[] getValidCreditErrorCodes() {
    // Returns the cached array itself, so changes a caller makes to its elements are seen by every
    // later caller until the next reload.
    return validCreditErrorCodes;
  }

	/**
	 * @return the stpSenderPoolPrestarted flag, default True.
	 */
	public boolean isSTPSenderPoolPreStarted()
	{
		return STPSenderPoolPrestarted;
	}
	
	/**
	 * @return the stpSenderPoolKeepAliveTime in second, default 120.
	 */
	public int getSTPSenderPoolKeepAliveTime()
	{
		return STPSenderPoolKeepAliveTime;
	}
	
	/**
	 * @return the stpSenderPoolSize, default 10
	 */
	public int getStpSenderPoolSize()
	{	
		return STPSenderPoolSize;
	}
	
	/**
	 * @return the verify state boolean.  If false,
	 * 		skip state verification for manual trade
	 */
	public boolean isVerifyStateForManualTrade()
	{
		return verifyStateForManualTrade;
	}
	
	/**
	 * @return update Entity Service flag 
	 */
	public boolean isTradeEntityServiceUpdateEnabled(){
		return tradeEntityServiceUpdateEnabled;
	}

	public boolean isSettlementCodeToShowCounterpartiesInSTP(String orgShortName) {
		// Reads the per-organization property on every call and falls back to the global flag
		// cached at load time. For org 'X' the key is 'IDC.STP.FinXMLV20.UseSettlementCode.X'.
		boolean value = getBooleanProperty(
				"IDC.STP.FinXMLV20.UseSettlementCode." + orgShortName,
				useSettlementCodeToShowCounterpartiesInSTP);
		return value;
	}

  public boolean isUseSettlementCodeForPB() {
	  return isUseSettlementCodeForPB;
  }
  
  public boolean isUseSettlementCodeForPB(Organization org) {
      if (org != null) {
          Boolean flag = isUseSettlementCodeForPBMap.get(org.getShortName());
          if (flag != null) return flag;
      }   
      return isUseSettlementCodeForPB;
  }
  
	public String getRTNSOrgsWithDifferentProxyNames() {
		return rtnsOrgsWithDifferentProxyNames;
	}

    public String getOrgsShowNetTradesForNetting() {
        return orgsShowNetTradesForNetting;
    }
    
	@Override
	public Collection<String> getSTPSpreads(TradeClassification clsf) {
		// Looks up by the classification's short name and returns null when no spreads are
		// configured for it. The classification must not be null.
		return supportedSpreadsForTradeTypeMap.get(clsf.getShortName());
  }

	public boolean isShowAllSpreadsInSTP() {
		return showAllSpreadsInSTP;
	}
	
	public boolean isShowAllSpreadsInSTP(Organization org) {
		// The organization must not be null here, unlike the null-tolerant org getters further
		// down. With no entry for it, the global flag applies.
		Boolean flag = showAllSpreadsInSTPMap.get(org.getShortName());
		return flag!=null?flag:showAllSpreadsInSTP;
	} 
	
	public boolean isShowEndOfDayRateInFIXSTP() {
		return showEndOfDayRateInFIXSTP;
	}
	
	public boolean isShowEndOfDayRateInFIXSTP(Organization org) {
		Boolean flag = showEndOfDayRateInFIXSTPMap.get(org.getShortName());
		return flag!=null?flag:showEndOfDayRateInFIXSTP;
	}

	/**
	 * Per-organization channel flag that falls back to the global flag. It returns a boolean, not
	 * a map, and needs a non-null organization.
	 */
	public boolean isShowChannelInFIXSTPMap(Organization org) {
		Boolean flag = showChannelInFIXSTPMap.get(org.getShortName());
		return flag!=null?flag:showChannelInFIXSTP;
	}
	public boolean isShowChannelInFIXSTP() {
		return showChannelInFIXSTP;
	}
	
	
     public String getMaskedCurrencyNameForSTP(String currencyName, String downloadingToOrg) {
         // An org-specific mapping wins only when that org has a map and the map contains this
         // currency name. Otherwise the global map answers, and it returns null when the name is
         // not masked at all. For example, if org 'X' maps only 'A', a lookup of 'B' for 'X' falls
         // through to the global map.
         if ((maskedCcyPairsSTPPerOrg.get(downloadingToOrg) != null) 
                 && (maskedCcyPairsSTPPerOrg.get(downloadingToOrg).get(currencyName) != null)) {
             // found alternative for this org
             return maskedCcyPairsSTPPerOrg.get(downloadingToOrg).get(currencyName);
         }
        return maskedCcyPairsSTPPerGlobal.get(currencyName);
  }
    public boolean isNZDRollTimeRollTradeDateEnabled() {
    	return NZDRollTimeRollTradeDateEnabled;
    }

    // NDF
	public boolean isNDFSupported() {
		return NDFSupported;
	}

	/**
	 * Changes the flag in memory only; the next loadProperties resets it from its property.
	 */
	public void setNDFSupported(boolean NDFSupportValue) {
			NDFSupported = NDFSupportValue;
	}

  public boolean isSSPSupported() {
    return SSPSupported;
  }

  public boolean isSSPSTPSupported() {
    return SSPSTPSupported;
  }

	public boolean isFSRSupported() {
		return FSRSupported;
	}
  
  public boolean isUseInternalQueueForFIXSTP() {
	  return useInternalQueueForFIXSTP;
  }

  public boolean isSetMaskLPEnabled(Organization org) {
      // A null organization gets the global flag directly, with no map lookup.
      if (org == null) {
          return setMaskLPEnabled;
      }
      Boolean tempSetMaskedLPEnabled = setMaskLPEnabledMap.get(org.getShortName());
      return tempSetMaskedLPEnabled == null ? setMaskLPEnabled : tempSetMaskedLPEnabled;
  }
  
  public boolean isSetMaskLPEnabled() {
      return setMaskLPEnabled;
  }
  
  public boolean isSendTradeCaptureReportWithoutSTP() {
      return sendTradeCaptureReportWithoutSTP;
  }
  
  public boolean isSendTradeCaptureReportWithoutSTP(Organization org) {
      if(org == null) return sendTradeCaptureReportWithoutSTP;
      Boolean tempSendTradeCaptureReportWithoutSTP = sendTradeCaptureReportWithoutSTPMap.get(org.getShortName());
      return tempSendTradeCaptureReportWithoutSTP == null ? sendTradeCaptureReportWithoutSTP : tempSendTradeCaptureReportWithoutSTP;
  }
	
  public boolean isNettablePositionQueryDirectSqlExecutionEnabled() {
	  return nettablePositionQueryDirectSqlExecutionEnabled;
  }
  
  public String getNettablePositionQuerySqlStatementTemplate(String templateIdentifier) {
	  return nettablePositionQuerySqlStatementTemplateMap.get(templateIdentifier);
  }

  public boolean isManualTradeMismatchedCoverAllowed() {
      return manualTradeMismatchedCoverAllowed;
  }

  public boolean isUseNewMISURLForAutoRollScheduler() {
      return useNewMISURLForAutoRollScheduler;
  }
    
  public boolean isAlternateMISURLInfoEnabled() {
      return alternateMISURLInfoEnabled;
  }
    
  public void initializeUPIProductMaps() {
		// Builds three kinds of product mapping: per customer organization, per broker
		// organization, and one global list. Each property value has the form
		// 'classification~product,classification~product'.
		String customerPropertyName = "Idc.TradeClsf.Product.Mapping.";

		Properties customerProperties = getPropertiesWithPrefix(
				customerPropertyName);

		// Each map is created once, then cleared and refilled in place, so the field keeps
		// pointing to the same map object across reloads.
		if (organizationProductMap == null) {
			organizationProductMap = new HashMap<String, Map<String,String>>();
		}
		organizationProductMap.clear();
		for (String key : customerProperties.stringPropertyNames()) {
			// The map key is the rest of the property name after the prefix, so
			// 'Idc.TradeClsf.Product.Mapping.X' is stored under 'X'.
			organizationProductMap.put(
					key.substring(customerPropertyName.length()),
					createProductMap((String)customerProperties.get(key)));
		}

		String brokerPropertyName = "Idc.TradeClsf.Product.Mapping.BrokerCustomers.";

		Properties brokerProperties = getPropertiesWithPrefix(
				brokerPropertyName);

		if (brokerProductMap == null) {
			brokerProductMap = new HashMap<String, Map<String,String>>();
		}
		brokerProductMap.clear();
		for (String key : brokerProperties.stringPropertyNames()) {
			brokerProductMap.put(
					key.substring(brokerPropertyName.length()),
					createProductMap((String)brokerProperties.get(key)));
		}

		// The built-in default maps FXSpot to SPOT, FXOutright to OUTRIGHT, FXNDF to NDF, and both
		// FXSpotFwd and FXFwdFwd to SWAP.
		propertyProductMap = createProductMap(getStringProperty(
				"Idc.TradeClsf.Product.Mapping",
				new StringBuilder("FXSpot").append('~').append("SPOT").append(',')
					.append("FXOutright").append('~').append("OUTRIGHT").append(',')
					.append("FXNDF").append('~').append("NDF").append(',')
					.append("FXSpotFwd").append('~').append("SWAP").append(',')
					.append("FXFwdFwd").append('~').append("SWAP").toString()));
	}

  public String getUPIProduct(Organization organization, String tradeClassification) {
	  String product = null;
	  // Chooses a map in this order. A null organization gets the global map. Otherwise the
	  // organization's own map is used, then its broker organization's map, then the global map.
	  Map<String, String> productMap = organization == null ? propertyProductMap : getProductMap(organization);
	  // The broker map is consulted only when the organization has no map of its own.
	  productMap = (productMap == null && organization.getBrokerOrganization() != null) ?
			  getBrokerProductMap(organization.getBrokerOrganization()) : productMap;

	  productMap = productMap == null ? propertyProductMap : productMap;

	  product = productMap.get(tradeClassification);

	  // A missing or blank product falls back to the classification name itself, and a found
	  // product is trimmed. For example, an entry 'FXSpot~ SPOT' yields 'SPOT', while an unmapped
	  // 'FXSwap' comes back as 'FXSwap'.
	  product = product == null || product.trim().length() == 0 ? tradeClassification : product.trim();
	  return product;
  }

  public boolean isUseBusinessExecDateForTransactTime() {
	  return useBusinessExecDateForTransactTime;
  }

  public boolean isUseBusinessExecDateForTransactTime(Organization org) {
      if (org != null) {
          Boolean flag = useBusinessExecDateForTransactTimeMap.get(org.getShortName());
          if (flag != null) return flag;
      }
      return useBusinessExecDateForTransactTime;
  }

  public int getSTPMessageIdGenerationSource()
  {
    return STPMessageIdGenerationSource;
  }
  
  public int getSTPMessageIdGenerationSource(Organization org) 
  {
      if (org != null) {
          Integer msgIdSource = STPMessageIdGenerationSourceMap.get(org.getShortName());
          if (msgIdSource != null) return msgIdSource;
      }
      return STPMessageIdGenerationSource;
  }
  
  public boolean isBatchTradeSupported() {
	  return batchTradeSupported;
  }
  
	public boolean isBatchTradeSupported(Organization org) {
		if (org != null) {
			Boolean flag = batchTradeSupportedMap.get(org.getShortName());
			if (flag != null) return flag;
		}
		return batchTradeSupported;
	}

  public boolean isNettingTradesOptQueryEnabled() {
	  return nettingTradesOptQuery;
  }

  public boolean isNettingTradesIncludeTid() {
	  return nettingTradesIncludeTid;
  }

  private Map<String, String> getProductMap(Organization organization) {
	// Keyed by organization short name. It returns null when no mapping property exists for that
	// name, which sends getUPIProduct to its next fallback.
	return organizationProductMap.get(organization.getShortName());
  }

  private Map<String, String> getBrokerProductMap(Organization organization) {
	return brokerProductMap.get(organization.getShortName());
  }


  private Map<String, String> createProductMap(String productMapping) {
	  Map<String, String> productMap  = new HashMap<String, String>();
	  // Each comma-separated entry must split on '~' into exactly two parts. Other entries, such
	  // as 'A' or 'A~B~C', are logged and skipped while the rest are kept. 'A~' also yields one
	  // part, because split drops trailing empty strings. Keys and values are stored untrimmed.
	  String[] products = productMapping.split(",");
	  for (String product : products) {
		  String[] mapping = product.split("~");
		  if (mapping.length != 2) {
			  log.error("invalid product mapping: " + product);
		  } else {
			  productMap.put(mapping[0], mapping[1]);
		  }
	  }
	  return productMap;
  }

  public boolean isDealOrderOraclePersistenceDisabled(String orgName) {
    // Reads the per-organization property on every call. When it is set, it alone decides, and any
    // value other than 'true' (case ignored) means false. When it is unset, the global flag cached
    // by loadProperties applies.
    String propValue = getStringProperty("Idc.DealOrder.Oracle.Persistence.Disabled." + orgName, null);

    if (propValue != null) {
      boolean val = Boolean.parseBoolean(propValue);
      return val;
    } else {
      return isDealOrderOraclePersistenceDisabled;
    }
  }

  public boolean isDealOrderSpacesPersistenceEnabled(String orgName) {
    // Same per-call lookup and fallback as isDealOrderOraclePersistenceDisabled, but with its own
    // key prefix and global flag.
    String propValue = getStringProperty("Idc.DealOrder.Spaces.Persistence.Enabled." + orgName, null);

    if (propValue != null) {
      boolean val = Boolean.parseBoolean(propValue);
      return val;
    } else {
      return isDealOrderPersistenceSpacesEnabled;
    }
  }

  public boolean isDealOrderSpacesQueryEnabled(String orgName) {
    // Same per-call lookup and fallback as the two methods above, using the spaces query key and
    // flag.
    String propValue = getStringProperty("Idc.DealOrder.Spaces.Query.Enabled." + orgName, null);

    if (propValue != null) {
      boolean val = Boolean.parseBoolean(propValue);
      return val;
    } else {
      return isDealOrderSpacesQueryEnabled;
    }
  }

	public int getDealOrderExpirationDays() {
		return spacesTTLinDays;
	}
	
	public boolean isPBCoverTradeMakerRefEnabled() {
		return PBCoverTradeMakerRefEnabled;
	}
	
	public boolean isSendCoverTradeTagsEnabled() {
		return sendCoverTradeTagsEnabled;
	}

	public boolean isSendCoverTradeTagsEnabled(Organization org) {
		if (org != null) {
			// A null organization, or one without its own entry, gets the global flag.
			Boolean flag = sendCoverTradeTagsEnabledMap.get(org.getShortName());
			if (flag != null) return flag;
		}
		return sendCoverTradeTagsEnabled;
	}

	// Price skew
	public boolean isPriceSkewEnabled() {
		return priceSkewEnabled;
	}
	
	public boolean isPriceSkewEnabled(Organization org) {
		if (org != null) {
			Boolean value = priceSkewEnabledMap.get(org.getShortName());
			if (value != null) return value;
		}
		// Falls back through isPriceSkewEnabled() rather than reading the field, so an override of
		// that method would also change the fallback here.
		return isPriceSkewEnabled();
	}
	
}
