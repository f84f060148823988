package com.galtaren.rtdata.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataException;
import com.galtaren.rule.RuleSet;

import java.util.StringTokenizer;

/**
 * Shared by all callers through getInstance(); the class holds no per-call state.
 */
public class HandlerFactory {
	protected Log log = LogFactory.getLog(getClass());

	private static HandlerFactory singleton = new HandlerFactory();
	
	public static HandlerFactory getInstance()
	{
		return singleton;
	}
	/**
	 * Singleton; use getInstance().
	 * 
	 * Creates HandlerControllers, rule based DataHandlers (processing a RuleSet), custom
	 * DataHandlers (processing a user defined className) and DataHandler custom fields.
	 */
	private HandlerFactory() {
	
	}

		
	public HandlerController newHandlerController() {
		return new HandlerControllerC();
	}

	public DataHandler newRuleSetDataHandler(RuleSet rs) {
		RulebasedHandlerC rbh = new RulebasedHandlerC();
		rbh.setRuleSet(rs);
		return rbh;
	}

	/**
	 * Only the resource name is set, and it is set through setRuleSetResourceName; the handler's
	 * own name is the same string.
	 */
	public DataHandler newRuleSetResourceDataHandler(String ruleSetResourceName) {
		RulebasedHandlerC rbh = new RulebasedHandlerC();
		rbh.setRuleSetResourceName(ruleSetResourceName);
		rbh.setName(ruleSetResourceName);
		return rbh;
	}
	
	public DataHandler newCustomDataHandler(String className) throws RTDataException {
		try {
			CustomDataHandlerC cdh = new CustomDataHandlerC();
			cdh.setClassName(className);
	
			// The loop leaves the last dot segment in s, for example "a.b.Foo" gives "Foo", but
			// the name set below is the full className.
			StringTokenizer tokenizer = new StringTokenizer(className,".");
			String s = className;
			while (tokenizer.hasMoreTokens())
				s = tokenizer.nextToken();
	
			cdh.setName(className);
			return cdh;
		}
		catch (Exception e) {
			// Any failure while building the handler is rethrown as RTDataException carrying the
			// class name.
			throw new RTDataException("Unable to create DataHandler: " + className, e);
		}
	}

    public CustomField newDataHandlerCustomField()
    {
        return new DataHandlerCustomFieldC();
    }
    
    public CustomField newDataHandlerCustomField(String key, Object value)
    {
        return new DataHandlerCustomFieldC(key, value);
    }
    
}
