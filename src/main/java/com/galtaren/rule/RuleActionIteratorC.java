package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * One action in a rule, iterating over a collection.
 * <p/>
 * The actions are executed in sort order for every object in the collection,
 * in order of collection retrieval.
 * <p/>
 * All actions in the collection must be valid for all objects in the
 * collection.
 * <p/>
 * If the property returns null, no actions are executed
 */
public class RuleActionIteratorC extends RuleActionC
        implements RuleActionIterator
{
    // =========================================================
    //               Attributes
    // =========================================================
    protected ValueHolderInterface actions = new ValueHolder(new TreeSet());

    /**
     * A transient wrapper over the actions TreeSet. It is rebuilt lazily after resetTransients.
     */
    private transient OwnedEntityCollectionC oActions;
    private java.lang.String propertyName;
    protected ValueHolderInterface breakCondition = new ValueHolder();


    // =========================================================
    //                Methods
    // =========================================================
    public void resetTransients()
    {
        super.resetTransients();
        oActions = null;
    }

    /**
     * Getter for property breakCondition.
     *
     * @return Value of property breakCondition.
     */
    public RuleCondition getBreakCondition()
    {
        return (RuleCondition) breakCondition.getValue();
    }

    /**
     * Setter for property breakCondition.
     *
     * @param rc New value of property breakCondition.
     */
    public void setBreakCondition(RuleCondition rc)
    {
        breakCondition.setValue(rc);
    }

    public ValueHolder getBreakConditionValueHolder()
    {
        // Returns null when no condition is set; otherwise it wraps a non-ValueHolder holder in a
        // new ValueHolder.
        if (breakCondition.getValue() == null)
            return null;
        if (breakCondition instanceof ValueHolder)
            return (ValueHolder) breakCondition;
        else
            return new ValueHolder(breakCondition.getValue());
    }

    public void setBreakConditionValue(ValueHolder holder)
    {
        setBreakCondition((RuleCondition) holder.getValue());
    }

    // =========================================================
    //               Attribute Access
    // =========================================================

    /**
     * Getter for property propertyName.
     *
     * @return Value of property propertyName.
     */
    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * Setter for property propertyName. The collection (or array) to iterate over.
     * This property must be in the context of the action invocation subject.
     *
     * @param property New value of property propertyName.
     */
    public void setPropertyName(String property)
    {
        propertyName = property;
    }

    /**
     * Getter for property actions.
     *
     * @return Value of property actions.
     */
    public java.util.Collection getActions()
    {
        // Adds and removes go through the owned wrapper over the persistent TreeSet, so their
        // order follows compareTo.
        if (oActions == null)
            oActions = new OwnedEntityCollectionC(this, (Collection) actions.
                    getValue());
        return oActions;
    }

    /**
     * Setter for property actions.
     *
     * @param newActions New value of property actions.
     */
    public void setActions(java.util.Collection newActions)
    {
        // Passing null only clears the existing actions.
        getActions().clear();
        if (newActions != null)
            getActions().addAll(newActions);
    }

    protected RuleAction getFirstAction()
    {
        return getActions().isEmpty()
                ? null
                : (RuleAction) ((TreeSet) actions.getValue()).first();
    }

    protected RuleAction getLastAction()
    {
        return getActions().isEmpty()
                ? null
                : (RuleAction) ((TreeSet) actions.getValue()).last();
    }

    public void addAction(RuleAction newAction)
    {
        // An action with sort order 0 is placed 10 after the current last action, for example
        // after 30 it gets 40. The first action added keeps 0.
        if (newAction.getSortOrder() == 0 && getLastAction() != null)
            newAction.setSortOrder(getLastAction().getSortOrder() + 10);
        getActions().add(newAction);
    }

    // =========================================================
    //               Methods
    // =========================================================

    /**
     * Execute action - iterate over collection and call actions for each element
     */
    public void execute(Object subject) throws IdcException
    {
        // The "index" property is saved before the loop and restored on every exit, so nested
        // iterators leave the outer element in place.
        Iterator it = getIterator(subject);
        Object oldIndex = RuleExecutionMonitor.getProperty("index");
        try
        {
            while (it.hasNext() == true)
            {
                // Set index
                RuleExecutionMonitor.setProperty("index", it.next());

                if (isDebug())
                    logDebug("RuleActionIterator: Next iterator object is {0}",
                            new Object[]{RuleExecutionMonitor.getProperty(
                                    "index")});
                executeActions(subject);

                // The break condition is checked against the subject after the element's actions
                // run, so the matching element is always processed.
                if ((getBreakCondition() != null) &&
                    (getBreakCondition().isMatch(subject)))
                {
                    if (log.isDebugEnabled())
                        log.debug(
                                "RuleActionIterator: Break condition is true");
                    break;
                }
            }
        }
        catch (RuleExecutionException re)
        {
            // Set back index
            RuleExecutionMonitor.setProperty("index", oldIndex);
            // Rethrow
            throw re;
        }
        catch (Exception e)
        {
            // Any other failure is wrapped with this action and its rule, and the index is
            // restored first.
            RuleExecutionMonitor.setProperty("index", oldIndex);
            throw new RuleExecutionException(e, this.getRule(), this, subject);
        }
        // Set back index
        RuleExecutionMonitor.setProperty("index", oldIndex);
    }


    /**
     * Execute the iterated actions
     */
    protected void executeActions(Object subject) throws IdcException
    {
        Iterator it = getActions().iterator();
        while (it.hasNext())
        {
            RuleAction action = (RuleAction) it.next();
            RuleExecutionMonitor.executeAction(action, subject);
        }

    }

    /**
     * Get the iterator of this property value
     */
    @SuppressWarnings("unchecked")
    private Iterator getIterator(Object subject)
    {
        // Accepts null (no iterations), an Object[] array, a Collection, a Map (iterates its
        // values) or an Iterator. A primitive array would fail the Object[] cast.
        Object arrayOrCollection = getParameter(subject, getPropertyName());
        // If null - return an empty iterator
        if (arrayOrCollection == null)
            return new ArrayList().iterator();
        // Array type
        if (arrayOrCollection.getClass().isArray())
            return Arrays.asList((Object[]) arrayOrCollection).iterator();
        // Or Collection type
        else if (arrayOrCollection instanceof Collection)
            return ((Collection) arrayOrCollection).iterator();
        // Or Map type
        else if (arrayOrCollection instanceof Map)
            return ((Map) arrayOrCollection).values().iterator();
        else if (arrayOrCollection instanceof Iterator)
            return (Iterator) arrayOrCollection;
        else
            throw new IdcRuntimeException(
                    "RuleActionIterator: Unknown collection type");
    }

}
