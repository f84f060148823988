/*
 * Loads SEF configuration from the property source inherited from IdcMBeanC into fields and serves
 * it through the SEFMBean getters. A single static instance is built and loaded during class
 * initialization, and initialize() reloads every setting after the parent initializes. Loading
 * resolves organizations from the reference-data cache, parses USI rules into USIConfig objects,
 * splits per-currency business-center properties into four maps, and prepares per-org/LE helpers.
 * displayNDFButton and the per-FI/LP USI lookups read properties on each call instead of loaded
 * fields.
 */
package com.galtaren.SEF;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.ParentRelationshipClassification;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.configuration.OrgLEPropertyHelper;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.util.StringUtilC;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SEFMBeanC extends IdcMBeanC implements SEFMBean {

  /**
   * Static fields initialize in textual order. The reader must exist before the classification
   * lookup, and both come before instance, whose creation runs loadProperties.
   */
  private static ReadNamedEntityC entityReader = new ReadNamedEntityC();
  /**
   * Looked up once by name at class load, and whatever execute returns is kept for the life of the
   * class.
   */
  private static ParentRelationshipClassification SEFParentCounterpartyClassification = (ParentRelationshipClassification) entityReader
      .execute(ParentRelationshipClassification.class, "SEFParent");
  /**
   * Built and loaded during class initialization, so getInstance() only returns an already loaded
   * object.
   */
  private static SEFMBeanC instance = createInstanceAndLoadProperties();

  private int providersMinimum;
  private String SEFUSIPrefix;
  private String SDRUSIPrefix;
  private String traderUSIPrefix;

  private USIConfig SDRUSIConfig;
  private USIConfig traderUSIConfig;

  private String USIValuePrefix;
  private String SEFQuoteConvention;
  private String INFXSEFId;
  private String SDROrgName;
  private String INFXOrgName;

  private String INFXSEFOrgName;
  private Organization SDR;
  private boolean USRestricted;
  private Organization INFX;
  private Organization INFXSEF;
  private String LEINamespaceInterim;
  private String LEINamespaceCFTC;
  private boolean ShowNDFButton;
  private String sefTradeLogSourceDir;
  private String sefTradeLogDestinationDir;
  private String sefTradeLogFileNamePrefix;

  private String SEFBucketPrefix;
  private String SEFAuditBucket;
  private boolean SEFOrderUploadEnabled;
  private String SEFOrderUploadUserName;
  private String[] SEFSupportedProducts;
  /**
   * These four maps are keyed by the currency suffix of a business-center property and filled
   * together. The time map skips entries whose time is empty.
   */
  private Map<String, String> businessCenterMap;
  private Map<String, String> businessCenterTimeMap;
  private Map<String, String> rateSourceMap;
  private Map<String, String> rateSourcePageMap;
  /**
   * Both helpers are created on the first load, and each later load reuses and re-initializes the
   * same object.
   */
  private OrgLEPropertyHelper orgLEWithUSIInFIXReports;
  OrgLEPropertyHelper midRateSendCustomerOnFixEnabledPerOrgLE;
  /**
   * Block-trade thresholds keyed by the suffix after SEF_BLOCK_TRADE_THRESHOLD_PREFIX, searched
   * from most to least specific by getBlockTradeThreshold.
   */
  private Map<String, Double> productBlockSizeThresholdMap;

  private boolean serverIPAddressDownloadEnabled;
  public static SEFMBeanC getInstance() {
    return instance;
  }

  public SEFMBeanC() {
    super("com.galtaren.SEF.SEFMBean");
  }

  @Override
  public void initialize() {
    // The parent initializes first. loadProperties then overwrites every field that was set when
    // the class loaded.
    super.initialize();
    loadProperties();
  }

  @Override
  public int getProvidersMinimum() {
    return this.providersMinimum;
  }

  @Override
  public String getSEFUSIPrefix() {
    return this.SEFUSIPrefix;
  }

  @Override
  public USIConfig getSDRUSIConfig() {
    return SDRUSIConfig;
  }

  @Override
  public USIConfig getTraderUSIConfig() {
    return traderUSIConfig;
  }
  
  @Override
  public String getSEFQuoteConvention() {
    return this.SEFQuoteConvention;
  }

  @Override
  public String getINFXSEFId() {
    return this.INFXSEFId;
  }

  @Override
  public String getSDROrgName() {
    return this.SDROrgName;
  }

  public Organization getSDR() {
    return this.SDR;
  }

  @Override
  public boolean isUSRestricted(LegalEntity le) {
    // The flag is checked first, so le is never touched when the restriction is off. le is
    // dereferenced for the permissive check only when the entity is US.
    return this.USRestricted && CounterpartyUtilC.isUSLegalEntity(le) && (!(le.isPermissiveSEFMember()));
  }

  /**
   * Returns the raw global flag, without the per-entity checks of the overload above.
   */
  public boolean isUSRestricted() {
    return this.USRestricted;
  }

  /**
   * Calls loadProperties directly because initialize() is not run on this instance.
   */
  private static SEFMBeanC createInstanceAndLoadProperties() {
    SEFMBeanC result = new SEFMBeanC();
    result.loadProperties();

    return result;
  }

  /**
   * Reads each setting with a default, then builds the values that depend on it. The order
   * matters: the USI configs parse prefixes read just before them, and the init* organization
   * lookups use the org names read just above.
   */
  private void loadProperties() {

    providersMinimum =  getIntProperty(PROVIDERS_MINIMUM, 2);

    SEFUSIPrefix =  getStringProperty(SEF_USI_PREFIX, "INFXSEF");

    SEFQuoteConvention =  getStringProperty(SEF_QUOTE_CONVENTION, "STDQOTCNV");

    INFXSEFId =  getStringProperty(SEF_INFX_SEFID, "0438560"); 

    SDROrgName =  getStringProperty(SDR_ORG_NAME, "DTCC");

    SDRUSIPrefix =  getStringProperty(SDR_USI_PREFIX, "INFXSDR");
    traderUSIPrefix = getStringProperty(TRADER_USI_PREFIX, "FXITRDR");

    // With the default INFXSDR the config gets prefix INFXSDR and no value prefix, so its value
    // prefix falls back to USIValuePrefix each time it is read.
    SDRUSIConfig = USIConfig.getUSIConfig(this.SDRUSIPrefix);
    traderUSIConfig = USIConfig.getUSIConfig(this.traderUSIPrefix);

    USIValuePrefix = getStringProperty(USI_VALUE_PREFIX, "IN");

    INFXSEFOrgName =  getStringProperty(INFX_SEF_ORG_NAME, "INFXSEF");

    INFXOrgName =  getStringProperty(INFX_ORG_NAME, "INTEGRAL");

    INFX  = initINFX();

    INFXSEF  = initINFXSEF();

    SDR  = initSDR();

    // Boolean.valueOf yields true only for the text true, ignoring case. Any other value,
    // including a typo, leaves the restriction off.
    USRestricted =  Boolean.valueOf(getStringProperty(US_LE_RESTRICTED, "false"));

    LEINamespaceInterim = getStringProperty(LEI_NAMESPACE_INTERIM, 
        "http://www.fpml.org/coding-scheme/external/cftc/interim-compliant-identifier");

    LEINamespaceCFTC = getStringProperty(LEI_NAMESPACE_CFTC, 
        "http://www.fpml.org/coding-scheme/external/iso17442");

    ShowNDFButton =  Boolean.valueOf(getStringProperty(SHOW_NDF_BUTTON, "true"));

    // A value such as FXNDF,FXSWAP gives one array element per product. Nothing is trimmed, so a
    // space after a comma stays in the name.
    SEFSupportedProducts = getStringProperty(SEF_SUPPORTED_PRODS,  "FXNDF").split(",");

    sefTradeLogSourceDir = getStringProperty(SEF_TRADE_LOG_SOURCE_DIR, "/integral/logs/usrv/");

    sefTradeLogDestinationDir = getStringProperty(SEF_TRADE_LOG_DESTINATION_DIR, 
        "/integral/logs/usrv/SEFBackup/");

    
    SEFBucketPrefix = getStringProperty(SEF_BUCKET_PREFIX, "testsefbucket");

    
    SEFAuditBucket = getStringProperty(SEF_AUDIT_BUCKET, "testsefbucketlogs");

    
    SEFOrderUploadEnabled =  Boolean.valueOf(getStringProperty(SEF_ORDER_BUCKET_CREATION_ENABLED, "true"));

    
    SEFOrderUploadUserName = getStringProperty(SEF_ORDER_UPLOAD_USER_NAME, "SysSEFOrderUploadUser");

    
    sefTradeLogFileNamePrefix = getStringProperty(SEF_TRADE_LOG_NAME_PREFIX, "SEFTrades.log");

    productBlockSizeThresholdMap = initMultipleSuffixDoublePropertyMap(SEF_BLOCK_TRADE_THRESHOLD_PREFIX, null);
    
    serverIPAddressDownloadEnabled = Boolean.valueOf(getStringProperty(SEF_SERVERIP_DOWNLOAD_ENABLED, "true"));
    
    // These three steps run last, and each keeps its existing containers across reloads.
    initCurrencyBusinessCenter();
    
    initOrgLEsWithUSIInFIXReport();
    
    initMidRateSendCustomerOnFixEnabledPerOrgLE();
  }

  private void initOrgLEsWithUSIInFIXReport() {
    // The helper uses the USI-in-FIX prefix with false as its flag, and init() re-reads its
    // properties on every load.
    this.orgLEWithUSIInFIXReports = (this.orgLEWithUSIInFIXReports == null ?
        new OrgLEPropertyHelper(this, ORG_LE_WITH_USI_IN_FIX_REPORT_PREFIX, false) : this.orgLEWithUSIInFIXReports);
    this.orgLEWithUSIInFIXReports.init();
  }

  /**
   * A missing organization is only logged. The null is stored and handed out by getSDR, so callers
   * must allow for it; the two INFX lookups below behave the same way.
   */
  private Organization initSDR() {
    Organization org = ReferenceDataCacheC.getInstance().getOrganization(this.SDROrgName);
    if (org == null) {
      log.warn("SEFMBeanC: SDR organization not found: " + this.SDROrgName);
    }

    return org;
  }

  public String getINFXOrgName() {
    return INFXOrgName;
  }

  private Organization initINFX() {
    Organization org = ReferenceDataCacheC.getInstance().getOrganization(this.INFXOrgName);
    if (org == null) {
      log.warn("SEFMBeanC: INFX organization not found: " + this.INFXOrgName);
    }

    return org;
  }

  private Organization initINFXSEF() {
    Organization org = ReferenceDataCacheC.getInstance().getOrganization(this.INFXSEFOrgName);
    if (org == null) {
      log.warn("SEFMBeanC: INFX SEF organization not found: " + this.INFXSEFOrgName);
    }

    return org;
  }

  public Organization getINFX() {
    return INFX;
  }

  public void setINFX(Organization iNFX) {
    INFX = iNFX;
  }

  public Organization getINFXSEF() {
    return INFXSEF;
  }

  public void setINFXSEF(Organization iNFXSEF) {
    INFXSEF = iNFXSEF;
  }

  public String getLEINamespaceInterim() {
    return LEINamespaceInterim;
  }

  public String getLEINamespaceCFTC() {
    return LEINamespaceCFTC;
  }

  @Override
  public boolean displayNDFButton(String orgName) {
    // Builds a key such as Idc.SEF.NET.NDF.Button.Show.ORG1 and reads it on every call, so per-org
    // overrides are never cached. The loaded generic flag applies only when that key is absent.
    // Any present value other than true, ignoring case, hides the button.
    StringBuilder sb = new StringBuilder(100);
    sb.append(SHOW_NDF_BUTTON).append(".").append(orgName);
    String orgNameToKey = sb.toString();
    String orgSpecificValue = getStringProperty(orgNameToKey,null);
    //For a specific Org
    if (orgSpecificValue != null) {
      return Boolean.parseBoolean(orgSpecificValue);
    }
    //For all other Org, use generic property
    return ShowNDFButton;
  }

  @Override
  public String[] getSEFSupportedProducts() {
    return this.SEFSupportedProducts;
  }

  @Override
  public String getSefTradeLogSourceDir() {
    return this.sefTradeLogSourceDir;
  }

  @Override
  public String getSefTradeLogDestinationDir() {
    return this.sefTradeLogDestinationDir;
  }

  /**
   * Reads rules from Idc.SEF.USI.Prefix.<LP short name>.<FI short name>, with the LP first. A
   * value P1,V1 yields both parts, and an absent property yields null. Neither organization may be
   * null.
   */
  public USIConfig getUSIConfigForFILP(Organization FI, Organization LP) {
    StringBuilder key = new StringBuilder();
    key.append(SEFMBean.SEF_USI_PREFIX)
      .append(".")
      .append(LP.getShortName())
      .append(".")
      .append(FI.getShortName());
    
    String usiRules = getStringProperty(key.toString(), null);
    USIConfig config = USIConfig.getUSIConfig(usiRules);
    return config;
  }
  
  /**
   * Same as the FI/LP lookup, but with the literal _ALL_ in place of the LP name, as in
   * Idc.SEF.USI.Prefix._ALL_.FI1.
   */
  public USIConfig getUSIConfigForFI(Organization FI) {
    StringBuilder key = new StringBuilder();
    key.append(SEFMBean.SEF_USI_PREFIX)
      .append(".")
      .append("_ALL_")
      .append(".")
      .append(FI.getShortName());
    
    String usiRules = getStringProperty(key.toString(), null);
    USIConfig config = USIConfig.getUSIConfig(usiRules);
    return config;

  }

  /**
   * The key carries only the LP name, as in Idc.SEF.USI.Prefix.LP1, and the result is null when
   * that key is unset.
   */
  public USIConfig getUSIConfigForLP(Organization LP) {
    StringBuilder key = new StringBuilder();
    key.append(SEFMBean.SEF_USI_PREFIX)
      .append(".")
      .append(LP.getShortName());
    
    String usiRules = getStringProperty(key.toString(), null);
    USIConfig config = USIConfig.getUSIConfig(usiRules);
    return config;

  }
  
  /**
   * The maps are cleared rather than replaced, so a reload drops currencies whose properties were
   * removed while keeping the same map objects.
   */
  private void initCurrencyBusinessCenter(){
    businessCenterMap = (businessCenterMap == null ? new HashMap<String, String>() : businessCenterMap);
    businessCenterTimeMap = (businessCenterTimeMap == null ? new HashMap<String, String>() : businessCenterTimeMap);
    rateSourceMap = (rateSourceMap == null ? new HashMap<String, String>() : rateSourceMap);
    rateSourcePageMap = (rateSourcePageMap == null ? new HashMap<String, String>() : rateSourcePageMap);
    businessCenterMap.clear();
    businessCenterTimeMap.clear();
    rateSourceMap.clear();
    rateSourcePageMap.clear();
    String currency = null;
    String businessCenter = null, businessCenterTime = null, rateSource = null, rateSourcePage = null;
    String value = null;
    // For example, key Idc.SEF.Currency.BusinessCenter.BRL with value BC1,12:00:00,SRC1,PAGE1
    // stores BC1, 12:00:00, SRC1 and PAGE1 under BRL.
    Properties properties = getPropertiesWithPrefix(SEFMBean.BUSINESS_CENTER_PROPERTY_PREFIX);
    for (Object key : properties.keySet()) {
      String keyStr = (String)key;
      currency = keyStr.substring(BUSINESS_CENTER_PROPERTY_PREFIX.length());
      value = (String)properties.get(key);
      // Parts beyond the fourth are ignored. String.split drops trailing empty strings, so a value
      // whose page is empty has fewer than four parts and is logged as a format error.
      String[] data = (value != null) ? value.split(",") : null;
      if ((data != null) && (data.length >= 4)) {
        businessCenter = data[0];
        businessCenterTime = data[1];
        rateSource = data[2];
        rateSourcePage = data[3];
        // Any failed check skips the whole currency, so the four maps stay in step apart from the
        // optional time.
        if (!validateBusinessCenter(businessCenter)) {
          logBusinessCenterError(" invalid business center ", keyStr, value);
          continue;
        }
        if (!validateBusinessCenterTime(businessCenterTime)) {
          logBusinessCenterError(" invalid business center time ", keyStr, value);
          continue;
        }
        if (!validateRateSource(rateSource)) {
          logBusinessCenterError(" invalid rate source ", keyStr, value);
          continue;
        }
        if (!validateRateSourcePage(rateSourcePage)) {
          logBusinessCenterError(" invalid rate source page ", keyStr, value);
          continue;
        }
        businessCenterMap.put(currency, businessCenter);
        // An empty time passes validation but is not stored, so getCurrencyBusinessCenterTime
        // returns null for that currency.
        if (!"".equals(businessCenterTime)) {
          businessCenterTimeMap.put(currency, businessCenterTime);
        }
        rateSourceMap.put(currency, rateSource);
        rateSourcePageMap.put(currency, rateSourcePage); 
      } else {
        logBusinessCenterError(" invalid format for ", keyStr, value);  
      }
    }
  }
  
  private void logBusinessCenterError(String data, String key, String value) {
    StringBuilder errorMsg = new StringBuilder();
    errorMsg.append("SEFMBeanC.initCurrencyBusinessCenter :").append(data)
    .append(key).append(" , ").append(value);
    log.error(errorMsg.toString());
  }

  private boolean validateBusinessCenterTime(String rollTime) {
    // Accepts a null or empty time, or one matching BUSINESS_CENTER_TIME_PATTERN, such as
    // 09:30:00.
    return ((StringUtilC.isNullOrEmpty(rollTime)) || 
        (rollTime != null) && rollTime.matches(BUSINESS_CENTER_TIME_PATTERN));
  }

  private boolean validateBusinessCenter(String businessCenter) {
    return (!StringUtilC.isNullOrEmpty(businessCenter));
  }

  private boolean validateRateSource(String rateSource) {
    return (!StringUtilC.isNullOrEmpty(rateSource));
  }

  private boolean validateRateSourcePage(String rateSourcePage) {
    return (!StringUtilC.isNullOrEmpty(rateSourcePage));
  }

  @Override
  public String getCurrencyBusinessCenter(String currency) {
    return businessCenterMap.get(currency);
  }

  @Override
  public String getCurrencyBusinessCenterTime(String currency) {
    return businessCenterTimeMap.get(currency);
  }

  @Override
  public String getCurrencyRateSourcePage(String currency) {
    return rateSourcePageMap.get(currency);
  }

  @Override
  public String getCurrencyRateSource(String currency) {
    return rateSourceMap.get(currency);
  }
  
  @Override
  public boolean isSEFOrderUploadEnabled() {
    return SEFOrderUploadEnabled;
  }
  
  @Override
  public String getSEFBucketPrefix() {
    return this.SEFBucketPrefix;
  }
  
  @Override
  public String getSEFAuditBucket() {
    return this.SEFAuditBucket;
  }

  @Override
  public String getSEFOrderUploadUserName() {
    return this.SEFOrderUploadUserName;
  }

  public String getSefTradeLogFileNamePrefix() {
    return sefTradeLogFileNamePrefix;
  }

  public boolean hasUSIInFIXReport(LegalEntity fiLE, LegalEntity salesDealerLegalEntity) {
    // Delegates to the helper prepared during loading. The first argument is the FI entity and the
    // second is the sales dealer entity.
    return orgLEWithUSIInFIXReports.isEnabled(fiLE, salesDealerLegalEntity);
  }

  @Override
  public boolean isMidRateSendCustomerOnFixEnabled(LegalEntity hostOrgLE, LegalEntity ruleOrgLE) {
    return midRateSendCustomerOnFixEnabledPerOrgLE.isEnabled(hostOrgLE, ruleOrgLE);
  }

  private void initMidRateSendCustomerOnFixEnabledPerOrgLE() {
    // Unlike the USI helper, init here also receives the global
    // IDC_MID_RATE_SEND_CUSTOMER_FIX_ENABLED value, false by default. The per-org/LE keys use that
    // same name plus a dot as their prefix.
    this.midRateSendCustomerOnFixEnabledPerOrgLE = 
        (this.midRateSendCustomerOnFixEnabledPerOrgLE == null ?
            new OrgLEPropertyHelper(this, IDC_MID_RATE_SEND_CUSTOMER_FIX_ENABLED + ".", false) : midRateSendCustomerOnFixEnabledPerOrgLE);
        this.midRateSendCustomerOnFixEnabledPerOrgLE.init(getBooleanProperty(IDC_MID_RATE_SEND_CUSTOMER_FIX_ENABLED, false));
  }
  
  /**
   * For EUR, USD and 1M, tries EUR.USD.1M, then EUR.USD, then EUR, then Default, and returns the
   * first hit or null. Without a tenor the first step is skipped, and null is returned at once
   * when both currencies are null.
   */
  public Double getBlockTradeThreshold(String baseCCY, String termCCY, String tenor) {
    Double tempBlockTrdThreshold = null;
    // if both base & terms are null, something wrong on caller's side
    if (baseCCY == null && termCCY == null) 
      return null;
    
    // find specific value first
    if (tenor != null)
      tempBlockTrdThreshold = productBlockSizeThresholdMap.get(baseCCY + "." + termCCY + '.'+ tenor);
    
    // no specific value present -> check for generic value for currency pair
    if (tempBlockTrdThreshold == null)
      tempBlockTrdThreshold = productBlockSizeThresholdMap.get(baseCCY + "." + termCCY);
    
    // no specific value present for currency pair -> check for generic value for base ccy
    if (tempBlockTrdThreshold == null)
      tempBlockTrdThreshold = productBlockSizeThresholdMap.get(baseCCY);
    
    // no specific value present for base ccy -> get the default value
    if (tempBlockTrdThreshold == null)
      tempBlockTrdThreshold = productBlockSizeThresholdMap.get("Default");
    
    return tempBlockTrdThreshold;
  }

  public String getUSIValuePrefix() {
    return USIValuePrefix;
  }

  /**
   * Returns the classification looked up once during class initialization.
   */
  public static ParentRelationshipClassification getSEFParentCounterpartyClassification() {
    return SEFParentCounterpartyClassification;
  }
  public String getSDRUSIPrefix() {
    return SDRUSIPrefix;
  }
  public void setSDRUSIPrefix(String sDRUSIPrefix) {
    SDRUSIPrefix = sDRUSIPrefix;
  }
  public void setUSIValuePrefix(String uSIValuePrefix) {
    USIValuePrefix = uSIValuePrefix;
  }

  public String getTraderUSIPrefix() {
    return traderUSIPrefix;
  }

  public void setTraderUSIPrefix(String traderUSIPrefix) {
    this.traderUSIPrefix = traderUSIPrefix;
  }

  @Override
  public boolean isServerIPAddressDownloadEnabled() {
    return serverIPAddressDownloadEnabled;
  }
  
}
