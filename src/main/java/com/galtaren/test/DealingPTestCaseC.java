/*
 * Shared base for dealing persistence tests. When the class loads, a static block reads a fixed
 * set of organizations, legal entities, trading parties, users, a static FX market data set and a
 * rate convention into static fields, then derives the trade date and spot date from them. The
 * same start-up fills in missing default dealing users and entities and puts the thread's session
 * under the LP user. It then loads reference bid/offer rates, registers two facades and creates
 * and links any absent trading parties in the prime brokerage chain. Subclasses read those statics
 * and call the helpers here to run transactions, build quotes, requests and trades through
 * DealingTestUtilC, round-trip objects through XML, wipe dealing data and list tenors. Every
 * subclass in one JVM shares these static objects and whatever a test commits against them.
 */
package com.galtaren.test;

import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.CounterpartyFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dateGeneration.HolidayDateRuleC;
import com.galtaren.finance.dateGeneration.SettlementDateRuleC;
import com.galtaren.finance.dateGeneration.WeekDayInMonthDateRuleC;
import com.galtaren.finance.dealing.DealC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.positions.NetPositionC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.TradeLegC;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationRelationshipClassificationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;
import com.galtaren.workflow.ChangeSetC;
import com.galtaren.workflow.StateC;
import com.galtaren.xml.binding.JavaXMLBinderFactory;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * All state below is static and filled by the static initializer, which runs once when the class
 * loads, before the first constructor call; an exception escaping it stops every subclass test
 * from loading.
 */
public class DealingPTestCaseC extends PTestCaseC {
	protected static String name = "Dealing Test";

	// Rate Types
	protected static final String BID = "BID";
	protected static final String OFFER = "OFFER";

	protected static final String SINGLE_LEG = "singleLeg";
	protected static final String NEAR_LEG = "nearLeg";
	protected static final String FAR_LEG = "farLeg";

	protected static final String EURUSD = "EUR/USD";
	protected static final String EURGBP = "EUR/GBP";

	// Currency Cross Rates
	protected static double[] bidRates;
	/**
	 * Filled by initCurrencyPairRates; entry i of bidRates and offerRates belongs to
	 * currencyPairs[i], so the three arrays must keep the same length and order, ten entries each.
	 */
	protected static double[] offerRates;

	// Currency pairs matching the bid/offer rates by index
	protected static String[] currencyPairs = { "EUR/USD", "EUR/CAD",
			"EUR/AUD", "EUR/NZD", "EUR/JPY", "EUR/NOK", "BHD/INR", "USD/JPY",
			"USD/CHF", "USD/CAD" };
	// Currency pairs that do not have market rates
	protected static Collection<CurrencyPair> noFXRateCurrencyPairs = new HashSet<CurrencyPair>(
			20);

