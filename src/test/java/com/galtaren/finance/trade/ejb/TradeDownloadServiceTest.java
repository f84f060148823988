package com.galtaren.finance.trade.ejb;

import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.junit.Test;

/**
 * The STP trade download: a download that can't be sent is reported as failed.
 */
public class TradeDownloadServiceTest {

    @Test
    public void aDownloadThatCannotBeSentIsReportedAsFailed() {
        assertFalse(TradeDownloadServiceC.getInstance().sendMessage("QUEUE.NO.SUCH.STP", "<trade/>", new HashMap<String, String>(), "FXI1", "FI1", null));
    }
}
