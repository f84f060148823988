package com.galtaren.rule;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map entry for rule action.
 */
public class RuleActionMapEntryC implements Map.Entry
{
    /**
     * getKey reads the name from this field and throws if no action is set.
     */
    private RuleAction action;

    /**
     * Constructor for RuleActionMapEntryC.
     */
    public RuleActionMapEntryC()
    {
        super();
    }

    /* (non-Javadoc)
     * @see java.util.Map.Entry#getKey()
     */
    public Object getKey()
    {
        return action.getName();
    }

    /* (non-Javadoc)
     * @see java.util.Map.Entry#getValue()
     */
    public Object getValue()
    {
        return action;
    }

    /**
     * Returns the action.
     * @return RuleAction
     */
    public RuleAction getAction()
    {
        return action;
    }

    /**
     * Sets the action.
     * @param newAction The action to set
     */
    public void setAction(RuleAction newAction)
    {
        this.action = newAction;
    }

    /* (non-Javadoc)
     * @see java.util.Map.Entry#setValue(java.lang.Object)
     */
    public Object setValue(Object newValue)
    {
        Object result = action;
        action = (RuleAction) newValue;
        return result;
    }
    
    /**
     * The hash set uses the entries' identity equality, so every action in the collection gives
     * its own entry.
     */
    public static Set getEntrySet(Collection coll) {
        RuleActionMapEntryC entry;
        Iterator it = coll.iterator();
        Set set = new HashSet(coll.size());
        while (it.hasNext()) {
          entry = new RuleActionMapEntryC();
          entry.setAction((RuleAction) it.next());
          set.add(entry);
        }
        return set;
      }

}
