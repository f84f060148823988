package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;

import java.util.Date;

/**
 * Organisations, trading parties, rates, spotDate, creditMgr and the setup helpers are all
 * inherited from CreditLimitServicePTestC; every test works on the lpOrg and lpTpForDd pair, so
 * each test starts by resetting that pair's state.
 */
public class CreditUtilizationNotificationPTestC extends CreditLimitServicePTestC {

	public CreditUtilizationNotificationPTestC(String name) {
		super(name);
	}

	static String name = "Credit Utilization Notification Test";
	/**
	 * Semicolon-separated recipient list passed to every settings call that supplies real values;
	 * no test reads it back or checks delivery.
	 */
	private String emailIds = "user.one@mail.example;user.two@mail.example";
	/**
	 * Thresholds as percentages of a limit; most trade sizes below are computed from these
	 * primitives, for example 1,000,000 * 70 / 100 = 700,000.
	 */
	private double notificationPercent = 70.0; //70%
	private double warningPercent = 80.0; //80%
	private double suspensionPercent = 90.0; //90%
	/**
	 * Boxed copies initialised from the primitives above and passed to setNotificationSettings,
	 * whose setup calls pass null in these positions; changing a primitive initialiser moves both,
	 * but assigning one of these directly would leave the trade sizes computed from the old
	 * primitive value.
	 */
	private Double notificationPercentage = notificationPercent;
	private Double warningPercentage = warningPercent;
	private Double suspensionPercentage = suspensionPercent; 

