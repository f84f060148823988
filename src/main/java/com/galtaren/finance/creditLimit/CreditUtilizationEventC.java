/*
 * Records one credit-utilization event: the amounts a trade uses or reserves against a
 * counterparty credit limit, the trade details behind it (instrument, parties, dates, principal,
 * price, FX rates) and text snapshots of position and market data. Most references to other
 * entities sit in EclipseLink ValueHolder wrappers; getters unwrap the held value and setters
 * replace it. Used and reserved amounts are rounded by the currency of the owning
 * CreditUtilization, and that rounding only happens once a utilization with a currency is
 * attached. The Position, the transaction id and the FX rate basis are created or derived on first
 * read and kept, so some getters change state.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.positions.Position;
import com.galtaren.finance.positions.PositionsFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Besides the owning CreditUtilization, an event can also be owned by a CreditLimitWorkflowState,
 * and setOwner keeps each kind in its own holder.
 */
public class CreditUtilizationEventC extends EntityC implements CreditUtilizationEvent {

    /**
     * Stored rounded when a utilization currency is available at set time; getUsedAmount rounds
     * again on read, so a value stored before the utilization was attached still comes back
     * rounded.
     */
    private double usedAmount = 0.0;
    /**
     * Follows the same set-time and read-time rounding as usedAmount, through getReservedAmount
     * and setReservedAmount.
     */
    private double reservedAmount = 0.0;

    /**
     * Plain aggregate values with no rounding; totalUsedAmount together with limitAmount drives
     * getAvailableUsedAmount.
     */
    private double totalUsedAmount;
    private double totalReservedAmount;
    private double availableReserveAmount;
    private double limitAmount;
    /**
     * Boxed so it can be handed out as a Character; holds 'N' until either setLastAction overload
     * is called.
     */
    private Character lastAction = 'N';

    /**
     * Holds the owning CreditUtilization; getOwner returns its value, and its currency drives
     * rounding of used and reserved amounts.
     */
    private ValueHolderInterface creditUtilization;
    /**
     * Left null by the constructor and created on the first set; getCounterpartyCreditLimitRule
     * returns null until then.
     */
    private ValueHolderInterface counterpartyCreditLimitRule;

    private String errorCode;

    /**
     * Not wrapped in a ValueHolder; getPosition creates it on demand and points its owner back at
     * this event.
     */
    private Position position;

    /**
     * Like counterpartyCreditLimitRule, the holder exists only after a workflow state has been set
     * or given as owner.
     */
    private ValueHolderInterface creditLimitWorkflowState;

    private ValueHolderInterface creditUtilizationCalculator;

    private String positionSnapshot;

    private String marketSnapshot;

    // Snapshots longer than this are truncated to fit the database column.
    private int snapshotMaxLimit = 4000;

    private String transactionId;

    private double originalPrincipalAmount;
    private double originalPriceAmount;

    private ValueHolderInterface instrument;

    /**
     * The zero character until setBuySell is called; no check is made on the side code.
     */
    private char buySell;

    private ValueHolderInterface tradingParty;

    private ValueHolderInterface tradingPartyOrganization;

    private ValueHolderInterface legalEntity;

    protected IdcDate settlementDate;

    protected IdcDate tradeDate;

    /**
     * Principal and price are stored unrounded, unlike usedAmount and reservedAmount.
     */
    protected double principal;

    protected ValueHolderInterface principalCurrency;

    protected double price;

    protected ValueHolderInterface priceCurrency;

    protected String tradeLegName;

    /**
     * Rate, spot rate and forward points default to zero and are kept independently, with no check
     * that they agree.
     */
    protected double tradeRate = 0.0;

    /** The spot rate of the trade. */
    protected double tradeSpotRate = 0.0;

    /** The forward points of the trade. */
    protected double tradeFwdPoints = 0.0;

    /**
     * Together with baseCurrency and variableCurrency, read by getFxRateBasis only when no
     * explicit rate basis is held.
     */
    private ValueHolderInterface fxRateConvention;

    /** The currency basis for rate quotation. */
    private ValueHolderInterface fxRateBasis;

    private ValueHolderInterface baseCurrency;

    private ValueHolderInterface variableCurrency;

