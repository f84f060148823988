/*
 * Checks the argument validation of the credit-limit admin service. Each test method makes a run
 * of calls on the inherited creditAdminSvc, and each call either breaks one argument or swaps in a
 * different party, then asserts whether an exception came out. Every case uses the same steps:
 * reset a flag, make the call inside its own try, set the flag in the catch, and compare the flag
 * with the expected outcome. The objects under test (lpOrg, lpTpForDd, lpLe, cptyLe, ddLe, ddOrg,
 * spotDate, adminUser) and the classification and calculator constants are inherited, so they are
 * shared by all tests. Cases that are expected to succeed really call the setters, and the calls
 * after them run against whatever state those calls leave behind.
 */
package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitConstants;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.currency.Currency;

/**
 * Unit Test Case for credit limit administration service APIs.
 * 
 */
public class CreditLimitAdminServiceValidationPTestC extends CreditLimitServicePTestC {
	/**
	 * The constructor's parameter is also called name and hides this static field, so super(name)
	 * gets the caller's argument and not this string.
	 */
	static String name = "Credit Limit Admin Service Validation";
	
	/**
	 * Creates an instance of this class with given name
	 * @param name Name of test case
	 **/
	public CreditLimitAdminServiceValidationPTestC(String name) {
		
		// The runner-supplied name goes straight to the superclass constructor; this class keeps
		// no state of its own.
		super(name);
	}
	
