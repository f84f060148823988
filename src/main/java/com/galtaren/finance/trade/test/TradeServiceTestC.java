/*
 * Tests how the trade service derives a trade's counterparties and how trade download messages are
 * built, using the parties, users, dates and rates of the inherited dealing fixture. The
 * constructor has to run first. It points the shared TradeServiceC at download sending with
 * auditing off, registers facades and message builders for each format key and trade class, and
 * then initializes the session for the taker user. Tests build trades, let the service derive
 * counterparties or take the trade through newTrade and verifyTrade, and then render each
 * counterparty trade with TradeDownloadMessageBuilderC. They transform that XML to a FinXML
 * version and check fields through the XPath constants. Protected helpers extract values from TOF,
 * Kondor and FIX text, list format names and attach download external systems to organizations.
 */
package com.galtaren.finance.trade.test;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitEntityFacadeC;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowState;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateFacadeC;
import com.galtaren.finance.creditLimit.audit.CreditLimitAdminAuditEventFacadeC;
import com.galtaren.finance.creditLimit.facade.TakeCreditEventTimeFacadeC;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.facade.DealStateFacadeC;
import com.galtaren.finance.dealing.facade.OrderStateFacadeC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.fx.FXSingleLegDealC;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.finance.dealing.fx.FXSwapDealC;
import com.galtaren.finance.dealing.fx.FXSwapOrderC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeServiceC;
import com.galtaren.finance.trade.calculator.TradeDownloadFIXMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadKondorMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilderC;
import com.galtaren.finance.trade.calculator.TradeDownloadTOFMessageBuilderC;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.ExternalSystemFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.test.util.DealingTestUtilC;
import com.galtaren.user.Organization;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Inherits its fixture fields and helpers from DealingPTestCaseC: makerOrg, takerLe, takerUser,
 * spotDate, bidRates, the transaction calls and the logger. The instance fields and constructor
 * below set up the service and factory state that each test method uses.
 */
public class TradeServiceTestC extends DealingPTestCaseC {

    /**
     * Service under test, shared by every method of one instance. The constructor enables download
     * messages on it and switches off its audit flags, so a test that needs auditing must turn the
     * flags back on.
     */
    public TradeServiceC ts = new TradeServiceC();

    protected static final String TRADE_DOWNLOAD_MAPPING = "TradeDownload";

    /**Xpath for Single leg trade**/
    protected static final String XPATH_SINGLE_LEG = "/workflowMessage/fxSingleLeg";

    /**
     * The text is parsed with Boolean.valueOf, so any value other than true, ignoring case, reads
     * as false.
     */
    protected static final String XPATH_SINGLE_LEG_LEGAL_ENTITY_BUYS_BASE = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/legalEntityBuysBase";

    /**
     * Dealt currency of the counterparty trade being rendered. It is compared with the taker or
     * the maker dealt currency, depending on which side owns that counterparty trade.
     */
    protected static final String XPATH_SINGLE_LEG_CPTY_DEALT_CURRENCY = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/dealtCurrency";

    protected static final String XPATH_SINGLE_LEG_BASE_CURRENCY_AMOUNT = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/baseCurrencyAmount";

    protected static final String XPATH_SINGLE_LEG_TERM_CURRENCY_AMOUNT = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/termCurrencyAmount";

    /**
     * Short name of the legal entity that owns the rendered counterparty trade. The next path
     * holds the trading party that stands for the other side.
     */
    protected static final String XPATH_SINGLE_LEG_CPTY_TRADE_LEGAL_ENTITY = "/workflowMessage/fxSingleLeg/cptyTrade/legalEntity";

    protected static final String XPATH_SINGLE_LEG_CPTY_TRADE_TRADING_PARTY = "/workflowMessage/fxSingleLeg/cptyTrade/tradingParty";

    /**
     * Reads a workflow parameter that downloadSpotTradeFinXmlFormat sets by hand on the verified
     * message before the XML is built. The three parameter paths resolve only because those values
     * are set there.
     */
    protected static final String XPATH_TRADE_CLASSIFICATION = "/workflowMessage/parameter[@key='tradeClassification']";

    protected static final String XPATH_TRADE_ORIGINATING_COUNTERPARTY = "/workflowMessage/parameter[@key='originatingCounterparty']";

    protected static final String XPATH_TRADE_ORIGINATING_USER = "/workflowMessage/parameter[@key='originatingUser']";

    protected static final String XPATH_TRADE_MAKER_USER = "/workflowMessage/fxSingleLeg/makerUser/shortName";

    /**
     * User on the legal-entity side of the counterparty trade. It is expected to be the taker user
     * name in cptyA's message and the maker user name in the others.
     */
    protected static final String XPATH_SINGLE_LEG_CPTY_TRADE_LEGAL_ENTITY_USER = "/workflowMessage/fxSingleLeg/cptyTrade/legalEntityUser";

    protected static final String XPATH_SINGLE_LEG_CPTY_TRADE_TRADING_PARTY_USER = "/workflowMessage/fxSingleLeg/cptyTrade/tradingPartyUser";

    /**
     * Request details are read from the entity property keyed request. The timeInForce text is
     * compared with getTimeInForceStr applied to the int the test passed in.
     */
    protected static final String XPATH_SINGLE_LEG_REQUEST_TIMEINFORCE = "/workflowMessage/entityProperty[@key='request']/request/timeInForce";

