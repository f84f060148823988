/*
 * Books end-of-day roll trades for one maker organization from the open positions reported by a
 * reporting server as CSV. The scheduler fills the string fields through their setters (their
 * names are listed by getFunctorProperties), validate checks the flags, and execute does the work.
 * For each of the last noOfDays trade dates, execute fetches that day's positions, filters them,
 * and books two spot trades per position through one shared TradeLoaderC. The first trade is dated
 * on the past day and the second, on the opposite side, on the current trade date. Rates come from
 * the position itself or, when usePositionRate is F, from a market data set loaded once per run.
 * Positions booked on the first day are also collected in MISReturnedItems, which
 * compareMISPositionServiceResults checks against positionServiceReturnedItems.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.scheduler.ScheduleFunctor;
import com.galtaren.scheduler.ScheduleFunctorC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.UserFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * Functor to get the positions of the maker organization from the MIS portal and roll its positions for the
 * mentioned number of days.
 * 
 */

public class AutoRollSchedulerTask extends ScheduleFunctorC implements ScheduleFunctor {
    /**
     * maker organization for whom positions will be rolled.
     */
    String makerOrg;

    /**
     * Organisation which will be used as the taker of doing swap
     */
    String takerOrg = "Takers";

    /**
     * this will be the user used for doing the deals.
     */
    String makerUser;

    /**
     * Flag to indicate whether trades needs be sent to STP
     */
    String stpFlag = "F";

    /**
     * Flag to indicate whether Mid-Rate is to be used for roll spot component. Y = Midrate N = Bid/Offer
     */
    String useMid = "N";

    /**
     * Number of days for which data need to be retrieved.
     */
    String noOfDays = "1";

    /**
     * Flag to indicate whether Position Rate is to be used for roll spot component. T = true F = false
     */
    String usePositionRate = "T";

    /**
     * Mds used.
     */
    String mdsUsed;

    protected static Log log = LogFactory.getLog(AutoRollSchedulerTask.class);

    /**
     * Reference list that compareMISPositionServiceResults compares with MISReturnedItems, in both
     * directions, as "pair,taker,base,term" strings.
     */
    List<String> positionServiceReturnedItems = new ArrayList<String>(16);

    /**
     * Holds one "pair,takerOrg,baseAmt,termAmt" string, with the signed amounts as read, for each
     * position that passes every filter on the first day (i == 1) of execute. execute never clears
     * it, so repeated runs on the same instance keep adding to it.
     */
    List<String> MISReturnedItems = new ArrayList<String>(16);
    
    /** Trade configuration management bean */
    private static TradeConfigurationMBean tradeConfigMBean = TradeConfigurationFactory.getTradeConfigurationMBean();

    /**
     * @see com.galtaren.scheduler.ScheduleFunctorC#getFunctorProperties()
     */
    @Override
    public List<String> getFunctorProperties() {
        // Each name added here matches a field of this class that has a getter and setter pair
        // further down.
        List<String> functorProperties = super.getFunctorProperties();
        functorProperties.add("makerOrg");
        functorProperties.add("takerOrg");
        functorProperties.add("makerUser");
        functorProperties.add("stpFlag");
        functorProperties.add("useMid");
        functorProperties.add("noOfDays");
        functorProperties.add("usePositionRate");
        functorProperties.add("mdsUsed");
        return functorProperties;
    }

    /**
     * @return the description of this functor
     */
    public String getDescription() {
        return "Functor to roll the positions at end of day for the brokers";
    }

    /**
     * @see com.galtaren.scheduler.ScheduleFunctorC#validate()
     */
    @Override
    public String validate() {
        // A failure text from the parent's validation is returned unchanged. Only "SUCCESS" lets
        // the checks below run.
        String superValidate = super.validate();
        if (!"SUCCESS".equals(superValidate)) {
            return superValidate;
        }

        // makerOrg is the one required property. It must hold something other than blanks, because
        // execute looks the organization up and compares each CSV row's organization with it.
        if ((makerOrg == null) || (makerOrg.trim().length() == 0)) {
            return "makerOrg not specified";
        }

        // Either case of T or F passes. The value is passed unchanged to the loader as
        // EnableSTPDownload on both trades.
        if (!stpFlag.equalsIgnoreCase("T") && !stpFlag.equalsIgnoreCase("F")) {
            return "STP Flag can be null or T/F";
        }

        // Only Y or N is accepted, in any case. "N" in either case picks bid/offer in execute.
        if (!useMid.equalsIgnoreCase("Y") && !useMid.equalsIgnoreCase("N")) {
            return "useMid Flag can be null or T/F";
        }
        
        // T keeps the rate implied by each position's own amounts. F makes execute load a market
        // data set and take spot rates from it.
        if (!usePositionRate.equalsIgnoreCase("T") && !usePositionRate.equalsIgnoreCase("F")) {
            return "usePositionRate Flag can be null or T/F";
        }

        return "SUCCESS";
    }

