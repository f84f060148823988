/*
 * Runnable that parses one JMS text message's JSON body into an untyped map and rebuilds an FX
 * trade from it. It resolves counterparties, users and currencies through ReferenceDataCacheC and
 * builds either a single leg or a near/far swap. The trade is then passed, with its event string,
 * to PositionServiceFunctorC. run drives the work, getTrade assembles the trade and its cpty
 * trades, and getFXLeg builds each leg from plain values. Net trades are skipped, and every
 * failure is caught in run, so a bad message is logged and dropped.
 */
package com.galtaren.finance.positions.handlers;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.finance.positions.PositionServiceFunctorC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeCloneServiceC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;
import javax.jms.TextMessage;

import org.codehaus.jackson.map.ObjectMapper;

public class ReceivePositionsThreadC implements Runnable {

	private static Log log = LogFactory.getLog(ReceivePositionsThreadC.class);
	Message message;
	/**
	 * One static mapper is shared by all tasks; Jackson's ObjectMapper is thread-safe for reads,
	 * and nothing here reconfigures it.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();
	static PositionServiceConfigurationMBean config = PositionServiceConfigurationFactory
			.getPositionServiceConfigurationMBean();

	public ReceivePositionsThreadC(Message message) {
		this.message = message;
	}
	
	
	/**
	 * Copies every amount, the direction, the currency pair and the value date into new payment
	 * parameters as given. It attaches an FX rate that carries only the base and term currencies,
	 * with no rate value set.
	 */
	private FXLeg getFXLeg(double ccy1Amt, double ccy2Amt, boolean isBuyingCcy1, Currency baseCcy, Currency termCcy, Currency ccy1,Currency ccy2 , IdcDate settlementDate, double variableCurrencyAmt) {
		
		FXLeg trdLeg =  new FXLegC();
		FXPaymentParameters params = new FXPaymentParametersC();
		trdLeg.setFXPayment(params);
		params.setBuyingCurrency1(isBuyingCcy1);
		params.setCurrency1Amount(ccy1Amt);
		params.setCurrency2Amount(ccy2Amt);
		params.setValueDate(settlementDate);
		params.setCurrency1(ccy1);
		params.setCurrency2(ccy2);
		params.setVariableCurrencyMarketAmount(variableCurrencyAmt);
		
		FXRate rate = new FXRateC();
		params.setFXRate(rate);
		rate.setBaseCurrency(baseCcy);
		rate.setVariableCurrency(termCcy);		
	
		return trdLeg;
	}

