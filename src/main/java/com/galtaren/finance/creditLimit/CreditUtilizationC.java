package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityArrayListC;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name = "cu")
public class CreditUtilizationC extends EntityC implements CreditUtilization {

    /**
     * The backing amount reserved for pending orders on this utilization
     * record.
     */
    private double reservedAmount;

    /**
     * This is a reference to this particular utilization entity's underlying
     * credit limit record.
     */
    private ValueHolderInterface creditLimitRule;

    /**
     * The backing amount used for this utilization record.
     */
    private double usedAmount;

    /**
     * The (overriding) limit set on this credit utilization. Each utilization
     * record would have a default limit based on the credit limit rule's limit.
     * However, it can be overridden with an overriding limit by setting this
     * value to something other than null. This overriding limit would become
     * applicable only for this utilization record. A null value of this limit
     * signifies that there is no overriding limit. The default limit from
     * credit limit rule is to be used.
     */
    private Double limitAmount;

    /**
     * The collection of utilization events that are held in this record.
     */
    private ValueHolderInterface creditUtilizationEvents;

    /**
     * The owned wrapper for the references to utilization events.
     */
    private transient OwnedEntityArrayListC oCreditUtilizationEvents;

    /**
     * The current net currency positions for this CU.
     * 
     * This is set as non-persistent.
     */
    protected transient CurrencyPositionCollection currencyPositions;

    /**
     * The realtime credit utilization record for this amount which keeps
     * track of the currency positions as well.
     * 
     * This is set as non-persistent.
     */
    protected transient RealtimeCreditUtilization realtimeCreditUtilization;

    /**
     * The date on which the positions snapshop is based on.
     */
    private IdcDate positionsDate;

    /**
     * The net positions as held using the position snapshot.
     */
    private String positions;

    /**
     * The market rates used for the positions snapshot. This is the rates
     * used to net the ledger amounts to the base netting currency.
     */
    private String marketRates;

    /**
     * The maximum size allowed for the database column for storing
     * the snapshot.
     */
    private int snapshotMaxLimit = 4000;

    /**
     * Locking object that is used to build the realtime credit
     * utilization only once.
     */
    private final Object realtimeCreditUtilizationLock = new Object();

    public CreditUtilizationC() {
        super();
        creditLimitRule = new ValueHolder();
        reservedAmount = 0;
        usedAmount = 0;
        creditUtilizationEvents = new ValueHolder(new ArrayList());
        this.oCreditUtilizationEvents = null;
    }

    /**
     * Overridden to reset the wrapper of the utilization events list as well.
     */
    public void resetTransients() {
        super.resetTransients();
        this.oCreditUtilizationEvents = null;
    }

    public CreditLimitRule getCreditLimitRule() {
        return (CreditLimitRule) creditLimitRule.getValue();
    }

    public void setCreditLimitRule(CreditLimitRule rule) {
        creditLimitRule.setValue(rule);
    }

    /**
     * Returns the credit limit rule, which is the entity that owns this.
     * 
     * @return Entitiy
     */
    public Entity getOwner() {
        return getCreditLimitRule();
    }

    public void setOwner(Entity e) {
        super.setOwner(e);
        // The owner is also stored as the credit limit rule, since getOwner returns that rule.
        if (e instanceof CreditLimitRule) {
            setCreditLimitRule((CreditLimitRule) e);
        }
    }

    public double getReservedAmount() {
        // Every read is rounded to the rule's currency when it has one; a missing currency leaves
        // the raw value.
        return getCurrency() != null ? getCurrency().round(reservedAmount)
                                    : reservedAmount;
    }

    public void setReservedAmount(double amount) {
        reservedAmount = getCurrency() != null ? getCurrency().round(amount)
                                               : amount;
    }

    public double getUsedAmount() {
        return getCurrency() != null ? getCurrency().round(usedAmount)
                                    : usedAmount;
    }

    public void setUsedAmount(double amount) {
        usedAmount = getCurrency() != null ? getCurrency().round(amount)
                                           : amount;
    }

    public void updateUsedAmount(double updateAmount) {
        // Adds to the raw field without rounding and without any limit check, unlike
        // addUsedLimitAmount.
        usedAmount += updateAmount;
    }

