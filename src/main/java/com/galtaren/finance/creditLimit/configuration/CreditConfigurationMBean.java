package com.galtaren.finance.creditLimit.configuration;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Collection;

/**
 * Interface holding key credit configuration properties.
 */
public interface CreditConfigurationMBean extends IdcMBean {

    /**
     * Signifies whether credit processing is enabled.
     */
    public static final String CREDIT_ENABLED = "IDC.CREDIT.ENABLED";
    
    /**
     * Signifies whether the credit provider functionality is enabled.
     */
    public static final String CREDIT_PROVIDER_ENABLED = "IDC.CREDIT.PROVIDER.ENABLED";

    /**
     * Signifies whether the credit utilization changes will be made to the trading context cache without affecting
     * the persisted credit utilization state.
     */
    public static final String CREDIT_UTILIZATION_MEMORY_ONLY_UPDATE_ENABLED =
        "IDC.CREDIT.UTILIZATION.MEMORY.ONLY.UPDATE.ENABLED";

    /**
     * Signifies whether credit utilizations will be persisted periodically.
     */
    public static final String CREDIT_UTILIZATION_PERIODIC_PERSISTENCE_ENABLED =
        "IDC.CREDIT.UTILIZATION.PERIODIC.PERSISTENCE.ENABLED";

    /**
     * Period between consecutive persistence runs of credit utilizations.
     */
    public static final String CREDIT_UTILIZATION_PERSISTENCE_PERIOD
        = "IDC.CREDIT.UTILIZATION.PERSISTENCE.PERIOD";

    /**
     * Signifies whether credit utilizations will be periodically fetched from cache.
     */
    public static final String CREDIT_UTILIZATION_PERIODIC_MEMORY_FETCH_ENABLED =
        "IDC.CREDIT.UTILIZATION.PERIODIC.MEMORY.FETCH.ENABLED";

    /**
     * Specifies if periodic credit recalculations are enabled.
     */
    public static final String CREDIT_PERIODIC_RECALCULATIONS_ENABLED =
        "IDC.CREDIT.PERIODIC.RECALCULATIONS.ENABLED";

    /**
     * Signifies whether to apply currency position changes when they are synced across all members of a trading
     * context cluster.
     */
    public static final String CREDIT_REMOTE_CURRENCY_POSITION_SYNC_ENABLED =
        "IDC.CREDIT.REMOTE.CURRENCY.POSITION.SYNC.ENABLED";

    /**
     * Default credit notification level percentage value.
     */
    public static final String DEFAULT_NOTIFICATION_PERCENTAGE = "IDC.DEFAULT.NOTIFICATION.PERCENTAGE";

    /**
     * Default credit warning level percentage value.
     */
    public static final String DEFAULT_WARNING_PERCENTAGE = "IDC.DEFAULT.WARNING.PERCENTAGE";

    /**
     * Default credit suspension level percentage value.
     */
    public static final String DEFAULT_SUSPENSION_PERCENTAGE = "IDC.DEFAULT.SUSPENSION.PERCENTAGE";

    /**
     * Email sender address
     */
    public static final String CREDIT_EMAIL_SENDER = "IDC.CREDIT.EMAIL.SENDER";

    /**
     * Credit notification email reply to address.
     */
    public static final String CREDIT_EMAIL_REPLYTO = "IDC.CREDIT.EMAIL.REPLYTO";

    /**
     * Credit notification email cc recipient list
     */
    public static final String CREDIT_EMAIL_CC = "IDC.CREDIT.EMAIL.CC";

    /**
     * Credit notification limit threshold email subject line
     */
    public static final String CREDIT_EMAIL_SUBJECT = "IDC.CREDIT.EMAIL.SUBJECT";

    /**
     * Credit notification limit threshold email content ("body")
     */
    public static final String CREDIT_EMAIL_CONTENT = "IDC.CREDIT.EMAIL.CONTENT";

    /**
     * Credit notification email content ("body") for a rule broken alert
     */
    public static final String CREDIT_EMAIL_CONTENT_RULE = "IDC.CREDIT.EMAIL.CONTENT.RULE";

    /**
     * Credit notification reject email subject line
     */
    public static final String CREDIT_EMAIL_REJECT_SUBJECT = "IDC.CREDIT.EMAIL.REJECT.SUBJECT";

    /**
     * Credit notification reject email content ("body")
     */
    public static final String CREDIT_EMAIL_REJECT_CONTENT = "IDC.CREDIT.EMAIL.REJECT.CONTENT";

    /**
     * The number of concurrent threads to use to send emails for credit alerts.
     */
    public static final String CREDIT_EMAIL_POOLSIZE = "IDC.CREDIT.EMAIL.POOLSIZE";
    
