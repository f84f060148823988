package com.galtaren.finance.dealing.query;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.NamedQueryC;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;

import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Base class for Dealing Queries
 * 
 */
public abstract class DealingQueryC extends NamedQueryC {

    // variables
    protected Log log = LogFactory.getLog(getClass());
    private QueryService queryService = null;
    private QueryCriteriaBuilder criteriaBuilder = null;

    /**
     * Constructor
     */
    public DealingQueryC() {
        // Set default values
        setParameterKeys(new String[] {});
        // Criteria are rebuilt from the current parameters every time the query is created,
        // because subclasses read parameters in getQueryCriteria.
        setDynamic(true);
    }

    /**
     * @return A {@link ReadAllQuery} with specified query criteria and return type.
     */
    @Override
    protected DatabaseQuery createQuery() {

        // Create a ReadAllQuery
        final ReadAllQuery raq = new ReadAllQuery();
        // The reference class comes from setDataClass in the subclass constructor, so subclasses
        // must set it before the query is created.
        raq.setReferenceClass(getDataClass());

        // Get criteria
        final QueryCriteria criteria = getQueryCriteria();
        // With no criteria the ReadAllQuery has no selection criteria and returns every instance
        // of the data class.
        if (criteria != null) {

            raq.setSelectionCriteria(criteria.getExpression());
        }

        // Log criteria
        if (log.isDebugEnabled()) {
            log.debug("Dealing Query Criteria=" + criteria);
        }

        return raq;
    }

    /**
     * Must be implemented by subclasses to return their query criteria.
     * 
     * @return the query criteria for this query.
     */
    protected abstract QueryCriteria getQueryCriteria();

    /**
     * @return QueryCriteriaBuilder
     */
    protected QueryCriteriaBuilder getQueryCriteriaBuilder() {

        // Lazy create builder
        if (this.criteriaBuilder == null) {
            // The builder is created once and reused, so every expression built from it shares the
            // same base expression for the data class.
            this.criteriaBuilder = QueryFactory.newQueryCriteriaBuilder();
        }

        return this.criteriaBuilder;
    }

    /**
     * @return QueryService to be used to find the Quoting parameters
     */
    protected QueryService getQueryService() {

        // Lazy get query service
        if (this.queryService == null) {
            this.queryService = QueryFactory.getQueryService();
        }

        return this.queryService;
    }

    /**
     * Helper method to add child criteria to parent criteria by AND'ing them together
     * 
     * @param parentCriteria parent query criteria to add child to
     * @param childCriteria child query criteria to add to the parent
     * 
     * @return the new parent criteria
     */
    protected QueryCriteria addCriteria(QueryCriteria parentCriteria, QueryCriteria childCriteria) {

        // A null child leaves the parent unchanged, and a null parent is replaced by the child, so
        // callers can start from null and fold optional criteria. Both null gives null.
        if (childCriteria != null) {

            if (parentCriteria == null) {
                parentCriteria = childCriteria;
            }
            else {

                // Add criteria
                parentCriteria = parentCriteria.and(childCriteria);
            }
        }

        return parentCriteria;
    }
}
