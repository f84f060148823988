/*
 * Runs net-position queries against the IDCNETPOSITION table for a position subscription and turns
 * each result row into an FXNetPositionVOB. getDetailedValues takes criteria cached per
 * subscription in a static map, has getDetailPositions build SQL text with a '?' for each
 * criterion that is set, has getQueryResultSet bind values in that same order, then maps each row
 * through extractVobFromSub and extractVobValues. A change to either builder must keep its
 * placeholder count and order in step with the other, or values bind to the wrong columns. With
 * group-by columns the query sums amounts per group; without them it returns raw rows under the
 * same column labels.
 */
package com.galtaren.finance.positions.db;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.FXNetPositionVOBC;
import com.galtaren.finance.positions.core.PositionQueryCriteriaC;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.finance.positions.service.PositionSubscriptionPrimaryKeyC;
import com.galtaren.finance.positions.service.PositionSubscriptionSecondaryKeyC;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * This the DB query provider for the Position services needs
 */
public final class PositionDBQueryServiceProviderC implements  PositionDBQueryService
{
	/** Singleton*/
	private final static PositionDBQueryService dbQuerySerivice = new PositionDBQueryServiceProviderC();

	/** Query criteria cached per subscription*/
	
	private static final Map<PositionSubscriptionInfo,PositionQueryCriteriaC> subscriptionQueryMap = new HashMap<PositionSubscriptionInfo,PositionQueryCriteriaC> ();
		
	/** log*/
	private final Log log = LogFactory.getLog( getClass() );
	
