package com.galtaren.SEF;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.ParentRelationshipClassification;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.RequestAttributes;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.state.DTCCReportingState;
import com.galtaren.state.StateHolder;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.util.StringUtilC;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Static helpers for SEF and SDR trade reporting. Every method reads its configuration from
 * SEFMBeanC's singleton, so results depend on that shared instance at call time.
 */
public class SEFUtilC {

    public static final int TP_NO_USI = 3;
    public static final int TP_USE_GENERATED_USI = 1;
    public static final int TP_USE_TAKER_USI = 2;
    public static final int TP_USE_MAKER_USI = 0;


	public static final String WF_FIX_USI_PREFIX_PARAM        = "FIXTakerUSIPrefix";
	public static final String WF_FIX_FAR_USI_PREFIX_PARAM    = "FIXTakerFarUSIPrefix";
	public static final String WF_FIX_USI_PARAM               = "FIXTakerUSI";
	public static final String WF_FIX_FAR_USI_PARAM           = "FIXTakerFarUSI";
	public static final String WF_FIX_MID_RATE_PARAM          = "FIXTakerMidRate";
	public static final String WF_FIX_FAR_MID_RATE_PARAM      = "FIXTakerFarMidRate";
	public static final String WF_BLOCK_TRADE_IDENTIFIER	  = "blockTrade";
	public static final String WF_RFS_BROADCAST			  	  = "rfsBroadcast";
	public static int FIX_FIELD_MIDRATE  	      = 631;
	public static int FIX_FIELD_FAR_MIDRATE       = 7631;

	public static final String LE_CONTACT_TYPE_CMPL = "CMPL";
	public static final String LE_CONTACT_TYPE_LEG  = "LEG";
	public static final String LE_CONTACT_TYPE_FIN  = "FIN";
	public static final String LE_CONTACT_TYPE_IT   = "IT";
	public static final String LE_CONTACT_TYPE_OTHR = "OTHR";

	public static final String LE_CONTACT_TYPE_CMPL_VAL  = "Compliance";
	public static final String LE_CONTACT_TYPE_LEG_VAL   = "Legal";
	public static final String LE_CONTACT_TYPE_FIN_VAL   = "Financial";
	public static final String LE_CONTACT_TYPE_IT_VAL    = "Technology";
	public static final String LE_CONTACT_TYPE_OTHR_VAL  = "Other";

    public static final String SEF_PARENT_RELATIONSHIP_CLSF = "SEFParent";


    protected static Log log = LogFactory.getLog(SEFUtilC.class);
	private static FXMarketDataSet liveMDS;