    DecimalFormat myFormatter = new DecimalFormat("0.0000");
    
    /**
     * @see com.galtaren.scheduler.ScheduleFunctor#execute(com.galtaren.message.WorkflowMessage)
     */
    @Override
    public void execute(WorkflowMessage msg) {

        // This outer try logs any exception that escapes the per-row handling, such as a bad maker
        // user or a non-numeric noOfDays. execute then returns normally, and trades already booked
        // stay booked.
        try {
        FXMarketDataSet mds = null;
           
        // A blank makerUser is replaced with the short name of the maker organization's default
        // dealing user. The value is written back to the field, so later runs on this instance
        // reuse it.
        if ((makerUser == null) || (makerUser.trim().length() == 0)) {
            makerUser = ReferenceDataCacheC.getInstance().getOrganization(makerOrg).getDefaultDealingUser().getShortName();
        }

        // The market data set is only read when usePositionRate is F. Otherwise mds stays null,
        // and the rate block that uses it is behind the same F check.
        if (usePositionRate.equalsIgnoreCase("F")) {
            // A blank name falls back to EODMDS. This is also stored in the field.
            if (mdsUsed == null || mdsUsed.trim().length() == 0) {
                mdsUsed = "EODMDS";
            }
            
            Session sessionTopLink = PersistenceFactory.newSession();
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(mdsUsed);
            
            // For EODMDS the query also fixes baseDate to the day before the current trade date,
            // so a current trade date of the 10th matches the set based on the 9th. Any other name
            // is matched on shortName only.
            if (mdsUsed.equals("EODMDS")) {
                IdcDate currentTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
                IdcDate previousDate = currentTradeDate.subtractDays(1);
                expr = expr.and(eb.get("baseDate").equal(previousDate.asSqlDate()));
            }
            
            // The EclipseLink readObject call returns a single matching set, or null when nothing
            // matches.
            mds = (FXMarketDataSet) sessionTopLink.readObject(FXMarketDataSet.class, expr);
            
            // When no set matches, the named static set "MAINStaticFXMDS" is used instead, so that
            // rate lookups still have data.
            if (mds == null) {
                log.info("AutoRollSchedulerTask:: Main static MDS used mdsUsed is  " + mdsUsed);
                mds = (FXMarketDataSet) new ReadNamedEntityC().execute(FXMarketDataSetC.class, "MAINStaticFXMDS");
            }
        }
        
        // A blank takerOrg goes back to "Takers". This value only fills the cptyOrg parameter of
        // the report URL, while the taker of each booked trade comes from the CSV row.
        if ((takerOrg == null) || (takerOrg.trim().length() == 0)) {
            takerOrg = "Takers";
        }

            log.info(MessageFormat
                    .format("AutoRollSchedulerTask:: MDS USED is {0}, makerOrg is {1}, takerOrg is {2}, makerUser is {3}, stpFlag is {4}, useMid={5}, noOfDays={6},usePositionRate={7}"
                            , mds, makerOrg, takerOrg, makerUser, 
                            stpFlag, useMid, noOfDays, usePositionRate));

            // The user is addressed as user@org. An unknown user throws, the outer catch logs it,
            // and no day is processed.
            String fqMakerUser = makerUser + "@" + makerOrg;
            if (null == UserFactory.getUser(fqMakerUser)) {
                log.warn("AutoRollSchedulerTask::Maker user " + fqMakerUser + "not valid");

                throw new IllegalArgumentException("Maker user " + fqMakerUser + "not valid");
            }

            // Setting the session context
            IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext(fqMakerUser);

            // The maker user's session context is installed before any trade is loaded, and every
            // loadTrade call below runs after it.
            IdcSessionManager.getInstance().setSessionContext(ctx);
            
            // Read once per run. Every second trade is dated on this day, and each past day is
            // counted back from it.
            IdcDate currentTradeDate  = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();

            // One loader serves every row of every day. Its exception map is cleared at the start
            // of each row, so the error checks after loadTrade only see that row's failures.
            TradeLoaderC loader = new TradeLoaderC();
            
            // Days run from 1 to noOfDays, and each day's date is the current trade date minus i.
            // With "3", the dates are 1, 2 and 3 days back. With "0" there are no iterations.
            for (int i=1; i<=Integer.parseInt(noOfDays); i++) {
                IdcDate fromDate  = currentTradeDate.subtractDays( i );
                String makerOrgForMIS=makerOrg;
                // The report is requested for the organization's group when one is set, and for
                // makerOrg itself otherwise. Row filtering further down still requires the row's
                // organization to equal makerOrg.
                Organization makerOrgObject = ReferenceDataCacheC.getInstance().getOrganization(makerOrg);
                if (makerOrgObject.getOrganizationGroup()!=null && makerOrgObject.getOrganizationGroup().trim().length()>0)
                {
                    makerOrgForMIS = makerOrgObject.getOrganizationGroup();
                }
                
                // The alternate endpoint is only fetched and logged, for comparison. Its rows
                // never produce trades.
                if(tradeConfigMBean.isAlternateMISURLInfoEnabled()){
                    printAlternateURLPositions(makerOrgForMIS, fromDate);
                }
                
                String misUrl = getMISPortalURL(makerOrgForMIS, fromDate);
                    log.info("AutoRollSchedulerTask::  URL is " + misUrl);
                BufferedReader dataIS = null;
                // A failed connection ends the whole run through return, not just this day. Days
                // processed before it keep their trades.
                try {
                    dataIS = 
                        new BufferedReader(
                                new InputStreamReader(new URL(misUrl).openStream())
                                );
                } catch (Exception e) {
                    log.error(
                            "AutoRollSchedulerTask:: Connection to MIS Portal URL failed. url=" + misUrl, 
                            e
                            );
                    return;
                }

                // extractPositions returns the trimmed non-blank lines and closes the reader. The
                // first line is taken as the header.
                Collection<String> positions = extractPositions(dataIS);
                if(positions == null || positions.isEmpty()){
                    log.error("AutoRollSchedulerTask:: No headers returned by MIS for URL " + misUrl);
                }
                // The counter starts at -1 so that the header line gets 0 and is skipped, and real
                // rows are numbered from 1 in the logs.
                int counter = -1;
                boolean positionsReturned=false;
                for (String input : positions) {
                    
                    try {
                        counter++;
                        loader.clearExceptions();
                        
                        if (counter == 0) {
                            log.info("AutoRollSchedulerTask::  header returned  is " + input);
                            continue;
                        }
                        log.info("AutoRollSchedulerTask::  position # " + counter + " returned  is " + input);
    
                        if (input.trim().length()==0)
                            continue;
                        
                        // Expected columns are organization, currency pair, taker organization,
                        // base amount and term amount. A row with fewer than five tokens is
                        // ignored without a log line. StringTokenizer drops empty fields, so an
                        // empty column shifts the ones after it.
                        StringTokenizer tok = new StringTokenizer(input, ",");
                        if (tok.hasMoreTokens() && tok.countTokens() >= 5) {
                            // else condition implies positions service returned no positions
                            positionsReturned=true;
                            String org1 = tok.nextToken();
                            
                            // The organization token is compared untrimmed and case-sensitively.
                            // Rows for other members of the same group end up here and are
                            // dropped.
                            if (!org1.equals(makerOrg)){
                                log.info("AutoRollSchedulerTask:: Dropping Position number " + counter
                                        + " as the org is not same as maker org for AutoRoll.");
                                continue;
                            }  

                            // The pair must look like "BASE/TERM". A value without '/' makes
                            // substring throw, and the per-row catch logs that row.
                            String cp = tok.nextToken().trim();

                            Currency baseCcy = CurrencyFactory.getCurrency(cp.substring(0, cp.indexOf('/')));
                            Currency varCcy = CurrencyFactory.getCurrency(cp.substring(cp.indexOf('/') + 1));
                            // Non-deliverable pairs are skipped, judged by the standard quote
                            // convention's rate basis when one exists, and by each currency's own
                            // deliverable flag otherwise. If either currency is unknown, this
                            // check is bypassed and the row goes on.
                            if (baseCcy != null && varCcy != null) {
                                FXRateBasis rb = CreditUtilC.getStdQuoteConvention().getFXRateBasis(baseCcy, varCcy);
                                if (rb != null) {
                                    if (rb.isNonDeliverable()) {
                                        log.info("AutoRollSchedulerTask.execute : "
                                                + "Skipping non-deliverable currency pair. cp=" + cp);
                                        continue;
                                    }
                                } else {
                                    if (!baseCcy.isDeliverable() || !varCcy.isDeliverable()) {
                                        log.info("AutoRollSchedulerTask.execute : "
                                                + "Skipping non-deliverable currencies in the pair. cp=" + cp);
                                        continue;
                                    }
                                }
                            }

                            String takerOrgLocal = tok.nextToken().trim();
                            String baseAmt = tok.nextToken().trim();
                            String termAmt = tok.nextToken().trim();
                            
                            // The absolute amount is taken by stripping a leading minus sign. The
                            // sign stays in baseAmt and later picks the trade side: negative base
                            // means the organization sells first.
                            double absBaseAmt = Double.parseDouble(baseAmt.startsWith("-")? baseAmt.substring(1): baseAmt); 
                            double absTermAmt = Double.parseDouble(termAmt.startsWith("-")? termAmt.substring(1): termAmt); 
                            
                            // A zero on either side means there is nothing to roll. This also
                            // keeps the rate division below from producing infinity or NaN.
                            if (absBaseAmt==0 || absTermAmt==0) {
                                log.info("AutoRollSchedulerTask:: Position number " + counter + " already settled");
                                continue;
                            }
                            
                            // Only the first day's rows are recorded, after every filter and
                            // before booking, so rows whose trades later fail are still listed.
                            if (i==1)
                                MISReturnedItems.add(cp + ',' + takerOrgLocal + ',' + baseAmt + ',' + termAmt );
                            
                            // The implied rate is |term / base|. For example, base -1,000,000 and
                            // term 1,105,000 give 1.105. This rate is kept when usePositionRate is
                            // T or when no market data is found.
                            double rate = Math.abs(Double.parseDouble(termAmt) / Double.parseDouble(baseAmt));

                            double offerRate = 0, bidRate=0;

                            if (usePositionRate.equalsIgnoreCase("F")) {
                                // The direct pair is tried first, then the reverse pair, and
                                // invertFlag records that the price must be flipped to quote in
                                // base/term terms.
                                FXMarketDataElement mdeTemp = mds.findSpotConversionMarketDataElement(
                                        baseCcy, varCcy, false
                                        );
                                boolean invertFlag = false;
                                // extraction of market data needs to be refactored into util class
                                // so that the rates can be extracted just from the stored MDE
                                // (which may be in either direction)
                                if (mdeTemp == null || mdeTemp.getFXPrice() == null) {
                                    invertFlag = true;
                                    mdeTemp = mds.findSpotConversionMarketDataElement(varCcy, baseCcy, false);
                                }
                                if (mdeTemp != null && mdeTemp.getFXPrice() != null) {
                                    CurrencyPair mdeCcyPair = mdeTemp.getCurrencyPair();

                                    // Whenever the found element's base currency is not the row's
                                    // base, the price is inverted. The warning is only logged when
                                    // the direct lookup itself returned a reversed element.
                                    if (!baseCcy.isSameAs(mdeCcyPair.getBaseCurrency())) {
                                        if (!invertFlag) {
                                            log.warn("ARST.execute : "
                                                    + "direct currency pair rate not found for ccypair="
                                                    + mdeCcyPair);
                                        }
                                        invertFlag = true;
                                    }

                                    FXPrice priceFinal = mdeTemp.getFXPrice();

                                    if (invertFlag){
                                        priceFinal = mdeTemp.getFXPrice().getInverted();
                                    }

                                    // Bid/offer mode: a negative base (first trade sells base)
                                    // takes the offer, and a positive base takes the bid. If
                                    // either side is missing, mid and then computed mid are used,
                                    // bidRate and offerRate stay 0, and with no usable rate at all
                                    // the position rate stays.
                                    if (this.useMid.equalsIgnoreCase("N")){
                                        if (priceFinal.getOfferFXRate()!=null && priceFinal.getOfferFXRate().getSpotRate()>0
                                                && priceFinal.getBidFXRate()!=null && priceFinal.getBidFXRate().getSpotRate()>0) {
                                            offerRate = priceFinal.getOfferFXRate().getSpotRate();
                                            bidRate = priceFinal.getBidFXRate().getSpotRate();
                                            rate = baseAmt.startsWith("-") ? offerRate : bidRate;
                                        } else {
                                            log.error("AutoRollSchedulerTask:: Bid rate or offer rate is null for mde " + mdeTemp);
                                            if (priceFinal.getMidFXRate()!=null && priceFinal.getMidFXRate().getSpotRate()>0) 
                                                rate = priceFinal.getMidFXRate().getSpotRate();
                                            else if (priceFinal.getComputedMidFXRate()!=null && priceFinal.getComputedMidFXRate().getSpotRate()>0) {
                                                rate = priceFinal.getComputedMidFXRate().getSpotRate();
                                                log.error("AutoRollSchedulerTask:: Bid rate or offer rate is null for mde " + mdeTemp + ", mid rate is used ");
                                            }
                                        }
                                    } else {
                                        // Mid mode prefers mid, then computed mid, and only then
                                        // bid/offer. Only the bid/offer fallback sets bidRate and
                                        // offerRate, and those two values decide whether the
                                        // second trade changes rate.
                                        if ( priceFinal.getMidFXRate()!=null && priceFinal.getMidFXRate().getSpotRate()>0) 
                                            rate = priceFinal.getMidFXRate().getSpotRate();
                                        else if (priceFinal.getComputedMidFXRate()!=null && priceFinal.getComputedMidFXRate().getSpotRate()>0)
                                            rate = priceFinal.getComputedMidFXRate().getSpotRate();
                                        else {
                                            log.error("AutoRollSchedulerTask:: Mid rate is null for mde " + mdeTemp);
                                            if (priceFinal.getOfferFXRate()!=null && priceFinal.getOfferFXRate().getSpotRate()>0 && priceFinal.getBidFXRate()!=null && priceFinal.getBidFXRate().getSpotRate()>0) {
                                                offerRate = priceFinal.getOfferFXRate().getSpotRate();
                                                bidRate = priceFinal.getBidFXRate().getSpotRate();
                                                rate = baseAmt.startsWith("-") ? offerRate : bidRate;
                                                log.error("AutoRollSchedulerTask:: Bid/Offer rates used for mde " + mdeTemp);
                                            }
                                         }
                                    }

                                    // The term amount is recomputed from the chosen rate, for
                                    // example 1,000,000 × 1.1052 = 1,105,200. The base amount
                                    // never changes.
                                    absTermAmt = absBaseAmt * rate;

                                    log.info("AutoRollSchedulerTask:: First trade Rate used is " + rate + ", absTermAmt=" + absTermAmt + ",absBaseAmt=" + 
                                            absBaseAmt + ",offerRate=" + offerRate + ",bidRate=" + bidRate);
                                } else {
                                    // With no element in either direction, the rate and term
                                    // amount keep the values implied by the position.
                                    log.warn("AutoRollSchedulerTask:: MDE not found mds is  " + mds + ", cp is " + 
                                            cp + ", base date is " + mds.getBaseDate() + ", mde is " + mdeTemp);
                                }
                            }

                            // Keys are the column names TradeLoaderC.loadTrade reads. The same map
                            // is reused for the second trade, with only side, date and, in market
                            // data mode, the rate fields changed.
                            HashMap<String,String> tradeData = new HashMap<String,String>(21);
                            
                            tradeData.put("TradeDate(dd-MMM-yyyy)", fromDate.getFormattedDate(2));
                            tradeData.put("ValueDate", "");
                            tradeData.put("CurrencyPair", cp);
                            tradeData.put("TradeType", "FXSpot");
                            // The taker organization from the row is the "Organization" side and
                            // the maker is the counterparty. A negative base amount makes this
                            // first trade a sell.
                            tradeData.put("OrganizationBuySell", baseAmt.startsWith("-") ? "S" : "B" );
                            tradeData.put("BaseAmount", absBaseAmt + "");
                            tradeData.put("TermAmount", absTermAmt + "");

                            tradeData.put("Rate", "" + rate);
                            tradeData.put("TakerOrganization", takerOrgLocal);
                            tradeData.put("CounterpartyOrganization", makerOrg);
                            tradeData.put("OrganizationAccount", "");
                            tradeData.put("CounterpartyAccount", "");
                            tradeData.put("EnableSTPDownload", stpFlag);
                            tradeData.put("OrganizationReferenceID", "");
                            tradeData.put("CounterpartyReferenceID", "");
                            // The taker's default dealing user is looked up for each row. An
                            // unknown taker organization throws, and the per-row catch skips that
                            // row.
                            tradeData.put("OrganizationUser",
                                    ReferenceDataCacheC.getInstance().getOrganization(takerOrgLocal)
                                        .getDefaultDealingUser().getShortName());
                            tradeData.put("CounterpartyUser", makerUser);
                            tradeData.put("channel", "");
                            // The dealt currency is always the base currency, matching BaseAmount
                            // being the fixed side.
                            tradeData.put("DealtCurrency", cp.substring(0,cp.indexOf("/")));
                            tradeData.put("ForwardPoints", "");
                            tradeData.put("SpotRate", ""+rate);
                            
                            // Failures are reported through the loader's exception map rather than
                            // thrown, so the map must be checked after every load.
                            Trade trade = loader.loadTrade(tradeData);

                            Map exceptions = loader.getExceptions();
                            Set errors = exceptions.keySet();
                            // If the first trade fails, the second is not attempted.
                            if (errors.size() > 0) {
                                log.warn("AutoRollSchedulerTask::  Position #" + counter + ": Trade #1 Failed. Exception is : " + errors);
                                continue;
                            }

                            double calculatedRate = absTermAmt / absBaseAmt;
                            
                            // The second trade takes the opposite side on the current trade date,
                            // with the same base amount.
                            tradeData.put("OrganizationBuySell", baseAmt.startsWith("-") ? "B" : "S" );
                            tradeData.put("TradeDate(dd-MMM-yyyy)", currentTradeDate.getFormattedDate(2));
                            
                            // In market data mode with both sides known, the second trade uses the
                            // other side of the spread. With bid 1.1048 and offer 1.1052 and a
                            // negative base, trade 1 sells at 1.1052 and trade 2 buys at 1.1048.
                            // Otherwise, and always in position-rate mode, both trades share one
                            // rate.
                            if (usePositionRate.equalsIgnoreCase("F")) {
                                if (bidRate>0 && offerRate>0)
                                    rate = baseAmt.startsWith("-") ? bidRate : offerRate;
                                absTermAmt = absBaseAmt * rate;
                                tradeData.put("TermAmount",  absTermAmt   + "");
                                tradeData.put("Rate", "" + rate);
                                tradeData.put("SpotRate", "" + rate);
                                
                                log.info("AutoRollSchedulerTask:: Second trade Rate used is " + rate + ", absTermAmt=" + absTermAmt + ",absBaseAmt=" + 
                                        absBaseAmt + ",offerRate=" + offerRate + ",bidRate=" + bidRate);
                            }
                            
                            calculatedRate = absTermAmt / absBaseAmt;
                                
                            Trade trade2 = loader.loadTrade(tradeData);
                            exceptions = loader.getExceptions();
                            errors = exceptions.keySet();
                            // A failure here leaves the first trade booked. Only a warning records
                            // it.
                            if (errors.size() > 0) {
                                log.warn("AutoRollSchedulerTask::  Position #" + counter + "Trade #2 Failed. Exception is : " + errors);
                                continue;
                            }
                            log.info("AutoRollSchedulerTask::  Position #" + counter + ". Trade #1 Successful - " + trade.getTransactionID() 
                                                                + ". Trade #2 Successful - " + trade2.getTransactionID() + ".");
                        }
                    } catch (Exception ee) {
                        // A row's exception is logged and the loop moves on to the next row. Its
                        // loader exceptions are cleared when the next row starts.
                        log.error(
                                "AutoRollSchedulerTask:: Exception happened while processing input "
                                        + input, ee);
                    }
                }
                // The flag is set by any row with at least five tokens, even if that row was later
                // filtered out or failed to book.
                if(!positionsReturned){
                    log.warn("AutoRollSchedulerTask:: No Positions returned by MIS for URL " + misUrl);
                }
            }
            log.info("AutoRollSchedulerTask:: ends successfully");
        } catch (Exception ex) {
            log.error("AutoRollSchedulerTask:: Exception happened" + ex, ex);
        }
    }

