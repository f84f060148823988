/*
 * Looks up FX orders in the "ORDER" space of a configured metaspace, using the caller's
 * organization short name as the namespace, and wraps each outcome in a QueryResult. Every public
 * static entry point forwards to the shared instance `current`. Simple lookups build criteria
 * directly on a QueryBuilder and return either an iterator over FXSingleLegOrderC matches or one
 * order. The listing queries compose a single AND-chained Criteria and hand it to a
 * SpacesQueryFactory. Exceptions are caught, logged and reported through the result's status or an
 * empty result, never rethrown.
 */
package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.OrderStateMBean;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.spaces.PersistenceServiceConfiguration;
import com.galtaren.query.spaces.SpacesQueryService;
import com.galtaren.spaces.Criteria;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.QueryBuilder;
import com.galtaren.spaces.SpaceIterator;
import com.galtaren.spaces.spi.CriteriaSet;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

public class OrderQueryService extends SpacesQueryService{

	protected static final Log log = LogFactory.getLog(OrderQueryService.class);
	/**
	 * All static entry points route through this one instance, so assigning another instance here
	 * changes which object serves every call.
	 */
	protected static OrderQueryService current = new OrderQueryService();
	/**
	 * Batch size passed to getIterator by the QueryBuilder-based iterator queries. It is a mutable
	 * static shared by all callers. The SpacesQueryFactory-based queries do not use it.
	 */
	protected static int batchSize = 500;
	
	/**
	 * Field keys used in criteria against the ORDER space. They must match the stored field keys
	 * exactly.
	 */
	private static final String NSSH_FIELD = "nssh";
	private static final String MSGID_FIELD = "mId";
	private static final String ORDERID_FIELD = "oId";
	private static final String TRADEDATE_FIELD = "td";
	private static final String CREATEDATE_FIELD = "ct";
	private static final String MODIFIEDDATE_FIELD = "mdt";
	private static final String USERID_FIELD = "uid.fxid";
	private static final String ORDER_TYPE = "ot";
	private static final String LEGAL_ENTITY = "lecptyA.fxid";
	private static final String STATE_FIELD = "sid.fxid";
	private static final String CLIENTREFID_FIELD = "cr";
	
	/**
	 * Resolved once at class initialization. The object IDs of these five states are therefore
	 * fixed for the life of the class and are compared against STATE_FIELD.
	 */
	private static final OrderStateMBean orderStateMBean = DealingFacadeFactory.getOrderStateMBean();
	private static final com.galtaren.workflow.State orderCreatedState = orderStateMBean.getCreatedState(); 
	private static final com.galtaren.workflow.State orderCancelledState = orderStateMBean.getCancelledState(); 
	private static final com.galtaren.workflow.State orderFailedState = orderStateMBean.getFailedState(); 
	private static final com.galtaren.workflow.State orderFilledState = orderStateMBean.getFilledState(); 
	private static final com.galtaren.workflow.State orderExpiredState = orderStateMBean.getExpiredState();

	//Usage: OrderQueryService.queryForOrderById(user, orderId);
	public static QueryResult<SpaceIterator> queryForOrderById(User user, String orderId){
		// The instance method filters on namespace, the user's own object ID and the order ID, so
		// a user only finds orders recorded under their own ID.
		return current._queryForOrderById(user, orderId);
	}
	
	public static QueryResult<Order> queryForOrderById(String namespaceName, String orderId){
		// Has no user filter. The caller supplies the namespace and receives at most one Order.
		return current._queryForOrderById(namespaceName, orderId);
	}
	
	public static QueryResult<Order> queryForOrderByMessageId(String namespaceName, String messageID){
		// Returns a single order, or a null result with SUCCESS status when nothing usable is
		// found.
		return current._queryForOrderByMessageId(namespaceName, messageID);
	}

	public static QueryResult<SpaceIterator> queryForOrderByMessageIds(String namespaceName, String[] messageIDs){
		// Any of the given message IDs may match, so this can return several orders through an
		// iterator.
		return current._queryForOrderByMessageIds(namespaceName, messageIDs);
	}

