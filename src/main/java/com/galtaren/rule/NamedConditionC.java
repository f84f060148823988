package com.galtaren.rule;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/*
 * This class allows the naming (similar to a hash table lookup of a condition. The idea is that 
 * we can place a condition in and retrieve it by name later. One of the best ways to use this 
 * class would be to create conditions that the name so that we can reference them later. One 
 * problem is that we do not have a lookup of the named conditions. When we create a new named 
 * condition we need to store it in a hashtable and/or return it via the accessor so that we can 
 * link the naming conditions back to the original if necessary and finish off the tracing 
 * capabilities. ASIDE: After sleeping on this theory we can actually get back by making a map
 * based upon the getCondition. Then if we need to get the id for the JUMP statement, we can 
 * get the id for the condition and return it.
 * 
 * TODO: Change implementation of condition 
 * TODO: Add tracing to this class.
 */

/*
 * -- need improvement to Condition object to make it work. Basically, we need a Condition object
 * externally that can be recalled into a new Rule, but also kept specific to Rule so that changes
 * do not affect all Rules (like a function vs. expression set in calculator).
 * 
 * Condition object allows both -- create "shell" of Condition object that can be used across Rules
 * (reusable Condition object expressions) or can create unique Condition detail objects that are
 * unique to Rule (not shared with other Rules). Approach is that Condition module allows
 * selection/creation of a shell/Condition combination object so all Conditions in Rule are
 * Conditions and we do not have high mix of shell Condition objects vs. content objects.
 * 
 * This approach is really supportive of Rule development. Front-end code should start at Condition
 * object level so all changes flow from across application. We should load Condition by default if
 * existing Condition used. If we need, we can load Condition, then copy child objects down which
 * effectively removes Condition-ness of object. Question mark on this if we know how Condition is
 * used across Rules -- i.e. it is either shell or contents, not a mix, but a shell/content combo.
 */

public class NamedConditionC extends RuleConditionC implements NamedCondition
{

    /**
     * The actual RuleCondition. This maybe is a Boolean condition in which many nested conditions
     * are use for evaluation.
     */
    protected ValueHolderInterface condition = null;

    /**
     * Empty construction.
     */
    public NamedConditionC()
    {
        super();
        condition = new ValueHolder();
    }

    /**
     * @see com.galtaren.rule.NamedCondition#getCondition()
     */
    public RuleCondition getCondition()
    {
        return (RuleCondition)condition.getValue();
    }

    /**
     * @see com.galtaren.rule.NamedCondition#setCondition(com.galtaren.rule.RuleCondition)
     */
    public void setCondition(RuleCondition aCondition)
    {
        this.condition.setValue(aCondition);
    }

    /**
     * This is where we make the evaluation of the condition if we get a match or not. We make the
     * easiest call possible to the Rule and step back out.
     * 
     * @see com.galtaren.rule.RuleCondition#isMatch(java.lang.Object)
     */
    public boolean isMatch(Object subject)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Evaluate shared condition " + getCondition());
        }
        // Throws NullPointerException if no wrapped condition is set.
        return getCondition().isMatch(subject);
    }

    /**
     * Get the property by evaluating conditions nested within conditions.
     * 
     * @see com.galtaren.rule.RuleCondition#getIndexProperty(java.lang.String)
     */
    public Object getIndexProperty(String propertyName)
    {
        // Also needs a wrapped condition to be set.
        return this.getCondition().getIndexProperty(propertyName);
    }
}
