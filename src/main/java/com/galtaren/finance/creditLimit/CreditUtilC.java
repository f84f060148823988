package com.galtaren.finance.creditLimit;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.cache.TradeCacheC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReference;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.Rule;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.expressions.ExpressionMath;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.Session;

/**
 *  Utility class related to credit limit management.
 */
public class CreditUtilC implements CreditLimitConstants
{

    private static Log      log = LogFactory.getLog (CreditUtilC.class);

    private static final String standardQuoteConvName = "STDQOTCNV";

    /**
     * Resolved once, when the class loads. If the named convention cannot be read, this field
     * stays null, and getSpotDate fails on every call.
     */
    private static FXRateConvention stdQuoteConv = (FXRateConvention)new ReadNamedEntityC().execute (FXRateConvention.class, standardQuoteConvName);

    /**
     * A tiny offset added to the limit in the report division, so a zero limit does not divide by
     * zero in SQL. Example: used 500 with limit 0 gives 500 / 0.000000001 * 100, a huge
     * percentage, and so that row sorts first.
     */
    static private Double   MIN_DOUBLE = new Double (0.000000001);

    /**
     *
     * Get tx object on current thread
     */
    public static IdcTransaction getTransaction ()
    {
        return IdcSessionManager.getInstance ().getTransaction ();
    }

    /**
     *      Start a new transaction named after the current thread.
     *      Returns null if the transaction could not be created.
     */
    public static IdcTransaction newTransaction ()
    {
        try
        {
            // The transaction is named after the current thread, which ties it to the thread it
            // was started on.
            return IdcSessionManager.getInstance ().newIdcTransaction (Thread.currentThread ().getName ());
        }
        catch (IdcNoSuchObjectException e)
        {
            return null;
        }
    }


    /**
     * Get current user from session context
     */
    public static User getSessionContextUser ()
    {
        try
        {
            return (User) IdcSessionManager.getInstance ().getSessionContext ().getUser ();
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getSessionContextUser.ERROR : Error getting the session context user.");
            return null;
        }
    }

    /**
     *  Commit the transaction.
     *  If there is an optimistic lock error, a warning is logged and an exception is not raised.
     *  A database exception is logged as an error and not raised. Any other exception is passed on to the caller.
     */
    public static void endTransaction (IdcTransaction tx)
    {
        // Null means this caller did not start a transaction, for example when startTransaction
        // returned null, so there is nothing to commit.
        if (tx != null)
        {
            try
            {
                tx.commit ();
            }
            catch (IdcOptimisticLockException iole)
            {
                log.warn ("CreditUtilC.endTransaction.WARN - Optimistic lock occured.", iole);
            }
            catch (IdcDatabaseException  dbe)
            {
                log.error ("CreditUtilC.endTransaction.ERROR - database exception.", dbe);
            }
            // deliberately not handling any other exceptions. let them goto the callers level.
        }

    }

    /**
     *      Does not check the references on this UOW. Just set the
     *      transaction on this thread/session to null. The reference to this
     *      UOW from this session will be lost. We are not doing a tx.release
     *      here.
     */
    public static void closeTransaction (IdcTransaction tx)
    {
        if (tx != null)
        {
            // Only the thread binding is cleared. The transaction itself is not released, so its
            // unit of work stays as it is.
            IdcSessionManager.getInstance ().setTransaction (null);
        }
    }

    /**
     *      Get credit limit org function for the given provider org.
     *      @param   creditProviderOrg
     *      @return  CreditLimitOrgFunction
     */
    public static CreditLimitOrgFunction getCreditLimitOrgFunction (Organization creditProviderOrg)
    {

        try
        {
            return creditProviderOrg.getCreditLimitOrgFunction ();
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCreditLimitOrgFunction.ERROR. org=" + creditProviderOrg, e);
            return null;
        }
    }

    /**
     *      Get credit limit rule set for the given provider org.
     *     @param   creditProviderOrg
     *     @return  CreditLimitRuleSet
     */
    public static CreditLimitRuleSet getCreditLimitRuleSet(Organization creditProviderOrg)
    {

        // This line runs before any null check, so a null org throws here. The custom field read
        // further down is the fallback for orgs that have no org function.
        CreditLimitOrgFunction creditOrgFunc = creditProviderOrg.getCreditLimitOrgFunction();
        if (creditOrgFunc != null)
        {
            return creditOrgFunc.getCreditLimitRuleSet();
        }
        else
        {
            if (log.isDebugEnabled())
            {
                log.debug("CreditUtilC.getCreditLimitRuleSet : No credit limit org function for org=" + creditProviderOrg.getShortName());
            }
            // without an org function the rule set is read from a custom field of the org
            return (CreditLimitRuleSet)creditProviderOrg.getCustomFieldValue("DirectFX_CreditLimitRuleSet");
        }
     }


    /**
     *      Start a new tx/UoW with the given read only classes, if there is no transaction for the current thread yet.
     *      Returns null if a transaction already exists.
     *      @param   readOnlyClasses a list of classes to be marked as read only for the session
     *      @return  IdcTransaction
     */
    public static IdcTransaction startTransaction (Vector readOnlyClasses)
    {
        IdcTransaction tx = null;
        try
        {
            IdcTransaction existingTx = getTransaction ();
            // A new transaction is created only when the thread has none. If one already exists,
            // null is returned, so the caller can tell it does not own the transaction and must
            // not commit or release it.
            tx = (existingTx == null) ? newTransaction () : null;
            if (tx != null)
            {
                tx.getUOW ().addReadOnlyClasses (readOnlyClasses);
               // The new transaction is bound to the thread so that later calls to getTransaction
               // on this thread find it.
               IdcSessionManager.getInstance ().setTransaction (tx);
            }
            else if (existingTx != null && !existingTx.isActive ())
            {
                log.error ("CreditUtilC.startTransaction.ERROR : Inactive Transaction or UnitOfWork. tx.Active="+
                            existingTx.isActive () + ",uow=" + existingTx.getUOW ());
            }
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.startTransaction.ERROR", e);
        }
        return tx;
    }

    /**
     * Sets the credit workflow message status to be SUCCESS or FAILURE
     * @param cwm
     * @param success
     */
    public static void setCreditWorkflowMessageStatus (CreditWorkflowMessage cwm, boolean success)
    {
        cwm.setStatus (success ? MessageStatus.SUCCESS : MessageStatus.FAILURE);
    }

    /**
     *      Get the collection of counterparty credit limit rules for the specified counterparty organization.
     *      @param   creditProviderOrg  the credit provider organization
     *      @param   creditCptyOrg  the credit counterparty organization
     *      @return  the collection of counterparty credit limit rules
     */
    public static Collection<CounterpartyCreditLimitRule> getCounterpartyCreditLimitRules (Organization creditProviderOrg, Organization creditCptyOrg)
    {

        Collection<CounterpartyCreditLimitRule> rules = new ArrayList<CounterpartyCreditLimitRule>();
        CreditLimitRuleSet clrs = getCreditLimitRuleSet (creditProviderOrg);
        // Every rule in the set is cast to a counterparty rule, so the set is expected to hold
        // only that type.
        Collection<Rule> cptyRules = clrs.getRules();
        for (Rule rule : cptyRules)
        {
            CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) rule;
            // org level rules have no trading party
            Organization cclrOrg = (cclr.getTradingParty () != null) ? cclr.getTradingParty ().getLegalEntityOrganization () : cclr.getTradingPartyOrganization ();
            // Rules without a trading party are org level rules and are matched by their trading
            // party organization. The other rules are matched by the organization of the trading
            // party's legal entity.
            if (creditCptyOrg.isSameAs (cclrOrg))
            {
                rules.add (cclr);
            }
        }

