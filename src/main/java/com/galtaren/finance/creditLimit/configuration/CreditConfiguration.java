package com.galtaren.finance.creditLimit.configuration;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The Credit Configuration Mbean object which loads all the parameters related to Credit functionality and 
 * exposes them in form of attributes.
 */
public class CreditConfiguration extends IdcMBeanC  implements CreditConfigurationMBean 
{
	/**
	 * Flag to indicate if the credit functionality is enabled or not.
	 */
	
	private boolean creditEnabled;
	
	/**
	 * Indicate whether provider credit is enabled or not.
	 */
	
	private boolean creditProviderEnabled;
	
	/**
	 * Flag to indicate whether the credit balance is recalculated using
	 * only in-memory process.
	 */
	
	private boolean creditUtilizationMemoryOnlyUpdateEnabled;
	
	/**
	 * Flag to indicate whether the credit is fetched from memory periodically or not.
	 */
	
	private boolean creditUtilizationPeriodicMemoryFetchEnabled;
	
	/**
	 * Flag to indicate whether the credit balance is persistent periodically to the database.
	 */
	
	private boolean creditUtilizationPeriodicPersistenceEnabled;
	
	/**
	 * Flag to indicate whether periodic credit recalculations are enabled.
	 */
	private boolean creditRecalculationEnabled;
	
	/**
	 * Period between the persistence to the database of the credit balance . 
	 */
	
	private long creditUtilizationPersistencePeriod;
	
	/**
	 * Percentage of the total credit limit used for raising Notification when a user
	 * approaches his credit limit. 
	 */
	
    private double defaultNotificationPercentage;

    /**
     * Percentage of the total credit limit used for raising warning when a user
     * approaches suspension limit. 
     */
	
    private double defaultWarningPercentage;
    
    /**
     * Percentage of the total credit limit used for raising suspension when a user
     * approaches his credit limit. 
     */
	
    private double defaultSuspensionPercentage;

    /**
     * The field name which can be Order custom field for liquidity provider
     */
    
    private String lPCustomFieldName;
    
    /**
     * Sender's email address for the emails generated for notification and suspension percentage.
     */
    private String creditNotificationSenderEmailAddress;

    /**
     * ReplyTo email address for the emails generated for notification and suspension percentage.
     */
    private String creditNotificationReplyToEmailAddress;
    
    /**
     * Cced email addresses for the emails generated for notification and suspension percentage.
     */
    private Collection<String> creditNotificationCCEmailAddress;
    
    /**
     * email subject for the emails generated for notification percentage.
     */
    private String creditNotificationEmailSubject;
    
    /**
     * email content for the emails generated for notification percentage.
     */
    private String creditNotificationEmailContent;
    
    /**
     * email content for the emails generated for notification through rules.
     */
    private String creditNotificationRuleEmailContent;
    
    /**
     * email subject for the emails generated for suspension percentage.
     */
    private String creditRejectNotificationEmailSubject;
    
    /**
     * email content for the emails generated for suspension percentage.
     */
    private String creditRejectNotificationEmailContent;
	
    private int creditEmailPoolsize;
    
    private Collection<String> supportedCreditTypes;
    private String defaultAggregateCreditUtilizationCalculator;
    private String defaultDailyCreditUtilizationCalculator;
    private boolean defaultOrgLevelExposure;
    
    /**
     * The topic used for JMS notification
     */
    private String jmsDestinationCreditUtilizationUpdates;
    