	/**
	 * Expects setCreditEnabled to reject a null organization, a null party, lpLe and cptyLe as the
	 * party, and to accept ddLe and lpTpForDd for lpOrg.
	 */
	public void testSetCreditEnabled() {

		try {
			// Setup subject, basic data and credit sevice
			 
			init(adminUser);
			
			// The flag is reset to false before every case, so each assertion judges only the call
			// just above it and not an earlier case.
			boolean exceptionThrown = false;
			try {
				// This is the two-argument overload, organization and flag. Any Exception counts,
				// so the test checks only that the call fails, not why it fails. An Error thrown
				// by the service is not caught here and would end the test.
				creditAdminSvc.setCreditEnabled( null, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			// The message carries the flag's value, so a failed assertion report shows whether the
			// call threw or not.
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
			
			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditEnabled( lpOrg, null, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// The cast picks the overload that takes a TradingParty. If lpLe were not a
				// TradingParty at runtime, the ClassCastException would be raised inside this try
				// and would also count as a thrown exception.
				creditAdminSvc.setCreditEnabled( lpOrg, (TradingParty) lpLe, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditEnabled( lpOrg, (TradingParty) cptyLe, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// No-Exception Case
			exceptionThrown = false;
			try {
				// Same cast and flag as the rejected lpLe and cptyLe cases, but here the call must
				// finish without any exception.
				creditAdminSvc.setCreditEnabled( lpOrg, (TradingParty) ddLe, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);
			
			// No-Exception Case
			exceptionThrown = false;
			try {
				// lpTpForDd is passed with no cast, so its declared type already matches the party
				// parameter.
				creditAdminSvc.setCreditEnabled( lpOrg, lpTpForDd, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);
			

		}catch(Exception e) {
			// Reached only when code outside the inner try blocks throws an Exception, for example
			// init(adminUser). The trace is printed and the test is failed outright.
			e.printStackTrace();
			fail();
		}
		
	}
	
	/**
	 * Each rejected case breaks one argument and keeps the others valid: organization, party,
	 * classification, a negative amount, the currency, or an unsupported party.
	 */
	public void testSetCreditLimit() {

		try {
			
			// Setup subject, basic data and credit sevice
			 
			init(adminUser);
			
			boolean exceptionThrown = false;
			CreditLimitClassification clsf = DAILY_SETTLEMENT_CLASSIFICATION;
			// The limit currency is read once, before any exception case, so most later calls pass
			// a known-good currency and differ from the success case in only one argument.
			Currency limitCcy = creditAdminSvc.getCreditLimitCurrency(lpOrg, lpTpForDd, clsf);
			
			// Various Exception Cases
			try {
				// getCreditLimitCurrency runs before setCreditLimit and inside this try. If
				// fetching the currency threw, the case would still count as an exception.
				creditAdminSvc.setCreditLimit( null, lpTpForDd, clsf,  10.0, creditAdminSvc.getCreditLimitCurrency(lpOrg, lpTpForDd, clsf) );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, null, clsf,  10.0, limitCcy );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, null,  10.0, limitCcy );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// A negative amount is rejected while 10.0 is accepted in the other slots. The
				// test does not probe zero.
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, clsf,  -10.0, limitCcy );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, clsf,  10.0, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// The large amount 10000000.0 is the same amount the ddLe and lpTpForDd success
				// cases accept, so a rejection here must come from the party, not the amount.
				creditAdminSvc.setCreditLimit( lpOrg, (TradingParty) lpLe, clsf,  10000000.0, limitCcy );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);


			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, (TradingParty) cptyLe, clsf,  10000000.0, limitCcy );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// No-Exception Case
			exceptionThrown = false;
			try {
				// First of two success cases. Both set the daily-settlement limit to 10000000.0 in
				// the currency read at the start.
				creditAdminSvc.setCreditLimit( lpOrg, (TradingParty) ddLe, clsf,  10000000.0, limitCcy );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			// No-Exception Case
			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, clsf,  10000000.0, limitCcy );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Mirrors testSetCreditLimit for the overload that takes a date as its sixth argument, and
	 * adds a case for a null date.
	 */
	public void testSetCreditLimitOnDate() {

		try {
			// Setup subject, basic data and credit sevice
			 
			init(adminUser);
			
			boolean exceptionThrown = false;
			CreditLimitClassification clsf = DAILY_SETTLEMENT_CLASSIFICATION;
			Currency limitCcy = creditAdminSvc.getCreditLimitCurrency(lpOrg, lpTpForDd, clsf);
			
			// Various Exception Cases
			try {
				// As in the undated test, the currency is fetched inline, inside the try, before
				// the call that has a null organization.
				creditAdminSvc.setCreditLimit( null, lpTpForDd, clsf,  10d, creditAdminSvc.getCreditLimitCurrency(lpOrg, lpTpForDd, clsf), spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, null, clsf,  10d, limitCcy, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, null,   10d, limitCcy, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, clsf,  -10d, limitCcy, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, clsf,  10d, null, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// Every other argument is valid here, so the expected exception can come only from
				// the missing date.
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, clsf,  10d, limitCcy, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, (TradingParty) lpLe, clsf,  10000000d, limitCcy, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);


			exceptionThrown = false;
			try {
				// spotDate is passed with the same large amount that the ddLe case accepts, so the
				// expected failure can only come from cptyLe as the party.
				creditAdminSvc.setCreditLimit( lpOrg, (TradingParty) cptyLe, clsf,  10000000d, limitCcy, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// No-Exception Case
			exceptionThrown = false;
			try {
				creditAdminSvc.setCreditLimit( lpOrg, (TradingParty) ddLe, clsf,  10000000d, limitCcy, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			// No-Exception Case
			exceptionThrown = false;
			try {
				// Second dated success case. lpTpForDd is the same party whose currency was read
				// at the start of the method.
				creditAdminSvc.setCreditLimit( lpOrg, lpTpForDd, clsf,  10000000d, limitCcy, spotDate );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}


	/**
	 * Unlike the credit-enabled and credit-limit tests, this method does not call init(adminUser)
	 * before its service calls. Every case here expects an exception.
	 */
	public void testSetCreditExposure() {

		try {
			
			boolean exceptionThrown = false;

			// Various Exception Cases
			try {
				// The second organization is valid (ddOrg), so only the null first argument can
				// cause the rejection.
				creditAdminSvc.setOrganizationExposureLevel( null, ddOrg );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setOrganizationExposureLevel( lpOrg, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// Passing the same organization on both sides is expected to be rejected, even
				// though lpOrg is accepted as either argument elsewhere.
				creditAdminSvc.setOrganizationExposureLevel( lpOrg, lpOrg );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// Various Exception Cases
			exceptionThrown = false;
			try {
				// Repeats the three organization-level cases for the legal-entity exposure setter,
				// with the same arguments and the same expected rejections.
				creditAdminSvc.setLegalEntityExposureLevel( null, ddOrg );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setLegalEntityExposureLevel( lpOrg, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// The self-referencing pair is rejected by this setter as well.
				creditAdminSvc.setLegalEntityExposureLevel( lpOrg, lpOrg );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	
	}
	
	/**
	 * Tests which pairs of classification and calculator setNettingMethodology accepts. A null
	 * calculator is accepted alone, and so is a null classification alone, but both together are
	 * rejected.
	 */
	public void testSetNettingMethodology() {

		try {
			
			CreditLimitClassification clsf = GROSS_NOTIONAL_CLASSIFICATION;
			// The daily-settlement calculator is paired with the gross-notional classification in
			// the first two cases, but those cases already fail on their null organization or null
			// party.
			CreditUtilizationCalculator calc = CreditLimitConstants.DAILY_SETTLEMENT_LIMIT_CALCULATOR;
			boolean exceptionThrown = false;
			
			// Various Exception Cases
			try {
				creditAdminSvc.setNettingMethodology( null, lpTpForDd, clsf,  calc);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setNettingMethodology( lpOrg, null, clsf,  calc);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// No-Exception Case
			exceptionThrown = false;
			try {
				// A null classification with a non-null calculator is expected to succeed and is
				// the first call that can change netting state for lpTpForDd.
				creditAdminSvc.setNettingMethodology( lpOrg, lpTpForDd, null,  calc);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			// Various Exception Cases
			exceptionThrown = false;
			try {
				// When both classification and calculator are null, the call must fail, although
				// each null alone is accepted by another case.
				creditAdminSvc.setNettingMethodology( lpOrg, lpTpForDd, null,  null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// Because a null calculator with a valid classification succeeds here, the later
				// lpLe and cptyLe cases that also pass null can fail only because of the party.
				creditAdminSvc.setNettingMethodology( lpOrg, lpTpForDd, clsf,  null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);
			 
			
			exceptionThrown = false;
			try {
				// The gross-notional classification paired with GROSS_DAILY_LIMIT_CALCULATOR must
				// be rejected, so the service checks the pair and not each value alone.
				creditAdminSvc.setNettingMethodology( lpOrg, lpTpForDd, clsf, GROSS_DAILY_LIMIT_CALCULATOR);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
			 
			exceptionThrown = false;
			try {
				// The reverse kind of mismatch: the daily-settlement classification with the
				// aggregate calculator is also rejected.
				creditAdminSvc.setNettingMethodology( lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, AGGREGATE_LIMIT_CALCULATOR);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
			 
			exceptionThrown = false;
			try {
				// Same arguments as the accepted case at 391 except the party, so the expected
				// exception comes from lpLe.
				creditAdminSvc.setNettingMethodology( lpOrg, (TradingParty) lpLe, clsf,  null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			
			exceptionThrown = false;
			try {
				creditAdminSvc.setNettingMethodology( lpOrg, (TradingParty) cptyLe, clsf,  null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	
	/**
	 * Every case here expects an exception. The organization-level overload is tried with a null
	 * organization and with 1001.0 and -1.0, then the party overload is tried the same way, then
	 * with unsupported parties.
	 */
	public void testSetNotificationPercentage() {

		try {
			
			boolean exceptionThrown = false;
			
			// Organization
			// Various Exception Cases
			try {
				creditAdminSvc.setNotificationPercentage( null, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// 1001.0 is rejected, so values just above 1000 are out of range. No value near
				// the top of the range is asserted to succeed.
				creditAdminSvc.setNotificationPercentage( lpOrg, 1001.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// -1.0 is rejected, so negative percentages are out of range for the organization
				// overload.
				creditAdminSvc.setNotificationPercentage( lpOrg, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// Limit Provider
			exceptionThrown = false;
			try {
				// Three-argument overload with a null organization and a valid party and
				// percentage, so only the organization can cause the failure.
				creditAdminSvc.setNotificationPercentage( null, lpTpForDd, 10.0 );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setNotificationPercentage( lpOrg, lpTpForDd, 1001.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setNotificationPercentage( lpOrg, lpTpForDd, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// Legal Entity
			exceptionThrown = false;
			try {
				// The percentage 10.0 is within range, so the expected rejection comes from lpLe
				// as the party.
				creditAdminSvc.setNotificationPercentage( lpOrg, (TradingParty) lpLe, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setNotificationPercentage( lpOrg, (TradingParty) cptyLe, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Same case layout and values as testSetNotificationPercentage, applied to the warning
	 * threshold. Every case expects an exception.
	 */
	public void testSetWarningPercentage() {

		try {
			
			boolean exceptionThrown = false;
			
			// Organization
			// Various Exception Cases
			try {
				creditAdminSvc.setWarningPercentage( null, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setWarningPercentage( lpOrg, 1001.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setWarningPercentage( lpOrg, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// Limit Provider
			exceptionThrown = false;
			try {
				creditAdminSvc.setWarningPercentage( null, lpTpForDd, 10.0 );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// The party-level overload applies the same upper bound as the organization-level
				// one.
				creditAdminSvc.setWarningPercentage( lpOrg, lpTpForDd, 1001.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setWarningPercentage( lpOrg, lpTpForDd, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// Legal Entity
			exceptionThrown = false;
			try {
				creditAdminSvc.setWarningPercentage( lpOrg, (TradingParty) lpLe, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setWarningPercentage( lpOrg, (TradingParty) cptyLe, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Same case layout and values again, for the suspension threshold. Every case expects an
	 * exception.
	 */
	public void testSetSuspensionPercentage() {

		try {
			
			boolean exceptionThrown = false;
			
			// Organization
			// Various Exception Cases
			try {
				creditAdminSvc.setSuspensionPercentage( null, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setSuspensionPercentage( lpOrg, 1001.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setSuspensionPercentage( lpOrg, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// Limit Provider
			exceptionThrown = false;
			try {
				creditAdminSvc.setSuspensionPercentage( null, lpTpForDd, 10.0 );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// Rejected like the other thresholds, so all three percentage setters share the
				// tested bounds at 1001.0 and -1.0.
				creditAdminSvc.setSuspensionPercentage( lpOrg, lpTpForDd, 1001.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setSuspensionPercentage( lpOrg, lpTpForDd, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// Legal Entity
			exceptionThrown = false;
			try {
				creditAdminSvc.setSuspensionPercentage( lpOrg, (TradingParty) lpLe, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setSuspensionPercentage( lpOrg, (TradingParty) cptyLe, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * A null address is accepted for a valid organization, but a string that is not a full address
	 * is rejected.
	 */
	public void testSetSenderEmailAddress() {

		try {
			
			// Setup subject, basic data and credit sevice
			 
			init(adminUser);
			
			boolean exceptionThrown = false;
			try {
				// Both arguments are null, so this case cannot show which of the two causes the
				// rejection.
				creditAdminSvc.setSenderEmailAddress( null, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
			
			exceptionThrown = false;
			try {
				// A string with no @ is rejected.
				creditAdminSvc.setSenderEmailAddress( lpOrg, "sdfdsfs" );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
			
			exceptionThrown = false;
			try {
				// An address whose domain has no dot is rejected, even though it contains an @.
				creditAdminSvc.setSenderEmailAddress( lpOrg, "nobody@sample" );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// No Exception Cases
			exceptionThrown = false;
			try {
				// A null address with a valid organization is expected to succeed.
				creditAdminSvc.setSenderEmailAddress( lpOrg, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				// A full address is accepted and is the last value this test sends for lpOrg.
				creditAdminSvc.setSenderEmailAddress( lpOrg, "nobody@sample.example" );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}
	
	/**
	 * Same cases as the sender test, except the final success case passes two addresses joined by
	 * a semicolon.
	 */
	public void testSetNotificationEmailAddress() {

		try {
			
			// Setup subject, basic data and credit sevice
			 
			init(adminUser);
			
			boolean exceptionThrown = false;
			try {
				creditAdminSvc.setNotificationEmailAddress( null, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
			
			exceptionThrown = false;
			try {
				creditAdminSvc.setNotificationEmailAddress( lpOrg, "sdfdsfs" );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);
			
			exceptionThrown = false;
			try {
				// Same domain-without-dot rejection as the sender address.
				creditAdminSvc.setNotificationEmailAddress( lpOrg, "nobody@sample" );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			// No Exception Cases
			exceptionThrown = false;
			try {
				creditAdminSvc.setNotificationEmailAddress( lpOrg, null );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				// The address list is separated by semicolons and each part is a full address. The
				// test expects the whole string to be accepted.
				creditAdminSvc.setNotificationEmailAddress( lpOrg, "nobody@sample.example;nobody1@sample.example" );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}
	
	/**
	 * Zero and -1.0 are rejected by both the default and the per-party leverage setters, so the
	 * factor must be strictly positive. A null classification and unsupported parties are also
	 * rejected.
	 */
	public void testSetLeverageFactor() {
		// The finally block of this try sets the gross-notional leverage factor for lpOrg and
		// lpTpForDd back to 1.0. It runs whether the body passes, fails an assertion or reaches
		// fail(), but it is outside any catch, so an exception there would replace the test's own
		// failure.
		try {
			boolean exceptionThrown = false;
			
			// Various Exception Cases
			try {
				creditAdminSvc.setDefaultLeverageFactor( null, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// Zero is rejected, not only negative values.
				creditAdminSvc.setDefaultLeverageFactor( lpOrg, 0.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setDefaultLeverageFactor( lpOrg, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// The gross-notional constant comes from CreditLimitConstants, unlike the
				// inherited GROSS_NOTIONAL_CLASSIFICATION used in the netting test.
				creditAdminSvc.setLeverageFactor( null, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, 10.0 );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setLeverageFactor( lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, 0.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setLeverageFactor( lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, -1.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setLeverageFactor( lpOrg, (TradingParty) lpLe, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setLeverageFactor( lpOrg, (TradingParty) cptyLe, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, 10.0);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// A valid organization, party and factor with a null classification must be
				// rejected.
				creditAdminSvc.setLeverageFactor( lpOrg, lpTpForDd, null, 10.0 );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}finally {
			// Restore the default leverage factor
			creditAdminSvc.setLeverageFactor( lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, 1.0 );
		}
		
	}

	/**
	 * Null organizations, null classifications and unsupported parties are rejected, but a null
	 * flag is accepted by both the default and the per-party setter.
	 */
	public void testSetApplyPandL() {
		try {
			boolean exceptionThrown = false;
			
			// Various Exception Cases
			try {
				creditAdminSvc.setDefaultApplyPandL( null, true);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// Passing null compiles, so the flag parameter is a reference type and the true
				// and false literals in the other cases are autoboxed. A null flag is expected to
				// succeed.
				creditAdminSvc.setDefaultApplyPandL( lpOrg, null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				// This success case sets the organization default to true, and the test does not
				// reset it afterwards.
				creditAdminSvc.setDefaultApplyPandL( lpOrg, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				creditAdminSvc.setApplyPandL( null, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// A null flag is accepted at the party level as well.
				creditAdminSvc.setApplyPandL( lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				// Sets the per-party gross-notional flag to false. No finally block restores it,
				// unlike the leverage test.
				creditAdminSvc.setApplyPandL( lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, false);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				creditAdminSvc.setApplyPandL( lpOrg, (TradingParty) lpLe, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, false);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setApplyPandL( lpOrg, (TradingParty) cptyLe, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, true);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// Unlike setNettingMethodology, which accepts a null classification, this setter
				// rejects it.
				creditAdminSvc.setApplyPandL( lpOrg, lpTpForDd, null, false );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}
	
	/**
	 * Same cases as testSetApplyPandL, applied to the default and per-party settings for ignoring
	 * current-date positions.
	 */
	public void testSetIgnoreCurrDatePostions() {
		try {
			boolean exceptionThrown = false;
			
			// Various Exception Cases
			try {
				creditAdminSvc.setDefaultIgnoreCurrDatePositions( null, true);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// A null flag is accepted for the default setting, so the parameter is a reference
				// type here too.
				creditAdminSvc.setDefaultIgnoreCurrDatePositions( lpOrg, null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				creditAdminSvc.setDefaultIgnoreCurrDatePositions( lpOrg, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				creditAdminSvc.setIgnoreCurrDatePositions( null, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, true );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setIgnoreCurrDatePositions( lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, null);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				// Sets the per-party gross-notional flag to false. The test leaves the last
				// accepted value in place.
				creditAdminSvc.setIgnoreCurrDatePositions( lpOrg, lpTpForDd, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, false);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, false);

			exceptionThrown = false;
			try {
				// Only the party differs from the accepted case at 1003, so the rejection comes
				// from lpLe.
				creditAdminSvc.setIgnoreCurrDatePositions( lpOrg, (TradingParty) lpLe, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, false);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				creditAdminSvc.setIgnoreCurrDatePositions( lpOrg, (TradingParty) cptyLe, CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION, true);
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

			exceptionThrown = false;
			try {
				// A null classification is rejected here, as it is for the leverage and P&L
				// setters.
				creditAdminSvc.setIgnoreCurrDatePositions( lpOrg, lpTpForDd, null, false );
			} catch(Exception e) {
				exceptionThrown = true;
			}
			assertEquals("exceptionThrown=" + exceptionThrown, exceptionThrown, true);

		}catch(Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}
}
