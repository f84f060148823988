package com.galtaren.finance.businessCenter.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;

import org.junit.Test;

/**
 * The end-of-day service startup task, through the service of its factory: the roll-time business
 * center is read from the database, which refuses the session without the licence key, so the roll
 * time stays unscheduled, the failure is logged and the start goes on.
 */
public class EndOfDayServiceStartupTest {

    @Test
    public void startupGoesOnWhenTheRollTimeCannotBeRead() {
        assertEquals("Scheduled rolltime event", new EndOfDayServiceStartupC().startup("SystemStartup", null));
        assertNull(EndOfDayServiceFactory.getEndOfDayService().getRollTimeBusinessCenter());
    }
}