    //do we allow excess credit usage to seep in during modify scenarios
    private boolean allowExcessCreditUtilization;
    private boolean remoteCurrencyPositionSyncEnabled;
    private int     creditWorkflowLockTimeout;
    private long    creditWorkflowLockTimeoutInNanos;
    private boolean creditWorkflowWarmupEnabled;
    private boolean creditEndOfDayCacheEntryStaleEnabled;
    private long    creditEndOfDayCacheEntryRebuildDelay;
    private boolean customerOrgsCreditUtilizationFetchEnabled;
    private boolean rebuildPositionsFromSnapshotEnabled;
    private long    creditCacheContainerRotationPeriod;
    private Collection<Integer> eventCodesUsingSnapshotBasedPositions;
    /**
     * These two fields are package-private, unlike the rest, so code in the same package can read
     * them without the getters.
     */
    int  creditMessageDeliveryMode;
    boolean creditMessageFlowToDiskEnabled;
    private boolean creditCurrencyPositionSyncRemoteFunctorEnabled;
    
    
    protected CreditConfiguration()
    {
	    super("com.galtaren.finance.creditLimit.configuration.CreditConfigurationMBean");
    }
	
    /**
     * Initialize the credit Mbean
     */
    public void initialize()
    {
        super.initialize();
        loadProperties();
    }
    
