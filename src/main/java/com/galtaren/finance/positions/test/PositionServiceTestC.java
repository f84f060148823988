/*
 * Drives the position service end to end: FX single-leg trades are built and committed, registered
 * as trade events with the PositionServiceProviderC singleton, and the resulting positions are
 * checked through getPositions or inside PositionVOBMessageHandler callbacks. The constructor
 * prepares market data, then init creates the position table if it is absent, sets three service
 * properties and binds the dealing facades. Subscriptions are built from a counterparty trade or
 * from an organization alone, then shaped with group-by columns, date windows, PNL and
 * aggregate-view flags. Handlers treat their first callback as a snapshot and later ones as
 * increments. Fixed sleeps separate registering trades from reading results.
 */
package com.galtaren.finance.positions.test;

import com.galtaren.audit.AuditEvent;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.DealC;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.facade.DealStateFacadeC;
import com.galtaren.finance.dealing.facade.OrderStateFacadeC;
import com.galtaren.finance.dealing.facade.QuoteStateFacadeC;
import com.galtaren.finance.dealing.facade.RequestStateFacadeC;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSSPTrade;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetUpdateHandlerC;
import com.galtaren.finance.marketData.fx.calculator.OandaMarketDataExtractionCalculatorC;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.NetPositionC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.core.PositionSubscriptionWrapperC;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.db.PositionTableHandlerC;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.service.PositionServiceProviderC;
import com.galtaren.finance.positions.service.PositionSubscriptionInfo;
import com.galtaren.finance.positions.service.PositionSubscriptionInfoC;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.finance.trade.AutoRollSchedulerTask;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.finance.trade.TradeLegC;
import com.galtaren.finance.trade.test.TransactionIdFacadeTest;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventC;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.ScheduleFactory;
import com.galtaren.scheduler.Scheduler;
import com.galtaren.scheduler.audit.SchedulerAuditEventFacadeC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.test.TestUtilsConstant;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class tests the Position Service Implementation
 */
public class PositionServiceTestC extends DealingPTestCaseC {

	/**
	 * The constructor's String parameter has the same name, so super(name) there receives the
	 * argument passed in, not this value.
	 */
	static String name = "Position Service subscription test";
	final DbDataProviderC dataprovider = new DbDataProviderC("test");
	/**
	 * Resolved once, when the class is initialized, by reading the FXMarketDataSet whose name the
	 * position service configuration reports. That happens before any constructor runs, so neither
	 * initMarketData nor init can change which set is chosen.
	 */
	private static final FXMarketDataSet liveMds = (FXMarketDataSet) new ReadNamedEntityC()
			.execute(
					FXMarketDataSet.class,
					PositionServiceConfigurationFactory
							.getPositionServiceConfigurationMBean()
							.getMDSString());

	/**
	 * This method is used to initialize the test cases
	 */

	public void init() {

		try {

			// The existence check lets init run on every construction without trying to create the
			// table a second time. Only the check and the creation are declared to throw
			// SQLException.
			if (!PositionTableHandlerC.isTableExist()) {

				PositionTableHandlerC.createTable();

			}

			((PositionServiceConfigurationC) PositionServiceConfigurationFactory
					.getPositionServiceConfigurationMBean()).setProperty(
					"IDC.POSSERVICE.ENABLED", "true",
					0, null);

			((PositionServiceConfigurationC) PositionServiceConfigurationFactory
					.getPositionServiceConfigurationMBean()).setProperty(
					"IDC.POSSERVICE.ORG.FI2", "true",
					0, null);

			((PositionServiceConfigurationC) PositionServiceConfigurationFactory
					.getPositionServiceConfigurationMBean()).setProperty(
					"IDC.POSSERVICE.ORG.FI1", "true",
					0, null);
		} catch (SQLException e) {
			// Table failures are reported through the inherited fail(String, Throwable). The
			// configuration setters are in the same try, so they are skipped when the check or the
			// creation throws.
			fail("table creation failed", e);
		}

		// Each setFacade call pairs a facade name with an entity class and the implementation
		// class to be used for that name.
		FacadeFactory.setFacade("SCHEDULER_AUDIT_EVENT_FACADE",
				AuditEvent.class, SchedulerAuditEventFacadeC.class);

		FacadeFactory.setFacade("RequestStateFacade",
				Request.class, RequestStateFacadeC.class);

		FacadeFactory.setFacade("QuoteStateFacade",
				Quote.class, QuoteStateFacadeC.class);

		FacadeFactory.setFacade("DealStateFacade",
				Deal.class, DealStateFacadeC.class);

		FacadeFactory.setFacade("OrderStateFacade",
				Order.class, OrderStateFacadeC.class);

		// The transaction id facade for TradeC is bound to TransactionIdFacadeTest from the trade
		// test package.
		FacadeFactory.setFacade("TransactionIdFacade",
				TradeC.class, TransactionIdFacadeTest.class);

	}
	
	/**
	 * Instance field initializers run before the constructor body, so this EUR/USD spot conversion
	 * element is looked up before initMarketData and init execute. Both PNL helpers overwrite its
	 * bid and offer rates, and testPositionServiceCalculations repeats the same lookup into a
	 * local variable of the same name.
	 */
	FXMarketDataElement mde = liveMds.findSpotConversionMarketDataElement(
			CurrencyFactory.getCurrency("EUR"),
			CurrencyFactory.getCurrency("USD"), false);
	
	/**
	 * Sets one side of the EUR/USD price to rate and the other to zero, recomputes PNL for vobList
	 * and checks only the sign of the first VOB's PNL against a closed-form expectation. vobList
	 * must not be empty, because get(0) throws IndexOutOfBoundsException otherwise.
	 */
	private void pnlTestingHelper(double rate, boolean tradeBuying, List<FXNetPositionVOB> vobList, Currency limitCcy) throws Exception {
		boolean check = false;
		// For a buying trade only the bid carries the rate and the offer is zeroed. For a selling
		// trade the offer carries it and the bid is zeroed.
		if(tradeBuying) {
			mde.getFXPrice().getBidFXRate().setRate(rate);
			mde.getFXPrice().getOfferFXRate().setRate(0.0);
		}
		else {
			mde.getFXPrice().getOfferFXRate().setRate(rate);
			mde.getFXPrice().getBidFXRate().setRate(0.0);
		}
		// populatePNL receives null as its second argument. The PNL is then read back from the
		// first VOB of the list.
		PositionSubscriptionHelperC.populatePNL(vobList, null);
		double pnl = vobList.get(0).getPNL();
		// Worked example: rate 100 gives 6.325086427E10 / 100 - 5.53001E08 = 632,508,642.7 -
		// 553,001,000 = 79,507,642.7. The expectation crosses zero near rate 114.38. It is
		// positive below that rate and negative above it.
		double pnlExpected = 6.325086427E10/rate - 5.53001E08;
		
		// For a buying trade the expectation is negated, so at rate 100 it becomes -79,507,642.7.
		// The check then passes for a zero PNL only when the expectation is at most zero, and for
		// a negative PNL only when it is at least zero. A positive PNL never passes.
		if(tradeBuying) {
			pnlExpected = -pnlExpected;
			if(pnl==0)
				check = pnlExpected<=0;
			else if (pnl<0)
				check = pnlExpected>=0;
			else
				check = false;
		}
		else {
			// For a selling trade the expectation keeps its sign. A zero or negative PNL passes
			// only when the expectation is at least zero, and a positive PNL never passes.
			if(pnl==0)
				check = pnlExpected>=0;
			else if (pnl<0)
				check = pnlExpected>=0;
			else
				check = false;
		}
		// Fails unless one of the branches above set check to true.
		assertEquals(check,true);
	}
	
	/**
	 * Uses the same price setup and expectation as pnlTestingHelper, but applies one sign rule to
	 * both directions and adds a second assertion on magnitude.
	 */
	private void pnlTestingHelper1(double rate, boolean tradeBuying, List<FXNetPositionVOB> vobList, Currency limitCcy) throws Exception {
		boolean check = false;
		if(tradeBuying) {
			mde.getFXPrice().getBidFXRate().setRate(rate);
			mde.getFXPrice().getOfferFXRate().setRate(0.0);
		}
		else {
			mde.getFXPrice().getOfferFXRate().setRate(rate);
			mde.getFXPrice().getBidFXRate().setRate(0.0);
		}
		PositionSubscriptionHelperC.populatePNL(vobList, null);
		double pnl = vobList.get(0).getPNL();
		double pnlExpected = 6.325086427E10/rate - 5.53001E08;
		
		if(tradeBuying) {
			pnlExpected = -pnlExpected;
		}

		// A PNL of zero or below needs an expectation of at least zero, and a positive PNL needs
		// one of at most zero. A zero PNL with a zero expectation passes through the first branch.
		if(pnl<=0)
			check = pnlExpected>=0;
		else
			check = pnlExpected<=0;
		assertEquals(check,true);
		// The magnitude must lie within half a percent of the expectation. When selling at rate
		// 100, |expected| is 79,507,642.7, so |pnl| must fall between 79,110,104.5 and
		// 79,905,180.9.
		check = Math.abs(pnl)>=0.995*Math.abs(pnlExpected) && Math.abs(pnl)<=1.005*Math.abs(pnlExpected);
		assertEquals(check,true);
	}

	public PositionServiceTestC(String name) {
		super(name);
		// Market data is prepared before init runs. mde and the other instance fields were already
		// initialized before this body started.
		initMarketData();
		init();
	}

	/**
	 * This method tests the subscription creation and the invocation of the
	 * position changed by adding trades.
	 * 
	 * @throws Exception
	 */
	public void testSubscriptionCreation() throws Exception {
		// An AtomicBoolean lets the shared handler record delivery from whichever thread the
		// service uses to call it.
		AtomicBoolean invoked = new AtomicBoolean(false);
		// Building the subscriptions also creates and commits one trade per currency pair, before
		// any subscription is registered.
		List<PositionSubscriptionInfo> subscriptionList = addSubscription(invoked);

		// i runs from 0 to 4, so i % 10 equals i and the first five entries of the inherited
		// currencyPairs array are read. Null entries are skipped.
		for (int i = 0; i < 5; i++) {
			String cp = currencyPairs[i % 10];
			if (cp != null) {
				FXSingleLeg leg = createTrade(cp);

				// Each new leg is announced to the service so that subscribed handlers can receive
				// the changed positions.
				PositionServiceProviderC.getInstance().registerTradeEvent(leg);
			}
		}

		// The five-second pause gives the service time to deliver updates before the subscriptions
		// are removed. Nothing waits on the invoked flag.
		Thread.sleep(5000);
		for (PositionSubscriptionInfo subscription : subscriptionList) {
			PositionServiceProviderC.getInstance().unsubscribe(subscription);
		}

		// The second batch repeats the same five pairs after every subscription from this test has
		// been removed, and is followed by another five-second pause. No assertion covers it.
		for (int i = 0; i < 5; i++) {
			String cp = currencyPairs[i % 10];
			if (cp != null) {
				FXSingleLeg leg = createTrade(cp);

				PositionServiceProviderC.getInstance().registerTradeEvent(leg);
			}
		}

		Thread.sleep(5000);
	}

