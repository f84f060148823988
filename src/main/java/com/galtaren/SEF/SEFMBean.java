/*
 * Declares the property keys and read methods for SEF configuration, which SEFMBeanC implements by
 * loading values from these keys into fields. Most constants are full property names. Keys ending
 * in a dot are prefixes: a currency, org, legal entity or product suffix is appended to form a
 * per-target key, as with business-center keys per currency or NDF button keys per org. Each
 * getter returns the value from the latest load.
 */
package com.galtaren.SEF;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.system.configuration.IdcMBean;

public interface SEFMBean extends IdcMBean {

  static final String PROVIDERS_MINIMUM                      = "Idc.SEF.RFS.MinProviders";
  String SEF_USI_PREFIX                          = "Idc.SEF.USI.Prefix";
  public static final String INFX_SEF_ORG_NAME = "Idc.SEF.INFXSEF.Org.Name";

  public static final String INFX_ORG_NAME = "Idc.SEF.INFX.Org.Name";
  public static final String SDR_USI_PREFIX = "Idc.SDR.USI.Prefix";
  public static final String USI_VALUE_PREFIX = "Idc.SEF.USI.Value.Prefix";
  public static final String TRADER_USI_PREFIX = "Idc.SEF.Trader.USI.Prefix";
  String SEF_QUOTE_CONVENTION                        = "Idc.SEF.QuoteConvention";
  String SEF_INFX_SEFID                         = "Idc.SEF.INFX.SEFId";
  String SDR_ORG_NAME                       = "Idc.SEF.SDR.Org.Name";
  String US_LE_RESTRICTED                   = "Idc.SEF.US.LE.Restricted";
  String SEF_SUPPORTED_PRODS                   = "Idc.SEF.Supported.Products";
  
  String US_LE_RESTRICTED_PROPERTY_PREFIX                   = "Idc.SEF.US.LE.Restricted.";

  String LEI_NAMESPACE_INTERIM               = "IDC.SEF.LEI.Namespace.Interim";
  String LEI_NAMESPACE_CFTC                   = "IDC.SEF.LEI.Namespace.CFTC";

  String SHOW_NDF_BUTTON                    = "Idc.SEF.NET.NDF.Button.Show";

  String SEF_TRADE_LOG_SOURCE_DIR           = "Idc.SEFTrade.Log.Source.Dir";
  String SEF_TRADE_LOG_DESTINATION_DIR      = "Idc.SEFTrade.Log.Destination.Dir";
  String SEF_TRADE_LOG_NAME_PREFIX        = "Idc.SEF.Log.Name.Prefix";
  
  String SEF_BUCKET_PREFIX                  = "Idc.SEF.Bucket.Prefix";
  String SEF_AUDIT_BUCKET                   = "Idc.SEF.Audit.Bucket";
  String SEF_ORDER_BUCKET_CREATION_ENABLED  = "Idc.SEF.Order.Bucket.Creation.Enabled";
  String SEF_ORDER_UPLOAD_USER_NAME         = "Idc.SEF.Order.Upload.User.Name";
  
  /**
   * The currency code follows this prefix, and the value lists business center, time, rate source
   * and page, separated by commas.
   */
  String BUSINESS_CENTER_PROPERTY_PREFIX    = "Idc.SEF.Currency.BusinessCenter.";
  /**
   * Business-center times are expected in HH:mm:ss form, such as 17:00:00. SEFMBeanC also accepts
   * an empty time and then stores none.
   */
  String BUSINESS_CENTER_TIME_PATTERN       = "(([0-1][0-9])||(2[0-3])):[0-5][0-9]:[0-5][0-9]";

  String ORG_LE_WITH_USI_IN_FIX_REPORT_PREFIX         = "Idc.SEF.FIX.IncludeUSI.";

  String ORG_LE_WITH_MIDRATE_IN_FIX_REPORT_PREFIX         = "Idc.SEF.FIX.Report.IncludeMidRate.";
  
  String IDC_MID_RATE_SEND_CUSTOMER_FIX_ENABLED = "Idc.MidRate.Send.Customer.Fix.Enabled";

  public static final String SEF_BLOCK_TRADE_THRESHOLD                    = "Idc.SEF.Block.Trade.Threshold";
  /**
   * SEFMBeanC reads thresholds under this prefix and looks up suffixes such as EUR.USD.1M,
   * EUR.USD, EUR and Default, in that order.
   */
  public static final String SEF_BLOCK_TRADE_THRESHOLD_PREFIX       = SEF_BLOCK_TRADE_THRESHOLD +  ".";

  public static final String SEF_SERVERIP_DOWNLOAD_ENABLED                    = "Idc.SEF.Server.IP.Download.Enabled";

  public int getProvidersMinimum();

  public String getSEFUSIPrefix();

  public USIConfig getSDRUSIConfig();

  public USIConfig getTraderUSIConfig();

  public String getSEFQuoteConvention();

  public String getINFXSEFId();

  public String getSDROrgName();

  /**
   * True only when the global restriction flag is on, the entity is a US legal entity, and it is
   * not a permissive SEF member.
   */
  public boolean isUSRestricted(LegalEntity le);

  /**
   * A per-org key, SHOW_NDF_BUTTON plus a dot and the org name, overrides the global flag when
   * present.
   */
  public boolean displayNDFButton(String orgName);

  public String getSefTradeLogSourceDir();

  public String getSefTradeLogDestinationDir();
  
  public String getSEFBucketPrefix();

  public String getSEFAuditBucket();

  public boolean isSEFOrderUploadEnabled();
  
  public String getSEFOrderUploadUserName();

  /**
   * One element per comma-separated entry of the SEF_SUPPORTED_PRODS value, untrimmed.
   */
  public String[] getSEFSupportedProducts();

  /**
   * This and the next three per-currency getters return null for a currency that has no valid
   * business-center entry.
   */
  public String getCurrencyBusinessCenter(String currency);

  public String getCurrencyBusinessCenterTime(String currency);

  public String getCurrencyRateSourcePage(String currency);

  public String getCurrencyRateSource(String currency);

  /**
   * SEFMBeanC passes both entities, in this order, to a per-org/LE property helper.
   */
  public boolean isMidRateSendCustomerOnFixEnabled(LegalEntity execBroker, LegalEntity customer);
  
  public boolean isServerIPAddressDownloadEnabled();
}