	/**
	 * Load all the credit specific properties.
	 */
	void loadProperties()
	{
	   // Every field is overwritten on each call. The method is package-private so that the
	   // factory can load values without calling initialize.
	   creditEnabled                                            = getBooleanProperty("IDC.CREDIT.ENABLED", true);
	   creditProviderEnabled                                    = getBooleanProperty("IDC.CREDIT.PROVIDER.ENABLED", true);
	   creditUtilizationMemoryOnlyUpdateEnabled                 = getBooleanProperty("IDC.CREDIT.UTILIZATION.MEMORY.ONLY.UPDATE.ENABLED", true);
	   creditUtilizationPeriodicMemoryFetchEnabled              = getBooleanProperty("IDC.CREDIT.UTILIZATION.PERIODIC.MEMORY.FETCH.ENABLED", false);
	   creditUtilizationPeriodicPersistenceEnabled              = getBooleanProperty("IDC.CREDIT.UTILIZATION.PERIODIC.PERSISTENCE.ENABLED", true);
	   // Read with getIntProperty, so a value beyond the int range cannot be configured even
	   // though the field is a long. The default is 5000.
	   creditUtilizationPersistencePeriod                       = getIntProperty("IDC.CREDIT.UTILIZATION.PERSISTENCE.PERIOD", 5000);
	   defaultNotificationPercentage                            = initializeDefaultNotificationPercentage();
       defaultWarningPercentage                                 = initializeDefaultWarningPercentage();
       defaultSuspensionPercentage                              = initializeDefaultSuspensionPercentage();
       lPCustomFieldName                                        = getStringProperty("IDC.LIQUIDITY.PROVIDER.CUSTOM.FIELD.NAME", null);
       creditNotificationSenderEmailAddress                     = getStringProperty("IDC.CREDIT.EMAIL.SENDER", null);
       creditNotificationReplyToEmailAddress                    = getStringProperty("IDC.CREDIT.EMAIL.REPLYTO", null);
       creditNotificationCCEmailAddress						    = initializeCreditNotificationCCEmail();
       creditNotificationEmailSubject                           = getStringProperty("IDC.CREDIT.EMAIL.SUBJECT", null);
       creditNotificationEmailContent                           = getStringProperty("IDC.CREDIT.EMAIL.CONTENT", null);
       creditNotificationRuleEmailContent                       = getStringProperty("IDC.CREDIT.EMAIL.CONTENT.RULE", null);
       creditRejectNotificationEmailSubject                     = getStringProperty("IDC.CREDIT.EMAIL.REJECT.SUBJECT", null);
       creditRejectNotificationEmailContent                     = getStringProperty("IDC.CREDIT.EMAIL.REJECT.CONTENT", null);
       creditEmailPoolsize                                      = initializeCreditEmailPoolsize(); 
       supportedCreditTypes                                     = initializeSupportedCreditTypes();
       defaultAggregateCreditUtilizationCalculator              = getStringProperty("IDC.DEFAULT.AGGREGATE.NETTING.CALCULATOR", "AggregateGrossSettlement");
       defaultDailyCreditUtilizationCalculator                  = getStringProperty("IDC.DEFAULT.DAILY.NETTING.CALCULATOR", "DailyGrossSettlement");
       defaultOrgLevelExposure                                  = getBooleanProperty("IDC.DEFAULT.ORG.LEVEL.CREDIT.EXPOSURE", false);
       jmsDestinationCreditUtilizationUpdates                   = getStringProperty("IDC.CREDIT.UTILIZATION.UPDATE.JMS.DESTINATION.TOPIC", "TOPIC.CREDIT");
       allowExcessCreditUtilization                             = getBooleanProperty("IDC.ALLOW.EXCESS.CREDIT.UTILIZATION", false);
       // A reload resets this flag from the property, which discards any value set through
       // setCreditRecalculationEnabled.
       creditRecalculationEnabled                               = getBooleanProperty("IDC.CREDIT.PERIODIC.RECALCULATIONS.ENABLED", true);
       remoteCurrencyPositionSyncEnabled                        = getBooleanProperty("IDC.CREDIT.REMOTE.CURRENCY.POSITION.SYNC.ENABLED", false);
       creditWorkflowLockTimeout                                = getIntProperty("IDC.CREDIT.WORKFLOW.LOCK.TIMEOUT",5000);
       // Converts the millisecond timeout to nanoseconds once at load time: the default of 5000 ms
       // gives 5,000,000,000 ns. The cast to long comes before the multiply so that values above
       // about 2147 ms do not overflow int arithmetic.
       creditWorkflowLockTimeoutInNanos                         = (long)creditWorkflowLockTimeout*1000000;
       creditWorkflowWarmupEnabled                              = getBooleanProperty("IDC.CREDIT.WORKFLOW.WARMUP.ENABLED",true);
       creditEndOfDayCacheEntryStaleEnabled                     = getBooleanProperty("IDC.CREDIT.ENDOFDAY.CACHE.ENTRY.STALE.ENABLED",true);
       creditEndOfDayCacheEntryRebuildDelay                     = getLongProperty("IDC.CREDIT.ENDOFDAY.CACHE.ENTRY.REBUILD.DELAY",1000L);
       customerOrgsCreditUtilizationFetchEnabled                = getBooleanProperty("IDC.CREDIT.CUSTOMERORGS.UTILIZATION.FETCH.ENABLED", false);
       rebuildPositionsFromSnapshotEnabled                      = getBooleanProperty("IDC.CREDIT.REBUILD.POSITIONS.FROM.SNAPSHOT.ENABLED",true);
       creditCacheContainerRotationPeriod                       = getLongProperty("IDC.CREDIT.CACHE.CONTAINER.ROTATION.PERIOD",3600000L);
       eventCodesUsingSnapshotBasedPositions                    = initializeCreditEventCodes();
       creditMessageDeliveryMode                                = getIntProperty("IDC.CREDIT.MESSAGE.DELIVERY.MODE",2);
       creditMessageFlowToDiskEnabled                           = getBooleanProperty("IDC.CREDIT.MESSAGE.FLOWTODISK.ENABLED",true);
       creditCurrencyPositionSyncRemoteFunctorEnabled           = getBooleanProperty("IDC.CREDIT.CURRENCY.POSITION.SYNC.REMOTE.FUNCTOR.ENABLED", true);
	}

    private double initializeDefaultNotificationPercentage() 
    {
    		// A missing property returns the default 80.0 silently. An unparsable value is logged
    		// and also falls back to 80.0, so startup never fails on this setting. The value is
    		// not range-checked, so numbers above 100 or below 0 pass through.
    		String notificationPercentStr = null;
    		try
    		{
    			notificationPercentStr = getStringProperty("IDC.DEFAULT.NOTIFICATION.PERCENTAGE", null);
    		
    			if ( notificationPercentStr == null )
    				return 80.0;
    	
    			return Double.parseDouble( notificationPercentStr );
    		}
    		catch (Exception e)
    		{
    			log.error("CreditConfiguration.initializeDefaultNotificationPercentage.ERROR : Invalid default notification percentage property=" + notificationPercentStr, e);
    			return 80.0;
    		}
    }
    
