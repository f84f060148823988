/*
 * Runs the inherited netting credit-limit tests with daily PL switched on. setUp enables the org
 * default and the gross-notional setting for two counterparties of both the FI and LP orgs.
 * tearDown switches the same six settings off again.
 */
package com.galtaren.finance.creditLimit.test;

public class CreditLimitDailyPLNettingPTestC extends CreditLimitNettingPTestC {
    static String name = "Credit Limit DailyPL Netting Test";
	
	public CreditLimitDailyPLNettingPTestC(String name) {
		super(name);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
        // These calls come after super.setUp(), so the inherited fixture is built first and the
        // flags are applied on top of it.
        creditAdminSvc.setDefaultDailyPL(fiOrg,true);
        creditAdminSvc.setDailyPL(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, true);
        creditAdminSvc.setDailyPL(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, true);
        
        creditAdminSvc.setDefaultDailyPL(lpOrg,true);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, true);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, true);
	}
	
    @Override
    protected void tearDown() {
		// Resets exactly what setUp turned on, so later tests that share these orgs do not inherit
		// daily PL.
		super.tearDown();
        creditAdminSvc.setDefaultDailyPL(fiOrg,false);
        creditAdminSvc.setDailyPL(fiOrg, fiTpforCpty, GROSS_NOTIONAL_CLASSIFICATION, false);
        creditAdminSvc.setDailyPL(fiOrg, fiTpForLp, GROSS_NOTIONAL_CLASSIFICATION, false);
        
        creditAdminSvc.setDefaultDailyPL(lpOrg,false);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForFi, GROSS_NOTIONAL_CLASSIFICATION, false);
        creditAdminSvc.setDailyPL(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, false);
    }
}
