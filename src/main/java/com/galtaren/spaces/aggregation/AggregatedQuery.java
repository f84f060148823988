package com.galtaren.spaces.aggregation;

import com.galtaren.spaces.Criteria;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query whose results are the groups of the matching documents.
 */
public class AggregatedQuery extends Query<AggregatedQueryResult> {
    private final Map<String, String> groupBy;
    private final List<ReportingField> reports;

    AggregatedQuery(Metaspace metaspace, String spaceName, List<Criteria> criteria,
                    Map<String, String> groupBy, List<ReportingField> reports) {
        // No sort keys are passed, so groups appear in the order the space yields their first
        // matching document.
        super(metaspace, spaceName, criteria, new ArrayList<Object[]>());
        this.groupBy = groupBy;
        this.reports = reports;
    }

    /**
     * @return one result per distinct combination of group-by values, in order of first appearance
     */
    public List<AggregatedQueryResult> getResults() {
        Map<List<Object>, AggregatedQueryResult> groups = new LinkedHashMap<List<Object>, AggregatedQueryResult>();
        // matching() ignores numToSkip and maxResults, so every matching document is grouped.
        for (Map<String, Object> doc : matching()) {
            List<Object> key = new ArrayList<Object>();
            // Raw values are used, not normalized ones as in getDistinctResultList. For example,
            // Integer 1 and Long 1 form separate groups.
            for (String field : groupBy.values()) {
                key.add(Criteria.valueAt(doc, field));
            }
            AggregatedQueryResult result = groups.get(key);
            if (result == null) {
                result = new AggregatedQueryResult();
                int i = 0;
                for (String alias : groupBy.keySet()) {
                    // keySet and values of the same LinkedHashMap iterate in the same order, so
                    // position i of the key belongs to the i-th alias.
                    result.setValue(alias, key.get(i++));
                }
                groups.put(key, result);
            }
            for (ReportingField field : reports) {
                // On a group's first document the current value is null, so every accumulate must
                // accept null there.
                result.setValue(field.getAlias(), field.accumulate(result.getValue(field.getAlias()),
                        Criteria.valueAt(doc, field.getKey())));
            }
        }
        return new ArrayList<AggregatedQueryResult>(groups.values());
    }
}
