package com.galtaren.rule;

/**
 * An Action that, when executed, executes a RuleSet. This
 * RuleSet can be referenced by resource name, shared, or owned by this Action.
 *
 * @see RuleAction
 * @see RuleSet
 */
public interface RuleSetAction
        extends RuleAction 
{

    /**
     * @return String
     * @see #setRuleSetResourceName(String)
     */
    public String getRuleSetResourceName();

    /**
     * Set the name of the RuleSet resource that will be loaded and executed against
     * the input subject object. The resource is read as a file or, failing that,
     * as a class path resource.
     * @param ruleSetResourceName an XML resource containing the ruleset.
     */
    public void setRuleSetResourceName(String ruleSetResourceName);


    /**
     * @return RuleSet
     * @see #setSharedRuleSet(RuleSet)
     */
    public RuleSet getSharedRuleSet();

    /**
     * Set a shared {@link RuleSet} that will be referenced and executed against
     * the input subject object.
     *
     * @param sharedRuleSet The rules.
     */
    public void setSharedRuleSet(RuleSet sharedRuleSet);


    /**
     * Get a RuleSet owned by this action.
     * @return RuleSet
     * @see #setOwnedRuleSet(RuleSet)
     */
    public RuleSet getOwnedRuleSet();

    /**
     * Set a RuleSet that is owned by this Action.  Note, the execute() will
     * execute the rule set's rules against the subject.
     *
     * @param ownedRuleSet the owned RuleSet.
     */
    public void setOwnedRuleSet(RuleSet ownedRuleSet);


    /**
     * Get the RuleSet to execute for the given subject.
     * @param subject The input subject object.
     * @return RuleSet
     */
    public RuleSet getRuleSet(Object subject);

    
    /**
     * Get the MethodAction to execute.
     * @return MethodAction
     * @see #setMethodAction(MethodAction)
     */
    public MethodAction getMethodAction();

    /**
     * Set a method to execute in the action.
     * @param methodAction from which to obtain the subject object.
     */
    public void setMethodAction(MethodAction methodAction);


    /**
     * @return String
     * @see #setPropertyName(String)
     */
    public String getPropertyName();

    /**
     * Set the name of the subject property whose value the RuleSet is
     * executed against.
     * @param propertyName The name
     */
    public void setPropertyName(String propertyName);


    /**
     * @return String
     * @see #setRuleSetProperty(String)
     */
    public String getRuleSetProperty();

    /**
     * @param ruleSetPropertyName Get rule set from property of subject.
     */
    public void setRuleSetProperty(String ruleSetPropertyName);



}
