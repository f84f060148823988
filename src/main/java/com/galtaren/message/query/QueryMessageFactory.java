/*
 * Creates query message objects through one shared factory instance. The static initializer builds
 * current when the class loads. Each public static newX method then calls the matching protected
 * _newX method on it, which returns a fresh object: QueryMessageC for messages and the plain
 * classes for results, criteria, parameters and named criteria. Nothing is cached, so every call
 * yields a new instance.
 */
package com.galtaren.message.query;

import com.galtaren.util.Factory;

public class QueryMessageFactory extends Factory {

    protected static QueryMessageFactory current = null;

    static {
        current = new QueryMessageFactory();
    }

    protected QueryMessageFactory() {
        super();
    }

    public static QueryMessage newQueryMessage() {
        return current._newQueryMessage();
    }

    protected QueryMessage _newQueryMessage() {
        return new QueryMessageC();
    }

    public static QueryResult newQueryResult() {
        return current._newQueryResult();
    }

    protected QueryResult _newQueryResult() {
        return new QueryResult();
    }

    public static QueryCriteria newQueryCriteria() {
        return current._newQueryCriteria();
    }

    protected QueryCriteria _newQueryCriteria() {
        return new QueryCriteria();
    }

    public static QueryParameter newQueryParameter() {
        return current._newQueryParameter();
    }

    protected QueryParameter _newQueryParameter() {
        return new QueryParameter();
    }

    public static NamedCriteria newNamedCriteria() {
        return current._newNamedCriteria();
    }

    protected NamedCriteria _newNamedCriteria() {
        return new NamedCriteria();
    }
}
