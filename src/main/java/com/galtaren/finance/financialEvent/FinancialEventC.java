package com.galtaren.finance.financialEvent;

import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderFactory;
import com.galtaren.finance.financialEventParameters.FinancialEventParameters;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.time.IdcDate;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A Financial Event is an abstraction of the various actions that occur over the life of a
 * Financial Instrument and its related Trade.
 */
public class FinancialEventC extends EntityC implements FinancialEvent {

    private IdcDate beginDate;
    private String comment;

    // Contained or parent information
    //
    private ValueHolderInterface containingTrade;
    private ValueHolderInterface containingInstrument;
    private ValueHolderInterface containingFinancialEvent;
    private ValueHolderInterface containingTradeLeg;
    private ValueHolderInterface dependentEvent;
    
    // Financial event parameters and characteristic information
    //
    private boolean isBuiltFromParameters;
    private boolean isCustom = false;
    private boolean isModified = false;
    private ValueHolderInterface financialEventClassification;
    private ValueHolderInterface containedEvents;
    private IdcDate endDate;
    private IdcDate unadjustedEndDate;
    private transient Collection ownedFinancialEvents;
    private ValueHolderInterface parameters;
    private ValueHolderInterface financialEventBuilder;
    private char stubLength;

    // Linked list implementation for financial events
    //
    private ValueHolderInterface nextEvent;
    private ValueHolderInterface prevEvent;

    public FinancialEventC() {
        super();
        this.beginDate = null;
        this.endDate = null;
        this.comment = null;
        this.containingTrade = new ValueHolder();
        this.containingInstrument = new ValueHolder();
        this.containingFinancialEvent = new ValueHolder();
        // Starts with an empty set so getContainedFinancialEvents has a collection to wrap before
        // any value is loaded.
        this.containedEvents = new ValueHolder(new HashSet());
        this.containingTradeLeg = new ValueHolder();
        this.dependentEvent = new ValueHolder();
        this.financialEventClassification = new ValueHolder();
        this.nextEvent = new ValueHolder();
        this.prevEvent = new ValueHolder();
        this.parameters = new ValueHolder();
        this.financialEventBuilder = new ValueHolder();
        // 'N' marks a non-stub; isStub, isLongStub and isShortStub compare against 'N', 'L' and
        // 'S'.
        this.stubLength = 'N';
        
    }

    public void resetTransients() {
        super.resetTransients();
        ownedFinancialEvents = null;
    }

    /**
     * Returns all contained financial events, including those contained
     * in the contained events.
     */
    public Collection getAllContainedFinancialEvents() {
        // The result is a set, so an event reachable through more than one parent appears once; a
        // cycle in the containment graph would recurse without end.
        Iterator containedEvents = getContainedFinancialEvents().iterator();
        Collection allContEvents = null;
        // Sized at twice the direct child count only as a starting capacity; nested events make
        // the set grow beyond it.
        Collection returnList =
            new HashSet(2 * getContainedFinancialEvents().size());
        while (containedEvents.hasNext()) {
            FinancialEvent event = (FinancialEvent) containedEvents.next();
            returnList.add(event);
            returnList.addAll(event.getAllContainedFinancialEvents());
        }
        return returnList;
    }

    /**
     * @return com.galtaren.time.IdcDate
     */
    public IdcDate getBeginDate() {
        return this.beginDate;
    }

    /**
     * Returns the comment of this financial event.
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * @return FinancialEvent
     */
    public FinancialEvent getContainingFinancialEvent() {
        return (FinancialEvent) containingFinancialEvent.getValue();
    }

    public Collection getContainedFinancialEvents() {
        // The wrapper is built once and cached in a transient field; resetTransients clears it so
        // it is rebuilt over the current containedEvents value.
        if(ownedFinancialEvents == null)
            ownedFinancialEvents =
                new OwnedEntityCollectionC(this, (Collection) containedEvents.getValue());
        return ownedFinancialEvents;
    }

    /**
     * Null and already contained events are ignored, so adding the same event twice leaves one
     * entry.
     */
    public void addContainedFinancialEvent(FinancialEvent event) {
        if (event != null
            && !getContainedFinancialEvents().contains(event)) {
            getContainedFinancialEvents().add(event);
        }
    }

    /**
     * Returns a <code>java.util.Collection</code> of <code>FinancialEvent</code>
     * objects within this financial event.
     *
     */
    public Collection getFinancialEvents() {
        return getContainedFinancialEvents();
    }

    /**
     * @param events The collection to set
     */
    public void setContainedFinancialEvents(Collection events) {
        // Clearing goes through the owned collection rather than replacing it, so removals are
        // seen by the wrapper; a null argument leaves the collection empty.
        getContainedFinancialEvents().clear();
        if (events != null) getContainedFinancialEvents().addAll(events);
    }

