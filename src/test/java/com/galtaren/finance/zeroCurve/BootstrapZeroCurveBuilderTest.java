package com.galtaren.finance.zeroCurve;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.dayCount.DayCountFactory;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The discount factors that the bootstrap gives a swap's cash flows beyond the curve built so far.
 */
public class BootstrapZeroCurveBuilderTest {

    private static IdcDate date(int month, int day, int year) {
        return DateTimeFactory.newDate(month, day, year);
    }

    @Test
    public void anInterpolatedYieldSwapWithEveryFlowBeyondTheCurveIsAtPar() {
        InterestRateUnits units = InterestRateFactory.newInterestRateUnits(DayCountFactory.newActual365DayCount(),
                InterestRateFactory.newSimpleCompoundingCalculator(), 1);
        ZeroCurveDefinition definition = ZeroCurveFactory.newZeroCurveDefinition();
        definition.setInterestRateUnits(units);
        definition.setInterpolationInterestRateUnits(units);
        definition.setDiscountFactorInterpolator(ZeroCurveFactory.newFlatForwardDiscountFactorInterpolator());
        ZeroCurve curve = ZeroCurveFactory.newZeroCurve(definition);
        curve.setEffectiveDate(date(1, 1, 2025));
        curve.beginAddingDiscountPoints();
        curve.addDiscountPoint(date(1, 1, 2025), 1.0);
        curve.addDiscountPoint(date(7, 1, 2025), 0.98);
        // a two year swap at 5% settling on 1 January 2025 pays once a year, after the curve's end
        new BootstrapZeroCurveBuilderC().discountUsingInterpolatedYield(units, 0.05, BootstrapZeroCurveBuilderC.PAR_PARTYIELD,
                date(1, 1, 2025), new ArrayList(), Arrays.asList(date(1, 1, 2026), date(1, 1, 2027)), curve);
        curve.endAddingDiscountPoints();
        double first = curve.getDiscountFactor(date(1, 1, 2026)), second = curve.getDiscountFactor(date(1, 1, 2027));
        assertEquals(1.0, 0.05 * (first + second) + second, 1e-12);
    }
}
