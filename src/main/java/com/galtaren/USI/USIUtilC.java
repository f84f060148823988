package com.galtaren.USI;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.SEF.SEFUtilC;
import com.galtaren.SEF.USIConfig;
import com.galtaren.SEF.USIInfo;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Map;

import quickfix.fix43.TradeCaptureReport;

public class USIUtilC {

    /**
     * Custom FIX tags used in trade capture reports for the USI prefix and the USI, each for the
     * near and far legs.
     */
    public static final int FIX_FIELD_USI_PREFIX = 9374;
    public static final int FIX_FIELD_USI_FAR_PREFIX = 9375;
    public static final int FIX_FIELD_USI = 9376;
    public static final int FIX_FIELD_USI_FAR = 9377;

    protected static Log log = LogFactory.getLog(USIUtilC.class);

    /**
     * Generate the USI for a trade using the USI configuration found for the
     * FI and LP organizations.
     * 
     * @param trade
     *            the trade
     * @param FI
     *            the FI Organisation
     * @param LP
     *            the LP Organisation
     * @return the USI information
     */
    public static USIInfo getGeneratedUSI(Trade trade, Organization FI, Organization LP) {
        return generateUSI(trade, FI, LP);
    }

    /**
     * Indicates whether the USI should be generated for a trade or not
     * 
     * @param legalEntityFI
     *            the FI LegalEntity
     * @param legalEntityLP
     *            the LP LegalEntity
     * @return true if the USI is generated for the trade, false otherwise
     */
    private static boolean isGenerateUSI(LegalEntity legalEntityFI, LegalEntity legalEntityLP) {
        TradingParty tp = CounterpartyUtilC.getTradingParty(legalEntityLP, legalEntityFI.getOrganization());
        return tp != null && SEFUtilC.isGenerateUSI(tp);
    }

    /**
     * Generate the USI for a trade
     * 
     * @param request
     * @param FI
     * @param LP
     * @return the USI Information
     */
    private static USIInfo generateUSI(Trade request, Organization FI, Organization LP) {
        return generateID(request, FI, LP);
    }

    private static USIInfo generateID(Trade trade, Organization FI, Organization LP) {
        return generateID(trade, FI, LP, false, null);
    }

    /**
     * Generate the USI for a manual trade
     * 
     * @param FI - the FI organization
     * @param LP - the LP Organisation
     * @param txidManualTrade - the manualTrade transactionID  
     * @return the USI Information
     */
    private static USIInfo generateIDManualTrade(Organization FI, Organization LP, String txidManualTrade) {
        return generateID(null, FI, LP, true, txidManualTrade);
    }

    private static USIInfo generateID(Trade trade, Organization FI, Organization LP, boolean isManual, String txidManualTrade) {

        // the SEF specific mbean to get the USI config
        SEFMBeanC mbean = SEFMBeanC.getInstance();

        // the USIConfig is looked up in this order:
        // 1. FI and LP
        // 2. LP
        // 3. FI
        // 4. trader USIConfig for trader channel trades, SDR USIConfig otherwise
        USIConfig usiConfig = mbean.getUSIConfigForFILP(FI, LP);
        // The lookup falls back from the FI+LP config to the LP config, then to the FI config. The
        // first non-null match wins, so a more specific config always overrides a broader one.
        usiConfig = (usiConfig == null) ? mbean.getUSIConfigForLP(LP) : usiConfig;
        usiConfig = (usiConfig == null) ? mbean.getUSIConfigForFI(FI) : usiConfig;

        String transactionIDBase = null;
        // Manual trades never take the trader branch. Here trade is null, and hasTraderChannel
        // would dereference it.
        if (!isManual && hasTraderChannel(trade)) {
            usiConfig = (usiConfig == null) ? mbean.getTraderUSIConfig() : usiConfig;
            transactionIDBase = trade.getTransactionID();
        }
        else {
            usiConfig = (usiConfig == null) ? mbean.getSDRUSIConfig() : usiConfig;
            // This branch strips the configured transaction id prefix, e.g. prefix FXI and id
            // FXI123 give base 123. The trader branch above keeps the full transaction id. A null
            // base would be appended as the text "null".
            transactionIDBase = getTransactionIDBase((isManual) ? txidManualTrade : trade.getTransactionID());
        }

        USIInfo generatedUSI = new USIInfo();
        // usiConfig is null here only if no FI/LP, LP, FI, trader or SDR config exists. In that
        // case this line throws a NullPointerException.
        generatedUSI.setUSINamespace(usiConfig.getUSIPrefix());
        generatedUSI.setUSIIdentifier(usiConfig.getUSIValuePrefix() + transactionIDBase);

        StringBuilder builder = new StringBuilder(50);
        builder.append(usiConfig.getUSIPrefix()).append(usiConfig.getUSIValuePrefix()).append(transactionIDBase);
        generatedUSI.setUSI(builder.toString());

        return generatedUSI;
    }