    /**
     * Logs a warning when the two lists differ in size, then lists the entries each one lacks
     * using List.contains. Duplicates are not counted, so two lists of different sizes can still
     * show no missing record.
     */
    public void compareMISPositionServiceResults() {
        if (MISReturnedItems.size()!=positionServiceReturnedItems.size())
            log.warn("AutoRollSchedulerTask:: Sizes are different. from MIS is " + MISReturnedItems.size() + ", while from PS is " + positionServiceReturnedItems.size());
        
        log.info("AutoRollSchedulerTask:: Sizes from MIS is " + MISReturnedItems.size() + ", while from PS is " + positionServiceReturnedItems.size());
        log.info("AutoRollSchedulerTask:: MIS is " + MISReturnedItems + ", while from PS is " + positionServiceReturnedItems);
       
        for (String input:MISReturnedItems) {
            if (!positionServiceReturnedItems.contains(input))
                log.info("AutoRollSchedulerTask:: Record missing from Position Service list is=" +  input);
         
        }
        
        for (String input:positionServiceReturnedItems) {
            if (!MISReturnedItems.contains(input))
                log.info("AutoRollSchedulerTask:: Record missing from MIS Portal is=" +  input);
         
        }
        
    }
    public String getMakerOrg() {
        return makerOrg;
    }

