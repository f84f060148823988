/*
 * Looks up trade records for a namespace, and counterparty-trade records for a user's
 * organization, through the spaces query API, and returns them wrapped in a QueryResult status
 * object (or, for counts, a plain long). Every public static entry point forwards to a same-named
 * underscore method on the shared instance in current. Each query follows the same path: it
 * resolves the trading metaspace for the namespace, opens a QueryBuilder on the TRADE, CPTYTRD or
 * MATCHEVENT space, and builds Criteria from one CriteriaSet. It then runs the query for a single
 * object, a list, an iterator or a count. Any exception is caught and reported as FAILURE or -1
 * rather than thrown.
 */
package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.model.dealing.SingleLegTrade;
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
import com.galtaren.user.User;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Instance methods hold the query logic, and the static facade reaches them only through current,
 * so a subclass instance placed in current changes what every static call does.
 */
public class SingleLegTradeQueryService extends SpacesQueryService {

    /**
     * Shared instance that every static entry point delegates to; being protected, static and
     * non-final, it can be reassigned from a subclass or from the same package.
     */
    protected static SingleLegTradeQueryService current = new SingleLegTradeQueryService();

    private static final Log log = LogFactory.getLog(SingleLegTradeQueryService.class);

    /**
     * Gets a list of trades for the OrderMatch.
     */
    public static QueryResult<List<SingleLegTrade>> getTradesForOrderMatch(String namespace, String matchEventId) {
        return current._getTradesForOrderMatch(namespace, matchEventId);
    }

    /**
     * Gets a spaces iterator for unconfirmed trades.
     */
    public static QueryResult<SpaceIterator<SingleLegTrade>> getUnconfirmedTrades(String namespace, String virtualServerName) {
        return current._getUnconfirmedTrades(namespace, virtualServerName);
    }

    /**
     * Retrieves a trade by tradeId in a namespace
     */
    public static QueryResult<SingleLegTrade> getTrade(String namespace, String tradeId) {
        return current._getTrade(namespace, tradeId);

    }

    /**
     * Looks up one TRADE record whose _id equals tradeId. A missing trade still yields SUCCESS
     * with no result set, unlike _getTradeDetails, which reports FAILURE in that case.
     */
    protected QueryResult<SingleLegTrade> _getTrade(String namespace, String tradeId) {
        QueryResult<SingleLegTrade> result = new QueryResult<SingleLegTrade>();
        try {
            Metaspace tradeMs = Metaspaces.getInstance().getMetaspace(namespace, PersistenceServiceConfiguration.getTradingMetaspaceName());
            // The namespace serves both to select the metaspace and as the query namespace, so the
            // trade is only found within that namespace.
            QueryBuilder qb = tradeMs.createNewQueryBuilder(namespace, "TRADE");
            qb.add(tradeMs.defaultCriteriaSet().is("_id", tradeId));
            SingleLegTrade trade = (SingleLegTrade) qb.build().getSingleResult(SingleLegTrade.class);
            if (trade != null) {
                result.setResult(trade);
            }
            // SUCCESS here means the query ran, not that a trade was found; callers must check the
            // result for null.
            result.setStatus(QueryResult.Status.SUCCESS);
        } catch (Exception ex) {
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }


    /**
     * Returns every TRADE record in the namespace whose mer.uid equals the match event id and
     * whose st field is "A". The list comes back in one piece rather than as an iterator.
     */
    private QueryResult<List<SingleLegTrade>> _getTradesForOrderMatch(final String namespace, final String matchEventId) {
        QueryResult<List<SingleLegTrade>> queryResult = new QueryResult<List<SingleLegTrade>>();
        // Starts as FAILURE, so if anything throws before the last step of the try, the caller
        // sees FAILURE without relying on the catch alone.
        queryResult.setStatus(QueryResult.Status.FAILURE);

        try {
            if (log.isDebugEnabled()) {
                log.debug("_getOrderMatchesWithPendingResponse : Querying for Trades in Namespace " + namespace + " for MatchEvent " + matchEventId);
            }

            String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);

            CriteriaSet cs = metaspace.defaultCriteriaSet();
            Criteria matchEventCriteria = cs.is("mer.uid", matchEventId);
            Criteria statusCriteria = cs.is("st", "A");

            QueryBuilder queryBuilder = metaspace.createNewQueryBuilder(namespace, "TRADE");
            // Both criteria are added to the builder separately, and a record must satisfy both to
            // be returned.
            queryBuilder.add(statusCriteria);
            queryBuilder.add(matchEventCriteria);


            List<SingleLegTrade> result = queryBuilder.build().getResultList(SingleLegTrade.class);
            queryResult.setResult(result);
            queryResult.setStatus(QueryResult.Status.SUCCESS);
        } catch (Exception ex) {
            queryResult.setStatus(QueryResult.Status.FAILURE);
            // Clears any partial result so a FAILURE never carries a list.
            queryResult.setResult(null);
        }

        return queryResult;
    }

