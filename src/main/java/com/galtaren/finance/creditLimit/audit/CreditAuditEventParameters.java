/*
 * String keys naming the parameters recorded on credit audit events, added to those inherited from
 * AuditEventParameters. Most keys come in existing/new pairs so that one entry can hold a
 * setting's value before and after a change. The constants near the end are all-upper-case names
 * or values ending in Level, unlike the camel-case keys above them.
 */
package com.galtaren.finance.creditLimit.audit;

import com.galtaren.finance.dealing.audit.AuditEventParameters;

/**
 * This interface contains the various keys that are used to represent audit event parameters.
 */
public interface CreditAuditEventParameters extends AuditEventParameters {

	/**
	 * The entity keys mix short-name and long-name forms, and only the two long-name keys contain
	 * a dot.
	 */
	String ENTITY1SHORTNAME ="entity1ShortName";
	String ENTITY3SHORTNAME ="entity3ShortName";
	String ENTITY8SHORTNAME ="entity8ShortName";
	String ENTITY7LONGNAME="entity7.longName";
	String ENTITY8LONGNAME="entity8.longName";
	String CREDIT_PROVIDER_ORGANIZATION = "creditProviderOrganization";
	String CREDIT_LIMIT_RULESET = "creditLimitRuleSet";
	String CREDIT_COUNTERPARTY_ORGANIZATION = "creditCounterpartyOrganization";
	String CREDIT_PROVIDER_LEGAL_ENTITY = "creditProviderLegalEntity";
	String CREDIT_COUNTERPARTY = "creditCounterparty";
	String LIMIT_CURRENCY = "limitCurrency";
	/**
	 * The case and spelling of these strings are not uniform (compare the netting methodology
	 * pair), so refer to the constant rather than retyping its text.
	 */
	String EXISTING_LIMIT_CURRENCY = "existingLmitCurrency";
	String EXISTING_NETTING_METHODOLOGY = "ExistingNettingMethodology";
	String NEW_NETTING_METHODOLOGY = "newNettingMethodology";
	/**
	 * Settlement date, limit and the threshold percentages below are recorded under these keys;
	 * each percentage type has its own existing/new pair.
	 */
	String SETTLEMENT_DATE = "settlementDate";
	String EXISTING_LIMIT_AMOUNT = "existingLimitAmount";
	String NEW_LIMIT_AMOUNT = "newLimitAmount";
	String EXISTING_NOTIFICATION_PERCENTAGE = "existingNotificationPercentage";
	String NEW_NOTIFICATION_PERCENTAGE = "newNotificationPercentage";
	String EXISTING_WARNING_PERCENTAGE = "existingWarningPercentage";
	String NEW_WARNING_PERCENTAGE = "newWarningPercentage";
	String EXISTING_SUSPENSION_PERCENTAGE = "existingSuspensionPercentage";
	String NEW_SUSPENSION_PERCENTAGE = "newSuspensionPercentage";
	String EXISTING_EMAIL_ADDRESS = "existingEmailAddress";
	String NEW_EMAIL_ADDRESS = "newEmailAddress";
	String EXISTING_SENDER_EMAIL_ADDRESS = "existingSenderEmailAddress";
	String NEW_SENDER_EMAIL_ADDRESS = "newSenderEmailAddress";
	String EXISTING_DAILY_EXPOSURE_HORIZON = "existingDailyExposureHorizon";
	String NEW_DAILY_EXPOSURE_HORIZON = "newDailyExposureHorizon";
	String EXISTING_CREDIT_EXPOSURE_LEVEL = "existingCreditExposureLevel";
	String NEW_CREDIT_EXPOSURE_LEVEL = "newCreditExposureLevel";
	String CREDIT_PROVIDER_ACTION = "creditProviderAction";
	/**
	 * These two keys begin with an upper-case letter, unlike most of the keys around them.
	 */
	String UTILIZATION_PERCENTAGE = "UtilizationPercentage";
	String TRADE_DESCRIPTION="TradeDescription";
	String CREDIT_COUNTERPARTY_SHORT_NAME = "creditCounterpartyShortName";
	
	/**
	 * Second group of existing/new pairs, covering leverage, margin template, tenor bounds and
	 * credit status.
	 */
	String EXISTING_LEVERAGE_FACTOR = "existingLeverageFactor";
	String NEW_LEVERAGE_FACTOR 		= "newLeverageFactor";
	String EXISTING_MARGIN_TEMPLATE = "existingMarginTemplate";
	String NEW_MARGIN_TEMPLATE		= "newMarginTemplate";
	String EXISTING_MAXIMUM_TENOR	= "existingMaximumTenor";
	String NEW_MAXIMUM_TENOR		= "newMaximumTenor";
	String EXISTING_MINIMUM_TENOR	= "existingMinimumTenor";
	String NEW_MINIMUM_TENOR		= "newMinimumTenor";
	String EXISTING_CREDIT_STATUS	= "existingCreditStatus";
	String NEW_CREDIT_STATUS		= "newCreditStatus";
	
	
	/**
	 * Keys for the currency pair exemption before and after a change.
	 */
	String EXISTING_CURRENCYPAIR_EXEMPTION 	= "existingCurrencyPairExemption";
	String NEW_CURRENCYPAIR_EXEMPTION		= "newCurrencyPairExemption";
	String ACTION_LEVEL	= "ActionLevel";
	
	/**
	 * Camel-case strings ending in Level, in the same form as the ActionLevel value.
	 */
	String ORG_LEVEL="OrgLevel";
	String CPTY_LEVEL="CptyLevel";
	String CPTY_ORG_LEVEL="CptyOrgLevel";
	String DAILY_LEVEL="DailyLevel";
	/**
	 * Upper-case names with no separators, unlike the camel-case keys.
	 */
	String CREDIT_REJECTION = "CREDITREJECTION";
	String NOTIFICATION_PERCENTAGE_BREACH = "NOTIFICATIONPERCENTAGEBREACH";
	String WARNING_PERCENTAGE_BREACH = "WARNINGPERCENTAGEBREACH";
	String SUSPENSION_PERCENTAGE_BREACH = "SUSPENSIONPERCENTAGEBREACH";
	/**
	 * Component name for credit administration audit.
	 */
	String CREDIT_ADMIN_AUDIT_COMPONENT = "CREDITADMIN";
}