    /**
     * Custom field name of the field that holds the credit ruleset name to use for a Liquidity Provider.
     */
    public static final String LP_CUSTOM_FIELD_NAME = "IDC.LIQUIDITY.PROVIDER.CUSTOM.FIELD.NAME";

    /**
     * Names of supported credit types
     */
    public static final String SUPPORTED_CREDIT_TYPES = "IDC.SUPPORTED.CREDIT.TYPES";

    /**
     * Configuration item for default credit utilization calculator to use for aggregate credit usage.
     */
    public static final String DEFAULT_AGGREGATE_NETTING_CALCULATOR =
        "IDC.DEFAULT.AGGREGATE.NETTING.CALCULATOR";

    /**
     * Configuration item for default credit utilization calculator to use for daily credit usage.
     */
    public static final String DEFAULT_DAILY_NETTING_CALCULATOR =
        "IDC.DEFAULT.DAILY.NETTING.CALCULATOR";

    /**
     * Configuration item for indicating whether org-level credit exposure should be maintained for credit roll-up
     * calculations.
     */
    public static final String DEFAULT_ORG_LEVEL_CREDIT_EXPOSURE = "IDC.DEFAULT.ORG.LEVEL.CREDIT.EXPOSURE";
    
    /**
     * JMS destination name for credit utilization updates
     */
    public static final String CREDIT_UTILIZATION_UPDATE_JMS_DESTINATION_TOPIC =
        "IDC.CREDIT.UTILIZATION.UPDATE.JMS.DESTINATION.TOPIC";

    /**
     * Configuration item specifying if credit utilization must be allowed even if the trade breaks a limit.
     */
    public static final String ALLOW_EXCESS_CREDIT_UTILIZATION = "IDC.ALLOW.EXCESS.CREDIT.UTILIZATION";
        
    /**
     * Default JMS destination name for credit utilization updates
     */
    public static final String CREDIT_UTILIZATION_UPDATE_DEFAULT_JMS_DESTINATION_TOPIC = "TOPIC.CREDIT";

    /**
     * Prefix of the configuration item to suppress a specific credit action failure; the credit action name
     * is appended to it.
     */
    public static final String SUPPRESS_CREDIT_ACTION_FAILURE_PREFIX =
        "IDC.SUPPRESS.CREDIT.ACTION.FAILURE.";
    
    /**
     * Timeout (in seconds) for acquiring the credit workflow lock.
     */
    public static final String CREDIT_WORKFLOW_LOCK_TIMEOUT = "IDC.CREDIT.WORKFLOW.LOCK.TIMEOUT";

    /**
     * Specifies if credit workflow service is warmed up.
     */
    public static final String CREDIT_WORKFLOW_WARMUP_ENABLED = "IDC.CREDIT.WORKFLOW.WARMUP.ENABLED";

    /**
     * Specifies if cache entries for an existing counterparty level rollup credit utilization entry become stale
     * on end-of-day rollover.
     */
    public static final String CREDIT_ENDOFDAY_CACHE_ENTRY_STALE_ENABLED =
        "IDC.CREDIT.ENDOFDAY.CACHE.ENTRY.STALE.ENABLED";

    /**
     * Specifies the delay at end of day before a cache entry is rebuilt for a counterparty-level credit
     * rollup exposure.
     */
    public static final String CREDIT_ENDOFDAY_CACHE_ENTRY_REBUILD_DELAY =
        "IDC.CREDIT.ENDOFDAY.CACHE.ENTRY.REBUILD.DELAY";

    /**
     * Specifies if credit utilization values are fetched for a customer organization when performing credit limit
     * checks.
     */
    public static final String CREDIT_CUSTOMERORGS_UTILIZATION_FETCH_ENABLED =
        "IDC.CREDIT.CUSTOMERORGS.UTILIZATION.FETCH.ENABLED";

    /**
     * Specifies if credit utilization positions will be derived from cash balance snapshot entries during the
     * rolling over of positions.
     */
    public static final String CREDIT_REBUILD_POSITIONS_FROM_SNAPSHOT_ENABLED =
        "IDC.CREDIT.REBUILD.POSITIONS.FROM.SNAPSHOT.ENABLED";

    /**
     * Rotation period for request containers created for credit message processing.
     */
    public static final String CREDIT_CACHE_CONTAINER_ROTATION_PERIOD = "IDC.CREDIT.CACHE.CONTAINER.ROTATION.PERIOD";

    /**
     * Event codes for message types that flow through the credit workflow and use position state stored during the
     * limit check to update the credit utilization.
     */
    public static final String CREDIT_EVENT_CODES_USING_SNAPSHOT_BASED_POSITIONS =
        "IDC.CREDIT.EVENT.CODES.USING.SNAPSHOT.BASED.POSITIONS";

    /**
     * Delivery mode (persistent, non-persistent) for credit message types.
     */
    public static final String CREDIT_MESSAGE_DELIVERY_MODE = "IDC.CREDIT.MESSAGE.DELIVERY.MODE";

