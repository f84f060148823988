package com.galtaren.finance.zeroCurve;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.dayCount.DayCountFactory;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The discount factors that the bootstrap gives a swap's cash flows beyond the curve built so far.
 */
public class BootstrapZeroCurveBuilderTest {

    private static IdcDate date(int month, int day, int year) {
        return DateTimeFactory.newDate(month, day, year);
    }

    private static final InterestRateUnits UNITS = InterestRateFactory.newInterestRateUnits(DayCountFactory.newActual365DayCount(),
            InterestRateFactory.newSimpleCompoundingCalculator(), 1);

    /** A curve from 1 January 2025 to 1 July 2025, still being built, with a swap at 5% settling at its start. */
    private static ZeroCurve curveWithSwap(List covered, List uncovered) {
        ZeroCurveDefinition definition = ZeroCurveFactory.newZeroCurveDefinition();
        definition.setInterestRateUnits(UNITS);
        definition.setInterpolationInterestRateUnits(UNITS);
        definition.setDiscountFactorInterpolator(ZeroCurveFactory.newFlatForwardDiscountFactorInterpolator());
        ZeroCurve curve = ZeroCurveFactory.newZeroCurve(definition);
        curve.setEffectiveDate(date(1, 1, 2025));
        curve.beginAddingDiscountPoints();
        curve.addDiscountPoint(date(1, 1, 2025), 1.0);
        curve.addDiscountPoint(date(7, 1, 2025), 0.98);
        new BootstrapZeroCurveBuilderC().discountUsingInterpolatedYield(UNITS, 0.05, BootstrapZeroCurveBuilderC.PAR_PARTYIELD,
                date(1, 1, 2025), covered, uncovered, curve);
        curve.endAddingDiscountPoints();
        return curve;
    }

    @Test
    public void anInterpolatedYieldSwapWithEveryFlowBeyondTheCurveIsAtPar() {
        // a two year swap that pays once a year, after the curve's end
        ZeroCurve curve = curveWithSwap(new ArrayList(), Arrays.asList(date(1, 1, 2026), date(1, 1, 2027)));
        double first = curve.getDiscountFactor(date(1, 1, 2026)), second = curve.getDiscountFactor(date(1, 1, 2027));
        assertEquals(1.0, 0.05 * (first + second) + second, 1e-12);
    }

    @Test
    public void anInterpolatedYieldSwapThatTheCurveCoversAddsNoPoint() {
        // a six month swap whose only flow is the curve's end
        ZeroCurve curve = curveWithSwap(Arrays.asList(date(7, 1, 2025)), new ArrayList());
        assertEquals(2, curve.getDiscountPoints().size());
    }
}