    private static String getTransactionIDBase(String txId) {
        String txNum = null;
        String FXIPrefix = EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean().getTransactionIdPrefix();

        // If the id does not carry the configured prefix, the error is logged and null is returned
        // instead of throwing an exception.
        if (txId.startsWith(FXIPrefix)) {
            txNum = txId.substring(FXIPrefix.length());
        }
        else {
            log.error("UU.getTransactionIDBase : Invalid prefix found for transactionID " + txId);
        }

        return txNum;
    }

    private static boolean hasTraderChannel(Trade trade) {
        String tradeChannel = trade.getChannel();
        // The trade's own channel takes precedence. The request's channel is used only when the
        // trade has none.
        if (tradeChannel == null && trade.getRequest() != null && trade.getRequest().getTradeChannel() != null) {
            tradeChannel = trade.getRequest().getTradeChannel();
        }
        return tradeChannel != null && tradeChannel.startsWith("Trader");
    }

    private static boolean isSpot(Request request) {
        return "FXSpot".equals(request.getTrade().getTradeClassification().getShortName());
    }

    /**
     * Indicates whether an event validates further USI processing or not.
     * Only the NEW and VERIFY events are considered.
     * 
     * @param trade - the trade instance
     * @param event - the current workflow event
     * 
     * @return true - if the passed in event should be acted on, false otherwise
     */
    private static boolean isUpdateableEvent(Trade trade, String event) {
        boolean isAccept = "NEW".equals(event);
        boolean isVerify = "VERIFY".equals(event);
        // Any event other than NEW or VERIFY never updates the USI.
        if (!isAccept && !isVerify) {
            return false;
        }

        //update USI on accept for SEF requests
        if (isAccept && trade.isSEF()) {
            return true;
        }

        TradingParty tp = getTradingParty(trade);
        if (tp == null) {
            return false;
        }

        // An internal (generated or no-USI) or taker USI is known at acceptance and is set on NEW.
        // Otherwise it waits for VERIFY.
        boolean isInternalUSI = hasUSIAtAcceptance(trade, tp);
        return isUpdateOnAccept(trade, isAccept, isInternalUSI) || isUpdateOnVerify(trade, isVerify, isInternalUSI);
    }

    private static TradingParty getTradingParty(Trade trade) {
        TradingParty tp = SEFUtilC.getTradingParty(trade);
        if (tp == null) {
            logMissingTradingParty(trade);
        }
        return tp;
    }

