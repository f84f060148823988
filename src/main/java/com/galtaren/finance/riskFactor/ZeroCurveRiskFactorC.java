package com.galtaren.finance.riskFactor;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.scenarioEngine.CurveRiskFactorParameter;
import com.galtaren.finance.zeroCurve.ZeroCurve;
import com.galtaren.finance.zeroCurve.ZeroCurveFactory;
import com.galtaren.finance.zeroCurve.ZeroCurveMarketDataElementMask;
import com.galtaren.time.DatePeriod;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The ZeroCurveRiskFactor is a {@link MarketDataRiskFactor} for one point on a zero curve: the curve is found by its
 * {@link Currency} and {@link InterestRateIndexClassification}, and the point by its term off the curve's effective date.
 * Subclasses say which value of the curve at that point the risk factor holds.
 */
public abstract class ZeroCurveRiskFactorC extends MarketDataRiskFactorC implements ZeroCurveRiskFactor, CurveRiskFactorParameter {
	/**
	 * Both are held in ValueHolders for lazy loading and start empty, so the getters return null until set.
	 */
	private ValueHolderInterface currency = new ValueHolder();
	private ValueHolderInterface interestRateIndexClassification = new ValueHolder();
	private DatePeriod term;
public ZeroCurveRiskFactorC() {
    super();
}
/**
 * Returns the {@link Currency} of the zero curve that this risk factor is a point on.
 */
public Currency getCurrency() {
    return (Currency) currency.getValue();
}
/**
 * Builds the mask that selects the zero curves of this risk factor's currency and rate type, and of its market data
 * element classification when one is set. The mask is cached until one of these attributes changes.
 */
public MarketDataElementMask getMarketDataElementMask() {
    if (mdeMask == null) {
        ZeroCurveMarketDataElementMask aMask = ZeroCurveFactory.newZeroCurveMarketDataElementMask();
        // Restricts matches to ZeroCurve elements, the type ZeroRateRiskFactorC casts the matched
        // object to.
        aMask.setMarketDataElementInterface(ZeroCurve.class);
        MarketDataElementClassification clsf = getMarketDataElementClassification();
        if (clsf != null)
            aMask.setMarketDataElementClassification(clsf);
        // Currency and rate type are read as they are now, even if still null; the cached mask
        // keeps those values until a setter clears it.
        aMask.setInstrument(getCurrency());
        aMask.setInterestRateIndexClassification(getRateType());
        setMarketDataElementMask(aMask);
    }
    return mdeMask;
}
/**
 * Returns the {@link InterestRateIndexClassification} of the zero curve that this risk factor is a point on.
 */
public InterestRateIndexClassification getRateType() {
    return (InterestRateIndexClassification) interestRateIndexClassification.getValue();
}
public DatePeriod getTerm() {
    return term;
}
public void setCurrency(Currency newValue) {
    currency.setValue(newValue);
    // Clears the cached mask so the next getMarketDataElementMask call selects curves of the new
    // currency.
    setMarketDataElementMask(null);
}
public void setInterestRateIndexClassification(InterestRateIndexClassification newValue) {
    interestRateIndexClassification.setValue(newValue);
    // Clears the cached mask so the next getMarketDataElementMask call selects curves of the new
    // rate type.
    setMarketDataElementMask(null);
}
public void setTerm(DatePeriod newValue) {
    // The term is not part of the mask, so the cached mask is kept; the term is only read when a
    // value is taken off a curve.
    this.term = newValue;
}
}
