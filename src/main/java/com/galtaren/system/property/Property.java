package com.galtaren.system.property;

import com.galtaren.persistence.NamedEntity;

/**
 * Interface that represents a system property.
 */
public interface Property extends NamedEntity {

    /**
     * Sets the value of the property.
     *
     * @param value property value.
     */
    void setValue(Object value);

    /**
     * Sets the value of property as a string.
     *
     * @param stringValue string value of property.
     */
    void setStringValue(String stringValue);

    /**
     * Returns the value of property.
     *
     * @return property value.
     */
    Object getValue();

    /**
     * Returns the string value of property.
     *
     * @return property value
     */
    String getStringValue();
}
