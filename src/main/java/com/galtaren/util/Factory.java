package com.galtaren.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the abstract root class for all Factory objects.
 *
 *
 * @see  EjbFactory
 * @see  FormatFactory
 */
public class Factory {  // this could become an interface

    /**
     * Shared by every factory; it is created on first use and kept for the life of the class.
     */
    protected static Map classMap;
    protected Log log = LogFactory.getLog(getClass());
    protected static Log slog = LogFactory.getLog("com.galtaren.util.Factory");

    public static Map getClassMap() {
        // Lazy creation is not synchronized; concurrent first callers can end up with different
        // maps.
        if (classMap == null) {
            classMap = new HashMap(32);
        }
        return classMap;
    }

    /**
     * Only classes registered in the class map can be built, and they need an accessible
     * no-argument constructor.
     */
    public static Object newInstance(Class anInterface) throws ClassNotFoundException, IllegalAccessException,
                                                              InstantiationException {
        Class clazz = (Class) getClassMap().get(anInterface);
        if (clazz == null) {
            throw new ClassNotFoundException(anInterface.getName());
        }
        return clazz.newInstance();
    }

    protected Factory() {
        getClassMap();
    }
}
