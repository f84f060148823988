/*
 * Turns a trade carried in a workflow message into a FIX 4.3 TradeCaptureReport and returns it as
 * a FIX string, or returns a fixed placeholder report for TEST events. getTradeCaptureReport reads
 * the near and far FX legs and fills the settlement, price, quantity, date and cover-trade fields.
 * It then works out a "flipping" perspective from the counterparty trade's owning reference and
 * the receiving organization's trading-party setting. That one flag picks the side, the party user
 * and which counterparty appears as sender or receiver in the header. populatePartyIdGroups writes
 * the party and side data in one of three layouts, and getEndOfDayRate feeds an optional
 * commission block. Configuration comes from the shared static tradeConfig, whose per-organization
 * switches are checked on each build.
 */
package com.galtaren.finance.trade.calculator;

import com.galtaren.SEF.FIXSEFCoreUtilC;
import com.galtaren.USI.USIUtilC;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeUtilsC;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.message.ParameterReference;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.text.MessageFormat;
import java.util.Date;

import quickfix.DoubleField;
import quickfix.Group;
import quickfix.StringField;
import quickfix.field.CommCurrency;
import quickfix.field.CommType;
import quickfix.field.Commission;
import quickfix.field.DeliverToCompID;
import quickfix.field.DeliverToSubID;
import quickfix.field.ExecID;
import quickfix.field.ExecType;
import quickfix.field.LastForwardPoints;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.LastSpotRate;
import quickfix.field.OnBehalfOfCompID;
import quickfix.field.OnBehalfOfSubID;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.NoPartySubIDs;
import quickfix.field.PartySubID;
import quickfix.field.PartySubIDType;
import quickfix.field.PreviouslyReported;
import quickfix.field.SecurityType;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TargetSubID;
import quickfix.field.Text;
import quickfix.field.TradeDate;
import quickfix.field.TradeReportID;
import quickfix.field.TradeRequestID;
import quickfix.field.TransactTime;
import quickfix.fix43.TradeCaptureReport;
import quickfix.fix43.component.CommissionData;
import quickfix.fix43.component.Parties;

/**
 * Builds FIX trade capture report messages for trades downloaded to external systems.
 */
public class TradeDownloadFIXMessageBuilderC extends CalculatorC implements TradeDownloadMessageBuilder {
	static String ON_BEHALF_OF_COMP_ID_EXTERNAL_SYSTEM = "FIX_OnBehalfOfCompID";
	/**
	 * Key of the external system id read from the trading party; its value goes into the
	 * DeliverToSubID header in getTradeCaptureReport.
	 */
	static String ON_BEHALF_OF_SUB_ID_EXTERNAL_SYSTEM = "FIX_OnBehalfOfSubID";
	static String SENDER_SUB_ID_EXTERNAL_SYSTEM = "FIX_SenderSubID";
	/**
	 * Looked up once when the class loads and shared by every instance; all per-organization
	 * switches used below are read through it on each call.
	 */
	static TradeConfigurationMBean tradeConfig = TradeConfigurationFactory.getTradeConfigurationMBean();
    /**
     * {@inheritDoc}
     */
    @Override
    public String buildDownloadMessage(WorkflowMessage wfMessage, String stylesheet) throws Exception {
    	// A TEST event skips all trade handling and returns the placeholder from getTestMessage;
    	// the stylesheet argument is not used by this builder on either path.
    	if ("TEST".equals(wfMessage.getEventName())){
    		return getTestMessage();
    	} else {
        	TradeCaptureReport report = getTradeCaptureReport(wfMessage);
        	return report.toString();
    	}
    }

