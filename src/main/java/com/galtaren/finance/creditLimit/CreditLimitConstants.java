package com.galtaren.finance.creditLimit;

import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;

import java.util.TimeZone;
import java.util.regex.Pattern;

// This interface contains Credit Limit specific constants.
public interface CreditLimitConstants {
    // Credit Limit RuleSet specific Constants
    String CREDIT_LIMIT_RULE_SET_SHORT_NAME = "CreditLimitRuleSet";
    String CREDIT_LIMIT_RULE_SET_LONG_NAME = "FI Credit limit Rule Set";
    String CREDIT_LIMIT_RULE_SET_DESCRIPTION = "Financial Institution Credit Limit Rule Set";
    String COUNTERPARTY_CREDIT_LIMIT_RULE_SHORT_NAME = "CounterpartyCreditLimitRule";

    // specifies the property name that is used to index credit limit set
    String CREDIT_LIMIT_RULE_SET_INDEX_PROPERTY_TRADING_PARTY = "tradingParty.shortName";
    // specifies the property name that is used to index credit limit set
    String CREDIT_LIMIT_RULE_SET_INDEX_PROPERTY_TRADING_PARTY_ORGANIZATION =
        "tradingPartyOrganization.shortName";

    // specifies the classification short name for Gross notional limits
    String GROSS_NOTIONAL_CLASSIFICATION_SHORT_NAME = "GROSSNOTIONAL";

    // specifies the classification short name for Daily settlement limits
    String DAILY_SETTLEMENT_CLASSIFICATION_SHORT_NAME = "DAILYSETTLEMENT";

    // specifies the classification short name for Tenor based limits
    String TENOR_SETTLEMENT_CLASSIFICATION_SHORT_NAME = "TENORSETTLEMENT";

    // specifies the rule short name for Gross Notional limits
    String GROSS_NOTIONAL_RULE_SHORT_NAME = "GrossNotional";

    // specifies the rule short name for Daily settlement limits
    String DAILY_SETTLEMENT_RULE_SHORT_NAME = "DailySettlement";

    // specifies the rule short name for Tenor based limits
    String TENOR_SETTLEMENT_RULE_SHORT_NAME = "TenorSettlement";

    // specifies the classification for Gross notional limits
    CreditLimitClassification GROSS_NOTIONAL_CLASSIFICATION = CreditUtilC
        .getCreditLimitClassification(GROSS_NOTIONAL_CLASSIFICATION_SHORT_NAME);

    // specifies the classification for Daily Settlement limits
    CreditLimitClassification DAILY_SETTLEMENT_CLASSIFICATION = CreditUtilC
        .getCreditLimitClassification(DAILY_SETTLEMENT_CLASSIFICATION_SHORT_NAME);

    // specifies the classification for Tenor based  limits
    CreditLimitClassification TENOR_SETTLEMENT_CLASSIFICATION = CreditUtilC
        .getCreditLimitClassification(TENOR_SETTLEMENT_CLASSIFICATION_SHORT_NAME);

    // Specifies the short name for the daily settlement limit Calculator
    String DAILY_SETTLEMENT_LIMIT_CALCULATOR_SHORT_NAME = "DailyNetReceivable";

    // Specifies the short name for the overall limit Calculator
    String AGGREGATE_LIMIT_CALCULATOR_SHORT_NAME = "AggregateNetReceivable";

    /**
     * The constant name says net open position, but the value is the "AggregateNetSettlement"
     * calculator name; the lookup uses this string.
     */
    String NET_OPEN_POSITION_CALCULATOR_SHORT_NAME = "AggregateNetSettlement";

    /**
     * Short names for the gross settlement calculators, looked up by the daily and aggregate gross
     * calculator constants below.
     */
    String GROSS_DAILY_LIMIT_CALCULATOR_SHORT_NAME = "DailyGrossSettlement";
    String GROSS_AGGREGATE_LIMIT_CALCULATOR_SHORT_NAME = "AggregateGrossSettlement";

    /**
     * Field name spells NETPR while the calculator constant built from it spells NPR; both refer
     * to the same short name.
     */
    String AGGREGATE_NETPR_SETTLEMENT_CALCULATOR_SHORT_NAME = "AggregateNetPRSettlement";

