/*
 * Holds one frame of the rule execution stack: the rule set, rule and action in play, and the time
 * the frame was created. It renders the frame as text for logs and stack traces. The
 * three-argument constructor stamps the current time, while the no-arg one leaves the timestamp at
 * 0. The state field starts at 0, which matches none of the interface constants.
 */
package com.galtaren.rule;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RuleExecutionStateC implements RuleExecutionState {

	private int state = 0;
	private RuleSet ruleSet;
	private Rule rule;
	private RuleAction action;
	private long timestamp;

	public RuleExecutionStateC() {
	}

	public RuleExecutionStateC(final RuleSet rs, final Rule r, final RuleAction a) {
		timestamp = System.currentTimeMillis();

		setRuleSet(rs);
		setRule(r);
		setAction(a);
	}

	public int getState() {
		return state;
	}

	public void setState(int s) {
		state = s;
	}

	public RuleSet getRuleSet() {
		return ruleSet;
	}

	public void setRuleSet(RuleSet rs) {
		ruleSet = rs;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(final Rule r) {
		rule = r;
	}

	public RuleAction getAction() {
		return action;
	}

	public void setAction(final RuleAction action) {
		this.action = action;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Make a string representation of the state for display
	 */
	public String printState() {
		return printState(true);
	}

	/**
	 * Make a string representation of the state for display
	 */
	public String printState(final boolean includeTimestamp) {
		// Output looks like "at <time>: RuleSet(class:id:shortName)
		// Rule(class:id:sortOrder:shortName) Action(class:id:sortOrder:name)", with each part left
		// out when its field is null, so a rule-set-only frame prints just its RuleSet part.
		StringBuilder sb = new StringBuilder(10);
		if (includeTimestamp) {
			// A new formatter is built on each call; the date includes milliseconds and the time
			// zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz");
			sb.append("at ");
			sb.append(df.format(new Date(getTimestamp())));
			sb.append(": ");
		}
		if (getRuleSet() != null) {
			sb.append("RuleSet(");
			sb.append(getRuleSet().getClass().getName());
			sb.append(':').append(getRuleSet().getObjectID());
			sb.append(':').append(getRuleSet().getShortName());
			sb.append(") ");
		}
		if (getRule() != null) {
			sb.append("Rule(").append(getRule().getClass().getName());
			sb.append(':').append(getRule().getObjectID());
			sb.append(':').append(getRule().getSortOrder());
			sb.append(':').append(getRule().getShortName());
			sb.append(") ");
		}
		if (getAction() != null) {
			sb.append("Action(").append(getAction().getClass().getName());
			sb.append(':').append(getAction().getObjectID());
			sb.append(':').append(getAction().getSortOrder());
			sb.append(':').append(getAction().getName());
			sb.append(')');
		}
		return sb.toString();
	}
}
