package com.galtaren.broker.aggregate;

import static org.junit.Assert.assertArrayEquals;

import com.galtaren.broker.model.SpreadBias;
import com.galtaren.finance.fx.FXRateBasisC;

import org.junit.Test;

/**
 * A price narrower than the minimum spread is widened to it around the mid, rounded to the spot
 * precision toward the bias side; a wide enough price is left as it is.
 */
public class PriceSpreaderTest {

    private final PriceSpreaderC spreader = new PriceSpreaderC();

    private static FXRateBasisC eurUsd() {
        FXRateBasisC basis = new FXRateBasisC();
        // Pips factor 10000 makes one pip 0.0001; spot precision 5 rounds to five decimals.
        basis.setPipsFactor(10000);
        basis.setSpotPrecision(5);
        return basis;
    }

    @Test
    public void narrowPriceIsWidenedAndRoundedTowardBias() {
        // 1 pip wide, 2.5 pips minimum: 1.099925 / 1.100175 before rounding.
        assertArrayEquals(new double[] { 1.09993, 1.10018 },
                spreader.spread(eurUsd(), 1.10000, 1.10010, 2.5, SpreadBias.Bid), 1e-12);
        // Under Offer bias both sides round down instead: 1.099925 to 1.09992 and 1.100175 to
        // 1.10017.
        assertArrayEquals(new double[] { 1.09992, 1.10017 },
                spreader.spread(eurUsd(), 1.10000, 1.10010, 2.5, SpreadBias.Offer), 1e-12);
    }

    @Test
    public void widePriceIsKeptAndMidOutsidePriceKeepsTheRawSide() {
        // The first price is 5 pips wide against a 3 pip minimum and comes back unchanged. In the
        // second, 3 pips around the given mid 1.10030 give 1.10015 / 1.10045.
        assertArrayEquals(new double[] { 1.10000, 1.10050 },
                spreader.spread(eurUsd(), 1.10000, 1.10050, 3, SpreadBias.Bid), 1e-12);
        // A mid above the offer would lift the bid over the raw bid; the raw bid is kept.
        assertArrayEquals(new double[] { 1.10000, 1.10045 },
                spreader.spread(eurUsd(), 1.10000, 1.10010, 1.10030, 3, SpreadBias.Bid), 1e-12);
    }
}
