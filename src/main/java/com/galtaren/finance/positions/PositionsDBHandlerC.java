/*
 * Keeps FX net positions in step with counterparty trades. Queries read stored NetPositionC rows
 * and CptyTradeC rows that have not yet been netted. Each trade leg's amounts are added to or
 * subtracted from positions registered in a caller's UnitOfWork, and the positions are cached in
 * the static allPositions map under an organization-pair key. Batch jobs cover three tasks:
 * end-of-day clearing and reloading of the in-memory DB, a weekly merge that folds older positions
 * into base-dated rows, and a sweep that nets confirmed trades still flagged netPositionCreated
 * false. The class also rebuilds trades from message maps and sets up the JMS positions listener.
 * Static flags report which job is running.
 */
package com.galtaren.finance.positions;

import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dateGeneration.SettlementDateRuleC;
import com.galtaren.finance.dealing.DealingPriceC;
import com.galtaren.finance.dealing.DealingPriceElementC;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.positions.db.DBDataServiceProviderC;
import com.galtaren.finance.positions.fx.FXNetPosition;
import com.galtaren.finance.positions.fx.FXNetPositionC;
import com.galtaren.finance.positions.handlers.ReceivePositionsNotificationsC;
import com.galtaren.finance.positions.handlers.SendRemoteNotificationsHandlerC;
import com.galtaren.finance.positions.service.PositionServiceProviderC;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.finance.positions.service.PositionSubscriptionInfoC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.TradeLegC;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.finance.trade.TradeUtilsC;
import com.galtaren.finance.trade.TradeWorkflowObjectC;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationRelationshipClassificationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.ChangeSetC;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowStateC;
import com.galtaren.workflow.WorkflowStateMapC;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.jms.MessageListener;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class is a helper class to retrieve  positions and cpty trades from the DB.
 */
public class PositionsDBHandlerC
{
	protected static  Log log=LogFactory.getLog(PositionsDBHandlerC.class);
	/**
	 * Stays null until getDealingTransactionReadOnlyClasses fills it on first use; after that
	 * every unit of work in this class shares the same vector.
	 */
	public static Vector<Class> roClasses=null;
	
	/**
	 * Two-level position cache. The outer key comes from getPositionCacheKey: owning org short
	 * name ~ trading-party org short name, plus ~sales dealer id ~ dealer org id when a sales
	 * dealer is set. The inner key comes from getKey. getPositionFromCache fills it lazily,
	 * executeEOD clears it, and refreshPositionsInCaches swaps entries for reread copies.
	 */
	public static Map<String,Map<String,NetPosition>> allPositions = new HashMap<String,Map<String,NetPosition>>(8);
	
	
	/** 
	 * Returns the open positions for a user 
	 * 
	 * @param subscription
	 * @return
	 * @throws Exception
	 */	
	public static Collection<PositionSubscriptionResult> getPositions( PositionSubscriptionInfo subscription) throws Exception
	{
		// Combines stored positions with trades not yet netted. updateNetPositionsFromCptyTrades
		// insists that getKey equals the key a NetPosition sets for itself. Because of that, a
		// trade whose position row already exists adds into that row's entry instead of creating a
		// second one.
		long t0= System.currentTimeMillis();		
		List<FXNetPositionC> netPositionsAccountedFor= PositionsDBHandlerC.getPositionsFromNetPosition(subscription);
		Map<String,PositionSubscriptionResult> out=new HashMap<String,PositionSubscriptionResult>(8);
				
		for(FXNetPositionC pos:netPositionsAccountedFor)
		{
			// Stored rows start with an empty transaction-id list. Ids are collected only for
			// trades folded in by getPositionsFromCptyTrades.
			out.put(pos.getKey(), new PositionSubscriptionResult(new FXNetPositionVOBC(pos), new ArrayList<String>(1)));
		}
		// Passing false restricts the trade query to netPositionCreated false, so amounts already
		// held in stored rows are not counted a second time.
		PositionsDBHandlerC.getPositionsFromCptyTrades(subscription,out,false);

		log.info("PDH.getPositions Positions asked for psi = "
				+subscription+", returned collection size is "+out.size()+
				",timeTaken="+(System.currentTimeMillis()-t0));		
		// The values come from a HashMap, so callers get no particular order.
		return out.values();
	}


	public static void updateAnyOpenPositions()
	{		
		// Selects the trades that still need a position. The counterparty-trade row must be active
		// with status 'A'. Its trade must be in the confirmed, verified or manual state, and it
		// must not yet be netted.
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression activeExp = eb.get("status").equal('A');
		Expression confirmedTrdExp=eb.get("trade").get("state").get("objectID").in(new Object[]{
				Long.valueOf(TradeStateFacadeC.CONFIRMED_STATE.getObjectID()),
				Long.valueOf(TradeStateFacadeC.VERIFIED_STATE.getObjectID()),
				Long.valueOf(TradeStateFacadeC.MANUAL_STATE.getObjectID())});
		
		// Both owning sides are included, because each side of a trade feeds its own
		// organization's position.
		Expression cptyTradeOwningRef=eb.get("owningCptyRef").equal('A').or(eb.get("owningCptyRef").equal('B'));
		// updateNetPositionsFromCptyTrades sets netPositionCreated to true on the trades it
		// processes. Once their units of work commit, those trades drop out of later sweeps.
		Expression finalExpr=activeExp.and(confirmedTrdExp).and(cptyTradeOwningRef).and(eb.get("netPositionCreated").equal(false));
			
		// Errors are logged inside the cursor loop, so this method returns normally even when a
		// batch fails.
		handleCptyTradesUsingCursor(finalExpr);
	}


	/**
	 * @param owningOrg
	 * @throws Exception
	 */
	public static Collection<PositionSubscriptionResult> getAllPositions(Organization owningOrg) throws Exception {

		// Only the owning organization is set. addSelectionCriteriaNetPosition and
		// getPositionsFromCptyTrades add no filter for the null fields, so every counterparty,
		// user, date and currency pair is returned.
		PositionSubscriptionInfoC psi=new PositionSubscriptionInfoC(null,owningOrg,null,null,null,null,null,null,null,null,null,null);
		// Neither query filters on settlement state unless this value is 0 (open) or 1 (settled).
		// With 2, open and settled positions are returned together.
		psi.setSettledOpenPositions(2);
		return	getPositions(psi);				
	}


	private static NetPosition getPositionFromCache(String key,IdcDate valueDate, CptyTrade cptyTrade,IdcDate tradeDate) throws Exception{
		
		// Decides which per-pair inner map the key is looked up in. A trade with a sales dealer
		// gets a separate map from one without.
		String posCacheKey=getPositionCacheKey(cptyTrade);
		
		// Null is returned when the legal entity, trading party or trade is missing. Callers
		// handle this the same way as finding no position.
		if( posCacheKey==null) return null; 		

		Map<String,NetPosition> posForOrg=allPositions.get(posCacheKey);
		
		// The first time a pair is seen, all of its active positions are loaded in one query, so
		// later trades for that pair are found without going to the database.
		if(posForOrg==null)
		{
			posForOrg=new HashMap<String,NetPosition>(128);
			
			Session querySess=PersistenceFactory.newSession();
			ExpressionBuilder eb1 = new ExpressionBuilder();
			ReadAllQuery query1=new ReadAllQuery(eb1);
			Expression openPosExp = eb1.get("status").equal('A');
			// The query filters on the organization pair alone. The sales-dealer part of the cache
			// key has no effect on which rows are loaded into the map.
			Expression orgExp1 = eb1.get("organization").equal(cptyTrade.getLegalEntity().getOrganization())
					.and(eb1.get("tradingPartyOrganization").equal(cptyTrade.getTradingParty().getLegalEntityOrganization()));
			query1.setSelectionCriteria(openPosExp.and(orgExp1));
			query1.setReferenceClass(NetPositionC.class);
			List<FXNetPositionC> openPositionsList=(List)querySess.executeQuery(query1);
			for(FXNetPositionC pos:openPositionsList)
			{
				if(log.isDebugEnabled()){
					log.debug("Open position pos: "+pos);
				}
				// Rows are stored under their own key. Trade lookups use getKey, and the two
				// formats must match for a hit.
				posForOrg.put(pos.getKey(), pos);
			}
			
			// The map is registered only after it is filled. If the query throws, nothing is
			// cached and the next call tries the load again.
			allPositions.put(posCacheKey, posForOrg);
		}

		NetPosition output= posForOrg.get(key);

		// A miss can happen when a row was written after this pair's map was loaded. The
		// exact-match query below catches such rows.
		if(output==null)
		{
			// Queries for the single row matching this trade's parties, users, currency pair,
			// value date and trade date. If there are several, the first is returned.
			output=getPositionsFromNetPosition(valueDate,cptyTrade,tradeDate);
			if(output!=null){
				if(log.isDebugEnabled()){
					log.debug("SD User in output  : "+output.getSDUser()) ;
					log.debug("SD User Org in output  : "+(output.getSDUser()!=null?output.getSDUser().getOrganization().getShortName():null));
				}
				log.warn("PDH.getOpenPositionFromCache.INFO retrieved using cptyTrade  " +cptyTrade+
						", key is "+key+",  output is "+output +
						", getOpenPositionCacheKey is  "+posCacheKey);			
				// Puts the row found into the same inner map checked above, so the next lookup for
				// this key is answered from memory.
				allPositions.get(posCacheKey).put(key, output);
			}		
		}
	
		return output;
	}
	
	/**
	 * Set to true only while executeEOD runs, and reset in its finally block. Other code reads it
	 * through isEndOfDayGoingOn.
	 */
	static boolean endOfDayGoingOn=false;

	/**
	 * Is end of day going on
	 * 
	 * @return
	 */
	public static boolean isEndOfDayGoingOn()
	{
		return endOfDayGoingOn;
	}
	
	
	/**
	 * This method does eod
	 * @throws Exception 
	 * 
	 */
	public static synchronized void executeEOD() throws Exception {

		// The flag is raised before the cache is cleared, so readers see end of day as in progress
		// for the whole reset.
		endOfDayGoingOn=true;
		try
		{
			// Drops every cached pair. The next getPositionFromCache for a pair reloads that
			// pair's active rows from the database.
			allPositions.clear();

			// The in-memory DB is reset only when all three configuration switches are on.
			// Otherwise only the cache above is cleared.
			if(config.isPosServiceEnabled() && 
					config.isPositionServiceJarFilesDeployed() && 
					config.isEndOfDayInMemoryDBTruncateEnabled())
			{
				// Clearing must come before reloading, because the reload fills the store that
				// this call empties.
				PositionServiceProviderC.getInstance().clearMemoryDB();
				PositionsDBHandlerC.preLoadPositionsInMemoryDB();
			}
		}
		catch(Exception e)
		{
			// Failures are logged and swallowed, so the caller cannot tell from this method
			// whether the reset succeeded.
			log.error("PDH.executeEOD.ERROR : Exception while doing the end of day process.", e);
		}

		finally
		{
			// Resets the flag on every path, including after an exception.
			endOfDayGoingOn=false;
		}
	}

	/**
	 * Set when the class loads. The end-of-day, preload, listener, notification and
	 * organization-list code all read their switches from this bean.
	 */
	private static PositionServiceConfigurationMBean config=  PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
	
	/**
	 * This method loads posiitons in memory DB upon gateway startup.
	 */
	public static void preLoadPositionsInMemoryDB()
	{
		// Does nothing when the position service is switched off.
		if(config.isPosServiceEnabled())
		{
			// The list holds the organizations enabled by properties plus those of this virtual
			// server, given as reference-data indexes.
			for(Integer orgIndex:getOrgsEnabledForPositionService())
			{
				// An index that resolves to no organization reaches loadPositionInMemoryDB as
				// null, which logs it and returns.
				loadPositionInMemoryDB(ReferenceDataCacheC.getInstance().getOrganization(orgIndex));
			}
		}
	}