	//Usage: OrderQueryService.queryForOrdersByCreatedDate(user, fromDate, toDate);
	public static QueryResult<SpaceIterator> queryForOrdersByCreatedDate(User user, Date fromDate, Date toDate){
		return current._queryForOrdersByCreatedDate(user, fromDate, toDate);
	}
	
	//Usage: OrderQueryService.queryForOrdersByBusinessDate(user, fromDate, toDate);
	public static QueryResult<SpaceIterator> queryForOrdersByBusinessDate(User user, Date fromDate, Date toDate){
		return current._queryForOrdersByBusinessDate(user, fromDate, toDate);
	}

	public static QueryResult<SpaceIterator<Order>> queryForOrdersByState(User user, EnumSet<com.galtaren.model.dealing.State.Name> states){
		// No dates, key or sort are passed, so only namespace, user scope and the state filter
		// apply.
		return current._queryForSortedOrders(user, null, null, states, null, null, false, null, null);
	}
	
	public static QueryResult<SpaceIterator<Order>> queryForOrdersByBusinessDateState(User user, Date fromBusinessDate, Date toBusinessDate, EnumSet<com.galtaren.model.dealing.State.Name> states){
		// Adds a trade-date range to the state query. Passing a null fromDate disables the range
		// entirely.
		return current._queryForSortedOrders(user, fromBusinessDate, toBusinessDate, states, null, null, false, null, null);
	}
	
	public static QueryResult<Order> queryForOrderByClientReferenceId(String namespaceName, String clientReferenceId){
		return current._queryForOrderByClientReferenceId(namespaceName, clientReferenceId);
	}
	
	public static QueryResult<SpaceIterator<Order>> queryForOrderByLegalEntity(LegalEntity le, boolean onlyActive, Date fromDate, Date toDate){
		// Both dates are required. A null date yields an empty result rather than an exception.
		return current._queryForOrderByLegalEntity(le, onlyActive, fromDate, toDate);
	}
	
	public static QueryResult<SpaceIterator<Order>> queryForOrderByOrganization(Organization org, boolean onlyActive, Date fromDate, Date toDate){
		return current._queryForOrderByOrganization(org, onlyActive, fromDate, toDate);
	}
	
	public static QueryResult<SpaceIterator<Order>> queryForSortedOrderIds(User user, EnumSet<com.galtaren.model.dealing.State.Name> states, String likeOrderId, Date fromBusinessDate, Date toBusinessDate, QueryBuilder.Sort sortType) {
		// ORDERID_FIELD is used both as the wildcard match key and as the sort key.
		return current._queryForSortedOrders(user, fromBusinessDate, toBusinessDate, states, ORDERID_FIELD, likeOrderId, true, ORDERID_FIELD, sortType);
	}
	
	public static QueryResult<SpaceIterator<Order>> queryForSortedOrderTypes(User user, EnumSet<com.galtaren.model.dealing.State.Name> states, String likeType, Date fromBusinessDate, Date toBusinessDate, QueryBuilder.Sort sortType) {
		// The order type field serves as both the wildcard match key and the sort key.
		return current._queryForSortedOrders(user, fromBusinessDate, toBusinessDate, states, ORDER_TYPE, likeType, true, ORDER_TYPE, sortType);
	}


