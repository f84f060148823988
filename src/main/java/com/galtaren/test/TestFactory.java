/*
 * The static newCacheInspector delegates to the protected method on the shared current factory, so
 * assigning a subclass to current changes what it builds; by default it returns a new
 * CacheInspectorC.
 */
package com.galtaren.test;

import com.galtaren.util.Factory;

/**
 * TestFactory is a factory to create new inspectors.
 */
public class TestFactory extends Factory {
    protected static TestFactory current = new TestFactory();

    protected TestFactory() {
        super();
    }

    protected Inspector _newCacheInspector() {
        CacheInspectorC inspector = new CacheInspectorC();

        return inspector;
    }

    public static Inspector newCacheInspector() {
        return current._newCacheInspector();
    }
}