    /**
     * @param makerOrg
     *            The makerOrg to set.
     */
    public void setMakerOrg(String makerOrg) {
        this.makerOrg = makerOrg;
    }

    /**
     * @return Returns the takerOrg.
     */
    public String getTakerOrg() {
        return takerOrg;
    }

    /**
     * @param takerOrg
     *            The takerOrg to set.
     */
    public void setTakerOrg(String takerOrg) {
        this.takerOrg = takerOrg;
    }

    /**
     * @return Returns the makerUser.
     */
    public String getMakerUser() {
        return makerUser;
    }

    /**
     * @param makerUser
     *            The makerUser to set.
     */
    public void setMakerUser(String makerUser) {
        this.makerUser = makerUser;
    }

    /**
     * @return the stpFlag
     */
    public String getStpFlag() {
        return stpFlag;
    }

    /**
     * @param stpFlag
     *            the stpFlag to set
     */
    public void setStpFlag(String stpFlag) {
        this.stpFlag = stpFlag;
    }


    /**
     * @return the useMid
     */
    public String getUseMid() {
    	return useMid;
    }

    /**
     * @param useMid the useMid to set
     */
    public void setUseMid(String useMid) {
    	this.useMid = useMid;
    }

    /**
     * @return the noOfDays
     */
    public String getNoOfDays() {
        return noOfDays;
    }