	public QueryResult<SpaceIterator> _queryForOrderById(User user, String orderId) {
		
		QueryResult<SpaceIterator> result = new QueryResult<>();
		// FAILURE is set up front, so a null metaspace skips the query and leaves FAILURE with no
		// result.
		result.setStatus(QueryResult.Status.FAILURE);
		
		String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
		String spaceName = "ORDER";
		String namespaceName = user.getOrganization().getShortName();

		try{
			Metaspace ms = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
			if(ms != null){
				QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);
				CriteriaSet cs = ms.defaultCriteriaSet();
				// The nssh criterion pins matches to the organization's namespace, on top of the
				// namespace given to the query builder.
				queryBuilder = queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
				queryBuilder = queryBuilder.add(cs.is(USERID_FIELD, user.getObjectID()));
				queryBuilder = queryBuilder.add(cs.is(ORDERID_FIELD, orderId));
				// SUCCESS means the query was built and an iterator obtained, not that any order
				// matched.
				result.setResult(queryBuilder.build().getIterator(FXSingleLegOrderC.class, batchSize));
				result.setStatus(QueryResult.Status.SUCCESS);
			}
		}catch(Exception ex){
			log.error("_queryForOrderById [user"+ user.getShortName() + " orderId" + orderId + "]: Exception in query ",ex);
			result.setStatus(QueryResult.Status.FAILURE);
			result.setResult(null);
		}
		return result;
	}

	public QueryResult<SpaceIterator> _queryForOrderByMessageIds(String namespaceName, String[] messageID) {
		
		QueryResult<SpaceIterator> result = new QueryResult<>();
		result.setStatus(QueryResult.Status.FAILURE);
		
		String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
		String spaceName = "ORDER";

		try{
			Metaspace ms = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
			if(ms != null){
				QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);
				CriteriaSet cs = ms.defaultCriteriaSet();
				queryBuilder = queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
				// cs.in matches an order whose message ID equals any element of the array.
				queryBuilder = queryBuilder.add(cs.in(MSGID_FIELD, messageID));
				result.setResult(queryBuilder.build().getIterator(FXSingleLegOrderC.class, batchSize));
				result.setStatus(QueryResult.Status.SUCCESS);
			}
		}catch(Exception ex){
			log.error("_queryForOrderById [namespaceName"+ namespaceName + "messageID" + messageID + "]: Exception in query ",ex);
			result.setStatus(QueryResult.Status.FAILURE);
			result.setResult(null);
		}
		return result;
	}

	public QueryResult<Order> _queryForOrderByMessageId(String namespaceName, String messageID) {
		QueryResult<Order> queryResult = new QueryResult<>();
		queryResult.setStatus(QueryResult.Status.FAILURE);

		String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
		String spaceName = "ORDER";

		try{
			Metaspace ms = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
			if(ms != null){
				QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);
				CriteriaSet cs = ms.defaultCriteriaSet();
				queryBuilder = queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
				queryBuilder = queryBuilder.add(cs.is(MSGID_FIELD, messageID));
				// getSingleResult yields one object or null, which is cast to Order for the checks
				// below.
				Order order = (Order) queryBuilder.build().getSingleResult(FXSingleLegOrderC.class);
				// An order missing its _id or namespace name counts as not found, just like a
				// null. Either case is only logged at info level.
				if(order == null || order.get_id() == null || order.getNamespaceName() == null) {
					StringBuilder sb = new StringBuilder("_queryForOrderByMessageId namespace=").append(namespaceName).append(", messageID=").append(messageID);
					if(order == null) {
						sb.append(" Order not found in spaces");
					}
					else {
						sb.append(" Empty Order found in spaces")
							.append(" order.id=").append(order.get_id())
							.append(", order.NamespaceName=").append(order.getNamespaceName());
						sb.append(", order.NameSpace=").append(order.getNamespace()).append(", order.VersionID=").append(order.getVersionId());
					}
					log.info(sb.toString());
					queryResult.setResult(null);
				} else {
					queryResult.setResult(order);
				}
				// SUCCESS is set whether or not an order was found, so callers must check the
				// result for null to tell the two apart.
				queryResult.setStatus(QueryResult.Status.SUCCESS);
			}
		} catch(Exception ex) {
			log.error("_queryForOrderByMessageId [namespaceName=" + namespaceName + " messageID=" + messageID + "]: Exception in query ",ex);
			queryResult.setStatus(QueryResult.Status.FAILURE);
			queryResult.setResult(null);
		}
		return queryResult;
	}

	public QueryResult<Order> _queryForOrderById(String namespaceName, String orderId) {
		QueryResult<Order> queryResult = new QueryResult<>();
		queryResult.setStatus(QueryResult.Status.FAILURE);
		
		// Here the metaspace name comes from PersistenceServiceFactory, while the message ID
		// lookups use PersistenceServiceConfiguration.
		String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
		String spaceName = "ORDER";
		
		try{
			Metaspace ms = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
			if(ms != null){
				QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);
				CriteriaSet cs = ms.defaultCriteriaSet();
				queryBuilder = queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
				queryBuilder = queryBuilder.add(cs.is(ORDERID_FIELD, orderId));
				Order order = (Order) queryBuilder.build().getSingleResult(FXSingleLegOrderC.class);
				// The same emptiness rule as the message ID lookup applies: no object, no _id or
				// no namespace name means a null result.
				if(order == null || order.get_id() == null || order.getNamespaceName() == null) {
					StringBuilder sb = new StringBuilder("_queryForOrderById namespaceName=").append(namespaceName).append(" ,orderId=").append(orderId);
					if(order == null) {
						sb.append(" Order not found in spaces");
					}
					else {
						sb.append(" Empty Order found in spaces")
							.append(" order.id=").append(order.get_id())
							.append(" ,order.NamespaceName=").append(order.getNamespaceName());
						sb.append(" ,order.NameSpace=").append(order.getNamespace()).append(" ,order.VersionID=").append(order.getVersionId());
					}
					log.info(sb.toString());
					queryResult.setResult(null);
				} else {
					queryResult.setResult(order);
				}
				// SUCCESS covers both the found case and the not-found case.
				queryResult.setStatus(QueryResult.Status.SUCCESS);
			}
		} catch(Exception ex) {
			log.error("_queryForOrderById [namespaceName"+ namespaceName + "orderId" + orderId + "]: Exception in query ",ex);
			queryResult.setStatus(QueryResult.Status.FAILURE);
			queryResult.setResult(null);
		}
		return queryResult;
	}

	private QueryResult<SpaceIterator>  _queryForOrdersByCreatedDate(User user, Date fromDate, Date toDate) {
		if (log.isDebugEnabled()){
			log.debug("_queryForOrdersByCreatedDate Entering with user.getShortName() " + user.getShortName() + " fromCreateDate = " + fromDate);
		}

		// No status is set before the try. There is no null check on the metaspace, so a null
		// metaspace throws inside the try and ends in the FAILURE branch.
		QueryResult<SpaceIterator> result = new QueryResult<>();

		try{
			String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
			String namespaceName = user.getOrganization().getShortName();
			String spaceName = "ORDER";
			Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
			
			QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
			CriteriaSet cs = metaspace.defaultCriteriaSet();
			qb = qb.add(cs.is(NSSH_FIELD, namespaceName));
			Criteria dateExpression = null;
			
			//Check for date range
			if(fromDate != null && toDate != null){
				// Bounds are inclusive and compared as epoch milliseconds. Example: with from=1000
				// and to=2000, an order with ct=500 and mdt=1500 still matches through the
				// modified-date branch.
				Criteria createdDateExpression = cs.and(cs.greaterThanEquals(CREATEDATE_FIELD, fromDate.getTime()), cs.lessThanEquals(CREATEDATE_FIELD, toDate.getTime()));
				Criteria modifiedDateExpression = cs.and(cs.greaterThanEquals(MODIFIEDDATE_FIELD, fromDate.getTime()), cs.lessThanEquals(MODIFIEDDATE_FIELD, toDate.getTime()));
				// OR-ing the two ranges selects orders that were created or last modified within
				// the window.
				dateExpression = cs.or(createdDateExpression, modifiedDateExpression);
			}
			
			// Non ChiefDealer
			if (!user.hasPermission("ChiefDealerMessagePanelView")) {
				qb.add(cs.is(USERID_FIELD, user.getObjectID()));
			}
			// dateExpression stays null unless both dates were given, and whatever it holds is
			// added after the user criterion.
			qb.add(dateExpression);
			result.setResult(qb.build().getIterator(FXSingleLegOrderC.class, batchSize));
			result.setStatus(QueryResult.Status.SUCCESS);

		} catch(Exception ex){
			log.error("_queryForOrdersByCreatedDate [user="+ user + " fromDate=" + fromDate + " toDate=" + toDate + "]: Exception in query ",ex);
			result.setStatus(QueryResult.Status.FAILURE);
			result.setResult(null);
		}

		return result;
	}
	
	private QueryResult<SpaceIterator>  _queryForOrdersByBusinessDate(User user, Date fromDate, Date toDate) {
		if (log.isDebugEnabled()){
			log.debug("_queryForOrdersByBusinessDate Entering with user.getShortName() " + user.getShortName() + " fromCreateDate = " + fromDate);
		}
		
		QueryResult<SpaceIterator> result = new QueryResult<>();

		try{
			String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
			String namespaceName = user.getOrganization().getShortName();
			String spaceName = "ORDER";
			Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
			
			QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
			CriteriaSet cs = metaspace.defaultCriteriaSet();
			qb = qb.add(cs.is(NSSH_FIELD, namespaceName));
			Criteria tradeDateExpression = null;
			
			//Check for date range
			if(fromDate != null && toDate != null){
				// Filters on the trade date field instead of creation or modification times, with
				// both bounds inclusive in epoch milliseconds.
				tradeDateExpression =  cs.and(cs.greaterThanEquals(TRADEDATE_FIELD, fromDate.getTime()), cs.lessThanEquals(TRADEDATE_FIELD, toDate.getTime()));
			}
			
			// Non ChiefDealer
			if (!user.hasPermission("ChiefDealerMessagePanelView")) {
				qb.add(cs.is(USERID_FIELD, user.getObjectID()));
			}
			// When either date is null, the null tradeDateExpression is what gets added here.
			qb.add(tradeDateExpression);
			result.setResult(qb.build().getIterator(FXSingleLegOrderC.class, batchSize));
			result.setStatus(QueryResult.Status.SUCCESS);

		} catch(Exception ex){
			log.error("_queryForOrdersByBusinessDate [user="+ user + " fromDate=" + fromDate + " toDate=" + toDate + "]: Exception in query ",ex);
			result.setStatus(QueryResult.Status.FAILURE);
			result.setResult(null);
		}
		return result;
	}
	
	private QueryResult<Order> _queryForOrderByClientReferenceId(String namespaceName, String clientReferenceId) {
		QueryResult<Order> queryResult = new QueryResult<>();
		queryResult.setStatus(QueryResult.Status.FAILURE);
				
		// Like the namespace-based order ID lookup, this reads the metaspace name from
		// PersistenceServiceFactory.
		String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
		String spaceName = "ORDER";
		
		try{
			Metaspace ms = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
			if(ms != null){
				QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);
				CriteriaSet cs = ms.defaultCriteriaSet();
				queryBuilder = queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
				// Matches on the client reference field within the namespace and expects at most
				// one order.
				queryBuilder = queryBuilder.add(cs.is(CLIENTREFID_FIELD, clientReferenceId));
				Order order = (Order) queryBuilder.build().getSingleResult(FXSingleLegOrderC.class);
				// Applies the same emptiness rule as the other single-order lookups: a null order,
				// or one missing its ID or namespace name, is treated as not found.
				if(order == null || order.get_id() == null || order.getNamespaceName() == null) {
					StringBuilder sb = new StringBuilder("_queryForOrderByClientReferenceId namespaceName=").append(namespaceName).append(" ,clientReferenceId=").append(clientReferenceId);
					if(order == null) {
						sb.append(" Order not found in spaces");
					}
					else {
						sb.append(" Empty Order found in spaces")
							.append(" order.id=").append(order.get_id())
							.append(" ,order.NamespaceName=").append(order.getNamespaceName());
						sb.append(" ,order.NameSpace=").append(order.getNamespace()).append(" ,order.VersionID=").append(order.getVersionId());
					}
					log.info(sb.toString());
					queryResult.setResult(null);
				} else {
					queryResult.setResult(order);
				}
				queryResult.setStatus(QueryResult.Status.SUCCESS);
			}
		} catch(Exception ex) {
			log.error("_queryForOrderByClientReferenceId [namespaceName=" + namespaceName + " clientReferenceId=" + clientReferenceId + "]: Exception in query ",ex);
			queryResult.setStatus(QueryResult.Status.FAILURE);
			queryResult.setResult(null);
		}
		return queryResult;
	}

	
	//get Orders based on Legal Entity
	private QueryResult<SpaceIterator<Order>> _queryForOrderByLegalEntity(LegalEntity le, boolean onlyActive, Date fromDate, Date toDate) {
		
		// The namespace is taken from the legal entity's organization, so the legal entity must
		// have an organization.
		String namespaceName = le.getOrganization().getShortName();
		String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
		String spaceName = "ORDER";
		QueryResult<SpaceIterator<Order>> result = new QueryResult<>();
		
		try{
			// The missing-date exceptions are thrown inside the try, caught below and logged, so
			// the caller gets the result created above rather than an exception.
			if(fromDate == null){
				throw new NullPointerException("fromDate");
			}
			if(toDate == null){
				throw new NullPointerException("toDate");
			}
			
			SpacesQueryFactory queryFactory = new SpacesQueryFactory(namespaceName, metaspaceName, spaceName);
			CriteriaSet criteriaSet = queryFactory.getCriteriaSet();
			// Matching is on the legal entity's object ID alone. Unlike the organization query, no
			// nssh criterion is added.
			Criteria criteria = criteriaSet.is(LEGAL_ENTITY, le.getObjectID());
			// The two creation-time bounds are inclusive. Example: from=1000 and to=2000 keep an
			// order with ct=2000 but drop one with ct=2001.
			criteria = criteriaSet.and(criteria, criteriaSet.greaterThanEquals(CREATEDATE_FIELD, fromDate.getTime()));
			criteria = criteriaSet.and(criteria, criteriaSet.lessThanEquals(CREATEDATE_FIELD, toDate.getTime()));
			// Active means only the created state. Other live states have no separate state object
			// in this class.
			if(onlyActive){
				criteria = criteriaSet.and(criteria, criteriaSet.is(STATE_FIELD, orderCreatedState.getObjectID()));
			}
			queryFactory.setQueryCriteria(criteria);
			// The factory's result replaces the empty result only when no exception occurs before
			// this point.
			result = queryFactory.getSpaceIteratorQueryResult(FXSingleLegOrderC.class);
		} catch (Exception e){
			log.error("Failed to get orders for legalEntity=" + namespaceName, e);
		}
		return result;
	}
	
	//get Orders based on Organization
	private QueryResult<SpaceIterator<Order>> _queryForOrderByOrganization(Organization org, boolean onlyActive, Date fromDate, Date toDate) {
		
		// The namespace is the organization's short name. No user or legal entity filter is
		// applied.
		String namespaceName = org.getShortName();
		String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
		String spaceName = "ORDER";
		QueryResult<SpaceIterator<Order>> result = new QueryResult<>();
		
		try{
			if(fromDate == null){
				throw new NullPointerException("fromDate");
			}
			if(toDate == null){
				throw new NullPointerException("toDate");
			}
			
			SpacesQueryFactory queryFactory = new SpacesQueryFactory(namespaceName, metaspaceName, spaceName);
			CriteriaSet criteriaSet = queryFactory.getCriteriaSet();
			// The nssh criterion scopes the query to the whole organization, in place of the legal
			// entity criterion.
			Criteria criteria = criteriaSet.is(NSSH_FIELD, namespaceName);
			criteria = criteriaSet.and(criteria, criteriaSet.greaterThanEquals(CREATEDATE_FIELD, fromDate.getTime()));
			criteria = criteriaSet.and(criteria, criteriaSet.lessThanEquals(CREATEDATE_FIELD, toDate.getTime()));
			// Uses the same created-state restriction as the legal entity query.
			if(onlyActive){
				criteria = criteriaSet.and(criteria, criteriaSet.is(STATE_FIELD, orderCreatedState.getObjectID()));
			}
			queryFactory.setQueryCriteria(criteria);
			result = queryFactory.getSpaceIteratorQueryResult(FXSingleLegOrderC.class);
		} catch (Exception e){
			log.error("Failed to get orders for legalEntity=" + namespaceName, e);
		}
		return result;
	}

	/**
	 * Queries the orders of the user's organization, optionally restricted to the user's own orders,
	 * a trade date range, a set of states and a wildcard match on a key, sorted by the given sort key.
	 */
	private QueryResult<SpaceIterator<Order>> _queryForSortedOrders(User user, Date fromDate, Date toDate,
			EnumSet<com.galtaren.model.dealing.State.Name> states, String key, String value, boolean likeWildCard, String sortKey, QueryBuilder.Sort sortType) {
		
		// The namespace comes from the user's organization. Every filter below is ANDed onto a
		// chain that starts with the nssh criterion.
		String namespaceName = user.getOrganization().getShortName();
		String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
		String spaceName = "ORDER";
		QueryResult<SpaceIterator<Order>> result = new QueryResult<>();
		
		try{
			SpacesQueryFactory queryFactory = new SpacesQueryFactory(namespaceName, metaspaceName, spaceName);
			CriteriaSet criteriaSet = queryFactory.getCriteriaSet();
			Criteria criteria = criteriaSet.is(NSSH_FIELD, namespaceName);
			// The user criterion is added only for users without the permission, matching the
			// other listing queries.
			if (!user.hasPermission("ChiefDealerMessagePanelView")) {
				criteria = criteriaSet.and(criteria, criteriaSet.is(USERID_FIELD, user.getObjectID()));
			}
			// fromDate alone switches the trade-date range on. A toDate without a fromDate is
			// ignored.
			if(fromDate != null) {
				if(toDate == null){
					throw new NullPointerException("toDate");
				}
				long from = fromDate.getTime();
				long to = toDate.getTime();
				// Equal bounds are allowed. Example: from=to=5000 selects trades dated exactly
				// 5000.
				if (to < from){
					throw new IllegalArgumentException("fromDate " + from + " <= toDate " + to);
				}
				criteria = criteriaSet.and(criteria, criteriaSet.greaterThanEquals(TRADEDATE_FIELD, from));
				criteria = criteriaSet.and(criteria, criteriaSet.lessThanEquals(TRADEDATE_FIELD, to));
			}
			if (states != null && !states.isEmpty()){
				Criteria stateCriteria = null;
				// Several names map to one stored state: RSINIT, RSACTIVE and RSPARTIAL to
				// created; RSDECLINED and RSEXCEPTION to failed. Names not listed map to nothing
				// and are skipped.
				for (com.galtaren.model.dealing.State.Name stateName : states) {
					Long stateObjId = null;
					switch (stateName) {
						case RSINIT:
						case RSACTIVE:
						case RSPARTIAL:	stateObjId = orderCreatedState.getObjectID(); break;	
						case RSCANCELLED: stateObjId = orderCancelledState.getObjectID(); break;
						case RSEXECUTED: stateObjId = orderFilledState.getObjectID(); break;
						case RSEXPIRED: stateObjId = orderExpiredState.getObjectID(); break;
						case RSDECLINED:
						case RSEXCEPTION: stateObjId = orderFailedState.getObjectID(); break;
						default: break;
					}
					// Mapped states are ORed together. Example: {RSACTIVE, RSCANCELLED} gives sid
					// is created OR sid is cancelled. RSINIT plus RSACTIVE repeats the created
					// term.
					if (stateObjId != null){
						if (stateCriteria == null) {
							stateCriteria = criteriaSet.is(STATE_FIELD, stateObjId);
						}
						else {
							stateCriteria = criteriaSet.or(stateCriteria, criteriaSet.is(STATE_FIELD, stateObjId));
						}
					}
				}
				// If none of the given names mapped to a state, no state filter is added and
				// orders in every state match.
				if (stateCriteria != null) {
					criteria = criteriaSet.and(criteria, stateCriteria);
				}
			}
			// A null or empty key skips the value match entirely.
			if (key != null && !key.equals("")){
				if (likeWildCard) {
					// The value is trimmed and wrapped in slashes before being matched with is().
					// Example: " 123 " becomes "/123/". A null value with a non-empty key throws
					// here and is logged by the catch.
					value = "/" + value.trim() + "/";
				}
				criteria = criteriaSet.and(criteria, criteriaSet.is(key, value));
			}
			if (sortKey != null && !sortKey.equals("")) {
				// A missing sort direction defaults to ascending.
				if (sortType == null){
					sortType = QueryBuilder.Sort.ASCENDING;
				}
				ArrayList<SortCriterion> sortCriteria = new ArrayList<> ();
				SortCriterion sortCriterion = new SortCriterion(sortKey, sortType);
				sortCriteria.add(sortCriterion);
				// Only one sort criterion is ever set, on the single sortKey.
				queryFactory.setSortCriteria(sortCriteria);
			}
			queryFactory.setQueryCriteria(criteria);
			// On any exception before this point, the caller receives the result created above
			// instead.
			result = queryFactory.getSpaceIteratorQueryResult(FXSingleLegOrderC.class);
		} catch (Exception e){
			log.error("Failed to get sorted orders for user " + user.getShortName() + ", namespaceName " + namespaceName, e);
		}
		return result;
	}

}
