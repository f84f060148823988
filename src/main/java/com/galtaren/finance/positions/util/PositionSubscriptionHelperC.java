package com.galtaren.finance.positions.util;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.core.PositionQueryCriteriaC;
import com.galtaren.finance.positions.core.PositionSubscriptionWrapperC;
import com.galtaren.finance.positions.db.DBDataServiceProviderC;
import com.galtaren.finance.positions.service.PositionSubscriptionCacheC;
import com.galtaren.finance.positions.service.PositionSubscriptionManagerC;
import com.galtaren.finance.positions.service.PositionSubscriptionPrimaryKeyC;
import com.galtaren.finance.positions.service.PositionSubscriptionSecondaryKeyC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.collections.ConcurrentHashSet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A utility class for providing additional functionality for Position Query Criteria framework
 * class
 */
public final class PositionSubscriptionHelperC {

    //thread pool handed out by getExecutorService
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    //static qualifiers
    private static final String TRADING_PARTY_COL_NAME = "TPID";
    private static final String TRADING_PARTY_ORG_COL_NAME = "TPORGID";
    private static final String TRADING_PARTY_USER_COL_NAME = "TPUSERID";
    private static final String ORG_COL_NAME = "ORGID";
    private static final String LE_COL_NAME = "LEID";
    private static final String USER_COL_NAME = "USERID";
    private static final String SETTLEMENT_DATE_COL_NAME = "SETTLEMENTDATE";
    private static final String TRADE_DATE_COL_NAME = "TRADEDATE";
    private static final String TRADING_PARTY_METHOD_NAME = "setTradingParty";
    private static final String TRADING_PARTY_ORG_METHOD_NAME = "setTradingPartyOrganization";
    private static final String TRADING_PARTY_USER_METHOD_NAME = "setTradingPartyUser";
    private static final String LE_METHOD_NAME = "setLegalEntity";
    private static final String ORG_METHOD_NAME = "setOrganization";
    private static final String USER_METHOD_NAME = "setUser";
    private static final String SETTLEMENT_DATE_METHOD_NAME = "setSettlementDate";
    private static final String TRADE_DATE_METHOD_NAME = "setTradeDate";

    //static map to provide mapping between a column qualifier and a method.
    private static final ConcurrentHashMap methodMap = new ConcurrentHashMap();
    private static final ConcurrentHashMap entityMap = new ConcurrentHashMap();

    /**
     * This holds wrappers for subscriptions held back for later. Adding one already present
     * returns false.
     */
    private static final ConcurrentHashSet delayedSet = new ConcurrentHashSet();

    private static final Map<String, String> beansMethodMap = new HashMap<String, String>(10);

    protected static Log log = LogFactory.getLog(PositionSubscriptionHelperC.class);

    private static final FXMarketDataSet liveMds;
    /**
     * These two names are not in the method, bean or entity maps, so the lookups by them return
     * null.
     */
    private static final String CURRENCY_PAIR = "CP";
    private static final String CURRENCY = "Currency";