    /**
     * @param noOfDays the noOfDays to set
     */
    public void setNoOfDays(String noOfDays) {
        this.noOfDays = noOfDays;
    }
    
    /**
     * @return the usePositionRate
     */
    public String getUsePositionRate() {
        return usePositionRate;
    }

    /**
     * @param usePositionRate the usePositionRate to set
     */
    public void setUsePositionRate(String usePositionRate) {
        this.usePositionRate = usePositionRate;
    }
    
    /**
     * @return the mdsUsed
     */
    public String getMdsUsed() {
        return mdsUsed;
    }

    /**
     * @param mdsUsed the mdsUsed to set
     */
    public void setMdsUsed(String mdsUsed) {
        this.mdsUsed = mdsUsed;
    }
    
    /**
     * Get MIS New Portal URL from configuration
     * @return String
     */
    public String getNewMISPortalURL(){
    	// Builds the configured-URI form of the positions query for the day before the current
    	// trade date, using the maker's group when one is set. Only '+' in takerOrg is escaped (as
    	// %2B, because a raw '+' in a query string reads as a space), and no other character is
    	// encoded.
    	String url = ConfigurationFactory.getServerMBean().getBIRTServerHost();
    	String newMISUrlPrefix = ConfigurationFactory.getServerMBean().getBIRTServerUri();
    	
        IdcDate fromDate  = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().subtractDays(1);
        String makerOrgForMIS=makerOrg;
        Organization makerOrgObject = ReferenceDataCacheC.getInstance().getOrganization(makerOrg);
        if (makerOrgObject.getOrganizationGroup()!=null && makerOrgObject.getOrganizationGroup().trim().length()>0)
        {
            makerOrgForMIS = makerOrgObject.getOrganizationGroup();
        }
        return (url + newMISUrlPrefix
                        + "?type=positions&org=" + makerOrgForMIS + "&cptyOrg="
                        + takerOrg.replace("+", "%2B") 
                        + "&fromDate=" + fromDate.getFormattedDate(2)
                        + "&toDate=" + fromDate.getFormattedDate(2));        
        
    }
    
