package com.galtaren.message;

import com.galtaren.log.LogFactory;
import com.galtaren.util.ConvertUtils;

import java.io.Serializable;

/**
 * Store parameter name/value pair.  When the value class is known,
 * string values are converted to that class.
 */
public class ParameterReference implements Serializable {
    
    protected String key;
    protected Object value;
    /**
     * Transient, so after deserialization the class is recovered from the value when getValueClass
     * is called.
     */
    private transient Class valueClass;

    public ParameterReference(String key, Object value) {
        this.key = key;
        this.value = value;
    }
    
    public ParameterReference() {
        super();
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return key;
    }
    /**
     * @param key The key to set.
     */
    public void setKey(String key) {
        this.key = key;
    }
    /**
     * @return Returns the value.
     */
    public Object getValue() {
        return value;
    }
    /**
     * @param value The value to set.
     */
    public void setValue(Object value) {
        // Once a value class is known, strings are converted to it; the class itself is left
        // unchanged.
        if (valueClass != null && value instanceof String) {
            this.value = ConvertUtils.convert((String) value, valueClass);
        } else {
            this.value = value;
            // A non-string value, or any value when no class is set, replaces the value class with
            // its own class, or with null for null.
            valueClass = value != null ? value.getClass() : null;
        }
    }
    
    /**
     * @param cls Class of the object.
     */
    public void setValueClass(Class cls) {
        valueClass = cls;
    }
    
    /**
     * @return Class of the value.
     */
    public Class getValueClass() {
        if (valueClass == null && value != null) {
            valueClass = value.getClass();
        }
        return valueClass;
    }
    
    /**
     * @return Name of class of the value.
     */
    public String getValueClassName() {
        if (getValueClass() != null) {
            return getValueClass().getName();
        }
        return null;
    }
    
    /**
     * @param className Name of class of the object.
     */
    public void setValueClassName(String className) {
        if (className == null) {
            valueClass = null;
        } else {
            try {
                // An unknown class name is logged and clears the class, so later strings are
                // stored unconverted.
                valueClass = Class.forName(className);
            } catch (Exception e) {
                LogFactory.getLog(getClass()).error("ParameterReference, value class not found: " + className);
                valueClass = null;
            }
        }
    }
    
    public String toString() {
        StringBuilder text = new StringBuilder(100).append(super.toString());
        text.append('(').append(key).append(',').append(value).append(')');
        return text.toString();
    }
}