    /** Memoized FXRateBasis. */
    private transient FXRateBasis tmpFXRateBasis;

    /**
     * Creates an empty holder for each lazily held reference so their getters can call getValue
     * directly; counterpartyCreditLimitRule and creditLimitWorkflowState stay null here and are
     * guarded in their own getters and setters.
     */
    public CreditUtilizationEventC() {
        creditUtilization = new ValueHolder();
        creditUtilizationCalculator = new ValueHolder();
        instrument = new ValueHolder();
        tradingParty = new ValueHolder();
        tradingPartyOrganization = new ValueHolder();
        legalEntity = new ValueHolder();
        principalCurrency = new ValueHolder();
        priceCurrency = new ValueHolder();
        tradeRate = 0.0;
        tradeSpotRate = 0.0;
        tradeFwdPoints = 0.0;
        fxRateConvention = new ValueHolder();
        fxRateBasis = new ValueHolder();
        baseCurrency = new ValueHolder();
        variableCurrency = new ValueHolder();

    }

    /**
     * Cascades the reset to the position only when one already exists, so it never forces a new
     * Position to be created.
     */
    @Override
    public void resetTransients() {
        super.resetTransients();
        if (position != null) {
            position.resetTransients();
        }
    }

    /**
     * Creates the position on the first call and re-asserts this event as its owner on every call,
     * so a position obtained here is always owned by this event.
     */
    public Position getPosition() {
        if (position == null) {
            position = newPosition();
        }

        position.setOwner(this);
        return this.position;
    }

    /**
     * Overridable hook for the position type; the default asks PositionsFactory for a new
     * instance.
     */
    protected Position newPosition() {
        return PositionsFactory.newPosition();
    }

    /**
     * The position must not be null, since setOwner is called on it straight away and would throw
     * a NullPointerException.
     */
    public void setPosition(Position position) {
        this.position = position;
        position.setOwner(this);
    }


    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(String code) {
        this.errorCode = code;
    }

    /**
     * Reports the CreditUtilization as owner even after setOwner was given a
     * CreditLimitWorkflowState, and returns null while no utilization is attached.
     */
    @Override
    public Entity getOwner() {
        return getCreditUtilization();
    }

    /**
     * Dispatches by type: a CreditUtilization only goes into its holder without reaching
     * super.setOwner, a CreditLimitWorkflowState goes to super.setOwner and into its own holder,
     * and any other entity, including null, is ignored.
     */
    @Override
    public void setOwner(Entity e) {
        if (e instanceof CreditUtilization) {
            creditUtilization.setValue(e);
        } else if (e instanceof CreditLimitWorkflowState) {
            super.setOwner(e);

            if (creditLimitWorkflowState == null) {
                creditLimitWorkflowState = new ValueHolder();
            }

            creditLimitWorkflowState.setValue(e);
        }
    }

    /**
     * @return Returns the creditLimitWorkflowState.
     */
    @Override
    public CreditLimitWorkflowState getCreditLimitWorkflowState() {
        // Guarded because the holder is only created by setOwner or setCreditLimitWorkflowState.
        return creditLimitWorkflowState != null ?
                (CreditLimitWorkflowState) creditLimitWorkflowState.getValue() : null;
    }

    /**
     * @param clws The creditLimitWorkflowState to set.
     */
    @Override
    public void setCreditLimitWorkflowState(CreditLimitWorkflowState clws) {
        if (creditLimitWorkflowState == null) {
            creditLimitWorkflowState = new ValueHolder();
        }
        creditLimitWorkflowState.setValue(clws);
    }

    /**
     * Rounds through the utilization's currency on each read; with no utilization or no currency
     * the raw stored value is returned.
     */
    @Override
    public double getUsedAmount() {

        if ((getCreditUtilization() != null) && (getCreditUtilization().getCurrency() != null)) {
            return getCreditUtilization().getCurrency().round(this.usedAmount);
        } else {
            return this.usedAmount;

        }

    }

