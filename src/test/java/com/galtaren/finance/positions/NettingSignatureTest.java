package com.galtaren.finance.positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A netting signature read back from the text form that getSignature writes.
 */
public class NettingSignatureTest {

    /** Null dates are written as blanks; the fields after them are read back all the same. */
    @Test
    public void signatureWithoutDatesIsReadBackWhole() {
        // Null dates are written as blank fields, and the text must keep their places for the
        // fields that follow.
        NettingSignature written = new NettingSignature("FXSpot", "EUR", "USD", null, null, true, null, "SPOT", null);
        // The order id is set after construction and is one of the last fields read, so it shows
        // that the fields after the blanks are read back in their places.
        written.setOrderId("ORD1");

        NettingSignature read = new NettingSignature(written.getSignature());

        assertNull(read.getTradeDate());
        assertTrue(read.isBuy());
        assertEquals("SPOT", read.getTenor());
        assertEquals("ORD1", read.getOrderId());
    }
}