	/**
	 * Any missing or wrongly typed key makes this method throw, and run turns that into a logged,
	 * dropped message.
	 */
	public Trade getTrade(Map<String, Object> messageMap) throws Exception {
		Trade trd;
		boolean singleLeg;
		IdcDate tradeDate = DateTimeFactory.newDate((String) messageMap.get("td"));
		IdcDate settleDate = DateTimeFactory.newDate((String) messageMap.get("sd"));
		String tid = (String) messageMap.get("tid");
		// String concatenation turns whatever Jackson produced (Integer, Long or String) into text
		// for Long.parseLong; an absent key becomes the text null and throws
		// NumberFormatException.
		LegalEntity cptyA = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(
				Long.parseLong(messageMap.get("le") + ""), CounterpartyC.class);
		LegalEntity cptyB = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(
				Long.parseLong(messageMap.get("tp") + ""), CounterpartyC.class);
		User takerUser = (User) ReferenceDataCacheC.getInstance().getEntityByObjectId(
				Long.parseLong("" + messageMap.get("usr")), UserC.class);
		User makerUser = (User) ReferenceDataCacheC.getInstance().getEntityByObjectId(
				Long.parseLong("" + messageMap.get("tpusr")), UserC.class);

		//Near and Far leg
		double ccy1Amt = (Double) messageMap.get("c1am");
		// With default Jackson settings, JSON numbers with a fraction or exponent become Double,
		// so these casts need the amounts sent that way; an integer literal arrives as Integer and
		// fails the cast, and an absent key fails on unboxing null.
		double ccy2Amt = (Double) messageMap.get("c2am");
		boolean isBuyingCcy1 = (Boolean) messageMap.get("ibb");
		double varCurrMarketAmt = (Double)messageMap.get("covRa");
		
		// Currency ids must be JSON integers that fit in an int, so that Jackson yields Integer
		// for the cast.
		Currency baseCcy = ReferenceDataCacheC.getInstance().getCurrency((Integer) messageMap.get("bc"));
		Currency termCcy = ReferenceDataCacheC.getInstance().getCurrency((Integer) messageMap.get("tc"));
		Currency ccy1 = ReferenceDataCacheC.getInstance().getCurrency((Integer) messageMap.get("c1"));
		Currency ccy2 = ReferenceDataCacheC.getInstance().getCurrency((Integer) messageMap.get("c2"));
		
		// A second leg is present only for swaps
		singleLeg = (messageMap.get("c1am~FAR")==null);

		// Only the presence of c1am~FAR decides the trade type; once it is present, the other ~FAR
		// keys are required as well.
		if(singleLeg) {
			trd = new FXSingleLegC();		
			trd.setTradeLeg("fxLeg", getFXLeg(ccy1Amt, ccy2Amt, isBuyingCcy1, baseCcy, termCcy, ccy1, ccy2, settleDate,varCurrMarketAmt));
		} else {
			trd = new FXSwapC();
			
			// The far-side values use the same keys with the ~FAR suffix, and both legs share the
			// currencies read above.
			IdcDate settleDate2 = DateTimeFactory.newDate((String) messageMap.get("sd"+"~FAR"));
			double ccy1Amt2 = (Double) messageMap.get("c1am"+"~FAR");
			double ccy2Amt2 = (Double) messageMap.get("c2am"+"~FAR");
			boolean isBuyingCcy12 = (Boolean) messageMap.get("ibb"+"~FAR");
			double varCurrMarketAmt2 = (Double)messageMap.get("covRa"+"~FAR");
			
			// Leg roles follow the dates, not the key suffix. If sd is earlier than sd~FAR, this
			// call stores the unsuffixed values as nearLeg and the next stores the ~FAR values as
			// farLeg; if sd~FAR is earlier, the roles swap.
			trd.setTradeLeg(settleDate.isEarlierThan(settleDate2)?"nearLeg":"farLeg", getFXLeg(ccy1Amt, ccy2Amt, isBuyingCcy1, baseCcy, termCcy, ccy1, ccy2, settleDate,varCurrMarketAmt));
			trd.setTradeLeg(settleDate2.isEarlierThan(settleDate)?"nearLeg":"farLeg", getFXLeg(ccy1Amt2, ccy2Amt2, isBuyingCcy12, baseCcy, termCcy, ccy1, ccy2, settleDate2,varCurrMarketAmt2));
			
		}
		//Add SalesDealer Info to trade if available
		if(messageMap.get("sdUserStr")!=null) {
			User SDUser = (User) ReferenceDataCacheC.getInstance().getEntityByObjectId(
					Long.parseLong("" + messageMap.get("usr")), UserC.class);
		
			trd.setSalesDealerUser(SDUser);
		}
		trd.setCounterpartyA(cptyA);
		trd.setCounterpartyB(cptyB);
		trd.setEntryUser(takerUser);
		trd.setMakerUser(makerUser);
		trd.setTransactionID(tid);
		trd.setTradeDate(tradeDate);
		
		if (log.isDebugEnabled()) {
			log.debug("ReceivePositionsThreadC::cptyA : "
					+ cptyA.getShortName()
					+ "  :  cptyB :  "
					+ cptyB.getShortName());
		}
		
		//Setting Org/Le etc
		TradeCloneServiceC.createCptyTrades(trd, false);		
		
		CptyTrade cptyTradeA = trd.getCptyTrade('A');
		CptyTrade cptyTradeB = trd.getCptyTrade('B');

		// A missing trading party does not stop the build. This block only logs the
		// counterparties, the cpty trades, the first non-null of legal entity, trading-party legal
		// entity, trading-party org, user and trading-party user, and the raw message text; the
		// trade is still returned.
		if (cptyTradeA.getTradingParty() == null) {
			try {
				log.warn("ReceivePositionsthreadC:::cptyTradeA : " + trd.getCounterpartyA());
				log.warn("ReceivePositionsthreadC:::cptyTradeB : " + trd.getCounterpartyB());
				log.warn("ReceivePositionsthreadC:::cptyTradeA : " + cptyTradeA);
				log.warn("ReceivePositionsthreadC:::cptyTradeB  :" + cptyTradeB);
				log.warn("ReceivePositionsthreadC:::cpty tradeA le : " +
							(cptyTradeA.getLegalEntity() != null ? cptyTradeA.getLegalEntity() + " : " + cptyTradeA.getLegalEntity().getShortName() :
							"  tple  :" + (cptyTradeA.getTradingPartyLegalEntity() != null  ? cptyTradeA.getTradingPartyLegalEntity().getShortName() :
							"  tporg :" + (cptyTradeA.getTradingPartyOrganization() != null ? cptyTradeA.getTradingPartyOrganization().getShortName() :
							" user  :" + (cptyTradeA.getUser() != null ? cptyTradeA.getUser().getShortName() : 
							"  tpUser  : " + (cptyTradeA.getTradingPartyUser() != null ? cptyTradeA.getTradingPartyUser().getShortName() : "  ")))))
						);
				log.warn("ReceivePositionsThreadC:::TP null for trade : " + trd.getTransactionID() );
				// The cast to TextMessage and getText can throw, and the surrounding try keeps a
				// logging failure from aborting the trade build.
				log.warn("ReceivePositionsthreadC ::: message received : " + ((TextMessage) message).getText());
			} catch (Exception e) {
				log.warn("Exception occured while priting debug message ", e);
			}
		}
		// Side B gets the same fallback chain of names but no dump of the message text.
		if (cptyTradeB.getTradingParty() == null) {
			try {
				log.warn("ReceivePositionsthreadC:::cpty trade le : " +
						(cptyTradeB.getLegalEntity() != null ? cptyTradeB.getLegalEntity().getShortName() :
						"  tple  :" + (cptyTradeB.getTradingPartyLegalEntity() != null ? cptyTradeB.getTradingPartyLegalEntity().getShortName() :
						"  tporg :" + (cptyTradeB.getTradingPartyOrganization() != null ? cptyTradeB.getTradingPartyOrganization().getShortName() :
						" user  :" + (cptyTradeB.getUser() != null ? cptyTradeB.getUser().getShortName() : 
						"  tpUser  : " + (cptyTradeB.getTradingPartyUser() != null ? cptyTradeB.getTradingPartyUser().getShortName() : "  ")))))
					);
				log.warn("ReceivePositionsthreadC:::TP null for trade : " + trd.getTransactionID() + " le : ");
			} catch (Exception e) {
				log.warn("Exception occured while priting debug message ", e);
			}
		}
		
		return trd;

	}

