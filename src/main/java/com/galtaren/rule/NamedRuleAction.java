package com.galtaren.rule;

/*
 * This class allows the naming (similar to a hash table lookup of a condition. The idea is that 
 * we can place a condition in and retrieve it by name later. One of the best ways to use this 
 * class would be to create conditions that the name so that we can reference them later. One 
 * problem is that we do not have a lookup of the named conditions. When we create a new named 
 * condition we need to store it in a hashtable and/or return it via the accessor so that we can 
 * link the naming conditions back to the original if necessary and finish off the tracing 
 * capabilities. ASIDE: After sleeping on this theory we can actually get back by making a map
 * based upon the getAction. Then if we need to get the id for the JUMP statement, we can 
 * get the id for the action and return it.
 * 
 * TODO: Change implementation of action 
 * TODO: Add tracing to this class.
 */

/*
 * -- need improvement to Action object to make it work. Basically, we need a Action object
 * externally that can be recalled into a new Rule, but also kept specific to Rule so that changes
 * do not affect all Rules (like a function vs. expression set in calculator).
 * 
 * Action object allows both -- create "shell" of Action object that can be used across Rules
 * (reusable Action object expressions) or can create unique Action detail objects that are unique
 * to Rule (not shared with other Rules). Approach is that Action module allows selection/creation
 * of a shell/Action combination object so all Actions in Rule are Actions and we do not have high
 * mix of shell Action objects vs. content objects.
 * 
 * This approach is really supportive of Rule development. Front-end code should start at Action
 * object level so all changes flow from across application. We should load Action by default if
 * existing Action used. If we need, we can load Action, then copy child objects down which
 * effectively removes Action-ness of object. Question mark on this if we know how Action is used
 * across Rules -- i.e. it is either shell or contents, not a mix, but a shell/content combo.
 */

public interface NamedRuleAction extends RuleAction
{

    /**
     * The wrapped action that execute delegates to.
     */
    public RuleAction getAction();

    /**
     * Replaces the wrapped action; all callers of this named action then run the new one.
     */
    public void setAction(RuleAction anAction);

}
