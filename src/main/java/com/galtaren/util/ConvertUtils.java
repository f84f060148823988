package com.galtaren.util;

/**
 * Converts strings to values of a given class, handing on to the Commons BeanUtils converters.
 */
public class ConvertUtils {

    /**
     * Only the static method is used; the private constructor prevents instances.
     */
    private ConvertUtils() {
    }

    public static Object convert(String value, Class<?> clazz) {
        return org.apache.commons.beanutils.ConvertUtils.convert(value, clazz);
    }
}
