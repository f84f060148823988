/*
 * Holds one organization's credit-limit settings: its rule set, market data set, default
 * utilization calculators, classifications and currency, plus queue names, flags, an expiry time,
 * an exposure horizon and email settings. The six related objects sit behind EclipseLink
 * ValueHolder indirection, so their getters and setters read and write through a holder. Every
 * other setting is a plain field with a direct accessor. No setter validates its argument or
 * touches any other field, so calls may come in any order.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.OrganizationFunctionC;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CreditLimitOrgFunctionC extends OrganizationFunctionC implements CreditLimitOrgFunction {

    /**
     * Each holder is created in the no-arg constructor and is never replaced, only refilled by
     * setValue. The holder is therefore never null, though the value inside it may be.
     */
    private ValueHolderInterface marketDataSet;
    private ValueHolderInterface creditLimitRuleSet;
    private ValueHolderInterface defaultDailyCreditUtilizationCalculator;
    private ValueHolderInterface defaultAggregateCreditUtilizationCalculator;
    private ValueHolderInterface supportedCreditLimitClassifications;
    private ValueHolderInterface creditLimitCurrency;
    /**
     * Plain settings start at Java defaults: false for the flags (stated explicitly), 0 for both
     * ints and null for strings, dates and the period until a setter runs.
     */
    private String inboundQueueName;
    private String outboundQueueName;
    private boolean externalCredit = false;
    private int limitCheckResponseExpiryTime;
    private boolean autoAcceptOnLimitCheckResponseExpiry = false;
    private boolean externalCreditLimitUpdates = false;
    private boolean endOfDayRegenerationEnabled = false;
    private boolean realTimeCreditRevaluation = false;
    private boolean orgLevelCreditExposure = false;
    private IdcDateTime regeneratedDateTime;
    private DatePeriod creditUtilizationPeriod;
    private int dailyExposureHorizon;
    private boolean enableRejectionEmail = false;
    private String senderEmailAddress;

    /**
     * Only the classifications holder gets a starting value, an empty HashSet with capacity 4. So
     * on a new object getSupportedCreditLimitClassifications returns an empty collection, while
     * the other five holder getters return null.
     */
    public CreditLimitOrgFunctionC() {
        super();
        creditLimitRuleSet = new ValueHolder();
        marketDataSet = new ValueHolder();
        defaultDailyCreditUtilizationCalculator = new ValueHolder();
        defaultAggregateCreditUtilizationCalculator = new ValueHolder();
        supportedCreditLimitClassifications = new ValueHolder(new HashSet(4));
        creditLimitCurrency = new ValueHolder();
    }

    /**
     * this() must run first so that the holders exist before any accessor is used. name is a field
     * inherited from the parent class.
     */
    public CreditLimitOrgFunctionC(String aName) {
        this();
        this.name = aName;
    }

    public CreditLimitRuleSet getCreditLimitRuleSet() {
        return (CreditLimitRuleSet) creditLimitRuleSet.getValue();
    }

    /**
     * Puts the rule set into the existing holder; the holder object itself stays the same.
     */
    public void setCreditLimitRuleSet(CreditLimitRuleSet clrs) {
        this.creditLimitRuleSet.setValue(clrs);
    }

    public MarketDataSet getMarketDataSet() {
        return (MarketDataSet) marketDataSet.getValue();
    }

    public void setMarketDataSet(MarketDataSet mds) {
        this.marketDataSet.setValue(mds);
    }

    public String getInboundQueueName() {
        return inboundQueueName;
    }

    public void setInboundQueueName(String name) {
        this.inboundQueueName = name;
    }

    public String getOutboundQueueName() {
        return outboundQueueName;
    }

    public void setOutboundQueueName(String name) {
        this.outboundQueueName = name;
    }

    public boolean isExternalCredit() {
        return externalCredit;
    }

    public void setExternalCredit(boolean external) {
        this.externalCredit = external;
    }

    /**
     * No range check is made, so zero or negative values are stored as given; the field is 0 until
     * set.
     */
    public int getLimitCheckResponseExpiryTime() {
        return limitCheckResponseExpiryTime;
    }

    public void setLimitCheckResponseExpiryTime(int expiry) {
        this.limitCheckResponseExpiryTime = expiry;
    }

    public boolean isAutoAcceptOnLimitCheckResponseExpiry() {
        return autoAcceptOnLimitCheckResponseExpiry;
    }

    public void setAutoAcceptOnLimitCheckResponseExpiry(boolean autoAccept) {
        this.autoAcceptOnLimitCheckResponseExpiry = autoAccept;
    }

    public boolean isExternalCreditLimitUpdates() {
        return externalCreditLimitUpdates;
    }

    public void setExternalCreditLimitUpdates(boolean limitUpdates) {
        this.externalCreditLimitUpdates = limitUpdates;
    }

    public boolean isEndOfDayRegenerationEnabled() {
        return endOfDayRegenerationEnabled;
    }

    public void setEndOfDayRegenerationEnabled(boolean enable) {
        this.endOfDayRegenerationEnabled = enable;
    }

    public boolean isRealTimeCreditRevaluation() {
        return realTimeCreditRevaluation;
    }

    public void setRealTimeCreditRevaluation(boolean realTimeReval) {
        this.realTimeCreditRevaluation = realTimeReval;
    }

    /**
     * Unchecked cast of whatever the holder contains. That is the initial empty HashSet, or the
     * collection last passed to the setter.
     */
    public Collection<CreditLimitClassification> getSupportedCreditLimitClassifications() {
        return (Collection<CreditLimitClassification>) supportedCreditLimitClassifications.getValue();
    }

    /**
     * Replaces the initial set with the given collection. Passing null makes the getter return
     * null from then on.
     */
    public void setSupportedCreditLimitClassifications(Collection<CreditLimitClassification> types) {
        this.supportedCreditLimitClassifications.setValue(types);
    }

    public IdcDateTime getRegeneratedDateTime() {
        return this.regeneratedDateTime;
    }

    public void setRegeneratedDateTime(IdcDateTime dt) {
        this.regeneratedDateTime = dt;
    }

    public DatePeriod getCreditUtilizationPeriod() {
        return creditUtilizationPeriod;
    }

    public void setCreditUtilizationPeriod(DatePeriod dp) {
        creditUtilizationPeriod = dp;
    }

    /**
     * Holder-backed; returns null until a daily calculator is set.
     */
    public CreditUtilizationCalculator getDefaultDailyCreditUtilizationCalculator() {
        return (CreditUtilizationCalculator) defaultDailyCreditUtilizationCalculator.getValue();
    }

    public void setDefaultDailyCreditUtilizationCalculator(CreditUtilizationCalculator calc) {
        defaultDailyCreditUtilizationCalculator.setValue(calc);
    }

    /**
     * Holder-backed and null until set, like the daily calculator above.
     */
    public CreditUtilizationCalculator getDefaultAggregateCreditUtilizationCalculator() {
        return (CreditUtilizationCalculator) defaultAggregateCreditUtilizationCalculator.getValue();
    }

    public void setDefaultAggregateCreditUtilizationCalculator(CreditUtilizationCalculator calc) {
        defaultAggregateCreditUtilizationCalculator.setValue(calc);
    }

    public boolean isOrgLevelCreditExposure() {
        return orgLevelCreditExposure;
    }

    public void setOrgLevelCreditExposure(boolean orgLevel) {
        this.orgLevelCreditExposure = orgLevel;
    }

    /**
     * The currency sits in a holder like the other related objects, so it is null on a new object.
     */
    public Currency getCreditLimitCurrency() {
        return (Currency) creditLimitCurrency.getValue();
    }

    public void setCreditLimitCurrency(Currency limitCcy) {
        creditLimitCurrency.setValue(limitCcy);
    }

    public int getDailyExposureHorizon() {
        return dailyExposureHorizon;
    }

    /**
     * Stored without validation; defaults to 0 until set.
     */
    public void setDailyExposureHorizon(int numberOfDays) {
        dailyExposureHorizon = numberOfDays;
    }

    public boolean isEnableRejectionEmail() {
        return enableRejectionEmail;
    }

    public void setEnableRejectionEmail(boolean enable) {
        this.enableRejectionEmail = enable;
    }

    public String getSenderEmailAddress() {
        return senderEmailAddress;
    }

    public void setSenderEmailAddress(String email) {
        senderEmailAddress = email;
    }

}
