/*
 * Prices a request's trades against stored scenario batches: it loads active, non-template trades
 * in the requesting user's organization namespace, keeps their payment events due on or after the
 * valuation date, and prices them for each methodology configuration in the request's set using
 * only the batches with that configuration's latest market data effective date. One shared pricing
 * session is reconfigured per batch, each batch's result set is collected, and all are saved in
 * one unit of work. Sessions are created lazily, initialize resets list state before each
 * valuation, and run executes it on a thread, logging errors.
 */
package com.galtaren.finance.methodologyValuation;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.financialEvent.filter.ObjectCondition;
import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfiguration;
import com.galtaren.finance.perturbedMarketData.PerturbedMarketDataFactory;
import com.galtaren.finance.perturbedMarketData.PerturbedMarketDataSession;
import com.galtaren.finance.pricing.PricingFactory;
import com.galtaren.finance.pricing.PricingResultSet;
import com.galtaren.finance.pricing.ScenarioBatchPricingSession;
import com.galtaren.finance.scenario.ScenarioBatch;
import com.galtaren.finance.scenario.ScenarioBatchC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.IdcUtilC;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class MethodologyValuationC implements MethodologyValuation, Serializable, Runnable
{
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * Transient fields are not serialized; readObject recreates the three lists, the sessions are
	 * rebuilt lazily on first use, and the request has to be set again before a valuation is
	 * performed.
	 */
	protected transient Session databaseSession;
	protected transient MethodologyValuationRequest request;
	protected transient ScenarioBatchPricingSession scenarioBatchPricingSession;
	protected transient List pricingResults = new ArrayList();
	protected transient List priceables;
	/**
	 * Cache of bucket identifiers for the aggregation rule, filled on first use and emptied by
	 * initialize.
	 */
	protected transient List aggregationBucketIdentifiers = new ArrayList();
public MethodologyValuationC()
{
	super();
	// The other lists come from field initializers; priceables is created here so every
	// constructor path, each of which calls this one, gets a list.
	this.priceables = new ArrayList();
}
public MethodologyValuationC(MethodologyValuationRequest aRequest)
{
	this();
	this.request = aRequest;
}
public MethodologyValuationC(Session toplinkSession, MethodologyValuationRequest aRequest)
{
	this();
	this.databaseSession = toplinkSession;
	this.request = aRequest;
}
private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
{
	in.defaultReadObject();
	this.pricingResults = new ArrayList();
	this.priceables = new ArrayList();
	this.aggregationBucketIdentifiers = new ArrayList();
}
public List getAggregationBucketIdentifiers(AggregationRule anAggregationRule)
{
	// Computed only while the cache is empty, so later calls return the first result and ignore
	// their rule argument until initialize clears the list; if creation yields nothing, it is
	// attempted again on the next call.
	if ( this.aggregationBucketIdentifiers.isEmpty() )
	{
		// The rule is set on the pricing session first because that session builds the identifiers
		// from the priceables.
		getScenarioBatchPricingSession().setAggregationRule(anAggregationRule);
		this.aggregationBucketIdentifiers.addAll(getScenarioBatchPricingSession().createAggregationBucketIdentifiers(this.getPriceables().listIterator()));
	}
	return this.aggregationBucketIdentifiers;
}
protected Session getDatabaseSession()
{
	if (this.databaseSession == null)
		initializeDatabaseSession();

	return this.databaseSession;
}
protected MarketDataSession getMarketDataSession()
{
	// Each call creates a new perturbed session over the configuration set's market data set with
	// its latest date at the valuation date; performValuation later resets that date for each
	// batch.
	MarketDataSession perturbedSession = PerturbedMarketDataFactory.newPerturbedMarketDataSession(this.getMethodologyValuationRequest().getMethodologyConfigurationSet().getMarketDataSet());
	perturbedSession.setLatestDate(this.getMethodologyValuationRequest().getValuationDate().toIdcDateTime());
	return perturbedSession;
}
public MethodologyValuationRequest getMethodologyValuationRequest()
{
	return this.request;
}
protected List getPriceables()
{
	return this.priceables;
}
public List getPricingResults()
{
	return this.pricingResults;
}
protected ListIterator getScenarioBatches(MethodologyConfiguration aMethodologyConfiguration, IdcDate effectiveDate) throws MethodologyValuationException
{
	// Two queries are run: first the maximum marketDataEffectiveDate over this configuration's
	// batches, then every batch with exactly that date. Example: batches dated day 3, day 5 and
	// day 5 give a maximum of day 5 and return the two day-5 batches.
	ExpressionBuilder aBuilder = new ExpressionBuilder();
	
	ReportQuery rq = new ReportQuery(aBuilder);
	rq.setReferenceClass(ScenarioBatchC.class);
	Expression methodologyExpr = aBuilder.get("methodologyConfiguration").equal(aMethodologyConfiguration);
	rq.setSelectionCriteria(methodologyExpr);
	
	// latest market data effective date among this configuration's batches
	rq.addMaximum("marketDataEffectiveDate");
	
	Vector v = (Vector) this.getDatabaseSession().executeQuery(rq);
	
	if (v.isEmpty())
	{
		throw new MethodologyValuationException("NO Scenario Batches Found for " + aMethodologyConfiguration.getShortName());
	}
		
	ReadAllQuery raq = new ReadAllQuery();
	raq.setReferenceClass(ScenarioBatchC.class);
	// The maximum is read from the first column of the first report row and combined with the
	// configuration filter.
	Expression methodologyExprAndMarketDataDateExpr = methodologyExpr.and(aBuilder.get("marketDataEffectiveDate").equal(((ReportQueryResult) v.elementAt(0)).getByIndex(0)));
			 
	raq.setSelectionCriteria(methodologyExprAndMarketDataDateExpr);
	
	Vector scenarioBatches = (Vector) this.getDatabaseSession().executeQuery(raq);

	if (scenarioBatches.isEmpty())
	{
		// effectiveDate is used only in this message; the batch selection does not depend on it.
		throw new MethodologyValuationException("NO Scenario Batches for " + aMethodologyConfiguration.getShortName() + " on " + effectiveDate);
	}
	
	return IdcUtilC.getListIteratorFromJUVector(scenarioBatches);
}
public ScenarioBatchPricingSession getScenarioBatchPricingSession()
{
	if (this.scenarioBatchPricingSession == null)
		intializePricingSession();
	 
	return this.scenarioBatchPricingSession;
}
protected Expression getTradeQueryExpression()
{
	ExpressionBuilder bldr = new ExpressionBuilder();
	// Only trades that are not templates and have status 'A' qualify.
	Expression notTemplateAndIsActive = bldr.get("isTemplate").equal(false).and(bldr.get("status").equal('A'));
	Namespace aNamespace = this.getMethodologyValuationRequest().getUser().getOrganization().getNamespace();
	// getAllowingNull makes namespace an outer join in the generated query.
	Expression namespaceEquals = bldr.getAllowingNull("namespace").equal(aNamespace);
	
	return namespaceEquals.and(notTemplateAndIsActive);		
}
protected Vector getTrades()
{
	ReadAllQuery query = new ReadAllQuery();
	query.setReferenceClass(Trade.class);
	query.setSelectionCriteria(getTradeQueryExpression());
	// The read bypasses the session cache, does not add its results to it, and cascades to
	// privately owned parts.
	query.dontCheckCache();
	query.dontMaintainCache();
	query.cascadePrivateParts();
	return (Vector) this.getDatabaseSession().executeQuery(query);	
}
protected void initialize() throws MethodologyValuationException
{
	// Clearing here keeps a repeated performValuation from mixing in results or bucket identifiers
	// from an earlier run.
	this.pricingResults.clear();
	this.aggregationBucketIdentifiers.clear();
	initializePriceables();
}
protected void initializeDatabaseSession()
{
	try
	{
		this.databaseSession = PersistenceFactory.newSession();
	}
	catch (PersistenceException exc)
	{
		// Wrapped in an unchecked exception because callers of getDatabaseSession do not declare
		// PersistenceException.
		throw new IdcRuntimeException(exc);
	};
}
protected void initializePriceables() throws MethodologyValuationException
{
	try
	{			
		// getPriceables returns this.priceables, so the clear and the adds below act on the same
		// list.
		getPriceables().clear();
		
		Vector trades = getTrades();
		Enumeration tradeEnum = trades.elements();
		
		ObjectCondition aCondition = ConditionFactory.newIsInstanceOf(PaymentEvent.class);
		while ( tradeEnum.hasMoreElements() )
		{
			Trade aTrade = (Trade) tradeEnum.nextElement();
			ListIterator paymentEvents = aTrade.getFinancialEventCollection().where(aCondition).getEvents().listIterator();
			
			while (paymentEvents.hasNext()) 
			{
				PaymentEvent aPaymentEvent = (PaymentEvent) paymentEvents.next();
				// A payment dated on the valuation date itself is included; earlier payments are
				// skipped.
				if (aPaymentEvent.getPaymentDate().isLaterThanOrEqualTo(getMethodologyValuationRequest().getValuationDate()))
					this.priceables.add(aPaymentEvent);
			}
		}
	}
	catch (Exception exc)
	{
		// Any failure while loading trades or events is wrapped, so performValuation reports it as
		// a MethodologyValuationException.
		throw new MethodologyValuationException(exc);
	};		
}
protected void intializePricingSession()
{
	this.scenarioBatchPricingSession = PricingFactory.newScenarioBatchPricingSession();
	// performValuation casts this market data session to PerturbedMarketDataSession, so a pricing
	// session supplied through setScenarioBatchPricingSession needs a market data session of that
	// kind.
	this.scenarioBatchPricingSession.setMarketDataSession(this.getMarketDataSession());
}
public void performValuation() throws MethodologyValuationException
{
	this.initialize();
	
	// With no priceables nothing is priced and nothing is saved.
	if ( !this.getPriceables().isEmpty() )
	{
		ListIterator methodologyConfigurations = this.getMethodologyValuationRequest().getMethodologyConfigurationSet().getMethodologyConfigurations();
		while ( methodologyConfigurations.hasNext() )
		{
			// Every configuration uses the request's one aggregation rule, and because bucket
			// identifiers are cached on first use they are shared across configurations.
			performValuation(this.getMethodologyValuationRequest().getAggregationRule(), (MethodologyConfiguration) methodologyConfigurations.next());
		}

		// An exception from any configuration, such as one with no scenario batches, propagates
		// before this point, so no results of that run are saved.
		savePricingResults();
	};
}
protected void performValuation(AggregationRule aRule, MethodologyConfiguration aMethodologyConfiguration) throws MethodologyValuationException
{
	ListIterator scenarioBatches = getScenarioBatches(aMethodologyConfiguration, this.getMethodologyValuationRequest().getValuationDate());
	while ( scenarioBatches.hasNext() )
	{
		ScenarioBatch aBatch = (ScenarioBatch) scenarioBatches.next();
		this.log.info("Methodology Valuation - Performing Valuation for Scenario Batch " + aBatch.getObjectID());
		performValuation(aRule, aBatch, aMethodologyConfiguration);	
		this.log.info("Methodology Valuation - Finished Valuation for Scenario Batch " + aBatch.getObjectID());
	}
}
protected void performValuation(AggregationRule aRule, ScenarioBatch aScenarioBatch, MethodologyConfiguration aMethodologyConfiguration) throws MethodologyValuationException
{
	// The one pricing session is reused for every batch, so all these settings are reapplied each
	// time to replace those left by the previous batch.
	this.getScenarioBatchPricingSession().setScenarioBatch(aScenarioBatch);
	this.getScenarioBatchPricingSession().getMarketDataSession().setMarketDataSet(aMethodologyConfiguration.getMarketDataSet());
	this.getScenarioBatchPricingSession().setValuationDate(this.getMethodologyValuationRequest().getValuationDate());
	this.getScenarioBatchPricingSession().setValuationCurrency(this.getMethodologyValuationRequest().getReportingCurrency());
	
	PerturbedMarketDataSession aMDS = (PerturbedMarketDataSession) this.getScenarioBatchPricingSession().getMarketDataSession();
	aMDS.setRiskFactorSet(aMethodologyConfiguration.getRiskFactorSet());
	// Overrides the valuation-date latest date set when the session was created, so market data is
	// read as of the batch's market data effective date.
	aMDS.setLatestDate(aScenarioBatch.getMarketDataEffectiveDate().toIdcDateTime());

	this.getScenarioBatchPricingSession().price(this.getPriceables(), this.getMethodologyValuationRequest().getPricingObjective(), this.getAggregationBucketIdentifiers(aRule) );

	// One result set per batch is collected here for saving.
	this.getPricingResults().add(this.getScenarioBatchPricingSession().getPricingResultSet());
}
public void run()
{
	boolean errorOccurred = false;
	try 
	{
		performValuation();
	}
	catch (IdcException exc) 
	{
		// Errors are logged and not rethrown, so a thread running this sees normal completion.
		exc.logError();
		errorOccurred = true;
	}
	catch (Exception exc)
	{
		new IdcException(exc).logError();
		errorOccurred = true;
	};
	
}
protected void savePricingResults()
{
	if ( !this.getPricingResults().isEmpty() )
	{
		// All result sets are registered in one unit of work and committed together.
		UnitOfWork uow = getDatabaseSession().acquireUnitOfWork();
		ListIterator resultsList = this.getPricingResults().listIterator();
		while (resultsList.hasNext()) 
		{
			PricingResultSet aResultSet = (PricingResultSet) resultsList.next();
			// Each result set is stamped with the requesting organization's namespace, the same
			// one used to select trades.
			aResultSet.setNamespace(this.getMethodologyValuationRequest().getUser().getOrganization().getNamespace());
			uow.registerObject(aResultSet);
		}
		uow.commit();	
	};	
}
protected void setDatabaseSession(Session newSession)
{
	// Setting a session here skips the lazy creation in getDatabaseSession.
	this.databaseSession = newSession;
}
public void setMethodologyValuationRequest(MethodologyValuationRequest aRequest)
{
	this.request = aRequest;
}
public void setScenarioBatchPricingSession(ScenarioBatchPricingSession newScenarioBatchPricingSession)
{
	this.scenarioBatchPricingSession = newScenarioBatchPricingSession;
}
}
