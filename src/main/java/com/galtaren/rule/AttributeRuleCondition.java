package com.galtaren.rule;

import com.galtaren.persistence.Entity;

import java.util.Collection;

/** 
 * This class has an array of instances of AttributeCondtion.Given object in
 * the AttributeRuleSet executed upon this
 * AttributeRuleCondition,is <pre><b>complex</b></pre> condition match and
 * then returns all the applicable Rules. </p> It will have three types of
 * matching: 
 * <ul> <li>AttributeCondtion with string and
 * class value matching.</li> <li>type 1 condition which gives it
 * extraCondition, where user can have different condition,like nexted rules
 * <b>Demo:</b></p></li> &nbsp;&nbsp3)&nbsp&nbsp<b>Custom Condition.Which
 * will be written by user and plugged in executionMonitor.</b> Then analyze it
 * against each of this instance and return all the applicable condition.This
 * is presumably a complex Rule based Condition.This is further based on an 
 * array of condition.Rule matching will be done based on combination of 
 * attribute matching through 'AND' / 'OR' types of match.Condition criteria
 * for Rule matching is set in ruleSet itself.
 * 
 * <ul><b>Rule matching flow</b>
 * 
 * <li>if attributes match combine through 'AND'</li> 
 * <ul> <li>if notnull extra
 * condition run extra Condition</li> <li>elsematch whether the
 * additonalProperties contains any else runCustomRule</li></ul>
 * &nbsp;&nbsp;&nbsp;&nbsp;<b>runCustomRule:</b> Will have Rule specific logic
 * <li>if attribute match combine through 'OR'</li> <ul> <li>if
 * attribute match non null return true</li> <li>elseif extraCondtion
 * !=null && extracondition match return true</li> <li>elsematch
 * whether the additonalProperties is contained in User or not.</li> </ul> 
 * </ul>
 * 
 * Not all properties are available in getIndexProperty
 * because for flexibility.Though method(&&,||) can be set and examined.</p>
 * You will see some more functions to facilitate the matching.Property(extra)
 * matching remains same,but where is the thing to improve is AttributeConditon. 
 */


public interface AttributeRuleCondition  extends Entity,RuleCondition {
    

    /**These are the conditions that are like simple custom fields.Where only each condition(key value) is matched.Like some custom infromation.But combining it with the other match is complex logic.which is user input.Combine condition 
     * @param attributes
     *            typeof <code>AttributeCondition</code> and the extra match
     *            method(Which will be 'AND'(default) , 'OR}</p> ).
     */
    void setAttributes(Collection attributes);

    /**
     * Holds ConditionAttribute elements; each one is cast to that type when matched or indexed.
     */
    Collection getAttributes();
    
    /**
     * Use for additonal type 1 condition,Complex condition.For develop
     * derivatives</p>
     * <p>Demo -- Extra Condtion can have another extra condition.</p>
     * <p>Can have nested rules.
     * 
     * 
     */

    ConditionCalculator getExtraCondition();

    /**
     * When null, the extra-condition step counts as passed under AND and as failed under OR.
     */
    void setExtraCondition(ConditionCalculator extraCondition);

    /**
     * <base> should be an order for this other attributeCondtion and
     * RuleCondition</base> method will decide how to combine the matches.</p>
     * Should be like RuleSet method setting.
     * 
     * 
     */
    public String getMethod();

    /**
     * Any value other than "OR", ignoring case, is stored as "AND".
     */
    public void setMethod(String method);


}
