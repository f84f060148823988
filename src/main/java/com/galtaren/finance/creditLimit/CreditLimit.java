/*
 * Groups the credit-limit module's shared constants: one-character codes for amount types, trade
 * sides and rule actions, string error codes, names of credit properties and settings, a rounding
 * tolerance and one shared calculation logger. Classes such as CreditLimitC implement the
 * interface to use these names unqualified. Every String and char here is a compile-time constant,
 * so the Java compiler copies its value into each class that reads it. After changing a value,
 * recompile all dependent classes or they keep the old one.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Declares no methods. Every field is implicitly public, static and final, so the modifiers
 * written on each line add nothing and no value can be reassigned.
 */
public interface CreditLimit {
	
	//An Enumeration for the Amount Of Instrument for an Event 
	public final static char AMOUNT_RESERVE = 'R';					
	public final static char AMOUNT_USE = 'U';
	public final static char AMOUNT_ADD = 'A';
	
	/**
	 * Trade side codes; 'B' and 'S' do not clash with any other char constant here.
	 */
	public final static char BUY = 'B';
	public final static char SELL = 'S';	
			
	/**
	 * Action codes reuse characters of the amount codes: 'A' is both ACTION_APPLY and AMOUNT_ADD,
	 * and 'R' is both ACTION_REMOVE and AMOUNT_RESERVE. A char alone does not say which group it
	 * came from, so compare a field only against the constants of its own group.
	 */
	public final static char ACTION_NONE = 'N';						
	public final static char ACTION_APPLY = 'A';
	public final static char ACTION_EARMARK = 'E';
	public final static char ACTION_REMOVE = 'R';
	public final static char ACTION_FAIL = 'F';
	
	public final static String CREDIT_ADMIN = "CREDITADMIN";	
	
	public final static String CREDIT = "CREDIT";	
		
	public final static String RESERVE = "RESERVE";
	
	//Appropriate Error Codes for Credit
	public final static String ERROR_INSUFFICIENT_CREDIT = "INSUFFICIENT_CREDIT";	
	public final static String ERROR_INSUFFICIENT_RESERVE = "INSUFFICIENT_RESERVE";
	public final static String ERROR_INVALID_ACTION = "INVALID_ACTION";
	public final static String ERROR_INVALID_EVENT = "INVALID_EVENT";
	public final static String ERROR_CREDIT_UTILIZATION_UNAVAILABLE = "CREDIT_UTILIZATION_UNAVAILABLE";			
	public final static String ERROR_CREDIT_METHODOLOGY_UNAVAILABLE = "CREDIT_METHODOLOGY_UNAVAILABLE";			
	public final static String ERROR_CONVERSION_RATE_UNAVAILABLE = "CONVERSION_RATE_UNAVAILABLE";
	public final static String ERROR_COUNTERPARTY_UNAVAILABLE = "CREDITPARTY_UNAVAILABLE";
	public final static String ERROR_TRANSACTION_UNAVAILABLE = "TRANSACTION_UNAVAILABLE";
	public final static String ERROR_UTILIZATION_CALCULATOR_UNAVAILABLE = "UTILIZATION_CALCULATOR_UNAVAILABLE";
	public final static String ERROR_CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE = "CREDIT_LIMIT_WORKFLOW_STATE_UNAVAILABLE";
	public final static String ERROR_INSUFFICIENT_DATA = "INSUFFICIENT_DATA";
	public final static String ERROR_INVALID_STATE_TRANSITION = "INVALID_STATE_TRANSITION";
	public final static String ERROR_CREDIT_ALREADY_RESERVED = "CREDIT_ALREADY_RESERVED";
	public final static String ERROR_CREDIT_ALREADY_USED = "CREDIT_ALREADY_USED";
	public final static String ERROR_CREDIT_ALREADY_REMOVED = "CREDIT_ALREADY_REMOVED";
	public final static String ERROR_CREDIT_ALREADY_CHECKED = "CREDIT_ALREADY_CHECKED";
	public final static String ERROR_INVALID_AMOUNT_TYPE = "INVALID_AMOUNT_TYPE";
	public final static String ERROR_INVALID_VALUE_DATE = "INVALID_VALUE_DATE";
	public final static String ERROR_EXCEED_MAXIMUM_TENOR = "EXCEED_MAXIMUM_TENOR";
	public final static String ERROR_EXCEED_MINIMUM_TENOR = "EXCEED_MINIMUM_TENOR";
	public final static String ERROR_SYSTEM_RUNTIME = "SYSTEM_RUNTIME_ERROR";
	public final static String ERROR_INVALID_TRADING_PARTY = "INVALID_TRADING_PARTY";
	public final static String ERROR_CREDIT_SUSPENDED="TRADING_SUSPENDED";
	/**
	 * These two codes use mixed-case values, unlike the upper-case codes above, so code that
	 * matches error strings should compare with the constants, not with retyped text.
	 */
	public static final String ERROR_PORTFOLIO_NO_TRADE_REQUESTS = "NoTradeRequestsInPortfolio";
	public static final String ERROR_PORTFOLIO_TO_ORGANIZATIONS_NOT_SET = "ToOrgsNotSetInPortfolio";
	
