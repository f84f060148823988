package com.galtaren.rule;

/*
 *  -- need improvement to Condition object to make it work. Basically, we need a 
 *  Condition object externally that can be recalled into a new Rule, but also kept 
 *  specific to Rule so that changes do not affect all Rules (like a function vs. expression set in calculator).
 * 
 *  Condition object allows both -- create "shell" of Condition object that can be used 
 *  across Rules (reusable Condition object expressions) or can create unique Condition 
 *  detail objects that are unique to Rule (not shared with other Rules).  Approach is 
 *  that Condition module allows selection/creation of a shell/Condition combination object 
 *  so all Conditions in Rule are Conditions and we do not have high mix of shell Condition objects vs. content objects.
 * 
 *     This approach is really supportive of Rule development.  Front-end code should start 
 *     at Condition object level so all changes flow from across application.  We should load 
 *     Condition by default if existing Condition used.  If we need, we can load Condition, then 
 *     copy child objects down which effectively removes Condition-ness of object.  Question mark 
 *     on this if we know how Condition is used across Rules -- i.e. it is either shell or contents, 
 *     not a mix, but a shell/content combo.
 */

public interface NamedCondition extends RuleCondition
{

    /**
     * @return Returns the naming "hash" condition to the actual RuleCondition.
     */
    public RuleCondition getCondition();

    /**
     * @param aCondition The actual RuleCondition.
     */
    public void setCondition(RuleCondition aCondition);

}
