/*
 * Checks that the trade download service configuration exposes its STP retry settings and that its
 * error-code and reason-code patterns classify JMS failures as retryable or not. The constructor
 * fetches the configuration bean once. testProperties pairs each getter name with its property
 * key. testRetryCalls updates both pattern properties through WatchPropertyC and then asserts
 * outcomes through checkRetryCall, so each group of assertions depends on the patterns set just
 * before it.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeDownloadServiceConfiguration;
import com.galtaren.startup.WatchPropertyC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.test.MBeanTestCaseC;
import com.galtaren.util.Triplet;

public class TradeDownloadServiceConfigurationTestC extends MBeanTestCaseC
{
	private IdcMBeanC config;
    /**
     * constructor
     * @param  aName test method  name
     */
    public TradeDownloadServiceConfigurationTestC(String aName)
    {
        super(aName);
        // The bean is held as IdcMBeanC so it can be passed to testProperty; checkRetryCall casts
        // it to TradeDownloadServiceConfiguration, which throws ClassCastException if the factory
        // returns another type.
        config = (IdcMBeanC) TradeConfigurationFactory
        .getTradeDownloadServiceConfigurationMBean();
    }
    
	public void testProperties()
	{
		testProperty(config, "retryCountsOnFailure", 
				"Idc.STP.JMSMessage.Failure.RetryCount", 1);
		testProperty(config, "stpFailureRetryErrorCodePattern", 
				"Idc.STP.JMSMessage.Failure.Pattern.ErrorCode", 4);
		testProperty(config, "stpFailureRetryReasonCodePattern", 
				"Idc.STP.JMSMessage.Failure.Pattern.ReasonCode", 4);
	}
	
	/**
	 * Test the error classification. 
	 */
	public void testRetryCalls() {
		WatchPropertyC.update("Idc.STP.JMSMessage.Failure.Pattern.ErrorCode", "MQJMS2007", 0);
		WatchPropertyC.update("Idc.STP.JMSMessage.Failure.Pattern.ReasonCode", "2009", 0);
		// With error pattern MQJMS2007 and reason pattern 2009, only the pair ("MQJMS2007", 2009)
		// matches. A null error code never matches because the null check short-circuits before
		// matches is called.
		checkRetryCall("MQJMS2007", 2009, true);
		checkRetryCall("MQJMS2008", 2009, false);
		checkRetryCall("MQJMS2007", 2010, false);
		checkRetryCall(null, 2010, false);
		checkRetryCall(null, 2009, false);
		
		// The "|" is regex alternation, so both MQJMS2007 and MQJMS2008 match. String.matches
		// requires the whole string to match, so MQJMS2010 fails.
		WatchPropertyC.update("Idc.STP.JMSMessage.Failure.Pattern.ErrorCode", "MQJMS2007|MQJMS2008", 0);
		WatchPropertyC.update("Idc.STP.JMSMessage.Failure.Pattern.ReasonCode", "2009", 0);
		checkRetryCall("MQJMS2007", 2009, true);
		checkRetryCall("MQJMS2008", 2009, true);
		checkRetryCall("MQJMS2007", 2010, false);
		checkRetryCall("MQJMS2010", 2009, false);
		checkRetryCall(null, 2010, false);
		checkRetryCall(null, null, false);
		
		WatchPropertyC.update("Idc.STP.JMSMessage.Failure.Pattern.ErrorCode", "MQJMS2007|MQJMS2008", 0);
		WatchPropertyC.update("Idc.STP.JMSMessage.Failure.Pattern.ReasonCode", "2009|2016", 0);
		checkRetryCall("MQJMS2007", 2009, true);
		checkRetryCall("MQJMS2008", 2009, true);
		checkRetryCall("MQJMS2007", 2010, false);
		checkRetryCall("MQJMS2010", 2009, false);
		checkRetryCall(null, 2010, false);
		checkRetryCall(null, null, false);
		// MQJMS2016 fails even though 2016 is in the reason pattern, because the error code is
		// only tested against the error-code pattern.
		checkRetryCall("MQJMS2016", 2009, false);
		checkRetryCall("MQJMS2008", 2016, true);
		checkRetryCall("MQJMS2007", 2010, false);
		checkRetryCall("MQJMS2010", 2016, false);
		checkRetryCall(null, 2010, false);
		checkRetryCall(null, null, false);
		
	}
	
	/**
	 * Asserts whether the given error and reason codes both match the configured retry patterns.
	 * @param errorcode the error code to check
	 * @param reasonCode the reason code to check
	 * @param isTrue whether a match is expected
	 */
	private void checkRetryCall(String errorcode, Integer reasonCode, boolean isTrue) {
		// Only first (error code) and third (reason code) are set and read; the second slot stays
		// null.
		Triplet<String, String, Integer> reasonCodes = new Triplet<String, String, Integer>();
		TradeDownloadServiceConfiguration configuration = (TradeDownloadServiceConfiguration )config;
		reasonCodes.first = errorcode;
		reasonCodes.third = reasonCode;
		if (isTrue) {
			// The reason code goes through String.valueOf before the regex match, so 2016 becomes
			// "2016" and matches "2009|2016". The null checks come first, so a null code gives
			// false instead of a NullPointerException.
			assertTrue(reasonCodes != null && reasonCodes.first != null && reasonCodes.third != null &&
					reasonCodes.first.matches(configuration.getStpFailureRetryErrorCodePattern()) &&
					String.valueOf(reasonCodes.third).
					matches(configuration.getStpFailureRetryReasonCodePattern()));
		} else {
			// Asserts that the same conjunction is false; the repeated null check on first does
			// not change the result.
			assertFalse(reasonCodes != null && reasonCodes.first != null && reasonCodes.third != null &&
					(reasonCodes.first != null && reasonCodes.first.
							matches(configuration.getStpFailureRetryErrorCodePattern())) &&
							String.valueOf(reasonCodes.third).
							matches(configuration.getStpFailureRetryReasonCodePattern()));
		}
	}
}
