package com.galtaren.finance.financialEvent;

import com.galtaren.finance.accrualDayCount.AccrualDayCount;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.settlement.PaymentSettlementInstructions;
import com.galtaren.time.IdcDate;

/**
 * A priceable event that moves an amount between a paying and a receiving side on a payment date.
 */
public interface PaymentEvent extends PriceableEvent {
    public BusinessCalendar getBusinessCalendar();

    public AccrualDayCount getAccrualDayCount();
    /**
     * @return Returns the payingBookPropertyName.
     */
    public String getPayingBookReference();

    /**
     * @return Returns the payingCounterpartyPropertyName.
     */
    public String getPayingCounterpartyReference();

    /**
     * @return Returns the receivingBookPropertyName.
     */
    public String getReceivingBookReference();

    /**
     * @return Returns the receivingCounterpartyPropertyName.
     */
    public String getReceivingCounterpartyReference();

    /**
     * @param bookReference The payingBookPropertyName to set.
     */
    public void setPayingBookReference(String bookReference);

    /**
     * @param counterpartyReference The payingCounterpartyPropertyName
     *        to set.
     */
    public void setPayingCounterpartyReference(String counterpartyReference);

    /**
     * @param bookReference The receivingBookPropertyName to set.
     */
    public void setReceivingBookReference(String bookReference);

    /**
     * @param counterpartyReference The
     *        receivingCounterpartyPropertyName to set.
     */
    public void setReceivingCounterpartyReference(
        String counterpartyReference);

    /**
     * Resolved through the stored paying book reference against the containing trade, not held
     * directly.
     */
    public Book getPayingBook();

    /**
     * @return Returns the payingCounterparty.
     */
    public Counterparty getPayingCounterparty();

    /**
     * Reads as 0 until set; check isPaymentAmountSet to tell a real zero from an unset amount.
     */
    public double getPaymentAmount();

    /**
     * @return Returns the paymentDate.
     */
    public IdcDate getPaymentDate();

    /**
     * The instrument in which the payment is made.
     */
    public Instrument getPaymentInstrument();

    /**
     * Resolved through the stored receiving book reference against the containing trade.
     */
    public Book getReceivingBook();

    /**
     * @return Returns the receivingCounterparty.
     */
    public Counterparty getReceivingCounterparty();

    /**
     * @return Returns the paymentAmountSet.
     */
    public boolean isPaymentAmountSet();

    /**
     * Calendar used to adjust payment and accrual dates.
     */
    public void setBusinessCalendar(BusinessCalendar businessCalendar);

    /**
     * @param dayCount The dayCount to set.
     */
    public void setAccrualDayCount(AccrualDayCount dayCount);

    /**
     * @param paymentAmountSet The paymentAmountSet to set.
     */
    public void setPaymentAmountSet(boolean paymentAmountSet);

    /**
     * Stores only a reference to the matching book on the containing trade, so the trade must be
     * attached first.
     */
    public void setPayingBook(Book book);

    /**
     * @param counterparty The payingCounterparty to set.
     */
    public void setPayingCounterparty(Counterparty counterparty);

    /**
     * Also marks the amount as set.
     */
    public void setPaymentAmount(double amount);

    /**
     * @param paymentDate The paymentDate to set.
     */
    public void setPaymentDate(IdcDate paymentDate);

    /**
     * Instrument the payment amount is denominated in.
     */
    public void setPaymentInstrument(Instrument instrument);

    /**
     * Stores only a reference to the matching book on the containing trade, so the trade must be
     * attached first.
     */
    public void setReceivingBook(Book book);

    /**
     * @param counterparty The receivingCounterparty to set.
     */
    public void setReceivingCounterparty(Counterparty counterparty);

    /**
     * Switches the Paying and receiving sides of the trade.
     */
    public void switchCounterpartiesAndBooks();

    /**
     * @return Returns the accrualBeginDate.
     */
    public IdcDate getAccrualBeginDate();

    /**
     * @param accrualBeginDate The accrualBeginDate to set.
     */
    public void setAccrualBeginDate(IdcDate accrualBeginDate);

    /**
     * @return Returns the accrualEndDate.
     */
    public IdcDate getAccrualEndDate();

    /**
     * @param accrualEndDate The accrualEndDate to set.
     */
    public void setAccrualEndDate(IdcDate accrualEndDate);

    /**
     * Settlement instructions used for this payment; may be null.
     */
    public PaymentSettlementInstructions getSettlementInstructions();

    public void setSettlementInstructions(PaymentSettlementInstructions settlementInstructions);
}
