/*
 * Holds the configuration of one credit-limit rule set: owning organization, market data, alert
 * percentages and dates, tenor bounds, P&L flags and a trading-suspended flag, on top of the rule
 * evaluation inherited from RuleSetC. Related entities sit in EclipseLink ValueHolders, so their
 * getters unwrap and cast. The other settings are plain fields. The constructor puts the base
 * class into first-rule-only mode. resetCreditUtilizations walks every rule and casts each to
 * CounterpartyCreditLimitRule, so the set may only hold rules of that type. getCreditStatus turns
 * the enabled and suspended flags into one status string.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.rule.RuleSetC;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Date;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CreditLimitRuleSetC extends RuleSetC implements CreditLimitRuleSet {

   /**
    * Each related entity is held through an indirection holder that the constructor creates, so it
    * is never null and getters can call getValue directly; an unset holder yields null.
    */
   private ValueHolderInterface organization;
   private ValueHolderInterface marketDataSet;
   /**
    * Both flags start true, so a new rule set checks credit and accepts new counterparties until
    * switched off.
    */
   private boolean enabled = true;
   private boolean newCounterpartyEnabled = true;
   /**
    * Boxed Doubles stay null until set, so readers must handle null before unboxing.
    */
   private Double notificationPercentage;
   private Double warningPercentage;
   private Double suspensionPercentage;
   private Date notificationDate;
   private Date warningDate;
   private Date suspensionDate;
   private String notificationEmailAddress;
   private Double leverageFactor;
   /**
    * These Booleans start false, but their setters accept null, so their getters can return null
    * and unboxing that value throws NullPointerException.
    */
   private Boolean applyPandL = false;
   private Boolean ignoreCurrentDatePositions = false;
   private ValueHolderInterface marginTemplate;
   /**
    * Tenors may stay null; resetTransients checks each one before using it.
    */
   private Tenor maximumTenor;
   private Tenor minimumTenor;
   private Boolean updateBalanceWithPL = false;
   private Boolean dailyPL = false;
   /**
    * Starts false as a primitive default; it only matters to getCreditStatus while enabled is
    * true.
    */
   private boolean tradingSuspended;
   private boolean ignorePreSpotTrades = false;
   private ValueHolderInterface exemptCurrencyPairGroup;
   private ValueHolderInterface creditTenorProfile;

   /**
    * Creates every holder empty so getters return null instead of failing before the persistence
    * layer or a setter fills them.
    */
   public CreditLimitRuleSetC() {
      organization = new ValueHolder();
      marketDataSet = new ValueHolder();
      marginTemplate = new ValueHolder();
      exemptCurrencyPairGroup = new ValueHolder();
      creditTenorProfile = new ValueHolder();
      maximumTenor = null;
      minimumTenor = null;
      setFirstRuleOnly(true);
   }

   /**
    * Resets the base class first, then each tenor that is present; a null tenor is skipped.
    */
   public void resetTransients() {
      super.resetTransients();
      if (maximumTenor != null) {
         maximumTenor.resetTransients();
      }
      if (minimumTenor != null) {
         minimumTenor.resetTransients();
      }
   }

   public CurrencyPairGroup getExemptCurrencyPairGroup() {
      return (CurrencyPairGroup) exemptCurrencyPairGroup.getValue();
   }

   public void setExemptCurrencyPairGroup(CurrencyPairGroup group) {
      exemptCurrencyPairGroup.setValue(group);
   }

   public Organization getOrganization() {
      return (Organization) organization.getValue();
   }

   public void setOrganization(Organization org) {
      organization.setValue(org);
   }

   public MarketDataSet getMarketDataSet() {
      return (MarketDataSet) marketDataSet.getValue();
   }

   public void setMarketDataSet(MarketDataSet mds) {
      marketDataSet.setValue(mds);
   }

   /**
    * Pure pass-through to the base rule execution, with no added behaviour.
    */
   protected void executeRule(Rule r, Object subject) throws RuleExecutionException {
      super.executeRule(r, subject);
   }

   /**
    * An empty rule collection does nothing; a rule of any other type throws ClassCastException
    * partway through, leaving earlier rules already reset.
    */
   public void resetCreditUtilizations() {
      Collection<Rule> rules = getRules();

      for (Rule rule : rules) {
         ((CounterpartyCreditLimitRule) rule).resetCreditUtilizations();
      }
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enable) {
      enabled = enable;
   }

   public boolean isIgnorePreSpotTrades() {
      return ignorePreSpotTrades;
   }

   public void setIgnorePreSpotTrades(boolean ignorePreSpotTrades) {
      this.ignorePreSpotTrades = ignorePreSpotTrades;
   }

   public boolean isNewCounterpartyEnabled() {
      return newCounterpartyEnabled;
   }

   public void setNewCounterpartyEnabled(boolean enable) {
      newCounterpartyEnabled = enable;
   }

   public Double getNotificationPercentage() {
      return notificationPercentage;
   }

   public void setNotificationPercentage(Double percent) {
      notificationPercentage = percent;
   }

   public Double getWarningPercentage() {
      return warningPercentage;
   }

   public void setWarningPercentage(Double percent) {
      warningPercentage = percent;
   }

   public Double getSuspensionPercentage() {
      return suspensionPercentage;
   }

   public void setSuspensionPercentage(Double percent) {
      suspensionPercentage = percent;
   }

   public String getNotificationEmailAddress() {
      return notificationEmailAddress;
   }

   public void setNotificationEmailAddress(String email) {
      notificationEmailAddress = email;
   }

   public Date getNotificationDate() {
      return notificationDate;
   }

   public void setNotificationDate(Date date) {
      notificationDate = date;
   }

   public Date getWarningDate() {
      return warningDate;
   }

   public void setWarningDate(Date date) {
      warningDate = date;
   }

   public Date getSuspensionDate() {
      return suspensionDate;
   }

   public void setSuspensionDate(Date date) {
      suspensionDate = date;
   }

   public MarginTemplate getMarginTemplate() {
      return (MarginTemplate) marginTemplate.getValue();
   }

   public void setMarginTemplate(MarginTemplate template) {
      marginTemplate.setValue(template);
   }

   public Double getLeverageFactor() {
      return leverageFactor;
   }

   public void setLeverageFactor(Double factor) {
      leverageFactor = factor;
   }

   /**
    * Returns the boxed field as is, so a null set through the setter comes back as null.
    */
   public Boolean isApplyPandL() {
      return applyPandL;
   }

   public void setApplyPandL(Boolean isPandL) {
      applyPandL = isPandL;
   }

   /**
    * Named without an is or get prefix, unlike the other Boolean getters here.
    */
   public Boolean ignoreCurrentDatePositions() {
      return ignoreCurrentDatePositions;
   }

   public void setIgnoreCurrentDatePositions(Boolean ignoreCurrentDatePositions) {
      this.ignoreCurrentDatePositions = ignoreCurrentDatePositions;
   }

   public Tenor getMaximumTenor() {
      return maximumTenor;
   }

   public void setMaximumTenor(Tenor maximumTenor) {
      this.maximumTenor = maximumTenor;
   }

   public Tenor getMinimumTenor() {
      return minimumTenor;
   }

   public void setMinimumTenor(Tenor minimumTenor) {
      this.minimumTenor = minimumTenor;
   }

   public Boolean isUpdateBalanceWithPL() {
      return updateBalanceWithPL;
   }

   public void setUpdateBalanceWithPL(Boolean updatePL) {
      this.updateBalanceWithPL = updatePL;
   }

   public Boolean isDailyPL() {
      return dailyPL;
   }

   public void setDailyPL(Boolean pl) {
      this.dailyPL = pl;
   }

   public boolean isTradingSuspended() {
      return tradingSuspended;
   }

   public void setTradingSuspended(boolean suspend) {
      this.tradingSuspended = suspend;
   }

   /**
    * Disabled always wins: enabled=false gives "No Check" even when suspended; enabled=true with
    * tradingSuspended=true gives "Suspend"; enabled=true with tradingSuspended=false gives
    * "Active".
    */
   public String getCreditStatus() {
      return (enabled ? (tradingSuspended ? "Suspend" : "Active") : "No Check");
   }

   public CreditTenorProfile getCreditTenorProfile() {
      return (CreditTenorProfile) creditTenorProfile.getValue();
   }

   public void setCreditTenorProfile(CreditTenorProfile profile) {
      creditTenorProfile.setValue(profile);
   }

   /**
    * Builds "CreditLimitRuleSet." plus the namespace short name (or the text "null" when there is
    * no namespace), then ".", the object ID, "#" and the hash code, followed by the status and the
    * enabled flag with no separator between them.
    */
   public String toString() {
      return new StringBuilder(80).append("CreditLimitRuleSet.").append(getNamespace() != null ? getNamespace().getShortName() : null)
            .append('.').append(getObjectID()).append('#').append(hashCode()).append(getStatus()).append(enabled).toString();
   }

}
