/*
 * Offers static queries for SingleLegOrderMatch objects in the "MATCHEVENT" space of the trading
 * metaspace for a given namespace. Each static method delegates to an instance method on a shared
 * instance, which builds criteria from the metaspace's default criteria set, runs the query and
 * wraps the outcome in a QueryResult. Status is preset to FAILURE and becomes SUCCESS only after
 * the result is stored. Any exception is caught without logging or rethrowing, leaving FAILURE and
 * a null result, so callers must check the status before using the result.
 */
package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.persistence.spaces.PersistenceServiceConfiguration;
import com.galtaren.query.spaces.SpacesQueryService;
import com.galtaren.spaces.Criteria;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.QueryBuilder;
import com.galtaren.spaces.SpaceIterator;
import com.galtaren.spaces.spi.CriteriaSet;

import java.util.List;

public class  SingleLegOrderMatchQueryService extends SpacesQueryService
{
    private static final Log log = LogFactory.getLog(SingleLegOrderMatchQueryService.class);

    /**
     * Shared instance behind every static entry point; being protected and non-final, code in this
     * package or a subclass can reassign it.
     */
    static protected SingleLegOrderMatchQueryService current = new SingleLegOrderMatchQueryService();

    public static SpacesQueryService.QueryResult<SpaceIterator<SingleLegOrderMatch>>
                                        getOrderMatchesWithPendingResponse(String namespace, String virtualServerName)
    {
        return current._getOrderMatchesWithPendingResponse(namespace, virtualServerName);
    }

    /**
     * Protected, unlike the other two instance queries, so a subclass can override it and take
     * effect through the shared instance.
     */
    protected SpacesQueryService.QueryResult<SpaceIterator<SingleLegOrderMatch>>
                                    _getOrderMatchesWithPendingResponse(String namespace, String virtualServerName)
    {
        QueryResult<SpaceIterator<SingleLegOrderMatch>> queryResult = new QueryResult();
        // Preset so that any exception before the success step leaves the result marked as failed.
        queryResult.setStatus(QueryResult.Status.FAILURE);
        try
        {
            if(log.isDebugEnabled())
            {
            log.debug("_getOrderMatchesWithPendingResponse : Querying for SingleLegOrderMatch in Namespace " +namespace+ " having pending responses ");
            }
            String metaspaceName= PersistenceServiceConfiguration.getTradingMetaspaceName();
            // The metaspace is chosen by the namespace together with the configured trading
            // metaspace name.
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);
            CriteriaSet cs = metaspace.defaultCriteriaSet();
            // The builder receives three criteria: "rspp" is true, "st" equals "A" and "vs" equals
            // virtualServerName.
            Criteria pendingResponseCriteria = cs.is("rspp", true);
            Criteria statusCriteria = cs.is("st", "A");
            Criteria virtualServerCriteria  =cs.is("vs", virtualServerName);
            QueryBuilder queryBuilder = metaspace.createNewQueryBuilder(namespace, "MATCHEVENT");
            queryBuilder.add(statusCriteria);
            queryBuilder.add(pendingResponseCriteria);
            queryBuilder.add(virtualServerCriteria);
            // The result is an iterator over the matches, not a materialised list.
            SpaceIterator<SingleLegOrderMatch> result = queryBuilder.build().getIterator(SingleLegOrderMatch.class);
            queryResult.setResult(result);
            queryResult.setStatus(QueryResult.Status.SUCCESS);
        }
        catch(Exception ex)
        {
            // Covers failures in the lookup, the criteria, the build or the iterator call; the
            // result is cleared to null.
            queryResult.setStatus(QueryResult.Status.FAILURE);
            queryResult.setResult(null);
        }
        return queryResult;
    }

    public static SpacesQueryService.QueryResult<SingleLegOrderMatch> getOrderMatchWithId(String namespace, String id)
    {
        return current._getOrderMatchWithId(namespace, id);
    }

    private SpacesQueryService.QueryResult<SingleLegOrderMatch> _getOrderMatchWithId(String namespace, String id)
    {
        QueryResult<SingleLegOrderMatch> queryResult = new QueryResult();
        queryResult.setStatus(QueryResult.Status.FAILURE);
        try {
            if(log.isDebugEnabled())
            {
            log.debug("_getOrderMatchWithId : Querying for SingleLegOrderMatch in Namespace " + namespace + " having id" + id);
            }
            String metaspaceName= PersistenceServiceConfiguration.getTradingMetaspaceName();
        Metaspace  metaspace = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);
        CriteriaSet cs = metaspace.defaultCriteriaSet();
            Criteria idCriteria = cs.is("_id", id);
        QueryBuilder queryBuilder = metaspace.createNewQueryBuilder(namespace, "MATCHEVENT");
            queryBuilder.add(idCriteria);
        // Fetches one object through getSingleResult and casts it to SingleLegOrderMatch.
        SingleLegOrderMatch result = (SingleLegOrderMatch) queryBuilder.build().getSingleResult(SingleLegOrderMatch.class);
        queryResult.setResult(result);
        queryResult.setStatus(QueryResult.Status.SUCCESS);
        // Success returns here, so the return after the catch runs only on failure.
        return queryResult;
        }
        catch (Exception ex)
        {
         queryResult.setStatus(QueryResult.Status.FAILURE);
         queryResult.setResult(null);
        }
        return queryResult;
    }

    public static SpacesQueryService.QueryResult<List<SingleLegOrderMatch>> getOrderMatchesForOrder(String namespace, String orderId)
    {
        return current._getOrderMatchesForOrder(namespace, orderId);
    }

    private SpacesQueryService.QueryResult<List<SingleLegOrderMatch>> _getOrderMatchesForOrder(String namespace, String orderId)
    {
        QueryResult<List<SingleLegOrderMatch>> queryResult = new QueryResult();
        queryResult.setStatus(QueryResult.Status.FAILURE);
        try {
            if(log.isDebugEnabled())
            {
            log.debug("_getOrderMatchesForOrder : Querying for SingleLegOrderMatch in Namespace " + namespace + " having orderId" + orderId);
            }
            String metaspaceName= PersistenceServiceConfiguration.getTradingMetaspaceName();
        Metaspace  metaspace = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);
        CriteriaSet cs = metaspace.defaultCriteriaSet();
            // Matches are found by the "orr.uid" field equal to orderId, together with status "A".
            Criteria idCriteria = cs.is("orr.uid", orderId);
            Criteria statusCriteria = cs.is("st", "A");
        QueryBuilder queryBuilder = metaspace.createNewQueryBuilder(namespace, "MATCHEVENT");
            queryBuilder.add(statusCriteria);
            queryBuilder.add(idCriteria);
        // getResultList gives the matches as a List, unlike the iterator used for pending
        // responses.
        List<SingleLegOrderMatch> result = queryBuilder.build().getResultList(SingleLegOrderMatch.class);
        queryResult.setResult(result);
        queryResult.setStatus(QueryResult.Status.SUCCESS);
        return queryResult;
        }
        catch (Exception ex)
        {
        // Same failure handling as the other queries: FAILURE status and a null list.
        queryResult.setStatus(QueryResult.Status.FAILURE);
        queryResult.setResult(null);
        }
        return queryResult;
    }
}
