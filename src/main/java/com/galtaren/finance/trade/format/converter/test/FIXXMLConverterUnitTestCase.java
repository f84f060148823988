/*
 * JUnit 3 tests that build QuickFIX FIX 4.3 TradeCaptureReport messages step by step and check
 * that FIXXMLConverterC turns each one into an exact FIXML string. Each test makes its own
 * converter, except testConvert3, where two threads share one instance. Tests 4 through 8 each
 * repeat the previous test's setup and add one more block of fields: header, trade body,
 * instrument, regulatory timestamp, then sides with parties. A failure therefore points to the
 * newest block. Every test first cuts the output down to the text starting at "<FIXML" and then
 * compares the whole string with assertEquals, so attribute order and empty elements are part of
 * what is checked.
 */
package com.galtaren.finance.trade.format.converter.test;

import com.galtaren.finance.trade.format.converter.FIXXMLConversionException;
import com.galtaren.finance.trade.format.converter.FIXXMLConverter;
import com.galtaren.finance.trade.format.converter.FIXXMLConverterC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;
import junit.framework.TestCase;

import quickfix.field.Currency;
import quickfix.field.DeliverToCompID;
import quickfix.field.DeliverToSubID;
import quickfix.field.ExecID;
import quickfix.field.ExecType;
import quickfix.field.LastForwardPoints;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.LastSpotRate;
import quickfix.field.MaturityDate;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OnBehalfOfCompID;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.PreviouslyReported;
import quickfix.field.QtyType;
import quickfix.field.SecurityID;
import quickfix.field.SecurityIDSource;
import quickfix.field.SecurityType;
import quickfix.field.SenderSubID;
import quickfix.field.SettlCurrAmt;
import quickfix.field.SettlCurrency;
import quickfix.field.SettlDate;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TargetSubID;
import quickfix.field.Text;
import quickfix.field.TradeDate;
import quickfix.field.TradeInputSource;
import quickfix.field.TradeReportID;
import quickfix.field.TradeReportTransType;
import quickfix.field.TransactTime;
import quickfix.field.TrdRegTimestamp;
import quickfix.field.TrdRegTimestampType;
import quickfix.field.TrdType;
import quickfix.fix43.TradeCaptureReport;
import quickfix.fix43.component.Parties;

/**
 * The Class FIXXMLConverterUnitTestCase.
 * 
 */
public class FIXXMLConverterUnitTestCase extends TestCase {
	
	/** The Constant XML_TAG. */
	private static final String XML_TAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";// <?xml version="1.0" encoding="UTF-8"?>
	
	/** The Constant FIXXML_TAG. */
	private static final String FIXXML_TAG = "<FIXML";
	
	/**
	 * Test convert1.
	 */
	public void testConvert1(){
		FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		try{
			// The catch is empty, so this test passes whether convert returns normally or throws
			// FIXXMLConversionException for a null report; any other exception type ends the test
			// with an error.
			converter.convert(null);
		}catch(FIXXMLConversionException e){
		}
	}
	
	/**
	 * Test convert2.
	 */
	public void testConvert2(){
		FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
		// A report with no fields set still yields a full FIXML skeleton, checked below.
		String actualFixXml = converter.convert(tradeCaptureReport);
		// Drops everything before the first "<FIXML", such as an XML declaration; if the tag is
		// absent the whole output is compared as it stands. A null result from convert would make
		// contains throw NullPointerException.
		if(actualFixXml.contains(FIXXML_TAG)){
			int index = actualFixXml.indexOf(FIXXML_TAG);
			actualFixXml=actualFixXml.substring(index);
		}
		
		// QtyTyp, TrdTyp and VenuTyp appear although none was set, so the converter supplies them
		// itself. BaseHeader, Instrmt and TrdRegTS are written as empty elements rather than left
		// out.
		String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt QtyTyp=\"0\" TrdTyp=\"0\" VenuTyp=\"S\"><BaseHeader/><Instrmt/><TrdRegTS/></TrdCaptRpt></FIXML>";
		assertEquals(expectedXml,actualFixXml);
	}
	