    /**
     * Rounding here as well keeps the stored field equal to what getUsedAmount returns whenever a
     * currency is present.
     */
    @Override
    public void setUsedAmount(double amount) {

        if ((getCreditUtilization() != null) && (getCreditUtilization().getCurrency() != null)) {
            this.usedAmount = getCreditUtilization().getCurrency().round(amount);
        } else {
            this.usedAmount = amount;
        }
    }

    @Override
    public double getReservedAmount() {

        if ((getCreditUtilization() != null) && (getCreditUtilization().getCurrency() != null)) {
            return getCreditUtilization().getCurrency().round(this.reservedAmount);
        } else {
            return this.reservedAmount;

        }

    }

    @Override
    public void setReservedAmount(double amount) {
        if ((getCreditUtilization() != null) && (getCreditUtilization().getCurrency() != null)) {
            this.reservedAmount = getCreditUtilization().getCurrency().round(amount);
        } else {
            this.reservedAmount = amount;
        }
    }

    @Override
    public CreditUtilization getCreditUtilization() {
        // Null while no utilization is attached; the amount getters and setters check for that
        // before rounding.
        return (CreditUtilization) this.creditUtilization.getValue();
    }

    @Override
    public void setCreditUtilization(CreditUtilization util) {
        this.creditUtilization.setValue(util);
    }

    @Override
    public Character getLastAction() {
        return lastAction;
    }

    @Override
    public void setLastAction(Character action) {
        lastAction = action;
    }

    @Override
    public void setLastAction(char action) {
        lastAction = action;
    }

    /**
     * The business date and market data are not used; the result is the same rounded amount as
     * getUsedAmount.
     */
    @Override
    public double calculateUsedAmount(IdcDate businessDate, MarketDataSet mds) {
        return getUsedAmount();
    }

    @Override
    public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule() {
        return (counterpartyCreditLimitRule != null) ?
                (CounterpartyCreditLimitRule) counterpartyCreditLimitRule.getValue() : null;
    }

    @Override
    public void setCounterpartyCreditLimitRule(CounterpartyCreditLimitRule cptyRule) {
        if (counterpartyCreditLimitRule == null) {
            counterpartyCreditLimitRule = new ValueHolder();
        }
        counterpartyCreditLimitRule.setValue(cptyRule);
    }

    @Override
    public double getLimitAmount() {
        return limitAmount;
    }

    @Override
    public void setLimitAmount(double amount) {
        limitAmount = amount;
    }

    /**
     * @return Returns the totalUsedAmount.
     */
    @Override
    public double getTotalUsedAmount() {
        return totalUsedAmount;
    }

    /**
     * @param amount The totalUsedAmount to set.
     */
    @Override
    public void setTotalUsedAmount(double amount) {
        this.totalUsedAmount = amount;
    }

    /**
     * @return Returns the totalReservedAmount.
     */
    @Override
    public double getTotalReservedAmount() {
        return totalReservedAmount;
    }

    /**
     * @param amount The totalReservedAmount to set.
     */
    @Override
    public void setTotalReservedAmount(double amount) {
        this.totalReservedAmount = amount;
    }

    /**
     * Derived rather than stored: with limitAmount 1,000,000 and totalUsedAmount 250,000 this
     * returns 750,000, and it goes negative once total use passes the limit.
     */
    @Override
    public double getAvailableUsedAmount() {
        return getLimitAmount() - getTotalUsedAmount();
    }

    @Override
    public double getAvailableReserveAmount() {
        return availableReserveAmount;
    }

    @Override
    public void setAvailableReserveAmount(double amt) {
        availableReserveAmount = amt;
    }

    @Override
    public CreditUtilizationCalculator getCreditUtilizationCalculator() {
        return (CreditUtilizationCalculator) creditUtilizationCalculator.getValue();
    }

    @Override
    public void setCreditUtilizationCalculator(CreditUtilizationCalculator calc) {
        creditUtilizationCalculator.setValue(calc);
    }

    @Override
    public String getPositionSnapshot() {
        return positionSnapshot;
    }