    /**
     * Sets the <code>FinancialEvent</code> objects
     * on this financial event.
     *
     */
    public void setFinancialEvents(Collection events) {
        setContainedFinancialEvents(events);
    }

    /**
     * @return com.galtaren.finance.instrument.Instrument
     */
    public Instrument getContainingInstrument() {
        return (Instrument) containingInstrument.getValue();
    }

    public Trade getContainingTrade() {
        return (Trade) containingTrade.getValue();
    }

    public TradeLeg getContainingTradeLeg() {
        return (TradeLeg) containingTradeLeg.getValue();
    }

    public FinancialEvent getDependentEvent() {
        return (FinancialEvent) dependentEvent.getValue();
    }

    /**
     * @return com.galtaren.time.IdcDate
     */
    public IdcDate getEndDate() {
        return this.endDate;
    }

    /**
     * @return FinancialEventClassification
     */
    public FinancialEventClassification getFinancialEventClassification() {
        return (FinancialEventClassification) this
            .financialEventClassification
            .getValue();
    }

    /**
     * Indicates if the financial event was built from parameters
     */
    public boolean isBuiltFromParameters() {
        return isBuiltFromParameters;
    }

    /**
     * @param newBeginDate com.galtaren.time.IdcDate
     */
    public void setBeginDate(IdcDate newBeginDate) {
        this.beginDate = newBeginDate;
    }

    /**
     * Sets the comment of this financial event.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @param event FinancialEvent
     */
    public void setContainingFinancialEvent(FinancialEvent event) {
        containingFinancialEvent.setValue(event);
    }

    /**
     * Set Containing Instrument
     * @param newContainingInstrument com.galtaren.finance.instrument.Instrument
     */
    public void setContainingInstrument(Instrument newContainingInstrument) {
        containingInstrument.setValue(newContainingInstrument);
    }

    /**
     * @param newContainingTrade com.galtaren.finance.trade.Trade
     */
    public void setContainingTrade(Trade newContainingTrade) {
        containingTrade.setValue(newContainingTrade);
    }

    /**
     * @param leg com.galtaren.finance.trade.TradeLeg
     */
    public void setContainingTradeLeg(TradeLeg leg) {
        containingTradeLeg.setValue(leg);
    }

    /**
     * @param dependentEvent com.galtaren.finance.financialEvent.FinancialEvent
     */
    public void setDependentEvent(FinancialEvent dependentEvent) {
        this.dependentEvent.setValue(dependentEvent);
    }

    /**
     * @param newEndDate com.galtaren.time.IdcDate
     */
    public void setEndDate(IdcDate newEndDate) {
        endDate = newEndDate;
    }

    /**
     * Sets the FinancialEventClassification.
     * @param newFinancialEventClassification FinancialEventClassification
     */
    public void setFinancialEventClassification(
        FinancialEventClassification newFinancialEventClassification) {
        financialEventClassification.setValue(newFinancialEventClassification);
    }

    /**
     * Sets the isBuiltFromParameters flag
     * @param isBuiltFromParameters boolean
     */
    public void setBuiltFromParameters(boolean isBuiltFromParameters) {
        this.isBuiltFromParameters = isBuiltFromParameters;
    }

    /**
     * @return boolean
     */
    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    /**
     * Convenience method to construct a CustomField related to this
     * financial event.
     * @param aKey The key for the new field.
     * @param aValue The value the key maps to.
     * @return The custom field created from the given data.
     */
    public CustomField newCustomField(String aKey, Object aValue) {
        return FinancialEventFactory.newFinancialEventCustomField(aKey, aValue);
    }

    public FinancialEvent getNextEvent() {
        return (FinancialEvent) nextEvent.getValue();
    }

    public FinancialEvent getPrevEvent() {
        return (FinancialEvent) prevEvent.getValue();
    }

    /**
     * Indicates if the financial event has been modified.
     */
    public boolean isModified() {
        return isModified;
    }

    /**
     * Indicates if the financial event is a custom event.
     */
    public boolean isCustom() {
        return isCustom;
    }

    /**
     * Sets the modified flag on this financial event
     */
    public void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    public void setNextEvent(FinancialEvent newNextEvent) {
        nextEvent.setValue(newNextEvent);
    }

    public void setPrevEvent(FinancialEvent newPrevEvent) {
        prevEvent.setValue(newPrevEvent);
    }

    /**
     * Sets the custom event flag on this financial event.
     */
    public void setCustom(boolean customFlag) {
        isCustom = customFlag;
    }

