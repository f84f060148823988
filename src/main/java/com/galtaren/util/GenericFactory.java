/*
 * Creates objects reflectively from a class name and returns null on any failure instead of
 * throwing a checked exception. The static instantiate overloads forward to the shared current
 * instance, and the single-argument and array-only forms derive parameter types and route back
 * through the explicit-type form.
 */
package com.galtaren.util;

import java.lang.reflect.Constructor;

/**
 * This GenericFactory provides encapsulation to a generic java application. It improves readability by eliminating
 * meaninless "try catch" statements from the mainstream code.
 *
 */
public class GenericFactory extends Factory {

    protected static GenericFactory current = new GenericFactory();

    protected Object _instantiate(String aClassName) {
        Object newInstance;
        try {
            // Uses the public no-argument constructor; a missing class, an absent constructor or a
            // constructor exception each yields null.
            newInstance = Class.forName(aClassName).newInstance();
        } catch (Exception e) {
            newInstance = null;
        }
        return newInstance;
    }

    protected Object _instantiate(String aClassName, Class[] argTypes, Object[] args) {
        Object newInstance;
        try {
            Class aClass = Class.forName(aClassName);
            Constructor constructor = aClass.getConstructor(argTypes);
            newInstance = constructor.newInstance(args);
        } catch (Exception e) {
            newInstance = null;
        }
        return newInstance;
    }

    protected Object _instantiate(String aClassName, Object[] args) {
        int len = args.length;
        Class[] argTypes = new Class[len];
        for (int i = 0; i < len; i++) {
            // Runtime classes serve as parameter types, and getConstructor matches them exactly,
            // so a constructor declared with an interface, superclass or primitive parameter is
            // not found and null results; elements must be non-null.
            argTypes[i] = args[i].getClass();
        }
        return instantiate(aClassName, argTypes, args);
    }

    protected Object _instantiate(String aClassName, Object arg) {
        Object[] args = new Object[1];
        args[0] = arg;
        return instantiate(aClassName, args);
    }

    public static Object instantiate(String aClassName) {
        return current._instantiate(aClassName);
    }

    public static Object instantiate(String aClassName, Class[] argTypes, Object[] args) {
        return current._instantiate(aClassName, argTypes, args);
    }

    public static Object instantiate(String aClassName, Object[] args) {
        return current._instantiate(aClassName, args);
    }

    public static Object instantiate(String aClassName, Object arg) {
        return current._instantiate(aClassName, arg);
    }

    protected GenericFactory() {
    }
}