    /**
     * static initialization block to populate the static map
     */
    static {
        //populate columnName/Method mapping
        methodMap.put(TRADING_PARTY_COL_NAME, TRADING_PARTY_METHOD_NAME);
        methodMap.put(TRADING_PARTY_ORG_COL_NAME, TRADING_PARTY_ORG_METHOD_NAME);
        methodMap.put(TRADING_PARTY_USER_COL_NAME, TRADING_PARTY_USER_METHOD_NAME);
        methodMap.put(ORG_COL_NAME, ORG_METHOD_NAME);
        methodMap.put(LE_COL_NAME, LE_METHOD_NAME);
        methodMap.put(USER_COL_NAME, USER_METHOD_NAME);
        methodMap.put(SETTLEMENT_DATE_COL_NAME, SETTLEMENT_DATE_METHOD_NAME);
        methodMap.put(TRADE_DATE_COL_NAME, TRADE_DATE_METHOD_NAME);

        beansMethodMap.put(TRADING_PARTY_COL_NAME, "tradingParty");
        beansMethodMap.put(TRADING_PARTY_ORG_COL_NAME, "tradingPartyOrganization");
        beansMethodMap.put(TRADING_PARTY_USER_COL_NAME, "tradingPartyUser");
        beansMethodMap.put(ORG_COL_NAME, "organization");
        beansMethodMap.put(LE_COL_NAME, "legalEntity");
        beansMethodMap.put(USER_COL_NAME, "user");
        beansMethodMap.put(SETTLEMENT_DATE_COL_NAME, "settlementDate");
        beansMethodMap.put(TRADE_DATE_COL_NAME, "tradeDate");

        entityMap.put(TRADING_PARTY_COL_NAME, Counterparty.class);
        entityMap.put(TRADING_PARTY_ORG_COL_NAME, Organization.class);
        entityMap.put(TRADING_PARTY_USER_COL_NAME, User.class);
        entityMap.put(ORG_COL_NAME, Organization.class);
        entityMap.put(LE_COL_NAME, Counterparty.class);
        entityMap.put(USER_COL_NAME, User.class);
        entityMap.put(SETTLEMENT_DATE_COL_NAME, IdcDate.class);
        entityMap.put(TRADE_DATE_COL_NAME, IdcDate.class);

        // This is resolved once at class load from the configured name. If the lookup fails the
        // set stays null for the life of the JVM, and PNL is then always zeroed.
        liveMds = (FXMarketDataSet) new ReadNamedEntityC().execute(FXMarketDataSet.class, PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().getMDSString());
    }

    /**
     * private constructor
     */
    private PositionSubscriptionHelperC() {
    }

    /**
     * creates a list of unique PositionSubscriptionPrimaryKeys key constructed from
     * FromCpty, ToCpty and their permutations. The keys are is basically the from/to organizations
     * involved in a Foreign Exchange trade deal
     *
     * @param fromOrgID Organization ID for From-side legal entity
     * @param toOrgID   Organization ID for To-side Legal Entity
     * @return a list of PositionSubscriptionPrimaryKeys. The list will always contain the
     *         following keys
     *         Key1: fromOrgID, 0
     *         Key2: toOrgID, 0
     *         Key3: fromOrgID, toOrgID
     *         Key4: toOrgID, fromOrgID
     */
    public static List<PositionSubscriptionPrimaryKeyC> getListOfPrimaryKeys(long fromOrgID, long toOrgID) {
        List<PositionSubscriptionPrimaryKeyC> keyList = new ArrayList<PositionSubscriptionPrimaryKeyC>();
        // add the from cpty key as filter and get any subscription placed for the from cpty regardless of the To cpty
        keyList.add(new PositionSubscriptionPrimaryKeyC(fromOrgID, 0));

        // add the To cpty as the filter and get any subscriptions placed for the To cpty irrespective of the from cpty
        keyList.add(new PositionSubscriptionPrimaryKeyC(toOrgID, 0));

        // add a filter from fromCpty to toCpty
        keyList.add(new PositionSubscriptionPrimaryKeyC(fromOrgID, toOrgID));

        // add a filter from toCpty to fromCpty
        keyList.add(new PositionSubscriptionPrimaryKeyC(toOrgID, fromOrgID));
        return keyList;
    }

