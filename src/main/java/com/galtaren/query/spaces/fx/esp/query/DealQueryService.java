/*
 * Runs read-only queries for FX deals in the "DEAL" space of the CDQ metaspace for one namespace,
 * and returns either a single Deal or a batched SpaceIterator inside a QueryResult with a SUCCESS
 * or FAILURE status. Public static entry points forward to one shared instance. Each instance
 * method looks up the metaspace, builds criteria from the field-name constants, and reads entries
 * as FXSingleLegDealC or FXSwapDealC depending on isSingleLeg. The date-range queries add
 * value-date, rejection-display and permission-based visibility filters. The sorted queries go
 * through SpacesQueryFactory and add state filters, a field match and one sort key. Exceptions
 * raised inside the query bodies are logged, not rethrown.
 */
package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.DealStateMBean;
import com.galtaren.finance.dealing.fx.FXSingleLegDealC;
import com.galtaren.finance.dealing.fx.FXSwapDealC;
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
import com.galtaren.user.User;
import com.galtaren.workflow.State;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;

/**
 * Holds no instance fields, so the one shared instance can serve every caller; all per-call data
 * lives in locals.
 */
public class DealQueryService extends SpacesQueryService
{
	/**
	 * Batch size passed to every getIterator call, so a SpaceIterator fetches up to 500 entries
	 * per batch. getSingleResult and the SpacesQueryFactory path do not use it.
	 */
	private static final int batchSize = 500;
	
    protected final static Log             log           =
                                                                 LogFactory
                                                                         .getLog(DealQueryService.class);
    /**
     * Created at class load. Every static entry point below forwards to this instance.
     */
    protected static DealQueryService current = new DealQueryService();
    
    /**
     * Property names of deal entries in the DEAL space, used as criteria keys. The sorted-query
     * entry points pass several of them as both the match key and the sort key.
     */
    private static final String MSGID_FIELD = "dr.mId";
    private static final String ISSWAP_FIELD = "swp";
    private static final String NSSH_FIELD = "nssh";
    private static final String TRADEID_FIELD = "tid";
    private static final String TRADEDATE_FIELD = "td";
    private static final String CREATEDATE_FIELD = "cdt";
    private static final String MODIFIEDDATE_FIELD = "mdt";
    private static final String USERID_FIELD = "usr.fxid";
    private static final String VALUEDATE_FIELD = "fxdl.vd";
    private static final String NEARLEG_VALUEDATE_FIELD = "nfxdl.vd";
    private static final String FARLEG_VALUEDATE_FIELD = "ffxdl.vd";
    private static final String DISPLAYENABLED_FIELD = "den";
    private static final String ORDERID_FIELD = "ordId";
    private static final String STATE_FIELD = "st.fxid";
    private static final String EXEC_DATE_TIME_FIELD = "ext";
    private static final String CPTY_B_FIELD = "cpb.fxid";
    private static final String SYMBOL_FIELD = "fxdl.ccyPr";
    private static final String TRADE_CLASSIFICATION_FIELD = "tcl.fxid";

    /**
     * Resolved once at class load, together with the State constants below. Their object IDs are
     * therefore fixed for the life of the class, and the queries compare them against STATE_FIELD.
     */
    private static final DealStateMBean dsMbean = DealingFacadeFactory.getDealStateMBean();
		
    private final static State dealVerifiedState = dsMbean.getVerifiedState();
	
    private final static State dealDelayedVerificationState = dsMbean.getDelayedVerificationState();
	
	private final static State dealfilledState = dsMbean.getFilledState();
	
	private final static State dealPartialFilledState = dsMbean.getPartialFilledState();
	
	private final static State dealCancelledState = dsMbean.getCancelledState();
   
    private final static State dealCreatedState = dsMbean.getCreatedState();
    
    private final static State dealPendingVerificationState = dsMbean.getPendingVerificationState();

    private final static State dealRejectedState = dsMbean.getRejectedState();
    
    private final static State dealSubmitErrorState = dsMbean.getSubmitErrorState();
    
    private final static State dealSubmitFailureState = dsMbean.getSubmitFailureState();
    
    private final static State dealSubmitSuccessState = dsMbean.getSubmitSuccessState();

    
    /**
     * Uses the organization short name as the namespace. getOrganization is called outside the
     * instance method's try block, so a failure there reaches the caller instead of producing a
     * FAILURE result.
     */
    public static QueryResult<Deal> queryForDealById(User user, String dealId, boolean isSingleLeg){
    	return current._queryForDealById(user.getOrganization().getShortName(), dealId, isSingleLeg); 
    }
    
    /**
     * Runs exactly the same query as queryForDealById, because _queryForDealById matches the given
     * ID against TRADEID_FIELD.
     */
    public static QueryResult<Deal> queryForDealByTransactionId(User user, String transactionID, boolean isSingleLeg){
    	return current._queryForDealById(user.getOrganization().getShortName(), transactionID, isSingleLeg); 
    }
    