    /**
     * @param trade - the trade instance
     * @param isManual - if the txn is a manual trade 
     * @param event - the current workflow event
     * @param workflowMessage - the current workflow message
     * 
     */
    public static void updateUSI(Trade trade, boolean isManual, String event, WorkflowMessage workflowMessage) {

        // Non-SEF spot trades get no USI at all, whatever the event or the manual flag.
        if (!trade.isSEF() && SEFUtilC.isSpot(trade)) {
            return;
        }

        // Manual trades skip the event filter and are updated on any event.
        boolean isUpdateable = isManual || isUpdateableEvent(trade, event);
        if (!isUpdateable) {
            return;
        }

        if (trade.isSEF()) {
            logUSIType(trade, "SEF");
            USIInfo SEFUSI = getSEFUSI(trade);
            updateLegUSI(trade, SEFUSI);
        }
        else if (isManual) {
            logUSIType(trade, "Manual");
            USIInfo manualUSI = getUSIManual(trade);
            // A manual far leg is derived from the near-leg USI. The link id is then taken from
            // the trade's USI.
            updateLegUSI(trade, manualUSI, getFarLegUSI(trade, manualUSI));
            updateUSILinkId(trade, true);
        }
        else {
            updateNonSEFUSI(trade, workflowMessage);
        }
    }

    private static boolean isUpdateOnVerify(Trade trade, boolean isVerify, boolean isInternalUSI) {
        // On VERIFY a non-SEF trade is updated when its USI was not known at acceptance, or when
        // it is a cover trade.
        return isVerify && !trade.isSEF() && (!isInternalUSI || (isInternalUSI && isCoverTrade(trade)));
    }

    private static boolean isUpdateOnAccept(Trade trade, boolean isAccept, boolean isInternalUSI) {
        return isAccept && (trade.isSEF() || isInternalUSI);
    }

    private static boolean isCoverTrade(Trade trade) {
        return trade.getCoveredTradeTxId() != null;
    }

    private static void updateLegUSI(Trade trade, USIInfo USI) {
        updateLegUSI(trade, USI, null);
    }

    private static void updateLegUSI(Trade trade, USIInfo legUSI, USIInfo farLegUSI) {

        TradeLeg legForUSI = trade.getTradeLeg("nearLeg");
        // Single-leg trades name their leg "fxLeg" rather than "nearLeg".
        legForUSI = (legForUSI == null) ? trade.getTradeLeg("fxLeg") : legForUSI;
        setUSIOnLeg(trade, legForUSI, legUSI, "near-leg/single-leg");


        // SEF trades pass no far USI, so only their near or single leg is written.
        if (farLegUSI != null) {
            setUSIOnLeg(trade, trade.getTradeLeg("farLeg"), farLegUSI, "farLeg");
        }
    }

    private static void setUSIOnLeg(Trade trade, TradeLeg leg, USIInfo legUSI, String legName) {
        if (leg != null) {
            setUSI(leg, legUSI);
            logSetLegUSI(trade, legName, legUSI, false);
        }
        else {
            logTradeLegNotFound(trade, legName, legUSI, false);
        }
    }

    /**
     * Update the maker USI information to the trade legs
     * 
     */
    public static void updateMakerUSI(Trade trade) {
        Map<String, USIInfo> externalUSIs = (trade.getRequest() != null) ? trade.getRequest().getExternalTradeUSIs() : null;
        if (externalUSIs != null) {
            // Keys are leg names. A "nearLeg" key also matches a single "fxLeg", and a null USI
            // for a leg is skipped silently.
            for (String leg : externalUSIs.keySet()) {
                TradeLeg tradeLeg = getTradeLegForUSI(trade, leg);
                USIInfo externalUSI = externalUSIs.get(leg);
                if (tradeLeg != null) {
                    if (externalUSI != null) {
                        setUSI(tradeLeg, externalUSI);
                        logSetLegUSI(trade, tradeLeg.getName(), externalUSI, true);
                    }
                }
                else {
                    logTradeLegNotFound(trade, leg, externalUSI, true);
                }
            }
        }

        // After the external USIs are applied, any leg still without a USI is logged. This
        // includes legs that had a null external USI.
        for (TradeLeg tradeLeg : (Collection<TradeLeg>) trade.getTradeLegs()) {
            if (tradeLeg.getUSI() == null) {
                logMissingMakerUSI(trade, tradeLeg);
            }
        }
    }

