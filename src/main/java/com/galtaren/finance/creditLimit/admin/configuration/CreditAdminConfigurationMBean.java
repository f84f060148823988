/*
 * Declares the property keys read by CreditAdminConfiguration and the read-only accessors it
 * implements for credit-administration settings. Each key constant names one configuration
 * property, and each accessor returns the value captured when the configuration was last
 * initialized.
 */
package com.galtaren.finance.creditLimit.admin.configuration;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;

public interface CreditAdminConfigurationMBean extends IdcMBean
{
    public static final String REGENERATION_ENABLED =   "IDC.CREDIT.ADMIN.REGENERATION.ENABLED";
    /**
     * The create, remove and update org-type keys all take values of this shape: "all" selects
     * every organization, "none" (the default) turns the operation off, and any other value turns
     * it on without the all-orgs flag.
     */
    public static final String CREATE_UTILIZATION_ORG_TYPE   = "IDC.CREDIT.ADMIN.CREATE.UTILIZATION.ORG.TYPE";
    public static final String LP_UTILIZATION_PERIOD        = "IDC.CREDIT.ADMIN.LP.UTILIZATION.PERIOD";
    public static final String FI_UTILIZATION_PERIOD        = "IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD";
    /**
     * Prefix, including its trailing dot, for per-organization FI period properties; the resulting
     * overrides are matched against organization short names.
     */
    public static final String FI_UTILIZATION_PERIOD_PREFIX        = "IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD.";
    
    public static final String REMOVE_UTILIZATION_ORG_TYPE  = "IDC.CREDIT.ADMIN.REMOVE.UTILIZATION.ORG.TYPE";
    public static final String UPDATE_UTILIZATION_ORG_TYPE  = "IDC.CREDIT.ADMIN.UPDATE.UTILIZATION.ORG.TYPE";
    
    public static final String CREDIT_ADMIN_REGENERATION_EMAIL_FROM_ADDRESS = "IDC.CREDIT.ADMIN.REGENERATION.EMAIL.FROM.ADDRESS";
    /**
     * Recipient addresses are given in one value, separated by ";".
     */
    public static final String CREDIT_ADMIN_REGENERATION_EMAIL_TO_ADDRESSES = "IDC.CREDIT.ADMIN.REGENERATION.EMAIL.TO.ADDRESSES";
    public static final String CREDIT_EMAIL_REGENERATION_START_SUBJECT      = "IDC.CREDIT.EMAIL.REGENERATION.START.SUBJECT";
    public static final String CREDIT_EMAIL_REGENERATION_START_CONTENT      = "IDC.CREDIT.EMAIL.REGENERATION.START.CONTENT";
    public static final String CREDIT_EMAIL_REGENERATION_END_SUBJECT        = "IDC.CREDIT.EMAIL.REGENERATION.END.SUBJECT";
    public static final String CREDIT_EMAIL_REGENERATION_END_CONTENT        = "IDC.CREDIT.EMAIL.REGENERATION.END.CONTENT";
    public static final String CREDIT_ADMIN_REGENERATION_SLEEP_PERIOD       = "IDC.CREDIT.ADMIN.REGENERATION.SLEEP.PERIOD";
    public static final String CREDIT_ADMIN_DAILY_EXPOSURE_HORIZON          = "IDC.CREDIT.ADMIN.DAILY.EXPOSURE.HORIZON";
    public static final String CREDIT_ADMIN_DAILY_HORIZON                   = "IDC.CREDIT.ADMIN.DAILY.HORIZON";
    public static final String END_OF_DAY_AGGREGATE_CREDIT_UTILIZATION_REVALUATION_ENABLED
                                                                            = "IDC.CREDIT.ENDOFDAY.AGGREGATE.CREDIT.UTILIZATION.REVALUATION.ENABLED";
    public static final String MANUAL_AGGREGATE_CREDIT_UTILIZATION_REVALUATION_ENABLED
                                                                            = "IDC.CREDIT.MANUAL.AGGREGATE.CREDIT.UTILIZATION.REVALUATION.ENABLED";
    public static final String PERIODIC_REALTIME_CREDIT_UTILIZATION_CACHE_REVALUATION_ENABLED
                                                                            = "IDC.PERIODIC.REALTIME.CREDIT.UTILIZATION.REVALUATION.ENABLED";
    