	/**
	 * This method creates the test position subscriptions and subscribes each
	 * of them with a handler that checks the received positions.
	 */
	private List<PositionSubscriptionInfo> addSubscription(
			final AtomicBoolean invoked) throws Exception {
		// getSubscriptionList creates trades and returns two subscriptions for each matching
		// counterparty trade.
		final List<PositionSubscriptionInfo> subscriptionList = getSubscriptionList();
		// One anonymous handler instance is shared by every subscription in the list, so its
		// checks apply to all of them.
		PositionVOBMessageHandler handler = new PositionVOBMessageHandler() {

			@Override
			public void onPositionChange(Collection<FXNetPositionVOB> message) {

				// invoked is set inside the loop, so an empty message leaves it unchanged. Each
				// VOB is checked with assertVOB.
				for (FXNetPositionVOB vob : message) {
					invoked.set(true);
					assertVOB(vob);
				}

			}

		};
		for (PositionSubscriptionInfo subscription : subscriptionList) {

			PositionServiceProviderC.getInstance().subscribe(subscription,
					handler);
		}

		return subscriptionList;
	}

	/**
	 * This is utilitiy method for checking the positions VOB for certain
	 * conditions.
	 * 
	 * @param vob
	 */
	private void assertVOB(FXNetPositionVOB vob) {
		// These are Java assert statements, checked only when the JVM runs with assertions
		// enabled; otherwise the method does nothing. When assertions are enabled and this runs
		// inside a handler, the AssertionError is raised on the thread that delivered the update.
		assert vob.getCurrencyPair() != null;
		assert vob.getPrincipalInstrument() != null;

	}

	/**
	 * Builds a fully specified subscription from one counterparty trade. It carries the legal
	 * entity and its organization, the user, the trading party's legal entity and organization,
	 * and the trading party user. The payment's value date and the trade date are each given in
	 * two adjacent argument positions.
	 */
	private PositionSubscriptionInfo createSubscriptionInfo(CptyTrade cptyTrd,
			FXPaymentParameters params, String limitCurrency) {

		Currency limitCCy = CurrencyFactory.getCurrency(limitCurrency);
		// The currency pair string is assembled from the payment's FX rate as base currency,
		// slash, variable currency. limitCurrency is resolved through CurrencyFactory.
		PositionSubscriptionInfo subscription = new PositionSubscriptionInfoC(
				cptyTrd.getLegalEntity(), cptyTrd.getLegalEntity()
						.getOrganization(), cptyTrd.getUser(),
				cptyTrd.getTradingParty().getLegalEntity(), cptyTrd
						.getTradingParty().getLegalEntityOrganization(),
				params.getValueDate(), params.getValueDate(),
				cptyTrd.getTrade().getTradeDate(), cptyTrd.getTrade()
						.getTradeDate(), cptyTrd.getTradingPartyUser(), params
						.getFXRate().getBaseCurrency()
						+ "/"
						+ params.getFXRate().getVariableCurrency(), limitCCy);

		// PNL is enabled and positions are grouped by the raw column name "CP". Callers such as
		// getSubscriptionList replace this list afterwards.
		subscription.setPNLEnabled(true);
		List<String> groupByCols = new ArrayList<String>();
		groupByCols.add("CP");
		subscription.setGroupByColumns(groupByCols);
		return subscription;

	}

	/**
	 * Builds an organization-level subscription for makerOrg, restricted to EUR/USD with JPY as
	 * the limit currency. Every other constructor argument is null.
	 */
	private PositionSubscriptionInfo createMakerOrgSubscription() {

		String ccyPair = "EUR/USD";
		// The pair is split at the slash: indexOf('/') is 3, so substring(0, 3) gives EUR and
		// substring(4) gives USD. The two Currency objects are joined again with a slash below.
		Currency baseCcy = CurrencyFactory.getCurrency(ccyPair.substring(0,
				ccyPair.indexOf('/')));
		Currency varCcy = CurrencyFactory.getCurrency(ccyPair
				.substring(ccyPair.indexOf('/') + 1));

		Currency limitCCy = CurrencyFactory.getCurrency("JPY");
		PositionSubscriptionInfo subscription = new PositionSubscriptionInfoC(
				null, makerOrg, null, null, null, null, null, null, null, null,
				baseCcy + "/" + varCcy, limitCCy);

		subscription.setPNLEnabled(true);
		return subscription;

	}

	/**
	 * Uses the organization of the counterparty trade's legal entity.
	 */
	private PositionSubscriptionInfo createMakerOrgSubscription(
			CptyTrade cptyTrd) {

		return createMakerOrgSubscription(cptyTrd.getLegalEntity()
				.getOrganization());

	}

	private PositionSubscriptionInfo createMakerOrgSubscription(
			Organization organization) {

		// Only the organization is set. Currency pair, limit currency, dates and counterparty
		// fields are all null, so callers add group-by columns and filters afterwards.
		PositionSubscriptionInfo subscription = new PositionSubscriptionInfoC(
				null, organization, null, null, null, null, null, null, null,
				null, null, null);
		subscription.setPNLEnabled(true);
		return subscription;

	}

	/**
	 * This method tests the positions queries for the specified subscription
	 * objects.
	 */
	public void testPositionServicePositions() {

		try {

			// Creating the list also commits trades, so positions exist for each subscription
			// before it is queried.
			final List<PositionSubscriptionInfo> subscriptionList = getSubscriptionList();

			for (final PositionSubscriptionInfo subscription : subscriptionList) {
				// Each subscription is queried on its own thread. An exception or assertion
				// failure raised there stays in that thread and does not propagate to the caller
				// of this method.
				Thread testThread = new Thread(new Runnable() {

					public void run() {
						try {
							List<FXNetPositionVOB> vobList = PositionServiceProviderC
									.getInstance().getPositions(subscription);
							for (FXNetPositionVOB vob : vobList) {
								assertVOB(vob);
							}
						} catch (Exception e) {
							fail("Exception in testPositionServicePositions ",
									e);
						}
					}
				});
				testThread.start();

			// The two-second sleep sits inside the loop, so thread starts are spaced two seconds
			// apart; ten subscriptions take about twenty seconds. The threads are never joined,
			// and the method returns two seconds after starting the last one.
			Thread.sleep(2000);
			}

		} catch (Exception e) {
			fail("Exception occured in testPositionServicePositions", e);
		}
	}

	/**
	 * This method tests the calculations performed by the position engine and
	 * the notifications send on triggering of trade events.
	 */
	public void testPositionServiceCalculations() {
		// Holds the PNL read from the baseline position before the extra trade is added.
		double PNL;
		try {
			FXSingleLeg singleLeg1 = createTrade("EUR/USD");
			PositionSubscriptionInfo subscription = null;

			// Each counterparty trade owned by side A or B replaces the subscription, so the last
			// match in iteration order wins. With no match, subscription stays null, the next
			// statement throws NullPointerException, and the final catch reports it.
			for (CptyTrade cptyTrd : singleLeg1.getCptyTrades()) {
				if (cptyTrd.getOwningCptyRef() == 'A'
						|| cptyTrd.getOwningCptyRef() == 'B') {

					FXPaymentParameters params = ((FXSingleLeg) cptyTrd
							.getTrade()).getFXLeg().getFXPayment();
					subscription = createSubscriptionInfo(cptyTrd, params,
							"EUR");
				}

			}

			// Adding SETTLEMENTDATE to the list set by createSubscriptionInfo splits positions by
			// settlement date. The baseline loop below relies on that split.
			subscription.groupByColums().add("SETTLEMENTDATE");

			List<FXNetPositionVOB> vobList = PositionServiceProviderC
					.getInstance().getPositions(subscription);
			StringBuilder record = new StringBuilder(200);
			// validateRecord only logs one tab-separated line per VOB and asserts nothing.
			validateRecord(vobList, record);
			double netPrincipal = 0, netSettlement = 0;
			PNL = 0.0;
			for (FXNetPositionVOB vob : vobList) {

				// Baseline values come from the position settling on spotDate. If several
				// positions match, the last one read wins; if none match, all three values stay
				// zero.
				if (vob.getSettlementDate().isSameAs(spotDate)) {
					netPrincipal = vob.getNetPrincipal();
					netSettlement = vob.getNetSettlement();
					PNL = vob.getPNL();
				}
			}
			vobList.clear();
			FXSingleLeg leg = null;
			try {
				leg = createTrade("EUR/USD");
			} catch (Exception e) {
				fail("error occured while creating trade", e);
			}

			// The new leg is registered, and the test sleeps five seconds before querying again so
			// the service has time to apply the trade.
			PositionServiceProviderC.getInstance().registerTradeEvent(leg);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				fail("exception occured", e);
			}

			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);
			
			// This local variable hides the mde field and is looked up with the same arguments.
			// Its bid and offer are both set to 2.0 after the second query has already returned.
			FXMarketDataElement mde = liveMds.findSpotConversionMarketDataElement(
					CurrencyFactory.getCurrency("EUR"),
					CurrencyFactory.getCurrency("USD"), false);
			
			mde.getFXPrice().getBidFXRate().setRate(2.0);
			mde.getFXPrice().getOfferFXRate().setRate(2.0);
			
