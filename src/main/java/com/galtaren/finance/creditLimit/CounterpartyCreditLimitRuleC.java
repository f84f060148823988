package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition;
import com.galtaren.finance.counterparty.rule.CounterpartyRuleConditionC;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.OwnedEntityArrayListC;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleCondition;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p/>
 * Rule class for Counterparty Credit limits A CounterpartyCreditLimitRule
 * determines the specific credit limit applied to a specific Counterparty
 * relationship between the organization of the CreditLimitRuleSet  that owns
 * the CounterpartyCreditLimitRule and the trading party on behalf of who the
 * CounterpartyCreditLimitRule holds the Credit Limit.
 */

@ClassSerializer(name = "cclr")
public class CounterpartyCreditLimitRuleC extends RuleC implements CounterpartyCreditLimitRule {
	/**
	 * Legal entity who actually holds this line of credit
	 */
	private ValueHolderInterface legalEntity;
	/**
	 * Parent legal entities to check credit against
	 */
	private ValueHolderInterface legalEntityParents;  // ValueHolder-ized
	/**
	 * Trading Party who actually holds this line of credit
	 */
	private ValueHolderInterface tradingParty;
	/**
	 * Parent Trading parties to check credit against
	 */
	private ValueHolderInterface tradingPartyParents; // ValueHolder-ized
	/**
	 * Organization of Trading Party which holds this line of credit
	 */
	private ValueHolderInterface tradingPartyOrganization;

	/**
	 * A list of currency pairs and expiry times that are exempt from credit checks
	 */
	private ValueHolderInterface exemptCurrencyPairGroup;

	/**
	 * Locator for Problem Tenor Profile object
	 */
	private ValueHolderInterface creditTenorProfile;

	/*
	* Flag to indicate if credit limits will be applied.
	*/
	private boolean enabled = true;
	/*
	 * Flag to indicate if the org level limit is used.
	 */
	private boolean orgLevel = false;
	/**
	 * User defined notification trigger percentage
	 */
	private Double notificationPercentage;
	/**
	 * User defined warning trigger percentage.
	 */
	private Double warningPercentage;
	/**
	 * User defined suspension trigger percentage
	 */
	private Double suspensionPercentage;
	/**
	 * Notification threshold date
	 */
	private Date notificationDate;
	/**
	 * Warning threshold date
	 */
	private Date warningDate;
	/**
	 * Suspension Threshold date
	 */
	private Date suspensionDate;
	/**
	 * Notification email address where to send breach notices to
	 */
	private String notificationEmailAddress;

	/**
	 * Flag indicates to use defaults defined in credit limit rule set
	 */
	private boolean useRuleSetDefaults = false;

	/**
	 * Specify the maximum tenor before encountering a problem tenor
	 */
	private Tenor maximumTenor;

	/**
	 * Specify the minimum tenor after which credit limits are applied
	 */
	private Tenor minimumTenor;

	/**
	 * Flag indicating that trading is suspended for this counterparty.
	 *
	 */
	private boolean tradingSuspended;

	/**
	 * Flag to use the org level default exempt currency pair group
	 *
	 */
	private boolean useDefaultExemptCurrencyPairGroup = true;

	/**
	 * Views over the persisted parent lists, built on first access. They are transient, so they
	 * are rebuilt after deserialization or resetTransients.
	 */
	private transient OwnedEntityArrayListC oLegalEntityParents;
	private transient OwnedEntityArrayListC oTradingPartyParents;

	/**
	 * Condition built lazily from the trading party or organization at first call to getCondition,
	 * and dropped by resetTransients so a later call rebuilds it.
	 */
	private transient CounterpartyRuleCondition oCptyRuleCondition;

	/**
	 * Returned by getLock for callers to guard updates to this rule. It is final, so every caller
	 * shares the same instance for the life of the object.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Constructor
	 */
	public CounterpartyCreditLimitRuleC() {
		super();
		// Every single-valued holder is created empty here, so its getters return null rather than
		// failing. The two parent-list holders stay null until their getters first run.
		legalEntity = new ValueHolder();
		tradingParty = new ValueHolder();
		tradingPartyOrganization = new ValueHolder();
		exemptCurrencyPairGroup = new ValueHolder();
		creditTenorProfile = new ValueHolder();
		maximumTenor = null;
		minimumTenor = null;
		oLegalEntityParents = null;
		oTradingPartyParents = null;
		oCptyRuleCondition = null;
	}

