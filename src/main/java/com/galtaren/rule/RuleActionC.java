/*
 * Base class for rule actions that are persisted entities. It links each action to either its
 * owning rule or a parent action, and finds the effective rule by walking up through parent
 * actions. Actions are ordered by sort order. Subclasses implement execute and use getParameter
 * and setParameter to read and write bean properties on the subject. A property starting with '$'
 * is first resolved by getParameterSubjectAndProperty against a context object: the current rule,
 * rule set, this action, time, user, date, or a RuleExecutionMonitor property. When a session
 * transaction is active, setParameter registers the target and the value with the transaction's
 * unit of work before writing.
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;

import java.text.MessageFormat;
import java.util.TimeZone;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Super class for all RuleActions
 */
public abstract class RuleActionC extends EntityC implements RuleAction, Comparable
{

    // ==========================================================
    // ================= Attributes
    // ==========================================================

    protected ValueHolderInterface rule;
    protected String name;
    protected int sortOrder = 0;
    /**
     * Defaults to an empty string, so a new action returns "" rather than null.
     */
    private java.lang.String comment = "";
    /**
     * Holds the parent action when this action is owned by another action rather than directly by
     * a rule; getRule falls back to it.
     */
    private ValueHolderInterface ownerAction;

    // ==========================================================
    // ================= Attribute Access
    // ==========================================================