    /**
     * @return Old MIS portal URL
     */
    public String getOldMISPortalURL(){
    	// Same query as above in the report API form, which also asks for CSV grouped by
    	// organization and counterparty, for the day before the current trade date.
    	String url = ConfigurationFactory.getServerMBean().getBIRTServerHost();
        IdcDate fromDate  = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate().subtractDays(1);
        String makerOrgForMIS=makerOrg;
        Organization makerOrgObject = ReferenceDataCacheC.getInstance().getOrganization(makerOrg);
        if (makerOrgObject.getOrganizationGroup()!=null && makerOrgObject.getOrganizationGroup().trim().length()>0)
        {
            makerOrgForMIS = makerOrgObject.getOrganizationGroup();
        }
        return (url + "/birt/jsp/reportApi.jsp"
                        + "?type=positions&org=" + makerOrgForMIS + "&cptyOrg="
                        + takerOrg.replace("+", "%2B") 
                        + "&fromDate=" + fromDate.getFormattedDate(2)
                        + "&toDate=" + fromDate.getFormattedDate(2)
                        + "&tradeDateValueDateRadio=tradeDate&format=csv&groupBy3=Cpty&groupBy1=Org");        
        
    }
    
    /**
     * @return MIS portal URL
     */
    public String getMISPortalURL(String maker, IdcDate date){
    	// The configured-URI form is used only when the trade configuration flag is on and the URI
    	// is non-empty. Otherwise the report API CSV form is used. fromDate and toDate are the
    	// same day, so each call covers exactly one trade date.
    	String url = ConfigurationFactory.getServerMBean().getBIRTServerHost();
    	String newMISUrlPrefix = ConfigurationFactory.getServerMBean().getBIRTServerUri();

    	if(tradeConfigMBean.isUseNewMISURLForAutoRollScheduler() && newMISUrlPrefix!=null && newMISUrlPrefix.length()>0){
	        return (url + newMISUrlPrefix
	                + "?type=positions&org=" + maker + "&cptyOrg="
	                + takerOrg.replace("+", "%2B") 
	                + "&fromDate=" + date.getFormattedDate(2)
	                + "&toDate=" + date.getFormattedDate(2));        
    	}
    	else{
    		return (url + "/birt/jsp/reportApi.jsp"
                    + "?type=positions&org=" + maker + "&cptyOrg="
                    + takerOrg.replace("+", "%2B") 
                    + "&fromDate=" + date.getFormattedDate(2)
                    + "&toDate=" + date.getFormattedDate(2)
                    + "&tradeDateValueDateRadio=tradeDate&format=csv&groupBy3=Cpty&groupBy1=Org");        
    	}
    }
    
