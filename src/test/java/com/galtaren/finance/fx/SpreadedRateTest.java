package com.galtaren.finance.fx;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The spreads that a spreaded cover rate hands to the trade download.
 */
public class SpreadedRateTest {

    @Test
    public void aRateWithoutSpreadsHasNoSpreadsForDownload() {
        assertTrue(new SpreadedRateC().getSpreadsForDownload().isEmpty());
    }
}
