/*
 * Creates FX trades, turns them into taker or maker orders and deals, and checks the net positions
 * computed from them. The constructor loads three request classifications into static fields and
 * registers the facade implementations that the static helpers later look up by name, so an
 * instance must exist before those helpers run. createDeal calls orderCreate and then dealCreate
 * twice: first for a filled parent deal, then for a verified child linked to it. The sanity tests
 * commit trades, run the weekly end-of-day position job, and compare the summed net position
 * amounts with amounts taken from the trades.
 */
package com.galtaren.finance.positions.test;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.facade.DealStateFacade;
import com.galtaren.finance.dealing.facade.DealStateFacadeC;
import com.galtaren.finance.dealing.facade.OrderStateFacade;
import com.galtaren.finance.dealing.facade.OrderStateFacadeC;
import com.galtaren.finance.dealing.fx.FXDealLeg;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXQuoteLeg;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.finance.dealing.fx.FXSingleLegDealC;
import com.galtaren.finance.dealing.fx.FXSingleLegDealRequest;
import com.galtaren.finance.dealing.fx.FXSingleLegOrder;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.finance.positions.fx.FXNetPositionC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.finance.trade.test.TransactionIdFacadeTest;
import com.galtaren.persistence.ejb.TransactionIdFacadeC;
import com.galtaren.session.IdcTransaction;

import java.util.Date;
import java.util.List;

import org.eclipse.persistence.sessions.UnitOfWork;

public class PositionsMigrationTestC extends PositionDBHandlerTestC {

	/**
	 * The three classification fields are static but assigned only in the constructor, so they
	 * stay null until a test instance has been built. orderCreate uses the LIMIT one, and
	 * dealCreate chooses between QUOTED and RFQ by tenor.
	 */
	private static RequestClassification rfqReqClsf;

	private static RequestClassification limitReqClsf;

	private static RequestClassification quotedReqClsf;

	public PositionsMigrationTestC(String name) {
		super(name);
		limitReqClsf = (RequestClassification) entityReader.execute(
				RequestClassification.class, "LIMIT");
		quotedReqClsf = (RequestClassification) entityReader.execute(
				RequestClassification.class, "QUOTED");
		rfqReqClsf = (RequestClassification) entityReader.execute(RequestClassification.class,
				"RFQ");

		// Each call ties a facade name to an implementation class for one entity class. These
		// names are the ones later resolved through getFacade and FacadeFactory.newEntityFacade in
		// orderCreate and dealCreate.
		FacadeFactory.setFacade("TradeStateFacade", Trade.class, TradeStateFacadeC.class);
		FacadeFactory.setFacade("fx_audit_FXTradeAuditEventFacade", FXSingleLegC.class, AuditEventFacadeC.class);
		FacadeFactory.setFacade("TransactionIdFacade", TradeC.class, TransactionIdFacadeTest.class);
		FacadeFactory.setFacade("TransactionIdFacade", RequestC.class, TransactionIdFacadeTest.class);
		FacadeFactory.setFacade("OrderStateFacade", FXSingleLegOrderC.class, OrderStateFacadeC.class);
		FacadeFactory.setFacade("DealStateFacade", FXSingleLegDealC.class, DealStateFacadeC.class);
	}