    protected TradeCaptureReport getTradeCaptureReport(WorkflowMessage wfMessage) throws Exception{
    	// Runs before the trade is taken from the message, so anything it sets on the message is
    	// in place for the reads that follow.
    	TradeDownloadMessageBuilderC.setCptyTrade(wfMessage);
    	Organization downloadingToOrg = (Organization)wfMessage.getProperty("organization");
        Trade trade = (Trade) wfMessage.getObject();
        TradeCaptureReport report = new TradeCaptureReport();
        FXPaymentParameters nearLeg = TradeUtilsC.getFXPayment(trade, true);
        FXPaymentParameters farLeg = TradeUtilsC.getFXPayment(trade, false);
        
        // The settled currency is the leg's non-dealt currency, and its amount is the matching
        // currency amount. For example, on a EUR/USD leg dealt in EUR, the settled currency is USD
        // and the amount is currency2's amount.
        Currency settledCcyFarLeg = farLeg.isDealtCurrency1() ? farLeg.getCurrency2() : farLeg.getCurrency1();
        double settlCurrAmtFarLeg = settledCcyFarLeg.isSameAs(farLeg.getCurrency1()) ? farLeg.getCurrency1Amount() : farLeg.getCurrency2Amount();
        
        Currency settledCcyNearLeg = nearLeg.isDealtCurrency1() ? nearLeg.getCurrency2() : nearLeg.getCurrency1();
        double settlCurrAmtNearLeg = settledCcyNearLeg.isSameAs(nearLeg.getCurrency1()) ? nearLeg.getCurrency1Amount() : nearLeg.getCurrency2Amount();
        
        // Dealt currency and quantity come from the near leg only; the far leg's dealt amount is
        // written separately further down.
        Currency dealtCcy = nearLeg.isDealtCurrency1() ? nearLeg.getCurrency1() : nearLeg.getCurrency2();
        double lastQty = nearLeg.isDealtCurrency1() ? nearLeg.getCurrency1Amount() : nearLeg.getCurrency2Amount();
        double lastPx = nearLeg.getFXRate().getRate();
        
        // The report id joins the transaction id and the workflow message id with a dash, e.g.
        // "TX1" and message 42 give "TX1-42", so each download of the same trade gets its own id.
        report.set(new TradeReportID(new StringBuilder(24).append(trade.getTransactionID()).append('-').append(wfMessage.getId()).toString()));
        TradeStateFacade tradeState = (TradeStateFacade) trade.getFacade("TradeStateFacade");
        // Tag 487 is cancel ('C') when either the event is CANCEL or the trade state is cancelled.
        // This check comes first, so a cancelled trade reports 'C' even when organizationTo is
        // set.
        if("CANCEL".equals(wfMessage.getEventName())|| tradeState.isCancelled()){
            report.setChar(487, 'C');
        } else {
        	// a set organizationTo property marks the report as a replacement
        	if (wfMessage.getProperty("organizationTo") != null){
        		report.setChar(487, 'R');
        	} else {
        		report.setChar(487, 'N');
        	}        
        }        
        // Warm-up trades get no ExecID; all other trades use their transaction id.
        if(!IdcUtilC.isWarmUpObject(trade)){
        	report.set(new ExecID(trade.getTransactionID()));        	
        }
        if (wfMessage.getParameterValue("TradeRequestID") != null){
        	report.set(new TradeRequestID((String)wfMessage.getParameterValue("TradeRequestID")));
        }
        // Near-leg settlement amount and currency as worked out above, followed by the near-leg
        // value date.
        report.setDouble(119, settlCurrAmtNearLeg); 
        report.setString(120, settledCcyNearLeg.getDisplayName());
        report.setString(64, nearLeg.getValueDate().getFormattedDate(8));

        // NDF trades carry the fixing date
        if ("FXNDF".equals(trade.getTradeClassification().getShortName())){
            report.setString(541, nearLeg.getFixingDate().getFormattedDate(8));
        }
        // The symbol is the two display names joined with no separator, e.g. EUR and USD give
        // "EURUSD".
        report.set(new Symbol(nearLeg.getCurrency1().getDisplayName() + nearLeg.getCurrency2().getDisplayName()));
        
        report.set(new OrderQty(lastQty));
        report.setDouble(44, lastPx);
        report.setString(15, dealtCcy.getDisplayName());
        report.set(new SecurityType("FOR"));
        
        
        Date now = new Date();
        // The business execution date is used only when the receiving organization has this switch
        // on and the trade has such a date; otherwise the current time is stamped.
        if (tradeConfig.isUseBusinessExecDateForTransactTime(downloadingToOrg) && trade.getBusinessExecutionDate() != null) {
            report.set(new TransactTime(trade.getBusinessExecutionDate()));
        } else {
            report.set(new TransactTime(now));
        }

        // Debug output reads tag 60 back after it is set and dumps every workflow parameter as
        // key=value pairs with no separator between pairs.
        if(log.isDebugEnabled()){
            log.debug(new StringBuilder(200).append("TradeDownloadFIXMessageBuilderC.buildDownloadMessage.DEBUG : ")
            .append("transact time set is ").append(now).append(" and valueRetrivedAfterSet is ")
            .append(report.getString(60)).append(",txId=").append(trade.getTransactionID()).toString());
            StringBuilder sb = new StringBuilder("TradeDownloadFIXMessageBuilderC.buildDownloadMessage.DEBUG ");
            for (Object param : wfMessage.getParameters()) {
                ParameterReference parameter = (ParameterReference)param;
                sb.append(parameter.getKey()).append('=').append(parameter.getValue());
            }
            log.debug(sb.toString());
        }
        
        // LastPx and LastQty repeat the near-leg rate and dealt amount already written above, and
        // spot rate and forward points come from the same near-leg rate object.
        report.set(new LastPx(lastPx));
        report.set(new LastQty(lastQty));
        report.set(new LastSpotRate(nearLeg.getFXRate().getSpotRate()));
        report.set(new LastForwardPoints(nearLeg.getFXRate().getForwardPoints()));
        // map trading session if it has been requested . 
        //This is a direct mapping from trade.getChannel() .
        if (tradeConfig.isShowChannelInFIXSTPMap(downloadingToOrg) ){
        	report.setString(578 ,trade.getChannel()); // trade session 
        }
        // The external request id goes in only when the organization opts in, a request exists and
        // the id is not blank after trimming; a whitespace-only id is left out.
        if (downloadingToOrg.isIncludeOrderIdInSTP() &&
        		trade.getRequest() != null &&
        		trade.getRequest().getExternalRequestId() != null &&
        		trade.getRequest().getExternalRequestId().trim().length()>0){
	       	 report.setString(11, trade.getRequest().getExternalRequestId()); // ClOrdID from the request's external id
        }
        
        // handle far leg if it is a spot it will be same as near leg
        if (nearLeg != farLeg){
            report.setString(193, farLeg.getValueDate().getFormattedDate(8)); //second value date
            Currency dealtCcyFarLeg = farLeg.isDealtCurrency1() ? farLeg.getCurrency1() : farLeg.getCurrency2();
            // The far-leg amount is the amount in the far leg's dealt currency, so it is
            // currency1's amount exactly when currency1 is dealt.
            double dealtCurrAmtFarLeg = dealtCcyFarLeg.isSameAs(farLeg.getCurrency1()) ? farLeg.getCurrency1Amount() : farLeg.getCurrency2Amount();
            report.setDouble(192, dealtCurrAmtFarLeg); // second quantity
            report.setDouble(640, farLeg.getFXRate().getRate()); // second px
            report.setDouble(641, farLeg.getFXRate().getForwardPoints()); // second forward points
            report.setField(new DoubleField(7541, farLeg.getFXRate().getRate())); // FarLegAllInRate
            report.setField(new DoubleField(7545, settlCurrAmtFarLeg));
        }
        
        report.set(new TradeDate(trade.getTradeDate().getFormattedDate(8)));
        
        // orgB is taken by casting counterparty B to TradingParty. The trading party tp is B
        // itself when B is a TradingPartyC; otherwise it is looked up under counterparty A's legal
        // entity for orgB.
        Organization orgB = ((TradingParty)trade.getCounterpartyB()).getLegalEntityOrganization();
        TradingParty tp = trade.getCounterpartyB() instanceof TradingPartyC ? 
        		(TradingParty)trade.getCounterpartyB() : 
        		((LegalEntity)trade.getCounterpartyA()).getTradingParty(orgB);
        // A missing trading party is only logged, and only for trades that are not intra-floor.
        // The build goes on, and tp is used below only behind a null check.
        if (tp == null && !CounterpartyUtilC.isIntraFloorTrade(trade)){

        	log.warn(new StringBuilder(256).
        			    append("TradeDownloadFIXMessageBuilderC.buildDownloadMessage.WARN Trading party is null for trade ").
        			    append(trade.getTransactionID()).
        			    append(", cptyA is ").
        			    append(trade.getCounterpartyA()).
        			    append(", orgB is ").
        			    append(orgB).
        			    append(", TradingParties map is ").
        			    append(((LegalEntity)trade.getCounterpartyA()).getTradingParties()).toString());          	
        }
        // The taker user comes from the trade's request, or else from its entry user. The
        // DeliverToSubID header is set only when that user belongs to a different organization
        // from counterparty A and tp has the sub-id external system.
        User takerUser = getUser(trade);
        if (takerUser != null && !takerUser.getOrganization().equals(trade.getCounterpartyA().getOrganization()) && tp!=null &&  tp.getExternalSystemId(ON_BEHALF_OF_SUB_ID_EXTERNAL_SYSTEM) != null){
            report.getHeader().setField(new DeliverToSubID(tp.getExternalSystemId(ON_BEHALF_OF_SUB_ID_EXTERNAL_SYSTEM).getSystemId())); // onBeHalfOfSubId
        }
        // Only AMEND sets ExecType and PreviouslyReported. Tag 487 was already chosen above, so an
        // amend still reports 'N', or 'R' when organizationTo is set.
        if ("AMEND".equals(wfMessage.getEventName())){
            report.set(new ExecType('5'));
            report.set(new PreviouslyReported(true));
        }

        CptyTrade cptyTrade = trade.getCptyTrade();
        // Each cover-trade id is sent when present. When it is absent, it is sent as an empty
        // string only if the organization enables cover-trade tags; otherwise the tag is left out.
        if (cptyTrade != null){
         if(cptyTrade.getCoverTradeTxIds() != null){
             report.setField(new StringField(7601, cptyTrade.getCoverTradeTxIds())); //7601 CoverTradeTxIds
         }else{
             log.info("TradeDownloadFIXMessageBuilderC.getTradeCaptureReport: the downloadingToOrg for coverTrade is "+ downloadingToOrg);
             if(tradeConfig.isSendCoverTradeTagsEnabled(downloadingToOrg)){
                 report.setField(new StringField(7601, ""));
             }
         }
         if(cptyTrade.getCoveredTradeTxId() != null){
             report.setField(new StringField(7602, cptyTrade.getCoveredTradeTxId())); //7602 CoveredTradeTxId
         }else{
             log.info("TradeDownloadFIXMessageBuilderC.getTradeCaptureReport: the downloadingToOrg for coveredTrade is "+ downloadingToOrg);
             if(tradeConfig.isSendCoverTradeTagsEnabled(downloadingToOrg)){
                 report.setField(new StringField(7602, ""));
             }
         }
         
            
        } else {
        	log.warn(new StringBuilder(200).
        			append("TradeDownloadFIXMessageBuilderC.buildDownloadMessage.WARN : No cpty trade for trade=")
        			.append(trade)
        			.append(",txId=")
        			.append(trade.getTransactionID())
        			.toString());
        }
       
        // An owning reference of B or C gives counterparty A's trading party in the receiving
        // organization; any other owning reference gives counterparty B's. The result stays null
        // when there is no counterparty trade.
        TradingParty tradingParty = null;
        if (cptyTrade != null) {
            if (cptyTrade.getOwningCptyRef() == 'B' || cptyTrade.getOwningCptyRef() == 'C'){
                tradingParty = CounterpartyUtilC.getTradingParty(trade.getCounterpartyA(), downloadingToOrg);
            } else {
                tradingParty = CounterpartyUtilC.getTradingParty(trade.getCounterpartyB(), downloadingToOrg);
            }
        }
        // Flipping holds when there is no trading party or its perspective is 0, when the owning
        // reference is B/C and the perspective is 2, or when it is A/D and the perspective is 1.
        // For example, owner 'B' with perspective 1 gives false. A null cptyTrade always gives a
        // null tradingParty, so the first clause short-circuits before cptyTrade is dereferenced.
        boolean flippingFlag = (tradingParty == null || tradingParty.getSTPDownloadPerspective() == 0) ||
                ((cptyTrade.getOwningCptyRef() == 'B' || cptyTrade.getOwningCptyRef() == 'C') && tradingParty.getSTPDownloadPerspective() == 2) ||
                 ((cptyTrade.getOwningCptyRef() == 'A' || cptyTrade.getOwningCptyRef() == 'D') && tradingParty.getSTPDownloadPerspective() == 1);
        String orignatingCptyStr = (String) wfMessage.getParameterValue("originatingCounterparty");
        String orignatingUserStr = (String) wfMessage.getParameterValue("originatingUser");
        // Party and side data depend on the flag just computed and on the originating counterparty
        // and user parameters, either of which may be null.
        populatePartyIdGroups(flippingFlag, wfMessage, downloadingToOrg, orignatingCptyStr, orignatingUserStr, tradingParty, dealtCcy, farLeg, takerUser, report);
                
        
        // When the organization shows the masked LP, OnBehalfOfSubID is always written, as an
        // empty string if the trade has none.
        if (downloadingToOrg.isShowMaskLP()){
        	report.getHeader().setField(new OnBehalfOfSubID(trade.getMaskedLP() == null ? "" : trade.getMaskedLP())); 
        }
        	
        // The flag swaps routing. When flipping, counterparty A's organization is the DeliverTo
        // side, orgB is the OnBehalfOf side, and header tags 50/57 carry A's and B's settlement
        // codes. Otherwise all of these are reversed. Each counterparty is first resolved into the
        // receiving organization's view by getCptyInNamespace.
        if (flippingFlag) {
            report.getHeader().setField(new DeliverToCompID(trade.getCounterpartyA().getOrganization().getShortName()));
        	report.getHeader().setField( new OnBehalfOfCompID(orgB.getShortName()));
        	report.getHeader().setString(50,IdcUtilC.getExternalSystemValue(getCptyInNamespace(trade.getCounterpartyA(), downloadingToOrg),"SettlementCode"));
        	report.getHeader().setString(57,IdcUtilC.getExternalSystemValue(getCptyInNamespace(trade.getCounterpartyB(), downloadingToOrg),"SettlementCode")); 
        } else {
            report.getHeader().setField(new DeliverToCompID(trade.getCounterpartyB().getOrganization().getShortName()));
            report.getHeader().setField( new OnBehalfOfCompID(trade.getCounterpartyA().getOrganization().getShortName()));
        	report.getHeader().setString(50,IdcUtilC.getExternalSystemValue(getCptyInNamespace(trade.getCounterpartyB(), downloadingToOrg),"SettlementCode"));
        	report.getHeader().setString(57,IdcUtilC.getExternalSystemValue(getCptyInNamespace(trade.getCounterpartyA(), downloadingToOrg),"SettlementCode"));
        }
        // USI and mid-rate fields are added after the party data and may receive a null cptyTrade.
        USIUtilC.setUSI(report,cptyTrade, trade);
        FIXSEFCoreUtilC.setMidRate(report, cptyTrade,trade);
        // A note is copied to Text only when it has non-whitespace content.
        if (trade.getNote() != null && trade.getNote().trim().length() > 0){
            report.setField(new Text(trade.getNote()));
        }
        
        // Logs the inputs behind the perspective choice together with the full message text, on
        // every build.
        log.info(new StringBuilder(400).
        		append("TradeDownloadFIXMessageBuilderC:: DownloadingToOrg is ").
        		append(downloadingToOrg.getShortName()).
        		append(", originating cpty is ").
        		append(orignatingCptyStr).
        		append(",originatingUser is ").
        		append(orignatingUserStr).
        		append(", trade is ").
        		append(trade.getTransactionID()).
        		append(", flipping flag is ").
        		append(flippingFlag).
        		append(", showOriginatingCptyUser flag is ").
        		append(tradingParty == null ? "" : tradingParty.getShowOrigCptyUserInSTP()).
        		append(" tradingParty considered is ").
        		append(tradingParty).
        		append(", perspective is ").
        		append(tradingParty == null ? "" : tradingParty.getSTPDownloadPerspective()).
        		append(", cptyTrade owning cptyRef is ").
        		append(cptyTrade == null ? "" : cptyTrade.getOwningCptyRef()).
        		append(",origCpty= ").
        		append(wfMessage.getParameterValue("originatingCounterparty")).
        		append(",origUser= ").
        		append(wfMessage.getParameterValue("originatingUser")).
        		append(", property is ").
        		append(wfMessage.getProperty("organizationTo")).
        		append(", message returned is ").
        		append(report.toString()).toString());
        
    	return report;
    }


    