			for (FXNetPositionVOB vob : vobList) {

				// leg is null only when createTrade threw and fail returned. In that case no VOB
				// is checked.
				if (leg != null) {

				    
					// Uses exact double equality: net principal and net settlement must each grow
					// by the first leg's base and variable amounts. This is checked for every VOB
					// in the list, not only the spotDate one.
					assert vob.getNetPrincipal() == netPrincipal
							+ singleLeg1.getFXLeg().getFXPayment()
									.getBaseCurrencyAmount();
					assert vob.getNetSettlement() == netSettlement
							+ singleLeg1.getFXLeg().getFXPayment()
									.getVariableCurrencyAmount();
					// PNL must rise strictly above the baseline read earlier.
					assert vob.getPNL() > PNL;					
				}

			}

		} catch (SQLException e) {
			// All three catch blocks report through the same failure message.
			fail("Exception occured in testPositionServicePositions", e);
		} catch (PositionSubscriptionException e) {
			fail("Exception occured in testPositionServicePositions", e);
		} catch (Exception e) {
			fail("Exception occured in testPositionServicePositions", e);
		}
	}

	public void testCreateMultipleRecords() {

		// i runs from 1 to 999, so 999 calls each commit two legs settling on spotDate plus i.
		// Nothing is registered with the position service here.
		for (int i = 1; i < 1000; i++) {
			String cp = "EUR/USD";
			if (cp != null) {
				try {
					createTrade(cp, i);
				} catch (Exception e) {
					fail("exception occured", e);
				}
			}
		}

	}
	

	public void testPostionServiceTradeUpdateUnderLoad() {

		// Ten pooled threads run the two periodic tasks. Fixed-delay scheduling never overlaps
		// runs of the same task, but the two tasks can run at the same time.
		ScheduledExecutorService tradeSched = Executors
				.newScheduledThreadPool(10);

		final AtomicBoolean invoked = new AtomicBoolean(false);
		try {
			// Subscriptions are added first so that the trades created below produce pushed
			// updates.
			addSubscription(invoked);
		} catch (Exception e) {
			fail("exception occured", e);
		}
		// The first run starts after 100 ms, and each later run starts 100 ms after the previous
		// one ends. With instantaneous trades that allows at most nine runs before shutdown at
		// about 900 ms, and fewer as createTrade takes longer.
		tradeSched.scheduleWithFixedDelay(new Runnable() {
			int i = 0;

			public void run() {

				// This is the inherited one-argument init(User), not the no-argument init of this
				// class. It runs on the pool thread before each trade.
				init(UserFactory.getUser("Integral1@MAIN"));
				try {

					String cp = "EUR/USD";
					FXSingleLeg leg = createTrade(cp);
					PositionServiceProviderC.getInstance()
							.registerTradeEvent(leg);

				} catch (Exception e) {
					// An exception thrown from a periodic task cancels its later runs and is
					// stored in the ScheduledFuture. That future is discarded here, so the
					// exception does not fail the test method.
					fail("exception occured", e);
				}

			}

		}, 100, 100, TimeUnit.MILLISECONDS);

		// The second task builds trades with createTradeConv, starting 10 ms after each of its
		// runs ends.
		tradeSched.scheduleWithFixedDelay(new Runnable() {
			int i = 0;

			public void run() {
				init(UserFactory.getUser("Integral1@MAIN"));
				try {

					String cp = "EUR/USD";
					FXSingleLeg leg = createTradeConv(cp);
					PositionServiceProviderC.getInstance()
							.registerTradeEvent(leg);

				} catch (Exception e) {
					fail("exception occured", e);
				}

			}
		}, 10, 10, TimeUnit.MILLISECONDS);

		try {
			// The test thread waits 900 ms while the pool runs.
			Thread.sleep(900);
		} catch (InterruptedException e) {
			fail("exception occured", e);
		}

		// shutdown cancels pending periodic runs but does not interrupt a run in progress. There
		// is no awaitTermination, so a trade may still be committing after the method returns.
		tradeSched.shutdown();

	}

	public void testPostionServiceQueryUnderLoad() {

		ScheduledExecutorService querySched = Executors
				.newScheduledThreadPool(10);

		final AtomicBoolean invoked = new AtomicBoolean(false);
		try {
			addSubscription(invoked);
		} catch (Exception e) {
			fail("exception occured", e);
		}
		// Both query tasks first run at once, within the 900 ms sleep before shutdown.
		querySched.scheduleWithFixedDelay(new Runnable() {

			public void run() {
				init(UserFactory.getUser("Integral1@MAIN"));
				try {
					// Runs a whole test method inside the task. Each run starts one query thread
					// per subscription with two-second pauses, so a single run outlasts the 900 ms
					// window.
					testPositionServicePositions();
				} catch (Exception e) {
					fail("exception occured", e);
				}

			}
		}, 0, 1, TimeUnit.SECONDS);

		querySched.scheduleWithFixedDelay(new Runnable() {

			public void run() {
				init(UserFactory.getUser("Integral1@MAIN"));
				try {
					// Runs the calculation test on a second pool thread, concurrently with the
					// query task. Its five-second sleep also outlasts the 900 ms window.
					testPositionServiceCalculations();
				} catch (Exception e) {
					fail("exception occured", e);
				}

			}
		}, 0, 1, TimeUnit.SECONDS);

		try {
			Thread.sleep(900);
		} catch (InterruptedException e) {
			fail("exception occured", e);
		}

		// Neither run in progress is waited for; both continue on pool threads after shutdown is
		// called.
		querySched.shutdown();

	}

	public void testPostionServiceSubscriptionUnderLoad() {

		ScheduledExecutorService subSched = Executors
				.newScheduledThreadPool(10);
		final AtomicBoolean invoked = new AtomicBoolean(false);
		try {
			// Subscriptions added here stay registered. Each testSubscriptionCreation run removes
			// only the subscriptions it created itself.
			addSubscription(invoked);
		} catch (Exception e) {
			fail("exception occured", e);
		}

		// The first run starts after 5 ms. Each run contains two five-second sleeps, so the first
		// run is still in progress when shutdown is called at about 900 ms, and no second run
		// starts.
		subSched.scheduleWithFixedDelay(new Runnable() {

			public void run() {
				init(UserFactory.getUser("Integral1@MAIN"));
				try {
					testSubscriptionCreation();
				} catch (Exception e) {
					fail("exception occured", e);
				}

			}
		}, 5, 5, TimeUnit.MILLISECONDS);

		try {
			Thread.sleep(900);
		} catch (InterruptedException e) {
			fail("exception occured", e);
		}

		subSched.shutdown();

	}

	public void testDelayedSubscription() {

		ScheduledExecutorService subSched = Executors
				.newScheduledThreadPool(10);

		// Every 200 ms a fresh set of subscriptions is created, and each creation also commits
		// trades.
		subSched.scheduleWithFixedDelay(new Runnable() {

			public void run() {

				init(UserFactory.getUser("Integral1@MAIN"));

				try {
					final AtomicBoolean invoked = new AtomicBoolean(false);
					addSubscription(invoked);

				} catch (Exception e) {
					fail("exception occured", e);
				}

			}

		}, 200, 200, TimeUnit.MILLISECONDS);

		// Every 100 ms a EUR/USD trade for makerOrg is created and registered, running alongside
		// the subscription task.
		subSched.scheduleWithFixedDelay(new Runnable() {
			int i = 0;

			public void run() {

				init(UserFactory.getUser("Integral1@MAIN"));

				try {

					String cp = "EUR/USD";
					FXSingleLeg leg = createTrade(cp);
					PositionServiceProviderC.getInstance()
							.registerTradeEvent(leg);

				} catch (Exception e) {
					fail("exception occured", e);
				}

			}

		}, 100, 100, TimeUnit.MILLISECONDS);

		// Every 200 ms this task takes the helper's delayed-subscription list, queries current
		// positions for each wrapped subscription and hands them straight to that subscription's
		// handler.
		subSched.scheduleWithFixedDelay(new Runnable() {

			public void run() {
				init(UserFactory.getUser("Integral1@MAIN"));
				try {

					// Raw Collection and Iterator are used, so each element is cast to
					// PositionSubscriptionWrapperC.
					Collection collection = PositionSubscriptionHelperC
							.getDelayedSubscriptionList();
					Iterator iterator = collection.iterator();
					while (iterator.hasNext()) {
						PositionSubscriptionWrapperC wrapper = (PositionSubscriptionWrapperC) iterator
								.next();
						PositionSubscriptionInfo psi = wrapper
								.getSubscriptionInfo();
						wrapper.getMessageHandler().onPositionChange(
								PositionServiceProviderC.getInstance()
										.getPositions(psi));

					}

					// Only the collection iterated above is passed to
					// clearDelayedSubscriptionList.
					PositionSubscriptionHelperC
							.clearDelayedSubscriptionList(collection);

				} catch (Exception e) {
					fail("exception occured", e);
				}

			}

		}, 200, 200, TimeUnit.MILLISECONDS);

		try {
			Thread.sleep(900);
		} catch (InterruptedException e) {
			fail("exception occured", e);
		}

		subSched.shutdown();

	}

	/**
	 * Schedules the AUTO-ROLL functor twice against a trade dated on the previous trade date, then
	 * waits. Nothing is asserted, so the test passes unless an exception is thrown. The event is
	 * cancelled in finally.
	 */
	public void testAutoRollEvent() {
		ScheduleEvent se = null;
		String takers = "Takers";
		try {
			log("testAutoRollEvent");
			double baseAmt = -1, termAmt = -1;
			// The previous trade date is the current trade date from the end-of-day service minus
			// one day.
			IdcDate prevDate = EndOfDayServiceFactory.getEndOfDayService()
					.getCurrentTradeDate().subtractDays(1);
			User usr = UserFactory.getUser("Integral@MAIN");
			ScheduleEventParameters sep = ScheduleFactory
					.newScheduleEventParameters();
			sep.setEventName("AUTO-ROLL");
			String cp = "EUR/USD";
			// createTrade(cp, prevDate) keeps spotDate as the settlement date but overrides the
			// trade date.
			FXSingleLeg leg = createTrade(cp, prevDate);
			PositionServiceProviderC.getInstance().registerTradeEvent(leg);
			sep.setJNDIName("Scheduler.Default");
			sep.setTimeZone("America/Los_Angeles");
			sep.setScheduleFunctor(AutoRollSchedulerTask.class);
			// Functor details are key=value pairs separated by -**-. This first run uses
			// usePositionRate=T and noOfDays=1.
			sep
					.setScheduleFunctorDetails("makerOrg=FI2-**-takerOrg=Takers-**-makerUser=fi2mm2-**-stpFlag=F-**-useMid=N-**-noOfDays=1-**-usePositionRate=T-**-mdsUsed=-**-");
			sep.setPeriod(120);
			sep.setEventTime(12);
			se = ScheduleFactory.newScheduleEvent();
			se.setScheduleEventParameters(sep);
			// The event is marked transient and owned by usr before it is scheduled.
			se.setTransient(true);
			se.setUser(usr);
			Scheduler.getInstance().scheduleSingleExecution(se);
			// The same parameters object is edited to usePositionRate=F, and the same event object
			// is scheduled a second time.
			sep
					.setScheduleFunctorDetails("makerOrg=FI2-**-takerOrg=Takers-**-makerUser=fi2mm2-**-stpFlag=F-**-useMid=N-**-noOfDays=1-**-usePositionRate=F-**-mdsUsed=-**-");
			Scheduler.getInstance().scheduleSingleExecution(se);

			// A further trade on the spot date is registered after both schedules.
			leg = createTrade(cp);
			PositionServiceProviderC.getInstance().registerTradeEvent(leg);

			// The wait is 150,000 ms, which is two and a half minutes.
			Thread.sleep(150000);
		} catch (Exception e) {
			fail("testTransientPeriodicFunctorEvent", e);
		} finally {
			// se stays null only if something threw before newScheduleEvent, and in that case
			// there is nothing to cancel.
			if (se != null) {
				Scheduler.getInstance().cancel(se);
			}

		}
	}

	/**
	 * Reads the first ScheduleEventC whose EVENTNAME column equals AUTO-ROLL through the
	 * persistence session.
	 */
	private ScheduleEventC getAutoRollEvent() {
		ExpressionBuilder eb = new ExpressionBuilder();
		ScheduleEventC lookedupObject = null;

		Expression expr = eb.getField("EVENTNAME").equal("AUTO-ROLL");

		try {
			// EclipseLink's readObject returns null when no row matches. Null therefore comes back
			// both when nothing is found and, through the catch, when the read throws.
			lookedupObject = (ScheduleEventC) getPersistenceSession()
					.readObject(ScheduleEventC.class, expr);
			log("Found rule set - Test");

		} catch (Exception e) {

			log("Cannot find rule set - Test");
			return null;
		}

		return lookedupObject;
	}

	/**
	 * Writes one tab-separated line per VOB with these fields: organization, legal entity, user,
	 * trading party, its organization and user, settlement date, currency pair, net principal and
	 * net settlement.
	 */
	private void validateRecord(List<FXNetPositionVOB> vobList,
			StringBuilder record) {
		for (FXNetPositionVOB vob : vobList) {
			record.append(vob.getOrganization()).append('\t');
			record.append(vob.getLegalEntity()).append('\t');
			record.append(vob.getUser()).append('\t');
			record.append(vob.getTradingParty()).append('\t');
			record.append(vob.getTradingPartyOrganization()).append('\t');
			record.append(vob.getTradingPartyUser()).append('\t');
			record.append(vob.getSettlementDate()).append('\t');
			record.append(vob.getCurrencyPair()).append('\t');
			record.append(vob.getNetPrincipal()).append('\t');
			record.append(vob.getNetSettlement()).append('\t');
			log.info(record.toString());
			// The parameter is rebound to a fresh builder after each line. The caller's builder
			// therefore holds only the first line, and later lines start empty.
			record = new StringBuilder(200);

		}
	}

	/**
	 * Same steps as createTrade(cp), but the caller picks the organization and the trading party
	 * passed to prepareSingleLegTrade.
	 */
	private FXSingleLeg createTrade(String cp,
			Organization makerOrg,TradingParty makerTpForTaker)
			throws Exception {
		// Each trade builder sets lpUser through the inherited init(User) before starting its
		// transaction.
		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		// Dealing classes are marked read-only in this unit of work before the trade objects are
		// prepared.
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				makerOrg, makerTpForTaker, bidRates[0], spotDate);
		prepareSingleLegRequest(singleLeg1);
		// Counterparty trades are cloned from the leg before commit, inside the transaction
		// started above.
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		tx.commit();
		return singleLeg1;

	}
	
	
	/**
	 * Builds a spotDate leg, then overrides its trade date with tradeDate before the request and
	 * the counterparty trades are prepared.
	 */
	private FXSingleLeg createTrade(String cp, IdcDate tradeDate)
			throws Exception {
		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				makerOrg, makerTpForTaker, bidRates[0], spotDate);
		singleLeg1.setTradeDate(tradeDate);
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		tx.commit();
		return singleLeg1;

	}

	/**
	 * The standard builder: one leg between makerOrg and makerTpForTaker at bidRates[0] on
	 * spotDate, committed in its own transaction and returned.
	 */
	private FXSingleLeg createTrade(String cp) throws Exception {

		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				makerOrg, makerTpForTaker, bidRates[0], spotDate);
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		tx.commit();

		return singleLeg1;

	}
	
	

	/**
	 * Prepares two identical legs dated spotDate plus index inside one transaction and returns
	 * only the second. Callers that register the returned leg announce just that one. For example,
	 * index 3 gives two legs on spotDate.addDays(3).
	 */
	private FXSingleLeg createTrade(String cp, int index) throws Exception {

		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				makerOrg, makerTpForTaker, bidRates[0],
				spotDate.addDays(index));
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		singleLeg1 = prepareSingleLegTrade(1000, true, false, cp, makerOrg,
				makerTpForTaker, bidRates[0], spotDate.addDays(index));
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		tx.commit();
		return singleLeg1;

	}

	/**
	 * Builds two legs in one transaction, each prepared on the current trade date and given that
	 * date as its settlement date. The first leg's settlement date is set again after
	 * prepareSingleLegRequest, and the second leg is returned.
	 */
	private FXSingleLeg createSameDayTrade(String cp)
			throws Exception {

		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		IdcDate today = EndOfDayServiceFactory.getEndOfDayService()
				.getCurrentTradeDate();
		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				makerOrg, makerTpForTaker, bidRates[0], today);
		singleLeg1.setSettlementDate(today);
		prepareSingleLegRequest(singleLeg1);
		singleLeg1.setSettlementDate(today);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		singleLeg1 = prepareSingleLegTrade(1000, true, false, cp, makerOrg,
				makerTpForTaker, bidRates[0], today);
		singleLeg1.setSettlementDate(today);
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		tx.commit();

		return singleLeg1;

	}
	
	/**
	 * Builds two legs settling today with a trade date one day earlier: for current trade date D,
	 * both carry trade date D minus one and settlement date D. The first leg gets its trade date
	 * after the request is prepared, the second before.
	 */
	private FXSingleLeg createSameValueDateTrade(String cp)
			throws Exception {

		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		IdcDate today = EndOfDayServiceFactory.getEndOfDayService()
				.getCurrentTradeDate();
		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				makerOrg, makerTpForTaker, bidRates[0], today);
		singleLeg1.setSettlementDate(today);
		prepareSingleLegRequest(singleLeg1);
		singleLeg1.setSettlementDate(today);
		singleLeg1.setTradeDate(today.addDays(-1));
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		singleLeg1 = prepareSingleLegTrade(1000, true, false, cp, makerOrg,
				makerTpForTaker, bidRates[0], today);
		singleLeg1.setSettlementDate(today);
		singleLeg1.setTradeDate(today.addDays(-1));
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);


		tx.commit();

		return singleLeg1;

	}
	
	/**
	 * Builds with takerOrg and takerTpForMaker in place of makerOrg and makerTpForTaker, and uses
	 * bidRates[1]. Two spotDate legs are committed, and only the second is returned.
	 */
	private FXSingleLeg createTradeConv(String cp) throws Exception {

		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				takerOrg, takerTpForMaker, bidRates[1], spotDate);
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		singleLeg1 = prepareSingleLegTrade(1000, true, false, cp, takerOrg,
				takerTpForMaker, bidRates[1], spotDate);
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		tx.commit();

		return singleLeg1;

	}

	/**
	 * Builds two legs for fiOrg with fiTpforCpty on spotDate plus j and commits them together. The
	 * second is returned.
	 */
	private FXSingleLeg createTradeforfiOrg(String cp, int j) throws Exception {
		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				fiOrg, fiTpforCpty, bidRates[0], spotDate.addDays(j));
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		singleLeg1 = prepareSingleLegTrade(1000, true, false, cp, fiOrg,
				fiTpforCpty, bidRates[0], spotDate.addDays(j));
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		tx.commit();
		return singleLeg1;

	}

	/**
	 * For each of the first five currencyPairs entries a trade is created and committed. Every
	 * counterparty trade owned by A or B then yields two subscriptions: a detailed one with a JPY
	 * limit, and an organization-level one for its legal entity's organization.
	 */
	private List<PositionSubscriptionInfo> getSubscriptionList()
			throws Exception {

		List<PositionSubscriptionInfo> subscriptionList = new ArrayList<PositionSubscriptionInfo>();
		for (int i = 0; i < 5; i++) {
			String cp = currencyPairs[i % 10];
			// A new group-by list holding "CP" is made for each currency pair and handed to every
			// subscription built for that pair.
			List<String> groupByCols = new ArrayList<String>();
			groupByCols.add("CP");
			if (cp != null) {
				FXSingleLeg singleLeg1 = createTrade(cp);

				for (CptyTrade cptyTrd : singleLeg1.getCptyTrades()) {
					if (cptyTrd.getOwningCptyRef() == 'A'
							|| cptyTrd.getOwningCptyRef() == 'B') {

						FXPaymentParameters params = ((FXSingleLeg) cptyTrd
								.getTrade()).getFXLeg().getFXPayment();

						PositionSubscriptionInfo subscription = createSubscriptionInfo(
								cptyTrd, params, "JPY");
						subscription.setGroupByColumns(groupByCols);
						subscriptionList.add(subscription);
						PositionSubscriptionInfo subscriptionOrg = createMakerOrgSubscription(cptyTrd);
						subscriptionOrg.setGroupByColumns(groupByCols);
						subscriptionList.add(subscriptionOrg);
					}
				}

			}
		}
		return subscriptionList;
	}

	/**
	 * Refreshes the static market data set only when it has no base date, its base date is earlier
	 * than tradeDate, or it has no readings name. After a refresh the readings name is Test.
	 */
	protected void initMarketData() {
		try {

			if (staticMds.getBaseDate() == null
					|| staticMds.getBaseDate().isEarlierThan(tradeDate)
					|| staticMds.getReadingsName() == null) {
				init(lpUser);

				// The external extraction calculator is registered for FXMarketDataSet before the
				// update handler is invoked with a new workflow message.
				CalculatorFactory
						.putCalculator(
								"ExternalMarketDataExtractionCalculator",
								FXMarketDataSet.class,
								OandaMarketDataExtractionCalculatorC.class);
				new FXMarketDataSetUpdateHandlerC()
						.handle(MessageFactory.newWorkflowMessage());
				Session session = PersistenceFactory.newSession();
				UnitOfWork uow = session.acquireUnitOfWork();
				// FXMarketDataSetC is removed from the unit of work's read-only classes.
				// EclipseLink does not write changes to read-only objects, so without this step
				// the readings name change would not be committed.
				uow.removeReadOnlyClass(FXMarketDataSetC.class);
				FXMarketDataSet regMds = (FXMarketDataSet) uow
						.registerObject(staticMds);

				regMds.setReadingsName("Test");
				uow.commit();
				// A new empty FXSingleLegC is registered in a second unit of work and read back
				// through the session. That unit of work is not committed.
				FXSingleLegC singleleg=new FXSingleLegC();
				UnitOfWork uow1 = session.acquireUnitOfWork();
				FXSingleLegC regObj = (FXSingleLegC) uow1.registerObject(singleleg);
				regObj = (FXSingleLegC) session.readObject(regObj);

			}

		} catch (Exception e) {
			// Any failure prints its stack trace and then fails without a message.
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Reads every trade leg, counterparty trade, trade, net position and deal through the supplied
	 * unit of work. It deletes them through a new session's unit of work, committed once, so the
	 * supplied unit of work is only read from.
	 */
	@Override
	public void deleteAllDealingData(UnitOfWork uow) throws Exception {

		UnitOfWork deleteingUOW = PersistenceFactory.newSession()
				.acquireUnitOfWork();		
		deleteingUOW.deleteAllObjects(uow.readAllObjects(TradeLegC.class));
		deleteingUOW.deleteAllObjects(uow.readAllObjects(CptyTradeC.class));
		deleteingUOW.deleteAllObjects(uow.readAllObjects(TradeC.class));
		deleteingUOW.deleteAllObjects(uow.readAllObjects(NetPositionC.class));
		deleteingUOW.deleteAllObjects(uow.readAllObjects(DealC.class));
		deleteingUOW.commit();
		
	}
	
	
	/**
	 * Queries positions for one organization over a one-day trade-date window, grouped by
	 * organization, trading party organization and currency pair.
	 */
	private List<FXNetPositionVOB> retreivePositionsFromPOS(IdcDate fromDate,Organization makerOrgObject, String takerOrg) throws SQLException,
			PositionSubscriptionException {
		List<Integer> cptyOrgsType;
		cptyOrgsType = new ArrayList<Integer>(3);
		
		PositionSubscriptionInfo positionSubscriptionInfo = new PositionSubscriptionInfoC();
		positionSubscriptionInfo.setOrganization(makerOrgObject);
		positionSubscriptionInfo.setFromTradeDate(fromDate);
		positionSubscriptionInfo.setToTradeDate(fromDate);
		
		List<String> groupByColms = new ArrayList<String>();
		groupByColms.add(PositionSubscriptionHelperC.getOrgColName());
		groupByColms.add(PositionSubscriptionHelperC.getTradingPartyOrgColName());
		groupByColms.add(PositionSubscriptionHelperC.getCurrencyPairColName());
		positionSubscriptionInfo.setGroupByColumns(groupByColms);
		// The name Takers, compared case-insensitively, selects counterparty organizations by type
		// code 2 instead of a single trading party organization. Any other name is looked up in
		// the reference data cache, and a null takerOrg throws NullPointerException.
		if (takerOrg.equalsIgnoreCase("Takers")) {
			cptyOrgsType.add(2);
			positionSubscriptionInfo.setCptyOrgsType(cptyOrgsType);
		} else {
			positionSubscriptionInfo.setTradingPartyOrganization(
					ReferenceDataCacheC.getInstance().getOrganization(takerOrg));
		}
		List<FXNetPositionVOB> positions = PositionServiceProviderC
				.getInstance().getPositions(positionSubscriptionInfo);
		return positions;
		
	}
	
	/**
	 * Queries EUR/USD positions for makerOrg from a fixed settlement start date, grouped by
	 * currency pair, trading party organization and settlement date. The result is not checked,
	 * and checked exceptions are only printed.
	 */
	public void testFromRangeValueDate() {
		PositionSubscriptionInfo posInfo = createMakerOrgSubscription();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		IdcDate startDate;
		try {
			startDate = IdcDateC.newDate(dateFormat.parse("20120130"));
			List<String> groupByCols = new ArrayList<String>();
			groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
			groupByCols.add(PositionSubscriptionHelperC.getTradingPartyOrgColName());
			groupByCols.add(PositionSubscriptionHelperC.getSettlementDateColName());
			posInfo.setFromRangeSettlementDate(startDate);
			posInfo.setGroupByColumns(groupByCols);

			PositionServiceProviderC.getInstance().getPositions(posInfo);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (PositionSubscriptionException e) {
			e.printStackTrace();
		}
		
	}
	
	public void testIncrUpdate() {
		// This local array of six pairs hides the inherited currencyPairs field for the rest of
		// the method, including the calls to registerAndCreateRecords.
		String[] currencyPairs = {"EUR/USD"
				,"EUR/CAD"
				,"EUR/AUD"
				,"EUR/NZD"
				,"EUR/JPY"
				,"USD/JPY"
		};
		// Creates organization-level subscriptions for the taker and maker organizations, both
		// grouped by currency pair only, with PNL disabled.
		PositionSubscriptionInfo subscription = createMakerOrgSubscription(takerOrg);
		PositionSubscriptionInfo makerOrgSubscription = createMakerOrgSubscription(makerOrg);
		List<String> groupByCols = new ArrayList<String>();
		groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
		subscription.setGroupByColumns(groupByCols);
		subscription.setPNLEnabled(false);
		makerOrgSubscription.setGroupByColumns(groupByCols);
		makerOrgSubscription.setPNLEnabled(false);
		// Six pairs times ten offsets gives 60 createTrade(cp, j) calls. They commit 120 legs
		// spread over spotDate to spotDate plus 9 and register 60 of them.
		for (int i = 0; i < 6; i++) {
			String cp = currencyPairs[i];
			for(int j = 0; j < 10; j++){
			try {
				FXSingleLeg singleLeg = createTrade(cp, j);
				PositionServiceProviderC.getInstance().registerTradeEvent(
						singleLeg);
			} catch (Exception e) {
				fail("Test failed", e);
			}
			}
		}	

		sleep10Secs();
		// Both subscriptions are registered only after the trades exist, so their first callback
		// is a snapshot of the existing positions.
		validateIncrUpdate(subscription);
		validateIncrUpdateForMaker(makerOrgSubscription, "EUR/USD", false);
		try {
			// One more EUR/USD trade after subscribing should reach the handlers as an incremental
			// update.
			FXSingleLeg singleLeg = createTrade("EUR/USD");
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg);
		} catch (Exception e) {
			fail("Test failed", e);
		}
		sleep5Seconds();
		sleep10Secs();
		//unsubscribe both subscriptions
		PositionServiceProviderC.getInstance().unsubscribe(subscription);
		PositionServiceProviderC.getInstance().unsubscribe(makerOrgSubscription);
		
		//group by currency pair and settlement date
		subscription.groupByColums().clear();
		subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
		subscription.groupByColums().add(PositionSubscriptionHelperC.getSettlementDateColName());
		try {
			// The handler's first callback must hold more than one VOB and records the USD/JPY
			// settlement receivable. Every later callback must be a single USD/JPY VOB whose
			// receivable is at least 1000 above that value, with nonzero PNL and no children.
			PositionServiceProviderC.getInstance().subscribe(subscription, new PositionVOBMessageHandler() {
				boolean firstTime = true;
				double initialAmt = 0.0;
				@Override
				public void onPositionChange(
						Collection<FXNetPositionVOB> message) {
					if(firstTime) {
						assert message.size() > 1;
						firstTime = false;
						for(FXNetPositionVOB vob : message) {
							if(vob.getCurrencyPair().equals("USD/JPY")) {
								initialAmt = vob.getSettlementReceivable();
							}
						}
					}
					else {
						assert message.size() == 1;
						
						
						for(FXNetPositionVOB vob : message) {
							
							assert vob.getCurrencyPair().equals("USD/JPY");
							assert vob.getSettlementReceivable() > initialAmt;
							assert vob.getSettlementReceivable() >= initialAmt + 1000;
							assert vob.getPNL() != 0;
							assert vob.getChildren().size() == 0;
						}
					}
				}
			});
			
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		}
		sleep5Seconds();

		// The maker subscription is subscribed again, this time expecting USD/JPY and no children.
		validateIncrUpdateForMaker(makerOrgSubscription, "USD/JPY", false);
		sleep5Seconds();
		
		try {
			FXSingleLeg singleLeg = createTrade("USD/JPY");
			PositionServiceProviderC.getInstance().registerTradeEvent(singleLeg);
		} catch (Exception e) {
			fail("Test failed", e);
		}
		sleep10Secs();
		PositionServiceProviderC.getInstance().unsubscribe(subscription);
		PositionServiceProviderC.getInstance().unsubscribe(makerOrgSubscription);
		
		//make a different subscription with aggregate view flag set
		subscription.groupByColums().clear();
		subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
		subscription.groupByColums().add(PositionSubscriptionHelperC.getSettlementDateColName());
		// Same grouping with aggregate view enabled. Later USD/JPY updates must now carry exactly
		// one child whose receivable is below the first recorded value.
		subscription.setAggregateViewEnabled(true);
		makerOrgSubscription.groupByColums().clear();
		makerOrgSubscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
		makerOrgSubscription.groupByColums().add(PositionSubscriptionHelperC.getSettlementDateColName());
		makerOrgSubscription.setAggregateViewEnabled(true);
		try {
			PositionServiceProviderC.getInstance().subscribe(subscription, new PositionVOBMessageHandler() {
				boolean firstTime = true;
				double initialAmt = 0.0;
				@Override
				public void onPositionChange(
						Collection<FXNetPositionVOB> message) {
					if(firstTime) {
						assert message.size() > 1;
						firstTime = false;
						for(FXNetPositionVOB vob : message) {
							if(vob.getCurrencyPair().equals("USD/JPY")) {
								initialAmt = vob.getSettlementReceivable();
							}
						}
					}
					else {
						assert message.size() == 1;
						
						
						for(FXNetPositionVOB vob : message) {
							

							assert vob.getCurrencyPair().equals("USD/JPY");
							assert vob.getSettlementReceivable() > initialAmt;
							assert vob.getSettlementReceivable() >= initialAmt + 1000;
							assert vob.getPNL() != 0;
							//check children
							assert vob.getChildren().size() == 1 ;
							assert (vob.getChildren().get(0)).getSettlementReceivable() < initialAmt;
						}
					}
				}
			});
			
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		}
		validateIncrUpdateForMaker(makerOrgSubscription, "USD/JPY", true);
		try {
			FXSingleLeg singleLeg = createTrade("USD/JPY");
			PositionServiceProviderC.getInstance().registerTradeEvent(singleLeg);
		} catch (Exception e) {
			fail("Test failed", e);
		}
		sleep10Secs();
		PositionServiceProviderC.getInstance().unsubscribe(subscription);
		PositionServiceProviderC.getInstance().unsubscribe(makerOrgSubscription);
		
		
		//group by currency pair, settlement date and legal entity
		subscription.groupByColums().clear();
		subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
		subscription.groupByColums().add(PositionSubscriptionHelperC.getSettlementDateColName());
		// Adds legal entity as a third group column, then creates 60 more fiOrg trades under a new
		// subscription.
		subscription.groupByColums().add(PositionSubscriptionHelperC.getleColName());
		subscription.setAggregateViewEnabled(true);
		
		registerAndCreateRecords(currencyPairs, subscription);
		sleep10Secs();
		
		PositionServiceProviderC.getInstance().unsubscribe(subscription);
		
		//subscribe with settled open positions on
		subscription.groupByColums().clear();
		subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
		subscription.groupByColums().add(PositionSubscriptionHelperC.getSettlementDateColName());
		subscription.groupByColums().add(PositionSubscriptionHelperC.getleColName());
		subscription.setAggregateViewEnabled(true);
		// The settlement window is open-ended from spotDate, with settled open positions set to 2.
		// The result of this getPositions call is not checked.
		subscription.setFromRangeSettlementDate(spotDate);
		subscription.setSettledOpenPositions(2);
		try {
			PositionServiceProviderC.getInstance().getPositions(subscription);
		} catch (SQLException e) {
			fail("Test failed", e);
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		}
		registerAndCreateRecords(currencyPairs, subscription);
		sleep10Secs();
		// Each round narrows the settlement window to spotDate through spotDate plus 1, then plus
		// 2, and so on up to plus 5. Each round resubscribes, creates another 60 fiOrg trades and
		// waits ten seconds.
		recreateSubscription(subscription, spotDate, spotDate.addDays(1));
        registerAndCreateRecords(currencyPairs, subscription);
        sleep10Secs();
        
        recreateSubscription(subscription, spotDate, spotDate.addDays(2));
        registerAndCreateRecords(currencyPairs, subscription);
        sleep10Secs();
        
        recreateSubscription(subscription, spotDate, spotDate.addDays(3));
        registerAndCreateRecords(currencyPairs, subscription);
        sleep10Secs();
        
        recreateSubscription(subscription, spotDate, spotDate.addDays(4));
        registerAndCreateRecords(currencyPairs, subscription);
        sleep10Secs();
        
        recreateSubscription(subscription, spotDate, spotDate.addDays(5));
        registerAndCreateRecords(currencyPairs, subscription);
        sleep10Secs();
	}

	/**
	 * Subscribes makerOrgSubscription with a handler keyed to cp. The first callback needs at
	 * least one VOB and records cp's receivable. In later callbacks every VOB must be cp with
	 * nonzero PNL, and have no children, or exactly one child below the recorded receivable when
	 * aggrView is true.
	 */
	private void validateIncrUpdateForMaker(
			PositionSubscriptionInfo makerOrgSubscription,final String cp, final boolean aggrView) {
		try {
			PositionServiceProviderC.getInstance().subscribe(makerOrgSubscription, new PositionVOBMessageHandler() {
				boolean firstTime = true;
				double initialAmt = 0.0;
				@Override
				public void onPositionChange(
						Collection<FXNetPositionVOB> message) {
					if(firstTime) {
						assert message.size() >= 1;
						firstTime = false;
						for(FXNetPositionVOB vob : message) {
							if(vob.getCurrencyPair().equals(cp)) {
								initialAmt = vob.getSettlementReceivable();
							}
						}
					}
					else {
						assert message.size() >= 1;
						
						
						for(FXNetPositionVOB vob : message) {
							

							assert vob.getCurrencyPair().equals(cp);
							assert vob.getPNL() != 0;
							if(!aggrView) {
								
								assert vob.getChildren().size() == 0;
							}
							else {
								assert vob.getChildren().size() == 1 ;
								assert (vob.getChildren().get(0)).getSettlementReceivable() < initialAmt;
							}
						}
					}
				}
			});
			
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		}
		
	}

	/**
	 * Subscribes with a handler whose first callback needs at least one VOB and records the
	 * EUR/USD receivable. In later callbacks each VOB must have nonzero PNL and no children.
	 */
	private void validateIncrUpdate(PositionSubscriptionInfo subscription) {
		try {
			
			PositionServiceProviderC.getInstance().subscribe(subscription, new PositionVOBMessageHandler() {
				boolean firstTime = true;
				double initialAmt = 0.0;
				@Override
				public void onPositionChange(
						Collection<FXNetPositionVOB> message) {
					if(firstTime) {
						assert message.size()>=1;
						firstTime = false;
						for(FXNetPositionVOB vob : message) {
							if(vob.getCurrencyPair().equals("EUR/USD")) {
								initialAmt = vob.getSettlementReceivable();
							}
						}
					}
					else {
						assert message.size()>=1;
						
						
						for(FXNetPositionVOB vob : message) {
							


							assert vob.getPNL() != 0;
							assert vob.getChildren().size() == 0;
						}
					}
				}
			});
			

		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		} catch (Exception e) {
			fail("Test failed", e);
		}
	}

	/**
	 * An interrupted sleep is reported through fail instead of being thrown, so callers need no
	 * InterruptedException handling.
	 */
	private void sleep5Seconds() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			fail("Test failed", e);
		}
	}

	private void sleep10Secs() {
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			fail("Test failed", e);
		}
	}

	/**
	 * Unsubscribes first, then resets the grouping to currency pair, settlement date and legal
	 * entity with aggregate view on. It also sets a from/to settlement window and settled open
	 * positions 2. It does not subscribe again; registerAndCreateRecords does that.
	 */
	private void recreateSubscription(PositionSubscriptionInfo subscription,IdcDate fromDate, IdcDate toDate) {
		PositionServiceProviderC.getInstance().unsubscribe(subscription);
        subscription.groupByColums().clear();
        subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
        subscription.groupByColums().add(PositionSubscriptionHelperC.getSettlementDateColName());
        subscription.groupByColums().add(PositionSubscriptionHelperC.getleColName());
        subscription.setAggregateViewEnabled(true);
        subscription.setFromSettlementDate(fromDate);
        subscription.setToSettlementDate(toDate);
        subscription.setSettledOpenPositions(2);
	}

	/**
	 * Subscribes with a handler that records each currency pair's receivable from the first
	 * callback. It then creates and registers 60 fiOrg trades: ten settlement offsets for each of
	 * the first six pairs.
	 */
	private void registerAndCreateRecords(String[] currencyPairs,
			PositionSubscriptionInfo subscription) {
		try {
			PositionServiceProviderC.getInstance().subscribe(subscription, new PositionVOBMessageHandler() {
				HashMap<String, Double> initialAmtHolder = new HashMap<String, Double>();
				boolean firstTime = true;
				double initialAmt = 0.0;
				@Override
				public void onPositionChange(
						Collection<FXNetPositionVOB> message) {
					if(firstTime) {
						assert message.size() > 1;
						firstTime = false;
						for(FXNetPositionVOB vob : message) {
							// initialAmt ends as the receivable of the last VOB in the first
							// callback, while initialAmtHolder keeps one value per pair.
							initialAmt = vob.getSettlementReceivable();
							initialAmtHolder.put(vob.getCurrencyPair(), initialAmt);
						}
					}
					else {
						assert message.size() == 1;
						
						
						for(FXNetPositionVOB vob : message) {
							
							// A later update for a pair absent from the first callback makes get
							// return null, and unboxing that null throws NullPointerException.
							assert vob.getSettlementReceivable() > initialAmtHolder.get(vob.getCurrencyPair());
							assert vob.getSettlementReceivable() >= initialAmtHolder.get(vob.getCurrencyPair()) + 1000;
							assert vob.getPNL() != 0;
							//check children
							assert vob.getChildren().size() == 1 ;
							// The child comparison uses initialAmt, the single value left over
							// from the first callback, not the per-pair map.
							assert (vob.getChildren().get(0)).getSettlementReceivable() < initialAmt;
						}
					}
				}
			});
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		}
		// currencyPairs must hold at least six entries, or the index throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 6; i++) {
			String cp = currencyPairs[i];
			for(int j = 0; j < 10; j++){
			try {
				FXSingleLeg singleLeg = createTradeforfiOrg(cp, j);
				PositionServiceProviderC.getInstance().registerTradeEvent(
						singleLeg);
			} catch (Exception e) {
				fail("Test failed", e);
			}
			}
		}
		
	}

	public void testAggregatedView() {
		try {

			// A same-day EUR/USD trade is registered now. The spot EUR/USD trade is created at
			// once but only registered further down.
			final FXSingleLeg singleLeg = createSameDayTrade("EUR/USD");
			final FXSingleLeg singleLeg1 = createTrade("EUR/USD");
			PositionSubscriptionInfo subscription = null;
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg);

			// The last A or B counterparty trade of the spot leg decides the organization of the
			// subscription.
			for (CptyTrade cptyTrd : singleLeg1.getCptyTrades()) {
				if (cptyTrd.getOwningCptyRef() == 'A'
						|| cptyTrd.getOwningCptyRef() == 'B') {
					subscription = createMakerOrgSubscription(cptyTrd);
				}

			}
			IdcDate today = EndOfDayServiceFactory.getEndOfDayService()
					.getCurrentTradeDate();
			List<String> groupByCols = new ArrayList<String>();
			groupByCols.add(PositionSubscriptionHelperC
					.getCurrencyPairColName());
			groupByCols.add(PositionSubscriptionHelperC.getleColName());
			subscription.setGroupByColumns(groupByCols);
			subscription.setPNLEnabled(true);
			// Fixes the settlement window to the current trade date, grouped by currency pair and
			// legal entity, with aggregate view on and a 5000 ms publish interval.
			subscription.setFromSettlementDate(today);
			subscription.setToSettlementDate(today);
			subscription.setAggregateViewEnabled(true);
			subscription.setPublishInterval(5000L);
			List<FXNetPositionVOB> vobList = PositionServiceProviderC
					.getInstance().getPositions(subscription);

			assert vobList.size() > 0;
			
			// After regrouping by currency pair and settlement date, every returned VOB must have
			// children, and its first child must have children too.
			subscription.groupByColums().clear();
			subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
			subscription.groupByColums().add(PositionSubscriptionHelperC.getSettlementDateColName());
			groupByCols.add(PositionSubscriptionHelperC.getleColName());
			vobList.clear();

			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);
			assert vobList.size() > 0;
	
			for (FXNetPositionVOB vob : vobList) {
				assert vob.getChildren().size() > 0;		

				assert  (vob.getChildren().get(0))
				.getChildren().size() > 0;		
				
			}

			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg1);
			groupByCols.clear();
			groupByCols.add(PositionSubscriptionHelperC
					.getCurrencyPairColName());
			groupByCols.add(PositionSubscriptionHelperC.getTradingPartyColName());
			groupByCols.add(PositionSubscriptionHelperC.getSettlementDateColName());
			subscription.setGroupByColumns(groupByCols);
			subscription.setPNLEnabled(true);
			// The fixed window is cleared and replaced by an open range starting today, aggregate
			// view is off, and results are filtered to EUR/USD. At least one returned position
			// must settle today.
			subscription.setFromSettlementDate(null);
			subscription.setToSettlementDate(null);
			subscription.setFromRangeSettlementDate(today);
			subscription.setAggregateViewEnabled(false);
			subscription.setCp("EUR/USD");
			vobList = PositionServiceProviderC.getInstance()
					.getPositions(subscription);

			boolean positionExists = false;

			for (FXNetPositionVOB vob : vobList) {
				positionExists = vob.getSettlementDate().compareTo(today) == 0;
				if (positionExists) {
					break;
				}
			}
			assert positionExists;

			subscription.setAggregateViewEnabled(true);

			vobList.clear();

			// The currency pair filter is removed and aggregate view is switched back on. The same
			// query then runs twice; the second run also requires nonzero PNL on every grandchild
			// reached through the first child.
			subscription.setCp(null);
			vobList = PositionServiceProviderC.getInstance()
					.getPositions(subscription);

			for (FXNetPositionVOB vob : vobList) {		

				assert vob.getChildren().size() > 0;
				assert  (vob.getChildren().get(0))
						.getChildren().size() > 0;		

			}

			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);

			for (FXNetPositionVOB vob : vobList) {		

				assert vob.getChildren().size() > 0;
				assert  (vob.getChildren().get(0))
						.getChildren().size() > 0;		
				for (FXNetPositionVOB childVob : (vob
						.getChildren().get(0)).getChildren()) {
					assert childVob.getPNL() != 0;
					
				}

			}

			// With aggregate view and PNL both off, no VOB may have children, and not every VOB
			// may have zero PNL. An empty list also fails, since 0 equals its size.
			subscription.setAggregateViewEnabled(false);
			subscription.setPNLEnabled(false);

			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);

			int pnlCounter = 0;

			for (FXNetPositionVOB vob : vobList) {
				assert vob.getChildren().size() == 0;
				if (vob.getPNL() == 0) {
					pnlCounter++;
				}

			}
			assert pnlCounter != vobList.size();

			subscription.setAggregateViewEnabled(true);

			// A USD/JPY trade is added and the settlement window is left open-ended. At least two
			// positions are expected, each three levels deep, with nonzero PNL below the first
			// child.
			final FXSingleLeg singleLeg3 = createTrade("USD/JPY");

			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg3);

			subscription.setToSettlementDate(null);
			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);
			assert vobList.size() >= 2;
			
			for (FXNetPositionVOB vob : vobList) {				

				assert vob.getChildren().size() > 0;
				assert  (vob.getChildren().get(0))
				.getChildren().size() > 0;

				for (FXNetPositionVOB childVob : (vob
						.getChildren().get(0)).getChildren()) {
					assert childVob.getPNL() != 0;
					
				}

				for (FXNetPositionVOB childVob : ((vob
						.getChildren().get(0)).getChildren().get(0))
						.getChildren()) {
					assert childVob.getPNL() != 0;
					
				}

			}
					
			// Trades for makerPbOrg and takerPbTpForMaker must appear as at least one child of the
			// first position. After a USD/JPY trade is added, every position must have at least
			// one child.
			FXSingleLeg singleLeg2 = createTrade("EUR/USD", makerPbOrg,
					takerPbTpForMaker);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			vobList.clear();
			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);
			assert vobList.get(0).getChildren().size() >= 1;
			
			singleLeg2 = createTrade("USD/JPY", makerPbOrg,
					takerPbTpForMaker);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);
			for (FXNetPositionVOB vob : vobList) {
				assert vob.getChildren().size() >= 1;
				assert (vob.getChildren().get(0))
						.getChildren().size() > 0;

			}
			
			// Grouped by currency pair alone, positions carry no children even though aggregate
			// view is still on.
			subscription.groupByColums().clear();
			subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);
			assert vobList.size() >= 2;
			for (FXNetPositionVOB vob : vobList) {				
				assert vob.getChildren().size() == 0;				

			}
			
			// From here on, every pushed update must hold more than one VOB, each with nonzero
			// PNL.
			subscription.setPNLEnabled(true);
			PositionServiceProviderC.getInstance().subscribe(subscription,
					new PositionVOBMessageHandler() {

						@Override
						public void onPositionChange(
								Collection<FXNetPositionVOB> message) {
							assert message.size() > 1;
							for (FXNetPositionVOB vob : message) {
								assert vob.getPNL() != 0;
							}

						}

					});
			singleLeg2 = createTrade("USD/JPY", makerPbOrg,
					takerPbTpForMaker);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
		
			try {
				
				Thread.sleep(2000);
				
			} catch (InterruptedException e) {
				fail("exception occured", e);
			}
		
			// A second organization-level subscription is built from the spot leg with PNL off. It
			// is subscribed and removed at once, and unsubscribe must report true.
			PositionSubscriptionInfo subscription1 = null;
			for (CptyTrade cptyTrd : singleLeg1.getCptyTrades()) {
				if (cptyTrd.getOwningCptyRef() == 'A'
						|| cptyTrd.getOwningCptyRef() == 'B') {
					subscription1 = createMakerOrgSubscription(cptyTrd);
				}

			}
			subscription1.setPNLEnabled(false);
			
			PositionServiceProviderC.getInstance().subscribe(subscription1,
					new PositionVOBMessageHandler() {

						@Override
						public void onPositionChange(
								Collection<FXNetPositionVOB> message) {
							assert message.size() > 1;

						}

					});
			boolean success = PositionServiceProviderC.getInstance().unsubscribe(subscription1);
			assert success;
			
			// Grouped by trading party organization and then currency pair, at least two positions
			// are expected, each with at least one child.
			subscription.groupByColums().clear();
			subscription.groupByColums().add(PositionSubscriptionHelperC.getTradingPartyOrgColName());
			subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
			vobList.clear();

			vobList = PositionServiceProviderC.getInstance().getPositions(
					subscription);
			assert vobList.size() >= 2;
	
			for (FXNetPositionVOB vob : vobList) {
			 assert vob.getChildren().size() >= 1;				
			
				
			}	
			
			// The test expects unsubscribe to return false for the subscription subscribed above
			// with the PNL-checking handler.
			boolean success1 = PositionServiceProviderC.getInstance().unsubscribe(subscription);
			assert !success1;
			
		} catch (SQLException e) {
			fail("Exception occured in testPositionServicePositions", e);
		} catch (PositionSubscriptionException e) {
			fail("Exception occured in testPositionServicePositions", e);
		} catch (Exception e) {
			fail("Exception occured in testPositionServicePositions", e);
		}

	}
	
	/**
	 * Runs the same subscribe sequence with PNL off and then on, and expects unsubscribe to return
	 * true each time.
	 */
	public void testUnsubscriptionWithoutPLUpdates() {
		try {
			PositionSubscriptionInfo subscription = initializeSubscription(false);
			boolean success = PositionServiceProviderC.getInstance().unsubscribe(subscription);
			assert success;
			
			PositionSubscriptionInfo subscription1 = initializeSubscription(true);
			success = PositionServiceProviderC.getInstance().unsubscribe(subscription1);
			assert success;
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		} catch (Exception e) {
			fail("Test failed", e);
		}
	}

	/**
	 * Queries taker-organization positions grouped by settlement date first, then currency pair
	 * and trading party, with aggregate view and PNL on.
	 */
	public void testInstrumentSecondaryGroup() {
		
		PositionSubscriptionInfo subscription = createMakerOrgSubscription(takerOrg);
		List<String> groupByCols = new ArrayList<String>();
		groupByCols.add(PositionSubscriptionHelperC.getSettlementDateColName());
		groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
		groupByCols.add(PositionSubscriptionHelperC.getTradingPartyColName());
		subscription.setGroupByColumns(groupByCols);
		subscription.setPNLEnabled(true);
		subscription.setAggregateViewEnabled(true);
		
		// Makes sixty createTrade(cp, j) calls over the inherited currencyPairs, which must hold
		// at least six entries.
		for (int i = 0; i < 6; i++) {
			String cp = currencyPairs[i];
			for(int j = 0; j < 10; j++){
			try {
				FXSingleLeg singleLeg = createTrade(cp, j);
				PositionServiceProviderC.getInstance().registerTradeEvent(
						singleLeg);
			} catch (Exception e) {
				fail("Test failed", e);
			}
			}
		}
		sleep10Secs();
		try {
			List<FXNetPositionVOB> vobList = PositionServiceProviderC.getInstance().getPositions(subscription);
			assert vobList.size() > 1;
			for (FXNetPositionVOB vob : vobList) {
				// With settlement date as the first group column, the top-level VOB carries no
				// currency pair, while its first child does.
				assert vob.getCurrencyPair() == null;
				assert (vob.getChildren().get(0)).getCurrencyPair() != null;
			}
		} catch (SQLException e) {
			fail("Test failed", e);
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		}
		// Once regrouped with currency pair first, the top-level VOB itself must carry a currency
		// pair.
		subscription.groupByColums().clear();
		subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
		subscription.groupByColums().add(PositionSubscriptionHelperC.getCurrencyPairColName());
		subscription.groupByColums().add(PositionSubscriptionHelperC.getTradingPartyColName());
		try {
			List<FXNetPositionVOB> vobList = PositionServiceProviderC.getInstance().getPositions(subscription);
			assert vobList.size() > 1;
			for (FXNetPositionVOB vob : vobList) {
				assert vob.getCurrencyPair() != null;
				assert (vob.getChildren().get(0)).getCurrencyPair() != null;
			}
		} catch (SQLException e) {
			fail("Test failed", e);
		} catch (PositionSubscriptionException e) {
			fail("Test failed", e);
		}
		
	}
	
	/**
	 * Registers a leg with trade date yesterday and settlement today, then queries a today-only
	 * settlement window grouped by currency pair, trade date and settlement date. Each position
	 * must have an earlier trade date and settle today.
	 */
	public void testSameValueDate() {
		try {
			final FXSingleLeg leg = createSameValueDateTrade("EUR/USD");
			PositionServiceProviderC.getInstance().registerTradeEvent(leg);
			sleep10Secs();
			IdcDate today = EndOfDayServiceFactory.getEndOfDayService()
					.getCurrentTradeDate();
			PositionSubscriptionInfo subscription = createMakerOrgSubscription(takerOrg);
			subscription.setFromSettlementDate(today);
			subscription.setToSettlementDate(today);
			List<String> groupByCols = new ArrayList<String>();
			groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
			groupByCols.add(PositionSubscriptionHelperC.getTradeDateColName());
			groupByCols.add(PositionSubscriptionHelperC.getSettlementDateColName());
			subscription.setGroupByColumns(groupByCols);
			List<FXNetPositionVOB> vobs =  PositionServiceProviderC.getInstance().getPositions(subscription);
			for (FXNetPositionVOB vob : vobs)	{
				assert vob.getTradeDate().isEarlierThan(today);
				assert vob.getSettlementDate().isSameAs(today);
			}
		} catch (Exception e) {
			fail("Test failed", e);
		}
	}
	
	/**
	 * Three makerPbOrg trades carry a user set with setSalesDealerUser. That user's organization,
	 * grouped by currency pair, must see exactly those three pairs.
	 */
	public void testSDUserPositions() {
		try {
			List<String> groupByCols = new ArrayList<String>();
			groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
			FXSingleLeg singleLeg2 = createTrade("EUR/USD", makerPbOrg,
					takerPbTpForMaker);
			User SDUser = (User) new ReadNamedEntityC().execute(
					UserC.class, "fi1mm1");			
			// The user is set on the leg object after createTrade has committed, just before the
			// trade event is registered.
			singleLeg2.setSalesDealerUser(SDUser);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			sleep5Seconds();
			singleLeg2 = createTrade("USD/JPY", makerPbOrg,
					takerPbTpForMaker);
			singleLeg2.setSalesDealerUser(SDUser);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			sleep5Seconds();
			singleLeg2 = createTrade("EUR/GBP", makerPbOrg,
					takerPbTpForMaker);
			singleLeg2.setSalesDealerUser(SDUser);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			
			sleep10Secs();
			PositionSubscriptionInfo posInfo = createMakerOrgSubscription(SDUser.getOrganization());
			posInfo.setGroupByColumns(groupByCols);
			posInfo.setPNLEnabled(true);
			List<FXNetPositionVOB> vobs =  PositionServiceProviderC.getInstance().getPositions(posInfo);
			// Exactly three pairs are expected: EUR/USD, USD/JPY and EUR/GBP.
			assert vobs.size() == 3;
			PositionSubscriptionInfo posInfo1 = createMakerOrgSubscription(makerPbOrg);
			posInfo1.setGroupByColumns(groupByCols);
			posInfo1.setPNLEnabled(true);
			List<FXNetPositionVOB> vobs1 =  PositionServiceProviderC.getInstance().getPositions(posInfo1);
			assert vobs1.size() >= 3;
			
			// Three more pairs are traded without setSalesDealerUser. The first view therefore
			// stays at three, while makerPbOrg's view reaches exactly six: the earlier three plus
			// USD/CAD, USD/CHF and USD/MXN.
			singleLeg2 = createTrade("USD/CAD", makerPbOrg,
					takerPbTpForMaker);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			sleep5Seconds();
			singleLeg2 = createTrade("USD/CHF", makerPbOrg,
					takerPbTpForMaker);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			sleep5Seconds();
			singleLeg2 = createTrade("USD/MXN", makerPbOrg,
					takerPbTpForMaker);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			
			sleep10Secs();
			vobs =  PositionServiceProviderC.getInstance().getPositions(posInfo);
			assert vobs.size() == 3;
			vobs1 =  PositionServiceProviderC.getInstance().getPositions(posInfo1);
			assert vobs1.size() == 6;

		} catch (Exception e) {
			fail("testSDUSerPositions failed:", e);
		}
	}
	
	/**
	 * Builds two legs prepared on tradeDate with settlement date valueDate. Both dates are applied
	 * again after the counterparty trades are cloned, and the returned leg's payment value date is
	 * set to valueDate before commit.
	 */
	private FXSingleLeg createSameTradeDateTrade(String cp, IdcDate valueDate, IdcDate tradeDate) throws Exception {
		init(lpUser);

		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

		FXSingleLeg singleLeg1 = prepareSingleLegTrade(1000, true, false, cp,
				makerOrg, makerTpForTaker, bidRates[0], tradeDate);

		singleLeg1.setSettlementDate(valueDate);
		prepareSingleLegRequest(singleLeg1);
		singleLeg1.setSettlementDate(valueDate);
		singleLeg1.setTradeDate(tradeDate);
		TradeCloneServiceC.createCptyTrades(singleLeg1);

		singleLeg1 = prepareSingleLegTrade(1000, true, false, cp, makerOrg,
				makerTpForTaker, bidRates[0], tradeDate);
		singleLeg1.setSettlementDate(valueDate);
		singleLeg1.setTradeDate(tradeDate);
		prepareSingleLegRequest(singleLeg1);
		TradeCloneServiceC.createCptyTrades(singleLeg1);
		singleLeg1.setSettlementDate(valueDate);
		singleLeg1.setTradeDate(tradeDate);
		FXPaymentParameters params = singleLeg1.getFXLeg().getFXPayment();
		params.setValueDate(valueDate);
		tx.commit();

		return singleLeg1;
	}
	
	public void testSameDayforValueDate() {
		
		IdcDate today = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
		
		try {
			PositionSubscriptionInfo posInfo = null;
	        // The trade date is tomorrow and the value date today, so each of these legs settles a
	        // day before its trade date.
	        IdcDate trdDate = today.addDays(1);
	        final FXSingleLeg singleLeg = createSameTradeDateTrade("USD/CAD", today, trdDate);
	        
	        for (CptyTrade cptyTrd : singleLeg.getCptyTrades()) {
	            // Only side A's counterparty trade sets posInfo. If no such trade exists, posInfo
	            // stays null, the later setGroupByColumns throws NullPointerException, and the
	            // catch reports it.
	            if (cptyTrd.getOwningCptyRef() == 'A') {
	            	posInfo = createMakerOrgSubscription(cptyTrd);
	            }
	        }
	        
	        final FXSingleLeg singleLeg1 = createSameTradeDateTrade("USD/JPY", today, trdDate);
	        final FXSingleLeg singleLeg2 = createSameTradeDateTrade("GBP/USD", today, trdDate);
	        
	        PositionServiceProviderC.getInstance().registerTradeEvent(singleLeg);
	        PositionServiceProviderC.getInstance().registerTradeEvent(singleLeg1);
	        PositionServiceProviderC.getInstance().registerTradeEvent(singleLeg2);
	        
	        sleep10Secs();
	        
	        List<String> groupByCols = new ArrayList<String>();
			groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
			groupByCols.add(PositionSubscriptionHelperC.getTradeDateColName());
			groupByCols.add(PositionSubscriptionHelperC.getSettlementDateColName());
			posInfo.setGroupByColumns(groupByCols);
			posInfo.setPNLEnabled(true);
			List<FXNetPositionVOB> vobs =  PositionServiceProviderC.getInstance().getPositions(posInfo);
			// Counts positions that settle today but whose trade date is not today. None may
			// appear while settle-today-open is off.
			int settledTodayPositions = 0;
			for (FXNetPositionVOB vob : vobs) {
				if(vob.getSettlementDate().isSameAs(today) && !vob.getTradeDate().isSameAs(today)) {
					settledTodayPositions +=1;
				}
			}
			assert settledTodayPositions == 0;
	        
	        // With settle-today-open on, the three trades dated tomorrow and settling today must
	        // now appear. The counter restarts from zero here because the assertion above held.
	        posInfo.setSettleTodayOpen(true);
	        vobs =  PositionServiceProviderC.getInstance().getPositions(posInfo);
	        posInfo.setCp(null);
	        for (FXNetPositionVOB vob : vobs) {
				if(vob.getSettlementDate().isSameAs(today) && !vob.getTradeDate().isSameAs(today)) {
					settledTodayPositions +=1;
				}
			}
	        assert vobs.size() > 0;
	        assert settledTodayPositions > 0;
		}
		catch (Exception e) {
			fail("test same day for value date failed", e);
		}
		
		
	}
	
	/**
	 * Builds a four-leg EUR/USD trade between a maker organization read by short name and its
	 * trading party for the FI1-le1 legal entity, then registers it and waits fifteen seconds.
	 * Nothing is asserted.
	 */
	public void testSSPTrade() {
		try {
    		CurrencyPair eurUsd = TestUtilsConstant.EURUSD;
    		String takerLE = "FI1-le1";
    		String taker = "FI1";
    		String maker = "DBNA";
    		
    		ExpressionBuilder eb = new ExpressionBuilder();
            Session session = getPersistenceSession();
    		
    		// These are per-leg arrays. Only the third leg is bid, base-amount and dealt-amount.
    		// Amounts run from 10000 to 40000, with tenors 1W, 2W, 1M and 2M.
    		boolean isBid[] = {false,false,true,false};
    		boolean isBaseAmt[] = {false,false,true,false};
    		boolean isDealtAmt[] = {false,false,true,false};
    		double amt[] = {10000,20000,30000,40000};
    		Tenor tenor[] = {new Tenor("1W"),new Tenor("2W"),new Tenor("1M"),new Tenor("2M")};
    		Tenor fixingTenor[] = null;
    		
            Organization makerOrg = (Organization)session.readObject(OrganizationC.class, eb.get("shortName").equal(maker));
            // The trading party must match the legal entity short name, live in the maker
            // organization's namespace, and belong to legal entity organization FI1.
            Expression tpExp = eb.get("shortName").equal(takerLE).and(eb.get("namespace").get("shortName").equal(makerOrg.getNamespace().getShortName()));
            tpExp = tpExp.and(eb.get("legalEntity").get("organization").get("shortName").equal("FI1"));
            TradingParty makerTpForTaker = (TradingParty) session.readObject(TradingPartyC.class,tpExp);
            System.out.println("Trading Party "+makerTpForTaker);
    		
    		double spotRate = 1.2345;
    	    double fwdPoints[] = {2.0, 4.0, 6.0, 8.0};
    	    IdcDate today = EndOfDayServiceFactory.getEndOfDayService()
    	    		.getCurrentTradeDate();
    	    // Value dates are today plus 4, 1, 2 and 3 days in leg order. They are paired with
    	    // forward points 2, 4, 6 and 8 on a spot rate of 1.2345.
    	    IdcDate valueDate[] = {today.addDays(4), today.addDays(1), today.addDays(2), today.addDays(3)};
    	    IdcDate fixingDate[] = null;
    	    FXSSPTrade sspTrade = DealingTestUtilC.createTestFXSSPTrade(amt, isBid, isBaseAmt, isDealtAmt, eurUsd.getName(), makerOrg, makerTpForTaker,
    	    		spotRate, fwdPoints, valueDate, tenor, fixingDate, fixingTenor);
    	    // Counterparty trades are cloned without a transaction started in this method, and the
    	    // trade is then registered directly.
    	    TradeCloneServiceC.createCptyTrades(sspTrade);
    	    
    	    PositionServiceProviderC.getInstance().registerTradeEvent(sspTrade);
    	    sleep10Secs();
    	    
    	    sleep5Seconds();    	    
		}
		catch (Exception e) {
			fail("test failed", e);
		}
		
		
	}
	
	/**
	 * Taker and maker organization subscriptions are each restricted to the other as trading party
	 * organization. Both are grouped by organization, currency pair and settlement date with PNL
	 * off.
	 */
	public void testMakerIncrementalUpdate() {
		

		PositionSubscriptionInfo subscription = createMakerOrgSubscription(takerOrg);
		subscription.setTradingPartyOrganization(makerOrg);
		PositionSubscriptionInfo makerOrgSubscription = createMakerOrgSubscription(makerOrg);
		makerOrgSubscription.setTradingPartyOrganization(takerOrg);
		List<String> groupByCols = new ArrayList<String>();
		groupByCols.add(PositionSubscriptionHelperC.getOrgColName());
		groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
		groupByCols.add(PositionSubscriptionHelperC.getSettlementDateColName());
		subscription.setGroupByColumns(groupByCols);
		subscription.setPNLEnabled(false);
		makerOrgSubscription.setGroupByColumns(groupByCols);
		makerOrgSubscription.setPNLEnabled(false);

			try {
				// Sequence: one makerOrg trade before subscribing, one after, then one built with
				// createTrade(cp, takerOrg, takerTpForMaker). Fifteen-second waits follow each
				// trade made after subscribing.
				FXSingleLeg singleLeg = createTrade("EUR/USD");
				PositionServiceProviderC.getInstance().registerTradeEvent(
						singleLeg);
			} catch (Exception e) {
				fail("Test failed", e);
			}	

		sleep5Seconds();
		validateIncrUpdate(subscription);
		validateIncrUpdateForMaker(makerOrgSubscription, "EUR/USD", false);
		try {
			FXSingleLeg singleLeg = createTrade("EUR/USD");
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg);
		} catch (Exception e) {
			fail("Test failed", e);
		}
		sleep5Seconds();
		sleep10Secs();
		try {
			FXSingleLeg singleLeg = createTrade("EUR/USD", takerOrg,
					takerTpForMaker);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg);
		} catch (Exception e) {
			fail("Test failed", e);
		}

		sleep5Seconds();
		sleep10Secs();
		PositionServiceProviderC.getInstance().unsubscribe(subscription);
		PositionServiceProviderC.getInstance().unsubscribe(makerOrgSubscription);
	}
	
	/**
	 * Same sequence as testMakerIncrementalUpdate, but each leg is rewritten so both sides refer
	 * to the same trading party before registration.
	 */
	public void testIntrafloorTradeUpdate() {
		

		PositionSubscriptionInfo subscription = createMakerOrgSubscription(takerOrg);
		subscription.setTradingPartyOrganization(makerOrg);
		PositionSubscriptionInfo makerOrgSubscription = createMakerOrgSubscription(makerOrg);
		makerOrgSubscription.setTradingPartyOrganization(takerOrg);
		List<String> groupByCols = new ArrayList<String>();
		groupByCols.add(PositionSubscriptionHelperC.getOrgColName());
		groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
		groupByCols.add(PositionSubscriptionHelperC.getSettlementDateColName());
		subscription.setGroupByColumns(groupByCols);
		subscription.setPNLEnabled(false);
		makerOrgSubscription.setGroupByColumns(groupByCols);
		makerOrgSubscription.setPNLEnabled(false);

			try {
				FXSingleLeg singleLeg = createTrade("EUR/USD");
				// Counterparty B is set to counterparty A's trading party, and A's counterparty
				// trade loses its trading party, trading party user and user. These changes are
				// made after commit, on the object passed to registerTradeEvent.
				TradingParty tpA = (TradingParty) singleLeg.getCounterpartyA();
				singleLeg.setCounterpartyB(tpA);
				CptyTrade cptyTradeA = singleLeg.getCptyTrade('A');
				cptyTradeA.setTradingParty(null);
				cptyTradeA.setTradingPartyUser(null);
				cptyTradeA.setUser(null);
				PositionServiceProviderC.getInstance().registerTradeEvent(
						singleLeg);
			} catch (Exception e) {
				fail("Test failed", e);
			}	

		sleep5Seconds();
		validateIncrUpdate(subscription);
		validateIncrUpdateForMaker(makerOrgSubscription, "EUR/USD", false);
		try {
			FXSingleLeg singleLeg = createTrade("EUR/USD");
			TradingParty tpA = (TradingParty) singleLeg.getCounterpartyA();
			singleLeg.setCounterpartyB(tpA);
			CptyTrade cptyTradeA = singleLeg.getCptyTrade('A');
			cptyTradeA.setTradingParty(null);
			cptyTradeA.setTradingPartyUser(null);
			cptyTradeA.setUser(null);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg);
		} catch (Exception e) {
			fail("Test failed", e);
		}
		sleep5Seconds();
		sleep10Secs();
		try {
			FXSingleLeg singleLeg = createTrade("EUR/USD", takerOrg,
					takerTpForMaker);
			TradingParty tpA = (TradingParty) singleLeg.getCounterpartyA();
			singleLeg.setCounterpartyB(tpA);
			CptyTrade cptyTradeA = singleLeg.getCptyTrade('A');
			cptyTradeA.setTradingParty(null);
			cptyTradeA.setTradingPartyUser(null);
			cptyTradeA.setUser(null);
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg);
		} catch (Exception e) {
			fail("Test failed", e);
		}
		sleep5Seconds();
		sleep10Secs();
		PositionServiceProviderC.getInstance().unsubscribe(subscription);
		PositionServiceProviderC.getInstance().unsubscribe(makerOrgSubscription);
	}

	/**
	 * Creates and registers a EUR/USD trade, waits five seconds, and registers a USD/JPY trade. It
	 * then subscribes a taker-organization subscription grouped by currency pair with the given
	 * PNL flag.
	 */
	private PositionSubscriptionInfo initializeSubscription(boolean enabled) throws Exception {
			PositionSubscriptionInfo subscription = createMakerOrgSubscription(takerOrg);
			List<String> groupByCols = new ArrayList<String>();
			groupByCols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
			subscription.setGroupByColumns(groupByCols);
			subscription.setPNLEnabled(enabled);
			FXSingleLeg singleLeg1 = createTrade("EUR/USD");			
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg1);
			
			sleep5Seconds();
			FXSingleLeg singleLeg2 = createTrade("USD/JPY");			
			PositionServiceProviderC.getInstance().registerTradeEvent(
					singleLeg2);
			
			PositionServiceProviderC.getInstance().subscribe(subscription, new PositionVOBMessageHandler() {
				
				boolean firstTime = true;
				
				@Override
				public void onPositionChange(
						Collection<FXNetPositionVOB> message) {
					// First callback: more than one VOB, including EUR/USD. Later callbacks:
					// exactly one USD/JPY VOB with nonzero PNL and no children.
					if(firstTime) {
						assert message.size() > 1;
						firstTime = false;
						boolean matchFound = false;
						for(FXNetPositionVOB vob : message) {
							if(vob.getCurrencyPair().equals("EUR/USD")) {
								matchFound = true;
								break;
							}
						}
						assert matchFound;
					}
					else {
						assert message.size() == 1;
											
						for(FXNetPositionVOB vob : message) {
							assert vob.getCurrencyPair().equals("USD/JPY");
							assert vob.getPNL()!=0;
							assert vob.getChildren().size()  ==0;
						}
					}
				}
			});
			// The subscription stays registered; the caller unsubscribes it.
			return subscription;			
	}
	
}
