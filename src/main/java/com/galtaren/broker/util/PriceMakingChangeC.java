/*
 * Captures one price-making change (event, configuration, action, old and new values) so it can be
 * written later, through PriceMakingChangeLogger's configuration overload, by calling log().
 */
package com.galtaren.broker.util;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.notify.Action;

/**
 * Holds a price making change so it can be logged later.
 */
public class PriceMakingChangeC {
	
	String event;
	Configuration config;
	Action action;
	String oldValue;
	String newValue;
	
	
	public PriceMakingChangeC(String event, Configuration config, Action action, String oldValue, String newValue) {
		super();
		this.event = event;
		this.config = config;
		this.action = action;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	/**
	 * Can be called any number of times, and each call writes one more log line and audit entry
	 * with the stored values.
	 */
	public void log() {
		PriceMakingChangeLogger.logChange(event, config, action, oldValue, newValue);
	}	
}
