package com.galtaren.finance.fraTrade;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.trade.TradeFinancialEventBuilder;
import com.galtaren.finance.trade.TradeFinancialEventBuilderC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the set of FinancialEvents comprised by a FRATrade
 * and applies pay Dir directions to the counterparties of the
 * resulting FinancialEvent.
 */
public class FRATradeFinancialEventBuilderC extends TradeFinancialEventBuilderC implements TradeFinancialEventBuilder {
    public FRATradeFinancialEventBuilderC() {
        super();
    }

    /**
     * Sets up the settlement payment, calculation and rate reset events of the trade.
     *
     * @param fraTrade the FRATrade
     * @returns null
     */
    public List buildFinancialEvents(FRATrade fraTrade) {
        // The receiver and payer come from the trade's flag: when it is true, counterparty A and
        // book A receive, and B pays.
        Counterparty receiverCpty;
        Book receiverBook;
        Counterparty payerCpty;
        Book payerBook;
        if (fraTrade.doesCounterpartyAReceiveFRARate()) {
            receiverCpty = fraTrade.getCounterpartyA();
            receiverBook = fraTrade.getBookA();
            payerCpty = fraTrade.getCounterpartyB();
            payerBook = fraTrade.getBookB();
        } else {
            receiverCpty = fraTrade.getCounterpartyB();
            receiverBook = fraTrade.getBookB();
            payerCpty = fraTrade.getCounterpartyA();
            payerBook = fraTrade.getBookA();
        }

        // synchronize the payment event, interest calculation event and reset
        // event
        // as if the calculation event and reset event are not synchronized
        // we could have erroneous results.
        PaymentEvent settlementPE = fraTrade.getSettlementPaymentEvent();
        settlementPE.setReceivingCounterparty(receiverCpty);
        settlementPE.setReceivingBook(receiverBook);
        settlementPE.setPayingCounterparty(payerCpty);
        settlementPE.setPayingBook(payerBook);

        InterestCalculationEvent iCE = fraTrade.getSettlementCalculationEvent();
        // The payment is made on the adjusted settlement date, while the period runs from
        // settlement to maturity.
        IdcDate pBeginDate = fraTrade.getSettlementDate();
        IdcDate pEndDate = fraTrade.getMaturityDate();

        settlementPE.setBeginDate(pBeginDate);
        settlementPE.setPaymentDate(pBeginDate);
        settlementPE.setEndDate(pEndDate);

        iCE.setBeginDate(pBeginDate);
        iCE.setEndDate(pEndDate);

        IdcDate rBeginDate = fraTrade.getSettlementDate();
        IdcDate rEndDate = fraTrade.getMaturityDate();

        SingleInterestRateResetEvent irrE = fraTrade.getSettlementRateResetEvent();
        irrE.setBeginDate(rBeginDate);
        irrE.setEndDate(rEndDate);

        // The index calendar is cloned so that replacing its holiday calendars does not change the
        // index's own calendar.
        BusinessCalendar settlementCal = (BusinessCalendar) fraTrade.getInterestRateIndex().getSettlementCalendar().clone();
        // for cases, where settlement term differs from index tenor (used to calculation quote & settlement date)
        settlementCal.setHolidayCalendars(fraTrade.getResetCalendar().getHolidayCalendars());
        // The quote date is taken back from the settlement date, and the index then gives its own
        // settlement date from the quote date. This can differ from the trade's settlement date
        // when the settlement term differs from the index tenor.
        IdcDate rQuoteDate = settlementCal.quoteDateFor(fraTrade.getSettlementDate());
        irrE.setQuoteDate(rQuoteDate);
        irrE.setSettlementDate(fraTrade.getInterestRateIndex().getSettlementDate(rQuoteDate));

        // The forecast window is derived from the quote date, not from the trade's settlement
        // date.
        irrE.setForecastBeginDate(irrE.getFloatingInterestRate().getForecastBeginDate(rQuoteDate));
        irrE.setForecastEndDate(irrE.getFloatingInterestRate().getForecastEndDate(rQuoteDate));
        iCE.setForCompounding(false);
        // we've built from the settlement details - mark this as such
        settlementPE.setBuiltFromParameters(true);
        iCE.setBuiltFromParameters(true);
        irrE.setBuiltFromParameters(true);

        // Always returns null; the events are changed in place on the trade.
        return null;
    }

    public Collection createFinancialEvents() {
        return new ArrayList();
    }
}