    // Specifies the short name for the daily None Calculator
    String DAILY_NONE_CALCULATOR_SHORT_NAME = "DN";

    // Specifies the short name for the overall None Calculator
    String AGGREGATE_NONE_CALCULATOR_SHORT_NAME = "AN";

    // specifies the calculator used for Daily Settlement limits
    CreditUtilizationCalculator DAILY_SETTLEMENT_LIMIT_CALCULATOR = CreditUtilC
        .getCreditUtilizationCalculator(DAILY_SETTLEMENT_LIMIT_CALCULATOR_SHORT_NAME);

    // specifies the calculator used for Overall limits
    CreditUtilizationCalculator AGGREGATE_LIMIT_CALCULATOR = CreditUtilC
        .getCreditUtilizationCalculator(AGGREGATE_LIMIT_CALCULATOR_SHORT_NAME);

    // specifies the calculator used for Net Open Position limits
    CreditUtilizationCalculator NET_OPEN_POSITION_CALCULATOR = CreditUtilC
        .getCreditUtilizationCalculator(NET_OPEN_POSITION_CALCULATOR_SHORT_NAME);

    // specifies the calculator used for Daily Gross limits
    CreditUtilizationCalculator GROSS_DAILY_LIMIT_CALCULATOR = CreditUtilC
        .getCreditUtilizationCalculator(GROSS_DAILY_LIMIT_CALCULATOR_SHORT_NAME);

    // specifies the calculator used for Overall Gross limits
    CreditUtilizationCalculator GROSS_AGGREGATE_LIMIT_CALCULATOR = CreditUtilC
        .getCreditUtilizationCalculator(GROSS_AGGREGATE_LIMIT_CALCULATOR_SHORT_NAME);

    // specifies the calculator used for Aggregate Net PR Settlement limits
    CreditUtilizationCalculator AGGREGATE_NPR_SETTLEMENT_CALCULATOR = CreditUtilC
        .getCreditUtilizationCalculator(AGGREGATE_NETPR_SETTLEMENT_CALCULATOR_SHORT_NAME);

    // specifies the calculator used for Daily Settlement limits
    // if configured None calculator
    CreditUtilizationCalculator DAILY_NONE_CALCULATOR = null;

    // specifies the calculator used for Overall limits
    // if configured None calculator
    CreditUtilizationCalculator AGGREGATE_NONE_CALCULATOR = null;

    // specifies the custom field name that will be used to capture
    // the credit limit rule name for a trading party.
    String CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME =
        "DirectFX_CreditLimitRuleSet";

    // specifies the custom field name that will be used to capture
    // the default dealing entity for a FI.
    String DEFAULT_DEALING_ENTITY_CUSTOM_FIELD_NAME =
        "DirectFX_DefaultDealingEntity";

    // specifies the custom field name that will be used to capture
    // the external LP credit relationship between FIs.
    String EXTERNAL_LP_CUSTOM_FIELD_NAME =
        "DirectFX_ExternalLP";

    // used to indicate messages for Trade Processing
    int TRADE_EVENT = 1;
    /**
     * Used to indicate messages for Rate Qualification; the event codes 1 to 4 must stay distinct.
     */
    int RATE_QUALIFICATION_EVENT = 2;

    // used to indicate messages for Subscription
    int SUBSCRIBE_EVENT = 3;
    
    // used to indicate messages for Revalidation of Reserve
    int REVAL_CREDIT_EVENT = 4;

    // the number of retries that will be made while processing credit events
    int MAXIMUM_RETRY = 3;

    // the string used to format credit amounts
    String AMOUNT_FORMAT_STRING = "#.########";

    // specifies the credit settlement period for outright Forwards, Swaps & NDFs
    String OUTRIGHT_CREDIT_UTILIZATION_PERIOD = "2Y";

    // specifies the credit settlement period for spot trades
    String SPOT_CREDIT_UTILIZATION_PERIOD = "1M";

    /**
     * Description attached to FI namespaces.
     */
    String FI_NAMESPACE_DESCRIPTION = "FI";

