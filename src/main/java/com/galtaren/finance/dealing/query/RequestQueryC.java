package com.galtaren.finance.dealing.query;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.dealing.Request;
import com.galtaren.persistence.Entity;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;
import com.galtaren.query.QueryService;
import com.galtaren.workflow.State;

import java.util.List;

/**
 * Named Query to find a {@link Request} based on the supplied criteria.
 * 
 */
public class RequestQueryC extends DealingQueryC {

    // parameter keys
    public static final String CLASSIFICATION_IDS = "classificationIds";
    public static final String STATE_ID = "stateId";

    /**
     * Constructor.
     */
    public RequestQueryC() {

        // Set the type of Object that will be returned from this query
        setDataClass(Request.class);

    }

    /**
     * @return the query criteria for searching for a {@link Request}
     */
    @Override
    protected QueryCriteria getQueryCriteria() {

        // Get criteria
        QueryCriteria criteria = null;
        // Either filter may be null; addCriteria keeps whichever are present, and with none every
        // request is returned.
        final QueryCriteria classificationCriteria = getClassificationCriteria();
        criteria = addCriteria(criteria, classificationCriteria);

        // Create state criteria
        final QueryCriteria stateCriteria = getStateCriteria();
        criteria = addCriteria(criteria, stateCriteria);

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a {@link Request}'s classification.
     */
    protected QueryCriteria getClassificationCriteria() {

        QueryCriteria criteria = null;

        // Unlike QuoteQueryC, this path starts at the Request itself and uses the
        // classificationIds key.
        final List classificationIds = (List)getParameter(CLASSIFICATION_IDS);
        if (classificationIds != null) {

            final QueryCriteriaBuilder criteriaBuilder = getQueryCriteriaBuilder();
            // An empty list gives an IN with no values rather than being skipped.
            criteria = criteriaBuilder.get("requestClassification").get("objectID").in(classificationIds.toArray());
        }

        return criteria;
    }

    /**
     * @return the {@link QueryCriteria} to be used to search for a request with a specified {@link State} id
     */
    protected QueryCriteria getStateCriteria() {

        QueryCriteria criteria = null;

        // The state parameter must be a Long when set, or the cast throws.
        final Long stateId = (Long)getParameter(STATE_ID);
        if (stateId != null) {

            try {

                final QueryService qs = getQueryService();
                final Entity state = qs.find(State.class, stateId.longValue());
                final QueryCriteriaBuilder criteriaBuilder = getQueryCriteriaBuilder();
                criteria = criteriaBuilder.get("workflowStateMap").get("state").equal(state);
            } catch (final IdcNoSuchObjectException e) {
                // An unknown state id is logged and the filter still matches on that id, so no
                // request is returned.
                log.error("Cannot find State", e);
                criteria = getQueryCriteriaBuilder().get("workflowStateMap").get("state").get("objectID")
                        .in(new Object[] { stateId });
            }
        }

        return criteria;
    }
}
