package com.galtaren.spaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a query on one space of a metaspace: the criteria added are all to be met, and the
 * results come in the order of the sort keys, the first key first.
 */
public class QueryBuilder<T> {
    public enum Sort {
        ASCENDING(1), DESCENDING(-1);

        private final int sortId;

        Sort(int sortId) {
            this.sortId = sortId;
        }

        /** The direction of the order: 1 ascending, -1 descending. */
        public int getSortId() {
            return sortId;
        }
    }

    protected final Metaspace metaspace;
    protected final String namespace;
    protected final String spaceName;
    protected final List<Criteria> criteria = new ArrayList<Criteria>();
    /**
     * Each entry is {key, Sort}, read by Query.matching as key[0] and key[1]; the first added is
     * the first sort key.
     */
    protected final List<Object[]> sortKeys = new ArrayList<Object[]>();

    protected QueryBuilder(Metaspace metaspace, String namespace, String spaceName) {
        this.metaspace = metaspace;
        this.namespace = namespace;
        this.spaceName = spaceName;
    }

    public QueryBuilder<T> add(Criteria c) {
        criteria.add(c);
        return this;
    }

    public QueryBuilder<T> orderBy(String key, Sort sort) {
        // A null direction is stored as ASCENDING, so the comparator never sees null.
        sortKeys.add(new Object[]{key, sort == null ? Sort.ASCENDING : sort});
        return this;
    }

    public Query<T> build() {
        // The lists are copied, so later add or orderBy calls on this builder do not change
        // queries already built.
        return new Query<T>(metaspace, spaceName, new ArrayList<Criteria>(criteria), new ArrayList<Object[]>(sortKeys));
    }
}