    public static final String REALTIME_CREDIT_UTILIZATION_CACHE_REVALUATION_PERIOD 
    																		= "IDC.REALTIME.CREDIT.UTILIZATION.CACHE.REVALUATION.PERIOD";
    
    /**
     * Organization names are given in one value, separated by ",".
     */
    public static final String EXCLUDE_CREDIT_OPERATIONS_ORGANIZATION_LIST  = "IDC.CREDIT.OPERATIONS.EXCLUDE.ORGANIZATION.LIST";
    
    public static final String CREDIT_INITIALIZE_ENABLED                    = "IDC.CREDIT.INITIALIZE.ENABLED";

    /**
     * Value is a "~"-separated list of key:value entries; a key with no colon maps to an empty
     * string, and an entry with two or more colons is skipped.
     */
    public static final String CREDIT_ADMIN_AUDIT_ACTION_DISPLAY_MAPPINGS   = "IDC.CREDIT.ADMIN.AUDIT.ACTION.DISPLAYMAPPINGS";
    
    public static final String CREDIT_REMOTE_NOTIFCATION_PROCESSING_ENABLED = "IDC.CREDIT.REMOTE.NOTIFICATION.PROCESSING.ENABLED";
    
    /**
     * The only boolean switch here whose implementation defaults to true when unset.
     */
    public static final String CREDIT_ASYNC_FUNCTOR_INVOCATION_ENABLED = "IDC.CREDIT.ASYNC.FUNCTOR.INVOCATION.ENABLED";

    public static final String CREDIT_ENDOFDAY_PL_UPDATE_USER = "IDC.CREDIT.ENDOFDAY.PL.UPDATE.USER";

	public static final String CREDIT_UTILIZATION_CACHE_ENTRY_UPDATE_STALE_PERIOD = "IDC.CREDIT.UTILIZATION.CACHE.ENTRY.UPDATE.STALE.PERIOD";    
    
    boolean isCreditAdminRegenerationEnabled();
    boolean isCreateCreditUtilizationEnabled();
    boolean isCreateCreditUtilizationForAllOrgs();
    String getCreateUtilizationOrgType();
    String getFICreditUtilizationPeriod();
    /**
     * Returns the trimmed per-organization override when one is set and not blank, else the same
     * value as the no-argument form.
     */
    String getFICreditUtilizationPeriod(Organization org);
    String getLPCreditUtilizationPeriod();
    boolean isRemoveCreditEnabled();
    boolean isRemoveCreditForAllOrgs();
    String getRemoveCreditOrgType();
    boolean isUpdateCreditUtilizationEnabled();
    boolean isUpdateCreditUtilizationForAllOrgs();
    String getUpdateCreditUtilizationOrgType();
    String getCreditAdminRegenerationEmailFromAddress();
    /**
     * Null when no recipients are configured.
     */
    Collection<String> getCreditAdminRegenerationEmailToAddresses();
    String getCreditRegenerationStartEmailSubject();
    String getCreditRegenerationStartEmailContent();
    String getCreditRegenerationEndEmailSubject();
    String getCreditRegenerationEndEmailContent();
    long getCreditRegenerationInitialSleep();
    int getCreditAdminDailyExposureHorizon();
    int getCreditAdminDailyHorizon();
    boolean isEndOfDayAggregateCreditUtilizationRevaluationEnabled();
    boolean isManualAggregateCreditUtilizationRevaluationEnabled();
    boolean isPeriodicRealtimeCreditUtilizationCacheRevaluationEnabled();
    /**
     * Configured through an int property but exposed as long.
     */
    long    getRealtimeCreditUtilizationCacheRevaluationPeriod();
    /**
     * Null when no exclusions are configured.
     */
    Collection<String> getExcludedCreditOperationOrganizationList();
    boolean isCreditInitializeEnabled();
    /**
     * Keys are sorted; an unset or empty property gives only "All" mapped to null.
     */
    Map<String, String> getDisplayMappingsForAuditActions();
    boolean isCreditRemoteNotificationProcessingEnabled();
    boolean isAsyncCreditFunctorInvocationEnabled();
    public String getCreditEndOfDayPLUpdateUser();
    public long getCreditUtilizationCacheEntryUpdateStalePeriod();
}
