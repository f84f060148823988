package com.galtaren.finance.trade.calculator.test;

import com.galtaren.finance.trade.calculator.download.configuration.MessageDownloadFactory;
import com.galtaren.finance.trade.calculator.download.configuration.MessageDownloadMBeanC;
import com.galtaren.test.MBeanTestCaseC;

/**
 * Test case for {@link com.galtaren.finance.trade.calculator.download.configuration.MessageDownloadMBeanC}.
 * 
 */
public class MessageDownloadMBeanTestC extends MBeanTestCaseC
{
    // Instance data
    MessageDownloadMBeanC msgDownloadMBean = (MessageDownloadMBeanC) MessageDownloadFactory.getMessageDownloadMBean();

    /**
     * MBean Test Case
     * 
     * @param name The name of this test case.
     */
    public MessageDownloadMBeanTestC(String name)
    {
        super(name);
    }

    /**
     * Confirms property handling and values.
     * 
     */
    public void testProperties()
    {
        // The test checks that the offlineDealCapture attribute is bound to the key shared with
        // MessageDownloadMBean.OFFLINE_DEAL_CAPTURE_KEY. A rename on either side breaks it. The
        // numeric and boolean arguments are passed through to MBeanTestCaseC.
        testProperty(msgDownloadMBean, "offlineDealCapture", "trade.download.tof.message.offlineDealCapture", 4, false, true);
    }
}