    /**
     * @return alternate MIS portal URL
     */
    public String getAlternateMISPortalURL(String maker, IdcDate date){
    	String url = ConfigurationFactory.getServerMBean().getBIRTServerHost();
    	String newMISUrlPrefix = ConfigurationFactory.getServerMBean().getBIRTServerUri();
    	
    	// Picks the form by the flag alone, opposite to the flag test in getMISPortalURL, so that
    	// the logged alternate output comes from the other endpoint. The empty-URI check made
    	// there is not repeated here.
    	if(!tradeConfigMBean.isUseNewMISURLForAutoRollScheduler()){
	        return (url + newMISUrlPrefix
	                + "?type=positions&org=" + maker + "&cptyOrg="
	                + takerOrg.replace("+", "%2B") 
	                + "&fromDate=" + date.getFormattedDate(2)
	                + "&toDate=" + date.getFormattedDate(2));        
    	}
    	else{
    		return (url + "/birt/jsp/reportApi.jsp"
                    + "?type=positions&org=" + maker + "&cptyOrg="
                    + takerOrg.replace("+", "%2B") 
                    + "&fromDate=" + date.getFormattedDate(2)
                    + "&toDate=" + date.getFormattedDate(2)
                    + "&tradeDateValueDateRadio=tradeDate&format=csv&groupBy3=Cpty&groupBy1=Org");        
    	}
    }
    
