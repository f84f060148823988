/*
 * Acts as an FX trade leg that owns its payment parameters and two payment events, one per
 * currency. The events are held in EclipseLink ValueHolders. Reading the parameters creates them
 * lazily and links them back to this leg. Setting either payment event keeps the leg's
 * financial-events collection in step, so the events recorded there match the two holders.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.trade.TradeLegC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class FXLegC  extends TradeLegC implements FXLeg{

    /**
     * Stays null until getFXPayment or setFXPayment runs.
     */
    FXPaymentParameters fxPaymentParameters;
    /**
     * Null until the first setter call. The getters return null in that case.
     */
    ValueHolderInterface currency1PaymentEvent;
    ValueHolderInterface currency2PaymentEvent;

    //==============================================================================
    //   fxPaymentParameters
    //==============================================================================
    public FXPaymentParameters getFXPayment(){
        if (fxPaymentParameters==null) fxPaymentParameters = FXFactory.newFXPaymentParameters();
        // The back link is set on every read, not only on creation, so parameters attached any
        // other way still point to this leg.
        fxPaymentParameters.setContainingTradeLeg(this);

        return fxPaymentParameters;
    }

    public void setFXPayment(FXPaymentParameters fxPaymentParameters){
        this.fxPaymentParameters = fxPaymentParameters;
        if (fxPaymentParameters != null)
            fxPaymentParameters.setContainingTradeLeg(this);

    }

    /**
     * Casts to FXPaymentParametersC, so the parameters must be that class. If none exist yet,
     * getFXPayment creates them first.
     */
    public void resetTransients(){
        super.resetTransients();
        ((FXPaymentParametersC)getFXPayment()).resetTransients();
    }


    public PaymentEvent getCurrency1PaymentEvent() {
        return currency1PaymentEvent!=null?(PaymentEvent)currency1PaymentEvent.getValue():null;
    }

    public PaymentEvent getCurrency2PaymentEvent() {
        return currency2PaymentEvent!=null?(PaymentEvent)currency2PaymentEvent.getValue():null;
    }

    public void setCurrency1PaymentEvent(PaymentEvent e) {
        if (currency1PaymentEvent == null) currency1PaymentEvent = new ValueHolder();
        // The early return compares by identity, while the collection checks below use contains.
        // Passing null removes the old event and clears the holder.
        PaymentEvent oldE = (PaymentEvent) currency1PaymentEvent.getValue();
        if (oldE == e) return; //no change
        //replacing the event: the old one must be removed from the financial events
        if (oldE != null  && getFinancialEvents().contains(oldE))
            getFinancialEvents().remove(oldE);
        // For example, replacing event A with event B removes A from the financial events, adds B
        // unless already present, and stores B in the holder.
        if (e != null  && !getFinancialEvents().contains(e))
            getFinancialEvents().add(e);

        currency1PaymentEvent.setValue(e);

    }

    /**
     * Mirrors setCurrency1PaymentEvent for the currency2 event.
     */
    public void setCurrency2PaymentEvent(PaymentEvent e) {
        if (currency2PaymentEvent == null) currency2PaymentEvent = new ValueHolder();
        PaymentEvent oldE = (PaymentEvent) currency2PaymentEvent.getValue();
        if (oldE == e) return; //no change
        //replacing the event: the old one must be removed from the financial events
        if (oldE != null  && getFinancialEvents().contains(oldE))
            getFinancialEvents().remove(oldE);
        if (e != null  && !getFinancialEvents().contains(e))
            getFinancialEvents().add(e);

        currency2PaymentEvent.setValue(e);

    }



}