	/**
	 * @param org
	 */
	public static void loadPositionInMemoryDB(Organization org) {
		// A null org is logged and skipped, so one bad index does not stop the preload loop.
		if(org==null)
		{
			log.error("PDH.preLoadPositionsInMemoryDB.INFO:: Incoming org is null "+org);
			return;
		}		
		long t0=System.currentTimeMillis();
		// Subscription for the whole organization with PnL disabled. A settled/open value of 2
		// means no settlement-date filter.
		PositionSubscriptionInfo psi=new PositionSubscriptionInfoC();
		psi.setOrganization(org);
		psi.setPNLEnabled(false);
		psi.setSettledOpenPositions(2);
		try
		{
			DBDataServiceProviderC.getDbServiceInstance().initializeDataLoad( psi);
		}
		catch(Exception ex)
		{
			// The failure is logged without the exception, and the method returns, so the caller
			// moves on to the next organization.
			log.error("PDH.preLoadPositionsInMemoryDB.INFO:: Positions loading failed for org "+org);
			return;
		}
		log.info(new StringBuilder(200).
				append("PDH.preLoadPositionsInMemoryDB.INFO:: Positions loaded for org=").
				append(org).
				append(" took ms=").						
				append(System.currentTimeMillis()-t0).
				toString());
	}
	
	/**
	 * Synchronized on the class, like the other end-of-day methods, so a weekly run and executeEOD
	 * cannot overlap.
	 */
	public static synchronized void executeLocalWeeklyEOD() {

		// The flag being false merges only the prior positions
		executeLocalWeeklyEOD(false);
	}
	
	
	/**
	 * Returns nothing. It runs one SQL sum over the six amount columns for rows traded before the
	 * current trade date and logs the result, so the logs show these totals at each stage of the
	 * weekly merge. Any exception is logged and swallowed.
	 */
	public static void getTotalPositionsCount() throws Exception
	{
		try
		{
			UnitOfWork uow=PersistenceFactory.newSession().acquireUnitOfWork();
			// The current trade date is formatted with getFormattedDate(2) and embedded in the SQL
			// as a literal string.
			String sql="select sum(principalreceivable),sum( principalpayable), " +
					"sum( settlementreceivable),sum(settlementpayable)," +
					"sum( settlementmarketreceivable),sum(settlementmarketpayable) " +
					" from idcnetposition where tradedate < '"+ EndOfDayServiceFactory.getEndOfDayService().
					getCurrentTradeDate().getFormattedDate(2) +"' ";
			Vector output=uow.executeSQL(sql);
			log.info(" PositionsDBHandlerC.getTotalPositionsCount.INFO. Query is "+sql+". Output is "+output);
			uow.release();
		}
		catch(Exception exx)
		{
			log.error("PDH.getTotalPositionsCount :: Exception ",exx);
		}
	}

	/**
	 * This method executes weekly eod.
	 */
	public static synchronized void executeLocalWeeklyEOD(boolean migration) {

		// Collapses old positions: all active rows with both dates before the cutoff that share a
		// merged key become one row dated at NetPositionC's base date. Later rows in the group add
		// their amounts into the first row and are deleted. Work is committed in batches of about
		// 500 rows. With migration set to true, rows missing a date are merged too, and the remote
		// notification at the end is skipped.
		long now= System.currentTimeMillis();
		int totalMergedPositions=0;
		int positionsTraversed=0;


		try
		{
			// Logs the totals before any change, for comparison with the totals logged after each
			// step.
			getTotalPositionsCount();
			// Raised inside the try and cleared in the finally, so isMergingGoingOn reports false
			// again even after a failure.
			mergingGoingOn=true;
			log.warn(" PositionsDBHandlerC.executeLocalWeeklyEOD.INFO Started");

			// Nets outstanding trades first, so their amounts are already in rows when the merge
			// reads them.
			updateAnyOpenPositions();
			log.warn("PDH.executeLocalWeeklyEOD.INFO Updated open positions");
			getTotalPositionsCount();
			
			// Only positions dated before the prior trade date are merged, so that
			// positions which can still change are not picked up.
			IdcDate currentTradeDate= EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
			// Example: with a current trade date of the 10th and getPositionsMergedPriorDate
			// returning 1, the cutoff is the 9th. Only rows traded and settling strictly before
			// the 9th are merged.
			IdcDate priorTradeDate = 
				currentTradeDate.subtractDays(PositionsDBHandlerC.getPositionsMergedPriorDate());
			// The settlement-date cutoff is computed the same way, so both dates are compared with
			// the same day.
			IdcDate priorSettledDate = 
				currentTradeDate.subtractDays(PositionsDBHandlerC.getPositionsMergedPriorDate());
			

			Session querySess=PersistenceFactory.newSession();

			ExpressionBuilder eb2 = new ExpressionBuilder();
			ReadAllQuery query2=new ReadAllQuery(eb2);
			query2.setReferenceClass(NetPositionC.class);
			query2.useCollectionClass(ArrayList.class);
			// Compares the raw IDCNETPOSITION columns directly, using strict less-than on both
			// dates, and requires status 'A'.
			Expression finalExpr=eb2.getField("IDCNETPOSITION.settlementDate").lessThan(priorSettledDate.asSqlDate()).
			and(eb2.getField("IDCNETPOSITION.tradeDate").lessThan(priorTradeDate.asSqlDate()))		
			.and(eb2.get("status").equal('A'));
			
			if(migration)
			{
				Expression migrationExpr= eb2.getField("IDCNETPOSITION.settlementDate").
				isNull().or(eb2.getField("IDCNETPOSITION.tradeDate").isNull());
				// The OR is applied to the whole expression, so rows with a null date are picked
				// up whatever their status or other date.
				finalExpr=finalExpr.or(migrationExpr);				
			}			
		
			// The batch-boundary check below peeks at the next row and compares keys without
			// dates. Sorting by key is what brings rows that share that prefix one after another.
			Vector orderBy=new Vector(8);
			orderBy.add(eb2.get("key"));
			query2.setOrderByExpressions(orderBy);
			query2.setSelectionCriteria(finalExpr);

			long now2= System.currentTimeMillis();
			// The cursor reads 100 rows at first and then 100 per page, so the full result set is
			// never held in memory at once.
			query2.useCursoredStream(100,100);
			CursoredStream cursor=(CursoredStream)querySess.executeQuery(query2);		
			log.warn("PDH.executeLocalWeeklyEOD.INFO Time taken  to execute  query 1 is "+
					(System.currentTimeMillis()-now2)+" milli secs. "+"Merged date "+priorTradeDate);

			// Lives across all batches, keyed by merged key. It holds the surviving row of each
			// group, which later rows of that group add into.
			Map<String,FXNetPositionC> tempMap= new HashMap<String,FXNetPositionC>(1024);

			UnitOfWork updateSess=PersistenceFactory.newSession().acquireUnitOfWork();
			// Reference and trade classes are marked read-only, so this unit of work neither
			// clones them nor writes them. Only the position rows change.
			updateSess.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

			int num=0;
			getTotalPositionsCount();
			FXNetPositionC pos;
			double added=0;
			double deleted=0;
			while(!cursor.atEnd())
			{
				pos =(FXNetPositionC) cursor.read();
				//some attributes may be null even though expr in query is not null.
				if(!(pos.getLegalEntity()==null||
						pos.getTradingParty()==null||
						pos.getUser()==null||
						pos.getCurrencyPair()==null||
						pos.getTradingPartyUser()==null))
				{
					positionsTraversed++;
					num++;
					

					// This lookup key must equal what registeredPos.getKey() returns after the
					// base dates and setKey below. Otherwise later rows of a group would not find
					// their survivor.
					String keyBuilder = pos.getKeyIfThisPositionIsMerged();;

					FXNetPositionC registeredPosInMap = tempMap.get(keyBuilder);
				
					
					// The row is registered before the branch, so it is tracked by this unit of
					// work whether it survives or is deleted.
					FXNetPositionC registeredPos=(FXNetPositionC)(updateSess.registerObject(pos));
					if(registeredPosInMap==null)
					{
						// The first row of a group survives. Its dates move to the base date and
						// its key is recomputed, so the stored key changes when the batch commits.
						registeredPos.setTradeDate(NetPositionC.getBaseDateForPositions());
						registeredPos.setSettlementDate(NetPositionC.getBaseDateForPositions());
						registeredPos.setKey();
						tempMap.put(registeredPos.getKey(), registeredPos);
					}
					else 
					{
						if(log.isDebugEnabled())
						{
							log.debug("registered pos in map : "+registeredPosInMap);
						}

						// Example: a survivor with principal payable 100 and a merged row with 50
						// ends at 150. The other five amounts are summed the same way.
						registeredPosInMap.setPrincipalPayable(registeredPos.getPrincipalPayable()+registeredPosInMap.getPrincipalPayable());
						registeredPosInMap.setPrincipalReceivable(registeredPos.getPrincipalReceivable()+registeredPosInMap.getPrincipalReceivable());

						registeredPosInMap.setSettlementPayable(registeredPos.getSettlementPayable()+registeredPosInMap.getSettlementPayable());
						registeredPosInMap.setSettlementReceivable(registeredPos.getSettlementReceivable()+registeredPosInMap.getSettlementReceivable());

						registeredPosInMap.setSettlementMarketPayable(registeredPos.getSettlementMarketPayable()+registeredPosInMap.getSettlementMarketPayable());
						registeredPosInMap.setSettlementMarketReceivable(registeredPos.getSettlementMarketReceivable()+registeredPosInMap.getSettlementMarketReceivable());
						// The merged row is deleted only after its amounts have been moved into
						// the survivor.
						updateSess.deleteObject(registeredPos);
						// These sums are used only for the final log. "added" adds the survivor's
						// running principal each time. Example: a survivor at 100 absorbing rows
						// of 50 and 30 adds 150, then 180.
						added+=registeredPosInMap.getPrincipalPayable()+registeredPosInMap.getPrincipalReceivable();
						deleted+=registeredPos.getPrincipalPayable()+registeredPos.getPrincipalReceivable();
						totalMergedPositions++;
					}	
					// Keeps filling the batch until 500 rows have been processed or the cursor
					// ends.
					if(num<500&&!cursor.atEnd()){
						continue;
					}
					else if(!cursor.atEnd())
					{
						// At 500 rows, the batch is extended while the next row has the same
						// dateless key, so one group's rows commit in the same batch.
						FXNetPositionC nextPos=(FXNetPositionC)cursor.peek();												
						if(nextPos!=null&&(nextPos.getKeyWithoutValueDateTradeDate().equals(pos.getKeyWithoutValueDateTradeDate())))
						{
							continue;
						}
					}
					num=0;
					// Releases the objects already read, which keeps the cursor's memory use
					// bounded across a long run.
					cursor.releasePrevious();
					try
					{
						// A failed commit is logged, and the loop continues with a fresh unit of
						// work, so later batches are still processed.
						updateSess.commit();
						getTotalPositionsCount();
					}
					catch(Exception exx)
					{
						log.error("PDH.executeLocalWeeklyEOD . Exception happened while committing " +
								" a batch "+exx,exx);
					}

					// A new unit of work is opened only when more rows remain.
					if(!cursor.atEnd()){
						updateSess=PersistenceFactory.newSession().acquireUnitOfWork();
						updateSess.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
					}
				}
				else
				{
					// Rows missing any party, user or currency pair are skipped. If such a row is
					// the last one, the pending batch is committed here, because the commit above
					// is reached only through a processed row.
					log.warn("PDH.executeLocalWeeklyEOD . Position not populated fully "+pos.getObjectID());
					if(cursor.atEnd())
						updateSess.commit();
				}
			}			
			cursor.close();
			
			getTotalPositionsCount();
			log.warn("PDH.executeLocalWeeklyEOD.INFO.. tempMap "+
					" key set size is "+tempMap.size()+", principal added = "+added+
					", principal deleted = "+deleted);
			
		}
		catch(Exception e)
		{
			log.error("PDH.executeLocalWeeklyEOD . Exception happened "+e,e);
		}
		
		finally
		{
			// Runs in the finally, so the PositionsMemoryRemoteFunctorC transaction is committed
			// after every non-migration run, including a failed one.
			if(!migration){
				try
				{
					IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
					tx.addRemoteFunctor(PositionsMemoryRemoteFunctorC.class);									
					tx.commit();
				}
				catch(Exception exx)
				{
					log.error("PDH.executeLocalWeeklyEOD . Exception happened while creating new transaction",exx);
				}
			}
			mergingGoingOn=false;
		}
		
		log.warn("PDH.executeLocalWeeklyEOD . Total Time taken in milli secs is "+
				(System.currentTimeMillis()-now)+", totalMergedPositions = "+totalMergedPositions
				+",positionsTraversed "+positionsTraversed);
	}