    /**
     * The namespace here comes from user.getNamespace inside the instance method, not from the
     * organization, and no per-user filter is applied.
     */
    public static QueryResult<SpaceIterator> queryForDealsByTransactionId(User user, String transactionID, boolean isSingleLeg){
    	return current._queryForDealsByTransactionId(user, transactionID, isSingleLeg); 
    }
  
    /**
     * Takes the namespace explicitly and also restricts matches to deals whose USERID_FIELD equals
     * the user's object ID.
     */
    public static QueryResult<SpaceIterator> queryForDealsByTransactionId(User user, String transactionID, String namespaceName, boolean isSingleLeg){
    	return current._queryForDealsByTransactionId(user, transactionID, namespaceName, isSingleLeg); 
    }

    public static QueryResult<Deal> queryForDealById(String namespaceName, String dealId, boolean isSingleLeg){
        return current._queryForDealById(namespaceName, dealId, isSingleLeg); 
    } 

    public static QueryResult<SpaceIterator> queryForDealByMessageIds(String namespaceName, String[] messageIDs, boolean isSingleLeg){           
    	return current._queryForDealByMessageIds(namespaceName, messageIDs, isSingleLeg);
    }

    /**
     * Matches deals whose trade date or value date falls in the given ranges, not only deals
     * matching both; visibility then depends on the user's permissions.
     */
    public static QueryResult<SpaceIterator> queryDealsForBusinessDates(User user, Date fromDate, Date toDate,
    		Date fromValueDate, Date toValueDate, boolean isSingleLeg, boolean showRejections)
    {
        return current._queryDealsForBusinessDates(user, fromDate, toDate,
              fromValueDate, toValueDate, isSingleLeg, showRejections);
    }

    public static QueryResult<SpaceIterator> queryForDealsByCreatedDate(User user, Date fromDate, Date toDate,
            Date fromValueDate, Date toValueDate, boolean isSingleLeg, boolean showRejections)
    {
        return current._queryForDealsByCreatedDate(user, fromDate, toDate, fromValueDate, toValueDate,
                isSingleLeg, showRejections);
    }
    
    public static QueryResult<SpaceIterator> queryForDealsByOrderId(User user, String orderId, boolean isSingleLeg){                    
        return current._queryForDealsByOrderId(user, orderId, isSingleLeg);      
    }

    /**
     * The from/to dates filter TRADEDATE_FIELD and the optional value dates filter the leg value
     * dates. There is no field match, and the caller chooses sortKey freely.
     */
    public static QueryResult<SpaceIterator<Deal>> queryDealsForStatesAndBusinessDates(User user, Date fromDate, Date toDate,
		  Date fromValueDate, Date toValueDate, EnumSet<com.galtaren.model.dealing.State.Name> states,
		  String sortKey, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, TRADEDATE_FIELD, fromDate, toDate, fromValueDate, toValueDate
			  						, states, null, null, false, sortKey, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }
  
  /**
   * All the sorted variants from here on share one pattern: the date range applies to
   * CREATEDATE_FIELD, no value-date range is used, and the named field is both the slash-wrapped
   * match and the sort key. For example, likeOrderId " 77 " filters ORDERID_FIELD on "/77/" and
   * sorts on ORDERID_FIELD.
   */
  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealOrderIds(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeOrderId, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, ORDERID_FIELD, likeOrderId, true, ORDERID_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }
  
  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealTransactionIds(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeTransactionId, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, TRADEID_FIELD, likeTransactionId, true, TRADEID_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }
	  
  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealTradeDate(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeTradeDate, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, TRADEDATE_FIELD, likeTradeDate, true, TRADEDATE_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }
	  
  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealSettlementDate(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeSettlementDate, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, VALUEDATE_FIELD, likeSettlementDate, true, VALUEDATE_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }
	  
  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealExecDateTime(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeExecDateTime, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, EXEC_DATE_TIME_FIELD, likeExecDateTime, true, EXEC_DATE_TIME_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }
	  
  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealCoutnterPartyB(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeCoutnterPartyB, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, CPTY_B_FIELD, likeCoutnterPartyB, true, CPTY_B_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }
	  
  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealType(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeType, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, TRADE_CLASSIFICATION_FIELD, likeType, true, TRADE_CLASSIFICATION_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }

  public static QueryResult<SpaceIterator<Deal>> queryForSortedDealSymbol(User user, Date fromDate, Date toDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states, String likeSymbol, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  return current._queryForSortedDeals(user, CREATEDATE_FIELD, fromDate, toDate, null, null, states, SYMBOL_FIELD, likeSymbol, true, SYMBOL_FIELD, sortType, isSingleLeg, disregardChiefDealerPermissions);
  }