    // upper limit for the utilization notification percentage
    int UTILIZATION_NOTIFICATION_PERCENTAGE_LIMIT = 100;

    //the daily exposure horizon limit is 10 years
    //(10years * 366 day) = 3660
    int DAILY_EXPOSURE_HORIZON_LIMIT = 3660;

    //The timer for credit utilization product cache clean and rebuild
     String CREDIT_UTILIZATION_CACHE_REVALUATION_TIMER = "CreditUtilizationCacheRevaluationTimer";

    // Constants used in Admin Configuration, Defaults
     double DEFAULT_NOTIFICATION_PERCENTAGE    = 80.0;
     /**
      * Defaults run notification 80, warning 90 and suspension 98, each below the 100 upper limit.
      */
     double DEFAULT_WARNING_PERCENTAGE         = 90.0;
     /**
      * Suspension sits highest, so it is reached only after the warning level has been passed.
      */
     double DEFAULT_SUSPENSION_PERCENTAGE      = 98.0;

     /**
      * Default size of the email sending pool.
      */
     int DEFAULT_EMAIL_POOLSIZE = 10;

     /**
      * Property keys and values carried on credit limit modification messages.
      */
     String EVENT_PROPERTY = "event";
     String TOPIC_PROPERTY = "topic";
     String OLD_VALUE = "OldValue";
     String NEW_VALUE = "NewValue";
     /**
      * Placeholder written when an old or new value is absent.
      */
     String VALUE_NONE = "NONE";
     String CREDIT_LIMIT_MODIFIED_EVENT_NAME = "Modified";
     String CREDIT_LIMIT_MODIFIED_TOPIC_NAME = "Credit";
    /**
     * Built once when the interface is initialised, so every implementor shares this one event
     * instance rather than creating a new one per modification.
     */
    MessageEvent MSG_EVENT_MODIFIED = MessageFactory.newMessageEvent(CREDIT_LIMIT_MODIFIED_EVENT_NAME);

    /**
     * Message keys for admin validation failures; each must match an entry in the resource bundle.
     */
    String CREDIT_ADMIN_NOTIFICATION_PERCENTAGE_ERROR_CODE = "Credit.Admin.Notification.Percentage.Validation.Error";
    String CREDIT_ADMIN_WARNING_PERCENTAGE_ERROR_CODE = "Credit.Admin.Warning.Percentage.Validation.Error";
    String CREDIT_ADMIN_SUSPENSION_PERCENTAGE_ERROR_CODE = "Credit.Admin.Suspension.Percentage.Validation.Error";
    String CREDIT_ADMIN_NOTIFICATION_EMAIL_ERROR_CODE = "Credit.Admin.Notification.Email.Validation.Error";

    String CREDIT_ADMIN_LIMIT_CURRENCY_ERROR_CODE = "Credit.Admin.Limit.Currency.Validation.Error";
    String CREDIT_ADMIN_LIMIT_AMOUNT_ERROR_CODE = "Credit.Admin.Limit.Amount.Validation.Error";
    String CREDIT_ADMIN_NETTING_CALCULATOR_ERROR_CODE = "Credit.Admin.Netting.Calculator.Validation.Error";
    String CREDIT_ADMIN_MARGIN_TEMPLATE_ERROR_CODE = "Credit.Admin.Margin.Template.Validation.Error";
    String CREDIT_ADMIN_LEVERAGE_FACTOR_ERROR_CODE = "Credit.Admin.Leverage.Factor.Validation.Error";

    /**
     * Reported when the configured horizon exceeds DAILY_EXPOSURE_HORIZON_LIMIT.
     */
    String CREDIT_ADMIN_DAILY_EXPOSURE_HORIZON_ERROR_CODE = "Credit.Admin.Daily.Exposure.Horizon.Error";

    String CREDIT_ADMIN_MAXIMUM_TENOR_ERROR_CODE = "Credit.Admin.Maximum.Tenor.Error";
    String CREDIT_ADMIN_MINIMUM_TENOR_ERROR_CODE = "Credit.Admin.Minimum.Tenor.Error";
    String CREDIT_ADMIN_MINIMUM_TENOR_EXCEED_MAXIMIMUM_TENOR_ERROR_CODE
        = "Credit.Admin.Minimum.Tenor.Exceed.Maximum.Tenor.Error";

