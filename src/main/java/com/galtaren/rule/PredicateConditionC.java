/*
 * Combines child conditions into one AND or OR result, which can be inverted. Owned conditions and
 * condition calculators live in two persistent sets, each lazily wrapped in an
 * OwnedEntityCollectionC. Both are merged into a transient sorted set that isMatch and
 * getIndexProperty walk in sort order. The add methods update that merged set in place, while the
 * set methods and resetTransients discard it so the next getAllConditions rebuilds it.
 */
package com.galtaren.rule;

import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PredicateConditionC extends RuleConditionC implements PredicateCondition
{
  protected ValueHolderInterface ownedConditions = new ValueHolder(new TreeSet());
  protected ValueHolderInterface conditionCalculators = new ValueHolder(new TreeSet());
  /**
   * setMethod keeps this as exactly "AND" or "OR", and isAnd compares only the first character.
   */
  protected String method = "AND"; // AND/OR
  private transient Collection allConditions;
  private transient OwnedEntityCollectionC oConditions;
  private transient OwnedEntityCollectionC oConditionCalculators;
  private boolean invertCondition = false;
  
  public void resetTransients()
  {
    super.resetTransients();
    allConditions = null;
    oConditions = null;
    oConditionCalculators = null;
  }
  
  public String getMethod()
  {
    return method;
  }
  
  /**
   * Case-insensitive "OR" selects OR. Any other text, including "XOR" or "OR " with a trailing
   * space, selects AND.
   */
  public void setMethod(String andOr)
  {
    if (andOr.equalsIgnoreCase("OR"))
      method = "OR";
    else
      method = "AND";
  }
  
  protected RuleCondition getLastCondition()
  {
    TreeSet list = (TreeSet)getAllConditions();
    if (list.isEmpty())
      return null;
    else
      return (RuleCondition) list.last();
  }
  
  protected RuleCondition getFirstCondition()
  {
    TreeSet list = (TreeSet)getAllConditions();
    if (list.isEmpty())
      return null;
    else
      return (RuleCondition) list.first();
  }
  
  /**
   * A zero sort order counts as unset and becomes the last member's order plus ten, so after a
   * member at 30 the new one gets 40; with no members it stays 0. The calculator goes into its own
   * collection and into the merged set.
   */
  public void addConditionCalculator(ConditionCalculator c)
  {
    // Default sort order, put at end of list
    if (c.getSortOrder() == 0 && getLastCondition() != null)
      c.setSortOrder(getLastCondition().getSortOrder()+10);
    getConditionCalculators().add(c);
    getAllConditions().add(c);
  }
  
  public Collection getConditionCalculators()
  {
    if (oConditionCalculators == null)
      oConditionCalculators = new OwnedEntityCollectionC(this, (Collection)conditionCalculators.getValue(), false);
    return oConditionCalculators;
  }

  public void setConditionCalculators(Collection conditions)
  {
    getConditionCalculators().clear();
    if (conditions != null)
      getConditionCalculators().addAll(conditions);
    // Clearing the merged set makes the next getAllConditions rebuild it from the new members.
    allConditions = null;
  }

  public void setOwnedConditions(Collection ownedConditions)
  {
    getOwnedConditions().clear();
    if (ownedConditions != null)
      getOwnedConditions().addAll(ownedConditions);
    allConditions = null;
  }

  public void addOwnedCondition(RuleCondition c)
  {
    if (c != null)
    {
      // Default sort order, put at end of list
      if (c.getSortOrder() == 0 && getLastCondition() != null)
        c.setSortOrder(getLastCondition().getSortOrder()+10);
      getOwnedConditions().add(c);
      getAllConditions().add(c);
    }
  }

  public Collection getOwnedConditions()
  {
    if (oConditions == null)
      oConditions = new OwnedEntityCollectionC(this, (Collection)ownedConditions.getValue());
    return oConditions;
  }

  public RuleCondition getOwnedCondition(String name)
  {
    Iterator it = getOwnedConditions().iterator();
    while (it.hasNext())
    {
      RuleCondition rc = (RuleCondition)it.next();
      if (rc.getName().equals(name))
        return rc;
    }
    return null;
  }
  
  /**
   * A null condition only removes the old one. The merged set is cleared before adding, so the
   * rebuild leaves out the removed member.
   */
  public void setOwnedCondition(String name, RuleCondition cond)
  {
    RuleCondition oldCond = getOwnedCondition(name);
    if (oldCond != null)
      getOwnedConditions().remove(oldCond);
    allConditions = null;
    if (cond != null)
      addOwnedCondition(cond);
  }
  
  public ConditionCalculator getConditionCalculator(String name)
  {
    Iterator it = getConditionCalculators().iterator();
    while (it.hasNext())
    {
      ConditionCalculator rc = (ConditionCalculator)it.next();
      // Matches by substring, so "Total" also finds a calculator named "SubTotal"; the first one
      // iterated is returned.
      if (rc.getName().indexOf(name) >= 0)
        return rc;
    }
    return null;
  }
  
  public void setConditionCalculator(String name, ConditionCalculator calc)
  {
    ConditionCalculator oldCalc = getConditionCalculator(name);
    if (oldCalc != null)
      getConditionCalculators().remove(oldCalc);
    allConditions = null;
    if (calc != null)
      addConditionCalculator(calc);
  }
  
  public Collection getAllConditions()
  {
    if (allConditions == null)
    {
      // The merged set is a new TreeSet ordered by the members' own comparison, and the TreeSet
      // casts in getFirstCondition and getLastCondition rely on this.
      allConditions = new TreeSet(getOwnedConditions());
      allConditions.addAll(getConditionCalculators());
    }
    return allConditions;
  }

  public boolean isMatch(Object subject)
  {
    // AND stops at the first false member and OR at the first true one. If the loop finishes,
    // result already holds the outcome: an empty AND is true and an empty OR is false. Inversion
    // flips each outcome, so an inverted OR whose second member is true returns false there.
    boolean result = isAnd();
    Iterator it = getAllConditions().iterator();
    while (it.hasNext())
    {
      RuleCondition c = (RuleCondition)it.next();
      if (isAnd())
      {
        if (!RuleExecutionMonitor.executeCondition(c, subject))
          return isInvertCondition();
      }
      else
      {
        if (RuleExecutionMonitor.executeCondition(c, subject))
          return !isInvertCondition();
      }
    }
    return isInvertCondition() ^ result;
  }

  private boolean isAnd()
  {
    return "AND".charAt(0) == method.charAt(0);
  }
  
  private boolean isOr()
  {
    return "OR".charAt(0) == method.charAt(0);
  }
  
  @Override
  public Object getIndexProperty(String key)
  { 
    // A member that cannot narrow the key makes an AND unconstrained (WILDCARD) and an OR report
    // NONE, and a NONE member is skipped. AND returns the first value it finds. OR collects values
    // and flattens arrays, so members giving "X" and {"Y","Z"} yield {"X","Y","Z"}.
    ArrayList props = new ArrayList();
    Iterator it = getAllConditions().iterator();
    while (it.hasNext())
    {
      RuleCondition c = (RuleCondition)it.next();
      Object indexProp = c.getIndexProperty(key);
      if (indexProp == WILDCARD)
        if (isAnd())
          return WILDCARD;
        else
          return NONE;
      else if (indexProp == NONE)
      {
        // For an OR condition, a false value will have no qualifiers and therefore
        // can be ignored.
        continue; // Skip it
      }
      else
      {
        if (isAnd())
        {
          // Just pick the first one
          return indexProp;
        }
        else
        {
          if (indexProp.getClass().isArray())
            props.addAll(Arrays.asList((Object[])indexProp));
          else
            props.add(indexProp);
        }
      }
    }
    if (props.isEmpty())
    {
      if (isAnd())
        return WILDCARD;
      else
        return NONE;
    }
    else
      return props.toArray();
  }

  @Override
  public String getIndexMethod(String key)
  {
    return getMethod();
  }

  public boolean isInvertCondition()
  {
    return invertCondition;
  }

  public void setInvertCondition(boolean invert)
  {
    invertCondition = invert;
  }

}
