/*
 * Looks up single-leg orders kept in the "ORDERREQUEST" space of the trading metaspace, within a
 * namespace that is passed in or taken from the organization short name of a user, legal entity or
 * organization. Most public static methods forward to instance methods on one shared instance
 * created when the class loads. Each query gets a Metaspace, builds Criteria from its default
 * CriteriaSet by joining with and/or, adds them to a QueryBuilder and runs it as a list, iterator,
 * single result or count. Most methods wrap the outcome in a QueryResult whose status is SUCCESS
 * only when no exception was thrown, while the count method reports failure as -1 and findOrder as
 * null.
 */
package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.State;
import com.galtaren.persistence.spaces.PersistenceServiceConfiguration;
import com.galtaren.query.spaces.SpacesQueryService;
import com.galtaren.spaces.Criteria;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.QueryBuilder;
import com.galtaren.spaces.QueryBuilder.Sort;
import com.galtaren.spaces.SpaceIterator;
import com.galtaren.spaces.spi.CriteriaSet;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Date;
import java.util.List;

public class SingleLegOrderQueryService extends SpacesQueryService {
  protected static final Log log = LogFactory.getLog(SingleLegOrderQueryService.class);

  /**
   * Shared instance behind the static wrappers, assigned once in the static initializer, so every
   * forwarding call goes through this one object.
   */
  protected static SingleLegOrderQueryService current;

  static {
    current = new SingleLegOrderQueryService();
  }

  public static QueryResult<SingleLegOrder> queryOrderRequestById(String orderId, String namespace) {
    return current._queryOrderRequestById(orderId, namespace);
  }

  public static QueryResult<SingleLegOrder> queryOrderRequestByClientReferenceId(String clientReferenceId, String namespace) {
    return current._queryOrderRequestByClientReferenceId(clientReferenceId, namespace);
  }

  public static QueryResult<List<SingleLegOrder>> getOrderRequestsForLegalEntity(LegalEntity le, boolean onlyActive, Date fromDate, Date toDate) {
    return current._getOrderRequestsForLegalEntity(le, onlyActive, fromDate, toDate);
  }

  public static QueryResult<List<SingleLegOrder>> getOrderRequestsForOrganization(Organization organization, boolean onlyActive, Date fromDate, Date toDate){
    return current._getOrderRequestsForOrganization(organization, onlyActive, fromDate, toDate);
  }

  public static QueryResult<List<SingleLegOrder>> getOrderRequestForUser(User user, Date fromDate, Date toDate) {
    // Passing a null sort key makes _getOrderRequestForUser skip orderBy, so results come back in
    // whatever order the query yields.
    return current._getOrderRequestForUser(user, fromDate, toDate, null, null);
  }

  public static long getOrderRequestCountForUser(User user, Date fromDate, Date toDate) {
    return current._getOrderRequestCountForUser(user, fromDate, toDate);
  }

  public static QueryResult<List<SingleLegOrder>> getOrderRequestForUser(User user, Date fromDate, Date toDate, String sortKey, Sort sortType) {
    return current._getOrderRequestForUser(user, fromDate, toDate, sortKey, sortType);
  }


  public static QueryResult<SpaceIterator<SingleLegOrder>> getOrderRequestsByState(String namespace, List<State.Name> states, String virtualServerName) {
    return current._getOrderRequestsByState(namespace, states, virtualServerName);
  }

