package com.galtaren.rule;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import java.text.MessageFormat;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base condition: subclasses implement isMatch, and evaluate delegates to it so the condition
 * works as a Predicate.
 */
public abstract class RuleConditionC
	extends EntityC
	implements RuleCondition
	{

	private String comment;
	private String name; // the condition's name...
	/**
	 * Set only when the owner is itself a condition; other owners go only to the superclass.
	 */
	private ValueHolderInterface owner; // The owner of this condition (rule, rule set, etc)
	private ValueHolderInterface ruleConditionClassification;
	protected int sortOrder = 0; // Sort order of the condition in relation to others

	public RuleConditionC()
	{
		super();
		owner = new ValueHolder();
		ruleConditionClassification = new ValueHolder();
	}
	/**
	 * Returns the sort order value of this condition. A smaller sort value indicates
	 * the condition should be considered earlier than those with larger values. 
	 * 
	 * @return Sort order value for the condition
	 */
	public int getSortOrder()
	{
		return sortOrder;
	}
	
	public void setSortOrder( int order)
	{
		sortOrder = order;
	}
	
	public int compareTo( Object other)
	{
		if( other instanceof RuleCondition)
		{
			RuleCondition condition = (RuleCondition) other;
			if( equals( condition))
			{
				return 0;
			}
			else
			{
				// Equal sort orders defer to conditionCompareTo, which subclasses may override for
				// a finer order.
				if( ( getSortOrder() - condition.getSortOrder()) == 0)
				{
					return conditionCompareTo( other);
				}
				else
				{
					return getSortOrder() - condition.getSortOrder();
				}
			}
		}
		else
		{
			return hashCode() - other.hashCode();
		}
	}
	
	protected int conditionCompareTo( Object other)
	{
		// Default tie break by hash code; this can overflow for widely separated hashes.
		return hashCode() - other.hashCode();			
	}
	
	public String getComment()
	{
		return comment;
	}

	public void setComment(String string)
	{
		comment = string;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String string)
	{
		name = string;
	}

	/**
	 * Abstract method to be implemented by derived classes. Used to evaluate the
	 * condition over a given object.
	 * 
	 * @param obj Object upon which the condition evaluates
	 * @return Match result, true or false
	 */
	public abstract boolean isMatch( Object obj);
	
	public boolean evaluate( Object object)
	{
		return isMatch( object);
	}
	
	/**
	 * Returns the name of the method used to retrieve the given index
	 * property. This base implementation has none.
	 * 
	 * @return The index method name, or null
	 */	
	public String getIndexMethod( String propertyName)
	{
		return null;		
	}

    /**
     * Normalizes an operator string, ignoring case, to one of the known
     * operator constants.
     * 
     * @param operator - String identifying the operator to be processed.
     * @return The matching operator constant, or null if the operator is unknown.
     */
	protected String getOperatorString( String operator)
	{
		// Matching ignores case; unknown operators and null both give null.
		if( operator == null)
		{
			return null;
		}
		else if( operator.equalsIgnoreCase( EQ))
		{
			return EQ;
		}
		else if( operator.equalsIgnoreCase( GE))
		{
			return GE;
		}
		else if( operator.equalsIgnoreCase( LE))
		{
			return LE;
		}
		else if( operator.equalsIgnoreCase( LT))
		{
			return LT;
		}
		else if( operator.equalsIgnoreCase( GT))
		{
			return GT;
		}
		return null;		
	}
	
	public void setOwner( Entity owner)
	{
		super.setOwner( owner);
		if( owner instanceof RuleCondition)
		{
			this.owner.setValue( owner);
		}
	}
	
	public Entity getOwner()
	{
		return (Entity) owner.getValue();
	}

	protected void logDebug( String format, Object[] args)
	{
		if( ! isDebug()) return;
		log.debug( MessageFormat.format( format, args));
	}
	
	/**
	 * Any exception from the log check is treated as debug being enabled.
	 */
	protected boolean isDebug()
	{
		try
		{
			return log.isDebugEnabled();
		}
		catch( Exception ex)
		{
			return true;
		}
	}

	public boolean isInvertCondition()
	{
		return false;
	}

	/**
	 * Inversion is not supported by this base class; isInvertCondition always returns false.
	 */
	public void setInvertCondition( boolean invert)
	{
		// not implemented here
	}

	@Override
	protected boolean supportsCustomFieldFeature()
	{
		return true;
	}

	@Override
	public CustomField newCustomField( String key, Object value)
	{
		return RuleFactory.newRuleConditionCustomField( key, value);
	}
	
	@Override
	public RuleConditionClassification getRuleConditionClassification ()
	{
		return (RuleConditionClassification) ruleConditionClassification.getValue();
	}
	
	@Override
	public void setRuleConditionClassification (RuleConditionClassification ruleConditionClassification)
	{
		this.ruleConditionClassification.setValue( ruleConditionClassification);
	}
}
