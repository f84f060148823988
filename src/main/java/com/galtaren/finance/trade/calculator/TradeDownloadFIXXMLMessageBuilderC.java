/*
 * Turns a trade's FIX trade capture report into FIXML text, with extra handling when the receiving
 * organization is a clearing house named "CME" (case-insensitive). buildDownloadMessage gets the
 * report from the inherited getTradeCaptureReport and converts it with a converter created for
 * that call. For the CME clearing house, the converter also gets regulatory info and the trade.
 * populatePartyIdGroups overrides the inherited hook: for that same organization it rebuilds the
 * report's sides through populateReportingSideInformationForCME, and every other organization gets
 * the superclass behaviour. Each side's party IDs are filled by addPartyIdGroups, which reads
 * external-system ids through CounterpartyUtilC and uses getLEI and getFirm.
 */
package com.galtaren.finance.trade.calculator;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.format.converter.FIXXMLConverter;
import com.galtaren.finance.trade.format.converter.FIXXMLConverterC;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.Triplet;
import com.galtaren.util.Tuple;

import quickfix.Group;
import quickfix.fix43.TradeCaptureReport;
import quickfix.fix43.component.Parties;

/**
 * TradeDownloadFIXXMLMessageBuilderC is responsible for converting any trade to a FIXXML.
 *
 */
public class TradeDownloadFIXXMLMessageBuilderC extends TradeDownloadFIXMessageBuilderC {

	private static final long serialVersionUID = 12346323423L;

	/**
	 * Holds reference to FIXXMLConverter which is responsible for creating a FIXXML from TradeCaptureReport
	 */
	private FIXXMLConverter<TradeCaptureReport, String> fixXmlConverter = new FIXXMLConverterC();

	/**
	 * @see com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilder#buildDownloadMessage(com.galtaren.message.WorkflowMessage, java.lang.String)
	 */
	public String buildDownloadMessage(WorkflowMessage wfMessage, String style) throws Exception {

		// A TEST event returns before the object is cast to Trade, so a test message needs neither
		// a trade nor an "organization" property.
		if ("TEST".equals(wfMessage.getEventName())) {
			return getTestMessage();
		}

		Trade trade = (Trade) wfMessage.getObject();
		TradeCaptureReport report = getTradeCaptureReport(wfMessage);
		// The "organization" property is expected to be present, because its name and
		// clearing-house flag are read unconditionally below.
		Organization downloadingToOrg = (Organization) wfMessage.getProperty("organization");

		String orgName = downloadingToOrg.getName();
		// The converter is local to this call, so the regulatory flag and trade set below affect
		// only this message.
		FIXXMLConverter<TradeCaptureReport, String> converter = new FIXXMLConverterC();
		// Regulatory info and the trade are set on a per-call converter only for the CME clearing
		// house; other targets get a converter in its initial state.
		if (downloadingToOrg.isClearingHouse()) {
			if ("CME".equalsIgnoreCase(orgName)) {
				converter.setRegulatoryInfo(true);
				converter.setTrade(trade);
			}
		}
		return converter.convert(report);
	}

	/**
	 * Populates the party ids for the given trade. this method overrides the super implementation for special handling for
	 * report side in CME
	 * 
	 * @see com.galtaren.finance.trade.calculator.TradeDownloadFIXMessageBuilderC#populatePartyIdGroups(boolean, com.galtaren.message.WorkflowMessage, com.galtaren.user.Organization, java.lang.String, 
	 *      java.lang.String, com.galtaren.finance.counterparty.TradingParty, com.galtaren.finance.currency.Currency, com.galtaren.finance.fx.FXPaymentParameters,
	 *      com.galtaren.user.User, quickfix.fix43.TradeCaptureReport)
	 */
	protected void populatePartyIdGroups(boolean flippingFlag, WorkflowMessage wfMessage, Organization downloadingToOrg, String orignatingCptyStr, String orignatingUserStr,
			TradingParty tradingParty, Currency dealtCcy, FXPaymentParameters farLeg, User takerUser, TradeCaptureReport report) {
		// The same clearing-house and "CME" test as in buildDownloadMessage, so the CME-specific
		// converter and the CME sides layout are used for the same organization.
		if (downloadingToOrg.isClearingHouse()) {
			String name = downloadingToOrg.getName();
			if ("CME".equalsIgnoreCase(name)) {
				// For CME populate reporting side Information in sides group
				populateReportingSideInformationForCME(flippingFlag, wfMessage, downloadingToOrg, tradingParty, dealtCcy, farLeg, takerUser, report);
			} else {
				super.populatePartyIdGroups(flippingFlag, wfMessage, downloadingToOrg, orignatingCptyStr, orignatingUserStr, tradingParty, dealtCcy, farLeg, takerUser, report);
			}
		} else {
			super.populatePartyIdGroups(flippingFlag, wfMessage, downloadingToOrg, orignatingCptyStr, orignatingUserStr, tradingParty, dealtCcy, farLeg, takerUser, report);
		}
	}