  /**
   * Returns an iterator over orders in the given namespace whose "st" field is "A" and whose "vs"
   * field equals the virtual server name, optionally narrowed to any of the given states. The
   * status is set to FAILURE up front, so an exception thrown at any step before the final
   * assignment leaves it failed with a null result.
   */
  private QueryResult<SpaceIterator<SingleLegOrder>> _getOrderRequestsByState(String namespace, List<State.Name> states,
                                                                      String virtualServerName) {
    QueryResult<SpaceIterator<SingleLegOrder>> queryResult = new QueryResult<SpaceIterator<SingleLegOrder>>();
    queryResult.setStatus(QueryResult.Status.FAILURE);

    try {
      if (log.isDebugEnabled()) {
        log.debug("_getOrderRequestsByState : Querying for SingleLegOrder in Namespace " + namespace + " having states " + states);
      }
      String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);
      QueryBuilder queryBuilder = metaspace.createNewQueryBuilder(namespace, "ORDERREQUEST");

      CriteriaSet cs = metaspace.defaultCriteriaSet();

      // A null state list adds no state filter at all, so orders in every state match.
      if (states != null){
       Criteria stateCriteria = null;
        // Each state becomes an equality test on "state.nm" OR-ed onto the earlier tests, so
        // [RSINIT, RSPARTIAL] yields or(is RSINIT, is RSPARTIAL) and an order matches if it is in
        // any listed state.
        for (State.Name state : states) {
          if (stateCriteria == null)
            stateCriteria = cs.is("state.nm", state.name());
          else
            stateCriteria  = cs.or(stateCriteria, cs.is("state.nm", state.name()));
        }
        queryBuilder.add(stateCriteria);
     }

      // The status and virtual server tests are added to the builder as separate criteria next to
      // the state filter, not folded into it.
      Criteria statusCriteria = cs.is("st", "A");
      Criteria virtualServerCriteria = cs.is("vs", virtualServerName);

      queryBuilder.add(statusCriteria);
      queryBuilder.add(virtualServerCriteria);

      // The iterator is handed back unread, so the caller reads the matching orders through it.
      SpaceIterator<SingleLegOrder> result = queryBuilder.build().getIterator(SingleLegOrder.class);

      queryResult.setResult(result);
      queryResult.setStatus(QueryResult.Status.SUCCESS);
    }catch(Exception ex){
      queryResult.setStatus(QueryResult.Status.FAILURE);
      queryResult.setResult(null);
    }
    return queryResult;
  }


  public static QueryResult<List<SingleLegOrder>> getOrderRequestsByState(User user, List<State.Name> states) {
    return current._getOrderRequestsByState(user, states);
  }

  /**
   * Returns the list of orders placed by this user (matched on "user.fxid" against the user's
   * object ID), AND-ed with an optional OR of the given states. Unlike the namespace variant,
   * there is no virtual server or "st" filter here.
   */
  private QueryResult<List<SingleLegOrder>> _getOrderRequestsByState(User user, List<State.Name> states) {
    QueryResult<List<SingleLegOrder>> queryResult = new QueryResult<List<SingleLegOrder>>();

    try {

      String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      // The namespace comes from the user's organization, so a user without one throws here, and
      // the catch below reports FAILURE with a null result.
      String namespace = user.getOrganization().getShortName();
      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);
      QueryBuilder queryBuilder = metaspace.createNewQueryBuilder(namespace, "ORDERREQUEST");

      CriteriaSet cs = metaspace.defaultCriteriaSet();
      Criteria criteria = cs.is("user.fxid", user.getObjectID());

      if (states != null){
        Criteria stateCriteria = null;
        for (State.Name state : states) {
          if (stateCriteria == null)
            stateCriteria = cs.is("state.nm", state.name());
          else
            stateCriteria  = cs.or(stateCriteria, cs.is("state.nm", state.name()));
        }
        // The state alternatives are grouped before the AND, so the user match applies to every
        // listed state.
        criteria = cs.and(criteria, stateCriteria);
      }

      queryBuilder.add(criteria);

      List<SingleLegOrder> result = queryBuilder.build().getResultList(SingleLegOrder.class);

      queryResult.setResult(result);
      queryResult.setStatus(QueryResult.Status.SUCCESS);

    } catch (Exception ex) {
      queryResult.setStatus(QueryResult.Status.FAILURE);
      queryResult.setResult(null);
    }
    return queryResult;
  }


  /**
   * Returns the legal entity's orders whose "ctm" lies in the date range, optionally only the
   * active ones. On an exception the error is logged and the status set to FAILURE, but no result
   * is assigned.
   */
  public QueryResult<List<SingleLegOrder>> _getOrderRequestsForLegalEntity(LegalEntity le, boolean onlyActive, Date fromDate, Date toDate) {
    QueryResult<List<SingleLegOrder>> queryResult = new QueryResult<List<SingleLegOrder>>();
    try {

      final String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      final String namespaceName = le.getOrganization().getShortName();

      final String spaceName = "ORDERREQUEST";

      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);

      if (log.isDebugEnabled()) {
        log.debug("SQS.getRequest(LegalEntity) : Querying DB for request for LegalEntity:" + le.getShortName() + " fromDate:" + fromDate + " toDate:" + toDate);
      }

      // Passing true makes the filter match on "ler.fxid" against the legal entity's object ID,
      // within the entity's organization namespace.
      List<SingleLegOrder> result = getResultListForFilter(metaspace, namespaceName, spaceName, true, onlyActive, le.getObjectID(), fromDate, toDate);

      queryResult.setStatus(QueryResult.Status.SUCCESS);
      queryResult.setResult(result);

    } catch (Exception ex) {
      queryResult.setStatus(QueryResult.Status.FAILURE);
      log.error("SQS.getRequest : Exception in Query:", ex);
    }
    return queryResult;
  }

  public QueryResult<List<SingleLegOrder>> _getOrderRequestsForOrganization(Organization organization, boolean onlyActive, Date fromDate, Date toDate) {
    QueryResult<List<SingleLegOrder>> queryResult = new QueryResult<List<SingleLegOrder>>();

    try {

      final String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      final String namespaceName = organization.getShortName();

      final String spaceName = "ORDERREQUEST";

      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);

      if (log.isDebugEnabled()) {
        log.debug("SQS.getRequest(LegalEntity) : Querying DB for request for LegalEntity:" + organization.getShortName() + " fromDate:" + fromDate + " toDate:" + toDate);
      }

      // Passing false makes the shared filter match on "orgr.fxid" against the organization's
      // object ID instead of a legal entity.
      List<SingleLegOrder> result = getResultListForFilter(metaspace, namespaceName, spaceName, false, onlyActive, organization.getObjectID(), fromDate, toDate);

      queryResult.setStatus(QueryResult.Status.SUCCESS);
      queryResult.setResult(result);

    } catch (Exception e) {
      queryResult.setStatus(QueryResult.Status.FAILURE);
      log.error("SQS.getRequest : Exception in Query:", e);
    }
    return queryResult;
  }

  /**
   * Builds and runs the shared filter used by the legal-entity and organization queries: an ID
   * match on "ler.fxid" or "orgr.fxid", AND-ed with "ctm" between from and to inclusive in epoch
   * milliseconds. For example, from = 1000 and to = 5000 matches ctm values 1000 through 5000,
   * both ends included. Null dates throw before any query runs, and exceptions are not caught here
   * but reach the calling method.
   */
  public List<SingleLegOrder> getResultListForFilter(Metaspace metaspace, String
      namespaceName, String spaceName, boolean isLegalEntity, boolean onlyActive, long id, Date from, Date to) {
    QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
    CriteriaSet cs = metaspace.defaultCriteriaSet();

    Criteria criteria = isLegalEntity ? cs.is("ler.fxid", id) : cs.is("orgr.fxid", id);
    criteria = cs.and(criteria, cs.greaterThanEquals("ctm", from.getTime()));
    criteria = cs.and(criteria, cs.lessThanEquals("ctm", to.getTime()));

    // Active means in state RSINIT or RSPARTIAL, so orders in any other state are dropped when
    // onlyActive is set.
    if (onlyActive) {
      criteria = cs.and(criteria, cs.or(cs.is("state.nm", State.Name.RSINIT.name()),
          cs.is("state.nm", State.Name.RSPARTIAL.name())));
    }

    qb.add(criteria);

    return qb.build().getResultList(SingleLegOrder.class);
  }


  /**
   * Returns orders placed by the user whose "ctm" lies in the inclusive range from fromDate to
   * toDate, ordered by sortKey when one is given. Any exception, including null dates or a user
   * with no organization, yields FAILURE with no result set.
   */
  public QueryResult<List<SingleLegOrder>> _getOrderRequestForUser(User user, Date fromDate, Date toDate, String
      sortKey, Sort sortType) {
    QueryResult<List<SingleLegOrder>> queryResult = new QueryResult<List<SingleLegOrder>>();

    try {

      final String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      final String namespaceName = user.getOrganization().getShortName();

      final String spaceName = "ORDERREQUEST";

      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
      QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

      CriteriaSet cs = metaspace.defaultCriteriaSet();

      Criteria criteria = cs.is("user.fxid", user.getObjectID());
      criteria = cs.and(criteria, cs.greaterThanEquals("ctm", fromDate.getTime()));
      criteria = cs.and(criteria, cs.lessThanEquals("ctm", toDate.getTime()));

      qb.add(criteria);

      if (sortKey != null) {
        // A sort key with no type defaults to ascending, while a sort type given without a key is
        // ignored because orderBy is never called.
        if (sortType == null) sortType = QueryBuilder.Sort.ASCENDING;
        qb.orderBy(sortKey, sortType);
      }

      if (log.isDebugEnabled()) {
        // sortType is only read when sortKey is non-null, and by then the default above has filled
        // it in.
        String sortKeyType = sortKey == null ? "" : " sortKey: " + sortKey + " sortType: " + sortType.getSortId();
        log.debug("SQS.getRequest(User) : Querying DB for request for user:" + user.getShortName() + " fromDate:" + fromDate + " toDate:" + toDate + sortKeyType);
      }

      List<SingleLegOrder> result = qb.build().getResultList(SingleLegOrder.class);
      queryResult.setStatus(QueryResult.Status.SUCCESS);
      queryResult.setResult(result);
    } catch (Exception e) {
      queryResult.setStatus(QueryResult.Status.FAILURE);
    }
    return queryResult;
  }

  /**
   * Counts the same matches as _getOrderRequestForUser (user, "ctm" range) without fetching them.
   * The count starts at -1 and stays there if anything throws, so callers must treat -1 as a
   * failure, unlike 0, which means no orders matched.
   */
  public long _getOrderRequestCountForUser(User user, Date fromDate, Date toDate) {
    long count = -1;
    try {
      final String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      final String namespaceName = user.getOrganization().getShortName();

      final String spaceName = "ORDERREQUEST";

      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
      QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

      CriteriaSet cs = metaspace.defaultCriteriaSet();

      Criteria criteria = cs.is("user.fxid", user.getObjectID());
      criteria = cs.and(criteria, cs.greaterThanEquals("ctm", fromDate.getTime()));
      criteria = cs.and(criteria, cs.lessThanEquals("ctm", toDate.getTime()));

      qb.add(criteria);

      if (log.isDebugEnabled()) {
        log.debug("SQS._getOrderRequestCountForUser: Querying DB for request for user:" + user.getShortName() + " fromDate:" + fromDate + " toDate:" + toDate);
      }

      count = qb.build().getCount();
    } catch (Exception e) {
      log.error("Failed to get order request counts for user " + user.getShortName(), e);
    }
    return count;
  }


  /**
   * Looks up one order by its client reference ID stored in "cltd.cr" within the given namespace.
   */
  public QueryResult<SingleLegOrder> _queryOrderRequestByClientReferenceId(final String clientReferenceId, String namespace) {
    QueryResult<SingleLegOrder> queryResult = new QueryResult<SingleLegOrder>();
    // Starts as FAILURE so that a null metaspace, which skips the query, is reported as a failure
    // rather than as not found.
    queryResult.setStatus(QueryResult.Status.FAILURE);
    try {
      Metaspace ms = Metaspaces.getInstance().getMetaspace(namespace, PersistenceServiceConfiguration.getTradingMetaspaceName());
      if (ms != null) {
        QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespace, "ORDERREQUEST");
        queryBuilder = queryBuilder.add(ms.defaultCriteriaSet().is("cltd.cr", clientReferenceId));

        SingleLegOrder orderRequest = (SingleLegOrder) queryBuilder.build().getSingleResult(SingleLegOrder.class);
        if (orderRequest != null) {
          queryResult.setResult(orderRequest);
        }
        // SUCCESS is set even when no order matched, so callers must check for a null result as
        // well as the status.
        queryResult.setStatus(QueryResult.Status.SUCCESS);
      }
    } catch (Exception ex) {
      log.error("_queryOrderRequestByClientReferenceId : Exception in query ", ex);
      queryResult.setStatus(QueryResult.Status.FAILURE);
      queryResult.setResult(null);
    }
    return queryResult;
  }


  /**
   * Same pattern as the client reference lookup but matched on the "_id" field: FAILURE when the
   * metaspace is missing or the query throws, and SUCCESS with no result when nothing matches.
   */
  public QueryResult<SingleLegOrder> _queryOrderRequestById(String orderId, String namespace) {
    QueryResult<SingleLegOrder> queryResult = new QueryResult<SingleLegOrder>();
    queryResult.setStatus(QueryResult.Status.FAILURE);
    try {
      Metaspace ms = Metaspaces.getInstance().getMetaspace(namespace, PersistenceServiceConfiguration.getTradingMetaspaceName());
      if (ms != null) {
        QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespace, "ORDERREQUEST");
        queryBuilder = queryBuilder.add(ms.defaultCriteriaSet().is("_id", orderId));

        SingleLegOrder orderRequest = (SingleLegOrder) queryBuilder.build().getSingleResult(SingleLegOrder.class);
        if (orderRequest != null) {
          queryResult.setResult(orderRequest);
        }
        queryResult.setStatus(QueryResult.Status.SUCCESS);
      }
    } catch (Exception ex) {
      log.error("_queryOrderRequestById : Exception in query ", ex);
      queryResult.setStatus(QueryResult.Status.FAILURE);
      queryResult.setResult(null);
    }
    return queryResult;

  }

  /**
   * Returns the order with this "_id", or null. Unlike _queryOrderRequestById there is no check
   * for a missing metaspace; calling it on null throws, which is logged and also ends in null, so
   * callers cannot tell a failure from no match.
   */
  public static SingleLegOrder findOrder(String id, String namespace) {
    try {
      Metaspace ms = Metaspaces.getInstance().getMetaspace(namespace, PersistenceServiceConfiguration.getTradingMetaspaceName());
      QueryBuilder qb = ms.createNewQueryBuilder(namespace, "ORDERREQUEST");
      qb.add(ms.defaultCriteriaSet().is("_id", id));
      return (SingleLegOrder) qb.build().getSingleResult(SingleLegOrder.class);
    } catch (Exception ex) {
      log.error("_queryOrderRequestById : Exception in query ", ex);
    }
    return null;

  }

  public static QueryResult<SpaceIterator> queryForOrdersByCreatedDate(User user, Date fromDate, Date toDate, long maxCnt,
                                                                       boolean addModifiedCriteria, boolean useBusinessDate) {
    return current._queryForOrdersByCreatedDate(user, fromDate, toDate, maxCnt, addModifiedCriteria, useBusinessDate);
  }


  /**
   * Returns an iterator over orders whose created time "ctm" or, with useBusinessDate, business
   * date "cbd" falls in the range. With addModifiedCriteria, orders whose "mt" falls in the same
   * range also match. The same fromDate and toDate millisecond bounds are applied to every date
   * field.
   */
  private QueryResult<SpaceIterator> _queryForOrdersByCreatedDate(User user, Date fromDate, Date toDate, long maxCnt,
                                                                  boolean addModifiedCriteria, boolean useBusinessDate) {
    if (log.isDebugEnabled()) {
      log.debug("queryOrdersForCreatedDates Entering with user.getShortName() " + user.getShortName() + " fromCreateDate = " + fromDate);
    }
    QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
    try {
      String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      String namespaceName = user.getOrganization().getShortName();
      String spaceName = "ORDERREQUEST";
      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
      QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
      CriteriaSet cs = metaspace.defaultCriteriaSet();
      Criteria crtdDateCriteria = cs.and(cs.greaterThanEquals("ctm", fromDate.getTime()),
          cs.lessThanEquals("ctm", toDate.getTime()));

      Criteria busDateCriteria = cs.and(cs.greaterThanEquals("cbd", fromDate.getTime()),
          cs.lessThanEquals("cbd", toDate.getTime()));

      Criteria mdfdDateCriteria = cs.and(cs.greaterThanEquals("mt", fromDate.getTime()),
          cs.lessThanEquals("mt", toDate.getTime()));
      // With addModifiedCriteria true and useBusinessDate false the filter is or(ctm in range, mt
      // in range), so an order created earlier but modified in the range is still returned.
      if (addModifiedCriteria) {
        qb.add(cs.or(useBusinessDate ? busDateCriteria : crtdDateCriteria, mdfdDateCriteria));
      } else {
        qb.add(useBusinessDate ? busDateCriteria : crtdDateCriteria);
      }
      // users without the chief dealer view only see their own orders
      if (!user.hasPermission("ChiefDealerMessagePanelView")) {
        qb.add(cs.is("user.fxid", user.getObjectID()));
      }
      // The raw iterator is typed to SingleLegOrder but returned unread; on an exception the
      // status is FAILURE and no result is assigned.
      result.setResult(qb.build().getIterator(SingleLegOrder.class));
      result.setStatus(QueryResult.Status.SUCCESS);
    } catch (Exception ex) {
      result.setStatus(QueryResult.Status.FAILURE);
    }
    return result;
  }

  public QueryResult<SpaceIterator> getQueryForClietAlertMessageByCreatedDate(User user, Date fromCreateDate) {
    return null;
  }

  public static QueryResult<List<SingleLegOrder>> getOrderRequestsByStateAndDate(User user, Date fromDate, Date toDate, List<State.Name> states) {
    return current._getOrderRequestsByStateAndDate(user, fromDate, toDate, states);
  }

  /**
   * Returns the user's orders whose business date "cbd" (not the created time "ctm" used by
   * _getOrderRequestForUser) is in the inclusive range, optionally limited to any of the given
   * states.
   */
  public QueryResult<List<SingleLegOrder>> _getOrderRequestsByStateAndDate(User user, Date fromDate, Date toDate, List<State.Name> states) {
    QueryResult<List<SingleLegOrder>> queryResult = new QueryResult<List<SingleLegOrder>>();

    try {

      String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
      String namespaceName = user.getOrganization().getShortName();
      String spaceName = "ORDERREQUEST";

      Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
      QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

      CriteriaSet cs = metaspace.defaultCriteriaSet();

      Criteria criteria = cs.is("user.fxid", user.getObjectID());
      criteria = cs.and(criteria, cs.greaterThanEquals("cbd", fromDate.getTime()));
      criteria = cs.and(criteria, cs.lessThanEquals("cbd", toDate.getTime()));

      if (states != null) {
        Criteria stateCriteria = null;
        for (State.Name state : states) {
          if (stateCriteria == null) {
            stateCriteria = cs.is("state.nm", state.name());
          } else {
            stateCriteria = cs.or(stateCriteria, cs.is("state.nm", state.name()));
          }
        }
        // The OR of states is AND-ed after the user and date tests, so for [RSINIT] the filter is
        // user AND cbd >= from AND cbd <= to AND state is RSINIT.
        criteria = cs.and(criteria, stateCriteria);
      }

      qb.add(criteria);

      List<SingleLegOrder> result = qb.build().getResultList(SingleLegOrder.class);
      queryResult.setStatus(QueryResult.Status.SUCCESS);
      queryResult.setResult(result);

    } catch (Exception e) {
      queryResult.setStatus(QueryResult.Status.FAILURE);
    }
    return queryResult;
  }
}