	/**
	 * Set to true only for the duration of executeLocalWeeklyEOD. Other code reads it through
	 * isMergingGoingOn.
	 */
	static boolean mergingGoingOn=false;
	
	/**
	 * @return true if merging is going on
	 */
	public static boolean isMergingGoingOn()
	{
		return mergingGoingOn;
	}
	
	/**
	 * @param finalExpr
	 */
	private static void handleCptyTradesUsingCursor(Expression finalExpr)
	{		
		try
		{
			long now= System.currentTimeMillis();
			int batchSize=200;
			// The query is built on the same builder the expression was made from, which binds the
			// criteria to CptyTradeC as the query's base.
			ReadAllQuery query=new ReadAllQuery(finalExpr.getBuilder());			
			query.setReferenceClass(CptyTradeC.class);
			query.useCollectionClass(ArrayList.class);
			query.setSelectionCriteria(finalExpr);
			query.useCursoredStream(100,100);
			long now2= System.currentTimeMillis();
			log.warn("PDH.handleCptyTradesUsingCursor.INFO query started"+query.getSQLString());
			CursoredStream cursor=(CursoredStream)PersistenceFactory.newSession().executeQuery(query);						
			log.warn("PDH.handleCptyTradesUsingCursor.INFO Time taken  to execute query is "+
					(System.currentTimeMillis()-now2)+" milli  secs.");

			int batchNum=0;
			int totalTrades=0;
			int num=0;
			Session sessForCommit=PersistenceFactory.newSession();
			// One unit of work is shared by all trades of a batch, so the positions and trade
			// flags of the whole batch commit together.
			UnitOfWork uow=sessForCommit.acquireUnitOfWork();
			uow.addReadOnlyClasses( getDealingTransactionReadOnlyClasses());
			CptyTrade cptyTrade;
			while(!cursor.atEnd())
			{			
				totalTrades++;
				num++;

				cptyTrade =(CptyTrade) cursor.read();
				// Registers the trade and its positions into this unit of work and sets the
				// trade's netted flag. Errors inside are logged there and undone for that trade.
				PositionsDBHandlerC.updateNetPositionsFromCptyTrades(cptyTrade, uow);
								
				// Example: 450 matching trades are committed after the 200th, the 400th and the
				// 450th trade.
				if(num<batchSize&&!cursor.atEnd())
				{
					continue;
				}
			
				batchNum++;
				log.warn("PDH.handleCptyTradesUsingCursor.INFO : creating positions for " +
						" cpty trades. batch number="+batchNum+", total cpty trades are "+totalTrades);
				num=0;
				cursor.releasePrevious();
				// This commit has no local catch. A failure goes to the outer catch, which logs it
				// and stops processing the remaining trades.
				uow.commit();

				if(!cursor.atEnd())
				{
					// Each new batch gets a fresh session and unit of work, with the same
					// read-only classes.
					sessForCommit=PersistenceFactory.newSession();
					uow=sessForCommit.acquireUnitOfWork();
					uow.addReadOnlyClasses( getDealingTransactionReadOnlyClasses());
				}
			}
			
			cursor.close();
			log.warn("PDH.handleCptyTradesUsingCursor.INFO Total "+totalTrades+" cpty trades. "+
					"Time taken is "+	(System.currentTimeMillis()-now)+" milli  secs.");		
		}
		catch(Exception ex)
		{
			log.error("PDH.handleCptyTradesUsingCursor. Expression is "+finalExpr+"Error is " + ex,ex);
		}
	}

	/**
	 * @param trades
	 */
	public static void refreshPositionsInCaches(List<TradeWorkflowObjectC> trades) 
	{
		// After the given trades are booked, each cached position they touch is replaced with a
		// copy reread from the database. Positions that are not cached are left absent and load on
		// the next lookup. Errors are caught per leg and per trade, so one bad trade does not stop
		// the rest.
		for(TradeWorkflowObjectC tradeObj:trades)
		{
			try
			{
				// Both sides are refreshed, since each side's position sits under its own
				// organization pair.
				CptyTrade[] cptyTrades = {tradeObj.getTrd().getCptyTrade('A'),tradeObj.getTrd().getCptyTrade('B')};

				for(CptyTrade cptyTrade:cptyTrades)
				{
					Collection tradeLegs = cptyTrade.getTrade().getTradeLegs();
					// The legs are fetched a second time if the first call returned null. Only if
					// both calls return null is the side skipped.
					if (tradeLegs == null) {tradeLegs = cptyTrade.getTrade().getTradeLegs();}

					if (tradeLegs == null) {log.error("PDH.refreshPositionsInCaches. Error, tradelegs is null for cptytrd :"+cptyTrade);continue;}

					for(Object obj:tradeLegs)
					{
						try
						{
							FXLeg trdLeg = (FXLeg) obj;
							FXPaymentParameters params = trdLeg.getFXPayment();
							Currency baseCcy = params.getFXRate().getBaseCurrency();
							Currency termCcy = params.getFXRate().getVariableCurrency();

							String key = getKey(cptyTrade, baseCcy.getShortName(), termCcy.getShortName(), params.getValueDate(),cptyTrade.getTradeDate());

							if(key==null){
								log.error("PDH.refreshPositionsInCaches. Error, key is null for Cpty Trade ID : "+cptyTrade);
								continue;
							}

							NetPosition netPos = null;
							String positionCacheKey = getPositionCacheKey(cptyTrade);
							if(positionCacheKey == null) {
								log.error("PDH.refreshPositionsInCaches. Error, positionCacheKey is null for Cpty Trade ID : "+cptyTrade);
								continue;
							}
							
							// If this pair was never loaded, there is no map, netPos stays null,
							// and nothing is refreshed.
							Map<String,NetPosition> temp = allPositions.get(getPositionCacheKey(cptyTrade));
							if(temp != null)
								netPos = temp.remove(key);
							
							if(netPos != null)
							{
								// Rereads the position's current database values through a new
								// unit of work.
								FXNetPosition refreshedPos = (FXNetPosition)(PersistenceFactory.newSession().acquireUnitOfWork()).refreshObject(netPos);
								
								if(refreshedPos!=null)
								{
									// The cache key is rebuilt from the position's own
									// organizations and sales dealer. It has the same format as
									// the trade-based key.
									String posCacheKey = getPositionCacheKey(refreshedPos);
									if(posCacheKey != null)
									{
										allPositions.get(posCacheKey).put(refreshedPos.getKey(), refreshedPos);
									}

									
								}

							}
						}
						catch(Exception ee){
							// Nested, because reading the transaction id can itself throw. The
							// fallback logs just the error.
							try{
								log.error("PDH.refreshPositionsInCaches. Error is " + ee+", trade is "+tradeObj.getTrd().getTransactionID(),ee);
							}
							catch(Exception eee){
								log.error("PDH.refreshPositionsInCaches. Error is " + eee);
							}							
						}
					}

				}
			}
			catch (Exception ee)
			{
				log.error("PDH.refreshPositionsInCaches. Error is " + ee+", trade is "+tradeObj.getTrd().getTransactionID(),ee);
			}
		}
		
		
	}