	public void run() {
		
		
		Map messageMap = null;
		try {
			// The whole JSON body becomes a map in which numbers are Integer, Long or Double and
			// booleans are Boolean, which the casts in getTrade depend on.
			messageMap = objectMapper.readValue(((TextMessage) message).getText(), HashMap.class);
			String messageId = (String) messageMap.get("objectID");
			if (log.isDebugEnabled()) {
				log.debug("ReceivePositionsThreadC.onMessage " + messageId );
			}
			
			// isNet must be a JSON string: Boolean.valueOf is true only for true in any letter
			// case, and an absent key gives false, so the trade is processed. A JSON boolean here
			// fails the String cast and ends in the catch.
			boolean isNetTrade = Boolean.valueOf((String)messageMap.get("isNet"));
			if(!isNetTrade) {
			Trade trd = getTrade(messageMap);
			String event = (String)messageMap.get("evt");
			Counterparty oldCpty = null;
			boolean isCptyA = false;
			// Only AMEND reads oldCp and isA; every other event passes false and a null
			// counterparty. An absent evt throws NullPointerException here, which the catch logs.
			if(event.equals("AMEND")) {
				oldCpty = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(Long.parseLong(""+messageMap.get("oldCp")), CounterpartyC.class);
				isCptyA = (Boolean)messageMap.get("isA");
			} 
			PositionServiceFunctorC.getInstance().process(trd, event,
					isCptyA, oldCpty);
			}
		} catch (Exception e) {
			// Any failure in parsing, lookup or processing ends here. The message is logged with
			// whatever map was parsed, or null if the JSON itself failed, and then dropped without
			// retry.
			log.error("ReceivePositionsThreadC.ERROR :: Received a message with invalid trade date or value date. Message is " + messageMap, e);
		}
	}
}