	/**
	 * Writes side and party data in one of three layouts. With originating details, it writes a
	 * sides group with three parties. With the end-of-day-rate switch on, it writes a sides group
	 * with one client party plus commission. Otherwise it writes flat party and side tags on the
	 * report body.
	 */
	protected void populatePartyIdGroups(boolean flippingFlag,WorkflowMessage wfMessage,
			Organization downloadingToOrg, String orignatingCptyStr,
			String orignatingUserStr,
			TradingParty tradingParty, Currency dealtCcy,
			FXPaymentParameters farLeg, User takerUser, 
			TradeCaptureReport report) {
	    
	    Trade trade = (Trade) wfMessage.getObject();

	    boolean noPartyIdGroupsPopulated = false;

	    // getOrderIdForSTP never returns null, so createSides below always sets an OrderID, with
	    // an empty string when no id is found.
	    String orderId = getOrderIdForSTP(trade);


	    // Originating details are shown for an intra-floor trade owned by side 'A' when the
	    // receiving organization enables them. They are also shown for any trade whose trading
	    // party allows them under showOriginatingCpty.
	    boolean showOrigCptyForIntrafloorTaker = CounterpartyUtilC.isIntraFloorTrade(trade)
	            && trade.getCptyTrade() != null
	            && 'A' == trade.getCptyTrade().getOwningCptyRef()
	            && downloadingToOrg.isShowOrigCptyUserInSTP();
	    boolean showOrigCptyForNonIntraFloorTrade = tradingParty != null && showOriginatingCpty(tradingParty) ;

	    if (showOrigCptyForNonIntraFloorTrade || showOrigCptyForIntrafloorTaker) {
	        char side;
	        // Side is worked out from the far leg. Under flipping, it is '1' when the dealt
	        // currency is currency1 and currency1 is being bought, or when the dealt currency is
	        // currency2 and currency1 is sold; otherwise it is '2'. Without flipping, the result
	        // is the opposite.
	        if(flippingFlag){
	           side = dealtCcy.isSameAs(farLeg.getCurrency1()) ?
	                        (farLeg.isBuyingCurrency1() ? '1' : '2') : (farLeg.isBuyingCurrency1() ? '2' : '1');
	       } else {
	           side = dealtCcy.isSameAs(farLeg.getCurrency1()) ?
	                        (farLeg.isBuyingCurrency1() ? '2' : '1') : (farLeg.isBuyingCurrency1() ? '1' : '2');
	       }

	        // Both originating strings must be present; if either is null, nothing is written here
	        // and control falls through to the layouts below.
	        if (orignatingUserStr != null && orignatingCptyStr != null) {
	            TradeCaptureReport.NoSides noSides = createSides(side, orderId);
	            // Under flipping, the client party is the taker user; otherwise it is the trade's
	            // maker user. A missing user becomes an empty string.
	            String takerUserStr = getTakerUser(flippingFlag, takerUser, trade);

	            // Party
	            Parties.NoPartyIDs origCpty = createPartyIDs(orignatingCptyStr, 'D', 13 /*PartyRole => _ORDERORIGINATIONFIRM*/);
	            noSides.addGroup(origCpty);

	            Parties.NoPartyIDs origUser = createPartyIDs(orignatingUserStr, 'D', 11 /*PartyRole => _ORDERORIGINATIONTRADER*/);
	            noSides.addGroup(origUser);

	            Parties.NoPartyIDs originalUser = createPartyIDs(takerUserStr, 'D', 3 /*PartyRole => _CLIENTID*/);
	            noSides.addGroup(originalUser);
	            // Only in this layout is the commission block optional; in the end-of-day layout
	            // below it is always added.
	            if(tradeConfig.isShowEndOfDayRateInFIXSTP(downloadingToOrg)){
		            noSides.set(getCommissionData(trade, dealtCcy));
		        }
	            report.addGroup(noSides);

	            noPartyIdGroupsPopulated = true;
	        }
	    }

	    // Reached when originating details are off or either originating string was null.
	    if (!noPartyIdGroupsPopulated) {
	    	if(tradeConfig.isShowEndOfDayRateInFIXSTP(downloadingToOrg)){
	    		 TradeCaptureReport.NoSides noSides = new TradeCaptureReport.NoSides();
	    		// Here OrderID is set only when the organization opts in, unlike the originating
	    		// layout above.
	    		if(downloadingToOrg.isIncludeOrderIdInSTP()){
	    			 noSides.set(new OrderID(orderId));
	    		 }
	    		 if(flippingFlag){
			           char  side = dealtCcy.isSameAs(farLeg.getCurrency1()) ?
			                        (farLeg.isBuyingCurrency1() ? '1' : '2') : (farLeg.isBuyingCurrency1() ? '2' : '1');
			           // Flipping pairs the taker user with the flipped side; the else branch
			           // pairs the maker user with the opposite side, using the same rule as the
			           // originating layout.
			           Parties.NoPartyIDs origUser = createPartyIDs(takerUser == null ? "" : takerUser.getShortName(), 'D', 3 /*PartyRole => _CLIENTID*/);
			           noSides.set(new Side(side));
			    	   	   noSides.addGroup(origUser); 

			       } else {
			           char  side = dealtCcy.isSameAs(farLeg.getCurrency1()) ?
			                        (farLeg.isBuyingCurrency1() ? '2' : '1') : (farLeg.isBuyingCurrency1() ? '1' : '2');
			           Parties.NoPartyIDs origUser = createPartyIDs(trade.getMakerUser() == null ? "" : trade.getMakerUser().getShortName(), 'D', 3 /*PartyRole => _CLIENTID*/);
			           noSides.set(new Side(side));
			    	   	   noSides.addGroup(origUser); 
			       }
	    		  // The commission block carries the end-of-day rate for the dealt currency; see
	    		  // getCommissionData.
	    		  noSides.set(getCommissionData(trade, dealtCcy));
	    		  report.addGroup(noSides);
	    	} else {
	    	
		        // without originating cpty/user details, use maker/taker user instead.
		        if (downloadingToOrg.isIncludeOrderIdInSTP()) {
		            report.setString(37, orderId);
		        }
		        // The flat layout writes one party entry straight onto the report body as count 1,
		        // source "D" and role 3, followed by the party id and side below.
		        report.setInt(453, 1);
		        report.setString(447, "D");
		        report.setInt(452,3); 
		  
		        if(flippingFlag){
		            report.setString(448, takerUser == null ? "" : takerUser.getShortName());
		            report.setChar(54,
		                           dealtCcy.isSameAs(farLeg.getCurrency1()) ?
		                        	(farLeg.isBuyingCurrency1() ? '1' : '2') : (farLeg.isBuyingCurrency1() ? '2' : '1'));
		        } else {
		            // Same side rule as above, with the maker user standing in for the taker when
		            // there is no flipping.
		            report.setString(448, trade.getMakerUser() == null ? "" : trade.getMakerUser().getShortName());
		            report.setChar(54,
		                            dealtCcy.isSameAs(farLeg.getCurrency1()) ?
		                       	 (farLeg.isBuyingCurrency1() ? '2' : '1') : (farLeg.isBuyingCurrency1() ? '1' : '2'));
		        }
	    	}
	    }
	}
    