	/**
	 * Replaces the sides groups of the trade capture report with taker and maker sides carrying the party IDs
	 * and the reporting side information needed by CME.
	 * 
	 * @param wfMessage The object representing the current workflow message being processed
	 * @param tradeCaptureReport The report whose sides are populated
	 */
	protected void populateReportingSideInformationForCME(boolean flippingFlag, WorkflowMessage wfMessage, Organization downloadingToOrg, TradingParty tradingParty, Currency dealtCcy,
			FXPaymentParameters farLeg, User takerUser, TradeCaptureReport tradeCaptureReport) {
		// With no report there is nothing to rebuild, and the existing sides are left alone.
		if (tradeCaptureReport == null) {
			return;
		}
		// The sides groups already on the report are cleared first, so the groups added below
		// replace them rather than appending to them.
		tradeCaptureReport.removeGroup(new TradeCaptureReport.NoSides());

		Trade trade = (Trade) wfMessage.getObject();

		// The taker order id stays null when the trade has no request.
		String takerOrderId = null;
		if (trade.getRequest() != null) {
			takerOrderId = trade.getRequest().getOrderId();
		}

		String makerOrderId = trade.getMakerOrderId();

		// '1' is buy, '2' is sell
		char takerSide = (dealtCcy.isSameAs(farLeg.getCurrency1())) ? (farLeg.isBuyingCurrency1() ? '1' : '2') : (farLeg.isBuyingCurrency1() ? '2' : '1');
		// Counterparty A is treated as the taker and counterparty B as the maker throughout this
		// method.
		Counterparty counterparty = trade.getCounterpartyA();
		Counterparty contraParty = trade.getCounterpartyB();

		String orgUser = null;
		Request request = trade.getRequest();
		User originatingUser = null;
		if (request != null) {
			originatingUser = request.getUser();
			if (originatingUser != null) {
				orgUser = originatingUser.getName();
			}
		}

		String mkUser = null;
		User makerUser = trade.getMakerUser();
		if (makerUser != null) {
			mkUser = makerUser.getName();
		}

		// With a sales dealer, the taker user becomes the default dealing user of the taker's
		// organization (null if there is none), replacing the request user set above.
		Counterparty salesDealer = trade.getSalesDealerCounterparty();
		String salesDealerUserName = null;
		if (salesDealer != null) {
			User salesDealerUser = trade.getSalesDealerUser();
			salesDealerUserName = salesDealerUser != null ? salesDealerUser.getName() : null;

			if (counterparty != null) {
				Organization counterPartyOrg = counterparty.getOrganization();
				originatingUser = counterPartyOrg != null ? counterPartyOrg.getDefaultDealingUser() : null;
				orgUser = originatingUser != null ? originatingUser.getName() : null;

			}
		}

		// The taker is the reporting party only if the trade's reporting party has the taker's LEI, otherwise the maker is
		boolean takerAsReportingParty = false;
		// Example: if the reporting legal entity's LEI equals counterparty A's LEI, the taker side
		// is flagged as reporting and the maker side is not. If there is no reporting party or no
		// LEI, the maker side is flagged.
		LegalEntity reportingLE = trade.getReportingParty();
		if (reportingLE != null) {
			String repLEI = reportingLE.getLEI();
			if (repLEI != null && repLEI.equals(counterparty.getLEI())) {
				takerAsReportingParty = true;
			}
		}

		// The two clearing-house flags select which sides are written: both, the maker plus an
		// optional covered side, or only the taker.
		boolean isTakerClearingHouse = counterparty.getOrganization().isClearingHouse();
		boolean isMakerClearingHouse = contraParty.getOrganization().isClearingHouse();

		// Example: if the far leg buys currency1 and the dealt currency is currency1, the taker
		// side is '1' and the maker side is '2'. Dealing in currency2 while buying currency1 gives
		// taker '2' and maker '1'.
		char makerSide = '1' == takerSide ? '2' : '1';

		// Neither party is a clearing house: both sides are written, and only the taker side
		// receives the sales dealer details. Exactly one of the two calls passes reportingSide as
		// true.
		if (!isTakerClearingHouse && !isMakerClearingHouse) {
			TradeCaptureReport.NoSides takerSideGroup = createSides(takerSide, takerOrderId);
			tradeCaptureReport.addGroup(takerSideGroup);

			addPartyIdGroups(takerSideGroup, trade, counterparty, contraParty, salesDealer, salesDealerUserName, orgUser, mkUser, takerAsReportingParty);

			TradeCaptureReport.NoSides makerSideGroup = createSides(makerSide, makerOrderId);
			tradeCaptureReport.addGroup(makerSideGroup);

			// The roles are swapped, so the maker side's external ids are looked up for the B-to-A
			// relation.
			counterparty = trade.getCounterpartyB();
			contraParty = trade.getCounterpartyA();

			addPartyIdGroups(makerSideGroup, trade, counterparty, contraParty, null, null, mkUser, orgUser, !takerAsReportingParty);

		} else if (isTakerClearingHouse) {
			// The taker is a clearing house: the maker side is written with counterparty B as its
			// own party.
			TradeCaptureReport.NoSides makerSideGroup = createSides(makerSide, makerOrderId);
			tradeCaptureReport.addGroup(makerSideGroup);
			addPartyIdGroups(makerSideGroup, trade, contraParty, counterparty, null, null, mkUser, orgUser, !takerAsReportingParty);

			// A taker side is added only when a covered-trade counterparty exists, and it is
			// reported as that counterparty against the clearing-house taker.
			Counterparty otherCounterParty = trade.getCoveredTradeCounterparty();
			if (otherCounterParty != null) {
				TradeCaptureReport.NoSides takerSideGroup = createSides(takerSide, takerOrderId);
				tradeCaptureReport.addGroup(takerSideGroup);
				addPartyIdGroups(takerSideGroup, trade, otherCounterParty, counterparty, null, null, orgUser, mkUser, takerAsReportingParty);
			}
		} else {
			// Only the maker is a clearing house, so only the taker side is written.
			TradeCaptureReport.NoSides takerSideGroup = createSides(takerSide, takerOrderId);
			tradeCaptureReport.addGroup(takerSideGroup);

			addPartyIdGroups(takerSideGroup, trade, counterparty, contraParty, null, null, orgUser, mkUser, takerAsReportingParty);
		}
	}