     public QueryResult<SpaceIterator> _queryForDealsByOrderId(User user, String orderId, boolean isSingleLeg){

         // The status starts as FAILURE and becomes SUCCESS only after the iterator is set. A null
         // metaspace therefore yields FAILURE with a null result and no log line.
         QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
         result.setStatus(QueryResult.Status.FAILURE);
         String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
         String spaceName = "DEAL";
         String namespaceName = user.getOrganization().getShortName();
         try{
             Metaspaces metaspaces = Metaspaces.getInstance();
             Metaspace ms = metaspaces.getMetaspace(namespaceName, metaspaceName);
             if (ms != null)
             {
                 QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);
                 CriteriaSet cs = ms.defaultCriteriaSet();
                                  
                 // The swap flag is the negation of isSingleLeg: single-leg requests match
                 // swp=false and swap requests match swp=true. The iterator class chosen below
                 // must agree with this flag.
                 queryBuilder = queryBuilder.add(cs.is(ISSWAP_FIELD, !isSingleLeg));
                 queryBuilder =  queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
                 queryBuilder =  queryBuilder.add(cs.is(ORDERID_FIELD, orderId));

                 // All three criteria are plain equalities combined by the builder; the order ID
                 // is not trimmed or wrapped.
                 if (isSingleLeg )
                 {
                 	result.setResult(queryBuilder.build().getIterator(FXSingleLegDealC.class, batchSize));
                 	
                 }
                 else
                 {
                 	result.setResult(queryBuilder.build().getIterator(FXSwapDealC.class, batchSize));
                 	
                 }
                 result.setStatus(QueryResult.Status.SUCCESS);
            }
        }catch(Exception ex){
            // Resets both status and result, so callers see FAILURE with no partially built
            // iterator.
            log.error("_queryForDealsByOrderId [user="
                        + user.getShortName() + " orderId=" + orderId + " isSingleLeg=" + isSingleLeg + " ] :" +
                                "Exception in query ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
            result.setResult(null);
        }
        return result;
     }
    