	/**
	 * Test convert3.
	 */
	public void testConvert3(){
		// Declared final so both anonymous Runnables can capture it; both threads call convert on
		// this one instance, which exercises any state the converter keeps between calls.
		final FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		Thread t1 =new Thread(new Runnable() {
			
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				// Each thread builds its own report, so only the converter is shared between t1
				// and t2.
				TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
				String actualFixXml = converter.convert(tradeCaptureReport);
				if(actualFixXml.contains(FIXXML_TAG)){
					int index = actualFixXml.indexOf(FIXXML_TAG);
					actualFixXml=actualFixXml.substring(index);
				}
				
				String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt QtyTyp=\"0\" TrdTyp=\"0\" VenuTyp=\"S\"><BaseHeader/><Instrmt/><TrdRegTS/></TrdCaptRpt></FIXML>";
				
				// Assert is called statically because the Runnable is not a TestCase; a mismatch
				// throws on thread t1, not on the test thread.
				Assert.assertEquals(expectedXml,actualFixXml);
			}
			
		});
		
		// Second worker, identical to t1, so the two conversions of equal empty reports can
		// overlap.
		Thread t2 =new Thread(new Runnable() {
			
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				
				TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
				
				String actualFixXml = converter.convert(tradeCaptureReport);
				
				if(actualFixXml.contains(FIXXML_TAG)){
					int index = actualFixXml.indexOf(FIXXML_TAG);
					actualFixXml=actualFixXml.substring(index);
				}
				
				String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt QtyTyp=\"0\" TrdTyp=\"0\" VenuTyp=\"S\"><BaseHeader/><Instrmt/><TrdRegTS/></TrdCaptRpt></FIXML>";
				
				Assert.assertEquals(expectedXml,actualFixXml);
			}
			
		});
		
		// The method returns right after starting both threads, so the two conversions run
		// concurrently with each other and with the end of the test method.
		t1.start();
		t2.start();
	}
	
	/**
	 * Test convert4.
	 */
	public void testConvert4(){
		FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
		
		// Only on-behalf-of, deliver-to and sub-IDs are set here; no sender or target comp IDs, so
		// BaseHeader in the expected output carries exactly these five attributes.
		tradeCaptureReport.getHeader().setField(new OnBehalfOfCompID("vendorCustomer"));
		tradeCaptureReport.getHeader().setField(new SenderSubID("vendorUser"));
		
		tradeCaptureReport.getHeader().setField(new TargetSubID("BankUser"));
		tradeCaptureReport.getHeader().setField(new DeliverToCompID("BankCustomer"));
		tradeCaptureReport.getHeader().setField(new DeliverToSubID("BankUser"));
				
		String actualFixXml = converter.convert(tradeCaptureReport);
		if(actualFixXml.contains(FIXXML_TAG)){
			int index = actualFixXml.indexOf(FIXXML_TAG);
			actualFixXml=actualFixXml.substring(index);
		}
		
		// Each header field becomes a short BaseHeader attribute, for example DeliverToCompID
		// "BankCustomer" as D2ID and OnBehalfOfCompID "vendorCustomer" as OBID, listed in
		// code-point order rather than the order they were set.
		String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt QtyTyp=\"0\" TrdTyp=\"0\" VenuTyp=\"S\"><BaseHeader D2ID=\"BankCustomer\" D2Sub=\"BankUser\" OBID=\"vendorCustomer\" SSub=\"vendorUser\" TSub=\"BankUser\"/><Instrmt/><TrdRegTS/></TrdCaptRpt></FIXML>";
		assertEquals(expectedXml,actualFixXml);
	}
	
	/**
	 * Test convert5.
	 */
	public void testConvert5(){
		FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
		
		tradeCaptureReport.getHeader().setField(new OnBehalfOfCompID("vendorCustomer"));
		tradeCaptureReport.getHeader().setField(new SenderSubID("vendorUser"));
		
		tradeCaptureReport.getHeader().setField(new TargetSubID("BankUser"));
		tradeCaptureReport.getHeader().setField(new DeliverToCompID("BankCustomer"));
		tradeCaptureReport.getHeader().setField(new DeliverToSubID("BankUser"));
		
		// Body fields from here on are set on the message itself, not on the header.
		tradeCaptureReport.setField(new TradeReportID("10000"));
		tradeCaptureReport.setField(new SettlCurrency("USD"));
		tradeCaptureReport.setField(new SettlDate("20130105"));
		tradeCaptureReport.setField(new ExecID("20000"));
		
		tradeCaptureReport.setField(new TradeReportTransType(1));
		tradeCaptureReport.setField(new ExecType('F'));//F Indicates a new trade
		tradeCaptureReport.setField(new PreviouslyReported(true));//Y-Previously reported transaction
		
		// Setting TrdType to 1 replaces the TrdTyp="0" that the empty report gets; QtyType below
		// does the same for QtyTyp.
		tradeCaptureReport.setField(new TrdType(1));
	
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		// The zone has to be set before parse, because parse uses it to decide which instant
		// midnight of the given day means.
		sf.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		Date d =null;
		try {
			// The literal matches the yyyyMMdd pattern, so parse succeeds, d is not left null, and
			// the empty catch is not reached.
			d = sf.parse("20130103");
		} catch (ParseException e) {
		}
		tradeCaptureReport.setField(new TransactTime(d));
		// TradeDate is a plain string and comes out unchanged as TrdDt, independent of the zone
		// used for d.
		tradeCaptureReport.setField(new TradeDate("20130103"));
		tradeCaptureReport.setField(new LastPx(10.2));
		tradeCaptureReport.setField(new LastSpotRate(10.1));
		tradeCaptureReport.setField(new LastForwardPoints(20.23));
		
		tradeCaptureReport.setField(new QtyType(1));
		// The expected output carries this value unrounded as LastQty="10000.334".
		tradeCaptureReport.setField(new LastQty(10000.334));
		tradeCaptureReport.setField(new Currency("EUR"));
				
		String actualFixXml = converter.convert(tradeCaptureReport);
		if(actualFixXml.contains(FIXXML_TAG)){
			int index = actualFixXml.indexOf(FIXXML_TAG);
			actualFixXml=actualFixXml.substring(index);
		}
		
		// TxnTm shows 08:00, not midnight: "20130103" is parsed as midnight at GMT-8, and the
		// time is written in UTC, eight hours ahead of it.
		String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt Ccy=\"EUR\" ExecID=\"20000\" ExecTyp=\"F\" LastFwdPnts=\"20.23\" LastPx=\"10.2\" LastQty=\"10000.334\" LastSpotRt=\"10.1\" PrevlyRpted=\"Y\" QtyTyp=\"1\" RptID=\"10000\" SettlCcy=\"USD\" SettlDt=\"20130105\" TransTyp=\"1\" TrdDt=\"20130103\" TrdTyp=\"1\" TxnTm=\"20130103-08:00:00.000\" VenuTyp=\"S\"><BaseHeader D2ID=\"BankCustomer\" D2Sub=\"BankUser\" OBID=\"vendorCustomer\" SSub=\"vendorUser\" TSub=\"BankUser\"/><Instrmt/><TrdRegTS/></TrdCaptRpt></FIXML>";
		assertEquals(expectedXml,actualFixXml);
	}
	
	/**
	 * Test convert6.
	 */
	public void testConvert6(){
		FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		// Same header and body setup as testConvert5, so the only difference in output is the
		// Instrmt block.
		TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
		
		tradeCaptureReport.getHeader().setField(new OnBehalfOfCompID("vendorCustomer"));
		tradeCaptureReport.getHeader().setField(new SenderSubID("vendorUser"));
		
		tradeCaptureReport.getHeader().setField(new TargetSubID("BankUser"));
		tradeCaptureReport.getHeader().setField(new DeliverToCompID("BankCustomer"));
		tradeCaptureReport.getHeader().setField(new DeliverToSubID("BankUser"));
		
		tradeCaptureReport.setField(new TradeReportID("10000"));
		tradeCaptureReport.setField(new SettlCurrency("USD"));
		tradeCaptureReport.setField(new SettlDate("20130105"));
		tradeCaptureReport.setField(new ExecID("20000"));
		
		tradeCaptureReport.setField(new TradeReportTransType(1));
		tradeCaptureReport.setField(new ExecType('F'));//F Indicates a new trade
		tradeCaptureReport.setField(new PreviouslyReported(true));//Y-Previously reported transaction
		
		tradeCaptureReport.setField(new TrdType(1));
	
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		sf.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		Date d =null;
		try {
			d = sf.parse("20130103");
		} catch (ParseException e) {
		}
		tradeCaptureReport.setField(new TransactTime(d));
		tradeCaptureReport.setField(new TradeDate("20130103"));
		tradeCaptureReport.setField(new LastPx(10.2));
		tradeCaptureReport.setField(new LastSpotRate(10.1));
		tradeCaptureReport.setField(new LastForwardPoints(20.23));
		
		tradeCaptureReport.setField(new QtyType(1));
		tradeCaptureReport.setField(new LastQty(10000.334));
		tradeCaptureReport.setField(new Currency("EUR"));
		
		// These instrument fields are set directly on the message, yet the expected output places
		// them under Instrmt, so the converter sorts fields into elements by field, not by where
		// they were set.
		tradeCaptureReport.setField(new SecurityType("FX"));
		tradeCaptureReport.setField(new Symbol("EURUSD"));
		tradeCaptureReport.setField(new SecurityID("EURUSD"));
		tradeCaptureReport.setField(new SecurityIDSource("6"));
		tradeCaptureReport.setField(new MaturityMonthYear("012013"));
		tradeCaptureReport.setField(new MaturityDate("20130121"));
		
		String actualFixXml = converter.convert(tradeCaptureReport);
		if(actualFixXml.contains(FIXXML_TAG)){
			int index = actualFixXml.indexOf(FIXXML_TAG);
			actualFixXml=actualFixXml.substring(index);
		}
		
		// Instrmt attributes are in code-point order, which puts MMY before MatDt because
		// uppercase letters sort before lowercase ones.
		String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt Ccy=\"EUR\" ExecID=\"20000\" ExecTyp=\"F\" LastFwdPnts=\"20.23\" LastPx=\"10.2\" LastQty=\"10000.334\" LastSpotRt=\"10.1\" PrevlyRpted=\"Y\" QtyTyp=\"1\" RptID=\"10000\" SettlCcy=\"USD\" SettlDt=\"20130105\" TransTyp=\"1\" TrdDt=\"20130103\" TrdTyp=\"1\" TxnTm=\"20130103-08:00:00.000\" VenuTyp=\"S\"><BaseHeader D2ID=\"BankCustomer\" D2Sub=\"BankUser\" OBID=\"vendorCustomer\" SSub=\"vendorUser\" TSub=\"BankUser\"/><Instrmt ID=\"EURUSD\" MMY=\"012013\" MatDt=\"20130121\" SecTyp=\"FX\" Src=\"6\" Sym=\"EURUSD\"/><TrdRegTS/></TrdCaptRpt></FIXML>";
		assertEquals(expectedXml,actualFixXml);
	}
	
	/**
	 * Test convert7.
	 */
	public void testConvert7(){
		FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		// Repeats the testConvert6 setup; only the regulatory timestamp block below is new.
		TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
		
		tradeCaptureReport.getHeader().setField(new OnBehalfOfCompID("vendorCustomer"));
		tradeCaptureReport.getHeader().setField(new SenderSubID("vendorUser"));
		
		tradeCaptureReport.getHeader().setField(new TargetSubID("BankUser"));
		tradeCaptureReport.getHeader().setField(new DeliverToCompID("BankCustomer"));
		tradeCaptureReport.getHeader().setField(new DeliverToSubID("BankUser"));
		
		tradeCaptureReport.setField(new TradeReportID("10000"));
		tradeCaptureReport.setField(new SettlCurrency("USD"));
		tradeCaptureReport.setField(new SettlDate("20130105"));
		tradeCaptureReport.setField(new ExecID("20000"));
		
		tradeCaptureReport.setField(new TradeReportTransType(1));
		tradeCaptureReport.setField(new ExecType('F'));//F Indicates a new trade
		tradeCaptureReport.setField(new PreviouslyReported(true));//Y-Previously reported transaction
		
		tradeCaptureReport.setField(new TrdType(1));
	
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		sf.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		Date d =null;
		try {
			d = sf.parse("20130103");
		} catch (ParseException e) {
		}
		tradeCaptureReport.setField(new TransactTime(d));
		tradeCaptureReport.setField(new TradeDate("20130103"));
		tradeCaptureReport.setField(new LastPx(10.2));
		tradeCaptureReport.setField(new LastSpotRate(10.1));
		tradeCaptureReport.setField(new LastForwardPoints(20.23));
		
		tradeCaptureReport.setField(new QtyType(1));
		tradeCaptureReport.setField(new LastQty(10000.334));
		tradeCaptureReport.setField(new Currency("EUR"));
		
		tradeCaptureReport.setField(new SecurityType("FX"));
		tradeCaptureReport.setField(new Symbol("EURUSD"));
		tradeCaptureReport.setField(new SecurityID("EURUSD"));
		tradeCaptureReport.setField(new SecurityIDSource("6"));
		tradeCaptureReport.setField(new MaturityMonthYear("012013"));
		tradeCaptureReport.setField(new MaturityDate("20130121"));
		
		// Reuses the same Date as TransactTime, so TS in TrdRegTS shows the same 08:00 UTC value
		// as TxnTm.
		tradeCaptureReport.setField(new TrdRegTimestamp(d));
		// With both the timestamp and its type set, TrdRegTS gets TS and Typ attributes instead of
		// being the empty element seen in the earlier tests.
		tradeCaptureReport.setField(new TrdRegTimestampType(1));
		
		String actualFixXml = converter.convert(tradeCaptureReport);
		if(actualFixXml.contains(FIXXML_TAG)){
			int index = actualFixXml.indexOf(FIXXML_TAG);
			actualFixXml=actualFixXml.substring(index);
		}
		
		String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt Ccy=\"EUR\" ExecID=\"20000\" ExecTyp=\"F\" LastFwdPnts=\"20.23\" LastPx=\"10.2\" LastQty=\"10000.334\" LastSpotRt=\"10.1\" PrevlyRpted=\"Y\" QtyTyp=\"1\" RptID=\"10000\" SettlCcy=\"USD\" SettlDt=\"20130105\" TransTyp=\"1\" TrdDt=\"20130103\" TrdTyp=\"1\" TxnTm=\"20130103-08:00:00.000\" VenuTyp=\"S\"><BaseHeader D2ID=\"BankCustomer\" D2Sub=\"BankUser\" OBID=\"vendorCustomer\" SSub=\"vendorUser\" TSub=\"BankUser\"/><Instrmt ID=\"EURUSD\" MMY=\"012013\" MatDt=\"20130121\" SecTyp=\"FX\" Src=\"6\" Sym=\"EURUSD\"/><TrdRegTS TS=\"20130103-08:00:00.000\" Typ=\"1\"/></TrdCaptRpt></FIXML>";
		assertEquals(expectedXml,actualFixXml);
	}
	
	/**
	 * Test convert8.
	 */
	public void testConvert8(){
		
		FIXXMLConverter<TradeCaptureReport,String> converter = new FIXXMLConverterC();
		// Repeats the testConvert7 setup; the sides, parties and side-level fields after it are
		// what this test adds.
		TradeCaptureReport tradeCaptureReport = new TradeCaptureReport();
		
		tradeCaptureReport.getHeader().setField(new OnBehalfOfCompID("vendorCustomer"));
		tradeCaptureReport.getHeader().setField(new SenderSubID("vendorUser"));
		
		tradeCaptureReport.getHeader().setField(new TargetSubID("BankUser"));
		tradeCaptureReport.getHeader().setField(new DeliverToCompID("BankCustomer"));
		tradeCaptureReport.getHeader().setField(new DeliverToSubID("BankUser"));
		
		tradeCaptureReport.setField(new TradeReportID("10000"));
		tradeCaptureReport.setField(new SettlCurrency("USD"));
		tradeCaptureReport.setField(new SettlDate("20130105"));
		tradeCaptureReport.setField(new ExecID("20000"));
		
		tradeCaptureReport.setField(new TradeReportTransType(1));
		tradeCaptureReport.setField(new ExecType('F'));//F Indicates a new trade
		tradeCaptureReport.setField(new PreviouslyReported(true));//Y-Previously reported transaction
		
		tradeCaptureReport.setField(new TrdType(1));
	
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		sf.setTimeZone(TimeZone.getTimeZone("GMT-8"));
		Date d =null;
		try {
			d = sf.parse("20130103");
		} catch (ParseException e) {
		}
		tradeCaptureReport.setField(new TransactTime(d));
		tradeCaptureReport.setField(new TradeDate("20130103"));
		tradeCaptureReport.setField(new LastPx(10.2));
		tradeCaptureReport.setField(new LastSpotRate(10.1));
		tradeCaptureReport.setField(new LastForwardPoints(20.23));
		
		tradeCaptureReport.setField(new QtyType(1));
		tradeCaptureReport.setField(new LastQty(10000.334));
		tradeCaptureReport.setField(new Currency("EUR"));
		
		tradeCaptureReport.setField(new SecurityType("FX"));
		tradeCaptureReport.setField(new Symbol("EURUSD"));
		tradeCaptureReport.setField(new SecurityID("EURUSD"));
		tradeCaptureReport.setField(new SecurityIDSource("6"));
		tradeCaptureReport.setField(new MaturityMonthYear("012013"));
		tradeCaptureReport.setField(new MaturityDate("20130121"));
		
		tradeCaptureReport.setField(new TrdRegTimestamp(d));
		tradeCaptureReport.setField(new TrdRegTimestampType(1));
		
		// Builds the first side group (buy, order ord111) and adds it to the report; the party
		// groups are then added to the same noSide object.
		TradeCaptureReport.NoSides noSide = createSides(Side.BUY, "ord111");
		tradeCaptureReport.addGroup(noSide);
		// All four parties share source 'D' and role 13 and differ only in ID, so the expected Pty
		// elements differ only in ID and follow the order in which they were added.
		Parties.NoPartyIDs noPartyIds = createPartyIDs("partyId1", 'D', 13);
		noSide.addGroup(noPartyIds);
		noPartyIds = createPartyIDs("partyId2", 'D', 13);
		noSide.addGroup(noPartyIds);
		
		// Reuses the variable for the second side (sell, ord222); in the output BUY appears as
		// Side="1" and SELL as Side="2".
		noSide = createSides(Side.SELL, "ord222");
		tradeCaptureReport.addGroup(noSide);
		noPartyIds = createPartyIDs("partyId3", 'D', 13);
		noSide.addGroup(noPartyIds);
		noPartyIds = createPartyIDs("partyId4", 'D', 13);
		noSide.addGroup(noPartyIds);
		
		// These four fields are set once on the message after the sides, yet each RptSide in the
		// expected output repeats them: InptSrc, SettlCurrAmt and Txt as attributes, and OrderQty
		// as an OrdQty child of TrdRptOrdDetl.
		tradeCaptureReport.setField(new TradeInputSource("ECommerce"));
		tradeCaptureReport.setField(new SettlCurrAmt(1000.22));
		// An empty Text still produces Txt="" on each side rather than being dropped.
		tradeCaptureReport.setField(new Text(""));
		tradeCaptureReport.setField(new OrderQty(100.22));
		
		String actualFixXml = converter.convert(tradeCaptureReport);
		if(actualFixXml.contains(FIXXML_TAG)){
			int index = actualFixXml.indexOf(FIXXML_TAG);
			actualFixXml=actualFixXml.substring(index);
		}
		
		// Sides follow TrdRegTS inside TrdCaptRpt, one RptSide per group in the order added; each
		// holds its TrdRptOrdDetl before its Pty list.
		String expectedXml="<FIXML v=\"5.0 SP2\"><TrdCaptRpt Ccy=\"EUR\" ExecID=\"20000\" ExecTyp=\"F\" LastFwdPnts=\"20.23\" LastPx=\"10.2\" LastQty=\"10000.334\" LastSpotRt=\"10.1\" PrevlyRpted=\"Y\" QtyTyp=\"1\" RptID=\"10000\" SettlCcy=\"USD\" SettlDt=\"20130105\" TransTyp=\"1\" TrdDt=\"20130103\" TrdTyp=\"1\" TxnTm=\"20130103-08:00:00.000\" VenuTyp=\"S\"><BaseHeader D2ID=\"BankCustomer\" D2Sub=\"BankUser\" OBID=\"vendorCustomer\" SSub=\"vendorUser\" TSub=\"BankUser\"/><Instrmt ID=\"EURUSD\" MMY=\"012013\" MatDt=\"20130121\" SecTyp=\"FX\" Src=\"6\" Sym=\"EURUSD\"/><TrdRegTS TS=\"20130103-08:00:00.000\" Typ=\"1\"/><RptSide InptSrc=\"ECommerce\" SettlCurrAmt=\"1000.22\" Side=\"1\" Txt=\"\"><TrdRptOrdDetl OrdID=\"ord111\"><OrdQty Qty=\"100.22\"/></TrdRptOrdDetl><Pty ID=\"partyId1\" R=\"13\" Src=\"D\"/><Pty ID=\"partyId2\" R=\"13\" Src=\"D\"/></RptSide><RptSide InptSrc=\"ECommerce\" SettlCurrAmt=\"1000.22\" Side=\"2\" Txt=\"\"><TrdRptOrdDetl OrdID=\"ord222\"><OrdQty Qty=\"100.22\"/></TrdRptOrdDetl><Pty ID=\"partyId3\" R=\"13\" Src=\"D\"/><Pty ID=\"partyId4\" R=\"13\" Src=\"D\"/></RptSide></TrdCaptRpt></FIXML>";
		assertEquals(expectedXml,actualFixXml);
	}
	
	/**
	 * Creates the sides.
	 * 
	 * @param side the side
	 * @param orderId the order id
	 * @return the trade capture report. no sides
	 */
	private TradeCaptureReport.NoSides createSides(char side, String orderId) {
		// Builds one side entry holding only the side character and order ID; the caller adds it
		// to the report and then adds party entries to it.
		TradeCaptureReport.NoSides noSides = new TradeCaptureReport.NoSides();
		noSides.set(new Side(side));
		noSides.set(new OrderID(orderId));
		return noSides;
	}
	
	/**
	 * Creates the party i ds.
	 * 
	 * @param partyId the party id
	 * @param partyIdSource the party id source
	 * @param partyRole the party role
	 * @return the parties. no party i ds
	 */
	private Parties.NoPartyIDs createPartyIDs(String partyId, char partyIdSource, int partyRole) {
		// Builds one party entry from the three given values; the caller attaches it to a side
		// entry, and each call yields a new, separate entry.
		Parties.NoPartyIDs noPartyIDs = new Parties.NoPartyIDs();
		noPartyIDs.set(new PartyID(partyId));
		noPartyIDs.set(new PartyIDSource(partyIdSource));
		noPartyIDs.set(new PartyRole(partyRole));
		return noPartyIDs;
	}
	
}