    /**
     * Specifies if messages flowing through the credit workflow system will be moved to disk.
     */
    public static final String CREDIT_MESSAGE_FLOWTODISK_ENABLED = "IDC.CREDIT.MESSAGE.FLOWTODISK.ENABLED";

    /**
     * Specifies if remote functor will be applied to sync credit utilization values for nodes that exist in the
     * current cluster.
     */
    public static final String CREDIT_CURRENCY_POSITION_SYNC_REMOTE_FUNCTOR_ENABLED =
        "IDC.CREDIT.CURRENCY.POSITION.SYNC.REMOTE.FUNCTOR.ENABLED";

    /**
     * Checks to see if credit processing is enabled.
     *
     * @return true if credit processing is enabled.
     */
    boolean isCreditEnabled();

    /**
     * Checks to see if credit provider functionality is enabled.
     *
     * @return true if credit provider functionality is enabled.
     */
    boolean isCreditProviderEnabled();

    /**
     * Checks to see if credit utilizations can be updated in the trading context cache without affecting the
     * persisted credit utilization state.
     *
     * @return true if credit utilization changes will be made to the trading context cache without affecting
     * the persisted credit utilization state.
     */
    boolean isCreditUtilizationMemoryOnlyUpdateEnabled();

    /**
     * Checks to see if credit utilizations are fetched periodically from the trading context cache.
     *
     * @return true is credit utilizations are fetched from the trading context cache periodically.
     */
    boolean isCreditUtilizationPeriodicMemoryFetchEnabled();

    /**
     * Checks to see if periodic credit recalculations are enabled.
     *
     * @return true if credit utilization values will be recalculated periodically.
     */
    boolean isCreditRecalculationEnabled();

    /**
     * Checks to see if credit utilization values are persisted periodically.
     *
     * @return true if credit utilization values will be persisted periodically.
     */
    boolean isCreditUtilizationPeriodicPersistenceEnabled();

    /**
     * Get period between consecutive updates of credit utilization data to persistent storage.
     *
     * @return persistence period.
     */
    long getCreditUtilizationPersistencePeriod();

    /**
     * Returns the default notification level percentage value used by notification limit threshold.
     *
     * @return default notification level percentage value.
     */
    double getDefaultNotificationPercentage();

    /**
     * Returns the default warning level percentage value used by notification limit threshold.
     *
     * @return default warning level percentage value.
     */
    double getDefaultWarningPercentage();

    /**
     * Returns the default suspension level percentage value used by notification limit threshold.
     *
     * @return default suspension level percentage value.
     */
    double getDefaultSuspensionPercentage();

    /**
     * Returns name of the custom field that holds credit ruleset name to evaluate against for a LiquidityProvider.
     *
     * @return custom field name
     */
    String getLPCustomFieldName();

    /**
     * Get names of supported credit types.
     *
     * @return credit type names.
     */
    Collection<String> getSupportedCreditTypes();

    /**
     * Returns the default credit utilization calculator for use for aggregate credit calculations.
     *
     * @return default credit utilization calculator for use for aggregate credit calculations.
     */
    String getDefaultAggregateCreditUtilizationCalculator();

    /**
     * Returns the default credit utilization calculator for use for daily credit calculations.
     *
     * @return default credit utilization calculator for use for daily credit calculations.
     */
    String getDefaultDailyCreditUtilizationCalculator();
    
    /**
     * Indicates if org-level credit exposure is being maintained for credit roll-up calculations.
     *
     * @return true if org-level credit exposure is being maintained, false otherwise.
     */
    boolean isDefaultOrgLevelExposure();
    
    /**
     * Returns the email address that mail alerts are sent from.
     *
     * @return the email address that mail alerts are sent from.
     */
    String getCreditNotificationSenderEmailAddress();

    /**
     * Returns the email address for replies to mail alerts being sent.
     *
     * @return the email address for replies to mail alerts being sent.
     */
    String getCreditNotificationReplyToEmailAddress();

    /**
     * Returns the email cc recipient list for credit limit notification alerts.
     *
     * @return the email cc recipient list for credit limit notification alerts.
     */
    Collection<String> getCreditNotificationCCEmailAddress();

    /**
     * Returns the email subject line for credit limit threshold notification alerts.
     *
     * @return the email subject line for credit limit threshold notification alerts.
     */
    String getCreditNotificationEmailSubject();

    /**
     * Returns the email content ("body") for credit limit threshold notification alerts.
     *
     * @return the email content ("body") for credit limit threshold notification alerts.
     */
    String getCreditNotificationEmailContent();

    /**
     * Returns the email content ("body") for credit limit rule broken notification alerts.
     *
     * @return the email content ("body") for credit limit rule broken notification alerts.
     */
    String getCreditNotificationRuleEmailContent();