    /**
     * this method will return the position query criteria based upon the organization and client
     * filter parameters
     *
     * @param fromOrgID    Organization ID for From-side legal entity
     * @param toOrgID      Organization ID for To-side legal entity
     * @param userID       client's From-side user ID,which would be a Sponsor user
     * @param leID         client's From-side Legal Entity Id
     * @param tpUserID     client's from A's Trading Party User Id,which would be a Sub-Sponsored
     *                     User
     * @param tpID         client's From-side A's TradingParty Id. (Sub-Sponsored Legal Entity)
     * @param cp           client's deal CurrencyPair
     * @param settlementDateA client's From-side Settlement Date
     * @param keysMap      PositionSubscriptionCache MapCopy
     * @return a List of PositionQueryCriteria
     */
    public static List<PositionQueryCriteriaC> getQueryCriteria(long fromOrgID, long toOrgID, long userID,
                                                                          long leID, long tpUserID, long tpID, String cp,
                                                                          IdcDate settlementDateA,
                                                                          Map<PositionSubscriptionPrimaryKeyC, ConcurrentMap<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>>> keysMap) {
        // get the list of primary keys
        List<PositionSubscriptionPrimaryKeyC> keys = getListOfPrimaryKeys(fromOrgID, toOrgID);

        List<PositionQueryCriteriaC> queryList = new ArrayList<PositionQueryCriteriaC>();
        // iterate through the list of PriamryKey objs and try to add content to the pqcrit object
        for (PositionSubscriptionPrimaryKeyC key : keys) {
            // create the query criteria used for querying the DB
            PositionQueryCriteriaC queryCriteria = new PositionQueryCriteriaC();
            // indicate that we've salvaged the criteria
            boolean isValidCriteria = false;
            // check from orgid 
            if (key.getFromOrgID() == fromOrgID) {
                queryCriteria.setFromOrgID(fromOrgID);
                isValidCriteria = true;
            }
            // check from orgid to
            if (key.getFromOrgID() == toOrgID) {
                queryCriteria.setFromOrgID(toOrgID);
                isValidCriteria = true;
            }
            // check to orgid
            if (key.getToOrgID() == toOrgID) {
                queryCriteria.setToOrgID(toOrgID);
                isValidCriteria = true;
            }
            // check if the key is present
            if (keysMap.containsKey(key)) {
                // get the nested map completely
                Map<PositionSubscriptionSecondaryKeyC, List<PositionSubscriptionWrapperC>> subMap = Collections.unmodifiableMap(keysMap.get(key));
                // extract all the secondary keys
                Set<PositionSubscriptionSecondaryKeyC> keySet = subMap.keySet();
                // iterate through the complete set of keys
                for (PositionSubscriptionSecondaryKeyC key1 : keySet) {
                    // check if leid is consistent
                    if (key1.getLeID() == leID) {
                        queryCriteria.setLeID(leID);
                        isValidCriteria = true;
                    }
                    // check userdid
                    if (key1.getUserID() == userID) {
                        queryCriteria.setUserID(userID);
                        isValidCriteria = true;
                    }
                    // check tradingparty
                    if (key1.getTpID() == tpID) {
                        queryCriteria.setTpID(tpID);
                        isValidCriteria = true;
                    }
                    // tradingpartyuser
                    if (key1.getTpUserID() == tpUserID) {
                        queryCriteria.setTpUserID(tpUserID);
                        isValidCriteria = true;
                    }
                    // check currency pair
                    if (key1.getCp() != null && key1.getCp().equalsIgnoreCase(cp)) {
                        queryCriteria.setCp(cp);
                        isValidCriteria = true;
                    }
                    // check settlement date
                    if (key1.getFromSettlementDate() != null && key1.getFromSettlementDate().asSeconds() == settlementDateA.asSeconds()) {
                        queryCriteria.setFromSettlementDate(settlementDateA);
                        isValidCriteria = true;
                    }
                    // add the subscriptions of this secondary key to the criteria
                    queryCriteria.addSubscriptionHandler(subMap.get(key1));
                }
            }
            // if the criteria is valid, keep it
            if (isValidCriteria) {
                queryList.add(queryCriteria);
            }
        }
        return queryList;
    }

    /**
     * Method to get the Position Cache object
     *
     * @return a new Position Cache.
     */
    public static PositionSubscriptionCacheC getPositionCache() {
        // Returns a fresh, separate cache on each call, not the one held by
        // PositionSubscriptionManagerC.
        return new PositionSubscriptionCacheC();
    }

    /**
     * Method to see if any subscriptions exist for the organizations of the given trade's Cpty A side.
     * If not subscriptions exist this method returns false and the caller can determine if Query needs to execute or not
     *
     * @param trade
     * @return true if subscriptions exist for the fromOrg and toOrg ,false if no subscriptions exist
     */
    public static boolean isSubscrExistsForTrade(Trade trade) {
        // The A side is assumed to be present, with a legal entity and a trading party, or this
        // throws a NullPointerException.
        CptyTrade cptyTradeA = trade.getCptyTrade('A');

        long fromOrgID = cptyTradeA.getLegalEntity().getOrganization().getObjectID();
        long toOrgID = cptyTradeA.getTradingParty().getLegalEntityOrganization().getObjectID();
        List<PositionSubscriptionPrimaryKeyC> primaryKeysList = getListOfPrimaryKeys(fromOrgID, toOrgID);
        return PositionSubscriptionManagerC.getInstance().getPositionSubscriptionCache().isKeyExist(primaryKeysList);
    }

