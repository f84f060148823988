package com.galtaren.rtdata;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.CustomFieldC;

/**
 * Represents a custom field - a name/value pair in. Can only be one value associated with,
 * the name value is converted to a string representation for storage.
 *
 *
 */
public class RTDataEntityCustomFieldC extends CustomFieldC implements CustomField
{

   public RTDataEntityCustomFieldC()
	{}

    public RTDataEntityCustomFieldC(String aKey, Object aValue)
    {
        super(aKey, aValue);
    }

	public void setKey(String aKey)
	{
		// A debug message records when an existing key is being overwritten, and the key is still
		// replaced.
		if (log.isDebugEnabled()) {
			if (super.getKey() != null)
				log.debug("RTDataEntityCustomFieldC.setKey: OVERWRITE key=" + super.getKey() + " with=" + aKey);
			else
				log.debug("RTDataEntityCustomFieldC.setKey: " + aKey);
		}
		super.setKey(aKey);
	}

    public void setValue(Object aValue)
    {
		if (log.isDebugEnabled()) {
			log.debug("RTDataEntityCustomFieldC.setValue: key=" + super.getKey() + " value=" + aValue);
		}
		super.setValue(aValue);
    }
	
    /**
     * Sets the value from its string representation.
     *
     */
	public void setObjectValue(String aValue)
    {
		if (log.isDebugEnabled()) {
			log.debug("RTDataEntityCustomFieldC.setObjectValue: key=" + super.getKey() + " value=" + aValue + " currentValue="+super.getValue());
		}
		// The value is logged before the call, so the log shows the value that is about to be
		// replaced.
		super.setObjectValue(aValue);
	}

}