    /**
     * Selects TRADE records in the namespace that are in state TSVERIFIED (stt.nm), have st equal
     * to "A", and belong to the given virtual server (vs). The result is returned as a
     * SpaceIterator rather than a list, so records are reached by walking the iterator.
     */
    public QueryResult<SpaceIterator<SingleLegTrade>> _getUnconfirmedTrades(final String namespace, final String virtualServerName) {
        QueryResult<SpaceIterator<SingleLegTrade>> queryResult = new QueryResult<SpaceIterator<SingleLegTrade>>();
        queryResult.setStatus(QueryResult.Status.FAILURE);

        try {
            if (log.isDebugEnabled()) {
                log.debug("_getUnconfirmedTrades : Querying for Unconfirmed Trades in Namespace " + namespace);
            }

            String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespace, metaspaceName);

            CriteriaSet cs = metaspace.defaultCriteriaSet();
            // The state is compared by the enum constant's name() string, so the stored stt.nm
            // value must equal that exact spelling.
            Criteria unconfirmedCriteria = cs.is("stt.nm", State.Name.TSVERIFIED.name());
            Criteria statusCriteria = cs.is("st", "A");
            Criteria virtualServerCriteria = cs.is("vs", virtualServerName);

            QueryBuilder queryBuilder = metaspace.createNewQueryBuilder(namespace, "TRADE");
            queryBuilder.add(statusCriteria);
            queryBuilder.add(unconfirmedCriteria);
            queryBuilder.add(virtualServerCriteria);

            SpaceIterator<SingleLegTrade> result = queryBuilder.build().getIterator(SingleLegTrade.class);
            queryResult.setResult(result);
            queryResult.setStatus(QueryResult.Status.SUCCESS);
        } catch (Exception ex) {
            queryResult.setStatus(QueryResult.Status.FAILURE);
            queryResult.setResult(null);
        }

