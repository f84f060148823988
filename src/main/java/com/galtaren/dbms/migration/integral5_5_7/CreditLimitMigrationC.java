package com.galtaren.dbms.migration.integral5_5_7;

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
import com.galtaren.system.configuration.IdcMBeanC;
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
 * This class migrates credit entities to the new credit data model.
 */
public  class CreditLimitMigrationC extends FileLoaderC implements DataLoader
{

	//static fields
	public static String NAME = "Integral5 CreditLimit Migration";

	//Name Keyword
	public final String NAME_KEY = "Name";
	
	protected static final String GROSS_NOTIONAL_CREDIT_TYPE = "GROSSNOTIONAL";
	protected static final String DAILY_SETTLEMENT_CREDIT_TYPE = "DAILYSETTLEMENT";
	
	protected static final String GROSS_NOTIONAL_RULE_SHORT_NAME	    = "GrossNotional";
	protected static final String DAILY_SETTLEMENT_RULE_SHORT_NAME    	= "DailySettlement";
	
	protected static final String GROSS_AGGREGATE_LIMIT_CALC_SHORT_NAME = "AggregateGrossSettlement";
	protected static final String GROSS_DAILY_LIMIT_CALC_SHORT_NAME     = "DailyGrossSettlement";
	
	//caching of the most frequently use data
	protected CreditUtilizationCalculator grossAggregateCalculator = null;
	protected CreditUtilizationCalculator grossDailyCalculator = null;
	private CreditLimitClassification dailySettlement = null;
	private CreditLimitClassification grossNotional = null;
	
	//optimistic lock maximum retry count
	protected static final int OPTIMISTIC_LOCK_MAXIMUM_RETRY = 3;
	
	//Credit limit rule set custom field name used for backwards compatible reporting
	protected static final String CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME	= "DirectFX_CreditLimitRuleSet"; //NON-NLS
	
	//External credit system related custom field names used for backwards compatible reporting
	protected static final String CREDIT_EXTERNAL_SYSTEM = "CREDITSYSTEM";
	protected static final String EXTERNAL_CREDIT_DOWNLOAD_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemDownload"; //NON-NLS
	protected static final String EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemExpiryAction"; //NON-NLS
	protected static final String EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_VALUE_DECLINE = "Decline"; //NON-NLS
	protected static final String EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_VALUE_ACCEPT = "Accept"; //NON-NLS
	protected static final String EXTERNAL_CREDIT_EXPIRY_TIME_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemExpiryTime"; //NON-NLS
	protected static final String EXTERNAL_CREDIT_SYSTEM_USED_CUSTOM_FIELD_NAME = "DirectFX_ExtCreditSystemUsed"; //NON-NLS
	
	//Credit limit ruleset indexing properties
	protected static final String CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY = "tradingParty.shortName";
	protected static final String CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION = "tradingPartyOrganization.shortName";

	//To determine if the credit engine is enabled for an org
	protected static final String CREDIT_ENABLE_CUSTOM_FIELD_NAME = "DirectFX_ISCreditEngine";

	//Property holding the credit utilization period. It is read from the local
	//server's resource bundle first and, if not found there, from the credit
	//admin configuration resource bundle.
	protected static final String FI_CREDIT_UTILIZATION_PERIOD_PROPERTY = "IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD";

	protected String fiCreditUtilizationPeriod = null;
	
	// Variable to determine if the migration rerun or not
	private boolean migrationRerun = false;

	/**
	 * Constructs the credit entity migrator.
	 */
	public CreditLimitMigrationC()
	{
		super(NAME);
	}

	/**
	 * Entry point to run the migrator.
	 *
	 * @param args the migrator's command line options
	 */
	public static void main(String[] args)
	{
		CreditLimitMigrationC loader = new CreditLimitMigrationC();
		try
		{
			 //use the file loader logic to look for an establish the property file
			 loader.setOptions(args);
			loader.run();
		} catch(Exception e)
		{
			loader.logError("CreditLimitMigrationC.main.ERROR : Error encountered during credit limit migration.", e); //NON-NLS
		}
	}
	
	/**
	    Migrate credit data.
	 */
	@Override
	public boolean load(String aFileName)
	{
	    boolean passed = true;

		startTransaction();
		passed &= migrateCreditEntities();
		endTransaction(passed);
		
		return passed;
	}
	
	/**
	 * Migration method to migrate the credit entities into the new data model. Migrates credit data
	 * for all the organizations in Integral.
	 */
	protected boolean migrateCreditEntities() {
						
		log.info(new StringBuilder(200)
		    .append("CreditLimitMigrationC.migrateCreditEntities.INFO : Begin credit limit migration.") //NON-NLS
		    .append(" RunEmbedded=") //NON-NLS
		    .append(isRunEmbedded())
		    .append(",multiAppEnabled=") //NON-NLS
		    .append(PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled())
		    .append("System.getProperty( FI_CREDIT_UTILIZATION_PERIOD_PROPERTY )=") //NON-NLS
			.append(getFICreditUtilizationPeriod())
		    .toString());
			
		//create org level credit limit organization functions
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO : migrating credit limit org functions."); //NON-NLS
		if( !migrateCreditLimitOrgFunction() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in migrating the credit limit org functions."); //NON-NLS
			return false;
		} else{
		    log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - credit limit org function migration was successful."); //NON-NLS
		}
		
		//create the org level counterparty credit limit rules
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO creating the org level counterparty credit limit rules."); //NON-NLS
		if( !setOrgLevelCounterpartyCreditLimitRules() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in creating the org level counterparty credit limit rules."); //NON-NLS
			return false; 
		}else{
		    log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - creating org level credit limit rules were successful."); //NON-NLS
		}

		//create the indices for the trading party organizations on the credit limit rule sets
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Creating trading party organization rule set index."); //NON-NLS
		if( !createCreditLimitRuleSetIndices() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in creating trading party organization rule set index."); //NON-NLS
			return false; 
		}else{
            log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Creation of trading party ruleset index was successful."); //NON-NLS
        }
		
		//traverse credit utilization events and set position currency and namespace
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating events by setting position currency and namespace."); //NON-NLS
		if( !migrateCreditUtilizationEvents() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace and position currency."); //NON-NLS
			return false; 
		}else{
            log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating events by setting position currency and namespace successful."); //NON-NLS
        }
		
		//traverse credit utilization and set the namespaces
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating utilizations by setting namespace."); //NON-NLS
		if( !migrateCreditUtilizations() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace of credit utilization."); //NON-NLS
			return false; 
		}else{
            log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating credit utilizations by setting proper namespace successful."); //NON-NLS
        }
		
		//traverse counterparty credit limit rules and set namespace
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating counterparty credit limit rules by setting namespace."); //NON-NLS
		if( !migrateCounterpartyCreditLimitRules() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace of counterparty credit limit rules."); //NON-NLS
			return false;
		}else{
            log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating counterparty credit limit rules by setting proper namespace successful."); //NON-NLS
        }
		
		//traverse the credit limit rules and set namespace
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating credit limit rules by setting namespace."); //NON-NLS
		if( !migrateCreditLimitRules() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in setting namespace of credit limit rules."); //NON-NLS
			return false; 
		}else{
            log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Migrating credit limit rules by setting proper namespace successful."); //NON-NLS
        }
		
		//generate the daily credit utilizations
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Generating daily credit utilizations."); //NON-NLS
		if( !generateDailyCreditUtilizations() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in generating daily credit utilizations."); //NON-NLS
			return false; 
		}else {
		    log.info("CreditLimitMigrationC.migrateCreditEntities.INFO -Generating daily credit utilizations successful."); //NON-NLS
		}
		
		//generate the single credit utilizations
		log.info("CreditLimitMigrationC.migrateCreditEntities.INFO - Generating single credit utilizations."); //NON-NLS
		if( !generateSingleCreditUtilizations() ){
			log.error("CreditLimitMigrationC.migrateCreditEntities.ERROR - Failure in generating single credit utilizations."); //NON-NLS
			return false;
		}else{
		    log.info("CreditLimitMigrationC.migrateCreditEntities.INFO -Generating single credit utilizations successful."); //NON-NLS
		}

        log.info("CreditLimitMigrationC.migrateCreditEntities.INFO : Finished credit limit migration."); //NON-NLS
		return true;
	}
	

	/**
	 * method migrates the credit limit org functions.
	 */
	private boolean migrateCreditLimitOrgFunction(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditLimitOrgFunction.DEBUG - begin"); //NON-NLS
	   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.migrateCreditLimitOrgFunction"); //NON-NLS
		}
		
		boolean passed = true;
		int num = 0;
		Collection orgList = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(Organization.class);
	
			int batchSize = 50;
			raq.useCursoredStream(batchSize, batchSize);
	
			//namespace description of the org to be FI
			Expression expr = new ExpressionBuilder().get("namespace").get("description").equal("FI"); //NON-NLS
			raq.setSelectionCriteria(expr);
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				// A new list is allocated at the start of every batch rather than cleared. The
				// list already handed to the batch method is never reused while the cursor keeps
				// filling the next one.
				if (num == 0) orgList = new ArrayList(batchSize);
	
