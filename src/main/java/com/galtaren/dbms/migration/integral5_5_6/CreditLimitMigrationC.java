/*
 * Migrates existing credit limit data to a new model inside one loader transaction. load opens the
 * transaction, and migrateCreditEntities runs nine steps in a fixed order, stopping at the first
 * that returns false. Each step opens its own persistence session and streams one entity type
 * through a cursor. It hands fixed-size batches to a matching *Collection method, which edits them
 * in a fresh UnitOfWork and commits, repeating the batch after optimistic lock failures.
 * Per-entity methods register objects, then rewire namespaces, org functions, rule set indices,
 * child rules and utilizations. Cached calculators, classifications, the configured utilization
 * period and the migrationRerun flag are instance state shared across steps; migrationRerun is set
 * by the first step and read by the counterparty rule step.
 */
package com.galtaren.dbms.migration.integral5_5_6;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventC;
import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditAuditEventFacade;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunctionC;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationEventC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.DailyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.creditLimit.SingleCreditLimitRuleC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.fx.FXPaymentParametersC;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSetIndex;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationCustomFieldC;
import com.galtaren.user.UserC;
import com.galtaren.util.StopWatchC;
import com.galtaren.workflow.StateC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Builds on FileLoaderC for its transaction, option, logging and session support
 * (startTransaction, endTransaction, setOptions, run, log, getPersistenceSession). Every record it
 * changes comes from cursored database queries rather than from lines of a file.
 */
public class CreditLimitMigrationC extends FileLoaderC implements DataLoader
{
    /**
     * Name handed to the FileLoaderC constructor. It is a public static field that is not final,
     * so reassigning it before construction changes the name every later instance passes up.
     */
    public static String NAME = "Integral5 CreditLimit Migration";
    public final String NAME_KEY = "Name";

    /**
     * Classification short names. They are loaded as named CreditLimitClassification entities and
     * compared with each existing child rule's classification short name to decide which
     * calculator that child receives.
     */
    protected static final String GROSS_NOTIONAL_CREDIT_TYPE = "GROSSNOTIONAL";
    protected static final String DAILY_SETTLEMENT_CREDIT_TYPE = "DAILYSETTLEMENT";

    /**
     * Short names given to newly created single and daily child rules. The two calculator names
     * that follow select the CreditUtilizationCalculatorC entities loaded by the lazy calculator
     * getters.
     */
    protected static final String GROSS_NOTIONAL_RULE_SHORT_NAME = "GrossNotional";
    protected static final String DAILY_SETTLEMENT_RULE_SHORT_NAME = "DailySettlement";
    protected static final String GROSS_AGGREGATE_LIMIT_CALC_SHORT_NAME = "AggregateGrossSettlement";
    protected static final String GROSS_DAILY_LIMIT_CALC_SHORT_NAME = "DailyGrossSettlement";

    /**
     * Lazily filled caches for the two calculators and the two classifications. Each stays null
     * until its getter first runs. A getter that finds nothing leaves its field null, so the next
     * call queries again.
     */
    protected CreditUtilizationCalculator grossAggregateCalculator = null;
    protected CreditUtilizationCalculator grossDailyCalculator = null;
    private CreditLimitClassification dailySettlement = null;
    private CreditLimitClassification grossNotional = null;
    /**
     * Retry budget per batch. The counting loops increment retryNum after each optimistic lock
     * failure and give up once it exceeds this value. A batch therefore gets at most 4 commit
     * attempts: failures 1, 2 and 3 lead to a retry, and failure 4 ends the loop.
     * generateDailyUtilizationsCollection reaches the same 4 attempts by starting its counter at
     * -1.
     */
    protected static final int OPTIMISTIC_LOCK_MAXIMUM_RETRY = 3;
    /**
     * Custom field names read during the org function step. The rule set field holds the rule set
     * to migrate and is removed once moved onto the org function. The external credit fields only
     * feed settings of a newly created org function.
     */
    protected static final String CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME = "DirectFX_CreditLimitRuleSet";
    protected static final String CREDIT_EXTERNAL_SYSTEM = "CREDITSYSTEM";
    protected static final String EXTERNAL_CREDIT_DOWNLOAD_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemDownload";
    protected static final String EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemExpiryAction";
    protected static final String EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_VALUE_DECLINE = "Decline";
    protected static final String EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_VALUE_ACCEPT = "Accept";
    protected static final String EXTERNAL_CREDIT_EXPIRY_TIME_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemExpiryTime";
    protected static final String EXTERNAL_CREDIT_SYSTEM_USED_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemUsed";
    /**
     * Property names of the two RuleSetIndex rows that each credit limit rule set should own.
     * createRuleSetIndices compares existing indices against exactly these strings.
     */
    protected static final String CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY = "tradingParty.shortName";
    protected static final String CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION = "tradingPartyOrganization.shortName";
    /**
     * Explicit enable flag stored as a custom field on rule sets and on counterparty rules. When
     * present, it wins over any default and is removed after being copied to the enabled property.
     */
    protected static final String CREDIT_ENABLE_CUSTOM_FIELD_NAME = "DirectFX_ISCreditEngine";
    /**
     * Key looked up in the resource bundles by getFICreditUtilizationPeriod. The value found is
     * later parsed with DateTimeFactory.newDatePeriod.
     */
    protected static final String FI_CREDIT_UTILIZATION_PERIOD_PROPERTY = "IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD";

    /**
     * Cache for that lookup. Null means nothing has been found yet, and lookups keep being
     * attempted while it stays null.
     */
    protected String fiCreditUtilizationPeriod = null;
    /**
     * Set to true when an org already had a CREDIT org function, and never reset. A single such
     * org therefore changes how the enabled flag is defaulted for every counterparty rule later in
     * the same run.
     */
    private boolean migrationRerun = false;

   /**
    * Constructor
    */
    public CreditLimitMigrationC()
    {
        super( NAME );
    }

    /**
    * Main method for starting this dataloader as a standalone program
    */
    public static void main( String[] args )
    {
        // Standalone entry point. Options are applied before run, and any exception is passed to
        // logError instead of propagating, so a failure shows up only in the log.
        CreditLimitMigrationC loader = new CreditLimitMigrationC();
        try
        {
            loader.setOptions(args);
            loader.run();
        }
        catch ( Exception e )
        {
            loader.logError( "CreditLimitMigrationC.main.ERROR : Error encountered during credit limit migration.", e );
        }
    }

    /**
     * Wraps all nine steps in one loader transaction. startTransaction comes first, and
     * endTransaction is handed the combined step outcome. Steps report failure through their
     * return values rather than by throwing.
     */
    public boolean load(String aFileName)
    {
        boolean passed = true;

        startTransaction();

        passed &= migrateCreditEntities();

        endTransaction( passed );
        return passed;
    }