    public void updateReservedAmount(double updateAmount) {
        reservedAmount += updateAmount;
    }

    public boolean addUsedLimitAmount(double updateAmount,
                                      boolean replaceUsedAmt,
                                      boolean excessUtilizationAllowed) {
        CreditLimitRule clr = getCreditLimitRule();
        // With replaceUsedAmt the update becomes the whole used amount; otherwise it is added to
        // the unrounded field.
        double newUsedAmt = replaceUsedAmt ? updateAmount : usedAmount
                                                           + updateAmount;
        if (!excessUtilizationAllowed
            && getLimit() - newUsedAmt < clr.getMinimumUsedAmount()) {
            return false;
        }
        // Goes through the setter so the stored amount is rounded to the currency.
        setUsedAmount(newUsedAmt);
        return true;
    }

    public boolean addUsedReserveAmount(double updateAmount) {
        CreditLimitRule clr = getCreditLimitRule();
        // Only increases are checked against the buffer; a zero or negative update (releasing a
        // reserve) always succeeds, even when the line is already past its buffer.
        if (updateAmount > 0
            && getAdjustedLimit()
               - (usedAmount + reservedAmount + updateAmount) < clr.getMinimumReserveAmount()) {
            return false;
        }
        // Added directly to the field, so the new reserved amount is not rounded here;
        // getReservedAmount rounds on read.
        reservedAmount += updateAmount;
        return true;
    }

    public double getAvailableUsedAmount() {
        // Uses the tolerance-adjusted limit, while addUsedLimitAmount checks the plain limit, so
        // the two can disagree when the factor is not 1.
        return getAdjustedLimit() - getUsedAmount()
               - getCreditLimitRule().getMinimumUsedAmount();
    }

    public double getAvailableReserveAmount() {
        return getAvailableMarginReserveAmount();
    }

    public double getAvailableMarginReserveAmount() {
        return getAdjustedLimit() - (getUsedAmount() + getReservedAmount())
               - getCreditLimitRule().getMinimumReserveAmount();
    }

    /**
     * The actual currency is represented by the underlying credit limit rule.
     * 
     * @return Currency
     */
    public Currency getCurrency() {
        // Requires a credit limit rule to be set; there is no null guard here, and the amount
        // getters and setters call this.
        return getCreditLimitRule().getCurrency();
    }

    public Collection<CreditUtilizationEvent> getCreditUtilizationEvents() {
        // The owned wrapper is made lazily from the backing list and is cleared in
        // resetTransients, so it is rebuilt around the current list.
        if (oCreditUtilizationEvents == null) {
            this.oCreditUtilizationEvents = new OwnedEntityArrayListC(this,
                                                                     (ArrayList) creditUtilizationEvents.getValue(),
                                                                     false);
        }
        return oCreditUtilizationEvents;
    }

    /**
     * Overridden to carry the currency positions and the realtime credit
     * utilization of the original over to the clone.
     * 
     * @param event
     */
    public void postClone(DescriptorEvent event) {
        super.postClone(event);
        if (event.getOriginalObject() != null) {
            // The clone shares the same in-memory positions and realtime objects as the original,
            // since both fields are transient and are not copied by persistence.
            currencyPositions = ((CreditUtilizationC) event.getOriginalObject()).currencyPositions;
            realtimeCreditUtilization = ((CreditUtilizationC) event.getOriginalObject()).realtimeCreditUtilization;
        }
    }

    /**
     * Overridden to carry the currency positions and the realtime credit
     * utilization of the original over on refresh, and to recalculate the
     * realtime credit utilization.
     * 
     * @param event
     */
    public void postRefresh(DescriptorEvent event) {
        super.postRefresh(event);
        if (event.getOriginalObject() != null) {
            currencyPositions = ((CreditUtilizationC) event.getOriginalObject()).currencyPositions;
            realtimeCreditUtilization = ((CreditUtilizationC) event.getOriginalObject()).realtimeCreditUtilization;

            // After a refresh the persisted amounts may have changed, so the shared realtime view
            // is recomputed from them.
            if (realtimeCreditUtilization != null) {
                realtimeCreditUtilization.recalculate();
            }
        }
    }

    public CurrencyPositionCollection getCurrencyPositions() {
        return getCurrencyPositions(true);
    }