	/**
	 * Checks every net position against one deal. The side is chosen by whether the position's
	 * legal entity is counterparty A, and the amounts summed over all positions must match the
	 * deal leg amounts multiplied by noOfDealsForComparingAmounts.
	 */
	public void compareDealPositions(FXSingleLegDeal deal, List<FXNetPositionC> netPositions,
			int noOfDealsForComparingAmounts) {
		double baseBuyAmt = 0.00;
		double termSellAmt = 0.00;
		double baseSellAmt = 0.00;
		double termBuyAmt = 0.00;

		for (FXNetPositionC position : netPositions) {
			baseBuyAmt = baseBuyAmt + position.getBaseBuyAmount();
			termSellAmt = termSellAmt + position.getTermSellAmount();
			baseSellAmt = baseSellAmt + position.getBaseSellAmount();
			termBuyAmt = termBuyAmt + position.getTermBuyAmount();
			// A position held by counterparty A must name B as trading party and the deal user as
			// its own user. Any other position is read as B's view, with A as trading party and
			// the deal user as trading party user.
			if (deal.getCounterpartyA().getObjectID() == position.getLegalEntity().getObjectID()) {
				assertEquals(position.getTradingParty(), deal.getCounterpartyB());
				assertEquals(position.getOrganization(), deal.getCounterpartyA().getOrganization());
				assertEquals(position.getTradingPartyOrganization(), deal.getCounterpartyB().getOrganization());
				assertEquals(position.getUser(), deal.getUser());

			}
			else {
				assertEquals(position.getTradingParty(), deal.getCounterpartyA());
				assertEquals(position.getOrganization(), deal.getCounterpartyB().getOrganization());
				assertEquals(position.getTradingPartyOrganization(), deal.getCounterpartyA().getOrganization());
				assertEquals(position.getTradingPartyUser(), deal.getUser());

			}
		}
		// Allows a 0.5% band. With a base amount of 1,000,000 and 2 deals, 2,000,000 must lie
		// between 0.995 and 1.005 times the summed base buy, so that sum must fall between about
		// 1,990,050 and 2,010,050.
		assertEquals(deal.getFXDealLeg().getBaseAmount() * noOfDealsForComparingAmounts >= 0.995 * baseBuyAmt
				&& deal.getFXDealLeg().getBaseAmount() * noOfDealsForComparingAmounts <= 1.005 * baseBuyAmt, true);
		assertEquals(deal.getFXDealLeg().getVariableAmount() * noOfDealsForComparingAmounts >= 0.995 * termSellAmt
				&& deal.getFXDealLeg().getVariableAmount() * noOfDealsForComparingAmounts <= 1.005 * termSellAmt, true);
		// Base is checked against both the buy and the sell totals, and term likewise, so each
		// side's total must match the scaled deal amount on its own.
		assertEquals(deal.getFXDealLeg().getBaseAmount() * noOfDealsForComparingAmounts >= 0.995 * baseSellAmt
				&& deal.getFXDealLeg().getBaseAmount() * noOfDealsForComparingAmounts <= 1.005 * baseSellAmt, true);
		assertEquals(deal.getFXDealLeg().getVariableAmount() * noOfDealsForComparingAmounts >= 0.995 * termBuyAmt
				&& deal.getFXDealLeg().getVariableAmount() * noOfDealsForComparingAmounts <= 1.005 * termBuyAmt, true);

	}

	public void testMigrationSumAllTradesBasicSanity() throws Exception {
		executeSumAllTradesBasicSanity(true);
	}

	public void testMigrationEODSumAllTradesBasicSanity() throws Exception {
		executeSumAllTradesBasicSanity(false);
	}

