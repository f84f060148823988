package com.galtaren.finance.creditLimit.test;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.MessageStatus;
import com.galtaren.workflow.dealing.DealingLimit;

import org.eclipse.persistence.sessions.UnitOfWork;

public class CreditLimitCreditPBWorkflowPTestC
extends CreditLimitServicePTestC
{

    public void testSimplePrimeBrokerageCreditLPSideDisabled() {
        try {
            init(fiUser);
            // Existing utilization events are cleared for all four organisations first. That way,
            // leftover usage from earlier runs cannot exhaust the small 100000 limits set below,
            // or change what is available before the trade.
            removeExistingCreditUtilizationEvents(takerOrg);
            removeExistingCreditUtilizationEvents(makerOrg);
            removeExistingCreditUtilizationEvents(takerPbOrg);
            removeExistingCreditUtilizationEvents(makerPbOrg);

            double dailyLimit = 1000000;
            double aggregateLimit = 1000000;

            boolean isEnabled = true;
            // Credit is enabled at organisation level for all four parties, and then on each
            // trading-party relationship below. Both levels are needed before any limit can be
            // checked or taken.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForMaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMakerPb, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForTaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, this.makerPbTpForMaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, this.makerPbTpForTaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerPbOrg, this.makerPbTpForTakerPb, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, isEnabled);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForMakerPb, isEnabled);

            // 移除prime broker设置
            removePrimeBrokerSettings();

            Currency usd = CurrencyFactory.getCurrency("USD");
            // Each limit currency is forced to USD so that a trade amount in USD can be compared
            // directly with the available amounts. If the currencies differed, conversion would
            // make the exact tradeAmt differences below fail.
            Currency limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.takerOrg, this.takerPbOrg, this.takerTpForTakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.takerOrg, usd);
                // The organisation is reinitialized after its default limit currency changes, so
                // that the new currency takes effect before the limits are set and read.
                this.creditAdminSvc.reinitialize(this.takerOrg);
            }
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.takerPbOrg, this.takerOrg, this.takerPbTpForTaker);
            if (!limitCcy.isSameAs(usd)) {
                // The taker PB organisation is checked here for the relationship toward the taker.
                // It is checked again below for the maker PB relationship, and may be
                // reinitialized twice.
                this.creditAdminSvc.setDefaultLimitCurrency(this.takerPbOrg, usd);
                this.creditAdminSvc.reinitialize(this.takerPbOrg);
            }
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.takerPbOrg, this.makerPbOrg, this.takerPbTpForMakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.takerPbOrg, usd);
                this.creditAdminSvc.reinitialize(this.takerPbOrg);
            }
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.makerPbOrg, this.takerPbOrg, this.makerPbTpForTakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.makerPbOrg, usd);
                this.creditAdminSvc.reinitialize(this.makerPbOrg);
            }
            limitCcy = CreditUtilC.getCounterpartyCreditLimitCurrency(
                    this.makerOrg, this.makerPbOrg, this.makerTpForMakerPb);
            if (!limitCcy.isSameAs(usd)) {
                this.creditAdminSvc.setDefaultLimitCurrency(this.makerOrg, usd);
                this.creditAdminSvc.reinitialize(this.makerOrg);
            }

            // 设定信用规则.
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.takerOrg, this.takerTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // The maker PB and maker lines get larger limits (3x and 2x of 1000000). The direct
            // taker-to-maker line gets 1000000. All other lines get 100000. Because of this, the
            // 100000 lines set the bilateral minimum checked later.
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 3);
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 3);

            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit * 2);
            setCalcAndLimit(this.makerOrg, this.makerTpForMakerPb, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, aggregateLimit * 2);

            setCalcAndLimit(this.takerOrg, this.takerTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, dailyLimit);
            // The aggregate limit for the direct taker-maker line is set from dailyLimit. Both
            // values are 1000000, so the result equals aggregateLimit.
            setCalcAndLimit(this.takerOrg, this.takerTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, dailyLimit);

            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.makerOrg, this.makerTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.takerPbOrg, this.takerPbTpForMaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTaker, DAILY_SETTLEMENT_CLASSIFICATION,
                    GROSS_DAILY_LIMIT_CALCULATOR, 100000);
            setCalcAndLimit(this.makerPbOrg, this.makerPbTpForTaker, GROSS_NOTIONAL_CLASSIFICATION,
                    GROSS_AGGREGATE_LIMIT_CALCULATOR, 100000);

            // The trade amount of 1000 is far below every configured limit, so the take is
            // expected to succeed, and each affected line should drop by exactly this amount.
            double tradeAmt = 1000;

            // check credit
            // check aggregate limit
            double aggregateLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // The "before" snapshots cover all ten relationships, in a fixed index order from 0 to
            // 9. The same index order is used for the after-take and after-undo readings, and the
            // assertions pair values by that index.
            double aggregateLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitBefore9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            // check daily limit
            double dailyLimitBefore0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            // The daily settlement snapshots use the same ten relationships and index order as the
            // aggregate ones above.
            double dailyLimitBefore1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitBefore9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // 设置takerTpForMaker和makerTpForTaker的prime broker是否使用信用.
            UnitOfWork uow = this.getPersistenceSession().acquireUnitOfWork();
            // TradingPartyC is otherwise treated as read-only by this session. Without this
            // removal, the flag changes made on the registered clones below would not be written
            // when the unit of work commits.
            uow.removeReadOnlyClass(TradingPartyC.class);
            TradingParty newTakerTpForMaker = (TradingParty) uow.registerObject(this.takerTpForMaker);
            // With this flag set on the taker's relationship to the maker, the taker side of the
            // deal goes through the taker prime broker. The assertions below expect a deduction on
            // takerTpForTakerPb (index 0) and on takerPbTpForMaker (index 8), and none on the
            // direct takerTpForMaker line (index 6).
            newTakerTpForMaker.setPrimeBrokerageCreditUsed(true);
            TradingParty newMakerTpForTaker = (TradingParty) uow.registerObject(this.makerTpForTaker);
            // With this flag cleared, the maker side does not go through the maker prime broker.
            // Only makerTpForTaker (index 7) is expected to move, while every maker PB line
            // (indices 3, 4, 5, 9) must stay unchanged. This is the "LP side disabled" case the
            // test is named for.
            newMakerTpForTaker.setPrimeBrokerageCreditUsed(false);
            // The commit has to happen before any credit query or take below, so the workflow
            // reads the new prime brokerage flags.
            uow.commit();

            Currency chf = CurrencyFactory.getCurrency("CHF");
            //校验可用信用额度
            DealingLimit dealingLimit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(this.takerLe, this.makerLe, this.spotDate, usd, chf, false);
            // Each of the three single-leg limits is read for the same date and currency pair as
            // the bilateral limit, so the minimum comparison below is like for like.
            DealingLimit takerCreditForTakerPb = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(this.takerLe, this.takerTpForTakerPb, this.takerPbOrg, this.spotDate, usd, chf, false);
            DealingLimit takerPbCreditForMaker = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(this.takerPbLe, this.takerPbTpForMaker, this.makerOrg, this.spotDate, usd, chf, false);
            DealingLimit makerCreditForTaker = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyCreditLimit(this.makerLe, this.makerTpForTaker, this.takerOrg, this.spotDate, usd, chf, false);
            log("dealingLimit=" + dealingLimit + ",takerCreditForTakerPb=" + takerCreditForTakerPb + ",takerPbCreditForMaker=" + takerPbCreditForMaker + ",makerCreditForTaker" + makerCreditForTaker);
            // These lines take the smallest bid across the three legs that the shown assertions
            // expect to carry the deal: taker to taker PB, taker PB to maker, and maker to taker.
            // The bilateral limit is expected to equal that minimum, not the value of any single
            // leg.
            double minBidLimit = takerCreditForTakerPb.getBidLimit() > takerPbCreditForMaker.getBidLimit() ? takerPbCreditForMaker.getBidLimit() : takerCreditForTakerPb.getBidLimit();
            // This folds the third leg into the running minimum. For example, leg limits of
            // 100000, 100000 and 100000 give 100000, and the result stays the same whatever order
            // the legs are taken in.
            minBidLimit = minBidLimit > makerCreditForTaker.getBidLimit() ? makerCreditForTaker.getBidLimit() : minBidLimit;
            double minOfferLimit = takerCreditForTakerPb.getOfferLimit() > takerPbCreditForMaker.getOfferLimit() ? takerPbCreditForMaker.getOfferLimit() : takerCreditForTakerPb.getOfferLimit();
            minOfferLimit = minOfferLimit > makerCreditForTaker.getOfferLimit() ? makerCreditForTaker.getOfferLimit() : minOfferLimit;
            // The limits are boxed so that assertEquals compares them as objects. The comparison
            // is exact, so the bilateral value has to equal one of the leg values exactly.
            this.assertEquals("bid limit should be equal to min of three limits.", Double.valueOf(dealingLimit.getBidLimit()), Double.valueOf(minBidLimit));
            this.assertEquals("offer limit should be equal to min of three limits.", Double.valueOf(dealingLimit.getOfferLimit()), Double.valueOf(minOfferLimit));

            // check trade is allowed as credit available
            Trade trade = prepareSingleLegTrade(tradeAmt, true, false, "EUR/USD", this.takerOrg, this.takerTpForMaker, this.bidRates[0], this.spotDate);

            // Bilateral credit is taken between the two legal entities. The prime brokerage flags
            // decide which of the ten lines are actually charged.
            CreditWorkflowMessage cwm = this.creditMgr.takeBilateralCredit(this.takerLe, this.makerLe, trade);
            this.assertEquals("Message success status=" + cwm.getStatus(), cwm.getStatus(), MessageStatus.SUCCESS);

            // check credit after taking the credit
            double aggregateLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfter9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfter0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfter9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // verify aggregate limit after taking
            this.assertEquals("aggregateLimitBefore0=" + aggregateLimitBefore0 + ",aggregateLimitAfter0=" + aggregateLimitAfter0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore0 - aggregateLimitAfter0 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            // Index 1 is the reverse line from the taker PB to the taker. It must not change,
            // because only one direction of each leg is charged.
            this.assertEquals("aggregateLimitBefore1=" + aggregateLimitBefore1 + ",aggregateLimitAfter1=" + aggregateLimitAfter1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore1 - aggregateLimitAfter1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore2=" + aggregateLimitBefore2 + ",aggregateLimitAfter2=" + aggregateLimitAfter2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore2 - aggregateLimitAfter2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore3=" + aggregateLimitBefore3 + ",aggregateLimitAfter3=" + aggregateLimitAfter3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore3 - aggregateLimitAfter3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore4=" + aggregateLimitBefore4 + ",aggregateLimitAfter4=" + aggregateLimitAfter4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore4 - aggregateLimitAfter4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore5=" + aggregateLimitBefore5 + ",aggregateLimitAfter5=" + aggregateLimitAfter5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore5 - aggregateLimitAfter5) < this.CREDIT_CALCULATION_MINIMUM);
            // Index 6 must stay unchanged. Once the taker routes through its prime broker, the
            // direct taker-to-maker line is not used.
            this.assertEquals("aggregateLimitBefore6=" + aggregateLimitBefore6 + ",aggregateLimitAfter6=" + aggregateLimitAfter6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore6 - aggregateLimitAfter6) < this.CREDIT_CALCULATION_MINIMUM);
            // Index 7 is charged directly, maker against taker, because the maker does not use its
            // prime broker here.
            this.assertEquals("aggregateLimitBefore7=" + aggregateLimitBefore7 + ",aggregateLimitAfter7=" + aggregateLimitAfter7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore7 - aggregateLimitAfter7 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            // Index 8 is the taker PB's line to the maker. It is charged because the taker PB
            // stands in for the taker against the maker.
            this.assertEquals("aggregateLimitBefore8=" + aggregateLimitBefore8 + ",aggregateLimitAfter8=" + aggregateLimitAfter8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore8 - aggregateLimitAfter8 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitBefore9=" + aggregateLimitBefore9 + ",aggregateLimitAfter9=" + aggregateLimitAfter9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore9 - aggregateLimitAfter9) < this.CREDIT_CALCULATION_MINIMUM);

            // verify daily limit after taking
            this.assertEquals("dailyLimitBefore0=" + dailyLimitBefore0 + ",dailyLimitAfter0=" + dailyLimitAfter0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore0 - dailyLimitAfter0 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore1=" + dailyLimitBefore1 + ",dailyLimitAfter1=" + dailyLimitAfter1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore1 - dailyLimitAfter1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore2=" + dailyLimitBefore2 + ",dailyLimitAfter2=" + dailyLimitAfter2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore2 - dailyLimitAfter2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore3=" + dailyLimitBefore3 + ",dailyLimitAfter3=" + dailyLimitAfter3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore3 - dailyLimitAfter3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore4=" + dailyLimitBefore4 + ",dailyLimitAfter4=" + dailyLimitAfter4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore4 - dailyLimitAfter4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore5=" + dailyLimitBefore5 + ",dailyLimitAfter5=" + dailyLimitAfter5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore5 - dailyLimitAfter5) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore6=" + dailyLimitBefore6 + ",dailyLimitAfter6=" + dailyLimitAfter6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore6 - dailyLimitAfter6) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore7=" + dailyLimitBefore7 + ",dailyLimitAfter7=" + dailyLimitAfter7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore7 - dailyLimitAfter7 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore8=" + dailyLimitBefore8 + ",dailyLimitAfter8=" + dailyLimitAfter8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore8 - dailyLimitAfter8 - tradeAmt) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitBefore9=" + dailyLimitBefore9 + ",dailyLimitAfter9=" + dailyLimitAfter9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore9 - dailyLimitAfter9) < this.CREDIT_CALCULATION_MINIMUM);

            // undo
            CreditWorkflowMessage undoCwm = this.creditMgr.undoBilateralCredit(this.takerLe, this.makerLe, trade);
            log("Message status after undo credit=" + undoCwm.getStatus());
            this.assertEquals("Message status after undo credit should be success.", undoCwm.getStatus() == MessageStatus.SUCCESS, true);

            double aggregateLimitAfterUndo0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);
            double aggregateLimitAfterUndo9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, GROSS_NOTIONAL_CLASSIFICATION);

            double dailyLimitAfterUndo0 = getAvailableCreditLimit(this.takerTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo1 = getAvailableCreditLimit(this.takerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo2 = getAvailableCreditLimit(this.takerPbTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo3 = getAvailableCreditLimit(this.makerPbTpForTakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo4 = getAvailableCreditLimit(this.makerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo5 = getAvailableCreditLimit(this.makerTpForMakerPb, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo6 = getAvailableCreditLimit(this.takerTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo7 = getAvailableCreditLimit(this.makerTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo8 = getAvailableCreditLimit(this.takerPbTpForMaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);
            double dailyLimitAfterUndo9 = getAvailableCreditLimit(this.makerPbTpForTaker, this.spotDate, DAILY_SETTLEMENT_CLASSIFICATION);

            // verify aggregate limit after undo
            this.assertEquals("aggregateLimitAfter0=" + aggregateLimitAfter0 + ",aggregateLimitAfterUndo0=" + aggregateLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore0 - aggregateLimitAfterUndo0) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter1=" + aggregateLimitAfter1 + ",aggregateLimitAfterUndo1=" + aggregateLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore1 - aggregateLimitAfterUndo1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter2=" + aggregateLimitAfter2 + ",aggregateLimitAfterUndo2=" + aggregateLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore2 - aggregateLimitAfterUndo2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter3=" + aggregateLimitAfter3 + ",aggregateLimitAfterUndo3=" + aggregateLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore3 - aggregateLimitAfterUndo3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter4=" + aggregateLimitAfter4 + ",aggregateLimitAfterUndo4=" + aggregateLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore4 - aggregateLimitAfterUndo4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter5=" + aggregateLimitAfter5 + ",aggregateLimitAfterUndo5=" + aggregateLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore5 - aggregateLimitAfterUndo5) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter6=" + aggregateLimitAfter6 + ",aggregateLimitAfterUndo6=" + aggregateLimitAfterUndo6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore6 - aggregateLimitAfterUndo6) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter7=" + aggregateLimitAfter7 + ",aggregateLimitAfterUndo7=" + aggregateLimitAfterUndo7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore7 - aggregateLimitAfterUndo7) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter8=" + aggregateLimitAfter8 + ",aggregateLimitAfterUndo8=" + aggregateLimitAfterUndo8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore8 - aggregateLimitAfterUndo8) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("aggregateLimitAfter9=" + aggregateLimitAfter9 + ",aggregateLimitAfterUndo9=" + aggregateLimitAfterUndo9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(aggregateLimitBefore9 - aggregateLimitAfterUndo9) < this.CREDIT_CALCULATION_MINIMUM);

            // verify daily limit after undo
            this.assertEquals("dailyLimitAfter0=" + dailyLimitAfter0 + ",dailyLimitAfterUndo0=" + dailyLimitAfterUndo0 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore0 - dailyLimitAfterUndo0) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter1=" + dailyLimitAfter1 + ",dailyLimitAfterUndo1=" + dailyLimitAfterUndo1 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore1 - dailyLimitAfterUndo1) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter2=" + dailyLimitAfter2 + ",dailyLimitAfterUndo2=" + dailyLimitAfterUndo2 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore2 - dailyLimitAfterUndo2) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter3=" + dailyLimitAfter3 + ",dailyLimitAfterUndo3=" + dailyLimitAfterUndo3 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore3 - dailyLimitAfterUndo3) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter4=" + dailyLimitAfter4 + ",dailyLimitAfterUndo4=" + dailyLimitAfterUndo4 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore4 - dailyLimitAfterUndo4) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter5=" + dailyLimitAfter5 + ",dailyLimitAfterUndo5=" + dailyLimitAfterUndo5 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore5 - dailyLimitAfterUndo5) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter6=" + dailyLimitAfter6 + ",dailyLimitAfterUndo6=" + dailyLimitAfterUndo6 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore6 - dailyLimitAfterUndo6) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter7=" + dailyLimitAfter7 + ",dailyLimitAfterUndo7=" + dailyLimitAfterUndo7 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore7 - dailyLimitAfterUndo7) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter8=" + dailyLimitAfter8 + ",dailyLimitAfterUndo8=" + dailyLimitAfterUndo8 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore8 - dailyLimitAfterUndo8) < this.CREDIT_CALCULATION_MINIMUM);
            this.assertEquals("dailyLimitAfter9=" + dailyLimitAfter9 + ",dailyLimitAfterUndo9=" + dailyLimitAfterUndo9 + ",tradeAmt=" + tradeAmt,
                    true,
                    Math.abs(dailyLimitBefore9 - dailyLimitAfterUndo9) < this.CREDIT_CALCULATION_MINIMUM);
            // 禁用信用后校验双边credit是否可用.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, false);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, false);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, false);
            // All three legs of the chain are disabled at this point, so bilateral credit is
            // expected to report as not enabled.
            boolean enabled1 = CreditUtilizationManagerC.getInstance().isCreditEnabled(this.takerLe, this.makerLe);
            log("enabled1=" + enabled1);
            this.assertEquals("enabled1 should be true. enabled1=" + enabled1, enabled1, false);
            // Turning just one leg back on is enough for the bilateral check to report enabled
            // again. The other two legs are still disabled during the check below.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            boolean enabled2 = CreditUtilizationManagerC.getInstance().isCreditEnabled(this.takerLe, this.makerLe);
            log("enabled2=" + enabled2);
            this.assertEquals("enabled2 should be true. enabled2=" + enabled2, enabled2, true);
            // These two calls restore the two legs left disabled above, so the rest of the method
            // ends with all three enabled.
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);
        } catch (Exception e) {
            // Any exception is turned into a test failure, and the stack trace is printed for
            // diagnosis. The finally block still runs afterwards.
            e.printStackTrace();
            fail();
        } finally {
            // The finally block re-enables the three legs and puts the prime broker settings back,
            // even if an assertion or exception ended the test early. This matters because other
            // tests share these organisations and would otherwise inherit the disabled state.
            this.creditAdminSvc.setCreditEnabled(this.takerOrg, this.takerTpForTakerPb, true);
            this.creditAdminSvc.setCreditEnabled(this.takerPbOrg, this.takerPbTpForMaker, true);
            this.creditAdminSvc.setCreditEnabled(this.makerOrg, this.makerTpForTaker, true);
            // This undoes the removePrimeBrokerSettings call made near the start of the test.
            setPrimeBrokerSettings();
        }
    }

}
