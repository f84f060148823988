/*
 * Backfills per-party CptyTrade records for active FX single-leg trades dated within the last 60
 * days, and is meant to run once. load wraps createCptyTrades in a transaction. createCptyTrades
 * refuses to run if any CptyTrade row exists; otherwise it streams trades through a cursor and
 * hands each batch of 50 to createCptyTradesForEachBatch, which commits that batch through its own
 * unit of work. For each trade, it sets the taker and maker counterparties and picks the
 * counterparties that belong to distinct organizations. It adds one CptyTrade per picked
 * counterparty, plus one for the prime broker organization when the trading party has one. Each
 * CptyTrade is linked to the covered and allocation parent CptyTrades that share its namespace.
 */
package com.galtaren.dbms.migration.integral5_5_7;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.StopWatchC;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This is a File loader class that populates the database with CptyTrade objects for all the trades 
 * in the last 60 days
 */
public class CptyTradeMigrationC extends FileLoaderC 
	implements DataLoader
{
	/**
	 * Key of the trade custom field holding the maker User; it sets the trade's maker user and is
	 * the fallback user for non-taker CptyTrades.
	 */
	public static final String MAKER_USER_KEY = "DirectFX_MakerUser";

	public CptyTradeMigrationC()
	{
	}

	/**
	 * Application entry method
	 * @param args String[]
	 */
	public static void main(String[] args) 
	{
		CptyTradeMigrationC loader = new CptyTradeMigrationC();
		try 
		{
			// Options must be parsed into the loader before run is called.
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e) 
		{
			// Failures are only logged, so main returns normally even when the migration fails.
			loader.logError(
				"CptyTradeMigrationC.main.ERROR : Error encountered during cpty trades migration.",
				e);
		}
	}

	/**
	 * Implement the load method. 
	 */
	public boolean load(String aFileName)
	{

		boolean passed = true;
		startTransaction();
	
		// create cpty trades.
		passed &= createCptyTrades();
	
		// The combined result of all batches decides how the transaction is ended.
		endTransaction(passed);

		return passed;
	}

	
	/**
	 * Create cpty trades for the active trades of the last 60 days.
	 *
	 * @return createCptyTrades boolean
	 */	
	private boolean createCptyTrades() 
	{
		if (log.isDebugEnabled()) { log.debug("CptyTradeMigrationC.createCptyTrades.DEBUG - begin");}
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(this.getClass()))
		{
			watch = LogFactory.getStopWatch(this.getClass(), "CptyTradeMigrationC.createCptyTrades");
		}
		// Counts trades in the current batch, not the total; it goes back to 0 after each full
		// batch.
		int num = 0;
		boolean passed = true;
		CursoredStream cursor = null;
		try 
		{
			Session session = PersistenceFactory.newSession();
			
			ExpressionBuilder eb = new ExpressionBuilder();
			ReadAllQuery query = new ReadAllQuery(eb);
			query.setReferenceClass(CptyTradeC.class);
			// Use cursored stream.
			query.useCursoredStream(10, 10);
			// This query has no criteria and acts only as a guard: if even one CptyTrade exists,
			// the migration is treated as already done.
			cursor = (CursoredStream)session.executeQuery(query);
			IdcDate date = DateTimeFactory.newDate();
			// The cutoff is 60 days before today, and the query uses greaterThanEqual, so trades
			// dated on the cutoff day itself are included.
			date=date.subtractDays(60);
			
			if(!cursor.atEnd())
			{
				log.error("Cpty Trade Migration already done before");
				// Returns before any trade is read, so load ends the transaction with a failed
				// result and nothing written.
				return false;
			}
							
		  	ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(FXSingleLegC.class);
			int batchSize =50;
			// The initial read size and the page size both equal the batch size, so each page
			// fills one batch.
			raq.useCursoredStream(batchSize, batchSize);

			//selects active trades of the last 60 days
			ExpressionBuilder eb2 = new ExpressionBuilder();
			Expression exprTradeDate = eb2.get("tradeDate").greaterThanEqual(date.asSqlDate());
			Expression activeExpr = eb2.get("status").equal('A');
			Expression expr = activeExpr.and(exprTradeDate);
			raq.setSelectionCriteria(expr);
			cursor = (CursoredStream)session.executeQuery(raq);
			Collection<FXTrade> trades = null;
			
			int batchNum = 0;
			int totalTrades = 0;
			while(!cursor.atEnd())
			{
				// A fresh list is started per batch because the previous one was handed to the
				// batch method; for example, 120 trades become batches of 50 and 50 here, and the
				// remaining 20 are handled after the loop.
				if(num == 0){
					trades = new ArrayList<FXTrade>(batchSize);
				}

				trades.add((FXTrade)cursor.read());
				totalTrades++;
							 				 				
				if (++num >= batchSize) 
				{
					++batchNum;
					 log.warn("CptyTradeMigrationC.createCptyTrades.INFO : creating cpty trades. trades size =" + trades.size() + ",batch number=" + batchNum);
					passed &= createCptyTradesForEachBatch(trades);
					num = 0;
					// releasePrevious lets the cursor drop the objects already read, keeping
					// memory bounded over a long stream.
					cursor.releasePrevious();
				}
			}

			// This handles the final partial batch; num above 0 means at least one trade was read
			// into the current list.
			if (num > 0 && trades!=null) {
				++batchNum;
				log.warn("CptyTradeMigrationC.createCptyTrades.INFO : creating org function for orgs. orgCount=" + trades.size() + ",batch number=" +batchNum);
				// Results are combined with &=, so one failed batch makes the whole run fail while
				// later batches still run.
				passed &= createCptyTradesForEachBatch(trades);
			}
			cursor.close();
			log.warn("Cpty trades created for total "+totalTrades+" trades.");
		}
		catch (Exception e)
		{
			log.error("CptyTradeMigrationC.createCptyTrades.ERROR",e);
			// cursor holds whichever query ran last, either the guard query or the trade query.
			if(cursor!=null)
			{
					cursor.close();								
			}
			e.printStackTrace();
			return false;
		}
		if (watch != null) {watch.stopAndLog();}
		if (log.isDebugEnabled()) { log.debug("CptyTradeMigrationC.createCptyTrades.DEBUG - end");}
		return passed;
	}	
		
	/**
	 * Each batch commits on its own session. A failure is logged, so one bad batch does not stop
	 * the later ones, and the caller reports the migration as failed.
	 *
	 * @return whether the batch was committed
	 */
	private boolean createCptyTradesForEachBatch(Collection<FXTrade> trades) 
	{
		try 
		{
		  	Session sessForCommit = PersistenceFactory.newSession();
		  	UnitOfWork uow = sessForCommit.acquireUnitOfWork();

			Counterparty cpty;       
			// Reference data is marked read-only so the unit of work neither clones nor writes
			// these objects at commit.
			uow.addReadOnlyClass(LegalEntityC.class);
			uow.addReadOnlyClass(TradingPartyC.class);
			uow.addReadOnlyClass(OrganizationC.class);
			uow.addReadOnlyClass(NamespaceC.class);
			uow.addReadOnlyClass(UserC.class);

		 	for(FXTrade trd : trades){	
			 	// All edits must go to the registered working copy, or the commit would not write
			 	// them.
			 	trd = (FXTrade)uow.registerObject(trd);
			 	// Only trades whose namespace matches counterparty A's legal entity are processed;
			 	// any other trade is logged and gets no CptyTrades.
			 	if(!(CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA())
			 			.getNamespace().isSameAs(trd.getNamespace())))
			 	{
			 		log.warn("Trade is in maker namespace " + trd.getNamespace());
			 		continue;
			 	}
			 	User makerUser = (User)trd.getCustomFieldValue(MAKER_USER_KEY);
			 	if(makerUser!=null)
			 		trd.setMakerUser(makerUser);
			 	// Taker and maker counterparties are set on the trade before any CptyTrade is
			 	// built from it.
			 	updateCounterparties(trd);
			 	// There are at most two counterparties; B is left out when it shares its owning
			 	// organization with A.
			 	for (Iterator iterator = getAllCounterparties(trd).iterator(); iterator.hasNext(); ) 
			 	{
			 	    Object cptyObject = iterator.next();
	                 cpty = (Counterparty) cptyObject;
	                 boolean isTaker = false;
	                 if(trd.getCounterpartyA().isSameAs(cpty))
	                	 isTaker = true;
	                 LegalEntity legalEntity = CounterpartyUtilC.getLegalEntity(cpty);
	                 
		        	 // The other side's legal entity is B's when this counterparty is A, and A's
		        	 // otherwise.
		        	 LegalEntity otherCptyLE = cpty.isSameAs(trd.getCounterpartyA())?  
		        		    CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()) : CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA());
	                    
			 		// This is the other side's trading party as seen from this counterparty's
			 		// organization; when it is null, the CptyTrade gets no trading party and no
			 		// prime broker record is made.
			 		TradingParty tp = CounterpartyUtilC.getTradingParty(otherCptyLE, legalEntity.getOrganization());
			 		
			 		if(log.isDebugEnabled()) log.debug(" Iterating on Cpty "+cpty+" OthercptyLE is "+otherCptyLE+ ". Resultant tp is "+tp+", while le is "+legalEntity);
		        
	                 //create cpty trades for this trade
	                 addCptyTrade(uow,trd,legalEntity, tp,legalEntity.getOrganization().getNamespace(),isTaker); 
	                 
					 if(tp != null) {
					 	Organization pbOrg = tp.getPrimeBrokerOrganization();
	
					 	if(pbOrg != null) 
					 	{		
					 		// The prime broker trading party goes on counterparty C for A's side
					 		// and on counterparty D for B's side.
					 		if(trd.getCounterpartyA().isSameAs(cpty)) 
					 		{
					 			
					 			trd.setCounterpartyC(tp.getPrimeBrokerTradingParty());
					 		}
						 	else 
					 		{
						 	    if(trd.getCounterpartyB().isSameAs(cpty)){
						 			trd.setCounterpartyD(tp.getPrimeBrokerTradingParty());
						 	    }
					 		}
						 	// A second CptyTrade is made in the prime broker organization's
						 	// namespace, with tp's legal entity and the same taker flag.
						 	addCptyTrade(uow,trd,tp.getLegalEntity(), tp,pbOrg.getNamespace(),isTaker);
						}																				 					 					 
						
	        	}
		 		}
		 			
			}
			// The whole batch is written by one commit; an exception before this point skips the
			// commit, so that batch writes nothing and returns false.
			uow.commit();
			
		}catch (Exception e)
		{
			log.error("CptyTradeMigrationC.createCptyTradesForEachBatch error for trades ");
			e.printStackTrace();
			return false;
		}   
		return true;
	}

	private void updateCounterparties(Trade trade)
	{
		  // The taker is A's legal entity; the maker is B's trading party as seen from A's
		  // organization.
		  LegalEntity takerLE = CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA());
		  TradingParty makerTP = CounterpartyUtilC.getTradingParty(trade.getCounterpartyB(), trade.getCounterpartyA().getOrganization());
		  trade.setTakerCounterparty(takerLE);
		  trade.setMakerCounterparty(makerTP);
		  
	}
	private void addCptyTrade(UnitOfWork uow,Trade trd, LegalEntity cpty, TradingParty tp,
			Namespace ns,boolean isTaker) {

		// The new CptyTrade is registered in the unit of work so it is inserted at commit.
		CptyTrade cptyTrade = (CptyTrade) uow.registerObject(TradeFactory.newCptyTrade());			
		cptyTrade.setNamespace(ns);
		cptyTrade.setActive(true);
		cptyTrade.setLegalEntity(cpty);
		cptyTrade.setTradingParty(tp); 
		
		// The namespace must already be set, because both parent lookups match parent CptyTrades
		// by namespace.
		cptyTrade.setCoveredCptyTrade(getCoveredCptyTrade(uow,trd,cptyTrade));
		cptyTrade.setAllocationCptyTrade(getAllocationCptyTrade(uow,trd,cptyTrade));

		cptyTrade.setTrade(trd);
		cptyTrade.setTaker(isTaker);
		
		// The taker gets the request's user; otherwise the maker-user custom field is used, and if
		// neither is present no user is set.
		if(isTaker && trd.getRequest() != null)
			cptyTrade.setUser(trd.getRequest().getUser());
		else
		{
			User makerUser = (User)trd.getCustomFieldValue(MAKER_USER_KEY);
			if(makerUser!=null)
			{
				cptyTrade.setUser(makerUser);
			}
		}
		cptyTrade.setTradeDate(trd.getTradeDate());

		uow.registerObject(trd.getWorkflowStateMap());
		// The CptyTrade points at the unit-of-work copy of the trade's workflow state map, the
		// same object the trade uses in this commit.
		cptyTrade.setWorkflowStateMap((WorkflowStateMap)uow.registerObject(trd.getWorkflowStateMap()));
	
		// Adding to the trade's collection links both sides of the relationship.
		trd.getCptyTrades().add(cptyTrade);

		
	}

	/**
	 * For an allocated trade, finds the first parent CptyTrade in the same namespace, registers
	 * it, and adds the new CptyTrade to its allocated list; it returns null when there is no
	 * parent or no match.
	 */
	private CptyTrade getAllocationCptyTrade(UnitOfWork uow,Trade trd,CptyTrade cptyTrade){
		
		Trade parentTrade = trd.getAllocatedTrade();
		if(parentTrade == null){
			return null;
		}
		for(CptyTrade parentCptyTrade : parentTrade.getCptyTrades())
		{
			if(parentCptyTrade.getNamespace().isSameAs(cptyTrade.getNamespace()))
			{
				parentCptyTrade = (CptyTrade)uow.registerObject(parentCptyTrade);
				parentCptyTrade.getAllocatedCptyTrades().add(cptyTrade);
				return parentCptyTrade;
			}
		}
		return null;
	}
	
	/**
	* Construct the covered cpty trade
	* @return covered cpty trade CptyTrade
	* @param trd Trade
	* @param cptyTrade CptyTrade
	*/
	@SuppressWarnings("unchecked")
	private CptyTrade getCoveredCptyTrade(UnitOfWork uow,Trade trd,CptyTrade cptyTrade)
	{
		//Get the coveredTradeID from the ExternalSystemId
		if (log.isDebugEnabled()) { log.debug("TradeServiceC.getCoveredCptyTrade for trd " + trd);}
		// The "CoveredTrade" external id holds the transaction ID that getTrade uses to find the
		// parent trade.
		ExternalSystemId coveredTradeIDExtSys = trd.getExternalSystemId("CoveredTrade");		
		if(coveredTradeIDExtSys == null)
			return null;
		if (log.isDebugEnabled()) { log.debug("TradeServiceC.getCoveredCptyTrade for coveredTradeID " + coveredTradeIDExtSys.getName());}
		String coveredTradeID = coveredTradeIDExtSys.getSystemId();
		
		if(coveredTradeID == null) {
			return null;
		}
		CptyTrade parentCoveredCptyTrade; 
		// getTrade reads on a separate session, so a matching parent CptyTrade must be registered
		// before it is changed.
		Trade parentTrade = getTrade(coveredTradeID);
		
		if(parentTrade == null) {
			StringBuilder builder = new StringBuilder(150);
			builder.append("TradeServiceC.getCoveredCptyTrade.INFO : No parent trade found");
			builder.append(". coveredTradeId=").append(coveredTradeID);
			builder.append(",trade.txId=").append(trd.getTransactionID());
			log.warn(builder.toString());
			return null;
		}
		else
		{
			// The first parent CptyTrade in the new CptyTrade's namespace wins.
			for(CptyTrade parentTradeCptyTrade: parentTrade.getCptyTrades())
			{
				if(parentTradeCptyTrade.getNamespace().isSameAs(cptyTrade.getNamespace()))
				{
					parentCoveredCptyTrade = (CptyTrade)uow.registerObject(parentTradeCptyTrade);
					parentCoveredCptyTrade.getCoverCptyTrades().add(cptyTrade);
					return parentCoveredCptyTrade;
				}
				
			}
		}
		return null;
	}

	/**
	 * Looks up an FXTrade by transaction ID and returns the first row; it returns null when
	 * nothing is found or the query throws.
	 */
	@SuppressWarnings("unchecked")
	private Trade getTrade(String transactionID)
	{
		try
		{
			Session toplinkSession = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();
			ReadAllQuery query = new ReadAllQuery(eb);
			query.setReferenceClass(FXTrade.class);
			Expression expr = eb.get("transactionID").equal(transactionID);
			query.setSelectionCriteria(expr);
			List trades = (Vector) toplinkSession.executeQuery(query);

			if(trades != null && trades.size() > 0)
			{
				return (Trade) trades.get(0);
			}
		}catch(Exception e){ log.error("Exception while getting trades");e.printStackTrace(); }
		
		
		return null;
	}
	
    /**
     * Returns A and B, dropping B when its owning organization is already listed; for example, if
     * A and B both belong to organization X, only A is returned.
     */
    private Collection<Counterparty> getAllCounterparties(Trade trade) {
        Collection<Counterparty> counterparties = new HashSet<Counterparty>();
        Collection<Organization> organizations = new ArrayList<Organization>();
        Counterparty counterparty;
        if ((counterparty=trade.getCounterpartyA()) != null) {
            organizations.add(getOwningOrganization(counterparty));
            counterparties.add(counterparty);
        }
        if ((counterparty=trade.getCounterpartyB()) != null) {
            Organization organization = getOwningOrganization(counterparty);
            if (!organizations.contains(organization)) {
                counterparties.add(counterparty);
                organizations.add(organization);
            }
        }
        return counterparties;
    }
    
    /**
     * A LegalEntity gives its own organization and a TradingParty gives its legal entity's
     * organization; any other type gives null.
     */
    private Organization getOwningOrganization(Counterparty cpty) {
        Organization org = null;
        if (cpty instanceof LegalEntity) {
            org = cpty.getOrganization();
        } else if (cpty instanceof TradingParty) {
            TradingParty tp = (TradingParty) cpty;
            org = tp.getLegalEntity().getOrganization();
        }
        return org;
    }
}
