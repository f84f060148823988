/*
 * Persistent point holding a quoted price or yield together with its zero curve and curve element,
 * each kept in an EclipseLink ValueHolder. The maturity date and tenor name are derived on each
 * call from the element and the curve's effective date, so both holders must contain values first.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.persistence.EntityC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ZeroCurvePriceYieldPointC extends EntityC implements ZeroCurvePriceYieldPoint {
    protected ValueHolderInterface zeroCurveHolder;
    protected ValueHolderInterface zeroCurveElementHolder;
    protected double priceYield;

    /**
     * Installs empty holders so the getters and setters never meet a null holder, although the
     * values inside stay null until they are set.
     */
    public ZeroCurvePriceYieldPointC() {
        setZeroCurveElementHolder(new ValueHolder());
        setZeroCurveHolder(new ValueHolder());
    }

    @Override
    public IdcDate getMaturityDate() {
        IdcDate quoteDate = getZeroCurveElement().getQuoteDate(getZeroCurve().getEffectiveDate());
        return getZeroCurveElement().getMaturityDate(quoteDate);
    }

    @Override
    public double getPriceYield() {
        return this.priceYield;
    }

    @Override
    public String getTenorName() {
        DatePeriod p = getZeroCurveElement().getTenorPeriod();
        if (p.getDays() == 1 && p.getMonthsAmount() == 0) {
            return "O/N";
        }
        return p.toString().toUpperCase();
    }

    @Override
    public double getYield() {
        return 0.01d * getPriceYield();
    }

    @Override
    public ZeroCurve getZeroCurve() {
        return (ZeroCurve) getZeroCurveHolder().getValue();
    }

    @Override
    public ZeroCurveElement getZeroCurveElement() {
        return (ZeroCurveElement) getZeroCurveElementHolder().getValue();
    }

    public ValueHolderInterface getZeroCurveElementHolder() {
        return this.zeroCurveElementHolder;
    }

    public ValueHolderInterface getZeroCurveHolder() {
        return this.zeroCurveHolder;
    }

    @Override
    public void setPriceYield(double aPriceYield) {
        this.priceYield = aPriceYield;
    }

    @Override
    public void setZeroCurve(ZeroCurve aZeroCurve) {
        getZeroCurveHolder().setValue(aZeroCurve);
    }

    @Override
    public void setZeroCurveElement(ZeroCurveElement aZeroCurveElement) {
        getZeroCurveElementHolder().setValue(aZeroCurveElement);
    }

    public void setZeroCurveElementHolder(ValueHolderInterface valueHolder) {
        this.zeroCurveElementHolder = valueHolder;
    }

    public void setZeroCurveHolder(ValueHolderInterface valueHolder) {
        this.zeroCurveHolder = valueHolder;
    }
}