	/**
	 * Adds the party ID groups of one side (firm, customer account and entering trader) to the given sides group.
	 */
	private void addPartyIdGroups(TradeCaptureReport.NoSides group, Trade trade, Counterparty counterparty, Counterparty contraParty, Counterparty salesDealer, String salesDealerUser, String enteringTarder, String contraTarder, boolean reportingSide) {
		// Party entries are added in this order: sales dealer or trading firm, then customer
		// account, then entering trader.
		String tradingFirm = null;
		String brokerFirm = null;

		// The first id of the relation drives the customer account info; the second drives the
		// clearing member user and account.
		Tuple<ExternalSystemId, ExternalSystemId> externalSystemProperty = CounterpartyUtilC.getExtenralSystemPropertyForARelation(counterparty, contraParty);
		ExternalSystemId externalSystemId = externalSystemProperty.first;
		ExternalSystemId cmExternalSystemId = externalSystemProperty.second;

		Triplet<String, String, String> clearingMemberInfo = CounterpartyUtilC.getClearingMemberInfo(cmExternalSystemId);
		String tradingUser = clearingMemberInfo.first;
		String brokerUser = clearingMemberInfo.second;
		String cmAccountId = clearingMemberInfo.third;

		Tuple<String, String> claringHouseAccountInfo = CounterpartyUtilC.getClearingHouseAccountInfo(externalSystemId);
		String customerAccount = claringHouseAccountInfo.first;
		String accountSource = claringHouseAccountInfo.second;

		// Get Sales Dealer
		String salesDealerLEI = getLEI(salesDealer);
		boolean tradingFirmPresent = false;
		// With a sales dealer, broker entries are written instead of the trading firm's.
		// tradingFirm then stays null and tradingFirmPresent stays false, so a "D" account is
		// never added and the reporting marker can only go on the customer account.
		if (salesDealerLEI != null) {
			Parties.NoPartyIDs brokerFirmParty = createPartyIDs(salesDealerLEI, 'N', 30);
			group.addGroup(brokerFirmParty);

			// Add Sales Dealer Firm
			brokerFirm = getFirm(salesDealer);
			if (brokerFirm != null && !"".equals(brokerFirm)) {
				brokerFirmParty = createPartyIDs(brokerFirm, 30);
				group.addGroup(brokerFirmParty);
			}

			// Add Sales Dealer User
			if (brokerUser != null && !"".equals(brokerUser)) {
				Parties.NoPartyIDs brokerId = createPartyIDs(brokerUser, 62);
				group.addGroup(brokerId);
			}

		} else {
			// This uses the counterparty's own LEI, without the organization fallback that getLEI
			// applies to the sales dealer.
			String tradingFirmLEI = counterparty.getLEI();
			if (tradingFirmLEI != null) {
				tradingFirmPresent = true;
				Parties.NoPartyIDs tradingFirmParty = createPartyIDs(tradingFirmLEI, 'N', 7);
				group.addGroup(tradingFirmParty);

				// On the reporting side, the firm entry gets a sub-id "Y" of type 49. When both
				// the LEI entry and the firm entry are written, each gets its own marker.
				if (reportingSide) {
					Group partySubId = createPartySubIDs("Y", 49);
					tradingFirmParty.addGroup(partySubId);
				}
			}

			tradingFirm = getFirm(counterparty);
			if (tradingFirm != null && !"".equals(tradingFirm)) {
				tradingFirmPresent = true;
				Parties.NoPartyIDs tradingFirmParty = createPartyIDs(tradingFirm, 7);
				group.addGroup(tradingFirmParty);

				if (reportingSide) {
					Group partySubId = createPartySubIDs("Y", 49);
					tradingFirmParty.addGroup(partySubId);
				}
			}
		}

		// Placement depends on the account source. "H" is added as is; "C" needs a non-empty
		// clearing member account, which is written just before it; "D" needs a trading firm,
		// attached as a sub-id. Any other source, or a missing prerequisite, adds no account
		// entry.
		if (customerAccount != null) {
			Parties.NoPartyIDs custAccountParty = null;
			if ("H".equals(accountSource)) {
				custAccountParty = createPartyIDs(customerAccount, 'H', 24);
				group.addGroup(custAccountParty);
			} else if ("C".equals(accountSource)) {
				if (cmAccountId != null && !"".equals(cmAccountId)) {
					Parties.NoPartyIDs custAccountBaseParty = createPartyIDs(cmAccountId, 1);
					group.addGroup(custAccountBaseParty);

					custAccountParty = createPartyIDs(customerAccount, 'C', 24);
					group.addGroup(custAccountParty);
				}

			} else if ("D".equals(accountSource)) {
				if (tradingFirm != null && !"".equals(tradingFirm)) {
					custAccountParty = createPartyIDs(customerAccount, 'D', 24);
					group.addGroup(custAccountParty);

					Group custAccountSubParty = createPartySubIDs(tradingFirm, 1);
					custAccountParty.addGroup(custAccountSubParty);
				}
			}
			// If no trading firm entry was written, the reporting marker goes on the customer
			// account entry instead. It is dropped when no account entry was created.
			if (!tradingFirmPresent && reportingSide) {
				Group partySubId = createPartySubIDs("Y", 49);
				if (custAccountParty != null) {
					custAccountParty.addGroup(partySubId);
				}
			}
		}

		// The entering trader comes from the clearing member info looked up above, and is skipped
		// when null or empty.
		if (tradingUser != null && !"".equals(tradingUser)) {
			Parties.NoPartyIDs enteringTraderParty = createPartyIDs(tradingUser, 'C', 36);
			group.addGroup(enteringTraderParty);
		}
	}