	// Tenor Types
	public static String[] monthTenors = { "JAN", "FEB", "MAR", "APR", "MAY",
			"JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	/**
	 * IMM tenors are kept apart and are not among the strings getAllTenors turns into Tenor
	 * objects.
	 */
	public static String[] IMMTenors = { "IMM1", "IMM2", "IMM3", "IMM4" };
	public static String[] specialTenors = { "ON", "SP", "SPOT", "SN", "Today",
			"TOD", "Tomorrow", "TN", "TM", "TOM" };

	// FI and LP Names
	protected static String cptyName = "FICpty11";
	protected static String cptyLeName = "FICpty11-le1"; // FICpty11's legal
															// entity
	// for FI
	protected static String fiName = "FI1";
	protected static String fiLeName = "FI1-le1"; // FI1's default le
	protected static String lpName = "CITI";
	protected static String lpLeName = "CITI-le1"; // CITI's default le
	protected static String lpLe2Name = "CITI-le2"; // CITI's second le

	protected static String fiUserName = "fi1mm1";
	protected static String adminUserName = "Integral";
	protected static String lpUserName = "Citigroup";

	protected static String ddName = "DD1";
	protected static String ddLeName = "DD1-le1"; // DD1's default le

	/**
	 * takerName and takerLeName hold the same values as fiName and fiLeName, so taker and FI
	 * lookups resolve to the same organization and legal entity.
	 */
	protected static String takerName = "FI1";
	protected static String takerLeName = "FI1-le1"; // FI1's default le

	protected static String makerName = "FI2";
	protected static String makerLeName = "FI2-le1"; // FI2's default le

	protected static String takerPbLeName = "FICpty12-le1"; // FICpty12's
															// default le
	protected static String makerPbLeName = "FICpty22-le1"; // FICpty22's
															// default le

	protected static String takerUserName = "fi1mm1";
	protected static String makerUserName = "fi2mm1";

	protected static String takerPbName = "FICpty12";
	/**
	 * Composite namespace that scopes lookups of trading parties owned by the taker's prime
	 * broker; with the values here it is "FI1-FICpty12".
	 */
	protected static String takerPbNamespace = "FI1-" + takerPbName;

	protected static String makerPbName = "FICpty22";
	/**
	 * Built the same way for the maker's prime broker, giving "FI2-FICpty22".
	 */
	protected static String makerPbNamespace = "FI2-" + makerPbName;

	protected static String DFI1OrgName = "DFI1";
	protected static String DFI2OrgName = "DFI2";
	protected static String SD1OrgName = "SD1";

	protected static String XLPOrgName = "XLP";
	protected static String YLPOrgName = "YLP";
	protected static String ZLPOrgName = "ZLP";

	protected static String AXLPOrgName = "AXLP";
	protected static String AYLPOrgName = "AYLP";
	protected static String AZLPOrgName = "AZLP";

	protected static String XPBOrgName = "XPB";
	protected static String YPBOrgName = "YPB";
	protected static String ZPBOrgName = "ZPB";

	protected static String DFI1LeName = "DFI1";
	protected static String DFI2LeName = "DFI2";
	protected static String SD1LeName = "SD1";

	protected static String XLPLeName = "XLP";
	protected static String YLPLeName = "YLP";
	protected static String ZLPLeName = "ZLP";

	protected static String AXLPLeName = "AXLP";
	protected static String AYLPLeName = "AYLP";
	protected static String AZLPLeName = "AZLP";

	protected static String XPBLeName = "XPB";
	protected static String YPBLeName = "YPB";
	protected static String ZPBLeName = "ZPB";

	// Market Data and Fx Rate Convention
	protected static String staticMdsName = "MAINStaticFXMDS";
	/**
	 * Read by name at class load; initCurrencyPairRates and initNoFXRateCurrencyPairs both stop
	 * early when its base date is null.
	 */
	protected static FXMarketDataSet staticMds = null;

	protected static String standardQuoteConvName = "STDQOTCNV";
	/**
	 * Supplies the EUR/USD rate basis used for spotDate and the list of rate bases scanned for
	 * pairs that have no market rate.
	 */
	protected static FXRateConvention stdQuoteConv = null;

	// Trading Parties
	protected static TradingParty cptyTpForFI = null;
	/**
	 * Trading party fields follow the form ownerTpForOther: the party belongs to the owner
	 * organization and holds the other side's legal entity, as both the lookups and the creation
	 * code show; takerTpForMaker, for example, is owned by the taker organization and points at
	 * makerLe.
	 */
	protected static TradingParty fiTpforCpty = null;
	protected static TradingParty fiTpForLp = null;
	protected static TradingParty lpTpForFi = null;
	protected static TradingParty lpTpForDd = null;
	protected static TradingParty ddTpForLp = null;

	protected static TradingParty makerPbTpForMaker = null;

	protected static TradingParty takerPbTpForTaker = null;
	protected static TradingParty takerPbTpForMakerPb = null;

	protected static TradingParty makerPbTpForTakerPb = null;
	protected static TradingParty takerTpForTakerPb = null;
	protected static TradingParty makerTpForMakerPb = null;

	protected static TradingParty takerTpForMaker = null;
	protected static TradingParty makerTpForTaker = null;
	protected static TradingParty takerPbTpForMaker = null;
	protected static TradingParty makerPbTpForTaker = null;
	protected static TradingParty takerTpForMakerPb = null;
	protected static TradingParty makerTpForTakerPb = null;

	protected static TradingParty lpTpForTakerPb = null;
	protected static TradingParty takerTpForLp = null;
	protected static TradingParty takerPbTpForLp = null;

	protected static TradingParty lpTpForMakerPb = null;
	protected static TradingParty makerPbTpForLp = null;
	protected static TradingParty lpTpForTaker = null;
	protected static TradingParty lpTpForMaker = null;
	protected static TradingParty makerTpForLp = null;

	/**
	 * Cross-FI parties come from the legal entity's own trading party for an organization rather
	 * than from a named lookup, and stay null when either side was not found.
	 */
	protected static TradingParty DFI1TpForXLP = null;
	protected static TradingParty DFI1TpForXPB = null;
	protected static TradingParty DFI1TpForAXLP = null;

	protected static TradingParty XLPTpForDFI1 = null;
	protected static TradingParty XLPTpForXPB = null;

	protected static TradingParty AXLPTpForDFI1 = null;
	protected static TradingParty AXLPTpForXPB = null;

	protected static TradingParty XPBTpForDFI1 = null;
	protected static TradingParty XPBTpForXLP = null;
	protected static TradingParty XPBTpForAXLP = null;

	// Legal Entities
	protected static LegalEntity cptyLe = null;

	protected static LegalEntity fiLe = null;
	protected static LegalEntity lpLe = null;
	protected static LegalEntity lp2Le = null;
	protected static LegalEntity ddLe = null;
	protected static LegalEntity takerLe = null;
	protected static LegalEntity makerPbLe = null;
	protected static LegalEntity takerPbLe = null;
	protected static LegalEntity makerLe = null;

	/**
	 * For the cross-FI organizations the legal entity short names equal the organization names, so
	 * DFI1Le is read with "DFI1", the same string as DFI1Org.
	 */
	protected static LegalEntity DFI1Le = null;
	protected static LegalEntity DFI2Le = null;
	protected static LegalEntity SD1Le = null;

	protected static LegalEntity XLPLe = null;
	protected static LegalEntity YLPLe = null;
	protected static LegalEntity ZLPLe = null;

	protected static LegalEntity AXLPLe = null;
	protected static LegalEntity AYLPLe = null;
	protected static LegalEntity AZLPLe = null;

	protected static LegalEntity XPBLe = null;
	protected static LegalEntity YPBLe = null;
	protected static LegalEntity ZPBLe = null;

	// Organizations
	protected static Organization cptyOrg = null;

	protected static Organization fiOrg = null;
	protected static Organization lpOrg = null;
	protected static Organization ddOrg = null;
	protected static Organization takerOrg = null;
	protected static Organization makerPbOrg = null;
	protected static Organization takerPbOrg = null;
	protected static Organization makerOrg = null;

	protected static Organization DFI1Org = null;
	protected static Organization DFI2Org = null;
	protected static Organization SD1Org = null;

	protected static Organization XLPOrg = null;
	protected static Organization YLPOrg = null;
	protected static Organization ZLPOrg = null;

	protected static Organization AXLPOrg = null;
	protected static Organization AYLPOrg = null;
	protected static Organization AZLPOrg = null;

	protected static Organization XPBOrg = null;
	protected static Organization YPBOrg = null;
	protected static Organization ZPBOrg = null;

	// Users
	protected static User fiUser = null;
	protected static User adminUser = null;
	protected static User lpUser = null;
	protected static User takerUser = null;
	protected static User makerUser = null;

	// Reader
	protected static ReadNamedEntityC namedEntityReader = new ReadNamedEntityC();

	/**
	 * EUR/USD spot date for tradeDate under the standard quote convention, computed once at class
	 * load.
	 */
	protected static IdcDate spotDate;
	/**
	 * Current rolled date of the ROLLTIME business center at class load; it is not refreshed if a
	 * test runs past a roll.
	 */
	protected static IdcDate tradeDate;

	protected static double DOUBLE_MINIMUM = .2;

	static {
		// The reader and noFXRateCurrencyPairs are declared above this block, so by Java's textual
		// order of static initialization they already exist when initializeData runs; moving those
		// declarations below the block would leave them null here.
		initializeData();
	}

	public DealingPTestCaseC(String name) {
		super(name);
	}

	/**
	 * The order of steps matters: organizations and legal entities come first because the cross-FI
	 * trading parties are derived from them, the rate convention must be read before the spot date
	 * is computed, the session context is set before rates are loaded, and the prime brokerage
	 * set-up runs last so it only fills parties that every lookup above left null. The null checks
	 * further down expect a lookup that finds nothing to yield null.
	 */
	private static void initializeData() {
		// Organizations
		cptyOrg = (Organization) namedEntityReader.execute(
				Organization.class, cptyName);
		fiOrg = (Organization) namedEntityReader.execute(Organization.class,
				fiName);
		lpOrg = (Organization) namedEntityReader.execute(Organization.class,
				lpName);
		ddOrg = (Organization) namedEntityReader.execute(Organization.class,
				ddName);
		makerPbOrg = (Organization) namedEntityReader.execute(
				Organization.class, makerPbName);
		takerPbOrg = (Organization) namedEntityReader.execute(
				Organization.class, takerPbName);
		makerOrg = (Organization) namedEntityReader.execute(Organization.class,
				makerName);
		takerOrg = (Organization) namedEntityReader.execute(Organization.class,
				takerName);
		DFI1Org = (Organization) namedEntityReader.execute(Organization.class,
				DFI1OrgName);
		DFI2Org = (Organization) namedEntityReader.execute(Organization.class,
				DFI2OrgName);
		SD1Org = (Organization) namedEntityReader.execute(Organization.class,
				SD1OrgName);
		XLPOrg = (Organization) namedEntityReader.execute(Organization.class,
				XLPOrgName);
		YLPOrg = (Organization) namedEntityReader.execute(Organization.class,
				YLPOrgName);
		ZLPOrg = (Organization) namedEntityReader.execute(Organization.class,
				ZLPOrgName);
		AXLPOrg = (Organization) namedEntityReader.execute(Organization.class,
				AXLPOrgName);
		AYLPOrg = (Organization) namedEntityReader.execute(Organization.class,
				AYLPOrgName);
		AZLPOrg = (Organization) namedEntityReader.execute(Organization.class,
				AZLPOrgName);
		XPBOrg = (Organization) namedEntityReader.execute(Organization.class,
				XPBOrgName);
		YPBOrg = (Organization) namedEntityReader.execute(Organization.class,
				YPBOrgName);
		ZPBOrg = (Organization) namedEntityReader.execute(Organization.class,
				ZPBOrgName);

		// Legal Entities

		cptyLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				cptyLeName);
		fiLe = (LegalEntity) namedEntityReader
				.execute(LegalEntity.class, fiLeName);
		lpLe = (LegalEntity) namedEntityReader
				.execute(LegalEntity.class, lpLeName);
		lp2Le = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				lpLe2Name);
		ddLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				ddLeName);
		makerPbLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				makerPbLeName);
		takerPbLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				takerPbLeName);
		makerLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				makerLeName);
		takerLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				takerLeName);
		DFI1Le = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				DFI1LeName);
		DFI2Le = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				DFI2LeName);
		SD1Le = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				SD1LeName);
		XLPLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				XLPLeName);
		YLPLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				YLPLeName);
		ZLPLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				ZLPLeName);
		AXLPLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				AXLPLeName);
		AYLPLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				AYLPLeName);
		AZLPLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				AZLPLeName);
		XPBLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				XPBLeName);
		YPBLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				YPBLeName);
		ZPBLe = (LegalEntity) namedEntityReader.execute(LegalEntity.class,
				ZPBLeName);

		// Trading Parties
		cptyTpForFI = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, fiLeName, cptyName);
		// Each trading party lookup passes a legal entity short name and the owning organization's
		// name or namespace; cptyTpForFI, read just above, is the party in FICpty11 that points at
		// FI1-le1.
		fiTpforCpty = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, cptyLeName, fiName);

		fiTpForLp = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, lpLeName, fiName);
		lpTpForFi = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, fiLeName, lpName);

		lpTpForDd = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, ddLeName, lpName);
		ddTpForLp = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, lpLeName, ddName);

		makerPbTpForMaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerPbLeName, makerName);

		takerPbTpForTaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerPbLeName, takerPbName);
		takerPbTpForMakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerPbLeName, takerPbNamespace);

		makerPbTpForTakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerPbLeName, makerPbNamespace);

		takerPbTpForTaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerLeName, takerPbNamespace);
		makerPbTpForMaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerLeName, makerPbNamespace);

		takerTpForTakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerPbLeName, takerName);
		makerTpForMakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerPbLeName, makerName);

		takerTpForMaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerLeName, takerName);
		makerTpForTaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerLeName, makerName);
		takerPbTpForMaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerLeName, takerPbNamespace);
		makerPbTpForTaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerLeName, makerPbNamespace);
		takerTpForMakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerPbLeName, takerName);
		makerTpForTakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerPbLeName, makerName);

		lpTpForTakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, takerPbLeName, lpName);

		takerTpForLp = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, lpLeName, takerName);
		takerPbTpForLp = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, lpLeName, takerPbNamespace);

		lpTpForMakerPb = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerPbLeName, lpName);
		makerPbTpForLp = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, lpLeName, makerPbNamespace);
		// Because the taker names equal the FI names, the LP's party for the taker is the very
		// object held in lpTpForFi, so no second lookup is made.
		lpTpForTaker = lpTpForFi;
		lpTpForMaker = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, makerLeName, lpName);

		makerTpForLp = (TradingParty) namedEntityReader.execute(
				TradingPartyC.class, lpLeName, makerName);

		// Trading Parties for Cross FI LPs
		DFI1TpForXLP = ((XLPLe == null || DFI1Org == null) ? null : XLPLe
				.getTradingParty(DFI1Org));
		// Each ternary checks both the legal entity and the organization, so a missing one gives a
		// null field instead of a NullPointerException during class loading.
		DFI1TpForXPB = ((XPBLe == null || DFI1Org == null) ? null : XPBLe
				.getTradingParty(DFI1Org));
		DFI1TpForAXLP = ((AXLPLe == null || DFI1Org == null) ? null : AXLPLe
				.getTradingParty(DFI1Org));

		XLPTpForDFI1 = ((DFI1Le == null || XLPOrg == null) ? null : DFI1Le
				.getTradingParty(XLPOrg));
		XLPTpForXPB = ((XPBLe == null || XLPOrg == null) ? null : XPBLe
				.getTradingParty(XLPOrg));

		AXLPTpForDFI1 = ((DFI1Le == null || AXLPOrg == null) ? null : DFI1Le
				.getTradingParty(AXLPOrg));
		AXLPTpForXPB = ((XPBLe == null || AXLPOrg == null) ? null : XPBLe
				.getTradingParty(AXLPOrg));

		XPBTpForDFI1 = ((DFI1Le == null || XPBOrg == null) ? null : DFI1Le
				.getTradingParty(XPBOrg));
		XPBTpForXLP = ((XLPLe == null || XPBOrg == null) ? null : XLPLe
				.getTradingParty(XPBOrg));
		XPBTpForAXLP = ((AXLPLe == null || XPBOrg == null) ? null : AXLPLe
				.getTradingParty(XPBOrg));

		// Users
		fiUser = (User) namedEntityReader.execute(User.class, fiUserName);
		adminUser = (User) namedEntityReader.execute(User.class, adminUserName);
		// lpUser is the user whose session context the thread takes on further down in this
		// method.
		lpUser = (User) namedEntityReader.execute(User.class, lpUserName);
		takerUser = (User) namedEntityReader.execute(User.class, takerUserName);
		makerUser = (User) namedEntityReader.execute(User.class, makerUserName);

		// Market Data and Fx Rate Convention
		staticMds = (FXMarketDataSet) namedEntityReader.execute(
				FXMarketDataSet.class, staticMdsName);
		stdQuoteConv = (FXRateConvention) namedEntityReader.execute(
				FXRateConvention.class, standardQuoteConvName);

		// A separate reader instance is used for the business center; its rolled date fixes
		// tradeDate for the whole run, and spotDate follows from it through the EUR/USD basis.
		BusinessCenter rollBc = ((BusinessCenter) new ReadNamedEntityC()
				.execute(BusinessCenterC.class, "ROLLTIME"));
		tradeDate = rollBc.getCurrentRolledDate();
		// If stdQuoteConv was not found or has no EUR/USD basis this throws inside the static
		// initializer, and the class then fails to load with an ExceptionInInitializerError.
		spotDate = stdQuoteConv.getFXRateBasis("EUR", "USD").getSpotDate(
				tradeDate);

		// set default users and dealing entities for organizations
		setDefaultUser(takerOrg);
		// setDefaultUser changes only organizations that have no default dealing user; each call
		// opens and commits its own transaction.
		setDefaultUser(takerPbOrg);
		setDefaultUser(makerPbOrg);
		setDefaultUser(makerOrg);
		setDefaultUser(lpOrg);
		setDefaultUser(ddOrg);

		// Works like the user step above, for the default dealing legal entity.
		setDefaultDealingEntity(takerOrg);
		setDefaultDealingEntity(takerPbOrg);
		setDefaultDealingEntity(makerPbOrg);
		setDefaultDealingEntity(makerOrg);
		setDefaultDealingEntity(lpOrg);
		setDefaultDealingEntity(ddOrg);

		// The thread runs under the LP user's session from here on; a failure is logged and
		// start-up continues with whatever context the thread had.
		try {
			IdcSessionContext sessContext = IdcSessionManager.getInstance()
					.getSessionContext(lpUser);
			IdcSessionManager.getInstance().setSessionContext(sessContext);
		} catch (Exception e) {
			log.error("DealingPTestCaseC.init.ERROR : Error initilising the test.",
					e);
		}

		// Rates are loaded without the extra spread; a subclass can call
		// initCurrencyPairRates(true) later to widen them.
		initCurrencyPairRates(false);
		initNoFXRateCurrencyPairs();

		// set facades for the trades
		FacadeFactory
				.setFacade("TradeStateFacade", Trade.class,
						TradeStateFacadeC.class);
		// Both facade mappings are registered by name and class before any test runs; the prime
		// brokerage set-up that follows comes last because it relies on every trading party lookup
		// above.
		FacadeFactory.setFacade("fx_audit_FXTradeAuditEventFacade",
				FXSingleLegC.class, AuditEventFacadeC.class);

		//prepare the prime brokerage relationship
		initPrimeBrokerRelationship();
	}

	/** 
	 * Initializes the bid and offer rates of each currency pair
	 */
	protected static void initCurrencyPairRates(boolean spread) {
		// Any throwable is passed on unchanged through rethrowUnchecked, so a checked exception
		// from the market data calls reaches the caller without being declared or wrapped.
		try {
			// These literal values act only as a fallback: a pair keeps its literal pair of rates
			// when the market data set has no base date or no spot element for it. Each call
			// rebuilds both arrays, so values from an earlier call are discarded.
			bidRates = new double[] { 1.2344, 1.7566, 1.5534, 1.3433, 123.44,
					2.4545, 2.3434, 114.45, 1.3433, 1.5656 };
			offerRates = new double[] { 1.2355, 1.7888, 1.5645, 1.3444, 126.44,
					2.489, 2.4898, 116.23, 1.3987, 1.5929 };
			// With no base date the method returns with the literal values and applies no spread,
			// even when spread is true.
			if (staticMds.getBaseDate() == null) {
				return;
			}

			for (int i = 0; i < currencyPairs.length; ++i) {
				String ccyPair = currencyPairs[i];

				// The pair string is split at its slash: in "EUR/USD" the slash is at index 3,
				// giving "EUR" as the base and "USD" as the variable currency.
				Currency baseCcy = CurrencyFactory.getCurrency(ccyPair
						.substring(0, ccyPair.indexOf('/')));
				Currency varCcy = CurrencyFactory.getCurrency(ccyPair
						.substring(ccyPair.indexOf('/') + 1));
				FXMarketDataElement fxMde = staticMds
						.findSpotConversionMarketDataElement(baseCcy, varCcy,
								true);
				if (fxMde != null) {
					FXPrice fxPrc = fxMde.getFXPrice();
					// A price whose bid or offer rate is inverted is flipped before spot rates are
					// read, so the array entry follows the pair's own base/variable direction; the
					// flip is done on a clone, not on the price object the element returned.
					if (fxPrc.getBidFXRate().isRateInverted()
							|| fxPrc.getOfferFXRate().isRateInverted()) {
						fxPrc = (FXPrice) fxPrc.clone();
						fxPrc.invert();
					}
					// With spread true the bid is lowered and the offer raised by 0.001 each: a
					// market bid of 1.2344 and offer of 1.2355 become 1.2334 and 1.2365, widening
					// the gap from 0.0011 to 0.0031.
					bidRates[i] = fxPrc.getBidFXRate().getSpotRate()
							- (spread ? 0.001 : 0);
					offerRates[i] = fxPrc.getOfferFXRate().getSpotRate()
							+ (spread ? 0.001 : 0);
				}
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}

	}

	/** 
	 * Initializes the list of the currency pairs that do not have market rates
	 */

	protected static void initNoFXRateCurrencyPairs() {

		// With no base date nothing is added and the set keeps what it already holds.
		if (staticMds.getBaseDate() == null) {
			return;
		}

		// Every rate basis in the standard convention is checked; a pair goes into the set only
		// when the market data set has no spot element for it and the basis is deliverable, so
		// non-deliverable pairs never appear here.
		for (FXRateBasis fxRateBasis : stdQuoteConv.getFXRateBasis()) {
			FXMarketDataElement fxMde = staticMds
					.findSpotConversionMarketDataElement(
							fxRateBasis.getBaseCurrency(),
							fxRateBasis.getVariableCurrency(), true);
			if (fxMde == null && !fxRateBasis.isNonDeliverable()) {
				// The static set is only ever added to, and as a HashSet it keeps one copy of
				// equal pairs, so calling this method again never removes a pair that has since
				// gained a rate.
				noFXRateCurrencyPairs.add(fxRateBasis.getCurrencyPair());
			}
		}
	}

	protected void sleepFor(long interval) {
		// Any exception, an interrupt included, is logged and swallowed, so the caller cannot tell
		// whether the full interval passed.
		try {
			log.info("Sleeping for " + interval);
			Thread.sleep(interval);
			log.info("Finished Sleeping for " + interval);
		} catch (Exception e) {
			log.error("Error sleeping for interval=" + interval);
		}
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/** 
	 * Initializes the current thread with the user
	 */
	protected static void init(User user) {
		// Same session set-up as in initializeData, for any user; when the context lookup throws,
		// setSessionContext is skipped and the thread keeps its previous context.
		try {
			IdcSessionContext sessContext = IdcSessionManager.getInstance()
					.getSessionContext(user);
			IdcSessionManager.getInstance().setSessionContext(sessContext);
		} catch (Exception e) {
			log.error("DealingPTestCaseC.init.ERROR : Error initilising the test.",
					e);
		}
	}

	/** 
	 * Initializes and starts a transaction on the thread
	 */
	protected static IdcTransaction initTransaction() throws Exception {
		// Whatever transaction the thread held is detached, neither committed nor released, before
		// a new one is created and attached; the caller owns the returned transaction and commits
		// it, and releases it through releaseTransaction when needed.
		IdcSessionManager.getInstance().setTransaction(null);
		IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
		IdcSessionManager.getInstance().setTransaction(tx);
		return tx;
	}

	/** 
	 * Commits the transaction
	 */
	protected static void commitTransaction(IdcTransaction tx) throws Exception {
		// Only commits; releasing is left to releaseTransaction.
		tx.commit();
	}

	/** 
	 * Releases the transaction
	 */
	protected void releaseTransaction(IdcTransaction tx) {
		// The null check lets callers use this in a finally block even when initTransaction threw
		// before a transaction was assigned.
		if (tx != null) {
			tx.release();
		}
	}

	/**
	 * Test messages go out at warn level with a fixed marker prefix, the same format writeLog
	 * uses.
	 */
	@Override
	public void log(String str) {

		log.warn("################################ " + str);
	}

	/**
	 * Static form of log for use from static helpers and the initializer, which cannot call the
	 * instance method.
	 */
	public static void writeLog(String str) {
		log.warn("################################ " + str);
	}

	/** 
	 * Sets up the prime brokerage relationship between the trading parties
	 */
	private static void initPrimeBrokerRelationship() {
		// The whole set-up runs in one transaction. Any exception, including a
		// NullPointerException when a party needed below such as takerTpForTakerPb was never
		// found, is logged, the commit is skipped and none of the links are stored.
		try {
			IdcTransaction tx = initTransaction();
			// These three classes are taken off the read-only list so the unit of work tracks the
			// new trading parties and the edits to the organizations and legal entities that hold
			// them.
			tx.getUOW().removeReadOnlyClass(LegalEntityC.class);
			tx.getUOW().removeReadOnlyClass(OrganizationC.class);
			tx.getUOW().removeReadOnlyClass(TradingPartyC.class);

			// create missing trading parties
			// takerTpForMaker
			if (takerTpForMaker == null) {
				// Each missing party is built the same way: a new registered trading party takes
				// the registered copy of the other side's legal entity and that entity's short
				// name, belongs to the registered owner organization and its namespace, and is
				// added to both the organization's and the legal entity's trading party
				// collections so the link is visible from either end. Here the owner is the taker
				// and the other side the maker.
				Organization registeredTakerOrg = (Organization) takerOrg
						.getRegisteredObject();
				takerTpForMaker = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredMakerLe = (LegalEntity) makerLe
						.getRegisteredObject();
				takerTpForMaker.setLegalEntity(registeredMakerLe);
				takerTpForMaker.setShortName(makerLe.getShortName());
				takerTpForMaker.setOrganization(registeredTakerOrg);
				takerTpForMaker.setNamespace(registeredTakerOrg.getNamespace());
				registeredTakerOrg.getTradingParties().add(takerTpForMaker);
				registeredMakerLe.getTradingParties().add(takerTpForMaker);
			}
			// makerTpForTaker
			if (makerTpForTaker == null) {
				// Mirror of the block above: owner is the maker organization, other side the
				// taker's legal entity.
				Organization registeredMakerOrg = (Organization) makerOrg
						.getRegisteredObject();
				makerTpForTaker = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredTakerLe = (LegalEntity) takerLe
						.getRegisteredObject();
				makerTpForTaker.setLegalEntity(registeredTakerLe);
				makerTpForTaker.setShortName(takerLe.getShortName());
				makerTpForTaker.setOrganization(registeredMakerOrg);
				makerTpForTaker.setNamespace(registeredMakerOrg.getNamespace());
				registeredMakerOrg.getTradingParties().add(makerTpForTaker);
				registeredTakerLe.getTradingParties().add(makerTpForTaker);
			}
			// takerPbTpForMaker
			if (takerPbTpForMaker == null) {
				// Owner is the taker's prime broker, other side the maker's legal entity.
				Organization registeredTakerPbOrg = (Organization) takerPbOrg
						.getRegisteredObject();
				takerPbTpForMaker = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredMakerLe = (LegalEntity) makerLe
						.getRegisteredObject();
				takerPbTpForMaker.setLegalEntity(registeredMakerLe);
				takerPbTpForMaker.setShortName(makerLe.getShortName());
				takerPbTpForMaker.setOrganization(registeredTakerPbOrg);
				takerPbTpForMaker.setNamespace(registeredTakerPbOrg
						.getNamespace());
				registeredTakerPbOrg.getTradingParties().add(takerPbTpForMaker);
				registeredMakerLe.getTradingParties().add(takerPbTpForMaker);

			}

			// makerPbTpForTaker
			if (makerPbTpForTaker == null) {
				Organization registeredMakerPbOrg = (Organization) makerPbOrg
						.getRegisteredObject();
				makerPbTpForTaker = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredTakerLe = (LegalEntity) takerLe
						.getRegisteredObject();
				makerPbTpForTaker.setLegalEntity(registeredTakerLe);
				makerPbTpForTaker.setShortName(takerLe.getShortName());
				makerPbTpForTaker.setOrganization(registeredMakerPbOrg);
				makerPbTpForTaker.setNamespace(registeredMakerPbOrg
						.getNamespace());
				registeredMakerPbOrg.getTradingParties().add(makerPbTpForTaker);
				registeredTakerLe.getTradingParties().add(makerPbTpForTaker);
			}

			// takerPbTpForMakerPb
			if (takerPbTpForMakerPb == null) {
				// Links the two prime brokers: owner is the taker's prime broker, other side the
				// maker's prime broker legal entity; the next block builds the reverse party.
				Organization registeredTakerPbOrg = (Organization) takerPbOrg
						.getRegisteredObject();
				takerPbTpForMakerPb = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredMakerPbLe = (LegalEntity) makerPbLe
						.getRegisteredObject();
				takerPbTpForMakerPb.setLegalEntity(registeredMakerPbLe);
				takerPbTpForMakerPb.setShortName(makerPbLe.getShortName());
				takerPbTpForMakerPb.setOrganization(registeredTakerPbOrg);
				takerPbTpForMakerPb.setNamespace(registeredTakerPbOrg
						.getNamespace());
				registeredTakerPbOrg.getTradingParties().add(
						takerPbTpForMakerPb);
				registeredMakerPbLe.getTradingParties().add(takerPbTpForMakerPb);
			}
			// makerPbTpForTakerPb
			if (makerPbTpForTakerPb == null) {
				Organization registeredPbLpOrg = (Organization) makerPbOrg
						.getRegisteredObject();
				makerPbTpForTakerPb = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredTakerPbLe = (LegalEntity) takerPbLe
						.getRegisteredObject();
				makerPbTpForTakerPb.setLegalEntity(registeredTakerPbLe);
				makerPbTpForTakerPb.setShortName(takerPbLe.getShortName());
				makerPbTpForTakerPb.setOrganization(registeredPbLpOrg);
				makerPbTpForTakerPb
						.setNamespace(registeredPbLpOrg.getNamespace());
				registeredPbLpOrg.getTradingParties().add(makerPbTpForTakerPb);
				registeredTakerPbLe.getTradingParties().add(makerPbTpForTakerPb);
			}

			// makerTpForTakerPb
			if (makerTpForTakerPb == null) {
				// Owner is the maker organization, other side the taker's prime broker legal
				// entity.
				Organization registeredMakerOrg = (Organization) makerOrg
						.getRegisteredObject();
				makerTpForTakerPb = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredTakerPbLe = (LegalEntity) takerPbLe
						.getRegisteredObject();
				makerTpForTakerPb.setLegalEntity(registeredTakerPbLe);
				makerTpForTakerPb.setShortName(takerPbLe.getShortName());
				makerTpForTakerPb.setOrganization(registeredMakerOrg);
				makerTpForTakerPb.setNamespace(registeredMakerOrg.getNamespace());
				registeredMakerOrg.getTradingParties().add(makerTpForTakerPb);
				registeredTakerPbLe.getTradingParties().add(makerTpForTakerPb);
			}

			// takerTpForMakerPb
			if (takerTpForMakerPb == null) {
				Organization registeredTakerOrg = (Organization) takerOrg
						.getRegisteredObject();
				takerTpForMakerPb = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredMakerPbLe = (LegalEntity) makerPbLe
						.getRegisteredObject();
				takerTpForMakerPb.setLegalEntity(registeredMakerPbLe);
				takerTpForMakerPb.setShortName(makerPbLe.getShortName());
				takerTpForMakerPb.setOrganization(registeredTakerOrg);
				takerTpForMakerPb.setNamespace(registeredTakerOrg.getNamespace());
				registeredTakerOrg.getTradingParties().add(takerTpForMakerPb);
				registeredMakerPbLe.getTradingParties().add(takerTpForMakerPb);
			}

			// takerTpForLp
			if (takerTpForLp == null) {
				// Owner is the taker organization, other side the LP's default legal entity; the
				// LP blocks that follow complete the LP links in both directions.
				Organization registeredTakerOrg = (Organization) takerOrg
						.getRegisteredObject();
				takerTpForLp = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredLpLe = (LegalEntity) lpLe
						.getRegisteredObject();
				takerTpForLp.setLegalEntity(registeredLpLe);
				takerTpForLp.setShortName(lpLe.getShortName());
				takerTpForLp.setOrganization(registeredTakerOrg);
				takerTpForLp.setNamespace(registeredTakerOrg.getNamespace());
				registeredTakerOrg.getTradingParties().add(takerTpForLp);
				registeredLpLe.getTradingParties().add(takerTpForLp);
			}
			// lpTpForTakerPb
			if (lpTpForTakerPb == null) {
				Organization registeredLpOrg = (Organization) lpOrg
						.getRegisteredObject();
				lpTpForTakerPb = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredTakerPbLe = (LegalEntity) takerPbLe
						.getRegisteredObject();
				lpTpForTakerPb.setLegalEntity(registeredTakerPbLe);
				lpTpForTakerPb.setShortName(takerPbLe.getShortName());
				lpTpForTakerPb.setOrganization(registeredLpOrg);
				lpTpForTakerPb.setNamespace(registeredLpOrg.getNamespace());
				registeredLpOrg.getTradingParties().add(lpTpForTakerPb);
				registeredTakerPbLe.getTradingParties().add(lpTpForTakerPb);
			}
			// lpTpForMakerPb
			if (lpTpForMakerPb == null) {
				Organization registeredLpOrg = (Organization) lpOrg
						.getRegisteredObject();
				lpTpForMakerPb = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredMakerPbLe = (LegalEntity) makerPbLe
						.getRegisteredObject();
				lpTpForMakerPb.setLegalEntity(registeredMakerPbLe);
				lpTpForMakerPb.setShortName(makerPbLe.getShortName());
				lpTpForMakerPb.setOrganization(registeredLpOrg);
				lpTpForMakerPb.setNamespace(registeredLpOrg.getNamespace());
				registeredLpOrg.getTradingParties().add(lpTpForMakerPb);
				registeredMakerPbLe.getTradingParties().add(lpTpForMakerPb);
			}
			// takerPbTpForLp
			if (takerPbTpForLp == null) {
				Organization registeredTakerPbOrg = (Organization) takerPbOrg
						.getRegisteredObject();
				takerPbTpForLp = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredLpLe = (LegalEntity) lpLe
						.getRegisteredObject();
				takerPbTpForLp.setLegalEntity(registeredLpLe);
				takerPbTpForLp.setShortName(lpLe.getShortName());
				takerPbTpForLp.setOrganization(registeredTakerPbOrg);
				takerPbTpForLp.setNamespace(registeredTakerPbOrg.getNamespace());
				registeredTakerPbOrg.getTradingParties().add(takerPbTpForLp);
				registeredLpLe.getTradingParties().add(takerPbTpForLp);
			}
			// makerPbTpForLp
			if (makerPbTpForLp == null) {
				Organization registeredMakerPbOrg = (Organization) makerPbOrg
						.getRegisteredObject();
				makerPbTpForLp = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredLpLe = (LegalEntity) lpLe
						.getRegisteredObject();
				makerPbTpForLp.setLegalEntity(registeredLpLe);
				makerPbTpForLp.setShortName(lpLe.getShortName());
				makerPbTpForLp.setOrganization(registeredMakerPbOrg);
				makerPbTpForLp.setNamespace(registeredMakerPbOrg.getNamespace());
				registeredMakerPbOrg.getTradingParties().add(makerPbTpForLp);
				registeredLpLe.getTradingParties().add(makerPbTpForLp);
			}
			// makerTpForLp
			if (makerTpForLp == null) {
				Organization registeredMakerOrg = (Organization) makerOrg
						.getRegisteredObject();
				makerTpForLp = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredLpLe = (LegalEntity) lpLe
						.getRegisteredObject();
				makerTpForLp.setLegalEntity(registeredLpLe);
				makerTpForLp.setShortName(lpLe.getShortName());
				makerTpForLp.setOrganization(registeredMakerOrg);
				makerTpForLp.setNamespace(registeredMakerOrg.getNamespace());
				registeredMakerOrg.getTradingParties().add(makerTpForLp);
				registeredLpLe.getTradingParties().add(makerTpForLp);

			}
			// lpTpForMaker
			if (lpTpForMaker == null) {
				Organization registeredLpOrg = (Organization) lpOrg
						.getRegisteredObject();
				lpTpForMaker = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredMakerLe = (LegalEntity) makerLe
						.getRegisteredObject();
				lpTpForMaker.setLegalEntity(registeredMakerLe);
				lpTpForMaker.setShortName(makerLe.getShortName());
				lpTpForMaker.setOrganization(registeredLpOrg);
				lpTpForMaker.setNamespace(registeredLpOrg.getNamespace());
				registeredLpOrg.getTradingParties().add(lpTpForMaker);
				registeredMakerLe.getTradingParties().add(lpTpForMaker);

			}
			// makerPbTpForMaker
			if (makerPbTpForMaker == null) {
				// The maker-side and taker-side parties for their own prime brokers are built
				// last, and the prime broker links below depend on them existing.
				Organization registeredMakerPbOrg = (Organization) makerPbOrg
						.getRegisteredObject();
				makerPbTpForMaker = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredMakerLe = (LegalEntity) makerLe
						.getRegisteredObject();
				makerPbTpForMaker.setLegalEntity(registeredMakerLe);
				makerPbTpForMaker.setShortName(makerLe.getShortName());
				makerPbTpForMaker.setOrganization(registeredMakerPbOrg);
				makerPbTpForMaker
						.setNamespace(registeredMakerPbOrg.getNamespace());
				registeredMakerPbOrg.getTradingParties()
						.add(makerPbTpForMaker);
				registeredMakerLe.getTradingParties().add(makerPbTpForMaker);
			}
			// takerPbTpForTaker
			if (takerPbTpForTaker == null) {
				Organization registeredTakerPbOrg = (Organization) takerPbOrg
						.getRegisteredObject();
				takerPbTpForTaker = (TradingParty) CounterpartyFactory
						.newTradingParty().getRegisteredObject();
				LegalEntity registeredTakerLe = (LegalEntity) takerLe
						.getRegisteredObject();
				takerPbTpForTaker.setLegalEntity(registeredTakerLe);
				takerPbTpForTaker.setShortName(takerLe.getShortName());
				takerPbTpForTaker.setOrganization(registeredTakerPbOrg);
				takerPbTpForTaker
						.setNamespace(registeredTakerPbOrg.getNamespace());
				registeredTakerPbOrg.getTradingParties()
						.add(takerPbTpForTaker);
				registeredTakerLe.getTradingParties().add(takerPbTpForTaker);
			}

			// Setting the prime brokers

			TradingParty registerdTakerTpForMaker = (TradingParty) takerTpForMaker
					.getRegisteredObject();
			// Prime broker links are set on registered copies so the unit of work records them;
			// the taker's party for the maker routes both its prime broker and its credit prime
			// broker through takerTpForTakerPb, with brokerage credit used.
			registerdTakerTpForMaker
					.setPrimeBrokerTradingParty((TradingParty) takerTpForTakerPb
							.getRegisteredObject());
			registerdTakerTpForMaker
					.setPrimeBrokerCreditTradingParty((TradingParty) takerTpForTakerPb
							.getRegisteredObject());
			registerdTakerTpForMaker.setPrimeBrokerageCreditUsed(true);

			TradingParty registeredMakerTpForTaker = (TradingParty) makerTpForTaker
					.getRegisteredObject();
			// The maker's party for the taker does the same through makerTpForMakerPb.
			registeredMakerTpForTaker
					.setPrimeBrokerTradingParty((TradingParty) makerTpForMakerPb
							.getRegisteredObject());
			registeredMakerTpForTaker
					.setPrimeBrokerCreditTradingParty((TradingParty) makerTpForMakerPb
							.getRegisteredObject());
			registeredMakerTpForTaker.setPrimeBrokerageCreditUsed(true);

			TradingParty registerdTakerTpForLp = (TradingParty) takerTpForLp
					.getRegisteredObject();
			// The taker's party for the LP names the same prime broker as its party for the maker,
			// but with brokerage credit not used.
			registerdTakerTpForLp
					.setPrimeBrokerTradingParty((TradingParty) takerTpForTakerPb
							.getRegisteredObject());
			registerdTakerTpForLp
					.setPrimeBrokerCreditTradingParty((TradingParty) takerTpForTakerPb
							.getRegisteredObject());
			registerdTakerTpForLp.setPrimeBrokerageCreditUsed(false);

			TradingParty registeredLpTpForTaker = (TradingParty) lpTpForTaker
					.getRegisteredObject();
			// The LP's party for the taker points at lpTpForMakerPb for both links, again with
			// credit not used.
			registeredLpTpForTaker
					.setPrimeBrokerTradingParty((TradingParty) lpTpForMakerPb
							.getRegisteredObject());
			registeredLpTpForTaker
					.setPrimeBrokerCreditTradingParty((TradingParty) lpTpForMakerPb
							.getRegisteredObject());
			registeredLpTpForTaker.setPrimeBrokerageCreditUsed(false);

			TradingParty registeredMakerTpForLp = (TradingParty) makerTpForLp
					.getRegisteredObject();
			// The maker's party for the LP points at makerTpForTaker, which the blocks above
			// guarantee is set, and uses brokerage credit.
			registeredMakerTpForLp
					.setPrimeBrokerTradingParty((TradingParty) makerTpForTaker
							.getRegisteredObject());
			registeredMakerTpForLp
					.setPrimeBrokerCreditTradingParty((TradingParty) makerTpForTaker
							.getRegisteredObject());
			registeredMakerTpForLp.setPrimeBrokerageCreditUsed(true);

			TradingParty registeredLpTpForMaker = (TradingParty) lpTpForMaker
					.getRegisteredObject();
			// The LP's party for the maker points at lpTpForTaker and uses brokerage credit.
			registeredLpTpForMaker
					.setPrimeBrokerTradingParty((TradingParty) lpTpForTaker
							.getRegisteredObject());
			registeredLpTpForMaker
					.setPrimeBrokerCreditTradingParty((TradingParty) lpTpForTaker
							.getRegisteredObject());
			registeredLpTpForMaker.setPrimeBrokerageCreditUsed(true);

			// The commit comes only after every link above is set, so a failure at any earlier
			// step discards all of them together.
			commitTransaction(tx);
		} catch (Exception e) {
			log.error("DealingPTestCaseC.initPrimeBrokerRelationship.ERROR", e);
		}
	}

	/** 
	 * Prepares a test single leg quote
	 */
	public static Quote prepareSingleLegQuote(Organization org,
			String ccyPair, double bidRate, double offerRate) {
		// Thin wrapper that passes its arguments unchanged to DealingTestUtilC.
		return DealingTestUtilC.createTestSingleLegQuote(org, ccyPair, bidRate, offerRate);
	}

	/** 
	 * Prepares a test single leg request
	 */
	public static Request prepareSingleLegRequest(FXSingleLeg trade) {
		return DealingTestUtilC.createTestSingleLegRequest(trade);
	}

	/** 
	 * Prepares a test swap request
	 */
	public static Request prepareSwapRequest(FXSwap trade) {
		return DealingTestUtilC.createTestSwapRequest(trade);
	}

	/** 
	 * Updates the value date of an existing single leg trade
	 */
	protected void updateTradeValueDate(Trade trade, int addNoOfDays) {
		// The trade is cast to FXSingleLeg, so passing a swap here throws ClassCastException;
		// swaps go through updateSwapTradeAmount.
		DealingTestUtilC.updateTestSingleLegTradeValueDate(
				(FXSingleLeg) trade, addNoOfDays);
	}

	/** 
	 * Updates the amount of an existing single leg trade
	 */
	protected void updateTradeAmount(Trade trade, double newAmt,
			boolean isBid, boolean isBaseAmt) {
		// Same cast as updateTradeValueDate, so only single leg trades are accepted.
		DealingTestUtilC.updateTestSingleLegTradeAmount((FXSingleLeg) trade,
				newAmt, isBid, isBaseAmt);
	}

	/** 
	 * Updates the amount of an existing swap trade
	 */
	protected void updateSwapTradeAmount(Trade trade, double newNearAmt,
			double newFarAmt, boolean isBid, boolean isBaseAmt) {
		DealingTestUtilC.updateTestSwapTradeAmount(trade, newNearAmt, newFarAmt,
				isBid, isBaseAmt);
	}

	/** 
	 * Prepares a test single leg trade
	 */
	public static FXSingleLeg prepareSingleLegTrade(double amt, boolean isBid,
			boolean isBaseAmt, String ccyPair, Organization org, TradingParty tp, double rate,
			IdcDate valueDate) {
		// Passes true for the util method's fourth flag, which these wrappers never expose to
		// callers; the fixing-date overload below does the same.
		return DealingTestUtilC.createTestSingleLegTrade(amt, isBid, isBaseAmt, true, ccyPair,
				org, tp, rate, valueDate);
	}

	/** 
	 * Prepares a test single leg trade with a fixing date and tenor
	 */
	public static FXSingleLeg prepareSingleLegTrade(double amt, boolean isBid,
			boolean isBaseAmt, String ccyPair, Organization org, TradingParty tp, double rate,
			IdcDate valueDate, IdcDate fixingDate, Tenor fixingTenor) {
		return DealingTestUtilC.createTestSingleLegTrade(amt, isBid, isBaseAmt, true, ccyPair,
				org, tp, rate, valueDate, fixingDate, fixingTenor);
	}

	/** 
	 * Prepares a test swap trade
	 */
	public static FXSwap prepareSwapTrade(double nearAmt, double farAmt,
			boolean isNearBid, boolean isFarBid, boolean isNearBaseAmt, boolean isFarBaseAmt,
			String ccyPair, Organization org, TradingParty tp, double nearRate, double farRate, 
			IdcDate nearDate, IdcDate farDate) {
		// Passes true for the two flags after the base-amount flags, one per leg, so callers
		// cannot change them here.
		return DealingTestUtilC.createTestSwapTrade(nearAmt, farAmt, isNearBid, isFarBid,
				isNearBaseAmt, isFarBaseAmt, true, true, ccyPair, org, tp,
				nearRate, farRate, nearDate, farDate);
	}


	/**
	 * Runs the named stylesheet over the XML through a new binder; on any error the stack trace is
	 * printed and fail() ends the test.
	 */
	protected String getStylesheetAppliedXML(String xmlMessage, String xslName) {
		String message = xmlMessage;

		try {
			Reader xmlReader = new StringReader(xmlMessage);
			StringWriter writer = new StringWriter();
			JavaXMLBinderFactory.newJavaXMLBinder().transformXML(xmlReader,
					writer, xslName);
			message = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		return message;
	}

	/**
	 * Binds the object to XML with the named mapping, logs the result at debug level and fails the
	 * test on any exception.
	 */
	protected String convertToXML(Object object, String mapping) {
		String xmlOutput = "";
		try {
			StringWriter sw = new StringWriter();
			JavaXMLBinderFactory.newJavaXMLBinder().convertToXML(sw, object,
					mapping);
			xmlOutput = sw.toString();
			log.debug("xml output=" + sw.toString());

		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		return xmlOutput;
	}

	/**
	 * Same transformation as getStylesheetAppliedXML, with the output also logged at debug level.
	 */
	protected String applyStleSheetOnXML(String inputXML, String styleSheet) {
		String xmlOutput = "";
		try {

			Reader xmlReader = new StringReader(inputXML);
			StringWriter sw = new StringWriter();
			JavaXMLBinderFactory.newJavaXMLBinder().transformXML(xmlReader, sw,
					styleSheet);
			xmlOutput = sw.toString();
			log.debug("xml output after applying stylesheet =" + sw.toString());
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		return xmlOutput;
	}

	/**
	 * Reverse of convertToXML with a mapping name; the result is untyped, so callers cast it to
	 * the class the mapping produces.
	 */
	protected Object convertFromXML(String xml, String mapping) {
		Object obj = null;
		try {
			StringReader reader = new StringReader(xml);
			obj = JavaXMLBinderFactory.newJavaXMLBinder().convertFromXML(
					reader, mapping);
			log.debug("converted object from xml message=" + obj);
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
		return obj;
	}

	/**
	 * The passed unit of work is used only for reads, while changes go through two fresh sessions:
	 * first every counterparty trade has its covered and containing links cleared and that is
	 * committed, then legs, counterparty trades, trades, net positions and deals are deleted in
	 * one commit. Any exception is logged and not rethrown, so callers see no failure.
	 */
	public void deleteAllDealingData(UnitOfWork uow) throws Exception {
		try {

			UnitOfWork updateUOW = PersistenceFactory.newSession()
					.acquireUnitOfWork();

			@SuppressWarnings("unchecked")
			Collection<CptyTrade> cptyTrades = (Collection<CptyTrade>) uow
					.readAllObjects(CptyTradeC.class);

			for (CptyTrade ct : cptyTrades) {
				// Only the registered copy is tracked, so the loop variable is reassigned before
				// the links are cleared for the update unit of work to write them.
				ct = (CptyTrade) updateUOW.registerObject(ct);
				ct.setCoveredCptyTrade(null);
				ct.setContainingCptyTrade(null);
			}

			// Committing the unlinking before any delete means the delete unit of work no longer
			// sees counterparty trades pointing at one another.
			updateUOW.commit();

			UnitOfWork deleteingUOW = PersistenceFactory.newSession()
					.acquireUnitOfWork();

			// Objects are read again from the caller's unit of work, so what gets deleted is what
			// that unit of work can see.
			deleteingUOW.deleteAllObjects(uow.readAllObjects(TradeLegC.class));

			deleteingUOW
					.deleteAllObjects(uow.readAllObjects(CptyTradeC.class));
			deleteingUOW.deleteAllObjects(uow.readAllObjects(TradeC.class));
			deleteingUOW.deleteAllObjects(uow
					.readAllObjects(NetPositionC.class));
			deleteingUOW.deleteAllObjects(uow.readAllObjects(DealC.class));
			deleteingUOW.commit();
		} catch (Exception e) {
			log.error("deleteAllDealingData", e);
		}
	}

	/**
	 * Built on first use by getDealingTransactionReadOnlyClasses and cached per test instance.
	 */
	Vector<Class> roClasses;

	/**
	 * Every call returns the same Vector, so a caller that changes it changes it for later calls
	 * on this instance as well.
	 */
	protected Vector<Class> getDealingTransactionReadOnlyClasses() {
		if (roClasses == null) {
			roClasses = new Vector<Class>(30);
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

			roClasses.add(WeekDayInMonthDateRuleC.class);
			roClasses.add(HolidayDateRuleC.class);
			roClasses.add(CreditUtilizationCalculatorC.class);
			roClasses.add(CreditLimitClassificationC.class);
			roClasses.add(CreditLimitRuleSetC.class);

			roClasses.add(MarketDataSetC.class);
			roClasses.add(CreditLimitRuleC.class);
			roClasses.add(CounterpartyCreditLimitRuleC.class);

			roClasses.add(CreditLimitRuleSetC.class);
			roClasses.add(MarketDataSetC.class);
			roClasses.add(CreditLimitRuleC.class);
			roClasses.add(CounterpartyCreditLimitRuleC.class);
			roClasses.add(CreditUtilizationC.class);

		}

		return roClasses;
	}

	/**
	 * Opens its own transaction only when the organization has no default dealing user. With users
	 * present, the first element of org.getUsers().toArray() becomes the default, so the choice
	 * follows that collection's iteration order; with none, a new user named from the short name
	 * plus "Usr1" (short name DD1 gives "DD1Usr1") is created in the organization's namespace.
	 * Errors are logged and start-up goes on.
	 */
	private static void setDefaultUser(Organization org) {
		try {
			User defaultUser = org.getDefaultDealingUser();
			if (defaultUser == null) {
				IdcTransaction tx = initTransaction();
				// Organizations become writable in this transaction so the default can be set,
				// while namespaces are kept read-only.
				tx.getUOW().removeReadOnlyClass(OrganizationC.class);
				tx.getUOW().addReadOnlyClass(NamespaceC.class);
				if (!org.getUsers().isEmpty()) {

					User usr = (User) org.getUsers().toArray()[0];
					usr = (User) usr.getRegisteredObject();
					// The registered copy is edited so the commit writes the change; reassigning
					// the parameter leaves the caller's static field holding the object it read
					// earlier.
					org = (Organization) org.getRegisteredObject();
					org.setDefaultDealingUser(usr);
				} else {
					log.warn("DealingPTestCaseC.setDefaultUser : No users exist for org=" +
							org);
					User usr = UserFactory
							.newUser(org.getShortName() + "Usr1");
					usr = (User) usr.getRegisteredObject();
					usr.setNamespace(org.getNamespace());
					org = (Organization) org.getRegisteredObject();
					org.setDefaultDealingUser(usr);
				}
				tx.commit();
			}
		} catch (Exception e) {
			log.error("DealingPTestCaseC.setDefaultUser", e);
		}
	}

	/**
	 * Works like setDefaultUser for the default dealing legal entity, picking the first element of
	 * org.getLegalEntities().toArray(); with no legal entities it only warns and commits a
	 * transaction that changes nothing.
	 */
	private static void setDefaultDealingEntity(Organization org) {
		try {
			LegalEntity defaultLe = org.getDefaultDealingEntity();
			if (defaultLe == null) {
				IdcTransaction tx = initTransaction();
				tx.getUOW().removeReadOnlyClass(OrganizationC.class);
				// Legal entities are kept read-only while the organization is edited.
				tx.getUOW().addReadOnlyClass(LegalEntityC.class);
				if (!org.getLegalEntities().isEmpty()) {

					LegalEntity le = (LegalEntity) org.getLegalEntities()
							.toArray()[0];
					org = (Organization) org.getRegisteredObject();
					org.setDefaultDealingEntity(le);
				} else {
					log.warn("DealingPTestCaseC.setDefaultDealingEntity : No legal entities exist for org=" +
							org);

				}
				tx.commit();
			}
		} catch (Exception e) {
			log.error("DealingPTestCaseC.setDefaultDealingEntity", e);
		}
	}

	/**
	 * Builds Tenor objects from strings: the 12 month names, the 10 special names, 0d to 99d and
	 * 0D to 99D (200), 0m to 35m and 0M to 35M (72), and 0y to 2y and 0Y to 2Y (6), 300 distinct
	 * strings in all. A string the Tenor constructor rejects is logged and skipped, and the result
	 * set also merges Tenor objects that are equal by Tenor's own equals, so it can hold fewer
	 * than 300.
	 */
	public Collection<Tenor> getAllTenors() {
		Collection<Tenor> tenorList = new HashSet<Tenor>(500);
		Collection<String> tenorStrList = new HashSet<String>(500);

		Collections.addAll(tenorStrList, monthTenors);
		Collections.addAll(tenorStrList, specialTenors);

		// Loop bounds are exclusive, so days stop at 99, month counts at 35 and years at 2.
		for (int i = 0; i < 100; i++) {
			tenorStrList.add(i + "d");
			tenorStrList.add(i + "D");
		}
		for (int i = 0; i < 36; i++) {
			tenorStrList.add(i + "m");
			tenorStrList.add(i + "M");
		}
		for (int i = 0; i < 3; i++) {
			tenorStrList.add(i + "y");
			tenorStrList.add(i + "Y");
		}
		// HashSet iteration order is not fixed, so the order of any rejection log lines can change
		// between runs.
		for (String tenorStr : tenorStrList) {
			try {
				Tenor tenor = new Tenor(tenorStr);
				tenorList.add(tenor);
			} catch (Exception e) {
				log.error("DTC.getAllTenors : Exception.", e);
			}
		}
		return tenorList;
	}

	/**
	 * Generic throw helper: the cast to T is erased, so nothing is checked at run time and the
	 * original throwable, checked or not, leaves the method as it is, while the call site infers T
	 * as RuntimeException and needs no throws clause. The RuntimeException return type lets
	 * callers write throw rethrowUnchecked(t) so the compiler sees that path end; the method
	 * itself never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
