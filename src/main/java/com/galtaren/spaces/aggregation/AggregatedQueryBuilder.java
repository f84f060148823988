package com.galtaren.spaces.aggregation;

import com.galtaren.spaces.Criteria;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a query that groups the matching documents by the group-by keys and reports the
 * reporting fields of each group.
 */
public class AggregatedQueryBuilder extends QueryBuilder<AggregatedQueryResult> {
    /**
     * Insertion order fixes the order of the key values in each group and of the aliases in each
     * result. Reusing an alias replaces its field but keeps its first position.
     */
    private final Map<String, String> groupBy = new LinkedHashMap<String, String>();
    private final List<ReportingField> reports = new ArrayList<ReportingField>();

    public AggregatedQueryBuilder(Metaspace metaspace, String namespace, String spaceName) {
        super(metaspace, namespace, spaceName);
    }

    /**
     * Overridden only to return this type, so chained groupBy and report calls stay available.
     */
    public AggregatedQueryBuilder add(Criteria c) {
        super.add(c);
        return this;
    }

    /**
     * @param alias the name of the group value in the results
     * @param key   the document field to group by
     */
    public AggregatedQueryBuilder groupBy(String alias, String key) {
        groupBy.put(alias, key);
        return this;
    }

    public AggregatedQueryBuilder report(ReportingField field) {
        reports.add(field);
        return this;
    }

    public AggregatedQuery build() {
        // Sort keys added through orderBy are not passed on; the collections are copied so later
        // builder calls do not change this query.
        return new AggregatedQuery(metaspace, spaceName, new ArrayList<Criteria>(criteria),
                new LinkedHashMap<String, String>(groupBy), new ArrayList<ReportingField>(reports));
    }
}
