/*
 * Turns a workflow message carrying an FX single-leg or swap trade into one TOF download record.
 * The record is a string of numbered tags: each tag is a separator, the tag number, US and the
 * value, with RS between tags and a closing FS. buildDownloadMessage chooses the single-leg or the
 * swap builder. Each builder reads the trade's payments, rates, parties and users through the
 * private helpers, which turn tenor, buy/sell direction, classification and rate convention into
 * integer codes. Side rates come from the accepted dealing price on the trade's request, and
 * spread tags are added only for organizations that ask for spreads in STP. The only state shared
 * between calls is the MessageDownloadMBean read when the object is built; each call makes its own
 * formatter and buffer.
 */
package com.galtaren.finance.trade.calculator;

import com.galtaren.SEF.SEFUtilC;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSwap;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.fx.SpreadElement;
import com.galtaren.finance.fx.SpreadedRateC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.calculator.download.configuration.MessageDownloadFactory;
import com.galtaren.finance.trade.calculator.download.configuration.MessageDownloadMBean;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Builds the Trade Download TOF Message.
 */
public class TradeDownloadTOFMessageBuilderC extends CalculatorC implements
        TradeDownloadMessageBuilder {
    /**
     * Tag Separator char has the value : ChR(28). Also known as File Separator.
     */
    public static final char FS = (char) 28;
    /**
     * Tag Separator char has the value : ChR(30). Also known as Record
     * Separator.
     */
    public static final char RS = (char) 30;
    /**
     * value Separator char has the value : ChR(31).
     */
    public static final char US = (char) 31;

    /**
     * NEW_LINE is set to "\n".
     */
    public static final String NEW_LINE = "\n";

    /**
     * Constant used for assigning the GMT Time zone.
     */
    public static final String GMT = "GMT";

    /**
     * uesed to assign the time format to the String.
     */
    public static final String HHMMSS = "HH:mm:ss";

    /**
     * uesed to assign the format to the double for no of decimal point etc.
     */
    public static final String AMOUNT_FORMAT_STRING = "#.########";

    /**
     * Keys passed to Request.getRequestPrice to find the accepted dealing price: a single-leg
     * trade is looked up under singleLeg and any other trade under nearLeg.
     */
    public static final String SINGLE_LEG = "singleLeg";
    public static final String NEAR_LEG = "nearLeg";
    public static final String FAR_LEG = "farLeg";

    /** Dealing mode as offline Deal Capture. */
    public static final String OFFLINE_DEAL_CAPTURE = "1";

    /** Normal Rate Direction. */
    public static final int NORMAL_RATE_DIRECTION = 1;

    /** Inverted Rate Direction. */
    public static final int INVERSE_RATE_DIRECTION = 2;

    /** Accepted Indicator set to Match Trade type. */
    public static final String NOT_MATCHING_DEAL = "1";

    /** Broken Date constant. */
    public static final int BROKEN_DATE = 0;

    /**
     * Caps for the numeric tenor codes: getTenor returns 10 plus weeks, 20 plus months or 100 plus
     * years only up to these counts. A larger count falls through to BROKEN_DATE, e.g. 5W gives 0
     * rather than 15.
     */
    protected static final int TENOR_MAX_WEEKS = 4;;
    protected static final int TENOR_MAX_MONTHS = 60;;
    protected static final int TENOR_MAX_YEARS = 99;;
    /**
     * getTradeUserShortName cuts the user's short name to this many characters for tag 504.
     */
    protected static final int SHORT_NAME_MAX_LIMIT = 6;
    /**
     * Name of the external system id that getExteneralTradeId checks first for tag 539, before
     * falling back to the request.
     */
    protected static final String REQ_EXTERNAL_SYS_ID = "RequestId";
    /**
     * Labels written into the spread tags: the Base_* names key the name=value pairs in tag 562,
     * and PM_Spreads and PP_Spreads are the values of tags 563 and 565.
     */
    public static final String Base_Rate = "baseRate";
    public static final String Base_Spot_Rate = "baseSpotRate";
    public static final String Base_Forward_Points = "baseForwardPoints";
    public static final String Base_Near_Points = "baseNearPoints";
    public static final String PM_Spreads = "PMSprds";
    public static final String PP_Spreads = "PPSprds";

    /** Constant to represent one day tenor name. */
    public static final String SPOT_NEXT_TENOR = "1D";

    /**
     * Needed to evaluate download flags.
     * MessageDownloadMBean holds the flags as attributes.
     */
    MessageDownloadMBean _mbean = MessageDownloadFactory
            .getMessageDownloadMBean();

    /**
     * Pass the work flow message object with fxTrade object and build the
     * Download msg in TOF format.
     * @param wfMessage work flow message.
     * @param stylesheet to download.
     * @return String download message.
     * @see com.galtaren.finance.trade.calculator.TradeDownloadMessageBuilder#buildDownloadMessage(WorkflowMessage, java.lang.String)
     */
    @Override
    public String buildDownloadMessage(
        WorkflowMessage wfMessage,
        String stylesheet)
        throws Exception {
        // Stays empty when the message is null, so a null message gives an empty string rather
        // than an exception.
        String download = "";
        if (wfMessage != null) {
            // The message object must be a Trade. The target organization is read from the
            // organization property, and the builders use it for the application short name, the
            // choice of tag 552 and whether spreads are sent.
            Trade trade = (Trade) wfMessage.getObject();
            Organization downloadingToOrg =
                    (Organization) wfMessage
                            .getProperty("organization");
            // Anything that is not an FXSingleLeg is cast to FXSwap, so a trade of any other type
            // throws ClassCastException here.
            if (trade instanceof FXSingleLeg) {
                download =
                        generateDownloadMessage((FXSingleLeg) trade,
                                downloadingToOrg);
            } else {
                download =
                        generateDownloadMessage((FXSwap) trade,
                                downloadingToOrg);
            }
        }

        return download;
    }

    /**
     * @param trade
     *            FXSingleLeg trade message.
     * @param downloadingToOrg
     *            Organization to download trade to.
     * @return Download message in TOF format.
     */
    public String generateDownloadMessage(
        FXSingleLeg trade,
        Organization downloadingToOrg) {
        // Debug output only; nothing logged here reaches the message.
        if (log.isDebugEnabled()) {
            log.debug("ValueDate is "
                    + trade.getFXLeg().getFXPayment().getValueDate());
            log.debug("Tenor on trade is "
                    + trade.getFXLeg().getFXPayment().getTenor());

            log.debug("FXRate is "
                    + trade.getFXLeg().getFXPayment().getFXRate());

        }
        // SimpleDateFormat is not thread-safe, so each call builds its own formatter and
        // concurrent builds stay apart. Setting GMT makes tags 503 and 506 carry GMT times
        // whatever the server's zone is.
        SimpleDateFormat timeFormat = new SimpleDateFormat(HHMMSS);
        timeFormat.setTimeZone(TimeZone.getTimeZone(GMT));

        String transactionID = trade.getTransactionID();

        IdcDateTime entryDateTime = trade.getEntryDateTime();
        // The created date of the workflow state map serves as the verification time for tags 505
        // and 506.
        Date verifiedDateTime = trade.getWorkflowStateMap().getCreatedDate();

        // The dealt and settled currencies and amounts are the payment's currency1/currency2 pair,
        // ordered by which side is dealt. When currency1 is dealt, currency1 is dealt and
        // currency2 is settled; otherwise the two are reversed.
        boolean isDealtCurrency1 =
                trade.getFXLeg().getFXPayment().isDealtCurrency1();

        Currency dealtCcy =
                isDealtCurrency1 ? trade.getFXLeg().getFXPayment()
                        .getCurrency1() : trade.getFXLeg().getFXPayment()
                        .getCurrency2();
        double dealtAmt =
                isDealtCurrency1 ? trade.getFXLeg().getFXPayment()
                        .getCurrency1Amount() : trade.getFXLeg()
                        .getFXPayment().getCurrency2Amount();
        Currency settledCcy =
                isDealtCurrency1 ? trade.getFXLeg().getFXPayment()
                        .getCurrency2() : trade.getFXLeg().getFXPayment()
                        .getCurrency1();
        double settledAmt =
                isDealtCurrency1 ? trade.getFXLeg().getFXPayment()
                        .getCurrency2Amount() : trade.getFXLeg().getFXPayment()
                        .getCurrency1Amount();

        // Both side-rate strings stay empty unless the accepted dealing price supplies both side
        // rates with non-zero spot rates, so tags 541 and 542 may go out with no value.
        String currency1SideRateStr = "";
        String currency2SideRateStr = "";
        String baseCurrency =
                trade.getFXLeg().getFXPayment().getFXRate().getCurrencyPair()
                        .getBaseCurrency().getDisplayName();

        // Tags 522, 524 and 573 use the rate on the trade's own payment, not the dealing-price
        // rate used for the side rates.
        FXRate acceptedFXRate =
                trade.getFXLeg().getFXPayment().getFXRate();

        // Null when the trade has no request, or no accepted dealing price under the singleLeg
        // key; the side-rate block is then skipped.
        FXRate acceptedFXRateFromDP = getAcceptedRateFromDealingPrice(trade);
        if ((acceptedFXRateFromDP != null)
                && (acceptedFXRateFromDP.getSideRates() != null)) {

            FXRate baseSideRate =
                    acceptedFXRateFromDP.getSideRates()
                            .getBaseCurrencySideRate();
            FXRate varSideRate =
                    acceptedFXRateFromDP.getSideRates()
                            .getVariableCurrencySideRate();

            // Both rate exists only then proceed
            if (baseSideRate != null && varSideRate != null) {
                // If the dealt currency is neither the base nor the variable currency of the
                // base-side rate, the variable-side spot rate goes to tag 541 and the base-side
                // one to 542. Otherwise the order is base side first, then variable side.
                if (!(dealtCcy.isSameAs(baseSideRate.getBaseCurrency()))
                        && !(dealtCcy
                                .isSameAs(baseSideRate.getVariableCurrency()))) {

                    double currency1SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getVariableCurrencySideRate()
                                    .getSpotRate();
                    // A zero spot rate counts as absent and leaves the string empty instead of
                    // writing 0.
                    if (currency1SideRate != 0) {
                        currency1SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getVariableCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency1SideRate);
                    }

                    double currency2SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getBaseCurrencySideRate().getSpotRate();
                    if (currency2SideRate != 0) {
                        currency2SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getBaseCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency2SideRate);
                    }
                } else {
                    double currency1SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getBaseCurrencySideRate().getSpotRate();
                    if (currency1SideRate != 0) {
                        currency1SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getBaseCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency1SideRate);
                    }

                    double currency2SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getVariableCurrencySideRate()
                                    .getSpotRate();
                    if (currency2SideRate != 0) {
                        currency2SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getVariableCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency2SideRate);
                    }
                }
            }
        }

        // The record opens with US rather than RS, then tag 501 with the value 0, before the
        // tagged fields. Tag 501 appears again just below with the transaction id.
        StringBuilder strBuff = new StringBuilder(300);
        strBuff.append(US).append("501").append(US).append('0');
        // Tag 500 comes from the MBean's offline deal capture setting, while tag 540 further down
        // is always the OFFLINE_DEAL_CAPTURE constant.
        strBuff.append(RS).append("500").append(US).append(
            _mbean.getOfflineDealCapture());
        strBuff.append(RS).append("501").append(US).append(transactionID);
        // Dates are written with getFormattedDate(9) and upper-cased, the same form used for tags
        // 505, 525 and 526.
        strBuff.append(RS).append("502").append(US).append(
            trade.getTradeDate().getFormattedDate(9)
                .toUpperCase());
        strBuff.append(RS).append("503").append(US).append(
            timeFormat.format(entryDateTime.asJdkDate()).toUpperCase());

        // At most SHORT_NAME_MAX_LIMIT characters of the short name of the user chosen by getUser.
        strBuff.append(RS).append("504").append(US).append(
            getTradeUserShortName(trade));
        strBuff.append(RS).append("505").append(US).append(
            DateTimeFactory.newDate(verifiedDateTime).getFormattedDate(
                9).toUpperCase());
        strBuff.append(RS).append("506").append(US).append(
            timeFormat.format(verifiedDateTime).toUpperCase());
        // Tags 507 and 550 are written with an empty value so that the tag is still present in the
        // record.
        strBuff.append(RS).append("507").append(US);

        // Tag 508 is the settlement code picked by getLPOrgName. Tag 509 is the long name of the
        // counterparty's legal entity organization, chosen by owning reference and display order.
        strBuff.append(RS).append("508").append(US).append(getLPOrgName(trade));
        strBuff.append(RS).append("509").append(US).append(
            getCounterpartyOrganization(trade).getLongName());
        // false selects the outright codes 1 and 2 rather than the swap codes 3 and 4.
        strBuff.append(RS).append("514").append(US).append(
            getBuySellIndicator(trade.getFXLeg(), false));
        strBuff.append(RS).append("515").append(US).append(
            getTenor(trade.getFXLeg()));
        strBuff.append(RS).append("517").append(US).append(
            dealtCcy.getDisplayName());
        strBuff.append(RS).append("518").append(US).append(
            settledCcy.getDisplayName());

        // Amounts are rounded by their currency first and then formatted with up to eight decimals
        // from AMOUNT_FORMAT_STRING, without trailing zeros.
        strBuff.append(RS).append("519").append(US).append(
            dealtCcy.getDecimalFormat(AMOUNT_FORMAT_STRING).format(
                dealtCcy.round(dealtAmt)));
        strBuff.append(RS).append("522").append(US).append(
            acceptedFXRate.getRateFormat(AMOUNT_FORMAT_STRING).format(
                acceptedFXRate.getRate()));
        // Tags 524 and 573 carry the same convention code: 2 when the accepted rate is inverted,
        // otherwise 1.
        strBuff.append(RS).append("524").append(US).append(
            getRateConvention(acceptedFXRate));
        String valueDate =
                trade.getFXLeg().getFXPayment().getValueDate()
                        .getFormattedDate(9).toUpperCase();
        // A single leg has one value date, so it fills both 525 and 526.
        strBuff.append(RS).append("525").append(US).append(valueDate);
        strBuff.append(RS).append("526").append(US).append(valueDate);

        strBuff.append(RS).append("539").append(US).append(
            getExteneralTradeId(trade));
        strBuff.append(RS).append("540").append(US).append(OFFLINE_DEAL_CAPTURE);
        strBuff.append(RS).append("541").append(US).append(currency1SideRateStr);
        strBuff.append(RS).append("542").append(US).append(currency2SideRateStr);
        strBuff.append(RS).append("544").append(US).append(baseCurrency);
        strBuff.append(RS).append("545").append(US).append(
            settledCcy.getDecimalFormat(AMOUNT_FORMAT_STRING).format(
                settledCcy.round(settledAmt)));

        // Tag 549 is the long name of the same user whose truncated short name is in tag 504.
        strBuff.append(RS).append("549").append(US).append(getTag549(trade));
        strBuff.append(RS).append("550").append(US);
        strBuff.append(RS).append("551").append(US).append(
            RuntimeFactory.getServerRuntimeMBean().getApplicationShortName(
                downloadingToOrg));
            
        // Tag 552 carries the USI from SEFUtilC when the target organization shows SEF, and the
        // transaction id otherwise.
        if (downloadingToOrg.isShowSEF()) {
            strBuff.append(RS).append("552").append(US).append(
                SEFUtilC.getUSI(trade));

        } else {
            strBuff.append(RS).append("552").append(US).append(transactionID);

        }
        // Tag 569 is the code from getTradeClassification, e.g. 3 for FXOutright or 128 for FXNDF.
        strBuff.append(RS).append("569").append(US).append(
            getTradeClassification(trade));
        strBuff.append(RS).append("573").append(US).append(
            getRateConvention(acceptedFXRate));

        // Only FXNDF trades get tags 529 and 582 with empty values and tag 554 with the payment's
        // fixing date. They come after 573, so tags in the record are not in strictly ascending
        // order.
        if ("FXNDF".equals(trade.getTradeClassification().getShortName())) {
            strBuff.append(RS).append("529").append(US);
            String fixingDate =
                    trade.getFXLeg().getFXPayment().getFixingDate()
                            .getFormattedDate(9).toUpperCase();
            strBuff.append(RS).append("554").append(US).append(fixingDate);
            strBuff.append(RS).append("582").append(US);
        }

        // The spread tags, starting at 561, are appended only when getSpreadInformation returns
        // non-null.
        String spreadInfo = getSpreadInformation(trade, downloadingToOrg);
        if (spreadInfo != null) {
            strBuff.append(spreadInfo);
        }
        // FS closes the record.
        strBuff.append(FS);
        return (strBuff.toString());
    }

    /**
     * Returns a SettlementCode external system value. It is the trading party's own code, unless
     * there is no trading party or that code equals the party's short name; in those cases the
     * counterparty organization's code is used.
     */
    private String getLPOrgName(Trade trade) {
        TradingParty tp = trade.getCptyTrade().getTradingParty();
        if (tp == null) {
            return IdcUtilC.getExternalSystemValue(
                getCounterpartyOrganization(trade), "SettlementCode");
        } else {
            String settlementCode =
                    IdcUtilC.getExternalSystemValue(tp, "SettlementCode");
            if (settlementCode.equals(tp.getShortName())) {
                return IdcUtilC.getExternalSystemValue(
                    getCounterpartyOrganization(trade), "SettlementCode");
            } else {
                return settlementCode;
            }
        }
    }

    /**
     * Appends name=value for one spread looked up by key, followed by a pipe when addPipe is true.
     * A missing key gives an empty value, e.g. PMMinSprd=| .
     */
    private void setSpread(
        Map<String, SpreadElement> spreadsMap,
        String spreadReadingName,
        String spreadKeyInMap,
        StringBuilder strBuff,
        boolean addPipe) {
        SpreadElement element = spreadsMap.get(spreadKeyInMap);
        // The conditional binds first, so a missing element gives an empty string. Concatenating
        // with an empty string turns a null value string into the text null.
        String value = element == null ? "" : element.getSpreadValueString()
                + "";
        strBuff.append(spreadReadingName).append('=').append(value);
        if (addPipe) {
            strBuff.append('|');
        }
    }

    /**
     * Writes tag 563 with PMSprds and tag 564, whose value is a pipe-joined list of PM spreads.
     * Min and max come from the near map, the spot spreads from the far map, and the forward or
     * near/far spreads depend on trade type. A single-leg caller passes the same map as both near
     * and far.
     */
    private void setPMSpreads(
            StringBuilder strBuff,
            Map<String, SpreadElement> spreadsMapNear,
            Map<String, SpreadElement> spreadsMapFar, FXTrade trd) {
        strBuff.append(RS).append("563").append(US).append(PM_Spreads);
        strBuff.append(RS).append("564").append(US);
        setSpread(spreadsMapNear, "PMMinSprd", "PMMinSprd", strBuff, true);
        setSpread(spreadsMapNear, "PMMaxSprd", "PMMaxSprd", strBuff, true);
        setSpread(spreadsMapFar, "PMSpotSprd", "PMSpotSprd", strBuff, true);
        setSpread(spreadsMapFar, "PMPreSpotSpread", "PMPreSpotSpread",
                strBuff, true);
        setSpread(spreadsMapFar, "PMPostSpotSpread", "PMPostSpotSpread",
                strBuff, true);
        // Single legs add the forward spreads only for FXOutright and FXNDF. Other single legs,
        // e.g. FXSpot, stop after PMPostSpotSpread, so their 564 value ends with that entry's
        // pipe.
        if (trd instanceof FXSingleLeg) {
            if ((trd.getTradeClassification().getShortName()
                    .equals("FXOutright"))
                    || (trd.getTradeClassification().getShortName()
                            .equals("FXNDF"))) {
                setSpread(spreadsMapNear, "PMPreFwdSpread", "PMPreFwdSpread",
                        strBuff, true);
                setSpread(spreadsMapNear, "PMPostFwdSpread",
                        "PMPostFwdSpread", strBuff, true);
                setSpread(spreadsMapNear, "PMFwdSprd", "PMFwdSprd", strBuff,
                        false);

            }
        } else {
            // Any trade that is not a single leg gets the swap list, with near spreads from the
            // near map and far spreads from the far map. Only the last entry, PMFarSprd, omits the
            // pipe.
            setSpread(spreadsMapNear, "PMPreNearSpread", "PMPreNearSpread",
                    strBuff, true);
            setSpread(spreadsMapNear, "PMPostNearSpread", "PMPostNearSpread",
                    strBuff, true);
            setSpread(spreadsMapFar, "PMPreFarSpread", "PMPreFarSpread",
                    strBuff, true);
            setSpread(spreadsMapFar, "PMPostFarSpread", "PMPostFarSpread",
                    strBuff, true);
            setSpread(spreadsMapNear, "PMNearSprd", "PMNearSprd", strBuff,
                    true);
            setSpread(spreadsMapFar, "PMFarSprd", "PMFarSprd", strBuff, false);
        }
    }

    /**
     * Returns the PP Cust spread for a single leg.
     * @param spreadsMap spreads map.
     * @return String spread.
     */
    private String getPPCustSpread(Map<String, SpreadElement> spreadsMap) {

        // Uses PPCustSprd when it has an FX rate. Otherwise it sums PPSpotSprd and PPFwdSprd,
        // counting a missing one as 0, and formats the sum with the spot spread's forward points
        // format, or failing that the forward spread's. With no rate to format by, the sum is
        // written by Double string conversion, e.g. 0.5 plus a missing forward spread gives 0.5.
        NumberFormat forwardPointsFormat;
        SpreadElement ppCustSpread = spreadsMap.get("PPCustSprd");
        double out;
        if (ppCustSpread != null && ppCustSpread.getFxRate() != null) {
            out = ppCustSpread.getSpreadValue();
            forwardPointsFormat =
                    ppCustSpread.getFxRate().getForwardPointsFormat(null);
            return forwardPointsFormat.format(out);
        } else {
            SpreadElement ppSpotSpread = spreadsMap.get("PPSpotSprd");
            SpreadElement ppFwdSpread = spreadsMap.get("PPFwdSprd");
            out = ((ppSpotSpread == null ? 0.0 : ppSpotSpread.getSpreadValue()))
                    + ((ppFwdSpread == null ? 0.0 : ppFwdSpread.getSpreadValue()));
            if (ppSpotSpread != null && ppSpotSpread.getFxRate() != null) {
                forwardPointsFormat =
                        ppSpotSpread.getFxRate().getForwardPointsFormat(null);
                return forwardPointsFormat.format(out);
            } else if (ppFwdSpread != null && ppFwdSpread.getFxRate() != null) {
                forwardPointsFormat =
                        ppFwdSpread.getFxRate().getForwardPointsFormat(null);
                return forwardPointsFormat.format(out);
            }
        }
        // Reached only when no element with an FX rate was found. A PPCustSprd without a rate is
        // ignored, and the sum from the other branch is used.
        return out + "";
    }

    /**
     * Returns the PP cust spread for an FX Swap.
     * @param spreadsNearMap nearmap.
     * @param spreadsFarMap farmap.
     * @return PP Cust Spread.
     */
    private String getPPCustSpreadForSwap(
            Map<String, SpreadElement> spreadsNearMap,
            Map<String, SpreadElement> spreadsFarMap) {
        // Applies the rule of getPPCustSpread to swaps: PPCustSprd, PPSpotSprd and PPFarSprd come
        // from the far map and PPNearSprd from the near map. The fallback sum adds all three, e.g.
        // 1 + 2 + 3 gives 6. Its format comes from the spot spread's rate, else from
        // fwdSpreadElement's rate.
        NumberFormat forwardPointsFormat;
        SpreadElement ppCustSpread = spreadsFarMap.get("PPCustSprd");
        double out;
        if (ppCustSpread != null && ppCustSpread.getFxRate() != null) {
            out = ppCustSpread.getSpreadValue();
            forwardPointsFormat =
                    ppCustSpread.getFxRate().getForwardPointsFormat(null);
            return forwardPointsFormat.format(out);
        } else {
            SpreadElement ppSpotSpread = spreadsFarMap.get("PPSpotSprd");
            SpreadElement ppNearSpread = spreadsNearMap.get("PPNearSprd");
            SpreadElement ppFarSpread = spreadsFarMap.get("PPFarSprd");
            // The far spread is preferred for formatting. The near spread is used only when the
            // far one is absent, not when the far one is present but lacks a rate.
            SpreadElement fwdSpreadElement =
                    ppFarSpread != null ? ppFarSpread : ppNearSpread;
            out = ((ppSpotSpread == null ? 0.0 : ppSpotSpread.getSpreadValue()))
                    + ((ppNearSpread == null ? 0.0 : ppNearSpread
                            .getSpreadValue()))
                    + ((ppFarSpread == null ? 0.0 : ppFarSpread
                            .getSpreadValue()));
            if (ppSpotSpread != null && ppSpotSpread.getFxRate() != null) {
                forwardPointsFormat =
                        ppSpotSpread.getFxRate().getForwardPointsFormat(null);
                return forwardPointsFormat.format(out);
            } else if (fwdSpreadElement != null
                    && fwdSpreadElement.getFxRate() != null) {
                forwardPointsFormat =
                        fwdSpreadElement.getFxRate()
                                .getForwardPointsFormat(null);
                return forwardPointsFormat.format(out);
            }
        }
        return out + "";
    }

    /**
     * Gives the Spread information.
     * @param trd Trade
     * @param downloadingToOrg Organization
     * @return AppendedString.
     */
    private String getSpreadInformation(FXTrade trd,
            Organization downloadingToOrg) {
        // Builds tags 561 to 566 in a separate buffer. The buffer stays empty, and null is
        // returned, when the organization does not send spreads in STP, when a cover rate is
        // missing, or when the trade is neither a single leg nor a swap.
        StringBuilder strBuff = new StringBuilder(64);
        if (downloadingToOrg.isSendSpreadsInSTP()) {

            if (trd instanceof FXSingleLeg) {
                // The counterparty cover rate must be a SpreadedRateC; any other FXRate type
                // throws ClassCastException at this cast.
                SpreadedRateC coverRate =
                        (SpreadedRateC) ((FXSingleLeg) trd).getFXLeg()
                                .getFXPayment().getCptyFXCoverRate();
                FXRate fxRate =
                        ((FXSingleLeg) trd).getFXLeg().getFXPayment()
                                .getFXRate();
                // Base values use the trade rate's formats with a null pattern, unlike the
                // eight-decimal pattern used for the main tags.
                NumberFormat formatter = fxRate.getRateFormat(null);
                NumberFormat forwardPointFormatter = fxRate.getForwardPointsFormat(null);
                if (coverRate != null) {
                    Map<String, SpreadElement> spreadsMap =
                            coverRate.getSpreadsForDownload();
                    // Single legs other than FXOutright and FXNDF send only baseRate in tag 562
                    // and no PPFwdSprd. FXOutright and FXNDF also send baseForwardPoints and
                    // baseSpotRate, joined by pipes.
                    if  (!(trd.getTradeClassification().getShortName()
                            .equals("FXOutright"))
                            && !(trd.getTradeClassification().getShortName()
                                    .equals("FXNDF"))){
                        strBuff.append(RS).append("561").append(US).append(
                            Base_Rate);
                        strBuff.append(RS).append("562").append(US).append(
                            Base_Rate).append('=').append(
                            formatter.format(coverRate.getBaseRate()));
                        setPMSpreads(strBuff, spreadsMap, spreadsMap, trd);
                        strBuff.append(RS).append("565").append(US).append(
                            PP_Spreads);
                        strBuff.append(RS).append("566").append(US);

                        setSpread(spreadsMap, "PPSpotSprd", "PPSpotSprd",
                            strBuff, true);
                        // PPCustSprd is written last and without a pipe, so the 566 value has no
                        // trailing separator.
                        strBuff.append("PPCustSprd").append('=').append(
                            getPPCustSpread(spreadsMap));
                    } else {
                        strBuff.append(RS).append("561").append(US).append(
                            Base_Rate);
                        strBuff
                                .append(RS)
                                .append("562")
                                .append(US)
                                .append(Base_Rate).append('=').append(formatter.format(coverRate.getBaseRate()))
                                .append('|').append(
                                        Base_Forward_Points)
                                .append('=').append(
                                forwardPointFormatter.format(coverRate.getBaseForwardPoints())).append('|')
                                .append(Base_Spot_Rate).append('=').append(
                                formatter.format(coverRate.getBaseSpotRate()));
                        setPMSpreads(strBuff, spreadsMap, spreadsMap, trd);
                        strBuff.append(RS).append("565").append(US).append(
                            PP_Spreads);
                        strBuff.append(RS).append("566").append(US);
                        setSpread(spreadsMap, "PPSpotSprd", "PPSpotSprd",
                            strBuff, true);
                        setSpread(spreadsMap, "PPFwdSprd", "PPFwdSprd", strBuff,
                            true);
                        strBuff.append("PPCustSprd").append('=').append(
                            getPPCustSpread(spreadsMap));
                    }
                }
            } else if (trd instanceof FXSwap) {

                // Both legs' cover rates must be present; if either is null, no spread tags are
                // sent for the swap.
                SpreadedRateC coverRateNear =
                        (SpreadedRateC) ((FXSwap) trd).getNearLeg()
                                .getFXPayment().getCptyFXCoverRate();
                SpreadedRateC coverRateFar =
                        (SpreadedRateC) ((FXSwap) trd).getFarLeg()
                                .getFXPayment().getCptyFXCoverRate();
                FXRate nearFXRate =
                        ((FXSwap) trd).getNearLeg().getFXPayment().getFXRate();
                FXRate farFXRate =
                        ((FXSwap) trd).getFarLeg().getFXPayment().getFXRate();
                if (coverRateNear != null & coverRateFar != null) {
                    Map<String, SpreadElement> spreadsMapNear =
                            coverRateNear.getSpreadsForDownload();
                    Map<String, SpreadElement> spreadsMapFar =
                            coverRateFar.getSpreadsForDownload();
                    strBuff.append(RS).append("561").append(US).append(
                        Base_Rate);
                    strBuff.append(RS).append("562").append(US);
                    // For swaps, tag 562 joins baseRate, baseNearPoints and baseSpotRate from the
                    // near cover rate with baseForwardPoints from the far cover rate. Each value
                    // is formatted with the matching leg's rate formats.
                    strBuff
                            .append(Base_Rate).append('=').append(
                                nearFXRate
                                    .getRateFormat(null)
                                    .format(coverRateNear.getBaseRate()))
                            .append('|').append(
                                Base_Near_Points).append('=').append(
                                nearFXRate
                                    .getForwardPointsFormat(null)
                                    .format(coverRateNear.getBaseForwardPoints()))
                            .append('|').append(
                                Base_Forward_Points).append('=').append(
                                farFXRate
                                    .getForwardPointsFormat(null)
                                    .format(coverRateFar.getBaseForwardPoints()))
                            .append('|').append(
                                Base_Spot_Rate).append('=').append(
                                nearFXRate
                                    .getRateFormat(null)
                                    .format(coverRateNear.getBaseSpotRate()));
                    setPMSpreads(
                        strBuff, spreadsMapNear, spreadsMapFar, trd);
                    strBuff.append(RS).append("565").append(US).append(
                        PP_Spreads);
                    strBuff.append(RS).append("566").append(US);
                    // The PP spot and far spreads come from the far map and the near spread from
                    // the near map, the same lookups getPPCustSpreadForSwap uses.
                    setSpread(spreadsMapFar, "PPSpotSprd", "PPSpotSprd", strBuff,
                        true);
                    setSpread(spreadsMapNear, "PPNearSprd", "PPNearSprd",
                        strBuff, true);
                    setSpread(spreadsMapFar, "PPFarSprd", "PPFarSprd", strBuff,
                        true);

                    strBuff.append("PPCustSprd").append('=').append(
                        getPPCustSpreadForSwap(spreadsMapNear, spreadsMapFar));
                }
            }
        }
        // An empty buffer becomes null so that both callers can skip appending.
        return strBuff.length() == 0 ? null : strBuff.toString();
    }

    /**
     * @param trade
     *            FXTrade trade to download.
     * @param downloadingToOrg
     *            organisation downloading to.
     * @return Download message string in TOF format.
     */
    public String generateDownloadMessage(
        FXSwap trade,
        Organization downloadingToOrg) {

        // A fresh GMT formatter for each call, as in the single-leg builder, because
        // SimpleDateFormat must not be shared across threads.
        SimpleDateFormat timeFormat = new SimpleDateFormat(HHMMSS);
        timeFormat.setTimeZone(TimeZone.getTimeZone(GMT));

        String transactionID = trade.getTransactionID();
        IdcDateTime entryDateTime = trade.getEntryDateTime();
        FXRate acceptedNearLegFXRate =
                trade.getNearLeg().getFXPayment().getFXRate();
        FXRate acceptedFarLegFXRate =
                trade.getFarLeg().getFXPayment().getFXRate();

        // Each leg takes its dealt and settled currency and amount from its own dealt flag, so the
        // near and far legs may be dealt in different currencies.
        boolean isNearLegDealtCurrency1 =
                trade.getNearLeg().getFXPayment().isDealtCurrency1();

        Currency nearLegDealtCcy =
                isNearLegDealtCurrency1 ? trade.getNearLeg().getFXPayment()
                        .getCurrency1() : trade.getNearLeg().getFXPayment()
                        .getCurrency2();
        double nearLegDealtAmt =
                isNearLegDealtCurrency1 ? trade.getNearLeg().getFXPayment()
                        .getCurrency1Amount() : trade.getNearLeg()
                        .getFXPayment().getCurrency2Amount();
        Currency nearLegSettledCcy =
                isNearLegDealtCurrency1 ? trade.getNearLeg().getFXPayment()
                        .getCurrency2() : trade.getNearLeg().getFXPayment()
                        .getCurrency1();
        double nearLegSettledAmt =
                isNearLegDealtCurrency1 ? trade.getNearLeg().getFXPayment()
                        .getCurrency2Amount() : trade.getNearLeg()
                        .getFXPayment().getCurrency1Amount();

        boolean isFarLegDealtCurrency1 =
                trade.getFarLeg().getFXPayment().isDealtCurrency1();

        Currency farLegDealtCcy =
                isFarLegDealtCurrency1 ? trade.getFarLeg().getFXPayment()
                        .getCurrency1() : trade.getFarLeg().getFXPayment()
                        .getCurrency2();
        double farLegDealtAmt =
                isFarLegDealtCurrency1 ? trade.getFarLeg().getFXPayment()
                        .getCurrency1Amount() : trade.getFarLeg()
                        .getFXPayment().getCurrency2Amount();
        Currency farLegSettledCcy =
                isFarLegDealtCurrency1 ? trade.getFarLeg().getFXPayment()
                        .getCurrency2() : trade.getFarLeg().getFXPayment()
                        .getCurrency1();
        double farLegSettledAmt =
                isFarLegDealtCurrency1 ? trade.getFarLeg().getFXPayment()
                        .getCurrency2Amount() : trade.getFarLeg()
                        .getFXPayment().getCurrency1Amount();

        String currency1SideRateStr = "";
        String currency2SideRateStr = "";
        // Tag 544 and the order of the side rates depend on the near leg only.
        String baseCurrency =
                acceptedNearLegFXRate.getCurrencyPair().getBaseCurrency()
                        .getDisplayName();

        // The accepted price is looked up under the nearLeg key, since this trade is not a single
        // leg.
        FXRate acceptedFXRateFromDP = getAcceptedRateFromDealingPrice(trade);
        if ((acceptedFXRateFromDP != null)
                && (acceptedFXRateFromDP.getSideRates() != null)) {

            FXRate baseSideRate =
                    acceptedFXRateFromDP.getSideRates()
                            .getBaseCurrencySideRate();
            FXRate varSideRate =
                    acceptedFXRateFromDP.getSideRates()
                            .getVariableCurrencySideRate();

            // Both rate exists only then proceed
            if (baseSideRate != null && varSideRate != null) {

                // Dealt currency is in neither currency of the base side
                // rate, so the variable side goes first, then the base side
                if (!(nearLegDealtCcy.isSameAs(baseSideRate.getBaseCurrency()))
                        && !(nearLegDealtCcy.isSameAs(baseSideRate
                                .getVariableCurrency()))) {

                    double currency1SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getVariableCurrencySideRate()
                                    .getSpotRate();
                    if (currency1SideRate != 0) {
                        currency1SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getVariableCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency1SideRate);
                    }

                    double currency2SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getBaseCurrencySideRate().getSpotRate();
                    if (currency2SideRate != 0) {
                        currency2SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getBaseCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency2SideRate);
                    }
                } else {
                    // dealt currency is part of the base side rate,
                    // assign base Side first, and next var side
                    double currency1SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getBaseCurrencySideRate().getSpotRate();
                    if (currency1SideRate != 0) {
                        currency1SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getBaseCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency1SideRate);
                    }

                    double currency2SideRate =
                            acceptedFXRateFromDP.getSideRates()
                                    .getVariableCurrencySideRate()
                                    .getSpotRate();
                    if (currency2SideRate != 0) {
                        currency2SideRateStr =
                                acceptedFXRateFromDP
                                        .getSideRates()
                                        .getVariableCurrencySideRate()
                                        .getSpotRateFormat(AMOUNT_FORMAT_STRING)
                                        .format(currency2SideRate);
                    }
                }
            }
        }

        Date verifiedDateTime = trade.getWorkflowStateMap().getCreatedDate();

        StringBuilder strBuff = new StringBuilder(300);
        strBuff.append(US).append("501").append(US).append('0');
        strBuff.append(RS).append("500").append(US).append(
            _mbean.getOfflineDealCapture());
        strBuff.append(RS).append("501").append(US).append(transactionID);
        strBuff.append(RS).append("502").append(US).append(
            trade.getTradeDate().getFormattedDate(9)
                .toUpperCase());
        strBuff.append(RS).append("503").append(US).append(
            timeFormat.format(entryDateTime.asJdkDate()).toUpperCase());

        strBuff.append(RS).append("504").append(US).append(
            getTradeUserShortName(trade));
        strBuff.append(RS).append("505").append(US).append(
            DateTimeFactory.newDate(verifiedDateTime).getFormattedDate(
                9).toUpperCase());
        strBuff.append(RS).append("506").append(US).append(
            timeFormat.format(verifiedDateTime).toUpperCase());
        strBuff.append(RS).append("507").append(US);

        strBuff.append(RS).append("508").append(US).append(getLPOrgName(trade));
        strBuff.append(RS).append("509").append(US).append(
            getCounterpartyOrganization(trade).getLongName());
        // true selects the swap codes 3 and 4 instead of 1 and 2; the direction comes from the
        // near leg.
        strBuff.append(RS).append("514").append(US).append(
            getBuySellIndicator(trade.getNearLeg(), true));
        // Tags 515 and 516 are the tenor codes of the near and far legs.
        strBuff.append(RS).append("515").append(US).append(
            getTenor(trade.getNearLeg()));
        strBuff.append(RS).append("516").append(US).append(
            getTenor(trade.getFarLeg()));

        strBuff.append(RS).append("517").append(US).append(
            nearLegDealtCcy.getDisplayName());
        strBuff.append(RS).append("518").append(US).append(
            nearLegSettledCcy.getDisplayName());

        strBuff.append(RS).append("519").append(US).append(
            nearLegDealtCcy.getDecimalFormat(AMOUNT_FORMAT_STRING).format(
                nearLegDealtCcy.round(nearLegDealtAmt)));

        // Tag 521 is far minus near scaled forward points from getSwapRate, formatted with the
        // near rate's scaled forward points format.
        strBuff.append(RS).append("521").append(US).append(
            acceptedNearLegFXRate.getScaledForwardPointsFormat(
                AMOUNT_FORMAT_STRING).format(getSwapRate(trade)));
        // Tags 522 and 523 are the near and far rates. The convention in 524 and 573 comes from
        // the near rate alone.
        strBuff.append(RS).append("522").append(US).append(
            acceptedNearLegFXRate.getRateFormat(AMOUNT_FORMAT_STRING).format(
                acceptedNearLegFXRate.getRate()));
        strBuff.append(RS).append("523").append(US).append(
            acceptedFarLegFXRate.getRateFormat(AMOUNT_FORMAT_STRING).format(
                acceptedFarLegFXRate.getRate()));
        strBuff.append(RS).append("524").append(US).append(
            getRateConvention(acceptedNearLegFXRate));
        String valueDateNearLeg =
                trade.getNearLeg().getFXPayment().getValueDate()
                        .getFormattedDate(9).toUpperCase();
        String valueDateFarLeg =
                trade.getFarLeg().getFXPayment().getValueDate()
                        .getFormattedDate(9).toUpperCase();
        // The near value date fills 525 and 526, and the far value date fills 527 and 528.
        strBuff.append(RS).append("525").append(US).append(valueDateNearLeg);
        strBuff.append(RS).append("526").append(US).append(valueDateNearLeg);
        strBuff.append(RS).append("527").append(US).append(valueDateFarLeg);
        strBuff.append(RS).append("528").append(US).append(valueDateFarLeg);

        strBuff.append(RS).append("539").append(US).append(
            getExteneralTradeId(trade));

        strBuff.append(RS).append("540").append(US).append(OFFLINE_DEAL_CAPTURE);

        strBuff.append(RS).append("541").append(US).append(currency1SideRateStr);
        strBuff.append(RS).append("542").append(US).append(currency2SideRateStr);

        strBuff.append(RS).append("544").append(US).append(baseCurrency);
        // 545 is the near settled amount, 546 the far settled amount and 547 the far dealt amount;
        // the near dealt amount was written in 519.
        strBuff.append(RS).append("545").append(US).append(
            nearLegSettledCcy.getDecimalFormat(AMOUNT_FORMAT_STRING).format(
                nearLegSettledCcy.round(nearLegSettledAmt)));
        strBuff.append(RS).append("546").append(US).append(
            farLegSettledCcy.getDecimalFormat(AMOUNT_FORMAT_STRING).format(
                farLegSettledCcy.round(farLegSettledAmt)));
        strBuff.append(RS).append("547").append(US).append(
            farLegDealtCcy.getDecimalFormat(AMOUNT_FORMAT_STRING).format(
                farLegDealtCcy.round(farLegDealtAmt)));

        strBuff.append(RS).append("549").append(US).append(getTag549(trade));
        strBuff.append(RS).append("550").append(US);
        strBuff.append(RS).append("551").append(US).append(
            RuntimeFactory.getServerRuntimeMBean().getApplicationShortName(
                downloadingToOrg));
        // As for single legs, tag 552 is the USI when the organization shows SEF, otherwise the
        // transaction id.
        if (downloadingToOrg.isShowSEF()) {
            strBuff.append(RS).append("552").append(US).append(
                SEFUtilC.getUSI(trade));
        } else {
            strBuff.append(RS).append("552").append(US).append(transactionID);
        }

        strBuff.append(RS).append("569").append(US).append(
            getTradeClassification(trade));
        strBuff.append(RS).append("573").append(US).append(
            getRateConvention(acceptedNearLegFXRate));
        // Swaps get no NDF tags; any spread tags follow tag 573 directly.
        String spreadInfo = getSpreadInformation(trade, downloadingToOrg);
        if (spreadInfo != null) {
            strBuff.append(spreadInfo);
        }
        strBuff.append(FS);

        return (strBuff.toString());
    }

    /**
     * Finds the rate that was accepted: the request's accepted dealing price for the leg key, then
     * that price's bid or offer FX rate. Returns null when there is no request, no price for the
     * key, or no accepted price.
     */
    private FXRate getAcceptedRateFromDealingPrice(Trade trade) {
        Request request = trade.getRequest();
        if (null == request) {
            return null;
        }
        String leg =
                trade instanceof FXSingleLeg ? TradeDownloadTOFMessageBuilderC.SINGLE_LEG
                        : TradeDownloadTOFMessageBuilderC.NEAR_LEG;
        // A missing request price for the key gives null here rather than a NullPointerException.
        FXLegDealingPrice acceptedDealingPrice =
                request.getRequestPrice(leg) == null ? null
                        : (FXLegDealingPrice) request.getRequestPrice(leg)
                                .getAcceptedDealingPrice();
        if (null == acceptedDealingPrice) {
            return null;
        }

        // A bid/offer mode of 0 selects the bid rate; any other value selects the offer rate.
        boolean isBid =
                acceptedDealingPrice.getAcceptedPriceBidOfferMode() == 0;
        // The price element must be an FXDealingPriceElement, or the cast throws
        // ClassCastException.
        FXPrice acceptedFXPrice =
                ((FXDealingPriceElement) acceptedDealingPrice.getPriceElement()).getFXPrice();
        return (isBid ? acceptedFXPrice.getBidFXRate() : acceptedFXPrice
                .getOfferFXRate());
    }

    /**
     * Codes the leg's direction: 1, or 3 for a swap, when the dealt currency is the one bought,
     * and 2, or 4, when it is sold. Each of the two flip conditions reverses the code once, so
     * they cancel when both hold, e.g. a buy-dealt swap 3 flipped twice stays 3.
     */
    private int getBuySellIndicator(FXLeg leg, boolean isSwap) {
        FXPaymentParameters fxPayment = leg.getFXPayment();
        boolean buyingCurrency1 = fxPayment.isBuyingCurrency1();
        boolean isCcy1Dealt = fxPayment.isDealtCurrency1();
        // True when currency1 is bought and dealt, or when currency1 is not bought and currency2
        // is dealt.
        boolean isBuyDealt =
                (buyingCurrency1 && isCcy1Dealt)
                        || (!buyingCurrency1 && !isCcy1Dealt);
        int out =
                isSwap ? (isBuyDealt ? 3
                        : 4)
                        : (isBuyDealt ? 1
                                : 2);
        // The first flip applies when CounterpartyUtilC reports that the trade needs a
        // display-order flip.
        if (CounterpartyUtilC.isDisplayOrderFlipNeeded(leg.getTrade())) {
            out = flipBuySellTag(out);
        }
        // Flip the indicator when the trade is owned by party B or brokered
        if (leg.getTrade().getCptyTrade().getOwningCptyRef() == 'B'
                || leg.getTrade().getCptyTrade().getOwningCptyRef() == 'D') {
            // The second flip applies when the owning counterparty reference is B or D. A trade
            // that meets both conditions keeps its unflipped code.
            out = flipBuySellTag(out);
        }
        return (out);
    }

    /**
     * Reverses the buy/sell value of tag 514.
     *
     * @param out
     *            int
     * @return int
     */
    private int flipBuySellTag(int out) {
        // Swaps 1 with 2 and 3 with 4. Any other input gives 0, which getBuySellIndicator cannot
        // pass because it only produces 1 to 4.
        if (out == 3) {
            return 4;
        } else if (out == 4) {
            return 3;
        } else if (out == 1) {
            return 2;
        } else if (out == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Long name of the user chosen by getUser, so a display-order flip changes this tag as well as
     * tag 504.
     */
    private String getTag549(Trade trade) {
        return (getUser(trade).getLongName());
    }

    /**
     * INVERSE_RATE_DIRECTION (2) for an inverted rate, otherwise NORMAL_RATE_DIRECTION (1).
     */
    private int getRateConvention(FXRate acceptedFXRate) {
        return (acceptedFXRate.isRateInverted() ? INVERSE_RATE_DIRECTION
                : NORMAL_RATE_DIRECTION);
    }

    /**
     * Codes the leg's tenor: 1 today, 2 tomorrow, 4 spot, 5 spot-next, 10+n weeks, 20+n months and
     * 100+n years. IMM, end-of-month, over-limit or unparsed tenors get BROKEN_DATE (0). Without a
     * tenor, it compares the value date with the dates the rate basis gives for today, tomorrow,
     * spot and spot-next.
     */
    private int getTenor(FXLeg fxLeg) {
        Tenor tenor = fxLeg.getFXPayment().getTenor();
        if (tenor != null) {
            String tenorName = tenor.getName();
            if (tenor.isToday()) {
                // today
                return (1);
            } else if (tenor.isTomorrow()) {
                // tomorrow
                return (2);
            } else if (tenor.isSpot()) {
                // spot
                return (4);
            } else if (tenor.isIMMDate() || tenor.isEOMOutright()) {
                // IMM and end-of-month tenors are checked before the names are parsed, so they are
                // coded 0 even if their names contain W, M or Y.
                return (BROKEN_DATE);
            } else if (tenor.isSpotNext()
                    || SPOT_NEXT_TENOR.equalsIgnoreCase(tenorName)) {
                // A tenor named 1D, in any case, counts as spot-next even when isSpotNext is
                // false.
                return (5);
            } else {
                // The count is the name without its last character, e.g. 3W gives 3 and code 13. W
                // is tested before M and Y. A prefix that is not digits makes Integer.parseInt
                // throw NumberFormatException.
                if (tenorName.indexOf('W') != -1) {
                    int weeks =
                            Integer.parseInt(tenorName.substring(0,
                                tenorName.length() - 1));
                    if (weeks <= TradeDownloadTOFMessageBuilderC.TENOR_MAX_WEEKS) {
                        return (10 + weeks);
                    }
                } else if (tenorName.indexOf('M') != -1) {
                    // e.g. 6M gives 26. The largest allowed, 60M, gives 80, so month codes stay
                    // below the year codes, which start at 100.
                    int months =
                            Integer.parseInt(tenorName.substring(0,
                                tenorName.length() - 1));
                    if (months <= TradeDownloadTOFMessageBuilderC.TENOR_MAX_MONTHS) {
                        return (20 + months);
                    }
                } else if (tenorName.indexOf('Y') != -1) {
                    int years =
                            Integer.parseInt(tenorName.substring(0,
                                tenorName.length() - 1));
                    // e.g. 2Y gives 102; the largest allowed, 99Y, gives 199.
                    if (years <= TradeDownloadTOFMessageBuilderC.TENOR_MAX_YEARS) {
                        return (100 + years);
                    }
                }
            }
        } else {
            // A leg without a tenor is matched against dates the rate basis computes from the
            // trade date, in the order today, tomorrow, spot, spot-next. The first match wins, so
            // if two of those dates coincide the earlier code is returned.
            IdcDate tradeDate = fxLeg.getTrade().getTradeDate();
            IdcDate valueDate = fxLeg.getFXPayment().getValueDate();
            FXRateBasis fxRateBasis =
                    fxLeg.getFXPayment().getFXRate().getFXRateBasis();
            IdcDate spotDate = fxRateBasis.getSpotDate(tradeDate);
            IdcDate todayDate =
                    fxRateBasis.getValueDate(tradeDate, Tenor.TODAY_TENOR);
            IdcDate tomorrowDate =
                    fxRateBasis.getValueDate(tradeDate, Tenor.TOMORROW_TENOR);
            IdcDate spotNextDate =
                    fxRateBasis.getValueDate(tradeDate, Tenor.SPOT_NEXT_TENOR);
            if (valueDate.isSameAs(todayDate)) {
                return (1);
            } else if (valueDate.isSameAs(tomorrowDate)) {
                return (2);
            } else if (valueDate.isSameAs(spotDate)) {
                return (4);
            } else if (valueDate.isSameAs(spotNextDate)) {
                return (5);
            }
        }
        // A value date that matches none of the standard dates, and any tenor branch that did not
        // return, ends here as BROKEN_DATE.
        return (BROKEN_DATE);
    }

    /**
     * Maps the classification short name to a code: FXSpot 2, FXOutright 3, FXNDF 128, and 8 for
     * every other name.
     */
    private int getTradeClassification(Trade trade) {
        TradeClassification clsf = trade.getTradeClassification();
        if (clsf.getShortName().equals("FXSpot")) {
            return (2);
        } else if (clsf.getShortName().equals("FXOutright")) {
            return (3);
        } else if (clsf.getShortName().equals("FXNDF")) {
            return (128);
        } else {
            return (8);
        }
    }

    private Organization getCounterpartyOrganization(Trade trade) {
        // When the owning counterparty reference is B or D, counterparty A is chosen; otherwise B
        // is chosen.
        boolean isCptyA =
                trade.getCptyTrade().getOwningCptyRef() == 'B'
                        || trade.getCptyTrade().getOwningCptyRef() == 'D';
        TradingParty tp =
                (TradingParty) (isCptyA ? trade.getCounterpartyA() : trade.getCounterpartyB());
        // A display-order flip reverses the choice. The chosen party must be a TradingParty, and
        // its legal entity organization is returned.
        if (CounterpartyUtilC.isDisplayOrderFlipNeeded(trade)) {
            tp = (TradingParty) (isCptyA ? trade.getCounterpartyB() : trade.getCounterpartyA());
        }
        return (tp.getLegalEntityOrganization());
    }

    /**
     * Far minus near scaled forward points, e.g. far 25.5 and near 5.5 give 20.0.
     */
    private double getSwapRate(FXSwap fxSwap) {
        return fxSwap.getFarLeg().getFXPayment().getFXRate()
                .getScaledForwardPoints()
                - fxSwap.getNearLeg().getFXPayment().getFXRate()
                        .getScaledForwardPoints();
    }

    /**
     * Prefers the name of the RequestId external system id, then the request's external trade id.
     * A missing request or id gives an empty string, so tag 539 never holds the text null.
     */
    private String getExteneralTradeId(Trade trade) {
        ExternalSystemId reqExternalSystemId =
                trade.getExternalSystemId(REQ_EXTERNAL_SYS_ID);
        if (null != reqExternalSystemId) {
            return reqExternalSystemId.getName();
        }
        Request request = trade.getRequest();
        return request != null ? (request.getExternalTradeId() != null ? request
                .getExternalTradeId() : "")
                : "";
    }

    /**
     * e.g. an eight-character short name keeps its first six characters; names of six or fewer
     * pass unchanged.
     */
    private String getTradeUserShortName(Trade trade) {
        String userName = getUser(trade).getShortName();
        return (userName.length() > SHORT_NAME_MAX_LIMIT ? userName.substring(
            0, SHORT_NAME_MAX_LIMIT) : userName);
    }

    /**
     * With a display-order flip, the trading party user is used instead of the counterparty
     * trade's user. Tags 504 and 549 both go through here, so they always name the same user.
     */
    private User getUser(Trade trade) {
        if (CounterpartyUtilC.isDisplayOrderFlipNeeded(trade)) {
            return trade.getCptyTrade().getTradingPartyUser();
        }
        return (trade.getCptyTrade().getUser());
    }
}
