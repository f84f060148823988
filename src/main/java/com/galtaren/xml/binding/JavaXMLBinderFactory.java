/*
 * Hands out JavaXMLBinder instances through a static factory object that subclasses can replace,
 * creating JavaXMLBinderC by default.
 */
package com.galtaren.xml.binding;

import com.galtaren.util.Factory;

/**
 * Factory to get JavaXMLBinder instance
 */
public class JavaXMLBinderFactory extends Factory {
    
    protected static JavaXMLBinderFactory current = 
        new JavaXMLBinderFactory();
    
    protected JavaXMLBinderFactory() {
    }
    
    /**
     * Each call creates a new binder, so its marshaller caches are not shared with other binders.
     */
    protected JavaXMLBinder _newJavaXMLBinder() {
        return new JavaXMLBinderC();
    }
    
    /**
     * Creates a new JavaXMLBinder instance
     */
    public static JavaXMLBinder newJavaXMLBinder() {
        return current._newJavaXMLBinder();
    }                                             
}