	/**
	 * Clears the cached views and condition so they are rebuilt from current persisted state. The
	 * tenors are reset too because they carry transient state of their own.
	 */
	public void resetTransients() {
		super.resetTransients();
		oLegalEntityParents = null;
		oTradingPartyParents = null;
		oCptyRuleCondition = null;

		if (maximumTenor != null) {
			maximumTenor.resetTransients();
		}

		if (minimumTenor != null) {
			minimumTenor.resetTransients();
		}
	}

	/**
	 * Gets the legalEntity attribute of the
	 * CounterpartyRuleC object
	 *
	 * @return The legalEntity value
	 */
	public LegalEntity getLegalEntity() {
		return (LegalEntity) legalEntity.getValue();
	}

	/**
	 * Sets the legalEntity attribute of the
	 * CounterpartyRuleC object
	 *
	 * @param le The new legalEntity value
	 */
	public void setLegalEntity(final LegalEntity le) {
		legalEntity.setValue(le);
	}

	/**
	 * Gets the counterparty for which this rule applies
	 *
	 * @return Returns a TradingParty.
	 */
	public TradingParty getTradingParty() {
		return (TradingParty) tradingParty.getValue();
	}

	/**
	 * Sets the counterparty for which this rule applies and,
	 * if not null, its organization.
	 */
	public void setTradingParty(final TradingParty tp) {
		tradingParty.setValue(tp);
		// A null party leaves the previously stored organization in place instead of clearing it.
		if (tp != null) {
			setTradingPartyOrganization(tp.getLegalEntityOrganization());
		}
	}

	/**
	 * Returns list of LegalEntity parents
	 */
	public Collection<LegalEntity> getLegalEntityParents() {
		// Creates the backing holder on first use, so a rule with no parents yields an empty list
		// rather than null. Changes made through the returned view reach the persisted list.
		if (oLegalEntityParents == null) {
			if (legalEntityParents == null) {
				legalEntityParents = new ValueHolder(new ArrayList());
			}
			oLegalEntityParents = new OwnedEntityArrayListC(
					this,
					(ArrayList) legalEntityParents.getValue(),
					false);
		}

		return oLegalEntityParents;
	}

	/**
	 * Replaces the list of LegalEntity parents.
	 */
	public void setLegalEntityParents(final Collection<LegalEntity> les) {
		// Clearing first makes this a full replacement. A null argument leaves the list empty.
		getLegalEntityParents().clear();
		if (les != null) {
			getLegalEntityParents().addAll(les);
		}
	}

	/**
	 * Returns list of TradingParty parents
	 */
	public Collection<TradingParty> getTradingPartyParents() {
		if (oTradingPartyParents == null) {
			if (tradingPartyParents == null) {
				tradingPartyParents = new ValueHolder(new ArrayList());
			}
			oTradingPartyParents = new OwnedEntityArrayListC(
					this,
					(ArrayList) tradingPartyParents.getValue(),
					false);
		}

		return oTradingPartyParents;
	}

	/**
	 * Replaces the list of TradingParty parents.
	 */
	public void setTradingPartyParents(final Collection<TradingParty> tps) {
		getTradingPartyParents().clear();

		if (tps != null) {
			getTradingPartyParents().addAll(tps);
		}
	}

	/**
	 * Gets the organization attribute of the
	 * CounterpartyRule object
	 *
	 * @return The organization value
	 */
	public Organization getTradingPartyOrganization() {
		final Organization org = (Organization) tradingPartyOrganization.getValue();
		// Falls back to the trading party's organization when none is stored. Because of this, a
		// non-null result does not mean the field itself is set.
		if (org == null && getTradingParty() != null) {
			return getTradingParty().getLegalEntityOrganization();
		}
		return org;
	}

	/**
	 * @param tradingPartyOrganization The tradingPartyOrganization to set.
	 */
	public void setTradingPartyOrganization(final Organization tradingPartyOrganization) {
		this.tradingPartyOrganization.setValue(tradingPartyOrganization);
	}

	/**
	 * Matches the subject against this rule's condition first, then against
	 * the base rule.
	 *
	 * @param subject The object to test the rule against.
	 * @return true if both match
	 */
	public boolean isMatch(final Object subject) {
		// The rule condition is tested first, and the base rule match is only consulted when that
		// condition passes.
		return (getCondition().isMatch(subject)) ? super.isMatch(subject) : false;
	}

	/**
	 * Resets the credit utilizations of all child rules
	 */
	public void resetCreditUtilizations() {
		final Collection<Rule> rules = getChildrenRules();
		// Each child is cast to CreditLimitRule, so a child of any other type throws
		// ClassCastException here.
		for (Rule rule : rules) {
			((CreditLimitRule) rule).resetCreditUtilizations();
		}
	}

