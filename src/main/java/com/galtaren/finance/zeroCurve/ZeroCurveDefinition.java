/*
 * Describes how a zero curve is built: the elements it is built from, the builder and instrument
 * selector that turn them into points, the discount factor interpolator, and the rate units used
 * for reported rates and for interpolation.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.marketData.MarketDataElementCurveDefinition;

import java.util.List;
import java.util.ListIterator;

public interface ZeroCurveDefinition
    extends MarketDataElementCurveDefinition {
    /**
     * Returns the price yield points that the definition's elements produce for the given curve.
     */
    public List createPriceYieldPoints(ZeroCurve aZeroCurve);

    public ZeroCurveBuilderInstrumentSelector getBuilderInstrumentSelector();

    public ZeroCurveDiscountFactorInterpolator getDiscountFactorInterpolator();

    public InterestRateUnits getInterestRateUnits();

    public InterestRateUnits getInterpolationInterestRateUnits();

    public ZeroCurveBuilder getZeroCurveBuilder();

    public ListIterator getZeroCurveElements();

    public void setBuilderInstrumentSelector(
            ZeroCurveBuilderInstrumentSelector newBuilderInstrumentSelector);

    public void setDiscountFactorInterpolator(
            ZeroCurveDiscountFactorInterpolator aDiscountFactorInterpolator);

    public void setInterestRateUnits(InterestRateUnits newInterestRateUnits);

    public void
            setInterpolationInterestRateUnits(InterestRateUnits
                    anInterestRateUnits);

    public void setZeroCurveBuilder(ZeroCurveBuilder newZeroCurveBuilder);

    /**
     * Takes the elements as a ListIterator, which the implementation reads to the end.
     */
    public void setZeroCurveElements(ListIterator newZeroCurveElements);
}