    /**
     * A value of 1 hides the originating details and any value other than 0 or 1 shows them; 0
     * defers to the counterparty's organization.
     */
    private boolean showOriginatingCpty (Counterparty cpty) {
        // 0 = not specified (use the organization setting), 1 = hide
        if(cpty.getShowOrigCptyUserInSTP() == 0)
            return cpty.getOrganization().isShowOrigCptyUserInSTP();
        else
            return cpty.getShowOrigCptyUserInSTP() != 1;
    }

    /**
     * Returns the flipping-dependent client user name used in the originating layout, or an empty
     * string when that user is missing.
     */
    private String getTakerUser(boolean flippingFlag, User takerUser,
                                Trade trade) {
        String takerUserStr  = "";
        if (flippingFlag) {
            takerUserStr = takerUser == null ? "" : takerUser.getShortName();
        } else {
            takerUserStr = trade.getMakerUser() == null ? "" : trade.getMakerUser().getShortName();
        }
        return takerUserStr;
    }

    /**
     * Builds one party entry with id, id source and role; callers add it to a sides group.
     */
    protected Parties.NoPartyIDs createPartyIDs(String partyId, char partyIdSource, int partyRole){
        Parties.NoPartyIDs noPartyIDs = new Parties.NoPartyIDs();
        noPartyIDs.set(new PartyID(partyId));
        noPartyIDs.set(new PartyIDSource(partyIdSource));
        noPartyIDs.set(new PartyRole(partyRole));
        return noPartyIDs;        
    }

