package com.galtaren.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringUtilTest {

    @Test
    public void amountShortCuts() {
        assertEquals(1000000.0, StringUtilC.parseShortCut("1M"), 0.0);
        // "k" multiplies by 1000: 1.34 × 1000 = 1340.
        assertEquals(1340.0, StringUtilC.parseShortCut("1.34k"), 0.0);
        assertEquals(10000.0, StringUtilC.parseShortCut("10000"), 0.0);
        // An unknown suffix yields 0, not an exception.
        assertEquals(0.0, StringUtilC.parseShortCut("5mt"), 0.0);
    }
}