    public RuleActionC()
    {
        // Both holders start empty, so getRule and getOwner see null values and never null
        // holders.
        rule = new ValueHolder();
        ownerAction = new ValueHolder();
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public java.lang.String getComment()
    {
        return comment;
    }

    public void setComment(java.lang.String comment)
    {
        this.comment = comment;
    }

    /**
     * Orders by ascending sortOrder, for example 10 against 20 gives -10. Ties are broken by the
     * hashCode difference, so two distinct actions with equal sort order are not treated as
     * duplicates in a TreeSet. Only equal objects return 0.
     */
    public int compareTo(Object object)
    {
        if (object instanceof RuleAction)
        {
            RuleAction action = (RuleAction) object;
            if (this.equals(action))
                return 0;           // Same object
            else
                // Sort by sort order
                if ((this.getSortOrder() - action.getSortOrder()) == 0)
                    return this.hashCode() - action.hashCode(); // Sort order same, use hashcode.
                else
                    return this.getSortOrder() - action.getSortOrder();
        }
        else
            return this.hashCode() - object.hashCode(); // Not an action,

        // these should be unique,
    }

    public void setRule(Rule aRule)
    {
        this.rule.setValue(aRule);
    }

    /**
     * With no rule set directly, this asks the parent action, which repeats the same check up the
     * chain until an action with a rule is reached. It returns null when neither holder has a
     * value.
     */
    public Rule getRule()
    {
        if (rule.getValue() == null)
            if (ownerAction.getValue() != null)
                return ((RuleAction) ownerAction.getValue()).getRule();
            else
                return null;
        else
            return (Rule) rule.getValue();

    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Set the owner for this action; the owner can be a rule, or another action
     */
    public void setOwner(Entity aTreeOwner)
    {
        super.setOwner(aTreeOwner);
        // A Rule owner goes into the rule holder and an action owner into ownerAction. Any other
        // Entity is passed only to the superclass.
        if (aTreeOwner instanceof Rule)
            setRule((Rule) aTreeOwner);
        else if (aTreeOwner instanceof RuleAction)
            ownerAction.setValue(aTreeOwner);
    }

    /**
     * If both holders are set, the rule wins over the parent action.
     */
    public Entity getOwner()
    {
        // Owner is either a Rule or a RuleAction
        if (rule.getValue() != null)
            return (Entity) rule.getValue();
        else if (ownerAction.getValue() != null)
            return (Entity) ownerAction.getValue();
        else
            return null;
    }


    /**
     * Execute this action
     */
    public abstract void execute(Object subject) throws Exception;

    /**
     * Print self
     */
    public String toString()
    {
        StringBuilder key = new StringBuilder(super.toString());
        key.append('.');
        key.append(getName());
        key.append(" in ");
        // getCurrentRule may supply the monitor's currently running rule when this action has no
        // rule of its own.
        key.append(getCurrentRule());
        return key.toString();
    }

    /**
     * Log a message
     */
    protected void logDebug(String message, Object[] objects)
    {
        // The early return skips the MessageFormat work when debug output is off.
        if (log.isDebugEnabled() == false)
            return;
        log.debug(MessageFormat.format(message, objects));
    }

    /**
     * Check if we are debug logging
     */
    protected boolean isDebug()
    {
        try
        {
            // If querying the logger throws, debug is treated as enabled.
            return log.isDebugEnabled();
        }
        catch (Exception e)
        {
            return true;
        }
    }

    /**
     * Get the next (and last) subject,property pair for actions. Gets the
     * current object that will provide the 'getParameter/setParameter'
     * property. Supports extended contexts like: $DateTime.minute will
     * return dateTime as getParameter subject and minute as property.
     *
     * @see #setParameter
     * @see #getParameter
     */
    protected Object[] getParameterSubjectAndProperty(Object subject,
                                                      String property)
    {
        // A null or empty property is returned unchanged, with the subject as given.
        if ((property == null) || (property.length() == 0))
            return new Object[]{subject, property};

        if (property.charAt(0) == '$')
        {
            property = property.substring(1); // Skip $
            String contextVariable = property;
            // The name is split at the first dot. For example, "$dateTime.minute" becomes context
            // "dateTime" and property "minute". "$rule" becomes context "rule" with a null
            // property. A dot at position 0 is not a split point.
            int index = property.indexOf('.');
            if (index > 0)
            {
                contextVariable = property.substring(0, index);
                property = property.substring(index + 1);
            }
            else
            {
                contextVariable = property;
                property = null;
            }
            if (isDebug())
                logDebug("Get property {0} from context variable {1}",
                        new Object[]{property, contextVariable});
            // Context names are matched ignoring case, so "$Rule" and "$rule" resolve alike.
            if (contextVariable.equalsIgnoreCase("rule"))
                subject = getCurrentRule();
            else if (contextVariable.equalsIgnoreCase("ruleSet"))
                subject = getCurrentRuleSet();
            else if (contextVariable.equalsIgnoreCase("action"))
                subject = this;
            else if (contextVariable.equalsIgnoreCase("time"))
            {
                // After "$time." the remainder is taken as a time zone ID and consumed. For
                // example, "$time.UTC" yields the current time in that zone with a null property.
                // TimeZone.getTimeZone maps unknown IDs to GMT.
                if (property != null)
                {
                    TimeZone tz = TimeZone.getTimeZone(property);
                    subject = DateTimeFactory.newDateTime(tz).getTime();
                    property = null;
                }
                else
                    subject = DateTimeFactory.newDateTime().getTime();
            }
            else if (contextVariable.equalsIgnoreCase("dateTime"))
                subject = DateTimeFactory.newDateTime();
            else if (contextVariable.equalsIgnoreCase("user"))
                // NOTE : Should we use the transaction instead?
                subject = IdcSessionManager.getInstance().getSessionContext().
                        getUser();
            else if (contextVariable.equalsIgnoreCase("date"))
            {
                // The segment after "$date." is a time zone ID, optionally followed by a property.
                // For example, "$date.UTC.year" gives zone "UTC" and property "year".
                if (property != null)
                {
                    String timeZoneID = null;
                    index = property.indexOf('.');
                    if (index > 0)
                    {
                        timeZoneID = property.substring(0, index);
                        property = property.substring(index + 1);
                    }
                    else
                    {
                        timeZoneID = property;
                        property = null;
                    }
                    TimeZone tz = TimeZone.getTimeZone(timeZoneID);
                    subject = DateTimeFactory.newDate(tz);
                }
                else
                    subject = DateTimeFactory.newDate();
            }
            else
                // Assume it's in the property manager
                subject = RuleExecutionMonitor.getProperty(contextVariable);
        }
        // A null property in the result means the context object itself is the value.
        return new Object[]{subject, property};
    }

    /**
     * Set parameter value to object
     *
     * @see #getParameter
     */
    protected void setParameter(Object subject, String property, Object value)
    {
        // Apply $ extensions
        Object[] tmp = getParameterSubjectAndProperty(subject, property);
        Object toObject = tmp[0];
        String toProp = (String) tmp[1];
        try
        {
            // Any failure while looking up the transaction, registering, or writing is logged with
            // the original property text and rethrown as IdcRuntimeException.
            IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
            // Under an active transaction, both the target and the value are swapped for their
            // unit-of-work registered copies, so the write is made on objects the transaction
            // tracks.
            if ((tx != null) && (tx.isActive()))
            {
                toObject = registerObject(toObject);
                value = registerObject(value);
            }
            PropertyUtils.setProperty(toObject, toProp, value);
        }
        catch (Exception e)
        {
            log.error("RuleAction -- setParameter " + property, e);
            throw new IdcRuntimeException(e);
        }
    }

    /**
     * Return the parameter value
     *
     * @see #setParameter
     */
    protected Object getParameter(Object aSubject, String aProperty)
    {
        // An empty property returns the subject directly, without any context resolution.
        if ((aProperty == null) || (aProperty.length() == 0))
            return aSubject;

        // Apply $ extensions
        Object[] tmp = getParameterSubjectAndProperty(aSubject, aProperty);
        aSubject = tmp[0];
        aProperty = (String) tmp[1];

        // When the '$' form consumed the whole property, as with "$rule" or "$time.UTC", the
        // resolved context object is returned itself.
        if (aProperty == null)
            return aSubject;
        try
        {
            Object result = PropertyUtils.getProperty(aSubject, aProperty);
            if (isDebug())
                logDebug("Property ({0}) of ({1}) is ({2})",
                        new Object[]{aProperty, aSubject, result});
            return result;
        }
        catch (Exception e)
        {
            log.error("RuleAction:getParameter", e);
            throw new IdcRuntimeException(e);
        }
    }

    /**
     * Returns the object unchanged when there is no active transaction, or when the object is
     * null, not an Entity, or a Dependent. Otherwise it returns the copy registered by the unit of
     * work. If registration throws, the error is logged and the original object is returned.
     */
    protected Object registerObject(Object object)
    {
        IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
        if (((tx == null) || (tx.isActive() == false)))
            return object;

        if (object == null)
            return object;
        if (object instanceof Entity == false)
            return object;
        if ((object instanceof Dependent))
            return object;

        try
        {
            Entity tmp = (Entity) object;
            object = tx.getUOW().registerObject(object);
        }
        catch (Exception e)
        {
            log.error("Object registration", e);
        }
        return object;
    }

    /**
     * Get the executing exection monitor current rule
     */
    protected Rule getCurrentRule()
    {
        // A rule set on this action, directly or through a parent action, takes precedence over
        // the rule the execution monitor is currently running.
        if (this.getRule() == null)
            return RuleExecutionMonitor.getCurrentRule();
        else
            return getRule();
    }

    @Override
    protected boolean supportsCustomFieldFeature()
    {
        // Turns on the custom-field support inherited from EntityC; newCustomField supplies the
        // field instances.
        return true;
    }

    public CustomField newCustomField(String aKey, Object aValue)
    {
        return RuleFactory.newRuleActionCustomField(aKey, aValue);
    }

    /**
     * Get the executing exection monitor current rule set
     */
    protected RuleSet getCurrentRuleSet()
    {
        // With no rule of its own, this falls back to the monitor's current rule set. Otherwise it
        // uses the rule set of this action's rule.
        if (this.getRule() == null)
            return RuleExecutionMonitor.getCurrentRuleSet();
        else
            return getRule().getRuleSet();
    }

}
