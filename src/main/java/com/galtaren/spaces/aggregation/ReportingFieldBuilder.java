package com.galtaren.spaces.aggregation;

/**
 * Creates the reporting fields of aggregated queries.
 */
public class ReportingFieldBuilder {

    private ReportingFieldBuilder() {
    }

    /**
     * @return a field that reports the sum (a Double) of the key's values in each group
     */
    public static ReportingField newSumField(String alias, String key) {
        return new ReportingField(alias, key) {
            public Object accumulate(Object current, Object value) {
                // The first document of a group passes current as null. Values that are not
                // Numbers, including missing ones, add nothing. For example, 2, null and 3.5 give
                // 5.5, and a group with no numbers gives 0.0.
                double sum = current == null ? 0.0 : ((Double) current).doubleValue();
                if (value instanceof Number) {
                    sum += ((Number) value).doubleValue();
                }
                return Double.valueOf(sum);
            }
        };
    }
}
