/*
 * Test that checks the end-of-day scheduler flag on the MBean from the service factory against its
 * configuration property.
 */
package com.galtaren.finance.businessCenter.test;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.businessCenter.configuration.EndOfDayServiceMBean;
import com.galtaren.finance.businessCenter.configuration.EndOfDayServiceMBeanC;
import com.galtaren.test.MBeanTestCaseC;

/**
 * Test the configable prarmeters of EOD server
 */
public class EndOfDayServerMBeanTestC extends MBeanTestCaseC {
    EndOfDayServiceMBeanC endOfDayServiceMBean;

    public EndOfDayServerMBeanTestC(String aName) {
        super(aName);
        // The cast requires the factory to return the EndOfDayServiceMBeanC implementation; any
        // other type fails construction with a ClassCastException.
        endOfDayServiceMBean = (EndOfDayServiceMBeanC) EndOfDayServiceFactory.getEndOfDayServiceMBean();
    }

    public void testProperties() {
        testProperty(endOfDayServiceMBean, "endOfDayServiceSchedulerEnabled",
                EndOfDayServiceMBean.ENDOFDAY_SCHEDULER_ENABLED, 0);
    }
}