	/*
		 * (non-Javadoc)
		 *
		 * @see com.galtaren.rule.RuleC#getCondition()
		 */
	public RuleCondition getCondition() {
		// Built once and cached, so later changes to the trading party or organization are not
		// reflected until resetTransients runs. The trading party takes precedence and is matched
		// exactly. With neither set, the condition is left unconfigured.
		if (oCptyRuleCondition == null) {
			oCptyRuleCondition = new CounterpartyCreditLimitRuleConditionC();

			if (getTradingParty() != null) {
				oCptyRuleCondition.setCounterparty(getTradingParty());
				oCptyRuleCondition.setExact(true);
				oCptyRuleCondition.setPropertyName("tradingParty");
			} else if (getTradingPartyOrganization() != null) {
				oCptyRuleCondition.setOrganization(getTradingPartyOrganization());
				oCptyRuleCondition.setPropertyName("tradingPartyOrganization");
			}
		}
		return oCptyRuleCondition;
	}

	/**
	 * Returns flag to indicate if credit limits will be applied
	 *
	 * @return The enabled value
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enable or disable check of CreditLimitRule daily Utlization limits
	 *
	 * @param b The new enabled
	 */
	public void setEnabled(final boolean b) {
		this.enabled = b;
	}


	public boolean isOrgLevel() {
		return orgLevel;
	}


	/**
	 * Enable or disable use of orgLevel limit
	 *
	 * @param isOrgLevel Use org level limit?
	 */
	public void setOrgLevel(final boolean isOrgLevel) {
		this.orgLevel = isOrgLevel;
	}


	public Double getNotificationPercentage() {
		return notificationPercentage;
	}

	public void setNotificationPercentage(final Double percent) {
		this.notificationPercentage = percent;
	}

	public Double getWarningPercentage() {
		return warningPercentage;
	}

	public void setWarningPercentage(final Double percent) {
		this.warningPercentage = percent;
	}

	public Double getSuspensionPercentage() {
		return this.suspensionPercentage;
	}

	public void setSuspensionPercentage(final Double percent) {
		this.suspensionPercentage = percent;
	}


	/**
	 * Notification email address where to send breach notices to
	 */
	public String getNotificationEmailAddress() {
		return notificationEmailAddress;
	}

	/**
	 * Notification email address where to send breach notices to
	 */
	public void setNotificationEmailAddress(final String email) {
		this.notificationEmailAddress = email;
	}


	public Date getNotificationDate() {
		return this.notificationDate;
	}

	public void setNotificationDate(final Date date) {
		this.notificationDate = date;
	}

	public Date getWarningDate() {
		return this.warningDate;
	}

	public void setWarningDate(final Date date) {
		this.warningDate = date;
	}

	public Date getSuspensionDate() {
		return this.suspensionDate;
	}

	public void setSuspensionDate(final Date date) {
		this.suspensionDate = date;
	}

	/**
	 * Flag indicates to use defaults defined in credit limit rule set
	 */
	public boolean isUseRuleSetDefaults() {
		return this.useRuleSetDefaults;
	}

	/**
	 * Flag indicates to use defaults defined in credit limit rule set
	 */
	public void setUseRuleSetDefaults(final boolean useDefaults) {
		this.useRuleSetDefaults = useDefaults;
	}

	/**
	 * Specify the maximum tenor before encountering a problem tenor
	 */
	public Tenor getMaximumTenor() {
		return this.maximumTenor;
	}

	/**
	 * Specify the maximum tenor before encountering a problem tenor
	 */
	public void setMaximumTenor(final Tenor maximumTenor) {
		this.maximumTenor = maximumTenor;
	}

	/**
	 * Specify the minimum tenor after which credit limits are applied
	 */
	public Tenor getMinimumTenor() {
		return this.minimumTenor;
	}

	/**
	 * Specify the minimum tenor after which credit limits are applied
	 */
	public void setMinimumTenor(final Tenor minimumTenor) {
		this.minimumTenor = minimumTenor;
	}

	/**
	 * Returns pessimistic lock object to be used when updating the values of
	 * CreditLimitRule
	 *
	 * @return The lock value
	 */
	public Lock getLock() {
		return this.lock;
	}

	/**
	 * Returns flag indicating if trading is suspended for this counterparty
	 *
	 * @return Trading suspended flag
	 */
	public boolean isTradingSuspended() {
		return this.tradingSuspended;
	}

