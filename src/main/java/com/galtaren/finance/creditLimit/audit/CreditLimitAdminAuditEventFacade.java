/*
 * Typed read/write access to the details of a credit limit administration audit event, extending
 * the general AuditEventFacade. Each detail is a getter/setter pair, and most settings have an
 * existing and a new variant holding the value before and after an administrative change. Parties
 * are held as domain objects (Organization, LegalEntity, TradingParty), netting methodologies as
 * CreditUtilizationCalculator objects, and thresholds, tenors, templates and statuses as Double or
 * String values. Only the contract is declared here, so any rules on call order or defaults belong
 * to the implementing class.
 */
package com.galtaren.finance.creditLimit.audit;

import com.galtaren.audit.AuditEventFacade;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

/**
 * Facade for reading data related to an audit event pertaining to the credit limit rule set.
 */
public interface CreditLimitAdminAuditEventFacade extends AuditEventFacade {

	/**
	 * Interface fields are implicitly public static final, so this name is a shared constant
	 * identifying the facade type.
	 */
	String FACADE_NAME = "CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE";

	/**
	 * The provider organization and the counterparty organization are separate accessors, so an
	 * event can carry both sides of a credit relationship.
	 */
	Organization getCreditProviderOrganization();
	void setCreditProviderOrganization(final Organization creditProviderOrganization);

	CreditLimitRuleSet getCreditLimitRuleSet();
	void setCreditLimitRuleSet(final CreditLimitRuleSet creditLimitRuleSet);

	Organization getCreditCounterpartyOrganization();
	void setCreditCounterpartyOrganization(final Organization creditCounterpartyOrganization);

	LegalEntity getCreditProviderLegalEntity();
	void setCreditProviderLegalEntity(final LegalEntity creditProviderLegalEntity);

	TradingParty getCreditCounterparty();
	void setCreditCounterparty(final TradingParty creditCounterparty);

	Currency getLimitCurrency();
	void setLimitCurrency(final Currency limitCurrency);
	
	Currency getExistingLimitCurrency();
	void setExistingLimitCurrency(final Currency existingLimitCurrency);
	
	/**
	 * Netting methodologies are passed as calculator objects rather than names, so both sides of a
	 * change carry the full CreditUtilizationCalculator.
	 */
	CreditUtilizationCalculator getExistingNettingMethodology();
	void setExistingNettingMethodology(final CreditUtilizationCalculator existingNettingMethodology);

	CreditUtilizationCalculator getNewNettingMethodology();
	void setNewNettingMethodology(final CreditUtilizationCalculator newNettingMethodology);
	
	/**
	 * The fully qualified return type is the same IdcDate class imported above.
	 */
	com.galtaren.time.IdcDate getSettlementDate();
	void setSettlementDate(final IdcDate settlementDate);
	
	/**
	 * Limit amounts and percentages are boxed Double, so they may be null; unboxing a null into a
	 * double throws NullPointerException.
	 */
	Double getExistingLimitAmount();
	void setExistingLimitAmount(final Double existingLimitAmount);

	Double getNewLimitAmount();
	void setNewLimitAmount(final Double newLimitAmount);
	
	Double getExistingNotificationPercentage();
	void setExistingNotificationPercentage(final Double existingNotificationPercentage);

	Double getNewNotificationPercentage();
	void setNewNotificationPercentage(final Double newNotificationPercentage);
	
	Double getExistingWarningPercentage();
	void setExistingWarningPercentage(final Double existingWarningPercentage);

	Double getNewWarningPercentage();
	void setNewWarningPercentage(final Double newWarningPercentage);
	
	Double getExistingSuspensionPercentage();
	void setExistingSuspensionPercentage(final Double existingSuspensionPercentage);

	Double getNewSuspensionPercentage();
	void setNewSuspensionPercentage(final Double newSuspensionPercentage);
	
	Double getUtilizationPercentage();
	void setUtilizationPercentage(final Double utilizationPercentage);
	
	String getExistingEmailAddress();
	void setExistingEmailAddress(final String existingEmailAddress);

	String getNewEmailAddress();
	void setNewEmailAddress(final String newEmailAddress);
	
	String getExistingSenderEmailAddress();
	void setExistingSenderEmailAddress(final String existingSenderEmailAddress);

	String getNewSenderEmailAddress();
	void setNewSenderEmailAddress(final String newSenderEmailAddress);
	
	/**
	 * Unlike the other numeric values, the exposure horizon uses primitive double, so it cannot be
	 * null and an unset value cannot be told apart from a number such as 0.0.
	 */
	double getExistingDailyExposureHorizon();
	void setExistingDailyExposureHorizon(final double existingDailyExposureHorizon);

	double getNewDailyExposureHorizon();
	void setNewDailyExposureHorizon(final double newDailyExposureHorizon);
	
	String getTradeDescription();
	void setTradeDescription(String tradeDescription);
	
    /**
     * The explicit public modifiers change nothing, since interface methods are public anyway.
     */
    public String getExistingCreditExposureLevel();

    public void setExistingCreditExposureLevel(String existingCreditExposureLevel);

    public String getNewCreditExposureLevel();

    public void setNewCreditExposureLevel(String newCreditExposureLevel);
	
    /**
     * The action level is held as a plain String, with nothing here restricting its value.
     */
    String getActionLevel();
	void setActionLevel(final String actionLevel);
		
	String getCreditCounterpartyShortName();
	void setCreditCounterpartyShortName(final String creditCounterpartyShortName);
	
	String getExistingMarginTemplate();
	void setExistingMarginTemplate(final String existingMarginTemplate);
	
	String getNewMarginTemplate();
	void setNewMarginTemplate(final String newMarginTemplate);
	
	/**
	 * Leverage factors are boxed Double, so the same null rule as the limit amounts applies.
	 */
	Double getExistingLeverageFactor();
	void setExistingLeverageFactor(final Double existingLeverageFactor);
	
	Double getNewLeverageFactor();
	void setNewLeverageFactor(final Double newLeverageFactor);

	/**
	 * Tenor bounds, margin templates and credit statuses are passed as Strings, so their format is
	 * set by the callers and implementers rather than by this interface.
	 */
	String getExistingMaximumTenor();
	void setExistingMaximumTenor(final String existingMaximumTenor);
	
	String getNewMaximumTenor();
	void setNewMaximumTenor(final String newMaximumTenor);
	
	String getExistingMinimumTenor();
	void setExistingMinimumTenor(final String existingMinimumTenor);
	
	String getNewMinimumTenor();
	void setNewMinimumTenor(final String newMinimumTenor);
	
	String getExistingCreditStatus();
	void setExistingCreditStatus(final String existingCreditStatus);
	
	
	String getNewCreditStatus();
	void setNewCreditStatus(final String newCreditStatus);
	
	
	String getExistingCurrencyPairGroupExemption();
	
	void setExistingCurrencyPairGroupExemption(final String existingCurrencyPairExemption);
	

	/**
	 * The getter and setter here do not share a name stem (CurrencyPairExemption against
	 * CurrencyPairGroupExemption), so search for each name on its own when tracing this value.
	 */
	String getNewCurrencyPairExemption();
	
	void setNewCurrencyPairGroupExemption(final String newCurrencyPairExemption);
	
	/**
	 * The tenor profile pair is also held as Strings, in the same existing/new form as the other
	 * settings.
	 */
	String getExistingTenorProfile();
	
	void setExistingTenorProfile(final String existingTenorProfile);
	
	String getNewTenorProfile();
	
	
	void setNewTenorProfile(final String newTenorProfile);
}