	/**
	 * Walks one limit up through the notification level and into warning with four trades,
	 * checking that earlier dates stay as they were. With both limits at 1,000,000 and thresholds
	 * of 70/80/90, cumulative use goes 1,000 (0.1%), 701,000 (70.1%), 702,000 (70.2%) and 802,000
	 * (80.2%).
	 */
	public void testSimpleProviderNotificationEmail () {
		try {
			init(lpUser);
			// Clearing events and dates first keeps the test independent of what earlier tests
			// left; the null assertions after the first trade rely on no date surviving from a
			// previous run.
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 1000*1000.0;
			// Both classifications get the same 1,000,000 limit here, so the test does not need to
			// tell which of the two crossed a threshold.
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			// Settings are applied three times: with no recipients or percentages and the flag
			// false, then the same with the flag true, and only the third call supplies recipients
			// and the 70/80/90 thresholds.
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			// The flag is true in this final call; the counterparty-named tests below repeat the
			// same scenarios with false here.
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, notificationPercentage, warningPercentage, suspensionPercentage);

			// The rule is fetched once, before any trade, and only its getters are called
			// afterwards, so every date assertion in this method reads this one object.
			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			// Baseline of available daily credit; each later reading is compared with the one
			// before it, not with this value.
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  before take Credit : " + limit0);

			double tradeAmt1 = 1000.0;
			// Every trade in this method uses the same pair, side flags, rate and value date, so
			// only the amount differs from step to step.
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			// The returned status is only logged; whether credit was consumed is judged by the
			// drop in available limit below.
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm1.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			// A tolerance of 0.00001 absorbs floating-point error in the limit arithmetic; if
			// limit0 is the full 1,000,000, limit1 should be 999,000.
			assertEquals("1000 was taken :", true, (Math.abs(limit0 - limit1 - tradeAmt1) < 0.00001));
			// Events are validated for every take before any date is checked.
			validateCreditUtilizationEvents(cwm1);
			
			// At 0.1% use no threshold is reached, so all three dates must be null; this first
			// check runs without a sleep, unlike the checks after larger trades.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// 1,000,000 * 70 / 100 = 700,000, bringing cumulative use to 701,000, which is 70.1%
			// of the daily limit: past the notification level and below 80%.
			double tradeAmt2 = dailyLimit*notificationPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2 , true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			
			// The dates are asserted only after waiting three seconds, so the test does not
			// require them to be present the moment takeCredit returns; a shorter wait could make
			// the non-null checks fail for timing reasons alone.
			sleepFor(3000);
			
			// Crossing 70% must set the notification date and nothing higher.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// Kept so the later steps can show the notification date is written once and not moved
			// while use stays above 70%.
			Date notifiedDate = cclr.getNotificationDate();
			
			// A 1,000 trade lifts use to 702,000 (70.2%), still inside the notification band, to
			// check that crossing nothing new leaves every date as it is.
			double tradeAmt3 = 1000.0;
			Trade trade3 = prepareSingleLegTrade(tradeAmt3, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit3 + " success : " + cwm3.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt3 , true, (Math.abs(limit2 - limit3 - tradeAmt3) < 0.00001));
			validateCreditUtilizationEvents(cwm3);
			
			sleepFor(3000);
			
			// Same expectations as after the 70.1% step, since no new level was reached.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// assertEquals compares the two Date values by equals, so a notification date
			// rewritten with any later time makes this fail.
			assertEquals("notified date should be the earlier one" , cclr.getNotificationDate(), notifiedDate);
			
			//Notified and Warning
			double tradeAmt4 = dailyLimit*(warningPercent-notificationPercent)/100;
			// tradeAmt4 is 1,000,000 * (80 - 70) / 100 = 100,000, taking use from 702,000 to
			// 802,000, which is 80.2%: past the warning level and below 90% suspension.
			Trade trade4 = prepareSingleLegTrade(tradeAmt4, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
			double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit4 + " success : " + cwm4.getStatus() + ",notifiedDate="+cclr.getNotificationDate() + ",tradeAmt="+tradeAmt4);
			// The drop is compared with limit3, the reading after the previous trade, so each step
			// checks only its own amount.
			assertEquals("taken trade amt="+tradeAmt4 , true, (Math.abs(limit3 - limit4 - tradeAmt4) < 0.00001));
			validateCreditUtilizationEvents(cwm4);
			
			sleepFor(3000);
			
			// Reaching warning adds a warning date without clearing the notification date set two
			// steps earlier; suspension at 90% is still out of reach.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() != null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// The notification date must still be the one captured after the 70.1% step, even
			// though the rule has since gained a warning date.
			assertEquals("notified date should be the earlier one" , cclr.getNotificationDate(), notifiedDate);
		} catch (Exception e) {
			// Any exception from setup or the credit calls is printed and turned into a test
			// failure instead of propagating; the same pattern closes every test below.
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Splits the thresholds across the two limits: with daily 1,000,000 and aggregate 1,200,000,
	 * one trade puts daily use in its warning band and aggregate use in its notification band, and
	 * the rule is expected to carry both dates.
	 */
	public void testProviderDailyWarningAggregateNotificationEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 1200*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// The available aggregate limit is read here and after each trade but only logged;
			// every assertion in this method uses the daily figure.
			double aggLimit0 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("aggregate limit0="+aggLimit0);
			log("credit limit  before take Credit : " + limit0);

			double tradeAmt1 = 1000.0;
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double aggLimit1 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("aggregate limit1="+aggLimit1);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm1.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("1000 was taken :", true, (Math.abs(limit0 - limit1 - tradeAmt1) < 0.00001));
			validateCreditUtilizationEvents(cwm1);
			// This test waits before the null checks even after the 1,000 trade, so a date written
			// late for a 0.1% daily (about 0.08% aggregate) step would still be caught.
			sleepFor(3000);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			
			// Derived from the aggregate limit: 1,200,000 * 70 / 100 + 100 = 840,100. Cumulative
			// use becomes 841,100, which is about 70.09% of the aggregate limit and 84.11% of the
			// daily limit.
			double tradeAmt2 = (aggregateLimit*notificationPercent/100)+100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			// An extra two-second wait before reading the limits; the drop check still expects
			// exactly tradeAmt2.
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			double aggLimit2 = getAvailableCreditLimit(lpTpForDd, spotDate, GROSS_NOTIONAL_CLASSIFICATION);
			log("aggregate limit2="+aggLimit2);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus()  + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Daily use at 84.11% accounts for the warning date and aggregate use at 70.09% for
			// the notification date, so both are expected together while suspension, needing 90%,
			// stays null.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Mirror of the previous case with the limits swapped: daily 1,200,000 and aggregate
	 * 1,000,000, so the same size of trade puts the aggregate limit in warning and the daily limit
	 * in notification.
	 */
	public void testProviderAggregateWarningDailyNotificationEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1200*1000.0;
			double aggregateLimit = 1000*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			// Unlike the previous test, only the daily available limit is read; aggregate use is
			// inferred from the trade sizes.
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  before take Credit : " + limit0);

			double tradeAmt1 = 1000.0;
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm1.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("1000 was taken :", true, (Math.abs(limit0 - limit1 - tradeAmt1) < 0.00001));
			validateCreditUtilizationEvents(cwm1);
			sleepFor(3000);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			
			// 1,200,000 * 70 / 100 + 100 = 840,100, now derived from the daily limit; cumulative
			// 841,100 is about 70.09% daily and 84.11% of the 1,000,000 aggregate limit.
			double tradeAmt2 = (dailyLimit*notificationPercent/100)+100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			// The daily available limit must drop by exactly the trade amount even though the
			// aggregate limit is the one nearer its cap.
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Both dates are expected, so a threshold reached on either classification is recorded
			// on the same rule object.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}	
	
	/**
	 * Checks one trade that lands exactly on two thresholds at once: daily 1,000,000 and aggregate
	 * 1,125,000 with a 900,000 trade give 90% daily (suspension) and 80% aggregate (warning). No
	 * warm-up trade is made, so the rule goes from no dates straight to these levels.
	 */
	public void testProviderDailySuspensionAggregateWarningEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 1125*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			// The starting dates are asserted right after fetching the rule, before any trade, so
			// the reset done in setup is checked directly.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// Without a warm-up trade this baseline is the untouched daily limit.
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// 1,125,000 * 80 / 100 = 900,000: exactly 80% of the aggregate limit and exactly 90%
			// of the daily limit, so both levels are met at equality rather than exceeded.
			double tradeAmt2 = aggregateLimit*warningPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// The notification date stays null even though both limits are past 70%: a trade that
			// jumps from no level to warning or suspension is expected to date only those higher
			// levels, not the notification level it passed over.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Swaps the roles of the previous case: aggregate 1,000,000 and daily 1,125,000, so the
	 * 900,000 trade is 90% of aggregate (suspension) and 80% of daily (warning).
	 */
	public void testProviderAggregateSuspensionDailyWarningEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double aggregateLimit = 1000*1000.0;
			double dailyLimit = 1125*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// 1,125,000 * 80 / 100 = 900,000, computed from the daily limit this time.
			double tradeAmt2 = dailyLimit*warningPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			// The baseline is read after the trade object is built but before takeCredit, so the
			// drop check only holds if building the trade consumes no credit.
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Same outcome as the daily-suspension case: warning and suspension set, notification
			// null, regardless of which classification reached which level.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * One limit reaches suspension while the other stays below every threshold: daily 1,000,000
	 * and aggregate 20,000,000 with a 900,000 trade give 90% daily and 4.5% aggregate, and only
	 * the suspension date is expected.
	 */
	public void testProviderDailySuspensionAggregateNormalEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 20000*1000.0;
			
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// 1,000,000 * 90 / 100 = 900,000, exactly the suspension level on the daily limit.
			double tradeAmt2 = dailyLimit*suspensionPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			// The daily limit is read immediately after takeCredit, with no two-second wait; the
			// only wait comes before the date checks.
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// The aggregate limit at 4.5% reaches nothing, and the daily limit jumps straight to
			// 90%, so neither warning nor notification is dated.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Aggregate 1,000,000 against a daily limit of 125,000,000, so the 900,000 trade is 90% of
	 * aggregate and only 0.72% of daily; the aggregate limit alone must produce the suspension
	 * date.
	 */
	public void testProviderAggregateSuspensionDailyNormalEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double aggregateLimit = 1000*1000.0;
			double dailyLimit = 125*1000*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
						
			// 1,000,000 * 90 / 100 = 900,000, exactly the suspension level on the aggregate limit.
			double tradeAmt2 = aggregateLimit*suspensionPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			// The drop check is on the daily classification, where 900,000 is a small share of
			// 125,000,000, so it confirms consumption rather than any threshold.
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Only suspension is expected, so a suspension reached purely on the aggregate limit
			// is dated like one on the daily limit.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}	

	/**
	 * Same four-step sequence and amounts as testSimpleProviderNotificationEmail: 0.1%, 70.1%,
	 * 70.2% and 80.2% of a 1,000,000 daily limit, but with the settings flag false.
	 */
	public void testSimpleCounterpartyNotificationEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 1000*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			// false in this final call where the provider version passes true; recipients and
			// thresholds are otherwise identical, so any difference in outcome would come from the
			// flag.
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  before take Credit : " + limit0);

			double tradeAmt1 = 1000.0;
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm1.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("1000 was taken :", true, (Math.abs(limit0 - limit1 - tradeAmt1) < 0.00001));
			validateCreditUtilizationEvents(cwm1);
			// This version waits before the null checks after the 1,000 trade, which the provider
			// version does not.
			sleepFor(3000);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			
			// 700,000 again, so cumulative use is 701,000, or 70.1% of the daily limit.
			double tradeAmt2 = dailyLimit*notificationPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2 , true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			sleepFor(3000);
			
			// The notification date must appear with the flag false just as it did with true.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// Captured so the following steps can show the notification date is not rewritten.
			Date notifiedDate = cclr.getNotificationDate();
			
			// A 1,000 trade brings use to 702,000 (70.2%), inside the notification band, so no
			// date should change.
			double tradeAmt3 = 1000.0;
			Trade trade3 = prepareSingleLegTrade(tradeAmt3, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm3 = creditMgr.takeCredit(trade3, lpLe, ddOrg, lpTpForDd);
			double limit3 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit3 + " success : " + cwm3.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt3 , true, (Math.abs(limit2 - limit3 - tradeAmt3) < 0.00001));
			validateCreditUtilizationEvents(cwm3);
			
			sleepFor(3000);
			
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// Equality of Date values: the notification date must be exactly the one captured at
			// 70.1%.
			assertEquals("notified date should be the earlier one" , cclr.getNotificationDate(), notifiedDate);
			
			//Notified and Warning
			double tradeAmt4 = dailyLimit*(warningPercent-notificationPercent)/100;
			// 100,000, moving use from 702,000 to 802,000 (80.2%), past warning and below
			// suspension.
			Trade trade4 = prepareSingleLegTrade(tradeAmt4, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm4 = creditMgr.takeCredit(trade4, lpLe, ddOrg, lpTpForDd);
			double limit4 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit4 + " success : " + cwm4.getStatus() + ",notifiedDate="+cclr.getNotificationDate() + ",tradeAmt="+tradeAmt4);
			assertEquals("taken trade amt="+tradeAmt4 , true, (Math.abs(limit3 - limit4 - tradeAmt4) < 0.00001));
			validateCreditUtilizationEvents(cwm4);
			
			sleepFor(3000);
			
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			// Warning is added alongside the existing notification date; suspension at 90% remains
			// unreached.
			assertEquals("warning time should not be null." , cclr.getWarningDate() != null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// The notification date still equals the one captured earlier after the rule gained a
			// warning date.
			assertEquals("notified date should be the earlier one" , cclr.getNotificationDate(), notifiedDate);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Counterparty form of the daily-warning, aggregate-notification case: daily 1,000,000 and
	 * aggregate 1,200,000, with the settings flag false.
	 */
	public void testCounterpartyDailyWarningAggregateNotificationEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 1200*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  before take Credit : " + limit0);

			double tradeAmt1 = 1000.0;
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm1.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("1000 was taken :", true, (Math.abs(limit0 - limit1 - tradeAmt1) < 0.00001));
			validateCreditUtilizationEvents(cwm1);
			sleepFor(3000);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			
			// Unlike the provider version there is no +100: 1,200,000 * 70 / 100 = 840,000, so
			// cumulative use is 841,000, which is 84.1% daily and about 70.08% aggregate; the
			// 1,000 warm-up trade is what keeps aggregate use above 70%.
			double tradeAmt2 = aggregateLimit*notificationPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus()  + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Warning from the daily side and notification from the aggregate side are expected
			// together; suspension stays null.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Counterparty form of the aggregate-warning, daily-notification case: daily 1,200,000 and
	 * aggregate 1,000,000, flag false.
	 */
	public void testCounterpartyAggregateWarningDailyNotificationEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1200*1000.0;
			double aggregateLimit = 1000*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  before take Credit : " + limit0);

			double tradeAmt1 = 1000.0;
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm1.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("1000 was taken :", true, (Math.abs(limit0 - limit1 - tradeAmt1) < 0.00001));
			validateCreditUtilizationEvents(cwm1);
			sleepFor(3000);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			
			// 840,000 from the daily limit, again without +100: cumulative 841,000 is about 70.08%
			// daily and 84.1% aggregate.
			double tradeAmt2 = dailyLimit*notificationPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Both dates are expected, with the levels reached on the opposite limits from the
			// previous test.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Counterparty form of the double-threshold case: daily 1,000,000, aggregate 1,125,000, one
	 * 900,000 trade, flag false.
	 */
	public void testCounterpartyDailySuspensionAggregateWarningEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 1125*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			// All dates must be null before trading, confirming the reset in setup.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// 1,125,000 * 80 / 100 = 900,000: exactly 90% daily for suspension and exactly 80%
			// aggregate for warning.
			double tradeAmt2 = aggregateLimit*warningPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// As with the flag true, the skipped notification level stays undated while warning
			// and suspension are set.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Counterparty form with the limits swapped: aggregate 1,000,000 and daily 1,125,000, so
	 * 900,000 is 90% aggregate and 80% daily.
	 */
	public void testCounterpartyAggregateSuspensionDailyWarningEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double aggregateLimit = 1000*1000.0;
			double dailyLimit = 1125*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			// 1,125,000 * 80 / 100 = 900,000, computed from the daily limit.
			double tradeAmt2 = dailyLimit*warningPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			// The baseline is read after building the trade and before takeCredit, so only
			// takeCredit's consumption is measured.
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Warning and suspension are set and notification stays null, matching the provider
			// version.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should not be null." , cclr.getWarningDate() !=  null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	
	/**
	 * Counterparty form of daily suspension with aggregate use far below every level: daily
	 * 1,000,000, aggregate 20,000,000, 900,000 trade giving 90% and 4.5%.
	 */
	public void testCounterpartyDailySuspensionAggregateNormalEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 20000*1000.0;
			
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			// 1,000,000 * 90 / 100 = 900,000, exactly the daily suspension level.
			double tradeAmt2 = dailyLimit*suspensionPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Only suspension is expected, since the daily limit jumps straight to 90% and
			// aggregate use reaches no level.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Counterparty form of aggregate suspension with a very large daily limit: aggregate
	 * 1,000,000, daily 125,000,000, so 900,000 is 90% aggregate and 0.72% daily.
	 */
	public void testCounterpartyAggregateSuspensionDailyNormalEmail () {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double aggregateLimit = 1000*1000.0;
			double dailyLimit = 125*1000*1000.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
						
			// 1,000,000 * 90 / 100 = 900,000, exactly the aggregate suspension level.
			double tradeAmt2 = aggregateLimit*suspensionPercent/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			
			sleepFor(2000);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2, true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Suspension alone is expected, produced entirely by the aggregate limit.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Uses a 98% suspension level and a trade whose exact share of the daily limit falls a hair
	 * below 98%, yet expects the suspension date to be set.
	 */
	public void testRoundedTradingSuspensionPercentageEmail() {
		//this use case simulates a utilization percentage with a fractional part
		try { 
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			// 98% of 8,163,266 is 8,000,000.68, so the 8,000,000 trade below is about 97.99999% of
			// the limit; the final assertion only passes if utilization this close to 98 is
			// treated as reaching it.
			double dailyLimit = 8163266.0;
			// An aggregate limit of 90,000,000 keeps aggregate use near 8.9%, below every level,
			// so only the daily limit matters here.
			double aggregateLimit = 90000 * 1000.0;
			// This local Double hides the 90% field of the same name inside this method, so the
			// settings call receives 98 for suspension while notification and warning stay at 70
			// and 80.
			Double suspensionPercent = 98.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercent);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);

			// 8,000,000 is past 70% and 80% as well, but in a single jump those lower levels are
			// skipped.
			double tradeAmt2 = 8 * 1000 * 1000.0;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			// No drop in available credit is asserted in this test, unlike the others; limit1 is
			// only logged.
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			validateCreditUtilizationEvents(cwm2);
			 
			sleepFor(3000);
			
			// Only suspension is expected: notification and warning stay null even though use is
			// past both.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should not be null." , cclr.getSuspensionDate() !=  null , true);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}		
	}
	
	/**
	 * Applies settings twice with different flags and thresholds, then shows that the later call's
	 * 70/80/90 decide when dates are written for this trading party: a trade meeting the 14%
	 * passed with true sets nothing.
	 */
	public void testCounterpartyNotificationSettings() {
		
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			double dailyLimit = 1000*1000.0;
			double aggregateLimit = 1000*1000.0;
			// Thresholds of 10, 12 and 14 percent, used only in the call with the flag true; with
			// a 1,000,000 limit they would be met at 100,000, 120,000 and 140,000.
			double orgLevelNotification = 10.0;
			double orgLevelWarning = 12.0;
			double orgLevelSuspension = 14.0;
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			
			// The call with true carries the 10/12/14 thresholds and comes before the call with
			// false.
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, true, orgLevelNotification, orgLevelWarning, orgLevelSuspension);
			
			// The call with false and 70/80/90 comes last; the assertions below expect these
			// values to govern.
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(lpOrg, lpTpForDd);
			double limit0 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  before take Credit : " + limit0);

			// 1,000,000 * 14 / 100 = 140,000, exactly the highest of the 10/12/14 levels and well
			// below 70%.
			double tradeAmt1 = dailyLimit*orgLevelSuspension/100;
			Trade trade1 = prepareSingleLegTrade(tradeAmt1, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm1 = creditMgr.takeCredit(trade1, lpLe, ddOrg, lpTpForDd);
			double limit1 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit1 + " success : " + cwm1.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("1000 was taken :", true, (Math.abs(limit0 - limit1 - tradeAmt1) < 0.00001));
			validateCreditUtilizationEvents(cwm1);
			sleepFor(3000);
			// No dates at 14%, so none of the 10/12/14 thresholds took effect for this trading
			// party once the false call was made.
			assertEquals("notified time should be null." , cclr.getNotificationDate() == null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			
			
			// 1,000,000 * (70 - 14) / 100 = 560,000, bringing cumulative use to exactly 700,000,
			// which is 70% of the daily limit.
			double tradeAmt2 = dailyLimit*(notificationPercent-orgLevelSuspension)/100;
			Trade trade2 = prepareSingleLegTrade(tradeAmt2, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(trade2, lpLe, ddOrg, lpTpForDd);
			double limit2 = getAvailableCreditLimit(lpTpForDd, spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
			log("credit limit  after take Credit : " + limit2 + " success : " + cwm2.getStatus() + ",notifiedDate="+cclr.getNotificationDate());
			assertEquals("taken trade amt="+tradeAmt2 , true, (Math.abs(limit1 - limit2 - tradeAmt2) < 0.00001));
			validateCreditUtilizationEvents(cwm2);
			sleepFor(3000);
			
			// The notification date appears at exactly 70%, so the level counts as reached on
			// equality; warning and suspension stay null.
			assertEquals("notified time should not be null." , cclr.getNotificationDate() != null , true);
			assertEquals("warning time should be null." , cclr.getWarningDate() == null , true);
			assertEquals("suspension time should be null." , cclr.getSuspensionDate() == null , true);
			

		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}		
	}
	
	/**
	 * Each of four credit calls uses a value date 15 days before spot and must return FAILURE: a
	 * single-leg take, a single-leg reserve, a swap take with the early date as the first of its
	 * two dates, and a swap reserve with it as the second.
	 */
	public void testObsoleteValueDateRejectionEmail() {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			// Limits of 10,000,000 leave ample room for 1,000-unit trades, so credit shortage
			// cannot explain the failures.
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10*1000*1000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10*1000*1000.0);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			// Rejection emails are switched on for lpOrg before the failing calls; the test checks
			// only the returned status, not whether any email went out.
			creditAdminSvc.setEnableRejectionEmail(lpOrg, true);
			
			double tradeAmt = 1000.0;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate.subtractDays(15));
			// The take must fail: the amount is far below the limits, so the early value date is
			// what sets this trade apart.
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus(),MessageStatus.FAILURE);
			//single leg reserve
			Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd,
					bidRates[0], spotDate.subtractDays(15)));
			// reserveCredit takes a Request built from an unsubmitted trade; this one uses EUR/GBP
			// and the other flag value, while keeping the early value date.
			CreditWorkflowMessage cwm1 = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm1.getStatus(), cwm1.getStatus(),MessageStatus.FAILURE);
			
			//swap trade test
			Trade swapTrade = prepareSwapTrade(tradeAmt, tradeAmt, true,true,false,false, 
					"EUR/USD", lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate.subtractDays(15), spotDate);
			// The swap carries the early date as its first date and spot as its second.
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(swapTrade, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm2.getStatus(), cwm2.getStatus(),MessageStatus.FAILURE);
			Request swapRequest = prepareSwapRequest(prepareSwapTrade(tradeAmt, tradeAmt, false, false, false,false, 
					"EUR/GBP", lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate, spotDate.subtractDays(15)));
			// The reserved swap has the dates the other way round, spot first and the early date
			// second, so both positions are covered.
			CreditWorkflowMessage cwm3 = creditMgr.reserveCredit(swapRequest, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm3.getStatus(), cwm3.getStatus(),MessageStatus.FAILURE);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}
	/**
	 * Runs the same four calls, single-leg and swap, take and reserve, against a currency pair
	 * from noFXRateCurrencyPairs and expects each to return FAILURE.
	 */
	public void testNoMarketConversionRejectionEmail() {
		try {
			init(lpUser);
			// With no such pair available the test returns before any setup and passes without
			// checking anything.
			if (noFXRateCurrencyPairs.isEmpty()){
				return;
			}
			// toArray()[0] takes whatever element the collection yields first, so the pair used
			// can vary with its iteration order.
			CurrencyPair ccyPair = (CurrencyPair)noFXRateCurrencyPairs.toArray()[0];
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10*1000*1000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10*1000*1000.0);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			creditAdminSvc.setEnableRejectionEmail(lpOrg, true);
			
			double tradeAmt = 1000.0;
			// Spot value date and the small 1,000 amount leave the currency pair as the only
			// unusual input.
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, ccyPair.getName(), lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			// FAILURE is expected from the take even though limits and dates are within range.
			assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus(),MessageStatus.FAILURE);
			//single leg reserve
			Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, false, false, ccyPair.getName(), lpOrg, lpTpForDd,
					bidRates[0], spotDate));
			CreditWorkflowMessage cwm1 = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm1.getStatus(), cwm1.getStatus(),MessageStatus.FAILURE);
			
			//swap trade test
			Trade swapTrade = prepareSwapTrade(tradeAmt,tradeAmt, true, true,false,false,
					ccyPair.getName(), lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate, spotDate);
			// Both swap dates are spot here, so again only the pair differs from a normal trade.
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(swapTrade, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm2.getStatus(), cwm2.getStatus(),MessageStatus.FAILURE);
			Request swapRequest = prepareSwapRequest(prepareSwapTrade(tradeAmt, tradeAmt, false,false,false,false,
					ccyPair.getName(), lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate, spotDate));
			CreditWorkflowMessage cwm3 = creditMgr.reserveCredit(swapRequest, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm3.getStatus(), cwm3.getStatus(),MessageStatus.FAILURE);
			
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}
	
	/**
	 * Same four calls with an amount of 100,000,000 against daily and aggregate limits of
	 * 10,000,000, ten times the limit, each expected to return FAILURE.
	 */
	public void testInsufficientCreditRejectionEmail() {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10*1000*1000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10*1000*1000.0);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			creditAdminSvc.setEnableRejectionEmail(lpOrg, true);
			
			// 100,000,000 against a 10,000,000 limit on both classifications; spot value date and
			// EUR/USD keep everything else ordinary.
			double tradeAmt = 100*1000*1000.0;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate);
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus(),MessageStatus.FAILURE);
			//single leg reserve
			Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, false, false, "EUR/USD", lpOrg, lpTpForDd,
					bidRates[0], spotDate));
			// The reserve uses the same oversized amount and must fail as the take did.
			CreditWorkflowMessage cwm1 = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm1.getStatus(), cwm1.getStatus(),MessageStatus.FAILURE);
			
			//swap trade test
			Trade swapTrade = prepareSwapTrade(tradeAmt,tradeAmt, true, true,false,false,
					"EUR/USD", lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate, spotDate);
			// Both swap legs use the oversized amount with spot dates, so the swap fails on size
			// alone.
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(swapTrade, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm2.getStatus(), cwm2.getStatus(),MessageStatus.FAILURE);
			Request swapRequest = prepareSwapRequest(prepareSwapTrade(tradeAmt, tradeAmt, false,false,false,false,
					"EUR/USD", lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate, spotDate));
			CreditWorkflowMessage cwm3 = creditMgr.reserveCredit(swapRequest, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm3.getStatus(), cwm3.getStatus(),MessageStatus.FAILURE);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}

	/**
	 * Same four calls with a value date 1,000 days after spot, each expected to return FAILURE;
	 * the amount of 1,000 is far inside the 10,000,000 limits.
	 */
	public void testNoCreditUtilizationRejectionEmail() {
		try {
			init(lpUser);
			removeExistingCreditUtilizationEvents(lpOrg);
			resetNotificationDate(lpOrg);
			setCalcAndLimit(lpOrg, lpTpForDd, DAILY_SETTLEMENT_CLASSIFICATION, GROSS_DAILY_LIMIT_CALCULATOR, 10*1000*1000.0);
			setCalcAndLimit(lpOrg, lpTpForDd, GROSS_NOTIONAL_CLASSIFICATION, GROSS_AGGREGATE_LIMIT_CALCULATOR, 10*1000*1000.0);
			setNotificationSettings(lpOrg, lpTpForDd, null, false, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, null, true, null, null, null);
			setNotificationSettings(lpOrg, lpTpForDd, emailIds, false, notificationPercentage, warningPercentage, suspensionPercentage);

			creditAdminSvc.setEnableRejectionEmail(lpOrg, true);
			
			double tradeAmt = 1000.0;
			Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", lpOrg, lpTpForDd, bidRates[0],
					spotDate.addDays(1000));
			// The single-leg take must fail with only the far-off value date out of the ordinary.
			CreditWorkflowMessage cwm = creditMgr.takeCredit(trade, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm.getStatus(), cwm.getStatus(),MessageStatus.FAILURE);
			//single leg reserve
			Request request = prepareSingleLegRequest(prepareSingleLegTrade(tradeAmt, false, false, "EUR/GBP", lpOrg, lpTpForDd,
					bidRates[0], spotDate.addDays(1000)));
			// The reserve uses EUR/GBP and the same far-off date.
			CreditWorkflowMessage cwm1 = creditMgr.reserveCredit(request, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm1.getStatus(), cwm1.getStatus(),MessageStatus.FAILURE);
			
			//swap trade test
			Trade swapTrade = prepareSwapTrade(tradeAmt,tradeAmt, true, true,false,false,
					"EUR/USD", lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate.addDays(1000), spotDate);
			// The swap take has spot plus 1,000 days as its first date and spot as its second; the
			// reserve below reverses them.
			CreditWorkflowMessage cwm2 = creditMgr.takeCredit(swapTrade, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm2.getStatus(), cwm2.getStatus(),MessageStatus.FAILURE);
			Request swapRequest = prepareSwapRequest(prepareSwapTrade(tradeAmt, tradeAmt, false,false,false,false,
					"EUR/GBP", lpOrg, lpTpForDd, bidRates[0], bidRates[0], spotDate, spotDate.addDays(1000)));
			// With the far-off date now in second place, both positions of the distant date are
			// shown to fail.
			CreditWorkflowMessage cwm3 = creditMgr.reserveCredit(swapRequest, lpLe, ddOrg, lpTpForDd);
			assertEquals("Message success status="+cwm3.getStatus(), cwm3.getStatus(),MessageStatus.FAILURE);
			
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		
	}

}
