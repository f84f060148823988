package com.galtaren.rule;

/**
 * An action that sets a property value.
 */
public interface SetPropertyAction extends RuleAction
{
    /**
     * Get the constant associated with this action
     *
     * @return The AttributeConstant or null if not used
     */
    AttributeConstant getConstant();

    /**
     * Set the constant associated with this action
     *
     * @param aconst The AttributeConstant or null if not used
     */
    void setConstant(AttributeConstant aconst);

    /**
     * Get the property to receive the value
     *
     * @return property name
     */
    String getToProperty();

    /**
     * Set the name of the property to receive the value
     *
     * @param toProperty the property to set
     */
    void setToProperty(String toProperty);

    /**
     * Get the property that provides the value
     *
     * @return property name
     */
    String getFromProperty();

    /**
     * Set the name of the property that provides the value
     *
     * @param fromProperty the property to get
     */
    void setFromProperty(String fromProperty);

    /**
     * Get the name of the property that provides the formatter class name
     *
     * @return property name
     */
    String getFormatProperty();

    /**
     * Set the name of the property that provides the formatter class name
     *
     * @param formatProperty class name of object
     */
    void setFormatProperty(String formatProperty);

    /**
     * Get the class name of the formatter that formats and outputs strings
     *
     * @return The String class name of the formatter
     */
    String getFormatPattern();

    /**
     * Set the class name of the formatter that formats and outputs strings
     *
     * @param formatPattern class name of object
     */
    void setFormatPattern(String formatPattern);
}