	public static void cancelTrade(Trade trade, UnitOfWork uow)throws Exception
	{
		
		// Subtracts a trade's leg amounts from the positions of both sides, inside the caller's
		// unit of work. Nothing is committed here; the caller commits or discards the changes.
		if(log.isDebugEnabled())
		{
			log.debug("PDH.cancelTrade.INFO : Invoked "+trade.getTransactionID());
		}
		
		/*
		 * Open positions only submitted as manual netting request should not come here
		 */
		if (trade.getTradeClassification().getShortName().equalsIgnoreCase("FXSSP")) return;
		
		//ignore the ssp trades which are sent as ssp net request to external provider
		if(trade.getRequest()!=null)
		{
			// Net requests are ignored here, as they are when positions are created, so positions
			// built without them are not reduced by them.
			if(trade.getRequest().isNetRequest())
			{
				log.info("PositionServiceProviderC:Trade ID: "+trade.getTransactionID()+ " ignored as it is ssp net request");
				return;
			}
		}
		
		CptyTrade[] cptyTrades = {trade.getCptyTrade('A'),trade.getCptyTrade('B')};
		
		for (CptyTrade origCptyTrade:cptyTrades)
		{		
			/*
			 * Quick check to ensure that  we in avoid an NPE if our trd is invalid
			 */
			if(origCptyTrade.getTradingParty()==null||
					origCptyTrade.getTradingPartyUser()==null)
			{
				// A side without a trading party or trading-party user is skipped, but the other
				// side is still processed.
				log.warn("PDH.cancelTrade.INFO : No trading party. cptyTrade = "+
						origCptyTrade);
				continue;
			}
			
			/*
			 * If the organization over which the position is being cancelled 
			 * is an external provider, don't do position cancellation
			 */
			if(origCptyTrade.getLegalEntity().getOrganization().isExternalProvider())
				continue;

			// Each leg cancels separately, since legs with different value dates sit in different
			// positions.
			Collection tradeLegs = origCptyTrade.getTrade().getTradeLegs();
			for(Object obj:tradeLegs)
			{
				FXLeg trdLeg = (FXLeg)obj;
				FXPaymentParameters params = trdLeg.getFXPayment();
				Currency baseCcy = params.getFXRate().getBaseCurrency();
				Currency termCcy = params.getFXRate().getVariableCurrency();

				
				String key= getKey(origCptyTrade, baseCcy.getShortName(), termCcy.getShortName(),params.getValueDate(),origCptyTrade.getTradeDate());

				// Looks for the position under the trade's normal key, first in the cache and then
				// in the database.
				NetPosition posMemory = getPositionFromCache(key, params.getValueDate(), origCptyTrade ,origCptyTrade.getTradeDate());								

				String newKey=null;
				/*
				 *  For trades which have deleted from the database.
				 *  But trade date is used as a part of key, so need a way to get the position.
				 *  Solution is just use a base date which is far far earlier than the actual date.
				 */
				if(posMemory==null)
				{
					// After the weekly merge, an old trade's amounts live in a base-dated row.
					// Example: with a current trade date of the 10th, the cutoff is the 9th. A
					// trade dated the 5th with value date the 7th is therefore looked up with
					// base-date arguments.
					IdcDate currentTradeDate= EndOfDayServiceFactory.getEndOfDayService().
					getCurrentTradeDate();
					IdcDate mergedPositions=currentTradeDate.subtractDays(PositionsDBHandlerC.
							getPositionsMergedPriorDate());
					if(origCptyTrade.getTradeDate().isEarlierThan(mergedPositions)&& 
							params.getValueDate().isEarlierThan(mergedPositions))
					{
						// Both date arguments are given as the base date. getKey takes the
						// trade-date part from the trade itself whenever the argument is not null.
						newKey=getKey(origCptyTrade, baseCcy.getShortName(), termCcy.getShortName(), 
								NetPositionC.getBaseDateForPositions(),NetPositionC.getBaseDateForPositions());

						posMemory = getPositionFromCache(newKey, NetPositionC.getBaseDateForPositions(),
								origCptyTrade ,NetPositionC.getBaseDateForPositions());

						log.info("PDH.cancelTrade:: Got the position using 01-01-2001. " +
								"Incoming trade was "+trade.getTransactionID()+
								", mergedPositions date = "+mergedPositions+", " +
										"key is "+key+", newKey is "+newKey+", posMemory = "+posMemory);
					}
				}

				// When no position is found, only this leg is skipped. The remaining legs and the
				// other side's trade are still cancelled.
				if(posMemory==null) {
					log.warn("PDH.cancelTrade:: pos is null for newkey = "+newKey+", key = "+key+
							" while cancelling cptyTrade " + origCptyTrade.getObjectID()+", trade is "+origCptyTrade.getTrade().getTransactionID());
					continue;
				}				
				// The subtraction is made on the unit-of-work clone and reaches the database when
				// the caller commits.
				NetPosition registeredPos = (NetPosition)uow.registerObject(posMemory);

				if(log.isDebugEnabled())
					log.debug(MessageFormat.format("PDH.cancelTrade.INFO : Subtracting amounts " +
							" for  {0}, base amt recivable on registeredPos is {1}, amt on recivable original position {2}, " +
							"base amt  payable on registeredPos is {3}, amt payable on original position {4}, " +
							"id of registeredPos is {5}, id of original position {6}, org of registeredPos is {7}, " +
							"org of original position {8}, key of registeredPos is {9}, key of original position {10} " +
							"amt on trade is {11}",
							trade.getTransactionID(),registeredPos.getPrincipalReceivable(),posMemory.getPrincipalReceivable(),
							registeredPos.getPrincipalPayable(),posMemory.getPrincipalPayable(),
							registeredPos.getObjectID(),posMemory.getObjectID(),registeredPos.getOrganization(),
							posMemory.getOrganization(),registeredPos.getKey(),posMemory.getKey(),params.getBaseCurrencyAmount()));


				// The side receives base when side A buys base or side B sells it. Example: A buys
				// 1,000,000 EUR for 1,100,000 USD. A's principal receivable drops by 1,000,000 and
				// its settlement payable by 1,100,000. B's principal payable and settlement
				// receivable drop instead.
				if((origCptyTrade.getOwningCptyRef()=='A')?params.isBuyingBaseCurrency():!params.isBuyingBaseCurrency()) {
					registeredPos.setPrincipalReceivable(registeredPos.getPrincipalReceivable() - params.getBaseCurrencyAmount());
					registeredPos.setSettlementPayable(registeredPos.getSettlementPayable() - params.getVariableCurrencyAmount());
					registeredPos.setSettlementMarketPayable(registeredPos.getSettlementMarketPayable() - params.getVariableCurrencyMarketAmount());
				}
				else {
					// Mirror case: the side pays base, so the amounts come off principal payable
					// and off settlement and market receivable.
					registeredPos.setPrincipalPayable(registeredPos.getPrincipalPayable() - params.getBaseCurrencyAmount());
					registeredPos.setSettlementReceivable(registeredPos.getSettlementReceivable() - params.getVariableCurrencyAmount());
					registeredPos.setSettlementMarketReceivable(registeredPos.getSettlementMarketReceivable() - params.getVariableCurrencyMarketAmount());
				}						
			}
		}
	}

	
	public static void rebookTrade(Trade regTrade,Counterparty originalCpty,boolean isCptyAAmended, UnitOfWork uow)throws Exception
	{
		// Moves an amended trade's amounts from the counterparty it had before to the present one.
		// The original party is put back temporarily so that cancelTrade subtracts from the old
		// positions. The present parties are then restored, and the amounts are added to their
		// positions, all in the caller's unit of work.
		if(log.isDebugEnabled())
		{
			log.debug("PDH.rebookTrade.INFO : Invoked "+regTrade.getTransactionID());
		}

		CptyTrade[] cptyTrades = {regTrade.getCptyTrade('A'),regTrade.getCptyTrade('B')};
		
		// The present parties are saved so the finally block can restore them whatever cancelTrade
		// does.
		LegalEntity presentLEA = cptyTrades[0].getLegalEntity();
		TradingParty presentTPA = cptyTrades[0].getTradingParty();
		LegalEntity presentLEB = cptyTrades[1].getLegalEntity();
		TradingParty presentTPB = cptyTrades[1].getTradingParty();
	
		// Both trading parties are needed for the keys. Without them, nothing is cancelled or
		// rebooked.
		if(presentTPA!=null&&presentTPB!=null)
		{
			//ignore the ssp trades which are sent as ssp net request to external provider
			if(regTrade.getRequest()!=null)
			{
				if(regTrade.getRequest().isNetRequest())
				{
					log.info("PositionServiceProviderC:Trade ID: "+regTrade.getTransactionID()+ " ignored as it is ssp net request");
					return;
				}
			}
			try 
			{
				// Both sides are switched together: the amended side's legal entity and the other
				// side's trading party for it. Together they rebuild the keys of the old
				// positions.
				if (isCptyAAmended) {
					cptyTrades[0].setLegalEntity(CounterpartyUtilC.getLegalEntity(originalCpty));
					cptyTrades[1].setTradingParty(CounterpartyUtilC.getTradingParty(originalCpty, regTrade.getCounterpartyB().getOrganization() ));
				} else {
					cptyTrades[1].setLegalEntity(CounterpartyUtilC.getLegalEntity(originalCpty));
					cptyTrades[0].setTradingParty(CounterpartyUtilC.getTradingParty(originalCpty, regTrade.getCounterpartyA().getOrganization() ));					
				}

				// Runs with the temporary parties, so the keys and cache lookups point at the
				// positions the trade was booked against before.
				cancelTrade(regTrade, uow);
			}
			finally 
			{
				// Restores the parties even if cancelTrade throws, so the trade objects are not
				// left carrying the old counterparty.
				cptyTrades[0].setLegalEntity(presentLEA);
				cptyTrades[0].setTradingParty(presentTPA);
				cptyTrades[1].setLegalEntity(presentLEB);
				cptyTrades[1].setTradingParty(presentTPB);
			}
			
			// Adds the trade back for each side, after the restore, against the present parties.
			updateNetPositionsFromCptyTrades(cptyTrades[0], uow);
			updateNetPositionsFromCptyTrades(cptyTrades[1], uow);		
		}
		else
		{
			log.warn("PDH.rebookTrade.INFO : No trading party. cptyTradeA="+
					cptyTrades[0]+", cptyTradeB="+cptyTrades[1]);
		}
	}
		
