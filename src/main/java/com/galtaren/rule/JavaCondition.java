/*
 * Marks a rule condition that is also Scriptable, adding no members of its own.
 */
package com.galtaren.rule;

import com.galtaren.script.Scriptable;

public interface JavaCondition extends RuleCondition, Scriptable
{

}