    private double initializeDefaultWarningPercentage() 
    {
		// Same pattern as the notification percentage, with a default of 90.0. Nothing enforces
		// that notification <= warning <= suspension; the defaults happen to rise as 80, 90 and
		// 98.
		String warningPercentStr = null;
		try
		{
			warningPercentStr     = getStringProperty("IDC.DEFAULT.WARNING.PERCENTAGE", null);
		
			if ( warningPercentStr == null )
				return 90.0;
		
			return Double.parseDouble( warningPercentStr );
		}
		catch (Exception e)
		{
			log.error("CreditConfiguration.initializeDefaultWarningPercentage.ERROR : Invalid default warning percentage property=" + warningPercentStr, e);
			return 90.0;
		}
    }

    private double initializeDefaultSuspensionPercentage() 
    {
		// Same pattern with a default of 98.0. A missing or bad value never raises an error to the
		// caller.
		String suspensionPercentStr = null;
		try
		{
			suspensionPercentStr     = getStringProperty("IDC.DEFAULT.SUSPENSION.PERCENTAGE", null);
		
			if ( suspensionPercentStr == null )
				return 98.0;
		
			return Double.parseDouble( suspensionPercentStr );
		}
		catch (Exception e)
		{
			log.error("CreditConfiguration.initializeDefaultSuspensionPercentage.ERROR : Invalid default suspension percentage property=" + suspensionPercentStr, e);
			return 98.0;
		}
    }

    /**
     * Splits on ";". For example "a@x;b@y" gives two addresses. An absent property returns null,
     * not an empty collection.
     */
    private Collection<String> initializeCreditNotificationCCEmail() 
    {
    		String types = getStringProperty( "IDC.CREDIT.EMAIL.CC", null );
    		if ( types != null )
    			return IdcUtilC.arrayAsArrayList( IdcUtilC.getSubstring( types, ";") );
    		return null;
    }

    private Collection<Integer> initializeCreditEventCodes() 
    {
    		// The default "1" means a missing property still gives a list holding event code 1. An
    		// explicit empty value is handed to getSubstring unchanged.
    		String eventCodes = getStringProperty( "IDC.CREDIT.EVENT.CODES.USING.SNAPSHOT.BASED.POSITIONS", "1" );
    		try {
	    		if ( eventCodes == null )
	    			return null;
	    		
	    		Collection<String> evtCodeStrs = IdcUtilC.arrayAsArrayList( IdcUtilC.getSubstring( eventCodes, ",") );
	    		if ( evtCodeStrs == null )
	    			return null;
	    		
	    		Collection<Integer> evtCodeInts = new ArrayList<Integer>(evtCodeStrs.size());
	    		
	    		// Each entry is parsed on its own. A bad entry is logged and skipped, so the
	    		// result may be shorter than the property list or even empty, rather than null.
	    		for ( String eventCode : evtCodeStrs )
	    		{
	    			try
	    			{
	    			evtCodeInts.add( Integer.parseInt( eventCode ));
	    			}
	    			catch ( Exception ex )
	    			{
	    				log.error("CreditConfiguration.initializeCreditEventCodes.ERROR : Invalid event code=" + eventCode, ex);
	    			}
	    		}
	    		
	    		return evtCodeInts;
    		}
    		catch (Exception e)
    		{
    			log.error("CreditConfiguration.initializeCreditEventCodes.ERROR : Invalid event codes property=" + eventCodes, e);
    			return null;
    		}
    }
    
    
    /**
     * An absent value gives 10, and a non-integer is logged and gives 10. Zero or negative values
     * parse without any check and are returned as is.
     */
    private int initializeCreditEmailPoolsize() 
    {
		String emailSizePoolStr = null;
		try
		{
			emailSizePoolStr     = getStringProperty("IDC.CREDIT.EMAIL.POOLSIZE", null);
		
			if ( emailSizePoolStr == null )
				return 10;
		
			return Integer.parseInt( emailSizePoolStr );
		}
		catch (Exception e)
		{
			log.error("CreditConfiguration.initializeCreditEmailPoolsize.ERROR : Invalid default email pool size property=" + emailSizePoolStr, e);
			return 10;
		}
    }
    
