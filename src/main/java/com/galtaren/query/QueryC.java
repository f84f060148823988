/*
 * Stores a data class name and resolves it lazily to a Class, caching the result; setting the name
 * clears the cache, and setting the Class also records its name.
 */
package com.galtaren.query;

import com.galtaren.log.LogFactory;

public abstract class QueryC {
    protected String dataClassName;
    /**
     * Transient, so serialization leaves it out and getDataClass rebuilds it from the name.
     */
    protected transient Class  dataClass;
    
    public Class getDataClass() {
        if (dataClass == null) {
            try {
                dataClass = Class.forName(dataClassName);
            } catch (ClassNotFoundException cnfe) {
                LogFactory.getLog(getClass()).error("Query: Data class not found -- "+dataClassName);
                   }
        }
        return dataClass;
    }
    public void setDataClass(Class  clazz) {
        this.dataClass = clazz;
        this.dataClassName = clazz.getName();      
    }
    public String getDataClassName()  {
        return dataClassName;
    }
    public void setDataClassName(String  name) {
        dataClassName = name;
        dataClass = null;
    }
}