	/**
	 * With migration true, all dealing data is deleted first, so only the trades created here feed
	 * the positions. With false, existing data is kept and the expected totals are doubled once
	 * more.
	 */
	public void executeSumAllTradesBasicSanity(boolean migration) throws Exception {
		IdcTransaction tx = initTransaction();
		UnitOfWork uow = tx.getUOW();
		boolean createSwapTrades = false;
		// EclipseLink does not write changes to read-only classes on commit, so only the new
		// trading objects are persisted by this unit of work.
		uow.addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
		if (migration) {
			deleteAllDealingData(tx.getUOW());
		}
		// Only this first batch's leg amounts are summed; the later calls replace the list without
		// adding to baseAmt or termAmt.
		List<Trade> trades = createTrades(2, createSwapTrades);
		double baseAmt = 0.00;
		double termAmt = 0.00;
		for (Trade trd : trades) {
			for (Object obj : trd.getTradeLegs()) {
				FXLeg trdLeg = (FXLeg) obj;
				baseAmt += trdLeg.getFXPayment().getBaseCurrencyAmount();
				termAmt += trdLeg.getFXPayment().getVariableCurrencyAmount();
			}
		}

		trades = createTrades(3, createSwapTrades);
		trades = createTrades(0, createSwapTrades);
		trades = createTrades(2, createSwapTrades);
		// For example, a first-batch base total of 500,000 becomes 2,000,000 here, and 4,000,000
		// when migration is false.
		baseAmt = baseAmt * 2 * 2;
		termAmt = termAmt * 2 * 2;
		if (!migration) {
			baseAmt = baseAmt * 2;
			termAmt = termAmt * 2;
		}

		tx.commit();
		// Runs after the commit so that the end-of-day job reads the persisted trades.
		PositionsDBHandlerC.executeLocalWeeklyEOD();
		System.out.println(" base amout  " + baseAmt + ", term amt " + termAmt);
		List<FXNetPositionC> netPositions = (List<FXNetPositionC>) this.getPersistenceSession().readAllObjects(
				FXNetPositionC.class);
		double baseBuy = 0.00;
		double baseSell = 0.00;
		double termBuy = 0.00;
		double termSell = 0.00;
		for (FXNetPositionC position : netPositions) {
			baseBuy = baseBuy + position.getBaseBuyAmount();
			baseSell = baseSell + position.getBaseSellAmount();
			termBuy = termBuy + position.getTermBuyAmount();
			termSell = termSell + position.getTermSellAmount();
		}
		System.out.println("baseBuy=" + baseBuy + ", " + baseSell + ",termBuy =  " + termBuy + ", termSell=" + termSell);
		// Buy plus sell must lie strictly between 1.995 and 2.005 times the expected amount. With
		// an expected base of 2,000,000, the combined base total must fall between 3,990,000 and
		// 4,010,000.
		assertEquals(baseBuy + baseSell > 1.995 * baseAmt && baseBuy + baseSell < 2.005 * baseAmt, true);
		assertEquals(termBuy + termSell > 1.995 * termAmt && termBuy + termSell < 2.005 * termAmt, true);

	}

	/**
	 * Returns the child deal; both the parent and the child end up in the order's deal list.
	 */
	public static Deal createDeal(Trade trd, boolean takerNamespace) throws Exception {
		FXSingleLegOrder order = orderCreate(trd);
		// Overrides the namespace that orderCreate sets from counterparty A, so this must come
		// after orderCreate returns.
		order.setNamespace(takerNamespace ? trd.getCounterpartyA().getNamespace() : trd.getCounterpartyB()
				.getNamespace());

		Deal parentDeal = dealCreate(trd, order, null, takerNamespace);
		return dealCreate(trd, order, parentDeal, takerNamespace);
	}

	/**
	 * Builds a filled, taker-side limit order whose single deal leg copies the trade's FX leg:
	 * currencies, amounts, rates, tenor name and leg classification.
	 */
	public static FXSingleLegOrder orderCreate(Trade trade) throws Exception {

		FXSingleLegOrder order = (FXSingleLegOrder) FXDealingFactory.newFXSingleLegOrder().getRegisteredObject();
		FXLeg tradeLeg = ((FXSingleLeg) trade).getFXLeg();
		FXPaymentParameters params = tradeLeg.getFXPayment();
		order.setOrderId(System.currentTimeMillis() + "");
		// The order amount is the dealt currency's amount: currency 1's amount if currency 1 is
		// dealt, otherwise currency 2's.
		order.setAmount((params.isDealtCurrency1()) ? params.getCurrency1Amount() : params.getCurrency2Amount());
		order.setCreatedDate(new Date());
		order.setTradeDate(trade.getTradeDate());
		order.setCounterpartyAOrg(trade.getCounterpartyA().getOrganization());
		order.setExpirationClassification("IOC");
		order.setOrderClassification(limitReqClsf);
		order.setUser(trade.getEntryUser());
		order.setMessageId(System.currentTimeMillis() + "");
		order.setTransactionId(trade.getTransactionID());
		order.setTaker(true);
		((OrderStateFacade) order.getFacade("OrderStateFacade")).setFilled();

		FXDealLeg dealLeg = FXDealingFactory.newFXDealLeg();

		// The bid/offer mode is 0 when the trade buys currency 1 and 2 otherwise; dealCreate
		// derives each deal's mode from this value.
		dealLeg.setAcceptedBidOfferMode(tradeLeg.getFXPayment().isBuyingCurrency1() ? 0 : 2);
		dealLeg.setCurrencyPair(params.getCurrency1().getShortName() + '/' + params.getCurrency2().getShortName());
		dealLeg.setCurrency1(tradeLeg.getFXPayment().getCurrency1());
		dealLeg.setCurrency2(tradeLeg.getFXPayment().getCurrency2());
		dealLeg.setCurrency1Amount(tradeLeg.getFXPayment().getCurrency1Amount());

		dealLeg.setCurrency2Amount(tradeLeg.getFXPayment().getCurrency2Amount());
		dealLeg.setBuyingCurrency1(tradeLeg.getFXPayment().isBuyingCurrency1());
		dealLeg.setDealtCurrency1(params.isDealtCurrency1());
		dealLeg.setTenor(params.getTenor() == null ? null : params.getTenor().getName());
		dealLeg.setSpotRate(params.getFXRate().getSpotRate());
		dealLeg.setForwardPoints(params.getFXRate().getForwardPoints());
		dealLeg.setRate(params.getFXRate().getRate());
		dealLeg.setForwardPoints(params.getFXRate().getForwardPoints());
		dealLeg.setFxRateConvention(params.getFXRate().getFXRateConvention());
		dealLeg.setLegClassification(tradeLeg.getTradeLegClassification());
		order.setNamespace(trade.getCounterpartyA().getNamespace());

		order.setFXDealLeg(dealLeg);
		order.setBroadcastOrder(false);
		order.setDisplayLimit(0.0d);

		return order;

	}