    /**
     * Splits on "," unlike the CC list, which splits on ";". An absent property returns null.
     */
    private Collection<String> initializeSupportedCreditTypes() 
    {
    		String types = getStringProperty( "IDC.SUPPORTED.CREDIT.TYPES", null );
    		if ( types != null )
    			return IdcUtilC.arrayAsArrayList( IdcUtilC.getSubstring( types, ",") );
    		return null;
    }

	/**
	 * Returns whether the credit balance is recalculated using only 
	 * in-memory process.
	 * @return Returns true if the credit balance is recalculated using only in-memory process.
	 */
	public boolean isCreditUtilizationMemoryOnlyUpdateEnabled() {
		return creditUtilizationMemoryOnlyUpdateEnabled;
	}

	/**
	 * Returns whether credit is fetched from memory periodically or not.
	 * @return Returns true if the credit is fetched from memory periodically.
	 */
	public boolean isCreditUtilizationPeriodicMemoryFetchEnabled() {
		return creditUtilizationPeriodicMemoryFetchEnabled;
	}

	
	public boolean isCreditEnabled() {
		return creditEnabled;
	}

		
	public boolean isCreditProviderEnabled() {
		return creditProviderEnabled;
	}

	/**
	 * Returns whether credit balance is persistent periodically to the database.
	 * @return Returns whether credit balance is persistent periodically to the database.
	 */
	public boolean isCreditUtilizationPeriodicPersistenceEnabled()
	{
		return creditUtilizationPeriodicPersistenceEnabled;
	}

	
	/**
	 * Returns the period between the persistence to the database of the credit balance . 
	 * @return Returns the period defined.
	 */
	public long getCreditUtilizationPersistencePeriod()
	{
		return creditUtilizationPersistencePeriod;
	}

    public double getDefaultNotificationPercentage( )
    {
        return defaultNotificationPercentage;
    }
	

    public double getDefaultWarningPercentage( )
    {
        return defaultWarningPercentage;
    }

    public double getDefaultSuspensionPercentage( )
    {
        return defaultSuspensionPercentage;
    }
    
    public String getLPCustomFieldName()
    {
    	return this.lPCustomFieldName;
    }

    /**
     * Returns default list of supported credit types.
     * @return Returns default list of supported credit types.
     */
	public Collection<String> getSupportedCreditTypes() {
		return supportedCreditTypes;
	}

	public Collection<Integer>  getEventCodesUsingSnapshotBasedPositions()
	{
		return eventCodesUsingSnapshotBasedPositions;
	}
	
	
	public String getDefaultAggregateCreditUtilizationCalculator()
	{
		return defaultAggregateCreditUtilizationCalculator;		
	}

	public String getDefaultDailyCreditUtilizationCalculator()
	{
		return defaultDailyCreditUtilizationCalculator;		
	}

	public boolean isDefaultOrgLevelExposure()
	{
		return defaultOrgLevelExposure;		
	}
	
	public String getCreditNotificationSenderEmailAddress()
	{
		return creditNotificationSenderEmailAddress;
	}
	
	public String getCreditNotificationReplyToEmailAddress()
	{
		return creditNotificationReplyToEmailAddress;
	}

	public Collection<String> getCreditNotificationCCEmailAddress()
	{
		return creditNotificationCCEmailAddress;
	}
	
	public String getCreditNotificationEmailSubject()
	{
		return creditNotificationEmailSubject;
	}

	public String getCreditNotificationEmailContent()
	{
		return creditNotificationEmailContent;
	}

	public String getCreditNotificationRuleEmailContent()
	{
		return creditNotificationRuleEmailContent;
	}