    /**
     * Returns the email subject line for credit limit reject notification alerts.
     *
     * @return the email subject line for credit limit reject notification alerts.
     */
    String getCreditRejectNotificationEmailSubject();

    /**
     * Returns the email content ("body") for credit limit reject notification alerts.
     *
     * @return the email content ("body") for credit limit reject notification alerts.
     */
    String getCreditRejectNotificationEmailContent();

    /**
     * Returns the number of concurrent threads to use for sending mail alerts for credit limit breaches.
     *
     * @return the number of concurrent threads.
     */
    int getCreditEmailPoolsize();

    /**
     * Returns the credit failure message text to use for a given message key.
     *
     * @param messageKey a message key.
     *
     * @return message text for the given message key.
     */
    String getCreditFailureMessage(String messageKey);

    /**
     * Returns the display name to use for a given internal threshold key.
     *
     * @param thresholdKey an internal threshold key.
     *
     * @return the display name of the threshold.
     */
    String getCreditUtilizationThresholdName(String thresholdKey);

    /**
     * Gets the JMS destination to which credit utilization updates will be published.
     *
     * @return JMS destination to which credit utilization updates will be published.
     */
    String getJmsDestinationCreditUtilizationUpdates();

    /**
     * Checks to see if credit utilization must be allowed even if the trade breaks a limit.
     *
     * @return if credit utilization must be allowed even if the trade breaks a limit.
     */
    boolean isAllowExcessCreditUtilization();

    /**
     * Checks to see if failure of the given credit action is suppressed.
     *
     * @param actionName the name of credit action message to be checked. Valid values include both credit events
     * and credit reserve events.
     *
     * @return if failure of the given credit action is suppressed.
     */
    boolean isSuppressCreditActionFailure(String actionName);

    /**
     * Specifies if credit position changes should be applied to remote copies on cache nodes.
     *
     * @return if credit position changes should be applied to remote copies on cache nodes.
     */
    boolean isRemoteCurrencyPositionSyncEnabled();

    /**
     * Acquire credit workflow lock within a particular timeout period specified in seconds of time.
     *
     * @return time in seconds used to acquire credit workflow lock.
     */
    int getCreditWorkflowLockTimeout();

    /**
     * Returns the credit workflow request timeout value in nano seconds.
     *
     * @return timeout value in nano seconds for processing the active credit workflow request.
     */
    long getCreditWorkflowTimeoutInNanos();

    /**
     * Checks to see if credit workflow service will be warmed up.
     *
     * @return true if credit workflow service is warmed up.
     */
    boolean isCreditWorkflowWarmupEnabled();

    /**
     * Checks if cache entries for an existing counterparty level rollup credit utilization entry is marked as stale
     * on end-of-day rollover.
     *
     * @return true if cache entry will contain stale data after end of day rollover.
     */
    boolean isCreditEndOfDayCacheEntryStaleEnabled();

    /**
     * Gets the delay for rebuilding of cache entries for exposures that roll up at the counterparty level at
     * end of day.
     * @return rebuild delay.
     */
    long getCreditEndOfDayCacheEntryRebuildDelay();

    /**
     * Checks to see if credit utilization values are fetched for a customer organization when performing credit limit
     * checks.
     *
     * @return true if credit utilization values are fetched for a customer organization when performing credit
     * limit checks.
     */
    boolean isCustomerOrgsCreditUtilizationFetchEnabled();

    /**
     * Checks to see if credit utilization positions will be derived from cash balance snapshot entries during the
     * rolling over of positions.
     *
     * @return true if credit utilization positions will be derived from cash balance snapshot entries during the
     * rolling over of positions.
     */
    boolean isRebuildPositionsFromSnapshotEnabled();

    /**
     * Request containers created for update processing will expire according to their rotation period.
     *
     * @return rotation period for request containers created for credit message processing.
     */
    long getCreditCacheContainerRotationPeriod();

    /**
     * Message types supported by the credit processing system that will use position state captured during the
     * limit check.
     *
     * @return message types for events that use position state captured during the limit check.
     */
    Collection<Integer> getEventCodesUsingSnapshotBasedPositions();

    /**
     * Return the delivery mode for credit messages.
     *
     * @return the delivery mode for credit messages.
     */
    int getCreditMessageDeliveryMode();

    /**
     * Specifies if messages flowing through the credit workflow system will be moved to disk.
     *
     * @return if messages flowing through the credit workflow system will be moved to disk.
     */
    boolean isCreditMessageFlowToDiskEnabled();

    /**
     * Specifies if remote functor will be applied to sync credit utilization values for nodes that exist in the
     * current cluster.
     *
     * @return if remote functor will be applied to sync credit utilization values for nodes that exist in the
     * current cluster.
     */
    boolean isCreditCurrencyPositionSyncRemoteFunctorEnabled();
}
