package com.galtaren.finance.financialEvent;

import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventContainer;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;
import com.galtaren.finance.financialEventParameters.FinancialEventParameters;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

import java.util.Collection;

/**
 * Model for common elements of any FinancialEvent
 */
public interface FinancialEvent extends Entity, FinancialEventProducer, FinancialEventContainer {

    /** Returns all the financialEvents contained within */
    public Collection getAllContainedFinancialEvents();

    /** Returns the FinancialEvent's beginDate */
    public IdcDate getBeginDate();

    /** Returns the FinancialEvent's comment */
    public String getComment();

    /** Returns the FinancialEvent's contained financial events */
    public Collection getContainedFinancialEvents();

    /** Returns the financial event containing this event if any */
    public FinancialEvent getContainingFinancialEvent();

    /** Returns the containing instrument */
    public Instrument getContainingInstrument();

    /** Returns the containing trade */
    public Trade getContainingTrade();

    /** Returns the containing trade leg */
    public TradeLeg getContainingTradeLeg();

    /** Returns the other financial event that this event depends on */
    public FinancialEvent getDependentEvent();

    /** Returns the effective end-date if any */
    public IdcDate getEndDate();

    /** Returns the financial event classification */
    public FinancialEventClassification getFinancialEventClassification();

    /**
     * Returns true when:
     * - event was generated from parameters on instrument
     * - event has not been custom created or modified
     */
    public boolean isBuiltFromParameters();

    /** Sets the FinancialEvent's beginDate */
    public void setBeginDate(IdcDate beginDate);

    /** Sets the FinancialEvent's comment */
    public void setComment(String comment);
    /** Sets the FinancialEvent's contained financial events */
    public void setContainedFinancialEvents(Collection events);
    /** Sets the FinancialEvent's financial events */
    public void setFinancialEvents(Collection events);

    /** Sets the FinancialEvent's containing financial event */
    public void setContainingFinancialEvent(FinancialEvent event);
    /** Sets the containing instrument */
    public void setContainingInstrument(Instrument instrument);
    /** Sets the containing trade */
    public void setContainingTrade(Trade trade);
    /** Sets the containing trade leg */
    public void setContainingTradeLeg(TradeLeg tradeLeg);

    /** Sets the FinancialEvent's dependent financial event */
    public void setDependentEvent(FinancialEvent event);

    /** Sets the FinancialEvent's endDate */
    public void setEndDate(IdcDate endDate);

    /** Sets the FinancialEvent's classification */
    public void setFinancialEventClassification(FinancialEventClassification classification);

    /** set whether event was built from parameters on instrument */
    public void setBuiltFromParameters(boolean builtFromParameters);

    /** Returns the next event in the chain */
    public FinancialEvent getNextEvent();

    /** Returns the prev event in the chain */
    public FinancialEvent getPrevEvent();

    /** Returns true if this event has been custom modified */
    public boolean isModified();

    /** True if custom created */
    public boolean isCustom();

    /** Set whether this instance has been custom modified */
    public void setModified(boolean modified);

    /** Set whether this instance was custom created */
    public void setCustom(boolean custom);

    /**
     * Set the next event in the chain
     * @param event
     */
    public void setNextEvent(FinancialEvent event);
    /**
     * Sets the prev event in the chain
     * @param event
     */
    public void setPrevEvent(FinancialEvent event);

    /**
     * The parameters from which the event may have been built; see isBuiltFromParameters.
     */
    public FinancialEventParameters getParameters();

    public void setParameters(FinancialEventParameters parameters);

    public FinancialEventBuilder getFinancialEventBuilder();
    public void setFinancialEventBuilder(FinancialEventBuilder builder);
    public IdcDate getUnadjustedEndDate();
    public void setUnadjustedEndDate(IdcDate unadjustedEndDate);
    /**
     * Head of the contained-event chain walked with getNextEvent. AmortizationScheduleC treats
     * null as meaning there are no contained events.
     */
    public FinancialEvent getFirstContainedEvent ();
    /**
     * Tail of the same chain, walked backwards with getPrevEvent.
     */
    public FinancialEvent getLastContainedEvent ();
    /**
     * The stub length is a char code; isStub, isLongStub and isShortStub report on the stub.
     */
    public char getStubLength ();
    public void setStubLength (char stubLength);
    public boolean isStub();
    public boolean isLongStub();
    public boolean isShortStub();
}
