package com.galtaren.rule;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;
import java.util.Comparator;

/**
 * The RuleSet can be executed against an object subject.  This set keeps the 
 * rules, and when executed, it finds the rules that match the subject and executes
 * those rules.  Optionally, it executes the ruleset's "default" action.
 */
public interface RuleSet
       extends NamedEntity
{

    /**
     * Associate a group of rules with this ruleset.
     * @param aCollection A collection of rules.
     * @see #getRules() 
     */
    public void setRules(Collection aCollection);

    /**
     * Get the rules associated with this rule set.
     * @return A collection of rules.
     */
    public Collection getRules();


    /**
     * Get the "Default" action of this RuleSet.
     * This has to do with the functionality provided by the 
     * {@link #setAlwaysExecuteDefaultAction(boolean)}.
     * @return The default action.
     */
    public RuleAction getDefaultAction();

    /**
     * Set the default action to execute for this RuleSet.
     * @param aRuleAction The action.
     * @see #getDefaultAction()
     */
    public void setDefaultAction(RuleAction aRuleAction);

    /**
     * Find the subset of rules that matches based on their conditions and the 
     * attributes of the subject object.
     * @param anObject An object that will drive the rules.
     * @return A collection of matching rules.
     */
    public Collection getMatchingRules(Object anObject);


    /**
     * Get a list of indexes for this ruleset.
     * @return The indexes.
     */
    public Collection getIndicies();

    /**
     * Set the list of indexes for this ruleset.
     * @param aCollection A collection of {@link RuleSetIndex} objects.
     */
    public void setIndicies(Collection aCollection);


    /**
     * Are the rules indexed?
     * @return True if indexed; otherwise false.
     */
    public boolean isRulesIndexed();

    /**
     * Set the indexing on or off for this ruleset.
     * @param aBool True if you want to have indexes.
     */
    public void setRulesIndexed(boolean aBool);


    /**
     * @return boolean
     */
    public boolean isRecheckCondition();

    /**
     * @param recheckCondition The indicator for rechecking the conditions
     * of the rule set.
     */
    public void setRecheckCondition(boolean recheckCondition);


    /**
     * @return True if returning the first match of many.
     * @see #setMatchFirst(boolean)
     */
    public boolean isMatchFirst();

    /**
     * @param matchFirst The indicator for executing only the first match of many
     * rules.
     */
    public void setMatchFirst(boolean matchFirst);


    /**
     * @return True if only the first rule is to be used.
     * @see #setFirstRuleOnly(boolean)
     */
    public boolean isFirstRuleOnly();

    /**
     * @param firstRuleOnly The indicator of only firing the first rule.
     */
    public void setFirstRuleOnly(boolean firstRuleOnly);


    /**
     * @return True if always executing the default for this ruleset.
     * @see #setAlwaysExecuteDefaultAction(boolean)
     */
    public boolean isAlwaysExecuteDefaultAction();

    /**
     * @param alwaysExecuteDefaultAction True if default is executed.
     * @see #isAlwaysExecuteDefaultAction()
     */
    public void setAlwaysExecuteDefaultAction(boolean alwaysExecuteDefaultAction);


    /**
     * This is the RuleSet entry point to execute ALL rules matching the given 
     * subject.
     * @param anObject The input subject object.
     */
    public void execute(Object anObject)
            throws RuleExecutionException;


    /**
     * Get a rule by name from the rule set.
     * @param aName The name of the rule to retrieve.
     * @see #setRule(String, Rule)
     */
    public Rule getRule(String aName);

    /**
     * Add a rule to this rule set.
     * @param aRule The rule to add.
     */
    public void addRule(Rule aRule);

    /**
     * Set a rule into the rules, under a given name.
     * @param aName The name of this rule.
     * @param aRule The actual rule object.
     */
    public void setRule(String aName, Rule aRule);


    /**
     * @return RuleSetClassification
     * @see RuleSetClassification 
     */
    public RuleSetClassification getClassification();

    /**
     * @param ruleSetClassification
     * @see #getClassification()
     */
    public void setClassification(RuleSetClassification ruleSetClassification);



    /**
     * Get the property by which to sort the matching rules.
     * @return String
     */
    public String getSortByProperty();

    /**
     * The property by which the rules will be sorted within the ruleset.
     * To nest properties use the "dot" notation, like so <code>someObj.attriX.subAttr</code>
     * @param sortByProperty The property to sort by.
     */
    public void setSortByProperty(String sortByProperty);


    /**
     * The calculator to calculate a value to sort by.
     * @return Calculator
     */
    public Calculator getSortByCalculator();

    /**
     * Set the calculator used to calculate a value to sort by.
     *
     * @param sortByCalculator An instance of the calculator.
     */
    public void setSortByCalculator(Calculator sortByCalculator);



    /**
     * Get the comparator used to sort the rules of this ruleset.
     * @return Comparator
     */
    public Comparator getRuleComparator();


}