    protected boolean migrateCreditEntities()
    {
        // The start log line also calls getFICreditUtilizationPeriod. That reads and caches the
        // configured period before any step needs it.
        log.info( new StringBuilder(200)
            .append("CreditLimitMigrationC.migrateCreditEntities.INFO : ")
            .append("Begin credit limit migration. ")
            .append("RunEmbedded=").append(isRunEmbedded())
            .append(",multiAppEnabled=").append( PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled() )
            .append("System.getProperty( FI_CREDIT_UTILIZATION_PERIOD_PROPERTY )=").append( getFICreditUtilizationPeriod() )
            .toString() );
            
        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO : migrating credit limit org functions." );
        // Org functions are created first because later steps depend on them.
        // createDailyCreditUtilizations reads each provider org's CREDIT function for its
        // utilization period. migrationRerun, which only this step sets, steers the enabled
        // default in migrateCounterpartyCreditLimitRule.
        if(!migrateCreditLimitOrgFunction())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in migrating the credit limit org functions." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - credit limit org function migration was successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO creating the org level counterparty credit limit rules." );
        // Runs before the counterparty rule step. The org-level rules it creates are therefore
        // picked up by that step as well, which sets their namespace and checks their child rules.
        if(!setOrgLevelCounterpartyCreditLimitRules())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in creating the org level counterparty credit limit rules." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - creating org level credit limit rules were successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO - Creating trading party organization rule set index." );
        if(!createCreditLimitRuleSetIndices())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in creating trading party organization rule set index." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Creation of trading party ruleset index was successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating events by setting position currency and namespace." );
        // Events take their namespace from the parent counterparty rule's rule set, read through
        // the utilization's rule. They do not depend on the utilization or rule namespace steps
        // that follow.
        if(!migrateCreditUtilizationEvents())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace and position currency." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating events by setting position currency and namespace successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating utilizations by setting namespace." );
        if(!migrateCreditUtilizations())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace of credit utilization." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating credit utilizations by setting proper namespace successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating counterparty credit limit rules by setting namespace." );
        if(!migrateCounterpartyCreditLimitRules())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace of counterparty credit limit rules." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating counterparty credit limit rules by setting proper namespace successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating credit limit rules by setting namespace." );
        if(!migrateCreditLimitRules())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace of credit limit rules." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating credit limit rules by setting proper namespace successful.");

            log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO - Generating daily credit utilizations." );
        // Utilizations are generated last, after migrateCounterpartyCreditLimitRules has added any
        // missing daily and single child rules. Those newly created rules also receive
        // utilizations.
        if(!generateDailyCreditUtilizations())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in generating daily credit utilizations." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO -Generating daily credit utilizations successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO - Generating single credit utilizations." );
        if(!generateSingleCreditUtilizations())
        {
            log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in generating single credit utilizations." );
            return false;
        }
        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO -Generating single credit utilizations successful.");

        log.info( "CreditLimitMigrationC.migrateCreditEntities.INFO : Finished credit limit migration." );
        // Apart from the org function step, each step method shown here returns true even after
        // it has logged an exception. The false branches above are only taken if a step reports
        // failure.
        return true;
    }

    /**
     * Iterate through orgs with FI namespace and create org-function for all orgs.
     * @return
     */
    private boolean migrateCreditLimitOrgFunction()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditLimitOrgFunction.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.migrateCreditLimitOrgFunction" );

        boolean passed = true;
        int num = 0;
        CursoredStream cursor = null;

        try
        {
            // Each step opens a new session. If getNewPersistenceSession logged a failure and
            // returned null, executeQuery throws, and the catch below marks this step as failed.
            Session session =getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( Organization.class );
            // Cursored paging in steps of 50 keeps only one batch of orgs in memory.
            // releasePrevious after each processed batch lets those objects go.
            int batchSize = 50;
            raq.useCursoredStream( batchSize, batchSize );
            // Select all orgs that are FI.
            Expression expr = new ExpressionBuilder().get("namespace").get("description").equal("FI");
            raq.setSelectionCriteria( expr );
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection orgList = null;
            int batchNum = 0;
            // Batching: num counts objects in the current batch, and a new list starts whenever
            // num is 0. Example with 120 matching orgs: two batches of 50 are processed inside the
            // loop, the last 20 fall through to the block below, and batchNum ends at 3. With no
            // matching orgs the list stays null and no batch runs.
            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    orgList = new ArrayList(batchSize);
                orgList.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO : " +
                              "creating org function for orgs. orgCount=" + orgList.size() + ",batch number=" + batchNum );
                    migrateCreditLimitOrgFunctionCollection( session, orgList );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            // Handles the partial last batch. The num > 0 test matters because with exactly 100
            // orgs the list still holds the second batch, which was already processed inside the
            // loop.
            if( num > 0 && orgList != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO : " +
                          "creating org function for orgs. orgCount=" + orgList.size() + ",batch number=" + batchNum );
                migrateCreditLimitOrgFunctionCollection( session, orgList );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditLimitOrgFunction.ERROR", e );
            passed = false;
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditLimitOrgFunction.DEBUG - end");
        // Returns false when the step itself fails, so the outer transaction is not kept.
        return passed;
    }

    /**
     * Migrate credit limit org function for all orgs.
     * @param session
     * @param orgList
     */
    private void migrateCreditLimitOrgFunctionCollection( Session session, Collection orgList )
    {
        int retryNum = 0;
        // Loops until the batch commits or the retry budget is spent. Only
        // IdcOptimisticLockException is retried. Any other exception leaves this method and ends
        // the calling step's cursor loop through its catch.
        while( true )
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();
                // Starts from the shared read-only list, then makes organizations, their custom
                // fields and org functions writable. This step edits orgs (removing the old field,
                // adding functions), and read-only classes are not written on commit.
                uow.addReadOnlyClasses( getReadOnlyClasses() );
                uow.removeReadOnlyClass( OrganizationC.class );
                uow.removeReadOnlyClass( OrganizationCustomFieldC.class );
                uow.removeReadOnlyClass( CreditLimitOrgFunctionC.class );
                Organization org = null;

                for( Iterator itr = orgList.iterator(); itr.hasNext(); )
                {
                    org = (Organization)itr.next();

                    migrateCreditLimitOrgFunction(uow, org);
                }
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.migrateCreditLimitOrgFunctionCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.migrateCreditLimitOrgFunctionCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    // After the fourth failure the batch's changes are dropped with this unit of
                    // work. The caller continues with the next batch and gets no failure signal.
                    break;
                }
            }
        }
    }

    /**
     * Migrate credit limit org function for the given org.
     * @param uow
     * @param org
     * @return
     */
    private void migrateCreditLimitOrgFunction(UnitOfWork uow, Organization org)
    {
        log.info( "CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO - begin" );

        try
        {
            // All edits go to the registered working copy so the commit writes them. The passed
            // org object itself is only used in the log line further down.
            Organization registeredOrg = (Organization)uow.registerObject( org );
            CreditLimitRuleSet clrs = (CreditLimitRuleSet)registeredOrg.getCustomFieldValue( CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME );
            // Three cases. A rule set still stored in the old org field is migrated. No field but
            // an existing CREDIT function marks a rerun. Neither leaves the org untouched.
            if( clrs != null )
            {
                CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)uow.registerObject( clrs );

                // Set credit limit rule set only, no counterparty credit limit rules for this org.
                registeredClrs.setOrganization( registeredOrg );
                // Removing the field is what sends a later run for this org into the rerun branch
                // instead of migrating it again.
                registeredOrg.removeCustomField( CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME );

                CreditLimitOrgFunction orgFunction = (CreditLimitOrgFunction)registeredOrg.getOrganizationFunction( "CREDIT" );

                // Enable flag precedence. The rule set's explicit custom field wins and is
                // removed. Without it, the rule set of an org lacking a CREDIT function gets
                // isOutrightSupported(). The rule set of an org that already has one keeps its
                // current value.
                Boolean enable = (Boolean)registeredClrs.getCustomFieldValue( CREDIT_ENABLE_CUSTOM_FIELD_NAME );
                if( enable != null )
                {
                    registeredClrs.setEnabled( enable );
                    registeredClrs.removeCustomField( CREDIT_ENABLE_CUSTOM_FIELD_NAME );
                }
                else //If the flag has been specifically set for the ruleset, no need to do anything.
                {
                    if( orgFunction == null )
                    {
                        // Enabled only when outright is supported.
                        registeredClrs.setEnabled( isOutrightSupported() );
                    }
                }
                // The threshold percentages sit outside the function check. A rule set whose org
                // already has a function therefore also has them overwritten with 80, 90 and 98.
                registeredClrs.setNotificationPercentage( new Double( 80 ) );
                registeredClrs.setWarningPercentage( new Double( 90 ) );
                registeredClrs.setSuspensionPercentage( new Double( 98 ) );

                if( orgFunction == null ) //OrganizationFunction does not exist. Create one
                {
                    // The new function is registered first and then tied to the rule set and the
                    // org. It is added to the org's function list so both sides of the relation
                    // are set in this unit of work.
                    orgFunction = CreditLimitFactory.newCreditLimitOrgFunction( "CREDIT" );
                    CreditLimitOrgFunction registeredOrgFunction = (CreditLimitOrgFunction)uow.registerObject( orgFunction );
                    registeredOrgFunction.setCreditLimitRuleSet( registeredClrs );
                    registeredOrgFunction.setOrganization( registeredOrg );
                    registeredOrg.getOrganizationFunctions().add( registeredOrgFunction );

                    registeredOrgFunction.setMarketDataSet( registeredClrs.getMarketDataSet() );
                    registeredOrgFunction.setExternalCreditLimitUpdates( false );
                    // getLimitCurrency finds the org's active rule set with its own query through
                    // the loader session, not through this unit of work. It falls back to a
                    // business center currency or USD when no child rule carries a currency.
                    registeredOrgFunction.setCreditLimitCurrency( getLimitCurrency( registeredOrg) );
                    registeredOrgFunction.setOrgLevelCreditExposure( false );

                    Boolean externalCreditUsed = (Boolean)registeredOrg.getCustomFieldValue( EXTERNAL_CREDIT_SYSTEM_USED_CUSTOM_FIELD_NAME );

                    if( externalCreditUsed != null )
                    {
                        registeredOrgFunction.setExternalCredit( externalCreditUsed );
                    }

                    ExternalSystem extSys = (ExternalSystem)registeredOrg.getCustomFieldValue( EXTERNAL_CREDIT_DOWNLOAD_CUSTOM_FIELD_NAME );
                    if( extSys != null )
                    {
                        // When an external system is configured, its in and out destinations
                        // become the function's inbound and outbound queue names.
                        registeredOrgFunction.setInboundQueueName( extSys.getInDestination() );
                        registeredOrgFunction.setOutboundQueueName( extSys.getOutDestination() );
                    }

                    String action = (String)registeredOrg.getCustomFieldValue( EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_NAME );
                    // Only the exact value "Accept" turns auto-accept on. "Decline", any other
                    // value or no value leaves the function's own setting.
                    if( action != null  && EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_VALUE_ACCEPT.equals( action ) )
                    {
                        registeredOrgFunction.setAutoAcceptOnLimitCheckResponseExpiry( true );
                    }

                    Integer expiryTime = (Integer)registeredOrg.getCustomFieldValue( EXTERNAL_CREDIT_EXPIRY_TIME_CUSTOM_FIELD_NAME );

                    if( expiryTime != null )
                    {
                        registeredOrgFunction.setLimitCheckResponseExpiryTime( expiryTime );
                    }

                    // Orgs reach this code from the query on the same "FI" description, so the FI
                    // check normally passes. A true DirectFX_ExternalLP field then forces "1M".
                    // Otherwise the configured period is used, and "1M" when none is configured.
                    // The string becomes the function's utilization period, which
                    // createDailyCreditUtilizations turns into a day count.
                    String period = getFICreditUtilizationPeriod();
                    boolean isFI = "FI".equals( registeredOrg.getNamespace().getDescription() );
                    if( isFI )
                    {
                        Boolean extLp = (Boolean)registeredOrg.getCustomFieldValue( "DirectFX_ExternalLP" );
                        if( extLp != null && extLp )
                        {
                            period = "1M";
                        }
                    }

                    if( period == null )
                    {
                        period = "1M";
                    }
                    registeredOrgFunction.setCreditUtilizationPeriod( DateTimeFactory.newDatePeriod( period ) );

                    //Add new classifications to the supported ones
                    registeredOrgFunction.getSupportedCreditLimitClassifications().add( getGrossNotionalClassification() );
                    registeredOrgFunction.getSupportedCreditLimitClassifications().add( getDailySettlementClassification() );

                    //Set the calculators.   Don't set aggregate gross for spotOnly systems.
                    if( isOutrightSupported() )
                    {
                        // isOutrightSupported is true only for a configured period greater than
                        // "1Y". Every other setup leaves the aggregate calculator null, while the
                        // daily calculator below is set in all cases.
                        registeredOrgFunction.setDefaultAggregateCreditUtilizationCalculator( getGrossAggregateCalculator() );
                    }
                    else
                    {
                        registeredOrgFunction.setDefaultAggregateCreditUtilizationCalculator( null );
                    }

                    registeredOrgFunction.setDefaultDailyCreditUtilizationCalculator( getGrossDailyCalculator() );

                    registeredOrgFunction.setDailyExposureHorizon( 5 ); //SPOT + 4 days.
                }
                else
                {
                    log.info( "CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO : Org function exists for org=" + org);
                    // Marks the whole run as a rerun. migrateCounterpartyCreditLimitRule then
                    // stops defaulting the enabled flag of counterparty rules that lack the
                    // explicit field.
                    migrationRerun = true;
                }
            }
            else if( registeredOrg.getOrganizationFunction( "CREDIT" ) != null )
            {
                // The old rule set field is gone but a credit org function exists, so an
                // earlier run has already completed.
                migrationRerun = true;
            }
        }
        catch( Exception e )
        {
            // The exception is logged without the org or cause. Edits already made to registered
            // objects stay in the unit of work and are committed with the rest of the batch.
            log.error( "CreditLimitMigrationC.migrateCreditLimitOrgFunction.ERROR - while migrate credit utilization event" );
        }
        log.info( "CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO - end" );
    }

    /**
     * Iterate through credit limit rule sets that contain counterparty credit limit rules.
     * Create org level counter party rules.
     * @return
     */
    private boolean setOrgLevelCounterpartyCreditLimitRules()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules" );

        int num = 0;
        CursoredStream cursor = null;

        try
        {
            Session session = getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            // Reads all rule sets, unfiltered, 100 per batch, with the same batching and leftover
            // handling as the org function step. Exceptions are logged here and never turn into a
            // false result.
            raq.setReferenceClass( CreditLimitRuleSet.class );
            int batchSize = 100;
            raq.useCursoredStream( batchSize, batchSize );
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection clrsList = null;
            int batchNum = 0;
            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    clrsList = new ArrayList(batchSize);
                clrsList.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.INFO : " +
                              "creating org level counterparty credit limit rules. ruleCount=" + clrsList.size() + ",batch number=" + batchNum );
                    setOrgLevelCounterpartyCreditLimitRuleCollection( session, clrsList );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if( num > 0 && clrsList != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.INFO : " +
                          "creating org level counterparty credit limit rules. ruleCount=" + clrsList.size() + ",batch number=" + batchNum );
                setOrgLevelCounterpartyCreditLimitRuleCollection( session, clrsList );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.DEBUG - end");
        return true;
    }

    /**
     * Create org level counter party rules in a given credit limit rule set.
     * @param session
     * @param clrsList
     */
    private void setOrgLevelCounterpartyCreditLimitRuleCollection( Session session, Collection clrsList )
    {
        int retryNum = 0;
        while( true )
        {
            try
            {
                // Only the shared read-only list applies, so rule sets, counterparty rules and the
                // new child rules are writable. Each rule set is registered before being passed
                // on, so new rules attach to the working copy.
                UnitOfWork uow = session.acquireUnitOfWork();
                uow.addReadOnlyClasses( getReadOnlyClasses() );
                CreditLimitRuleSet clrs = null;
                for( Iterator itr = clrsList.iterator(); itr.hasNext(); )
                {
                    clrs = (CreditLimitRuleSet)itr.next();
                    clrs = (CreditLimitRuleSet)uow.registerObject( clrs );
                    setOrgLevelCounterpartyCreditLimitRule(uow, clrs);
                }
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRuleCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRuleCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    break;
                }
            }
        }
    }

    /**
     * Create org level counter party rule for a given credit limit rule set.
     * @param uow
     * @param clrs
     */
    private void setOrgLevelCounterpartyCreditLimitRule( UnitOfWork uow, CreditLimitRuleSet clrs )
    {
        log.info( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRule.INFO - begin" );

        try
        {
            // Sets deduplicate orgs. A rule set therefore gets at most one new rule per org,
            // however many counterparty rules name that org.
            Collection<Organization> cptyOrgs = new HashSet<Organization>();
            Collection<Organization> orgLevelOrgs = new HashSet<Organization>();

            Collection<Rule> rules = clrs.getRules();
            for ( Rule rule : rules )
            {
                // Every rule in the set is cast to CounterpartyCreditLimitRule. A rule of another
                // type throws, and the catch below then abandons the rest of this rule set.
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)rule;
                if( cclr.getTradingPartyOrganization() != null )
                {
                    // A rule with an org but no trading party counts as org-level. One with both
                    // counts as a counterparty rule under that org.
                    if( cclr.getTradingParty() == null )
                    {
                        orgLevelOrgs.add( cclr.getTradingPartyOrganization() );
                    }
                    else
                    {
                        cptyOrgs.add( cclr.getTradingPartyOrganization() );
                    }
                }
                else
                {
                    log.warn( "CreditLimitMigrationC.addOrganizationCreditLimitRule.WARN : " +
                              "No trading party organization in the rule. rule=" + rule );
                }
            }

            //go through all the orgs that has a cpty rule and create a new rule for all cpty orgs that has no orgLevel rule.
            for ( Organization org : cptyOrgs )
            {
                // Example: rules (orgA, tp1), (orgA, tp2), (orgB, none) and (orgB, tp3) give
                // cptyOrgs {orgA, orgB} and orgLevelOrgs {orgB}. Only orgA gets a new rule.
                if( !orgLevelOrgs.contains( org ) )
                {
                    // The new rule has no trading party and is created inactive.
                    createNewCounterpartyCreditLimitRule(clrs, null, org, uow, false );
                }
            }
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRule.ERROR - " +
                       "while creating the org level rule. clrs=" + clrs );
        }

        log.info( "CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRule.INFO - end" );
    }

    /**
     * Create new Counterparty credit limit rule.
     * @param clrs
     * @param creditCpty
     * @param creditCptyOrg
     * @param uow
     * @return
     */
    private CounterpartyCreditLimitRule createNewCounterpartyCreditLimitRule (CreditLimitRuleSet clrs, TradingParty creditCpty, Organization creditCptyOrg, UnitOfWork uow, boolean isActive )
    {
        // Creates an enabled counterparty rule, registered in the unit of work and attached to the
        // rule set in both directions. The active flag comes from the caller, the org-level flag
        // is set to false and the namespace follows the rule set.
        CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule)uow.registerObject(CreditLimitFactory.newCounterpartyCreditLimitRule());
        registeredCclr.setActive( isActive );
        registeredCclr.setEnabled( true );
        registeredCclr.setOrgLevel( false );
        registeredCclr.setShortName( "CounterpartyCreditLimitRule" );
        clrs.addRule( registeredCclr );
        registeredCclr.setRuleSet( clrs );
        registeredCclr.setTradingParty( creditCpty );
        if( creditCptyOrg != null )
            registeredCclr.setTradingPartyOrganization( creditCptyOrg );
        registeredCclr.setNamespace( clrs.getNamespace() );

        //Create the new single and daily limit rules.
        registeredCclr.getChildrenRules().add( createDailyCreditLimitRule( clrs.getOrganization(), registeredCclr, uow, true ) );
        registeredCclr.getChildrenRules().add( createSingleCreditLimitRule( clrs.getOrganization(), registeredCclr, uow, true ) );

        return registeredCclr;
    }

    /**
     * Iterate through credit limit rule sets and create the indices missing on them.
     * @return
     */
    private boolean createCreditLimitRuleSetIndices()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.createCreditLimitRuleSetIndices.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.createCreditLimitRuleSetIndices" );

        int num = 0;
        CursoredStream cursor = null;

        try
        {
            Session session = getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( CreditLimitRuleSet.class );
            int batchSize = 100;
            raq.useCursoredStream( batchSize, batchSize );
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection clrsList = null;
            int batchNum = 0;
            // Same cursor batching as the earlier steps, 100 rule sets per batch. The rule sets
            // are registered one by one inside createRuleSetIndices.
            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    clrsList = new ArrayList(batchSize);
                clrsList.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.createCreditLimitRuleSetIndices.INFO : " +
                              "creating ruleset indices. rulesetCount=" + clrsList.size() + ",batch number=" + batchNum );
                    createRuleSetIndexCollection( session, clrsList );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if( num > 0 && clrsList != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.createCreditLimitRuleSetIndices.INFO : " +
                          "creating ruleset indices. rulesetCount=" + clrsList.size() + ",batch number=" + batchNum );
                createRuleSetIndexCollection( session, clrsList );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.createCreditLimitRuleSetIndices.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.createCreditLimitRuleSetIndices.DEBUG - end");
        return true;
    }

    /**
     * Iterate through credit limit rule sets in given collection, create TP and Org level indices of it each.
     * @param session
     * @param clrsList
     */
    private void createRuleSetIndexCollection( Session session, Collection clrsList )
    {
        int retryNum = 0;
        while( true )
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();
                uow.addReadOnlyClasses( getReadOnlyClasses() );
                // Counterparty rules are made read-only on top of the shared list. This step only
                // changes rule sets and adds their index rows.
                uow.addReadOnlyClass( CounterpartyCreditLimitRuleC.class );
                CreditLimitRuleSet clrs = null;
                for( Iterator itr = clrsList.iterator(); itr.hasNext(); )
                {
                    clrs = (CreditLimitRuleSet)itr.next();
                    createRuleSetIndices(uow, clrs);
                }
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.createRuleSetIndexCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.createRuleSetIndexCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    break;
                }
            }
        }
    }

    /**
     * Create TP and Org level indices of it each for given credit limit rule set.
     * @param uow
     * @param clrs
     */
    private void createRuleSetIndices(UnitOfWork uow, CreditLimitRuleSet clrs)
    {
        log.info( "CreditLimitMigrationC.createRuleSetIndices.INFO - begin" );

        try
        {
            CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)uow.registerObject( clrs );
            Collection indices = registeredClrs.getIndicies();
            //Trading party/Organization indices.
            if( indices == null || indices.isEmpty() ) //no rows yet.   create both index
            {
                registeredClrs.setRulesIndexed( true );
                createRuleSetIndex( uow, registeredClrs, CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY );
                createRuleSetIndex( uow, registeredClrs, CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION );
            }
            else //check that index exists and if not create.
            {
                boolean tpIndexExists = false, orgIndexExists = false;
                for( Iterator iter = indices.iterator(); iter.hasNext(); )
                {
                    RuleSetIndex index = (RuleSetIndex)iter.next();
                    if( CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY.equals( index.getPropertyName() ) )
                    {
                        tpIndexExists = true;
                    }
                    if( CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION.equals( index.getPropertyName() ) )
                    {
                        orgIndexExists = true;
                    }
                }

                if( !tpIndexExists )
                {
                    createRuleSetIndex( uow, registeredClrs, CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY );
                }
                if( !orgIndexExists )
                {
                    createRuleSetIndex( uow, registeredClrs, CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION );
                }
            }
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.createRuleSetIndices.ERROR - " +
                       "while creating the ruleset indices. clrs=" + clrs );
        }

        log.info( "CreditLimitMigrationC.createRuleSetIndices.INFO - end" );
    }

     /**
     * Iterate through credit utilization events, set position currency from credit rule/or instrument directly, namespace from org.
     * @return
     */
    private boolean migrateCreditUtilizationEvents()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditUtilizationEvents.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.migrateCreditUtilizationEvents" );

        int num = 0;
        CursoredStream cursor = null;

        try
        {
            Session session = getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( CreditUtilizationEvent.class );
            int batchSize = 100;
            raq.useCursoredStream( batchSize, batchSize );
            //fetch all credit utilization events.
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection eventList = null;
            int batchNum = 0;

            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    eventList = new ArrayList(batchSize);
                eventList.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.migrateCreditUtilizationEvents.INFO : " +
                              "migrating events. eventCount=" + eventList.size() + ",batch number=" + batchNum );
                    migrateCreditUtilizationEventCollection( session, eventList );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if( num > 0 && eventList != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.migrateCreditUtilizationEvents.INFO : " +
                          "migrating events. eventCount=" + eventList.size() + ",batch number=" + batchNum );
                migrateCreditUtilizationEventCollection( session, eventList );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditUtilizationEvents.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditUtilizationEvents.DEBUG - end");
        return true;
    }

    /**
     * Migrate credit utilization events.
     * @param session
     * @param eventList
     */
    private void migrateCreditUtilizationEventCollection( Session session, Collection eventList )
    {
        int retryNum = 0;

        while( true )
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();
                // With audit events, rule sets, rules, utilizations and currencies read-only, the
                // commit writes the event fields set below but not those related objects.
                uow.addReadOnlyClasses( getReadOnlyClasses() );
                uow.addReadOnlyClass(AuditEventC.class);
                uow.addReadOnlyClass(CreditLimitRuleSetC.class);
                uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
                uow.addReadOnlyClass(CreditLimitRuleC.class);
                uow.addReadOnlyClass(CreditUtilizationC.class);
                uow.addReadOnlyClass(CurrencyC.class);
                CreditUtilizationEvent cue = null;

                for( Iterator itr = eventList.iterator(); itr.hasNext(); )
                {
                    cue = (CreditUtilizationEvent)itr.next();
                    migrateCreditUtilizationEvent(uow, cue);
                }
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.migrateCreditUtilizationEventCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.migrateCreditUtilizationEventCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    break;
                }
            }
        }
    }

     /**
     * Set position currency from credit rule/or instrument directly, namespace from org.
     * @param uow
     * @param cue
     */
    private void migrateCreditUtilizationEvent(UnitOfWork uow, CreditUtilizationEvent cue)
    {
        log.info("CreditLimitMigrationC.migrateCreditUtilizationEvent.INFO - begin cue=" + cue);

        try
        {
            // The utilization and its rule are read from the unregistered event, and only the
            // event is registered. The read-only classes above are not written anyway.
            CreditUtilization cu = cue.getCreditUtilization();

            CreditUtilizationEvent registeredCue = (CreditUtilizationEvent)uow.registerObject( cue );

            if( cu != null )
            {
                // The event's instrument becomes the utilization's currency.
                registeredCue.setInstrument( cu.getCurrency() );

                CreditLimitRule clr = cu.getCreditLimitRule();
                if( clr != null )
                {
                    CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)clr.getParentRule();
                    if( cclr != null && cclr.getRuleSet() != null )
                    {
                        registeredCue.setNamespace( cclr.getRuleSet().getNamespace() );
                        log.info("CreditLimitMigrationC.migrateCreditUtilizationEvent.INFO - clr=" + clr);
                        // Only events whose rule has the daily-settlement classification keep a
                        // link to the parent counterparty rule. All others have that link cleared.
                        if( getDailySettlementClassification().isSameAs( clr.getClassification() ))
                        {
                            registeredCue.setCounterpartyCreditLimitRule( cclr );
                        }
                        else
                            registeredCue.setCounterpartyCreditLimitRule( null );

                        // An event that already names a trading party takes its org from that
                        // party's legal entity org. One without a party copies both party and org
                        // from the counterparty rule, which gives a null party for an org-level
                        // rule.
                        TradingParty tp = registeredCue.getTradingParty();
                        if( tp != null )
                        {
                            registeredCue.setTradingPartyOrganization(tp.getLegalEntityOrganization());
                        }
                        else
                        {
                            registeredCue.setTradingParty(cclr.getTradingParty());
                            registeredCue.setTradingPartyOrganization(cclr.getTradingPartyOrganization());
                        }
                    }
                    else
                        log.warn("CreditLimitMigrationC.migrateCreditUtilizationEvent.WARN : credit limit rule has no parent rule. clr=" + clr);
                    // The audit lookup runs whenever the utilization has a rule, even when the
                    // parent rule was missing and the fields above were skipped. No matching audit
                    // event leaves the amounts untouched.
                    AuditEvent audEvent = getCreditAuditEvent( registeredCue );
                    if( audEvent != null )
                    {
                        migrateCreditAuditEvent( audEvent, registeredCue );
                    }
                }
                else
                    log.warn("CreditLimitMigrationC.migrateCreditUtilizationEvent.WARN : credit utilization has no credit rule. cu=" + cu );
            }
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditUtilizationEvent.ERROR - while migrate credit utilization event" );
        }
        log.info( "CreditLimitMigrationC.migrateCreditUtilizationEvent.INFO - end. cue=" + cue);
    }

    /**
     * Set Audit event data to cue
     * @param cae
     * @param cue
     */
    private void migrateCreditAuditEvent( AuditEvent cae, CreditUtilizationEvent cue )
    {
        log.info( "CreditLimitMigrationC.migrateCreditAuditEvent.INFO - begin" );
        try
        {
            CreditAuditEventFacade audFacade = CreditLimitFactory.newCreditAuditEventFacade( cae );
            // Missing amounts count as zero. Example: limit 1,000,000, reserved 200,000 and used
            // 300,000 give an available reserve of 500,000. Usage above the limit yields a
            // negative value, which is stored as it is.
            double limitAmt = (audFacade.getLimitAmount() != null) ? audFacade.getLimitAmount().doubleValue() : 0.0;
            double reserveAmt = (audFacade.getReservedAmount() != null) ? audFacade.getReservedAmount().doubleValue() : 0.0;
            double usedAmt = (audFacade.getUsedAmount() != null) ? audFacade.getUsedAmount().doubleValue() : 0.0;

            double availableReserveAmt = limitAmt - reserveAmt - usedAmt;
            cue.setLimitAmount( limitAmt );
            cue.setTotalReservedAmount( reserveAmt );
            cue.setTotalUsedAmount( usedAmt );
            cue.setAvailableReserveAmount( availableReserveAmt );

            // A DailyCreditUtilization gets the gross daily calculator and any other utilization
            // the gross aggregate one. Either can be null if its lookup found nothing.
            cue.setCreditUtilizationCalculator( cue.getCreditUtilization() instanceof DailyCreditUtilization ?
                                                getGrossDailyCalculator() : getGrossAggregateCalculator() );
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditAuditEvent.ERROR - while migrate credit audit event. cae=" + cae );
        }

        log.info( "CreditLimitMigrationC.migrateCreditAuditEvent.INFO - end" );
    }
    /**
     * Iterate through credit utilizations, set namespace from org.
     * @return
     */
    private boolean migrateCreditUtilizations()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditUtilizations.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.migrateCreditUtilizations" );

        int num = 0;
        CursoredStream cursor = null;

        try
        {
            Session session = getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( CreditUtilization.class );
            // Same batching as the other steps, 100 utilizations per batch, limited by the
            // namespace filter that follows.
            int batchSize = 100;
            raq.useCursoredStream( batchSize, batchSize );
            //fetch credit utilizations whose namespace has objectID 1
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("namespace").get("objectID").equal(1);
            raq.setSelectionCriteria( expr );
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection cuList = null;
            int batchNum = 0;
            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    cuList = new ArrayList(batchSize);
                cuList.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.migrateCreditUtilizations.INFO : " +
                              "migrating utilizations. eventCount=" + cuList.size() + ",batch number=" + batchNum );
                    migrateCreditUtilizationCollection( session, cuList );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if( num > 0 && cuList != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.migrateCreditUtilizations.INFO : " +
                          "migrating utilizations. eventCount=" + cuList.size() + ",batch number=" + batchNum );
                migrateCreditUtilizationCollection( session, cuList );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditUtilizations.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditUtilizations.DEBUG - end");
        return true;
    }

    /**
     * Migrate credit utilization.
     * @param session
     * @param cuList
     */
    private void migrateCreditUtilizationCollection( Session session, Collection cuList )
    {
        int retryNum = 0;
        while( true )
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();
                // Only the shared read-only list applies, so the utilizations themselves are
                // writable.
                uow.addReadOnlyClasses(getReadOnlyClasses());
                CreditUtilization cu = null;
                for( Iterator itr = cuList.iterator(); itr.hasNext(); )
                {
                    cu = (CreditUtilization)itr.next();
                    migrateCreditUtilization(uow, cu);
                }
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.migrateCreditUtilizationCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.migrateCreditUtilizationCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    break;
                }
            }
        }
    }

    /**
     * Set namespace from org.
     * @param uow
     * @param cu
     */
    private void migrateCreditUtilization(UnitOfWork uow, CreditUtilization cu)
    {
        log.info("CreditLimitMigrationC.migrateCreditUtilization.INFO - begin");

        try
        {
            // The namespace follows the parent counterparty rule's rule set. A utilization without
            // a rule, or whose rule has no parent or rule set, is only logged and left unchanged.
            CreditUtilization registeredCu = (CreditUtilization)uow.registerObject(cu);
            CreditLimitRule clr = registeredCu.getCreditLimitRule();
            if(clr != null)
            {
                CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)clr.getParentRule();
                if( cclr != null && cclr.getRuleSet() != null )
                {
                    registeredCu.setNamespace( cclr.getRuleSet().getNamespace() );
                }
                else
                    log.warn("CreditLimitMigrationC.migrateCreditUtilization.WARN : credit limit rule has no parent rule. clr=" + clr);
            }
            else
                log.warn("CreditLimitMigrationC.migrateCreditUtilization.WARN : credit utilization has no credit rule. cu=" + cu );
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditUtilization.ERROR - while migrate credit utilization." );
        }

        log.info( "CreditLimitMigrationC.migrateCreditUtilization.INFO - end" );
    }

    /**
     * Iterate through credit limit rules.
     * set namespace from org.
     * @return
     */
    private boolean migrateCreditLimitRules()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditLimitRules.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.migrateCreditLimitRules" );

        int num = 0;
        CursoredStream cursor = null;

        try
        {
            Session session = getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( CreditLimitRule.class );
            // 50 rules per batch, with the same namespace filter as the utilization step.
            int batchSize = 50;
            raq.useCursoredStream( batchSize, batchSize );
            //fetch credit limit rules whose namespace has objectID 1
            Expression expr = new ExpressionBuilder().get("namespace").get("objectID").equal(1);
            raq.setSelectionCriteria( expr );
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection rules = null;
            int batchNum = 0;
            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    rules = new ArrayList(batchSize);
                rules.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.migrateCreditLimitRules.INFO : " +
                              "migrating credit limit rules. eventCount=" + rules.size() + ",batch number=" + batchNum );
                    migrateCreditLimitRuleCollection( session, rules );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if( num > 0 && rules != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.migrateCreditLimitRules.INFO : " +
                          "migrating credit limit rules. eventCount=" + rules.size() + ",batch number=" + batchNum );
                migrateCreditLimitRuleCollection( session, rules );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditLimitRules.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCreditLimitRules.DEBUG - end");
        return true;
    }

    /**
     * Migrate credit limit rules.
     * @param session
     * @param rules
     */
    private void migrateCreditLimitRuleCollection( Session session, Collection rules )
    {
        int retryNum = 0;
        while( true )
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();
                uow.addReadOnlyClasses(getReadOnlyClasses());
                CreditLimitRule clr = null;
                for( Iterator itr = rules.iterator(); itr.hasNext(); )
                {
                    clr = (CreditLimitRule)itr.next();
                    migrateCreditLimitRule(uow, clr);
                }
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.migrateCreditLimitRuleCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.migrateCreditLimitRuleCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    break;
                }
            }
        }
    }

    /**
     * Set namespace from org.
     * @param uow
     * @param clr
     */
    private void migrateCreditLimitRule(UnitOfWork uow, CreditLimitRule clr)
    {
        log.info("CreditLimitMigrationC.migrateCreditLimitRule.INFO - begin");

        try
        {
            // Same rule as for utilizations: the namespace comes from the parent's rule set.
            // Without a parent or rule set the rule keeps its namespace.
            CreditLimitRule registeredClr = (CreditLimitRule)uow.registerObject(clr);
            CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)registeredClr.getParentRule();

            if( cclr != null && cclr.getRuleSet() != null )
            {
                registeredClr.setNamespace( cclr.getRuleSet().getNamespace() );
            }
            else
                log.warn("CreditLimitMigrationC.migrateCreditLimitRule.WARN : credit limit rule has no parent rule. clr=" + clr);
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCreditLimitRule.ERROR - while migrate credit limit rule." );
        }

        log.info( "CreditLimitMigrationC.migrateCreditLimitRule.INFO - end" );
    }

    /**
     * Add daily utilizations for the whole rule window if daily credit rule exists.
     * @return
     */
    private boolean generateDailyCreditUtilizations()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.generateDailyCreditUtilizations.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.generateDailyCreditUtilizations" );

        CursoredStream cursor = null;

        try
        {
            Session session =  getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( DailyCreditLimitRuleC.class );
            int batchSize = 1; //no need to do more than one.
            raq.useCursoredStream( batchSize, batchSize );
            // Each daily rule is handled alone, with its own unit of work and commit. A lock
            // failure therefore repeats only that rule's utilizations.
            cursor = (CursoredStream)session.executeQuery( raq );

            while( !cursor.atEnd() )
            {
                DailyCreditLimitRule dclr = (DailyCreditLimitRule)cursor.read();

                log.info("CreditLimitMigrationC.generateDailyCreditUtilizations.INFO : Start generating utilizations for dclr=" + dclr);

                generateDailyUtilizationsCollection( session, dclr );

                log.info("CreditLimitMigrationC.generateDailyCreditUtilizations.INFO : Finish generating utilizations for dclr=" + dclr);

                //release the earlier rule.
                cursor.releasePrevious();
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.generateDailyCreditUtilizations.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.generateDailyCreditUtilizations.DEBUG - end");
        return true;
    }

    /**
     * Generate daily utilizations for the whole rule window if daily credit rule exists.
     * @param session
     * @param dclr
     */
    private void generateDailyUtilizationsCollection( Session session, DailyCreditLimitRule dclr )
    {
        // Starts at -1 so the pre-increment gives attempts numbered 0 to 3, the same four attempts
        // as the other batch loops.
        int retryNum = -1;

        while( ++retryNum <= OPTIMISTIC_LOCK_MAXIMUM_RETRY  )
        {
            // Snapshot of the rule's map. createDailyCreditUtilizations puts new utilizations
            // straight into that map and skips dates already present. Without restoring it after a
            // failed commit, the retry would find those dates filled and create nothing for them.
            Map savedMap = null;
            try
            {
                Map currentMap = dclr.getCreditUtilizationMap();
                if( currentMap != null )
                    savedMap = new HashMap( currentMap );
                UnitOfWork uow = session.acquireUnitOfWork();
                uow.addReadOnlyClasses(getReadOnlyClasses());
                // Rules, rule sets, org functions and existing events are read-only here. The
                // commit writes the newly registered daily utilizations rather than edits to the
                // rule.
                uow.addReadOnlyClass(CreditLimitOrgFunctionC.class);
                uow.addReadOnlyClass(CreditLimitRuleSetC.class);
                uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
                uow.addReadOnlyClass(CreditLimitRuleC.class);
                uow.addReadOnlyClass(SingleCreditLimitRuleC.class);
                uow.addReadOnlyClass(DailyCreditLimitRuleC.class);
                uow.addReadOnlyClass(CreditUtilizationEventC.class);

                log.info("CreditLimitMigrationC.generateDailyUtilizationsCollection.INFO : Start rule=" + dclr);
                createDailyCreditUtilizations(dclr, uow);
                log.info("CreditLimitMigrationC.generateDailyUtilizationsCollection.INFO : End rule=" + dclr);

                uow.commit();

                //Refresh the rule after commit and reset the rule set transients.
                dclr = (DailyCreditLimitRule) session.refreshObject(dclr);
                if( dclr != null && dclr.getParentRule() != null && dclr.getParentRule().getRuleSet() != null )
                {
                    CreditLimitRuleSetC clrs = (CreditLimitRuleSetC)dclr.getParentRule().getRuleSet();
                    clrs.resetTransients();
                }
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                // Restores the map to its state before the failed attempt, so the next attempt
                // recreates the same dates.
                if( savedMap != null )
                {
                    dclr.getCreditUtilizationMap().clear();
                    dclr.getCreditUtilizationMap().putAll( savedMap );
                }
                log.warn( "CreditLimitMigrationC.generateDailyUtilizationsCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
            }
        }

        // Reached only after all four attempts failed, since a successful commit breaks out while
        // retryNum is at most 3.
        if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
        {
            log.error( "CreditLimitMigrationC.generateDailyUtilizationsCollection.ERROR - " +
                       "OptimisticLock exception occured and maximum retry is reached.");
        }
    }

    /**
     * Add single utilizations if single credit rule exists.
     * @return
     */
    private boolean generateSingleCreditUtilizations()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.generateSingleCreditUtilizations.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.generateSingleCreditUtilizations" );

        int num = 0;
        CursoredStream cursor = null;

        try
        {
            Session session = getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( SingleCreditLimitRuleC.class );
            // Same batching as the other steps, 50 single rules per batch.
            int batchSize = 50;
            raq.useCursoredStream( batchSize, batchSize );
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection rules = null;
            int batchNum = 0;
            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    rules = new ArrayList(batchSize);
                rules.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.generateSingleCreditUtilizations.INFO : " +
                              "generating utilizations for single credit limit rules. eventCount=" + rules.size() + ",batch number=" + batchNum );
                    generateSingleUtilizationsCollection( session, rules );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if( num > 0 && rules != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.generateSingleCreditUtilizations.INFO : " +
                          "generating credit utils. eventCount=" + rules.size() + ",batch number=" + batchNum );
                generateSingleUtilizationsCollection( session, rules );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.generateSingleCreditUtilizations.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.generateSingleCreditUtilizations.DEBUG - end");
        return true;
    }

    /**
     * Generate single utilizations if single credit rules exists in the collection.
     * @param session
     * @param rules
     */
    private void generateSingleUtilizationsCollection( Session session, Collection rules )
    {
        int retryNum = 0;
        while( true )
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();
                uow.addReadOnlyClasses(getReadOnlyClasses());
                // SingleCreditLimitRuleC stays writable here, unlike in the daily step, because
                // the rule itself stores the new utilization link.
                uow.addReadOnlyClass(CreditLimitOrgFunctionC.class);
                uow.addReadOnlyClass(CreditLimitRuleSetC.class);
                uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
                uow.addReadOnlyClass(CreditUtilizationEventC.class);
                SingleCreditLimitRule clr = null;

                for( Iterator itr = rules.iterator(); itr.hasNext(); )
                {
                    clr = (SingleCreditLimitRule)itr.next();
                    log.info("CreditLimitMigrationC.generateSingleUtilizationsCollection.INFO : Start rule=" + clr);
                    createSingleCreditUtilizations(clr, uow);
                    log.info("CreditLimitMigrationC.generateSingleUtilizationsCollection.INFO : End rule=" + clr);
                }
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.generateSingleUtilizationsCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                // Same four-attempt budget. A batch that still fails is dropped, and the cursor
                // loop moves on to the next batch.
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.generateSingleUtilizationsCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    break;
                }
            }
        }
    }

      /**
     * Add daily utilizations for the whole rule window.
     * @param dclr
     * @param uow
     * @return
     */
    private boolean createDailyCreditUtilizations(DailyCreditLimitRule dclr, UnitOfWork uow)
    {
        boolean result = true;
        try
        {
            // A rule without a parent or rule set is skipped with a warning, and the method still
            // reports success.
            if( dclr.getParentRule() == null || dclr.getParentRule().getRuleSet() == null )
            {
                log.warn( "CreditLimitMigrationC.generateCreditUtilization.WARN : " +
                          "daily credit limit rule found without any link to credit limit rule set. dclr=" + dclr);
                return result;
            }

            CreditLimitRuleSet clrs = (CreditLimitRuleSet)dclr.getParentRule().getRuleSet();
            Organization creditProviderOrg = clrs.getOrganization();
            // The period comes from the credit provider org's CREDIT function. If the org has
            // none, the next lines throw, the catch logs it, and the rule gets no utilizations.
            CreditLimitOrgFunction orgFunc = (CreditLimitOrgFunction)creditProviderOrg.getOrganizationFunction( "CREDIT" );

            // startDate is only used in the log line at the end.
            IdcDate date = DateTimeFactory.newDate();
            IdcDate startDate = DateTimeFactory.newDate();

            // Example: a period worth 30 days checks dates d through d+29 and leaves date at d+30.
            // That is the end date the log below reports.
            int numberOfDailyUtilizations = orgFunc.getCreditUtilizationPeriod().asDays();
            log.info("CreditLimitMigrationC.generateCreditUtilization.INFO : number of days utilization=" + numberOfDailyUtilizations + ",clr=" + dclr);

            Map map = dclr.getCreditUtilizationMap();

            for( int i=0; i < numberOfDailyUtilizations; i++)
            {
                // Existing entries are kept, so a repeated run only fills dates still missing from
                // the map.
                if( map.get( date ) == null )
                {
                    DailyCreditUtilization cu = CreditLimitFactory.newDailyCreditUtilization();
                    cu = (DailyCreditUtilization)uow.registerObject( cu );
                    cu.setNamespace( dclr.getNamespace() );
                    cu.setCreditLimitRule( dclr );
                    cu.setDate( date );
                    map.put( date, cu );
                }

                date = date.addDays(1);
            }
            log.info( "CreditLimitMigrationC.createDailyCreditUtilizations.INFO : " +
                      "daily credit utilizations were added for the time period from " + startDate + " to " + date + ",org=" + creditProviderOrg );
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.createDailyCreditUtilizations.ERROR : Error while creating daily credit utilizations.", e );
        }

        return result;
    }

    /**
     * Create single credit utilization for single credit rule.
     * @param sclr
     * @return
     */
    private boolean createSingleCreditUtilizations(SingleCreditLimitRule sclr, UnitOfWork uow)
    {
        boolean result = true;
        try
        {
            // Only a rule without a utilization gets one. The rule is registered in that case
            // alone because it holds the new link, and the utilization takes the rule's namespace.
            if( sclr.getCreditUtilization() == null )
            {
                sclr = (SingleCreditLimitRule)uow.registerObject( sclr );
                CreditUtilization cu = CreditLimitFactory.newCreditUtilization();
                cu = (CreditUtilization)uow.registerObject( cu );
                cu.setNamespace( sclr.getNamespace() );
                cu.setCreditLimitRule( sclr );
                sclr.setCreditUtilization( cu );
                log.info( "CreditLimitMigrationC.createSingleCreditUtilizations.INFO : " +
                          "single credit utilization was added.");
            }
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.createSingleCreditUtilizations.ERROR : Error while creating single credit utilizations.", e );
        }
        return result;
    }

    /**
     * Iterate through credit limit rules, migrate counterparty credit limit rules.
     * @return
     */
    private boolean migrateCounterpartyCreditLimitRules()
    {
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.DEBUG - begin");
        StopWatchC watch = null;
        if ( LogFactory.isTimingEnabled( getClass() ) )
            watch = LogFactory.getStopWatch( getClass(), "CreditLimitMigrationC.migrateCounterpartyCreditLimitRules" );

        int num = 0;
        CursoredStream cursor = null;

        try
        {
            Session session =getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass( CounterpartyCreditLimitRule.class );
            int batchSize = 100;
            // Reads every counterparty credit limit rule, including the org-level rules added
            // earlier in the run, 100 per batch.
            raq.useCursoredStream( batchSize, batchSize );
            cursor = (CursoredStream)session.executeQuery( raq );
            Collection rules = null;
            int batchNum = 0;
            while( !cursor.atEnd() )
            {
                if( num == 0 )
                    rules = new ArrayList(batchSize);
                rules.add( cursor.read() );
                if( ++num >= batchSize )
                {
                    batchNum++;
                    log.info( "CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.INFO : " +
                              "migrating cpty credit limit rules. eventCount=" + rules.size() + ",batch number=" + batchNum );
                    migrateCounterpartyCreditLimitRuleCollection( session, rules );
                    num = 0;
                    cursor.releasePrevious();
                }
            }
            if( num > 0 && rules != null )
            {
                batchNum++;
                log.info( "CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.INFO : " +
                          "migrating cpty credit limit rules. eventCount=" + rules.size() + ",batch number=" + batchNum );
                migrateCounterpartyCreditLimitRuleCollection( session, rules );
            }

            cursor.close();
        }
        catch ( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.ERROR", e );
            if( cursor != null )
                cursor.close();
        }

        if( watch != null )
            watch.stopAndLog();
        if ( log.isDebugEnabled() )
            log.debug("CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.DEBUG - end");
        return true;
    }

    /**
     * Migrate CounterpartyCreditLimitRule in a given collection.
     * @param session
     * @param rules
     */
    private void migrateCounterpartyCreditLimitRuleCollection( Session session, Collection rules )
    {
        int retryNum = 0;
        while( true )
        {
            try
            {
                UnitOfWork uow = session.acquireUnitOfWork();
                // Only the shared read-only list applies, so counterparty rules and their child
                // rules are writable.
                uow.addReadOnlyClasses( getReadOnlyClasses() );
                CounterpartyCreditLimitRule cclr = null;
                for( Iterator itr = rules.iterator(); itr.hasNext(); )
                {
                    cclr = (CounterpartyCreditLimitRule)itr.next();
                    migrateCounterpartyCreditLimitRule(uow, cclr);
                }
                
                uow.commit();
                break;
            }
            catch( IdcOptimisticLockException ole )
            {
                retryNum++;
                log.warn( "CreditLimitMigrationC.migrateCounterpartyCreditLimitRuleCollection.WARN - " +
                          "OptimisticLock exception occured and going to retry. The retry number: " + retryNum, ole);
                if( retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY )
                {
                    log.error( "CreditLimitMigrationC.migrateCounterpartyCreditLimitRuleCollection.ERROR - " +
                               "OptimisticLock exception occured and maximum retry is reached.", ole);
                    break;
                }
            }
        }
    }

    /**
     * Migrate counterparty credit limit rule.
     * @param uow
     * @param cclr
     */
    private void migrateCounterpartyCreditLimitRule(UnitOfWork uow, CounterpartyCreditLimitRule cclr)
    {
        log.info("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.INFO - begin");
        try
        {
            CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule)uow.registerObject( cclr );

            CreditLimitRuleSet clrs = (CreditLimitRuleSet)registeredCclr.getRuleSet();
            // A rule lacking a rule set, or whose rule set lacks an org, is left untouched.
            if( clrs == null || clrs.getOrganization() == null )
            {
                log.warn("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.WARN : No ruleset or ruleset org for cptyRule="+cclr);
                return;
            }

            //set namespace and apply the new code for moving single and daily utilizations at rule level.
            registeredCclr.setNamespace( registeredCclr.getRuleSet().getNamespace() );
            registeredCclr.setOrgLevel( false );
            registeredCclr.setTradingPartyOrganization( registeredCclr.getTradingPartyOrganization() );

            // The children are copied before any new child is created. The presence checks below
            // therefore only see children that existed before this call.
            Collection<CreditLimitRule> creditRules = new ArrayList<CreditLimitRule>( registeredCclr.getChildrenRules() );

            // Example: with no explicit field on the rule and migrationRerun still false, the
            // rule's enabled value becomes isOutrightSupported(). Once any org has set
            // migrationRerun, rules without the field keep their current value.
            Boolean enable = (Boolean)registeredCclr.getCustomFieldValue( CREDIT_ENABLE_CUSTOM_FIELD_NAME );
            if( enable != null )
            {
                registeredCclr.setEnabled( enable );
                registeredCclr.removeCustomField( CREDIT_ENABLE_CUSTOM_FIELD_NAME );
            }
            else if( !migrationRerun ) //Only default the flag when no org function existed before this run.
            {
                registeredCclr.setEnabled( isOutrightSupported() );
            }

            //Check which ones exist and create any new ones for single and daily.
            boolean grossNotionalPresent = false;
            boolean dailySettlmentPresent = false;

            // A rule with no children gets both children, created disabled and therefore without
            // calculators.
            if( creditRules.isEmpty() )
            {
                createSingleCreditLimitRule( clrs.getOrganization(), registeredCclr, uow, false ); 
                createDailyCreditLimitRule( clrs.getOrganization(), registeredCclr, uow, false );
            }
            else
            {
                for( Iterator clrIter = creditRules.iterator(); clrIter.hasNext(); )
                {
                    CreditLimitRule clr = (CreditLimitRule)clrIter.next();

                    CreditLimitClassification clsf = clr.getClassification();

                    CreditUtilizationCalculator calc = null; //One of the enums GROSS_NOTIONAL_CREDIT_TYPE or DAILY_SETTLEMENT_CREDIT_TYPE

                    // Matching is by classification short name. A child of any other
                    // classification keeps its calculator and only logs a warning.
                    if( GROSS_NOTIONAL_CREDIT_TYPE.equals( clsf.getShortName() ) )
                    {
                        calc = getGrossAggregateCalculator();
                        grossNotionalPresent = true;
                    }
                    else if( DAILY_SETTLEMENT_CREDIT_TYPE.equals( clsf.getShortName() ) )
                    {
                        calc = getGrossDailyCalculator();
                        dailySettlmentPresent = true;
                    }

                    if( calc != null )
                    {
                        // Both the calculator and the child are registered, so the child that gets
                        // the calculator is the unit of work's copy.
                        CreditUtilizationCalculator registeredCalc = (CreditUtilizationCalculator)uow.registerObject( calc );
                        CreditLimitRule registeredClr = (CreditLimitRule)uow.registerObject( clr );
                        registeredClr.setCreditUtilizationCalculator( registeredCalc );
                    }
                    else
                    {
                        log.warn("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.WARN : Credit Utilization Calculator not found.");
                    }
                }

                // Example: children holding only a GROSSNOTIONAL rule get a new disabled
                // DailySettlement rule. Children holding both classifications get nothing new.
                if( !grossNotionalPresent )
                {
                    createSingleCreditLimitRule( clrs.getOrganization(), registeredCclr, uow, false );
                }
                if( !dailySettlmentPresent )
                {
                    createDailyCreditLimitRule( clrs.getOrganization(), registeredCclr, uow, false );
                }
            }
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.ERROR - while migrate counterparty credit limit rule.", e );
        }

        log.info( "CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.INFO - end" );
    }

    /**
     * Creates a daily-settlement child rule registered in the unit of work, with netting off and
     * namespace and currency taken from the credit provider org. It is linked to its parent in
     * both directions. A calculator is set only when the rule is enabled. Each call runs
     * getLimitCurrency, which issues its own rule set query.
     */
    private DailyCreditLimitRule createDailyCreditLimitRule( Organization creditProviderOrg, CounterpartyCreditLimitRule cclr, UnitOfWork uow, boolean isEnabled )
    {
        DailyCreditLimitRule registeredClr = (DailyCreditLimitRule)uow.registerObject( CreditLimitFactory.newDailyCreditLimitRule() );
        registeredClr.setEnabled( isEnabled );
        registeredClr.setNamespace( creditProviderOrg.getNamespace() );
        registeredClr.setShortName( DAILY_SETTLEMENT_RULE_SHORT_NAME );
        registeredClr.setClassification( getDailySettlementClassification() );
        registeredClr.setCreditUtilizationCalculator( isEnabled ? getGrossDailyCalculator() : null);
        registeredClr.setAllowNetting( false );
        registeredClr.setCurrency( getLimitCurrency( creditProviderOrg ) );
        registeredClr.setParentRule( cclr );
        cclr.addChildRule(registeredClr);
        return registeredClr;
    }

    /**
     * Counterpart of createDailyCreditLimitRule for the gross notional child. It uses the
     * GrossNotional short name and classification and, when enabled, the gross aggregate
     * calculator.
     */
    private SingleCreditLimitRule createSingleCreditLimitRule( Organization creditProviderOrg, CounterpartyCreditLimitRule cclr, UnitOfWork uow, boolean isEnabled )
    {
        SingleCreditLimitRule registeredClr = (SingleCreditLimitRule)uow.registerObject( CreditLimitFactory.newSingleCreditLimitRule() );
        registeredClr.setEnabled( isEnabled );
        registeredClr.setNamespace( creditProviderOrg.getNamespace() );
        registeredClr.setShortName( GROSS_NOTIONAL_RULE_SHORT_NAME );
        registeredClr.setClassification( getGrossNotionalClassification() );
        registeredClr.setCreditUtilizationCalculator( isEnabled ? getGrossAggregateCalculator() : null);
        registeredClr.setAllowNetting( false );
        registeredClr.setCurrency( getLimitCurrency( creditProviderOrg ) );
        registeredClr.setParentRule( cclr );
        cclr.addChildRule(registeredClr);
        return registeredClr;
    }

    /**
     * Create a single ruleset index for given property name.
     * @param uow
     * @param clrs
     * @param propName
     */
    private void createRuleSetIndex( UnitOfWork uow, CreditLimitRuleSet clrs, String propName )
    {
        // The index is registered before its fields are set. It is then linked to the rule set
        // from both sides so the commit inserts it with its owner.
        RuleSetIndex rsIndex = RuleFactory.newRuleSetIndex();

        // register the new index into the UOW
        rsIndex = (RuleSetIndex)uow.registerObject( rsIndex );

        // bi-directionally set the relationships
        rsIndex.setPropertyName( propName );
        rsIndex.setRuleSet(clrs);
        clrs.getIndicies().add( rsIndex );
    }

    /**
     * Returns null instead of throwing when PersistenceFactory.newSession fails. Callers then fail
     * on their first query and log it in their own catch.
     */
    private Session getNewPersistenceSession()
    {
        Session session = null;

        try
        {
            session = PersistenceFactory.newSession();
        }
        catch ( PersistenceException pe )
        {
            log.error( "CreditLimitMigrationC.getNewPersistenceSession.ERROR", pe );
        }

        return session;
    }

    /**
     * Builds a fresh Vector of 11 classes on each call. Steps adjust read-only settings on their
     * unit of work, never on a shared list.
     */
    private Vector getReadOnlyClasses()
    {
        Vector classes = new Vector(16);

        classes.add( CreditLimitClassificationC.class );
        classes.add( CreditUtilizationCalculatorC.class );
        classes.add( OrganizationC.class );
        classes.add( MarketDataSetC.class );
        classes.add( UserC.class );
        classes.add( NamespaceC.class );
        classes.add( TradingPartyC.class );
        classes.add( LegalEntityC.class );
        classes.add( FXPaymentParametersC.class );
        classes.add( FXLegC.class );
        classes.add( StateC.class );


        return classes;
    }

    /* Utility methods to ease conversion */
    private CreditUtilizationCalculator getGrossAggregateCalculator()
    {
        // A missing calculator is only warned about. The field stays null and the query is
        // repeated on the next call.
        if( grossAggregateCalculator == null )
        {
            grossAggregateCalculator = (CreditUtilizationCalculator)new ReadNamedEntityC().execute( CreditUtilizationCalculatorC.class, GROSS_AGGREGATE_LIMIT_CALC_SHORT_NAME );
            if( grossAggregateCalculator == null )
            {
                log.warn( "CreditLimitMigrationC.getGrossAggregateCalculator.WARN : Gross Aggregate Calculator not loaded." );
            }
        }
        return grossAggregateCalculator;
    }

    private CreditUtilizationCalculator getGrossDailyCalculator()
    {
        if( grossDailyCalculator == null )
        {
            grossDailyCalculator = (CreditUtilizationCalculator)new ReadNamedEntityC().execute( CreditUtilizationCalculatorC.class, GROSS_DAILY_LIMIT_CALC_SHORT_NAME );
            if( grossDailyCalculator == null )
            {
                log.warn( "CreditLimitMigrationC.getGrossDailyCalculator.WARN : Gross Daily Calculator not loaded." );
            }
        }
        return grossDailyCalculator;
    }

    private CreditLimitClassification getGrossNotionalClassification()
    {
        try
        {
            // Exceptions are logged and leave the field null. Callers then receive null, and the
            // lookup repeats on the next call.
            if( grossNotional == null )
                grossNotional = (CreditLimitClassification)new ReadNamedEntityC().execute( CreditLimitClassification.class, GROSS_NOTIONAL_CREDIT_TYPE );
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.getGrossNotionalClassification.ERROR : Error getting gross notional classification=" + GROSS_NOTIONAL_CREDIT_TYPE );
        }
        return grossNotional;
    }

    private CreditLimitClassification getDailySettlementClassification()
    {
        try
        {
            if( dailySettlement == null )
                dailySettlement = (CreditLimitClassification)new ReadNamedEntityC().execute( CreditLimitClassification.class, DAILY_SETTLEMENT_CREDIT_TYPE );
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.getDailySettlementClassification.ERROR : Error getting daily settlement classification=" + DAILY_SETTLEMENT_CREDIT_TYPE );
        }
        return dailySettlement;
    }

    private Currency getLimitCurrency(Organization creditProviderOrg)
    {
        try
        {
            // Currency fallbacks, in order: the first non-null currency among the child rules of
            // the org's active rule set; then the reporting currency of the business center of the
            // DirectFX_DefaultDealingEntity legal entity; then that of the first legal entity in
            // the org's collection that has a business center; then USD.
            CreditLimitRuleSet clrs = getCreditLimitRuleSet( creditProviderOrg );
            if( clrs != null )
            {
                Collection<Rule> rules = clrs.getRules();
                for ( Rule rule : rules )
                {
                    CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)rule;
                    Collection<Rule> clsColl = cclr.getChildrenRules();
                    for( Iterator clsIter = clsColl.iterator(); clsIter.hasNext(); )
                    {
                        Rule clr = (Rule)clsIter.next();
                        CreditLimitRule creditLimitRule = (CreditLimitRule)clr;
                        if( creditLimitRule.getCurrency() != null )
                            return creditLimitRule.getCurrency();
                    }
                }
                LegalEntity defaultLe = getDefaultlegalEntity( creditProviderOrg );
                if( defaultLe != null )
                {
                    BusinessCenter businessCenter = defaultLe.getBusinessCenter();
                    return businessCenter.getReportingCurrency();
                }
                else
                {
                    log.warn( "CreditLimitMigrationC.getLimitCurrency.WARN : No default legal entity for the org=" + creditProviderOrg );
                    if( !creditProviderOrg.getLegalEntities().isEmpty() )
                    {
                        // Takes whichever legal entity the org's collection yields first. The pick
                        // depends on that collection's iteration order.
                        defaultLe = (LegalEntity) creditProviderOrg.getLegalEntities().toArray()[0];
                    }

                    if( defaultLe != null && defaultLe.getBusinessCenter() != null )
                    {
                        BusinessCenter businessCenter = defaultLe.getBusinessCenter();
                        return businessCenter.getReportingCurrency();
                    }
                }
            }
            else
                log.warn( "CreditLimitMigrationC.getLimitCurrency.WARN : No credit limit rule set for org=" + creditProviderOrg);
       }
       catch( Exception e )
       {
           log.error( "CreditLimitMigrationC.getLimitCurrency.ERROR : creditProviderOrg=" + creditProviderOrg );
       }
       return CurrencyFactory.getCurrency("USD");
    }

    private CreditLimitRuleSet getCreditLimitRuleSet(Organization org)
    {
        try
        {
            ExpressionBuilder eb = new ExpressionBuilder();
            // Matches status 'A' and the org's namespace. readObject returns a single rule set, so
            // with several matches only one is used.
            Expression activeExpr = eb.get("status").equal('A');
            Expression nsExpr = eb.get("namespace").equal(org.getNamespace());
            Expression expr = activeExpr.and(nsExpr);

            return (CreditLimitRuleSet)getPersistenceSession().readObject(CreditLimitRuleSet.class,expr);
        }
        catch( Exception e )
        {
            log.error( "CreditLimitMigrationC.getCreditLimitRuleSet.ERROR : Error getting credit limit ruleset for org=" + org,e );
        }

        return null;
    }

   private LegalEntity getDefaultlegalEntity(Organization org)
   {
       //Use default legal entity on FI side as spec for FI Org config.
       return (LegalEntity)org.getCustomFieldValue("DirectFX_DefaultDealingEntity");
   }

   private AuditEvent getCreditAuditEvent( CreditUtilizationEvent cue )
   {
       try
       {
           ExpressionBuilder eb = new ExpressionBuilder();
           // Finds an audit event with component "CREDIT" whose ENTITYGUID4 column equals the
           // event's GUID. The raw column is matched through getField rather than a mapped
           // attribute. Any failure returns null, and the caller then skips the amount migration.
           Expression creditTypeExpr = eb.get( "component" ).equal( "CREDIT" );
           Expression guidExpr = eb.getField("ENTITYGUID4").equal(cue.getGUID());

           return (AuditEvent)getPersistenceSession().readObject(AuditEvent.class,creditTypeExpr.and( guidExpr ));
       }
       catch( Exception e )
       {
           log.error( "CreditLimitMigrationC.getCreditAuditEvent.ERROR : Error getting credit audit event associated with cue=" + cue );
       }
       return null;
   }

   /**
    * Reads the "hostname" bundle first, then the credit admin configuration bundle. A key absent
    * from the "hostname" bundle falls through to the second bundle. Any other exception, including
    * a missing bundle or a key missing from the second bundle, is logged and leaves the cached
    * value null, so the caller falls back to its own default.
    */
   private String getFICreditUtilizationPeriod()
   {
       try
       {
           // A found value is cached for the rest of the run. While nothing is found, every call
           // reads the bundles again, and isOutrightSupported can call this up to three times.
           if( fiCreditUtilizationPeriod == null )
           {
               ResourceBundle rb = PropertyResourceBundle.getBundle( "hostname" );
               if( rb != null )
               {
                   if( rb.containsKey( FI_CREDIT_UTILIZATION_PERIOD_PROPERTY ) )
                       fiCreditUtilizationPeriod = rb.getString( FI_CREDIT_UTILIZATION_PERIOD_PROPERTY );
               }
               else
               {
                   log.warn("CreditLimitMigrationC.getFICreditUtilizationPeriod.WARN : Localhost properties resource bundle could not be found.");
               }

               if( fiCreditUtilizationPeriod == null )
               {
                   ResourceBundle creditAdminConfigRb = PropertyResourceBundle.getBundle( "com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean" );
                   if( creditAdminConfigRb != null )
                   {
                       fiCreditUtilizationPeriod = creditAdminConfigRb.getString( FI_CREDIT_UTILIZATION_PERIOD_PROPERTY );
                   }
                   else
                   {
                       log.warn("CreditLimitMigrationC.getFICreditUtilizationPeriod.WARN : CreditAdminConfiguration properties resource bundle could not be found.");
                   }
               }
           }
       }
       catch( Exception e )
       {
           log.error( "CreditLimitMigrationC.getFICreditUtilizationPeriod.ERROR : Error getting credit utilization period property", e );
       }
       return fiCreditUtilizationPeriod;
   }

   private boolean isOutrightSupported()
   {
       try
       {
           // Example: a configured "1Y" is not greater than "1Y", so it gives false. No configured
           // value gives false without parsing. A string that cannot be parsed is logged and gives
           // false.
           return  getFICreditUtilizationPeriod() != null &&
                   DateTimeFactory.newDatePeriod( getFICreditUtilizationPeriod() ).isGreaterThan( DateTimeFactory.newDatePeriod("1Y") );
       }
       catch( Exception e )
       {
           log.error( "CreditLimitMigrationC.isOutrightSupported.ERROR : Error parsing credit utilization period. datePeriod=" + getFICreditUtilizationPeriod(), e );
           return false;
       }
   }
}