    /**
     * Sets the owner of the financial event.  The containing instrument, trade or trade leg
     * is determined.
     */
    public void setOwner(Entity e) {
        super.setOwner(e);
        // An owning event passes down its trade, leg and instrument first; the checks below then
        // override these only when the owner is itself a trade, leg or instrument.
        if (e instanceof FinancialEvent) {
            setContainingFinancialEvent((FinancialEvent)e);
            setContainingTrade(((FinancialEvent)e).getContainingTrade());
            setContainingTradeLeg(((FinancialEvent)e).getContainingTradeLeg());
            setContainingInstrument(((FinancialEvent)e).getContainingInstrument());
        }
        // Exactly one of trade, leg or instrument is set directly; a leg also fills in its own
        // trade, while the other two links are cleared.
        if (e instanceof Trade) {
            setContainingTrade((Trade)e);
            setContainingTradeLeg(null);
            setContainingInstrument(null);
        } else if (e instanceof TradeLeg) {
            setContainingTradeLeg((TradeLeg)e);
            setContainingTrade(((TradeLeg)e).getTrade());
            setContainingInstrument(null);
        } else if (e instanceof Instrument) {
            setContainingInstrument((Instrument)e);
            setContainingTrade(null);
            setContainingTradeLeg(null);
        }
    }

    /**
     * @return the financial event parameters
     */
    public FinancialEventParameters getParameters() {
        return (FinancialEventParameters) parameters.getValue();
    }

    /**
     * @param params the financial event parameters to set
     */
    public void setParameters(FinancialEventParameters params) {
        parameters.setValue(params);
    }

    
    /**
     * @return Returns the FinancialEventBuilder.
     */
    public FinancialEventBuilder getFinancialEventBuilder() {
        return (FinancialEventBuilder) this.financialEventBuilder.getValue();
    }

    /**
     * @param bldr The financial event builder to set.
     */
    public void setFinancialEventBuilder(FinancialEventBuilder bldr) {
        this.financialEventBuilder.setValue(bldr);
    }
    
    /**
     * Responsible for creating the contained events from this
     * financial event.
     */
    public Collection createFinancialEvents()
    {
        // A builder stored on the event takes precedence; otherwise a fresh one is made from the
        // factory for this call and is not stored back.
        FinancialEventBuilder bldr = 
            getFinancialEventBuilder(); 
        if ( bldr == null )
            bldr =
                FinancialEventBuilderFactory.
                    newFinancialEventBuilder(this);
        
        return bldr.createFinancialEvents(this);
    }
    
    /**
     * Responsible for building the contained financial
     * events based on the content of the financial event.
     */
    public void buildFinancialEvents()
    {
        FinancialEventBuilder bldr = 
            getFinancialEventBuilder(); 
        // Same lookup as createFinancialEvents: the stored builder if present, else a new one from
        // the factory that is not kept.
        if ( bldr == null )
            bldr =
                FinancialEventBuilderFactory.
                    newFinancialEventBuilder(this);
        
        bldr.buildFinancialEvents(this);
    }
    
    /**
     * Returns the unadjusted end date of this financial event.
     */ 
    public IdcDate getUnadjustedEndDate()
    {
        return unadjustedEndDate;
    }
    
    /**
     * Sets the unadjusted end date of this financial event.
     */
    public void setUnadjustedEndDate(IdcDate date)
    {
        unadjustedEndDate = date;
    }
    
    /**
     * Returns the first contained financial event
     * that does not have a preceding event, or null if there is none.
     */
    public FinancialEvent getFirstContainedEvent()
    {
        // Returns the first match in iteration order; with more than one event lacking a
        // predecessor the result depends on the collection's ordering.
        Iterator events = getContainedFinancialEvents().iterator();
        while(events.hasNext())
        {
            FinancialEvent event = (FinancialEvent)events.next();
            if ( event.getPrevEvent() == null )
                return event;
        }
        return null;
    }
    
    /**
     * Returns the first contained financial event
     * that does not have a following event, or null if there is none.
     */
    public FinancialEvent getLastContainedEvent()
    {
        // Returns the first event with no following link, which need not be the tail reached from
        // getFirstContainedEvent if the links are inconsistent.
        Iterator events = getContainedFinancialEvents().iterator();
        while(events.hasNext())
        {
            FinancialEvent event = (FinancialEvent)events.next();
            if ( event.getNextEvent() == null )
                return event;
        }
        return null;
    }
    
    /**
     * Returns the stub length of this financial event.
     */ 
    public char getStubLength()
    {
        return stubLength;
    }
    
    /**
     * Sets the stub length of this financial event.
     */
    public void setStubLength(char c)
    {
        stubLength = c;
    }
    
    /**
     * Returns true if this financial event is a stub.
     */ 
    public boolean isStub()
    {
        // Any value other than 'N' counts as a stub, including values other than 'L' and 'S',
        // which are neither long nor short.
        return stubLength != 'N';
    }
    
    /**
     * Returns true if this financial event is a long stub.
     */ 
    public boolean isLongStub()
    {
        return stubLength == 'L';
    }
    
    /**
     * Returns true if this financial event is a short stub.
     */ 
    public boolean isShortStub()
    {
        return stubLength == 'S';
    }
}