    /**
     * Matches entries whose MSGID_FIELD is any one of the given IDs via an IN criterion, still
     * limited to the namespace and the swap flag. An array of three IDs can return more than three
     * deals if IDs repeat across deals.
     */
    public QueryResult<SpaceIterator> _queryForDealByMessageIds(String namespaceName, String[] messageID, boolean isSingleLeg){

        QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        result.setStatus(QueryResult.Status.FAILURE);
        String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
        String spaceName = "DEAL";
        try{
            Metaspaces metaspaces = Metaspaces.getInstance();
            Metaspace ms = metaspaces.getMetaspace(namespaceName, metaspaceName);
            // Without a metaspace the method returns the pre-set FAILURE status and no result.
            if (ms != null)
            {
                QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);
                CriteriaSet cs = ms.defaultCriteriaSet();
                                 
                queryBuilder = queryBuilder.add(cs.in(MSGID_FIELD, messageID));
                queryBuilder = queryBuilder.add(cs.is(ISSWAP_FIELD, !isSingleLeg));
                queryBuilder =  queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
                
                if (isSingleLeg )
                { 
                	result.setResult(queryBuilder.build().getIterator(FXSingleLegDealC.class, batchSize));
                }
                else
                {
                	result.setResult(queryBuilder.build().getIterator(FXSwapDealC.class, batchSize));
                }
                result.setStatus(QueryResult.Status.SUCCESS);
            }
       }catch(Exception ex){
           log.error("_queryForDealByMessageIds [namespaceName="
                  + namespaceName + " messageID=" + messageID + " isSingleLeg=" + isSingleLeg + "] :" +
                         "Exception in query ", ex);
           result.setStatus(QueryResult.Status.FAILURE);
           result.setResult(null);
       }
       return result;
     } 
    
    /**
     * Unlike the order-ID and message-ID queries, the status is not pre-set to FAILURE. A null
     * metaspace makes createNewQueryBuilder throw, and the catch block then reports FAILURE.
     */
    private QueryResult<SpaceIterator> _queryForDealsByTransactionId(User user, String transactionID, boolean isSingleLeg) {
        if (log.isDebugEnabled())            	
            log.debug("_queryForDealsByTransactionId Entering user = " + user.getShortName() + "transactionID = " + transactionID+
            		" isSingleLeg="+isSingleLeg );
        		  
		QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        try{
            // The namespace is taken from user.getNamespace, whereas most other methods here use
            // the organization's short name.
            String namespaceName = user.getNamespace().getShortName();
            String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
            String spaceName = "DEAL";
            Metaspace metaspace =  Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
            CriteriaSet cs = metaspace.defaultCriteriaSet();
            qb.add(cs.is(NSSH_FIELD, namespaceName));
            qb.add(cs.is(ISSWAP_FIELD, !isSingleLeg));
            qb.add(cs.is(TRADEID_FIELD, transactionID));
            // The same transaction ID can match several entries, hence an iterator rather than the
            // single result used by _queryForDealById.
            if (isSingleLeg )
            {  
                result.setResult(qb.build().getIterator(FXSingleLegDealC.class, batchSize));
            }
            else
            {
                result.setResult(qb.build().getIterator(FXSwapDealC.class, batchSize));
            }
            result.setStatus(QueryResult.Status.SUCCESS);
        }catch(Exception ex){
        	  log.error("Error occured in _queryForDealsByTransactionId [  user = " + user.getShortName() + "transactionID = " + transactionID+" isSingleLeg="+isSingleLeg+"]", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }
    
    /**
     * Same as the previous overload, except that the namespace is supplied by the caller and an
     * extra user criterion is added.
     */
    private QueryResult<SpaceIterator> _queryForDealsByTransactionId(User user, String transactionID, String namespaceName, boolean isSingleLeg) {
        if (log.isDebugEnabled())              	
            log.debug("_queryForDealsByTransactionId Entering user = " + user.getShortName() + " ,transactionID = " + transactionID+" ,NameSpace+ + "+namespaceName+" ,isSingleLeg="+isSingleLeg);
        QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        try{
        	String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
            String spaceName = "DEAL";
            Metaspace metaspace = Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
            CriteriaSet cs = metaspace.defaultCriteriaSet();
            qb.add(cs.is(NSSH_FIELD, namespaceName));
            qb.add(cs.is(ISSWAP_FIELD, !isSingleLeg));    
            qb.add(cs.is(TRADEID_FIELD, transactionID));
            // Limits results to deals booked by this user, identified by object ID rather than
            // short name.
            qb.add(cs.is(USERID_FIELD, user.getObjectID()));

            if (isSingleLeg )
            {
                result.setResult(qb.build().getIterator(FXSingleLegDealC.class, batchSize));
            }else{
                result.setResult(qb.build().getIterator(FXSwapDealC.class, batchSize));
            }
            result.setStatus(QueryResult.Status.SUCCESS);
        }catch(Exception ex){
            log.error("Error occured in _queryForDealsByTransactionId [ user = " + user.getShortName() + " ,transactionID = " + transactionID+" ,NameSpace+ + "+namespaceName+" ,isSingleLeg="+isSingleLeg+"]", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }
    
    /**
     * Looks up one deal by TRADEID_FIELD, using getSingleResult instead of an iterator. A deal
     * that is absent, or that has a null _id or namespace name, is reported as SUCCESS with a null
     * result, so callers must check the result and not just the status. Only a null metaspace or
     * an exception yields FAILURE.
     */
    public QueryResult<Deal> _queryForDealById(String namespaceName, String dealId, boolean isSingleLeg) {
        // Logged at info level on every call, not only when debug logging is on.
        log.info("_queryForDealById namespace=" + namespaceName+", dealId=" + dealId + ", isSingleLeg=" + isSingleLeg);
        
        QueryResult<Deal> queryResult = new QueryResult<Deal>();
        queryResult.setStatus(QueryResult.Status.FAILURE);
        String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
        String spaceName = "DEAL";
        Deal deal = null;
        try {
            Metaspaces metaspaces = Metaspaces.getInstance();
            Metaspace ms = metaspaces.getMetaspace(namespaceName, metaspaceName);
            if (ms != null) {

                QueryBuilder queryBuilder = ms.createNewQueryBuilder(namespaceName, spaceName);

                CriteriaSet cs = ms.defaultCriteriaSet();

                queryBuilder = queryBuilder.add(cs.is(NSSH_FIELD, namespaceName));
                queryBuilder = queryBuilder.add(cs.is(TRADEID_FIELD, dealId));
                queryBuilder = queryBuilder.add(cs.is(ISSWAP_FIELD, !isSingleLeg));
    
                if (isSingleLeg )
                {	
                	deal = (Deal) queryBuilder.build().getSingleResult(FXSingleLegDealC.class);
                }
                else
                {
                	deal = (Deal) queryBuilder.build().getSingleResult(FXSwapDealC.class);
                }
	        	// Treats partially populated entries (missing _id or namespace name) the same as
	        	// no entry, so callers never receive such a deal.
	        	if (deal == null
	                || deal.get_id() == null 
	                || deal.getNamespaceName() == null) {	        		
	        		queryResult.setResult(null);
	        		StringBuilder sb = new StringBuilder("_queryForDealById namespace=" + namespaceName)
	        			.append(", dealId=" + dealId)
	        			.append(", isSingleLeg=" + isSingleLeg);
	        		// The log line separates "not found" from "empty entry" and, for the latter,
	        		// records the id, namespace and version so the bad entry can be traced.
	        		if(deal==null)
	        			sb.append(" Deal not found in spaces");
	        		else{
	        			sb.append(" Empty Deal found in spaces deal.id=").append(deal.get_id())
	        			.append(", deal.NamespaceName=").append(deal.getNamespaceName())
	        			.append(", deal.NameSpace=").append(deal.getNamespace())
	        			.append(", deal.versionID=").append(deal.getVersionId());
	        			
	        		}
	        		log.info(sb.toString());	        		

	        	}
	        	else
                    queryResult.setResult(deal);
                // Reached for both the found and the not-found case; the result field is what
                // tells them apart.
                queryResult.setStatus(QueryResult.Status.SUCCESS);
            }
		} catch (Exception ex) {
		    log.error("_queryForDealById [namespace=" + namespaceName+", dealId=" + dealId + ", isSingleLeg=" + isSingleLeg + "] : " +
		          "Exception in query ", ex);
			queryResult.setStatus(QueryResult.Status.FAILURE);
			queryResult.setResult(null);
		}
		return queryResult;
    }
    
    /**
     * Builds a trade-date range and a value-date range, combines them with OR, optionally hides
     * undisplayed deals, and then applies permission-based visibility and the swap flag. Swaps
     * match on either leg's value date.
     */
    private QueryResult<SpaceIterator> _queryDealsForBusinessDates(User user, 
                                                                 Date fromDate, 
                                                                 Date toDate, 
                                                                 Date fromValueDate, 
                                                                 Date toValueDate, 
                                                                 boolean isSingleLeg, boolean showRejections) {
        if (log.isDebugEnabled())
            log.debug("_queryDealsForBusinessDates Entering toDate = " + toDate + " fromDate = " + fromDate+
            		" fromValueDate="+fromValueDate + " toValueDate="+toValueDate);
        QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        try{
        	      	
        	String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
            String namespaceName = user.getOrganization().getShortName();
            String spaceName = "DEAL";
            Metaspace metaspace =  Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
            CriteriaSet cs = metaspace.defaultCriteriaSet();
            Criteria tradeDateExpression = null;
            // The trade-date range is used only when both bounds are given; a single bound is
            // ignored entirely. Both bounds are inclusive and compared as epoch milliseconds.
            if (fromDate != null && toDate != null)
            {
            	tradeDateExpression = cs.and(cs.greaterThanEquals(TRADEDATE_FIELD, fromDate.getTime()),
						   cs.lessThanEquals(TRADEDATE_FIELD, toDate.getTime()));
            }
            
            Criteria valueDateExpression =null;
            if (isSingleLeg)
        	{
        		// For single-leg deals fromValueDate is required and toValueDate is optional. A
        		// toValueDate given alone is ignored.
        		if (fromValueDate != null)
        		{
        			valueDateExpression = cs.greaterThanEquals(VALUEDATE_FIELD, fromValueDate.getTime());
        			if (toValueDate != null)
        				valueDateExpression = cs.and(valueDateExpression, cs.lessThanEquals(VALUEDATE_FIELD, toValueDate.getTime()));
        		}
        	}
        	else 
        	{
        		// A swap matches when its near-leg or its far-leg value date is in range. With
        		// from=1000 and to=2000, a swap with near leg 500 and far leg 1500 matches through
        		// the far-leg branch.
        		if (fromValueDate != null)
        		{
        			Criteria nearLegValueDateExpression = cs.greaterThanEquals(NEARLEG_VALUEDATE_FIELD, fromValueDate.getTime());
        			Criteria farLegValueDateExpression = cs.greaterThanEquals(FARLEG_VALUEDATE_FIELD, fromValueDate.getTime());
        			
        			if (toValueDate != null)
        			{
        				nearLegValueDateExpression = cs.and(nearLegValueDateExpression, cs.lessThanEquals(NEARLEG_VALUEDATE_FIELD, toValueDate.getTime()));
        				farLegValueDateExpression = cs.and(farLegValueDateExpression, cs.lessThanEquals(FARLEG_VALUEDATE_FIELD, toValueDate.getTime()));
        			}
        			valueDateExpression = cs.or(nearLegValueDateExpression, farLegValueDateExpression);
        		}
        	}
        	
        	Criteria dateExp;
        	// OR widens the match: a deal whose trade date is in range is returned even if its
        	// value date lies outside the value range, and vice versa. If only one range was
        	// built, that range is used alone.
        	if ( tradeDateExpression != null && valueDateExpression != null)
        		dateExp= cs.or(tradeDateExpression, valueDateExpression);
        	else
        		dateExp = (tradeDateExpression != null? tradeDateExpression:valueDateExpression);
        	
            Criteria usrExp = cs.is(USERID_FIELD, user.getObjectID());
            // Deals in the verified or delayed-verification state, shown to chief-dealer blotter
            // users in addition to their own deals.
            Criteria dealBlotterExp = cs.or(cs.is(STATE_FIELD, dealVerifiedState.getObjectID())
                                  ,cs.is(STATE_FIELD, dealDelayedVerificationState.getObjectID()));
            
            // When rejections are hidden, only entries with DISPLAYENABLED_FIELD true pass. This
            // condition is ANDed onto the date expression before the visibility tiers are applied.
            if(!showRejections)
            	dateExp = cs.and(dateExp, cs.is(DISPLAYENABLED_FIELD, true));

            Criteria qryExp;
            // Three visibility tiers, checked in order: ChiefDealerMessagePanelView sees every
            // deal in the date range; ChiefDealerDealBlotterView sees its own deals plus verified
            // or delayed-verification deals; everyone else sees only their own deals.
            if(user.hasPermission("ChiefDealerMessagePanelView"))
            	qryExp = dateExp;
            else if(user.hasPermission("ChiefDealerDealBlotterView")){
            	qryExp = cs.or( cs.and(usrExp, dateExp), cs.and(dealBlotterExp, dateExp));
            }else
            	qryExp = cs.and(usrExp, dateExp);
            
             // The swap flag is ANDed onto whichever tier was chosen, so it holds for every branch
             // of the OR above.
             Criteria swapExp = cs.is(ISSWAP_FIELD, !isSingleLeg);
             qryExp = cs.and(qryExp, swapExp);
             qb.add(qryExp);
             
             // The namespace criterion is added last, as a separate builder term alongside the
             // combined expression.
             qb = qb.add(cs.is(NSSH_FIELD, namespaceName));
             
             if(isSingleLeg)
            	 result.setResult(qb.build().getIterator(FXSingleLegDealC.class, batchSize));
             else
            	 result.setResult(qb.build().getIterator(FXSwapDealC.class, batchSize));
             result.setStatus(QueryResult.Status.SUCCESS);
        }catch(Exception ex){
            log.error("Error occured in _queryDealsForBusinessDates [toDate = " + toDate + " fromDate = " + fromDate+
            		" fromValueDate="+fromValueDate + " toValueDate="+toValueDate+
            		" isSingleLeg=" + isSingleLeg+" showRejections" + showRejections + " ]: ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }
    
    /**
     * Matches deals created or modified within [fromDate, toDate], widened by an optional
     * value-date range, then applies the same rejection and visibility rules as
     * _queryDealsForBusinessDates. fromDate and toDate are required: a null bound throws inside
     * the try block and the method returns FAILURE.
     */
    private QueryResult<SpaceIterator> _queryForDealsByCreatedDate(User user, Date fromDate, Date toDate, 
            Date fromValueDate, Date toValueDate, boolean isSingleLeg, boolean showRejections) {
        
        if (log.isDebugEnabled()){
            log.debug("_queryForDealsByCreatedDate Entering toDate = " + toDate + " fromDate = " + fromDate +
            		" fromValueDate="+fromValueDate + " toValueDate="+toValueDate);
        }
        QueryResult<SpaceIterator> result = new QueryResult<SpaceIterator>();
        try{
            String namespaceName = user.getOrganization().getShortName();
            String metaspaceName = PersistenceServiceFactory.getCDQMetaspaceName();
            String spaceName = "DEAL";
            Metaspace metaspace =  Metaspaces.getInstance().getMetaspace(namespaceName, metaspaceName);
            QueryBuilder qb = metaspace.createNewQueryBuilder(namespaceName, spaceName);
            CriteriaSet cs = metaspace.defaultCriteriaSet();
            		                    
            Criteria dateExpression = cs.and(cs.greaterThanEquals(CREATEDATE_FIELD, fromDate.getTime()),cs.lessThanEquals(CREATEDATE_FIELD, toDate.getTime()));
            // A deal modified in range qualifies even if it was created earlier, so amended older
            // deals reappear in the window.
            Criteria modifiedDateExpression = cs.and(cs.greaterThanEquals(MODIFIEDDATE_FIELD, fromDate.getTime()),cs.lessThanEquals(MODIFIEDDATE_FIELD, toDate.getTime()));
            dateExpression = cs.or(dateExpression, modifiedDateExpression);
            
            // The value-date expression below is built the same way as in
            // _queryDealsForBusinessDates, including the either-leg rule for swaps.
            Criteria valueDateExpression = null;
            
            if (isSingleLeg)
        	{
        		if (fromValueDate != null)
        		{
        			valueDateExpression = cs.greaterThanEquals(VALUEDATE_FIELD, fromValueDate.getTime());
        			if (toValueDate != null)
        				valueDateExpression = cs.and(valueDateExpression, cs.lessThanEquals(VALUEDATE_FIELD, toValueDate.getTime()));
        		}
        	}
        	else 
        	{
        		if (fromValueDate != null)
        		{
        			Criteria nearLegValueDateExpression = cs.greaterThanEquals(NEARLEG_VALUEDATE_FIELD, fromValueDate.getTime());
        			Criteria farLegValueDateExpression = cs.greaterThanEquals(FARLEG_VALUEDATE_FIELD, fromValueDate.getTime());
        			
        			if (toValueDate != null)
        			{
        				nearLegValueDateExpression = cs.and(nearLegValueDateExpression, cs.lessThanEquals(NEARLEG_VALUEDATE_FIELD, toValueDate.getTime()));
        				farLegValueDateExpression = cs.and(farLegValueDateExpression, cs.lessThanEquals(FARLEG_VALUEDATE_FIELD, toValueDate.getTime()));
        			}
        			valueDateExpression = cs.or(nearLegValueDateExpression, farLegValueDateExpression);
        		}
        	}
            
            // The value-date range is ORed in, so it adds deals instead of narrowing the
            // created/modified match.
            if (valueDateExpression!= null)
            	dateExpression= cs.or(dateExpression, valueDateExpression);
            
            // Applied after the OR, so the display flag restricts every path into the result.
            if(!showRejections)
            	dateExpression = cs.and(dateExpression, cs.is(DISPLAYENABLED_FIELD, true));

            Criteria criteria;
            Criteria usrExp = cs.is(USERID_FIELD, user.getObjectID());
            Criteria dealBlotterExp = cs.or(cs.is(STATE_FIELD, dealVerifiedState.getObjectID())
			  ,cs.is(STATE_FIELD, dealDelayedVerificationState.getObjectID()));
            
            // The same three permission tiers as in _queryDealsForBusinessDates, applied to the
            // created/modified expression.
            if(user.hasPermission("ChiefDealerMessagePanelView"))
                criteria = dateExpression;
            else if(user.hasPermission("ChiefDealerDealBlotterView")){
                criteria = cs.or(cs.and(usrExp, dateExpression), cs.and(dealBlotterExp, dateExpression));
            }else
                criteria = cs.and(usrExp, dateExpression);
            
            // The namespace and swap flag are separate builder terms, ANDed with the permission
            // criteria added next.
            qb = qb.add(cs.is(NSSH_FIELD, namespaceName));
            qb = qb.add(cs.is(ISSWAP_FIELD, !isSingleLeg));
            qb.add(criteria);
            if (isSingleLeg) {
            	 result.setResult(qb.build().getIterator(FXSingleLegDealC.class, batchSize));
            }
            else {
            	 result.setResult(qb.build().getIterator(FXSwapDealC.class, batchSize));
            }
            result.setStatus(QueryResult.Status.SUCCESS);    
        }catch(Exception ex){
            log.error("Error occured in _queryForDealsByCreatedDate [ toDate = " + toDate + " fromDate = " + fromDate+
            		" fromValueDate="+fromValueDate + " toValueDate="+toValueDate+
            		" isSingleLeg=" + isSingleLeg+" showRejections" + showRejections + " ]: ", ex);
            result.setStatus(QueryResult.Status.FAILURE);
        }
        return result;
    }

  /**
   * Builds a single AND chain: namespace, optional user restriction, inclusive date range on
   * dateField, optional value-date range, OR of mapped states, and an optional field match. It
   * then sets one sort criterion and delegates execution to SpacesQueryFactory. Argument errors
   * are thrown inside the try block, so they end up logged rather than propagated.
   */
  private QueryResult<SpaceIterator<Deal>> _queryForSortedDeals(User user, String dateField, Date fromDate, Date toDate, Date fromValueDate, Date toValueDate,
		  EnumSet<com.galtaren.model.dealing.State.Name> states,
		  String key, String value, boolean likeWildCard, String sortKey, QueryBuilder.Sort sortType, boolean isSingleLeg, boolean disregardChiefDealerPermissions){
	  String namespaceName = user.getOrganization().getShortName();
	  // The metaspace name here is read from PersistenceServiceConfiguration, while the other
	  // queries use PersistenceServiceFactory.
	  String metaspaceName = PersistenceServiceConfiguration.getCDQMetaspaceName();
	  String spaceName = "DEAL";

	  QueryResult<SpaceIterator<Deal>> result = new QueryResult<SpaceIterator<Deal>>();
	  try{
		  SpacesQueryFactory queryFactory = new SpacesQueryFactory(namespaceName, metaspaceName,
				  spaceName);

		  CriteriaSet criteriaSet = queryFactory.getCriteriaSet();
		  // No swap-flag criterion is added on this path; only the class passed to the factory at
		  // the end depends on isSingleLeg. When disregardChiefDealerPermissions is true, the user
		  // restriction below applies even to holders of the permission.
		  Criteria criteria = criteriaSet.is(NSSH_FIELD, namespaceName);
		  
		  // restrict to the user's own deals unless the ChiefDealerMessagePanelView permission applies
		  if(disregardChiefDealerPermissions || !user.hasPermission("ChiefDealerMessagePanelView"))
			  criteria = criteriaSet.and(criteria, criteriaSet.is(USERID_FIELD, user.getObjectID()));

		  // A fromDate requires a toDate, and equal bounds are accepted because only to < from is
		  // rejected. From=to=1000 therefore matches entries whose dateField is exactly 1000.
		  if (fromDate != null) {
			  if (toDate == null)
				  throw new NullPointerException("toDate");
			  long from = fromDate.getTime();
			  long to = toDate.getTime();
			  if (to < from)
				  throw new IllegalArgumentException("fromDate " + from
						  + " <= toDate " + to);
			  criteria = criteriaSet.and(criteria, criteriaSet.greaterThanEquals(dateField, from));
			  criteria = criteriaSet.and(criteria, criteriaSet.lessThanEquals(dateField, to));
		  }

		  // A fromValueDate requires a toValueDate. Unlike the date check above, equal bounds are
		  // rejected because the test is to <= from: from=to=1000 throws IllegalArgumentException,
		  // which the catch block logs.
		  if (fromValueDate != null) {
			  if (toValueDate == null)
				  throw new NullPointerException("toValueDate");
			  long from = fromValueDate.getTime();
			  long to = toValueDate.getTime();
			  // Swaps match if either their near leg or their far leg value date lies in range.
			  if (to <= from)
				  throw new IllegalArgumentException("fromValueDate " + from
						  + " <= toValueDate " + to);
			  // Single-leg deals use the inclusive range on VALUEDATE_FIELD. Swaps use the
			  // either-leg OR built in the else branch.
			  if (isSingleLeg) {
				  criteria = criteriaSet.and(criteria, criteriaSet.greaterThanEquals(VALUEDATE_FIELD, from));
				  criteria = criteriaSet.and(criteria, criteriaSet.lessThanEquals(VALUEDATE_FIELD, to));
			  } else {
				  criteria = criteriaSet.and(criteria, criteriaSet.or(
						  criteriaSet.and(criteriaSet.greaterThanEquals(NEARLEG_VALUEDATE_FIELD, from), criteriaSet.lessThanEquals(NEARLEG_VALUEDATE_FIELD, to)),
						  criteriaSet.and(criteriaSet.greaterThanEquals(FARLEG_VALUEDATE_FIELD, from), criteriaSet.lessThanEquals(FARLEG_VALUEDATE_FIELD, to))));
			  }
		  }

     	  // Each requested state name is mapped to a State object ID and the matches are ORed. For
     	  // example, {TSVERIFIED, TSFAILED} becomes STATE_FIELD = verified ID OR STATE_FIELD =
     	  // submit-failure ID. TSCONFIRMED maps to the filled state.
     	  if (states != null && !states.isEmpty()) {
     		  Criteria stateCriteria = null;
     		  for (com.galtaren.model.dealing.State.Name stateName : states) {
     			  Long stateObjId = null;
     			  switch (stateName) {
					case TSINIT:			// Deal created.
						stateObjId = dealCreatedState.getObjectID();
						break;
					case TSVERIFIED:		// Deal verified.
						stateObjId = dealVerifiedState.getObjectID();
						break;	
					case TSREJECTED:		// Deal rejected.
						stateObjId = dealRejectedState.getObjectID();
						break;	
					case TSCANCELLED:		// Deal cancelled.
						stateObjId = dealCancelledState.getObjectID();
						break;	
					case TSCONFIRMED:		// Deal filled.
						stateObjId = dealfilledState.getObjectID();
						break;	
					case TSFAILED:			// Deal submit failed.
						stateObjId = dealSubmitFailureState.getObjectID();
						break;						
					default:
						break;
     			  }
     			  // Names without a mapping fall through the default branch with a null ID and are
     			  // skipped.
     			  if (stateObjId != null) {
     				  if (stateCriteria == null) {
     					 stateCriteria = criteriaSet.is(STATE_FIELD, stateObjId);
     				  } else {
     					 stateCriteria = criteriaSet.or(stateCriteria, criteriaSet.is(STATE_FIELD, stateObjId));	
     				  }
     			  }
     		  }
     		  // If no requested name mapped to a state, no state filter is added, so every state
     		  // matches rather than none.
     		  if (stateCriteria != null) {
     			  criteria = criteriaSet.and(criteria, stateCriteria);
     		  }
     	  }

     	  // With likeWildCard the value is trimmed and wrapped in slashes: " AB1 " becomes
     	  // "/AB1/". Without it the value is matched as is. A null value combined with
     	  // likeWildCard makes trim throw, and the catch block logs it.
     	  if (key != null && !key.equals("")) {
     		  if (likeWildCard) {
     			  value = "/" + value.trim() + "/";
     		  }
     		  criteria = criteriaSet.and(criteria, criteriaSet.is(key, value));
     	  }

		  // A null sortType defaults to ascending. The query sorts on exactly one key, and no sort
		  // is set when sortKey is null or empty.
		  if (sortKey != null && !sortKey.equals("")) {
			  if (sortType == null) {
				  sortType = QueryBuilder.Sort.ASCENDING;
			  }
			  ArrayList<SortCriterion> sortCriteria = new ArrayList<SortCriterion>();
			  SortCriterion sortCriterion = new SortCriterion(
					  sortKey, sortType);
			  sortCriteria.add(sortCriterion);
			  queryFactory.setSortCriteria(sortCriteria);
		  }

		  // The criteria are set after the sort, and the factory's QueryResult replaces the one
		  // created above, so its status comes from the factory.
		  queryFactory.setQueryCriteria(criteria);
		  if(isSingleLeg)
			  result = queryFactory.getSpaceIteratorQueryResult(FXSingleLegDealC.class);
		  else
			  result = queryFactory.getSpaceIteratorQueryResult(FXSwapDealC.class);
	  } catch (Exception e) {
		  // On any exception the method returns the QueryResult created at the start, with no
		  // status or result set here.
		  log.error("Failed to get sorted deals for user "
				  + user.getShortName() + ", namespaceName "
				  + namespaceName, e);
	  }
        return result;
    }
}
