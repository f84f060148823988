/*
 * Turns principal amortization parameters into an amortization schedule plus its principal payment
 * events or, when handed an existing schedule, generates payment events from that schedule's
 * parameters. createFinancialEvents assigns the shared event field before any payment event is
 * populated, so setFinancialEventValues can link each payment to its containing schedule and read
 * its initial balance. Each payment's notional flag follows the exchange type and the payment's
 * position in the chain, and the first payment carries the negated initial balance.
 * getUnadjustedDates repeats the first date at the head of the inherited date list.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.AmortizationSchedule;
import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.finance.financialEvent.PrincipalPaymentEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds an amortization schedule and its principal payment events.
 * The parameter class of type PrincipalAmortizationParameters is enhanced
 */
public abstract class PrincipalAmortizationEventBuilderC extends InstrumentPaymentEventBuilderC implements FinancialEventBuilder
{
    /**
     * Schedule built or reused by createFinancialEvents; it must be assigned there before payment
     * events are populated, because setFinancialEventValues and setPaymentAmount read it. Being
     * transient, it is not serialized with the builder.
     */
    private transient AmortizationSchedule event;

    //-----------------------------------------------------------------------
    // getParameters - Returns the PrincipalAmortizationParameters
    //-----------------------------------------------------------------------
    private PrincipalAmortizationParameters getParameters()
    {
        // The cast holds once fep contains parameters, which createFinancialEvents ensures by
        // replacing an incoming schedule with that schedule's parameters.
        return (PrincipalAmortizationParameters) fep;
    }

    protected void setFinancialEventValues(PrincipalPaymentEvent e)
    {
        super.setFinancialEventValues(e);
        // Links the payment to the schedule held in event, which is still null if
        // createFinancialEvents has not run.
        e.setContainingFinancialEvent(event);
        setNotional(e);
        setPaymentAmount(e);
    }

    private void setNotional(PrincipalPaymentEvent e)
    {
        // Uses the exchange type and the event's position to set the flag: with
        // EXCHANGE_METHOD_FRONT the first event (no previous) gets false and every later one true;
        // INITIAL_AND_FINAL gives false to both ends and true to the middle. An unlisted type
        // leaves the flag untouched.
        switch (getParameters().getExchangeType())
        {
            case PrincipalAmortizationParameters.EXCHANGE_METHOD_NONE:
                e.setNotional(true);
                break;
            case PrincipalAmortizationParameters.EXCHANGE_METHOD_FRONT:
                e.setNotional((e.getPrevEvent() != null));
                break;
            case PrincipalAmortizationParameters.EXCHANGE_METHOD_ALLBUTFINAL:
                e.setNotional((e.getNextEvent() == null));
                break;
            case PrincipalAmortizationParameters.EXCHANGE_METHOD_END:
                e.setNotional((e.getNextEvent() != null));
                break;
            case PrincipalAmortizationParameters.EXCHANGE_METHOD_INITIAL_AND_FINAL:
                e.setNotional((e.getPrevEvent() != null && e.getNextEvent() != null));
                break;
            case PrincipalAmortizationParameters.EXCHANGE_METHOD_AllBUTINITIAL:
                e.setNotional((e.getPrevEvent() == null));
                break;
            case PrincipalAmortizationParameters.EXCHANGE_METHOD_ACTUAL:
                e.setNotional((false));
                break;
            default:
                break;
        }
    }

    private void setPaymentAmount(PrincipalPaymentEvent e)
    {
        // if this is the first supposed principal event
        if (e.getPrevEvent() == null)
        {
            // Only the first payment (no previous event) is handled here: its outstanding balance
            // is zero and it pays the negated initial balance, e.g. an initial balance of 500000
            // gives a payment of -500000, flagged as already set.
            e.setOutstandingBalanceAmount(0.0);
            e.setPaymentAmount(-event.getInitialBalanceAmount());
            e.setPaymentAmountSet(true);
        }
    }

    protected void setFinancialEventValues(AmortizationSchedule e)
    {
        super.setFinancialEventValues(e);
    }

    //-----------------------------------------------------------------------
    // getPaymentEventClass - extensions should override in order to be
    // used by the createFinancialEvents method
    //-----------------------------------------------------------------------
    protected Class getPaymentEventClass()
    {
        // Creates a throwaway principal payment event only to obtain its runtime class from the
        // factory.
        return com.galtaren.finance.financialEvent.FinancialEventFactory.newPrincipalPaymentEvent().getClass();
    }

    public Collection getUnadjustedDates()
    {
        // the first date is repeated at the start of the list
        List dates = (List) super.getUnadjustedDates();
        // Inserts a copy of the first date at index 0 of the list returned by super, e.g. [d1, d2,
        // d3] becomes [d1, d1, d2, d3]; that list must be mutable and non-empty.
        dates.add(0, dates.get(0));
        return dates;
    }

    public Collection createFinancialEvents()
    {
        if (fep instanceof AmortizationSchedule)
        {
            // An existing schedule arrived as fep: keep it and swap fep for its parameters so the
            // inherited creation and getParameters see parameters; without parameters an empty
            // list is returned.
            event = (AmortizationSchedule) fep;
            fep = (PrincipalAmortizationParameters) event.getParameters();
            if (fep != null)
            {
                return super.createFinancialEvents();
            }
            else
            {
                return new ArrayList();
            }
        }
        else
        {
            Collection result = new ArrayList(1);
            // A new schedule is filled from fep and returned first, followed by the events it
            // builds; a calculator, if present, sets payment amounts only after those events
            // exist.
            event = FinancialEventFactory.newAmortizationSchedule();
            setFinancialEventValues(event);
            result.add(event);
            event.buildFinancialEvents();
            if (event.getFinancialEvents() != null)
            {
                result.addAll(event.getFinancialEvents());
            }
            if (event.getAmortizationCalculator() != null)
            {
                event.getAmortizationCalculator().setPaymentAmounts(event);
            }
            return result;
        }
    }


}