    /**
     * Extract position data from an open connection of MIS
     * @param response
     * @return the non-empty trimmed lines of the response
     */
    private Collection<String> extractPositions(BufferedReader response){
        // Reads until end of stream, keeping trimmed non-blank lines. The cap counts every read,
        // blank lines included, so at most 10,001 reads happen. A null reader gives an empty list.
        // An exception partway through returns the lines read so far, and the reader is always
        // closed.
        Collection<String> positions = new ArrayList<String>();
        try{
            String line = null;
            int count = 0;
            do {
                if(response != null) {
                    line = response.readLine();
                    if (line != null && line.trim().length() > 0) {
                        positions.add(line.trim());
                    }
                    count++;
                    if(count > 10000){
                        log.error("ARST.extractPositions : abnormal response from MIS portal. Skipping to avoid infinite loop.");
                        break;
                    }
                }
            } while (line != null);
        } catch (Exception e) {
            log.error("ARST.extractPositions : Exception while extracting the positions. response="+response, e);
        } finally{
            try{if(response != null) response.close();}catch(Exception e){}
        }
        
        return positions;
    }
    
    /**
     * Print positions
     * @param positions
     * @param url
     */
    private void printPositions(Collection<String> positions, String url){
        // A null or empty collection is logged as no response from the given URL, and otherwise
        // each line is logged.
        if(positions != null && !positions.isEmpty()){
            for (String pos : positions) {
                log.info("ARST.printPositions : " + pos);
            }
        }else{
            log.info("ARST.printPositions : No response received from url="+url);
        }
    }
    
    /**
     * Extract Alternate URL positions
     * @param makerOrg
     * @param fromDate
     */
    private Collection<String> extractAlternateURLPositions(String makerOrg, IdcDate fromDate){
        // Any failure, in building the URL or reading from it, is logged, and the empty list is
        // returned instead, so the caller always gets a collection.
        Collection<String> positions = new ArrayList<String>();
        try{
            String alternateURL = getAlternateMISPortalURL(makerOrg, fromDate);
            log.info("ARST.extractAlternateURLPositions : alternate URL is " + alternateURL);
            
            if(alternateURL != null && alternateURL.length() > 0){
                BufferedReader dataIS = null;
                try {
                    dataIS = new BufferedReader(new InputStreamReader(new URL(alternateURL).openStream()));
                    positions = extractPositions(dataIS);
                } catch (Exception e) {
                    log.info("ARST.extractAlternateURLPositions : Connection to " + alternateURL + " failed ", e);
                }
            }
        }catch(Exception e){
            log.error("ARST.extractAlternateURLPositions : Exception while extracting the positions from alternate url.", e);
        }
        return positions;
    }
    
    /**
     * Print Alternate Url Positions
     * @param makerOrg
     * @param fromDate
     */
    private void printAlternateURLPositions(String makerOrg, IdcDate fromDate){
        // The alternate URL is built a second time here for the log message. Errors are logged and
        // never reach execute, so this logging cannot stop the roll.
        try{
            Collection<String> positions = extractAlternateURLPositions(makerOrg, fromDate);
            printPositions(positions, getAlternateMISPortalURL(makerOrg, fromDate));
        }catch(Exception e){
            log.error("ARST.printAlternateURLPositions : Exception while printing the positions from alternate url.", e);
        }
    }
}
