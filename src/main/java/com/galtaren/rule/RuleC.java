/*
 * Models one node of a rule tree: an optional condition, an ordered set of actions and an ordered
 * set of child rules, owned either by a rule set or by a parent rule. Associations live in
 * EclipseLink value holders, and children and actions are exposed through owned-collection
 * wrappers cached in transient fields. Execution runs the rule's actions in order, then asks
 * RuleExecutionMonitor to test each child's condition and executes the children that pass. Sort
 * order feeds compareTo, which orders the TreeSets, so changing a rule's order means taking it out
 * of its containers and putting it back.
 */
package com.galtaren.rule;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class RuleC extends NamedEntityC implements Rule {

	/**
	 * When this holder is empty, getCondition returns the shared true condition and isMatch
	 * returns true, so a rule without a condition matches every subject.
	 */
	protected ValueHolderInterface ruleCondition = null;
	protected ValueHolderInterface ruleActions = null;
	protected ValueHolderInterface ruleParent = null;
	protected ValueHolderInterface ruleChildren = null;
	protected ValueHolderInterface ruleSet = null;
	protected int sortOrder = 0;
	/**
	 * Lazily built wrappers around the children and actions TreeSets; resetTransients nulls them
	 * so the next getter wraps the holders' current values again.
	 */
	private transient OwnedEntityCollectionC cRules;
	private transient OwnedEntityCollectionC oActions;
	
	private static RuleCondition trueCondition=RuleFactory.newTrueCondition();
	
    public RuleC()
	{
		ruleParent = new ValueHolder();	
		// Children and actions start as TreeSets with no comparator, so elements are ordered by
		// their own compareTo; the first/last helpers cast the holder values back to TreeSet.
		ruleChildren = new ValueHolder( new TreeSet());
		ruleSet = new ValueHolder();
		ruleCondition = new ValueHolder();
		ruleActions = new ValueHolder(new TreeSet());
	}
    
    public void resetTransients()
    {
    	super.resetTransients();
    	cRules=null;
    	oActions=null;
    }

	public int getSortOrder()
	{
		return sortOrder;
	}
	
	public void setSortOrder( int order)
	{
		setSortOrder( order,true);
	}

	public void setSortOrder( int order, boolean sort)
	{
		// Resorting happens only when the caller asks for it and the value actually changes.
		boolean sortRules = sort && (sortOrder != order);
		RuleSet set = null;
		Rule ruleParent = null;
		boolean inSet = false;
		boolean inParent = false;
		if( sortRules)
		{
			// The rule is removed before sortOrder changes because a TreeSet finds elements
			// through compareTo; removing it after the change would search in the wrong position
			// and leave a stale entry.
			set = getRuleSet();
			if(( set != null) && (set.getRules().contains( this)))
			{
				inSet = true;
				set.getRules().remove( this);
			}
			// order of rule is part of compareTo so must reset
			ruleParent = getParentRule();
			if( (ruleParent != null) && (ruleParent.getChildrenRules().contains( this)))
			{
				inParent = true;
				ruleParent.getChildrenRules().remove( this);
			}
		}
		// The rule is reinserted only into the containers it was taken out of, so it now sits at
		// the position its new order gives it.
		sortOrder = order;
		if( inSet)
		{
			set.getRules().add( this);
		}
		if( inParent)
		{
			ruleParent.getChildrenRules().add( this);
		}
	}
	
	protected Comparator getRuleComparator()
	{
		// Only a rule set stored directly on this rule is checked here, so a child that inherits
		// its set through a parent falls back to the default ordering in compareTo.
		if( ruleSet.getValue() != null)
		{
			return getRuleSet().getRuleComparator();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Equal rules compare as 0; otherwise the rule set's comparator decides if there is one, else
	 * the sort order difference does, e.g. 10 against 20 gives -10. On a tie, conditions of the
	 * same class are compared, and failing that hash codes are.
	 */
	public int compareTo(Object other)
	{
		if( other instanceof Rule)
		{
			Rule rule = (Rule) other;
			if( equals( rule))
			{
				return 0;
			}
			if( getRuleComparator() != null)
			{
				return getRuleComparator().compare( this, rule);
			}
			else 
			{
				if( getSortOrder() == rule.getSortOrder())
				{
					if( (rule.getCondition().getClass() == getCondition().getClass()) &&
						(getCondition() instanceof Comparable))
					{
						return ((Comparable)getCondition()).compareTo( rule.getCondition());
					}
					else 
					{
						return hashCode() - rule.hashCode();
					}
				}
				else
				{
					return getSortOrder() - rule.getSortOrder();
				}
			}
		}
		else
		{
			return hashCode() - other.hashCode();
		}
	}

	// Rule methods...
	public boolean isMatch( Object subject)
	{
		// The raw holder is checked instead of getCondition, so an unset condition matches without
		// evaluating the true condition.
		if( ruleCondition.getValue() == null)
		{
			return true;
		}
		else 
		{
			return getCondition().isMatch( subject);
		}
	}
	
	public void setCondition( RuleCondition newRuleCondition)
	{
		ruleCondition.setValue( newRuleCondition);
	}
	
	public RuleCondition getCondition()
	{
		RuleCondition condition = (RuleCondition) ruleCondition.getValue();
		if( condition == null)
		{
			return trueCondition;
		}
		else
		{
			return condition;
		}
	}
		
	public Collection getActions()
	{
		if( oActions == null)
		{
			// The wrapper is built on the live TreeSet with this rule as owner, so changes made
			// through it reach the persisted collection.
			oActions = new OwnedEntityCollectionC( this, (Collection) ruleActions.getValue());
		}
		return oActions;
	}
	
	public void setActions( Collection newRuleActions)
	{
		getActions().clear();
		if( newRuleActions != null)
		{
			getActions().addAll( newRuleActions);
		}
	}
	
	protected RuleAction getFirstAction()
	{
		if( getActions().isEmpty())
		{
			return null;
		}
		else 
		{
			// Reads the underlying TreeSet directly to get the lowest entry in sort order.
			return (RuleAction) ((TreeSet) ruleActions.getValue()).first();
		}
	}
	
	protected RuleAction getLastAction()
	{
		if( getActions().isEmpty())
		{
			return null;
		}
		else 
		{
			return (RuleAction) ((TreeSet) ruleActions.getValue()).last();
		}
	}

	/**
	 * An action with order 0 is placed after the current last action in steps of 10: if the last
	 * action has order 30, the new one gets 40. When there are no actions yet, it keeps 0.
	 */
	public void addAction(RuleAction newAction)
	{
		if( (newAction.getSortOrder() == 0) && (getLastAction() != null))
		{
			newAction.setSortOrder(getLastAction().getSortOrder()+10);
		}
		newAction.setRule( this);
		getActions().add( newAction);	
	}

	/**
	 * Scans actions in order until beforeAction is found. The new action takes its order, and it
	 * and every later action move up by 1: with 10, 20, 30 and beforeAction at 20, the new action
	 * gets 20, then 21 and 31 follow. If beforeAction is absent, the new action takes the last
	 * action's order; with no actions it gets 1.
	 */
	public void addAction(RuleAction newAction, RuleAction beforeAction)
	{
		RuleAction action = null;
		Iterator it = getActions().iterator();
		while( it.hasNext())
		{
			action = (RuleAction) it.next();
			if( action == beforeAction)
			{
                break;
			}
		}
		if( action == null)
		{
			newAction.setSortOrder( 1);
		}
		else
		{
			newAction.setSortOrder( action.getSortOrder());
			if( action == beforeAction)
			{
				action.setSortOrder( action.getSortOrder()+1);
			}
			while( it.hasNext())
			{
				action = (RuleAction) it.next();
				action.setSortOrder( action.getSortOrder()+1);
			}				
		}
		addAction( newAction);
	}
		
	public void setParentRule( Rule rule)
	{		
		ruleParent.setValue( rule);
	}
	
	public Rule getParentRule()
	{
		return (Rule) ruleParent.getValue();
	}
	
	public boolean isChild()
	{
		Rule parent = getParentRule();
		return (parent != null);
	}
	
	protected Rule getFirstChildRule()
	{
		if( getChildrenRules().isEmpty())
		{
			return null;
		}
		else 
		{
			return (Rule) ((TreeSet) ruleChildren.getValue()).first();
		}
	}
	
	protected Rule getLastChildRule()
	{
		if( getChildrenRules().isEmpty())
		{
			return null;
		}
		else 
		{
			return (Rule) ((TreeSet) ruleChildren.getValue()).last();
		}
	}

	/**
	 * A new child is not yet in the set, so its order is set with resorting off. A child with
	 * order 0 follows the last child by 10, e.g. 50 gives 60.
	 */
	public void addChildRule( Rule childRule)
	{
		if( (childRule.getSortOrder() == 0) && (getLastChildRule() != null))
		{
			childRule.setSortOrder(getLastChildRule().getSortOrder()+10,false);
		}
		getChildrenRules().add( childRule);
	}
	
	/**
	 * With children 10, 20, 30 and beforeRule at 20, the new child gets 20 and the old one 29.
	 * Later children are bumped to previous plus 10 only where they would no longer sort after
	 * their predecessor, so 30 stays. If beforeRule is absent, the scan ends on the last child,
	 * which takes its old order plus 9 after the new rule. An empty set gives the new rule 1.
	 */
	public void addChildRule(Rule newRule, Rule beforeRule)
	{
		Rule rule = null;
		Rule lastRule = null;
		Iterator it = getChildrenRules().iterator();
		while( it.hasNext())
		{
			lastRule = rule;
			rule = (Rule) it.next();
			if( rule == beforeRule)
			{
                break;
			}
		}
		if( rule == null)
		{
			if( lastRule != null)
			{
				newRule.setSortOrder(lastRule.getSortOrder()+10,false);
			}
			else
			{
				newRule.setSortOrder( 1,false);
			}
		}
		else
		{
			newRule.setSortOrder( rule.getSortOrder(),false);
			lastRule = newRule;
			rule.setSortOrder(lastRule.getSortOrder()+9,false);
			while( it.hasNext())
			{
				lastRule = rule;
				rule = (Rule) it.next();
				if( rule.getSortOrder() <= lastRule.getSortOrder())
				{
					rule.setSortOrder(lastRule.getSortOrder()+10,false);
				}
			}				
		}
		addChildRule( newRule);
	}
	
	/**
	 * Linear scan in sort order that returns the first child whose name equals name; a null name
	 * matches the first child with a null name.
	 */
	public Rule getChildRule( String name)
	{
		Iterator it = getChildrenRules().iterator();
		while( it.hasNext())
		{
			Rule rule = (Rule) it.next();
			if( name == null)
			{
				if( rule.getName() == null)
				{
					return rule;
				}
			}
			else if( name.equals( rule.getName()))
			{
				return rule;
			}
		}
		return null;
	}
	
	/**
	 * Replaces the first child with this name; passing a null rule only removes it.
	 */
	public void setChildRule( String name, Rule rule)
	{
		Rule oldRule = getChildRule( name);
		if( oldRule != null)
		{
			getChildrenRules().remove( oldRule);
		}
		if( rule != null)
		{
			addChildRule( rule);
		}
	}
	
	public RuleAction getAction( String name)
	{
		Iterator it = getActions().iterator();
		while( it.hasNext())
		{
			RuleAction action = (RuleAction) it.next();
			if( name == null)
			{
				if( action.getName() == null)
				{
					return action;
				}
			}
			else if( name.equals( action.getName()))
			{
				return action;
			}
		}
		return null;
	}
	
	public void setAction( String name, RuleAction action)
	{
		RuleAction oldAction = getAction( name);
		if( oldAction != null)
		{
			getActions().remove( oldAction);
		}
		if( action != null)
		{
			addAction( action);
		}
	}
	
	/**
	 * Clears first, so a null collection leaves the rule with no children.
	 */
	public void setChildrenRules( Collection newRuleChildren)
	{
		getChildrenRules().clear();
		if( newRuleChildren != null)
		{
			getChildrenRules().addAll( newRuleChildren);
		}
	}
	
	public Collection getChildrenRules()
	{
		if( cRules ==null)
		{
			cRules = new OwnedEntityCollectionC( this, (Collection) ruleChildren.getValue());
		}
		return cRules;
	}
	
	public boolean isParent()
	{
		Collection children = getChildrenRules();
		return ((children != null) && (! children.isEmpty()));
	}
	
	public void setRuleSet (RuleSet newRuleSet)
	{
		ruleSet.setValue( newRuleSet);
	}
	
	/**
	 * A rule with no set of its own climbs the parent chain and uses the nearest ancestor's rule
	 * set.
	 */
	public RuleSet getRuleSet()
	{
		RuleSet set = (RuleSet) ruleSet.getValue();
		if( set == null)
		{
			if( getParentRule() != null)
			{
				return getParentRule().getRuleSet();
			}
			else 
			{
				return null;
			}
		}
		else 
		{
			return set;
		}
	}
	
	/**
	 * Tests each child's isMatch directly, without RuleExecutionMonitor, and returns a new list in
	 * child order; the rule itself is not tested.
	 */
	public Collection getMatchingRules( Object subject)
	{
		Collection startingRules = null;
		// If this rule was matched to the subject and we've gotten here then we should 
		// consider our child rules
		startingRules = getChildrenRules();
		Collection matchingRules = getMatchingRules( 
			startingRules, 
			subject);
		return matchingRules;
	}
	
	protected Collection getMatchingRules( 
		Collection startingRules, 
		Object subject)
	{
		// Get rules that match the subject...
		Collection matchingRules = new ArrayList();
		if( startingRules != null)
		{
			Iterator ruleIterator = startingRules.iterator();
			while( ruleIterator.hasNext())
			{
				Rule rule = (Rule) ruleIterator.next();
				if( rule.isMatch( subject))
				{
					matchingRules.add( rule);
				}
			}
		}
		return matchingRules;
	}

	/**
	 * Besides storing the owner in the superclass, routes it into the rule set or parent holder by
	 * type; owners of other types only reach the superclass.
	 */
	public void setOwner( Entity owner)
	{
		super.setOwner( owner);
		if( owner instanceof RuleSet)
		{
			setRuleSet( (RuleSet) owner);
		}
		else if( owner instanceof Rule)
		{
			setParentRule((Rule) owner);
		}
	}
	
	/**
	 * A parent rule takes precedence over the rule set.
	 */
	public Entity getOwner()
	{
		if( getParentRule() != null)
		{
			return getParentRule();
		}
		else 
		{
			return getRuleSet();
		}
	}
	
	/**
	 * Actions run before child rules, each through RuleExecutionMonitor, and an exception from
	 * either ends the rule without logging "Leave Rule".
	 */
	public void execute( Object subject)
		throws RuleExecutionException
	{
		logDebug( "Enter Rule", subject, null, null, null);
		// Execute the immediate rule's actions against the subject
		Iterator it = getActions().iterator();
		while( it.hasNext())
		{
			RuleAction action = (RuleAction) it.next();

			logDebug("Execute Action", subject, null, null, action);
			RuleExecutionMonitor.executeAction(action, subject);

		}
		// Now apply child rules against subject
		// for each child rule that matches, execute that rule
		executeChildRules(subject);
		logDebug( "Leave Rule", null, null, null, null);
	}
	
	protected void executeChildRules( Object subject)
		throws RuleExecutionException
	{
		// Now apply child rules against subject
		// for each child rule that matches, execute that rule
		Iterator it = getChildrenRules().iterator();
		while( it.hasNext())
		{
			Rule rule = (Rule) it.next();

			logDebug( "Match ChildRule", subject, rule, null, null);

			// Child conditions go through RuleExecutionMonitor rather than isMatch, so condition
			// evaluation can be tracked like actions.
			if (RuleExecutionMonitor.executeCondition(rule, subject)) {
				// child rule condition passed - execute it...
				executeChildRule(rule, subject);
			}else{
				logDebug("Skip ChildRule",null, rule, null, null);
			}
		}	
	}
	
	protected void executeChildRule( Rule rule, Object subject)
		throws RuleExecutionException
	{
		logDebug( "Execute ChildRule", subject, rule, null, null);
		RuleExecutionMonitor.executeRule( rule, subject);
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder( super.toString());
		sb.append( " in ");
		if( getParentRule() != null)
		{
			sb.append( getParentRule());
		}
		else
		{
			sb.append( getRuleSet());
		}
		return sb.toString();
	}

	protected void logDebug( String label, Object subject, Rule rule, RuleCondition condition, RuleAction action)
	{
		// Checking the level first avoids building the message string when debug output is off.
		if( !log.isDebugEnabled()) return;
		String message = generateDebugString( label, subject, rule, condition, action);
		log.debug( message);
	}

	protected void logInfo( String label, Object subject, Rule rule, RuleCondition condition, RuleAction action)
	{
		if( !log.isInfoEnabled()) return;
		String message = generateDebugString( label, subject, rule, condition, action);
		log.info( message);
	}
	
	/**
	 * Builds "label: (Subject: s) " followed by one item: the condition with the given rule or
	 * this rule, else the action, else the given rule, else this rule. With label "Execute Action"
	 * and action A, the result is "Execute Action: (Subject: s) A".
	 */
	protected String generateDebugString( String label, Object subject, Rule rule, RuleCondition condition, RuleAction action)
	{
		StringBuilder sb = new StringBuilder( 128);

		sb.append( label).append( ": ");
		if( subject != null)
		{
			sb.append( "(Subject: ").append( subject).append( ") ");
		}
		
		if( condition != null)
		{
			sb.append( condition);
			if( rule != null)
			{
				sb.append( rule);
			}
			else 
			{
				sb.append( this);
			}
		}
		else if( action != null)
		{
			sb.append( action);
		}
		else if( rule != null)
		{
			sb.append( rule);
		}
		else 
		{
			sb.append( this);
		}
		return sb.toString();
	}
	
	protected boolean isDebug()
	{
		// If checking the level throws, debug is treated as enabled.
		try
		{
			return log.isDebugEnabled();
		}
		catch( Exception ex)
		{
			return true;
		}
	}

	@Override
	protected boolean supportsCustomFieldFeature()
	{
		return true;
	}

	@Override
	public CustomField newCustomField( String key, Object value)
	{
		// Custom fields on rules are built by RuleFactory instead of the generic superclass path.
		return RuleFactory.newRuleCustomField( key, value);
	}
}
