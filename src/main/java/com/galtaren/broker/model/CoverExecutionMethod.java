package com.galtaren.broker.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Model for different Cover Execution Method
 * 
 */
public enum CoverExecutionMethod {

	/**
	 * Keep the name argument equal to the constant name, because lookup keys by name().
	 */
	Cover("Cover", "Cover"),
	/**
	 * The full name carries the display form with a space.
	 */
	NoCover("NoCover","No Cover"),
	/**
	 * Manual is offered only for RFS, never for ESP.
	 */
	Manual("Manual","Manual");
	
	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private String name;
	/**
	 * Label for display; lookup does not use it.
	 */
	private String fullName;
	
	/**
	 * Filled once in the static block, keyed by constant name.
	 */
	private static final Map<String, CoverExecutionMethod> lookup = new HashMap<String, CoverExecutionMethod>();
	/**
	 * Methods offered for ESP; Manual is left out.
	 */
	private static final CoverExecutionMethod[] espCoverExecutionMethods = new CoverExecutionMethod[] {
	    Cover,
	    NoCover
	};
	
	/**
	 * Methods offered for RFS, including Manual.
	 */
	private static final CoverExecutionMethod[] rfsCoverExecutionMethods = new CoverExecutionMethod[] {
		Cover,
		NoCover,
		Manual
	};
	
	static {
        // Populate the reverse lookup map.
        for (CoverExecutionMethod s : EnumSet.allOf(CoverExecutionMethod.class)) {
            // Keys come from name(), not the name field, so getCoverExecutionMethod expects the
            // constant name.
            lookup.put(s.name(), s);
        }
    }

	/**
	 * Enum constructors are private by rule.
	 */
	private CoverExecutionMethod(String name, String fullName) {
		this.name = name;
		this.fullName = fullName;
	}
	
	/**
	 * 
	 * @return the name of the Cover Execution Method
	 */
	public String getName() {
		// Equals the constant name for every constant declared here.
		return name;
	}
	
	/**
	 * Returns the label used for display.
	 */
	public String getFullName() {
		return fullName;
	}
	
	 /**
     * Returns the <code>CoverExecutionMethod</code> corresponding to the provided enum constant name.
     * 
     * @param method
     * @return
     */
    public static CoverExecutionMethod getCoverExecutionMethod(String method) {
        // Returns null for an unknown name. HashMap also accepts a null key, so null input gives
        // null, not an exception.
        return lookup.get(method);
    }
	
    /**
     * Returns the shared array itself, so a caller that writes to it changes what later calls see.
     */
    public static CoverExecutionMethod[] espValues() {
	    return espCoverExecutionMethods;
	}

	/**
	 * Returns the shared array itself; writing to it changes later results.
	 */
	public static CoverExecutionMethod[] rfsValues() {
	    return rfsCoverExecutionMethods;
	}
}