    /**
     * extract the query criteria from a trade
     *
     * @param trade Trade object
     * @return query criteria for the trade
     */
    public static List<PositionQueryCriteriaC> extractQueryCriteria(Trade trade) {
        List<PositionQueryCriteriaC> criteriaList = new ArrayList<PositionQueryCriteriaC>();
        // check if trade is an intra-floor trade and return immediately with empty criteria.
        if (CounterpartyUtilC.isIntraFloorTrade(trade)) {
            log.warn("PositionSubscriptionHelperC:extractQueryCriteria . no position updates for Intra-floor trade, Trade ID " + trade.getTransactionID());
            return criteriaList;
        }
        CptyTrade cptyTradeA = trade.getCptyTrade('A');

        // iterate through the tradeLegs of the trade
        for (Object obj : trade.getTradeLegs()) {
            FXLeg tradeLeg = (FXLeg) obj;

            // get the payment parameters of the leg
            FXPaymentParameters params = tradeLeg.getFXPayment();
            // Without the trading party, its user or the user, the ID reads below would throw. In
            // that case the method returns whatever has been built so far, which is empty on the
            // first leg.
            if (cptyTradeA.getTradingParty() == null || cptyTradeA.getTradingPartyUser() == null || cptyTradeA.getUser() == null) {
                log.warn("PositionSubscriptionHelperC:extractQueryCriteria . cptyA trade does not have complete information, Trade ID " + trade.getTransactionID());
                return criteriaList;
            }
            // perform for Counter party A
            criteriaList.addAll(getPositionQueryCriteriaFromTrd(cptyTradeA, params));
        }
        return criteriaList;
    }

    @SuppressWarnings({"unchecked"})
    private static List<PositionQueryCriteriaC> getPositionQueryCriteriaFromTrd(CptyTrade cptyTradeA,FXPaymentParameters params) {
        List<PositionQueryCriteriaC> criteriaList;
        // now do the CptyTrade A specific initializations
        long leID = cptyTradeA.getLegalEntity().getObjectID();
        long fromOrgID = cptyTradeA.getLegalEntity().getOrganization().getObjectID();
        long userID = cptyTradeA.getUser().getObjectID();
        long tpID = cptyTradeA.getTradingParty().getObjectID();
        long toOrgID = cptyTradeA.getTradingParty().getLegalEntityOrganization().getObjectID();
        IdcDate settlementDateA = params.getValueDate();
        long tpUserID = cptyTradeA.getTradingPartyUser().getObjectID();
        // The pair key is formed as "base/term" from the currency short names, and it is matched
        // case-insensitively against subscriptions.
        String cp = params.getCurrency1().getShortName() + '/' + params.getCurrency2().getShortName();
        criteriaList = PositionSubscriptionHelperC.getQueryCriteria(fromOrgID, toOrgID, userID, leID, tpUserID, tpID, cp, settlementDateA, PositionSubscriptionManagerC.getInstance().getPositionSubscriptionCache().getMapCopy());
        return criteriaList;
    }

    /**
     * extract the query criteria from a trade
     *
     * @param trade Trade object
     * @return query criteria for the trade
     */
    public static List<PositionQueryCriteriaC> extractQueryCriteria(Trade trade,CptyTrade cptyTrade) {

        List<PositionQueryCriteriaC> queryCriteria = new ArrayList<PositionQueryCriteriaC>();
        //get the orgA
        Organization CounterpartyA = ((TradingParty) trade.getCounterpartyA()).getLegalEntityOrganization();
        //check if "any" subscriptions exists for a given org , if it doesn't no point executing this while
        //looping through all the tradeLegs
        if (DBDataServiceProviderC.getDbServiceInstance().isSubscriptionExistsForOrg(CounterpartyA)) {
            extractSubscriptionList(trade, queryCriteria,cptyTrade);
        }
        return queryCriteria;
    }