    /**
     * Null is stored as is. A longer snapshot is logged in full and then cut to its first
     * snapshotMaxLimit characters, so a 4,500 character snapshot keeps characters 0 to 3,999.
     */
    @Override
    public void setPositionSnapshot(String snapshot) {

        if ((snapshot != null) && (snapshot.length() > snapshotMaxLimit)) {

            // The builder's initial capacity is only a sizing hint; the message still carries the
            // whole snapshot.
            log.error(new StringBuilder(snapshotMaxLimit)
                    .append("CreditUtilizationEventC.setPositionSnapshot.ERROR : Maximum database column size exceeded for position snapshot=")
                    .append(snapshot).append(",this=").append(this).toString());

            this.positionSnapshot = snapshot.substring(0, snapshotMaxLimit);

        } else {
            this.positionSnapshot = snapshot;
        }
    }

    @Override
    public String getMarketSnapshot() {
        return marketSnapshot;
    }

    /**
     * Uses the same null handling, logging and truncation as setPositionSnapshot.
     */
    @Override
    public void setMarketSnapshot(String snapshot) {

        if ((snapshot != null) && (snapshot.length() > snapshotMaxLimit)) {

            log.error(new StringBuilder(snapshotMaxLimit)
                    .append("CreditUtilizationEventC.setMarketSnapshot.ERROR : Maximum database column size exceeded for market snapshot=")
                    .append(snapshot).append(",this=").append(this).toString());

            this.marketSnapshot = snapshot.substring(0, snapshotMaxLimit);

        } else {

            this.marketSnapshot = snapshot;
        }
    }

    @Override
    public String getTransactionId() {

        // Fall back to the position's trade when no id was set explicitly.
        if (transactionId == null) {
            // getPosition creates a Position if none exists yet, so even this read can change the
            // event's state.
            Trade trade = getPosition().getTrade();
            if (trade != null) {
                // The found id is cached in the field, so later changes to the trade are not seen;
                // while the trade is null the lookup repeats on every call.
                transactionId = trade.getTransactionID();
            }
        }
        return transactionId;
    }

    @Override
    public void setTransactionId(String txId) {
        this.transactionId = txId;
    }

    @Override
    public double getOriginalPrincipalAmount() {
        return originalPrincipalAmount;
    }

    @Override
    public void setOriginalPrincipalAmount(double amt) {
        this.originalPrincipalAmount = amt;
    }

    @Override
    public double getOriginalPriceAmount() {
        return originalPriceAmount;
    }

    @Override
    public void setOriginalPriceAmount(double amt) {
        this.originalPriceAmount = amt;
    }

    @Override
    public IdcDate getTradeDate() {

        return tradeDate;
    }

    @Override
    public void setTradeDate(IdcDate date) {
        this.tradeDate = date;

    }

    @Override
    public IdcDate getSettlementDate() {
        return this.settlementDate;
    }

    @Override
    public void setSettlementDate(IdcDate date) {
        this.settlementDate = date;
    }

    @Override
    public Instrument getInstrument() {
        return (Instrument) instrument.getValue();
    }

    @Override
    public void setInstrument(Instrument instrument) {
        this.instrument.setValue(instrument);
    }

    @Override
    public TradingParty getTradingParty() {
        return (TradingParty) tradingParty.getValue();
    }

    @Override
    public void setTradingParty(TradingParty tradingParty) {
        this.tradingParty.setValue(tradingParty);
    }

    @Override
    public Organization getTradingPartyOrganization() {
        return (Organization) tradingPartyOrganization.getValue();
    }

    @Override
    public void setTradingPartyOrganization(Organization tradingPartyOrg) {
        this.tradingPartyOrganization.setValue(tradingPartyOrg);
    }

    @Override
    public LegalEntity getLegalEntity() {
        return (LegalEntity) this.legalEntity.getValue();
    }

