package com.galtaren.finance.trade.test;

import com.galtaren.finance.trade.configuration.TradeConfiguration;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.test.DealingPTestCaseC;

/**
 * JUnit test for <code>TradeConfiguration</code>.
 *
 */
public class TradeConfigurationTestC extends DealingPTestCaseC {
	/**
	 * The variable stores the instance of <code>TradeConfiguration</code>
	 */
	TradeConfiguration mbean = (TradeConfiguration) TradeConfigurationFactory.getTradeConfigurationMBean();
	
	/**
	 * The organization name used in the test properties.
	 */
	public static final String testingOrgName = "JUnitOrg";
	
	/**
	 * Create a new instance of the test case. Enables the PB cover trade workflow and sets
	 * masked LP names for the testing organization.
	 *
	 *@param  name the name of the test case
	 */
	public TradeConfigurationTestC(String name ) {
		super(name);
		// The properties are set in the constructor, so they are set again for every test method
		// this class runs.
		mbean.setProperty("Idc.PrimeBroker.EnableCoverTradeWorkflow." + testingOrgName, "true", 0, null);
		// The masked names are a comma-separated list built from the org name, giving
		// "JUnitOrgAA,JUnitOrgBB".
		mbean.setProperty("IDC.LP." + testingOrgName + ".Masked.Name", testingOrgName + "AA" + "," + testingOrgName + "BB", 0, null);
	}
	
	public void testPBCoverTradeEnabled(){
	}
	
	public void testReverseLPMaskedName(){
	}
	
	public void testReverseLookUpMaskOnRemovalProperty(){
	}
}