    private static TradeLeg getTradeLegForUSI(Trade trade, String leg) {
        TradeLeg tradeLeg = trade.getTradeLeg(leg);
        return (tradeLeg != null) ? tradeLeg : checkNearLeg(trade, leg);
    }

    /**
     * handle near leg naming convention differences
     */
    private static TradeLeg checkNearLeg(Trade trade, String leg) {
        return leg.equals("nearLeg") ? trade.getTradeLeg("fxLeg") : null;
    }

    private static void setUSI(TradeLeg leg, USIInfo legUSIInfo) {
        leg.setUSI(legUSIInfo.getUSI());
        leg.setUSINamespace(legUSIInfo.getUSINamespace());
        leg.setUSIIdentifier(legUSIInfo.getUSIIdentifier());
    }

    private static void logMissingTradingParty(Trade trade) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.updateUSI : trading party not found for txid ").append(trade.getTransactionID());
        builder.append(", cptyB ").append(trade.getCounterpartyB() != null ? trade.getCounterpartyB().getShortName() : null);
        builder.append(", cptyA org ").append(trade.getCounterpartyA() != null && trade.getCounterpartyA().getOrganization() != null
                ? trade.getCounterpartyA().getOrganization().getShortName() : null);
        log.error(builder.toString());
    }

    private static void logMissingMakerUSI(Trade trade, TradeLeg tradeLeg) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.updateUSI : maker USI not found for txid ").append(trade.getTransactionID());
        builder.append(", leg ").append(tradeLeg.getName());
        log.error(builder.toString());
    }

    private static void logMissingTakerUSI(Trade trade, String legName) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.updateUSI : taker USI not found for txid ").append(trade.getTransactionID());
        builder.append(", leg ").append(legName);
        log.error(builder.toString());
    }

    private static void logMissingTakerUSIPrefix(Trade trade, String legName) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.updateUSI : taker USI Prefix/Namespace not found for txid ").append(trade.getTransactionID());
        builder.append(", leg ").append(legName);
        log.warn(builder.toString());
    }

    private static void logTradeLegNotFound(Trade trade, String leg, USIInfo USI, boolean isExternalUSI) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.updateUSI : trade leg not found for txid ").append(trade.getTransactionID());
        builder.append(", leg ").append(leg);
        builder.append((isExternalUSI) ? ", external USI " : ", internal USI ").append(USI);
        log.error(builder.toString());
    }

    private static void logSetLegUSI(Trade trade, String leg, USIInfo USI, boolean isExternalUSI) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.updateUSI : set USI for txid ").append(trade.getTransactionID());
        builder.append(", leg ").append(leg);
        builder.append((isExternalUSI) ? ", external USI " : ", internal USI ").append(USI);
        log.info(builder.toString());
    }

    private static void logUSIType(Trade trade, String USIType) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.updateUSI : USI type for txid ").append(trade.getTransactionID());
        builder.append(", type ").append(USIType);
        log.info(builder.toString());
    }

    private static USIInfo getUSIManual(Trade trade) {
        LegalEntity legalEntityFI = (LegalEntity) trade.getCounterpartyA();
        // Both counterparties are cast to LegalEntity, so another TradingParty subtype throws a
        // ClassCastException.
        LegalEntity legalEntityLP = (LegalEntity) trade.getCounterpartyB();
        return (isGenerateUSI(legalEntityFI, legalEntityLP)) ?
                generateIDManualTrade(legalEntityFI.getOrganization(), legalEntityLP.getOrganization(), trade.getTransactionID()) : getDefaultUSI(trade);
    }

    private static void updateNonSEFUSI(Trade trade, WorkflowMessage workflowMessage) {

        TradingParty tp = getTradingParty(trade);
        if (tp == null) {
            return;
        }

        USIInfo USI = null;
        // Generator values: 0 uses the maker USI, 1 generates one, 2 uses the taker USI, and 3
        // means no USI.
        int USIGenerator = tp.getUSIGenerator();
        switch (USIGenerator) {
        case 0:
            logUSIType(trade, "TP_USE_MAKER_USI");
            updateMakerUSI(trade);
            break;

        case 1:
            logUSIType(trade, "TP_USE_GENERATED_USI");
            USI = getGeneratedUSI(trade);
            break;

        case 2:
            logUSIType(trade, "TP_USE_TAKER_USI");
            updateTakerUSI(trade, workflowMessage);
            break;

        case 3:
            logUSIType(trade, "TP_NO_USI");
            USI = createDefaultUSI(trade);
            break;

        //unknown USI generator values fall back to the default USI
        default:
            logUSIType(trade, "default");
            USI = createDefaultUSI(trade);
            break;
        }

        // For generator values 0 (maker) and 2 (taker), the legs were already written inside the
        // switch and USI stays null. Only the generated and no-USI types write the computed USI to
        // the legs here.
        boolean isInternal = isInternalUSI(tp);
        if (isInternal) {
            updateLegUSI(trade, USI, getFarLegUSI(trade, USI));
        }
        // The link id is taken from the trade's own USI when the USI is known at acceptance.
        // Otherwise it is taken from the request's link id.
        updateUSILinkId(trade, hasUSIAtAcceptance(trade, tp));
    }

    private static void updateTakerUSI(Trade trade, WorkflowMessage workflowMessage) {

        //get taker USI details from the request
        String legUSI = (trade.getRequest() != null) ? trade.getRequest().getTakerUSI() : null;
        String farUSI = (trade.getRequest() != null) ? trade.getRequest().getTakerUSIFar() : null;
        String legUSIPrefix = (trade.getRequest() != null) ? trade.getRequest().getTakerUSIPrefix() : null;
        String farUSIPrefix = (trade.getRequest() != null) ? trade.getRequest().getTakerUSIPrefixFar() : null;

        //validate USI details
        if (validateUSIs(trade, legUSI, farUSI, legUSIPrefix, farUSIPrefix)) {
            // The far USI is null for single-leg trades, so updateLegUSI then writes only the near
            // or single leg.
            updateLegUSI(trade, getUSIInfo(trade.getTransactionID(), legUSI, legUSIPrefix), getUSIInfo(trade.getTransactionID(), farUSI, farUSIPrefix));
        }
    }

    /**
     * The near/single leg USI is required, and the far leg USI as well for trades with a far leg.
     * Missing prefixes are only logged as warnings.
     */
    private static boolean validateUSIs(Trade trade, String legUSI, String farUSI, String legUSIPrefix, String farUSIPrefix) {
        boolean passed = true;

        if (legUSIPrefix == null) {
            logMissingTakerUSIPrefix(trade, "near-leg/single-leg");
        }
        if (legUSI == null) {
            passed = false;
            logMissingTakerUSI(trade, "near-leg/single-leg");
        }

        // Only FXFwdFwd and FXSpotFwd trades require a far-leg USI.
        if (hasFarLeg(trade)) {
            if (farUSIPrefix == null) {
                logMissingTakerUSIPrefix(trade, "farLeg");
            }

            if (farUSI == null) {
                passed = false;
                logMissingTakerUSI(trade, "farLeg");
            }
        }
        return passed;
    }

    private static boolean hasFarLeg(Trade trade) {
        return "FXFwdFwd".equals(trade.getTradeClassification().getShortName())
            || "FXSpotFwd".equals(trade.getTradeClassification().getShortName());
    }

    private static void updateUSILinkId(Trade trade, boolean isAcceptanceUSI) {
        // Only trades with a far leg carry a USI link id.
        if (isUpdateUSILinkId(trade)) {
            trade.setUSILinkId(isAcceptanceUSI ? SEFUtilC.getUSI(trade)
                    : (trade.getRequest() != null ? trade.getRequest().getUSILinkId() : null));
            if (trade.getUSILinkId() == null) {
                log.error("UU.updateUSI : null USILinkId for " + trade.getTransactionID());
            }
        }
    }

    public static boolean isUpdateUSILinkId(Trade trade) {
        return hasFarLeg(trade);
    }

    private static boolean hasUSIAtAcceptance(Trade trade, TradingParty tp) {
        return isInternalUSI(tp) || SEFUtilC.isUseTakerUSI(tp);
    }

    private static boolean isInternalUSI(TradingParty tp) {
        return SEFUtilC.isNoUSI(tp) || SEFUtilC.isGenerateUSI(tp);
    }

    private static USIInfo getFarLegUSI(Trade trade, USIInfo legUSI) {

        USIInfo farLegUSI = null;
        if (trade.getTradeLeg("farLeg") != null) {
            // The far leg reuses the near-leg namespace with the identifier suffixed by "F", e.g.
            // namespace NB102 and identifier 123 give far USI NB102123F. legUSI must not be null
            // here, but in the generator 0 and 2 cases it is null.
            farLegUSI = getUSI(legUSI.getUSINamespace(), legUSI.getUSIIdentifier() + "F");
        }

        return farLegUSI;
    }

    private static USIInfo getGeneratedUSI(Trade trade) {

        Request request = trade.getRequest();
        Organization LP = (request != null && request.getAcceptedQuote() != null) ? request.getAcceptedQuote().getOrganization() : null;
        // This assumes a non-null request always has a counterparty.
        Organization FI = (request != null) ? request.getCounterparty().getOrganization() : null;

        USIInfo USI = (request != null && LP != null) ? getGeneratedUSI(trade, FI, LP) : null;

        // If there is no request or no accepted quote, this falls back to the trader or default
        // USI.
        return (USI == null) ? createDefaultUSI(trade) : USI;
    }

    private static USIInfo createDefaultUSI(Trade trade) {

        //if trade has trader channel then use the trader USI config, else use the transaction ID based default USI.
        USIConfig traderUSIConfig = SEFMBeanC.getInstance().getTraderUSIConfig();

        return hasTraderChannel(trade)
            ? getUSI(traderUSIConfig.getUSIPrefix(), traderUSIConfig.getUSIValuePrefix() + trade.getTransactionID())
            : getDefaultUSI(trade);

    }

    private static USIInfo getDefaultUSI(Trade trade) {

        String FXIPrefix = EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean().getTransactionIdPrefix();

        //the USIIdentifier is the transaction ID without the transaction ID prefix
        USIInfo USIHolder = new USIInfo();
        USIHolder.setUSI(trade.getTransactionID());
        USIHolder.setUSINamespace(FXIPrefix);
        // The transaction id is assumed to begin with the configured prefix, e.g. prefix FXI and
        // id FXI123 give identifier 123. A shorter id throws StringIndexOutOfBoundsException.
        USIHolder.setUSIIdentifier(trade.getTransactionID().substring(FXIPrefix.length()));

        return USIHolder;
    }

    private static USIInfo getUSI(String USINamespace, String USIIdentifier) {
        USIInfo USIHolder = new USIInfo();
        USIHolder.setUSI(USINamespace + USIIdentifier);
        USIHolder.setUSINamespace(USINamespace);
        USIHolder.setUSIIdentifier(USIIdentifier);
        return USIHolder;
    }

    private static USIInfo getSEFUSI(Trade trade) {
        USIInfo SEFUSI = new USIInfo();
        String transactionId = SEFUtilC.getSEFTransactionID(trade);

        //special handling for a cleared trade executed via SEF.
        //use the transactionId of the covered trade as the USI
        if (trade.getCounterpartyA() != null
            && trade.getCounterpartyA().getOrganization().isClearingHouse()
            && trade.getCoveredTradeTxId() != null) {
            transactionId = trade.getCoveredTradeTxId();
        }

        String USIPrefix = SEFMBeanC.getInstance().getSEFUSIPrefix();

        SEFUSI.setUSI(transactionId);
        SEFUSI.setUSINamespace(USIPrefix);
        // The SEF transaction id is assumed to begin with the SEF USI prefix; only its length is
        // removed.
        SEFUSI.setUSIIdentifier(transactionId.substring(USIPrefix.length()));

        return SEFUSI;
    }

    private static USIInfo getUSIInfo(String txid, String legUSI, String usiPrefix) {
        if (legUSI == null) {
            return null;
        }
        // The taker USI is passed as the USI with no identifier. It is accepted with a prefix or
        // without one.
        return createUSIInfo(txid, usiPrefix, legUSI, null);
    }

    /**
     * Create a USIInfo object based on the details passed in as a combination of USINamespace, USI and USIIdentifier
     * The generated USIInfo detail depends on the incoming details provided
     * 
     * @param txid
     * @param USINamespace
     * @param USI
     * @param USIIdentifier
     * @return USIInfo instance
     */
    public static USIInfo createUSIInfo(String txid, String USINamespace, String USI, String USIIdentifier) {

        // These four flags are mutually exclusive. Exactly one is true for an accepted combination
        // and none for a rejected one, so the order of the checks below does not change the
        // result.
        boolean isCompleteUSI = USINamespace != null && USI != null && USIIdentifier != null;
        boolean hasNamespaceAndUSI = USINamespace != null && USI != null && USIIdentifier == null;
        boolean hasNamespaceAndIdentifier = USINamespace != null && USI == null && USIIdentifier != null;
        boolean hasUSIOnly = USINamespace == null && USI != null && USIIdentifier == null;

        // validate all the USI details
        if (!validateUSIDetails(isCompleteUSI, hasNamespaceAndUSI, hasNamespaceAndIdentifier, hasUSIOnly)) {
            logErrorUSIDetails(txid, USINamespace, USI, USIIdentifier);
            return null;
        }

        //return the object (for the given incoming details)
        if (isCompleteUSI || hasUSIOnly) {
            // A complete triple is stored as given, with no check that USI equals namespace plus
            // identifier. The USI-only case keeps a null namespace and a null identifier.
            return new USIInfo(USINamespace, USI, USIIdentifier);
        }

        //for a namespace and usi, or namespace and identifier, create a USIInfo object with consistent values. 
        USIInfo USIHolder = new USIInfo();
        USIHolder.setUSINamespace(USINamespace);
        // With only a namespace and USI given, the USI keeps exactly one leading namespace and the
        // identifier is the USI with that namespace removed, so USI always equals namespace plus
        // identifier. The last branch of each ternary cannot be reached after validation; it logs
        // and yields null.
        USIHolder.setUSI(
            hasNamespaceAndUSI ? getUSIUsingNamespace(USINamespace, USI)
                : hasNamespaceAndIdentifier ? USINamespace + USIIdentifier : logErrorUSIInfo(txid, USINamespace, USI, USIIdentifier));

        USIHolder.setUSIIdentifier(
            hasNamespaceAndUSI ? getIdentifierUsingNamespace(USINamespace, USI)
                : hasNamespaceAndIdentifier ? USIIdentifier : logErrorUSIInfo(txid, USINamespace, USI, USIIdentifier));

        return USIHolder;
    }

    /**
     * Return the USI identifier, i.e. the USI without the leading namespace,
     * or the incoming USI if it does not start with the namespace
     * 
     *  e.g.
     *  if USINamespace = NB102, USI = NB102AS then return AS
     *  if USINamespace = NB102, USI = AS then return AS 
     * 
     * @param USINamespace
     * @param USI
     * @return the USI identifier
     */
    private static String getIdentifierUsingNamespace(String USINamespace, String USI) {
        // The namespace is stripped only when it is a prefix; otherwise the USI itself is the
        // identifier.
        return USI.startsWith(USINamespace) ? USI.substring(USINamespace.length()) : USI;
    }

    /**
     * Return the incoming USI if it already starts with the namespace,
     * otherwise the USI prefixed with the namespace
     * 
     *  e.g.
     *  if USI = AS, USINamespace = NB102 then return NB102AS
     *  if USI = NB102AS, USINamespace = NB102 then return NB102AS 
     * 
     * @param USINamespace
     * @param USI
     * @return the USI including the namespace
     */
    private static String getUSIUsingNamespace(String USINamespace, String USI) {
        return USI.startsWith(USINamespace) ? USI : USINamespace + USI;
    }

    private static void logErrorUSIDetails(String txid, String USINamespace, String USI, String USIIdentifier) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.createUSIInfo : unexpected USI details for txid ").append(txid);
        builder.append(", USINamespace : ").append(USINamespace);
        builder.append(", USI : ").append(USI);
        builder.append(", USIIdentifier : ").append(USIIdentifier);
        log.error(builder.toString());
    }

    private static String logErrorUSIInfo(String txid, String USINamespace, String USI, String USIIdentifier) {
        StringBuilder builder = new StringBuilder();
        builder.append("UU.createUSIInfo : unexpected condition, possible bug in creating USI for txid ").append(txid);
        builder.append(", USINamespace : ").append(USINamespace);
        builder.append(", USI : ").append(USI);
        builder.append(", USIIdentifier : ").append(USIIdentifier);
        log.error(builder.toString());
        return null;
    }

    /**
     * For the various combinations of incoming USI detailed passed in to createUSIInfo().
     * The detail combination should have values different to null to be acceptable
     * 
     *   e.g.
     *    USINamespace        USI                    USIIdentifier   Validation      
     *    ------------        ---                    -------------   ----------
     *    <given>             <given>                <given>         true
     *    <given>             <given>                <null>          true
     *    <given>             <null>                 <given>         true
     *    <null>              <given>                <null>          true
     * a. <null>              <given>                <given>          -
     * b. <null>              <null>                 <null/given>     -
     * c. <given>             <null>                 <null>           -
     * 
     * @param isCompleteUSI
     * @param hasNamespaceAndUSI
     * @param hasNamespaceAndIdentifier
     * @param hasUSIOnly
     * @return true - if the detail combination is suitable to process, else returns false
     */
    private static boolean validateUSIDetails(boolean isCompleteUSI, boolean hasNamespaceAndUSI, boolean hasNamespaceAndIdentifier, boolean hasUSIOnly) {
        return isCompleteUSI || hasNamespaceAndUSI || hasNamespaceAndIdentifier || hasUSIOnly;
    }

    public static void initUSIMaps(Request request) {
        // Spot requests never get USI maps.
        if (!isSpot(request)) {
            request.initUSIMaps();
        }
    }

    public static void setUSI(TradeCaptureReport report, CptyTrade cptyTrade, Trade trade) {
        // Each USI field is added to the FIX report only when its value is non-blank. This covers
        // the prefixes and the near and far USIs, so a spot trade simply omits the far fields.
        if (cptyTrade.getLegalEntity() != null && SEFUtilC.hasUSIInFIXReport(cptyTrade.getLegalEntity(), trade)) {
            String USINamespace = SEFUtilC.getUSINamespace(trade);
            if (USINamespace != null && USINamespace.trim().length() != 0) {
                report.setString(FIX_FIELD_USI_PREFIX, USINamespace);
            }
            String USIFarNamespace = SEFUtilC.getFarUSINamespace(trade);
            if (USIFarNamespace != null && USIFarNamespace.trim().length() != 0) {
                report.setString(FIX_FIELD_USI_FAR_PREFIX, USIFarNamespace);
            }
            String USI = SEFUtilC.getUSI(trade);
            if (USI != null && USI.trim().length() != 0) {
                report.setString(FIX_FIELD_USI, USI);
            }
            String farUSI = SEFUtilC.getFarUSI(trade);
            if (farUSI != null && farUSI.trim().length() != 0) {
                report.setString(FIX_FIELD_USI_FAR, farUSI);
            }
        }
    }

}