    /**
     * Same as the three-argument form but with no PartyIDSource field.
     */
    protected Parties.NoPartyIDs createPartyIDs(String partyId, int partyRole){
            Parties.NoPartyIDs noPartyIDs = new Parties.NoPartyIDs();
            noPartyIDs.set(new PartyID(partyId));
            noPartyIDs.set(new PartyRole(partyRole));
            return noPartyIDs;
        
    }
    /**
     * The group is built with PartySubID as its delimiter, so the sub-id is set first and then the
     * sub-id type.
     */
    protected Group createPartySubIDs(String partySubId,int typ){
        // FIX 4.3's Parties has no party sub-id group; it is built as the generic group 802
        Group noSubPartyIDs = new Group(NoPartySubIDs.FIELD, PartySubID.FIELD);
        noSubPartyIDs.setField(new PartySubID(partySubId));
        noSubPartyIDs.setField(new PartySubIDType(typ));
        return noSubPartyIDs;
    }


    // Add sides
    protected TradeCaptureReport.NoSides createSides(char side, String orderId) {
        // A null order id leaves OrderID unset; the side is always written.
        TradeCaptureReport.NoSides noSides = new TradeCaptureReport.NoSides();
        noSides.set(new Side(side));
        if (orderId != null) {
           noSides.set(new OrderID(orderId));
        }
        return noSides;
     }
    

    
    /**
     * A counterparty of the target organization is returned as is. Otherwise the target
     * organization's trading party for it is used, falling back to the counterparty itself when
     * none exists.
     */
    private Counterparty getCptyInNamespace(Counterparty cpty, Organization org) {
        if(cpty.getOrganization().isSameAs(org))
            return cpty;
        Counterparty tp = CounterpartyUtilC.getTradingParty(cpty, org);
        if(tp == null)
            return cpty;
        else return tp;
    }