    /**
     * Set the Clearing house on the Trade object
     *
     * @param trade
     */
    public static void setTradeClearingHouse(Trade trade) {
        Organization CH = null;
        // The non-short-circuit & still evaluates getCounterpartyB() even when counterparty A is
        // null. Non-SEF trades, or trades missing either counterparty, get a null clearing house,
        // which overwrites any previous value.
        if (trade.isSEF() && trade.getCounterpartyA() != null & trade.getCounterpartyB() != null) {
            CH = CounterpartyUtilC.getClearingHouse((LegalEntity)trade.getCounterpartyA(), CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB()));
        }
        trade.setClearingHouse(CH);
    }


    public static void setSDR(Trade trade) {
        setSDR(trade, false);
    }



    /**
     * Set both reportingParty and SDR information for SEF checking
     * trading relation in IML.
     *
     * @param trade
     */
    public static void setSDR(Trade trade, boolean isManualTrade) {
    	if( !trade.isSEF() ) {
			// For non-manual, non-SEF trades a missing request or request attributes skips SDR
			// assignment, as in isSDRRequired.
			if( (!isManualTrade && (trade.getRequest() == null || trade.getRequest().getRequestAttributes() == null
					|| !trade.getRequest().getRequestAttributes().isRFQ())) || isSpot(trade) ) {
				return;
			}
		}
		// Must run before isSDRDownload, which reads the reporting party that this call sets.
		setReportingParty(trade);

		//if the Trade is not SEF, but the reporting party is
		//configured for SDR download, proceed normally, setting
		//SDR.
	    if( trade.isSEF() ||  isSDRDownload(trade) ) {
    	    Organization sdr = SEFMBeanC.getInstance().getSDR();
        	trade.setSDR(sdr);
    	}

    }

    /**
     * Determines whether the SDR is "active" for the specified trade
     * In some cases, we may still need to know that an SDR is the one to be used
     * even though it is not actually being sent.
     * @param trade
     * @return boolean
     */
    public static boolean isSDRActive(Trade trade){
		// Assumes SEFMBeanC always has an SDR configured; a null SDR throws here. The trade
		// argument is not consulted.
		Organization sdr = SEFMBeanC.getInstance().getSDR();
		String sdrName = sdr.getName();
		return "DTCC".equals(sdrName) &&
			DTCCReportingState.ACTIVE == StateHolder.INSTANCE.getDtccReportingState();
    }

    /**
     * Determines whether an SDR needs to be assigned to the specified trade
     * independent of its current action.
     * @param trade
     * @return boolean
     */
    public static boolean isSDRRequired(Trade trade, boolean isManualTrade){
    	// Spot is tested first, so even a SEF spot trade never requires an SDR.
    	if(isSpot(trade)){
    		return false;
    	}
    	if( trade.isSEF() ){
    		//no effort should be made to lookup the Reporting party as it is not required
    		return true;
    	}
    	// Manual trades skip the RFQ requirement and go straight to the reporting-party check.
    	if(!isManualTrade){
	    	Request request = trade.getRequest();
	    	if( null == request ){
	    		return false;
	    	}
	    	RequestAttributes reqAttrbs = request.getRequestAttributes();
	    	if( null == reqAttrbs){
	    		return false;
	    	}
	    	if(!reqAttrbs.isRFQ()){
	    		return false;
	    	}
    	}
    	// Unlike setSDR, this only reads an existing reporting party and never sets one. It
    	// returns false if none has been assigned yet.
    	LegalEntity reportingParty = trade.getReportingParty();
    	if(null == reportingParty){
    		return false;
    	}
    	return reportingParty.isSDRDownload();
    }

    public static boolean isSpot(Trade trade) {
        return trade.getTradeClassification() != null && "FXSpot".equals(trade.getTradeClassification().getShortName());
    }


	/**
	 * Checks if Reporting Party is configured for SDR Download.
	 *
	 * @param trade
	 * @return true if the Reporting Party is configured for SDR Download.
	 */
	private static boolean isSDRDownload(Trade trade) {
	    if( trade.getReportingParty() == null ) {
	        return false;
	    }
	    logSDRDownloadEnabled(trade);
	    return trade.getReportingParty().isSDRDownload();
    }

    /**
     * Log Information regarding SDR Download
     * @param trade
     */
	private static void logSDRDownloadEnabled(Trade trade) {
	    StringBuilder builder = new StringBuilder();
	    builder.append("SU.isSDRDownload : SDR download is ");
	    builder.append(trade.getReportingParty().isSDRDownload() ? "enabled" : "disabled");
	    builder.append(" for ");
	    builder.append(trade.getTransactionID());
	    log.info(builder.toString());
	}