	/**
	 * Returns the LEI of the counterparty, falling back to its organization's LEI.
	 */
	private String getLEI(Counterparty counterParty) {
		// A null counterparty gives null. Otherwise the counterparty's LEI is preferred, then its
		// organization's, and the result can still be null.
		String lei = null;
		if (counterParty == null) {
			return lei;
		}
		lei = counterParty.getLEI();
		if (lei == null) {

			Organization org = counterParty.getOrganization();
			if (org != null) {
				lei = org.getLEI();
			}
		}
		return lei;
	}

	/**
	 * Returns the trimmed CME clearing house account id of the counterparty's legal entity, falling back to its
	 * organization.
	 */
	private String getFirm(Counterparty salesDealerCounterParty) {
		// This returns null when there is no legal entity or no "CME_CHAccountId" id on either the
		// entity or its organization. Example: a system id of " AB1 " becomes "AB1"; a blank one
		// becomes "", which callers treat the same as absent.
		String firm = null;
		LegalEntity le = CounterpartyUtilC.getLegalEntity(salesDealerCounterParty);
		if (le != null) {
			ExternalSystemId externalSystemId = le.getExternalSystemId("CME_CHAccountId");
			if (externalSystemId == null) {
				Organization org = le.getOrganization();
				if (org != null) {
					externalSystemId = org.getExternalSystemId("CME_CHAccountId");
				}
			}
			if (externalSystemId != null) {
				firm = externalSystemId.getSystemId();
				firm = firm != null ? firm.trim() : null;
			}
		}
		return firm;
	}

}
