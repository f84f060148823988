/*
 * Turns manual FX trade input, either CSV rows or a single manual trade message, into persisted
 * trades plus matching deal records. loadTrades registers the CSV headers and passes the name
 * loadTrade to the inherited loader; loadTrade(ManualTradeWorkflowMessage) builds the same
 * column-to-value map itself. loadTrade(HashMap) validates the map, fills an FXSingleLeg or
 * FXSwap, creates it through the trade service and, unless committing asynchronously, builds deals
 * and commits the unit of work opened by startTransaction. Row failures are collected in the
 * per-instance exceptions map rather than thrown, and reference classifications are static, loaded
 * by the first constructor call.
 */
package com.galtaren.finance.trade;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.SEF.validation.ManualTradeSEFUtilC;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.facade.DealStateFacade;
import com.galtaren.finance.dealing.fx.FXDealLeg;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXQuoteLeg;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.finance.dealing.fx.FXSingleLegDealRequest;
import com.galtaren.finance.dealing.fx.FXSingleLegOrder;
import com.galtaren.finance.dealing.fx.FXSwapDeal;
import com.galtaren.finance.dealing.fx.FXSwapDealRequest;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.spaces.ApplicationSpaceEvent;
import com.galtaren.system.io.CSVLoaderExceptionC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.StringUtilC;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class provides functionality to load a set of peristent trade entities
 * from a CSV file
 *
 */
public class TradeLoaderC extends FileLoaderC implements DataLoader {
    /**
     * Loader name handed to FileLoaderC through the constructor.
     */
    public static final String NAME = "Integral5 Trade Loader";
    // Supported Trade Types for upload
    public static final String OUTRIGHT_TRADE_TYPE = "Outright", SPOT_TRADE_TYPE = "FXSpot";
    /**
     * Both swap types build an FXSwap: FXSpotFwd requires the near value date to equal the spot
     * date for the trade date, while FXFwdFwd requires it to differ. Outright and FXNDF build an
     * FXSingleLeg, and FXNDF is accepted only for non-deliverable currency pairs.
     */
    public static final String SPOT_SWAP_TRADE_TYPE = "FXSpotFwd";
    public static final String FWD_SWAP_TRADE_TYPE = "FXFwdFwd";
    public static final String NDF_TRADE_TYPE = "FXNDF";
    
    /**
     * Creates the populated trade as a manual trade in loadTrade(HashMap); the status of its
     * returned workflow message decides whether deals are built or the row fails.
     */
    public TradeServiceC trdServiceJavaClass =  TradeServiceFactory.getTradeService();
    
    // Supported Columns for upload
    public static final String VALUE_DATE_COLUMN = "ValueDate"; // tenor or date
                                                                            // format
    public static final String FAR_VALUE_DATE_COLUMN = "FarValueDate"; // tenor or
                                                                                 // date
                                                                                 // format
    public static final String TRADE_DATE_COLUMN = "TradeDate";
    /**
     * The pair is split at the first slash, so EUR/USD yields base EUR and term USD; a value
     * shorter than seven characters is rejected before any lookup.
     */
    public static final String CURRENCY_PAIR_COLUMN = "CurrencyPair";
    public static final String TRADE_TYPE_COLUMN = "TradeType";
    /**
     * Near-leg side seen from the base currency: B means the organization buys base, S sells it;
     * for swaps the far column must hold a different value.
     */
    public static final String BUY_SELL_COLUMN = "OrganizationBuySell";
    public static final String FAR_BUY_SELL_COLUMN = "FarOrganizationBuySell";
    /**
     * Base and term amounts must both be non-zero, and term divided by base must be within one
     * percent of the rate; the far columns are read only for swaps.
     */
    public static final String BASE_CCY_AMOUNT_COLUMN = "BaseAmount";
    public static final String FAR_BASE_CCY_AMOUNT_COLUMN = "FarBaseAmount";
    public static final String TERM_CCY_AMOUNT_COLUMN = "TermAmount";
    public static final String FAR_TERM_CCY_AMOUNT_COLUMN = "FarTermAmount";
    /**
     * Forward points are added directly to the spot rate in the triangulation check, so they are
     * expected in rate units: spot 1.2480 plus points 0.0020 gives 1.2500.
     */
    public static final String FORWARD_POINTS_COLUMN = "ForwardPoints";
    public static final String FAR_FORWARD_POINTS_COLUMN = "FarForwardPoints";
    public static final String PORTFOLIOID = "PortfolioId";
    /**
     * Any non-empty value marks the trade as an allocation; the manual trade message path writes
     * true only when the message is flagged.
     */
    public static final String ISALLOCATION = "allocation";
    public static final String EXT_REQ_ID = "ExtReqId";
    public static final String SPOT_RATE_COLUMN = "SpotRate";
    public static final String FAR_SPOT_RATE_COLUMN = "FarSpotRate";
    public static final String FAR_RATE_COLUMN = "FarRate";
    public static final String RATE_COLUMN = "Rate";
    /**
     * Both organizations are looked up by short name, and the entering session user must belong to
     * one of them.
     */
    public static final String ORG_COLUMN = "TakerOrganization";
    public static final String CPTY_ORG_COLUMN = "CounterpartyOrganization";
    /**
     * A blank account falls back to the organization's default dealing entity.
     */
    public static final String TAKER_LE_COLUMN = "OrganizationAccount";
    public static final String MAKER_LE_COLUMN = "CounterpartyAccount";
    /**
     * T or F in any case, or blank; a GUI request parameter can override it, and the result only
     * reaches the trade service combined with the system-wide STP setting for manual trades.
     */
    public static final String STP_DOWNLOAD_COLUMN = "EnableSTPDownload";
    /**
     * The organization reference also becomes the RequestId external system ID; it is capped at
     * 128 characters, while the counterparty reference allows 1500.
     */
    public static final String LE_REF_ID_COLUMN = "OrganizationReferenceID";
    public static final String TP_REF_ID_COLUMN = "CounterpartyReferenceID";
    /**
     * User short names are qualified as name@namespace, using the short name of the organization's
     * namespace, before lookup.
     */
    public static final String USER_COLUMN = "OrganizationUser";
    public static final String CPTY_USER_COLUMN = "CounterpartyUser";
    /**
     * A blank channel is stored as Admin/Manual.
     */
    public static final String CHANNEL_COLUMN = "channel";
    /**
     * Upper-cased and required to equal either the base or the term currency of the pair.
     */
    public static final String DEALT_CCY_COLUMN = "DealtCurrency";
    /**
     * Semicolon-separated trade IDs; each must be in the trade cache, be verified, confirmed or
     * manual, and share the row's currency pair. They are stored with semicolons turned into
     * hyphens.
     */
    public static final String COVER_TRADE_ID = "CoverTradeIds";
    /**
     * Takes a single ID; a semicolon after the first character is rejected.
     */
    public static final String COVERED_TRADE_ID = "CoveredTradeId";
    /**
     * Tenor or date; allowed only for non-deliverable pairs, and derived from the value date when
     * blank.
     */
    public static final String FIXING_DATE_COLUMN = "FixingDate";
    /**
     * The three sales dealer keys work together: the organization supplies the namespace in which
     * the legal entity and the user are looked up.
     */
    public static final String SALESDEALER_COUNTERPARTY = "SDLegalEntity";
    public static final String SALESDEALER_USER = "SDUser";
    public static final String SALESDEALER_ORGANIZATION = "SDOrganization";
    /**
     * Stored as the workflow code argument; more than 512 characters fails the row even though the
     * trade service has already been called.
     */
    public static final String NOTE = "Note";
    /**
     * Absent or MANUAL creates the trade in manual state; any other value does so only when
     * configuration turns off state verification for manual trades.
     */
    public static final String TRADE_STATE = "tradeState";
    /**
     * Read only for SEF trades; T or F in any case, or blank.
     */
    public static final String BLOCK_TRADE_IDENTIFIER = "blockTrade";
    /**
     * Used for the settlement date rule only when the value date column held an explicit date
     * rather than a tenor.
     */
    public static final String TENOR = "Tenor";
    public static final String FAR_TENOR = "FarTenor";
    /**
     * Short name of an FXRateConvention in the reference data cache; when absent or not found, the
     * standard convention loaded at construction is used.
     */
    public static final String FXRATE_CONVENTION = "FXRateConvetion";
    /**
     * Stored as the trade's parent USI.
     */
    public static final String USI = "USI";
    /**
     * Kept as a trade property and handed to single-leg deal requests as deal context info.
     */
    public static final String SNAPSHOT = "snapshot";    

    /**
     * Reference entities shared by all loader instances; filled by the constructor when
     * spotTrdClsf is still null, then read by loadTrade and dealCreate.
     */
    private static TradeClassification spotTrdClsf;
    private static TradeClassification outrightTrdClsf;
    private static TradeClassification ndfTrdClsf;
    private static TradeClassification spotSwapTrdClsf;
    private static TradeClassification fwdSwapTrdClsf;
    private static TradeLegClassification spotTrdLegClsf;
    private static TradeLegClassification outrightTrdLegClsf;
    private static TradeLegClassification ndfTrdLegClsf;
    private static RequestClassification rfqReqClsf;
    private static RequestClassification limitReqClsf;
    private static RequestClassification quotedReqClsf;
    private static FXRateConvention stdRateConv;
    /**
     * External system under which the organization reference ID is recorded as RequestId.
     */
    private static ExternalSystem reqExtSys;
    /**
     * Row number for this instance, incremented on every loadTrade(HashMap) call and never reset
     * here; it labels error messages and enforces the record cap over the instance's lifetime.
     */
    private int counter;
    /**
     * Unit of work of the transaction opened by the latest startTransaction; synchronous rows
     * register their trade and deals in it.
     */
    private UnitOfWork uow;
    /**
     * Failure messages keyed by their own text, in insertion order; identical messages collapse
     * into one entry, and entries remain until clearExceptions.
     */
    private Map<String, Exception> exceptions = new LinkedHashMap<String, Exception>(5);
    /**
     * Comma-terminated transaction IDs, e.g. T1,T2, appended as soon as the trade service returns,
     * before its status is examined.
     */
    String tid = "";
    /**
     * Supplies the STP, cover-mismatch, state-verification and deal-persistence switches read
     * during loading.
     */
    private static TradeConfigurationMBean tradeConfig = TradeConfigurationFactory.getTradeConfigurationMBean();
    /**
     * Maximum rows per loader instance; also returned by getLimitOnNumberOfRecords and quoted in
     * the record-count error message.
     */
    private static final int csvRecordCount = 1000;
    /**
     * Constructs a new trade loader and reads reference data from cache
     */
    public TradeLoaderC() {
        super(NAME);
        // The guard checks only spotTrdClsf: once it is set, every other static is taken as
        // already filled by the same block.
        if (spotTrdClsf == null) {
            ReadNamedEntityC aReader = new ReadNamedEntityC();
            spotTrdClsf = (TradeClassification) aReader.execute(TradeClassification.class, SPOT_TRADE_TYPE);
            outrightTrdClsf = (TradeClassification) aReader.execute(TradeClassification.class, "FXOutright");
            ndfTrdClsf = (TradeClassification) aReader.execute(TradeClassification.class, "FXNDF");
            spotSwapTrdClsf = (TradeClassification) aReader.execute(TradeClassification.class, "FXSpotFwd");
            fwdSwapTrdClsf = (TradeClassification) aReader.execute(TradeClassification.class, "FXFwdFwd");

            spotTrdLegClsf = (TradeLegClassification) aReader.execute(TradeLegClassification.class, "FXSPOTLEG");
            outrightTrdLegClsf = (TradeLegClassification) aReader.execute(TradeLegClassification.class, "FXFWDLEG");
            ndfTrdLegClsf = (TradeLegClassification) aReader.execute(TradeLegClassification.class, "FXFWDLEG");
            stdRateConv = (FXRateConvention) aReader.execute(FXRateConvention.class, "STDQOTCNV");
            limitReqClsf = (RequestClassification) aReader.execute(RequestClassification.class, "LIMIT");
            quotedReqClsf = (RequestClassification) aReader.execute(RequestClassification.class, "QUOTED");
            rfqReqClsf = (RequestClassification) aReader.execute(RequestClassification.class, "RFQ");
            reqExtSys = (ExternalSystem) aReader.execute(ExternalSystem.class, "RequestId");
        }
        // Each CSV record is expected to occupy a single line.
        setMultiLineRecordsSupported(false);
    }

    /**
     * init transaction
     * 
     **/
    @Override
    public void startTransaction() {
        // The current transaction is cleared before a new one is created and installed, so each
        // call leaves a fresh TradeLoader transaction as the thread's current one.
        IdcSessionManager.getInstance().setTransaction(null);
        IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction(ctx, "TradeLoader");
        IdcSessionManager.getInstance().setTransaction(tx);
        try {
            this.uow = tx.getUOW();
            // Dealing classes are marked read-only in the unit of work; a failure here is only
            // logged.
            uow.addReadOnlyClasses(TradeUtilsC.getDealingReadOnlyClasses());
        } catch (Exception e) {
            log.error("Exception while starting the transaction");
        }
    }
    