    @Override
    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity.setValue(legalEntity);
    }

    @Override
    public char getBuySell() {
        return this.buySell;
    }

    @Override
    public void setBuySell(char c) {
        this.buySell = c;
    }

    /**
     * Returns the principal currency.
     */
    @Override
    public Currency getPrincipalCurrency() {
        return (Currency) this.principalCurrency.getValue();
    }

    /**
     * Sets the principal amount.
     */
    @Override
    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    /**
     * Sets the principal currency.
     */
    @Override
    public void setPrincipalCurrency(Currency ccy) {
        this.principalCurrency.setValue(ccy);
    }

    /**
     * Returns the price currency.
     */
    @Override
    public Currency getPriceCurrency() {
        return (Currency) this.priceCurrency.getValue();
    }


    @Override
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Sets the price currency.
     */
    @Override
    public void setPriceCurrency(Currency ccy) {
        this.priceCurrency.setValue(ccy);
    }

    @Override
    public double getPrincipal() {
        return this.principal;
    }

    @Override
    public double getPrice() {
        return this.price;
    }

    @Override
    public String getTradeLegName() {

        return tradeLegName;
    }

    @Override
    public void setTradeLegName(String trdLegName) {
        tradeLegName = trdLegName;
    }

    /**
     * Gets the rate of the trade.
     */
    @Override
    public double getTradeRate() {
        return this.tradeRate;
    }

    /**
     * Sets the rate.
     *
     * @param tradeRate the rate to set
     */
    @Override
    public void setTradeRate(double tradeRate) {
        this.tradeRate = tradeRate;
    }

    /**
     * Gets the tradeSpotRate of the trade.
     *
     * @return the tradeSpotRate
     */
    @Override
    public double getTradeSpotRate() {
        return this.tradeSpotRate;
    }

    /**
     * Sets the tradeSpotRate of the trade.
     *
     * @param tradeSpotRate the tradeSpotRate to set
     */
    @Override
    public void setTradeSpotRate(double tradeSpotRate) {
        this.tradeSpotRate = tradeSpotRate;
    }

    /**
     * Gets the trade forward points.
     *
     * @return the tradeFwdPoints
     */
    @Override
    public double getTradeFwdPoints() {
        return this.tradeFwdPoints;
    }

    /**
     * Sets the trade forward points.
     *
     * @param tradeFwdPoints the tradeFwdPoints to set
     */
    @Override
    public void setTradeFwdPoints(double tradeFwdPoints) {
        this.tradeFwdPoints = tradeFwdPoints;
    }

    @Override
    public FXRateConvention getFxRateConvention() {
        return (FXRateConvention) fxRateConvention.getValue();
    }

    @Override
    public void setFxRateConvention(FXRateConvention fxRateConvention) {
        this.fxRateConvention.setValue(fxRateConvention);
    }

    /**
     * Resolves the basis once and memoizes it in tmpFXRateBasis: an explicitly held basis wins,
     * otherwise the FX rate convention derives one from the base and variable currencies. With
     * neither available the result is null and resolution is tried again next call. Once cached,
     * later changes to the convention or currencies have no effect until setFxRateBasis replaces
     * the cached value.
     */
    @Override
    public FXRateBasis getFxRateBasis() {
        FXRateBasis rb = tmpFXRateBasis;

        if (rb == null) {
            if ((fxRateBasis != null) && (fxRateBasis.getValue() != null)) {

                tmpFXRateBasis = (FXRateBasis) fxRateBasis.getValue();

            } else if ((getFxRateConvention() != null)) {

                tmpFXRateBasis =
                        getFxRateConvention().getFXRateBasis(getBaseCurrency(), getVariableCurrency());
            }
        }

        // rb is the value cached before this call; when it was null, whatever the branches above
        // stored is returned, which may still be null.
        return (rb != null) ? rb : tmpFXRateBasis;
    }

    /**
     * A null argument swaps in a fresh empty holder and also clears the memoized basis, so the
     * next getFxRateBasis falls back to the convention.
     */
    @Override
    public void setFxRateBasis(FXRateBasis fxRateBasis) {
        if (fxRateBasis == null) {
            this.fxRateBasis = new ValueHolder();

        }
        this.fxRateBasis.setValue(fxRateBasis);
        this.tmpFXRateBasis = fxRateBasis;
    }

    @Override
    public Currency getBaseCurrency() {
        return (Currency) baseCurrency.getValue();
    }

    @Override
    public void setBaseCurrency(Currency baseCurrency) {
        this.baseCurrency.setValue(baseCurrency);
    }

    @Override
    public Currency getVariableCurrency() {
        return (Currency) variableCurrency.getValue();
    }

    @Override
    public void setVariableCurrency(Currency variableCurrency) {
        this.variableCurrency.setValue(variableCurrency);
    }


}
