/*
 * Reads the trade download (STP) service settings from properties once, in initialize(), and hands
 * them out through plain getters that do no further work. The constructor only passes a name to
 * the IdcMBeanC base, so every getter depends on initialize() having run first: until then the
 * strings and both maps are null and the flags false. One map turns a message format name into a
 * builder name, and another holds billing rates per organization. TradeConfigurationFactory
 * creates a single instance lazily and returns it for all later calls.
 */
package com.galtaren.finance.trade.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.HashMap;
import java.util.Map;

/**
 * MBean implementation of trade download service configuration.
 *
 */
public class TradeDownloadServiceConfigurationC
	extends IdcMBeanC
	implements TradeDownloadServiceConfiguration
{
	private String downloadMessageBuilder;
	private String tradeStateFacade;
	private String auditFacade;
	private String stylesheet_FinXML51;
	private String stylesheet_FinXML51v20_Complex_New;
	private String stylesheet_FpML30;
	private String stylesheet_FinXML51_Complex_Old;
	private String mdbDownloadDestination;
	private String audit;
	private String externalSystem;
	private Map<String, String> downloadMessageBuilders;
	private boolean sendSTPDuringVerifyWorkflow;
	private boolean STPMessagesLoggingEnabled;
	/**
	 * The initializer value of 5 holds only until initialize() runs. initialize() then rereads the
	 * value with the same default, so an instance that has no property set reports 5 either way.
	 */
	private int retryCountsOnFailure = 5;
	private String stpFailureRetryErrorCodePattern;
	private String stpFailureRetryReasonCodePattern;
	// Key: org suffix, value: charge rate (USD)
	private Map<String, String> ubsBillingRatePerMillion;
											
	/**
	 * Constructor.
	 */
	protected TradeDownloadServiceConfigurationC() {
		super("com.galtaren.finance.trade.configuration.TradeDownloadServiceMBean");
	}

	/**
	 * Initializes the MBean.
	 */
	public void initialize() {
		// The base initialization runs before any of the inherited property reads below.
		super.initialize();

		// The map is rebuilt on every call to initialize(), so calling it again drops entries that
		// an earlier run had added.
		downloadMessageBuilders = new HashMap<String, String>(9);

		// This default builder serves only the no-argument getter. It is kept apart from the
		// per-format map, although its default matches the map's "FinXML51" and
		// "FinXML51_Complex_Old" entries.
		downloadMessageBuilder = getStringProperty(
			"Idc.downloadMessageBuilder",
			"TradeDownloadMessageBuilder_Complex_Old");

		tradeStateFacade = getStringProperty(
			"Idc.tradeStateFacade",
			"TradeStateFacade");

		auditFacade = getStringProperty(
			"Idc.auditFacade",
			"fx_audit_FXTradeAuditEventFacade");

		tradeStateFacade = getStringProperty(
			"Idc.tradeStateFacade",
			"TradeStateFacade");

		stylesheet_FinXML51 = getStringProperty(
			"Idc.stylesheet_FinXML51",
			"FinXML51");
		stylesheet_FinXML51v20_Complex_New = getStringProperty(
			"Idc.stylesheet_FinXML51v20_Complex_New",
			"FinXML51v20");
		stylesheet_FpML30 = getStringProperty(
			 "Idc.stylesheet_FpML30",
			 "stylesheet_FpML30");
		stylesheet_FinXML51_Complex_Old = getStringProperty(
			"Idc.stylesheet_FinXML51_Complex_Old",
			"FinXML51");

		mdbDownloadDestination = getStringProperty(
			"Idc.mdbDownloadDestination",
			"Integral_STP_DOWNLOAD");

		// The audit setting stays a string, and its default is the text "true", so callers read it
		// as text rather than as a parsed boolean.
		audit = getStringProperty("Idc.audit", "true");
		
		externalSystem = getStringProperty("Idc.externalSystem", "IS");
		
		// STP sending during the verify workflow stays off unless the property turns it on.
		sendSTPDuringVerifyWorkflow = getBooleanProperty("Idc.STP.Verify.Workflow", false);
		
		/* New mapping for STP formats */
		// FinXML 5.1 Version 2.0
		downloadMessageBuilders.put(
				"FinXML51v20",					 		
					getStringProperty("Idc.DownloadMessageBuilder.FinXML51v20",
							"traderTradeMessageBuilder"));
		// FinXML 5.1 (Complex Old)
		downloadMessageBuilders.put(
				"FinXML51",			 		
					getStringProperty("Idc.DownloadMessageBuilder.FinXML51",
							"TradeDownloadMessageBuilder_Complex_Old"));
		// FinXML 5.1 Version 2.0 (Complex New)
		downloadMessageBuilders.put(
				"FinXML51v20_Complex_New",					 		
					getStringProperty("Idc.DownloadMessageBuilder.FinXML51v20_Complex_New",
							"TradeDownloadMessageBuilder_Complex_New"));
		// FinXML 5.1 (Simple Old)
		downloadMessageBuilders.put(
				"FinXML51_Simple_Old",					 		
					getStringProperty("Idc.DownloadMessageBuilder.FinXML51_Simple_Old",
							"TradeDownloadMessageBuilder_Simple_Old"));
		// FinXML 5.1 (Simple New)
		downloadMessageBuilders.put(
				"FinXML51_Simple_New",					 		
					getStringProperty("Idc.DownloadMessageBuilder.FinXML51_Simple_New",
							"TradeDownloadMessageBuilder_Simple_New"));
		// FinXML 5.1 (Complex Old)
		downloadMessageBuilders.put(
				"FinXML51_Complex_Old",					 		
					getStringProperty("Idc.DownloadMessageBuilder.FinXML51_Complex_Old",
							"TradeDownloadMessageBuilder_Complex_Old"));
		// TOF
		downloadMessageBuilders.put(
				"TOF",
					getStringProperty("Idc.DownloadMessageBuilder.TOF",
							"SDKTOFTradeDownloadMessageBuilder"));
		// Kondor+
		downloadMessageBuilders.put(
				"Kondor+",
				getStringProperty("Idc.DownloadMessageBuilder.Kondor",
							"SDKKONDORTradeDownloadMessageBuilder"));
		// FIX
		downloadMessageBuilders.put(
				"FIX",
				getStringProperty("Idc.DownloadMessageBuilder.FIX",
							"SDKFIXTradeDownloadMessageBuilder"));
		
		// These last five entries take no property and map each format name to itself. For
		// example, getDownloadMessageBuilder("FpML53") returns "FpML53" no matter how the service
		// is configured.
		downloadMessageBuilders.put(
			 "FinXML51v25",
			 "FinXML51v25");								

		downloadMessageBuilders.put(
			 "Kondor+V20",
			 "Kondor+V20");
		downloadMessageBuilders.put(
				 "FinXML51v21",
				 "FinXML51v21");
		downloadMessageBuilders.put(
				 "FpML53",
				 "FpML53");
		downloadMessageBuilders.put(
				 "FIXML 5.0",
				 "FIXML 5.0");
		
		// STP message logging is on by default and goes off only when the property is false.
		STPMessagesLoggingEnabled = getBooleanProperty(STP_MESSAGES_LOGGING_ENABLED, true);
		// The retry count is read as an int with the same default of 5 that the field starts with.
		retryCountsOnFailure = getIntProperty("Idc.STP.JMSMessage.Failure.RetryCount", 5);
		stpFailureRetryErrorCodePattern = getStringProperty("Idc.STP.JMSMessage.Failure.Pattern.ErrorCode", "");
		stpFailureRetryReasonCodePattern = getStringProperty("Idc.STP.JMSMessage.Failure.Pattern.ReasonCode", "");		
		
		// A null default is passed here. getUBSBillingPerMillion returns null for any organization
		// that has no entry in the map.
		ubsBillingRatePerMillion = initSingleSuffixStringPropertyMap(UBS_RATE_PER_MILLION_PREFIX, null);		
	}

	/**
	 * Returns the download message builder.
	 */
	public String getDownloadMessageBuilder(String messageVersion) {
		// The lookup uses the exact key, so any format name that was not added above returns null.
		// For example, the Kondor builder is read from the property
		// "Idc.DownloadMessageBuilder.Kondor" but is stored under "Kondor+", so passing "Kondor"
		// finds nothing.
		return downloadMessageBuilders.get(messageVersion);
	}

	/**
	 * Returns the download message builder.
	 */
	public String getDownloadMessageBuilder() {
		// This returns the single default builder from "Idc.downloadMessageBuilder", whatever the
		// message format.
		return downloadMessageBuilder;
	}

	/**
	 * Returns the trade state facade.
	 */
	public String getTradeStateFacade() {
		return tradeStateFacade;
	}

	/**
	 * Returns the audit facade.
	 */
	public String getAuditFacade() {
		return auditFacade;
	}

	/**
	 * Returns the stylesheet for FinXML 5.1
	 */
	public String getStylesheet_FinXML51() {
		return stylesheet_FinXML51;
	}

	/**
	 * Returns the stylesheet for FinXML 5.1 version 2.0
	 */
	public String getStylesheet_FinXML51v20_Complex_New() {
		return stylesheet_FinXML51v20_Complex_New;
	}

	/**
	 * Returns the stylesheet for FpML 3.0
	 */
	public String getStylesheet_FpML30() {
		return stylesheet_FpML30;
	}

	/**
	 * Returns the stylesheet for FinXML 5.1 old 'complex'
	 */
	public String getStylesheet_FinXML51_Complex_Old() {
		return stylesheet_FinXML51_Complex_Old;
	}

	/**
	 * Returns the mdb download destination.
	 */
	public String getMdbDownloadDestination() {
		return mdbDownloadDestination;
	}

	/**
	 * Controls auditing for trade versions.
	 */
	public String getAudit() {
		return audit;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration#getExternalSystem()
	 */
	public String getExternalSystem() {
		return externalSystem;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration#isSendSTPDuringVerifyWorkflow()
	 */
	public boolean isSendSTPDuringVerifyWorkflow(){
		return sendSTPDuringVerifyWorkflow;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration#isSTPMessagesLoggingEnabled()
	 */
	public boolean isSTPMessagesLoggingEnabled(){
		return STPMessagesLoggingEnabled;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration#getRetryCountsOnFailure()
	 */
	public int getRetryCountsOnFailure() {
		return retryCountsOnFailure;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration#getStpFailureRetryErrorCodePattern()
	 */
	public String getStpFailureRetryErrorCodePattern() {
		return stpFailureRetryErrorCodePattern;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration#getStpFailureRetryReasonCodePattern()
	 */
	public String getStpFailureRetryReasonCodePattern() {
		return stpFailureRetryReasonCodePattern;
	}
	
	@Override
	public String getUBSBillingPerMillion(String org) {
		// The org argument must match a key in the billing map exactly, and the map's keys come
		// from the property names read in initialize().
		return ubsBillingRatePerMillion.get(org);
	}
}