    /**
    * Override of DataLoader.load(String aFile). Call loadTrades.
    */
    public boolean load(String aFileName) {
        // Preliminaries
        boolean passed = true;
        // Any exception from loadTrades is logged and reported as false; individual row failures
        // are reported through getExceptions instead.
        super.setRunEmbedded(false);

        try {
            // Validate and load trades
            passed &= loadTrades(aFileName);
            return passed;
        } catch (Exception e) {
            log.error("Error while loading trades");
            return false;
        }
    }

    /**
     * Resolves the semicolon-separated IDs from the trade cache and returns the ones found,
     * reporting problems through the three builders instead of throwing. A missing ID goes to
     * notInDb, a trade whose pair differs from cp (compared ignoring case) goes to invalidCP with
     * its own pair, and a trade neither verified, confirmed nor manual goes to notVerified. Each
     * entry ends in "; ", which callers strip. Blank entries are skipped, and an empty string
     * yields an empty set.
     */
    private Collection<Trade> tradeExistsInDB(String cvrTrdIds,
            StringBuilder notInDb, StringBuilder notVerified, StringBuilder invalidCP, String cp) {
        Collection<Trade> linkedTrds = new HashSet<Trade>();
        Trade trd;
        for (String cvrTrdId : cvrTrdIds.split(";")) {
            if (cvrTrdId.trim().length() > 0) {
                trd = TradeCacheC.getInstance().get(cvrTrdId.trim(), null);
                if (trd == null) {
                    notInDb.append(cvrTrdId).append("; ");
                } else {
                    linkedTrds.add(trd);
                    FXPaymentParameters fxParams = ((FXSingleLeg)trd).getFXLeg().getFXPayment();
                    // The cached trade's pair is rebuilt as BASE/TERM, e.g. EUR/USD, so it can be
                    // compared with the row's text.
                    String tid_cp = fxParams.getFXRate().getBaseCurrency().getShortName() + '/' +
                    		fxParams.getFXRate().getVariableCurrency().getShortName();
                    if(!tid_cp.equalsIgnoreCase(cp)){
                    	invalidCP.append(cvrTrdId).append('(').append(tid_cp).append("); ");
                    }
                    
                    
                    TradeStateFacade tsFacade = (TradeStateFacade)trd.getFacade("TradeStateFacade");
                    if(!tsFacade.isVerified() && !tsFacade.isConfirmed() && !tsFacade.isManual())                         	
                    	notVerified.append(cvrTrdId).append("; ");
                }
            }
        }
        return linkedTrds;
    }

    /**
     * Load a single trade
     * 
     * @param mwm
     *            - manual trade workflow message holding the trade details
     * 
     */
    public WorkflowMessage loadTrade(ManualTradeWorkflowMessage mwm) {
        // Converts the message into the column map a CSV row would produce, recording each missing
        // mandatory field as an error code, and calls loadTrade(HashMap) only when no error was
        // recorded. Dates are keyed with the suffix (dd-MMM-yyyy) so loadTrade(HashMap) parses
        // them with that pattern.
        User user = IdcUtilC.getSessionContextUser();
        // Amounts and rates are written with the user's decimal format using the pattern
        // #.########, which keeps at most eight decimal places, and getDouble parses them back
        // with the same user's format.
        DecimalFormat format = user.getDisplayPreference().getDecimalFormat("#.########");
        WorkflowMessage responseMsg = MessageFactory.newWorkflowMessage();
        responseMsg.setStatus(MessageStatus.SUCCESS);
        Trade trade = null;
        try {
            HashMap<String, String> props = new HashMap<String, String>(21);
            if(mwm.getTradeDate()!=null) {
                props.put(TRADE_DATE_COLUMN + "(dd-MMM-yyyy)", mwm.getTradeDate().getFormattedDate(2));
            }else{
                responseMsg.addError("ValidationError.MissingTradeDate");
            }
            // A missing value date becomes an empty string, which getTenorAndValueDate treats as
            // spot for FXSpot and rejects for other types.
            props.put(VALUE_DATE_COLUMN + "(dd-MMM-yyyy)", (mwm.getValueDate() != null ? mwm.getValueDate()
                    .getFormattedDate(2) : ""));
            props.put(FAR_VALUE_DATE_COLUMN + "(dd-MMM-yyyy)", (mwm.getFarValueDate() != null ? mwm.getFarValueDate()
                    .getFormattedDate(2) : ""));
            if(mwm.getCurrencyPair()==null) {
                responseMsg.addError("ValidationError.MissingCurrencyPair");
            }else{
                props.put(CURRENCY_PAIR_COLUMN, mwm.getCurrencyPair().getName());
            }
            if(mwm.getTradeType()==null) {
                responseMsg.addError("ValidationError.MissingTradeType");
            }else{
                props.put(TRADE_TYPE_COLUMN, mwm.getTradeType());
            }
                // Provisional side from the sign of the base amount; it is replaced further down
                // by the side derived from the dealt currency.
                props.put(BUY_SELL_COLUMN, String.valueOf(mwm.getBaseAmount()).startsWith("-") ? "S" : "B");
                props.put(BASE_CCY_AMOUNT_COLUMN, format.format(Double.valueOf(mwm.getBaseAmount())));
                props.put(FAR_BASE_CCY_AMOUNT_COLUMN, format.format(Double.valueOf(mwm.getFarBaseAmount())));
                props.put(TERM_CCY_AMOUNT_COLUMN, format.format(Double.valueOf(mwm.getVariableAmount())));
                props.put(FAR_TERM_CCY_AMOUNT_COLUMN, format.format(Double.valueOf(mwm.getFarVariableAmount())));
                props.put(RATE_COLUMN, format.format(Double.valueOf(mwm.getRate())));
                if(mwm.getTakerOrganization()==null) {
                    responseMsg.addError("ValidationError.MissingTakerOrg");
                }else{
                    props.put(ORG_COLUMN, mwm.getTakerOrganization().getShortName());
                }
                if(mwm.getMakerOrganization()==null) {
                    responseMsg.addError("ValidationError.MissingMakerOrg");
                }else{
                    props.put(CPTY_ORG_COLUMN, mwm.getMakerOrganization().getShortName());
                }
                // Blank legal entity names make loadTrade(HashMap) use each organization's default
                // dealing entity.
                props.put(TAKER_LE_COLUMN, mwm.getTakerLegalEntity() != null ? mwm.getTakerLegalEntity().getShortName() : "");
                props.put(MAKER_LE_COLUMN, mwm.getMakerLegalEntity() != null ? mwm.getMakerLegalEntity().getShortName() : "");
                props.put(STP_DOWNLOAD_COLUMN, mwm.isSTPEnabled() ? "T" : "F");
                props.put(LE_REF_ID_COLUMN, (mwm.getTakerRefId() != null ? mwm.getTakerRefId() : ""));
                props.put(TP_REF_ID_COLUMN, (mwm.getMakerRefId() != null ? mwm.getMakerRefId() : ""));
                User takerUser = null;
                User makerUser = null;
                
                // A missing user falls back to the organization's default dealing user; the error
                // is recorded only when neither exists.
                if (mwm.getTakerUser() != null)
                    takerUser = mwm.getTakerUser();
                else if (mwm.getTakerOrganization() != null)
                    takerUser = mwm.getTakerOrganization().getDefaultDealingUser();

                if (takerUser != null) {
                    props.put(USER_COLUMN, takerUser.getShortName());
                }else{
                    responseMsg.addError("ValidationError.MissingTakerUser");
                }
                if (mwm.getMakerUser() != null)
                    makerUser = mwm.getMakerUser();
                else if (mwm.getMakerOrganization() != null)
                    makerUser = mwm.getMakerOrganization().getDefaultDealingUser();

                if (makerUser != null) {
                    props.put(CPTY_USER_COLUMN, makerUser.getShortName());
                }else{
                    responseMsg.addError("ValidationError.MissingMakerUser");
                }
                props.put(CHANNEL_COLUMN, (mwm.getChannel() != null ? mwm.getChannel() : ""));
                Currency dltCcy = mwm.getDealtCurrency();
                // Returning here still runs the finally block, which sets FAILURE because no trade
                // object was attached.
                if (null == dltCcy) {
                    responseMsg.addError("ValidationError.MissingDealtCurrency");
                    return responseMsg;
                }
                props.put(DEALT_CCY_COLUMN, dltCcy.getShortName());
                
                // Side is expressed from the base currency. Example for EUR/USD: dealt USD while
                // buying the dealt currency gives buyBase false, so near S and far B; dealt EUR
                // while buying gives near B and far S.
                boolean buyBase = dltCcy.isSameAs(mwm.getBaseCurrency()) ? mwm.isBuyingDealt() : !mwm.isBuyingDealt();
                props.put(BUY_SELL_COLUMN, buyBase ? "B" : "S");
                props.put(FAR_BUY_SELL_COLUMN, !buyBase ? "B" : "S");
                props.put(FORWARD_POINTS_COLUMN, format.format(Double.valueOf(mwm.getForwardPoints())));
                props.put(FAR_FORWARD_POINTS_COLUMN, format.format(Double.valueOf(mwm.getFarForwardPoints())));
                props.put(PORTFOLIOID, mwm.getPortfolioId());
                if (mwm.isAllocation()) {
                    props.put(ISALLOCATION, "true");
                }
                props.put(EXT_REQ_ID, mwm.getExternalRequestId());
                props.put(SPOT_RATE_COLUMN, format.format(Double.valueOf(mwm.getSpotRate())));
                props.put(FAR_SPOT_RATE_COLUMN, format.format(Double.valueOf(mwm.getFarSpotRate())));
                props.put(FAR_RATE_COLUMN, format.format(Double.valueOf(mwm.getFarRate())));
                if (!IdcUtilC.isNullOrEmptyString(mwm.getTenor()))
                    props.put(TENOR, mwm.getTenor().trim());
                if (!IdcUtilC.isNullOrEmptyString(mwm.getFarTenor()))
                    props.put(FAR_TENOR, mwm.getFarTenor().trim());
                if (!IdcUtilC.isNullOrEmptyString(mwm.getUSI()))
                    props.put(USI, mwm.getUSI().trim());
                if (!IdcUtilC.isNullOrEmptyString(mwm.getMarketSnapshot()))
                    props.put(SNAPSHOT, mwm.getMarketSnapshot().trim());                
                if (null != mwm.getSalesDealer()) {
                    props.put(SALESDEALER_COUNTERPARTY, mwm.getSalesDealerLegalEntity().getShortName());
                    props.put(SALESDEALER_USER, mwm.getSalesDealer().getShortName());
                    props.put(SALESDEALER_ORGANIZATION, 
                            mwm.getSalesDealer().getOrganization().getShortName());
                }
                // A missing block trade parameter stays null and is treated as blank later.
                String isBlockTrade = (String) mwm.getParameterValue(BLOCK_TRADE_IDENTIFIER);
                props.put(BLOCK_TRADE_IDENTIFIER, isBlockTrade != null ? isBlockTrade : null);
                // AsyncPersist makes loadTrade(HashMap) use a fake transaction and skip deal
                // creation and commit.
                if (mwm.isAsynchronous()) {
                    props.put("AsyncPersist", "true");
                }
                props.put(FXRATE_CONVENTION, mwm.getFXRateConvention());
                if (!IdcUtilC.isNullOrEmptyString(mwm.getState()))
                    props.put(TRADE_STATE,mwm.getState().trim());

                // Missing fields stop processing here. Otherwise every key in the loader's
                // exceptions map becomes an error code; since that map is emptied only by
                // clearExceptions, failures from earlier calls on the same instance are included
                // too.
                if (responseMsg.getErrors() != null && ! responseMsg.getErrors().isEmpty()) {
                    responseMsg.setStatus(MessageStatus.FAILURE);
                } else {
                    trade = loadTrade(props);
                    if (trade != null)
                        responseMsg.setObject(trade);
                    if (this.exceptions != null && this.exceptions.isEmpty() == false) {
                        for (String errorcode : this.exceptions.keySet()) {
                            responseMsg.addError(errorcode);
                        }
                        responseMsg.setStatus(MessageStatus.FAILURE);
                    }
                }
        } catch (Exception e) {
            // An unexpected failure while building the map adds its message as an error, and the
            // finally block then sets FAILURE.
            log.warn("TL.loadTrade : Exception while loading the trade. wm=" + mwm, e);
            responseMsg.addError(e.getMessage());
        } finally {
            // Success needs both an attached trade and an empty error list; every other outcome is
            // logged and forced to FAILURE, including the early return for a missing dealt
            // currency.
            if ( null != responseMsg.getObject()
                    && (responseMsg.getErrors() == null || responseMsg.getErrors()
                                    .isEmpty() == true)) {

                // do nothing.
            } else {
                log.info("TL.loadTrade : trade could not be loaded due to errors=" + getWorkflowErrors(responseMsg));
                responseMsg.setStatus(MessageStatus.FAILURE);
               
            }
        }
        return responseMsg;
    }