    /**
     * Compared with getExecutionTypeStr applied to the execution type set on the singleLeg dealing
     * price.
     */
    protected static final String XPATH_SINGLE_LEG_REQUEST_EXECUTION_TYPE = "/workflowMessage/entityProperty[@key='request']/request/fxLegPrice/executionType";

    protected static final String XPATH_SINGLE_LEG_REQUEST_MIN_DEALT_AMOUNT = "/workflowMessage/entityProperty[@key='request']/request/fxLegPrice/minDealtAmount";

    protected static final String XPATH_SINGLE_LEG_REQUEST_MAX_SHOW_AMOUNT = "/workflowMessage/entityProperty[@key='request']/request/fxLegPrice/maxShowAmount";

    /**
     * Rate basis currencies. The test expects the base to be the pair's base currency and both
     * variable and cross to be its term currency; for example, EUR/USD gives EUR, USD and USD.
     */
    protected static final String XPATH_SINGLE_LEG_RATEBASIS_BASE_CCY = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fxRate/fxRateBasis/baseCurrency";

    protected static final String XPATH_SINGLE_LEG_RATEBASIS_VAR_CCY = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fxRate/fxRateBasis/variableCurrency";

    protected static final String XPATH_SINGLE_LEG_RATEBASIS_CROSS_CCY = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fxRate/fxRateBasis/crossCurrency";

    /**
     * May match several spread elements. Each one found raises the spread counter, which must be
     * nonzero at the end of the download test.
     */
    protected static final String XPATH_SINGLE_LEG_COVER_RATE_SPREADS = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fxCoverRate/spread";

    /**
     * Fixing date and tenor are optional in the XML. They are read only when present and asserted
     * only for NDF trades.
     */
    protected static final String XPATH_SINGLE_LEG_FIXING_DATE = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fixingDate";

    protected static final String XPATH_SINGLE_LEG_FIXING_TENOR = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fixingTenor";
    
    /**
     * Non-deliverable flag on the rate basis; for non-NDF trades its text must be false.
     */
    protected static final String XPATH_SINGLE_LEG_RATEBASIS_NONDELIVERABLE = "/workflowMessage/fxSingleLeg/fxLeg/fxPayment/fxRate/fxRateBasis/ndf";

    /**
     * Masked LP name inside the counterparty trade. Both stream LP paths are checked only when the
     * masked-LP option is on, and both must hold the maker organization's short name.
     */
    protected static final String XPATH_SINGLE_LEG_CPTYTRADE_STREAM_LP = "/workflowMessage/fxSingleLeg/cptyTrade/streamLP";

    protected static final String XPATH_SINGLE_LEG_COUNTERPARTYP_STREAM_LP = "/workflowMessage/fxSingleLeg/counterpartyB/streamLP";

    protected static final String XPATH_MESSAGE_ID = "/workflowMessage/messageId";
    
    protected static final String XPATH_SINGLE_LEG_USI = "/workflowMessage/fxSingleLeg/fxLeg/USI";

    
    private static final String tradeDownloadKeySimpleOld = "TradeDownloadMessageBuilder_Simple_Old";

    private static final String tradeDownloadKeySimpleNew = "TradeDownloadMessageBuilder_Simple_New";

    /**
     * The complex old and new keys are each registered twice in the constructor, for FXSingleLegC
     * and FXSwapC, and both map to TradeDownloadMessageBuilderC.
     */
    private static final String tradeDownloadKeyComplexOld = "TradeDownloadMessageBuilder_Complex_Old";
    
    private static final String tradeDownloadKeyComplexNew = "TradeDownloadMessageBuilder_Complex_New";
    
    /**
     * The constructor maps this key to the TOF builder. The Kondor and FIX keys below follow the
     * same pattern, each with its own builder class.
     */
    private static final String tradeTofDownloadKey = "SDKTOFTradeDownloadMessageBuilder";

    private static final String tradeKondorDownloadKey = "SDKKONDORTradeDownloadMessageBuilder";

    private static final String tradeFIXDownloadKey = "TradeDownloadMessageBuilder_FIX";

    //	The trade configuration MBean.
    protected static TradeConfigurationMBean tradeConfig = TradeConfigurationFactory
            .getTradeConfigurationMBean();

