/*
 * Marks a rule action that is also Scriptable, adding no members of its own.
 */
package com.galtaren.rule;

import com.galtaren.script.Scriptable;

public interface JavaAction extends RuleAction, Scriptable
{

}