    /**
     * Synchronized with resetCurrencyPositions so a reset cannot interleave with a lazy build.
     */
    public synchronized CurrencyPositionCollection getCurrencyPositions(boolean createIfNull) {
        if (currencyPositions == null && createIfNull) {
            if ((getCreditLimitRule() != null)
                && (getCreditLimitRule().getCreditUtilizationCalculator() != null)) {
                currencyPositions = getCreditLimitRule().getCreditUtilizationCalculator().buildCurrencyPositions(this);
            } else {
                // Without a rule or calculator the positions stay null, and a later call tries
                // again.
                currencyPositions = null;
            }
        }
        return currencyPositions;
    }

    public synchronized void resetCurrencyPositions(String bookedText,
                                                    boolean traceEnabled) {
        // The stored snapshot and rates are cleared too, so a later snapshot-based rebuild cannot
        // bring back the stale positions.
        this.currencyPositions = null;
        this.positions = null;
        this.marketRates = null;

        if (traceEnabled) {
            final StringBuilder buf = new StringBuilder(300);
            buf.append("CreditUtilizationC.resetCurrencyPositions.INFO : Reset currency positions on cu=").append(this).append(",initiatedBy=").append(bookedText);
            log.warn(buf.toString());
        }
    }

    public Double getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(Double limit) {
        this.limitAmount = limit;
    }

    public double getLimit() {
        // A non-null override wins, including an override of zero.
        return limitAmount != null ? limitAmount.doubleValue()
                                  : getCreditLimitRule().getLimitAmount();
    }

    public double getUtilizedPercentage() {
        // A zero limit yields 0 rather than dividing by zero. e.g. used 300, reserved 200, limit
        // 1000 gives 50.
        return (getLimit() != 0) ? (((getUsedAmount() + getReservedAmount()) / getLimit()) * 100d)
                                : 0d;
    }

    public double getAdjustedLimit() {
        // e.g. limit 1000 with a suspension percentage of 90 gives an adjusted limit of 900; with
        // no percentage set the factor stays 1.
        return getLimit() * getLimitToleranceFactor();
    }

    public IdcDate getPositionsDate() {
        return positionsDate;
    }

    public void setPositionsDate(IdcDate date) {
        this.positionsDate = date;
    }

    public String getPositions() {
        return positions;
    }

    public void setPositions(String snapshot) {
        // Keeps the snapshot within the database column size; anything beyond snapshotMaxLimit
        // characters is dropped after logging the whole value.
        if ((snapshot != null) && (snapshot.length() > snapshotMaxLimit)) {
            final StringBuilder buf = new StringBuilder(snapshotMaxLimit);
            buf.append("CreditUtilizationC.setPositions.ERROR : Maximum database column size exceeded for position snapshot=").append(snapshot).append(",this=").append(this);
            log.error(buf.toString());

            this.positions = snapshot.substring(0, snapshotMaxLimit);
        } else {
            this.positions = snapshot;
        }
    }

    public String getMarketRates() {
        return marketRates;
    }

    public void setMarketRates(String snapshot) {
        // Same size cap as for the positions snapshot.
        if ((snapshot != null) && (snapshot.length() > snapshotMaxLimit)) {
            final StringBuilder buf = new StringBuilder(snapshotMaxLimit);
            buf.append("CreditUtilizationC.setMarketRates.ERROR : Maximum database column size exceeded for market snapshot=").append(snapshot).append(",this=").append(this);
            log.error(buf.toString());

            this.marketRates = snapshot.substring(0, snapshotMaxLimit);
        } else {
            this.marketRates = snapshot;
        }
    }

    public RealtimeCreditUtilization getRealtimeCreditUtilization() {
        // Built under a dedicated lock so concurrent callers create only one realtime record per
        // utilization.
        synchronized (this.realtimeCreditUtilizationLock) {
            if (this.realtimeCreditUtilization == null) {
                this.realtimeCreditUtilization = new RealtimeCreditUtilizationC();
                this.realtimeCreditUtilization.setCreditUtilization(this);

                // Assumes the parent rule is a counterparty rule whose rule set is a
                // CreditLimitRuleSet; other shapes throw a ClassCastException here.
                final CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) getCreditLimitRule().getParentRule();
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) cclr.getRuleSet();
                this.realtimeCreditUtilization.setProviderOrganization(clrs.getOrganization());
                this.realtimeCreditUtilization.setTradingParty(cclr.getTradingParty());
                this.realtimeCreditUtilization.setTradingPartyOrganization(cclr.getTradingPartyOrganization());
                // Calculated before it is returned, so callers never see an uncalculated record.
                this.realtimeCreditUtilization.recalculate();
            }