    /**
     * Sets up shared state before any test body runs: the trade date from the end-of-day service,
     * the service flags, the facade and calculator registrations, and then init(takerUser). Any
     * exception is only printed, so a setup failure appears later as failures inside the tests,
     * not here.
     */
    public TradeServiceTestC(String name) {
        super(name);

        try {
            // Stores the end-of-day service's current trade date in the inherited tradeDate field,
            // so trades built later share that business date.
            tradeDate = EndOfDayServiceFactory.getEndOfDayService()
                    .getCurrentTradeDate();

            // Turns on download message sending for this service instance only.
            ts.setSendDownloadMessageEnabled(true);

            // For the majority of tests, switch off auditing.
            ts.getConfig().setAuditFlag("CANCEL", "false");
            ts.getConfig().setAuditFlag("CONFIRM", "false");
            ts.getConfig().setAuditFlag("MANUAL", "false");
            ts.getConfig().setAuditFlag("NEW", "false");
            ts.getConfig().setAuditFlag("VERIFY", "false");
            ts.getConfig().setAuditFlag("FAIL", "false");
            ts.getConfig().setAuditFlag("REJECT", "false");
            // All eight audit flags are set off here. Each flag is keyed by a workflow event name
            // given as a string.
            ts.getConfig().setAuditFlag("AMEND", "false");

            // Binds facade names to implementation classes for each entity class. One name is
            // registered separately for every class that needs it, as OrderStateFacade and
            // DealStateFacade are for single-leg and swap.
            FacadeFactory.setFacade("TradeStateFacade", Trade.class,
                    TradeStateFacadeC.class);
            FacadeFactory.setFacade(
                    "fx_audit_FXTradeAuditEventFacade",
                    FXSingleLegC.class, AuditEventFacadeC.class);
            // TransactionIdFacadeTest is not imported, so it resolves from this test package. It
            // supplies the transaction id facade for both TradeC and RequestC.
            FacadeFactory.setFacade("TransactionIdFacade", TradeC.class,
                    TransactionIdFacadeTest.class);
            FacadeFactory.setFacade("TransactionIdFacade", RequestC.class,
                    TransactionIdFacadeTest.class);
            FacadeFactory.setFacade("OrderStateFacade",
                    FXSingleLegOrderC.class, OrderStateFacadeC.class);
            FacadeFactory.setFacade("OrderStateFacade", FXSwapOrderC.class,
                    OrderStateFacadeC.class);
            FacadeFactory.setFacade("DealStateFacade", FXSingleLegDealC.class,
                    DealStateFacadeC.class);
            FacadeFactory.setFacade("DealStateFacade", FXSwapDealC.class,
                    DealStateFacadeC.class);

            // Credit facades are keyed by their implementation class names, and the entity-level
            // credit facade is registered against the general Entity class.
            FacadeFactory.setFacade(
                    CreditLimitEntityFacadeC.class.getName(), Entity.class,
                    CreditLimitEntityFacadeC.class);
            FacadeFactory.setFacade(
                    CreditLimitWorkflowStateFacadeC.class.getName(),
                    CreditLimitWorkflowState.class,
                    CreditLimitWorkflowStateFacadeC.class);
            FacadeFactory.setFacade(
                    "CREDIT_LIMIT_ADMIN_AUDIT_EVENT_FACADE",
                    AuditEvent.class,
                    CreditLimitAdminAuditEventFacadeC.class);
            // The credit event-time facade is registered under one name for QuoteC, RequestC and
            // TradeC alike.
            FacadeFactory.setFacade(
                    "CREDIT_ENTITY_EVENT_TIME_FACADE",
                    QuoteC.class, TakeCreditEventTimeFacadeC.class);
            FacadeFactory.setFacade(
                    "CREDIT_ENTITY_EVENT_TIME_FACADE",
                    RequestC.class, TakeCreditEventTimeFacadeC.class);
            FacadeFactory.setFacade(
                    "CREDIT_ENTITY_EVENT_TIME_FACADE",
                    TradeC.class, TakeCreditEventTimeFacadeC.class);

            // Message builders are keyed by format name and trade class, so each format is
            // registered twice: once for single-leg trades and once for swap trades.
            CalculatorFactory.putCalculator("FinXML51v25", FXSingleLegC.class, TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator("FinXML51v25", FXSwapC.class, TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator("FinXML51v21", FXSingleLegC.class, TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator("FinXML51v21", FXSwapC.class, TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeDownloadKeyComplexOld, FXSingleLegC.class,
                    TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeDownloadKeyComplexOld, FXSwapC.class,
                    TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeDownloadKeyComplexNew, FXSingleLegC.class,
                    TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeDownloadKeyComplexNew, FXSwapC.class,
                    TradeDownloadMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeTofDownloadKey, FXSingleLegC.class,
                    TradeDownloadTOFMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeTofDownloadKey, FXSwapC.class,
                    TradeDownloadTOFMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeKondorDownloadKey, FXSingleLegC.class,
                    TradeDownloadKondorMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeKondorDownloadKey, FXSwapC.class,
                    TradeDownloadKondorMessageBuilderC.class);
            // Kondor+V20 reuses the Kondor builder under a second format key.
            CalculatorFactory.putCalculator("Kondor+V20", FXSingleLegC.class,
                    TradeDownloadKondorMessageBuilderC.class);
            CalculatorFactory.putCalculator("Kondor+V20", FXSwapC.class,
                    TradeDownloadKondorMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeFIXDownloadKey, FXSingleLegC.class,
                    TradeDownloadFIXMessageBuilderC.class);
            CalculatorFactory.putCalculator(tradeFIXDownloadKey, FXSwapC.class,
                    TradeDownloadFIXMessageBuilderC.class);


            // Runs the inherited init for the taker user last, after every factory entry above is
            // in place.
            init(takerUser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the int execution type to the text expected in the request XML: 0 gives CROSS, 1 MATCH
     * and 2 LIFT. Any other value falls through the switch to null.
     */
    protected String getExecutionTypeStr(int execType) {
        switch (execType) {
            case 0:
                return "CROSS";
            case 1:
                return "MATCH";
            case 2:
                return "LIFT";
            default:
        }
        return null;
    }


    /**
     * Empty body, so it checks nothing beyond the class being loaded and constructed.
     */
    public void testEmpty(){}

    /**
     * Maps time-in-force codes 0 to 8, in order, to DAY, GTC, OPG, IOC, FOK, GTX, GTD, ATC and
     * GFS; for example, 3 gives IOC. A code outside 0 to 8 gives null.
     */
    protected String getTimeInForceStr(int timeInForce) {
        switch (timeInForce) {
            case 0:
                return "DAY";
            case 1:
                return "GTC";
            case 2:
                return "OPG";
            case 3:
                return "IOC";
            case 4:
                return "FOK";
            case 5:
                return "GTX";
            case 6:
                return "GTD";
            case 7:
                return "ATC";
            case 8:
                return "GFS";
            default:
        }
        return null;
    }


    /**
     * Runs setCpty on three pairings of cptyA and cptyB that mix legal entities and trading
     * parties. In every pairing, C must be the taker's prime-broker trading party and D the
     * maker's.
     */
    public void testTradeCounterparties() {
        Trade trade = prepareSingleLegTrade(100, true, true, "EUR/USD", makerOrg, makerTpForTaker, 1.2334, spotDate);
        trade.setCounterpartyA(takerLe);
        trade.setCounterpartyB(makerLe);
        setCpty(trade);

        Counterparty cptyC = trade.getCounterpartyC();
        Counterparty cptyD = trade.getCounterpartyD();
        assertEquals("cptyC", cptyC, takerTpForTakerPb);
        assertEquals("cptyD", cptyD, makerTpForMakerPb);

        trade.setCounterpartyA(takerLe);
        // Second case: cptyB is given as a trading party instead of a legal entity, and the
        // expected C and D do not change.
        trade.setCounterpartyB(takerTpForMaker);
        setCpty(trade);
        cptyC = trade.getCounterpartyC();
        cptyD = trade.getCounterpartyD();
        assertEquals("cptyC", cptyC, takerTpForTakerPb);
        assertEquals("cptyD", cptyD, makerTpForMakerPb);

        // Third case: both sides are given as trading parties.
        trade.setCounterpartyA(makerTpForTaker);
        trade.setCounterpartyB(takerTpForMaker);
        setCpty(trade);
        cptyC = trade.getCounterpartyC();
        cptyD = trade.getCounterpartyD();
        assertEquals("cptyC", cptyC, takerTpForTakerPb);
        assertEquals("cptyD", cptyD, makerTpForMakerPb);
    }


    /**
     * Checks updateCounterparties. The taker must be the legal entity behind cptyA, and the maker
     * must be the trading party in cptyA's organization that represents cptyB.
     */
    public void testTakerMakerCpty(){
        Trade trade = prepareSingleLegTrade(100, true, true, "EUR/USD", makerOrg, makerTpForTaker, 1.2334, spotDate);
        prepareSingleLegRequest((FXSingleLeg) trade);
        trade.getRequest().setCounterparty(lpLe);
        ts.updateCounterparties(trade);
        assertEquals(CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()), trade.getTakerCounterparty());
        assertEquals(CounterpartyUtilC.getTradingParty(trade.getCounterpartyB(), CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()).getOrganization()), trade.getMakerCounterparty());
    }

    /**
     * Derives cptyC and cptyD from prime brokers. tpA is the trading party in cptyA's organization
     * that represents cptyB's legal entity, and its prime-broker trading party becomes cptyC. tpB
     * is found the same way from cptyB's organization and becomes cptyD. When no such trading
     * party exists, that slot is set to null.
     */
    private void setCpty(Trade trd) {
        final TradingParty tpA = CounterpartyUtilC.getTradingParty(
                CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()),
                CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()).getOrganization());
        final TradingParty tpB = CounterpartyUtilC.getTradingParty(
                CounterpartyUtilC.getLegalEntity(trd.getCounterpartyA()),
                CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB()).getOrganization());
        trd.setCounterpartyC(tpA != null ? tpA.getPrimeBrokerTradingParty() : null);
        trd.setCounterpartyD(tpB != null ? tpB.getPrimeBrokerTradingParty() : null);
    }

    /**
     * Finds the field whose tag has character 30 before it and character 31 after it, and returns
     * the text up to the next character 30, trimmed. The substring starts on the character 31
     * itself, and trim removes it along with any spaces because its code is below the space
     * character. For example, for tag AMT in text holding 30, AMT, 31, " 1000 " and then 30, the
     * result is 1000. A missing tag gives an empty string; otherwise the value must be followed by
     * another character 30.
     */
    protected String getTOFValue(String incomingMessage, String tag) {
        int index1 = incomingMessage.indexOf((char) 30 + tag + (char) 31);
        if (index1 != -1) {
            return incomingMessage.substring(index1 + tag.length() + 1, incomingMessage.indexOf((char) 30, index1 + tag.length() + 1)).trim();
        }
        return "";
    }

    /**
     * Skips the first occurrence of the tag plus one following character, then drops the first and
     * last characters of the rest of that line. Example: for tag Rate followed by a tab, the value
     * 1.25 in quotes and a newline, the remainder starts with the quote and the newline is at
     * index 6, so substring(1, 5) yields 1.25. A missing tag gives an empty string. A match with
     * no later newline throws.
     */
    protected String getKondorValue(String incomingMessage, String tag) {
        int index1 = incomingMessage.indexOf(tag);
        if (index1 != -1) {
            String str = incomingMessage.substring(index1 + tag.length() + 1);
            return str.substring(1, str.indexOf("\n") - 1);
        }

        return "";
    }

    /**
     * Collects every value of the tag, because a FIX message can repeat a tag. Each match of the
     * tag followed by = yields the text up to the next character 1, the FIX field delimiter, and
     * the next search starts one character after the last match. Example: with | standing for
     * character 1, 453=2|448=A|448=B| and tag 448 give [A, B]. No match gives an empty list.
     */
    protected List<String> getFIXValue(String incomingMessage, String tag) {
        int index1 = incomingMessage.indexOf(tag + '=');
        List<String> out = new ArrayList<String>(3);

        while (index1 != -1) {
            out.add(incomingMessage.substring(index1 + tag.length() + 1, incomingMessage.indexOf((char) 1, index1 + tag.length() + 1)));
            index1 = incomingMessage.indexOf(tag + '=', index1 + 1);
        }
        return out;
    }

    /**
     * Builds a new external system in memory with TestQueue as its in-destination, the given
     * download format and automatic mode, and puts it in the organization's download custom field.
     * Nothing here saves it.
     */
    protected void setSTPFormat(Organization org, String format){
        ExternalSystem es = new ExternalSystemC();
        es.setInDestination("TestQueue");
        es.putCustomField("DirectFX_TradeDownloadFormat", format);
        es.putCustomField("DirectFX_TradeDownloadMode", "Automatic");
        org.putCustomField("DirectFX_DownloadExtSys", es);
    }

    /**
     * Returns nine format names: the five FinXML variants, then both Kondor+ keys, FIX and TOF.
     * The initial capacity of 6 only sizes the list, which grows as needed.
     */
    protected Collection<String> getAllDownloadFormats() {
        Collection<String> formats = new ArrayList<String>(6);
        formats.add("FinXML51v25");
        formats.add("FinXML51_Complex_Old");
        formats.add("FinXML51v20_Complex_New");
        formats.add("FinXML51v21");
        formats.add("FinXML51");
        formats.add("Kondor+");
        formats.add("Kondor+V20");
        formats.add("FIX");
        formats.add("TOF");
        return formats;
    }

    /**
     * Returns only the five FinXML variants, in the same order as the full list.
     */
    protected Collection<String> getAllFinxmlDownloadFormats() {
        Collection<String> formats = new ArrayList<String>(6);
        formats.add("FinXML51v25");
        formats.add("FinXML51_Complex_Old");
        formats.add("FinXML51v20_Complex_New");
        formats.add("FinXML51v21");
        formats.add("FinXML51");
        return formats;
    }
    /**
     * Spot download with isNDFTrade false and masked LP off.
     */
    protected Trade downloadSpotTradeFinXmlFormat(String ccyPair, String takerDltCcy, String makerDltCcy, boolean isBid,
                                        int timeInForce, int execType, double minDealtAmt, double maxShowAmt){
        return downloadSpotTradeFinXmlFormat(ccyPair,takerDltCcy, makerDltCcy, isBid, timeInForce, execType, minDealtAmt, maxShowAmt, false);
    }

    /**
     * NDF variant: the same checks plus the fixing date and tenor, with isNDFTrade true.
     */
    protected Trade downloadNDFTradeFinXmlFormat(String ccyPair, String takerDltCcy, String makerDltCcy, boolean isBid,
                                  int timeInForce, int execType, double minDealtAmt, double maxShowAmt) {
        return downloadSpotTradeFinXmlFormat(ccyPair, takerDltCcy, makerDltCcy, isBid, timeInForce, execType, minDealtAmt, maxShowAmt, true);
    }
    
    /**
     * Adds isNDFTrade and passes masked LP as false to the full version.
     */
    protected Trade downloadSpotTradeFinXmlFormat(String ccyPair, String takerDltCcy, String makerDltCcy, boolean isBid,
                                        int timeInForce, int execType, double minDealtAmt, double maxShowAmt, boolean isNDFTrade) {
        return downloadSpotTradeFinXmlFormat(ccyPair,takerDltCcy, makerDltCcy, isBid, timeInForce, execType, minDealtAmt, maxShowAmt, isNDFTrade, false);
    }

    /**
     * Books a single-leg trade of 1000 through newTrade, verifies it, and then, for each
     * counterparty trade, builds the download, transforms it to FinXML51v20 and checks sides,
     * dealt currency, users, request details, rate basis, NDF fixing fields and, optionally,
     * masked-LP names. Any exception is turned into a test failure. The created trade is returned
     * to the caller.
     */
    protected Trade downloadSpotTradeFinXmlFormat(String ccyPair, String takerDltCcy, String makerDltCcy, boolean isBid,
                                        int timeInForce, int execType, double minDealtAmt, double maxShowAmt, boolean isNDFTrade, boolean isShowMaskLP) {
        IdcTransaction tx = null;
        FXSingleLeg spotTrade = null;

        try {
            // Runs under fiUser's session, while the trade's entry user and the request user below
            // are set to takerUser.
            init(fiUser);

            tx = initTransaction();
            tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());

            double amt = 1000;
            String baseCcy = DealingTestUtilC.getBaseCurrency(ccyPair);
            String termCcy = DealingTestUtilC.getTermCurrency(ccyPair);

            // The taker-dealt flag is true exactly when the base currency equals takerDltCcy; for
            // example, EUR/USD with EUR gives true and with USD gives false. For NDF, the last two
            // arguments are spotDate plus two days and the spot tenor, which the fixing checks
            // later expect. Otherwise both are null.
            spotTrade = DealingTestUtilC.createTestSingleLegTrade(amt,
                    isBid, true, (baseCcy.equals(takerDltCcy) ? true : false), ccyPair,
                    makerOrg, makerTpForTaker, bidRates[0], spotDate.addDays(2), isNDFTrade?spotDate.addDays(2):null, isNDFTrade?Tenor.SPOT_TENOR:null);
            // This standard quote convention, together with the rate basis set below, drives the
            // base, variable and cross currencies asserted in the XML.
            spotTrade.getFXLeg().getFXPayment().getFXRate().setFXRateConvention(stdQuoteConv);
            ((Trade) spotTrade).setEntryUser(takerUser);
            spotTrade.setMakerUser(makerUser);
            // The maker's dealt currency is what every non-cptyA message must show as its dealt
            // currency.
            spotTrade.setMakerOrderDealtCurrency(makerDltCcy);
            // The masked LP is the maker organization's short name, which is what both stream LP
            // checks expect.
            if (isShowMaskLP) {
                spotTrade.setMaskedLP(makerOrg.getShortName());
            }
            // The request's singleLeg dealing price carries the execution type and amount limits
            // that the request section of the XML is checked against.
            Request spotRequest = prepareSingleLegRequest(spotTrade);
            FXLegDealingPrice dp1 = (FXLegDealingPrice) spotRequest.getRequestPrice("singleLeg");
            dp1.setExecutionType(execType);
            dp1.setMinDealtAmount(minDealtAmt);
            dp1.setMaxShowAmount(maxShowAmt);

            // Set the rate basis from the standard quote convention
            spotTrade.getFXLeg().getFXPayment().getFXRate().setFXRateBasis(
                    stdQuoteConv.getFXRateBasis(ccyPair));


            // The request is attached to the trade with the taker as its counterparty and
            // originating party, so the originating parameters resolve to the taker's names.
            spotTrade.setRequest(spotRequest);
            spotRequest.setCounterparty(takerLe);
            spotRequest.setUser(takerUser);
            spotRequest.setTimeInForce(timeInForce);
            spotRequest.setOriginatingCptyId(takerLe.getObjectId());
            spotRequest.setOriginatingUserId(takerUser.getObjectID());

            WorkflowMessage wm = MessageFactory.newWorkflowMessage();
            wm.setObject(spotTrade);

            // newTrade is committed in its own transaction before verification, so verifyTrade
            // runs in a second transaction on a trade that is already stored.
            ts.newTrade(spotTrade, wm);
            commitTransaction(tx);

            // Send spreads in STP messages
            makerOrg.setSendSpreadsInSTP(true);

            tx = initTransaction();
            tx.getUOW().addReadOnlyClasses(getDealingTransactionReadOnlyClasses());
            // From here on, the message returned by verifyTrade is used. Its object gets the
            // standard rate convention again, and the three parameters read by the classification
            // and originating XPaths are copied from the trade.
            wm = ts.verifyTrade(spotTrade, wm);
            ((FXSingleLeg) wm.getObject()).getFXLeg().getFXPayment().getFXRate().setFXRateConvention(stdQuoteConv);
            wm.setParameterValue("tradeClassification", spotTrade.getTradeClassification().getShortName());
            wm.setParameterValue("originatingCounterparty", spotTrade.getOriginatingCounterparty().getShortName());
            wm.setParameterValue("originatingUser", spotTrade.getOriginatingUser().getShortName());

            // Counterparty trades come from the local trade, while trade is the object registered
            // in the message. Each counterparty trade is set on that registered copy before the
            // message is built.
            Collection<CptyTrade> cptyTrades = spotTrade.getCptyTrades();

            Trade trade = (Trade) wm.getRegisteredObject();
            // Counterparties A to D must be trading parties here, because anything else fails the
            // cast and the catch turns it into a test failure. Only A's and B's legal entities are
            // used in assertions; C's and D's are only logged.
            LegalEntity cptyALe = ((TradingParty) spotTrade.getCounterpartyA()).getLegalEntity();
            LegalEntity cptyBLe = ((TradingParty) spotTrade.getCounterpartyB()).getLegalEntity();
            LegalEntity cptyCLe = ((TradingParty) spotTrade.getCounterpartyC()).getLegalEntity();
            LegalEntity cptyDLe = ((TradingParty) spotTrade.getCounterpartyD()).getLegalEntity();

            log.info("cptyCle=" + cptyCLe + ",cptyDle=" + cptyDLe);

            // Counts spread elements across all counterparty trades, so one spread anywhere is
            // enough to pass the final check.
            int spreadedCptyTradeCounter = 0;
            for (CptyTrade cptyTrade : cptyTrades) {
                log.info("cptyTrade=" + cptyTrade);
                trade.setCptyTrade(cptyTrade);
                Organization downloadOrg = cptyTrade.getLegalEntity().getOrganization();

                // Set on each pass to the organization of the current counterparty trade's legal
                // entity.
                wm.setProperty("organization", downloadOrg);
                // The organization's masked-LP setting is saved and restored around the build, so
                // forcing it on for one message does not carry into later messages or tests.
                boolean isOrgShowMaskLP = downloadOrg.isShowMaskLP();
                if (isShowMaskLP) {
                    downloadOrg.setShowMaskLP(true);
                }
                String xml = new TradeDownloadMessageBuilderC().buildDownloadMessage(wm, null);
                if (isShowMaskLP) {
                    downloadOrg.setShowMaskLP(isOrgShowMaskLP);
                }

                log.debug("xml message for cptyTrade=" + cptyTrade + ",xml=" + xml);
                // for this version it is FinXML5.1 version V20
                xml = applyStleSheetOnXML(xml, "FinXML51v20");
                // Most paths below are read without a null check, unlike the fixing date and
                // tenor, so each of them must be present in the transformed XML.
                Document xmlDoc = new Document(xml);

                Element element = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_LEGAL_ENTITY_BUYS_BASE));
                boolean legalEntityBuysBase = Boolean.valueOf(element.getTextString()).booleanValue();
                String cptyTradeLegalEntity = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_CPTY_TRADE_LEGAL_ENTITY)).getTextString();
                String cptyTradeTradingParty = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_CPTY_TRADE_TRADING_PARTY)).getTextString();
                String trdClsf = xmlDoc.getElement(new XPath(XPATH_TRADE_CLASSIFICATION)).getTextString();
                String dealtCcy = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_CPTY_DEALT_CURRENCY)).getTextString();
                String makerUser = xmlDoc.getElement(new XPath(XPATH_TRADE_MAKER_USER)).getTextString();
                String leUser = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_CPTY_TRADE_LEGAL_ENTITY_USER)).getTextString();
                String tpUser = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_CPTY_TRADE_TRADING_PARTY_USER)).getTextString();
                String timeInForceStr = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_REQUEST_TIMEINFORCE)).getTextString();
                String execTypeStr = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_REQUEST_EXECUTION_TYPE)).getTextString();
                String minDealtAmtStr = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_REQUEST_MIN_DEALT_AMOUNT)).getTextString();
                String maxShowAmtStr = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_REQUEST_MAX_SHOW_AMOUNT)).getTextString();
                String origCptyName = xmlDoc.getElement(new XPath(XPATH_TRADE_ORIGINATING_COUNTERPARTY)).getTextString();
                String origUserName = xmlDoc.getElement(new XPath(XPATH_TRADE_ORIGINATING_USER)).getTextString();
                String baseCcyFXRateBasis = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_RATEBASIS_BASE_CCY)).getTextString();
                String varCcyFXRateBasis = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_RATEBASIS_VAR_CCY)).getTextString();
                String crossCcyFXRateBasis = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_RATEBASIS_CROSS_CCY)).getTextString();
                Elements coverRateSpreads = xmlDoc.getElements(new XPath(XPATH_SINGLE_LEG_COVER_RATE_SPREADS));
                String nonDeliverableFXRateBasis = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_RATEBASIS_NONDELIVERABLE)).getTextString();
                String spreadName, value;
                // Walks every cover-rate spread element; the counter is not reset between
                // counterparty trades.
                while ( coverRateSpreads.hasMoreElements() ) {
                    Element spread = coverRateSpreads.nextElement();
                    String nameAttribute = spread.getAttribute("name");
                    String value2 = spread.getTextString();
                    spreadName = nameAttribute;
                    value = value2;
                    log.info("spreadName=" + spreadName + ",value=" + value);
                    spreadedCptyTradeCounter++;
                }
                
                String fixingDate = null;
                Element fixingDateElem = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_FIXING_DATE));
                if(fixingDateElem != null) {
                	fixingDate = fixingDateElem.getTextString();
                }
                String fixingTenor = null;
                Element fixingTenorElem = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_FIXING_TENOR));
                if(fixingTenorElem != null) {
                	fixingTenor = fixingTenorElem.getTextString();
                }

                log.info("cptyTradeLegalEntity=" + cptyTradeLegalEntity
                        + ",cptyTradeTradingParty=" + cptyTradeTradingParty
                        + ",legalEntityBuysBase=" + legalEntityBuysBase
                        + ",trdClsf=" + trdClsf + ",dltCcy=" + dealtCcy + ",makerUser=" + makerUser
                        + ",leUser=" + leUser + ",tpUser=" + tpUser + ",timeInForce=" + timeInForceStr
                        + ",execType=" + execTypeStr + ",minDealtAmt=" + minDealtAmtStr
                        + ",maxShowAmt=" + maxShowAmtStr + ",origCpty=" + origCptyName + ",origUser="
                        + origUserName);
                
                // The classification is FXNDF for NDF trades and FXSpot otherwise; both assertions
                // use the same message text.
                if(isNDFTrade)
                	assertEquals("trade type should be spot", "FXNDF", trdClsf);
                else
                	assertEquals("trade type should be spot", "FXSpot", trdClsf);
                
                assertEquals("originating cpty should be " + takerLe.getShortName(), takerLe.getShortName(), origCptyName);
                assertEquals("originating user should be " + takerUser.getShortName(), takerUser.getShortName(), origUserName);
                assertEquals("Base ccy on fxrate basis should be "+ baseCcy,baseCcy,baseCcyFXRateBasis);
                assertEquals("Term ccy on fxrate basis should be "+ termCcy,termCcy,varCcyFXRateBasis);
                // The cross currency is expected to equal the term currency, not some third
                // currency.
                assertEquals("Cross ccy on fxrate basis should be "+ termCcy,termCcy,crossCcyFXRateBasis);

                // Branches on which side owns this counterparty trade: cptyA's legal entity gets
                // the taker view and any other gets the maker view. Example with isBid true:
                // cptyA's message must say legalEntityBuysBase false, and the others must say
                // true.
                if (cptyALe.isSameAs(cptyTrade.getLegalEntity())) {
                    assertEquals("cptyA should be selling the base.", legalEntityBuysBase, !isBid);
                    assertEquals("cptyTrade should contain the legal entity of cptyA", cptyTradeLegalEntity.equals(cptyALe.getShortName()), true);
                    assertEquals("cptyTrade should contain the tradingparty representing cptyB", cptyTradeTradingParty.equals(cptyBLe.getShortName()), true);
                    assertEquals("cptyA dealt currency should be taker dealt ccy", dealtCcy, takerDltCcy);
                    assertEquals("legal entity user should be taker side", leUser, takerUserName);
                    assertEquals("trading party user should be maker side", tpUser, makerUserName);
                    // No cover rate may appear anywhere in cptyA's message.
                    assertEquals("fxcoverRate should not be present", xml.contains("fxCoverRate"), false);
                } else {
                    assertEquals("cptyB should be buying the base.", legalEntityBuysBase, isBid);
                    assertEquals("cptyTrade should contain the legal entity of cptyB", cptyTradeLegalEntity.equals(cptyBLe.getShortName()), true);
                    assertEquals("cptyTrade should contain the tradingparty representing cptyA", cptyTradeTradingParty.equals(cptyALe.getShortName()), true);
                    assertEquals("cptyB dealt currency should be maker dealt ccy", dealtCcy, makerDltCcy);
                    assertEquals("legal entity user should be maker side", leUser, makerUserName);
                    assertEquals("trading party user should be taker side", tpUser, takerUserName);
                    // A cover rate is required only for counterparty trades whose owning reference
                    // is B; other non-cptyA trades are not checked for one.
                    if (cptyTrade.getOwningCptyRef() == 'B') {
                        assertEquals("fxcoverRate should be present", xml.contains("fxCoverRate"), true);
                    }
                }

                log.debug("workflowMessage legalentitybuys= " + element.getTextString());
                // Amounts are compared as Double values parsed from text, so 1000 and 1000.0
                // compare equal.
                assertEquals("minDealtAmt should be the same", Double.valueOf(minDealtAmtStr), Double.valueOf(minDealtAmt));
                assertEquals("maxShowAmt should be the same", Double.valueOf(maxShowAmtStr), Double.valueOf(maxShowAmt));
                assertEquals("execution type should match", getExecutionTypeStr(execType), execTypeStr);
                assertEquals("timeInForce should match", getTimeInForceStr(timeInForce), timeInForceStr);
                if(isNDFTrade) {
                	// The expected fixing date is spotDate plus two days, the same date passed
                	// when the trade was created.
                	String expectedDate = spotDate.addDays(2).getFormattedDate(10);
                	assertEquals("fixingDate should match", expectedDate, fixingDate);
                	String expectedTenor = Tenor.SPOT_TENOR.getName();
                	assertEquals("fixingTenor should match", expectedTenor, fixingTenor);
                }
                // Deliverability is asserted only for non-NDF trades; for NDF trades the flag is
                // read but not checked.
                if(!isNDFTrade)	{
                	assertEquals("FXRateBasis should be deliverable", "false", nonDeliverableFXRateBasis);
                }

                if (isShowMaskLP) {
                    String streamLP1 = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_CPTYTRADE_STREAM_LP)).getTextString();
                    assertEquals("Mask LP not found in cptyTrade", makerOrg.getShortName(), streamLP1);
                    String streamLP2 = xmlDoc.getElement(new XPath(XPATH_SINGLE_LEG_COUNTERPARTYP_STREAM_LP)).getTextString();
                    assertEquals("Mask LP not found in counterpartyB", makerOrg.getShortName(), streamLP2);
                }
            }

            // Both arguments are boxed. Zero boxes to the same cached Integer as the literal 0,
            // and a nonzero count never boxes to that object, so this fails only when no spread
            // element was seen in any message.
            assertNotSame("Counter should not be zero - means there should have been some spreads", spreadedCptyTradeCounter, 0);
            commitTransaction(tx);
        } catch (Exception e) {
            log.error("Exception in downloadSpotTradeFinXmlFormat. " + e);
            e.printStackTrace();
            fail();
        }finally{
            // Only the latest transaction is released here; when both phases ran, the first had
            // already been committed before tx was reassigned.
            if ( tx != null ) {
                tx.release();
            }
            // Stop sending spreads in STP messages
            makerOrg.setSendSpreadsInSTP(false);
        }

        return spotTrade;
    }

    /**
     * Builds the attribute text key="name" so tests can search raw FinXML for a workflow
     * parameter; for example, tradeClassification gives key="tradeClassification".
     */
    protected String getWorkflowParameterStringInFinxml(String key) {
        return "key=\"" + key + "\"";
    }

    /**
     @param org the organization
     */
    protected void enableFIXDownload(Organization org) {
        // Creates a DOWNLOAD external system in the organization's namespace, set to automatic FIX
        // download with an empty broker reference and vendor.
        ExternalSystem extSys = ExternalSystemFactory.newExternalSystem(
                "DOWNLOAD");
        Namespace namespace = org.getNamespace();
        extSys.setNamespace(namespace);
        extSys.putCustomField("DirectFX_TradeDownloadMode", "Automatic");
        extSys.putCustomField("DirectFX_TradeDownloadFormat", "FIX");
        extSys.putCustomField("DirectFX_BrokerReference", "");
        extSys.putCustomField("DirectFX_Vendor", "");
        org.putCustomField("DirectFX_DownloadExtSys", extSys);
        // DownloadWithoutCustomer defaults to TRUE only when the key is absent, so a value set
        // earlier, even false, is kept.
        if (!org.containsCustomFieldKey("DirectFX_DownloadWithoutCustomer")) {
            org.putCustomField("DirectFX_DownloadWithoutCustomer", Boolean.TRUE);
        }
        // Stops showing the originating counterparty user in STP, and also resets the STP
        // originating-details setting.
        org.setShowOrigCptyUserInSTP(false);
        org.setSTPOriginatingDetails(0);
    }
}
