/*
 * Builds an FX single-leg trade entirely from new, unsaved objects, runs
 * TradeDownloadMessageBuilderC on it, and parses the resulting XML with XPath. The trade gets no
 * fixing date or tenor, and the test asserts that the output carries neither element.
 */
package com.galtaren.finance.trade.calculator.test;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilder;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilderC;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.test.PTestCaseC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

/**
 * Uses only in-memory organization, legal entity and trading party objects, so no transaction or
 * stored data is needed.
 */
public class TradeDownloadMessageBuilderPTestC  extends PTestCaseC
{
	// fields
	protected Organization org1 = null;
	protected Organization org2 = null;
	protected TradingParty tp1 = null;
	protected TradingParty tp2 = null;
	protected LegalEntity le1 = null;
	protected LegalEntity le2 = null;
	static final String EURUSD = "EUR/USD";

	public TradeDownloadMessageBuilderPTestC(String aName)
	{
		super(aName);
		// org1, le1 and tp1 are linked to one another here; the other three fields stay null.
		org1 = new OrganizationC();
		org1.setShortName("TestOrg1");
		le1 = new LegalEntityC();
		le1.setShortName("TestLe1");
		le1.setOrganization(org1);
		tp1 = new TradingPartyC();
		tp1.setShortName("TestTp1");
		tp1.setOrganization(org1);
		tp1.setLegalEntity(le1);
	}

	protected FXSingleLeg prepareTrade(
			double amt, 
			boolean isBid, 
			String ccyPair, 
			Organization org, TradingParty tp)
	{
		FXSingleLeg singleLeg = FXFactory.newFXSingleLeg();
		singleLeg.setOrganization(org);
		// The same trading party fills both counterparty A and B.
		singleLeg.setCounterpartyB(tp);
		singleLeg.setCounterpartyA(tp);
		FXLeg fxLeg = singleLeg.getFXLeg();
		FXPaymentParameters fxPmt = FXFactory.newFXPaymentParameters();
		fxPmt.setCurrency1Amount(amt);
		// isBid true means currency1 is sold: passing true sets buyingCurrency1 to false.
		fxPmt.setBuyingCurrency1(!isBid);
		fxLeg.setFXPayment(fxPmt);
		fxPmt.setFXRate(prepareFXRate(ccyPair));
		// Currency1 and currency2 come from the rate's pair, so the rate must be set first.
		fxPmt.setCurrency1(fxPmt.getFXRate().getBaseCurrency());
		fxPmt.setCurrency2(fxPmt.getFXRate().getVariableCurrency());

		return singleLeg;
	}
	
	protected FXRate prepareFXRate(String ccyPair)
	{
		// The rate holds only its currency pair; no rate value is set.
		FXRate fxRate =  FXFactory.newFXRate();

		Currency baseCcy =
			CurrencyFactory.getCurrency(ccyPair.substring(0,ccyPair.indexOf('/')));
		Currency varCcy =
			CurrencyFactory.getCurrency(ccyPair.substring(ccyPair.indexOf('/')+1));
		CurrencyPair currencyPair =
			CurrencyFactory.newCurrenyPair(baseCcy,varCcy);
		fxRate.setCurrencyPair(currencyPair);
    	
		return fxRate;
	}
	
	/**
    * Test for the trade transfer message format. It ensures that 
    * we do not download optional fixing date and fixing tenor fields.
    * in the case of deliverable trade.
	 * 
	 */
	public void testTradeDownloadMessageBuilder()
	{
		Trade trade = prepareTrade(1000000.00,
					true, 
					EURUSD, 
					org1, tp1);
		WorkflowMessage wfm = MessageFactory.newWorkflowMessage();
		wfm.setObject(trade);
		TradeDownloadMessageBuilder builder = new TradeDownloadMessageBuilderC();
		// The organization property is counterparty A's organization, which here is org1.
		wfm.setProperty("organization",trade.getCounterpartyA().getOrganization());
		String downloadMessage = "";
		try
		{
			downloadMessage = builder.buildDownloadMessage(wfm, null);
			Document xmlDoc = new Document(downloadMessage);
			// A null result means the element is absent from the output; any exception fails the
			// test with its text appended to the message.
			Element fixingDateElement = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fixingDate"));
			assertNull(fixingDateElement);
			Element fixingTenorElement = xmlDoc.getElement(new XPath("/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fixingTenor"));
			assertNull(fixingTenorElement);
		}
		catch(Exception exc)
		{
			fail("Error while building a download message."+exc);
		}		
		log(downloadMessage);
	}

}
