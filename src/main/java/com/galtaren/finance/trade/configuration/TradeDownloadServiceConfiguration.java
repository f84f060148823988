package com.galtaren.finance.trade.configuration;

import com.galtaren.system.configuration.IdcMBean;

/**
 * MBean interface to trade download service configuration.
 *
 */
public interface TradeDownloadServiceConfiguration extends IdcMBean
{
		/**
		 * Key for whether STP messages are logged; the implementation defaults it to true.
		 */
		public String STP_MESSAGES_LOGGING_ENABLED = "Idc.STP.Messages.Logging.Enabled";
		/*
		 * Map key prefix for configuring brokerage fees (USD per million) per trader org
		 */
		 public String UBS_RATE_PER_MILLION_PREFIX = "Idc.Brokerage.Fee.USDPerMillion.";
		 
	/**
	 * Returns the download message builder.
	 */
	public String getDownloadMessageBuilder(String messageVersion);

	/**
	 * Returns the download message builder.
	 */
	public String getDownloadMessageBuilder();

	/**
	 * Returns the trade state facade.
	 */
	public String getTradeStateFacade();

	/**
	 * Returns the audit facade.
	 */
	public String getAuditFacade();

	/**
	 * Returns the stylesheet for FinXML 5.1
	 */
	public String getStylesheet_FinXML51();
	
	/**
	 * Returns the stylesheet for FinXML 5.1, version 2.0
	 */
	public String getStylesheet_FinXML51v20_Complex_New();

	/**
	 * Returns the stylesheet for FpML 3.0
	 */
	public String getStylesheet_FpML30();

	/**
	 * Returns the stylesheet for FinXML 5.1
	 */
	public String getStylesheet_FinXML51_Complex_Old();

	/**
	 * Returns the mdb download destination.
	 */
	public String getMdbDownloadDestination();

	/**
	 * Controls auditing for trade versions.
	 */
	public String getAudit();

	/**
	 * Name of the external system; the implementation defaults it to IS.
	 */
	public String getExternalSystem();
	
	/**
	 * Whether STP is sent while a trade is in the verify workflow; the implementation defaults it
	 * to false.
	 */
	public boolean isSendSTPDuringVerifyWorkflow();
	
	/**
	 * Whether STP messages are written to the log.
	 */
	public boolean isSTPMessagesLoggingEnabled();

	/**
	 * Get the JMS retry counts on failure. Negative count indicates to retry indefinitely
	 * @default : 5
	 */
	public int getRetryCountsOnFailure();

	/**
	 * FIX STP - Comma separated error codes for which JMS retry should be attempted
	 */
	public String getStpFailureRetryErrorCodePattern();

	/**
	 * FIX STP - Comma separated reason codes for which JMS retry should be attempted
	 */
	public String getStpFailureRetryReasonCodePattern();
	
    /**
     * Get charged rate(USD) per million traded for the specified org
     */
    public String getUBSBillingPerMillion(String uniqueOrgId);
}