            return this.realtimeCreditUtilization;
        }
    }

    /**
     * Will either populate or update the realtime credit utilization
     * reference.
     */
    public void recalculateRealtimeCreditUtilization() {
        // Reads the field without the lock; if it is null, the locked getter is what creates and
        // calculates it.
        if (this.realtimeCreditUtilization == null) {
            getRealtimeCreditUtilization(); // Will trigger a full
                                            // calculate
        } else {
            this.realtimeCreditUtilization.recalculate();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.finance.creditLimit.CreditUtilization#getMarginTemplate()
     */
    public MarginTemplate getMarginTemplate() {
        MarginTemplate template = null;
        try {
            final CreditLimitRule clr = getCreditLimitRule();
            // The rule is checked first and the rule set is the fallback; daily rules never have a
            // template. Any failure is logged and null is returned.
            if (clr instanceof DailyCreditLimitRule) {
                // The daily credit limits don't have any notion of margin template
                return template;
            }
            if (clr.getMarginTemplate() != null) {
                template = clr.getMarginTemplate();
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) clr.getParentRule()
                                                                       .getRuleSet();
                if (clrs.getMarginTemplate() != null) {
                    template = clrs.getMarginTemplate();
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.getMarginTemplate.ERROR : Error getting the margin template. cu="
                      + this, e);
        }
        return template;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.finance.creditLimit.CreditUtilization#getLeverageFactor(com.galtaren.finance.currency.Currency)
     */
    public double getLeverageFactor(Currency currency) {
        // 1 is the default when neither level gives a factor or when the lookup fails.
        double factor = 1d;
        try {

            final CreditLimitRule clr = getCreditLimitRule();
            if (clr instanceof DailyCreditLimitRule) {
                // The daily credit limits don't have any notion of margin template
                return factor;
            }
            if (clr.getMarginTemplate() != null) {
                factor = clr.getMarginTemplate().getLeverageFactor(currency);
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) clr.getParentRule()
                                                                       .getRuleSet();
                if (clrs.getMarginTemplate() != null) {
                    factor = clrs.getMarginTemplate().getLeverageFactor(currency);
                } else {
                    // With no margin template at either level, the rule or rule set leverage
                    // factor is used, which does not depend on currency.
                    factor = getLeverageFactor();
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.getLeverageFactor.ERROR : Error getting the leverage factor from temaplate. cu="
                      + this, e);
        }
        return factor;
    }

    /**
     * It will get the leverage factor hierarchically by looking for it
     * in this order, CreditLimitRule, CreditLimitRuleSet
     * 
     * @return double
     */
    private double getLeverageFactor() {
        double factor = 1d;
        try {
            final CreditLimitRule clr = getCreditLimitRule();
            if (clr instanceof DailyCreditLimitRule) {
                // The daily credit limits don't have any notion of leverage factor
                return factor;
            }

            if (clr.getLeverageFactor() != null) {
                factor = clr.getLeverageFactor();
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) clr.getParentRule()
                                                                       .getRuleSet();
                if (clrs.getLeverageFactor() != null) {
                    factor = clrs.getLeverageFactor();
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.getLeverageFactor.ERROR : Error getting the leverage factor. cu="
                      + this, e);
        }
        return factor;
    }

    /**
     * It will get the Apply P&L boolean value hierarchically by looking
     * for it in this order, CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean isApplyPandL() {
        // A null setting on the rule falls back to the rule set; if both are null, or the lookup
        // throws, the result is false.
        boolean applyPandL = false;
        try {

            final CreditLimitRule clr = getCreditLimitRule();
            if (clr instanceof DailyCreditLimitRule) {
                // The daily credit limits don't have any notion of applyPandL
                return applyPandL;
            }

            if (clr.isApplyPandL() != null) {
                applyPandL = clr.isApplyPandL();
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) clr.getParentRule()
                                                                       .getRuleSet();
                if (clrs.isApplyPandL() != null) {
                    applyPandL = clrs.isApplyPandL();
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.isApplyPandL.ERROR : Error getting the apply P&L. cu="
                      + this, e);
        }
        return applyPandL;
    }

    /**
     * It will get the ignore current date's positions boolean value hierarchically by looking
     * for it in this order, CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean ignoreCurrentDatePositions() {
        boolean ignoreCurrentDatePositions = false;
        try {

            final CreditLimitRule clr = getCreditLimitRule();
            if (clr instanceof DailyCreditLimitRule) {
                // The daily credit limits don't have any notion of ignoreCurrentDatePositions
                return ignoreCurrentDatePositions;
            }

            if (clr.ignoreCurrentDatePositions() != null) {
                ignoreCurrentDatePositions = clr.ignoreCurrentDatePositions();
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) clr.getParentRule()
                                                                       .getRuleSet();
                if (clrs.ignoreCurrentDatePositions() != null) {
                    ignoreCurrentDatePositions = clrs.ignoreCurrentDatePositions();
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.ignoreCurrentDatePositions.ERROR : Error getting the ignoreCurrentdatePositions . cu="
                      + this, e);
        }
        return ignoreCurrentDatePositions;
    }

    public void rebuildCurrencyPositions(String usageCode, boolean debug) {
        final long dt = System.currentTimeMillis();
        boolean recentUpdate = false;
        boolean requery = false;

        long lastUpdated = 0l;
        final CreditLimitRule clr = getCreditLimitRule();

        if ((clr != null) && (clr.getCreditUtilizationCalculator() != null)) {
            if (this.currencyPositions != null) {
                lastUpdated = currencyPositions.getLastUpdatedTime();
                // A positions collection stamped within the last 1000 ms is treated as changed
                // during this rebuild; e.g. now=10000 and lastUpdated=9500 marks it recent, so the
                // result is flagged stale.
                if (currencyPositions.getLastUpdatedTime() > dt - 1000) {
                    recentUpdate = true;
                }
            }

            CurrencyPositionCollection tempCpc = getCreditLimitRule().getCreditUtilizationCalculator().buildCurrencyPositions(this);

            // Wipe out the latest cache
            this.positions = null;
            this.marketRates = null;

            // Checked again after the build: if another thread touched the positions while the
            // calculator ran, the first result may miss that change, so the build is run once more
            // and flagged as a requery.
            if ((this.currencyPositions != null) && (this.currencyPositions.getLastUpdatedTime() > dt - 1000)) {
                tempCpc = getCreditLimitRule().getCreditUtilizationCalculator().buildCurrencyPositions(this);
                requery = true;
            }

            this.currencyPositions = tempCpc;
            // The new snapshot text passes through setPositions, so it is cut to snapshotMaxLimit
            // characters if longer.
            setPositions(tempCpc.getPositions());

            // Set stale if we either requeried or it was a recent update.
            currencyPositions.setStale(requery || recentUpdate);
        }

        final long dt2 = System.currentTimeMillis() - dt;
        // Logs when debug is set or when the rebuild took over 10000 ms, so slow rebuilds show up
        // even with tracing off.
        if ((debug) || (dt2 > 10000)) {
            final StringBuilder buf = new StringBuilder(300);
            buf.append("CreditUtilizationC.rebuildCurrencyPositions.INFO : Rebuild currency positions on cu=").append(this).append(",initiatedBy=").append(usageCode).append(" took ms=").append(dt2).append(",requery=").append(requery).append(",recentUpdate=").append(recentUpdate).append(",lastUpdated=").append(lastUpdated);
            log.warn(buf.toString());
        }
    }

    public void rebuildCurrencyPositionsFromSnapshot(String usageCode,
                                                     boolean debug) {
        final long t0 = System.currentTimeMillis();

        final CreditLimitRule clr = getCreditLimitRule();
        if ((clr != null) && (clr.getCreditUtilizationCalculator() != null)) {
            final CurrencyPositionCollection cpc = this.currencyPositions;
            // Only fills positions when none are held; existing in-memory positions are newer than
            // the stored snapshot and are kept.
            if (cpc == null) {
                currencyPositions = getCreditLimitRule().getCreditUtilizationCalculator().buildCurrencyPositionsFromSnapshot(this);

                if (debug) {
                    final long t1 = System.currentTimeMillis();

                    final StringBuilder buf = new StringBuilder(300);
                    buf.append("CU.rebuildCurrencyPositionsFromSnapshot : Rebuild on ").append("cu=").append(this).append(",initiatedBy=").append(usageCode).append(",posSnapshot=").append(positions).append("cps=").append(currencyPositions).append(" took ms=").append(t1 - t0).append(",positionDate=").append(positionsDate);
                    log.info(buf.toString());
                }
            }
        }
    }

    /**
     * It will get the update credit balance with Apply P&L boolean value hierarchically by looking
     * for it in this order, CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean isUpdateBalanceWithPL() {
        boolean updateBalanceWithPL = false;
        try {
            final CreditLimitRule clr = getCreditLimitRule();
            if (clr instanceof DailyCreditLimitRule) {
                // The daily credit limits don't have any notion of updateBalanceWithPL
                return updateBalanceWithPL;
            }

            if (clr.isUpdateBalanceWithPL() != null) {
                updateBalanceWithPL = clr.isUpdateBalanceWithPL();
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) clr.getParentRule()
                                                                       .getRuleSet();
                if (clrs.isUpdateBalanceWithPL() != null) {
                    updateBalanceWithPL = clrs.isUpdateBalanceWithPL();
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.isUpdateBalanceWithPL.ERROR : Error getting the update credit balance with P&L setting . cu="
                      + this, e);
        }
        return updateBalanceWithPL;
    }

    /**
     * It will get the Daily P&L boolean value hierarchically by looking
     * for it in this order, CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean isDailyPL() {
        boolean dailyPL = false;
        try {
            final CreditLimitRule clr = getCreditLimitRule();
            if (clr instanceof DailyCreditLimitRule) {
                // The daily credit limits don't have any notion of dailyPL
                return dailyPL;
            }

            if (clr.isDailyPL() != null) {
                dailyPL = clr.isDailyPL();
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) clr.getParentRule()
                                                                       .getRuleSet();
                if (clrs.isDailyPL() != null) {
                    dailyPL = clrs.isDailyPL();
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.isDailyPL.ERROR : Error getting the daily PL setting. cu="
                      + this, e);
        }
        return dailyPL;
    }

    /**
     * A short hand text representation of this object.
     * 
     * @return String
     */
    public String toString() {
        final StringBuilder buf = new StringBuilder(80);
        buf.append("CU.").append(getNamespace() != null
                ? getNamespace().getShortName()
                : null).append('.').append(getObjectID()).append('#').
                append(hashCode());
        return buf.toString();
    }

    public void setCurrencyPositions(CurrencyPositionCollection cpc) {
        log.warn("CU.setCurrencyPositions : set currency positions=" + cpc
                 + " in cu=" + this);
        this.currencyPositions = cpc;
    }

    /**
     * A convenience method to get the factor to be used for applying the
     * tolerance to a particular limit. This value is usually represented in the
     * counter-party line.
     * 
     * @return double
     */
    private double getLimitToleranceFactor() {
        double factor = 1;

        try {
            final CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) getCreditLimitRule().getParentRule();
            // The counterparty rule's percentage is used first, then the rule set's; any failure
            // while looking them up is logged and the factor stays 1, leaving the limit
            // unadjusted.
            if (cclr.getSuspensionPercentage() != null) {
                // The percentage is turned into a fraction, so 110 becomes 1.1.
                factor = ((double) cclr.getSuspensionPercentage()) / 100d;
            } else {
                final CreditLimitRuleSet clrs = (CreditLimitRuleSet) cclr.getRuleSet();
                if (clrs.getSuspensionPercentage() != null) {
                    factor = ((double) clrs.getSuspensionPercentage()) / 100d;
                }
            }
        } catch (Exception e) {
            log.error("CreditUtilizationC.getLimitToleranceFactor.ERROR : Error getting the limit tolerance factor. cu="
                      + this, e);
        }

        return factor;
    }
}