    /**
     * The criteria for every leg are appended to the caller's list, so a multi-leg trade can
     * contain duplicate criteria. The CptyTrade fields are assumed to be non-null.
     */
    private static void extractSubscriptionList(Trade trade, List<PositionQueryCriteriaC> queryCriteria,CptyTrade cptyTradeA) {

        // iterate through the tradeLegs of the trade
        for (Object obj : trade.getTradeLegs()) {
            FXLeg tradeLeg = (FXLeg) obj;

            // get the payment parameters of the leg
            FXPaymentParameters params = tradeLeg.getFXPayment();

            // now do the CptyTrade A specific initializations
            long leID = cptyTradeA.getLegalEntity().getObjectID();
            long fromOrgID = cptyTradeA.getLegalEntity().getOrganization().getObjectID();
            long userID = cptyTradeA.getUser().getObjectID();
            long tpID = cptyTradeA.getTradingParty().getObjectID();
            long toOrgID = cptyTradeA.getTradingParty().getLegalEntityOrganization().getObjectID();
            IdcDate settlementDateA = params.getValueDate();
            long tpUserID = cptyTradeA.getTradingPartyUser().getObjectID();
            String cp = params.getCurrency1().getShortName() + '/' + params.getCurrency2().getShortName();

            queryCriteria.addAll(PositionSubscriptionHelperC.getQueryCriteria(fromOrgID, toOrgID, userID, leID, tpUserID, tpID, cp, settlementDateA, PositionSubscriptionManagerC.getInstance().getPositionSubscriptionCache().getMapCopy()));
        }
    }


    /**
     * return the executor service to be used by this provider
     */
    public static ExecutorService getExecutorService() {
        return executor;
    }

    public static String getTradingPartyColName() {
        return TRADING_PARTY_COL_NAME;
    }

    public static String getSettlementDateColName() {
        return SETTLEMENT_DATE_COL_NAME;
    }

    public static String getCurrencyPairColName() {
        return CURRENCY_PAIR;
    }

    public static String getCurrencyColName() {
        return CURRENCY;
    }

    public static String getTradeDateColName() {
        return TRADE_DATE_COL_NAME;
    }

    public static String getTradingPartyOrgColName() {
        return TRADING_PARTY_ORG_COL_NAME;
    }

    /**
     * Despite its name, this returns the trading-party user column.
     */
    public static String getTradingUserOrgColName() {
        return TRADING_PARTY_USER_COL_NAME;
    }

    public static String getOrgColName() {
        return ORG_COL_NAME;
    }

    public static String getleColName() {
        return LE_COL_NAME;
    }

    public static String getUserColName() {
        return USER_COL_NAME;
    }

    public static String getMethodName(String colName) {
        return (String) methodMap.get(colName);
    }

    public static String getBeanMethodName(String colName) {
        return beansMethodMap.get(colName);
    }

    public static Class getEntityName(String colName) {
        return (Class) entityMap.get(colName);
    }


    public static void populatePNL(List<FXNetPositionVOB> vobList, Currency limitCurrency) {
        // do the PNL calculation
        for (FXNetPositionVOB vob : vobList) {
            innerPopulatePNL(limitCurrency, vob);
        }
    }

    public static void innerPopulatePNL(Currency limitCurrency, FXNetPositionVOB vob) {

        Currency baseCrncy = (Currency) vob.getPrincipalInstrument();
        Currency varCrncy = (Currency) vob.getSettlementInstrument();
        if (log.isDebugEnabled()) {
            log.debug("Limit Currency  : " + limitCurrency);
        }
        // Without a limit currency the base currency is used, so the base leg then needs no
        // conversion. liveMds is loaded once in the static block and may be null.
        calculateLimitPNL(limitCurrency != null ? limitCurrency : baseCrncy,liveMds, baseCrncy, varCrncy,  vob);
    }