    /**
     * Prefers the request's user, then the trade's entry user; null when neither is set.
     */
    private User getUser(Trade trade) {
        if (trade.getRequest() != null && trade.getRequest().getUser() != null){
            return trade.getRequest().getUser();
        } else if (trade.getEntryUser() != null){
            return trade.getEntryUser();
        }
        return null;
    }
    
    /**
     * A placeholder report with zero amounts, "TST" currencies, fixed TESTTRADE ids, and today's
     * date for both settlement and trade date. It lets a receiver be checked without a real trade.
     */
    protected String getTestMessage(){
    	
        TradeCaptureReport report = new TradeCaptureReport();
        report.set(new TradeReportID("TESTTRADE"));
        report.setChar(487, 'N');
        
        report.set(new ExecID("TESTTRADE"));
        report.setDouble(119, 0.0d); // settlCurrAmt
        
        report.setString(120, "TST");
        
        // One formatted current date is reused for tags 64 and TradeDate so the two agree.
        String date = DateTimeFactory.newDate().getFormattedDate(8);
        report.setString(64, date);
        report.set(new Symbol("TSTTST"));
        
        report.setChar(54, '1');
        report.set(new OrderQty(0));
        report.setDouble(44, 0.0d);
        report.setString(15, "TST");
        report.set(new SecurityType("FOR"));
        
        report.set(new TransactTime(new Date()));
        report.set(new LastPx(0.0d));
        report.set(new LastQty(0));
        report.set(new LastSpotRate(0.0d));
        report.set(new LastForwardPoints(0.0d));
        report.set(new TradeDate(date));
        
        report.getHeader().setField(new OnBehalfOfCompID("TST"));
        report.getHeader().setField(new TargetSubID("TST"));
        return report.toString();
        
    }
    