	/**
	 * Suspend/resume trading for this counterparty
	 *
	 * @param suspend Suspend trading?
	 */
	public void setTradingSuspended(final boolean suspend) {
		this.tradingSuspended = suspend;
	}


	/**
	 * Returns String representation of CounterpartyCreditLimitRuleC object
	 *
	 * @return Returns a String
	 */
	public String toString() {
		final String tp = (getTradingParty() != null) ? getTradingParty().getShortName() : null;
		final String tpOrg = (getTradingPartyOrganization() != null)
				? getTradingPartyOrganization().getShortName()
				: null;

		// The enabled flag is appended straight after the status with no separator between them.
		final StringBuilder ruleStr = new StringBuilder(150)
				.append("CptyRule.")
				.append((getNamespace() != null) ? getNamespace().getShortName() : null)
				.append('.')
				.append(getObjectID())
				.append('#')
				.append(this.hashCode())
				.append(getStatus())
				.append(enabled)
				.append(",orgLevel=")
				.append(this.isOrgLevel());

		return ruleStr.append(",tp=")
				.append(tp)
				.append(",tpOrg=")
				.append(tpOrg)
				.toString();
	}

	@SuppressWarnings({"serial"})
	private class CounterpartyCreditLimitRuleConditionC extends CounterpartyRuleConditionC {

		/**
		 * Index by counterparty short name, else by organization short name.
		 */
		@Override
		public Object getIndexProperty(final String propertyName) {
			// The index key is the counterparty short name if one is set, otherwise the
			// organization short name. It is null when neither is set.
			if (getCounterparty() != null) {
				return getCounterparty().getShortName();
			} else if (getOrganization() != null) {
				return getOrganization().getShortName();
			}
			return null;
		}

		@Override
		public String getIndexMethod(final String propertyName) {
			return "OR";
		}

		/**
		 * custom rule matching. Checks legal entities
		 *
		 * @param subject the credit workflow message
		 * @return false if legal entities do not match
		 */
		public boolean isMatch(Object subject) {
			// The subject must be a CreditWorkflowMessage, otherwise the cast throws.
			final CreditWorkflowMessage cwm = (CreditWorkflowMessage) subject;

			// The legal-entity check applies only when both sides have one. If either is null, the
			// decision is left to the base counterparty match.
			if (CounterpartyCreditLimitRuleC.this.getLegalEntity() != null && cwm.getLegalEntity() != null) {
				if (!CounterpartyCreditLimitRuleC.this.getLegalEntity().isSameAs(cwm.getLegalEntity())) {
					return false;
				}
			}

			return super.isMatch(subject);
		}
	}

	public String getCreditStatus() {
		String status = "";

		// The disabled state takes priority, so a suspended rule that is also disabled reports "No
		// Check".
		if (enabled) {
			status = (tradingSuspended == true ? "Suspend" : "Active");
		} else {
			status = "No Check";
		}
		return status;
	}


	public String getLEI() {
		// Org-level rules take the LEI from the organization and others from the trading party.
		// The result is an empty string, never null, when the source is missing.
		if (isOrgLevel()) {
			return getTradingPartyOrganization() != null
					? getTradingPartyOrganization().getLEI() : "";
		} else {
			return getTradingParty() != null
					? getTradingParty().getLEI() : "";
		}
	}


	@Override
	public CurrencyPairGroup getExemptCurrencyPairGroup() {
		return (CurrencyPairGroup) exemptCurrencyPairGroup.getValue();
	}


	@Override
	public void setExemptCurrencyPairGroup(final CurrencyPairGroup pairGroup) {
		this.exemptCurrencyPairGroup.setValue(pairGroup);
	}


	@Override
	public CreditTenorProfile getCreditTenorProfile() {
		return (CreditTenorProfile) creditTenorProfile.getValue();
	}


	@Override
	public void setCreditTenorProfile(final CreditTenorProfile profile) {
		this.creditTenorProfile.setValue(profile);
	}

	/**
	 * Check if to use org default exempt currency pair group
	 *
	 * @return Use org default exempt currency pair group?
	 */
	@Override
	public boolean isUseDefaultExemptCurrencyPairGroup() {
		return this.useDefaultExemptCurrencyPairGroup;
	}

	/**
	 * Use org default exempt currency pair group
	 *
	 * @param flag Use org default?
	 */
	@Override
	public void setUseDefaultExemptCurrencyPairGroup(final boolean flag) {
		this.useDefaultExemptCurrencyPairGroup = flag;
	}
}
