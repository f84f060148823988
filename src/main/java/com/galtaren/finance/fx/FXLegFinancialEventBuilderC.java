/*
 * Turns an FX leg's payment parameters into two payment events, one per currency. All dates on
 * both events are the value date, and the direction of each event follows whether currency1 is
 * being bought. buildFinancialEvents runs the superclass build and then attaches each resulting
 * event to the leg as its currency1 or currency2 event, by matching the event's payment
 * instrument.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventContainer;
import com.galtaren.finance.trade.TradeLegFinancialEventBuilderC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class FXLegFinancialEventBuilderC extends TradeLegFinancialEventBuilderC{

    protected FXLeg getFXLeg(){
        // fep comes from the superclass and must be an FXLeg, or this cast fails.
        return (FXLeg)fep;
    }

    /**
     * Shared setup for both events. It copies the common values from the payment parameters, flags
     * the event as built from parameters, and sets the payment, begin and end dates all to the
     * parameters' value date. getFXPayment may create empty parameters if the leg had none.
     */
    protected PaymentEvent createPaymentEvent(){
        FXLeg fxLeg= getFXLeg();
        PaymentEvent payment = FinancialEventFactory.newPaymentEvent();
        fxLeg.getFXPayment().setFinancialEventValues(payment);
        payment.setBuiltFromParameters(true);
        IdcDate valueDate=fxLeg.getFXPayment().getValueDate();
        payment.setPaymentDate(valueDate);
        payment.setBeginDate(valueDate);
        payment.setEndDate(valueDate);

        return payment;
    }

    /**
     * Event1 carries the currency1 amount and event2 the currency2 amount. Only their directions
     * depend on the buy flag.
     */
    public Collection createFinancialEvents() {
        FXLeg fxLeg= getFXLeg();
        FXPaymentParameters payment = fxLeg.getFXPayment();

        PaymentEvent payEvent1 = createPaymentEvent();
        payEvent1.setPaymentInstrument(payment.getCurrency1());
        payEvent1.setPaymentAmount(payment.getCurrency1Amount());
        PaymentEvent payEvent2 = createPaymentEvent();
        payEvent2.setPaymentInstrument(payment.getCurrency2());
        payEvent2.setPaymentAmount(payment.getCurrency2Amount());

        // the side buying currency1 receives currency1 and pays currency2
        if (payment.isBuyingCurrency1()){
            // For example, with the leg's receiving counterparty A and paying counterparty B,
            // buying currency1 means A receives currency1 from B and B receives currency2 from A.
            // The else branch swaps the roles for both events.
            payEvent1.setReceivingCounterpartyReference(fxLeg.getReceivingCounterpartyReference());
            payEvent1.setReceivingBookReference(fxLeg.getReceivingBookReference());
            payEvent1.setPayingCounterpartyReference(fxLeg.getPayingCounterpartyReference());
            payEvent1.setPayingBookReference(fxLeg.getPayingBookReference());

            payEvent2.setReceivingCounterpartyReference(fxLeg.getPayingCounterpartyReference());
            payEvent2.setReceivingBookReference(fxLeg.getPayingBookReference());
            payEvent2.setPayingCounterpartyReference(fxLeg.getReceivingCounterpartyReference());
            payEvent2.setPayingBookReference(fxLeg.getReceivingBookReference());
        } else {
            payEvent2.setReceivingCounterpartyReference(fxLeg.getReceivingCounterpartyReference());
            payEvent2.setReceivingBookReference(fxLeg.getReceivingBookReference());
            payEvent2.setPayingCounterpartyReference(fxLeg.getPayingCounterpartyReference());
            payEvent2.setPayingBookReference(fxLeg.getPayingBookReference());

            payEvent1.setReceivingCounterpartyReference(fxLeg.getPayingCounterpartyReference());
            payEvent1.setReceivingBookReference(fxLeg.getPayingBookReference());
            payEvent1.setPayingCounterpartyReference(fxLeg.getReceivingCounterpartyReference());
            payEvent1.setPayingBookReference(fxLeg.getReceivingBookReference());

        }

        // The list always holds exactly two events, currency1 first.
        Collection events = new ArrayList(2);
        events.add(payEvent1);
        events.add(payEvent2);

        return events;
    }


    public Collection buildFinancialEvents(FinancialEventContainer e) {
        Collection events = super.buildFinancialEvents(e);
        // The container must be an FXLeg, and every built event must be a PaymentEvent, or the
        // casts fail.
        FXLeg fxLeg = (FXLeg)e;

        for (Iterator it = events.iterator(); it.hasNext();) {
            PaymentEvent p = (PaymentEvent) it.next();
            // Matching uses equals on the instrument. An event matching neither currency is left
            // unattached. If both currencies are equal, every event takes the first branch. Each
            // setter also adds the event to the leg's financial events.
            if (p.getPaymentInstrument().equals(fxLeg.getFXPayment().getCurrency1()))
                fxLeg.setCurrency1PaymentEvent(p);
            else if (p.getPaymentInstrument().equals(fxLeg.getFXPayment().getCurrency2()))
                fxLeg.setCurrency2PaymentEvent(p);

        }

        return events;
    }


}
