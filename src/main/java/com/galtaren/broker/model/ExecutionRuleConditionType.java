package com.galtaren.broker.model;

/**
 * Execution rule condition type can distinguish between different usages of execution rule conditions in different contexts
 */
public enum ExecutionRuleConditionType implements Described {
	
	/**
	 * Constants take a separate short name; valueOf in ExecutionRuleConditionC uses the constant
	 * name, not the short name.
	 */
	Default("Default", "Default Type"),
	Unwind("UnwindPosition", "Unwind Position"), 
	Cover("CoverPosition", "Cover Position");
	
	private final String shortName;
	private final String description;
	
	ExecutionRuleConditionType(String shortName, String description) {
		this.shortName = shortName;
		this.description = description;
	}

	public String getShortName() {
		return shortName;
	}
	
	/**
	 * @see com.galtaren.broker.model.Described#getDescription()
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns the shared array itself, so a caller that writes to it changes it for everyone.
	 */
	private final static ExecutionRuleConditionType[] autoCoverConditionTypes = new ExecutionRuleConditionType[] {
		Unwind, 
		Cover
	};
	public static ExecutionRuleConditionType[] autoCoverValues() {
		return autoCoverConditionTypes;
	}
}