	private static String  getPositionCacheKey(CptyTrade cptyTrade) {		
		// Example output: "ORG1~ORG2", or "ORG1~ORG2~77~12" when the trade has a sales dealer
		// (dealer id 77, dealer org id 12). This must match getPositionCacheKey(FXNetPosition), so
		// loaded and refreshed rows land in the same inner map.
		StringBuilder out = new StringBuilder(16);

		if(cptyTrade!=null){
			// Returns null, after a warning, when either party is missing. Callers skip the trade
			// in that case.
			if(cptyTrade.getLegalEntity()==null ||
					cptyTrade.getTradingParty()==null){
				log.warn("Cpty Trade :" + cptyTrade + "  le :" + cptyTrade.getLegalEntity() + "  tp :" + cptyTrade.getTradingParty());
				return null;
			}
			if(cptyTrade.getTrade()==null){				
				log.warn("Cpty Trade trade info null : for CptyTrade :" + cptyTrade);
				return null;
			}
		}
		else if(cptyTrade==null)
		{
			return null;
		}
		
		// The toString result is discarded. The builder keeps the text, and the dealer part is
		// appended to it next.
		out.append(cptyTrade.getLegalEntity().getOrganization().getShortName()).append('~').
		append(cptyTrade.getTradingParty().getLegalEntityOrganization().getShortName())
		.toString();

		// Dealer positions get their own inner map, separate from the same pair's positions
		// without a dealer.
		if(cptyTrade.getTrade().getSalesDealerUser()!=null){
		out.append('~');		
		out.append(cptyTrade.getTrade().getSalesDealerUser().getObjectID());
		out.append('~');		
		out.append(cptyTrade.getTrade().getSalesDealerUser().getOrganization().getObjectID());}
		

		return out.toString() ;

		
	}

	
	public static String getPositionCacheKey(FXNetPosition netPos){
		// Builds the same key format as the trade version, from the position's organization,
		// trading-party organization and sales dealer. Returns null when the position or either
		// organization is missing.
		StringBuilder out = new StringBuilder(16);
		
		if(netPos==null){				
			log.error("PDH::getPositionCacheKey : netPosition is null :  ");
			return null;						
		}	
		
		if (netPos.getOrganization()==null || netPos.getTradingPartyOrganization()==null){
			log.error("PDH::getPositionCacheKey : org :  " + netPos.getOrganization() +"  tpOrg  : " + netPos.getTradingPartyOrganization());
			return null;					
		}

		out.append(netPos.getOrganization().getShortName()).append('~').
		append(netPos.getTradingPartyOrganization().getShortName())
		.toString();
		if(netPos.getSDUser()!=null){
		out.append('~');		
		out.append(netPos.getSDUser().getObjectID());
		out.append('~');		
		out.append(netPos.getSDUser().getOrganization().getObjectID());}

		return out.toString() ;
		
	}
	
	
	


	
	/**
	 * This method updates net positions from cpty trades.
	 * @param cptyTrd
	 * @param uow
	 */
	public static void updateNetPositionsFromCptyTrades(CptyTrade cptyTrd,UnitOfWork uow)
	{		
	
		// Folds one counterparty trade into its positions. For each leg, a position is found
		// through the cache or the database. If none exists, a new one is built, cached and
		// registered; otherwise the leg's amounts are added to the registered clone. Nothing is
		// committed here. Exceptions are logged and the trade's registrations are undone.
		NetPosition posMemory=null;
		CptyTrade registeredCptyTrade=null;
		
		try
		{
			CptyTrade cptyTrade =cptyTrd;
			
			// Rereads the trade in a new session. A null result means it is not yet persisted, in
			// which case nothing is registered or flagged.
			cptyTrade = (CptyTrade)PersistenceFactory.newSession().readObject(cptyTrd);
			if(cptyTrade==null)
			{
				log.error("PDH.updateNetPositionsFromCptyTrades.ERROR : cpty trade is not " +
						"yet persisted. tid="+cptyTrd.getTrade().getTransactionID()+", cptyTrd = "+cptyTrd);
				return;
			}
			
			cptyTrade = registeredCptyTrade = (CptyTrade)uow.registerObject(cptyTrade);
			// Flagged before the checks below, so external-provider trades and trades missing
			// parties are also marked netted and leave later sweeps once committed.
			cptyTrade.setNetPositionCreated(true);

			/*
			 * If the organization over which the position is being created 
			 * is an external provider, don't do position creation
			 */
			if(cptyTrd.getLegalEntity().getOrganization().isExternalProvider())
				return;
			
			/*
			 * Quick check to ensure that  we in avoid an NPE if our trd is invalid
			 */
			if(cptyTrade.getTradingParty()==null||
					cptyTrade.getTradingPartyUser()==null||
					cptyTrade.getUser()==null)
			{
				// A missing trading party, trading-party user or taker user ends processing for
				// this trade; the netted flag set above stays in the unit of work.
				log.info("PDH.updateNetPositionsFromCptyTrades.ERROR : No trading party or tp user. cptyTrade="
						+cptyTrade+", user is "+cptyTrade.getTradingPartyUser()+
						" taker user is "+cptyTrade.getUser());
				return;
			}
			
			Collection tradeLegs = cptyTrade.getTrade().getTradeLegs();

			// A null leg collection is fetched a second time before the trade is given up on.
			if (tradeLegs == null) {tradeLegs = cptyTrade.getTrade().getTradeLegs();}

			if (tradeLegs == null) {log.error("PDH.updateNetPositionsFromCptyTrades. Error, tradelegs is null for cptytrd :"+cptyTrade);return;}

			for(Object obj:tradeLegs)
			{
				
				// Checked inside the loop but returns from the method, so a net-request trade
				// books none of its legs.
				if(cptyTrade.getTrade().getRequest()!=null)
				{
					if(cptyTrade.getTrade().getRequest().isNetRequest())
					{
						log.info("PositionServiceProviderC:Trade ID: "+cptyTrade.getTrade().getTransactionID()+ " ignored as it is ssp net request");
						return;
					}
				}

				FXLeg trdLeg = (FXLeg)obj;
				
				if(log.isDebugEnabled())log.debug("PositionsDBHandler.TrdLeg info : "+trdLeg);
				
				FXPaymentParameters params = trdLeg.getFXPayment();
				Currency baseCcy = params.getFXRate().getBaseCurrency();
				Currency termCcy = params.getFXRate().getVariableCurrency();

				// This key must later equal the new row's own setKey result. A mismatch is
				// rejected just below.
				String key= getKey(cptyTrade, baseCcy.getShortName(), termCcy.getShortName(), params.getValueDate(), cptyTrade.getTradeDate());							

				// A null key stops the whole trade. Legs already processed keep their changes in
				// the unit of work.
				if(key==null){
					log.error("PositionServiceProviderC:updateNetPositionsFromCptyTrades: Error, key is null for Cpty Trade ID : "+cptyTrade);
					return;
				}

				// Also creates this pair's inner map if it is not there yet. The put below relies
				// on that.
				posMemory = getPositionFromCache(key, params.getValueDate(), cptyTrade ,cptyTrade.getTradeDate());

				if(posMemory==null){
					posMemory = new FXNetPositionC();
					
					String posCacheKey = getPositionCacheKey(cptyTrade);
					if(posCacheKey == null) {
						log.error("PositionServiceProviderC:updateNetPositionsFromCptyTrades: Error, cache key is null for Cpty Trade ID : "+cptyTrade +"  cache key : " + posCacheKey);
						return;
					}				
					// getPositionFromCache was just called with this trade and puts a map under
					// this same key before returning null. The map is therefore present unless the
					// cache was cleared in between.
					allPositions.get(posCacheKey).put(key, posMemory);
					NetPosition registeredPos=(NetPosition)uow.registerObject(posMemory);
					registeredPos.setSettlementDate(params.getValueDate());
					registeredPos.setTradingPartyUser(cptyTrade.getTradingPartyUser());
					registeredPos.setUser(cptyTrade.getUser());
					registeredPos.setLegalEntity(cptyTrade.getLegalEntity());

					TradingParty cptyTrdTP = cptyTrade.getTradingParty();

					
					/*
					 * Need for creating migration trades for bridged trades without keyxps.
					 */
					if(cptyTrdTP!=null)
					{
						registeredPos.setTradingParty(cptyTrdTP.getLegalEntity());
					}
					else
					{
						// Fallback for a missing trading party: the other side's counterparty
						// legal entity is used, chosen by which side owns this trade.
						registeredPos.setTradingParty((cptyTrade.getOwningCptyRef()=='A')?
								CounterpartyUtilC.getLegalEntity(cptyTrade.getTrade().getCounterpartyB()):
									CounterpartyUtilC.getLegalEntity(cptyTrade.getTrade().getCounterpartyA()));		
					}


					registeredPos.setOrganization(cptyTrade.getLegalEntity().getOrganization());
					// The trading-party organization is taken from the legal entity just set, so
					// the two always agree on the row.
					registeredPos.setTradingPartyOrganization(registeredPos.getTradingParty().getOrganization());		
					registeredPos.setTradeDate(cptyTrade.getTrade().getTradeDate());
					
					registeredPos.setPrincipalInstrument(baseCcy) ; 
					registeredPos.setSettlementInstrument(termCcy);  
					// Hedged is true only when the covered-trade transaction id is non-blank after
					// trimming.
					registeredPos.setHedged(cptyTrade.getTrade().getCoveredTradeTxId() != null && cptyTrade.getTrade().getCoveredTradeTxId().trim().length() >0);

					// Same direction rule as in cancelTrade. A side receiving base sets principal
					// receivable and settlement payable; the other side sets the payable and
					// receivable fields.
					if((cptyTrade.getOwningCptyRef()=='A')?params.isBuyingBaseCurrency():!params.isBuyingBaseCurrency()) {
						registeredPos.setPrincipalReceivable(params.getBaseCurrencyAmount());
						registeredPos.setSettlementPayable(params.getVariableCurrencyAmount());
						registeredPos.setSettlementMarketPayable(params.getVariableCurrencyMarketAmount());
					}
					else {
						registeredPos.setPrincipalPayable(params.getBaseCurrencyAmount());
						registeredPos.setSettlementReceivable(params.getVariableCurrencyAmount());
						registeredPos.setSettlementMarketReceivable(params.getVariableCurrencyMarketAmount());
					}
					
					
					// The sales dealer and dealer org are stored on the row, so
					// getPositionCacheKey(FXNetPosition) rebuilds the same key as the trade
					// version.
					registeredPos.setSdUser (cptyTrade.getTrade().getSalesDealerUser());					
					registeredPos.setSDUserOrg(
							cptyTrade.getTrade().getSalesDealerUser()!=null?
									cptyTrade.getTrade().getSalesDealerUser().getOrganization():null);
				
					registeredPos.setKey();					
					// setKey derives the key from the fields set above. If it differs from getKey,
					// the exception is caught below and the registration is undone.
					if(!registeredPos.getKey().equals(key)){
						throw new IllegalArgumentException("Key generated is wrong. Key from cptyTrade is "+
								key+", while key on NetPosition "+registeredPos.getObjectID()+" is "+registeredPos.getKey());	
					}					
				}
				else
				{
					// Existing row: the leg amounts are added to the clone, following the same
					// direction rule as a new row.
					NetPosition registeredPos = (NetPosition)uow.registerObject(posMemory);					
					if((cptyTrade.getOwningCptyRef()=='A')?params.isBuyingBaseCurrency():!params.isBuyingBaseCurrency()) {
						registeredPos.setPrincipalReceivable(registeredPos.getPrincipalReceivable() + params.getBaseCurrencyAmount());
						registeredPos.setSettlementPayable(registeredPos.getSettlementPayable() + params.getVariableCurrencyAmount());
						registeredPos.setSettlementMarketPayable(registeredPos.getSettlementMarketPayable() + params.getVariableCurrencyMarketAmount());
					}
					else {
						registeredPos.setPrincipalPayable(registeredPos.getPrincipalPayable() + params.getBaseCurrencyAmount());
						registeredPos.setSettlementReceivable(registeredPos.getSettlementReceivable() + params.getVariableCurrencyAmount());
						registeredPos.setSettlementMarketReceivable(registeredPos.getSettlementMarketReceivable() + params.getVariableCurrencyMarketAmount());
					}
				}							
			}
		}
		catch(Exception ex)
		{
			// Only the error is logged. The exception is not rethrown, so callers such as the
			// cursor sweep carry on with the next trade.
			log.error("PDH.updateNetPositionsFromCptyTrades Error while updating Netposition  "+cptyTrd.getObjectID()+", ex is "+ex.getMessage(), ex);
			if(!config.isSendJMSNotifications()){
				// With JMS notifications off, the trade clone is unregistered as well, so its
				// netted flag is not committed and a later sweep retries the trade.
				uow.unregisterObject(registeredCptyTrade) ;
			}
			// registerObject on an object already registered returns its existing clone, so this
			// removes the clone that was changed above.
			uow.unregisterObject(posMemory==null?null:uow.registerObject(posMemory)) ;
		}		
	}


	/**
	 * @param subscription
	 * @param eb
	 * @return
	 */
	private static Expression addSelectionCriteriaNetPosition(
			PositionSubscriptionInfo subscription, ExpressionBuilder eb) {
		// Starts from active rows and ANDs one condition for each non-null subscription field. A
		// null subscription gives just the status filter.
		Expression finalExpr=eb.get("status").equal('A');

		if(subscription!=null)
		{
			// An organization is required when counterparty types are given, because type 3
			// compares against the subscriber's own organization. Without one, an
			// IllegalArgumentException is thrown.
			if(subscription.getOrganization()!=null)
				finalExpr = finalExpr.and(eb.get("organization").equal(subscription.getOrganization()));
			else if(subscription.getCptyOrgsType()!=null) throw new IllegalArgumentException("Organization should " +
					"be specified on PSI; else subscription.getTpOrgType() for brokerOrg can potentially fail");

			if(subscription.getTradingPartyOrganization()!=null)
				finalExpr = finalExpr.and(eb.get("tradingPartyOrganization").equal(subscription.getTradingPartyOrganization()));

			if(subscription.getLegalEntity()!=null)
				finalExpr = finalExpr.and(eb.get("legalEntity").equal(subscription.getLegalEntity()));

			if(subscription.getTradingParty()!=null)
				finalExpr = finalExpr.and(eb.get("tradingParty").equal(subscription.getTradingParty()));

			if(subscription.getTradingPartyUser()!=null)
				finalExpr = finalExpr.and(eb.get("tradingPartyUser").equal(subscription.getTradingPartyUser()));

			if(subscription.getUser()!=null)
				finalExpr = finalExpr.and(eb.get("user").equal(subscription.getUser()));

			
			if(subscription.getCptyOrgsType()!=null)
			{
				Expression cptyOrgsExprOverall=null;

				// The types are ORed together: 0 external provider, 1 broker, 2 not an external
				// provider, 3 brokered by the subscriber, 4 prime broker. Example: {1,4} selects
				// trading-party orgs that are brokers or prime brokers.
				for(int i:subscription.getCptyOrgsType())
				{
					Expression cptyOrgsExpr=null;
					switch(i)
					{
					case 0:
						cptyOrgsExpr=eb.get("tradingPartyOrganization").get("isExternalProvider").equal(true);
						break;
					case 1:								
						cptyOrgsExpr=eb.get("tradingPartyOrganization").get("broker").equal(true);							
						break;
					case 2:
						cptyOrgsExpr=eb.get("tradingPartyOrganization").get("isExternalProvider").equal(false);
						break;
					case 3:								
						cptyOrgsExpr=eb.get("tradingPartyOrganization").get("brokerOrganization").equal(subscription.getOrganization());							
						break;						
					case 4:
						cptyOrgsExpr=eb.get("tradingPartyOrganization").get("primeBroker").equal(true);
						break;
					}

					if(cptyOrgsExprOverall==null) cptyOrgsExprOverall=cptyOrgsExpr;
					else cptyOrgsExprOverall = cptyOrgsExprOverall.or(cptyOrgsExpr);
				}
				finalExpr = finalExpr.and(cptyOrgsExprOverall);
			}
			

			
			IdcDate currentTradeDate= EndOfDayServiceFactory.getEndOfDayService().
			getCurrentTradeDate();
			// 0 means open: settlement after the current trade date, or on it when settleTodayOpen
			// is set. 1 means settled: settlement before it, or on it when settleTodayOpen is
			// unset, or a trade dated that day. Any other value adds no filter.
			if(subscription.getSettledOpenPositions()==0)
			{				
				if(subscription.isSettleTodayOpen())
				{
					finalExpr =finalExpr.and(eb.getField("IDCNETPOSITION.settlementDate").greaterThanEqual(currentTradeDate.asSqlDate()));
				}
				else
				{
					finalExpr =finalExpr.and(eb.getField("IDCNETPOSITION.settlementDate").greaterThan(currentTradeDate.asSqlDate()));
				}
			}
			else if(subscription.getSettledOpenPositions()==1)
			{				
				if(subscription.isSettleTodayOpen())
				{
					finalExpr =finalExpr.and(eb.getField("IDCNETPOSITION.settlementDate").lessThan(currentTradeDate.asSqlDate()).or(eb.getField("IDCNETPOSITION.tradeDate").equal(currentTradeDate.asSqlDate())));
				}
				else
				{
					finalExpr =finalExpr.and(eb.getField("IDCNETPOSITION.settlementDate").lessThanEqual(currentTradeDate.asSqlDate()).or(eb.getField("IDCNETPOSITION.tradeDate").equal(currentTradeDate.asSqlDate())));				
				}
			}

						
			// The four date bounds are inclusive and combine with the settled/open filter above.
			if(subscription.getFromSettlementDate()!=null)
				finalExpr=finalExpr.and(eb.getField("IDCNETPOSITION.settlementDate").greaterThanEqual(subscription.getFromSettlementDate().asSqlDate()));

			if(subscription.getToSettlementDate()!=null)
				finalExpr=finalExpr.and(eb.getField("IDCNETPOSITION.settlementDate").lessThanEqual(subscription.getToSettlementDate().asSqlDate()));

			if(subscription.getFromTradeDate()!=null)
				finalExpr=finalExpr.and(eb.getField("IDCNETPOSITION.tradeDate").greaterThanEqual(subscription.getFromTradeDate().asSqlDate()));

			if(subscription.getToTradeDate()!=null)
				finalExpr=finalExpr.and(eb.getField("IDCNETPOSITION.tradeDate").lessThanEqual(subscription.getToTradeDate().asSqlDate()));

			// Examples: "*EUR*" matches EUR as either currency, "*USD" matches the term currency,
			// and "EUR*" matches the base. "EUR/USD" is split by position into the first three
			// characters and everything from index 4 on. Null or "*" adds no filter.
			if(subscription.getCurrencyPair()!=null && !subscription.getCurrencyPair().equals("*")){
				String cp = subscription.getCurrencyPair();
				if(cp.startsWith("*") && cp.endsWith("*")) {
					String ccy = cp.substring(1, cp.length()-1);
					finalExpr=finalExpr.and(eb.get("principalInstrument").get("shortName").equal(ccy).or(eb.get("settlementInstrument").get("shortName").equal(ccy)));
				} else if(cp.startsWith("*")) {
					finalExpr=finalExpr.and(eb.get("settlementInstrument").get("shortName").equal(cp.substring(1)));
				} else if(cp.endsWith("*")) {
					finalExpr=finalExpr.and(eb.get("principalInstrument").get("shortName").equal(cp.substring(0, cp.length()-1)));
				} else {
					finalExpr=finalExpr.and(eb.get("principalInstrument").get("shortName").equal(cp.substring(0,3))).	
					and(eb.get("settlementInstrument").get("shortName").equal(cp.substring(4)));
				}							
			}			
		}
		return finalExpr;
	}
		
