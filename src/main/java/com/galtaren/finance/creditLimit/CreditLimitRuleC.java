/*
 * A credit-limit rule that stores a limit amount, reserve tolerances, warning amount and
 * P&L-related flags. Its classification, currency, calculator and margin template are held behind
 * EclipseLink ValueHolders. During execute it registers itself on a CreditWorkflowMessage before
 * delegating to the parent rule logic, and it unregisters afterwards whether or not that logic
 * fails. It keeps a transient list of credit utilizations, which resetCreditUtilizations zeroes
 * here and then in each child rule. Building utilization events is handed to a builder chosen by a
 * factory.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleExecutionException;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CreditLimitRuleC extends RuleC implements CreditLimitRule {

    private boolean allowNetting;
    private double limitAmount;
    private double minimumUsedAmount;
    private double reserveToleranceAmount;
    private double reserveTolerancePercentage;
    private boolean revolving;
    private double usedWarningAmount;
    private Double leverageFactor;
    private ValueHolderInterface classification;
    private ValueHolderInterface currency;
    private ValueHolderInterface creditUtilizationCalculator;
    private ValueHolderInterface marginTemplate;
    /**
     * Not persisted: it is created lazily by getCreditUtilizations and discarded by
     * resetTransients.
     */
    private transient Collection<CreditUtilization> utils;
    /**
     * Starts true, but setCreditUtilizationCalculator overwrites it on every call.
     */
    private boolean enabled = true;
    private Boolean applyPandL;
    private Boolean ignoreCurrentDatePositions;
    private Boolean updateBalanceWithPL;
    private IdcDate lastBalanceUpdateWithPLDate;
    private IdcDate PLPositionDate;
    private Boolean dailyPL;

    /**
     * New rules default to revolving, no netting and all amounts zero. Each holder is created
     * empty so that the getters can call getValue without a null check.
     */
    public CreditLimitRuleC() {
        super();
        limitAmount = 0;
        minimumUsedAmount = 0;
        classification = new ValueHolder();
        currency = new ValueHolder();
        reserveToleranceAmount = 0;
        reserveTolerancePercentage = 0;
        revolving = true;
        allowNetting = false;
        usedWarningAmount = 0;
        creditUtilizationCalculator = new ValueHolder();
        marginTemplate = new ValueHolder();
    }

    @Override
    public void resetTransients() {
        // super runs first; clearing utils means the next getCreditUtilizations call starts a
        // fresh empty list.
        super.resetTransients();
        utils = null;
    }

    public double getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(double amount) {
        this.limitAmount = amount;
    }

    public double getMinimumUsedAmount() {
        return minimumUsedAmount;
    }

    public void setMinimumUsedAmount(double amount) {
        this.minimumUsedAmount = amount;
    }

    /**
     * The minimum used amount, less the limit times the tolerance percentage, less the tolerance
     * amount. The percentage is applied as a fraction. For example, used 100, limit 1000,
     * percentage 0.05 and tolerance 20 give 100 − 50 − 20 = 30; with used 0 the result would be
     * −70.
     */
    public double getMinimumReserveAmount() {
        double min = getMinimumUsedAmount();
        min -= getLimitAmount() * getReserveTolerancePercentage();
        min -= getReserveToleranceAmount();
        return min;
    }

    public CreditLimitClassification getClassification() {
        return (CreditLimitClassification) classification.getValue();
    }

    public void setClassification(CreditLimitClassification clsf) {
        this.classification.setValue(clsf);
    }

    public Currency getCurrency() {
        return (Currency) currency.getValue();
    }

    public void setCurrency(Currency ccy) {
        this.currency.setValue(ccy);
    }

    public double getReserveToleranceAmount() {
        return reserveToleranceAmount;
    }

    public void setReserveToleranceAmount(double amount) {
        this.reserveToleranceAmount = amount;
    }

    public double getReserveTolerancePercentage() {
        return reserveTolerancePercentage;
    }

    public void setReserveTolerancePercentage(double percentage) {
        this.reserveTolerancePercentage = percentage;
    }

    public boolean isRevolving() {
        return revolving;
    }

    public void setRevolving(boolean bool) {
        this.revolving = bool;
    }

    public boolean isAllowNetting() {
        return allowNetting;
    }

    public void setAllowNetting(boolean bool) {
        this.allowNetting = bool;
    }

    public double getUsedWarningAmount() {
        return usedWarningAmount;
    }

    public void setUsedWarningAmount(double amount) {
        this.usedWarningAmount = amount;
    }

    /**
     * Never returns null. Callers receive the live list, so anything they add to or remove from it
     * changes this rule's utilizations until resetTransients drops the list.
     */
    public Collection<CreditUtilization> getCreditUtilizations() {
        if (utils == null) {
            utils = new ArrayList<>();
        }
        return utils;
    }

    public CreditUtilizationCalculator getCreditUtilizationCalculator() {
        return (CreditUtilizationCalculator) creditUtilizationCalculator.getValue();
    }

    public void setCreditUtilizationCalculator(CreditUtilizationCalculator creditUtilizationCalculator) {
        this.creditUtilizationCalculator.setValue(creditUtilizationCalculator);
        // A null calculator disables the rule, and execute then skips it; a non-null calculator
        // re-enables it. A setEnabled call made before this one is overwritten.
        setEnabled(creditUtilizationCalculator != null);
    }

    @Override
    public void execute(Object subject) throws RuleExecutionException {
        // An inactive or disabled rule leaves the message untouched, neither added to its rule
        // list nor set as its current rule.
        if (!isActive() || !isEnabled()) {
            return;
        }
        // The cast sits outside the try, so a subject of another type fails with an unwrapped
        // ClassCastException.
        CreditWorkflowMessage cwm = (CreditWorkflowMessage) subject;
        // The rule stays in this collection even if super.execute fails; only the current-rule
        // pointer is cleared on failure.
        cwm.getCreditLimitRules().add(this);
        // Marks this rule as current on the message for the duration of super.execute.
        cwm.setCreditLimitRule(this);
        try {
            super.execute(subject);
        } catch (Exception e) {
            // Cleared before rethrowing, so the message never keeps pointing at a failed rule.
            cwm.setCreditLimitRule(null);
            // Any other exception is wrapped with this rule and the message, so callers only ever
            // see RuleExecutionException.
            if (!(e instanceof RuleExecutionException)) {
                e = new RuleExecutionException(e, this, cwm);
            } 
            throw (RuleExecutionException) e;
        }
        // The success path clears the current rule in the same way as the failure path.
        cwm.setCreditLimitRule(null);
    }

    public void resetCreditUtilizations() {
        if (log.isInfoEnabled()) {
            log.info("Reset credit utilizations for rule: " + this);
        }
        // Only utilizations in this rule's transient list are zeroed. After resetTransients that
        // list is empty and nothing is reset at this level.
        for (CreditUtilization cu : getCreditUtilizations()) {
            cu.setUsedAmount(0.0);
            cu.setReservedAmount(0.0);
        }
        Collection<Rule> rules = getChildrenRules();
        // Each child is cast to CreditLimitRule and reset recursively, so the whole subtree is
        // zeroed depth-first. A child of another type would throw ClassCastException.
        for (Rule rule : rules) {
            ((CreditLimitRule) rule).resetCreditUtilizations();
        }
    }

    public Collection<CreditUtilizationEvent> buildCreditUtilizationEvents(Organization creditProviderOrg,
                                                                TradingParty creditCpty,
                                                                char amountType,
                                                                Entity target,
                                                                boolean isCreditProviderMaker,
                                                                IdcDate currentTradeDate) {
        // The factory picks the builder from the target entity and this rule; this rule is then
        // passed again as the rule to build events for.
        CreditUtilizationEventBuilder calc = CreditUtilizationEventBuilderFactory.newCreditUtilizationEventBuilder(target, this);
        return calc.createCreditUtilizationEvents(creditProviderOrg, creditCpty, this, amountType, target, isCreditProviderMaker, currentTradeDate);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public MarginTemplate getMarginTemplate() {
        return (MarginTemplate) marginTemplate.getValue();
    }

    public void setMarginTemplate(MarginTemplate template) {
        this.marginTemplate.setValue(template);
    }
    
    public Double getLeverageFactor() {
        return this.leverageFactor;
    }

    public void setLeverageFactor(Double factor) {
        this.leverageFactor = factor;
    }  
    

    public Boolean isApplyPandL() {
        return applyPandL;
    }

    public void setApplyPandL(Boolean isPandL) {
        this.applyPandL = isPandL;
    }

    public Boolean ignoreCurrentDatePositions() {
        return ignoreCurrentDatePositions;
    }

    public void setIgnoreCurrentDatePositions(Boolean ignoreCurrentDatePositions) {
        this.ignoreCurrentDatePositions = ignoreCurrentDatePositions;
    }

    public Boolean isUpdateBalanceWithPL() {
        return updateBalanceWithPL;
    }

    public void setUpdateBalanceWithPL(Boolean updatePL) {
        this.updateBalanceWithPL = updatePL;
    }

    public IdcDate getLastBalanceUpdateWithPLDate() {
        return this.lastBalanceUpdateWithPLDate;
    }

    public void setLastBalanceUpdateWithPLDate(IdcDate date) {
        this.lastBalanceUpdateWithPLDate = date;
    }  
    
    public IdcDate getPLPositionDate() {
        return this.PLPositionDate;
    }

    public void setPLPositionDate(IdcDate date) {
        this.PLPositionDate = date;
    }  
    
    public Boolean isDailyPL() {
        return this.dailyPL;
    }

    public void setDailyPL(Boolean pl) {
        this.dailyPL = pl;
    }      
    

    public String toString() {
        // The classification, the calculator and, below, the namespace are null-checked before
        // their short names are read. Other values go straight to StringBuilder, which prints null
        // as "null".
        String clsf = getClassification() != null ? getClassification().getShortName() : null;
        String calc = getCreditUtilizationCalculator() != null ? getCreditUtilizationCalculator().getShortName() : null;
        return new StringBuilder(200).append("CreditRule.").
                append(getNamespace() != null ? getNamespace().getShortName() : null).
                append('.').append(getObjectID()).
                append('#').append(hashCode()).
                append(getStatus()).
                append(enabled).
                append(",clsf=").
                append(clsf).
                append(",calc=").
                append(calc).
                append(",netting=").
                append(allowNetting).
                append(",ccy=").
                append(getCurrency()).
                append(" marginTemplate=").
                append(getMarginTemplate()).
		append(",leverage=").
                append(leverageFactor).		
                append(",applyP&L=").
                append(applyPandL).
                append(",ignoreCurrentDatePos=").
                append(ignoreCurrentDatePositions).
                append(",updateP&L=").
                append(updateBalanceWithPL).
                append(lastBalanceUpdateWithPLDate).
                append(PLPositionDate).
                toString();
    }
}
