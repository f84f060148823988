package com.galtaren.finance.pricing;

import com.galtaren.finance.priceable.Priceable;
import com.galtaren.persistence.EntityC;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * 
 * <p>
 * Specifies a collection of pricing results. First, information is parameterized: the combination of
 * parent pricing results and underlying model from a pricing session.
 * </p>
 * 
 */
public class PricingResultSetC extends EntityC implements PricingResultSet
{
    /**
     * results is the live list behind every add, remove, lookup and size call. persistedResults is
     * the holder handed out by getPricingResultsHolder.
     */
    private ValueHolderInterface results;
    private boolean resultsRequireInitializing = true;
    private ValueHolderInterface persistedResults;
    private ValueHolderInterface parentPricingResultSet;
    private ValueHolderInterface pricingSessionMemento;
    /**
     * Transient, so it is null after loading. getPricingSession then rebuilds the session from the
     * persisted memento.
     */
    private transient PricingSession pricingSession;

    /**
     * Constructor creates the PricingResultSet.
     */
    public PricingResultSetC()
    {
        super();
        this.results = new ValueHolder(new Vector());
        this.persistedResults = new ValueHolder(new Vector());
        this.parentPricingResultSet = new ValueHolder();
        this.pricingSessionMemento = new ValueHolder();
    }

    /**
     * Constructor creates a PricingResultSet with specified initial capacity.
     * 
     * @param initialNumberOfResults
     */
    public PricingResultSetC(int initialNumberOfResults)
    {
        // this() runs first so the parent and memento holders exist. Both lists are then replaced
        // by vectors presized to initialNumberOfResults. A negative size makes Vector throw
        // IllegalArgumentException.
        this();
        this.results = new ValueHolder(new Vector(initialNumberOfResults));
        this.persistedResults = new ValueHolder(new Vector(initialNumberOfResults));
    }

    /**
     * Add a single PricingResult to the PricingResultSet.
     * 
     * @param newResult
     */
    public boolean add(PricingResult newResult)
    {
        // The back-reference is set before the add, so every result in the list points at this
        // set. Duplicates are not checked, and newResult must be non-null.
        newResult.setPricingResultSet(this);
        return this.getResults().add(newResult);
    }

    /**
     * Add a collection of PricingResults to the PricingResultSet.
     * 
     * @param newResults
     */
    public boolean addAll(Collection newResults)
    {
        // Each element must be a PricingResult. A wrong element throws ClassCastException after
        // the earlier ones are already added. The method returns true even for an empty
        // collection.
        Iterator resultIterator = newResults.iterator();

        while (resultIterator.hasNext()) {
            this.add((PricingResult) resultIterator.next());
        }
        return true;
    }

    /**
     * Remove all the PricingResults.
     * 
     */
    public void clear()
    {
        this.getResults().clear();
    }

    /**
     * Finds a pricing result that corresponds to the specified Priceable for the specified objective.
     * 
     * @param aPriceable
     * @param aObjective
     * @return PricingResult
     */
    public PricingResult getMatchingResult(Priceable aPriceable, PricingObjective aObjective)
    {
        //
        // Create a "search key" out of the Priceable, Objective
        //

        PricingResult match = aObjective.createPricingResult();
        // The key comes from the objective's createPricingResult. Only results of that class or a
        // subclass can match it.
        match.setPriceable(aPriceable);
        match.setObjective(aObjective);

        PricingResult result = getMatchingResult(match);
        return result;
    }

    /**
     * Finds a pricing result that corresponds to the "pattern".
     * 
     * @param key
     * @return PricingResult, or null if none matches
     */
    private PricingResult getMatchingResult(PricingResult key)
    {
        PricingResult r = null;
        Iterator i = this.getResults().iterator();

        // A linear scan in list order, where the first match wins. With duplicates, the earliest
        // added is returned.
        while (i.hasNext()) {
            r = (PricingResult) i.next();
            if (r.matches(key)) {
                return r;
            }
        }

        // Null when the list is empty or no result matches.
        return null;
    }