    /**
     * Returns 1.0 unless the near leg's pair involves no USD and a conversion element is found;
     * any exception is logged and the value held so far is returned.
     */
    private double getEndOfDayRate(Trade trade){
    	double eodRate = 1.0d ;
    	try {
    		FXPaymentParameters nearLeg = TradeUtilsC.getFXPayment(trade, true);
    		Currency dealtCcy = nearLeg.isDealtCurrency1() ? nearLeg.getCurrency1() : nearLeg.getCurrency2();
    		Currency refCurrency = CurrencyFactory.getCurrency("USD");
    		// only for currency pairs that do not involve USD
    		if (!nearLeg.getCurrency1().isSameAs(refCurrency) && !nearLeg.getCurrency2().isSameAs(refCurrency)){
    			// Uses the end-of-day market data of the day before the trade date, falling back
    			// to the configured static market data set when none is cached for that day.
    			IdcDate baseDate = trade.getTradeDate().previousDate();
    			FXMarketDataSet mds = ReferenceDataCacheC.getInstance().getEODMarketDataSet(baseDate);
    			if (mds == null){
    				log.warn(new StringBuilder(200).append("TradeDownloadFIXMessageBuilderC.getEndOfDayRate.WARN : ")
    						.append("EOD MDS is not found for date=").append(baseDate)
    						.append(" Retrieving rate from static mds.")
    						.toString());
    				mds = (FXMarketDataSet) ReferenceDataCacheC.getInstance().getEntityByShortName(
    							    MarketDataConfigurationFactory.getMarketDataConfigurationMBean().getStaticMarketDataSet(),
    								FXMarketDataSetC.class, null, null);
    			}
    			if (mds != null){
	    			// Looks up the dealt currency against USD. When the element's base currency is
	    			// the dealt currency, its spot rate is used as is.
	    			FXMarketDataElement rate = mds.findSpotConversionMarketDataElement(dealtCcy,refCurrency,true);
	    			if (rate != null){
	    				eodRate = rate.getFXRate().getSpotRate();       
	    				if(log.isDebugEnabled()){
	    				    log.debug(new StringBuilder(200).append("TradeDownloadFIXMessageBuilderC.getEndOfDayRate.WARN : ")
	    						.append("  ").append(trade).append(",txId=").append(trade.getTransactionID())
	    						.append(", baseDate used ").append(baseDate)
	    						.append(",dealtCcy=").append(dealtCcy)
	    						.append(",refCurrency=").append(refCurrency)
	    						.append(MessageFormat.format(", eodrate is {0}, rate cp is {1}, final rate is {2}",
	    								                      eodRate,rate.getCurrencyPair(),rate.getFXPrice().getInverted().getComputedMidFXRate().getRate()))
	    						.toString());
	    				}

	    				// When the element's base currency is not the dealt currency, the inverted
	    				// mid rate's spot is used instead. For example, a USD/JPY element at 150
	    				// for dealt JPY gives about 0.00667.
	    				if (!rate.getCurrencyPair().getBaseCurrency().isSameAs(dealtCcy)){
	    					eodRate = rate.getFXPrice().getInverted().getComputedMidFXRate().getSpotRate();
	    				}
	    			} else {
	    				log.error(new StringBuilder(200).append("TradeDownloadFIXMessageBuilderC.getEndOfDayRate.WARN : ")
	    						.append(" rate not found in EODMDS ")
	    						.append(trade).append(",txId=").append(trade.getTransactionID())
	    						.append(", baseDate used ").append(baseDate)
	    						.append(",dealtCcy=").append(dealtCcy)
	    						.append(",refCurrency=").append(refCurrency)
	    						.toString());
	    			}
    			} 
    		} 
		} catch (Exception e) {
			log.error(new StringBuilder(200).append("TradeDownloadFIXMessageBuilderC.getEndOfDayRate.WARN : ").
					append(" Exception while getting eod rate for trade=").
					append(trade.getTransactionID()).
					toString());
		}
    	return eodRate;
    }
    
