/*
 * Turns a QuickFIX FIX 4.3 TradeCaptureReport into a FIXML string. The convert method builds a DOM
 * tree in a fixed order: a FIXML root, a TrdCaptRpt element holding the report's attributes, then
 * BaseHeader, optional regulatory elements, Instrmt, TrdRegTS and one RptSide per side group, each
 * with order detail and nested parties. The populate methods read tag values through the getValue
 * overloads, which return null for absent tags so the attribute is skipped. Settings such as
 * version, regInfo and trade are instance fields read during convert, so they must be set before
 * the call. The DOM builder and the serializer come from per-thread caches.
 */
package com.galtaren.finance.trade.format.converter;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.SEF.SEFUtilC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.Message;
import quickfix.fix43.TradeCaptureReport;

public class FIXXMLConverterC implements
		FIXXMLConverter<TradeCaptureReport, String> {

	private Log log = LogFactory.getLog(FIXXMLConverterC.class);

	/**
	 * Written to the root's "v" attribute unless setFIXXMLVersion replaces it.
	 */
	private static final String FIXXML_VERSION_DEFAULT = "5.0 SP2";

	private boolean validation;
	private String fixXMLVersion = FIXXML_VERSION_DEFAULT;
	/**
	 * Regulatory elements are written only when this flag is true and trade is non-null.
	 */
	private boolean regInfo;
	/**
	 * Read by convert for the regulatory elements and for ExecID2. It stays in effect for every
	 * later call until setTrade replaces it.
	 */
	private Trade trade;

	/**
	 * Document Builder Provider
	 */
	private ThreadLocal<DocumentBuilder> documentBuilderProvider = new ThreadLocal<DocumentBuilder>() {
		// Runs on each thread's first get, giving each thread its own builder. On a configuration
		// error it logs and returns null, and ThreadLocal keeps that null for the thread, so each
		// later convert call on that thread throws the "not initialized" exception.
		@Override
		protected DocumentBuilder initialValue() {
			try {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
						.newInstance();
				return documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				log.warn("Problem with intializing Document Builder for FIX XML download message:"
						+ e.getMessage());
			}
			return null;
		}
	};

	private ThreadLocal<Transformer> documentTransformer = new ThreadLocal<Transformer>() {
		// Per-thread Transformer created with no stylesheet, so transform copies the DOM straight
		// to the output. On a factory or configuration failure it logs and yields null for that
		// thread.
		@Override
		protected Transformer initialValue() {
			try {
				final TransformerFactory tf = TransformerFactory.newInstance();
				final Transformer transformer = tf.newTransformer();
				return transformer;
			} catch (TransformerConfigurationException e) {
				log.warn("Problem with intializing Document Transformer for FIX XML download message:"
						+ e.getMessage());
			} catch (TransformerFactoryConfigurationError e) {
				log.warn("Problem with intializing Document Transformer Factory for FIX XML download message:"
						+ e.getMessage());
			}
			return null;
		}
	};

	/**
	 * Child elements appear in the output in the order they are appended here. Any exception
	 * raised while populating or serializing is wrapped in FIXXMLConversionException with the
	 * original as its cause.
	 */
	@Override
	public String convert(final TradeCaptureReport tradeCaptureReport)
			throws FIXXMLConversionException {

		// Rejected before any DOM work so the caller gets a conversion exception rather than a
		// later failure inside the populate methods.
		if (tradeCaptureReport == null) {
			throw new FIXXMLConversionException("Trade Capture Report is null.");
		}

		final DocumentBuilder db = documentBuilderProvider.get();
		if (db == null) {
			throw new FIXXMLConversionException(
					"DocumentBuilder is not initialized.");
		}

		// Create Document
		final Document document = db.newDocument();

		// Create FIXML root element and append it to the document.
		final Element fixXMLRoot = document
				.createElement(FIXXMLConstants.FIXXML);
		document.appendChild(fixXMLRoot);
		// If the version field was set to null, the attribute value comes straight from that
		// field.
		fixXMLRoot.setAttribute("v", fixXMLVersion);

		// Create Trade Capture Report element to be added to FIXML Root
		// element
		final Element trdCaptRpt = document
				.createElement(FIXXMLConstants.TRADE_CAPTURE_REPORT);
		fixXMLRoot.appendChild(trdCaptRpt);

		// Both catch branches wrap the exception the same way. A DOMException, for example from an
		// invalid attribute name, ends up as the cause just like any other exception.
		try {
			// Populate trade capture attributes (of Element TrdCaptRpt) for
			// Trade Capture Report Object.
			populateTardeCaptureAttributes(trdCaptRpt, tradeCaptureReport);

			// Create Header element of FIXML message and append it as child of
			// Trade Capture Report
			Element header = document.createElement(FIXXMLConstants.HEADER);
			trdCaptRpt.appendChild(header);
			populateHeader(header, tradeCaptureReport);

			// Placed here so RegTrdID and the two Pty elements sit after BaseHeader and before
			// Instrmt. If either flag or trade is missing, nothing is added.
			if (regInfo && trade != null) {
				/** Populates Regulatory Information in FIXML */
				populateRegulatoryInfo(trade, trdCaptRpt);
			}

			// Create Instrument element of FIXML message and append it as child
			// of Trade Capture Report
			final Element instrumentElement = document
					.createElement(FIXXMLConstants.INSTRUMENT);
			trdCaptRpt.appendChild(instrumentElement);
			// populate instrument
			populateInstrument(instrumentElement, tradeCaptureReport);

			// Create Trade Regulatory Time Stamp element of FIXML message and
			// append it as child of Trade Capture Report
			final Element tradeRegTimeStampElement = document
					.createElement(FIXXMLConstants.TRADE_REG_TS);
			trdCaptRpt.appendChild(tradeRegTimeStampElement);
			populateTradeRegTimeStamps(tradeRegTimeStampElement,
					tradeCaptureReport);

			// Populate Reporting side of the message
			@SuppressWarnings("unchecked")
			List<Group> noSideGroups = tradeCaptureReport.getGroups(552);
			// Each instance of repeating group 552 becomes one RptSide child, in message order.
			// When the group is absent, no RptSide is written.
			if (noSideGroups != null) {
				for (Group group : noSideGroups) {
					final Element trdCaptureReportGroupElement = document
							.createElement(FIXXMLConstants.REPORTING_SIDE);
					trdCaptRpt.appendChild(trdCaptureReportGroupElement);
					populateTradeCaptureReportGroup(
							trdCaptureReportGroupElement, group,
							tradeCaptureReport);
				}
			}

			// Converts XML Document to String.
			final String fixml = transformDocumentToString(document);
			log.info("FIXML Message :" + fixml);
			return fixml;
		} catch (DOMException e) {
			throw new FIXXMLConversionException(e);
		} catch (Exception e) {
			throw new FIXXMLConversionException(e);
		}
	}

	/**
	 * Appends a RegTrdID element and two Pty elements directly under TrdCaptRpt. The elements are
	 * always created, but each ID attribute is set only when a value is found.
	 */
	private void populateRegulatoryInfo(Trade trade, final Element trdCaptRpt) {
		final Element regTrdId = trdCaptRpt.getOwnerDocument().createElement(
				"RegTrdID");
		trdCaptRpt.appendChild(regTrdId);

		String usi = SEFUtilC.getUSIIdentifier(trade);
		// If no USI is returned, RegTrdID still carries Typ and Evnt, just without ID.
		if (usi != null) {
			regTrdId.setAttribute("ID", usi);
		}

		// "0" - USI
		regTrdId.setAttribute("Typ", "0");

		String source = SEFUtilC.getUSINamespace(trade);
		if (source != null) {
			regTrdId.setAttribute("Src", source);
		}

		// "0"--New
		regTrdId.setAttribute("Evnt", "0");

		// SDR party w/ R = 102 and Src = N
		Element ptyElement = trdCaptRpt.getOwnerDocument().createElement("Pty");
		trdCaptRpt.appendChild(ptyElement);
		String id = null;
		// When the trade has no SDR organization, id stays null and the SDR Pty gets only Src and
		// R.
		Organization sdrOrg = trade.getSDR();
		if (sdrOrg != null) {
			LegalEntity sdrDefaultEntity = sdrOrg.getDefaultDealingEntity();
			id = CounterpartyUtilC.getLEI(sdrDefaultEntity);
		}
		populatePtyElement(ptyElement, "N", "102", id);

		// SEF party with R = 73 and Src = N
		ptyElement = trdCaptRpt.getOwnerDocument().createElement("Pty");
		trdCaptRpt.appendChild(ptyElement);
		id = null;
		// The SEF LEI comes from the default dealing entity first and falls back to the
		// organization's own LEI. For example, if the entity exists but its LEI is null,
		// sefOrg.getLEI() is used. If sefOrg is null, the ID is left off.
		Organization sefOrg = SEFMBeanC.getInstance().getINFXSEF();
		if (sefOrg != null) {
			LegalEntity defualtLegalEntity = sefOrg.getDefaultDealingEntity();
			if (defualtLegalEntity != null) {
				id = defualtLegalEntity.getLEI();
				if (id == null) {
					id = sefOrg.getLEI();
				}
			} else {
				id = sefOrg.getLEI();
			}
		}
		populatePtyElement(ptyElement, "N", "73", id);
	}

	/**
	 * Sets only the non-null arguments, so a null id produces a Pty element with just Src and R.
	 */
	private void populatePtyElement(Element ptyElement, String src,
			String role, String id) {
		if (src != null) {
			ptyElement.setAttribute("Src", src);
		}

		if (role != null) {
			ptyElement.setAttribute("R", role);
		}

		if (id != null) {
			ptyElement.setAttribute("ID", id);
		}
	}

	/**
	 * Serializes the whole document into an in-memory string through this thread's Transformer.
	 */
	private String transformDocumentToString(final Document document)
			throws Exception {

		final DOMSource source = new DOMSource(document);

		final StringWriter sw = new StringWriter();
		final StreamResult streamResult = new StreamResult(sw);

		documentTransformer.get().transform(source, streamResult);
		return sw.toString();

	}

	/**
	 * Copies each present message-body tag into an attribute of the same TrdCaptRpt element and
	 * omits absent ones. TrdTyp and QtyTyp always appear because they default to "0", and VenuTyp
	 * is always "R".
	 */
	private void populateTardeCaptureAttributes(Element trdCaptRpt,
			TradeCaptureReport tradeCaptureReport) throws Exception {

		final String tradeReportId = getValue(tradeCaptureReport, 571);
		if (tradeReportId != null) {
			trdCaptRpt.setAttribute("RptID", tradeReportId);
		}

		final String settleCurrency = getValue(tradeCaptureReport, 120);
		if (settleCurrency != null) {
			trdCaptRpt.setAttribute("SettlCcy", settleCurrency);
		}

		final String settleDate = getValue(tradeCaptureReport, 64);
		if (settleDate != null) {
			trdCaptRpt.setAttribute("SettlDt", settleDate);
		}

		final String execId = getValue(tradeCaptureReport, 17);
		if (execId != null) {
			trdCaptRpt.setAttribute("ExecID", execId);
		}

		final String tradeRequestId = getValue(tradeCaptureReport, 568);
		if (tradeRequestId != null) {
			trdCaptRpt.setAttribute("ReqID", tradeRequestId);
		}

		final String tradeReportTransType = getValue(tradeCaptureReport, 487);
		if (tradeReportTransType != null) {
			trdCaptRpt.setAttribute("TransTyp", tradeReportTransType);

			// ExecID2 is added only when TransTyp is "C", a trade is set, and the ack id is
			// non-blank. A value of "  " trims to empty and is skipped.
			if ("C".equals(tradeReportTransType) && trade != null) {
				String cmeAckId = trade.getClearingHouseAckId();
				if (cmeAckId != null && !"".equals(cmeAckId.trim())) {
					trdCaptRpt.setAttribute("ExecID2", cmeAckId);
				}
			}
		}

		final String execType = getValue(tradeCaptureReport, 150);
		if (execType != null) {
			trdCaptRpt.setAttribute("ExecTyp", execType);
		}

		final String previouslyReported = getValue(tradeCaptureReport, 570);
		if (previouslyReported != null) {
			trdCaptRpt.setAttribute("PrevlyRpted", previouslyReported);
		}

		String trdType = getValue(tradeCaptureReport, 828);
		// With tag 828 absent, TrdTyp is still written, as "0".
		if (trdType == null) {
			trdType = "0";
		}
		trdCaptRpt.setAttribute("TrdTyp", trdType);

		final String transactTime = getValue(tradeCaptureReport, 60);
		if (transactTime != null) {
			trdCaptRpt.setAttribute("TxnTm", transactTime);
		}

		final String tradeDate = getValue(tradeCaptureReport, 75);
		if (tradeDate != null) {
			trdCaptRpt.setAttribute("TrdDt", tradeDate);
		}

		final String lastPX = getValue(tradeCaptureReport, 31);
		if (lastPX != null) {
			trdCaptRpt.setAttribute("LastPx", lastPX);
		}

		final String lastSpotRate = getValue(tradeCaptureReport, 194);
		if (lastSpotRate != null) {
			trdCaptRpt.setAttribute("LastSpotRt", lastSpotRate);
		}

		final String lastForwardPoint = getValue(tradeCaptureReport, 195);
		if (lastForwardPoint != null) {
			trdCaptRpt.setAttribute("LastFwdPnts", lastForwardPoint);
		}

		String qtyType = getValue(tradeCaptureReport, 854);
		// As with TrdTyp, QtyTyp defaults to "0" when tag 854 is absent.
		if (qtyType == null) {
			qtyType = "0";
		}
		trdCaptRpt.setAttribute("QtyTyp", qtyType);

		final String lastQty = getValue(tradeCaptureReport, 32);
		if (lastQty != null) {
			trdCaptRpt.setAttribute("LastQty", lastQty);
		}

		final String ccy = getValue(tradeCaptureReport, 15);
		if (ccy != null) {
			trdCaptRpt.setAttribute("Ccy", ccy);
		}

		trdCaptRpt.setAttribute("VenuTyp", "R");

	}

	/**
	 * Reads from the message header rather than the body, so these tags are looked up in a
	 * separate field map.
	 */
	private void populateHeader(Element header,
			TradeCaptureReport tradeCaptureReport) throws Exception {

		final Message.Header tradeCaptHeader = tradeCaptureReport.getHeader();

		final String senderSubId = getValue(tradeCaptHeader, 50);
		if (senderSubId != null) {
			header.setAttribute("SSub", senderSubId);
		}

		final String targetSubId = getValue(tradeCaptHeader, 57);
		if (targetSubId != null) {
			header.setAttribute("TSub", targetSubId);
		}

		final String deliverToSubId = getValue(tradeCaptHeader, 129);
		if (deliverToSubId != null) {
			header.setAttribute("D2Sub", deliverToSubId);
		}

		final String deliverToCompId = getValue(tradeCaptHeader, 128);
		if (deliverToCompId != null) {
			header.setAttribute("D2ID", deliverToCompId);
		}

		final String onBehalfOfCompId = getValue(tradeCaptHeader, 115);
		if (onBehalfOfCompId != null) {
			header.setAttribute("OBID", onBehalfOfCompId);
		}
	}

	private void populateInstrument(final Element instrument,
			TradeCaptureReport tradeCaptureReport) throws Exception {

		final String securityType = getValue(tradeCaptureReport, 167);
		if (securityType != null) {
			instrument.setAttribute("SecTyp", securityType);
		}

		final String symbol = getValue(tradeCaptureReport, 55);
		if (symbol != null) {
			instrument.setAttribute("Sym", symbol);
		}

		final String sid = getValue(tradeCaptureReport, 48);
		// ID prefers tag 48 and falls back to the symbol. For example, with 48 absent and 55 =
		// "EUR/USD", both Sym and ID are "EUR/USD". With neither tag present, ID is omitted.
		if (sid == null) {
			if (symbol != null) {
				instrument.setAttribute("ID", symbol);
			}
		} else {
			instrument.setAttribute("ID", sid);
		}

		final String securityIDSource = getValue(tradeCaptureReport, 22);
		if (securityIDSource != null) {
			instrument.setAttribute("Src", securityIDSource);
		}

		final String maturityMonthYear = getValue(tradeCaptureReport, 200);
		if (maturityMonthYear != null) {
			instrument.setAttribute("MMY", maturityMonthYear);
		}

		final String maturityDate = getValue(tradeCaptureReport, 541);
		if (maturityDate != null) {
			instrument.setAttribute("MatDt", maturityDate);
		}

	}

	/**
	 * The TrdRegTS element is appended before this runs, so it appears even when both tags are
	 * absent and it has no attributes.
	 */
	private void populateTradeRegTimeStamps(final Element tradeRegTimeStamp,
			TradeCaptureReport tradeCaptureReport) throws Exception {

		final String trdRegTimestamp = getValue(tradeCaptureReport, 769);
		if (trdRegTimestamp != null) {
			tradeRegTimeStamp.setAttribute("TS", trdRegTimestamp);
		}

		final String trdRegTimestampType = getValue(tradeCaptureReport, 770);
		if (trdRegTimestampType != null) {
			tradeRegTimeStamp.setAttribute("Typ", trdRegTimestampType);
		}

	}

	/**
	 * Each field is taken from the side group first, then from the message body. For example, if
	 * the group lacks tag 54 but the message has it, Side comes from the message. If neither has
	 * it, the attribute is omitted.
	 */
	private void populateTradeCaptureReportGroup(
			final Element reportGroup, Group group,
			TradeCaptureReport tradeCaptureReport) throws Exception {

		String inptSrc = getValue(group, 578);
		if (inptSrc == null) {
			inptSrc = getValue(tradeCaptureReport, 578);
		}
		if (inptSrc != null) {
			reportGroup.setAttribute("InptSrc", inptSrc);
		}

		String side = getValue(group, 54);
		if (side == null) {
			side = getValue(tradeCaptureReport, 54);
		}
		if (side != null) {
			reportGroup.setAttribute("Side", side);
		}

		String clOrdID = getValue(group, 11);
		if (clOrdID == null) {
			clOrdID = getValue(tradeCaptureReport, 11);
		}
		if (clOrdID != null) {
			reportGroup.setAttribute("ClOrdID", clOrdID);
		}

		String settleCurrencyAmount = getValue(group, 119);
		if (settleCurrencyAmount == null) {
			settleCurrencyAmount = getValue(tradeCaptureReport, 119);
		}
		if (settleCurrencyAmount != null) {
			reportGroup.setAttribute("SettlCurrAmt", settleCurrencyAmount);
		}

		String text = getValue(group, 58);
		if (text == null) {
			text = getValue(tradeCaptureReport, 58);
		}
		if (text != null) {
			reportGroup.setAttribute("Txt", text);
		}

		// Create Trade Report Order Detail element of FIXML message and append
		// it as child of this group
		final Element tradeReportOrderDetail = reportGroup.getOwnerDocument()
				.createElement("TrdRptOrdDetl");
		// Appended before the parties, so TrdRptOrdDetl is always the first child of each RptSide.
		reportGroup.appendChild(tradeReportOrderDetail);
		populateTradeReportOrderDetails(tradeReportOrderDetail, group,
				tradeCaptureReport);

		// Populate Parties of the message
		@SuppressWarnings("unchecked")
		List<Group> partyGroups = group.getGroups(453);
		// Each instance of repeating group 453 within this side becomes a Pty child, after
		// TrdRptOrdDetl.
		if (partyGroups != null) {
			for (Group pGroup : partyGroups) {
				final Element partyGroupElement = reportGroup
						.getOwnerDocument().createElement(FIXXMLConstants.PARTY);
				reportGroup.appendChild(partyGroupElement);
				populatePartyGroup(partyGroupElement, pGroup);
			}
		}

	}

	/**
	 * ClOrdID is resolved with the same group-then-message fallback as on RptSide, so both
	 * elements carry the same value.
	 */
	private void populateTradeReportOrderDetails(
			final Element tradeReportOrderDetail,
			Group tradeCaptureReportGroup, TradeCaptureReport tradeCaptureReport)
			throws Exception {

		String clOrdID = getValue(tradeCaptureReportGroup, 11);
		if (clOrdID == null) {
			clOrdID = getValue(tradeCaptureReport, 11);
		}
		if (clOrdID != null) {
			tradeReportOrderDetail.setAttribute("ClOrdID", clOrdID);
		}

		String price = getValue(tradeCaptureReportGroup, 44);
		if (price == null) {
			price = getValue(tradeCaptureReport, 44);
		}
		if (price != null) {
			tradeReportOrderDetail.setAttribute("Px", price);
		}

		String orderId = getValue(tradeCaptureReportGroup, 37);
		if (orderId == null) {
			orderId = getValue(tradeCaptureReport, 37);
		}
		if (orderId != null) {
			tradeReportOrderDetail.setAttribute("OrdID", orderId);
		}

		// Create Order Quantity Detail element of FIXML message and append it
		// as child of this group
		final Element orderQuantityDetail = tradeReportOrderDetail
				.getOwnerDocument().createElement("OrdQty");
		// OrdQty is always appended, even when no quantity is found and it stays empty.
		tradeReportOrderDetail.appendChild(orderQuantityDetail);
		populateOrderQuantityDetail(orderQuantityDetail,
				tradeCaptureReportGroup, tradeCaptureReport);

	}

	/**
	 * Qty uses tag 38 from the side group, falling back to the message body.
	 */
	private void populateOrderQuantityDetail(
			final Element orderQuantityDetail,
			Group tradeCaptureReportGroup, TradeCaptureReport tradeCaptureReport)
			throws Exception {

		String orderQuantity = getValue(tradeCaptureReportGroup, 38);
		if (orderQuantity == null) {
			orderQuantity = getValue(tradeCaptureReport, 38);
		}
		if (orderQuantity != null) {
			orderQuantityDetail.setAttribute("Qty", orderQuantity);
		}
	}

	/**
	 * Recurses on nested 453 groups inside a party, so nesting depth in the output follows the
	 * group nesting. Sub children (from group 802) come before any nested Pty children.
	 */
	private void populatePartyGroup(final Element party, Group partyGroup)
			throws Exception {

		final String partyId = getValue(partyGroup, 448);
		if (partyId != null) {
			party.setAttribute("ID", partyId);
		}

		final String partyIdSource = getValue(partyGroup, 447);
		if (partyIdSource != null) {
			party.setAttribute("Src", partyIdSource);
		}

		final String partyRole = getValue(partyGroup, 452);
		if (partyRole != null) {
			party.setAttribute("R", partyRole);
		}

		@SuppressWarnings("unchecked")
		List<Group> partySubGroups = partyGroup.getGroups(802);
		if (partySubGroups != null) {
			for (Group subFroup : partySubGroups) {
				final Element partySubGroupElement = party.getOwnerDocument()
						.createElement(FIXXMLConstants.PARTY_SUB);
				party.appendChild(partySubGroupElement);
				populatePartySubGroup(partySubGroupElement, subFroup);
			}
		}

		// Nested party groups
		@SuppressWarnings("unchecked")
		List<Group> childPartyGroups = partyGroup.getGroups(453);
		if (childPartyGroups != null) {
			for (Group childGroup : childPartyGroups) {
				final Element childPartyGroupElement = party.getOwnerDocument()
						.createElement(FIXXMLConstants.PARTY);
				party.appendChild(childPartyGroupElement);
				populatePartyGroup(childPartyGroupElement, childGroup);
			}
		}
	}

	/**
	 * Only ID and Typ are copied from a sub-group. Absent tags leave the Sub element without those
	 * attributes.
	 */
	private void populatePartySubGroup(final Element partySubGroupElement,
			Group partySubGroup) throws Exception {
		final String id = getValue(partySubGroup, 523);
		if (id != null) {
			partySubGroupElement.setAttribute("ID", id);
		}

		final String typ = getValue(partySubGroup, 803);
		if (typ != null) {
			partySubGroupElement.setAttribute("Typ", typ);
		}
	}

	/**
	 * QuickFIX throws FieldNotFound for an absent tag; this turns that into null, which every
	 * caller treats as "skip the attribute or fall back".
	 */
	private String getValue(final Group group, final int fieldId) {
		try {
			return group.getString(fieldId);
		} catch (FieldNotFound e) {
			return null;
		}
	}

	/**
	 * Same null-on-absence rule as the Group overload, applied to header fields.
	 */
	private String getValue(final Message.Header header, final int fieldId) {
		try {
			return header.getString(fieldId);
		} catch (FieldNotFound e) {
			return null;
		}
	}

	/**
	 * Used for body-level tags of the report, including the fallbacks in the side-group methods.
	 */
	private String getValue(final quickfix.fix43.Message msg, final int fieldId) {
		try {
			return msg.getString(fieldId);
		} catch (FieldNotFound e) {
			return null;
		}
	}

	@Override
	public void setValidation(boolean validtaion) {
		this.validation = validtaion;
	}

	@Override
	public void setFIXXMLVersion(String fixXMLVersion) {
		this.fixXMLVersion = fixXMLVersion;
	}

	@Override
	public void setRegulatoryInfo(boolean regInfo) {
		this.regInfo = regInfo;
	}

	/**
	 * Stored by reference and read on each later convert, both for regulatory info and for the
	 * ExecID2 lookup.
	 */
	@Override
	public void setTrade(Trade trade) {
		this.trade = trade;
	}

}