    /**
     * Returns the immediate parent PricingResultSet.
     * 
     * @return the parent PricingResultSet or null
     */
    public PricingResultSet getParentPricingResultSet()
    {
        return (PricingResultSet) parentPricingResultSet.getValue();
    }
    
    public ValueHolderInterface getParentPricingResultSetHolder()
    {
      return parentPricingResultSet;
    }

    /**
     * Gets the PricingResult at the specified position in this PricingResultSet.
     * 
     * @param index
     *            index of element to return.
     * @return the element at the specified position in this list.
     */
    public PricingResult getPricingResult(int index)
    {
        // An index outside 0 to getSize() - 1 makes Vector throw ArrayIndexOutOfBoundsException.
        return (PricingResult) this.getResults().get(index);
    }

    /**
     * Gets the list iterator of PricingResults.
     * 
     * @return list iterator
     */
    public ListIterator getPricingResults()
    {
        return this.getResults().listIterator();
    }

    /**
     * Returns the holder of the persisted PricingResults.
     * 
     * @return value holder
     */
    public ValueHolderInterface getPricingResultsHolder()
    {
        // updatePersistedResults is called before the holder is returned, so a subclass can
        // refresh persistedResults from the live list.
        this.updatePersistedResults();
        return persistedResults;
    }

    /**
     * Returns the value of pricingSession, created from the memento when not yet set.
     * 
     * @return PricingSession
     */
    public PricingSession getPricingSession()
    {
        // The rebuilt session is cached in the transient field, so the memento is read only once
        // per load.
        if (this.pricingSession == null) {
            this.pricingSession = PricingFactory.newPricingSession(this.getPricingSessionMemento());
        }
        return this.pricingSession;
    }

    public PricingSessionMemento getPricingSessionMemento()
    {
        return (PricingSessionMemento) this.pricingSessionMemento.getValue();
    }

    public ValueHolderInterface getPricingSessionMementoHolder()
    {
        return this.pricingSessionMemento;
    }

    /**
     * Returns a list of PricingResults.
     * 
     * @return List
     */
    protected List getResults()
    {
        return (List) results.getValue();
    }

    /**
     * Returns the number of PricingResults in this set.
     * 
     * @return int
     */
    public int getSize()
    {
        return this.getResults().size();
    }

    protected void initializeResults()
    {
    }

    /**
     * Remove a single PricingResult from the set.
     * 
     * @param poldResult
     */
    public boolean remove(PricingResult poldResult)
    {
        return this.getResults().remove(poldResult);
    }

    /**
     * Sets the immediate parent PricingResultSet
     * 
     * @param r
     */
    public void setParentPricingResultSet(PricingResultSet r)
    {
        this.parentPricingResultSet.setValue(r);
    }

    public void setParentPricingResultSetHolder(ValueHolderInterface v)
    {
        this.parentPricingResultSet = v;
    }

    /**
     * Ignores the given holder.
     * 
     * @param aValueHolder
     */
    public void setPricingResultsHolder(ValueHolderInterface aValueHolder)
    {

    }

    /**
     * Sets the value of pricingSession and stores a memento of it.
     * 
     * @param aPricingSession
     *            The value to assign pricingSession.
     */
    public void setPricingSession(PricingSession aPricingSession)
    {
        // The memento is stored together with the live session, so the persisted state follows the
        // session set here.
        this.setPricingSessionMemento(PricingFactory.newPricingSessionMemento(aPricingSession));
        this.pricingSession = aPricingSession;
    }

    public void setPricingSessionMemento(PricingSessionMemento aMemento)
    {
        this.pricingSessionMemento.setValue(aMemento);
    }

    public void setPricingSessionMementoHolder(ValueHolderInterface aValueHolder)
    {
        this.pricingSessionMemento = aValueHolder;
    }

    public String toString()
    {
        String resultStr = "";

        // Produces one line per result, for example "result 0: Priceable: Swap; Objective: PV "
        // followed by a newline. An empty set gives an empty string.
        for (int i = 0; i < this.getSize(); ++i) {
            resultStr += "result " + i + ": " + this.getPricingResult(i) + '\n';
        }

        return resultStr;
    }

    protected void updatePersistedResults()
    {
    }
}