	/**
	 * This is a very specialised method. It will return the net positions for a particular
	 * combination of  user/tp/tp user/settlement date/and few other things.
	 * <p>
	 * It is meant to be used for obtaining the open postions when processing cpty trades.
	 * 
	 * @param valueDate
	 * @param cptyTrade
	 * @param tradeDate
	 * @return
	 * @throws Exception 
	 */
	public static FXNetPositionC getPositionsFromNetPosition(IdcDate valueDate,CptyTrade cptyTrade,IdcDate tradeDate) throws Exception
	{		
		
		// The currency pair comes from the payment that TradeUtilsC.getFXPayment returns for the
		// trade. The string is built from the currencies' string forms and split by position in
		// addSelectionCriteriaNetPosition.
		FXPaymentParameters params = TradeUtilsC.getFXPayment(cptyTrade.getTrade(), true);
		Currency baseCcy = params.getFXRate().getBaseCurrency();
		Currency termCcy = params.getFXRate().getVariableCurrency();
		

		// Every filter is exact: one-day ranges for both value date and trade date, plus the
		// trade's parties, users and currency pair. At most one row is expected.
		PositionSubscriptionInfoC psi=new PositionSubscriptionInfoC(cptyTrade.getLegalEntity(),	cptyTrade.getLegalEntity().getOrganization(),
				cptyTrade.getUser(),	cptyTrade.getTradingParty().getLegalEntity(),	
				cptyTrade.getTradingParty().getLegalEntityOrganization(),valueDate,valueDate,
				tradeDate,tradeDate,cptyTrade.getTradingPartyUser(),	baseCcy+"/"+termCcy,null);
		psi.setSettledOpenPositions(2);
		
		List<FXNetPositionC> openPositions=getPositionsFromNetPosition(psi);

		// Duplicates are logged as an error, and the first row the query returned is used.
		if(openPositions.size()>1)
		{
			log.error("PDH.getOpenPositionsFromNetPosition. More than one record exist " +
					"for a open Position for psi "+psi.toString()+", cptyTrade is "+cptyTrade.getObjectID()
					+", trade is "+cptyTrade.getTrade().getTransactionID()+", size is "+openPositions.size());
			return openPositions.get(0);
		}
		
		if(openPositions.size()==1)
		{
			return openPositions.get(0);
		}
		
		return null;
	}


	/**
	 * This method returns the net positions from netposition  table for a very specific PSI.
	 * Full PSI to be used without any default values and depending upon that call
	 * corresponding method
	 * 
	 * @param subscription
	 * @return
	 * @throws Exception 
	 */
	public static List<FXNetPositionC> getPositionsFromNetPosition(PositionSubscriptionInfo subscription) throws Exception
	{
		long now=System.currentTimeMillis();

		// One query per call, run in a new session, returning an ArrayList of matching rows.
		ExpressionBuilder eb = new ExpressionBuilder();
		ReadAllQuery reportQuery=new ReadAllQuery(eb);
		reportQuery.setReferenceClass(NetPositionC.class);
		reportQuery.useCollectionClass(ArrayList.class);
		reportQuery.setSelectionCriteria(addSelectionCriteriaNetPosition(subscription, eb));
		List<FXNetPositionC> out=(List)PersistenceFactory.newSession().executeQuery(reportQuery);

		if(log.isDebugEnabled())
		{
			log.debug("PDH.getRecordsFromNetPosition. Total o/p size is "+out.size()+
					" Time taken is "+(System.currentTimeMillis()-now)+" milli secs. psi is "+subscription);
		}		

		return out;
	}

	/**
	 * @param ccyPairRegExp
	 * @param value
	 */
	private static boolean getCurrencyPairTest(String ccyPairRegExp,String value) {
		// The in-memory version of the currency-pair filter, applied to "BASE/TERM" strings. Null,
		// blank or "*" matches everything, and the *-forms test contains, endsWith or startsWith.
		// Any other pattern must match the whole string as a regex, so "EUR/USD" matches itself.
		if ((ccyPairRegExp == null) || (ccyPairRegExp.trim().length() == 0) || ccyPairRegExp.equals("*"))  return true;
		if (ccyPairRegExp.startsWith("*") && ccyPairRegExp.endsWith("*"))  {
			return value.indexOf(ccyPairRegExp.substring(1, ccyPairRegExp.length() - 1)) != -1 ;
		} else if (ccyPairRegExp.startsWith("*")) {
			return value.endsWith(ccyPairRegExp.substring(1)) ; 
		} else if (ccyPairRegExp.endsWith("*")) {
			return value.startsWith(ccyPairRegExp.substring(0 , ccyPairRegExp.length() - 1)) ;
		} else {
			return(Pattern.matches(ccyPairRegExp, value));
		}
	}

	/**
	 * @param cptyTrade
	 * @param principalInstruId
	 * @param recivableInstrId
	 * @param valueDate
	 * @param tradeDate
	 * @return
	 */
	private static String getKey(CptyTrade cptyTrade, String principalInstruId,String recivableInstrId, IdcDate valueDate,IdcDate tradeDate) {

		// Same null guards as getPositionCacheKey. A missing trade, legal entity or trading party
		// gives a null key, which callers skip or reject.
		if(cptyTrade!=null){
			if(cptyTrade.getLegalEntity()==null ||
					cptyTrade.getTradingParty()==null){
				log.warn("Cpty Trade :" + cptyTrade + "  le :" + cptyTrade.getLegalEntity() + "  tp :" + cptyTrade.getTradingParty());
				return null;
			}
			if(cptyTrade.getTrade()==null){				
				log.warn("Cpty Trade trade info null : for CptyTrade :" + cptyTrade);
				return null;
			}
		}
		else if(cptyTrade==null)
		{
			return null;
		}
		
		
		// Example: "11~22~33~44~EUR~USD", with ~dealer id~dealer org id when there is a sales
		// dealer, then the trade date and value date formatted with getFormattedDate(1). Each date
		// part is added only when its argument is not null.
		StringBuilder out = new StringBuilder(150).
		append(cptyTrade.getLegalEntity().getObjectID()).
		append('~').
		append(getObjectId(cptyTrade.getTradingParty() == null ? cptyTrade.getTradingParty() : cptyTrade.getTradingParty().getLegalEntity())).
		append('~').
		append(cptyTrade.getUser().getObjectID()).
		append('~').
		append(cptyTrade.getTradingPartyUser().getObjectID()).
		append('~').
		append(principalInstruId).
		append('~').
		append(recivableInstrId);

		if(cptyTrade.getTrade().getSalesDealerUser()!=null){
			out.append('~');		
			out.append(cptyTrade.getTrade().getSalesDealerUser().getObjectID());
			out.append('~');		
			out.append(cptyTrade.getTrade().getSalesDealerUser().getOrganization().getObjectID());}

		// The argument only decides whether a trade-date part is added. The date written comes
		// from the trade itself.
		if(tradeDate != null)
			out = out.append('~').
			append(cptyTrade.getTrade().getTradeDate().getFormattedDate(1));

		if(valueDate != null)
			out = out.append('~').
			append(valueDate.getFormattedDate(1));

		return out.toString() ;

	}	

	
	/**
	 * @return The dealing transaction read only class
	 */
	public static Vector<Class> getDealingTransactionReadOnlyClasses()
	{
		// Filled on first call. These classes are added to units of work as read-only, so
		// reference data, trades and legs are neither cloned nor written. CptyTradeC and
		// NetPositionC are not in the list, so their changes do commit.
		if (roClasses == null)
		{
			roClasses = new Vector<Class>(30);

			//Create the list of read-only objects that don't change during deal booking
			roClasses.add(DisplayPreferenceC.class);
			roClasses.add(UserC.class);
			roClasses.add(CounterpartyC.class);
			roClasses.add(ChangeSetC.class);
			roClasses.add(OrganizationRelationshipClassificationC.class);
			roClasses.add(CreditUtilizationCalculatorC.class);
			roClasses.add(CreditLimitClassificationC.class);
			roClasses.add(CreditLimitRuleSetC.class);
			roClasses.add(CreditLimitRuleC.class);
			roClasses.add(CreditUtilizationC.class);
			roClasses.add(FXMarketDataSetC.class);
			roClasses.add(CurrencyC.class);
			roClasses.add(TradeClassificationC.class);			

			roClasses.add(FXRateConventionC.class);
			roClasses.add(FXRateBasisC.class);

			roClasses.add(SettlementDateRuleC.class);
			roClasses.add(BusinessCenterC.class);			

			roClasses.add(RequestClassificationC.class);
			roClasses.add(QuoteClassificationC.class);
			roClasses.add(OrganizationC.class);
			roClasses.add(LegalEntityC.class);
			roClasses.add(TradingPartyC.class);
			roClasses.add(ExternalSystemC.class);
			roClasses.add(StateC.class);			

			roClasses.add(TradeLegClassificationC.class);
			roClasses.add(NamespaceGroupC.class);
			roClasses.add(NamespaceC.class);
			
			
			roClasses.add(FXSingleLegC.class);
			roClasses.add(FXSwapC.class);
			roClasses.add(TradeLegC.class);
			
			roClasses.add(RequestC.class);
			roClasses.add(QuoteC.class);
			roClasses.add(DealingPriceC.class);
			roClasses.add(DealingPriceElementC.class);
			roClasses.add(WorkflowStateC.class);
			roClasses.add(WorkflowStateMapC.class);
			roClasses.add(TradeC.class);

		}

		return roClasses;
	}

