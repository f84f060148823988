/*
 * Reads credit-administration settings from configuration properties once, in initialize(), and
 * keeps each in a field that the matching getter returns as is. Each of the create, remove and
 * update org-type properties is read three times to fill a flag that is true unless the value is
 * "none", a flag that is true only for "all" (both ignoring case), and the raw value itself. List
 * and map properties are parsed from delimited strings: ";" for email recipients, "," for excluded
 * organizations, and "~" with ":" for audit action display names. Until initialize() runs, every
 * field keeps its Java default of false, zero or null.
 */
package com.galtaren.finance.creditLimit.admin.configuration;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class CreditAdminConfiguration extends IdcMBeanC implements CreditAdminConfigurationMBean
{
    /**
     * Matched ignoring case against the org-type properties; "none" is also their default, so an
     * unset property leaves create, remove and update disabled.
     */
    public static final String ALL 		= "all";
    public static final String NONE		= "none";
    public static final String FI		= "FI";
    public static final String LP		= "LP";
    
    /**
     * Fallback for both the FI and LP utilization period properties, and so also what
     * getFICreditUtilizationPeriod(Organization) returns when no override applies.
     */
    public static final String DEFAULT_UTILIZATION_PERIOD	= "1M";

    private boolean				creditAdminRegenerationEnabled;
    
    private boolean				createCreditUtilizationEnabled;
    private boolean				createCreditUtilizationForAllOrgs;
    /**
     * Raw org-type value; for a value such as "FI" the enabled flag is true and the all-orgs flag
     * false, so only this string tells which type was chosen.
     */
    private String				createUtilizationOrgType;
    private String				FICreditUtilizationPeriod;
    private String				LPCreditUtilizationPeriod;
    
    
    private boolean				removeCreditEnabled;
    private boolean				removeCreditForAllOrgs;
    private String				removeCreditOrgType;
    
    private boolean				updateCreditUtilizationEnabled;
    private boolean				updateCreditUtilizationForAllOrgs;
    private String				updateCreditUtilizationOrgType;
    
    private String				creditAdminRegenerationEmailFromAddress;
    /**
     * Null when the recipients property is unset; otherwise built from its ";"-separated parts.
     */
    private Collection<String>	creditAdminRegenerationEmailToAddresses;

    private String				creditRegenerationStartEmailSubject;
    private String				creditRegenerationStartEmailContent;
    private String				creditRegenerationEndEmailSubject;
    private String				creditRegenerationEndEmailContent;

    private long 				creditRegenerationInitialSleep;

    private int					creditAdminDailyExposureHorizon;
    private int					creditAdminDailyHorizon;
    
    private boolean				endOfDayAggregateCreditUtilizationRevaluationEnabled;
    private boolean				manualAggregateCreditUtilizationRevaluationEnabled;
    
    private boolean 			periodicRealtimeCreditUtilizationCacheRevaluationEnabled;
    
    /**
     * Filled through getIntProperty, so the configured value is read as an int and widened to
     * long; defaults to 5000.
     */
    private long				realtimeCreditUtilizationCacheRevaluationPeriod;
    
    private Collection<String>	excludedCreditOperationOrganizationList;
    
    private boolean				creditInitializeEnabled;
    
    /**
     * Sorted by action key because it is a TreeMap; when the property is unset or empty it holds
     * the single entry "All" mapped to null.
     */
    private Map<String, String>	displayMappingsForAuditActions;
    
    private boolean 			creditRemoteNotificationProcessingEnabled;
    
    /**
     * Per-organization FI period overrides filled from properties under
     * FI_UTILIZATION_PERIOD_PREFIX and looked up by organization short name; may be null, which
     * the lookup tolerates.
     */
    private Map<String,String>	FICreditUtilizationPeriodMap;
    
    private boolean				asyncCreditFunctorInvocationEnabled;

    private String				creditEndOfDayPLUpdateUser;
    
    private long				creditUtilizationCacheEntryUpdateStalePeriod;

    /**
     * Passes the fully qualified name of the MBean interface to the superclass; being protected,
     * code outside this package obtains instances through CreditAdminConfigurationFactory.
     */
    protected CreditAdminConfiguration()
    {
    	super("com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean");
    }

    @Override
	public void initialize()
    {
    	super.initialize();
    	this.creditAdminRegenerationEnabled			=	getBooleanProperty(REGENERATION_ENABLED, false);
    	this.createCreditUtilizationEnabled			=	initCreateCreditUtilizationEnabled();
    	// Example: a value of "All" makes this flag and the enabled flag above true; "FI" leaves
    	// this false but enabled true; unset falls back to "none", making both false.
    	this.createCreditUtilizationForAllOrgs		=	ALL.equalsIgnoreCase(getStringProperty(CREATE_UTILIZATION_ORG_TYPE, NONE));
    	this.createUtilizationOrgType				=	getStringProperty(CREATE_UTILIZATION_ORG_TYPE, NONE);
    	this.FICreditUtilizationPeriod				=   getStringProperty(FI_UTILIZATION_PERIOD, DEFAULT_UTILIZATION_PERIOD);
    	this.LPCreditUtilizationPeriod				=   getStringProperty(LP_UTILIZATION_PERIOD, DEFAULT_UTILIZATION_PERIOD);
    	this.removeCreditEnabled					=	initRemoveCreditEnabled();
    	this.removeCreditForAllOrgs					=	ALL.equalsIgnoreCase(getStringProperty(REMOVE_UTILIZATION_ORG_TYPE, NONE));
    	this.removeCreditOrgType					= 	getStringProperty(REMOVE_UTILIZATION_ORG_TYPE, NONE);
    	this.updateCreditUtilizationEnabled			=	initUpdateCreditUtilizationEnabled();
    	this.updateCreditUtilizationForAllOrgs		= 	ALL.equalsIgnoreCase(getStringProperty(UPDATE_UTILIZATION_ORG_TYPE, NONE));
    	this.updateCreditUtilizationOrgType			=	getStringProperty(UPDATE_UTILIZATION_ORG_TYPE, NONE);
    	this.creditAdminRegenerationEmailFromAddress = 	getStringProperty(CREDIT_ADMIN_REGENERATION_EMAIL_FROM_ADDRESS, null);
    	this.creditAdminRegenerationEmailToAddresses = 	initCreditAdminRegenerationEmailToAddresses();
    	this.creditRegenerationStartEmailSubject     = 	getStringProperty(CREDIT_EMAIL_REGENERATION_START_SUBJECT, null);
    	this.creditRegenerationStartEmailContent     = 	getStringProperty(CREDIT_EMAIL_REGENERATION_START_CONTENT, null);
    	this.creditRegenerationEndEmailSubject       = 	getStringProperty(CREDIT_EMAIL_REGENERATION_END_SUBJECT, null);
    	this.creditRegenerationEndEmailContent       = 	getStringProperty(CREDIT_EMAIL_REGENERATION_END_CONTENT, null);
    	// Defaults to 300000 when the sleep period property is unset; the two horizons below
    	// default to 5 and 15.
    	this.creditRegenerationInitialSleep          =  getLongProperty(CREDIT_ADMIN_REGENERATION_SLEEP_PERIOD, 300000);
    	this.creditAdminDailyExposureHorizon		 =	getIntProperty(CREDIT_ADMIN_DAILY_EXPOSURE_HORIZON, 5);
    	this.creditAdminDailyHorizon		 		 =	getIntProperty(CREDIT_ADMIN_DAILY_HORIZON, 15);
    	this.endOfDayAggregateCreditUtilizationRevaluationEnabled
                                                     =	getBooleanProperty(END_OF_DAY_AGGREGATE_CREDIT_UTILIZATION_REVALUATION_ENABLED, false);		
    	this.manualAggregateCreditUtilizationRevaluationEnabled
                                                     =	getBooleanProperty(MANUAL_AGGREGATE_CREDIT_UTILIZATION_REVALUATION_ENABLED, false);
    	this.periodicRealtimeCreditUtilizationCacheRevaluationEnabled
    												 =	getBooleanProperty(PERIODIC_REALTIME_CREDIT_UTILIZATION_CACHE_REVALUATION_ENABLED, false);
        this.realtimeCreditUtilizationCacheRevaluationPeriod
                                                     =	getIntProperty(REALTIME_CREDIT_UTILIZATION_CACHE_REVALUATION_PERIOD, 5000);
    	this.excludedCreditOperationOrganizationList =  initExcludedCreditOperationOrganizationList();
    	this.creditInitializeEnabled				 =	getBooleanProperty(CREDIT_INITIALIZE_ENABLED,false);
    	this.displayMappingsForAuditActions 		 = 	initDisplayMappingsForAuditActions();
    	this.creditRemoteNotificationProcessingEnabled 
    												 = 	getBooleanProperty(CREDIT_REMOTE_NOTIFCATION_PROCESSING_ENABLED,false);
    	this.FICreditUtilizationPeriodMap            =  initSingleSuffixStringPropertyMap(FI_UTILIZATION_PERIOD_PREFIX, null);
    	// Unlike the other boolean switches here, which default to false, this one is on when its
    	// property is unset.
    	this.asyncCreditFunctorInvocationEnabled     =	getBooleanProperty(CREDIT_ASYNC_FUNCTOR_INVOCATION_ENABLED,true);	
    	this.creditEndOfDayPLUpdateUser              =  getStringProperty(CREDIT_ENDOFDAY_PL_UPDATE_USER, "SystemUser@MAIN");
    	this.creditUtilizationCacheEntryUpdateStalePeriod                 
    	                                             =  getLongProperty(CREDIT_UTILIZATION_CACHE_ENTRY_UPDATE_STALE_PERIOD, 300000);
    }
    /**
     * Parses the audit display property, written as key:value entries joined by "~", into a sorted
     * map. Example: "A:Added~R" gives {A=Added, R=""}; because split drops trailing empty strings,
     * "R:" also gives R="". An entry with more than one colon, such as "A:B:C", is logged as an
     * error and left out, and an empty or unset property yields only "All" mapped to null.
     */
    private Map<String, String> initDisplayMappingsForAuditActions()
    {
    
    	String displayMappingStr = getStringProperty(CREDIT_ADMIN_AUDIT_ACTION_DISPLAY_MAPPINGS, null);
    	Map<String, String>	map = new TreeMap<String, String>();
    	
    	if(displayMappingStr == null || displayMappingStr.length() == 0){
    		
    		map.put("All", null);
    		return map;
    	}
    	
    	// An empty segment between two "~" becomes the key "" with value "", since splitting "" on
    	// ":" yields one element; empty segments at the very end are dropped by split.
    	String[] displayMappingArray = displayMappingStr.split("~");
    	for(String displayMaps : displayMappingArray){
    	
    		String[] displayVal = displayMaps.split(":");
    		if(displayVal != null){
    			if(displayVal.length == 2)
    				map.put(displayVal[0], displayVal[1]);
    			else if(displayVal.length == 1)
    				map.put(displayVal[0], "");
    			else 
    				log.error("Error in parsing " + displayMaps +" of property : " + CREDIT_ADMIN_AUDIT_ACTION_DISPLAY_MAPPINGS);
    		}else {
    			
    			log.error("Error in parsing " + displayMaps +" of property : " + CREDIT_ADMIN_AUDIT_ACTION_DISPLAY_MAPPINGS);

    		}
    	
    	}
    	return map;
    }
    
    /**
     * True for any org-type value except "none" in any case; a null value also counts as disabled.
     * The remove and update checks below apply the same rule to their own properties.
     */
    public boolean initCreateCreditUtilizationEnabled()
    {
        String enable = getStringProperty(CREATE_UTILIZATION_ORG_TYPE, NONE);
        return ((null != enable  && !NONE.equalsIgnoreCase(enable)) ? true : false);
    }
    
    public boolean initRemoveCreditEnabled()
    {
        String enable = getStringProperty(REMOVE_UTILIZATION_ORG_TYPE, NONE);
        return ((null != enable  && !NONE.equalsIgnoreCase(enable)) ? true : false);
    }
    
    public boolean initUpdateCreditUtilizationEnabled()
    {
        String enable = getStringProperty(UPDATE_UTILIZATION_ORG_TYPE, NONE);
        return ((null != enable  && !NONE.equalsIgnoreCase(enable)) ? true : false);
    }
    
    /**
     * Returns null when the property is unset; otherwise passes the value and ";" to
     * IdcUtilC.getSubstring and wraps the resulting array as a list.
     */
    public Collection<String> initCreditAdminRegenerationEmailToAddresses()
    {
        String emailIdsProp = getStringProperty(CREDIT_ADMIN_REGENERATION_EMAIL_TO_ADDRESSES, null);
    	if ( null != emailIdsProp )
    	{
            return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(emailIdsProp, ";"));
    	}
    	return null;
    }
    
    /**
     * Same shape as the recipient list, but the organization names are separated by ","; null when
     * unset.
     */
    public Collection<String> initExcludedCreditOperationOrganizationList()
    {
    	String exclOrganizationList = getStringProperty(EXCLUDE_CREDIT_OPERATIONS_ORGANIZATION_LIST, null);
    	if ( null != exclOrganizationList )
    	{
    		return IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(exclOrganizationList, ","));
    	}
    	
    	return null;
    }

    
    /**
     * Like every getter here, returns the value captured by the latest initialize() call, not a
     * fresh property read.
     */
    @Override
    public boolean isCreditAdminRegenerationEnabled()
    {
    	return creditAdminRegenerationEnabled;
    }
    
    @Override
    public boolean isCreateCreditUtilizationEnabled()
    {
    	return createCreditUtilizationEnabled;
    }
    
    @Override
    public boolean isCreateCreditUtilizationForAllOrgs()
    {
    	return createCreditUtilizationForAllOrgs;
    }
    
    @Override
    public String getCreateUtilizationOrgType()
    {
    	return createUtilizationOrgType;
    }

    @Override
    public String getFICreditUtilizationPeriod()
    {
    	return  FICreditUtilizationPeriod;
    }
    
    /**
     * Uses the per-organization override when the org and the override map are both present and
     * the override is not blank, returning it trimmed; otherwise returns the global FI period.
     * Example: with an override of " 3M " for short name ABC, org ABC gets "3M", while any other
     * org, or a null org, gets the global value, "1M" if unset.
     */
    @Override
    public String getFICreditUtilizationPeriod(Organization org)
    {
    	if ( null != org && null != FICreditUtilizationPeriodMap )
    	{
            String fiVal = FICreditUtilizationPeriodMap.get(org.getShortName());
            if ( null != fiVal && fiVal.trim().length() > 0 )
            {
                return fiVal.trim();
            }
    	}
        
        return FICreditUtilizationPeriod;
    }
    
    @Override
    public String getLPCreditUtilizationPeriod()
    {
    	return  LPCreditUtilizationPeriod;
    }
    
   
    @Override
    public boolean isRemoveCreditEnabled()
    {
    	return removeCreditEnabled;
    }
    
    @Override
    public boolean isRemoveCreditForAllOrgs()
    {
    	return removeCreditForAllOrgs;
    }
    
    @Override
    public String getRemoveCreditOrgType()
    {
    	return removeCreditOrgType;
    }
    
    @Override
    public boolean isUpdateCreditUtilizationEnabled()
    {
    	return updateCreditUtilizationEnabled;
    }

    @Override
    public boolean isUpdateCreditUtilizationForAllOrgs()
    {
    	return updateCreditUtilizationForAllOrgs;
    }
    

    @Override
    public String getUpdateCreditUtilizationOrgType()
    {
    	return updateCreditUtilizationOrgType;
    }

    @Override
    public String getCreditAdminRegenerationEmailFromAddress()
    {
    	return creditAdminRegenerationEmailFromAddress;
    }

    /**
     * Returns the stored list itself rather than a copy, so every caller sees the same object;
     * null when unconfigured.
     */
    @Override
    public Collection<String> getCreditAdminRegenerationEmailToAddresses()
    {
    	return creditAdminRegenerationEmailToAddresses;
    }

    @Override
    public String getCreditRegenerationStartEmailSubject()
    {
    	return creditRegenerationStartEmailSubject;
    }
    
    @Override
    public String getCreditRegenerationStartEmailContent()
    {
    	return creditRegenerationStartEmailContent;
    }
    
    @Override
    public String getCreditRegenerationEndEmailSubject()
    {
    	return creditRegenerationEndEmailSubject;
    }

    @Override
    public String getCreditRegenerationEndEmailContent()
    {
    	return creditRegenerationEndEmailContent;
    }
    
    @Override
    public long getCreditRegenerationInitialSleep()
    {
    	return creditRegenerationInitialSleep;
    }
  
    @Override
    public int getCreditAdminDailyExposureHorizon()
    {
    	return creditAdminDailyExposureHorizon;
    }
    
    
    @Override
    public int getCreditAdminDailyHorizon()
    {
    	return creditAdminDailyHorizon;
    }

    @Override
    public boolean isEndOfDayAggregateCreditUtilizationRevaluationEnabled()
    {
    	return endOfDayAggregateCreditUtilizationRevaluationEnabled;
    }
    
    @Override
    public boolean isManualAggregateCreditUtilizationRevaluationEnabled()
    {
    	return manualAggregateCreditUtilizationRevaluationEnabled;
    }
    
    @Override
    public boolean isPeriodicRealtimeCreditUtilizationCacheRevaluationEnabled()
    {
    	return periodicRealtimeCreditUtilizationCacheRevaluationEnabled;
    }
    
    @Override
    public long getRealtimeCreditUtilizationCacheRevaluationPeriod()
    {
    	return realtimeCreditUtilizationCacheRevaluationPeriod;
    }
    
    /**
     * Null when the exclusion property is unset; the same list object is returned on every call.
     */
    @Override
    public Collection<String> getExcludedCreditOperationOrganizationList()
    {
    	return excludedCreditOperationOrganizationList;
    }
    
    @Override
    public boolean isCreditInitializeEnabled()
    {
    	return creditInitializeEnabled;
    }
    
    /**
     * Never null after initialize(); holds only "All" mapped to null when the property is unset or
     * empty.
     */
    @Override
    public Map<String, String> getDisplayMappingsForAuditActions()
    {
    	return displayMappingsForAuditActions;
    }    

    @Override
    public boolean isCreditRemoteNotificationProcessingEnabled()
    {
    	return creditRemoteNotificationProcessingEnabled;
    }

    @Override
    public boolean isAsyncCreditFunctorInvocationEnabled()
    {
        return asyncCreditFunctorInvocationEnabled;
    }
    
    @Override
    public String getCreditEndOfDayPLUpdateUser()
    {
    	return creditEndOfDayPLUpdateUser; 
    }

	/**
	 * Defaults to 300000 when unset, the same default as the regeneration sleep.
	 */
	@Override
	public long getCreditUtilizationCacheEntryUpdateStalePeriod() 
	{
		return creditUtilizationCacheEntryUpdateStalePeriod;
	}
    
	
}
