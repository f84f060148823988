package com.galtaren.spaces.aggregation;

/**
 * A value that an aggregated query reports for each group, under an alias.
 */
public abstract class ReportingField {
    /**
     * An alias equal to a group-by alias overwrites that group value in each result.
     */
    private final String alias;
    private final String key;

    protected ReportingField(String alias, String key) {
        this.alias = alias;
        this.key = key;
    }

    public String getAlias() {
        return alias;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the running value after one more document's value (which may be null)
     */
    public abstract Object accumulate(Object current, Object value);
}