    /**
     * The Commission field carries the end-of-day rate rather than a fee amount, with CommType '1'
     * and the dealt currency as CommCurrency.
     */
    private CommissionData getCommissionData(Trade trade, Currency dealtCcy){
    	CommissionData cd = new CommissionData();
    	double eodRate = getEndOfDayRate(trade);
    	cd.set(new Commission(eodRate));
    	cd.set(new CommType('1'));
    	cd.set(new CommCurrency(dealtCcy.getDisplayName()));
    	return cd;
    }
    
    private String getOrderIdForSTP(Trade trade){
    	String orderId = null;
        CptyTrade ct = trade.getCptyTrade();
        Request request = trade.getRequest();
        // An id is looked up only when both a counterparty trade and a request exist; otherwise
        // the result is an empty string.
        if (ct != null && request != null){
	        // For owning reference B or D, an intra-floor trade with a maker order id uses that
	        // id; all other cases use the request's order id.
	        if (ct.getOwningCptyRef() == 'B' || ct.getOwningCptyRef() == 'D'){
	            // intrafloor trades use the maker order id when present
	            orderId = CounterpartyUtilC.isIntraFloorTrade(trade) && trade.getMakerOrderId() != null ? 
	                          trade.getMakerOrderId() : request.getOrderId();
	        } else {
	            orderId = request.getOrderId();
	        }
        }
        // Null becomes an empty string so callers can set order-id tags without a null check.
        return orderId != null ? orderId : "";
    }

}