    /**
     * Exposes the per-instance record cap.
     */
    public int getLimitOnNumberOfRecords() {
        return csvRecordCount;
    }

    /**
     * Load a single trade
     * 
     * @param props
     *            - properties of the trade to be loaded. Populates
     *            TradeC instance from
     *            properties,validates it and persists the object.
     * 
     */
    public FXTrade loadTrade(HashMap props) {
        // Validates one row and builds the trade in a fixed order: transaction setup, record cap
        // and field count, date formats, cover links, dates and currencies, tenors and swap or NDF
        // rules, amounts and triangulation, STP, parties and relationships, external IDs, cover
        // consistency, SEF and SDR checks, then creation, deals and commit. Any exception is
        // caught, recorded in exceptions and answered with null, releasing a synchronous
        // transaction; only a fully processed row returns the trade.
        long milliSecsNow = System.currentTimeMillis();
        FXSingleLeg singleLeg;
        boolean requestFromAdminCreateTrade = false;
        // Only the presence of the AsyncPersist key matters, not its value.
        boolean isAsyncCommit = props.get("AsyncPersist") == null? false:true;
        String trdType = (String) props.get(TRADE_TYPE_COLUMN);
        boolean spotSwapTrade = SPOT_SWAP_TRADE_TYPE.equals(trdType);
        boolean fwdSwapTrade = FWD_SWAP_TRADE_TYPE.equals(trdType);
        boolean swaptrade = fwdSwapTrade || spotSwapTrade;
        FXTrade trd;
        FXPaymentParameters params;
        FXPaymentParameters farParams = null;
        FXRateConvention rateConv = stdRateConv;
        // An unknown convention name is only logged, and the standard convention remains in use.
        if (props.get(FXRATE_CONVENTION) != null) {
            FXRateConvention q = (FXRateConvention) ReferenceDataCacheC.getInstance()
                    .getEntityByShortName((String) props.get(FXRATE_CONVENTION), FXRateConvention.class, null, 'A');
            if (q != null)
                rateConv = q;
            else
                log.info("TL. Using STDQOTCONV. User specified quote convention not found. cnv="
                        + props.get(FXRATE_CONVENTION));
        }

        // A swap exposes near and far payment parameters; a single leg fills only params and
        // leaves farParams null, so far fields are touched only when swaptrade is true.
        if (swaptrade) {
            trd = FXFactory.newFXSwap();
            FXSwap fxswap = (FXSwap) trd;
            FXLeg nl = fxswap.getNearLeg();
            FXLeg fl = fxswap.getFarLeg();
            params = nl.getFXPayment();
            farParams = fl.getFXPayment();
        } else {
            singleLeg = FXFactory.newFXSingleLeg();
            trd = singleLeg;
            params = singleLeg.getFXLeg().getFXPayment();
        }
        IdcTransaction tx = null;
        // Synchronous rows get a real transaction and its unit of work; asynchronous rows get a
        // fake transaction for the session user, and if that creation fails tx stays null, which
        // skips both commit and release.
        if (isAsyncCommit == false) {
            startTransaction();
            tx = IdcSessionManager.getInstance().getTransaction();
        } else {
            // fake transaction for async commit, user read directly from the session context
        	IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
            try {
                tx = IdcSessionManager.getInstance().newFakeTransaction((User) ctx.getUser());
            } catch (IdcNoSuchObjectException e){
                e.printStackTrace();
            }
        }        
        
        try {
            counter++;
            
            // Every call counts, failed ones included, so the 1001st call on an instance fails
            // whatever the row contains.
            if(counter > csvRecordCount) {
                throw new IllegalArgumentException("Only "+csvRecordCount+" trades can be uploaded at a time");
            }
            if(trdType==null || trdType.trim().length()==0) {
                throw new IllegalArgumentException("Please specify a trade type.");
            }
            boolean spotTrade = trdType.equals(SPOT_TRADE_TYPE);
            boolean outRightTrade = trdType.equals(OUTRIGHT_TRADE_TYPE);
            boolean ndfTrade = trdType.equals(NDF_TRADE_TYPE);
            boolean ndfOrOutightTrade = ((outRightTrade) || ndfTrade);
            // The field-count check applies to FXSpot rows with fewer than 18 entries and to
            // Outright or FXNDF rows with fewer than 20; swap rows are not counted here.
            if (props.size() < 18 && spotTrade || (ndfOrOutightTrade && props.size() < 20)) {
                throw new IllegalArgumentException("All the field values are not specified. You can try to open CSV in MS Excel to validate the CSV file.");
            }
            User entryUser = IdcUtilC.getSessionContextUser();
            Set<String> columns = props.keySet();
            SimpleDateFormat tradeDateFormat = entryUser.getDisplayPreference().getDateFormat();
            SimpleDateFormat valueDateFormat = entryUser.getDisplayPreference().getDateFormat();
            SimpleDateFormat farValueDateFormat = entryUser.getDisplayPreference().getDateFormat();
            SimpleDateFormat fixingDateFormat = entryUser.getDisplayPreference().getDateFormat();
            String tradeDateColumn = null, valueDateColumn = null, farValueDateColumn = null, fixingDateColumn = null;
            // Date columns may carry their pattern in parentheses. The pattern is lower-cased and
            // every m becomes M, so TradeDate(MM/dd/yyyy) and TradeDate(mm/DD/YYYY) both give
            // MM/dd/yyyy; without parentheses the user's display date format applies. The full key
            // is kept so the value can be fetched under it.
            for (String col : columns) {
                if (col.startsWith(TRADE_DATE_COLUMN)) {
                    tradeDateColumn = col;
                    if (col.indexOf('(') > 0 && col.indexOf(')') > 0)
                        tradeDateFormat = new SimpleDateFormat(col.substring(col.indexOf('(') + 1, col.lastIndexOf(')'))
                                .toLowerCase().replace('m', 'M'));
                } else if (col.startsWith(VALUE_DATE_COLUMN)) {
                    valueDateColumn = col;
                    if (col.indexOf('(') > 0 && col.indexOf(')') > 0)
                        valueDateFormat = new SimpleDateFormat(col.substring(col.indexOf('(') + 1, col.lastIndexOf(')'))
                                .toLowerCase().replace('m', 'M'));
                } else if (col.startsWith(FAR_VALUE_DATE_COLUMN)) {
                    farValueDateColumn = col;
                    if (col.indexOf('(') > 0 && col.indexOf(')') > 0)
                        farValueDateFormat = new SimpleDateFormat(col.substring(col.indexOf('(') + 1, col.lastIndexOf(')'))
                                .toLowerCase().replace('m', 'M'));
                } else if (col.startsWith(FIXING_DATE_COLUMN)) {
                    fixingDateColumn = col;
                    if (col.indexOf('(') > 0 && col.indexOf(')') > 0)
                        fixingDateFormat = new SimpleDateFormat(col.substring(col.indexOf('(') + 1, col.lastIndexOf(')'))
                                .toLowerCase().replace('m', 'M'));
                }
            }
            // Missing HTTP request parameters set requestFromAdminCreateTrade, which drops the
            // file name and row prefix from error messages and leaves no GUI STP override.
            Map<String, String> reqParams = (Map<String, String>) getHttpRequestParameters();
            if (reqParams == null) {
                reqParams = new HashMap<String, String>(1);
                requestFromAdminCreateTrade = true;
            }

            String channelStr = (String) props.get(CHANNEL_COLUMN);

            // Reference IDs and dealt currency are dereferenced without null checks, so these keys
            // have to be present in the map; CSV rows always carry them through the registered
            // headers.
            String takerRefId = ((String) props.get(LE_REF_ID_COLUMN)).trim();
            String makerRefId = ((String) props.get(TP_REF_ID_COLUMN)).trim();
            String dealtCcy = ((String) props.get(DEALT_CCY_COLUMN)).trim().toUpperCase();
            // Only synchronous rows register the trade with the unit of work; asynchronous rows
            // keep an unregistered trade.
            if (isAsyncCommit == false) { // not async
                trd = (FXTrade) uow.registerNewObject(trd);
            }
            
            
            
            String cvrTradeIds = (props.get(COVER_TRADE_ID)==null?"":(String)props.get(COVER_TRADE_ID));
            String cvdTradeId = (props.get(COVERED_TRADE_ID)==null?"":(String)props.get(COVERED_TRADE_ID));
            String cp = ((String)props.get(CURRENCY_PAIR_COLUMN)).trim();
            String tradeState = (String)props.get(TRADE_STATE); 
            StringBuilder notInDb = new StringBuilder(16), notVerified = new StringBuilder(16);
            StringBuilder invalidCP = new StringBuilder(16);
            
            // The covered field takes one ID, and lengths are capped before any cache lookup:
            // cover IDs 1500, covered ID 128, counterparty reference 1500, organization reference
            // 128 characters.
            if (cvdTradeId.indexOf(';') > 0) {
                throw new IllegalArgumentException("There can be only one Covered Trade for a trade.");
            }
                    
            if(cvrTradeIds !=null && cvrTradeIds.length() > 1500) {
                throw new IllegalArgumentException(" Cover Trade Ids cannot be more than 1500 characters long. Current length is " + cvrTradeIds.length());
            }
            if(cvdTradeId !=null && cvdTradeId.length() > 128) {
                throw new IllegalArgumentException(" Covered Trade  cannot be more than 128 characters long. Current length is " + cvdTradeId.length());
            }
            
            if(makerRefId !=null && makerRefId.length() > 1500) {
                throw new IllegalArgumentException(" Counterparty Reference Id cannot be more than 1500 characters long. Current length is " + makerRefId.length());
            }
            if(takerRefId !=null && takerRefId.length() > 128) {
                throw new IllegalArgumentException(" Organization Reference Id  cannot be more than 128 characters long. Current length is " + takerRefId.length());
            }
            
            // Both lookups write to the same builders, so one message lists cover and covered
            // problems together; missing IDs are reported first, then state, then pair.
            Collection<Trade> cvrTrds = tradeExistsInDB(cvrTradeIds, notInDb, notVerified, invalidCP, cp);
            Collection<Trade> cvdTrds = tradeExistsInDB(cvdTradeId, notInDb, notVerified, invalidCP, cp);

            // The trailing "; " is cut off, so "A; B; " is reported as "A; B".
            if(notInDb.toString().length()>0) {
                throw new IllegalArgumentException("Following Cover/Covered trades does not exist : "
                        +notInDb.toString().substring(0, notInDb.toString().length()-2));
            }
            if(notVerified.toString().length()>0){
              throw new IllegalArgumentException("Following Cover/Covered trades are not in Verified/Confirmed/Manual state : "
                      +notVerified.toString().substring(0, notVerified.toString().length()-2));
            }

            if(invalidCP.toString().length()>0){
                throw new IllegalArgumentException("Following Cover/Covered trades are not having currency pair "+cp+" : "
                        +invalidCP.toString().substring(0, invalidCP.toString().length()-2));
            }

            // Cover IDs are stored hyphen-separated, so A;B becomes A-B.
            if(cvrTradeIds.trim().length() > 0){
                trd.setCoverTradeTxIds(cvrTradeIds.replaceAll(";","-"));
            }
            if(cvdTradeId.trim().length() > 0){
                trd.setCoveredTradeTxId(cvdTradeId);
            }
                        
            if (channelStr != null && !channelStr.equals("")) {
                trd.setChannel(channelStr);
            } else {
                trd.setChannel("Admin/Manual");
            }
            String tradeDateStr = (String) props.get(tradeDateColumn);
            IdcDate tradeDate;
            // Strict parsing rejects out-of-range fields, such as a thirteenth month, instead of
            // rolling them over; any failure becomes an error naming the expected pattern.
            try {
                tradeDateFormat.setLenient(false);
                tradeDate = DateTimeFactory.newDate(tradeDateFormat.parse(tradeDateStr));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Trade date " + tradeDateStr + " cannot be parsed as per format "
                        + tradeDateFormat.toPattern());
            }
            IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
            // The trade date may equal the end-of-day service's current trade date but may not be
            // later.
            if (tradeDate.isLaterThan(currentTradeDate)) {
                throw new IllegalArgumentException("Trade date " + tradeDateStr
                        + " cannot be later than current trade date " + tradeDateFormat.format(currentTradeDate.asSqlDate()));
            }
            // Each side of the slash is upper-cased before the currency lookup, so eur/usd
            // resolves the same as EUR/USD.
            if(cp.trim().length() < 7 ) {
                throw new IllegalArgumentException("Currency pair specified should be at least 7 characters long");
            }
            final Currency ccy1 = CurrencyFactory.getCurrency(cp.substring(0,cp.indexOf('/')).toUpperCase());
            final Currency ccy2 = CurrencyFactory.getCurrency(cp.substring(cp.indexOf('/')+1).toUpperCase());
            if(ccy1 == null )
                throw new IllegalArgumentException("Currency "+cp.substring(0,cp.indexOf('/'))+" is not valid");
                
            if(ccy2 == null )
                throw new IllegalArgumentException("Currency "+cp.substring(cp.indexOf('/')+1)+" is not valid");
            
            if(! (dealtCcy.equals(ccy1.getShortName()) || dealtCcy.equals(ccy2.getShortName()))) {
                throw new IllegalArgumentException("Dealt ccy should be one of base/term ccy");
            }
            // The chosen convention must know the pair and quote it with ccy1 as base, so a pair
            // given in the reverse of the convention's order is rejected.
            FXRateBasis rateBasis = rateConv.getFXRateBasis(ccy1, ccy2);
            if (rateBasis == null) {
                throw new IllegalArgumentException("Currency Pair is not supported");
            }
            if( !rateBasis.getBaseCurrency().isSameAs(ccy1)) {
                throw new IllegalArgumentException("Please use Market Convention currency pairs for creating manual trades.");
            }
            rateBasis.getFXBusinessCalendar();
            // The near key was found in the header loop; the far value date may be absent for
            // single-leg types and is trimmed only when present.
            String valueDateStr = ((String) props.get(valueDateColumn)).trim();
            String farValueDateStr = (String) props.get(farValueDateColumn);
            if (farValueDateStr != null)
                farValueDateStr = farValueDateStr.trim();
            // The returned list holds the tenor at index 0 (null for an explicit date, spot for
            // any FXSpot) and the value date at index 1.
            List lst = getTenorAndValueDate(valueDateStr, spotTrade, ndfTrade, tradeDateFormat, valueDateFormat, fixingDateFormat, tradeDate,
                    rateBasis);
            Tenor tenor = (Tenor) lst.get(0);
            IdcDate valueDate = (IdcDate) lst.get(1);
            // Settlement and maturity start as the near value date; swaps overwrite both with the
            // far value date below.
            trd.setSettlementDate(valueDate);
            trd.setMaturityDate(valueDate);
            
            params.setTenor(tenor);

            params.setValueDate(valueDate);
            
            // A settlement date rule is set only when a tenor is known, either from the value date
            // column or, when that held an explicit date, from the Tenor column.
            if (tenor != null) {
                params.setFXSettlementDateRule(rateBasis.getFXSettlementDateRule(tenor));
                trd.setSettlementDateRule(params.getFXSettlementDateRule());
            }
            // adding if tenor was available in the CSV file
            else if (!IdcUtilC.isNullOrEmptyString((String) props.get(TENOR))) {
                tenor = new Tenor((String) props.get(TENOR));
                params.setTenor(tenor);
                params.setFXSettlementDateRule(rateBasis.getFXSettlementDateRule(tenor));
                trd.setSettlementDateRule(params.getFXSettlementDateRule());
            }
            String portfolioIdStr = (String) props.get(PORTFOLIOID);
            if(!IdcUtilC.isNullOrEmptyString(portfolioIdStr)) {
                trd.setPortfolioRefId(portfolioIdStr);
            }
            
            String allocation = (String) props.get(ISALLOCATION);
            if(!IdcUtilC.isNullOrEmptyString(allocation)) {
                trd.setAllocation(true);
            }
            
            String extReqIdStr = (String) props.get(EXT_REQ_ID);
            if(!IdcUtilC.isNullOrEmptyString(extReqIdStr)) {
                trd.setExternalRequestId(extReqIdStr);
            }

            String USIValue = (String) props.get(USI);
            if(!IdcUtilC.isNullOrEmptyString(USIValue)) {
                trd.setParentUSI(USIValue);
            }
            
            String marketSpanshot = (String)props.get(SNAPSHOT);
            if(!IdcUtilC.isNullOrEmptyString(marketSpanshot)) {
                trd.setProperty(SNAPSHOT, marketSpanshot);
            }
            
            // The far leg shares the trade date and rate basis but uses its own date format;
            // spotTrade is false for swaps, so an empty far value date is rejected.
            if (swaptrade) {
                lst = getTenorAndValueDate(farValueDateStr, spotTrade, ndfTrade, tradeDateFormat, farValueDateFormat, fixingDateFormat, tradeDate,
                        rateBasis);
                Tenor farTenor = (Tenor) lst.get(0);
                IdcDate farValueDate = (IdcDate) lst.get(1);

                farParams.setTenor(farTenor);
                farParams.setValueDate(farValueDate);
                if (valueDate.isLaterThan(farValueDate)) {
                    throw new IllegalArgumentException("FXSwap Trade type should have farValueDate=" + farValueDate
                            + " later than near value Date =" + valueDate);
                }
                // The spot date drives both the swap subtype rule and each leg's classification: a
                // leg on the spot date is a spot leg, any other an outright leg.
                IdcDate spotDate = rateBasis.getSpotDate(tradeDate);
                boolean sameSpotDate = spotDate.isSameAs(valueDate);
                if (fwdSwapTrade && sameSpotDate) {
                    throw new IllegalArgumentException("For FXFwdFwd spotDate=" + spotDate
                            + " can not be equal to Value date=" + valueDate);
                }
                if (spotSwapTrade && !sameSpotDate) {
                    throw new IllegalArgumentException("For FXSpotFwd spotDate=" + spotDate
                            + " should be equal to Value date=" + valueDate);
                }
                trd.setSettlementDate(farValueDate);
                trd.setMaturityDate(farValueDate);
                if (farTenor != null) {
                    farParams.setFXSettlementDateRule(rateBasis.getFXSettlementDateRule(farTenor));
                    trd.setSettlementDateRule(farParams.getFXSettlementDateRule());
                } else if (!IdcUtilC.isNullOrEmptyString((String) props.get(FAR_TENOR))) {
                    farTenor = new Tenor((String) props.get(FAR_TENOR));
                    farParams.setTenor(farTenor);
                    farParams.setFXSettlementDateRule(rateBasis.getFXSettlementDateRule(farTenor));
                    trd.setSettlementDateRule(farParams.getFXSettlementDateRule());
                }

                if (spotSwapTrade) {
                    trd.setTradeClassification(spotSwapTrdClsf);
                } else {
                    trd.setTradeClassification(fwdSwapTrdClsf);
                }

                FXSwap fxswap = (FXSwap) trd;
                FXLeg nl = fxswap.getNearLeg();
                FXLeg fl = fxswap.getFarLeg();
                nl.setTradeLegClassification(sameSpotDate ? spotTrdLegClsf : outrightTrdLegClsf);
                fl.setTradeLegClassification(farValueDate.isSameAs(spotDate) ? spotTrdLegClsf : outrightTrdLegClsf);
            }
            String fixingDateStr;
            fixingDateStr = (String) props.get(fixingDateColumn);
          
            // Non-deliverable pairs are refused for FXSpot and Outright; other types get a fixing
            // date strictly between trade and value date, and the value date must be after the
            // spot date. Deliverable pairs refuse FXNDF and any fixing date.
            if(rateBasis.isNonDeliverable()) {
                if (spotTrade) {
                    throw new IllegalArgumentException("FXSpot Trade type should use Deliverable currency pair , Currency pair "
                            + cp + " Is NonDeliverable");
                }
                if (outRightTrade) {
                    throw new IllegalArgumentException("Outright Trade type should use Deliverable currency pair , Currency pair "
                            + cp + " Is NonDeliverable");
                }
                IdcDate fixingDate = getFixingDate(tradeDateFormat, valueDateFormat, fixingDateFormat, tradeDate, rateBasis, valueDate, fixingDateStr);
                
                params.setFixingDate(fixingDate);
                IdcDate spotDate = rateBasis.getSpotDate(tradeDate);
                if (valueDate.isEarlierThanOrEqualTo(spotDate)) {
                    throw new IllegalArgumentException("Value date " + valueDateFormat.format(valueDate.asSqlDate()) + " cannot be earlier than or equal to spot date "
                            + valueDateFormat.format(spotDate.asSqlDate()));
                }
            } else {
                if (ndfTrade) {
                    throw new IllegalArgumentException("Currency pair " + cp
                            + " should be NonDeliverable for Trade Type FXNDF");
                }
                if(fixingDateStr!=null && !"".equals(fixingDateStr) ) {
                    throw new IllegalArgumentException("Fixing Date can not be specified for Deliverable currency pair "+ cp);
                }
            }
            // The symbol is taken from the rate basis, not from the row's text.
            trd.setSymbol(rateBasis.getCurrencyPairString());
            
            // The type check runs only after dates and currencies were processed, so a row with an
            // unknown type can fail earlier with a date or pair error.
            if (!(spotTrade || outRightTrade || ndfTrade || swaptrade)) {
                throw new IllegalArgumentException("Only FXSpot, Outright , FXNDF and FXFwdFwd/FXSpotFwd trades can be uploaded.");
            }
            String buySellStr;
            buySellStr = (String) props.get(BUY_SELL_COLUMN);
           
            // The side must be exactly B or S, case-sensitive; isBuyBase is true for B.
            if (!"B".equals(buySellStr) && !"S".equals(buySellStr)) {
                throw new IllegalArgumentException("BuySell should be either B or S");
            }
            boolean isBuyBase = buySellStr.equals("B");
            double baseCcyAmt ;
            double farBaseCcyAmt ;
            double termCcyAmt ;
            double farTermCcyAmt; 
            double rate ;
            double forwardPoints ;
            double farForwardPoints ;
            double spotRate ;
            double farSpotRate ;
            double farRate;
            try {
                // Blank amounts parse to 0 through getDouble, so a missing base amount, term
                // amount or rate all end in the same error.
                baseCcyAmt = getDouble(entryUser, (String) props.get(BASE_CCY_AMOUNT_COLUMN));
                farBaseCcyAmt = getDouble(entryUser, (String) props.get(FAR_BASE_CCY_AMOUNT_COLUMN));
                termCcyAmt = getDouble(entryUser, (String) props.get(TERM_CCY_AMOUNT_COLUMN));
                farTermCcyAmt = getDouble(entryUser, (String) props.get(FAR_TERM_CCY_AMOUNT_COLUMN));
                rate = getDouble(entryUser, (String) props.get(RATE_COLUMN));
                if ((baseCcyAmt == 0) || termCcyAmt == 0 || rate == 0) {
                    throw new IllegalArgumentException("Please specify base amount, term amount and rate");
                }
                forwardPoints = getDouble(entryUser, (String) props.get(FORWARD_POINTS_COLUMN));
                farForwardPoints = getDouble(entryUser, (String) props.get(FAR_FORWARD_POINTS_COLUMN));
                spotRate = getDouble(entryUser, (String) props.get(SPOT_RATE_COLUMN));
                farSpotRate = getDouble(entryUser, (String) props.get(FAR_SPOT_RATE_COLUMN));
                farRate = getDouble(entryUser, (String) props.get(FAR_RATE_COLUMN));
                // Non-spot types need forward points and a spot rate (plus far ones for swaps),
                // and the rate must be within one percent of spot plus points. Example: spot
                // 1.2480 and points 0.0020 give 1.2500, so rates from 1.2375 to 1.2625 pass.
                if (!spotTrade) {
                    String value = ndfTrade ? "NDF" : (outRightTrade ? "outright" : "swap");
                    if (((String) props.get(FORWARD_POINTS_COLUMN)).trim().length() == 0) {
                        throw new IllegalArgumentException("Please provide Forward points for " + value +" trades");
                    }
                    if (swaptrade && ((String) props.get(FAR_FORWARD_POINTS_COLUMN)).trim().length() == 0) {
                        throw new IllegalArgumentException("Please provide far Forward points for " + value +" trades");
                    }
                    if (((String) props.get(SPOT_RATE_COLUMN)).trim().length() == 0) {
                        throw new IllegalArgumentException("Please provide Spot rate for " + value +" trades");
                    }
                    if (swaptrade && ((String) props.get(FAR_SPOT_RATE_COLUMN)).trim().length() == 0) {
                        throw new IllegalArgumentException("Please provide Far Spot rate for " + value +" trades");
                    }
                    if (rate < ((forwardPoints + spotRate) * 0.99) || rate > ((forwardPoints + spotRate) * 1.01)) {
                        log.info("TL.loadTrade : Incorrect" + " spotRate/FwdPoints/Rate"
                                        + " for outright/NDF or swap neaLeg. "
                                        + "props=" + props);
                        throw new IllegalArgumentException(
                                "Incorrect Triangulation between "
                                        + "the Base Amount, Term Amount, Forward Points, Spot Rate and Rate. "
                                        + "Please check the values entered.");
                    }
                }
                // Implied rate from the amounts: term 1,250,000 over base 1,000,000 gives 1.25,
                // and populateCCYinParams rejects a rate more than one percent away from it.
                double calculatedRate = termCcyAmt / baseCcyAmt;
                populateCCYinParams(dealtCcy, params, ccy1, ccy2, isBuyBase, baseCcyAmt, termCcyAmt, rate, forwardPoints, spotRate, calculatedRate,
                        rateConv);

                if (swaptrade) {
                    // Far amounts must be non-zero and the far side must be present and differ
                    // from the near side; the far leg is written with the opposite of isBuyBase.
                    if ((farBaseCcyAmt == 0) || farTermCcyAmt == 0 ) {
                        throw new IllegalArgumentException("Please specify far base amount and far term amount ");
                    }
                    
                    double farCalculatedRate = farTermCcyAmt / farBaseCcyAmt;
                    String farBuySellStr = (String) props.get(FAR_BUY_SELL_COLUMN);
                    if (farBuySellStr == null) {
                        throw new IllegalArgumentException("FarOrganizationBuySell is mandatory");
                    }
                    if(farBuySellStr.equals(buySellStr)) {
                        throw new IllegalArgumentException("Swap BUYSell can not be "+farBuySellStr+"-"+buySellStr);
                    }

                    populateCCYinParams(dealtCcy, farParams, ccy1, ccy2, !isBuyBase, farBaseCcyAmt, farTermCcyAmt, farRate, farForwardPoints, farSpotRate, farCalculatedRate,
                            rateConv);   
                    // Far triangulation runs after the far parameters are filled, comparing the
                    // far rate with far spot plus far points.
                    if (farRate < ((farForwardPoints + farSpotRate) * 0.99) || farRate > ((farForwardPoints + farSpotRate) * 1.01)) {
                        log.info("TL.loadTrade : Incorrect" + " far spotRate/FwdPoints/Rate" +  " for swap far Leg. " + "props=" + props);
                        throw new IllegalArgumentException(
                                "Incorrect Triangulation between "
                                        + "the Base Amount, Term Amount, far Forward Points, Spot Rate and Rate. "
                                        + "Please check the values entered.");
                    }
                }                
            } catch (NumberFormatException ex) {
                // Number parse failures become IllegalArgumentException so the row fails with a
                // readable reason.
                throw new IllegalArgumentException("Amounts or Rate is not in right format");
            } catch (ParseException parseE) {
                throw new IllegalArgumentException("Amounts or Rate is not in user defined format");
            }

            // STP starts from the CSV column; a GUI value other than CSV overrides it, with
            // Enabled meaning on and anything else off. The trade service receives it only
            // combined with the system-wide flag, so CSV T with that flag off still passes false.
            boolean stpDownload = false;
            boolean systemLevelSTP = tradeConfig.isSTPDownloadEnabledForManualTrade();
            String stpString = (String) props.get(STP_DOWNLOAD_COLUMN);           
            if(stpString!=null && stpString.trim().length() > 0){
                if (!((stpString.equalsIgnoreCase("T")) || (stpString.equalsIgnoreCase("F")))) {
                    throw new IllegalArgumentException("STP Download should be either T/F or blank");
                }
                stpDownload = stpString.equalsIgnoreCase("T");
            }
            
            String stpOnGUI = reqParams.get("stpdownload"); 
            /* if enabled(T/F) via gui. ignoring csv column.
             * if gui value is CSV(i.e blank), honour the CSV column.
             */
            if(stpOnGUI!=null && !stpOnGUI.equalsIgnoreCase("CSV")){
                stpDownload = (stpOnGUI.equalsIgnoreCase("Enabled"))?true:false;
            }
            
            trd.setTradeDate(tradeDate);
            
            trd.setBusinessCenter(EndOfDayServiceFactory.getEndOfDayService().getRollTimeBusinessCenter());
            // Entry time comes from the date-time factory, while execution and confirmation share
            // one java.util.Date taken at the same moment.
            IdcDateTime now = DateTimeFactory.newDateTime();
            Date nowDate = new java.util.Date();
            trd.setEntryDateTime(now);
            trd.setExecutionDateTime(nowDate);
            trd.setConfirmationDateTime(nowDate);
            
            // Organization and user columns are dereferenced without null checks, so their keys
            // have to be present.
            String orgStr = ((String) props.get(ORG_COLUMN)).trim();
            String cptyOrgStr = ((String) props.get(CPTY_ORG_COLUMN)).trim();
            String takerUserStr = ((String) props.get(USER_COLUMN)).trim();
            String makerUserStr = ((String) props.get(CPTY_USER_COLUMN)).trim();
            Organization org1 = ReferenceDataCacheC.getInstance().getOrganization(orgStr);
            Organization makerOrg = ReferenceDataCacheC.getInstance().getOrganization(cptyOrgStr);
            if (org1 == null) {
                throw new IllegalArgumentException("Taker org " + orgStr + " not a valid org ");
            }
            if (makerOrg == null) {
                throw new IllegalArgumentException("Maker org " + cptyOrgStr + " not a valid org ");
            }
            
            User makerUser = UserFactory.getUser(makerUserStr+'@'+makerOrg.getNamespace().getShortName());
            User takerUser = UserFactory.getUser(takerUserStr+'@'+org1.getNamespace().getShortName());
            if (makerUser == null) {
                throw new IllegalArgumentException("Maker User / Cpty User " + makerUserStr + " is not valid");
            }
            if (takerUser == null) {
                throw new IllegalArgumentException("Taker User /  User " + takerUserStr + " is not valid");
            }
            
            String leStr = ((String) props.get(TAKER_LE_COLUMN)).trim();

            String tpStr = ((String) props.get(MAKER_LE_COLUMN)).trim();
            
            // The session user must belong to the taker or the maker organization; the taker user
            // becomes the trade's entry user and the session user its trader.
            if (!(entryUser.getOrganization().getShortName().equals(orgStr) || entryUser.getOrganization()
                    .getShortName().equals(cptyOrgStr))) {
                throw new IllegalArgumentException("Entry user does not belong to maker or taker organization");
            }
            
            trd.setEntryUser(takerUser);
            trd.setTrader(entryUser);
            
            trd.setStatus('A');
            LegalEntity le, leB;
            // Accounts are looked up by short name among active entities in the owning
            // organization's namespace.
            if (leStr.length() > 0) {
                le = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByShortName(leStr, LegalEntityC.class,
                        org1.getNamespace(), 'A');
            } else {
                le = org1.getDefaultDealingEntity();
            }
            if (tpStr.length() > 0) {
                leB = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByShortName(tpStr, LegalEntityC.class,
                        makerOrg.getNamespace(), 'A');
            } else {
                leB = makerOrg.getDefaultDealingEntity();
            }
            if (le == null || leB == null) {
                throw new IllegalArgumentException("Account or cptyAccount is not valid");
            }
            // Passes only when both entities are active, each has an active trading party for the
            // other organization, the organizations are linked by DD_to_LP or FI_to_LP in either
            // direction, and they are also linked by LP_to_FI in either direction.
            if (le.getTradingParty(makerOrg) == null || leB.getTradingParty(org1) == null 
                    || !le.isActive() || !leB.isActive()
                    || le.getTradingParty(makerOrg).isActive() == false
                    || leB.getTradingParty(org1).isActive() == false
                    || !((org1.getRelatedOrganizations("DD_to_LP").contains(makerOrg)
                    ||org1.getRelatedOrganizations("FI_to_LP").contains(makerOrg)
                    || makerOrg.getRelatedOrganizations("DD_to_LP").contains(org1)
                    || makerOrg.getRelatedOrganizations("FI_to_LP").contains(org1))
                    && ((makerOrg.getRelatedOrganizations("LP_to_FI").contains(org1)
                    ||org1.getRelatedOrganizations("LP_to_FI").contains(makerOrg)
                    )))) 
            {
                throw new IllegalArgumentException("Trading relationship is not set between " 
                                        + le.getShortName() + " of org " + orgStr + " and " 
                                        + leB.getShortName() + " of  cpty org  "+ cptyOrgStr 
                                        + ". Please use the Trading Relationship page to set the relationships"
                                        + " before creating/uploading the trade."
                                                );
            }
            // The taker entity is counterparty A and the maker entity counterparty B; dealCreate
            // relies on this when it swaps them for the maker-side deal.
            trd.setTakerCounterparty(le);
            trd.setMakerCounterparty(leB);
            trd.setOrganization(org1);
            
            trd.setMakerReferenceId(makerRefId);
            trd.setTakerReferenceId(takerRefId);
            trd.setMakerUser(makerUser);
            trd.setMaskedLP(makerOrg.getShortName());          
            
            // Single-leg classifications are set here; swap classifications were already set from
            // the spot date checks.
            if (spotTrade) {
                trd.setTradeClassification(spotTrdClsf);
                ((FXSingleLeg)trd).getFXLeg().setTradeLegClassification(spotTrdLegClsf);
            }else if (outRightTrade) {
                trd.setTradeClassification(outrightTrdClsf);
                ((FXSingleLeg)trd).getFXLeg().setTradeLegClassification(outrightTrdLegClsf);
            } else if (ndfTrade) {
                trd.setTradeClassification(ndfTrdClsf);
                ((FXSingleLeg)trd).getFXLeg().setTradeLegClassification(ndfTrdLegClsf);
            }
            
            trd.setNamespace(org1.getNamespace());
            trd.setCounterpartyA(le);
            trd.setCounterpartyB(leB);
            // The RequestId external ID carries the organization reference, or a single space when
            // it is empty; only synchronous rows switch to the registered copy.
            ExternalSystemId extSys = trd.newExternalSystemId();
            if (isAsyncCommit == false) { // not async
                extSys = (ExternalSystemId) extSys.getRegisteredObject();
            }
            
            extSys.setExternalSystem(reqExtSys);
            extSys.setSystemId(takerRefId.length()==0? " ":takerRefId);
            trd.setExternalSystemId("RequestId", extSys);
            trd.setRequestIdExtSys(takerRefId.length()==0? " ":takerRefId);
            // Linked trades must always share the trade date; classification and value dates are
            // compared only when configuration forbids mismatched covers.
            validateTradeDate(trd, cvdTrds, cvrTrds, tradeDateFormat);
            if(!tradeConfig.isManualTradeMismatchedCoverAllowed()) {
                validateTradeClassification(trd, cvdTrds, cvrTrds);
                validateValueDate(trd, cvdTrds, cvrTrds, valueDateFormat);
            }
            
            // An ECN maker organization is recorded as the trade's exchange.
            if (makerOrg.isECN()) {
                trd.setExchange(makerOrg);
            }
            // Runs only when SDUser is non-blank; the legal entity and user are resolved in the
            // namespace of the named sales dealer organization.
            String salesDealer = (String) props.get(SALESDEALER_USER);            
            if (salesDealer != null && salesDealer.trim().length() > 0) {
                
                String salesDealerCpty = (String) props.get(SALESDEALER_COUNTERPARTY);    
                String salesDealerOrg = (String) props.get(SALESDEALER_ORGANIZATION);
                Organization sdOrg = ReferenceDataCacheC.getInstance().getOrganization(salesDealerOrg);
                LegalEntity sdLE = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByShortName(salesDealerCpty, 
                        LegalEntityC.class, sdOrg.getNamespace(), 'A');
                User sdUser = (User) ReferenceDataCacheC.getInstance().getEntityByShortName(salesDealer, 
                        UserC.class, sdOrg.getNamespace(), 'A');
                trd.setSalesDealerCounterparty(sdLE);
                trd.setSalesDealerUser(sdUser);
            }
            
            // SEF validation, SDR availability and block-trade handling all run before the trade
            // service is called, and any of them can fail the row by throwing.
            ManualTradeSEFUtilC.validateManualTrade(trd, takerUser);
            validateSDR(trd);
            if(trd.isSEF())
                validateAndSetBlockTrade(props, trd);            
            boolean tradeStateManual = tradeState == null || tradeState.equals("MANUAL");
            if(!tradeConfig.isVerifyStateForManualTrade())
                tradeStateManual=true;
            
            // Create Trades. Validation failures cause exceptions.
            WorkflowMessage wflMsg = trdServiceJavaClass.createManualTrade(trd, stpDownload && systemLevelSTP, tradeStateManual);
            tid += trd.getTransactionID()+',';
            List<ApplicationSpaceEvent> ases = null;
            // A failed status raises its first error code, or a generic text when none is given;
            // on success the synchronous path builds taker and maker deals in the current
            // transaction.
            if(wflMsg.getStatus().equals(MessageStatus.FAILURE)){
                String errorCode = wflMsg.getErrors()!=null && wflMsg.getErrors().size() > 0 ? 
                                ((ErrorMessage)wflMsg.getErrors().iterator().next()).getErrorCode()
                                :"Error in TradeService.confirmTrade";                
                throw new IllegalArgumentException(errorCode);
            }else if(!isAsyncCommit){
                ases = createDeal(trd);
            }           
            
            // Note length is checked only after creation and deal building; exceeding 512
            // characters still fails the row and releases the synchronous transaction.
            String notes = (String) props.get(NOTE);
            if(notes != null && notes.length() > 512){
                throw new IllegalArgumentException(" Notes cannot be more than 512 characters long. Current length is " + notes.length());
            }
            trd.getWorkflowStateMap()
            .setWorkflowCodeArgument(notes);
            // Deal events are pushed to spaces persistence before commit, and a failure there is
            // only logged, so the commit still happens. Asynchronous rows end here without any
            // commit.
            if (isAsyncCommit == false && tx != null) {                
                if (ases != null && ases.size() > 0) {
                    
                    try {
                        log.info("loadTrade Persisting Deal in spaces for "+trd.getTransactionID());
                        PersistenceServiceFactory.getCDQPersistenceService().persist(ases, trd.getTransactionID(), false, "ManualTrade");
                    }catch(Exception ex) {
                        log.error("Exception while persting data to mongo database"+ trd.getTransactionID(), ex);
                    }
                }
                tx.commit();
            } else {
                log.info("async txn selected.Id=" + trd.getTransactionID());
            }

        } catch (IllegalArgumentException ex) {
            // Error key: the plain message for calls without HTTP parameters, otherwise file name,
            // row and reason, e.g. trades.csv - Row 3 -  Upload Failed - Reason: BuySell should be
            // either B or S.
            String message = requestFromAdminCreateTrade?ex.getMessage():(getFileNameStr() + " - " + "Row " + counter + " - " + " Upload Failed - Reason: " + ex.getMessage());
            this.exceptions.put(message, new Exception(message));
            log.warn("TradeLoaderC failed " + message + ", props are" + props);
            // Synchronous transactions are released on failure; asynchronous rows only log their
            // transaction ID.
            if (isAsyncCommit == false && tx != null)
                tx.release();
            else
                log.info("async txn selected.Id=" + trd.getTransactionID());
            return null;

        } catch (Exception e) {
            // Other exceptions, including the IllegalStateException from createDeal and the plain
            // Exceptions from the cover validations, are recorded the same way but logged at error
            // level with the stack trace.
            String message = requestFromAdminCreateTrade?e.getMessage():(getFileNameStr() + " - " + "Row " + counter + " - " + " Upload Failed - Reason: " + e.getMessage());
            this.exceptions.put(message, new Exception(message));
            if (isAsyncCommit == false && tx != null)
                tx.release();
            else
                log.info("async txn selected.Id=" + trd.getTransactionID());
            log.error(message + ", props = " + props, e);
            return null;
        }
        