        return queryResult;
    }

    /**
     * Query for client specfic data given the trade Id. Matches the trade id using the
     * user object ID to ensure that it is user specific
     *
     * @param user    - User for which the query is made
     * @param tradeId - Id of the Deal
     * @return 'QueryResult' object that contains the result.
     */
    public static QueryResult<CounterpartyTrade> queryForDealById(final User user, final String tradeId, boolean isSingleLeg) {
        // The isSingleLeg argument is not passed on; the lookup is always the CPTYTRD query by id
        // and user.
        return current._queryForDealById(user, tradeId);
    }

    /**
     * Finds one CPTYTRD record by trade id, scoped to the user's organization and the user's own
     * object id. Unlike _getCptyTradeDetails, no chief-dealer permission widens it.
     */
    private QueryResult<CounterpartyTrade> _queryForDealById(final User user, final String tradeId) {
        if (log.isDebugEnabled()) {
            log.debug("SpacesQueryService.queryForDealsByCreatedDate Entering with user.getShortName() " + user.getShortName() + " tradeId = " + tradeId);
        }

        QueryResult<CounterpartyTrade> result = new QueryResult<CounterpartyTrade>();
        try {
            String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
            // The organization short name is both the namespace and the suffix of stored ids, so a
            // user can only reach records of their own organization.
            String namespaceName = user.getOrganization().getShortName();
            String spaceName = "CPTYTRD";
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);

            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

            CriteriaSet cs = metaspace.defaultCriteriaSet();
            Criteria userExp = cs.is("user.fxid", user.getObjectID());
            // Stored counterparty trade ids carry the namespace as a suffix: tradeId "T1" in
            // namespace "ORG" is looked up as _id "T1_ORG".
            String nsSuffixedTradeId = tradeId + "_" + namespaceName;
            Criteria idExp = cs.is("_id", nsSuffixedTradeId);

            /* Both tradeid and user to be checked to prevent users from seeing other users data */
            qb.add(idExp);
            qb.add(userExp);

            // getSingleResult may return null when nothing matches; that still ends as SUCCESS
            // with a null result.
            result.setResult((CounterpartyTrade) qb.build().getSingleResult(CounterpartyTrade.class));
            result.setStatus(QueryResult.Status.SUCCESS);
        } catch (Exception ex) {
            log.error("Error occured in SQS.queryForDealsByCreatedDate: ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }


    /**
     * Query for client specfic data given the create dates
     *
     * @param user     - User for which the query is made
     * @param fromDate - Starting processing date for the query
     * @param toDate   - Ending processing date for the query
     * @return 'QueryResult' object that contains the result.
     */
    public static QueryResult<SpaceIterator> queryForDealsByCreatedDate(final User user, final Date fromDate, final Date toDate,
                                                                        final Date fromValueDate, final Date toValueDate,
                                                                        final boolean isSingleLeg) {
        return current._queryForDealsByCreatedDate(user, fromDate, toDate, fromValueDate, toValueDate, isSingleLeg);
    }

    /**
     * Builds a CPTYTRD iterator of deals that fall in a time window, filtered by who may see them.
     * A deal matches on its ctm or mt time, or on the value date of element 0 of cptytls when
     * single-leg value dates are given. fromDate and toDate are dereferenced without a check, so
     * null for either throws and ends as FAILURE.
     */
    private QueryResult<SpaceIterator> _queryForDealsByCreatedDate(final User user, final Date fromDate, final Date toDate,
                                                                   final Date fromValueDate, final Date toValueDate,
                                                                   final boolean isSingleLeg) {
        if (log.isDebugEnabled()) {
            log.debug("SpacesQueryService.queryForDealsByCreatedDate Entering with user.getShortName() " + user.getShortName() + " fromCreateDate = " + fromDate + " isSingleLeg = " + isSingleLeg);
        }

        QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        try {
            String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
            String namespaceName = user.getOrganization().getShortName();
            String spaceName = "CPTYTRD";
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);

            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

            CriteriaSet cs = metaspace.defaultCriteriaSet();
            // Holds the final visibility-filtered expression chosen further down from the user's
            // permissions.
            Criteria criteria = null;

            Criteria userExp = cs.is("user.fxid", user.getObjectID());

            /*Date filtering*/
            Criteria dateExpression = cs.and(cs.greaterThanEquals("ctm", fromDate.getTime()),
                    cs.lessThanEquals("ctm", toDate.getTime()));

            Criteria modifiedDateExpression = cs.and(cs.greaterThanEquals("mt", fromDate.getTime()),
                    cs.lessThanEquals("mt", toDate.getTime()));
            // A deal qualifies if either its ctm or its mt time lies in the inclusive window. With
            // fromDate 1000 and toDate 2000, a deal with ctm 500 and mt 1500 matches.
            dateExpression = cs.or(dateExpression, modifiedDateExpression);

            Criteria valueDateExpression = null;

            // The value-date window has an optional upper bound; when toValueDate is null it is
            // open-ended, so any value date from fromValueDate on qualifies.
            if (fromValueDate != null) {
                if (isSingleLeg) {
                    valueDateExpression = cs.greaterThanEquals("cptytls.0.vd", fromValueDate.getTime());
                    if (toValueDate != null) {
                        valueDateExpression = cs.and(valueDateExpression,
                                cs.lessThanEquals("cptytls.0.vd", toValueDate.getTime()));
                    }
                }
                // The value-date window is OR-ed in, so it widens rather than narrows the set: a
                // deal outside the ctm/mt window still matches if its cptytls.0.vd falls in the
                // value-date window.
                dateExpression = cs.or(dateExpression, valueDateExpression);
            }
            // Deals in state TSVERIFIED (state.nm) are visible to blotter-permission users even
            // when they belong to other users.
            Criteria dealBlotterExp = cs.is("state.nm", State.Name.TSVERIFIED.name());
            // Permission order matters: ChiefDealerMessagePanelView is checked first and drops the
            // user filter entirely, so a user holding both permissions gets the unfiltered date
            // query.
            if (user.hasPermission("ChiefDealerMessagePanelView")) {
                criteria = dateExpression;
            } else if (user.hasPermission("ChiefDealerDealBlotterView")) {
                // Blotter users see their own deals in the window, plus any user's TSVERIFIED
                // deals in the same window.
                criteria = cs.or(cs.and(userExp, dateExpression), cs.and(dealBlotterExp, dateExpression));
            } else {
                criteria = cs.and(userExp, dateExpression);
            }

            qb.add(criteria);
            // The query runs and SUCCESS is set only for single-leg requests; otherwise the result
            // keeps its initial state with no iterator.
            if (isSingleLeg) {
                result.setResult(qb.build().getIterator(CounterpartyTrade.class));
                result.setStatus(QueryResult.Status.SUCCESS);
            }
        } catch (Exception ex) {
            log.error("Error occured in SQS.queryForDealsByCreatedDate: ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }

    /**
     * Query for client specfic data given the business processing dates
     *
     * @param user     - User for which the query is made
     * @param fromDate - Starting processing date for the query
     * @param toDate   - Ending processing date for the query
     * @return 'QueryResult' object that contains the result.
     */
    public static QueryResult<SpaceIterator> queryDealsForBusinessDates(final User user, final Date fromDate, final Date toDate,
                                                                        final Date fromValueDate, final Date toValueDate,
                                                                        final boolean singleLeg) {
        // Business-date query with no state filter and no sort order.
        return current._queryDealsForBusinessDates(user, fromDate, toDate, fromValueDate, toValueDate, null, null, null, singleLeg);
    }

    /**
     * Query specific data given the business processing dates
     *
     * @param user     - User for which the query is made
     * @param fromDate - Starting processing date for the query
     * @param toDate   - Ending processing date for the query
     * @return 'QueryResult' object that contains the result.
     */
    public static QueryResult<SpaceIterator> queryDealsForBusinessDates(final User user, final Date fromDate, final Date toDate,
                                                                        final Date fromValueDate, final Date toValueDate,
                                                                        String sortKey, Sort sortType, final boolean bSingleLeg) {
        // Business-date query with a sort but no state filter.
        return current._queryDealsForBusinessDates(user, fromDate, toDate, fromValueDate, toValueDate, null, sortKey, sortType, bSingleLeg);
    }

    /**
     * Query specific data given the business processing dates, deal states, and optional sorting parameters.
     *
     * @param user     - User for which the query is made
     * @param fromDate - Starting processing date for the query
     * @param toDate   - Ending processing date for the query
     * @return 'QueryResult' object that contains the result.
     */
    public static QueryResult<SpaceIterator> queryDealsForBusinessDates(final User user, final Date fromDate, final Date toDate,
                                                                        final Date fromValueDate, final Date toValueDate,
                                                                        List<State.Name> states, String sortKey, Sort sortType, boolean singleLeg) {
        return current._queryDealsForBusinessDates(user, fromDate, toDate, fromValueDate, toValueDate, states, sortKey, sortType, singleLeg);
    }

    /**
     * Builds a CPTYTRD iterator filtered by trade date (td) and/or value date (cptytls.0.vd), user
     * visibility, optional states and optional sort. If both date windows are absent, dateExp is
     * null and is still combined into the criteria.
     */
    private QueryResult<SpaceIterator> _queryDealsForBusinessDates(final User user, Date fromDate, Date toDate,
                                                                   final Date fromValueDate, final Date toValueDate,
                                                                   List<State.Name> states,
                                                                   String sortKey, Sort sortType, boolean singleLeg) {
        if (log.isDebugEnabled()) {
            log.debug("ClientDataQueryServiceC.queryDealsForDates Entering with user.getShortName() " + user.getShortName() + " toDate = " + toDate + " fromDate = " + fromDate);
        }

        QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        try {
            String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
            String namespaceName = user.getOrganization().getShortName();
            String spaceName = "CPTYTRD";
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);

            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

            CriteriaSet cs = metaspace.defaultCriteriaSet();
            Criteria criteria = null;
            Criteria userExp = cs.is("user.fxid", user.getObjectID());

            /* Date filtering */
            Criteria tradeDateExpression = null;
            // The trade-date window needs both bounds: a non-null fromDate with a null toDate
            // throws on toDate.getTime() and ends as FAILURE.
            if (fromDate != null) {
                tradeDateExpression = cs.and(cs.greaterThanEquals("td", fromDate.getTime()),
                        cs.lessThanEquals("td", toDate.getTime()));
            }

            Criteria valueDateExpression = null;
            // The value-date window is only built for single-leg queries; it needs fromValueDate,
            // and toValueDate only adds an upper bound.
            if (fromValueDate != null && singleLeg) {
                valueDateExpression = cs.greaterThanEquals("cptytls.0.vd", fromValueDate.getTime());
                if (toValueDate != null) {
                    valueDateExpression = cs.and(valueDateExpression,
                            cs.lessThanEquals("cptytls.0.vd", toValueDate.getTime()));
                }
            }
            Criteria dateExp;
            // With both windows present a deal matches either one; with one present only that
            // window applies.
            if (tradeDateExpression != null && valueDateExpression != null) {
                dateExp = cs.or(tradeDateExpression, valueDateExpression);
            } else {
                dateExp = (tradeDateExpression != null) ? tradeDateExpression : valueDateExpression;
            }

            // Message-panel permission removes the user filter, the blotter branch combines the
            // user-matched and plain date matches with OR, and everyone else is limited to their
            // own deals.
            if (user.hasPermission("ChiefDealerMessagePanelView")) {
                criteria = dateExp;
            } else if (user.hasPermission("ChiefDealerDealBlotterView")) {
                criteria = cs.or(cs.and(userExp, dateExp), dateExp);
            } else {
                criteria = cs.and(userExp, dateExp);
            }
            qb.add(criteria);

            // States are added as a separate criteria, so a deal must pass the date and visibility
            // filter and also be in one of the listed states. A null list skips state filtering.
            if (states != null) {
                Criteria stateCriteria = null;
                // Folds the list into a left-nested OR chain: [A, B, C] becomes or(or(is A, is B),
                // is C) on state.nm.
                for (State.Name state : states)
                    if (stateCriteria == null)
                        stateCriteria = cs.is("state.nm", state.name());
                    else
                        stateCriteria = cs.or(stateCriteria, cs.is("state.nm", state.name()));
                qb.add(stateCriteria);
            }

            // A sort key with no sort type sorts ascending; without a key, no ordering is
            // requested regardless of sortType.
            if (sortKey != null) {
                if (sortType == null)
                    sortType = Sort.ASCENDING;
                qb.orderBy(sortKey, sortType);
            }
            // As in the created-date query, only single-leg requests run the query and set
            // SUCCESS.
            if (singleLeg) {
                result.setResult(qb.build().getIterator(CounterpartyTrade.class));
                result.setStatus(QueryResult.Status.SUCCESS);
            }
        } catch (Exception ex) {
            log.error("Error occured in SQS.queryForDealsByCreatedDate: ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }

    /**
     * Query deal counts given the business processing dates & deal states.
     *
     * @param user     - User for which the query is made
     * @param fromDate - Starting processing date for the query
     * @param toDate   - Ending processing date for the query
     * @return number of deals between fromDate and toDate, qualified by deal states given.
     */
    public static long queryDealsCountForBusinessDates(final User user, Date fromDate, Date toDate,
                                                       List<State.Name> states, final boolean disregardChiefDealerPermissions) {
        return current._queryDealsCountForBusinessDates(user, fromDate, toDate, states, disregardChiefDealerPermissions);
    }

    /**
     * Counts CPTYTRD deals by trade date and optional states with the same visibility rules as the
     * business-date query. When disregardChiefDealerPermissions is true, the count is restricted
     * to the user's own deals even for chief dealers.
     */
    private long _queryDealsCountForBusinessDates(final User user, Date fromDate, Date toDate,
                                                  List<State.Name> states,
                                                  final boolean disregardChiefDealerPermissions) {
        if (log.isDebugEnabled()) {
            log.debug("ClientDataQueryServiceC.queryCountDealsForDates Entering with user.getShortName() " + user.getShortName() + " toDate = " + toDate + " fromDate = " + fromDate);
        }
        // -1 marks failure: it is returned untouched when anything throws, so callers can tell an
        // error from a true count of 0.
        long count = -1;
        try {
            String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
            String namespaceName = user.getOrganization().getShortName();
            String spaceName = "CPTYTRD";
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);

            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

            CriteriaSet cs = metaspace.defaultCriteriaSet();
            Criteria criteria = null;
            Criteria userExp = cs.is("user.fxid", user.getObjectID());

            /*Date filtering*/
            Criteria tradeDateExpression = null;
            // As in the iterator query, both fromDate and toDate must be non-null when fromDate is
            // set, or the call fails and returns -1.
            if (fromDate != null) {
                tradeDateExpression = cs.and(cs.greaterThanEquals("td", fromDate.getTime()),
                        cs.lessThanEquals("td", toDate.getTime()));
            }

            // This flag bypasses both chief-dealer permissions and forces the user filter.
            if (disregardChiefDealerPermissions) {
                criteria = cs.and(userExp, tradeDateExpression);
            } else {
                if (user.hasPermission("ChiefDealerMessagePanelView")) {
                    criteria = tradeDateExpression;
                } else if (user.hasPermission("ChiefDealerDealBlotterView")) {
                    criteria = cs.or(cs.and(userExp, tradeDateExpression), tradeDateExpression);
                } else {
                    criteria = cs.and(userExp, tradeDateExpression);
                }
            }
            qb.add(criteria);

            // Same left-nested OR of state.nm values as the iterator query, added as a separate
            // criteria so it narrows the count.
            if (states != null) {
                Criteria stateCriteria = null;
                for (State.Name state : states)
                    if (stateCriteria == null)
                        stateCriteria = cs.is("state.nm", state.name());
                    else
                        stateCriteria = cs.or(stateCriteria, cs.is("state.nm", state.name()));
                qb.add(stateCriteria);
            }

            // getCount runs the built query for a count only, not for the records.
            count = qb.build().getCount();
        } catch (Exception ex) {
            log.error("Error occured in SQS._queryDealsCountForBusinessDates: ", ex);
        }

        return count;
    }

    /**
     * Used to retrieve trade details given its trade ID and namespace name
     */
    public static QueryResult<SingleLegTrade> getTradeDetails(String tradeId, String nameSpace) {
        return current._getTradeDetails(tradeId, nameSpace);
    }

    /**
     * Loads a TRADE by id from the given namespace, then loads its match event and attaches it to
     * the trade's match event reference. A missing trade gives FAILURE.
     */
    private QueryResult<SingleLegTrade> _getTradeDetails(String tradeId, String nameSpace) {
        QueryResult<SingleLegTrade> result = new QueryResult<SingleLegTrade>();
        try {
            Metaspace tradeMs = Metaspaces.getInstance().getMetaspace(nameSpace, PersistenceServiceConfiguration.getTradingMetaspaceName());
            QueryBuilder qb = tradeMs.createNewQueryBuilder(nameSpace, "TRADE");
            qb.add(tradeMs.defaultCriteriaSet().is("_id", tradeId));
            SingleLegTrade trade = (SingleLegTrade) qb.build().getSingleResult(SingleLegTrade.class);

            if (trade == null) {
                result.setStatus(QueryResult.Status.FAILURE);
                return result;
            }

            // The match event is queried in the trade's own namespace, taken from the loaded trade
            // rather than from the nameSpace argument, in the MATCHEVENT space by the uid stored
            // in the trade's reference.
            qb = tradeMs.createNewQueryBuilder(trade.getNamespace().getShortName(), "MATCHEVENT");
            SingleLegOrderMatch me = (SingleLegOrderMatch) qb.add(tradeMs.defaultCriteriaSet().is("_id", trade.getMatchEventRef().getUid()))
                    .build()
                    .getSingleResult(SingleLegOrderMatch.class);

            // The match event is attached even if the lookup returned null; the trade is still
            // returned with SUCCESS.
            trade.getMatchEventRef().setObject(me);
            result.setResult(trade);
            result.setStatus(QueryResult.Status.SUCCESS);
        } catch (Exception ex) {
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }

    /**
     * Used to retrieve deal details(Counterparty trade object ) given its trade ID and the user
     */
    public static QueryResult<CounterpartyTrade> getCptyTradeDetails(String tradeId, User user) {
        return current._getCptyTradeDetails(tradeId, user);
    }

    /**
     * Loads a CPTYTRD record by namespace-suffixed id for the user's organization, then loads its
     * underlying trade and match event through getTradeDetails and attaches the trade to the
     * record's trade reference. Any missing step gives FAILURE.
     */
    private QueryResult<CounterpartyTrade> _getCptyTradeDetails(String tradeId, User user) {
        QueryResult<CounterpartyTrade> result = new QueryResult<CounterpartyTrade>();
        try {
            String namespace = user.getOrganization().getShortName();
            Metaspace cptyMs = Metaspaces.getInstance().getMetaspace(namespace, PersistenceServiceConfiguration.getTradingMetaspaceName());
            QueryBuilder qb = cptyMs.createNewQueryBuilder(namespace, "CPTYTRD");
            // Same id convention as _queryForDealById: tradeId "T1" for organization "ORG" becomes
            // "T1_ORG".
            String nsSuffixedTradeId = tradeId + "_" + namespace;
            qb.add(cptyMs.defaultCriteriaSet().is("_id", nsSuffixedTradeId));
            // Users holding either chief-dealer permission may open any deal in their
            // organization; all others only get records whose user.fxid is their own object id.
            if (!user.hasPermission("ChiefDealerDealBlotterView") && !user.hasPermission("ChiefDealerMessagePanelView"))
                qb.add(cptyMs.defaultCriteriaSet().is("user.fxid", user.getObjectID()));

            CounterpartyTrade cptyTrade = (CounterpartyTrade) qb.build().getSingleResult(CounterpartyTrade.class);
            if (cptyTrade == null) {
                result.setStatus(QueryResult.Status.FAILURE);
                return result;
            }

            // Goes through the static getTradeDetails, so the lookup uses current and the
            // namespace recorded in the trade reference, which may differ from the user's
            // organization.
            SingleLegTrade trd = getTradeDetails(cptyTrade.getTradeRef().getUid(), cptyTrade.getTradeRef().getNamespace().getShortName()).getResult();
            if (trd == null) {
                result.setStatus(QueryResult.Status.FAILURE);
                return result;
            }

            // The trade, already carrying its match event, is attached to the counterparty record
            // before it is returned.
            cptyTrade.getTradeRef().setObject(trd);
            result.setResult(cptyTrade);
            result.setStatus(QueryResult.Status.SUCCESS);
        } catch (Exception ex) {
            log.error("_getTradeDetails : Exception in query ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }

    /**
     * @param states   may be null if result need not to be filtered by state(s)
     */
    public static QueryResult<SpaceIterator> queryTradesForBusinessDates(final User user, final Date fromDate,
                                                                         final Date toDate, final Date fromValueDate,
                                                                         final Date toValueDate, final EnumSet<State.Name> states,
                                                                         final String sortKey, final Sort sortType,
                                                                         final boolean disregardChiefDealerPermissions) {
        return current._queryTradesForBusinessDates(user, fromDate, toDate, fromValueDate, toValueDate, states, sortKey,
                sortType, disregardChiefDealerPermissions);
    }

    /**
     * Builds an iterator over TRADE records (not CPTYTRD) by trade date and/or tls.vd value date,
     * user visibility, an optional state set and an optional sort. Unlike the CPTYTRD queries, no
     * single-leg flag gates it, and toDate and toValueDate are each optional upper bounds.
     */
    private QueryResult<SpaceIterator> _queryTradesForBusinessDates(final User user, final Date fromDate,
                                                                    final Date toDate, final Date fromValueDate,
                                                                    final Date toValueDate, final EnumSet<State.Name> states,
                                                                    final String sortKey, Sort sortType,
                                                                    final boolean disregardChiefDealerPermissions) {
        QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        try {
            String metaspaceName = PersistenceServiceConfiguration.getTradingMetaspaceName();
            String namespaceName = user.getOrganization().getShortName();
            String spaceName = "TRADE";
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);

            CriteriaSet cs = metaspace.defaultCriteriaSet();
            Criteria criteria = null;
            Criteria userExp = cs.is("user.fxid", user.getObjectID());

            /* Date filtering */
            Criteria tradeDateExpression = null;
            // fromDate alone gives an open-ended td window; toDate is ignored when fromDate is
            // null.
            if (fromDate != null) {
                tradeDateExpression = cs.greaterThanEquals("td", fromDate.getTime());
                if (toDate != null) {
                    tradeDateExpression = cs.and(tradeDateExpression, cs.lessThanEquals("td", toDate.getTime()));
                }
            }

            Criteria valueDateExpression = null;
            if (fromValueDate != null) {
                valueDateExpression = cs.greaterThanEquals("tls.vd", fromValueDate.getTime());
                if (toValueDate != null) {
                    valueDateExpression = cs.and(valueDateExpression, cs.lessThanEquals("tls.vd", toValueDate.getTime()));
                }
            }
            Criteria dateExp;
            // Same either-window rule as the CPTYTRD query: both present are OR-ed, otherwise the
            // single one present is used.
            if (tradeDateExpression != null && valueDateExpression != null) {
                dateExp = cs.or(tradeDateExpression, valueDateExpression);
            } else {
                dateExp = (tradeDateExpression != null) ? tradeDateExpression : valueDateExpression;
            }
            // disregardChiefDealerPermissions forces the user filter here too, matching the count
            // query.
            if (disregardChiefDealerPermissions) {
                criteria = cs.and(userExp, dateExp);
            } else {
                if (user.hasPermission("ChiefDealerMessagePanelView")) {
                    criteria = dateExp;
                } else if (user.hasPermission("ChiefDealerDealBlotterView")) {
                    criteria = cs.or(cs.and(userExp, dateExp), dateExp);
                } else {
                    criteria = cs.and(userExp, dateExp);
                }
            }
            // EnumSet iterates in enum declaration order, so the OR chain on stt.nm follows that
            // order no matter how the set was built. TRADE records use stt.nm where CPTYTRD uses
            // state.nm.
            if (states != null) {
                Criteria stateCriteria = null;
                for (State.Name state : states)
                    if (stateCriteria == null) {
                        stateCriteria = cs.is("stt.nm", state.name());
                    } else {
                        stateCriteria = cs.or(stateCriteria, cs.is("stt.nm", state.name()));
                    }
                // The state filter is AND-ed into the main criteria, so only one criteria is added
                // to the builder.
                criteria = cs.and(criteria, stateCriteria);
            }

            qb.add(criteria);

            // Same default: a sort key with no sort type sorts ascending.
            if (sortKey != null) {
                if (sortType == null)
                    sortType = Sort.ASCENDING;
                qb.orderBy(sortKey, sortType);
            }

            // Reaching this line always means SUCCESS, whatever the iterator holds.
            result.setResult(qb.build().getIterator(SingleLegTrade.class));
            result.setStatus(QueryResult.Status.SUCCESS);

        } catch (Exception ex) {
            log.error("Error occured in SQS.queryForTradesByCreatedDate: ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }
}