	/**
	 * @param entity a named entity
	 * @return The object id, or zero long if null
	 */
	public static final long getObjectId(NamedEntity entity)
	{
		return entity == null ? 0 : entity.getObjectID();
	}

	/**
	 * Get the default amount of days by which the position merging should be done prior to
	 * today.
	 * <p>
	 * A value of zero, indicates you are only supposed to merge local trades for take today,
	 * forward dates(swap trds).
	 * <p>
	 * A value of 1 indicates, we are supposed to merge yesterday's local trades.
	 * 
	 * @return
	 */
	public static int getPositionsMergedPriorDate(){
		// Fixed at one day. The weekly merge cutoff and cancelTrade's fallback to the base-dated
		// row both use it, so a trade is looked for in the merged row exactly when the merge would
		// have included it.
		return 1;
	}

	public static Map<String,PositionSubscriptionResult> getPositionsFromCptyTrades(PositionSubscriptionInfo subscription,Map<String,PositionSubscriptionResult> cache, boolean includeAllCptyTrades) throws Exception
	{
		// Builds value-object positions straight from counterparty trades and adds them into the
		// caller's map under getKey. The same map is mutated and returned. Database filters cover
		// the trade-level fields; settlement dates, currency pair and open/settled state are
		// tested per leg in memory.
		long now=System.currentTimeMillis();

		ExpressionBuilder eb = new ExpressionBuilder();
		ReadAllQuery reportQuery=new ReadAllQuery(eb);
		reportQuery.setReferenceClass(CptyTradeC.class);
		reportQuery.useCollectionClass(ArrayList.class);

		// Here status is read from the trade, whereas updateAnyOpenPositions reads the
		// counterparty-trade row's own status.
		Expression activeExp = eb.get("trade").get("status").equal('A');
		Expression confirmedTrdExp=eb.get("trade").get("state").get("objectID").in(new Object[]{
				Long.valueOf(TradeStateFacadeC.CONFIRMED_STATE.getObjectID()),
				Long.valueOf(TradeStateFacadeC.VERIFIED_STATE.getObjectID()),
				Long.valueOf(TradeStateFacadeC.MANUAL_STATE.getObjectID())});		

		Expression cptyTradeOwningRef=eb.get("owningCptyRef").equal('A').or(eb.get("owningCptyRef").equal('B'));		
		
		Expression finalExpr=activeExp.and(confirmedTrdExp).and(cptyTradeOwningRef);
		
		// With includeAllCptyTrades false, trades already netted are excluded, since their amounts
		// are in stored rows the caller has already loaded.
		if(!includeAllCptyTrades) finalExpr = finalExpr.and(eb.get("netPositionCreated").equal(false));
					
		if(subscription.getOrganization()!=null)
			finalExpr = finalExpr.and(eb.get("legalEntity").get("organization").equal(subscription.getOrganization()));

		if(subscription.getTradingPartyOrganization()!=null)
			finalExpr = finalExpr.and(eb.get("tradingParty").get("legalEntity").get("organization").equal(subscription.getTradingPartyOrganization()));

		if(subscription.getLegalEntity()!=null)
			finalExpr = finalExpr.and(eb.get("legalEntity").equal(subscription.getLegalEntity()));

		if(subscription.getTradingParty()!=null)
		{
			// The subscription's trading party is resolved to the TradingParty record for the
			// subscriber's organization before it is compared.
			TradingParty tp  = CounterpartyUtilC.getTradingParty(subscription.getTradingParty(), subscription.getOrganization());
			finalExpr = finalExpr.and(eb.get("tradingParty").equal(tp));
		}

		if(subscription.getCptyOrgsType()!=null)
		{
			Expression cptyOrgsExprOverall=null;

			// The same five type codes as the net-position query, reached through
			// tradingParty.legalEntity.organization. Here a missing subscriber organization is not
			// rejected.
			for(int i:subscription.getCptyOrgsType())
			{
				Expression cptyOrgsExpr=null;
				switch(i)
				{
				case 0:
					cptyOrgsExpr=eb.get("tradingParty").get("legalEntity").get("organization").get("isExternalProvider").equal(true);
					break;
				case 1:								
					cptyOrgsExpr=eb.get("tradingParty").get("legalEntity").get("organization").get("broker").equal(true);							
					break;
				case 2:
					cptyOrgsExpr=eb.get("tradingParty").get("legalEntity").get("organization").get("isExternalProvider").equal(false);
					break;
				case 3:								
					cptyOrgsExpr=eb.get("tradingParty").get("legalEntity").get("organization").get("brokerOrganization").equal(subscription.getOrganization());							
					break;
				case 4:
					cptyOrgsExpr=eb.get("tradingParty").get("legalEntity").get("organization").get("primeBroker").equal(true);
					break;
				}

				if(cptyOrgsExprOverall==null) cptyOrgsExprOverall=cptyOrgsExpr;
				else cptyOrgsExprOverall = cptyOrgsExprOverall.or(cptyOrgsExpr);
			}
			finalExpr = finalExpr.and(cptyOrgsExprOverall);
		}

		if(subscription.getTradingPartyUser()!=null)
			finalExpr = finalExpr.and(eb.get("tradingPartyUser").equal(subscription.getTradingPartyUser()));

		if(subscription.getUser()!=null)
			finalExpr = finalExpr.and(eb.get("user").equal(subscription.getUser()));


		// Only trade dates are filtered in SQL. Value dates sit on legs and are checked in memory
		// below.
		if(subscription.getFromTradeDate()!=null)
			finalExpr=finalExpr.and(eb.getField("IDCCPTYTRD.tradeDate").greaterThanEqual(subscription.getFromTradeDate().asSqlDate()));

		if(subscription.getToTradeDate()!=null)
			finalExpr=finalExpr.and(eb.getField("IDCCPTYTRD.tradeDate").lessThanEqual(subscription.getToTradeDate().asSqlDate()));


		reportQuery.setSelectionCriteria(finalExpr);
		List<CptyTrade> results = (List<CptyTrade>)PersistenceFactory.newSession().executeQuery(reportQuery);

		IdcDate currentTradeDate= EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();

		for(CptyTrade cptyTrade:results)
		{		
			/*
			 * If the organization over which the position is being created 
			 * is an external provider, don't do position creation
			 */
			if(cptyTrade.getLegalEntity().getOrganization().isExternalProvider())
				continue;

			if(cptyTrade.getTradingParty()==null||
					cptyTrade.getTradingPartyUser()==null||
					cptyTrade.getUser()==null)
			{
				log.error("PDH.getOpenPositionsFromCptyTrades.ERROR : No trading party or tp user. cptyTrade="
						+cptyTrade+", user is "+cptyTrade.getTradingPartyUser()+
						" taker user is "+cptyTrade.getUser());
				continue;
			}
			Collection tradeLegs = cptyTrade.getTrade().getTradeLegs();
			for(Object obj:tradeLegs)
			{
				FXLeg trdLeg = (FXLeg)obj;
				FXPaymentParameters params = trdLeg.getFXPayment();
				Currency baseCcy = params.getFXRate().getBaseCurrency();
				Currency termCcy = params.getFXRate().getVariableCurrency();


				// Example: with a current trade date of the 10th, a leg valued on the 10th is open
				// only if settleTodayOpen is set or the trade is dated the 10th.
				boolean openPosition =(subscription.isSettleTodayOpen()?
						params.getValueDate().isLaterThanOrEqualTo(currentTradeDate):params.getValueDate().isLaterThan(currentTradeDate))||cptyTrade.getTradeDate().equals(currentTradeDate);

				// The leg is skipped when its value date falls outside the subscription range or
				// its pair fails getCurrencyPairTest.
				boolean continueFlag
				=(subscription.getFromSettlementDate()!=null&&params.getValueDate().isEarlierThan(subscription.getFromSettlementDate()))||
				(subscription.getToSettlementDate()!=null&&params.getValueDate().isLaterThan(subscription.getToSettlementDate()))||
				!getCurrencyPairTest(subscription.getCurrencyPair(),baseCcy+"/"+termCcy);

				if(continueFlag)continue;

				// 0 asks for open positions only, 1 for settled positions only
				if((subscription.getSettledOpenPositions()==0&&!openPosition)||
						(subscription.getSettledOpenPositions()==1&&openPosition)) continue;

				String openPositionkey=  getKey(cptyTrade, baseCcy.getShortName(), termCcy.getShortName(), params.getValueDate(),cptyTrade.getTradeDate());
				PositionSubscriptionResult result = cache.get(openPositionkey);
				if(result==null)
				{
					// A missing key starts a new value object taken from the trade, with zeroed
					// amounts expected to be built up below.
					result=new PositionSubscriptionResult(new FXNetPositionVOBC(cptyTrade,params.getValueDate(),baseCcy,termCcy), new ArrayList<String>(1));
					cache.put(openPositionkey, result);
				}

				FXNetPositionVOB pos = result.getPosition();
				if(log.isDebugEnabled()) log.debug("PDH: vob value from cpty trds update : " + pos );

				// Same direction rule as in updateNetPositionsFromCptyTrades, applied to the value
				// object rather than a stored row.
				if((cptyTrade.getOwningCptyRef()=='A')?params.isBuyingBaseCurrency():!params.isBuyingBaseCurrency())
				{
					pos.setPrincipalReceivable(pos.getPrincipalReceivable()+params.getBaseCurrencyAmount());
					pos.setSettlementPayable(pos.getSettlementPayable()+params.getVariableCurrencyAmount());
					pos.setSettlementMarketPayable(pos.getSettlementMarketPayable()+params.getVariableCurrencyMarketAmount());
				}
				else
				{
					pos.setPrincipalPayable(pos.getPrincipalPayable()+params.getBaseCurrencyAmount());
					pos.setSettlementReceivable(pos.getSettlementReceivable()+params.getVariableCurrencyAmount());
					pos.setSettlementMarketReceivable(pos.getSettlementMarketReceivable()+params.getVariableCurrencyMarketAmount());
				}

				// The id is added once per result, even when several of a trade's legs fall into
				// the same key.
				if(!result.getTxIds().contains(cptyTrade.getTrade().getTransactionID())){
					result.getTxIds().add(cptyTrade.getTrade().getTransactionID());
				}

			}
		}

		// Logged only when unnetted trades were found. It shows trades the sweep has not yet
		// processed.
		if(results.size()>0&&!includeAllCptyTrades)
		{
			log.warn("PDH.getOpenPositionsFromCptyTrades Total "+results.size()+" cpty trades are" 
					+results+ " . Time taken is "+(System.currentTimeMillis()-now)+" milli secs.");
		}		

		return cache;
	}
	
	/**
	 * Builds an FX leg carrying the given payment amounts, dates and currencies.
	 * 
	 * @return
	 */
	private static FXLeg  getFXLeg(double ccy1Amt, double ccy2Amt,
			boolean isBuyingCcy1, Currency baseCcy, Currency termCcy, Currency ccy1, Currency ccy2, IdcDate valueDate, double varCurrMarketAmt) {
		// The rate object carries only the base and term currencies, with no rate value. The
		// amounts and direction go on the payment parameters.
		FXLeg trdLeg = new FXLegC();
		FXPaymentParameters params = new FXPaymentParametersC();
		trdLeg.setFXPayment(params);
		params.setBuyingCurrency1(isBuyingCcy1);
		params.setCurrency1Amount(ccy1Amt);
		params.setCurrency2Amount(ccy2Amt);
		params.setValueDate(valueDate);
		params.setCurrency1(ccy1);
		params.setCurrency2(ccy2);
		params.setVariableCurrencyMarketAmount(varCurrMarketAmt);
		FXRate rate = new FXRateC();
		params.setFXRate(rate);
		rate.setBaseCurrency(baseCcy);
		rate.setVariableCurrency(termCcy);
		return trdLeg;
	}

