/*
 * Declares a persistent dependent value held as a string and a value class name, with accessors
 * for the converted object and a reset of any cached conversion.
 */
package com.galtaren.rule;

import com.galtaren.persistence.Dependent;

/**
 * Typically replaced by {@link ConditionAttribute}
 */
public interface AttributeConstant extends Dependent {

	String getStringValue();

	void setStringValue(String val);

	void setObject(Object obj);
	
	Object getObject();
    void setValue(Object obj);
    
    Object getValue();

	// -------------------------- Java beans properties

	Class getValueClass();

	String getValueClassName();

	void setValueClassName(String className);

	void reset();
}
