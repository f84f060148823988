package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.persistence.CustomField;

import java.util.Iterator;
import java.util.Map;

/**
 * A rule action that sets properties on the given object
 */
public class SetPropertiesActionC extends RuleActionC
{
	/**
	 * Execute this rule action
	 */
	@Override
	public void execute(Object subject) throws IdcException
	{
		for (Iterator i = getCustomFields().entrySet().iterator(); i.hasNext();)
		{
			// Loop over the custom fields
			Map.Entry item = (Map.Entry) i.next();
			// A value of "$prop" is read from the subject before being set. An empty String value
			// is set as is.
			Object value = ((CustomField)item.getValue()).getValue();

			/*
			* if the value starts with a $, then look it up on the subject
			* object.
			*/
			if (value instanceof String && ((String) value).startsWith("$"))
			{
				String prop = ((String) value).substring(1);
				value = getParameter(subject, prop);
			}

			setParameter(subject, (String) item.getKey(), value);
		}
	}
}