	/**
	 * The singleton instance of this class
	 * @return PositionDBDataService
	 */
	public static PositionDBQueryService getDBQueryService()
	{
		// The one shared instance; the constructor is private, so this is the only way to get the
		// service.
		return dbQuerySerivice;
	}
	
	
	/* (non-Javadoc)
	 * @see com.galtaren.finance.positions.db.PositionDBQueryService#getDetailedValues(com.galtaren.finance.positions.service.PositionSubscriptionInfo)
	 */
	public List<FXNetPositionVOB> getDetailedValues(PositionSubscriptionInfo subscriptionInfo)
	throws SQLException, PositionSubscriptionException
	{
		// With no pair and no value date, the settlement range and pair come only from the cached
		// criteria, and the settled/open flag alone decides the final date clause.
		return getDetailedValues(subscriptionInfo,null,null);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.positions.db.PositionDBQueryService#getDetailedValues(com.galtaren.finance.positions.service.PositionSubscriptionInfo, java.lang.String, com.galtaren.time.IdcDate)
	 */
	public List<FXNetPositionVOB> getDetailedValues( PositionSubscriptionInfo subscriptionInfo, String cp, IdcDate valueDate)
	throws SQLException,PositionSubscriptionException
	{
		subscriptionInfo.getUser();
		// The same criteria object drives both the SQL text and the binding below, which is what
		// keeps their placeholders aligned.
		final PositionQueryCriteriaC queryCriteria = extractQueryCriteria(subscriptionInfo);
		final List<FXNetPositionVOB> vobs = new ArrayList<FXNetPositionVOB>();
		
		//first build the query
		final StringBuilder queryBuilder = getDetailPositions(subscriptionInfo, queryCriteria,cp, valueDate);
		
		//now get the result set
		final ResultSet rs = getQueryResultSet( subscriptionInfo,queryBuilder, queryCriteria,cp, valueDate  );
		// Once the result set exists, the finally block releases its connection even if mapping a
		// row throws.
		try
		{
		while(rs.next())
		{
			final FXNetPositionVOB vob0 = new FXNetPositionVOBC();
			// Grouped or identity fields are filled first, then amounts; extractVobValues also
			// appends the object to vobs, so one element is added per row.
			extractVobFromSub(vob0,subscriptionInfo,rs);
			extractVobValues(vobs,rs,vob0);
		}
		}
		finally
		{
			// Each call opens its own connection; closing it also closes its statement and result set.
			rs.getStatement().getConnection().close();
		}
		
		// Empty when no row matches the criteria.
		return vobs;
	}


	/**
	 * 
	 * @param vobs 
	 * @param rs
	 * @param vob0
	 * @throws SQLException
	 */
	
	private void extractVobValues(final List<FXNetPositionVOB> vobs, final ResultSet rs, final FXNetPositionVOB vob0) throws SQLException
	{
		// These labels exist in both the summed and the raw select clause, so one mapping serves
		// both query shapes.
		final double totalPrinPayable = rs.getDouble("totalPrinPayable");
		final double totalPrinReceivable = rs.getDouble("totalPrinReceivable");
		final double totalSetlPayable = rs.getDouble("totalSetlPayable");
		final double totalSetlReceivable = rs.getDouble("totalSetlReceivable");
		final double totalSetlMarketPayable = rs.getDouble("totalSetlMarketPayable");
		final double totalSetlMarketReceivable = rs.getDouble("totalSetlMarketReceivable");
		final String ccyPair = rs.getString("CP");
			
		// CP holds a pair such as EUR/USD: the part before '/' (EUR) is the base currency and the
		// part after (USD) the variable one; a value without '/' makes substring throw
		// StringIndexOutOfBoundsException.
		final Currency baseCcy = CurrencyFactory.getCurrency( ccyPair.substring(0,ccyPair.indexOf('/')));
		final Currency varCcy = CurrencyFactory.getCurrency( ccyPair.substring(ccyPair.indexOf('/') + 1 ));
	
		// Principal amounts are rounded by the base currency, which is also set as the principal
		// instrument; settlement amounts by the variable currency, set as the settlement
		// instrument.
		vob0.setPrincipalPayable(baseCcy.round(totalPrinPayable));
		vob0.setPrincipalReceivable(baseCcy.round(totalPrinReceivable));
		
		vob0.setSettlementPayable(varCcy.round(totalSetlPayable));
		vob0.setSettlementReceivable(varCcy.round(totalSetlReceivable));
		vob0.setSettlementMarketPayable(varCcy.round(totalSetlMarketPayable));
		vob0.setSettlementMarketReceivable(varCcy.round(totalSetlMarketReceivable));
		
		vob0.setPrincipalInstrument(baseCcy);
		vob0.setSettlementInstrument(varCcy);
		
		
		vobs.add(vob0);
		
	}


	/**
	 * Extracts the valye of the vob columns based on the sub requirements
	 * @param vob
	 * @param subscriptionInfo
	 * @param rs
	 */
	private void extractVobFromSub(final FXNetPositionVOB vob, final PositionSubscriptionInfo subscriptionInfo, final ResultSet rs)
	{
		// When the subscription groups, only its grouped columns are selected besides the sums, so
		// only those fields are filled; otherwise the fixed id columns of the raw select are read.
		final List<String> cols = subscriptionInfo.groupByColums();
		if( cols != null )
		{
			try
			{
				for(String col: cols)
				{
					// Dates and the pair have dedicated setters; any other group column is read as
					// an object id and resolved through the reference data cache.
					if( col.equals( PositionSubscriptionHelperC.getTradeDateColName()))
						vob.setTradeDate( DateTimeFactory.newDate( rs.getDate("TRADEDATE")));
					else if(col.equals(PositionSubscriptionHelperC.getSettlementDateColName()))
						vob.setSettlementDate( DateTimeFactory.newDate( rs.getDate("SETTLEMENTDATE")));
					else if(col.equals(PositionSubscriptionHelperC.getCurrencyPairColName()))
						vob.setCurrencyPair(rs.getString("CP"));
					else
					{
						// Setter name and parameter type both come from the helper for that
						// column; the argument is the cached entity whose id is in the column,
						// e.g. a value of 42 passes the entity with object id 42.
						final Method meth = vob.getClass().getMethod( PositionSubscriptionHelperC.getMethodName(col), PositionSubscriptionHelperC.getEntityName(col));
						meth.invoke(vob, new Object[]{ ReferenceDataCacheC.getInstance().getEntityByObjectId(rs.getLong(col), PositionSubscriptionHelperC.getEntityName(col))});
					}
				}
			}
			catch(NoSuchMethodException nsme)
			{
				// Failures are only logged: the loop stops at that column, later columns stay
				// unset, and the row is still added with its amounts.
				log.error("exception happened returning FXNetVob", nsme);
			}
			catch(IllegalAccessException iae)
			{
				log.error("exception happened returning FXNetVob", iae);
			}
			catch(InvocationTargetException ite)
			{
				log.error("exception happened returning FXNetVob", ite);
			}
			catch(SQLException sqle)
			{
				log.error("exception happened returning FXNetVob", sqle);
			}
		}
		else
		{	
			try
			{
				// Each id column of the raw select is resolved to its entity by object id in the
				// reference data cache.
				vob.setTradeDate( DateTimeFactory.newDate( rs.getDate("TRADEDATE")));	
				vob.setSettlementDate( DateTimeFactory.newDate( rs.getDate("SETTLEMENTDATE")));	
				vob.setUser( (User)ReferenceDataCacheC.getInstance().getEntityByObjectId( rs.getLong("USERID"), UserC.class));
				vob.setTradingPartyUser( (User)ReferenceDataCacheC.getInstance().getEntityByObjectId( rs.getLong("TPUSERID"), UserC.class));
				vob.setTradingParty( (Counterparty)ReferenceDataCacheC.getInstance().getEntityByObjectId( rs.getLong("TPID"), CounterpartyC.class));
				vob.setLegalEntity( (Counterparty)ReferenceDataCacheC.getInstance().getEntityByObjectId(rs.getLong("LEID"), CounterpartyC.class));
				vob.setOrganization( (Organization)ReferenceDataCacheC.getInstance().getEntityByObjectId(rs.getLong("ORGID"), OrganizationC.class));
				vob.setTradingPartyOrganization( (Organization)ReferenceDataCacheC.getInstance().getEntityByObjectId(rs.getLong("TPORGID"), OrganizationC.class));
			}
			catch(SQLException sqle)
			{
				// A read failure is logged and leaves the remaining fields of this object unset;
				// the row is still returned.
				log.error("exception happened returning FXNetVob", sqle);
			}
		}
	}


	/**
	 * @param subscriptionInfo
	 * @return PositionQueryCriteria
	 * @throws PositionSubscriptionException
	 */
	private   PositionQueryCriteriaC extractQueryCriteria(final PositionSubscriptionInfo subscriptionInfo) throws PositionSubscriptionException
	{	
		PositionQueryCriteriaC queryCriteria = null;
		
		// The static map is shared by all callers, so lookup and insert run under one lock and two
		// threads cannot both build and store criteria for the same key.
		synchronized( subscriptionQueryMap )
		{	
			// Keyed by the subscription's equals and hashCode; once stored, later calls return the
			// same criteria without re-reading the subscription's fields.
			queryCriteria = subscriptionQueryMap.get(subscriptionInfo);
			if( queryCriteria == null )
			{
				queryCriteria = new PositionQueryCriteriaC();
				final PositionSubscriptionPrimaryKeyC primaryKey = subscriptionInfo.getPrimaryKey();
				final PositionSubscriptionSecondaryKeyC secondaryKey = subscriptionInfo.getSecondaryKey();
				
		
				// Ids of zero or less and null dates count as unset in both the SQL builder and
				// the binder.
				queryCriteria.setFromOrgID( primaryKey.getFromOrgID() );
				queryCriteria.setToOrgID( primaryKey.getToOrgID() );
		
				queryCriteria.setLeID(secondaryKey.getLeID());
				queryCriteria.setUserID(secondaryKey.getUserID());
				queryCriteria.setTpID(secondaryKey.getTpID());
				queryCriteria.setTpUserID(secondaryKey.getTpUserID());
		
				queryCriteria.setFromSettlementDate( subscriptionInfo.getFromSettlementDate());
				queryCriteria.setToSettlementDate( subscriptionInfo.getToSettlementDate());
		
				queryCriteria.setFromTradeDate( subscriptionInfo.getFromTradeDate());
				queryCriteria.setToTradeDate( subscriptionInfo.getToTradeDate());
		
				queryCriteria.setCptyOrgsType(subscriptionInfo.getCptyOrgsType());
		
				queryCriteria.setFromRangeSettlementDate( subscriptionInfo.getFromRangeSettlementDate());
				queryCriteria.setFromRangeTradeDate( subscriptionInfo.getFromRangeTradeDate());
				queryCriteria.setCp( subscriptionInfo.getCurrencyPair() );
				
				subscriptionQueryMap.put(subscriptionInfo, queryCriteria);
			}
		}

		return queryCriteria;

	}

	/**
	 * @param posInfo
	 * @param queryBuilder
	 * @param queryCriteria
	 * @param cp
	 * @param valueDate
	 * @return Result Set
	 * @throws SQLException
	 */ 
	private ResultSet getQueryResultSet( final PositionSubscriptionInfo posInfo, final StringBuilder queryBuilder, final PositionQueryCriteriaC queryCriteria, final String cp, final IdcDate valueDate) throws SQLException
	{
		// Not closed here; getDetailedValues closes it through the result set's statement.
		final Connection conn = DBConnConfigurationServiceC.getConnection();

		final PreparedStatement queryStatement = conn.prepareStatement( queryBuilder.toString() );

		// JDBC parameter indexes start at 1; each bind pre-increments, so the first value goes to
		// index 1. Each test below mirrors one clause of getDetailPositions, in the same order.
		int indexPosition = 0;
		if( queryCriteria.getUserID() > 0 )
		{
			// One user id, two binds: it fills both SDUSERID = ? and USERID = ?.
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getUserID());	
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getUserID());	
		}