	public static Trade getTrade(Map<String, Object> messageMap) throws Exception {

		// Missing entries fail fast. An absent id becomes the string "null", which Long.parseLong
		// rejects, and an absent Double or Boolean throws when unboxed.
		IdcDate tradeDate = DateTimeFactory.newDate((String)messageMap.get("td"));
		IdcDate settleDate = DateTimeFactory.newDate((String)messageMap.get("sd"));
		String tid = (String)messageMap.get("tid");
		// Both counterparties are looked up as CounterpartyC by object id and cast to LegalEntity.
		LegalEntity cptyA = (LegalEntity)ReferenceDataCacheC.getInstance().getEntityByObjectId(Long.parseLong(messageMap.get("le")+""),CounterpartyC.class) ;
		LegalEntity cptyB = (LegalEntity)ReferenceDataCacheC.getInstance().getEntityByObjectId(Long.parseLong(messageMap.get("tp")+""),CounterpartyC.class) ;
		User takerUser = (User)ReferenceDataCacheC.getInstance().getEntityByObjectId(Long.parseLong(""+messageMap.get("usr")),UserC.class) ;
		User makerUser = (User)ReferenceDataCacheC.getInstance().getEntityByObjectId(Long.parseLong(""+messageMap.get("tpusr")),UserC.class) ;

		double ccy1Amt = (Double)messageMap.get("c1am");
		double ccy2Amt = (Double)messageMap.get("c2am");
		boolean isBuyingCcy1 = (Boolean)messageMap.get("ibb");
		double varCurrMarketAmt = (Double)messageMap.get("covRa");

		Currency baseCcy = ReferenceDataCacheC.getInstance().getCurrency((Integer)messageMap.get("bc"));
		Currency termCcy = ReferenceDataCacheC.getInstance().getCurrency((Integer)messageMap.get("tc"));
		Currency ccy1 = ReferenceDataCacheC.getInstance().getCurrency((Integer)messageMap.get("c1"));
		Currency ccy2 = ReferenceDataCacheC.getInstance().getCurrency((Integer)messageMap.get("c2"));

		// The presence of "c1am~FAR" decides between a single-leg trade and a swap. The far-leg
		// values use the same names with "~FAR" appended.
		boolean singleLeg = messageMap.get("c1am~FAR") ==null;

		Trade trd=null;

		if(singleLeg){
			trd = new FXSingleLegC();			
			trd.setTradeLeg("fxLeg",getFXLeg(ccy1Amt, ccy2Amt, isBuyingCcy1, baseCcy, termCcy, ccy1, ccy2, settleDate, varCurrMarketAmt));
		} else {
			trd = new FXSwapC();
			IdcDate settleDate2  = DateTimeFactory.newDate((String)messageMap.get("sd~FAR"));
			double ccy1Amt2 = (Double)messageMap.get("c1am~FAR");
			double ccy2Amt2 = (Double)messageMap.get("c2am~FAR");
			boolean isBuyingCcy12 = (Boolean)messageMap.get("ibb~FAR");
			double varCurrMarketAmt2 = (Double)messageMap.get("covRa~FAR");


			// The earlier settlement date becomes the near leg. Example: sd on the 5th and sd~FAR
			// on the 12th make the first leg near and the second far.
			trd.setTradeLeg(settleDate.isEarlierThan(settleDate2)?"nearLeg":"farLeg",getFXLeg(ccy1Amt, ccy2Amt, isBuyingCcy1, baseCcy, termCcy, ccy1, ccy2, settleDate, varCurrMarketAmt));
			trd.setTradeLeg(settleDate2.isEarlierThan(settleDate)?"nearLeg":"farLeg",getFXLeg(ccy1Amt2, ccy2Amt2, isBuyingCcy12, baseCcy, termCcy, ccy1, ccy2, settleDate2, varCurrMarketAmt2));
		}
		
		// "sdUserStr" only acts as a presence test. The sales dealer is resolved from the object
		// id stored under "usr".
		if(messageMap.get("sdUserStr")!=null){
			User SDUser = (User)ReferenceDataCacheC.getInstance().getEntityByObjectId(Long.parseLong(""+messageMap.get("usr")),UserC.class) ;			
			trd.setSalesDealerUser(SDUser);
		}		

		trd.setCounterpartyA(cptyA);
		trd.setCounterpartyB(cptyB);
		trd.setEntryUser(takerUser);
		trd.setMakerUser(makerUser);
		trd.setTransactionID(tid);		
		trd.setTradeDate(tradeDate);

		// Runs after the parties, users, id and trade date are on the trade. The counterparty
		// trades it builds are returned with the trade.
		TradeCloneServiceC.createCptyTrades(trd,false);

		return trd;
	}

	
	/**
	 * Enable the listener for  organizations
	 * present in the list of .props file
	 */
	static  public String selectorOnServer="";
	/**
	 * The listener currently subscribed. The next enableListener call unsubscribes it after
	 * registering its replacement.
	 */
	private static MessageListener listener;
	public static synchronized void enableListener() {
		
		// Does nothing unless JMS notifications are enabled and the server type is one of the
		// three listed below.
		if(!config.isSendJMSNotifications()) return;
		
		String s = ConfigurationFactory.getServerMBean().getVirtualServerType();
		
		if(s!=null&&(s.equals("BrokerAdaptor")|| 
				s.equals("OrderAdaptor")||s.equals("FXIServer"))){

			String selector="";
			try
			{

				//why unsubscribe if already done.. just return 
				if(selectorOnServer.equals("NULL"))
				{
					log.info("PDH.enableListener.INFO:: Not enabling listener with " +
							" "+selector+" because null is already there");
					return;
				}

				// Resolves the enabled organizations. An empty list leaves the current listener
				// and selector untouched.
				List<Integer> orgs= null;
				orgs = PositionsDBHandlerC.getOrgsEnabledForPositionService();

				if(orgs.size() > 0)
				{
					StringBuilder selectorOrgs=new StringBuilder(64);
					for(Integer orgIndex:orgs)
					{
						// Example: indexes 3 and 7 give "cptyAOrg IN ('3','7') OR cptyBOrg IN
						// ('3','7')" once the trailing comma is dropped.
						selectorOrgs.append("'").append(orgIndex).append("',");
					}						
					String selectorOrgsStr = selectorOrgs.substring(0,selectorOrgs.length()-1);
					selector=new StringBuilder().append("cptyAOrg").append(" IN (").append(selectorOrgsStr).append(") OR ").
					append("cptyBOrg").append(" IN (").append(selectorOrgsStr).append(")").toString();

					//selector too long: the listener is set up without a selector
					if(selector.length()>1022) selector=null;
				}

				//POS service enabled for all organizations OR POS service enabled for specific orgs
				if(orgs==null || orgs.size() > 0 )
				{
					MessageListener newListener = new ReceivePositionsNotificationsC();
					
					try
					{
						//if already on someserver,enable new listener then disable production listener
						if(selectorOnServer.trim().length() > 0) {
		    	// Raised while the listeners are swapped, so isUnsubscribingListener reports the
		    	// handover in progress.
		    	unsubscribingListener =true;
						}
					// The new listener is registered before the old one is removed, so no messages
					// arrive with no listener subscribed.
					JMSManager.getInstance().setMessageListenerForDestination(
							SendRemoteNotificationsHandlerC.jmsDestinationForPositionsUpdate,
							newListener, selector,config.isPositionMessageFlowToDiskEnabled());
					
					log.info("PDH.enableListener.INFO:: Position Service listener " +
							newListener+" enabled with selector "+selector);  										
    	
					
					//if already on someserver, enable new listener then disable production listener		    
		    if(selectorOnServer.trim().length() > 0) {
		    	// A non-empty selectorOnServer means an earlier call subscribed a listener, and
		    	// that one is removed now.
		    	JMSManager.getInstance().unsubscribe(listener);
		    	log.info("PDH.enableListener.INFO:: Position Service listener " +
		    			listener+" disabled  with selector "+selectorOnServer); 
			}
					}
					finally
					{
						unsubscribingListener =false;
					}
					//update the selector on the JVM variable
					selectorOnServer=selector==null?"NULL":selector;
					listener=newListener;				
				}
			}
			catch(Exception exxx)
			{
				log.error("PDH.enableListener.ERROR:: Position Service listener failed with selector "+selector,
				exxx);
			}
		}
		else
		{
			log.info("PDH.enableListener : listener is not setup as it is not a FXI dealing server. serverType="+s);
		}
	}
	
	/**
	 * True only while enableListener replaces a listener, and cleared in its finally block.
	 */
	private static boolean unsubscribingListener = false;
	
	/**
	 * @return true while the previous listener is being replaced
	 */
	public static boolean isUnsubscribingListener()
	{
		return unsubscribingListener;
	}

	/**
	 * @return
	 */
	public static List<Integer> getOrgsEnabledForPositionService() {
		// Each property "IDC.POSSERVICE.ORG.<shortName>" whose value equals "true" (ignoring case)
		// enables that organization. The short name is the text after the last dot. Unknown names
		// are logged and skipped.
		Properties props = config.getPropertiesWithPrefix
		("IDC.POSSERVICE.ORG.");
		List<Integer> out=new ArrayList<Integer>(8);
		for(Object obj:props.keySet())
		{
			String propName=(String)obj;				

			if(((String)props.get(propName)).equalsIgnoreCase("true"))
			{
				try
				{
					String orgStr=propName.substring(propName.lastIndexOf('.')+1);
					Organization org=ReferenceDataCacheC.getInstance().getOrganization(orgStr);
					if(org!=null)
					{
						out.add(org.getIndex());				
					}
					else
					{
						log.warn("PDH.getOrgsEnabledForPositionService : position service enabled org does not exist. org="+orgStr);
					}
				}
				catch(Exception e)
				{
					log.error("PDH.getOrgsEnabledForPositionService : Exception while handling property="+propName);
				}
			}
		}

		// The organizations of this virtual server are appended without duplicates, so they are
		// enabled whatever the properties say.
		for(Organization org:RuntimeFactory.getServerRuntimeMBean().getVirtualServer().getOrganizations())
		{				
			if(!out.contains(org.getIndex()))
			{
				out.add(org.getIndex());
			}
		}
		return out;
	}
	
	/**
	 * @return
	 */
	public static List<Integer> getOrgsEnabledForPositionServiceAlert() {
		// Same property parsing under the alert prefix, but without adding the virtual server's
		// organizations. Its log messages reuse the other method's name.
		Properties props = config.getPropertiesWithPrefix
		("IDC.POSSERVICE.ALERT.ORG.");
		List<Integer> out=new ArrayList<Integer>(8);
		for(Object obj:props.keySet())
		{
			String propName=(String)obj;				

			if(((String)props.get(propName)).equalsIgnoreCase("true"))
			{
				try
				{
					String orgStr=propName.substring(propName.lastIndexOf('.')+1);
					Organization org=ReferenceDataCacheC.getInstance().getOrganization(orgStr);
					if(org!=null)
					{
						out.add(org.getIndex());				
					}
					else
					{
						log.warn("PDH.getOrgsEnabledForPositionService : position service enabled org does not exist. org="+orgStr);
					}
				}
				catch(Exception e)
				{
					log.error("PDH.getOrgsEnabledForPositionService : Exception while handling property="+propName);
				}
			}
		}
		return out;
	}

}
