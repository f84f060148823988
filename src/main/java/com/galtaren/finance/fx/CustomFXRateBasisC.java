/*
 * Lets a client choose its own base and variable currencies while every rate property, calendar
 * and settlement rule comes from a parent basis. Precision and pips getters compare the two
 * currency pairs through isInverted and hand back the parent's direct or inverse value. The
 * currency factors are matched currency by currency, and the remaining getters pass the call
 * straight through to the parent. Setters for delegated properties have empty bodies, so values
 * must be changed on the parent. The parent must be set before any delegating getter is called, as
 * getParent returns the holder's value as is.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.instrument.InstrumentClassification;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.RuleSet;
import com.galtaren.time.IdcDate;

import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CustomFXRateBasisC extends AbstractFXRateBasisC
    implements CustomFXRateBasis {

    /**
     * Persisted reference to the basis that supplies all non-currency properties.
     */
    private ValueHolderInterface parent;

    public CustomFXRateBasisC() {
        this.parent = new ValueHolder();
    }

    public FXRateBasis getParent() {
        return (FXRateBasis) this.parent.getValue();
    }

    public void setParent(FXRateBasis anFXRateBasis) {
        this.parent.setValue(anFXRateBasis);
    }

    /**
     * True when this basis quotes the parent's currency pair the other way round.
     */
    protected boolean isInverted() {
        // Parent EUR/USD with this basis USD/EUR gives true; the same pair, or a pair sharing only
        // one currency, gives false. The comparison uses isSameAs rather than reference equality.
        return this.getBaseCurrency()
            .isSameAs(this.getParent().getVariableCurrency())
            && this.getVariableCurrency().isSameAs(this.getParent().getBaseCurrency());
    }

    public double getBaseCurrencyFactor() {
        // Picks the factor by currency, not by inversion: with parent EUR/USD and this basis
        // USD/EUR, the base USD is not the parent's base, so the parent's variable-currency factor
        // is returned.
        return this.getBaseCurrency().isSameAs(this.getParent().getBaseCurrency())
            ? this.getParent().getBaseCurrencyFactor() : this.getParent().getVariableCurrencyFactor();
    }

    public double getPipsFactor() {
        // Inverted bases take the parent's inverse value and others take its direct value; with
        // parent EUR/USD, a USD/EUR basis returns the parent's inverse pips factor. The precision
        // getters below follow the same rule.
        return isInverted() ? this.getParent().getInversePipsFactor()
            : this.getParent().getPipsFactor();
    }

    public int getSpotPrecision() {
        return isInverted() ? this.getParent().getInverseSpotPrecision()
            : this.getParent().getSpotPrecision();
    }

    public int getForwardPointsPrecision() {
        return isInverted() ? this.getParent().getInverseForwardPointsPrecision()
            : this.getParent().getForwardPointsPrecision();
    }

    public int getForwardRatePrecision() {
        return isInverted() ? this.getParent().getInverseForwardRatePrecision()
            : this.getParent().getForwardRatePrecision();
    }    
    
    public int getInverseForwardRatePrecision() {
        // Mirror of the direct getter: a non-inverted basis returns the parent's inverse value and
        // an inverted one the parent's direct value, so for USD/EUR over EUR/USD this returns the
        // parent's forward rate precision.
        return !isInverted() ? this.getParent().getInverseForwardRatePrecision()
            : this.getParent().getForwardRatePrecision();
    }   
    
    public int getSpotPointsPrecision() {
        return isInverted() ? this.getParent().getInverseSpotPointsPrecision()
            : this.getParent().getSpotPointsPrecision();
    }

    public int getInverseSpotPrecision() {
        return !isInverted() ? this.getParent().getInverseSpotPrecision()
            : this.getParent().getSpotPrecision();
    }

    public int getInverseForwardPointsPrecision() {
        return !isInverted() ? this.getParent().getInverseForwardPointsPrecision()
            : this.getParent().getForwardPointsPrecision();
    }

    public int getInverseSpotPointsPrecision() {
        return !isInverted() ? this.getParent().getInverseSpotPointsPrecision()
            : this.getParent().getSpotPointsPrecision();
    }

    public double getVariableCurrencyFactor() {
        // Same matching as getBaseCurrencyFactor: the parent's variable factor when the variable
        // currencies agree, otherwise the parent's base factor.
        return this.getVariableCurrency().isSameAs(this.getParent().getVariableCurrency())
            ? this.getParent().getVariableCurrencyFactor() : this.getParent().getBaseCurrencyFactor();
    }

    public boolean isAllowInverse() {
        // Properties that do not depend on quote direction pass straight to the parent unchanged.
        return this.getParent().isAllowInverse();
    }

    public Currency getCrossCurrency() {
        return this.getParent().getCrossCurrency();
    }

    public double getInversePipsFactor() {
        return !isInverted() ? this.getParent().getInversePipsFactor() : this.getParent().getPipsFactor();
    }

    public int getRoundingType() {
        return this.getParent().getRoundingType();
    }

    public FXBusinessCalendar getFXBusinessCalendar() {
        return this.getParent().getFXBusinessCalendar();
    }

    public RuleSet getSettlementDateRuleSet() {
        return this.getParent().getSettlementDateRuleSet();
    }

    public FXSettlementDateRule getSettlementDateRule(String aTenor) {
        return this.getParent().getSettlementDateRule(aTenor);
    }

    public FXSettlementDateRule getSettlementDateRule(Tenor tenor) {
        return this.getParent().getSettlementDateRule(tenor);
    }

    public RuleSet getFXSettlementDateRuleSet() {
        return this.getParent().getFXSettlementDateRuleSet();
    }

    public FXSettlementDateRule getFXSettlementDateRule(String aTenor) {
        return this.getParent().getFXSettlementDateRule(aTenor);
    }

    public FXSettlementDateRule getFXSettlementDateRule(Tenor tenor) {
        return this.getParent().getFXSettlementDateRule(tenor);
    }

    public IdcDate getSpotDate(IdcDate tradeDate) {
        return this.getParent().getSpotDate(tradeDate);
    }

    public IdcDate getSpotDate(IdcDate currentDate, boolean strictOnTime) {
        return this.getParent().getSpotDate(currentDate, strictOnTime);
    }

    public IdcDate getValueDate(IdcDate tradeDate, Tenor tenor) {
        return this.getParent().getValueDate(tradeDate, tenor);
    }

    public IdcDate getValueDate(IdcDate currentDate, Tenor tenor, boolean strictOnTime) {
        return this.getParent().getValueDate(currentDate, tenor, strictOnTime);
    }

    public boolean isBusinessDate(IdcDate aDate) {
        return this.getParent().isBusinessDate(aDate);
    }

    public boolean isFixingBusinessDate(IdcDate aDate) {
        return this.getParent().isFixingBusinessDate(aDate);
    }

    public List getBusinessCalendars() {
        return this.getParent().getBusinessCalendars();
    }

    public List getFixingBusinessCalendars() {
        return this.getParent().getFixingBusinessCalendars();
    }

    public HolidayCalendar getHolidayCalendar() {
        return this.getParent().getHolidayCalendar();
    }

    public HolidayCalendar getFixingHolidayCalendar() {
        return this.getParent().getFixingHolidayCalendar();
    }

    /**
     * Delegated values cannot be stored here; this and the following setters ignore their
     * argument, so changes belong on the parent.
     */
    public void setBaseCurrencyFactor(double aFactor) {
    }

    public void setPipsFactor(double aFactor) {
    }

    public void setSpotPrecision(int aPrecision) {

    }

    public void setForwardPointsPrecision(int aPrecision) {

    }

    public void setSpotPointsPrecision(int aPrecision) {

    }

    public void setInverseSpotPrecision(int aPrecision) {

    }

    public void setInverseForwardPointsPrecision(int aPrecision) {

    }

    public void setInverseSpotPointsPrecision(int anOffset) {

    }

    public void setVariableCurrencyFactor(double aFactor) {

    }

    public void setFXSettlementDateRuleSet(RuleSet ruleSet) {

    }

    public void setAllowInverse(boolean newAllowInverse) {

    }

    public void setCrossCurrency(Currency aCrossCurrency) {

    }

    public void setInversePipsFactor(double aFactor) {

    }

    public void setRoundingType(int type) {

    }

    public void setFXBusinessCalendar(FXBusinessCalendar calendar) {

    }

    public void setSettlementDateRuleSet(RuleSet ruleSet) {

    }

    public void resetTradeDateCache() {

    }

    /**
     * Returns the given date unchanged instead of asking the parent.
     */
    public IdcDate getNZDTradeDate(IdcDate today) {
        return today;
    }

	/**
	 * Both log10 pip factors are fixed at zero here rather than read from the parent.
	 */
	public int getLog10PipFactor() {
		return 0;
	}

	public int getLog10InversePipFactor() {
		return 0;
	}
	
	public void setNDF(boolean NDF) {
	}	
	/**
	 * Always returns false.
	 */
	public boolean isNDF() {
		return false;
	}
	
	/**
	 * Unlike the tenor overloads below, this one returns null without consulting the parent.
	 */
	public IdcDate getFixingDate(IdcDate valueDate) {
		return null;
	}

    public IdcDate getFixingDate(IdcDate tradeDate, Tenor tenor) {
        return this.getParent().getFixingDate(tradeDate, tenor);
    }

    public IdcDate getFixingDate(IdcDate currentDate, Tenor tenor, boolean strictOnTime) {
        return this.getParent().getFixingDate(currentDate, tenor, strictOnTime);
    }
    
    public FXBusinessCalendar getFixingBusinessCalendar() {
    	// Resolves to the parent's FX business calendar, the same one getFXBusinessCalendar
    	// returns.
    	return this.getFXBusinessCalendar();
    }
    public void setFixingBusinessCalendar(FXBusinessCalendar fixingBusinessCalendar) {
    	
    }
    
    public InstrumentClassification getType() {
    	// Taken from the base currency's classification; it is null while no base currency is set,
    	// and setType stores nothing.
    	return (getBaseCurrency() != null) ? getBaseCurrency().getInstrumentClassification() : null;
    }
    
    public void setType(InstrumentClassification type) {
    	
    }
}