	public String getCreditRejectNotificationEmailSubject()
	{
		return creditRejectNotificationEmailSubject;
	}

	public String getCreditRejectNotificationEmailContent()
	{
		return creditRejectNotificationEmailContent;
	}

	public int getCreditEmailPoolsize()
	{
		return creditEmailPoolsize;
	}

	/**
	 * The lookup is not cached. The error code itself is used as the property key, and null comes
	 * back when no property exists for it.
	 */
	public String getCreditFailureMessage(String errorCode)
	{
		//get error message for error code
		return getStringProperty(errorCode, null );
	}

	/**
	 * Like getCreditFailureMessage, the threshold code is used directly as the property key, and
	 * the result is null when it is unset.
	 */
	public String getCreditUtilizationThresholdName(String thresholdCode)
	{
		// get name for threshold code or alerts
		return getStringProperty( thresholdCode, null );
	}
	
	
	public String getJmsDestinationCreditUtilizationUpdates()
	{
		return jmsDestinationCreditUtilizationUpdates;
	}

	
	/**
	 * Will we allow credit usage to seep in during modify scenarios
	 * @return Returns true if credit can be used by excess amount.
	 */
	public boolean isAllowExcessCreditUtilization()
	{
		return allowExcessCreditUtilization;
	}

	/**
	 * Reads the property on every call, with the key built from the event name. A null event name
	 * produces the key suffix "null". The default is false.
	 */
	public boolean isSuppressCreditActionFailure(String eventName)
	{
		return getBooleanProperty("IDC.SUPPRESS.CREDIT.ACTION.FAILURE."+eventName, false);
	}

	/**
	 * Return the flag indicating if currency credit positions are to be synchronized remotely
	 * @return Returns true if currency credit positions are to be synchronized remotely
	 */
	public boolean isRemoteCurrencyPositionSyncEnabled()
	{
		return remoteCurrencyPositionSyncEnabled;
	}

	public int getCreditWorkflowLockTimeout()
	{
		return creditWorkflowLockTimeout;
	}
	
	public long getCreditWorkflowTimeoutInNanos()
	{
		return creditWorkflowLockTimeoutInNanos;
	}

	public boolean isCreditWorkflowWarmupEnabled()
	{
		return creditWorkflowWarmupEnabled;
	}

	public boolean isCreditEndOfDayCacheEntryStaleEnabled()
	{
		return creditEndOfDayCacheEntryStaleEnabled;
	}

	public long getCreditEndOfDayCacheEntryRebuildDelay()
	{
		return creditEndOfDayCacheEntryRebuildDelay;
	}

	public boolean isCustomerOrgsCreditUtilizationFetchEnabled()
	{
		return customerOrgsCreditUtilizationFetchEnabled;
	}

	public boolean isRebuildPositionsFromSnapshotEnabled()
	{
		return rebuildPositionsFromSnapshotEnabled;
	}

	public long getCreditCacheContainerRotationPeriod()
	{
		return creditCacheContainerRotationPeriod; 
	}

	public boolean isCreditRecalculationEnabled()
	{
		return creditRecalculationEnabled;
	}

	/**
	 * Changes only the in-memory value. The next loadProperties call overwrites it.
	 */
	public void setCreditRecalculationEnabled(boolean creditRecalculationEnabled)
	{
		this.creditRecalculationEnabled = creditRecalculationEnabled;
	}

    /**
     * Returns delivery mode for credit messages.
     * @return Returns delivery mode for credit messages
     */
	public int getCreditMessageDeliveryMode()
    {
        return creditMessageDeliveryMode;
    }

    public boolean isCreditMessageFlowToDiskEnabled()
    {
        return creditMessageFlowToDiskEnabled; 
    }

	public boolean isCreditCurrencyPositionSyncRemoteFunctorEnabled() 
	{
		return creditCurrencyPositionSyncRemoteFunctorEnabled;
	}
}