				orgList.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO : creating org function for orgs." + //NON-NLS
						" orgCount=" + orgList.size() + ",batch number=" + batchNum); //NON-NLS
	
				migrateCreditLimitOrgFunctionCollection(session, orgList);
	
				num = 0;
				// Releases the rows already read so the cursor's memory stays bounded by one
				// batch. It must come after the batch is processed, because the batch list still
				// holds those objects.
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && orgList != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO : creating org function for orgs." + //NON-NLS
					" orgCount=" + orgList.size() + ",batch number=" + batchNum); //NON-NLS
				
				migrateCreditLimitOrgFunctionCollection(session, orgList);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.migrateCreditLimitOrgFunction.ERROR", e); //NON-NLS
			passed = false;
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditLimitOrgFunction.DEBUG - end"); //NON-NLS
		// Failures inside a batch are only logged, but a failure of the step itself returns false,
		// so migrateCreditEntities stops before the later steps and the outer transaction is not
		// kept.
		return passed;
	}
	
	/**
	 * method migrates the credit limit org function for a collection of organizations
	 */
	private void migrateCreditLimitOrgFunctionCollection(Session session,Collection orgList){
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				// Organizations, their custom fields and org functions are written in this step,
				// so they are taken back out of the shared read-only set. Without this, the custom
				// field removal and the new org function would not be committed.
				uow.removeReadOnlyClass(OrganizationC.class);
				uow.removeReadOnlyClass(OrganizationCustomFieldC.class);
				uow.removeReadOnlyClass(CreditLimitOrgFunctionC.class);
				
				for (Iterator itr = orgList.iterator(); itr.hasNext();) {
					Organization org = (Organization) itr.next();
					migrateCreditLimitOrgFunction(uow,org);
				}
				uow.commit();
				break;
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.migrateCreditLimitOrgFunctionCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				// Retries use a fresh unit of work with the same batch, so changes made before the
				// failed commit are discarded. With a maximum of 3 the batch is tried up to four
				// times; after that it is left unmigrated and the step still reports success.
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.migrateCreditLimitOrgFunctionCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}	
	}
	
	/**
	 * method migrates the credit limit org function
	 */
	private void migrateCreditLimitOrgFunction(UnitOfWork uow, Organization org){
		
		log.info("CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO - begin"); //NON-NLS
		
		try{
			//register the org into the uow
			Organization registeredOrg = (Organization)uow.registerObject(org); 
			
			//check to see if the org has old credit limit rule set. If yes, migrate it
			CreditLimitRuleSet clrs = (CreditLimitRuleSet)registeredOrg.getCustomFieldValue(CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME);
			// Only orgs still carrying the old rule set custom field are migrated. Orgs with no
			// such field are left untouched.
			if( clrs != null ){

				//register the clrs and point to the org function
				CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)uow.registerObject(clrs);
				registeredClrs.setOrganization(registeredOrg);
				// Removing the custom field after linking the rule set to the org makes the move
				// one-way. A rerun finds no field and skips this org.
				registeredOrg.removeCustomField(CREDIT_LIMIT_RULESET_CUSTOM_FIELD_NAME);

				//get the credit organization function
				CreditLimitOrgFunction orgFunction = 
					(CreditLimitOrgFunction) registeredOrg.getOrganizationFunction("CREDIT");

				//for the clrs
				//determine if it's enabled (from the custom field)
				Boolean enable = (Boolean) registeredClrs.getCustomFieldValue(CREDIT_ENABLE_CUSTOM_FIELD_NAME);
				// An explicit custom field value wins. Without one, only a rule set that has no
				// org function yet gets the outright-based default, so a rerun keeps any enabled
				// flag already set.
				if(enable != null){
					registeredClrs.setEnabled(enable);
					registeredClrs.removeCustomField(CREDIT_ENABLE_CUSTOM_FIELD_NAME);
				} else if(orgFunction == null){
					//if it's a new clrs, set the enabled property based on if outrights are enabled
					registeredClrs.setEnabled(isOutrightSupported());
				}

				//default the notification, warning and suspension percentages
				registeredClrs.setNotificationPercentage(new Double(80));
				registeredClrs.setWarningPercentage(new Double(90));
				registeredClrs.setSuspensionPercentage(new Double(98));
				
				//create the org function if needed
				if( orgFunction == null ){
					
					//create a new org function
					orgFunction = CreditLimitFactory.newCreditLimitOrgFunction("CREDIT");
					
					//migrate and add
					CreditLimitOrgFunction registeredOrgFunction = (CreditLimitOrgFunction)uow.registerObject(orgFunction); 
					registeredOrgFunction.setCreditLimitRuleSet(registeredClrs);
					registeredOrgFunction.setOrganization(registeredOrg);
					// The function must be added to the org's own collection as well as pointing
					// at the org; otherwise the org would not reach it through
					// getOrganizationFunction on later lookups.
					registeredOrg.getOrganizationFunctions().add(registeredOrgFunction);
					
					registeredOrgFunction.setMarketDataSet(registeredClrs.getMarketDataSet());
					
					//the org functions's external credit updates are defaulted to false
					registeredOrgFunction.setExternalCreditLimitUpdates(false);
					
					//the currency of the ruleset - infer from any one of the rules
					registeredOrgFunction.setCreditLimitCurrency(getLimitCurrency(registeredOrg));
					
					//org level credit exposure is disabled
					registeredOrgFunction.setOrgLevelCreditExposure(false);
					
					//migrate the external credit system parameters from the old custom fields
					//to the new parameters on the org function
					Boolean externalCreditUsed = (Boolean)registeredOrg.getCustomFieldValue(EXTERNAL_CREDIT_SYSTEM_USED_CUSTOM_FIELD_NAME);
					if( externalCreditUsed != null ) registeredOrgFunction.setExternalCredit(externalCreditUsed);
					
					ExternalSystem extSys = (ExternalSystem)registeredOrg.getCustomFieldValue(EXTERNAL_CREDIT_DOWNLOAD_CUSTOM_FIELD_NAME);
					if( extSys != null ){
						registeredOrgFunction.setInboundQueueName(extSys.getInDestination());
						registeredOrgFunction.setOutboundQueueName(extSys.getOutDestination());
					}
					
					String action = (String)registeredOrg.getCustomFieldValue(EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_NAME);
					// Only the exact value "Accept" turns on auto-accept. "Decline", any other
					// value or a missing field leaves the default.
					if( action != null && EXTERNAL_CREDIT_EXPIRY_ACTION_CUSTOM_FIELD_VALUE_ACCEPT.equals(action) )
						registeredOrgFunction.setAutoAcceptOnLimitCheckResponseExpiry(true);
					
					Integer expiryTime = (Integer)registeredOrg.getCustomFieldValue(EXTERNAL_CREDIT_EXPIRY_TIME_CUSTOM_FIELD_NAME);
					if( expiryTime != null) registeredOrgFunction.setLimitCheckResponseExpiryTime(expiryTime);
				
					//credit utilization period from the properties; FI orgs that are external LPs
					//and orgs without a configured period default to 1M
					String period =  getFICreditUtilizationPeriod();
					boolean isFI = "FI".equals(registeredOrg.getNamespace().getDescription());
					if (isFI) {
						Boolean extLp = (Boolean) registeredOrg.getCustomFieldValue("DirectFX_ExternalLP");
						if (extLp != null && extLp.booleanValue()) period = "1M";
					} 
					// For example, with no configured property and no external LP flag, period
					// becomes "1M" and the org function uses a one-month utilization window.
					if( period == null ) period = "1M";	
					registeredOrgFunction.setCreditUtilizationPeriod(DateTimeFactory.newDatePeriod(period));
				
					//set supported classifications - defaulted to gross notional and daily settlement
					registeredOrgFunction.getSupportedCreditLimitClassifications().add(getGrossNotionalClassification());
					registeredOrgFunction.getSupportedCreditLimitClassifications().add(getDailySettlementClassification());
					
					//set the aggregate calculator
					if( isOutrightSupported() ){
						registeredOrgFunction.setDefaultAggregateCreditUtilizationCalculator(getGrossAggregateCalculator());
					} else {
						//alow the aggregate utilization if outrights are not supported to be null
						registeredOrgFunction.setDefaultAggregateCreditUtilizationCalculator(null);
					}
					
					//set the daily calculator
					registeredOrgFunction.setDefaultDailyCreditUtilizationCalculator(getGrossDailyCalculator());
					
					//default the daily exposure horizon to 5
					registeredOrgFunction.setDailyExposureHorizon(5);
					
				}else{
					//if the org function already exists, the migration is re-run
					log.info("CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO : Org function exists for org=" + org); //NON-NLS
					
					// A rerun is detected from any org that already has a credit org function.
					// Later steps then keep existing enabled flags on counterparty rules rather
					// than resetting them.
					migrationRerun = true;
				}
			}else if( registeredOrg.getOrganizationFunction("CREDIT") != null ){
				// The old rule set field is gone but a credit org function exists, so an
				// earlier run has already completed.
				migrationRerun = true;
			}
			
		}catch(Exception e){
			// Any failure for one org is swallowed so the rest of the batch still commits. That
			// org's changes in this unit of work may be committed partially.
			log.error("CreditLimitMigrationC.migrateCreditLimitOrgFunction.ERROR - while migrate credit utilization event"); //NON-NLS
		}

		log.info("CreditLimitMigrationC.migrateCreditLimitOrgFunction.INFO - end"); //NON-NLS

		
	}
	
	/**
	 * method creates the counterparty rule for the org level rule.
	 */
	private boolean setOrgLevelCounterpartyCreditLimitRules(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.DEBUG - begin"); //NON-NLS
	   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules"); //NON-NLS
		}
		
		int num = 0;
		Collection clrsList = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(CreditLimitRuleSet.class);
	
			int batchSize = 100;
			raq.useCursoredStream(batchSize, batchSize);
	
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) clrsList = new ArrayList(batchSize);
	
				clrsList.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.INFO : creating org level counterparty credit limit rules." + //NON-NLS
						" ruleCount=" + clrsList.size() + ",batch number=" + batchNum); //NON-NLS
	
				setOrgLevelCounterpartyCreditLimitRuleCollection(session, clrsList);
	
				num = 0;
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && clrsList != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.INFO : creating org level counterparty credit limit rules." + //NON-NLS
					" ruleCount=" + clrsList.size() + ",batch number=" + batchNum); //NON-NLS
				
				setOrgLevelCounterpartyCreditLimitRuleCollection(session, clrsList);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.ERROR", e); //NON-NLS
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRules.DEBUG - end"); //NON-NLS
		return true; //always return true
	}
	
	/**
	 * method sets the org level counterparty rule for a collection of credit limit rule sets.
	 */
	private void setOrgLevelCounterpartyCreditLimitRuleCollection(Session session,	Collection clrsList){
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				
				for (Iterator itr = clrsList.iterator(); itr.hasNext();) {
					CreditLimitRuleSet clrs = (CreditLimitRuleSet) itr.next();
					//register
					clrs = (CreditLimitRuleSet) uow.registerObject(clrs);
					//set the org level rule for the clrs
					setOrgLevelCounterpartyCreditLimitRule(uow,clrs);
				}
				
				uow.commit();
				break;
				
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRuleCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRuleCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}	
	}
	
	/**
	 * method sets the org level counterparty rule for a credit limit rule set.
	 */
	private void setOrgLevelCounterpartyCreditLimitRule(
			UnitOfWork uow, CreditLimitRuleSet clrs){
		
		log.info("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRule.INFO - begin"); //NON-NLS
		
		try{
			Collection<Organization> cptyOrgs = new HashSet<Organization>();
			Collection<Organization> orgLevelOrgs = new HashSet<Organization>();
			
			Collection<Rule> rules = clrs.getRules();
			for( Rule rule : rules ){
				// only support counterparty credit limit rules
				CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) rule;
				if( cclr.getTradingPartyOrganization() == null ){
					log.warn("CreditLimitMigrationC.addOrganizationCreditLimitRule.WARN : No trading party organization in the rule. rule=" + rule);  //NON-NLS
					continue;
				}
				if(cclr.getTradingParty()== null){
					orgLevelOrgs.add(cclr.getTradingPartyOrganization());
				}else{
					cptyOrgs.add(cclr.getTradingPartyOrganization());
				}
			}
			
			// Add an org level rule for counterparty orgs that don't have one yet
			for( Organization org : cptyOrgs ){
				if(!orgLevelOrgs.contains(org))
					createNewCounterpartyCreditLimitRule(clrs,null,org,uow,false);
			}

		}catch(Exception e){
			log.error("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRule.ERROR - while creating the org level rule. clrs=" + clrs);  //NON-NLS
		}

		log.info("CreditLimitMigrationC.setOrgLevelCounterpartyCreditLimitRule.INFO - end"); //NON-NLS
		
	}
	
	/**
	 * Creates the credit limit rules.
	 * 
	 * @param clrs
	 * @param creditCpty
	 * @param creditCptyOrg
	 * @return the created counterparty credit limit rule
	 */
	private CounterpartyCreditLimitRule createNewCounterpartyCreditLimitRule(
		CreditLimitRuleSet clrs, TradingParty creditCpty, Organization creditCptyOrg,UnitOfWork uow,boolean isActive){

		CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) uow.registerObject(CreditLimitFactory.newCounterpartyCreditLimitRule());
		registeredCclr.setActive(isActive);
		registeredCclr.setEnabled(true);
		registeredCclr.setOrgLevel(false);
		registeredCclr.setShortName("CounterpartyCreditLimitRule");

		// Add this rule to the rule set before setting the trading party
		clrs.addRule(registeredCclr);
		registeredCclr.setRuleSet(clrs);

		registeredCclr.setTradingParty(creditCpty);
		if (creditCptyOrg != null){
			registeredCclr.setTradingPartyOrganization(creditCptyOrg);
		}
		
		// set the rule namespace based on the credit provider organization namespace
		registeredCclr.setNamespace(clrs.getNamespace());
		
		// add the daily settlement rule (daily credit limit rule)
		registeredCclr.getChildrenRules().add(createDailyCreditLimitRule(clrs.getOrganization(), registeredCclr,uow,true));
		
		// add the gross notional rule (single credit limit rule)
		registeredCclr.getChildrenRules().add(createSingleCreditLimitRule(clrs.getOrganization(), registeredCclr,uow,true));
		
		return registeredCclr;
	}
	
	/**
	 * method creates the ruleset indices for the trading party organization and name
	 */
	private boolean createCreditLimitRuleSetIndices(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.createCreditLimitRuleSetIndices.DEBUG - begin"); //NON-NLS
	   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.createCreditLimitRuleSetIndices"); //NON-NLS
		}
		
		int num = 0;
		Collection clrsList = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(CreditLimitRuleSet.class);
	
			int batchSize = 100;
			raq.useCursoredStream(batchSize, batchSize);
	
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) clrsList = new ArrayList(batchSize);
	
				clrsList.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.createCreditLimitRuleSetIndices.INFO : creating ruleset indices." + //NON-NLS
						" rulesetCount=" + clrsList.size() + ",batch number=" + batchNum); //NON-NLS
	
				createRuleSetIndexCollection(session, clrsList);
	
				num = 0;
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && clrsList != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.createCreditLimitRuleSetIndices.INFO : creating ruleset indices." + //NON-NLS
					" rulesetCount=" + clrsList.size() + ",batch number=" + batchNum); //NON-NLS
				
				createRuleSetIndexCollection(session, clrsList);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.createCreditLimitRuleSetIndices.ERROR", e); //NON-NLS
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.createCreditLimitRuleSetIndices.DEBUG - end"); //NON-NLS
		return true; //always return true
	}
	
	/**
	 * method creates rule set indices for a collection of Credit limit rule sets.
	 */
	private void createRuleSetIndexCollection(Session session, Collection clrsList){
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				// Counterparty rules are made read-only here because only the rule set and its
				// indices change in this step.
				uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
				
				for (Iterator itr = clrsList.iterator(); itr.hasNext();) {
					CreditLimitRuleSet clrs = (CreditLimitRuleSet) itr.next();
					createRuleSetIndices(uow,clrs);
				}
				
				uow.commit();
				break;
				
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.createRuleSetIndexCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.createRuleSetIndexCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}
		
	}
	
	/**
	 * method creates the rule set indices for the trading party organization and name
	 */
	private void createRuleSetIndices(
			UnitOfWork uow, CreditLimitRuleSet clrs){
		
		log.info("CreditLimitMigrationC.createRuleSetIndices.INFO - begin"); //NON-NLS
		
		try{
		    CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet)uow.registerObject(clrs); 
		    Collection indices = registeredClrs.getIndicies();
		    // A null or empty index collection means the rule set was never indexed. In that case
		    // rule indexing is switched on and both indices are created. Otherwise only the
		    // missing ones are added.
		    if(indices != null && !indices.isEmpty()){
		    	boolean tpIndexExists = false;
		    	boolean orgIndexExists = false;
		    	
		    	Iterator iter = indices.iterator();
		    	while(iter.hasNext()){
		    		RuleSetIndex index = (RuleSetIndex)iter.next();
		    		if(CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY.equals(index.getPropertyName())){
		    			tpIndexExists = true;
		    		}
		    		if(CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION.equals(index.getPropertyName())){
		    			orgIndexExists = true;
		    		}		
		    	}
		    	
		    	if(!tpIndexExists){
		    		createRuleSetIndex(uow,registeredClrs,CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY);
		    	}
		    	if(!orgIndexExists){
		    		createRuleSetIndex(uow,registeredClrs,CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION);
		    	}
	
		    }else{
		    	// This relies on getIndicies returning a non-null collection, because
		    	// createRuleSetIndex adds to it.
		    	registeredClrs.setRulesIndexed(true);
		    	createRuleSetIndex(uow,registeredClrs,CREDIT_LIMIT_RULESET_INDEX_TRADING_PARTY);
		    	createRuleSetIndex(uow,registeredClrs,CREDIT_LIMIT_RULESET_INDEX_ORGANIZATION);
		    }
		}catch(Exception e){
			log.error("CreditLimitMigrationC.createRuleSetIndices.ERROR - while creating the ruleset indices. clrs=" + clrs);  //NON-NLS
		}

		log.info("CreditLimitMigrationC.createRuleSetIndices.INFO - end"); //NON-NLS
		
	}
	

	/**
	 * method migrates the credit utilization events. Sets the namespace and position currency.
	 */
	private boolean migrateCreditUtilizationEvents(){
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditUtilizationEvents.DEBUG - begin"); //NON-NLS
	   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.migrateCreditUtilizationEvents"); //NON-NLS
		}
		
		int num = 0;
		Collection eventList = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(CreditUtilizationEvent.class);
	
			int batchSize = 100;
			raq.useCursoredStream(batchSize, batchSize);
	
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) eventList = new ArrayList(batchSize);
	
				eventList.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditUtilizationEvents.INFO : migrating events." + //NON-NLS
						" eventCount=" + eventList.size() + ",batch number=" + batchNum); //NON-NLS
	
				migrateCreditUtilizationEventCollection(session, eventList);
	
				num = 0;
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && eventList != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditUtilizationEvents.INFO : migrating events." + //NON-NLS
					" eventCount=" + eventList.size() + ",batch number=" + batchNum); //NON-NLS
				
				migrateCreditUtilizationEventCollection(session, eventList);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.migrateCreditUtilizationEvents.ERROR", e); //NON-NLS
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditUtilizationEvents.DEBUG - end"); //NON-NLS
		return true; //always return true
	}
	
	/**
	 * method migrates a collection of credit utilization events. Sets the namespace and position currency.
	 */
	private void migrateCreditUtilizationEventCollection(Session session,
			Collection eventList) {
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				// Audit events, rules, utilizations and currencies are read-only here, so only
				// event fields change. The event is updated from the audit data without rewriting
				// the audit row.
				uow.addReadOnlyClass(AuditEventC.class);
				uow.addReadOnlyClass(CreditLimitRuleSetC.class);
				uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
				uow.addReadOnlyClass(CreditLimitRuleC.class);
				uow.addReadOnlyClass(CreditUtilizationC.class);
				uow.addReadOnlyClass(CurrencyC.class);
				
				for (Iterator itr = eventList.iterator(); itr.hasNext();) {
					CreditUtilizationEvent cue = (CreditUtilizationEvent) itr.next();
					//migrate the event
					migrateCreditUtilizationEvent(uow,cue);
				}
				
				uow.commit();
				break;
				
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.migrateCreditUtilizationEventCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.migrateCreditUtilizationEventCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}
		
	}
	
	/**
	 * method migrates a credit utilization event. Sets the namespace and position currency.
	 */
	private void migrateCreditUtilizationEvent(UnitOfWork uow, CreditUtilizationEvent cue){
		
		log.info("CreditLimitMigrationC.migrateCreditUtilizationEvent.INFO - begin cue=" + cue); //NON-NLS
		
		try{
			
			// The utilization is read from the unregistered event. It is used only for reading,
			// and the registered copy is updated.
			CreditUtilization cu = cue.getCreditUtilization();
			
			CreditUtilizationEvent registeredCue = (CreditUtilizationEvent)uow.registerObject(cue);
			
			if( cu != null ){
				// The event's instrument is taken from the utilization's currency, which is the
				// position currency.
				registeredCue.setInstrument(cu.getCurrency());
				CreditLimitRule clr = cu.getCreditLimitRule();
				if( clr != null ){
					CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)clr.getParentRule();
					if( cclr != null && cclr.getRuleSet() != null ){
						registeredCue.setNamespace(cclr.getRuleSet().getNamespace());
						log.info("CreditLimitMigrationC.migrateCreditUtilizationEvent.INFO - clr=" + clr); //NON-NLS
						// Only daily settlement events keep a link to the counterparty rule.
						// Events from any other classification have that link cleared.
						if(getDailySettlementClassification().isSameAs(clr.getClassification())){
							registeredCue.setCounterpartyCreditLimitRule(cclr);
						}else{
							registeredCue.setCounterpartyCreditLimitRule(null);
						}
						// An event that already has a trading party only gets the party's
						// organization filled in. An event without one takes both from the
						// counterparty rule.
						TradingParty tp = registeredCue.getTradingParty();
						if( tp != null ){
							registeredCue.setTradingPartyOrganization(tp.getLegalEntityOrganization());
						}else{
							registeredCue.setTradingParty(cclr.getTradingParty());
							registeredCue.setTradingPartyOrganization(cclr.getTradingPartyOrganization());
						}
					}else{
						log.warn("CreditLimitMigrationC.migrateCreditUtilizationEvent.WARN : credit limit rule has no parent rule. clr=" + clr); //NON-NLS
					}
					
					//explicitly get the audit event associated with the credit event
					AuditEvent audEvent = getCreditAuditEvent(registeredCue);
					if( audEvent != null ){
						migrateCreditAuditEvent(audEvent, registeredCue);
					}
				}else{
					log.warn("CreditLimitMigrationC.migrateCreditUtilizationEvent.WARN : credit utilization has no credit rule. cu=" + cu); //NON-NLS
				}
			}
			
		}catch(Exception e){
			log.error("CreditLimitMigrationC.migrateCreditUtilizationEvent.ERROR - while migrate credit utilization event"); //NON-NLS
		}
		
		log.info("CreditLimitMigrationC.migrateCreditUtilizationEvent.INFO - end. cue=" + cue); //NON-NLS
	}
	
	/**
	 * migrated the associated audit data from the audEvent for the cue. Sets the 
	 * limit, reserved, used and available amounts. Also sets the gross daily or aggregate calculator.
	 */
	private void migrateCreditAuditEvent(AuditEvent cae, CreditUtilizationEvent cue){
		
	    log.info("CreditLimitMigrationC.migrateCreditAuditEvent.INFO - begin"); //NON-NLS
		
		try{
			
			CreditAuditEventFacade audFacade = CreditLimitFactory.newCreditAuditEventFacade(cae);
			
			// Missing audit amounts count as 0. For example, limit 1,000,000, reserved 200,000 and
			// used 300,000 give an available reserve of 500,000. With no audit limit, the
			// available reserve becomes negative.
			double limitAmt = audFacade.getLimitAmount() != null ? audFacade.getLimitAmount().doubleValue() : 0;
			double reserveAmt = audFacade.getReservedAmount() != null ? audFacade.getReservedAmount().doubleValue() : 0;
			double usedAmt = audFacade.getUsedAmount() != null ? audFacade.getUsedAmount().doubleValue() : 0;
			double availableReserveAmt = limitAmt - reserveAmt - usedAmt;
			
			cue.setLimitAmount(limitAmt);
			cue.setTotalReservedAmount(reserveAmt);
			cue.setTotalUsedAmount(usedAmt);
			cue.setAvailableReserveAmount(availableReserveAmt);
			
			//daily utilizations use the gross daily calculator, all others the gross aggregate one
			cue.setCreditUtilizationCalculator(cue.getCreditUtilization() instanceof DailyCreditUtilization ? //NON-NLS
					getGrossDailyCalculator() : getGrossAggregateCalculator() ); 
		}catch(Exception e){
			log.error("CreditLimitMigrationC.migrateCreditAuditEvent.ERROR - while migrate credit audit event. cae=" + cae);  //NON-NLS
		}

		log.info("CreditLimitMigrationC.migrateCreditAuditEvent.INFO - end"); //NON-NLS
	
	}
	
	/**
	 * method migrates the credit utilizations - sets the namespace.
	 * It traverses the credit utilizations that are bound to a root namespace.
	 */
	private boolean migrateCreditUtilizations(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditUtilizations.DEBUG - begin"); //NON-NLS
			   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.migrateCreditUtilizations"); //NON-NLS
		}
		
		int num = 0;
		Collection cuList = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(CreditUtilization.class);
	
			int batchSize = 100;
			raq.useCursoredStream(batchSize, batchSize);
	
			ExpressionBuilder eb = new ExpressionBuilder();
			// Only utilizations still bound to the namespace with object ID 1 are selected. Once
			// one is migrated it no longer matches, so a rerun skips it.
			Expression expr = eb.get("namespace").get("objectID").equal(1); //NON-NLS
			
			raq.setSelectionCriteria(expr);
			
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) cuList = new ArrayList(batchSize);
	
				cuList.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditUtilizations.INFO : migrating utilizations." + //NON-NLS
						" eventCount=" + cuList.size() + ",batch number=" + batchNum); //NON-NLS
	
				migrateCreditUtilizationCollection(session, cuList);
	
				num = 0;
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && cuList != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditUtilizations.INFO : migrating utilizations." + //NON-NLS
					" eventCount=" + cuList.size() + ",batch number=" + batchNum); //NON-NLS
				
				migrateCreditUtilizationCollection(session, cuList);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.migrateCreditUtilizations.ERROR", e); //NON-NLS
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditUtilizations.DEBUG - end"); //NON-NLS
		return true; //always return true
	}
	
	/**
	 * method migrates the credit utilizations - sets the namespace.
	 */
	private void migrateCreditUtilizationCollection(Session session,
			Collection cuList) {
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				
				for (Iterator itr = cuList.iterator(); itr.hasNext();) {
					CreditUtilization cu = (CreditUtilization) itr.next();
					migrateCreditUtilization(uow,cu);
				}
				
				uow.commit();
				break;
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.migrateCreditUtilizationCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.migrateCreditUtilizationCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}
	
	}
	
	/**
	 * method migrates a credit utilization - sets the namespace.
	 */
	private void migrateCreditUtilization(UnitOfWork uow,CreditUtilization cu){
		
		log.info("CreditLimitMigrationC.migrateCreditUtilization.INFO - begin"); //NON-NLS
		
		try{
			
			CreditUtilization registeredCu = (CreditUtilization)uow.registerObject(cu);
			CreditLimitRule clr = registeredCu.getCreditLimitRule();
			if( clr != null ){
				CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)clr.getParentRule();
				if( cclr != null && cclr.getRuleSet() != null ){
					registeredCu.setNamespace(cclr.getRuleSet().getNamespace());
				}else{
					log.warn("CreditLimitMigrationC.migrateCreditUtilization.WARN : credit limit rule has no parent rule. clr=" + clr); //NON-NLS
				}
			}else{
				log.warn("CreditLimitMigrationC.migrateCreditUtilization.WARN : credit utilization has no credit rule. cu=" + cu); //NON-NLS
			}
			
		}catch(Exception e){
			log.error("CreditLimitMigrationC.migrateCreditUtilization.ERROR - while migrate credit utilization."); //NON-NLS
		}

		log.info("CreditLimitMigrationC.migrateCreditUtilization.INFO - end"); //NON-NLS
	
	}
	

	/**
	 * method migrates credit limit rules - sets the namespaces of the rules.
	 * I.e. DailyCreditLimitRules and SingleCreditLimitRules.
	 */
	private boolean migrateCreditLimitRules(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditLimitRules.DEBUG - begin"); //NON-NLS
	   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.migrateCreditLimitRules"); //NON-NLS
		}
		
		int num = 0;
		Collection rules = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(CreditLimitRule.class);
	
			int batchSize = 50;
			raq.useCursoredStream(batchSize, batchSize);
	
			// The same object ID 1 namespace filter applies to rules, so a rerun skips rules
			// already moved into a rule set namespace.
			Expression expr = new ExpressionBuilder().get("namespace").get("objectID").equal(1); //NON-NLS
			raq.setSelectionCriteria(expr);
			
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) rules = new ArrayList(batchSize);
	
				rules.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditLimitRules.INFO : migrating credit limit rules." + //NON-NLS
						" eventCount=" + rules.size() + ",batch number=" + batchNum); //NON-NLS
	
				migrateCreditLimitRuleCollection(session, rules);
	
				num = 0;
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && rules != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCreditLimitRules.INFO : migrating credit limit rules." + //NON-NLS
					" eventCount=" + rules.size() + ",batch number=" + batchNum); //NON-NLS
				
				migrateCreditLimitRuleCollection(session, rules);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.migrateCreditLimitRules.ERROR", e); //NON-NLS
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCreditLimitRules.DEBUG - end"); //NON-NLS
		return true; //always return true
	}
	
	/**
	 * method migrates a collection of credit limit rules.
	 */
	private void migrateCreditLimitRuleCollection(Session session,
			Collection rules) {
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				
				for (Iterator itr = rules.iterator(); itr.hasNext();) {
					CreditLimitRule clr = (CreditLimitRule) itr.next();
					//migrate the rule
					migrateCreditLimitRule(uow,clr);
				}
				
				uow.commit();
				break;
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.migrateCreditLimitRuleCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.migrateCreditLimitRuleCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}
		
	}
	
	/**
	 * method migrates a credit limit rule
	 */
	private void migrateCreditLimitRule(UnitOfWork uow, CreditLimitRule clr){
		
		log.info("CreditLimitMigrationC.migrateCreditLimitRule.INFO - begin"); //NON-NLS
		
		try{
			CreditLimitRule registeredClr = (CreditLimitRule)uow.registerObject(clr);
			CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)registeredClr.getParentRule();
			if( cclr != null && cclr.getRuleSet() != null ){
				registeredClr.setNamespace(cclr.getRuleSet().getNamespace());
			}else{
				log.warn("CreditLimitMigrationC.migrateCreditLimitRule.WARN : credit limit rule has no parent rule. clr=" + clr); //NON-NLS
			}
		}catch(Exception e){
			log.error("CreditLimitMigrationC.migrateCreditLimitRule.ERROR - while migrate credit limit rule."); //NON-NLS
		}

		log.info("CreditLimitMigrationC.migrateCreditLimitRule.INFO - end"); //NON-NLS
		
	}
	

	/**
	 * method generates the daily credit utilization objects for each of the daily credit limit rules.
	 */
	private boolean generateDailyCreditUtilizations(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.generateDailyCreditUtilizations.DEBUG - begin"); //NON-NLS
			   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.generateDailyCreditUtilizations"); //NON-NLS
		}
		
        CursoredStream cursor = null;
        try {
            Session session = getNewPersistenceSession();
            ReadAllQuery raq = new ReadAllQuery();
            raq.setReferenceClass(DailyCreditLimitRuleC.class);
            // Daily rules are handled one per batch and one unit of work each, so a lock failure
            // retries only that rule's utilizations.
            int batchSize = 1;
            raq.useCursoredStream(batchSize, batchSize);
            cursor = (CursoredStream) session.executeQuery(raq);
            while (!cursor.atEnd()) {
            	
            	DailyCreditLimitRule dclr = (DailyCreditLimitRule)cursor.read();
            	log.info("CreditLimitMigrationC.generateDailyCreditUtilizations.INFO : Start generating utilizations for dclr=" + dclr); //NON-NLS
            	
            	generateDailyUtilizationsCollection(session,dclr);
            	
            	log.info("CreditLimitMigrationC.generateDailyCreditUtilizations.INFO : Finish generating utilizations for dclr=" + dclr); //NON-NLS
            	
            	cursor.releasePrevious();
            }
            
            cursor.close();
        } catch (Exception e) {
            log.error("CreditLimitMigrationC.generateDailyCreditUtilizations.ERROR", e); //NON-NLS
            if (cursor != null) cursor.close();
        }
	        
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.generateDailyCreditUtilizations.DEBUG - end"); //NON-NLS
		return true; //always return true
	}

	/**
	 * method generates the daily credit utilizations of a daily credit limit rule,
	 * retrying on optimistic lock failures
	 */
	private void generateDailyUtilizationsCollection(Session session, DailyCreditLimitRule dclr){
		
		// Starts at -1 so the pre-increment at the top of the loop makes the first attempt number
		// 0. With OPTIMISTIC_LOCK_MAXIMUM_RETRY = 3 that gives attempts 0..3, four tries in all,
		// and the loop exits before a fifth try.
		int retryNum = -1;
		while(true){
			// The limit is checked before each attempt, not after a failure. On the last allowed
			// failure the loop therefore goes round once more only to log and break, and no
			// exception object is left to log.
			if(++retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
				log.error("CreditLimitMigrationC.generateDailyUtilizationsCollection.ERROR - OptimisticLock exception occured and maximum retry is reached."); //NON-NLS
				break;
			}
			// The rule's map as it was before this attempt, put back if the commit fails.
			Map savedMap = new HashMap(dclr.getCreditUtilizationMap());
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				// The rule classes are read-only because only new utilizations and the rule's
				// utilization map change. The map update depends on the rule's private ownership
				// of the map, which this code does not show.
				uow.addReadOnlyClass(CreditLimitOrgFunctionC.class);
				uow.addReadOnlyClass(CreditLimitRuleSetC.class);
				uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
				uow.addReadOnlyClass(CreditLimitRuleC.class);
				uow.addReadOnlyClass(SingleCreditLimitRuleC.class);
				uow.addReadOnlyClass(DailyCreditLimitRuleC.class);
				uow.addReadOnlyClass(CreditUtilizationEventC.class);
				
				log.info("CreditLimitMigrationC.generateDailyUtilizationsCollection.INFO : Start rule=" + dclr); //NON-NLS
				
				createDailyCreditUtilizations(dclr,uow);
				
				log.info("CreditLimitMigrationC.generateDailyUtilizationsCollection.INFO : End rule=" + dclr); //NON-NLS
				
				uow.commit();
				// Refresh after commit so the next rule read from the cursor sees the utilizations
				// just committed rather than stale cached state; resetting the rule set's
				// transients drops values derived before the new utilizations existed.
				dclr = (DailyCreditLimitRule)session.refreshObject(dclr);
				if( dclr != null && dclr.getParentRule() != null && dclr.getParentRule().getRuleSet() != null ){
					CreditLimitRuleSetC clrs = (CreditLimitRuleSetC)dclr.getParentRule().getRuleSet();
					clrs.resetTransients();
				}
				break;
			}catch (IdcOptimisticLockException ole) {
				dclr.getCreditUtilizationMap().clear();
				dclr.getCreditUtilizationMap().putAll(savedMap);
				log.warn("CreditLimitMigrationC.generateDailyUtilizationsCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
			}
		}
	}
	
	/**
	 * method generates the single credit utilization objects for each of the 
	 * SingleCreditLimitRules present.
	 */
	private boolean generateSingleCreditUtilizations(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.generateSingleCreditUtilizations.DEBUG - begin"); //NON-NLS
			   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.generateSingleCreditUtilizations"); //NON-NLS
		}
		
		int num = 0;
		Collection rules = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(SingleCreditLimitRuleC.class);
	
			int batchSize = 50;
			raq.useCursoredStream(batchSize, batchSize);
			
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) rules = new ArrayList(batchSize);
	
				rules.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.generateSingleCreditUtilizations.INFO : generating utilizations for single credit limit rules." + //NON-NLS
						" eventCount=" + rules.size() + ",batch number=" + batchNum); //NON-NLS
	
				generateSingleUtilizationsCollection(session, rules);
	
				num = 0;
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && rules != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.generateSingleCreditUtilizations.INFO : generating credit utils." + //NON-NLS
					" eventCount=" + rules.size() + ",batch number=" + batchNum); //NON-NLS
				
				generateSingleUtilizationsCollection(session, rules);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.generateSingleCreditUtilizations.ERROR", e); //NON-NLS
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.generateSingleCreditUtilizations.DEBUG - end"); //NON-NLS
		return true; //always return true
	
	}

	/**
	 * method generates the single credit utilizations for a collection of single credit limit rules
	 */
	private void generateSingleUtilizationsCollection(Session session, Collection rules){
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				uow.addReadOnlyClass(CreditLimitOrgFunctionC.class);
				uow.addReadOnlyClass(CreditLimitRuleSetC.class);
				uow.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
				uow.addReadOnlyClass(CreditUtilizationEventC.class);
				
				for (Iterator itr = rules.iterator(); itr.hasNext();) {
					SingleCreditLimitRule clr = (SingleCreditLimitRule) itr.next();
					
					log.info("CreditLimitMigrationC.generateSingleUtilizationsCollection.INFO : Start rule=" + clr); //NON-NLS
					
					createSingleCreditUtilizations(clr,uow);
					
					log.info("CreditLimitMigrationC.generateSingleUtilizationsCollection.INFO : End rule=" + clr);  //NON-NLS

				}
				
				uow.commit();
				break;
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.generateSingleUtilizationsCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.generateSingleUtilizationsCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}
	}

	/**
	 * method creates the missing daily credit utilization objects from the present date for
	 * each day of the credit provider org function's credit utilization period.
	 * 
	 * @param dclr daily credit limit rule to which the credit utilizations belong too
	 */
	private boolean createDailyCreditUtilizations(DailyCreditLimitRule dclr,UnitOfWork uow){
		
		boolean result = true;
		
		try{

			if( dclr.getParentRule() == null || 
				dclr.getParentRule().getRuleSet() == null ){
				log.warn("CreditLimitMigrationC.generateCreditUtilization.WARN : daily credit limit rule found without any link to credit limit rule set. dclr=" + dclr); //NON-NLS
				return result;
			}
			
			CreditLimitRuleSet clrs = (CreditLimitRuleSet)dclr.getParentRule().getRuleSet();
			
			Organization creditProviderOrg = clrs.getOrganization();
			
			CreditLimitOrgFunction orgFunc = 
				(CreditLimitOrgFunction)creditProviderOrg.getOrganizationFunction("CREDIT");
			
			//always starting from the present date
			IdcDate date = DateTimeFactory.newDate();
			IdcDate startDate = DateTimeFactory.newDate();
			// orgFunc is taken without a null check. If the provider org has no CREDIT function,
			// this throws, the catch logs it and the rule is skipped. For example, a period of 1M
			// that asDays turns into 30 means 30 entries, starting today.
			int numberOfDailyUtilizations = orgFunc.getCreditUtilizationPeriod().asDays(); 
			log.info("CreditLimitMigrationC.generateCreditUtilization.INFO : number of days utilization=" +  //NON-NLS
						numberOfDailyUtilizations + ",clr=" + dclr); //NON-NLS
			
			//build a daily credit utilization for each day of the utilization period
			//that doesn't have one yet
			Map map = dclr.getCreditUtilizationMap();
			for(int i=0; i < numberOfDailyUtilizations; i++){
				
				// Only days missing from the map are created, so reruns and existing utilizations
				// are kept without duplicates.
				if(map.get(date) == null){
				
					DailyCreditUtilization cu = CreditLimitFactory.newDailyCreditUtilization();
					cu = (DailyCreditUtilization)uow.registerObject(cu);
					cu.setNamespace(dclr.getNamespace());
					cu.setCreditLimitRule(dclr);
					cu.setDate(date);
					
					//add to the rule
					map.put(date, cu);
				}
				
				//add a day and repeat in order to create a credit utilization for the
				//entire time window
				date = date.addDays(1);
				
			}
			
			log.info("CreditLimitMigrationC.createDailyCreditUtilizations.INFO : daily credit utilizations were added for the time period from " //NON-NLS
					+ startDate + " to " + date + ",org=" + creditProviderOrg);
		
		}catch(Exception e){
			log.error("CreditLimitMigrationC.createDailyCreditUtilizations.ERROR : Error while creating daily credit utilizations.",e);  //NON-NLS
		}
		
		return result;
	}
	
	/**
	 * method creates the single credit utilizations.
	 * 
	 * @param sclr single credit limit rule to which the credit utilizations belong too
	 */
	private boolean createSingleCreditUtilizations(SingleCreditLimitRule sclr,UnitOfWork uow){
		
		boolean result = true;
		
		try{
			// A rule that already has a utilization is left alone, which makes this step
			// repeatable.
			if( sclr.getCreditUtilization() == null ){
				// The rule is registered only when a utilization is added. Unchanged rules are
				// never put in the unit of work.
				sclr = (SingleCreditLimitRule)uow.registerObject(sclr);
				CreditUtilization cu = CreditLimitFactory.newCreditUtilization();
				cu = (CreditUtilization)uow.registerObject(cu);
				cu.setNamespace(sclr.getNamespace());
				cu.setCreditLimitRule(sclr);
				sclr.setCreditUtilization(cu);
				
				log.info("CreditLimitMigrationC.createSingleCreditUtilizations.INFO : single credit utilization was added."); //NON-NLS
			}
		}catch(Exception e){
			log.error("CreditLimitMigrationC.createSingleCreditUtilizations.ERROR : Error while creating single credit utilizations.",e);  //NON-NLS
		}
		
		return result;
	}

	
	/**
	 * method migrates counterparty credit limit rules - sets the counterparty (bank) organization
	 */
	private boolean migrateCounterpartyCreditLimitRules(){
		
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.DEBUG - begin"); //NON-NLS
	   	
		StopWatchC watch = null;
		if( LogFactory.isTimingEnabled(getClass()) ){
			watch = LogFactory.getStopWatch(getClass(),"CreditLimitMigrationC.migrateCounterpartyCreditLimitRules"); //NON-NLS
		}
		
		int num = 0;
		Collection rules = null;
		CursoredStream cursor = null;
		try {
			Session session = getNewPersistenceSession();
			
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(CounterpartyCreditLimitRule.class);
	
			int batchSize = 100;
			raq.useCursoredStream(batchSize, batchSize);
			
			cursor = (CursoredStream) session.executeQuery(raq);
	
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) rules = new ArrayList(batchSize);
	
				rules.add(cursor.read());
				if (++num < batchSize) continue;
	
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.INFO : migrating cpty credit limit rules." + //NON-NLS
						" eventCount=" + rules.size() + ",batch number=" + batchNum); //NON-NLS
	
				migrateCounterpartyCreditLimitRuleCollection(session, rules);
	
				num = 0;
				cursor.releasePrevious();
			}
	
			//cover the last batch that was not big enough to reach the batch size
			if( num > 0 && rules != null ){
				
				batchNum += 1;
				
				log.info("CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.INFO : migrating cpty credit limit rules." + //NON-NLS
					" eventCount=" + rules.size() + ",batch number=" + batchNum); //NON-NLS
				
				migrateCounterpartyCreditLimitRuleCollection(session, rules);
			}
			cursor.close();
	
		} catch (Exception e) {
	
			log.error("CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.ERROR", e); //NON-NLS
			if (cursor != null) cursor.close();
		}
	
		if( watch != null ) watch.stopAndLog();
	
		if( log.isDebugEnabled() ) log.debug("CreditLimitMigrationC.migrateCounterpartyCreditLimitRules.DEBUG - end"); //NON-NLS
		return true; //always return true
	}
	
	/**
	 * method migrates a collection of counterparty credit limit rules - sets the
	 * counterparty organization.
	 */
	private void migrateCounterpartyCreditLimitRuleCollection(Session session,
			Collection rules) {
		
		int retryNum = 0;
		while(true){
			try {
				UnitOfWork uow = session.acquireUnitOfWork();
				uow.addReadOnlyClasses(getReadOnlyClasses());
				
				for (Iterator itr = rules.iterator(); itr.hasNext();) {
					CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) itr.next();
					//migrate the rule
					migrateCounterpartyCreditLimitRule(uow,cclr);
				}
				
				uow.commit();
				break;
			}catch (IdcOptimisticLockException ole) {
				retryNum++;
				log.warn("CreditLimitMigrationC.migrateCounterpartyCreditLimitRuleCollection.WARN - OptimisticLock exception occured and going to retry. The retry number: " //NON-NLS
						+ retryNum,ole);
				if(retryNum > OPTIMISTIC_LOCK_MAXIMUM_RETRY){
					log.error("CreditLimitMigrationC.migrateCounterpartyCreditLimitRuleCollection.ERROR - OptimisticLock exception occured and maximum retry is reached.",ole); //NON-NLS
					break;
				}
			}
		}	
	}
	
	/**
	 * method migrates a counterparty credit limit rule. Sets the namespace of the ruleset into
	 * the rule and the enabled flag, sets the calculators of the child rules and creates the
	 * default single and daily rules that are missing.
	 */
	private void migrateCounterpartyCreditLimitRule(UnitOfWork uow, CounterpartyCreditLimitRule cclr){
		
		log.info("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.INFO - begin"); //NON-NLS
		
		try{
			CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule)uow.registerObject(cclr);
			CreditLimitRuleSet clrs = (CreditLimitRuleSet)registeredCclr.getRuleSet(); 
			if( clrs == null || clrs.getOrganization() == null ){
				log.warn("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.WARN : No ruleset or ruleset org for cptyRule=" + cclr); //NON-NLS
				return;
			}
			// The rule takes its rule set's namespace.
			registeredCclr.setNamespace(registeredCclr.getRuleSet().getNamespace());
			registeredCclr.setOrgLevel(false);
			// The trading party organization is set back to its own value.
			registeredCclr.setTradingPartyOrganization(registeredCclr.getTradingPartyOrganization());
		
			// The children are copied, because creating default rules below adds to the live child
			// collection while it is being looped over.
			Collection<CreditLimitRule> creditRules = new ArrayList<CreditLimitRule>(registeredCclr.getChildrenRules());
			Boolean enable = (Boolean) registeredCclr.getCustomFieldValue(CREDIT_ENABLE_CUSTOM_FIELD_NAME);
			if(enable != null){
				registeredCclr.setEnabled(enable);
				registeredCclr.removeCustomField(CREDIT_ENABLE_CUSTOM_FIELD_NAME);
			} else if(!migrationRerun){
				registeredCclr.setEnabled(isOutrightSupported());
			}
			boolean grossNotionalPresent = false; 
			boolean dailySettlmentPresent = false;
			
			// Add default credit limit rules when the rule has no child rules
			if(creditRules.isEmpty()){
				createSingleCreditLimitRule(clrs.getOrganization(), registeredCclr,uow,false);
				createDailyCreditLimitRule(clrs.getOrganization(), registeredCclr,uow,false);
			}else{
				for( Iterator clrIter = creditRules.iterator(); clrIter.hasNext(); ){
					
					CreditLimitRule clr = (CreditLimitRule)clrIter.next();
					
					CreditLimitClassification clsf = clr.getClassification();
					
					CreditUtilizationCalculator calc = null;
					// Classifications are matched by short name. A child with any other
					// classification gets no calculator and only a warning. A null classification
					// throws and skips the rest of this rule.
					if(GROSS_NOTIONAL_CREDIT_TYPE.equals(clsf.getShortName())){
						calc = getGrossAggregateCalculator();
						grossNotionalPresent = true;
					}else if(DAILY_SETTLEMENT_CREDIT_TYPE.equals(clsf.getShortName())){
						calc = getGrossDailyCalculator();
						dailySettlmentPresent = true;
					} 
					
					if(calc != null){
						CreditUtilizationCalculator registeredCalc = (CreditUtilizationCalculator)uow.registerObject(calc);
						CreditLimitRule registeredClr = (CreditLimitRule)uow.registerObject(clr);
						registeredClr.setCreditUtilizationCalculator(registeredCalc);
					}else{
						log.warn("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.WARN : Credit Utilization Calculator not found.");
					}
				}
				
				// Missing default children are added disabled and with a null calculator, so they
				// are created but not used for checks until enabled.
				if(!grossNotionalPresent){
					createSingleCreditLimitRule(clrs.getOrganization(), registeredCclr,uow,false);
				}
				if(!dailySettlmentPresent){
					createDailyCreditLimitRule(clrs.getOrganization(), registeredCclr,uow,false);
				}
			}
		}catch(Exception e){
			log.error("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.ERROR - while migrate counterparty credit limit rule.",e);  //NON-NLS
		}
		
		log.info("CreditLimitMigrationC.migrateCounterpartyCreditLimitRule.INFO - end"); //NON-NLS
		
	}
	
	/**
	 * Creates the default daily credit limit rule for the customer/bank relationship.
	 * Allow netting is set to false.
	 * See createSingleCreditLimitRule.
	 * 
	 * @param creditProviderOrg
	 * @param cclr
	 * @param isEnabled
	 * @return created credit limit rule
	 */
	private DailyCreditLimitRule createDailyCreditLimitRule(Organization creditProviderOrg, 
			CounterpartyCreditLimitRule cclr,UnitOfWork uow, boolean isEnabled){
		
		// create and add the default rule for the credit provider and customer
		DailyCreditLimitRule registeredClr = 
			(DailyCreditLimitRule) uow.registerObject(CreditLimitFactory.newDailyCreditLimitRule());
		registeredClr.setEnabled(isEnabled);
		registeredClr.setNamespace(creditProviderOrg.getNamespace());
		registeredClr.setShortName(DAILY_SETTLEMENT_RULE_SHORT_NAME);
		registeredClr.setClassification(getDailySettlementClassification());
		// A disabled rule gets no calculator at all. Enabling it later therefore also needs a
		// calculator set.
		registeredClr.setCreditUtilizationCalculator(isEnabled ? getGrossDailyCalculator() : null);
		registeredClr.setAllowNetting(false);
	
		//set the currency to the limit currency of the credit provider org
		registeredClr.setCurrency(getLimitCurrency(creditProviderOrg));
		
		//link the rule to its parent rule
		registeredClr.setParentRule(cclr);
		cclr.addChildRule(registeredClr);
		
		return registeredClr;
	}

	/**
	 * Creates the default single credit limit rule for the customer/bank relationship.
	 * Allow netting is set to false.
	 * See createDailyCreditLimitRule.
	 * 
	 * @param creditProviderOrg
	 * @param cclr
	 * @param isEnabled
	 * @return created credit limit rule
	 */
	private SingleCreditLimitRule createSingleCreditLimitRule(Organization creditProviderOrg, 
			CounterpartyCreditLimitRule cclr,UnitOfWork uow, boolean isEnabled){
		
		// create and add the default rule for the credit provider and customer
		SingleCreditLimitRule registeredClr = (SingleCreditLimitRule) uow.registerObject(CreditLimitFactory.newSingleCreditLimitRule());
		registeredClr.setEnabled(isEnabled);
		registeredClr.setNamespace(creditProviderOrg.getNamespace());
		registeredClr.setShortName(GROSS_NOTIONAL_RULE_SHORT_NAME);
		registeredClr.setClassification(getGrossNotionalClassification());
		registeredClr.setCreditUtilizationCalculator(isEnabled ? getGrossAggregateCalculator() : null);
		registeredClr.setAllowNetting(false);
	
		//set the currency to the limit currency of the credit provider org
		registeredClr.setCurrency(getLimitCurrency(creditProviderOrg));
		
		//link the rule to its parent rule
		registeredClr.setParentRule(cclr);
		cclr.addChildRule(registeredClr);
		
		return registeredClr;
	}

	/**
	 * Creates a rule set index on the given property
	 * 
	 * @param uow
	 * @param clrs
	 * @param propName
	 */
	private void createRuleSetIndex(UnitOfWork uow,
			CreditLimitRuleSet clrs, String propName){
		
		RuleSetIndex rsIndex = RuleFactory.newRuleSetIndex();
		rsIndex = (RuleSetIndex)uow.registerObject(rsIndex); 
		rsIndex.setPropertyName(propName);
		rsIndex.setRuleSet(clrs);
		
		// The index must be added to the rule set's collection as well as pointing at the set. The
		// check in createRuleSetIndices reads only that collection.
		clrs.getIndicies().add(rsIndex);
	}
	
	/**
	 * Gets a persistence session.
	 * 
	 * @return persistence session acquired from the persistence facade
	 */
	private Session getNewPersistenceSession(){
		try {
			return PersistenceFactory.newSession();
		} catch (PersistenceException pe) {
			log.error("CreditLimitMigrationC.getNewPersistenceSession.ERROR",pe);
			// A null session here leads to a NullPointerException in the caller's query. That
			// caller catches it, logs it and still reports success.
			return null;
		}
	}
	
	/**
	 * Gets the read only classes for acquiring UOWs.
	 * 
	 * @return vector of read only classes
	 */
	private Vector getReadOnlyClasses(){
		
		// These are reference entities that no step here modifies. Marking them read-only keeps
		// the units of work from cloning or writing them; each step adds or removes classes as it
		// needs.
		Vector classes = new Vector(16);
		classes.add(CreditLimitClassificationC.class);
		classes.add(CreditUtilizationCalculatorC.class);
		classes.add(OrganizationC.class);
		classes.add(MarketDataSetC.class);
		classes.add(UserC.class);
		classes.add(NamespaceC.class);
		classes.add(TradingPartyC.class);
		classes.add(LegalEntityC.class);
		classes.add(FXPaymentParametersC.class);
		classes.add(FXLegC.class);
		classes.add(StateC.class);
		return classes;
	}
	
	/**
	 * Get gross aggregate credit utilization calculator.
	 * 
	 * @return gross aggregate calculator
	 */
	private CreditUtilizationCalculator getGrossAggregateCalculator(){
		// The lookup is retried on each call while it keeps returning null. A missing calculator
		// therefore costs one query and one warning for each use.
		if(grossAggregateCalculator == null){
			grossAggregateCalculator = (CreditUtilizationCalculator) 
					new ReadNamedEntityC().execute(CreditUtilizationCalculatorC.class,GROSS_AGGREGATE_LIMIT_CALC_SHORT_NAME);
			if(grossAggregateCalculator == null){
				log.warn("CreditLimitMigrationC.getGrossAggregateCalculator.WARN : Gross Aggregate Calculator not loaded.");
			}
		}
		return grossAggregateCalculator;
	}
	
	/**
	 * Get gross daily credit utilization calculator.
	 * 
	 * @return gross daily calculator
	 */
	private CreditUtilizationCalculator getGrossDailyCalculator(){
		if(grossDailyCalculator == null){
			grossDailyCalculator = (CreditUtilizationCalculator) 
					new ReadNamedEntityC().execute(CreditUtilizationCalculatorC.class,GROSS_DAILY_LIMIT_CALC_SHORT_NAME);
			if(grossDailyCalculator == null){
				log.warn("CreditLimitMigrationC.getGrossDailyCalculator.WARN : Gross Daily Calculator not loaded.");
			}
		}
		
		return grossDailyCalculator;
	}
	
	/** 
	 * Gets the gross notional credit limit classification
	 * 
	 * @return grossNotional credit limit classification
	 */
	private CreditLimitClassification getGrossNotionalClassification(){
		try{
			// The result is cached once found. A failed lookup is logged and returns null, which
			// callers pass on as the classification.
			if(grossNotional == null){
				grossNotional = 
					(CreditLimitClassification) new ReadNamedEntityC().execute(CreditLimitClassification.class,GROSS_NOTIONAL_CREDIT_TYPE);
			}
		}catch(Exception e){
			log.error("CreditLimitMigrationC.getGrossNotionalClassification.ERROR : Error getting gross notional classification="+ GROSS_NOTIONAL_CREDIT_TYPE); //NON-NLS
		}
		return grossNotional;
	}
	
	/** 
	 * Gets the daily settlement credit limit classification.
	 * 
	 * @return dailySettlement credit limit classification
	 */
	private CreditLimitClassification getDailySettlementClassification(){
		try{
			if(dailySettlement == null)
				dailySettlement = (CreditLimitClassification) 
					new ReadNamedEntityC().execute(CreditLimitClassification.class,DAILY_SETTLEMENT_CREDIT_TYPE);
		}catch(Exception e){
			log.error("CreditLimitMigrationC.getDailySettlementClassification.ERROR : Error getting daily settlement classification="+ DAILY_SETTLEMENT_CREDIT_TYPE); //NON-NLS
		}
		return dailySettlement;
	}

	/**
	 * method to get the limit currency. used directly for the organization function and in
	 * creation of the rules.
	 * 
	 * @return currency used for limits
	 */
	private Currency getLimitCurrency(Organization creditProviderOrg){
		
		try{
			//get the rule set for the org. This should have only one rule set
			CreditLimitRuleSet clrs = getCreditLimitRuleSet(creditProviderOrg);
			
			if(clrs != null){
				Collection<Rule> rules = clrs.getRules();
				for( Rule rule : rules ){
					CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) rule;
					Collection<Rule> clsColl = cclr.getChildrenRules();
					for(Iterator iter = clsColl.iterator(); iter.hasNext();){
						CreditLimitRule clr = (CreditLimitRule)iter.next();
						// The currency is the first non-null currency among child rules, in
						// collection order. If child currencies differ, which one is returned
						// depends on that order.
						if(clr.getCurrency() != null) return clr.getCurrency();
					}
				}
				//if a rule is not found to get the currency, get the default legal entity 
				//for the currency of that entity. This is a possible scenario.
				LegalEntity defaultLe = getDefaultlegalEntity(creditProviderOrg);
				if(defaultLe != null){
					BusinessCenter businessCenter = defaultLe.getBusinessCenter();
					// This assumes the default legal entity has a business center. If it does not,
					// the exception falls through to the USD default.
					return businessCenter.getReportingCurrency();
				}else{
					//if there is none, get any legal entity to get the currency
					//of the business center set
					log.warn("CreditLimitMigrationC.getLimitCurrency.WARN : No default legal entity for the org=" + creditProviderOrg); //NON-NLS
					// toArray()[0] picks an arbitrary legal entity when the collection is
					// unordered.
					if(!creditProviderOrg.getLegalEntities().isEmpty())
						defaultLe = (LegalEntity)creditProviderOrg.getLegalEntities().toArray()[0];
					if(defaultLe != null && defaultLe.getBusinessCenter() != null){
						BusinessCenter businessCenter = defaultLe.getBusinessCenter();
						return businessCenter.getReportingCurrency();
					}
				}
				
			}else{
				log.warn("CreditLimitMigrationC.getLimitCurrency.WARN : No credit limit rule set for org=" + creditProviderOrg); //NON-NLS
			}
		}catch(Exception e){
			log.error("CreditLimitMigrationC.getLimitCurrency.ERROR : creditProviderOrg=" + creditProviderOrg);  //NON-NLS
		}
		
		//otherwise just default to USD
		return CurrencyFactory.getCurrency("USD"); //NON-NLS
	}
	
	/**
	 * Gets the credit limit rule set for a given organization
	 * 
	 * @param org
	 * @return the active credit limit rule set in the org's namespace
	 */
	private CreditLimitRuleSet getCreditLimitRuleSet(Organization org){
		try{
			
			ExpressionBuilder eb = new ExpressionBuilder();
			 
			// Only the active rule set in the org's namespace is matched. readObject returns one
			// row, so if there are several, which one comes back is not defined.
			Expression activeExpr = eb.get("status").equal('A');
			Expression nsExpr = eb.get("namespace").equal(org.getNamespace());
			
			Expression expr = activeExpr.and(nsExpr);
			
			// The instance persistence session is used here, not a new session, so this read does
			// not go through the step's unit of work.
			return (CreditLimitRuleSet)getPersistenceSession().readObject(CreditLimitRuleSet.class,expr);
			
		}catch(Exception e){
			log.error("CreditLimitMigrationC.getCreditLimitRuleSet.ERROR : Error getting credit limit ruleset for org=" + org, e); //NON-NLS
			return null;
		}
		
	}
	
	/**
	 * Gets the default dealing entity for an organization.
	 * 
	 * @return legal entity
	 */
	private LegalEntity getDefaultlegalEntity(Organization org){
		return (LegalEntity) org.getCustomFieldValue("DirectFX_DefaultDealingEntity");  //NON-NLS
	}
	
	/**
	 * method to get the audit event created for a credit event.
	 * 
	 * @param cue - the credit utilization event
	 * @return AuditEvent - the corresponding audit event
	 */
	private AuditEvent getCreditAuditEvent(CreditUtilizationEvent cue){
		try{
			
			//build expression
			ExpressionBuilder eb = new ExpressionBuilder();
			
			//create the expr to only get credit audit events
			Expression creditTypeExpr = eb.get("component").equal("CREDIT"); //NON-NLS

			// now check for guid
			Expression guidExpr = eb.getField("ENTITYGUID4").equal(cue.getGUID()); //NON-NLS
					
			return (AuditEvent) getPersistenceSession().readObject(AuditEvent.class,
					creditTypeExpr.and(guidExpr));
			
		}catch(Exception e){
			log.error("CreditLimitMigrationC.getCreditAuditEvent.ERROR : Error getting credit audit event associated with cue="+ cue); //NON-NLS
			return null;
		}
		
	}

	/**
	 * Method used to get the credit utilization period. It is read from the
	 * local server's resource bundle and, if not found there, from the
	 * credit admin configuration resource bundle. The value is cached.
	 *
	 * @return - credit utilization period, or null if none is configured
	 */
	private String getFICreditUtilizationPeriod(){
		try{
			// Only a non-null value is cached. When neither bundle has the property, both bundles
			// are read again on every call.
			if(fiCreditUtilizationPeriod == null){
			
				ResourceBundle rb = PropertyResourceBundle.getBundle(
					IdcMBeanC.getLocalServerName());
						
				if(rb != null){
					// ResourceBundle.getString throws MissingResourceException when the key is
					// absent, so the key is checked first and the fallback bundle is read instead.
					// getBundle throws when the bundle is missing, which skips the fallback bundle;
					// the error is logged and null is returned.
					if(rb.containsKey(FI_CREDIT_UTILIZATION_PERIOD_PROPERTY))
						fiCreditUtilizationPeriod = rb.getString(FI_CREDIT_UTILIZATION_PERIOD_PROPERTY);
				}else{
					log.warn("CreditLimitMigrationC.getFICreditUtilizationPeriod.WARN : Localhost properties resource bundle could not be found."); //NON-NLS
				}
				
				if( fiCreditUtilizationPeriod == null ){
					
					ResourceBundle creditAdminConfigRb = PropertyResourceBundle.getBundle(
						"com.galtaren.finance.creditLimit.admin.configuration.CreditAdminConfigurationMBean");
		
					if(creditAdminConfigRb != null){
						fiCreditUtilizationPeriod = creditAdminConfigRb.getString(FI_CREDIT_UTILIZATION_PERIOD_PROPERTY);
					}else{
						log.warn("CreditLimitMigrationC.getFICreditUtilizationPeriod.WARN : CreditAdminConfiguration properties resource bundle could not be found."); //NON-NLS
					}
					
				}
			}
	
		}catch(Exception e){
			log.error("CreditLimitMigrationC.getFICreditUtilizationPeriod.ERROR : Error getting credit utilization period property", e);  //NON-NLS
		}
		
		return fiCreditUtilizationPeriod;
	
	}
		
	/**
	 * method to check if the value specified by the
	 * IDC.CREDIT.ADMIN.FI.UTILIZATION.PERIOD is greater than 1Y.
	 * 
	 * @return - true if greater than 1Y
	 */
	private boolean isOutrightSupported() {
		try{
			// The period must be strictly greater than 1Y, so a value of exactly 1Y counts as not
			// supported. A missing or unparseable value also gives false.
			return (getFICreditUtilizationPeriod()!= null &&
				DateTimeFactory.newDatePeriod(getFICreditUtilizationPeriod()).isGreaterThan(
					DateTimeFactory.newDatePeriod("1Y"))); //NON-NLS
		}catch(Exception e){
			log.error("CreditLimitMigrationC.isOutrightSupported.ERROR : Error parsing credit utilization period. datePeriod=" + getFICreditUtilizationPeriod(), e); //NON-NLS
			return false;
		}
	}
}