    /**
     * This method fills in the PNL and market PNL fields of a net position, converted into the
     * limit currency using the given market data set.
     *
     * @param limitingCurrency
     * @param liveMds          FXMarketDataSet used for the currency conversions
     * @param baseCrncy        the base currency in payoff currency pair
     * @param varCrncy         the reference currency to the base
     */
    private static void calculateLimitPNL(Currency limitingCurrency, FXMarketDataSet liveMds, Currency baseCrncy, Currency varCrncy, FXNetPositionVOB calcValues) {
        calcValues.setLimitCurrency(limitingCurrency);

        if (limitingCurrency != null) {

            calcValues.setLimitCurrency(limitingCurrency);

            // A missing market data set zeroes both PNL figures instead of leaving stale values.
            // The same is done when either conversion element is missing.
            if (liveMds == null) {
                log.warn(MessageFormat.format(
                        "PositionSubscriptionHelperC.calculateLimitPNL ::LIVEMDS is null for  cp = {0}/{1}; setting PNL to 0.0",
                        baseCrncy.getName(), varCrncy.getName()));
                calcValues.setPNL(0.0);
                calcValues.setMarketProfitLoss(0.0);
                return;
            }
            try {
                // This is the net principal: receivable minus payable, so positive means a net
                // long base position.
                double totPrincipleAmt1 = calcValues.getPrincipalReceivable() - calcValues.getPrincipalPayable();
                double convBaseCrncyAmt1 = totPrincipleAmt1;
                FXRate anFXRate1 = null;
                // No conversion is needed when the base is already the limit currency; the net
                // principal is used as it stands.
                if (!baseCrncy.isSameAs(limitingCurrency)) {
                    FXMarketDataElement mde1 = liveMds.findSpotConversionMarketDataElement(baseCrncy, limitingCurrency, true);
                    if (mde1 == null) {
                        log.warn(MessageFormat.format(
                                "PositionSubscriptionHelperC.calculateLimitPNL :: MDE is null for  cp = {0}/{1}. setting PNL to 0.0",
                                baseCrncy.getName(), varCrncy.getName()));
                        calcValues.setPNL(0.0);
                        calcValues.setMarketProfitLoss(0.0);
                        return;
                    }
                    FXRateBasis fxRateBasis1 = mde1.getFXRate().getFXRateBasis();
                    boolean isAmtCcyBase1 = baseCrncy.isSameAs(fxRateBasis1.getBaseCurrency());
                    boolean isBuying1 = totPrincipleAmt1 > 0;

                    FXPrice fxPrc1 = mde1.getFXPrice();
                    // Picks the side from the amount's direction: selling base at the bid when the
                    // amount is positive and is the basis base, or negative and is not; otherwise
                    // the offer. Example: +1000 in the basis base currency takes the bid rate.
                    boolean isBid1 = ((isAmtCcyBase1 && isBuying1) || (!isAmtCcyBase1 && !isBuying1));
                    anFXRate1 = (isBid1) ? fxPrc1.getBidFXRate() : fxPrc1.getOfferFXRate();
                    if (anFXRate1 != null) {
                        // An inverted rate flips the side once and the rate is read again from the
                        // same price, so the side always matches the basis as quoted. If both
                        // sides of the price are null, the amount stays unconverted.
                        isBid1 = anFXRate1.isRateInverted() ? !isBid1 : isBid1;
                        anFXRate1 = isBid1 ? fxPrc1.getBidFXRate() : fxPrc1.getOfferFXRate();
                    }
                    if (anFXRate1 != null) {
                        // Converts and rounds to the limit currency. If no rate was found, the
                        // unconverted principal amount is kept, so the PNL then mixes currencies
                        // silently.
                        convBaseCrncyAmt1 = limitingCurrency.round(anFXRate1.getAmount(totPrincipleAmt1, baseCrncy));
                    }
                    // At debug level this dereferences the rate, so a null rate throws here and
                    // lands in the catch below, leaving PNL and market PNL untouched rather than
                    // zeroed.
                    if (log.isDebugEnabled()) {
                        log.debug("PositionSubscriptionHelperC.calculateLimitPNL :: anFXrate,marketDataId " + anFXRate1.getMarketDataId());
                        log.debug("PositionSubscriptionHelperC.calculateLimitPNL :: vob is " + calcValues + ", mde1 is " + mde1 + ", " + "fxrate1 is " + anFXRate1.getSpotRate() + ",isBid1 =" + isBid1 + ", convBaseCrncyAmt1= " + convBaseCrncyAmt1);
                    }
                }
                double totSetlAmt2 = calcValues.getSettlementReceivable() - calcValues.getSettlementPayable();
                double convvarCrncyAmt2 = totSetlAmt2;
                double totSetlMarketAmt2 = calcValues.getSettlementMarketReceivable() - calcValues.getSettlementMarketPayable();
                double convvarCrncyMarketAmt2 = totSetlMarketAmt2;
                FXRate anFXRate2 = null;
                if (!varCrncy.isSameAs(limitingCurrency)) {
                    FXMarketDataElement mde2 = liveMds.findSpotConversionMarketDataElement(varCrncy, limitingCurrency, true);
                    if (mde2 == null) {
                        log.warn(MessageFormat.format(
                                "PositionSubscriptionHelperC.calculateLimitPNL :: MDE is null for  cp = {0}/{1}. setting PNL to 0.0",
                                baseCrncy.getName(), varCrncy.getName()));
                        calcValues.setPNL(0.0);
                        calcValues.setMarketProfitLoss(0.0);
                        return;
                    }
                    FXRateBasis fxRateBasis2 = mde2.getFXRate().getFXRateBasis();
                    boolean isAmtCcyBase2 = varCrncy.isSameAs(fxRateBasis2.getBaseCurrency());
                    boolean isBuying2 = totSetlAmt2 > 0;

                    FXPrice fxPrc2 = mde2.getFXPrice();
                    // This uses the same bid/offer rule as the base leg, driven by the sign of the
                    // net settlement amount. The market amount below reuses this rate even when
                    // its sign differs.
                    boolean isBid2 = ((isAmtCcyBase2 && isBuying2) || (!isAmtCcyBase2 && !isBuying2));
                    anFXRate2 = (isBid2) ? fxPrc2.getBidFXRate() : fxPrc2.getOfferFXRate();
                    if (anFXRate2 != null) {
                        isBid2 = anFXRate2.isRateInverted() ? !isBid2 : isBid2;
                        anFXRate2 = isBid2 ? fxPrc2.getBidFXRate() : fxPrc2.getOfferFXRate();
                    }
                    if (anFXRate2 != null) {
                        convvarCrncyAmt2 = limitingCurrency.round(anFXRate2.getAmount(totSetlAmt2, varCrncy));
                        // The market settlement amount is converted with the rate chosen for the
                        // plain settlement amount, not with its own side.
                        convvarCrncyMarketAmt2 = limitingCurrency.round(anFXRate2.getAmount(totSetlMarketAmt2, varCrncy));
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("PositionSubscriptionHelperC.calculateLimitPNL :: vob is " + calcValues + ", mde2 is " + mde2 + ", " + "fxrate2 is " + anFXRate2.getSpotRate() + ",isBid2 =" + isBid2 + ", convvarCrncyAmt2= " + convvarCrncyAmt2  + ",convvarCrncyMarketAmt2 = "+convvarCrncyMarketAmt2);
                        log.debug("PositionSubscriptionHelperC.calculateLimitPNL :: vob is " + calcValues + " PNL " + (convvarCrncyAmt2 + convBaseCrncyAmt1));
                    }
                }
                // The sum is only meaningful because both legs are now in the limit currency, or
                // are already in it.
                calcValues.setPNL(convvarCrncyAmt2 + convBaseCrncyAmt1);
                // Market PNL pairs the market settlement amount with the same converted principal
                // as the plain PNL. Example: principal +100, settlement -98, market settlement -97
                // gives PNL 2 and market PNL 3, all in the limit currency.
                calcValues.setMarketProfitLoss(convvarCrncyMarketAmt2+convBaseCrncyAmt1);
                calcValues.setLimitCurrency(limitingCurrency);

            } catch (Exception ex) {
                log.error("PositionSubscriptionHelperC.calculateLimitPNL :: Exception happened. cp = " + baseCrncy.getName() + "/" + varCrncy.getName() + " limit ccy is " + limitingCurrency + " mds = " + liveMds, ex);
            }
        }
    }

    public static boolean addDelayedSubscription(PositionSubscriptionWrapperC subInfo) {

        return PositionSubscriptionHelperC.delayedSet.add(subInfo);
    }

    /**
     * Removes only the given entries, so subscriptions added meanwhile survive.
     */
    public static void clearDelayedSubscriptionList(Collection list) {
        PositionSubscriptionHelperC.delayedSet.removeAll(list);
    }

    /**
     * This is a read-only live view: later adds and removes show through it.
     */
    public static Collection getDelayedSubscriptionList() {
        return Collections.unmodifiableSet(delayedSet);
    }

}