	public final static String EXT_CREDIT_SYS_NAME = "CREDITSYSTEM";		
	public final static String EXPIRE_CREDIT = "EXPIRE_CREDIT";
	public final static String CREDIT_PROVIDER_ORGANIZATION = "CreditProviderOrganization";
	public final static String CREDIT_PROVIDER_LEGALENTITY = "CreditProviderLegalEntity";
	public final static String CREDIT_COUNTERPARTY_ORGANIZATION = "CreditCounterpartyOrganization";
	public final static String CREDIT_CPTY_ORGS = "CreditCptyOrgs";
	public final static String CREDIT_COUNTERPARTY = "CreditCounterparty";
	public final static String DELIMITER = "Delimiter";
	public final static String HOSTNAME = "hostName";
	public final static String ENVIRONMENT = "environment";
	public final static String APPLICATION_NAME = "applicationName";
	public final static String SERVER_URL = "serverUrl";
	public final static String CREDIT_LIMIT_AMOUNT = "CreditLimitAmount";
	public final static String MARKET_DATASET = "MarketDataSet";	
	public final static String CREDIT_LIMIT_CURRENCY = "CreditLimitCurrency";	
	public final static String CREDIT_UTILIZATION_AMOUNT = "CreditUtilizationAmount";
	public final static String CREDIT_UTILIZATION_PERCENTAGE = "CreditUtilizationPercentage";
	public final static String CREDIT_AVAILABLE_AMOUNT = "CreditAvailableAmount";
	public final static String CREDIT_LIMIT_CLASSIFICATION = "CreditLimitClassification";
	public final static String CREDIT_LIMIT_RULE_NAME = "CreditLimitRuleName";
	public final static String CREDIT_UTILIZATION_THRESHOLD_NAME = "CreditUtilizationThresholdName";
	public final static String CREDIT_UTILIZATION_THRESHOLD_VALUE = "CreditUtilizationThresholdValue";
	public final static String CREDIT_TOPIC = "TOPIC.CREDIT";
	public final static String CREDIT_UTILIZATION = "CreditUtilization";
	public final static String CREDIT_UTILIZATION_EVENT = "CreditUtilizationEvent";
	public final static String CREDIT_UTILIZATION_DATE = "CreditUtilizationDate";
	public final static String CREDIT_UTILIZATION_CALCULATOR = "CreditUtilizationCalculator";
	public final static String CREDIT_NOTIFICATION_PERCENTAGE ="CreditNotificationPercentage";
	public final static String CREDIT_WARNING_PERCENTAGE ="CreditWarningPercentage";
	public final static String CREDIT_SUSPENSION_PERCENTAGE ="CreditSuspensionPercentage";
	public final static String CREDIT_EXPOSURE = "CreditExposure";
	public final static String ORGANIZATION_CREDIT_EXPOSURE = "OrganizationCreditExposure";
	public final static String COUNTERPARTY_CREDIT_EXPOSURE = "CounterpartyCreditExposure";

	/**
	 * Passed to LogFactory.getLog below, so changing this string changes the category under which
	 * creditCalcLog writes.
	 */
	public final static String CREDIT_CALCULATION_LOG_CATEGORY = "com.galtaren.finance.creditLimit.calculation";
	public final static String CREDIT_MAPPING = "Credit";
	public final static String TRADE_DESCRIPTION = "TradeDescription";
	public static final String REJECT_REASON = "RejectReason";	
	public final static String TRADE_EXECUTION_DATE = "TradeExecutionDate";
	public static final String TRADE_DATE = "TradeDate";
	public static final String VALUE_DATES = "ValueDates";
		
	/**
	 * Created once, when the interface is first initialized, and shared by every class that uses
	 * the name, so all credit calculation logging goes to this single logger.
	 */
	public static final Log creditCalcLog = LogFactory.getLog (CREDIT_CALCULATION_LOG_CATEGORY);
	
	public final static double MINIMUM = 1E-5;     //minimum value used when rounding off

	public final static String NAMESPACE = "Namespace";
	public final static String SPACES_ENABLED = "SPACES_ENABLED";
	/**
	 * Both values equal CREDIT, so an equality test on the string can't tell these three constants
	 * apart.
	 */
	public static final String CREDIT_METASPACE = "CREDIT";
	public static final String CREDIT_SPACE = "CREDIT";
}