/**
     * Set's the reportingParty on the trade object.
     *
     * @param trade
     */
    private static void setReportingParty(Trade trade) {
        // Uses the masked LP's trading relation when the trade carries one, and otherwise the
        // counterparty B to counterparty A organization relation.
        TradingParty tradingParty = getTradingParty(trade);
        if(log.isDebugEnabled())
        	log.debug("SEFUtilC.setReportingParty: CounterpartyB = " + trade.getCounterpartyB() +
        			", CounterpartyA = " + trade.getCounterpartyA() + ", tradingParty = " + tradingParty);
        // When no relation exists, the reporting party is left as it was. The error message
        // dereferences both counterparties, so a missing counterparty throws here.
        if (tradingParty == null) {
            log.error("SEFUtilC.setReportingParty: Could not find the Trading Party between " +
            		trade.getCounterpartyB().getShortName() + " and " +
            		trade.getCounterpartyA().getOrganization().getShortName() +
            		". This Trading Relation needs to be setup. " +
            		"This issue may be seen because of IDC.Broker.CoverTradeLE.<LP>.<Broker> property which changes the Counterparty on the Trade.");
            return;
        }
        // If counterparty A's relation is flagged as the reporting party, A reports; otherwise the
        // relation's own legal entity does.
        LegalEntity reportingParty = tradingParty.isReportingParty() ? (LegalEntity) trade.getCounterpartyA() : tradingParty.getLegalEntity();
        trade.setReportingParty(reportingParty);

		logReportingParty(trade, reportingParty);
    }

	/**
	 * @param trade
	 * @param reportingParty
	 */
	private static void logReportingParty(Trade trade, LegalEntity reportingParty) {
		StringBuilder builder = new StringBuilder();
		builder.append("SU.setReportingParty : reporting party for ");
		builder.append(trade.getTransactionID());
		builder.append(" is ");
		builder.append(reportingParty.getShortName());
		log.info(builder.toString());
	}


    /**
     * @param request
     * @return boolean
     */
    public static boolean isValidForRFSSEFFOnly(Request request) {

        LegalEntity legalEntity = (LegalEntity) request.getCounterparty();
        return isValidForRFSSEFOnly(legalEntity);
    }

    /**
     * @param legalEntity
     * @return boolean
     */
    public static boolean isValidForRFSSEFOnly(LegalEntity legalEntity) {
        // SEF types 1 and 2 may trade on SEF, the same test as canTradeOnSEF. Type 3 is the
        // clearing member, and 0 is what isValidNonUSEntitySEFType accepts for non-US entities.
        return legalEntity.getSEFType() == 1 ||
               legalEntity.getSEFType() == 2;
    }

    /**
     * @param baseCurrencyName
     * @param termCurrencyName
     * @param product
     * @return String
     */
    public static String getUPI(String baseCurrencyName, String termCurrencyName, String product) {
        // Example: EUR, USD and "FXSpot" give "EUR_USD_FXSpot". Null parts are appended as the
        // text "null".
        StringBuilder builder = new StringBuilder(20);

        builder.append(baseCurrencyName).append('_');
        builder.append(termCurrencyName).append('_');
        builder.append(product);

        return builder.toString();
    }

    /*
     *Checks if the trading entity has a defined jurisdiction
     *or US restriction is not enabled.
     * @param requestLE
     * @return boolean
     */
    public static boolean isValidUndefinedJurisdiction(LegalEntity requestLE) {
        return !CounterpartyUtilC.isJurisdictionUndefined(requestLE) ||
               !SEFMBeanC.getInstance().isUSRestricted();
    }

    /**
     * Checks if the trading to trading entity is not allowed or not
     * US Restricted.
     * @param requestLE,  isSEFWorkflow
     * @return boolean
     */
    public static boolean isValidUSRestricted(LegalEntity requestLE, boolean isSEFWorkflow) {
        return !SEFMBeanC.getInstance().isUSRestricted(requestLE) ||
                isSEFWorkflow;
    }

    /*
     *Checks if the Trading Entity is Non US Entity is trading
     *on SEF or no
     * @param requestLE
     * @return boolean
     */
    public static boolean isValidNonUSEntitySEFType(LegalEntity requestLE) {
        return CounterpartyUtilC.isUSLegalEntity(requestLE) ||
               requestLE.getSEFType() == 0;
    }


    /**
     * Returns the Currency Pair for the Request
     *
     * @param request
     * @return CurrencyPair
     */
    public static CurrencyPair getCurrencyPair( Request request){
        CurrencyPair currencyPair = null;

        if( request != null){
            CurrencyPair ccyPair = request.getCurrencyPair();
            if( ccyPair != null){
                return ccyPair;
            }

            // The request's own pair takes precedence. The trade fallback throws if the trade has
            // no nearLeg or fxLeg.
            currencyPair = getCurrencyPairFromTrade( request.getTrade());
        }

        return currencyPair;
    }

    /**
     * Returns the CurrencyPair for the line item
     *
     * @param trade
     * @return CurrencyPair
     */
    public static CurrencyPair getCurrencyPairFromTrade( Trade trade){
        FXPaymentParameters fxPayment = getFXPaymentParameters( trade);
        return getCurrencyPairFromFxPaymentParameters( fxPayment);
    }

    private static FXPaymentParameters getFXPaymentParameters(Trade trade) {
        FXLeg fxLeg = getFxLeg(trade);
        FXPaymentParameters fxPayment = fxLeg.getFXPayment();
        return fxPayment;
    }

    private static CurrencyPair getCurrencyPairFromFxPaymentParameters( FXPaymentParameters fxPayment){
        CurrencyPair currencyPair = null;

        FXRate fxRate = fxPayment.getFXRate();
        // The rate basis pair is preferred. The pair is built from the two payment currencies only
        // when no rate basis pair is available.
        if( fxRate != null && fxRate.getFXRateBasis() != null){
            currencyPair = fxRate.getFXRateBasis().getCurrencyPair();
        }

        if( currencyPair != null){
            return currencyPair;
        }

        return CurrencyFactory.getCurrencyPair( fxPayment.getCurrency1(), fxPayment.getCurrency2());
    }

    private static boolean isSwap( Trade trade){
        return trade.getTradeClassification().getShortName().equals( "FXSpotFwd") ||
               trade.getTradeClassification().getShortName().equals( "FXFwdFwd");
    }

    public static boolean isSEFSupportedTradeType(String type){
        boolean flag = false;
        String[] products = SEFMBeanC.getInstance().getSEFSupportedProducts();

        // A null type, or no configured products, means unsupported. The match is exact and
        // case-sensitive.
        if(type == null || products == null || products.length == 0){
        	return flag;
        }

        for(String product : products){
			if(product.equals(type)){
				flag = true;
				break;
			}
        }

        return flag;

    }

    public static boolean isSEFSupportedTradeType(Trade trade){
    	String type  = trade.getTradeClassification().getShortName();
    	return isSEFSupportedTradeType(type);
    }

    public static boolean isSEFSupportedTradeType( Request request){
    	String type  = request.getTrade().getTradeClassification().getShortName();
    	return isSEFSupportedTradeType(type);
    }


    /*
     * Returns string containing SEF Supported products
     */
    public static String getSEFSupportedProductsString() {
    	StringBuffer products = new StringBuffer();
    	String [] SEFSupportedProducts = SEFMBeanC.getInstance().getSEFSupportedProducts() ;
    	boolean first = true;

    	if( SEFSupportedProducts != null ) {
    		for (String product : SEFSupportedProducts) {
				if( !first ) {
					products.append(", ");
				}
				first = false;
				products.append(product);
			}
    	}

		return products.toString();
	}

    /**
     * Returns Business center for a currency.
     * @param currency
     * @return String
     */
    public static String getCurrencyBusinessCenter(String currency){
       return SEFMBeanC.getInstance().getCurrencyBusinessCenter(currency);
    }

    /**
     * Returns Business center time for mapped to input currency.
     * @param currency
     * @return
     */
    public static String getCurrencyBusinessCenterTime(String currency){
        return SEFMBeanC.getInstance().getCurrencyBusinessCenterTime(currency);
    }


    /**
     * Returns Rate Source for a currency.
     * @param currency
     * @return String
     */
    public static String getCurrencyRateSource(String currency){
       return SEFMBeanC.getInstance().getCurrencyRateSource(currency);
    }

    /**
     * Returns Rate Source Page Name for a currency.
     * @param currency
     * @return String
     */
    public static String getCurrencyRateSourcePage(String currency){
        return SEFMBeanC.getInstance().getCurrencyRateSourcePage(currency);
    }

    
    /**
     * Returns unique SEF trade id.
     */
    public static String getSEFTransactionID(Trade trade) {
    	// For a trade whose counterparty A is a clearing house, the covered trade's transaction ID
    	// is used when present, so both sides report the same ID.
    	if(trade.getCounterpartyA() != null && trade.getCounterpartyA().getOrganization().isClearingHouse() && trade.getCoveredTradeTxId() != null)
    		return trade.getCoveredTradeTxId();
    	
    	return trade.getTransactionID();
    }

    /**
     * Returns the nearLeg USI on the trade object if it exists or fxLeg otherwise.
     *
     * @param trade
     * @return String
     */
    public static String getUSI(Trade trade) {
        // Single-leg trades store their USI under "fxLeg". Swaps store it under "nearLeg", which
        // is why "nearLeg" is tried first.
        String USI = getUSI(trade, "nearLeg");
        if(USI == null){
        	return getUSI(trade, "fxLeg");
        }
        return USI;
    }

    /**
     * Returns the farLeg USI on the trade object.
     *
     * @param trade
     * @return String
     */
    public static String getFarUSI(Trade trade) {
        return getUSI(trade, "farLeg");
    }

    /**
     * Returns the USI on the specified leg of the trade object.
     *
     * @param trade
     * @return String
     */
    public static String getUSI(Trade trade, String legName) {
        TradeLeg leg = trade.getTradeLeg(legName);
        return leg != null ? leg.getUSI() : null;
    }

    /**
     * Returns the nearLeg USI Identifiction on the trade object
     * if it exists or fxLeg otherwise.
     *
     * @param trade
     * @return String
     */
    public static String getUSIIdentifier(Trade trade) {
        String USI = getUSIIdentifier(trade, "nearLeg");
        if(USI == null){
            return getUSIIdentifier(trade, "fxLeg");
        }
        return USI;
    }

    /**
     * Returns the nearLeg USI Namespace on the trade object
     * if it exists or fxLeg otherwise.
     *
     * @param trade
     * @return String
     */
    public static String getUSINamespace(Trade trade) {
        String USI = getUSINamespace(trade, "nearLeg");
        if(USI == null){
            return getUSINamespace(trade, "fxLeg");
        }
        return USI;
    }


    /**
     * Returns the farLeg USI Namespace on the trade object.
     *
     * @param trade
     * @return String
     */
    public static String getFarUSINamespace(Trade trade) {
        return getUSINamespace(trade, "farLeg");
    }

    /**
     * Returns the USI Namespace on the specified leg of the trade object.
     *
     * @param trade
     * @param legName
     * @return String
     */
    public static String getUSINamespace(Trade trade, String legName) {
        TradeLeg leg = trade.getTradeLeg(legName);
        return leg != null ? leg.getUSINamespace() : null;
    }

    /**
     * Returns the USI identification on the specified leg of the trade object.
     *
     * @param trade
     * @param legName
     * @return String
     */
    public static String getUSIIdentifier(Trade trade, String legName) {
        TradeLeg leg = trade.getTradeLeg(legName);
        return leg != null ? leg.getUSIIdentifier() : null;
    }

    /**
     * Compares against the TP_* codes: 0 maker, 1 generated, 2 taker, 3 none.
     */
    public static boolean isNoUSI(TradingParty tradingParty) {
        return TP_NO_USI == tradingParty.getUSIGenerator();
    }

    public static boolean isGenerateUSI(TradingParty tradingParty) {
        return TP_USE_GENERATED_USI == tradingParty.getUSIGenerator();
    }

    public static boolean isUseTakerUSI(TradingParty tradingParty) {
        return TP_USE_TAKER_USI == tradingParty.getUSIGenerator();
    }

    public static boolean isUseMakerUSI(TradingParty tradingParty) {
        return TP_USE_MAKER_USI == tradingParty.getUSIGenerator();
    }

    public static TradingParty getTradingParty(Trade trade) {
        return hasMaskedLP(trade) ? getTradingPartyWithMaskLP(trade) : CounterpartyUtilC.getTradingParty(trade.getCounterpartyB(), trade.getCounterpartyA().getOrganization());
    }

    private static boolean hasMaskedLP(Trade trade) {
        // An empty masked-LP string counts as absent.
        return !StringUtilC.isNullOrEmpty(trade.getMaskedLP());
    }

    private static TradingParty getTradingPartyWithMaskLP(Trade trade) {
        String maskLP = trade.getMaskedLP();
        Organization organization = ReferenceDataCacheC.getInstance().getOrganization(maskLP);
        // Returns null when the masked LP organization is not cached or has no counterparty
        // relation with A. The caller then finds no trading party at all rather than falling back
        // to the unmasked one.
        LegalEntity maskLPCounterparty = organization != null ? CounterpartyUtilC.getCounterpartyB(CounterpartyUtilC.getLegalEntity(trade.getCounterpartyA()), organization) : null;
        return maskLPCounterparty != null ? CounterpartyUtilC.getTradingParty(maskLPCounterparty, trade.getCounterpartyA().getOrganization()) : null;
    }


    public static String getReportingPartyType(Trade trade) {
    	TradingParty tp = getTradingParty(trade);
    	// Defaults to "MAKER" when no trading party is found.
    	return (tp != null && tp.isReportingParty()) ? "TAKER" : "MAKER";
    }

    /**
     * @param trade
     */
    public static void setSEFOrg(Trade trade) {
        trade.setSEFOrg(getSEFOrg(trade.isSEF()));
    }

    public static Organization getSEFOrg(boolean isSEF) {
        return isSEF ? SEFMBeanC.getInstance().getINFXSEF() : SEFMBeanC.getInstance().getINFX();
    }


    /**
     * @param legalEntity
     * @param trade
     * @return boolean
     */
    public static boolean hasUSIInFIXReport(LegalEntity legalEntity, Trade trade) {
        return SEFMBeanC.getInstance().hasUSIInFIXReport(legalEntity, getSalesDealerCounterparty(trade));
    }


    /**
     * @param legalEntity
     * @param trade
     * @return boolean
     */
    public static boolean hasMidRateInFIXReport(LegalEntity legalEntity, Trade trade) {
        return SEFMBeanC.getInstance().isMidRateSendCustomerOnFixEnabled(legalEntity, getSalesDealerCounterparty(trade));
    }

    /**
     * @param trade
     * @return LegalEntity
     */
    private static LegalEntity getSalesDealerCounterparty(Trade trade) {
        return trade.getSalesDealerCounterparty() == null ? null : CounterpartyUtilC.getLegalEntity( trade.getSalesDealerCounterparty());
    }

    public static boolean isSpot( Request request){
		return request.getTrade() != null && "FXSpot".equals( request.getTrade().getTradeClassification().getShortName());
	}

    public static boolean canTradeOnSEF(LegalEntity le)
    {
        return le.getSEFType() == 1 || le.getSEFType() == 2;
    }

    public static boolean isSEFTypeClearingMember(LegalEntity le)
    {
        return le.getSEFType() == 3;
    }
    
    public static boolean isSEFType(LegalEntity le) {
    	return le.getSEFType() == 1 
    			|| le.getSEFType() == 2 
    			|| le.getSEFType() == 3;
    }

    /**
     * Prefers "nearLeg" over "fxLeg", matching getUSI. The cast fails if the leg is not an FXLeg,
     * and the result is null when neither leg exists.
     */
    public static FXLeg getFxLeg( Trade trade){
        TradeLeg nearLeg = trade.getTradeLeg( "nearLeg");
        TradeLeg leg = nearLeg ==null ? trade.getTradeLeg( "fxLeg") : nearLeg;
        return (FXLeg)leg;
    }

    public static void setLargeSizeTradeFlag( Trade trade){
    	setLargeSizeTradeFlag(trade, false);
    }
    
    /**
     * Sets the large-size flag only; it never clears it. Every failure is logged and swallowed, so
     * a bad trade simply stays unflagged rather than failing the caller.
     */
    public static void setLargeSizeTradeFlag( Trade trade, boolean calculateCurrency1Amount) {
        try {
            FXLeg fxLeg = getFxLeg( trade);
            FXPaymentParameters fxPaymentParameters = fxLeg.getFXPayment();
            CurrencyPair ccyPair = getCurrencyPairFromFxPaymentParameters( fxPaymentParameters);

            if( ccyPair == null){
            	return;
            }

            // A null tenor is passed on as null. The threshold lookup then depends on currencies
            // alone, as SEFMBeanC resolves it.
            String tenorOrDate = fxPaymentParameters.getTenor() == null ? null : fxPaymentParameters.getTenor().toString();
            Double blockSize = SEFMBeanC.getInstance().getBlockTradeThreshold( ccyPair.getBaseCurrency().getShortName(),
                                                                 ccyPair.getVariableCurrency().getShortName(),
                                                                 tenorOrDate);

            // With no configured threshold for this pair and tenor, the trade is never considered
            // large.
            if( blockSize == null){
                return;
            }

            // When requested and Currency1Amount is 0.0, derive it from Currency2Amount
            // using LiveMDS rates before comparing it with the block size.
            double amount = fxPaymentParameters.getCurrency1Amount();      		
            // Only a Currency1Amount of exactly 0.0 triggers the derivation. Any non-zero amount,
            // including a negative one, is compared with the block size as it stands.
            if( calculateCurrency1Amount == true && amount == 0.0d){      
            FXPrice price = getLiveMDSRate(ccyPair);              
            Request request = trade.getRequest();
            log.info("SEFUtilC.setLargeSizeTradeFlag(): checking LiveMDS rates for currency pair " + ccyPair.getDisplayName() + 
            		" , TransactionId= "+trade.getTransactionID());
            if(price != null && request != null){
            	double amount2 = fxPaymentParameters.getCurrency2Amount();

            	// The price is always read under the "singleLeg" key. If it is absent, the null
            	// dereference is caught by the outer catch, which logs the error and leaves the
            	// trade unflagged.
            	FXLegDealingPrice fxLegDealingPrice = (FXLegDealingPrice)request.getRequestPrice("singleLeg");

            	// bid/offer modes 0 and 3 use the offer rate, mode 2 the bid rate; others leave the amount unchanged
            	switch (fxLegDealingPrice.getBidOfferMode()) {
                	case 0:
                	case 3:
                		FXRate offerRate = price.getOfferFXRate();
                		amount =  getCurrency1Amount(offerRate,amount2);
                		break;

                	case 2:
                		FXRate bidRate = price.getBidFXRate();
                		amount =  getCurrency1Amount(bidRate,amount2);
                		break;
            	}                  	    
            }  
            log.info("SEFUtilC.setLargeSizeTradeFlag(): Currency1 amount found using LiveMDS rates : " + amount + 
                    " , TransactionId= "+trade.getTransactionID());
            }            
            // Written as !(amount >= blockSize) so that a NaN amount also returns here and does
            // not flag the trade. The comparison is inclusive: an amount equal to the threshold
            // counts as large.
            if( !(amount >= blockSize)) {
                return;
            }

            log.info("SEFUtilC.setLargeSizeTradeFlag(): Trade is a large notional size trade "+
                     ".Block Threshold ="+blockSize+ " , TransactionId= "+trade.getTransactionID());
            // Flag the trade as a large size trade
            trade.setLargeSizeTrade(true);
        }
        catch( Exception e) {
            log.error( "SEFUtilC.isLargSizeTradeFlag(): Error Occured in validating block trade", e);
        }
    }
    
    /**
     * Converts a term-currency amount into base currency by dividing by the rate. Example:
     * 1,350,000 at a rate of 1.35 gives 1,000,000. A null or non-positive rate yields 0, which
     * never reaches a positive block size.
     */
    private static double getCurrency1Amount(FXRate rate, double amount2){
    	double amount = 0d;
    	if( rate != null && rate.getRate() > 0.0d){
    		amount = amount2/rate.getRate();
    	}
    	return amount;
    }


    /**    	    
     * get the LiveMDS rate for currency pair,first checking for the currency pair in LiveMDS, if not present check for inverted currency
     * pair as well
     * 
     * @param ccyPair
     * @return
     */
    private static FXPrice getLiveMDSRate(CurrencyPair ccyPair){
    	FXPrice fxPrice = null;
    	FXMarketDataElement dataElement = getLiveFXMDS().findSpotConversionMarketDataElement( ccyPair.getBaseCurrency(), 
                                                                                ccyPair.getVariableCurrency(), 
                                                                                false);
    	
    	if( dataElement != null){
            fxPrice = dataElement.getFXPrice();
        } else {
            dataElement = getLiveFXMDS().findSpotConversionMarketDataElement( ccyPair.getBaseCurrency(), 
                                                                                  ccyPair.getVariableCurrency(), 
                                                                                  true);
            if( dataElement != null){
                fxPrice = dataElement.getFXPrice();
                // The element was found only under the inverted pair, so its price is inverted to
                // quote base per variable currency. The division in getCurrency1Amount depends on
                // that orientation.
                fxPrice = fxPrice != null ? fxPrice.getInverted() : fxPrice;
            }
        }
        return fxPrice;
    }

    /**
     * Looked up lazily on first use and then cached in a static field. A failed lookup stores
     * null, so the next call tries again. Once found, the same set is reused for the life of the
     * class.
     */
    private static FXMarketDataSet getLiveFXMDS(){
        // This check-then-assign has no synchronization. Concurrent first callers may each perform
        // the lookup.
        if( liveMDS == null){
            liveMDS = (FXMarketDataSet)ReferenceDataCacheC.getInstance()
                       .getEntityByShortName( "LiveFXMDS", FXMarketDataSet.class, null, null);
        }

        return liveMDS;
    }

    /**
     * Requires setLargeSizeTradeFlag to have run first, because the check reads only the flag and
     * never recomputes it. Trades below the block size are rejected with an Exception carrying the
     * same message that is logged.
     */
    public static void validateAndSetBlockTrade( Trade trade) throws Exception {
        if( !trade.isLargeSizeTrade()){
            CurrencyPair currencyPair = getCurrencyPairFromTrade( trade);

            StringBuilder message = new StringBuilder( 500);
            message.append("SEFUtilC.validateBlockTrade : Requested amount is less than block size for CCYPair-> ");
            message.append( currencyPair != null ? currencyPair.getName() : null)
                   .append(". OrderId->")
                   .append(trade.getOrderId());
            log.info( message.toString());
            throw new Exception( message.toString());
        }

        log.info("SEFUtilC.validateAndSetBlockTrade(): Trade is a valid block trade "+
                " , TransactionId= "+trade.getTransactionID());

        // The trade has already been dereferenced above, so this null check never changes the
        // outcome.
        if(trade != null )
        {
            trade.setBlockTrade(true);
        }
    }

    /*
     * Sets the contract id without checking the order type.
     */
    public static void setContractIdRFQ( Request request){
        setContractId(request, false);
    }

    public static void setContractId(Request request) {
        setContractId(request, true);
    }

    public static void setContractId(Request request, boolean checkOrderType) {
        // When checkOrderType is true, only outright limit orders get a contract ID.
        if(!checkOrderType || request.isOutrightLimitOrder()) {
            Trade trade = request.getTrade();
            String contractId = createContractId( trade);
            if( contractId != null){
                request.setContractId(contractId);
                trade.setContractId(contractId);
            }
         }
    }

    private static String createContractId(Trade trade) {
        FXPaymentParameters payment = getFXPaymentParameters( trade);
        return payment != null ? SEFUtilC.getContractId( payment) : null;
    }

    /**
     * Example: EUR/USD with value date 2024-03-15 gives "EUR_USD_240315". With no value date, the
     * ID ends in "_" because the date part is empty.
     */
    private static String getContractId(FXPaymentParameters payment) {
        CurrencyPair currencyPair = getCurrencyPairFromFxPaymentParameters( payment);
        String baseCurrency = currencyPair.getBaseCurrency().getShortName();
        String termCurrency = currencyPair.getVariableCurrency().getShortName();

        String valueDateStr = getValueDateStr(payment);
        StringBuilder builder = new StringBuilder();
        builder.append(baseCurrency).append("_");
        builder.append(termCurrency).append("_");
        builder.append(valueDateStr);
        return builder.toString();
    }

    private static String getValueDateStr(FXPaymentParameters payment) {
        IdcDate date = payment.getValueDate();
        if(date == null ){
            return "";
        }
        // A new formatter is created on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        Date jdkDate = date.asJdkDate();
        return formatter.format( jdkDate);
    }

    public static void setContractId(Trade trade, boolean isManualTrade) {
        // Only manual SEF trades get a contract ID here; anything else returns unchanged.
        if (!(isManualTrade && trade.isSEF())) {
            return;
        }

        String contractId = createContractId( trade);

        if( contractId != null){
            trade.setContractId(contractId);
        }
    }

    /**
     * Setting LE LEI code
     */
    public static void setLEIs(Trade trade){
    	trade.setCounterpartyALEI(CounterpartyUtilC.getLEI(trade.getCounterpartyA()));
    	trade.setCounterpartyBLEI(CounterpartyUtilC.getLEI(trade.getCounterpartyB()));
    }

    /**
     * @return SEF parent ParentRelationshipClassification
     */
    public static ParentRelationshipClassification getSEFParentRelationshipClassification(){
    	// The instance call is kept before the static read, presumably so the singleton is
    	// initialised first.
    	SEFMBeanC.getInstance();
		return SEFMBeanC.getSEFParentCounterpartyClassification();
    }


    /**
     * Adds the IP address of the trade's virtual server to the properties
     * when server IP address download is enabled.
     */
    public static void addSTPVirtualServer(Trade trd, Map<String,String> properties){

    	if(!SEFMBeanC.getInstance().isServerIPAddressDownloadEnabled()){
			return;
		}

    	String serverName = trd.getVirtualServer();
        VirtualServer server =
            (VirtualServer)ReferenceDataCacheC.getInstance().
            getEntityByShortName(serverName, VirtualServer.class,
                                 null, null);
        if( server != null){
        	String ipAddress = server.getIpAddress();
        	// Only added when the named virtual server is found in the cache. A null IP address is
        	// still stored under the key.
        	properties.put("serverIPAddress", ipAddress);
        }
    }

    /**
     * Determine Order Session Contract ID/URL is enable for the current trade.
     * @param trade
     * @param isUpdateEvent
     */
    public static void setOrderSession(Trade trade, boolean isUpdateEvent){
    	// Only acts on update events for SEF trades that have a request. It only ever sets the
    	// order-session flag to true and never clears it.
    	if( !isUpdateEvent){
    		return;
    	}

        Request request = trade.getRequest();
    	if( !trade.isSEF() || request == null){
    		return;
    	}

        Organization organization = trade.getCounterpartyB().getOrganization();
        if (organization.isClearingHouse()) {
            request.setOrderSession(true);
        }
    }
    
}
