package com.galtaren.finance.volatility;

import static org.junit.Assert.assertEquals;

import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VolatilityCorrectionPointCollectionTest {

    @Test
    public void pointsOfOneTenorAtTwoStrikeCorrectionsAreBothKept() throws Exception {
        DatePeriod oneMonth = DateTimeFactory.newDatePeriod("1M");
        VolatilityCorrectionPoint low = VolatilityFactory.newVolatilityCorrectionPoint(oneMonth, -0.05, 0.01, null);
        VolatilityCorrectionPoint high = VolatilityFactory.newVolatilityCorrectionPoint(oneMonth, 0.05, 0.02, null);

        List points = VolatilityFactory.newVolatilityCorrectionPointCollection(Arrays.asList(high, low)).getCorrectionPoints();

        assertEquals(Arrays.asList(low, high), points);
    }
}
