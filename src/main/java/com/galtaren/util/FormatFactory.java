package com.galtaren.util;

import com.galtaren.persistence.EntityFormat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Format;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is responsible for instantiating all java.text.Format instances.
 * These are typically used for formatting numbers, currency, and dates.
 *
 */
public class FormatFactory extends Factory {

    protected static FormatFactory current = new FormatFactory();

    protected HashMap mappings;

    /**
     * Lookup order: the exact class name in the FormatMappings bundle, then the first interface
     * only, recursively, then the superclass chain. Null is returned when nothing matches.
     */
    protected Format getFormatInstance(Class aClass) {
        Format formatter = null;
        // Results are cached per requested class, including a failed load, which stores null and
        // is retried next time.
        Class formatClass;
        synchronized (mappings) {
            formatClass = (Class) mappings.get(aClass);
        }

        if (formatClass == null) {
            String formatClassName = null;
            ResourceBundle rb = ResourceBundle.getBundle("com.galtaren.util.FormatMappings");
            while (formatClassName == null) {
                String className = aClass.getName();
                try {
                    formatClassName = rb.getString(className);
                }
                catch (MissingResourceException e) {
                    Class[] interfaces = aClass.getInterfaces();
                    if (interfaces.length > 0) {
                        // Only the first declared interface is tried; any others are never
                        // consulted.
                        Format f = getFormatInstance(interfaces[0]);
                        if (f != null) {
                            return f;
                        }
                    }
                    if (aClass.getSuperclass() != null) {
                        // After moving up the chain, aClass is the superclass, so the cache entry
                        // below goes under the class where the mapping was found, not the class
                        // first asked for.
                        aClass = aClass.getSuperclass();
                        continue;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("FormatFactory: a format object for class " + className + " is missing");
                    }
                    return null;
                }
            }
            if (null != formatClassName) {
                try {
                    formatClass = Class.forName(formatClassName);
                }
                catch (ClassNotFoundException e) {
                    log.error("FormatFactory: " + formatClassName +
                              " class not found. Check if mapping in FromatMappings.properties is correct ");
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("FormatFactory: added format mapping class for " + aClass + ": " + formatClass);
            }
            synchronized (mappings) {
                mappings.put(aClass, formatClass);
            }
        }

        if (formatClass != null) {
            try {
                // Each call creates a new formatter, since Format instances are mutable and
                // usually not thread-safe.
                formatter = (Format) formatClass.newInstance();
            }
            catch (InstantiationException e) {
                log.error("FormatFactory: error instantiating format class " + formatClass + " for argument " +
                          aClass + ": " + e);
            }
            catch (IllegalAccessException e) {
                log.error("FormatFactory: error instantiating format class " + formatClass + " for argument " +
                          aClass + ": " + e);
            }
        }
        return formatter;
    }

    protected void applyPattern(Format aFormat, String aPattern) {
        try {
            Class[] classArgs = {String.class};
            // Works only for Format classes that have a public applyPattern(String); failures are
            // only logged at debug level and the formatter is returned unpatterned.
            Method method = aFormat.getClass().getMethod("applyPattern", classArgs);
            Object[] args = {aPattern};
            method.invoke(aFormat, args);
        }
        catch (InvocationTargetException e1) {
            log.debug("FormatFactory: error invoking applyPattern() on class " + aFormat.getClass() + ": " + e1 +
                      " pattern=" + aPattern, e1);
        }
        catch (NoSuchMethodException e2) {
            log.debug("FormatFactory: error invoking applyPattern() on class " + aFormat.getClass() + ": " + e2);
        }
        catch (IllegalAccessException e3) {
            log.debug("FormatFactory: error invoking applyPattern() on class " + aFormat.getClass() + ": " + e3);
        }
    }

    /**
     * Purpose: This is to return a java.text.Format class of the appropriate aClass.
     *
     * Description:  This method constructs the appropriate java.text.Format subclass based on the Class reference
     * found in the FormatMappings resource bundle. It then sets the format based on <aPattern>.
     *
     * @param  aClass   The target Class to be formatted
     * @param  aPattern The format to be applied to the formatter
     *
     * @return Format - The instantiated java.text.Format subclass matching <code>aClass</code> or null if an
     *         appropriate subclass is not found
     */
    public static Format getFormat(Class aClass, String aPattern) {
        return current._getFormat(aClass, aPattern);
    }

    protected Format _getFormat(Class aClass, String aPattern) {
        if (log.isDebugEnabled()) {
            log.debug("Get Format for " + aClass.getName() + "and pattern " + aPattern);
        }
        Format formatter = getFormatInstance(aClass);
        if (formatter != null) {
            if (formatter instanceof EntityFormat) {
                EntityFormat ef = (EntityFormat) formatter;
                // Entity formats learn the requested class, which may be a subclass of the mapped
                // one.
                ef.setEntityClass(aClass);
            }
            applyPattern(formatter, aPattern);
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug("No format found for " + aClass.getName() + "and pattern " + aPattern);
            }
        }
        return formatter;
    }

    /**
     * Purpose: Return a java.text.Format class of the appropriate aClass.
     *
     * Description:  This method constructs the appropriate Format subclass based on the Class reference found in the
     * FormatMappings resource bundle.
     *
     * @param  aClass The target Class to be formatted
     *
     * @return Format - The instantiated java.text.Format subclass matching <code>aClass</code> or null if an
     *         appropriate subclass is not found
     */
    public static Format getFormat(Class aClass) {
        return current._getFormat(aClass);
    }

    protected Format _getFormat(Class aClass) {
        // A null pattern is still passed to applyPattern, so the result depends on how the format
        // class treats null.
        return _getFormat(aClass, null);
    }

    protected FormatFactory() {
        mappings = new HashMap();
    }
}