        // Per-row timing is logged only at debug level.
        if (log.isDebugEnabled()) {
            log.debug("Time taken to execute " + props + " is "+(System.currentTimeMillis() - milliSecsNow)+" ms") ;
        }

        return trd;
    }
    
    /**
     * The flag is T or F in any case, or blank; only T marks the trade as large-size and runs the
     * SEF block-trade validation, which can throw and fail the row.
     */
    private void validateAndSetBlockTrade(HashMap props, FXTrade trd) throws Exception{
        boolean blockTradeFlag = false;
        String blockTradeString = (String) props.get(BLOCK_TRADE_IDENTIFIER);
        if(blockTradeString!=null && blockTradeString.trim().length() > 0){
            if (!((blockTradeString.equalsIgnoreCase("T")) || (blockTradeString.equalsIgnoreCase("F")))) {
                throw new IllegalArgumentException("Block-Trade flag should be either T/F or blank");
            }
            blockTradeFlag = blockTradeString.equalsIgnoreCase("T");
        }
        
        if(blockTradeFlag){
            SEFUtilC.setLargeSizeTradeFlag(trd);
            SEFUtilC.validateAndSetBlockTrade((Trade) trd);
        }
    }
    
    /**
     * Returns quietly when SDR reporting is not required; otherwise an inactive SDR throws a
     * RuntimeException, which loadTrade records like any other failure.
     */
    private void validateSDR(Trade trade){
        if(!SEFUtilC.isSDRRequired(trade, true))
            return;
        if(!SEFUtilC.isSDRActive(trade))
            throw new RuntimeException("SDR is not active for reporting at this moment . Please verify with the scheduled downtime of SDR.");
    }

    /**
     * Fills one leg's payment parameters and checks its rate against calculatedRate within one
     * percent. A zero rate, spot rate or forward points leaves that field as it was, so the check
     * then uses whatever rate the parameters already held. buySell is this leg's buy-base flag,
     * and dealtCcy decides whether currency 1 is the dealt one.
     */
    private void populateCCYinParams(String dealtCcy, FXPaymentParameters params, Currency ccy1, Currency ccy2, boolean buySell, double baseCcyAmt,
            double termCcyAmt, double rate, double forwardPoints, double spotRate, double calculatedRate, FXRateConvention rateConv) {

        params.getFXRate().setFXRateConvention(rateConv);
        params.getFXRate().setBaseCurrency(ccy1);
        params.getFXRate().setVariableCurrency(ccy2);
        params.setDealtCurrency1(dealtCcy.equals(ccy1.getShortName()));        
        params.setCurrency1Amount(baseCcyAmt);
        params.setCurrency2Amount(termCcyAmt);
        if (rate != 0)
            params.getFXRate().setRate(rate);
        if (spotRate != 0)
            params.getFXRate().setSpotRate(spotRate);
        if (forwardPoints != 0)
            params.getFXRate().setForwardPoints(forwardPoints);
        // verify if triangulation is correct
        if ((params.getFXRate().getRate() < calculatedRate * 0.99) || (params.getFXRate().getRate() > calculatedRate * 1.01)) {
            throw new IllegalArgumentException("Incorrect Triangulation between "
                            + "the Base Amount, Term Amount, Forward Points, Spot Rate and Rate. "
                            + "Please check the values entered.");
        }
        // Currencies and side are set only after the triangulation check has passed.
        params.setCurrency1(ccy1);
        params.setCurrency2(ccy2);
        params.setBuyingCurrency1(buySell); 

    }
    
    /**
     * Builds the taker-side deal and, unless counterparty B's organization is an external
     * provider, the maker-side deal, returning the spaces events produced; the list is empty when
     * spaces persistence is off for both. Any failure is wrapped in IllegalStateException so
     * loadTrade fails the row.
     */
    public List<ApplicationSpaceEvent> createDeal(Trade trd) {
        List<ApplicationSpaceEvent> ases = new ArrayList<ApplicationSpaceEvent>();
        try{
            ApplicationSpaceEvent ase = createDeal(trd, true);
            if(ase !=null){
                ases.add(ase);
            }
            if(!trd.getCounterpartyB().getOrganization().isExternalProvider()) {
                ase = createDeal(trd, false);
                if(ase!=null){
                    ases.add(ase);
                }
            }
        }catch(Exception e){
            log.error("Exception while creating deal", e);
            throw new IllegalStateException("Exception while creating deal", e);
        }
        
        return ases;
    }
    
    /**
     * Dispatches on the trade's shape; any other trade type gets no deal and null.
     */
    private ApplicationSpaceEvent createDeal(Trade trd, boolean takerNamespace) throws Exception {
        if (trd instanceof FXSingleLeg) {
            return dealCreate(trd, null, null, takerNamespace);
        } else if (trd instanceof FXSwap) {
            FXSwap trade = (FXSwap) trd;
            return dealCreate(trade, null, takerNamespace);
        }
        return null;
    }    
    
    
    @SuppressWarnings("unchecked")
    public ApplicationSpaceEvent dealCreate(FXSwap trade, Deal parentDeal, boolean takerNamespace) throws Exception {
        // Builds one swap deal with near and far legs, seen from the taker (counterparty A) or
        // maker (counterparty B) side. Deal and request are registered in the current
        // transaction's unit of work unless configuration turns that persistence off for the
        // deal's organization; a spaces event is returned only when spaces persistence is on for
        // it, otherwise null.
        UnitOfWork uow = IdcSessionManager.getInstance().getTransaction().getUOW();
        FXLeg tradeLeg = trade.getNearLeg();
        FXLeg farTradeLeg = trade.getFarLeg();
        FXPaymentParameters fxPayment = tradeLeg.getFXPayment();
        FXPaymentParameters farFxPayment = farTradeLeg.getFXPayment();
        FXSwapDeal orgDeal = FXDealingFactory.newFXSwapDeal();
        FXSwapDeal deal = orgDeal;
        FXSwapDealRequest orgDealRequest = FXDealingFactory.newFXSwapDealRequest();
        FXSwapDealRequest dealRequest = orgDealRequest;
        Organization dealOrg = takerNamespace?trade.getCounterpartyA().getOrganization():trade.getCounterpartyB().getOrganization();
        if(!tradeConfig.isDealOrderOraclePersistenceDisabled(dealOrg.getShortName())) {
            deal = (FXSwapDeal) uow.registerObject(orgDeal);
            dealRequest = (FXSwapDealRequest) uow.registerObject(orgDealRequest);
        }
        deal.setParent(parentDeal);
        deal.setCoveredDealId(trade.getCoveredTradeTxId());
        deal.setTradeDate(trade.getTradeDate());
        // For the maker side, counterparties and their trade references are swapped so
        // counterparty A is always the deal's owner.
        deal.setCounterpartyA(takerNamespace ? (LegalEntity) trade.getCounterpartyA() : (LegalEntity) trade.getCounterpartyB());
        deal.setCounterpartyATradeId(takerNamespace ? trade.getTakerReferenceId() : trade.getMakerReferenceId());
        deal.setCounterpartyBTradeId(takerNamespace ? trade.getMakerReferenceId() : trade.getTakerReferenceId());
        deal.setCounterpartyB(takerNamespace ? (LegalEntity) trade.getCounterpartyB() : (LegalEntity) trade.getCounterpartyA());
        deal.setTradeClassification(trade.getTradeClassification());
        deal.setTaker(takerNamespace);
        deal.setReportingCurrency(CurrencyFactory.getCurrency("USD"));
        deal.setUser(takerNamespace ? trade.getEntryUser() : trade.getMakerUser());
        deal.setExecutionDate(trade.getModifiedDate());
        deal.setExchange(trade.getCounterpartyB().getOrganization()); //always exchange is considered as the recepient of the Deal(Dealing Host)
        deal.setMaskedLP(trade.getMaskedLP());
        deal.setSEF(trade.isSEF());
        ((DealStateFacade)deal.getFacade("DealStateFacade")).setVerified();
        deal.setTransactionId(trade.getTransactionID());
        deal.setPortfolioId(trade.getPortfolioRefId());
        deal.setAllocation(trade.isAllocation());

        FXDealLeg dealLeg = FXDealingFactory.newFXDealLeg();
        FXDealLeg farDealLeg = FXDealingFactory.newFXDealLeg();
        updateDealLeg(parentDeal, takerNamespace, fxPayment, dealLeg);
        updateDealLeg(parentDeal, takerNamespace, farFxPayment, farDealLeg);

        dealLeg.setLegClassification(trade.getNearLeg().getTradeLegClassification());
        farDealLeg.setLegClassification(trade.getFarLeg().getTradeLegClassification());
        dealLeg.setUSI(SEFUtilC.getUSI(trade));
        farDealLeg.setUSI(SEFUtilC.getFarUSI(trade));
        

        deal.setNearDealLeg(dealLeg);
        deal.setFarDealLeg(farDealLeg);
        dealRequest.setTradeId(trade.getGUID());
        // The customer limit is the dealt amount, currency 1 amount when currency 1 is dealt and
        // currency 2 amount otherwise; it also becomes each quote leg's limit.
        dealRequest.setCustomerLimit (fxPayment.isDealtCurrency1()?fxPayment.getCurrency1Amount():fxPayment.getCurrency2Amount());
        // A near leg on the spot tenor is classified QUOTED; any other leg, including one without
        // a tenor, is RFQ.
        if (dealLeg.getTenor() != null && dealLeg.getTenor().equals(Tenor.SPOT_TENOR.toString()))
            dealRequest.setRequestClassification(quotedReqClsf);
        else
            dealRequest.setRequestClassification(rfqReqClsf);
        dealRequest.setDeal(deal);

        FXQuoteLeg quoteLeg = FXDealingFactory.newFXQuoteLeg();
        FXQuoteLeg farQuoteLeg = FXDealingFactory.newFXQuoteLeg();
        quoteLeg.setBaseRate(fxPayment.getFXRate().getRate());
        quoteLeg.setSpotSpread(0);
        quoteLeg.setQuoteLimit(dealRequest.getCustomerLimit());
        farQuoteLeg.setBaseRate(farFxPayment.getFXRate().getRate());
        farQuoteLeg.setSpotSpread(0);
        farQuoteLeg.setQuoteLimit(dealRequest.getCustomerLimit());

        dealRequest.setNearQuoteLeg(quoteLeg);
        dealRequest.setFarQuoteLeg(farQuoteLeg);
        deal.setDealRequest(dealRequest);
        deal.setDealConfirmed(true);
        deal.setAcceptedDate(trade.getExecutionDateTime());
        deal.setNamespace(takerNamespace?trade.getCounterpartyA().getNamespace() : trade.getCounterpartyB().getNamespace());
        dealRequest.setNamespace(takerNamespace?trade.getCounterpartyA().getNamespace() : trade.getCounterpartyB().getNamespace());
               
        // The deal ID joins the transaction ID and the owning organization, e.g. T100_ORG1, so the
        // taker and maker deals of one trade get different IDs.
        StringBuilder sb = new StringBuilder(trade.getTransactionID()).append("_").append(dealOrg.getShortName());
        deal.set_id(sb.toString());
        if(tradeConfig.isDealOrderSpacesPersistenceEnabled(dealOrg.getShortName())) {
            ApplicationSpaceEvent ase = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_ACCEPT_VERIFY);    
            return ase;
        }
        return null;
    }

    /**
     * Copies one leg's payment into a deal leg from the given side. The accepted bid/offer mode is
     * 2 when that side buys currency 1 and 0 when it sells: a taker buying currency 1 gives 2, and
     * the maker of the same trade gives 0. The buy flag is inverted for the maker.
     */
    private void updateDealLeg(Deal parentDeal, boolean takerNamespace, FXPaymentParameters fxPayment, FXDealLeg dealLeg) {
        
        if(takerNamespace){
            dealLeg.setAcceptedBidOfferMode(fxPayment.isBuyingCurrency1() ? 2 : 0);
        }else{
            dealLeg.setAcceptedBidOfferMode(fxPayment.isBuyingCurrency1() ? 0 : 2);
        }
        dealLeg.setFxRateConvention(fxPayment.getFXRate().getFXRateConvention());
        dealLeg.setCurrencyPair(fxPayment.getFXRate().getCurrencyPair().toString());
        dealLeg.setCurrency1(fxPayment.getCurrency1());
        dealLeg.setCurrency2(fxPayment.getCurrency2());
        dealLeg.setBuyingCurrency1(takerNamespace? fxPayment.isBuyingCurrency1(): !fxPayment.isBuyingCurrency1());
        dealLeg.setDealtCurrency1(fxPayment.isDealtCurrency1());
        dealLeg.setValueDate(fxPayment.getValueDate());
        dealLeg.setTenor(fxPayment.getTenor()==null?null:fxPayment.getTenor().toString());
        dealLeg.setSpotRate(fxPayment.getFXRate().getSpotRate());
        dealLeg.setForwardPoints(fxPayment.getFXRate().getForwardPoints());
        dealLeg.setRate(fxPayment.getFXRate().getRate());
        dealLeg.setCurrency1Amount(fxPayment.getCurrency1Amount());
        dealLeg.setCurrency2Amount(fxPayment.getCurrency2Amount());        
    }

    @SuppressWarnings("unchecked")
    public ApplicationSpaceEvent dealCreate(Trade trade, FXSingleLegOrder order, Deal parentDeal, boolean takerNamespace) throws Exception {
        // Single-leg counterpart of the swap dealCreate, adding LEIs, UPI, external request ID,
        // fixing date and snapshot. Some fields are written twice and the later value stands:
        // counterparty A trade ID ends as the transaction ID, counterparty B trade ID as maker
        // organization short name plus transaction ID, and the namespace as that of the deal's
        // organization.
        UnitOfWork uow = IdcSessionManager.getInstance().getTransaction().getUOW();
        FXLeg tradeLeg = ((FXSingleLeg)trade).getFXLeg();
        FXPaymentParameters fxPayment = tradeLeg.getFXPayment();
        FXSingleLegDeal orgDeal = FXDealingFactory.newFXSingleLegDeal();
        FXSingleLegDeal deal = orgDeal;
        FXSingleLegDealRequest orgDealRequest = FXDealingFactory.newFXSingleLegDealRequest();
        FXSingleLegDealRequest dealRequest = orgDealRequest;
        Organization dealOrg = takerNamespace?trade.getCounterpartyA().getOrganization():trade.getCounterpartyB().getOrganization();
        if(!tradeConfig.isDealOrderOraclePersistenceDisabled(dealOrg.getShortName())) {
            deal = (FXSingleLegDeal) uow.registerObject(orgDeal);
            dealRequest = (FXSingleLegDealRequest) uow.registerObject(orgDealRequest);
        }
        deal.setParent(parentDeal);
        deal.setCoveredDealId(trade.getCoveredTradeTxId());
        deal.setTradeDate(trade.getTradeDate());
        deal.setCounterpartyA(takerNamespace ? (LegalEntity) trade.getCounterpartyA() : (LegalEntity) trade.getCounterpartyB());
        deal.setCounterpartyATradeId(takerNamespace ? trade.getTakerReferenceId() : trade.getMakerReferenceId());
        deal.setCounterpartyALEI(takerNamespace ? trade.getCounterpartyALEI() : trade.getCounterpartyBLEI());
        if(parentDeal!=null) {
            deal.setCounterpartyBTradeId(takerNamespace ? trade.getMakerReferenceId() : trade.getTakerReferenceId());
        }
        deal.setCounterpartyB(takerNamespace ? (LegalEntity) trade.getCounterpartyB() : (LegalEntity) trade.getCounterpartyA());
        deal.setCounterpartyBLEI(takerNamespace ? trade.getCounterpartyBLEI() : trade.getCounterpartyALEI());        
        deal.setTradeClassification(trade.getTradeClassification());
        deal.setTaker(takerNamespace);
        deal.setReportingCurrency(CurrencyFactory.getCurrency("USD"));
        deal.setUser(takerNamespace ? trade.getEntryUser() : trade.getMakerUser());
        deal.setExecutionDate(trade.getModifiedDate());
        deal.setExchange(trade.getCounterpartyB().getOrganization()); //always exchange is considered as the recepient of the Deal(Dealing Host)
        deal.setMaskedLP(trade.getMaskedLP());
        deal.setUPI(trade.getUPI());
        deal.setSEF(trade.isSEF());
        deal.setExternalRequestId(trade.getExternalRequestId());
        ((DealStateFacade)deal.getFacade("DealStateFacade")).setVerified();
        deal.setTransactionId(trade.getTransactionID());
        deal.setPortfolioId(trade.getPortfolioRefId());
        deal.setAllocation(trade.isAllocation());

        FXDealLeg dealLeg = FXDealingFactory.newFXDealLeg();
        // Same mapping as updateDealLeg via a nested conditional: a trade buying currency 1 gives
        // 0 here, which becomes 2 for the taker and 0 for the maker; selling gives 2, which
        // becomes 0 for the taker and 2 for the maker.
        int acceptedBidOfferMode = (tradeLeg.getFXPayment().isBuyingCurrency1()?0:2);
        dealLeg.setAcceptedBidOfferMode(acceptedBidOfferMode==0?takerNamespace?2:0:takerNamespace?0:2);
        dealLeg.setCurrencyPair(fxPayment.getFXRate().getCurrencyPair().toString());
        dealLeg.setCurrency1(fxPayment.getCurrency1());
        dealLeg.setCurrency2(fxPayment.getCurrency2());
        dealLeg.setBuyingCurrency1(takerNamespace?fxPayment.isBuyingCurrency1():!fxPayment.isBuyingCurrency1());
        dealLeg.setDealtCurrency1(fxPayment.isDealtCurrency1());
        dealLeg.setValueDate(fxPayment.getValueDate());
        dealLeg.setTenor(fxPayment.getTenor()==null?null:fxPayment.getTenor().toString());
        dealLeg.setSpotRate(fxPayment.getFXRate().getSpotRate());
        dealLeg.setForwardPoints(fxPayment.getFXRate().getForwardPoints());
        dealLeg.setRate(fxPayment.getFXRate().getRate());

        dealLeg.setFxRateConvention(tradeLeg.getFXPayment().getFXRate().getFXRateConvention());
        dealLeg.setLegClassification(tradeLeg.getTradeLegClassification());
        dealLeg.setFixingDate(fxPayment.getFixingDate());
        dealLeg.setUSI(SEFUtilC.getUSI(trade));

        deal.setFXDealLeg(dealLeg);
        dealRequest.setTradeId(trade.getGUID());
        dealRequest.setExternalRequestId(trade.getExternalRequestId());
        // The message ID is the external request ID, or the current time in milliseconds when none
        // was given.
        dealRequest.setMessageId(StringUtilC.isNullOrEmpty(trade.getExternalRequestId())?(System.currentTimeMillis()+""):trade.getExternalRequestId());
        dealRequest.setCustomerLimit (fxPayment.isDealtCurrency1()?fxPayment.getCurrency1Amount():fxPayment.getCurrency2Amount());
        if (dealLeg.getTenor() != null && dealLeg.getTenor().equals(Tenor.SPOT_TENOR.toString()))
            dealRequest.setRequestClassification(quotedReqClsf);
        else
            dealRequest.setRequestClassification(rfqReqClsf);
        dealRequest.setDeal(deal);
        
        if(trade.getProperty(SNAPSHOT)!= null){
            dealRequest.setDealContextInfo((String)trade.getProperty(SNAPSHOT));
        }
        dealLeg.setCurrency1Amount(fxPayment.getCurrency1Amount());
        dealLeg.setCurrency2Amount(fxPayment.getCurrency2Amount());
        FXQuoteLeg quoteLeg = FXDealingFactory.newFXQuoteLeg();
        quoteLeg.setBaseRate(fxPayment.getFXRate().getRate());
        quoteLeg.setSpotSpread(0);
        quoteLeg.setQuoteLimit(dealRequest.getCustomerLimit());
        dealRequest.setFXQuoteLeg(quoteLeg);
        deal.setDealRequest(dealRequest);
        deal.setNamespace(takerNamespace?trade.getCounterpartyA().getNamespace() : trade.getCounterpartyB().getNamespace());
        dealRequest.setNamespace(takerNamespace?trade.getCounterpartyA().getNamespace() : trade.getCounterpartyB().getNamespace());
        deal.setCounterpartyATradeId(trade.getTransactionID());
        deal.setCounterpartyBTradeId(trade.getCounterpartyB().getOrganization().getShortName() + trade.getTransactionID());
        deal.setDealConfirmed(true);
        deal.setAcceptedDate(trade.getExecutionDateTime());
        StringBuilder sb = new StringBuilder(trade.getTransactionID()).append("_").append(dealOrg.getShortName());
        deal.set_id(sb.toString());
        deal.setNamespace(dealOrg.getNamespace());
        if(tradeConfig.isDealOrderSpacesPersistenceEnabled(dealOrg.getShortName())) {
            ApplicationSpaceEvent ase = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_ACCEPT_VERIFY);    
            return ase;
        }
        return null;
    }

    /**
     * The fixing date comes from a tenor resolved against the trade date, else from a strict parse
     * in fixingDateFormat, else, when nothing was given, from the rate basis for the value date.
     * The result must fall strictly after the trade date and strictly before the value date.
     */
    private IdcDate getFixingDate(SimpleDateFormat tradeDateFormat, SimpleDateFormat valueDateFormat, SimpleDateFormat fixingDateFormat, IdcDate tradeDate, FXRateBasis rateBasis, IdcDate valueDate, String fixingDateStr) {
            IdcDate fixingDate = null;
            if(null != fixingDateStr && !"".equals(fixingDateStr) ) {
                fixingDateStr = fixingDateStr.trim();
                if (fixingDateStr.length() > 0) {
                    try {
                        Tenor fixingTenor = new Tenor(fixingDateStr); 
                        fixingDate = rateBasis.getValueDate(tradeDate, fixingTenor, true);
                    } catch (Exception ex) {
                        try {
                            fixingDateFormat.setLenient(false);
                            fixingDate = DateTimeFactory.newDate(fixingDateFormat.parse(fixingDateStr));
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Fixing date " + fixingDateStr + " cannot be parsed as per format "
                                    + fixingDateFormat.toPattern());
                        }
                    }
                }
            } else{
                fixingDate = rateBasis.getFixingDate(valueDate);
            }
            if (fixingDate.isEarlierThanOrEqualTo(tradeDate)) {
                throw new IllegalArgumentException("Fixing date " + fixingDateFormat.format(fixingDate.asSqlDate()) + " cannot be earlier than or equal to trade date "
                        + tradeDateFormat.format(tradeDate.asSqlDate()));
            }
            if (fixingDate.isLaterThanOrEqualTo(valueDate)) {
                throw new IllegalArgumentException("Fixing date " + fixingDateFormat.format(fixingDate.asSqlDate()) + " cannot be later than or equal to value date "
                        + valueDateFormat.format(valueDate.asSqlDate()));
            }
        return fixingDate;
    }

    /**
     * Reads the text first as a tenor resolved against the trade date by the rate basis; if either
     * step throws, it is parsed as an explicit date in the strict valueDateFormat. Empty text
     * means spot for FXSpot and is an error otherwise. FXSpot always reports the spot tenor, even
     * for an explicit date, and no result may precede the trade date.
     */
    private List getTenorAndValueDate(String valueDateStr, boolean spotTrade, boolean ndfTrade, SimpleDateFormat tradeDateFormat, SimpleDateFormat valueDateFormat, SimpleDateFormat fixingDateFormat, IdcDate tradeDate,
            FXRateBasis rateBasis) {
        List lst = new ArrayList(2);
        IdcDate valueDate;
        Tenor t = null;
        if ( valueDateStr.length() > 0) {
                try {
                    t = new Tenor(valueDateStr);
                    valueDate = rateBasis.getValueDate(tradeDate, t, true);
                } catch (Exception ex) {
                    try {
                        valueDateFormat.setLenient(false);
                        valueDate = DateTimeFactory.newDate(valueDateFormat.parse(valueDateStr));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Value date " + valueDateStr + " cannot be parsed as per format "
                                + valueDateFormat.toPattern());
                    }
                }
        } else {
            if(!spotTrade) {
                throw new IllegalArgumentException(ndfTrade ? "Value date is mandatory for NDF trades" : "Value date is mandatory for Outright trades");
            }
             valueDate = rateBasis.getValueDate(tradeDate, Tenor.SPOT_TENOR, true);
        }
        if(spotTrade) {
            t = Tenor.SPOT_TENOR;
        }
        if (tradeDate.isLaterThan(valueDate)) {
            throw new IllegalArgumentException("Trade date is greater than value date");
        }
        lst.add(t);
        lst.add(valueDate);
        return lst;
    }
    

    /**
     * Registers the accepted headers, with .* after the date and fixing columns so a format suffix
     * in parentheses still matches, then passes the name loadTrade to loadNewObjects. Only
     * exceptions from header or file handling reach the catch; they become one entry in exceptions
     * and a false result.
     */
    public boolean loadTrades(String aFileName) {
        try {
            addHeader(TRADE_DATE_COLUMN + ".*");
            addHeader(VALUE_DATE_COLUMN + ".*");
            addHeader(CURRENCY_PAIR_COLUMN);
            addHeader(TRADE_TYPE_COLUMN);
            addHeader(BUY_SELL_COLUMN);
            addHeader(BASE_CCY_AMOUNT_COLUMN);
            addHeader(TERM_CCY_AMOUNT_COLUMN);
            addHeader(RATE_COLUMN);
            addHeader(ORG_COLUMN);
            addHeader(CPTY_ORG_COLUMN);
            addHeader(TAKER_LE_COLUMN);
            addHeader(MAKER_LE_COLUMN);
            addHeader(STP_DOWNLOAD_COLUMN);
            addHeader(LE_REF_ID_COLUMN);
            addHeader(TP_REF_ID_COLUMN);
            addHeader(USER_COLUMN);
            addHeader(CPTY_USER_COLUMN);
            addHeader(DEALT_CCY_COLUMN);
            addHeader(FORWARD_POINTS_COLUMN);
            addHeader(SPOT_RATE_COLUMN);
            addHeader(COVER_TRADE_ID);
            addHeader(COVERED_TRADE_ID);
            addHeader(FIXING_DATE_COLUMN+".*");
            addHeader(FAR_VALUE_DATE_COLUMN+".*");
            addHeader(FAR_BUY_SELL_COLUMN);
            addHeader(FAR_BASE_CCY_AMOUNT_COLUMN);
            addHeader(FAR_TERM_CCY_AMOUNT_COLUMN);
            addHeader(FAR_FORWARD_POINTS_COLUMN);
            addHeader(FAR_SPOT_RATE_COLUMN);
            addHeader(FAR_RATE_COLUMN);

            return loadNewObjects("Trades", aFileName, "loadTrade", true);
        } catch (Exception e) {
            String message;
            // Type 4 reports the record cap and type 5 an empty upload; other loader types and
            // non-loader exceptions get generic parse messages.
            if (e instanceof CSVLoaderExceptionC) {
                CSVLoaderExceptionC exce = (CSVLoaderExceptionC)e;
                // types 0, 1 and 2 denote invalid header information
                if(exce.getType()==0 || 
                        exce.getType()==1 ||
                        exce.getType()==2)
                    message = "Invalid Header Information. Please make sure the following line is included in the file to be uploaded - <br>"
                        + " TradeDate(MM/dd/yyyy),ValueDate(MM/dd/yyyy),CurrencyPair,TradeType,OrganizationBuySell,BaseAmount,"
                        + "TermAmount,Rate,TakerOrganization,CounterpartyOrganization,OrganizationAccount,CounterpartyAccount,"
                        + STP_DOWNLOAD_COLUMN + ",OrganizationReferenceID,CounterpartyReferenceID,"
                        + "OrganizationUser,CounterpartyUser,DealtCurrency,"+COVER_TRADE_ID+","+COVERED_TRADE_ID+",FixingDate(MM/dd/yyyy)";
                else if(exce.getType()==4)
                    message = ERROR_MSG_RECORD_COUNT_EXCEEDED+csvRecordCount+" records.";
                else if(exce.getType()==5)
                    message=ERROR_MSG_ZERO_RECORD_UPLOADED;
                else
                    message = "Exception happened while parsing the CSV file. ";
            } else
                message = "Exception happened while parsing the CSV file. Make sure Trade date is not empty.";
            this.exceptions.put(message, new Exception(message));
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see com.galtaren.system.io.DataLoader#registerObject(java.lang.Object)
     */
    public void registerObject(Object arg0) {
        
    }
    
    /**
     * @return a transaction for registering and committing new objects.
     */
    public UnitOfWork getTransaction() {
        // Unit of work from the last startTransaction, or null before the first call.
        return uow;
    }
    
    /**
     * Returns the live map, so callers see later failures, and clearExceptions empties what they
     * hold.
     */
    public Map getExceptions() {
        return this.exceptions;
    }
    
    public void clearExceptions() {
        this.exceptions.clear();
    }
    
    /**
     * Comma-terminated transaction IDs gathered by this instance.
     */
    public String getTransactionId() {
        return tid;
    }
    
    /**
     * Parses the trimmed text with the user's display decimal format; null or blank yields 0, and
     * text the format cannot parse throws ParseException, which loadTrade reports as a format
     * error.
     */
    private double getDouble(User user, String value) throws Exception {
        if (value != null && value.trim().length() != 0) {
            return user.getDisplayPreference().getDecimalFormat().parse(value.trim()).doubleValue();
        }
        return 0D;
    }
    
    /**
     * Validates cover/covered trade classifications.
     * 
     * @param trade
     *            trade currently being created.
     * @param cvdTrds
     *            list of related covered trades
     * @param cvrTrds
     *            list of related cover trades
     * @return true if the trade classifications are matching
     * @throws Exception
     */
    private boolean validateTradeClassification(Trade trade, Collection<Trade> cvdTrds, Collection<Trade> cvrTrds)
        throws Exception{
        // Every covered and cover trade must share the trade's classification; when several
        // differ, the last mismatch found names the linked type in the message. Empty collections
        // pass.
        boolean validTradeType = true;
        TradeClassification trdClsf = trade.getTradeClassification();
        TradeClassification linkedTrdClsf = null;

        for (Trade trd : cvdTrds) {
            if (!trdClsf.isSameAs(trd.getTradeClassification())) {
                validTradeType = false;
                linkedTrdClsf = trd.getTradeClassification();
            }
        }
        for (Trade trd : cvrTrds) {
            if (!trdClsf.isSameAs(trd.getTradeClassification())) {
                validTradeType = false;
                linkedTrdClsf = trd.getTradeClassification();
            }
        }
        if (!validTradeType) {
            throw new Exception(new StringBuilder(200).append("Trade type for cover/covered trade(")
                                .append(getTradeType(linkedTrdClsf))
                                .append(") does not match with trade type(")                                
                                .append(getTradeType(trdClsf)).append(")").toString());
        }
        return validTradeType;
    }
    
    /**
     * Validates cover/covered trade dates
     * @param trade
     * @param cvdTrds
     * @param cvrTrds
     * @param df
     * @return true if the trade dates are matching
     * @throws Exception 
     */
    private boolean validateTradeDate(Trade trade, Collection<Trade> cvdTrds,
            Collection<Trade> cvrTrds, DateFormat df) throws Exception {
        // Same scheme for trade dates, formatted with the row's trade date format; the last
        // mismatching linked date is the one reported.
        boolean validTradeDate = true;
        IdcDate tradeDate = trade.getTradeDate();
        IdcDate linkedTrdDate = null;

        for (Trade trd : cvdTrds) {
            if (!tradeDate.isSameAs(trd.getTradeDate())) {
                validTradeDate = false;
                linkedTrdDate = trd.getTradeDate();
            }
        }
        for (Trade trd : cvrTrds) {
            if (!tradeDate.isSameAs(trd.getTradeDate())) {
                validTradeDate = false;
                linkedTrdDate = trd.getTradeDate();
            }
        }
        if (!validTradeDate) {
            throw new Exception(new StringBuilder(200)
                    .append("Trade date for cover/covered trade(")
                    .append(df.format(linkedTrdDate.asJdkDate()))
                    .append(") does not match with trade date(")
                    .append(df.format(tradeDate.asJdkDate())).append(")")
                    .toString());
        }
        return validTradeDate;
    }
    
    private boolean validateValueDate(Trade trade, Collection<Trade> cvdTrds,
            Collection<Trade> cvrTrds, DateFormat df) throws Exception {
        // A swap is checked twice against the same linked trades, near value date first and far
        // value date second, so each linked single-leg trade must match both; a single-leg trade
        // is checked once.
        boolean validValueDate = true;
        IdcDate valueDate = null;
        if(trade instanceof FXSwap){
            valueDate = ((FXSwap)trade).getNearLeg().getFXPayment().getValueDate();
            validValueDate = _validateValueDate(cvdTrds, cvrTrds, df, validValueDate, valueDate);
            valueDate = ((FXSwap)trade).getFarLeg().getFXPayment().getValueDate();   
        }else if(trade instanceof FXSingleLeg){
            valueDate = ((FXSingleLeg)trade).getFXLeg().getFXPayment().getValueDate();
        }
        validValueDate = _validateValueDate(cvdTrds, cvrTrds, df, validValueDate, valueDate);
        return validValueDate;
    }

    private boolean _validateValueDate(Collection<Trade> cvdTrds,
            Collection<Trade> cvrTrds, DateFormat df, boolean validValueDate,
            IdcDate valueDate) throws Exception {
        IdcDate linkedTrdValueDate = null;

        // Only FXSingleLeg linked trades are compared; other shapes are skipped.
        for (Trade trd : cvdTrds) {
            if(trd instanceof FXSingleLeg){
                IdcDate valDate = ((FXSingleLeg)trd).getFXLeg().getFXPayment().getValueDate();
                if (!valueDate.isSameAs(valDate)) {
                    validValueDate = false;
                    linkedTrdValueDate = valDate;
                }
            }
        }
        for (Trade trd : cvrTrds) {
            if(trd instanceof FXSingleLeg){
                IdcDate valDate = ((FXSingleLeg)trd).getFXLeg().getFXPayment().getValueDate();
                if (!valueDate.isSameAs(valDate)) {
                    validValueDate = false;
                    linkedTrdValueDate = valDate;
                }
            }
        }
        if (!validValueDate) {
            throw new Exception(new StringBuilder(200)
                    .append("Value date for cover/covered trade(")
                    .append(df.format(linkedTrdValueDate.asJdkDate()))
                    .append(") does not match with value date(")
                    .append(df.format(valueDate.asJdkDate())).append(")")
                    .toString());
        }
        return validValueDate;
    }
    
    /**
     * Maps FXOutright back to the upload keyword Outright; other classifications report their
     * short name, and null stays null.
     */
    private String getTradeType(TradeClassification trdClsf) {
        if (trdClsf != null) {
            if ("FXOutright".equals(trdClsf.getShortName())) {
                return "Outright";
            }
            return trdClsf.getShortName();
        }
        return null;
    }
    
    /**
     * Concatenates each error's code and error code without a separator, for the log line in
     * loadTrade.
     */
    private String getWorkflowErrors(WorkflowMessage wm) {
        StringBuilder sb = new StringBuilder(128);
        if(wm.getErrors() != null) {
            for(ErrorMessage em : (Collection<ErrorMessage>) wm.getErrors()) {
                sb.append(em.getCode()).append(em.getErrorCode());
            }
        }
        return sb.toString();
    }
    
    /**
     * Completed in loadTrades with the record cap and " records.".
     */
    public static final String ERROR_MSG_RECORD_COUNT_EXCEEDED = "The number of records provided in "
            + "csv should not exceed ";

    public static final String ERROR_MSG_ZERO_RECORD_UPLOADED = "No records uploaded.";  
}
