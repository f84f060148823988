package com.galtaren.finance.financialEvent;

import com.galtaren.finance.accrualDayCount.AccrualDayCount;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.settlement.PaymentSettlementInstructions;
import com.galtaren.finance.trade.Trade;
import com.galtaren.time.IdcDate;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Parties and books are stored as property names of the containing trade, such as "bookA" or
 * "counterpartyB", and read back by reflection, so they follow the trade's current values.
 */
public class PaymentEventC extends PriceableEventC implements PaymentEvent {
    /**
     * Never read in this class; the constructor sets the amount to 0 directly.
     */
    private static double DEFAULT_PAYMENT_AMOUNT = 0d;

    private ValueHolderInterface accrualDayCount;

    private String payingBookReference;
    private String payingCounterpartyReference;

    private double paymentAmount;

    private boolean paymentAmountSet;

    private IdcDate paymentDate = null;

    /**
     * Value holders let the persistence layer load related objects lazily.
     */
    private ValueHolderInterface paymentInstrument = new ValueHolder();
    private String receivingBookReference;

    private String receivingCounterpartyReference;

    private BusinessCalendar businessCalendar;

    private IdcDate accrualBeginDate;

    private IdcDate accrualEndDate;
    
    private ValueHolderInterface settlementInstructions;

    /**
     * Reference fields start as empty strings, so until set the getters find no matching trade
     * property and return null.
     */
    public PaymentEventC() {
        super();
        paymentAmountSet = false;
        paymentAmount = 0d;
        accrualDayCount = new ValueHolder();
        payingCounterpartyReference = "";
        receivingCounterpartyReference = "";
        payingBookReference = "";
        receivingBookReference = "";
        accrualBeginDate = null;
        accrualEndDate = null;
        settlementInstructions = new ValueHolder();
    }

    /**
     * @return Returns the businessCalendar.
     */
    public BusinessCalendar getBusinessCalendar() {
        return this.businessCalendar;
    }

    public void setBusinessCalendar(BusinessCalendar bc) {
        this.businessCalendar = bc;
    }

    public AccrualDayCount getAccrualDayCount() {
        return (AccrualDayCount) accrualDayCount.getValue();
    }
    /**
     * @return Returns the payingBookPropertyName.
     */
    public String getPayingBookReference() {
        return payingBookReference;
    }
    /**
     * @return Returns the paying counterparty property.
     */
    public String getPayingCounterpartyReference() {
        return payingCounterpartyReference;
    }
    /**
     * @return Returns the receivingBookPropertyName.
     */
    public String getReceivingBookReference() {
        return receivingBookReference;
    }
    /**
     * @return Returns the receivingCounterpartyPropertyName.
     */
    public String getReceivingCounterpartyReference() {
        return receivingCounterpartyReference;
    }
    /**
     * @param bookRef The PayingBookPropertyName to set.
     */
    public void setPayingBookReference(String bookRef) {
        payingBookReference = bookRef;
    }
    /**
     * @param cptyRef The payingCounterpartyPropertyName
     *        to set.
     */
    public void setPayingCounterpartyReference(String cptyRef) {
        payingCounterpartyReference = cptyRef;
    }
    /**
     * @param bookRef The receivingBookPropertyName to set.
     */
    public void setReceivingBookReference(String bookRef) {
        receivingBookReference = bookRef;
    }
    /**
     * @param cptyRef The
     *        receivingCounterpartyPropertyName to set.
     */
    public void setReceivingCounterpartyReference(
        String cptyRef) {
        receivingCounterpartyReference = cptyRef;
    }
    /**
     * @return Returns the payingBook.
     */
    public Book getPayingBook() {
        // Null when there is no containing trade or the reference names no readable property.
        return (Book) tradeProperty(payingBookReference);
    }

    /**
     * @return Returns the payingCounterparty.
     */
    public Counterparty getPayingCounterparty() {
        return (Counterparty) tradeProperty(payingCounterpartyReference);
    }
    /**
     * @return Returns the paymentAmount.
     */
    public double getPaymentAmount() {
        return this.paymentAmount;
    }
    /**
     * @return Returns the paymentDate.
     */
    public IdcDate getPaymentDate() {
        return this.paymentDate;
    }
    /**
     * @return Returns the paymentInstrument.
     */
    public Instrument getPaymentInstrument() {
        return (Instrument) paymentInstrument.getValue();
    }
    /**
     * @return the receivingBook.
     */
    public Book getReceivingBook() {
        return (Book) tradeProperty(receivingBookReference);
    }
    /**
     * @return Returns the receivingCounterparty.
     */
    public Counterparty getReceivingCounterparty() {
        return (Counterparty) tradeProperty(receivingCounterpartyReference);
    }
    /**
     * @return Returns the paymentAmountSet.
     */
    public boolean isPaymentAmountSet() {
        return paymentAmountSet;
    }
    /**
     * @param dayCount The dayCount to set.
     */
    public void setAccrualDayCount(AccrualDayCount dayCount) {
        accrualDayCount.setValue(dayCount);
    }
    /**
     * @param paymentAmountSet The paymentAmountSet to set.
     */
    public void setPaymentAmountSet(boolean paymentAmountSet) {
        this.paymentAmountSet = paymentAmountSet;
    }
    /**
     * @param book The payingBook to set.
     */
    public void setPayingBook(Book book) {
        // If the book matches neither bookA nor bookB on the trade, or no trade is attached, the
        // reference becomes null.
        setPayingBookReference(translateBookToBookRef(book));
    }
    /**
     *@param cpty The payingCounterparty to set.
     */
    public void setPayingCounterparty(Counterparty cpty) {
        // Matched in order counterpartyA, counterpartyB, broker; the first match wins, and no
        // match or no trade stores null.
        setPayingCounterpartyReference(translateCptyToCptyRef(cpty));
    }
    /**
     * Sets the payment amount and marks it as set.
     * @param newAmount The paymentAmount to set.
     */
    public void setPaymentAmount(double newAmount) {
        // The flag is raised before the value is stored, so even setting 0 counts as set.
        paymentAmountSet = true;
        paymentAmount = newAmount;
    }