		if( queryCriteria.getFromOrgID() > 0 )
		{
			// Fills both ORGID = ? and SDUSERORGID = ?.
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getFromOrgID());
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getFromOrgID());
		}

		// Each of these fills one placeholder that exists only when the id is positive; otherwise
		// the SQL compares the column with itself and nothing is bound.
		if( queryCriteria.getLeID() > 0 )
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getLeID());

		if( queryCriteria.getToOrgID() > 0 )
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getToOrgID());

		if( queryCriteria.getTpID() > 0 )
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getTpID());

		if( queryCriteria.getTpUserID() > 0 )
			queryStatement.setLong((indexPosition = indexPosition + 1), queryCriteria.getTpUserID());

		if(valueDate != null) //loading for a given currency pair and value date range
		{
			// Both ends of SETTLEMENTDATE BETWEEN get the value date, narrowing it to that one
			// day; the criteria's own settlement range is then not bound.
			queryStatement.setDate((indexPosition = indexPosition + 1), valueDate.asSqlDate() );
			queryStatement.setDate((indexPosition = indexPosition + 1), valueDate.asSqlDate() );
		}
		else
		{
			// Each end gets a placeholder only when set; an unset end stays SETTLEMENTDATE in the
			// SQL.
			if(queryCriteria.getFromSettlementDate() != null )
				queryStatement.setDate((indexPosition = indexPosition + 1), queryCriteria.getFromSettlementDate().asSqlDate() );
			if(queryCriteria.getToSettlementDate() != null )
				queryStatement.setDate((indexPosition = indexPosition + 1), queryCriteria.getToSettlementDate().asSqlDate() );
		}

		if(queryCriteria.getFromTradeDate() != null )
			queryStatement.setDate((indexPosition = indexPosition + 1), queryCriteria.getFromTradeDate().asSqlDate() );
		if(queryCriteria.getToTradeDate() != null )
			queryStatement.setDate((indexPosition = indexPosition + 1), queryCriteria.getToTradeDate().asSqlDate() );

		if(queryCriteria.getCp() != null )
			queryStatement.setString((indexPosition = indexPosition + 1), removeAsteriks(queryCriteria.getCp()) );
		else if(cp != null )
			queryStatement.setString((indexPosition = indexPosition + 1), cp );

		if(queryCriteria.getFromRangeSettlementDate() != null )
			queryStatement.setDate((indexPosition = indexPosition + 1), queryCriteria.getFromRangeSettlementDate().asSqlDate() );

		if(queryCriteria.getFromRangeTradeDate() != null )
			queryStatement.setDate((indexPosition = indexPosition + 1), queryCriteria.getFromRangeTradeDate().asSqlDate() );

		// Same condition as step 13 of getDetailPositions: today's trade date fills its two
		// placeholders unless settledOpenPositions is nonzero and not 1 with a null cp, where that
		// step adds no clause.
		if(posInfo.getSettledOpenPositions() == 0 || cp != null || posInfo.getSettledOpenPositions() == 1)
		{
			queryStatement.setDate((indexPosition = indexPosition + 1), EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().asSqlDate());
			queryStatement.setDate((indexPosition = indexPosition + 1), EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().asSqlDate());
		}

		final ResultSet rs = queryStatement.executeQuery();
		// What toString prints depends on the JDBC driver; it may not show bound values.
		if(log.isDebugEnabled())
			log.debug( queryStatement.toString() );

		return rs;
	}


	/**
	 * Replaces each '*' with the SQL wildcard '%'
	 * @param in
	 * @return String
	 */
	private String removeAsteriks(String in)
	{
		// 7 is only an initial capacity; the builder grows for longer input.
		final StringBuilder sb = new StringBuilder(7);
		for(char c :in.toCharArray())
		{
			// Every other character, '/' included, is copied unchanged.
			if(c != '*')
				sb.append(c);
			else
				sb.append('%');
		}
		return sb.toString();
	}

	/**
	 * @param subscription
	 * @return String
	 */
	private String extractGroupByClause(final PositionSubscriptionInfo subscription)
	{
		final List<String> groupColumns = subscription.groupByColums();
		final StringBuilder groupByBuilder = new StringBuilder(256);
		// A null or empty list yields an empty string, so no GROUP BY is appended.
		if(groupColumns != null && groupColumns.size() > 0)
		{
			groupByBuilder.append("  GROUP BY  ");
			for( String col: groupColumns)
			{
				groupByBuilder.append(col);
				groupByBuilder.append("   ,");
			}
		}
		String out = groupByBuilder.toString();
		// Each column is followed by '   ,', so stripping one trailing comma turns [CP, TRADEDATE]
		// into '  GROUP BY  CP   ,TRADEDATE   '.
		if(out.endsWith(","))
			out=out.substring(0,out.length()-1);
		return out;
	}

	/**
	 * @param subscription
	 * @return StringBuilder
	 */
	private StringBuilder extractQueryClause(final PositionSubscriptionInfo subscription)
	{
		final List<String> groupColumns = subscription.groupByColums();
		final StringBuilder groupByBuilder = new StringBuilder(256);

			// Sums are aliased to the total* labels that extractVobValues reads.
			groupByBuilder.append("SELECT ")
				.append(" SUM(PRINCIPALPAYABLE) totalPrinPayable,")
				.append(" SUM(PRINCIPALRECEIVABLE) totalPrinReceivable,")
				.append(" SUM(SETTLEMENTPAYABLE) totalSetlPayable,")
				.append(" SUM(SETTLEMENTRECEIVABLE) totalSetlReceivable, ")
				.append(" SUM(SETTLEMENTMarketPAYABLE) totalSetlMarketPayable,")
				.append(" SUM(SETTLEMENTMarketRECEIVABLE) totalSetlMarketReceivable ");		
			
			// The same column names are used by extractGroupByClause, so every non-summed selected
			// column is also grouped, as SQL requires.
			if (groupColumns != null && groupColumns.size() > 0)
				for( String col: groupColumns)
					groupByBuilder.append( ',').append( col);
			return groupByBuilder;
	}

	/**
	 * 
	 * @return StringBuilder
	 */
	private StringBuilder getDefaultSelectClause()
	{
		final StringBuilder defaultSelectBuilder = new StringBuilder(128);
		// Rows are returned as stored but under the same total* labels as the summed form, plus
		// the id columns extractVobFromSub reads when there are no group columns.
		return defaultSelectBuilder.append("SELECT SETTLEMENTDATE settlementDate, tradedate, SETTLEMENTMarketPAYABLE totalSetlMarketPayable,SETTLEMENTMarketRECEIVABLE totalSetlMarketReceivable, cp cp,")
		.append(" PRINCIPALPAYABLE totalPrinPayable,")
		.append(" PRINCIPALRECEIVABLE totalPrinReceivable,")
		.append(" SETTLEMENTPAYABLE totalSetlPayable,")
		.append(" SETTLEMENTRECEIVABLE totalSetlReceivable, ")
		.append(" TPID TPID,")
		.append(" TPORGID TPORGID,")
		.append(" TPUSERID TPUSERID,")
		.append(" SETTLEMENTINSTRID SETTLEMENTINSTRID,")
		.append(" PRINCIPALINSTRID PRINCIPALINSTRID,")
		.append(" LEID LEID,")
		.append(" ORGID ORGID,")
		.append(" USERID USERID");

	}

	/**
	 * gets the detailed series of positions
	 * @param info
	 * @param queryCriteria
	 * @param cp
	 * @param valueDate
	 * @return Detail Statement
	 */
	private StringBuilder getDetailPositions(final PositionSubscriptionInfo info,  final  PositionQueryCriteriaC queryCriteria, final String cp, final IdcDate valueDate)
	{
		StringBuilder selectClause = null;
		
		//first get the default select part
		if(info.groupByColums() != null && info.groupByColums().size() > 0)
			selectClause =  extractQueryClause(info);	
		else
			selectClause = getDefaultSelectClause();
		
		final StringBuilder queryBuilderForAllValues = new StringBuilder(1024);
		// Each optional criterion becomes either '?' or a comparison of the column with itself, so
		// the clauses stay fixed and only which placeholders appear varies; a self-comparison such
		// as LEID = LEID matches rows where the column is not NULL.
		queryBuilderForAllValues.append(selectClause)//query cols
		.append(" FROM IDCNETPOSITION WHERE ");
		
		//1. sd user
		if( queryCriteria.getUserID() > 0)
			queryBuilderForAllValues.append(" ( SDUSERID = ? OR USERID = ?  ) AND  ");		
		
		//2. from org
		if(queryCriteria.getFromOrgID() > 0)
		 queryBuilderForAllValues.append(" ( ORGID =  ? OR SDUSERORGID = ? ) ");		
		 
		// The user fragment ends with its own AND, so this AND is added only after the org
		// fragment.
		queryBuilderForAllValues 
		//3. LE
			.append( (queryCriteria.getFromOrgID() > 0)? " AND " : "")
			.append( " LEID =  ").append( (queryCriteria.getLeID()> 0)? "?" : "LEID").append(" AND ")
			
		//4. TP Org 
		 	.append( " TPORGID = " )
		 	.append( (queryCriteria.getToOrgID() > 0)? "?" : "TPORGID").append(" AND ")
		  
		//5. TP
		  	.append( " TPID = " )
		  	.append( (queryCriteria.getTpID() > 0)? "?" : "TPID").append(" AND ")
		  
		//6. TP USER
		  	.append( " TPUSERID =  " )
		  	.append( (queryCriteria.getTpUserID() > 0 )? "?" : "TPUSERID").append(" AND ")
		  
		//7. SETTLEMNET DATE
		  	.append( " SETTLEMENTDATE BETWEEN ")
		  	.append( (queryCriteria.getFromSettlementDate() == null && valueDate == null )? "SETTLEMENTDATE" : "?" ).append( " AND ")
		  	.append( (queryCriteria.getToSettlementDate() == null  && valueDate == null ) ? "SETTLEMENTDATE" : "?").append( " AND ")
		  
		//8. TRADEDATE
		  	.append( " TRADEDATE BETWEEN ")
		  	.append( (queryCriteria.getFromTradeDate() != null)? "?" : "TRADEDATE").append( " AND ")
		  	.append( (queryCriteria.getToTradeDate() != null)? "?" : "TRADEDATE").append( " AND ")

		//9. CP
		  	.append( " CP like ")
		  	.append( (queryCriteria.getCp() != null ||  cp!=null ) ? "?" : "CP")
		  ;
		  
	
		//10. range
		final Date today = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().asSqlDate();
		// Set when a from settlement date, range or plain, equals the current trade date; it
		// widens the open-position clause to include positions settling today.
		boolean todayFromValueRange = false;
		if( queryCriteria.getFromRangeSettlementDate() != null) //I only need from dates
		{
			if(queryCriteria.getFromRangeSettlementDate().asSqlDate().compareTo(today) == 0)
				todayFromValueRange = true;
			// Only the lower bound applies; its one placeholder is bound after the pair.
			queryBuilderForAllValues.append(" AND SETTLEMENTDATE >= ?");
		}
			
		//11. from settlement date
		if( queryCriteria.getFromSettlementDate() != null)
		{
			// No SQL is added here: the plain from settlement date is already in the BETWEEN
			// above, and only the today check is needed.
			if(queryCriteria.getFromSettlementDate().asSqlDate().compareTo( today ) == 0 )
				todayFromValueRange = true;
		}
		//12. from trade date
		if(queryCriteria.getFromRangeTradeDate() != null) //I only need from dates
			queryBuilderForAllValues.append(" AND TRADEDATE >= ?");
		
		//13. determine the appropriate date range if the user request only open or closed positions
		if(info.getSettledOpenPositions() != 0 && cp==null)
		{
			// 1 selects settled positions: settled before or on today and not traded today. Other
			// nonzero values with a null cp add no date clause and bind nothing.
			if(info.getSettledOpenPositions() == 1)
			{
				// settleTodayOpen counts a position settling today as still open, so < leaves it
				// out of the settled set. When the flag is 0 or a pair is given, the open clause
				// applies instead: settled after today, or on or after it when settleTodayOpen or
				// todayFromValueRange holds, or traded today.
				if(info.isSettleTodayOpen())
					queryBuilderForAllValues.append(" AND ( SETTLEMENTDATE < ?  and TRADEDATE != ?  ) ");
				else
					queryBuilderForAllValues.append(" AND ( SETTLEMENTDATE <= ?  and TRADEDATE != ? ) ");
			}
		}
		else if(info.isSettleTodayOpen() || todayFromValueRange)
			queryBuilderForAllValues.append(" AND ( SETTLEMENTDATE >= ? OR TRADEDATE = ? ) ");
		else
			queryBuilderForAllValues.append(" AND ( SETTLEMENTDATE > ? OR TRADEDATE = ? ) ");

		//14. cpty Orgs type (the OR condition)
		if(queryCriteria.getCptyOrgsType() != null && queryCriteria.getCptyOrgsType().size() > 0)
		{
			// Each listed counterparty type adds a flag test ending in OR, wrapped in parentheses
			// so the ORs stay apart from the ANDs before them.
			queryBuilderForAllValues.append(" and ( ");
			for(final int i : queryCriteria.getCptyOrgsType())
			{
				switch(i)
				{
					// Codes 0 to 4 map to the provider, broker, taker, customer and prime broker
					// flags.
					case 0:
						queryBuilderForAllValues.append("  ISPROVIDER = true  OR");
					break;
					case 1:
						queryBuilderForAllValues.append("  ISBROKER = true OR");
					break;
					case 2:
						queryBuilderForAllValues.append("  ISTAKER = true  OR");
					break;
					case 3:
						queryBuilderForAllValues.append("  ISCUSTOMER = true  OR");
					break;
					case 4:
						queryBuilderForAllValues.append("  ISPRIMEBROKER = true  OR");
					break;
					default:
				}
			}
			// Drops the last three characters, the trailing ' OR'. Example: codes [0, 2] leave
			// ISPROVIDER = true OR ISTAKER = true inside the parentheses.
			queryBuilderForAllValues.delete(queryBuilderForAllValues.length() - 3, queryBuilderForAllValues.length());
			queryBuilderForAllValues.append(" ) ");
		}
		//16. finally the group by clause
		queryBuilderForAllValues.append(extractGroupByClause(info));
		// GROUP BY comes last; getQueryResultSet binds values in the order the placeholders were
		// appended above.
		return queryBuilderForAllValues;
	}

	/**
	 * Singleton
	 */
	private  PositionDBQueryServiceProviderC()
	{}
}