        return rules;
    }


    /**
     *      Get a Collection of Counterparty Credit Limit Rules for the specified Credit Provider Organization.&nbsp;
     *      Depending on the flag, either the active or the inactive rules are returned.
     */
    public static List<CounterpartyCreditLimitRule> getAllCptyCreditLimitRulesForProvider(Organization creditProviderOrg, boolean active) {
        ArrayList<CounterpartyCreditLimitRule> cptyRulesCollection = new ArrayList<CounterpartyCreditLimitRule>();
        try {
            CreditLimitRuleSet clrs = getCreditLimitRuleSet(creditProviderOrg);
            Collection<CounterpartyCreditLimitRule> cptyRules = clrs.getRules();
            for (CounterpartyCreditLimitRule cclr : cptyRules) {
                TradingParty tradParty = cclr.getTradingParty ();
                Organization countPartyCredLimitRuleOrg = cclr.getTradingPartyOrganization ();
                // The null org check comes before the trading party is used. At this point
                // tradParty itself may be null.
                if( null == countPartyCredLimitRuleOrg )
                {
                    log.warn(" Counter Party Organizations not found for Trading Party " + tradParty.getShortName ());
                    continue;
                }
                else
                {
                    // exclude the FXI rule
                    if( "FXI".equals (countPartyCredLimitRuleOrg.getShortName ()) )
                    {
                        // don't show the rule
                        continue;
                    }
                }
                // With active set, both trading party rules and org level rules are returned when
                // active. A trading party rule also needs a legal entity.
                if( active )
                {
                    if( tradParty != null) {
                        LegalEntity legalEntity = tradParty.getLegalEntity ();
                        if (legalEntity != null && cclr.isActive ()) {
                                cptyRulesCollection.add (cclr);
                        }
                    }
                    else
                    {
                        if ( cclr.isActive() )
                            cptyRulesCollection.add(cclr);
                    }

                }
                else
                {
                    // Inactive mode returns inactive trading party rules that are not org level,
                    // and inactive rules without a trading party only when they are org level.
                    if( tradParty != null)
                    {
                        LegalEntity legalEntity = tradParty.getLegalEntity ();
                        if (legalEntity != null) {
                                if ( !cclr.isActive() && !cclr.isOrgLevel() )
                                    cptyRulesCollection.add (cclr);
                        }
                    }
                    else
                    {
                        if ( !cclr.isActive() && cclr.isOrgLevel() )
                            cptyRulesCollection.add(cclr);
                    }
                }
            }
        }
        catch (Exception e) {
            log.error ("CreditUtilC.getAllCptyCreditLimitRulesForProvider.ERROR ", e);
        }
        return cptyRulesCollection;
    }

    /**
     *      Get a Collection of all Credit utilization for the specified Credit Provider Organization.
     */
    public static List<ReportQueryResult> getAllCreditUtilizationsFor(Organization creditProviderOrg, String cptyOrg, String cptyLE) {
        List<ReportQueryResult> creditUtilCollection = new ArrayList<ReportQueryResult>();
        try {
            CreditLimitRuleSet clrs = getCreditLimitRuleSet(creditProviderOrg);
            CreditLimitOrgFunction creditOrgFunc = getCreditLimitOrgFunction(creditProviderOrg);
            // Example: a horizon of 30 gives the period "29D", so the window runs from the current
            // trade date up to base date plus 29 days.
            int dailyExpHorizon = creditOrgFunc.getDailyExposureHorizon ();
            String displayCreditLimitPeriod = Integer.toString(dailyExpHorizon -1 ) + "D";
            IdcDate businessDate2 = clrs.getMarketDataSet ().getCurrentBaseDate () ;
            IdcDate businessDate1 = businessDate2.addDatePeriod(DateTimeFactory.newDatePeriod(displayCreditLimitPeriod));
            ExpressionBuilder eb = new ExpressionBuilder();

            // A null cuDate marks the aggregate, undated utilization. It passes both date bounds,
            // so aggregate rows always show up next to the daily rows.
            Expression dateExpr = eb.get("cuDate").isNull ().or(eb.get ("cuDate").greaterThanEqual(EndOfDayServiceFactory.getEndOfDayService ().getCurrentTradeDate ().asSqlDate () ));
            Expression dateExpr2 = eb.get("cuDate").isNull ().or( eb.get ("cuDate").lessThanEqual(businessDate1));
            Expression finalDateExp = dateExpr.and(dateExpr2);

            Expression creditRuleSetExpr = eb.get("ruleSetID").equal (clrs.getObjectId ());
            Expression fxiRemovalExpr = eb.get( "orgShortName" ).notEqual("FXI");
            Expression finalExpr = creditRuleSetExpr.and(finalDateExp).and(fxiRemovalExpr);
            // The legal entity filter is applied only when an org filter is also given. A legal
            // entity alone is ignored.
            if (((null != cptyOrg) && (cptyOrg.trim().length()>0))) {
                Expression cptyOrgExpr = eb.get( "orgShortName" ).equal(cptyOrg.trim());
                finalExpr = finalExpr.and(cptyOrgExpr);
                if (((null != cptyLE) && (cptyLE.trim().length()>0))) {
                    Expression cptyLEExpr = eb.get( "legalEntityShortName" ).equal(cptyLE.trim());
                    finalExpr = finalExpr.and(cptyLEExpr);
                }
            }

            // utilized percentage = used / limit * 100
            Expression expUtil = ExpressionMath.multiply(ExpressionMath.divide (eb.get("usedAmount"),
                                                                                ExpressionMath.add (eb.get("limitAmount"), MIN_DOUBLE)),
                                                         100);
            // available amount = limit * suspension% - (used + reserved) - (minimum used - limit * tolerance% - tolerance amount)
            Expression expAvail = ExpressionMath.subtract (ExpressionMath.subtract(ExpressionMath.multiply(eb.get("limitAmount"),
                                                                                                           ExpressionMath.divide(eb.get("suspensionPercent"), 100)),
                                                                                   ExpressionMath.add (eb.get("usedAmount"), eb.get("reservedAmount"))),
                    ExpressionMath.subtract (ExpressionMath.subtract (eb.get("minimumUsedAmount"), ExpressionMath.multiply(eb.get("limitAmount"), eb.get("reserveTolerancePercentage"))),
                                             eb.get("reserveToleranceAmount")));

            ReportQuery reportQuery = new ReportQuery (new ExpressionBuilder ());
            reportQuery.setReferenceClass (CreditUtilizationViewC.class);
            reportQuery.useCollectionClass(ArrayList.class);
            reportQuery.setSelectionCriteria(finalExpr);

            reportQuery.addAttribute("orgShortName", eb.get("orgShortName"));
            reportQuery.addAttribute("orgLongName", eb.get("orgLongName") );
            reportQuery.addAttribute("leShortName", eb.get("legalEntityShortName") );
            reportQuery.addAttribute("methodology", eb.get("methodologyShortName") );
            reportQuery.addAttribute("limit", eb.get("limitAmount") );
            reportQuery.addAttribute("limitCcy", eb.get("ccyShortName") );
            reportQuery.addAttribute("date", eb.get("cuDate") );
            reportQuery.addAttribute("usedAmt", eb.get("usedAmount") );
            reportQuery.addAttribute("utilizedPercentage", expUtil );
            reportQuery.addAttribute("availableAmount", expAvail );
            reportQuery.addAttribute("cptyRuleObjectId", eb.get ("cptyRuleID") );
            reportQuery.addAttribute("credLmtRuleObjectId", eb.get ("ruleID") );
            reportQuery.addAttribute("objectID", eb.get ("objectID") );

            // default ordering
            reportQuery.addOrdering(ExpressionMath.multiply(ExpressionMath.divide (eb.get("usedAmount"),
                                                                                   ExpressionMath.add (eb.get("limitAmount"), MIN_DOUBLE)),
                                    100).descending());
            reportQuery.addOrdering(eb.get("orgShortName").ascending());
            reportQuery.addOrdering(eb.get("legalEntityShortName").ascending());
            reportQuery.addOrdering(eb.get("cuDate").ascending());

            // A new session is opened for each call. Any error leaves the result as the empty
            // list.
            Session session = PersistenceFactory.newSession();
            creditUtilCollection = (ArrayList) session.executeQuery(reportQuery);
        }
        catch (Exception e) {
            log.error ("CreditUtilC.getAllCreditUtilizationsForProvider.ERROR ", e);
        }
        return creditUtilCollection;
    }

    /**
     *      Get expression to retrieve all Counterparty Credit Limit Rules for the specified Credit Provider Organization.
     *      If onlyActive is set, inactive Rules will not be returned.
     */
    public static Expression getAllCounterpartyCreditLimitRulesForCreditProviderOrganizationExpression(Organization org, boolean onlyActive) {

        ExpressionBuilder eb = new ExpressionBuilder();

        Expression expr = eb.get ("ruleSet").equal (CreditUtilC.getCreditLimitRuleSet (org));
        // Status 'A' is the active flag that the other queries in this class also filter on.
        if (onlyActive) expr = expr.and(eb.get("status").equal('A'));
        return expr;
    }


    /**
     *      Get expression to retrieve all Counterparty Credit Limit Rules for the specified Credit Provider Organization and Counterparty Organization.
     *      If onlyActive is set, inactive Rules will not be returned.
     */
    public static Expression getAllCounterpartyCreditLimitRulesForCounterpartyOrganizationExpression(Organization creditProviderOrg, Organization org1, boolean onlyActive) {

        ExpressionBuilder eb = new ExpressionBuilder();

        Expression expr = eb.get ("tradingPartyOrganization").equal(org1)
                            .and(eb.get ("ruleSet").equal(CreditUtilC.getCreditLimitRuleSet(creditProviderOrg)));
        if (onlyActive) expr = expr.and(eb.get("status").equal('A'));
        return expr;
    }

    /**
     *      Query all of the Counterparty Credit Limit Rules for the specified Credit Provider Organization and Counterparty Organization.
     *      If onlyActive is set, inactive Rules will not be returned.
     *      @return  a collection of Counterparty Credit Limit Rule objects, or null on error
     */
    public static Collection<CounterpartyCreditLimitRule> queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(Organization creditProviderOrg, Organization org1, boolean onlyActive) {
        try {
            Session session = PersistenceFactory.newSession();
            ReadAllQuery raq = new ReadAllQuery(CounterpartyCreditLimitRule.class);
            raq.useCollectionClass (ArrayList.class);
            raq.setSelectionCriteria (CreditUtilC.getAllCounterpartyCreditLimitRulesForCounterpartyOrganizationExpression(creditProviderOrg, org1, onlyActive));
            return (Collection) session.executeQuery (raq);
        }
        catch (Exception e) {
            // The message is built without org1, so only the provider appears in the log.
            log.error( new StringBuilder( 200 ).append("CreditUtilC.queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization.ERROR : Error getting all cpty rules for org=").append(",creditProviderOrg=").append(creditProviderOrg).toString(), e);
        }
        // Unlike the other query methods here, this one returns null on error. Callers check for
        // null before iterating.
        return null;
    }

    /**
     *      Get the collection of all counterparty credit limit rules for the specified trading party.
     *      Note the collection may will have zero, one or two credit limit rules.
     *      @param   creditProviderOrg  the credit provider organization
     *      @param   creditCpty  the credit counterparty trading party
     *      @return  the collection of counterparty credit limit rules
     */
    public static Collection<CounterpartyCreditLimitRule> getAllCounterpartyCreditLimitRulesForTradingParty(Organization creditProviderOrg, TradingParty creditCpty, boolean onlyActive) {

        // The query filters by the trading party's legal entity org. The loop below then narrows
        // the result to this trading party and to the org level rule.
        Collection<CounterpartyCreditLimitRule> allCptyRules = queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, creditCpty.getLegalEntityOrganization(), onlyActive);

        // look for the org level cpty rule and the cpty rule for this tradingparty
        // we should have at the most one (tp), and zero or one(org level) in this case
        Collection<CounterpartyCreditLimitRule> tpCclrs = new HashSet<CounterpartyCreditLimitRule>(2); // zero or at most two elements
        if( allCptyRules != null)
        {
            for (CounterpartyCreditLimitRule cclr : allCptyRules)
            {
                // TP null means cclr is at org level
                if( (cclr.getTradingParty () == null) || (creditCpty.isSameAs (cclr.getTradingParty ())))
                {

                    // for only active, check that the rule is active
                    if( (!onlyActive) || (onlyActive && cclr.isActive()))
                    {
                        tpCclrs.add(cclr);
                    }
                }
            }
        }

        return tpCclrs;
    }

    /**
     *      Get the collection of all counterparty credit limit rules for the specified trading party.
     *      from creditRule set
     *      Note the collection may will have zero, one or two credit limit rules.
     *      @param   clrs  the credit limit rule set
     *      @param   creditCptyOrg  the credit counterparty organization
     *      @param   creditCpty  the credit counterparty trading party
     *      @return  the collection of counterparty credit limit rules
     */
    public static Collection<CounterpartyCreditLimitRule> getAllCounterpartyCreditLimitRulesForTradingPartyFromCreditLimitRuleSet(CreditLimitRuleSet clrs, Organization creditCptyOrg, TradingParty creditCpty, boolean onlyActive) {

        Collection<CounterpartyCreditLimitRule> allCptyRules = clrs.getRules();

        // look for the org level cpty rule of the cpty org and the cpty rule for this tradingparty
        Collection<CounterpartyCreditLimitRule> tpCclrs = new HashSet<CounterpartyCreditLimitRule>(2); // zero or at most two elements
        if( allCptyRules != null)
        {
            for (CounterpartyCreditLimitRule cclr : allCptyRules)
            {
                // TP null means cclr is at org level
                if(( (cclr.getTradingParty () == null) && (creditCptyOrg.isSameAs(cclr.getTradingPartyOrganization())) ) || (creditCpty.isSameAs (cclr.getTradingParty ())))
                {
                    // if only requested for active rules then
                    if( (!onlyActive) || (onlyActive && cclr.isActive() ))
                    {
                        tpCclrs.add(cclr);
                    }
                }
            }
        }

        return tpCclrs;
    }

    /**
     *      Get trading party level Counterparty Credit Limit Rule for the specified Credit Provider Organization and Counterparty TradingParty.
     *      Inactive rules are taken too.
     *      @return  the trading party level rule, or null if none
     */
    public static CounterpartyCreditLimitRule getTradingPartyLevelCounterpartyCreditLimitRule(Organization creditProviderOrg, TradingParty creditcpty) {
        // Inactive rules are included so that a disabled trading party rule can still be found.
        Collection<CounterpartyCreditLimitRule> tpCptyRules = getAllCounterpartyCreditLimitRulesForTradingParty(creditProviderOrg, creditcpty, false);  // inactive rules too will be taken
        for( CounterpartyCreditLimitRule cclr : tpCptyRules)
        {
            if( cclr.getTradingParty () != null)
            {
                return cclr;
            }
        }
        return null;
    }

    /**
     *      Get org level Counterparty Credit Limit Rule for the specified Credit Provider Organization.
     *      Inactive rules are taken too.
     *      @return  the org level rule, or null if none
     */
    public static CounterpartyCreditLimitRule getOrgLevelCounterpartyCreditLimitRule(Organization creditProviderOrg, TradingParty creditCpty) {
        Collection<CounterpartyCreditLimitRule> tpCptyRules = getAllCounterpartyCreditLimitRulesForTradingParty(creditProviderOrg, creditCpty, false);  // inactive rules too will be taken
        for( CounterpartyCreditLimitRule cclr : tpCptyRules)
        {
            // could be be org level active or inactive but if there
            if( cclr.getTradingParty () == null)
            {
                return cclr;
            }
        }
        return null;
    }

    /**
     *      Get trading party level Counterparty Credit Limit Rule from the specified trading party or org level counterparty credit limit rules.<br>
     *      @return  the trading party level rule, or null if none
     */
    public static CounterpartyCreditLimitRule getTradingPartyLevelCounterpartyCreditLimitRule(Collection<CounterpartyCreditLimitRule> tpCptyRules) {
        for(CounterpartyCreditLimitRule cclr : tpCptyRules)
        {
            if( cclr.getTradingParty () != null)
            {
                return cclr;
            }
        }
        return null;
    }

    /**
     *      Get org level Counterparty Credit Limit Rule from the specified trading party or org level counterparty credit limit rules.<br>
     *      @return  the org level rule, or null if none
     */
    public static CounterpartyCreditLimitRule getOrgLevelCounterpartyCreditLimitRule(Collection<CounterpartyCreditLimitRule> tpCptyRules) {
        for( CounterpartyCreditLimitRule cclr : tpCptyRules)
        {
            // could be be org level active or inactive but if there
            if( cclr.getTradingParty () == null)
            {
                return cclr;
            }
        }
        return null;
    }

    /**
     *      Get the active Counterparty Credit Limit Rule for the specified trading party.
     *
     *      @param   creditProviderOrg  the credit provider organization
     *      @param   creditCpty  the credit counterparty trading party
     *      @return  the active Counterparty Credit Limit Rule
     */
    public static CounterpartyCreditLimitRule getActiveCounterpartyCreditLimitRuleForTradingParty(Organization creditProviderOrg, TradingParty creditCpty) {
        return getActiveCounterpartyCreditLimitRuleForTradingParty(creditProviderOrg, creditCpty, false);
    }

    /**
     *      Get the active Counterparty Credit Limit Rule for the specified trading party,
     *      looking it up in the credit utilization cache first if checkCache is set.
     *
     *      @param   creditProviderOrg  the credit provider organization
     *      @param   creditCpty  the credit counterparty trading party
     *      @return  the active Counterparty Credit Limit Rule
     */
    public static CounterpartyCreditLimitRule getActiveCounterpartyCreditLimitRuleForTradingParty(Organization creditProviderOrg, TradingParty creditCpty, boolean checkCache) {

        CounterpartyCreditLimitRule cclr = null;

        if (checkCache)
            cclr = CreditUtilizationManagerC.getInstance().getCreditUtilizationCache ().getActiveCounterpartyCreditLimitRule(creditProviderOrg, creditCpty);

        if (null == cclr)
        {
            long t0 = System.currentTimeMillis ();
            Collection<CounterpartyCreditLimitRule> cclrs=  getAllCounterpartyCreditLimitRulesForTradingParty(creditProviderOrg, creditCpty, true); // only active
            if( checkCache)
                log.info( new StringBuilder( 200 ).append("CU.getActiveCounterpartyCreditLimitRuleForTradingParty : Querying cpty credit limit rule for cpo=").append(creditProviderOrg).append(",cc=").append(creditCpty).append(" took ").append(System.currentTimeMillis ()-t0).append(",cclrs=").append(cclrs).toString());

            // A set has no defined order, so if more than one active rule matches, which one is
            // returned is arbitrary.
            return ( (cclrs != null && cclrs.size() > 0) ? (CounterpartyCreditLimitRule) cclrs.toArray()[0] : null );
        }
        return cclr;
    }
    /**
     *      Get credit limit classification for an utlization calculator.
     *      @param calc a utilization calculator object
     *      @return the corresponding credit limit classification object
     */
    public static CreditLimitClassification getCreditLimitClassification (CreditUtilizationCalculator calc)
    {
        if (calc != null)
        {
            // don't use shortNames for comparison as they may be modifed
            if (CreditUtilC.isSingleCreditLimitRule (calc))
            {
                return GROSS_NOTIONAL_CLASSIFICATION;
            }
            else if (CreditUtilC.isDailyCreditLimitRule (calc))
            {
                return DAILY_SETTLEMENT_CLASSIFICATION;
            }
        }

        return null;
    }

    /**
     *  Returns true if this is an org level credit utilization event.
     *  @param  creditProviderOrg the org for which credit is applied
     *  @param  creditCptyOrg the org for which credit is applied against
     *  @return true if credit limit rules abre present at org level, false otherwise
     */
    public static boolean isOrgLevelCredit (Organization creditProviderOrg, Organization creditCptyOrg)
    {
        // The org level check goes through the default legal entity of the counterparty org, so an
        // org without one yields no trading party.
        TradingParty tp = CounterpartyUtilC.getTradingParty(CreditUtilC.getDefaultlegalEntity (creditCptyOrg), creditProviderOrg);
        CounterpartyCreditLimitRule orgCclr = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(creditProviderOrg, tp);
        // An org level rule may exist and still not be flagged org level. In that case the result
        // is false.
        return (orgCclr != null) ? orgCclr.isOrgLevel () : false;
    }

    public static boolean isOrgLevelCreditExposure (CounterpartyCreditLimitRule cclr)
    {
        return (cclr != null) ? cclr.isOrgLevel () : false;
    }

    /**
     *      Release the specified transaction.
     *      @param   tx  the transaction
     */
    public static void releaseTransaction (IdcTransaction tx)
    {
        if (tx != null)
        {
            if (log.isDebugEnabled()) log.debug("CreditUtilC.releaseTransaction.DEBUG: Releasing the transaction created by the service.");
            tx.release();
        }
    }

    /**
     *      Get credit limit classification object for the given type.
     *      @param   type  the credit limit classification type (either DailySettlement or GrossNotional)
     *      @return  the credit limit classification object
     */
    public static CreditLimitClassification getCreditLimitClassification (String type) {

        try
        {
           // Null is rejected before the session lookup. Other types that match no entity return
           // whatever readObject gives back.
           if (type == null)
                return null;

            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(type);
            return (CreditLimitClassification) PersistenceFactory.newSession().readObject(CreditLimitClassification.class, expr);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCreditLimitClassification.ERROR : type="+type, e);
            return null;
        }
    }



    /**
     *      Get credit utilization calculator for the given name.
     *      @param   calcName  the calculator name
     *      @return  the credit utilization calculator object
     */
    public static CreditUtilizationCalculator getCreditUtilizationCalculator(String calcName) {

        try
        {
            if (calcName == null)
                return null;

            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(calcName);
            return (CreditUtilizationCalculator) PersistenceFactory.newSession().readObject(CreditUtilizationCalculator.class, expr);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCreditUtilizationCalculator.ERROR : calcName="+calcName, e);
            return null;
        }
    }


    public static MarginTemplate getCurrencyMarginTemplate(String templateName) {

        try
        {
           if (templateName == null)
                return null;

            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("shortName").equal(templateName);
            return (MarginTemplate) PersistenceFactory.newSession().readObject(MarginTemplate.class, expr);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCurrencyMarginTemplate.ERROR : templateName="+templateName, e);
            return null;
        }
    }

    /**
     *      Returns true if the specified credit utilization calculator is a single credit limit rule.
     *      Any agggregate amounts are used to aggregate all of the exposures for the counterparty.
     *      @param   calc  the credit utilization calculator
     *      @return  true if the calculator is a single credit limit rule
     */
    public static boolean isSingleCreditLimitRule (CreditUtilizationCalculator calc) {

        // don't use shortNames for comparison as they may be modifed
        // check whether the given calculator is one of the supported ones or not

        return CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR.isSameAs (calc) ||
               CreditLimitConstants.NET_OPEN_POSITION_CALCULATOR.isSameAs (calc) ||
               CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR.isSameAs (calc) ||
               CreditLimitConstants.AGGREGATE_NPR_SETTLEMENT_CALCULATOR.isSameAs (calc);
    }

      /**
     *      Returns true if the specified credit utilization calculator is a daily credit limit rule.
     *      @param   calc  the credit utilization calculator
     *      @return  true if the calculator is a daily credit limit rule
     */
    public static boolean isDailyCreditLimitRule (CreditUtilizationCalculator calc) {

        // don't use shortNames for comparison as they may be modifed
        // check whether the given calculator is one of the supported ones or not

        return CreditLimitConstants.DAILY_SETTLEMENT_LIMIT_CALCULATOR.isSameAs (calc) ||
               CreditLimitConstants.GROSS_DAILY_LIMIT_CALCULATOR.isSameAs (calc);
    }

    /**
     *      Returns true if the specified classification is a single credit limit rule.
     *      Any agggregate amounts are used to aggregate all of the exposures for the counterparty.
     *      @param   clsf  the credit classification
     *      @return  true if the classification is a single credit limit rule
     */
    public static boolean isSingleCreditLimitRule (CreditLimitClassification clsf) {

        // Only the gross notional classification counts as single.
        return CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION.isSameAs (clsf);
    }

    /**
     *      Get the the credit limit rule for the given credit limit classification.
     *      @param   cclr    the counterparty credit limit rule
     *      @param   clsf    the classification of the credit limit rule required
     *      @return  the credit limit rule for the given classification
     */
    public static CreditLimitRule getCreditLimitRule (CounterpartyCreditLimitRule cclr, CreditLimitClassification clsf) {

        Collection<Rule> rules = cclr.getChildrenRules();
        for (Rule rule : rules)
        {
            CreditLimitRule clr = (CreditLimitRule)rule;
            // A null classification never matches, so the result is null.
            if ((clsf != null) && (clsf.isSameAs (clr.getClassification ())))
                return clr;
        }
        return null;
    }

    /**
     *  Returns the default legal entity for the given organization.
     *  @param  org
     *  @return default legal entity
     */
    public static LegalEntity getDefaultlegalEntity (Organization org)
    {
        return org.getDefaultDealingEntity ();
    }

    /**
     *      Get the credit utilization expression that select all of the credit utilizations for which some exposure has been recognized.
     *      This means the used or reserved amount is non zero.
     *      @return  the credit utilization expression
     */
    public static Expression getUtilizedCreditUtilizationExpression(CreditLimitRule clr) {

        ExpressionBuilder eb = new ExpressionBuilder();
        // A utilization is selected when used or reserved is non zero. Undated aggregates are
        // kept, and dated rows are kept only from the current trade date on.
        Expression activeCUExpr = eb.get ("status").equal ('A');
        Expression clrExpr = eb.get ("creditLimitRule").equal (clr);
        Expression usedExpr = eb.get ("usedAmount").notEqual (0).or (eb.get ("reservedAmount").notEqual (0));
        Expression dateExpr = eb.get ("date").isNull ().or (eb.get ("date").greaterThanEqual (EndOfDayServiceFactory.getEndOfDayService ().getCurrentTradeDate ().asSqlDate ()));
        return activeCUExpr.and (clrExpr).and (usedExpr).and (dateExpr);
    }

    /**
     *      Get the credit utilization expression that select all of the credit utilizations for which some exposure has been recognized.
     *      This means the used or reserved amount is non zero.
     *      @return  the credit utilization expression
     */
    public static Expression getUtilizedCreditUtilizationExpression(CreditLimitRuleSet clrs) {

        ExpressionBuilder eb = new ExpressionBuilder();
        Expression activeCUExpr = eb.get ("status").equal ('A');
        Expression activeClrExpr = eb.get ("creditLimitRule").get("status").equal('A');
        // The utilization, its rule and the parent counterparty rule must all be active.
        Expression activeCclrExpr = eb.get ("creditLimitRule").get("ruleParent").get("status").equal('A');
        Expression clrExpr = eb.get ("creditLimitRule").get("ruleParent").get("ruleSet").equal(clrs);
        Expression usedExpr = eb.get ("usedAmount").notEqual (0).or (eb.get ("reservedAmount").notEqual (0));
        Expression dateExpr = eb.get ("date").isNull ().or (eb.get ("date").greaterThanEqual (EndOfDayServiceFactory.getEndOfDayService ().getCurrentTradeDate ().asSqlDate ()));

        return activeCUExpr.and (activeClrExpr).and (activeCclrExpr).and (clrExpr).and (usedExpr).and(dateExpr);
    }


    /**
     *      Get the credit utilization expression that select all of the aggregate credit utilizations matching  the specified credit limit rule set.
     *      @param   clrs  the credit limit rule set
     *      @return  the credit utilization expression
     */
    public static Expression getAggregateCreditUtilizationExpression(CreditLimitRuleSet clrs) {

        ExpressionBuilder eb = new ExpressionBuilder();
        Expression clrExpr = eb.get ("creditLimitRule");
        Expression cclrExpr = clrExpr.get ("ruleParent");
        Expression activeCUExpr = eb.get ("status").equal ('A');
        Expression activeClrExpr = clrExpr.get("status").equal ('A');
        Expression activeCclrExpr = cclrExpr.get("status").equal('A');
        Expression clrsExpr = cclrExpr.get("ruleSet").equal(clrs);
        Expression calcExpr = clrExpr.get("creditUtilizationCalculator").notNull ();
        // Undated rows only, so just aggregate utilizations are returned.
        Expression dateExpr = eb.get ("date").isNull ();
        // Rules whose counterparty org is inactive are also skipped.
        Expression cptyOrgExpr = cclrExpr.get("tradingPartyOrganization").get("status").equal('A');
        return activeCUExpr.and(activeClrExpr).and(activeCclrExpr).and(clrsExpr).and (calcExpr).and (dateExpr).and (cptyOrgExpr);
    }

    /**
     *      Get the collection of aggregate credit utilizations for the specified credit provider organization.
     *      @param   creditProviderOrg  the credit provider organization
     *      @return  the collection of aggregate credit utilizations
     */
    public static Collection<CreditUtilization> getAggregateCreditUtilizations (Organization creditProviderOrg)
    {
        try
        {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (creditProviderOrg);
            if (clrs != null)
            {
                ReadAllQuery raq = new ReadAllQuery(CreditUtilization.class);
                raq.setSelectionCriteria (getAggregateCreditUtilizationExpression (clrs));
                return (Collection) PersistenceFactory.newSession ().executeQuery (raq);
            }
            log.info ("CreditUtilC.getAggregateCreditUtilizations : Not a credit provider="+creditProviderOrg);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getAggregateCreditUtilizations.ERROR. creditProviderOrg="+creditProviderOrg, e);
        }
        // Empty, rather than null, is returned both when there is no rule set and on error.
        return new ArrayList<CreditUtilization> ();
    }


    /**
     *      Get the collection of utilized credit utilizations for the speciifed credit limit rule.
     *      @param   clr  the credit limit rule
     *      @return  the collection of utilized credit utilizations
     */
    public static Collection<CreditUtilization> getUtilizedCreditUtilizations (CreditLimitRule clr) {

        try
        {
            // order by date
            ReadAllQuery raq = new ReadAllQuery (CreditUtilization.class);
            raq.setSelectionCriteria (getUtilizedCreditUtilizationExpression (clr));
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression dateExpr = eb.get ("date");
            raq.addOrdering (dateExpr);
            return (Collection) PersistenceFactory.newSession().executeQuery (raq);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getUtilizedCreditUtilizations.ERROR. clr="+clr, e);
        }
        return new ArrayList<CreditUtilization> ();
    }


    /**
     *      Get the collection of utilized credit utilizations for the speciifed credit limit rule set.
     *      @param   clrs  the credit limit rule set
     *      @return  the collection of utilized credit utilizations
     */
    public static Collection<CreditUtilization> getUtilizedCreditUtilizations(CreditLimitRuleSet clrs) {

        try
        {
            return PersistenceFactory.newSession().readAllObjects (CreditUtilization.class, getUtilizedCreditUtilizationExpression (clrs));
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getUtilizedCreditUtilizations.ERROR. clrs="+clrs, e);
        }
        return new ArrayList<CreditUtilization> ();
    }

    /**
     *      Get the collection of supported credit limit classifications for the specified credit provider organization.
     *      @param   creditProviderOrg  the credit provider organization
     *      @return  the collection of supported credit limit classifications
     */
    public static Collection<CreditLimitClassification> getSupportedCreditLimitClassifications (Organization creditProviderOrg) {

        // first check in the org function
        CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg);
        // getCreditLimitOrgFunction returns null when the org has no org function, and then the
        // configured types are used.
        Collection<CreditLimitClassification> supportedTypes = (orgFunc != null) ? orgFunc.getSupportedCreditLimitClassifications () : null;

        if( supportedTypes == null || supportedTypes.isEmpty())
        {
            // if org does not have credit limit classification(s) then fall back on the supported credit types in the configuration mbean
            log.warn("CreditUtilC.getSupportedCreditLimitClassifications.WARN : Org function does not have supported types. org="+creditProviderOrg);
            // Falls back to the mbean types, which could also come back empty.
            supportedTypes = CreditUtilC.getConfiguredSupportedCreditLimitClassifications (creditProviderOrg);
        }

        return supportedTypes;
    }

    /**
     *      Gets as collection of configured supported credit limit classifications for the specified credit provider organization from credit configuration mbean.
     *      @param   creditProviderOrg  the credit provider organization
     *      @return  the collection of configured supported credit limit classifications
     */
    public static Collection<CreditLimitClassification> getConfiguredSupportedCreditLimitClassifications (Organization creditProviderOrg) {

        // The set holds at most the two known classifications, and unknown names are only logged.
        Collection<CreditLimitClassification> supportedTypes = new HashSet<CreditLimitClassification>(2); // at the most 2 elements
        Collection<String> types = CreditConfigurationFactory.getCreditConfigurationMBean().getSupportedCreditTypes ();
        if (types != null && !types.isEmpty ())
        {
            for (String type : types)
            {
                if ("GROSSNOTIONAL".equals (type))
                {
                    supportedTypes.add (CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION);
                }
                else if ("DAILYSETTLEMENT".equals (type))
                {
                    supportedTypes.add (CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION);
                }
                else
                {
                    log.error ("CreditUtilC.getSupportedCreditLimitClassifications.ERROR : Unsupported credit type="+type);
                }
            }
        }
        else
        {
            log.error ("CreditUtilC.getSupportedCreditLimitClassifications.ERROR : Supported credit types not specified. org="+creditProviderOrg
                       +",isFI="+isFI(creditProviderOrg)+",isExtLP="+isExternalLP(creditProviderOrg));
        }

        return supportedTypes;
    }

    /**
     *      Returns true if the specified credit utilization calculator is a netting calculator.
     *      @param   calc  the credit utilization calculator
     *      @return  true if the calculator is a netting calculator
     */
    public static boolean isNettingCalculator (CreditUtilizationCalculator calc) {

        // don't use shortNames for comparison as they may be modifed
        // check whether the given calculator is one of the supported ones or not
        return CreditLimitConstants.AGGREGATE_LIMIT_CALCULATOR.isSameAs (calc) ||
               CreditLimitConstants.DAILY_SETTLEMENT_LIMIT_CALCULATOR.isSameAs (calc) ||
               CreditLimitConstants.NET_OPEN_POSITION_CALCULATOR.isSameAs (calc) ||
               CreditLimitConstants.AGGREGATE_NPR_SETTLEMENT_CALCULATOR.isSameAs (calc);
    }

    /**
     *      Get the specified credit provider organization's default aggregate credit utilization calculator.
     *      @param   creditProviderOrg  the credit provider organization
     *      @return  the default aggregate credit utilization calculator
     */
    public static CreditUtilizationCalculator getDefaultAggregateCreditUtilizationCalculator (Organization creditProviderOrg) {

        CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg);

        // Without an org function the gross calculator is the default. With one, its own value is
        // returned even when that value is null.
        return orgFunc != null ? orgFunc.getDefaultAggregateCreditUtilizationCalculator () : GROSS_AGGREGATE_LIMIT_CALCULATOR;
    }

    /**
     *      Get the specified credit provider organization's default daily credit utilization calculator.
     *      @param   creditProviderOrg  the credit provider organization
     *      @return  the default daily credit utilization calculator
     */
    public static CreditUtilizationCalculator getDefaultDailyCreditUtilizationCalculator (Organization creditProviderOrg) {

        CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg);
        return orgFunc != null ? orgFunc.getDefaultDailyCreditUtilizationCalculator () : GROSS_DAILY_LIMIT_CALCULATOR;
    }


    /**
     *      Get the default credit utilization calculator for the given classification.
     *      @param   clsf  the credit limit classification
     *      @return  the default credit utilization calculator
     */
    public static CreditUtilizationCalculator getDefaultCreditUtilizationCalculator (CreditLimitClassification clsf) {

        if (CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION.isSameAs (clsf))
            return CreditLimitConstants.GROSS_DAILY_LIMIT_CALCULATOR;
        else if( CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION.isSameAs (clsf))
            return CreditLimitConstants.GROSS_AGGREGATE_LIMIT_CALCULATOR;
        return null;
    }

    /**
     *      Get the specified credit provider organization's default credit utilization calculator for the given classification.
     *      @param   creditProviderOrg  the credit provider organization
     *      @param   clsf  the credit limit classification
     *      @return  the default credit utilization calculator
     */
    public static CreditUtilizationCalculator getDefaultCreditUtilizationCalculator (Organization creditProviderOrg, CreditLimitClassification clsf) {

        if (CreditLimitConstants.DAILY_SETTLEMENT_CLASSIFICATION.isSameAs (clsf))
            return CreditUtilC.getDefaultDailyCreditUtilizationCalculator (creditProviderOrg);
        else if (CreditLimitConstants.GROSS_NOTIONAL_CLASSIFICATION.isSameAs (clsf))
            return CreditUtilC.getDefaultAggregateCreditUtilizationCalculator (creditProviderOrg);
        return null;
    }

    /**
     *  Get the market data set from the credit limit setup.
     */
    public static MarketDataSet getMarketDataSet (Organization org) {

        // first check in the org function, later in the credit limit rule set
        CreditLimitOrgFunction orgFunction = CreditUtilC.getCreditLimitOrgFunction (org);
        // The org function's data set comes first, then the rule set's. Null is returned when
        // neither has one.
        if (orgFunction != null && orgFunction.getMarketDataSet () != null)
        {
           return orgFunction.getMarketDataSet ();
        }
        else
        {
            // if could not find it, then falls back to creditLimitRuleset
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (org);
            return (clrs != null) ? clrs.getMarketDataSet () : null;
        }
    }

    /**
     * Returns the trade log message for a credit workflow for the given entity
     * @param contextInfo
     * @param creditEntity
     * @param creditProviderLe
     * @param creditCpty
     * @param creditCptyOrg
     * @return
     */
    public static String getCreditWorkflowLogMessage (String contextInfo, Entity creditEntity, LegalEntity creditProviderLe, TradingParty creditCpty, Organization creditCptyOrg)
    {
        return (new StringBuilder( 200 )).append( contextInfo ).append(" - TxId=").append(
                getTransactionId (creditEntity)).append(",trade=").append(creditEntity).append(",creditProviderLe=").append( creditProviderLe != null ? creditProviderLe.getShortName() : null ).append(",creditCpty=")
                .append( creditCpty != null ? creditCpty.getShortName() : null ).append(",creditCptyOrg=").append( creditCptyOrg != null ? creditCptyOrg.getShortName() : null ).toString();
    }

    /**
     * Returns the result trade log message for a credit workflow for the given entity
     * @param contextInfo
     * @param creditEntity
     * @param creditProviderLe
     * @param creditCpty
     * @param isLe1Maker
     * @param cwm
     * @return
     */
    public static String getCreditWorkflowResultLogMessage (String contextInfo, Entity creditEntity, LegalEntity creditProviderLe, TradingParty creditCpty, boolean isLe1Maker, CreditWorkflowMessage cwm)
    {
        StringBuilder buf = (new StringBuilder( 200 ));
        buf.append( contextInfo ).append(" - TxId=").append( getTransactionId (creditEntity)).append(",creditProviderLe=").append( creditProviderLe != null ? creditProviderLe.getShortName() : null ).append(",creditCpty=")
                .append( creditCpty != null ? creditCpty.getShortName() : null ).append(",isLe1Maker=").append( isLe1Maker ).append(",cwm.status=").append( cwm != null ? cwm.getStatus() : null );
        if (cwm != null && cwm.getErrors () != null)
        {
            for(Iterator iter=cwm.getErrors ().iterator (); iter.hasNext ();)
            {
                ErrorMessage errMsg = (ErrorMessage)iter.next ();
                buf.append(",errorMsg=").append (errMsg.getErrorCode ());
            }
        }
        return buf.toString ();
    }

    /**
     * Returns the trade log message for a bilateral credit workflow for the given entity
     * @param contextInfo
     * @param creditEntity
     * @param le1
     * @param le2
     * @param isLe1Maker
     * @param cwm
     * @return
     */
    public static String getBilateralCreditWorkflowLogMessage (String contextInfo, Entity creditEntity, LegalEntity le1, LegalEntity le2, boolean isLe1Maker, CreditWorkflowMessage cwm)
    {
        StringBuilder buf = (new StringBuilder( 200 ));
        buf.append( contextInfo ).append(" - TxId=").append( getTransactionId (creditEntity)).append(",le1=").append( le1 != null ? le1.getShortName() : null ).append(",le2=")
                .append( le2 != null ? le2.getShortName() : null ).append(",isLe1Maker=").append( isLe1Maker ).append(",cwm.status=").append( cwm != null ? cwm.getStatus() : null );
        if (cwm != null && cwm.getErrors () != null)
        {
            for(Iterator iter=cwm.getErrors ().iterator (); iter.hasNext ();)
            {
                ErrorMessage errMsg = (ErrorMessage)iter.next ();
                buf.append(",errorMsg=").append (errMsg.getErrorCode ());
            }
        }
        return buf.toString ();
    }

    /**
     * A util method that exposes the transaction id method from the different classes (trade
     * quote and request).
     * @param creditEntity
     * @return
     */
    static public String getTransactionId (Entity creditEntity)
    {
        try {
            if (creditEntity instanceof Trade)
            {
                return ((Trade) creditEntity).getTransactionID ();
            }
            else if (creditEntity instanceof Quote)
            {
                return ((Quote) creditEntity).getTransactionID ();
            }
            else if (creditEntity instanceof Request)
            {
                return ((Request) creditEntity).getTransactionID ();
            }
        }
        catch (Exception e)
        {
            log.error ("CU.getTransactionId : Exception while getting the transaction id info from entity="+creditEntity, e);
        }
        return null;
    }

    /**
     * A util method that exposes the trade date method from the different classes (trade
     * quote and request).
     * @param creditEntity
     * @return
     */
    static public IdcDate getTradeDate (Entity creditEntity)
    {
        try {
            if (creditEntity instanceof Trade)
            {
                return ((Trade) creditEntity).getTradeDate ();
            }
            else if (creditEntity instanceof Quote)
            {
                return ((Quote) creditEntity).getRequest ().getCreatedBusinessDate ();
            }
            else if (creditEntity instanceof Request)
            {
                return ((Request) creditEntity).getCreatedBusinessDate ();
            }
        }
        catch (Exception e)
        {
            log.error ("CU.getTradeDate : Exception while getting the trade date info from entity="+creditEntity, e);
        }
        return null;
    }

    /**
     * Returns the error code from the credit workflow message. Useful in error logging methods.
     * @param cwm
     * @return
     */
    public static String getErrorCode (CreditWorkflowMessage cwm)
    {
        if (cwm != null && cwm.getErrors () != null)
        {
            // Only the first error is reported. An empty error collection makes next() throw.
            return ((ErrorMessage)cwm.getErrors ().iterator ().next ()).getErrorCode ();
        }
        return null;
    }

    /**
     * Returns the suspension percentage of the counterparty rule, or of the credit limit rule set if not set.
     * @param cu
     * @return
     */
    public static Double getSuspensionPercentage (CreditUtilization cu)
    {
        CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule ().getParentRule ();
        Double tpPercent = cclr.getSuspensionPercentage ();
        // The counterparty value overrides the rule set value, and null means it is not set.
        return (tpPercent != null) ? tpPercent : ((CreditLimitRuleSet)cclr.getRuleSet ()).getSuspensionPercentage ();
    }

    /**
     * Returns the warning percentage of the counterparty rule, or of the credit limit rule set if not set.
     * @param cu
     * @return
     */
    public static Double getWarningPercentage (CreditUtilization cu)
    {
        CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule ().getParentRule ();
        Double tpPercent = cclr.getWarningPercentage ();
        return (tpPercent != null) ? tpPercent : ((CreditLimitRuleSet)cclr.getRuleSet ()).getWarningPercentage ();
    }

    /**
     * Returns the notification percentage of the counterparty rule, or of the credit limit rule set if not set.
     * @param cu
     * @return
     */
    public static Double getNotificationPercentage (CreditUtilization cu)
    {
        CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule ().getParentRule ();
        Double tpPercent = cclr.getNotificationPercentage ();
        return (tpPercent != null) ? tpPercent : ((CreditLimitRuleSet)cclr.getRuleSet ()).getNotificationPercentage ();
    }

    /**
     * Returns the notification email ids set at the counterparty rule and the credit limit rule set level.
     * @param cu
     * @return
     */
    public static Collection<String> getNotificationEmailAddress (CreditUtilization cu)
    {
        CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule ().getParentRule ();
        return getNotificationEmailAddress (cclr);
    }

    /**
     * Returns the notification email ids set at the counterparty rule and the credit limit rule set level.
     * @param cclr
     * @return
     */
    public static Collection<String> getNotificationEmailAddress (CounterpartyCreditLimitRule cclr)
    {
        Collection<String> emailList = null;
        String cptyEmail = cclr.getNotificationEmailAddress ();
        String orgEmail = ((CreditLimitRuleSet)cclr.getRuleSet ()).getNotificationEmailAddress ();
        // Null, not an empty set, is returned when neither level has an address.
        if (cptyEmail != null || orgEmail != null)
        {
            emailList = new HashSet<String> ();
            if (cptyEmail != null)
            {
                // The separator is a comma if one is present anywhere, otherwise a semicolon. A
                // mixed list is split on commas only.
                emailList.addAll (IdcUtilC.arrayAsArrayList (IdcUtilC.getSubstring (cptyEmail, cptyEmail.indexOf (",") != -1 ? "," : ";")));
            }
            if (orgEmail != null)
            {
                emailList.addAll (IdcUtilC.arrayAsArrayList (IdcUtilC.getSubstring (orgEmail, orgEmail.indexOf (",") != -1 ? "," : ";")));
            }
        }
        return emailList;
    }

    /**
     * Returns the email id from where credit limit notification needs to be sent out to the
     * counterparty.
     */
    public static String getSenderEmailAddress (CounterpartyCreditLimitRule cclr)
    {
        String senderEmailAddress = null;
        try {
            // Any failure, including a missing org function, falls back to the configured sender
            // below.
            senderEmailAddress = CreditUtilC.getCreditLimitOrgFunction ( ((CreditLimitRuleSet)cclr.getRuleSet ()).getOrganization () ).getSenderEmailAddress ();
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getSenderEmailAddress.ERROR : exception. cclr="+cclr);
        }
        return (senderEmailAddress != null) ? senderEmailAddress : CreditConfigurationFactory.getCreditConfigurationMBean().getCreditNotificationSenderEmailAddress();
    }

    /**
     * The method identifies whether a credit utilization is valid for revaluation for
     * the historical settlements.
     * @param cu
     * @return
     */
    public static boolean isValidCreditUtilizationForRevaluation (CreditUtilization cu)
    {
        try {
            CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule ().getParentRule ();
            CreditLimitRuleSet clrs = ((CreditLimitRuleSet)cclr.getRuleSet ());
            // A zero limit excludes the utilization from revaluation.
            return (cclr.isActive () && cclr.isEnabled () && clrs.isEnabled () && cu.getLimit () > 0.0);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.isValidCreditUtilizationForRevaluation.ERROR : Exception while checking CU="+cu, e);
            return false;
        }
    }

    /**
     * Initialises the credit workflow message with the necessary fields.
     * @param creditCpty
     * @param creditCptyOrg
     * @param creditProviderOrg
     * @return
     */
    public static CreditWorkflowMessage initialiseCreditWorkflowMessage (TradingParty creditCpty, Organization creditCptyOrg, Organization creditProviderOrg)
    {

        LegalEntity defaultLe = getDefaultlegalEntity (creditProviderOrg);
        if (defaultLe == null)
        {
            log.warn( "CreditUtilC.initialiseCreditWorkflowMessage.WARN : No default Legal Entity for org="+creditProviderOrg );
        }

        return initialiseCreditWorkflowMessage (creditCpty, creditCptyOrg, defaultLe);
    }

    /**
     * Initialises the credit workflow message with the necessary fields.
     * @param creditCpty
     * @param creditCptyOrg
     * @param creditProviderLe
     * @return
     */
    public static CreditWorkflowMessage initialiseCreditWorkflowMessage (TradingParty creditCpty, Organization creditCptyOrg, LegalEntity creditProviderLe)
    {

        CreditWorkflowMessage cwm = new CreditWorkflowMessageImpl ();
        // This throws when the provider has no default legal entity. The other overload only warns
        // about that case before calling here.
        Organization creditProviderOrg = creditProviderLe.getOrganization ();

        CreditUtilC.setCreditWorkflowMessageStatus (cwm, true);
        cwm.setTradingParty (creditCpty);
        cwm.setOrganization (creditProviderOrg);
        cwm.setLegalEntity (creditProviderLe);

        // use the trading party's legal entity organization, not the trading party's organization
        if (creditCptyOrg == null && creditCpty != null)
        {
            creditCptyOrg = creditCpty.getLegalEntityOrganization ();
        }

        cwm.setTradingPartyOrganization (creditCptyOrg);

        // return the credit workflow message
        return cwm;
    }

    /**
     * Get the credit limit currency for the counterparty
     * @param creditProviderOrg
     * @param creditCptyOrg
     * @param creditCpty
     * @return
     */
    public static Currency getCounterpartyCreditLimitCurrency (Organization creditProviderOrg, Organization creditCptyOrg, TradingParty creditCpty)
    {
        try
        {
            if (creditCpty == null && creditCptyOrg != null)
            {
                creditCpty = CounterpartyUtilC.getTradingParty (CreditUtilC.getDefaultlegalEntity (creditCptyOrg), creditProviderOrg);
            }

            if (creditCpty != null)
            {
                CounterpartyCreditLimitRule cclr=CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(creditProviderOrg, creditCpty);
                if (cclr != null)
                {
                    Collection<Rule> rules = cclr.getChildrenRules();
                    // The first child rule that has a currency wins. The order depends on the
                    // collection returned by getChildrenRules.
                    for (Rule rule : rules)
                    {
                       CreditLimitRule creditLimitRule = (CreditLimitRule)rule;
                       if (creditLimitRule.getCurrency() != null)
                       {
                           return creditLimitRule.getCurrency();
                       }
                    }
                }
                else
                {
                  if (log.isDebugEnabled()) log.debug (new StringBuilder( 200 ).append("CreditUtilC.getCounterpartyCreditLimitCurrency : No org level cpty rule for creditProviderOrg= ").append(creditProviderOrg).append(",creditCptyOrg=").append(creditCptyOrg).append(",creditCpty=").append(creditCpty).toString () );
                }
            }
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCounterpartyCreditLimitCurrency.ERROR : creditProviderOrg="+creditProviderOrg, e);
        }
        // in case org level cpty rule or limits are not there
        return getLimitCurrency (creditProviderOrg);
    }
    public static Currency getReportingCurrency (Organization creditProviderOrg)
    {
        LegalEntity defaultLe = CreditUtilC.getDefaultlegalEntity (creditProviderOrg);

        BusinessCenter businessCenter = defaultLe.getBusinessCenter ();
        return businessCenter.getReportingCurrency ();
    }

    public static Currency getLimitCurrency (Organization creditProviderOrg)
    {
        try
        {
            Currency ccy=CreditUtilC.getCreditLimitOrgFunction(creditProviderOrg).getCreditLimitCurrency();
            if (ccy == null)
            {
                log.warn("CreditUtilC.getLimitCurrency.WARN : No limit currency in credit limit org function. org="+creditProviderOrg);
            }

            // A missing limit currency falls back to the reporting currency of the default legal
            // entity's business center.
            return (ccy != null) ? ccy : getReportingCurrency (creditProviderOrg);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getLimitCurrency.ERROR : creditProviderOrg="+creditProviderOrg, e);
            return null;
        }
    }


    /**
     *  Returns a collection of active credit utilization events.
     *  @param cu credit utilization
     */
    public static Collection<CreditUtilizationEvent> getActiveCreditUtilizationEvents (CreditUtilization cu, IdcDate businessDate)
    {
        try
        {
            Session session = PersistenceFactory.newSession ();
            ReadAllQuery raq = new ReadAllQuery (CreditUtilizationEvent.class);
            raq.useCollectionClass (ArrayList.class);
            raq.setSelectionCriteria (getActiveCreditUtilizationEventExpression (cu, businessDate));
            return (Collection<CreditUtilizationEvent>) session.executeQuery (raq);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getActiveCreditUtilizationEvents.ERROR : Error getting credit utilization events for cu="+cu, e);
        }
        return null;
    }

    /**
     *  Returns the expression to return the active collection of credit utilization events
     *  for a given utilization object.
     *  @param cu
     *  @return expression to return the collection of credit utilization events
     */
    public static Expression getActiveCreditUtilizationEventExpression (CreditUtilization cu, IdcDate businessDate)
    {
        ExpressionBuilder eb = new ExpressionBuilder ();
        Expression statusExpr = eb.get ("status").equal ('A');
        Expression lastActionExpr = eb.get ("lastAction").equal ('A');
        Expression clrExpr = eb.get ("creditUtilization").get ("objectID").equal (cu.getObjectID ());
        // Events without a settlement date, or settling before businessDate, are excluded.
        Expression dateExpr =  eb.get ("settlementDate").notNull ().and(eb.get("settlementDate").greaterThanEqual(businessDate));
        return lastActionExpr.and (statusExpr).and (clrExpr).and (dateExpr);
    }

    /**
     * Returns all of the counterparty organizations associated with a provider.
     * @param creditProviderOrg
     * @return collection of cpty organizations having credit relationships with creditProviderOrg
     */
    public static Collection<Organization> getCounterpartyOrganizations (Organization creditProviderOrg)
    {
        Collection<Organization> cptyOrgs = new HashSet<Organization>();
        try
        {
            Session session = PersistenceFactory.newSession ();
            ExpressionBuilder eb = new ExpressionBuilder ();
            Expression expr = eb.get ("namespace").equal(creditProviderOrg.getNamespace ());
            ReportQuery query = new ReportQuery(eb);
            query.setReferenceClass (CounterpartyCreditLimitRuleC.class);
            query.setSelectionCriteria (expr);
            // HashSet makes the report rows distinct, and the org set removes duplicates again.
            query.useCollectionClass (HashSet.class);
            query.addAttribute ("cptyOrg", eb.get ("tradingPartyOrganization").get ("objectID"));

            Collection<ReportQueryResult> results = (Collection<ReportQueryResult>)session.executeQuery (query);
            if (results != null)
            {
                // One reference object is reused for every row, with only its id changed before
                // each getObject.
                EntityReference entityRef = MessageFactory.newEntityReference ();
                entityRef.setClassName (Organization.class.getName ());
                entityRef.setReferenceOnly (true);

                for (ReportQueryResult row : results)
                {
                    long orgObjectId = ((Number)row.get ("cptyOrg")).longValue ();
                    entityRef.setObjectID (orgObjectId);
                    cptyOrgs.add ((Organization)entityRef.getObject ());
                }
            }
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCounterpartyOrganizations.ERROR : creditProviderOrg="+creditProviderOrg, e);
        }
        return cptyOrgs;
    }


    /**
     *  Returns a collection of all credit utilization events.
     *  @param cu credit utilization
     */
    public static Collection<CreditUtilizationEvent> getCreditUtilizationEvents (CreditUtilization cu)
    {
        try
        {
            Session session = PersistenceFactory.newSession ();
            ReadAllQuery raq = new ReadAllQuery (CreditUtilizationEvent.class);
            raq.useCollectionClass (ArrayList.class);
            raq.setSelectionCriteria (getCreditUtilizationEventExpression (cu));
            return (Collection<CreditUtilizationEvent>) session.executeQuery (raq);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCreditUtilizationEvents.ERROR : Error getting credit utilization events for cu="+cu, e);
        }
        return null;
    }

    /**
     *  Returns a collection of all credit utilization events.
     */
    public static Collection<CreditUtilizationEvent> getCreditUtilizationEvents (Organization creditProviderOrg, Organization creditCptyOrg)
    {
        try
        {
            Session session = PersistenceFactory.newSession ();
            ReadAllQuery raq = new ReadAllQuery (CreditUtilizationEvent.class);
            raq.useCollectionClass (ArrayList.class);
            raq.setSelectionCriteria (getCreditUtilizationEventExpression (creditProviderOrg, creditCptyOrg));
            return (Collection<CreditUtilizationEvent>) session.executeQuery (raq);
        }
        catch (Exception e)
        {
            log.error ( new StringBuilder( 200 ).append("CreditUtilC.getCreditUtilizationEvents.ERROR : Error getting credit utilization events for creditProviderOrg=").append(creditProviderOrg).append(",creditCptyOrg=").append(creditCptyOrg).toString(), e);
        }
        return null;
    }

     /**
     *  Returns the expression to return the collection of credit utilization events
     *  for a given Provider organization and counterparty organization.
     *  @return expression to return the collection of credit utilization events
     */
    public static Expression getCreditUtilizationEventExpression (Organization creditProviderOrg, Organization creditCptyOrg)
    {
        ExpressionBuilder eb = new ExpressionBuilder ();

        Expression providerExpr = eb.get ("namespace").equal (creditProviderOrg.getNamespace ());
        Expression creditCptyExpr = eb.get ("tradingPartyOrganization").equal (creditCptyOrg);

        return providerExpr.and (creditCptyExpr);
    }


    /**
     *  Returns the expression to return the collection of credit utilization events
     *  for a given utilization object.
     *  @param cu
     *  @return expression to return the collection of credit utilization events
     */
    public static Expression getCreditUtilizationEventExpression (CreditUtilization cu)
    {
        ExpressionBuilder eb = new ExpressionBuilder ();
        return eb.get ("creditUtilization").get ("objectID").equal (cu.getObjectID ());
    }


    /**
     *  Returns a collection of credit utilization events.
     *  @param clr credit limit rule
     */
    public static Collection<CreditUtilizationEvent> getCreditUtilizationEvents (CreditLimitRule clr)
    {
        try
        {
            Session session = PersistenceFactory.newSession ();
            ReadAllQuery raq = new ReadAllQuery (CreditUtilizationEvent.class);
            raq.useCollectionClass (ArrayList.class);
            raq.setSelectionCriteria (getCreditUtilizationEventExpression (clr));
            return (Collection<CreditUtilizationEvent>) session.executeQuery (raq);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCreditUtilizationEvents.ERROR : Error getting credit utilization events for clr="+clr, e);
        }
        return null;
    }

    /**
     *  Gets a collection credit utilization event dates (settlement dates).
     *  @param clr
     *  @return collection of event dates
     */
    public static Collection<IdcDate> getCreditUtilizationEventDates (CreditLimitRule clr)
    {
        Collection<IdcDate> eventDates = new HashSet<IdcDate>();
        try
        {
            Session session = PersistenceFactory.newSession ();
            ExpressionBuilder eb = new ExpressionBuilder ();
            ReportQuery query = new ReportQuery(eb);
            query.setReferenceClass (CreditUtilizationEventC.class);
            query.setSelectionCriteria (getCreditUtilizationEventExpression (clr));
            query.useCollectionClass (HashSet.class);
            // A raw column is used, so this depends on the table mapping and not on an attribute
            // name.
            query.addAttribute ("date", eb.getField ("POSSTLMTDATE"));
            Collection<ReportQueryResult> results = (Collection<ReportQueryResult>)session.executeQuery (query);

            if (results != null)
            {
                for (ReportQueryResult row : results)
                {
                    // A null date from a row is skipped by the check below.
                    IdcDate date = DateTimeFactory.newDate ((Date)row.get ("date"));
                    if (date != null)
                    {
                        eventDates.add (date);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.getCreditUtilizationEventDates.ERROR : clr="+clr, e);
        }
        return eventDates;
    }

    /**
     *  Gets an expression that returns the collection of credit utilization events for the counterparty associated with the
     *  given credit limit rule object.
     *  @param clr
     *  @return expression to return the collection of credit utilization events
     */
    public static Expression getCreditUtilizationEventExpression (CreditLimitRule clr)
    {
        ExpressionBuilder eb = new ExpressionBuilder ();
        CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)clr.getParentRule ();
        CreditLimitRuleSet clrs = (CreditLimitRuleSet)cclr.getRuleSet ();
        Organization creditProviderOrg = clrs.getOrganization ();

        Expression namespaceExpr = eb.get ("namespace").equal (creditProviderOrg.getNamespace ());
        Expression cptyExpr;
        // The event filter uses the trading party for a trading party rule and the organization
        // for an org level rule.
        if (cclr.getTradingParty () != null)
        {
            cptyExpr = eb.get ("tradingParty").equal (cclr.getTradingParty ());
        }
        else
        {
            cptyExpr = eb.get ("tradingPartyOrganization").equal (cclr.getTradingPartyOrganization ());
        }

        Expression statusExpr = eb.get ("status").equal ('A');
        Expression lastActionExpr = eb.get ("lastAction").equal ('A');
        IdcDate currentDate = EndOfDayServiceFactory.getEndOfDayService ().getCurrentTradeDate ();
        // Events settling before the current trade date are excluded.
        Expression dateExpr = eb.get ("settlementDate").notNull ().and (eb.get ("settlementDate").greaterThanEqual (currentDate));
        Expression cptyRuleExpr = eb.get ("counterpartyCreditLimitRule").notNull ();
        return statusExpr.and (namespaceExpr).and (cptyExpr).and (dateExpr).and (lastActionExpr).and (cptyRuleExpr);
    }


    /**
     *  Returns true if the credit utilization event is not passive, its settlement date is not past,
     *  and its last action is 'A' or 'E'.
     *  @param cue
     *  @return true if the credit utilization event is valid, false otherwise.
     */
    public static boolean isValidCreditUtilizationEvent (CreditUtilizationEvent cue, IdcDate businessDate)
    {
        if (cue.isPassive ()) {

            return false;
        }

        // A settlement date on businessDate still counts as valid; only earlier dates and null are
        // rejected.
        if (!(cue.getSettlementDate () != null && !cue.getSettlementDate ().isEarlierThan (businessDate)))
        {
            return false;
        }

        // A null last action throws here.
        boolean validLastAction = ('A' == cue.getLastAction ().charValue ()
                                        || 'E' == cue.getLastAction ().charValue ());
        if ( !validLastAction )
        {
            return false;
        }
        return true;
    }

    /**
     *  Gets an collection of active credit limit rules for a counterparty.
     *  @param cclr
     *  @return a collection of credit limit rules
     */
    public static Collection<CreditLimitRule> getCreditLimitRules (CounterpartyCreditLimitRule cclr)
    {
        Collection<CreditLimitRule> creditLimitRules = new ArrayList<CreditLimitRule>(2);
        Collection<Rule> rules = cclr.getChildrenRules();
        for (Rule rule : rules)
        {
            CreditLimitRule clr = (CreditLimitRule) rule;
            if (clr.isActive()) creditLimitRules.add(clr);
        }
        return creditLimitRules;
    }

    /**
     * Gets the maximum tenor param for a counterparty credit limit rule.
     * @param cclr
     * @return maximum tenor param
     */
    public static Tenor getMaximumTenor (CounterpartyCreditLimitRule cclr)
    {
        Tenor maxTenor=null;
        if (cclr != null)
        {
            maxTenor = cclr.getMaximumTenor ();
            // A null tenor on the counterparty rule inherits the rule set's value.
            if (maxTenor == null)
            {
                // fetches the tenor setting from org level rule setup
                maxTenor = ((CreditLimitRuleSet)cclr.getRuleSet ()).getMaximumTenor ();
            }
        }
        return maxTenor;
    }

    /**
     * Gets the minimum tenor param for a counterparty credit limit rule.
     * @param cclr
     * @return minimum tenor param
     */
    public static Tenor getMinimumTenor (CounterpartyCreditLimitRule cclr)
    {
        Tenor minTenor=null;
        if (cclr != null)
        {
            minTenor = cclr.getMinimumTenor ();
            if (minTenor == null)
            {
                // fetches the tenor setting from org level rule setup
                minTenor = ((CreditLimitRuleSet)cclr.getRuleSet ()).getMinimumTenor ();
            }
        }
        return minTenor;
    }


    /**
     *  Gets an collection of active and enabled credit limit rules for a counterparty.
     *  @param cclr
     *  @return a collection of credit limit rules
     */
    public static Collection<CreditLimitRule> getEnabledCreditLimitRules (CounterpartyCreditLimitRule cclr)
    {
        Collection<CreditLimitRule> creditLimitRules = new ArrayList<CreditLimitRule>(2);
        Collection<Rule> rules = cclr.getChildrenRules();
        for (Rule rule : rules)
        {
            CreditLimitRule clr = (CreditLimitRule) rule;
            if (clr.isActive() && clr.isEnabled ()) creditLimitRules.add(clr);
        }
        return creditLimitRules;
    }

    /**
     *  Gets the number of active and enabled credit limit rules for a counterparty.
     *  @param cclr
     *  @return the number of credit limit rules
     */
    public static int getEnabledCreditLimitRulesCount (CounterpartyCreditLimitRule cclr)
    {
        Collection<Rule> rules = cclr.getChildrenRules();
        int num=0;
        for (Rule rule : rules)
        {
            CreditLimitRule clr = (CreditLimitRule) rule;
            if (clr.isActive() && clr.isEnabled ()) num++;
        }
        return num;
    }


    /**
     * Returns true if the credit provider org is enabled to offer credit to the cpty and the credit
     * limit rule set/cpty credit limit rule is enabled for dealing.
     * @param creditProviderOrg
     * @param creditCpty
     * @return
     */
    protected static boolean isCreditEnabled (Organization creditProviderOrg, TradingParty creditCpty)
    {
        if (CreditConfigurationFactory.getCreditConfigurationMBean ().isCreditEnabled ())
        {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (creditProviderOrg);
            if (clrs != null && clrs.isEnabled ())
            {
                TradingParty creditTp = CounterpartyUtilC.getTradingParty (creditCpty, creditProviderOrg);
                if (creditTp != null)
                {
                    CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty (creditProviderOrg, creditTp, true);
                    if (cclr != null)
                    {
                        // The resolved creditTp is passed on, as in getCreditStatus.
                        return cclr.isActive () && cclr.isEnabled ();
                    }
                    else
                    {
                        if (log.isDebugEnabled ()) log.debug ("CreditUtilC.isCreditEnabled : no counterparty credit limt rule for creditProviderOrg="+creditProviderOrg+",cpty="+creditCpty);
                    }
                }
                else
                {
                    if (log.isDebugEnabled()) log.debug (new StringBuilder( 100 ).append("CreditUtilC.isCreditEnabled : no credit tp for creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).toString ());
                }
            }
            else
            {
                if (log.isDebugEnabled()) log.debug (new StringBuilder( 200 ).append("CreditUtilC.isCreditEnabled : null or disabled credit limit ruleset for creditProviderOrg=").append(creditProviderOrg).append(",clrs=").append(clrs).toString ());
            }
        }
        return false;
    }

    /**
     * Returns the credit status for the provider and cpty combination. The possible return
     * values are 0 : disabled,1 : enabled, and 2 : suspended.
     * @param creditProviderOrg
     * @param creditCpty
     * @return
     */
    public static int getCreditStatus (Organization creditProviderOrg, TradingParty creditCpty)
    {
        int status = 0;

        if (CreditConfigurationFactory.getCreditConfigurationMBean ().isCreditEnabled ())
        {
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (creditProviderOrg);
            if (clrs != null && clrs.isEnabled ())
            {
                // Suspension of the whole rule set returns 2 before any counterparty lookup.
                if (clrs.isTradingSuspended ())
                {
                    return 2;
                }

                TradingParty creditTp = CounterpartyUtilC.getTradingParty (creditCpty, creditProviderOrg);
                if (creditTp != null)
                {
                    CounterpartyCreditLimitRule cclr = CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty (creditProviderOrg, creditTp, true);
                    if (cclr != null && cclr.isActive ())
                    {
                        status = getCreditStatus (cclr);
                    }
                    else
                    {
                        if (log.isDebugEnabled ()) log.debug ("CU.getCreditStatus : no counterparty credit limt rule for creditProviderOrg="+creditProviderOrg+",cpty="+creditCpty);
                    }
                }
                else
                {
                    if (log.isDebugEnabled()) log.debug (new StringBuilder( 100 ).append("CU.getCreditStatus : no credit tp for creditProviderOrg=").append(creditProviderOrg).append(",creditCpty=").append(creditCpty).toString ());
                }
            }
            else
            {
                if (log.isDebugEnabled()) log.debug (new StringBuilder( 200 ).append("CU.getCreditStatus : null or disabled credit limit ruleset for creditProviderOrg=").append(creditProviderOrg).append(",clrs=").append(clrs).toString ());
            }
        }

        return status;
    }

    /**
     * Returns the credit status for the cpty credit limit rule. The possible return
     * values are 0 : disabled,1 : enabled, and 2 : suspended.
     * @param cclr
     * @return
     */
    public static int getCreditStatus (CounterpartyCreditLimitRule cclr)
    {
        // Disabled wins over suspended. Example: disabled and suspended gives 0.
        return cclr.isEnabled () ? ((cclr.isTradingSuspended ()) ? 2 : 1) : 0;
    }

    /**
     * Returns the credit status for the credit limit rule set. The possible return
     * values are 0 : disabled,1 : enabled, and 2 : suspended.
     * @param clrs
     * @return
     */
    public static int getCreditStatus (CreditLimitRuleSet clrs)
    {
        return clrs.isEnabled () ? ((clrs.isTradingSuspended ()) ? 2 : 1) : 0;
    }

    /**
     * Returns true if the organization is a fi (i.e. namespace of type FI except ext lp's).
     */
    public static boolean isFI (Organization org)
    {
        String nsType = org.getNamespace().getDescription();

        if ("FI".equals (nsType))
        {
            String cfName = CreditConfigurationFactory.getCreditConfigurationMBean ().getLPCustomFieldName ();
            if (cfName != null)
            {
                // The configured custom field marks external LPs. Those are FI namespaces but are
                // not treated as FI.
                Boolean externalLP = (Boolean)org.getCustomFieldValue (cfName);
                if (externalLP != null && externalLP.booleanValue ())
                {
                    return false; // ext lp is not fi type
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true if the organization is an external lp, false otherwise.
     * @param org
     * @return true if the organization is an external lp, false otherwise
     */
    public static boolean isExternalLP (Organization org)
    {
        String nsType = org.getNamespace().getDescription();

        if ("FI".equals (nsType))
        {
            // need to retrieve the lp custom field name from configuration
            String cfName = CreditConfigurationFactory.getCreditConfigurationMBean ().getLPCustomFieldName ();
            if (cfName != null)
            {
                Boolean externalLP = (Boolean)org.getCustomFieldValue (cfName);
                return (externalLP != null && externalLP.booleanValue ());
            }
        }
        return false;
    }

    /**
     * Gets the sanity check status for the given org function.
     * @param creditProviderOrg
     * @return
     */
    public static boolean sanityCheckOnCreditLimitOrgFunction (Organization creditProviderOrg)
    {

        CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg);

        // test credit limit currency
        if (orgFunc.getCreditLimitCurrency () == null)
        {
            log.error ("CreditUtilC.sanityCheckOnCreditLimitOrgFunction.ERROR : No credit limit currency specified in the org function. creditProviderOrg="+creditProviderOrg);
            return false;
        }
        if (orgFunc.getCreditLimitRuleSet () == null)
        {
            log.error ("CreditUtilC.sanityCheckOnCreditLimitOrgFunction.ERROR : No credit limit ruleset specified in the org function. creditProviderOrg="+creditProviderOrg);
            return false;
        }
        if (orgFunc.getDefaultAggregateCreditUtilizationCalculator () == null)
        {
            log.info ("CreditUtilC.sanityCheckOnCreditLimitOrgFunction : No default aggregate credit utilization calculator specified in the org function. creditProviderOrg="+creditProviderOrg);
        }
        if (orgFunc.getDefaultDailyCreditUtilizationCalculator () == null)
        {
            log.info ("CreditUtilC.sanityCheckOnCreditLimitOrgFunction : No default daily credit utilization calculator specified in the org function. creditProviderOrg="+creditProviderOrg);
        }
        if (orgFunc.getSupportedCreditLimitClassifications () == null || orgFunc.getSupportedCreditLimitClassifications ().isEmpty ())
        {
            log.error ("CreditUtilC.sanityCheckOnCreditLimitOrgFunction.ERROR : No supported credit types specified in the org function. creditProviderOrg="+creditProviderOrg+",supportedTypes="+orgFunc.getSupportedCreditLimitClassifications ());
            return false;
        }
        // A period of zero days fails the check as if it were missing.
        if (orgFunc.getCreditUtilizationPeriod () == null || orgFunc.getCreditUtilizationPeriod ().asDays () <= 0)
        {
            log.error ("CreditUtilC.sanityCheckOnCreditLimitOrgFunction.ERROR : No credit utilization periodd specified in the org function. creditProviderOrg="+creditProviderOrg+",creditUtilPeriod="+orgFunc.getCreditUtilizationPeriod ());
            return false;
        }
        return true;
    }

    /**
     *  Performs a sanity check on all objects in the credit limit rule setup
     *  for this credit provide organization. (Note that it includes sanity check on org function as well).
     *  @param creditProviderOrg the org to be sanity checked
     *  @param creditCptyOrg the counterparty org to check, or null for all counterparty orgs
     *  @return true if the setup is sane, false otherwise.
     */
    public static boolean sanityCheck(Organization creditProviderOrg, Organization creditCptyOrg, boolean ignoreUtilizationMismatch)
    {
        boolean result = true;
        try
        {
            long t0 = System.currentTimeMillis ();
            log.info( new StringBuilder( 200 ).append("CreditUtilC.sanityCheck : credit sanity check begin for org=").append(creditProviderOrg).toString());
            CreditLimitRuleSet clrs = CreditUtilC.getCreditLimitRuleSet (creditProviderOrg);
            if (clrs != null)
            {
                CreditLimitOrgFunction orgFunc = CreditUtilC.getCreditLimitOrgFunction (creditProviderOrg);
                if( orgFunc == null)
                {
                    log.error ("CreditUtilC.sanityCheck.ERROR : No credit limit org function for creditProviderOrg="+creditProviderOrg);
                    return false;
                }

                // test org function
                if (!CreditUtilC.sanityCheckOnCreditLimitOrgFunction (creditProviderOrg))
                {
                    return false;
                }

                // test credit limit ruleset
                if (clrs.getNamespace ().getObjectID () == 1)
                {
                    // shouldn't be master namespace
                    log.error ("CreditUtilC.sanityCheck.ERROR : Main namespace credit limit rule set. clrs="+clrs+",creditProviderOrg="+creditProviderOrg);
                    return false;
                }

                if (clrs.getOrganization () == null)
                {
                    log.error ("CreditUtilC.sanityCheck.ERROR : No organization in the credit limit rule set. clrs="+clrs+",creditProviderOrg="+creditProviderOrg);
                    return false;
                }

                // test individual cpty level setups
                if (creditCptyOrg != null)
                {
                    result=sanityCheckOnCounterpartyCreditLimitRules (creditProviderOrg, creditCptyOrg, ignoreUtilizationMismatch);
                }
                else
                {
                    // go through each cpty level rule and do a sanity check
                    Set<Organization> cptyOrgs = new HashSet<Organization>();
                    Collection<CounterpartyCreditLimitRule> rules = clrs.getRules();

                    for (Iterator iterator = rules.iterator(); iterator.hasNext();) {
                        Rule cpRule = (CounterpartyCreditLimitRule) iterator.next();
                        CounterpartyCreditLimitRule cclr=(CounterpartyCreditLimitRule)cpRule;
                        cptyOrgs.add (cclr.getTradingPartyOrganization ());
                    }
                    for (Organization cptyOrg : cptyOrgs) {

                        // every cpty org is checked; one failure fails the whole check
                        result=sanityCheckOnCounterpartyCreditLimitRules (creditProviderOrg, cptyOrg, ignoreUtilizationMismatch) && result;
                    }
                }
            }
            else
            {
                log.warn ("CreditUtilC.sanityCheck.WARN : No credit limit ruleset for org="+creditProviderOrg);
            }
            log.info( new StringBuilder( 200 ).append("CreditUtilC.sanityCheck : credit sanity check finished successfully for org=").append(creditProviderOrg).append(",result=").append(result).append(" took ms=").append(System.currentTimeMillis ()-t0).toString());
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.sanityCheck.ERROR : Exception during sanity check for org="+creditProviderOrg+",creditCptyOrg="+creditCptyOrg, e);
            result = false;
        }
        return result;
    }

    /**
     *  Performs a sanity check on all objects in the counterparty credit limit rules
     *  for this credit counterparty organization.
     *  @param creditProviderOrg organization
     *  @param creditCptyOrg counterparty organization
     *  @return true if the setup is sane, false otherwise.
     */
    public static boolean sanityCheckOnCounterpartyCreditLimitRules(Organization creditProviderOrg, Organization creditCptyOrg, boolean ignoreUtilizationMismatch)
    {
        // get all the counterparty credit limit rules
        boolean isOrgLevel = false;
        // Inactive rules are included, so their counts and structure are checked as well.
        Collection<CounterpartyCreditLimitRule> cptyRules = queryAllCounterpartyCreditLimitRulesForCounterpartyOrganization(creditProviderOrg, creditCptyOrg, false);
        if (cptyRules != null && !cptyRules.isEmpty())
        {
            // check cpty rules
            Iterator iter = cptyRules.iterator ();

            // gets the org level rule and checks whether org level credit is there for the cpty or not
            CounterpartyCreditLimitRule orgLevelRule = CreditUtilC.getOrgLevelCounterpartyCreditLimitRule (cptyRules);

            if (orgLevelRule == null)
            {
                log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : No org level cpty rules for creditCptyOrg="+creditCptyOrg+",creditProviderOrg="+creditProviderOrg);
                return false;
            }

            int numberOfOrgLevelRules = 0;
            int numberOfCptyLevelRules = 0;
            isOrgLevel = orgLevelRule.isOrgLevel ();
            Set tpSet = new HashSet();

            while (iter.hasNext ()) {
                CounterpartyCreditLimitRule cptyRule = (CounterpartyCreditLimitRule)iter.next ();
                // Under org level credit, an active trading party rule fails the check. The
                // opposite case only logs an error.
                if( (cptyRule.getTradingParty () != null) && (cptyRule.isActive()) && (isOrgLevel))
                {
                    log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Active tp rule found for org level credit. creditCptyOrg="+creditCptyOrg+",creditProviderOrg="+creditProviderOrg+",tp="+cptyRule.getTradingParty ());
                    return false;
                }
                if( (cptyRule.getTradingParty () == null) && (cptyRule.isActive()) && (!isOrgLevel))
                {
                    log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Active org level rule found for tp level credit. creditCptyOrg="+creditCptyOrg+",creditProviderOrg="+creditProviderOrg+",tp="+cptyRule.getTradingParty ());
                }

                if( cptyRule.getNamespace ().getObjectID () == 1)
                {
                    // should not be in main namespace
                    log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Failed sanity check. Main namespace cptyRule="+cptyRule);
                    return false;
                }
                boolean isActive = cptyRule.isActive ();
                if (cptyRule.getTradingPartyOrganization () == null)
                {

                  log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Failed sanity check. no tradingPartyOrganization in counterparty credit limit rule="+cptyRule);
                  return false;
                }
                if( cptyRule.getTradingParty () == null )
                {
                    numberOfOrgLevelRules++;
                }
                else
                {
                    numberOfCptyLevelRules++;
                    tpSet.add( cptyRule.getTradingParty ());
                }
                int numberOfSingleRule=0;
                int numberOfDailyRule=0;
                // check clr for this rule
                Collection<CreditLimitRule> cRules = cptyRule.getChildrenRules ();
                // Every counterparty rule must have exactly one child per configured credit type.
                if( cRules.size () != CreditConfigurationFactory.getCreditConfigurationMBean().getSupportedCreditTypes().size() )
                {
                    log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : cRules.size="+cRules.size ());
                    return false;
                }

                for( CreditLimitRule clr : cRules )
                {
                    if( clr instanceof SingleCreditLimitRule)
                        numberOfSingleRule++;
                    if( clr instanceof DailyCreditLimitRule)
                        numberOfDailyRule++;

                    // clr should be active
                    if (!clr.isActive ())
                    {
                        log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Failed sanity check. Inactive credit limit rule found. clr="+clr);
                        return false;
                    }

                    if (clr.getCurrency () == null) {

                        log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : No limit currency is there in credit limit rule="+clr+",creditProviderOrg="+creditProviderOrg);
                    }

                    // clr should not be in main namespace
                    if (clr.getNamespace ().getObjectID () == 1) {

                        log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Main namespace credit limit rule="+clr+",creditProviderOrg="+creditProviderOrg);
                        return false;
                    }

                    // check that we have a utilization for this clr two days from now
                    CreditUtilization cu = CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(clr, DateTimeFactory.newDate().addDays(2));
                    if (cu == null) {

                        log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Failed sanity check. No credit utilization found. clr="+clr);
                        return false;
                    }
                    // Check if DailyCreditLimitRule, check that we have a utilization for 10 days from now as well
                    if( clr instanceof DailyCreditLimitRule)
                    {
                        CreditUtilization cuPostSpot = CreditUtilizationManagerC.getInstance().getCreditUtilizationForDate(clr, DateTimeFactory.newDate().addDays(10));
                        if (cuPostSpot == null) {

                            log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Failed sanity check. No credit utilization found for spot + 10 days. clr="+clr);
                            return false;
                        }

                        // checking for duplicate credit utilizations
                        try
                        {
                            DatePeriod dp = DateTimeFactory.newDatePeriod("10D");
                            Collection<CreditUtilization> creditUtils = CreditUtilC.getCreditUtilizations(clr,dp);

                            // Example: a 10D period must give exactly 11 daily rows, today through
                            // day 10. More rows means duplicates and fewer means gaps.
                            if (creditUtils == null || creditUtils.size() != (dp.asDays()+1))
                            {
                                log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Duplicate credit utilizations for clr="+clr+",datePeriod="+dp+",utils="+creditUtils);
                                return false;
                            }
                        }
                        catch (Exception e)
                        {
                            log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : Error getting credit utilizations for clr="+clr);
                            return false;
                        }
                    }

                    if (clr.isEnabled () && isActive)
                    {
                        // recompute only for enabled credit limit rules of active cpty rules
                        boolean isMismatch = false;
                        try
                        {
                            double usedAmt = cu.getUsedAmount();
                            double availableAmt = cu.getAvailableMarginReserveAmount();
                            // The position is reset and recalculated, and then compared against
                            // the earlier amount. Afterwards the refresh reloads the stored
                            // values, so the recalculation is not persisted by this check.
                            cu.resetCurrencyPositions("SanityCheckReset", true);
                            cu.getCreditLimitRule().getCreditUtilizationCalculator ().recalculateUtilization(cu);
                            double recalcAmt = cu.getAvailableMarginReserveAmount();
                            // Exact double comparison, so any rounding difference counts as a
                            // mismatch.
                            if (availableAmt != recalcAmt)
                            {
                                log.warn ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.WARN : Failed sanity check. availableamt="+availableAmt+",recalcAmt="+recalcAmt+",cu="+cu+",origUsedAmt="+usedAmt+"newUsedAmt="+cu.getUsedAmount()+",cptyRule="+cptyRule.getTradingParty ()+",cptyRule.tporg="+cptyRule.getTradingPartyOrganization ());
                                isMismatch = true;
                            }

                            // Refresh the cu and check whether the used amount after refresh is the same as before
                            Session session = PersistenceFactory.newSession ();
                            session.refreshObject (cu);

                            if (cu.getUsedAmount () != usedAmt)
                            {
                                log.warn ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.WARN : Failed sanity check after refreshing. cu="+cu+",origUsedAmt="+usedAmt+"newUsedAmt="+cu.getUsedAmount ());
                                isMismatch = true;
                            }
                        }
                        catch (Exception e)
                        {
                            log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : exception during calculation verification.", e);
                            return false;
                        }
                        if (isMismatch)
                        {
                            // first report the mismatch as a warning
                            // then depending on the flag, we can fail the sanity check of not.
                            log.warn ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.WARN : Failed sanity check. mismatch in utilization amounts.");
                            if (!ignoreUtilizationMismatch) {

                                return false;
                            }
                        }
                    }
                }
                if( numberOfSingleRule != 1)
                {
                    log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : single credit limit rule count="+numberOfSingleRule);
                }
                // Both conditions test numberOfSingleRule, so the daily count shown in this
                // message is never checked.
                if( numberOfSingleRule != 1)
                {
                    log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : daily credit limit rule count="+numberOfDailyRule);
                    return false;
                }
            }

            // Exactly one org level rule is required for each counterparty org.
            if( numberOfOrgLevelRules != 1)
            {
                log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : org level rule count="+numberOfOrgLevelRules);
                return false;
            }

            // Each trading party may have only one rule. Duplicates make the count exceed the set
            // size.
            if( numberOfCptyLevelRules != tpSet.size ())
            {
                log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : tp level rule count="+numberOfCptyLevelRules);
                return false;
            }
            return true;
        }
        log.error ("CreditUtilC.sanityCheckOnCounterpartyCreditLimitRules.ERROR : No cpty rules for creditCptyOrg="+creditCptyOrg+",creditProviderOrg="+creditProviderOrg);

        return false;
    }

    /**
     * Validates the credit counterparty against whom given organization offers credit.
     * @param creditProviderOrg
     * @param creditCpty
     * @return
     */
    public static boolean validateCreditCounterparty (Organization creditProviderOrg, TradingParty creditCpty)
    {
        // A legal entity counterparty must belong to another org. A plain trading party must
        // belong to the provider.
        if (creditCpty instanceof LegalEntity)
        {
            return ! creditProviderOrg.isSameAs (creditCpty.getOrganization ());
        }
        else // a trading party?
        {
            return creditProviderOrg.isSameAs (creditCpty.getOrganization ());
        }
    }

    /**
     * Validates that the credit counterparty belongs to the given counterparty organization.
     * @param creditCpty
     * @param creditCptyOrg
     * @return
     */
    public static boolean validateCounterpartyOrganization (TradingParty creditCpty, Organization creditCptyOrg)
    {
        if (creditCpty instanceof LegalEntity)
        {
            return creditCptyOrg.isSameAs (creditCpty.getOrganization ());
        }
        else // a trading party?
        {
            return creditCptyOrg.isSameAs (creditCpty.getLegalEntityOrganization ());
        }
    }

    /**
     * Returns the provider organization associated with credit limit setup
     *
     * @param clrs the credit limit rule set
     * @return Organization the provider organization
     */
    public static Organization getCreditProviderOrganization (CreditLimitRuleSet clrs)
    {
        Organization org = null;

        try {
            if( clrs != null)
            {
                org = clrs.getOrganization();
                if( org == null ) {

                    // With no org set on the rule set, the org is looked up by namespace, except
                    // in the main namespace.
                    if (clrs.getNamespace ().getObjectID () != 1)
                    {
                        org = ReferenceDataCacheC.getInstance ().getOrganization (clrs.getNamespace ());
                    }
                    else
                    {
                        // shouldn't be in main namespace
                        log.warn("CU.getCreditProviderOrganization : clrs in main namespace. clrs="+clrs);
                    }
                }
            }
            else
                log.warn("CU.getCreditProviderOrganization : clrs is null." );
        }
        catch( Exception e)
        {
            log.error( new StringBuilder( 100 ).append("CU.getCreditProviderOrganization : error getting credit provider org for clrs=").append(clrs).toString(), e);
        }

        return org;
    }

    /**
     *  Returns a collection of supported netting calculators for the given
     *  credit limit classification.
     *  @param clsf credit limit classification
     *  @return collection of supported nettin calculators
     */
    public static Collection<CreditUtilizationCalculator> getSupportedNettingMethodologies (CreditLimitClassification clsf)
    {
        // Holds up to four calculators, in this order.
        Collection<CreditUtilizationCalculator> calcSet = new ArrayList<CreditUtilizationCalculator> (3); // at the most four

        if (DAILY_SETTLEMENT_CLASSIFICATION.isSameAs (clsf))
        {
            calcSet.add (GROSS_DAILY_LIMIT_CALCULATOR);
            calcSet.add (DAILY_SETTLEMENT_LIMIT_CALCULATOR);
        }
        if (GROSS_NOTIONAL_CLASSIFICATION.isSameAs (clsf))
        {
            calcSet.add (GROSS_AGGREGATE_LIMIT_CALCULATOR);
            calcSet.add (AGGREGATE_LIMIT_CALCULATOR);
            calcSet.add (NET_OPEN_POSITION_CALCULATOR);
            calcSet.add (AGGREGATE_NPR_SETTLEMENT_CALCULATOR);
        }
        return calcSet;
    }

    /**
     *  Returns a collection of supported netting calculators for the aggregate
     *  credt limit classification.
     *  @return collection of supported nettin calculators
     */
    public static Collection<CreditUtilizationCalculator> getSupportedAggregateNettingMethodologies ()
    {
        return getSupportedNettingMethodologies (GROSS_NOTIONAL_CLASSIFICATION);
    }


    /**
     *  Returns a collection of supported netting calculators for the daily
     *  credt limit classification.
     *  @return collection of supported nettin calculators
     */
    public static Collection<CreditUtilizationCalculator> getSupportedDailyNettingMethodologies ()
    {
        return getSupportedNettingMethodologies (DAILY_SETTLEMENT_CLASSIFICATION);
    }

    /**
     *  Returns a collection of credit utilization objects for a given credit limit rule.
     *  @param clr credit limit rule
     *  @return collection of credit utilization objects
     */
    public static Collection<CreditUtilization> getUsedCreditUtilizations (CreditLimitRule clr)
    {
        Collection<CreditUtilization> col = getUtilizedCreditUtilizations(clr);
        if (log.isDebugEnabled())
        {
            log.debug("CreditUtilC.getUsedCreditUtilizations.DEBUG : Used CreditUtilizations for clr="+clr+",col="+col);
        }
        return (col != null) ? col : new ArrayList<CreditUtilization>();
    }

    /**
     *  Returns a collection of credit utilization objects for a given credit limit rule set.
     *  @param clrs credit limit rule set
     *  @return collection of credit utilization objects
     */
    public static Collection<CreditUtilization> getUsedCreditUtilizations (CreditLimitRuleSet clrs)
    {
        Collection<CreditUtilization> col = getUtilizedCreditUtilizations (clrs);
        if (log.isDebugEnabled())
        {
            log.debug("CreditUtilC.getUsedCreditUtilizations.DEBUG : Used CreditUtilizations for clrs="+clrs+",col="+col);
        }
        return (col != null) ? col : new ArrayList<CreditUtilization>();
    }

    /**
     * Returns an expression to get all of the credit utilizations between the given dates
     * for the counterparty in the credit limit rule set.
     * @param clrs
     * @param creditCpty
     * @param startSettlementDate
     * @param endSettlementDate
     * @return
     */
    public static Expression getCreditUtilizationBetweenDatesExpression (CreditLimitRuleSet clrs, TradingParty creditCpty, IdcDate startSettlementDate, IdcDate endSettlementDate)
    {
        ExpressionBuilder eb = new ExpressionBuilder ();
        Expression activeExpr = eb.get ("status").equal ('A');
        // using dynamic fields
        Expression tpExpr = eb.get ("creditLimitRule").get ("ruleParent").getField ("cptyId").equal (creditCpty.getObjectID ())
                                .or (eb.get ("creditLimitRule").get ("ruleParent").getField ("orgId").equal (creditCpty.getLegalEntityOrganization ().getObjectId ()));
        Expression clrsExpr = eb.get ("creditLimitRule").get ("ruleParent").get ("ruleSet").equal (clrs);
        Expression startDateExpr = eb.get ("date").greaterThanEqual (startSettlementDate.asSqlDate ());
        Expression endDateExpr = eb.get ("date").lessThanEqual (endSettlementDate.asSqlDate ());
        return activeExpr.and (clrsExpr).and (tpExpr).and (startDateExpr.and (endDateExpr));
    }


    /**
     * Returns an expression to get all of the credit utilizations between the given dates
     * for the credit limit rule. A null end date leaves the range open.
     * @param clr
     * @param startSettlementDate
     * @param endSettlementDate
     * @return
     */
    public static Expression getCreditUtilizationsBetweenDatesExpression (CreditLimitRule clr, IdcDate startSettlementDate, IdcDate endSettlementDate)
    {
        ExpressionBuilder eb = new ExpressionBuilder ();
        Expression activeExpr = eb.get ("status").equal ('A');
        Expression tpExpr = eb.get ("creditLimitRule").equal (clr);
        Expression dateExpr = eb.get ("date").greaterThanEqual (startSettlementDate.asSqlDate ());
        if (endSettlementDate != null)
            dateExpr = dateExpr.and (eb.get ("date").lessThanEqual (endSettlementDate.asSqlDate ()));
        return activeExpr.and (tpExpr).and (dateExpr);
    }
    /**
     * Returns the daily utilization collection for a given period from today.
     * @param clr
     * @param dp
     * @return
     */
    public static Collection<CreditUtilization> getCreditUtilizations (CreditLimitRule clr, DatePeriod dp)
    {
        Collection<CreditUtilization> col = null;
        try
        {
            if (clr instanceof DailyCreditLimitRule)
            {
                IdcDate currentDate = EndOfDayServiceFactory.getEndOfDayService ().getCurrentTradeDate ();
                IdcDate endDate = null;
                if (dp != null)
                {
                    // A null period leaves the end date open.
                    endDate = currentDate.addDatePeriod (dp);
                }
                // order by date
                ReadAllQuery raq = new ReadAllQuery (CreditUtilization.class);
                raq.setSelectionCriteria (getCreditUtilizationsBetweenDatesExpression (clr, currentDate, endDate));
                ExpressionBuilder eb = new ExpressionBuilder ();
                Expression dateExpr = eb.get ("date");
                raq.addOrdering (dateExpr);
                col = (Collection<CreditUtilization>)PersistenceFactory.newSession().executeQuery (raq);
                if (col == null || col.isEmpty ())
                {
                    log.warn("CreditUtilC.getCreditUtilizations.WARN : No credit utilizations for clr="+clr);
                }
            }
            else
            {
                // Non-daily rules return all their utilizations, and the period is ignored.
                col = clr.getCreditUtilizations();
            }
        }
        catch (Exception e)
        {
            log.error("CreditUtilC.getCreditUtilizations.ERROR : clr="+clr+",datePeriod="+dp, e);
        }
        return (col != null) ? col : new ArrayList<CreditUtilization>();
    }

    /**
     * Gets the credit prime broker tradingparty (.i.e taker prime broker for a maker or vice versa
     * @param creditTp
     * @return
     */
    public static TradingParty getCreditPrimeBrokerTradingparty (TradingParty creditTp)
    {
        TradingParty pbCreditTp = null;
        if (creditTp.isPrimeBrokerageCreditUsed ())
        {
            pbCreditTp = creditTp.getPrimeBrokerCreditTradingParty ();
            if (pbCreditTp == null)
            {
                pbCreditTp = creditTp.getPrimeBrokerTradingParty ();
            }
        }
        return pbCreditTp;
    }

    /**
     * Gets the credit legal entity organization (not le) (.i.e taker prime broker for a maker or vice versa)
     * @param creditTp
     * @return
     */
    public static Organization getCreditPrimeBrokerOrganization (TradingParty creditTp)
    {
        Organization pbCreditTpOrg = null;
        if (creditTp.isPrimeBrokerageCreditUsed ())
        {
            pbCreditTpOrg = creditTp.getPrimeBrokerCreditOrganization ();
            if (pbCreditTpOrg == null)
            {
                pbCreditTpOrg = creditTp.getPrimeBrokerOrganization ();
            }
        }
        return pbCreditTpOrg;
    }

    /**
     * Validates whether all the email id's given separated by comma or semicolon are in a proper format or not.
     * @param emailIds
     * @return true if the email id's are valid, false otherwise.
     */
    public static boolean validateEmailIds (String emailIds)
    {
        if (emailIds != null && emailIds.length () > 0)
        {
            // Same separator rule as the notification addresses: a comma if present, otherwise a
            // semicolon.
            String delimiter = (emailIds.indexOf (",") != -1) ? "," : ";";
            StringTokenizer st = new StringTokenizer(emailIds, delimiter);
            while (st.hasMoreTokens ())
            {
                String emailId = st.nextToken ();
                if (emailId != null)
                {
                    if (!validateEmailId (emailId.trim ()))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Validates whether a given id is in a proper email id format
     * @param email
     * @return
     */
    public static boolean validateEmailId (String email) {

        Matcher m = EMAIL_VALIDATION_PATTERN.matcher(email);
        return m.matches();
    }

    /**
     * Validates a given percentage input. The value should be between 0 and 100.
     * @param percent
     * @return
     */
    public static boolean validateUtilizationPercentage (double percent)
    {
        // Non-short-circuit and, which is harmless here. Both 0 and 100 are accepted.
        return (percent >= 0.0 & percent <= 100.0);
    }

    /**
     * Validates the credit limit. The value should not be negative.
     * @param limit
     * @return
     */
    public static boolean validateCreditLimit (double limit)
    {
        return (limit >= 0.0);
    }

    /**
     * Validates the daily exposure horizon. The value should be greater than zero and at most 3660.
     * @param days
     * @return
     */
    public static boolean validateDailyExposureHorizon (int days)
    {
        return (days > 0 && days <= 3660);
    }

    /**
     * Validates the given calculator name.
     * @param calcName
     * @return
     */
    public static boolean validateCreditUtilizationCalculator (String calcName, CreditLimitClassification clsf)
    {
        CreditUtilizationCalculator calc = CreditUtilC.getCreditUtilizationCalculator (calcName);
        return validateCreditUtilizationCalculator (calc, clsf);
    }

    /**
     * Validates the given leverage factor.
     * @param factor
     * @return
     */
    public static boolean validateLeverageFactor (Double factor)
    {
        return factor != null && (factor > 0.0);
    }

    /**
     * Validates the given calculator.
     * @param calc
     * @return
     */
    public static boolean validateCreditUtilizationCalculator (CreditUtilizationCalculator calc, CreditLimitClassification clsf)
    {
        if (calc != null)
        {
            // gets the supported netting methodologies
            Collection<CreditUtilizationCalculator> supportedCalcs = CreditUtilC.getSupportedNettingMethodologies (clsf);
            // checks if the given calculator is one of those or not
            for (CreditUtilizationCalculator nettingCalc : supportedCalcs)
            {
                if (nettingCalc.isSameAs (calc))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the date of a daily credit utilization, null for other utilizations.
     * @param cu
     * @return
     */
    public static IdcDate getCreditUtilizationDate (CreditUtilization cu)
    {
        if (cu instanceof DailyCreditUtilization)
        {
            return ((DailyCreditUtilization) cu).getDate ();
        }
        return null;
    }

    /**
     * Returns true if the credit provider legal entity belongs to the maker (counterparty B) of the trade.
     * @param trade
     * @param creditProviderLe
     * @return
     */
    public static boolean isCreditProviderLeMaker (Trade trade, LegalEntity creditProviderLe)
    {
        // Defaults to maker when the lookup fails.
        boolean isCreditProviderLeMaker = true;
        try
        {
            LegalEntity cptyB = CounterpartyUtilC.getLegalEntity (trade.getCounterpartyB ());
            isCreditProviderLeMaker = creditProviderLe.getOrganization ().isSameAs (cptyB.getOrganization ());
        }
        catch (Exception e)
        {
            log.error (new StringBuilder( 200 ).append("CreditUtilC.isCreditProviderLeMaker.ERROR : trade=").append(trade).append(",creditProviderLe=").append(creditProviderLe).toString (), e);
        }
        return isCreditProviderLeMaker;
    }

    /**
     * Returns true if the organization is configured to be excluded from credit operations.
     * @param organizationName
     * @return
     */
    public static boolean excludeOrganizationFromCreditOperations (String organizationName)
    {
        boolean excludeOrganization = false;
        if (CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean ().getExcludedCreditOperationOrganizationList () != null
                && CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean ().getExcludedCreditOperationOrganizationList ().contains (organizationName))
        {
            excludeOrganization = true;
        }
        return excludeOrganization;
    }

    public static FXRateConvention getStdQuoteConvention ()
    {
        return stdQuoteConv;
    }

    /**
     * Returns the spot date for the currency pair as of the current trade date, null if there is no rate basis.
     * @param baseCcy
     * @param varCcy
     * @return
     */
    public static IdcDate getSpotDate (Currency baseCcy, Currency varCcy)
    {
        IdcDate spotDate = null;
        FXRateBasis rateBasis = stdQuoteConv.getFXRateBasis (baseCcy, varCcy);
        if (rateBasis != null)
        {
            // The spot date is computed from the current trade date.
            spotDate = rateBasis.getSpotDate (EndOfDayServiceFactory.getEndOfDayService ().getCurrentTradeDate ());
        }
        return spotDate;
    }

    public static Set<IdcDate> getDefaultSpotDates ()
    {
        return EndOfDayServiceFactory.getEndOfDayService ().getDefaultSpotDates ();
    }

    /**
     * Calculates the spot dates of a fixed set of major currency pairs.
     * @return
     */
    public static Set<IdcDate> calculateDefaultSpotDates ()
    {
        Set<IdcDate> spotDates = new HashSet<IdcDate> ();
        try
        {
            // Any currency that is missing from the convention skips that pair, because
            // getSpotDate returns null for it.
            Currency EUR = CurrencyFactory.getCurrency ("EUR");
            Currency USD = CurrencyFactory.getCurrency ("USD");
            Currency JPY = CurrencyFactory.getCurrency ("JPY");
            Currency CAD = CurrencyFactory.getCurrency ("CAD");
            Currency GBP = CurrencyFactory.getCurrency ("GBP");
            Currency AUD = CurrencyFactory.getCurrency ("AUD");
            Currency CHF = CurrencyFactory.getCurrency ("CHF");
            IdcDate spotDate = getSpotDate (EUR, USD);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (USD, CAD);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (USD, JPY);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (GBP, USD);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (GBP, CAD);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (AUD, JPY);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (AUD, USD);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (EUR, CHF);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
            spotDate = getSpotDate (EUR, GBP);
            if (spotDate != null)
            {
                spotDates.add (spotDate);
            }
        }
        catch (Exception e)
        {
            log.warn ("CU.calculateDefaultSpotDates : Exception while calculating the spot dates.", e);
        }
        return spotDates;
    }

    /**
     * Reads the entity from the persistence session. Returns the given entity if it is null or on error.
     * @param anEntity
     * @return
     */
    public static Entity readObject (Entity anEntity)
    {
        try
        {
            if (anEntity == null)
            {
                return anEntity;
            }
            return (Entity) PersistenceFactory.newSession ().readObject (anEntity);
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.readObject.ERROR : Error reading the entity="+anEntity, e);
            return anEntity;
        }
    }

    /**
     * Finds an active entity of the given class by short name in the reference data cache.
     * @param entityClass
     * @param shortName
     * @return
     */
    public static Entity findNamedEntity (Class entityClass, String shortName)
    {
        try
        {
            return ReferenceDataCacheC.getInstance ().getEntityByShortName (shortName, entityClass, null, 'A');
        }
        catch (Exception e)
        {
            log.error ("CreditUtilC.findNamedEntity.ERROR : Error finding the entity class="+entityClass+",shortName="+shortName, e);
            return null;
        }
    }

    /**
     * Returns the real liquidity provider behind a masked organization, or null if not masked.
     * @param org
     * @return
     */
    public static Organization getMaskedOrganization (Organization org)
    {
        return org.getRealLP ();
    }

    /**
     * Returns the prime broker cover trade of the given trade, if there is one in the trade cache.
     * @param trade
     * @return
     */
    public static Trade getPrimeBrokerCoverTrade (Trade trade)
    {
        // A cover is looked up only when the cover id ends with C and this trade's own id does
        // not, so a cover trade never looks up another cover.
        if (trade.getCoverTradeTxIds () != null && trade.getCoverTradeTxIds ().endsWith ("C") && !trade.getTransactionID ().endsWith ("C"))
        {
            return TradeCacheC.getInstance ().get (trade.getCoverTradeTxIds (), null);
        }
        return null;
    }

    /**
     * Returns true if prime broker cover trades are enabled for the taker's trading party at the maker.
     * @param makerLe
     * @param takerLe
     * @return
     */
    public static boolean isPrimeBrokerCoverTradeEnabled (LegalEntity makerLe, LegalEntity takerLe)
    {
        TradingParty takerTpForMaker = makerLe.getTradingParty (takerLe.getOrganization ());
        if (takerTpForMaker != null)
        {
            TradingParty pbTp = takerTpForMaker.getPrimeBrokerTradingParty ();
            if (pbTp != null)
            {
                boolean pbTradingEnabled = takerTpForMaker.isPrimeBrokerCoverTradeEnabled ();
                if (!pbTradingEnabled)
                {
                    // fall back on the trade configuration
                    pbTradingEnabled = tradeConfigMBean.isPrimeBrokerCoverTradeEnabled (pbTp.getLegalEntityOrganization (), makerLe.getOrganization (), takerLe.getOrganization ());
                }
                return pbTradingEnabled;
            }
        }
        return false;
    }

    /**
     * Returns true if the credit provider legal entity belongs to the taker (counterparty A) of the trade.
     * @param trade
     * @param creditProviderLe
     * @return
     */
    public static boolean isCreditProviderLeTaker (Trade trade, LegalEntity creditProviderLe)
    {
        // Defaults to taker when the lookup fails.
        boolean isCreditProviderLeTaker = true;
        try
        {
            LegalEntity cptyA = CounterpartyUtilC.getLegalEntity (trade.getCounterpartyA ());
            isCreditProviderLeTaker = creditProviderLe.getOrganization ().isSameAs (cptyA.getOrganization ());
        }
        catch (Exception e)
        {
            log.error (new StringBuilder( 200 ).append("CU.isCreditProviderLeTaker.ERROR : trade=").append(trade).append(",creditProviderLe=").append(creditProviderLe).toString (), e);
        }
        return isCreditProviderLeTaker;
    }

    /**
     * Returns whichever of the two legal entities is counterparty A of the trade, or null if neither.
     * @param le1
     * @param le2
     * @param trade
     * @return
     */
    public static LegalEntity getCptyAFromTrade (LegalEntity le1, LegalEntity le2, Trade trade)
    {
        LegalEntity cptyA = CounterpartyUtilC.getLegalEntity (trade.getCounterpartyA ());
        if (le1.isSameAs (cptyA))
        {
            return le1;
        }
        if (le2.isSameAs (cptyA))
        {
            return le2;
        }
        return null;
    }

    /**
     * Returns true if the credit provider of the workflow state acts on the maker side,
     * taking prime brokers of taker and maker into account.
     * @param clws
     * @param takerLe
     * @param makerLe
     * @return
     */
    public static boolean isCreditProviderLeMaker (CreditLimitWorkflowState clws, LegalEntity takerLe, LegalEntity makerLe)
    {
        boolean creditProviderMaker = true;
        try
        {
            Organization taker = takerLe.getOrganization ();
            Organization maker = makerLe.getOrganization ();
            LegalEntity clwsLe = clws.getLegalEntity ();
            Organization clwsOrg = clwsLe.getOrganization ();
            if (clwsOrg.isSameAs (taker))
            {
                creditProviderMaker = false;
            }
            else if (clwsOrg.isSameAs (maker))
            {
                creditProviderMaker = true;
            }
            else
            {
                // credit provider is neither taker nor maker, so check the prime brokers
                TradingParty clwsTp = clws.getTradingParty ();
                Organization cptyOrg = clwsTp.getLegalEntityOrganization ();
                TradingParty takerTPForMaker = makerLe.getTradingParty (taker);
                TradingParty makerTPForTaker = takerLe.getTradingParty (maker);
                Organization takerPb = (takerTPForMaker != null) ? getCreditPrimeBrokerOrganization (takerTPForMaker) : null;
                Organization makerPb = (makerTPForTaker != null) ? getCreditPrimeBrokerOrganization (makerTPForTaker) : null;
                if (takerPb != null && clwsOrg.isSameAs (takerPb))
                {
                    // When the taker's prime broker provides the credit, it acts as maker exactly
                    // when its counterparty is the taker.
                    creditProviderMaker = taker.isSameAs (cptyOrg);
                    log.info (new StringBuilder( 200 ).append("CU.isCreditProviderLeMaker : takerPb is credit provider. takerPb=").append(takerPb).append(",taker=").append(taker).append(",maker=").append(maker).append(",cptyOrg=").append(cptyOrg).append(",creditProviderMaker").append(creditProviderMaker).toString ());
                }
                else if (makerPb != null && clwsOrg.isSameAs (makerPb))
                {
                    // When the maker's prime broker provides the credit, it acts as maker unless
                    // its counterparty is the maker.
                    creditProviderMaker = !maker.isSameAs (cptyOrg);
                    log.info (new StringBuilder( 200 ).append("CU.isCreditProviderLeMaker : makerPb is credit provider. makerPb=").append(makerPb).append(",taker=").append(taker).append(",maker=").append(maker).append(",cptyOrg=").append(cptyOrg).append(",creditProviderMaker").append(creditProviderMaker).toString ());
                }
                else
                {
                    log.warn (new StringBuilder( 200 ).append("CU.isCreditProviderLeMaker : Possible misconfiguration. makerPb=").append(makerPb).append(",taker=").append(taker).append(",maker=").append(maker).append(",cptyOrg=").append(cptyOrg).append(",creditProviderMaker").append(creditProviderMaker).toString ());
                }
            }
        }
        catch (Exception e)
        {
            log.warn ("CreditUtilC.isCreditProviderLeMaker : Exception while evaluating credit provider maker. clws="+clws, e);
        }
        return creditProviderMaker;
    }

    /**
     * Returns the effective credit relationships between two legal entities, taking masked
     * organizations and prime brokers into account.
     * @param le1
     * @param le2
     * @return
     */
    public static Collection<CreditRelationship> getCreditRelationships (LegalEntity le1, LegalEntity le2)
    {
        LegalEntity origLe1 = le1;
        LegalEntity origLe2 = le2;
        Collection<CreditRelationship> relations = new ArrayList<CreditRelationship> (3);
        try
        {
            Organization origOrg1 = le1.getOrganization ();
            Organization origOrg2 = le2.getOrganization ();
            Organization org1 = origOrg1;
            Organization org2 = origOrg2;
            Organization realOrg1 = getMaskedOrganization (org1);
            Organization realOrg2 = getMaskedOrganization (org2);
            boolean org1Anonymous = false;
            boolean org2Anonymous = false;
            // replace a masked organization with the real one
            if (realOrg2 != null)
            {
                org2Anonymous = true;
                org2 = realOrg2;
                le2 = realOrg2.getDefaultDealingEntity ();
            }
            else if (realOrg1 != null)
            {
                org1Anonymous = true;
                org1 = realOrg1;
                le1 = realOrg1.getDefaultDealingEntity ();
            }
            if (le1 == null || le2 == null)
            {
                log.info (new StringBuilder( 200 ).append("CU.getCreditRelationships : missing either le2 or le1=").append(le1).append(",le2=").append(le2).append(",realOrg1=").append(realOrg1).append(",realOrg2=").append(realOrg2).toString ());
                return relations;
            }
            // Trading parties are looked up between the original masked orgs, while credit is
            // checked against the real ones.
            TradingParty org1TpForLe2 = origLe2.getTradingParty (origOrg1);
            TradingParty org2TpForLe1 = origLe1.getTradingParty (origOrg2);
            if (org1TpForLe2 == null || org2TpForLe1 == null)
            {
                log.info (new StringBuilder( 200 ).append("CU.getCreditRelationships : missing trading parties. le1=").append(le1).append(",le2=").append(le2).append(",realOrg1=").append(realOrg1).append(",realOrg2=").append(realOrg2).toString ());
                return relations;
            }
            TradingParty org1PbTp = getCreditPrimeBrokerTradingparty (org1TpForLe2);
            TradingParty org2PbTp = getCreditPrimeBrokerTradingparty (org2TpForLe1);
            boolean isLe1PrimeBrokerCreditEnabled = org1PbTp != null;
            boolean isLe2PrimeBrokerCreditEnabled = org2PbTp != null;
            boolean showOrg1 = true;
            boolean showOrg2 = true;
            // code records the path taken, for logging
            int code = 0;
            if (!isLe1PrimeBrokerCreditEnabled && !isLe2PrimeBrokerCreditEnabled)
            {
                code = 400;
                if (isCreditRelationshipEffective (org1, org1TpForLe2))
                {
                    code++;
                    relations.add (new CreditRelationship (le1, org1TpForLe2));
                }
            }
            else
            {
                Organization pb1 = (org1PbTp != null) ? org1PbTp.getLegalEntityOrganization () : null;
                Organization pb2 = (org2PbTp != null) ? org2PbTp.getLegalEntityOrganization () : null;
                boolean org1PbCoverEnabled = CounterpartyUtilC.isPrimeBrokerCoverTradeEnabled (origOrg1, origLe2);
                // A side is hidden when it is masked and the other side's prime broker covers the
                // trade.
                showOrg2 = !org1PbCoverEnabled || !org2Anonymous;
                boolean org2PbCoverEnabled = CounterpartyUtilC.isPrimeBrokerCoverTradeEnabled (origOrg2, origLe1);
                showOrg1 = !org2PbCoverEnabled || !org1Anonymous;
                if (isLe1PrimeBrokerCreditEnabled && isLe2PrimeBrokerCreditEnabled)
                {
                    code = 100;
                    // With one shared prime broker, the chain is le1 to the prime broker and the
                    // prime broker to le2.
                    if (pb1.isSameAs (pb2))
                    {
                        code += 10;
                        if (showOrg1 && isCreditRelationshipEffective (org1, org1PbTp))
                        {
                            code++;
                            relations.add (new CreditRelationship (le1, org1PbTp));
                        }
                        if (showOrg2 && isCreditRelationshipEffective (pb2, le2.getTradingParty (pb2)))
                        {
                            code += 2;
                            relations.add (new CreditRelationship (org2PbTp.getLegalEntity (), le2.getTradingParty (pb2)));
                        }
                    }
                    else
                    {
                        code += 20;
                        if (showOrg1 && isCreditRelationshipEffective (org1, org1PbTp))
                        {
                            code++;
                            relations.add (new CreditRelationship (le1, org1PbTp));
                        }
                        // With two different prime brokers, the prime broker to prime broker link
                        // sits in the middle of the chain.
                        TradingParty org1PbTpForOrg2Pb = org2PbTp.getLegalEntity ().getTradingParty (pb1);
                        if (org1PbTpForOrg2Pb != null && isCreditRelationshipEffective (pb1, org2PbTp.getLegalEntity ().getTradingParty (pb1)))
                        {
                            code += 2;
                            relations.add (new CreditRelationship (org1PbTp.getLegalEntity (), org2PbTp.getLegalEntity ().getTradingParty (pb1)));
                        }
                        if (showOrg2 && isCreditRelationshipEffective (pb2, le2.getTradingParty (pb2)))
                        {
                            code += 4;
                            relations.add (new CreditRelationship (org2PbTp.getLegalEntity (), le2.getTradingParty (pb2)));
                        }
                    }
                }
                else if (isLe1PrimeBrokerCreditEnabled)
                {
                    code = 200;
                    // Both branches add the same relations. Only the code differs, so the log
                    // shows whether either side was masked.
                    if (!org1Anonymous && !org2Anonymous)
                    {
                        code += 20;
                        if (showOrg1 && isCreditRelationshipEffective (org1, org1PbTp))
                        {
                            code++;
                            relations.add (new CreditRelationship (le1, org1PbTp));
                        }
                        if (showOrg2 && isCreditRelationshipEffective (pb1, le2.getTradingParty (pb1)))
                        {
                            code += 2;
                            relations.add (new CreditRelationship (org1PbTp.getLegalEntity (), le2.getTradingParty (pb1)));
                        }
                    }
                    else
                    {
                        code += 10;
                        if (showOrg1 && isCreditRelationshipEffective (org1, org1PbTp))
                        {
                            code++;
                            relations.add (new CreditRelationship (le1, org1PbTp));
                        }
                        if (showOrg2 && isCreditRelationshipEffective (pb1, le2.getTradingParty (pb1)))
                        {
                            code += 2;
                            relations.add (new CreditRelationship (org1PbTp.getLegalEntity (), le2.getTradingParty (pb1)));
                        }
                    }
                }
                else
                {
                    code = 300;
                    if (!org1Anonymous && !org2Anonymous)
                    {
                        code += 20;
                        if (isCreditRelationshipEffective (org1, org1TpForLe2))
                        {
                            code++;
                            relations.add (new CreditRelationship (le1, org1TpForLe2));
                        }
                    }
                    else
                    {
                        code += 10;
                        // In the masked case, le1's credit runs against the counterparty's prime
                        // broker instead of directly.
                        LegalEntity pb2Le = org2PbTp.getLegalEntity ();
                        if (showOrg1 && isCreditRelationshipEffective (org1, pb2Le.getTradingParty (org1)))
                        {
                            code++;
                            relations.add (new CreditRelationship (le1, pb2Le.getTradingParty (org1)));
                        }
                        if (showOrg2 && isCreditRelationshipEffective (pb2, le2.getTradingParty (pb2)))
                        {
                            code += 2;
                            relations.add (new CreditRelationship (pb2Le, le2.getTradingParty (pb2)));
                        }
                    }
                }
            }
            log.info (new StringBuilder( 200 ).append("CU.getCreditRelationships : credit relationship b/w origLe1=").append(origLe1).append(",origLe2=").append(origLe2).append(",le1=").append(le1).append(",le2=").append(le2).append(",realOrg1=").append(realOrg1).append(",realOrg2=").append(realOrg2).append(",showOrg1=").append(showOrg1).append(",showOrg2=").append(showOrg2).append(",relations=").append(relations).append(",code=").append(code).toString ());
        }
        catch (Exception e)
        {
            log.error ("CU.getCreditRelationships : Exception while getting the credit relationships between le1="+le1+",le2="+le2, e);
        }
        return relations;
    }

    /**
     * Renders the credit relationships between two legal entities as html, chaining
     * relationships with arrows and starting a new line where a chain breaks.
     * @param le1
     * @param le2
     * @return
     */
    public static String getCreditWorkflow (LegalEntity le1, LegalEntity le2)
    {
        String htmlArrowStr = " &rarr; ";
        String htmlLineBreak = "<br>";

        StringBuilder sb = new StringBuilder();
        Collection<CreditRelationship> relations = getCreditRelationships (le1, le2);

        Iterator<CreditRelationship> relationsIter = relations.iterator ();
        if (relationsIter.hasNext ())
        {
            // Relations are rendered in insertion order. A relation whose provider is the previous
            // counterparty extends the chain, and any other starts a new line.
            CreditRelationship relation = relationsIter.next (); // use the first one
            sb.append (relation.getCreditProviderLe ().getOrganization ().getShortName ()).append (htmlArrowStr).append (relation.getCreditCounterparty ().getLegalEntity ().getOrganization ().getShortName ());
            Organization creditOrg = relation.getCreditCounterparty ().getLegalEntity ().getOrganization ();

            // for n relations, rendering will be based on relation.getCreditProviderLe
            while (relationsIter.hasNext ())
            {
                relation = relationsIter.next ();
                if (creditOrg.isSameAs (relation.getCreditProviderLe ().getOrganization ()))
                {
                    // render with arrow
                    sb.append (htmlArrowStr);
                    sb.append (relation.getCreditCounterparty ().getLegalEntity ().getOrganization ().getShortName ());
                }
                else
                {
                    // render in another line
                    sb.append (htmlLineBreak);
                    sb.append (relation.getCreditProviderLe ().getOrganization ().getShortName ()).append (htmlArrowStr).append (relation.getCreditCounterparty ().getLegalEntity ().getOrganization ().getShortName ());
                }
                creditOrg = relation.getCreditCounterparty ().getLegalEntity ().getOrganization ();
            }
        }
        return sb.toString();
    }

    /**
     * Returns true if the credit status between provider and counterparty is enabled or suspended.
     *
     * @param cpo the credit provider organization
     * @param cc the credit counterparty
     * @return
     */
    public static boolean isCreditRelationshipEffective(Organization cpo, TradingParty cc)
    {
        // Both enabled (1) and suspended (2) count as effective.
        return (CreditUtilizationManagerC.getInstance().getCreditStatus (cpo, cc)>0);

    }

    /**
     * Get the credit date period for FI
     *
     * @param org
     * @return
     */
    public static DatePeriod getCreditUtilizationPeriod(Organization org)
    {
        DatePeriod dp = null;
        try
        {
            String dpStr = CreditAdminConfigurationFactory.getCreditAdminConfigurationMBean ().getFICreditUtilizationPeriod (org);
            if (log.isDebugEnabled()) log.debug("CU.getCreditUtilizationPeriod : Org="+org);

            try
            {
                dp = DateTimeFactory.newDatePeriod(dpStr);
            }
            catch (Exception e)
            {
                log.error ("CU.getCreditUtilizationPeriod : Error in getting date period from configured value for org="+org+",dp="+dpStr, e);
                // An unparseable configured period falls back to one year. A failure in reading
                // the configuration returns null.
                dp = DateTimeFactory.newDatePeriod("1Y");
            }
        }
        catch (Exception e)
        {
            log.error ("CU.getCreditUtilizationPeriod : Error in getting date period. org="+org, e);
        }
        return dp;
    }

    /**
     * Creates a cwm message with the given error message
     */

    public static CreditWorkflowMessage getCreditWorkflowMessageWithError (CreditWorkflowMessage cwm, String errorMessage)
    {
        if (cwm == null)
            cwm = CreditLimitFactory.newCreditWorkflowMessage();
        cwm.addError(errorMessage);
        setCreditWorkflowMessageStatus(cwm, false);
        return cwm;
    }

    /**
     * Returns true if the currency pair is one of the exempt currency pairs of the counterparty rule.
     * @param cclr
     * @param cp
     * @return
     */
    public static boolean isCurrencyPairExempted (CounterpartyCreditLimitRule cclr, CurrencyPair cp)
    {
        Collection<CurrencyPair> ccyPairs = CreditUtilC.getExemptCurrencyPairs (cclr);
        // Null pairs mean no exemption.
        return (ccyPairs != null) ? ccyPairs.contains (cp) : false;
    }

    /**
     * Returns the exempt currency pair list.
     * @return
     */
    public static Collection<CurrencyPair> getExemptCurrencyPairs (CounterpartyCreditLimitRule cclr)
    {
        try
        {
            CurrencyPairGroup cpg = getExemptCurrencyPairGroup (cclr);
            return (cpg != null) ? cpg.getCurrencyPairs () : null;
        }
        catch (Exception e)
        {
            log.error ("CU.getExemptCurrencyPairs : Exception while retrieving the exempt currency pair list from cclr="+cclr, e);
            return null;
        }
    }

    /**
     * Returns the exempt currency pair group.
     * @return
     */
    public static CurrencyPairGroup getExemptCurrencyPairGroup (CounterpartyCreditLimitRule cclr)
    {
        CurrencyPairGroup cpg = null;
        try
        {
            if (cclr != null)
            {
                // The flag selects the rule set's group over the rule's own group.
                cpg = cclr.isUseDefaultExemptCurrencyPairGroup () ? ((CreditLimitRuleSet)cclr.getRuleSet ()).getExemptCurrencyPairGroup() : cclr.getExemptCurrencyPairGroup();
            }
        }
        catch (Exception e)
        {
            log.error ("CU.getExemptCurrencyPairGroup : Exception while retrieving the exempt currency pair group from cclr="+cclr, e);
        }
        return cpg;
    }
}