    /**
     * @param newPaymentDate The paymentDate to set.
     */
    public void setPaymentDate(IdcDate newPaymentDate) {
        paymentDate = newPaymentDate;
    }

    /**
     * @param paymentInstrument The paymentInstrument to set.
     */
    public void setPaymentInstrument(Instrument paymentInstrument) {
        this.paymentInstrument.setValue(paymentInstrument);
    }
    /**
     * This function sets the payment amount without marking it as set.
     * @param newAmount The paymentAmount to set.
     */
    public void setRawPaymentAmount(double newAmount) {
        // Leaves paymentAmountSet unchanged, so callers can fill in a computed amount without
        // marking it as set.
        paymentAmount = newAmount;
    }
    
    /**
     * @param book The receivingBook to set.
     */
    public void setReceivingBook(Book book) {

        setReceivingBookReference(translateBookToBookRef(book));
    }
    /**
     * @param cpty The receivingCounterparty to set.
     */
    public void setReceivingCounterparty(Counterparty cpty) {
        setReceivingCounterpartyReference(translateCptyToCptyRef(cpty));
    }
    /**
     * Switches the Paying and receiving sides of the trade.
     */
    public void switchCounterpartiesAndBooks() {
        // Only the stored reference strings are swapped; the trade itself is not touched. Calling
        // it twice restores the original sides.
        String temp;
        temp = getPayingCounterpartyReference();
        setPayingCounterpartyReference(
               getReceivingCounterpartyReference());
        setReceivingCounterpartyReference(temp);
        temp = getPayingBookReference();
        setPayingBookReference(getReceivingBookReference());
        setReceivingBookReference(temp);
    }

    /**
     * Get property from the containing trade.
     * @param property The name of the property to return.
     * @return The value of the property.
     */
    private Object tradeProperty(String property) {
        // An event not yet attached to a trade resolves every party and book to null.
        Trade trade = getContainingTrade();
        if (trade == null)
            return null;
        try {
            // The name is read as a bean property, so "bookA" calls getBookA() on the trade.
            return PropertyUtils.getProperty(trade, property);
        } catch (Exception e) {
            // Any reflection failure, including an empty or null name, is turned into a null
            // result.
            return null;
        }
    }

    /**
     * Translate a book to the name of the matching book property on the
     * containing trade.
     */
    private String translateBookToBookRef(Book book) {
        Trade trade = getContainingTrade();
        if (trade == null || book == null)
            return null;
        // Compared with isSameAs, not equals; bookA is checked before bookB, so a book equal to
        // both maps to "bookA".
        if (book.isSameAs(trade.getBookA()))
            return "bookA";
        else if (book.isSameAs(trade.getBookB()))
            return "bookB";
        else
            return null;
    }

    /**
     * Translate a cpty to the name of the matching counterparty property on
     * the containing trade.
     */
    private String translateCptyToCptyRef(Counterparty cpty) {
        Trade trade = getContainingTrade();
        if (trade == null || cpty == null)
            return null;
        if (cpty.isSameAs(trade.getCounterpartyA()))
            return "counterpartyA";
        else if (cpty.isSameAs(trade.getCounterpartyB()))
            return "counterpartyB";
        else if (cpty.isSameAs(trade.getBroker()))
            return "broker";
        else
            return null;
    }

    /**
     * @return Returns the accrualBeginDate.
     */
    public IdcDate getAccrualBeginDate() {
        return accrualBeginDate;
    }

    /**
     * @param accrualBeginDate The accrualBeginDate to set.
     */
    public void setAccrualBeginDate(IdcDate accrualBeginDate) {
        this.accrualBeginDate = accrualBeginDate;
    }

    /**
     * @return Returns the accrualEndDate.
     */
    public IdcDate getAccrualEndDate() {
        return accrualEndDate;
    }

    /**
     * @param accrualEndDate The accrualEndDate to set.
     */
    public void setAccrualEndDate(IdcDate accrualEndDate) {
        this.accrualEndDate = accrualEndDate;
    }

    /**
     * @inheritDoc
     */
    public PaymentSettlementInstructions getSettlementInstructions() {
        // Null until instructions are set.
        return (PaymentSettlementInstructions) settlementInstructions.getValue();
    }

    /**
     * @inheritDoc
     */
    public void setSettlementInstructions(PaymentSettlementInstructions settlementInstructions) {
        this.settlementInstructions.setValue(settlementInstructions);
    }

}