    /**
     * Lowercase-only top-level domain: an address ending in ".COM" is rejected. The hyphen placed
     * between "Z" and "_" inside the class forms a character range, not a literal hyphen.
     */
    Pattern EMAIL_VALIDATION_PATTERN = Pattern.compile("[a-zA-Z-_\\.0-9]+@[a-zA-Z-_\\.0-9]+\\.[a-z]+");

    /**
     * Amounts with an absolute value below this are treated as zero when comparing doubles,
     * avoiding failures from floating-point residue.
     */
    double MINIMUM = 0.00001;
    /**
     * Allowed difference when two checksum totals are compared; totals that differ by up to 0.1
     * count as matching.
     */
    double CHECKSUM_TOLERANCE = 0.1;

    // Credit configuration MBean
    CreditConfigurationMBean configMBean = CreditConfigurationFactory.getCreditConfigurationMBean();

    /**
     * Resolved once when the interface is initialised; later changes to the factory's MBean are
     * not seen through this field.
     */
    CreditAdminConfigurationMBean adminConfigMBean = CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean();

    // Default FI Namespace Ids and Descriptions
    int MAIN_NAMESPACE_ID = 1;
    /**
     * Pairs with MAIN_NAMESPACE_ID 1.
     */
    String MAIN_NAMESPACE = "MAIN";

    // GMT timezone
    TimeZone GMT_TIMEZONE = TimeZone.getTimeZone("GMT");

    // Trade configuration MBean
    TradeConfigurationMBean tradeConfigMBean = TradeConfigurationFactory.getTradeConfigurationMBean();

    // constant for peer virtual servers
    String CREDIT_LIMIT_PEER_VIRTUAL_SERVER = "PeerVirtualServer";

    // Cache event triggers
    String RESET_CCYPOSITIONS_ENDOFDAY ="EndOfDayReset";
    /**
     * Trigger names carried with cache reset and rebuild events; receivers match on these exact
     * strings.
     */
    String RESET_CACHE_SYNC_UPDATE_AMOUNT ="CacheSyncOnUpdateAmountReset";
    String RESET_CACHE_PROVIDER_LEVEL ="ProviderLevelCacheReset";
    String RESET_CACHE_CPTY_ORG_LEVEL ="CptyOrgLevelCacheReset";
    String RESET_CACHE_TP_LEVEL ="TPLevelCacheReset";
    String RESET_RECALCULATE_UTILIZATION ="UtilizationRecalculationReset";
    String RESET_CACHE_SYNC_MISC ="CacheSyncMiscReset";
    String RESET_SANITY_CHECK = "SanityCheckReset";
    String RESET_CACHE_SYNC_CHECKSUM = "CacheSyncCheckSumReset";
    String RESET_CACHE_ENTRY = "CacheEntryReset";
    String RESET_CACHE_ENTRY_AGGREGATE = "CacheEntryResetAggregate";
    String RESET_CACHE_UPDATE_STALE = "CacheEntryUpdateStale";

    String REBUILD_CACHE_PROVIDER_LEVEL ="ProviderLevelCacheRebuild";
    String REBUILD_CACHE_CPTY_ORG_LEVEL ="CptyOrgLevelCacheRebuild";
    String REBUILD_CACHE_TP_LEVEL ="TPLevelCacheRebuild";

    /**
     * Display labels; the matching numeric codes are CREDIT_NO_CHECK 0, CREDIT_ACTIVE 1 and
     * CREDIT_SUSPEND 2.
     */
    String CREDIT_STATUS_SUSPEND ="Suspend";
    String CREDIT_STATUS_ACTIVE ="Active";
    String CREDIT_STATUS_NO_CHECK ="No Check";

    /**
     * Numeric status codes, kept in step with the label strings above.
     */
    int CREDIT_NO_CHECK = 0;
    int CREDIT_ACTIVE = 1;
    int CREDIT_SUSPEND = 2;

    /**
     * Permission name checked before a credit methodology override is allowed.
     */
    String CREDIT_METHODOLOGY_OVERRIDE_PERMISSION  = "CreditMethodologyOverride";
}