	/**
	 * Builds a registered deal and its deal request from the trade, as seen from the taker side
	 * (takerNamespace true) or the maker side. A null parentDeal yields a filled parent; otherwise
	 * a verified child that carries both trade ids and the leg amounts.
	 */
	public static Deal dealCreate(Trade trade, FXSingleLegOrder order, Deal parentDeal, boolean takerNamespace)
			throws Exception {
		FXLeg tradeLeg = ((FXSingleLeg) trade).getFXLeg();
		FXPaymentParameters fxPayment = tradeLeg.getFXPayment();

		FXSingleLegDeal deal = (FXSingleLegDeal) FXDealingFactory.newFXSingleLegDeal().getRegisteredObject();
		FXSingleLegDealRequest dealRequest = (FXSingleLegDealRequest) FXDealingFactory
				.newFXSingleLegDealRequest().getRegisteredObject();
		deal.setOrder(order);
		deal.setParent(parentDeal);
		deal.setTradeDate(trade.getTradeDate());
		// On the maker side the counterparties, trade ids, user and buy direction are swapped, so
		// counterparty A is always the side the deal is booked for.
		deal.setCounterpartyA(takerNamespace ? (LegalEntity) trade.getCounterpartyA()
				: (LegalEntity) trade.getCounterpartyB());
		deal.setCounterpartyATradeId(takerNamespace ? trade.getTakerReferenceId() : trade
				.getMakerReferenceId());
		// The counterparty B trade id is set only on child deals.
		if (parentDeal != null) {
			deal.setCounterpartyBTradeId(takerNamespace ? trade.getMakerReferenceId() : trade
					.getTakerReferenceId());
		}
		deal.setCounterpartyB(takerNamespace ? (LegalEntity) trade.getCounterpartyB()
				: (LegalEntity) trade.getCounterpartyA());
		deal.setTradeClassification(trade.getTradeClassification());
		deal.setTaker(takerNamespace);
		deal.setReportingCurrency(CurrencyFactory.getCurrency("USD"));
		deal.setUser(takerNamespace ? trade.getEntryUser() : trade.getMakerUser());
		deal.setExecutionDate(trade.getModifiedDate());
		deal.setExchange(trade.getCounterpartyB().getOrganization());
		if (parentDeal == null) {
			((DealStateFacade) deal.getFacade("DealStateFacade")).setFilled();
			String txId = trade.getTransactionID();
			// The constructor maps this facade name to TransactionIdFacadeTest for TradeC, so the
			// parent's new id comes from that class.
			TransactionIdFacadeC transactionIdFacade = (TransactionIdFacadeC) FacadeFactory.newEntityFacade(
					"TransactionIdFacade", trade);
			deal.setTransactionId(transactionIdFacade.newTransactionId());
			// restore the trade's transaction id, which the transaction id facade may have changed
			trade.setTransactionID(txId);
		}

		else {
			((DealStateFacade) deal.getFacade("DealStateFacade")).setVerified();
			// A child deal reuses the trade's transaction id instead of generating a new one.
			deal.setTransactionId(trade.getTransactionID());
		}
		FXDealLeg dealLeg = FXDealingFactory.newFXDealLeg();

		// Flips the order's mode by side. With an order mode of 0, the taker deal gets 2 and the
		// maker deal 0; with any other order mode, the taker gets 0 and the maker 2.
		dealLeg.setAcceptedBidOfferMode(order.getFXDealLeg().getAcceptedBidOfferMode() == 0 ? (takerNamespace ? 2
				: 0)
				: (takerNamespace ? 0 : 2));
		dealLeg.setCurrencyPair(fxPayment.getFXRate().getCurrencyPair().toString());
		dealLeg.setCurrency1(fxPayment.getCurrency1());
		dealLeg.setCurrency2(fxPayment.getCurrency2());
		// The maker side takes the opposite direction, so if the trade buys currency 1 the maker
		// deal leg sells it.
		dealLeg.setBuyingCurrency1(takerNamespace ? fxPayment.isBuyingCurrency1() : !fxPayment.isBuyingCurrency1());
		dealLeg.setDealtCurrency1(fxPayment.isDealtCurrency1());
		dealLeg.setValueDate(fxPayment.getValueDate());
		dealLeg.setTenor(fxPayment.getTenor() == null ? null : fxPayment.getTenor().toString());
		dealLeg.setSpotRate(fxPayment.getFXRate().getSpotRate());
		dealLeg.setForwardPoints(fxPayment.getFXRate().getForwardPoints());
		dealLeg.setRate(fxPayment.getFXRate().getRate());
		dealLeg.setFxRateConvention(order.getFXDealLeg().getFxRateConvention());
		dealLeg.setLegClassification(order.getFXDealLeg().getLegClassification());
		deal.setFXDealLeg(dealLeg);
		dealRequest.setTradeId(trade.getGUID());
		dealRequest.setMessageId(order.getMessageId());
		dealRequest.setCustomerLimit((fxPayment.isDealtCurrency1()) ? fxPayment.getCurrency1Amount()
				: fxPayment.getCurrency2Amount());

		// Only a spot tenor gets the QUOTED classification; any other tenor, or a null tenor, gets
		// RFQ.
		if (dealLeg.getTenor() != null && dealLeg.getTenor().equals(Tenor.SPOT_TENOR.toString()))
			dealRequest.setRequestClassification(quotedReqClsf);
		else
			dealRequest.setRequestClassification(rfqReqClsf);
		dealRequest.setDeal(deal);
		// Parent deals leave the leg amounts unset; only children copy both currency amounts from
		// the trade.
		if (parentDeal != null) {
			dealLeg.setCurrency1Amount(fxPayment.getCurrency1Amount());

			dealLeg.setCurrency2Amount(fxPayment.getCurrency2Amount());
		}
		FXQuoteLeg quoteLeg = FXDealingFactory.newFXQuoteLeg();

		quoteLeg.setBaseRate(fxPayment.getFXRate().getRate());
		quoteLeg.setSpotSpread(0.00);
		// The quote limit equals the customer limit, the dealt currency amount, with a zero spot
		// spread over the trade rate.
		quoteLeg.setQuoteLimit(dealRequest.getCustomerLimit());

		dealRequest.setFXQuoteLeg(quoteLeg);
		deal.setDealRequest(dealRequest);
		deal.setNamespace(takerNamespace ? trade.getCounterpartyA().getNamespace() : trade
				.getCounterpartyB().getNamespace());
		dealRequest.setNamespace(takerNamespace ? trade.getCounterpartyA().getNamespace() : trade
				.getCounterpartyB().getNamespace());

		// Every call appends to the order, so createDeal leaves two deals on one order.
		order.getDeals().add(deal);
		return deal;

	}

}
