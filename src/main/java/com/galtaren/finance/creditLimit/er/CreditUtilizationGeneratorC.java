/*
 * Prepares credit-limit data for every credit provider organization and fills its limit rules with
 * empty utilization records, working directly through EclipsePersistence sessions and units of
 * work. check runs five phases in a fixed order joined by &&, so a phase that returns false stops
 * the later ones: it creates CREDIT org functions, adds org-level counterparty rules, wires
 * calculators into child limit rules and creates any that are missing, generates daily and single
 * utilizations, and finally adds rule-set indices. Each phase reads data that earlier phases have
 * already committed. Two calculators and two classifications are looked up once, cached in fields
 * and reused by every phase. The cursor-driven phases commit in batches and then start a fresh
 * unit of work.
 */
package com.galtaren.finance.creditLimit.er;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitOrgFunction;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRule;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSetIndex;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.PersistentDiagnosticC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * CreditUtilizationGeneratorC sets up credit limit utilization calculators for credit limit objects
 * and generates credit utilizations. 
 * 
 */
public class CreditUtilizationGeneratorC extends PersistentDiagnosticC implements Runnable, Diagnostic {

	/**
	 * Count of consecutive days, starting at DateTimeFactory.newDate(), for which each daily rule
	 * gets a DailyCreditUtilization; the -numberOfDailyUtilizations argument replaces this
	 * default.
	 */
	private int numberOfDailyUtilizations = 735;
	
	/**
	 * Used both as the cursored-stream page size and as the batch counter threshold that triggers
	 * a commit, a releasePrevious and a new unit of work.
	 */
	private int cursorSize = 5;
	
    /**
     * Lazily filled by getGrossAggregateLimitCalculator and stays null until a lookup finds a
     * match, so a failed lookup is tried again on the next call.
     */
    private CreditUtilizationCalculator grossAggregateCalc = null;
    /**
     * Lazily filled by getGrossDailyLimitCalculator; the same null-means-retry rule applies.
     */
    private CreditUtilizationCalculator grossDailyCalc = null;
    /**
     * Cache for the DAILYSETTLEMENT classification, filled on first use by
     * getDailySettlementClassification.
     */
    private CreditLimitClassification dailySettlement = null;
    /**
     * Cache for the GROSSNOTIONAL classification, filled on first use by
     * getGrossNotionalClassification.
     */
    private CreditLimitClassification grossNotional = null;
    
    /**
     * These two short names serve both as lookup keys for the classifications and as the values
     * that setCreditLimitRules matches child rules against.
     */
    static final private String GROSS_NOTIONAL                          = "GROSSNOTIONAL";
    static final private String DAILY_SETTLEMENT                        = "DAILYSETTLEMENT";
    /**
     * Short names of the calculators read from persistence; the aggregate one goes to gross
     * notional rules and the daily one goes to daily settlement rules.
     */
    static final private String GROSS_AGGREGATE_CALCULATOR              = "AggregateGrossSettlement";
    static final private String GROSS_DAILY_CALCULATOR                  = "DailyGrossSettlement";
    
    /**
     * Applied to a new or existing limit rule only when its limit amount reads exactly 0.0.
     */
    static private final double DEFAULT_CREDIT_LIMIT = 1.0E9;
        
	public CreditUtilizationGeneratorC() {
		   super("CreditUtilizationGeneratorC", "Credit Utilization Generator", "Generates credit utilizations");
    }
	
	/**
	 * Command-line entry point: it applies the arguments before running, so
	 * numberOfDailyUtilizations is already set when generation starts.
	 */
	public static void main(String[] args) {
		CreditUtilizationGeneratorC test = new CreditUtilizationGeneratorC();
		test.setArguments(args);
		test.run();
	}
	
	/**
	 * Sets the arguments for running this diagnostic via the command-line.
	 * 
	 * @param args	the array of arguments for running the diagnostic.
	 */
	protected void setArguments(String[] args) {
		// The superclass sees the full array first; this loop then picks out only its own flag and
		// ignores every other argument.
		super.setArguments(args);
		for(int i = 0; i < args.length; i++) {
			if(args[i].equalsIgnoreCase("-numberOfDailyUtilizations")) {
				i++;
				// The value is the token that follows the flag: a missing value throws
				// ArrayIndexOutOfBoundsException, and a non-numeric one throws
				// NumberFormatException.
				this.numberOfDailyUtilizations = Integer.parseInt(args[i]);
			}
		}
	}

	/**
	 * Phase order matters: org functions first, then org-level counterparty rules, then calculator
	 * wiring, then utilization generation, then indices.
	 */
	public boolean check() {
	    boolean passed = false;
        try {
    		passed = createCreditLimitOrgFunctions() && createOrgLevelCreditLimitRules() && setMultipleCreditLimitRules()
            && generateCreditUtilizations() && setCreditLimitRuleSetIndices();
        }
        catch(Exception e) {
           // An exception escaping any phase is logged here and check returns false; the phases
           // that already committed stay committed.
           log.error("CreditUtilizationGeneratorC.check.ERROR : Exception.", e);
        }       
        return passed;
	}
	
    /**
     * Sets up indicies for every credit limit ruleset for the service/counterparty combination.
     * @return	true if so, otherwise false
     */
	@SuppressWarnings("rawtypes")
    private boolean setCreditLimitRuleSetIndices() {
    	// Stays true unless the query or the commit throws; failures while indexing a single rule
    	// set are not caught separately, so they abort the whole loop.
    	boolean result = true;
    	int rulesetCount = 0;
    	
        log.info("CreditUtilizationGeneratorC.setCreditLimitRuleSetIndices.INFO : start building credit limit rule indices.");
        
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            // Only rule sets with status 'A' get indices.
            Expression expr = eb.get("status").equal('A');
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditLimitRuleSet.class);                        
            raq.setSelectionCriteria(expr);
            
            // No read-only classes are set, so both the rule sets and the new RuleSetIndex objects
            // registered in this unit of work are written on commit.
            UnitOfWork uow = getSession().acquireUnitOfWork();
            uow.removeAllReadOnlyClasses();

            // The query runs on the session rather than the unit of work, so each rule set is
            // registered inside addRuleSetIndex before it is changed.
            Collection rulesets = (Collection) getSession().executeQuery(raq);
            
            if(rulesets != null && !rulesets.isEmpty()) {
            	for(Object ruleset : rulesets) {
            		CreditLimitRuleSet clrs = (CreditLimitRuleSet) ruleset;
            		
        			addRuleSetIndex(clrs, uow);
        			// Every active rule set is counted, including those that addRuleSetIndex skips
        			// because they already have indices.
        			rulesetCount++;
            	}
            	
            	// The commit happens only when at least one rule set was read; otherwise the unit
            	// of work is dropped without writing anything.
            	uow.commit();
            }
    		
			log.info("CreditUtilizationGeneratorC.setCreditLimitRuleSetIndices.INFO : Added index to rulesets. count : " + rulesetCount);
        }
        catch(Exception e) {
            log.error("CreditUtilizationGeneratorC.setCreditLimitRuleSetIndices.ERROR", e);
			result = false;
        }
 
        return result;
    }
    
    /**
     * Finds all credit provider organizations and creates organization level credit limit rule for every possible counterparty.
     * 
     * @return	true if so, otherwise false
     */
	@SuppressWarnings("rawtypes")
    private boolean createOrgLevelCreditLimitRules() {
    	// Result becomes false only when an exception reaches the outer catch; in that case
    	// nothing from this phase is committed, because the single commit comes after the loop.
    	boolean result = true;
    	int rulesetCount = 0;
    	
        log.info("CreditUtilizationGeneratorC.createOrgLevelCreditLimitRules.INFO : start creating the org level cpty credit limit rules.");
        
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression expr = eb.get("status").equal('A');
            ReadAllQuery raq = new ReadAllQuery(eb);
            raq.setReferenceClass(CreditLimitRuleSet.class);                        
            raq.setSelectionCriteria(expr);

            UnitOfWork uow = getSession().acquireUnitOfWork();
            uow.removeAllReadOnlyClasses();
            // Reference data is marked read-only so this unit of work does not write it; rule sets
            // and rules stay writable because the new org-level rules must be saved.
            uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
            uow.addReadOnlyClass(CreditLimitClassificationC.class);
            uow.addReadOnlyClass(CurrencyC.class);            
            uow.addReadOnlyClass(MarketDataSetC.class);
            uow.addReadOnlyClass(OrganizationC.class);
            uow.addReadOnlyClass(TradingPartyC.class);
            uow.addReadOnlyClass(NamespaceC.class);
            
            // Holds the short names of credit provider orgs already handled, so a second active
            // rule set that resolves to the same org is skipped with a warning.
            Collection<String> orgNames = new HashSet<String>();

            Collection rulesets = (Collection) getSession().executeQuery(raq);
            
            if(rulesets != null && !rulesets.isEmpty()) {
            	for(Object ruleset : rulesets) {
               		CreditLimitRuleSet clrs = (CreditLimitRuleSet) ruleset;
        			// Registering before any change lets the unit of work track the new rules and
        			// the organization reference that are added below.
        			clrs = (CreditLimitRuleSet) uow.registerObject(clrs);
            		// If no organization matches the rule set's namespace this returns null, and
            		// cpo.getShortName then throws; the outer catch makes the whole phase return
            		// false.
            		Organization cpo = getCreditProviderOrganization(clrs);
            		
            		if(!orgNames.contains(cpo.getShortName())) {
            			// Setting the organization is required, because the child-rule builders
            			// call clrs.getOrganization() to get the namespace and the limit currency.
            			clrs.setOrganization(cpo);
            			addOrganizationCreditLimitRule(clrs, uow);
    					orgNames.add(cpo.getShortName());
            			rulesetCount++;
            		}
            		else {
            			log.warn("CreditUtilizationGeneratorC.createOrgLevelCreditLimitRules : Duplicate credit provider/rule set for org=" + cpo + ",orgNames=" + orgNames);
            		}
            	}
            	
            	uow.commit();
            }
    		
			log.info("CreditUtilizationGeneratorC.createOrgLevelCreditLimitRules.INFO : Added org level cpty rules : " + rulesetCount);
        }
        catch(Exception e) {
            log.error("CreditUtilizationGeneratorC.createOrgLevelCreditLimitRules.ERROR", e);
			result = false;
        }
 
        return result;
    }

	/**
	 * Adds an inactive organization-level counterparty credit limit rule to the credit limit rule set
	 * for every trading party organization found in the rule set that does not have one yet.
	 * 
	 * @param clrs	the rule set to add the org level rule to
	 * @param uow	the unit of work for persisting the changes
	 */
	@SuppressWarnings("rawtypes")
    private void addOrganizationCreditLimitRule(CreditLimitRuleSet clrs, UnitOfWork uow) {
		// Any failure, such as a rule that is not a CounterpartyCreditLimitRule, is logged and
		// ends processing of this rule set only.
		try {
			// Keyed by short name, this collapses repeated counterparty orgs: three rules for
			// counterparties of the same org produce one entry and therefore at most one new
			// org-level rule.
			Map<String, Organization> cptyOrgsMap = new HashMap<String, Organization>();
			Collection<Rule> rules = clrs.getRules();
			
			for(Rule rule : rules) {
				CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) rule;
				Organization cco = cclr.getTradingPartyOrganization();
				
				// Rules without a trading party organization add nothing to the map; they are only
				// reported.
				if(cco != null) {
					cptyOrgsMap.put(cco.getShortName(), cco);
				}
				else {
					log.warn("CreditUtilizationGeneratorC.addOrganizationCreditLimitRule.WARN : No trading party organization in the rule. rule=" + rule);
				}
			}
			
			// This check makes reruns idempotent: an org that already has a rule with a null
			// trading party and a matching org gets no second one.
			for(Organization org : cptyOrgsMap.values()) {
				if(!isOrgLevelCptyRulePresent(clrs, org)) {					
					// The null trading party is what marks the rule as org-level for
					// isOrgLevelCptyRulePresent; the parent is created inactive while its children
					// are still created enabled.
					createNewCounterpartyCreditLimitRule(clrs, null, org, uow, false);
				}
				else {
					log.warn("CreditUtilizationGeneratorC.addOrganizationCreditLimitRule : Org level rule already present for cco=" + org + ",clrs=" + clrs);
				}
			}
		} catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.addOrganizationCreditLimitRule.ERROR. clrs=" + clrs, e);
		}
	}
	
	/**
	 * Creates a new CounterpartyCreditLimitRule for specified credit counterparty or counterparty organization.
	 * 
	 * @param clrs				the credit limit ruleset to set up
	 * @param creditCpty		the credit counterparty
	 * @param creditCptyOrg		the credit counterparty's organization or null if the counterparty is not in the local database
	 * @param uow				the unit of work to register new objects
	 * @param isActive			indicates whether the counterparty credit limit rule will be active
	 */
    private CounterpartyCreditLimitRule createNewCounterpartyCreditLimitRule(CreditLimitRuleSet clrs, TradingParty creditCpty, Organization creditCptyOrg, UnitOfWork uow, boolean isActive) {
        // The new rule is registered first so every setter below is tracked; the name and the
        // flags are fixed, and only the active flag comes from the caller.
        CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) uow.registerObject(CreditLimitFactory.newCounterpartyCreditLimitRule());
        registeredCclr.setActive(isActive);
        registeredCclr.setEnabled(true);
        registeredCclr.setOrgLevel(false);
        registeredCclr.setShortName("CounterpartyCreditLimitRule");
        // The link is set in both directions, so the rule set's collection and the rule's
        // back-reference agree.
        clrs.addRule(registeredCclr);
        registeredCclr.setRuleSet(clrs);
        // Called even when creditCpty is null; only the organization setter is guarded.
        registeredCclr.setTradingParty(creditCpty);
        
        if(creditCptyOrg != null) {
            registeredCclr.setTradingPartyOrganization(creditCptyOrg);
        }
        
        registeredCclr.setNamespace(clrs.getNamespace());
        
        // Both children are built with isActive true, so they are enabled and carry calculators
        // even when the parent rule is inactive; the rule set's organization must be non-null
        // because its namespace and currency are read.
        registeredCclr.getChildrenRules().add(createDailyCreditLimitRule(clrs.getOrganization(), registeredCclr, uow, true));
        registeredCclr.getChildrenRules().add(createSingleCreditLimitRule(clrs.getOrganization(), registeredCclr, uow, true));
        
        return registeredCclr;
    }

	/**
	 * Creates a daily credit limit rule for the specified credit counterparty
	 * 
	 * @param creditProviderOrg		the credit provider organization in order to get the namespace and credit limit currency
	 * @param cclr					the credit counterparty limit rule
	 * @param uow					the unit of work for registering objects
	 * @param isActive				indicates whether the credit limit rule will be enabled
	 */
    private DailyCreditLimitRule createDailyCreditLimitRule(Organization creditProviderOrg, CounterpartyCreditLimitRule cclr, UnitOfWork uow, boolean isActive) {
        // isActive controls both the enabled flag and whether a calculator is attached: a disabled
        // rule gets a null calculator.
        DailyCreditLimitRule registeredClr = (DailyCreditLimitRule) uow.registerObject(CreditLimitFactory.newDailyCreditLimitRule());
        registeredClr.setEnabled(isActive);
        registeredClr.setNamespace(creditProviderOrg.getNamespace());
        registeredClr.setShortName("DailySettlement");
        // Uses the cached DAILYSETTLEMENT classification, which may be null if the lookup found
        // nothing.
        registeredClr.setClassification(getDailySettlementClassification());
        registeredClr.setCreditUtilizationCalculator(isActive ? getGrossDailyLimitCalculator() : null);
        registeredClr.setAllowNetting(false);
        // getLimitCurrency runs a rule-set query on each call, so every rule creation costs at
        // least one extra read.
        registeredClr.setCurrency(getLimitCurrency(creditProviderOrg));
        registeredClr.setParentRule(cclr);
        
        // A limit amount that reads exactly 0.0 becomes 1.0E9; any non-zero amount is kept.
        if(registeredClr.getLimitAmount() == 0.0) {
            registeredClr.setLimitAmount(DEFAULT_CREDIT_LIMIT);
        }
        
        // Links the child into the parent's rule hierarchy in addition to the setParentRule
        // back-reference above.
        cclr.addChildRule(registeredClr);
      
        return registeredClr;
    }
	
    /**
     * Creates a CreditLimitRule based the gross notional classification.
     * 
    * @param creditProviderOrg 	the credit provider organization.
    * @param cclr		the parent credit limit rule
     * @param uow		the unit of work
     * @param isActive		indicates whether the credit limit rule will be enabled
     * 
     * @return	the credit limit rule.
     */
    private SingleCreditLimitRule createSingleCreditLimitRule(Organization creditProviderOrg, CounterpartyCreditLimitRule cclr, 
    		UnitOfWork uow, boolean isActive) {
        // Mirrors createDailyCreditLimitRule, but uses the gross notional classification and the
        // aggregate calculator and names the rule GrossNotional.
        SingleCreditLimitRule registeredClr = (SingleCreditLimitRule) uow.registerObject(CreditLimitFactory.newSingleCreditLimitRule());
        registeredClr.setEnabled(isActive);
        registeredClr.setNamespace(creditProviderOrg.getNamespace());
        registeredClr.setShortName("GrossNotional");
        registeredClr.setClassification(getGrossNotionalClassification());
        // Inactive gross notional rules get no calculator; setCreditLimitRules attaches one later
        // only when it finds this classification on an existing child.
        registeredClr.setCreditUtilizationCalculator(isActive ? getGrossAggregateLimitCalculator() : null);
        registeredClr.setAllowNetting(false);
        registeredClr.setCurrency(getLimitCurrency(creditProviderOrg));
        registeredClr.setParentRule(cclr);
        
        if(registeredClr.getLimitAmount() == 0.0) {
            registeredClr.setLimitAmount(DEFAULT_CREDIT_LIMIT);
        }
        
        cclr.addChildRule(registeredClr);
        
        return registeredClr;
    }
    
	/**
	 * Adds an index for the each credit limit rule set.
	 * 
	 * @param clrs	the credit limit rule set
	 * @param uow	the unit of work
	 */
	@SuppressWarnings("unchecked")
    private void addRuleSetIndex(CreditLimitRuleSet clrs, UnitOfWork uow) {
    	// The emptiness check is made on the object as read from the session before it is
    	// registered; rule sets that already have any index are left untouched, which makes reruns
    	// skip them.
    	if(clrs.getIndicies().isEmpty()) {
	    	// Registering before setRulesIndexed and adding indices lets the unit of work write
	    	// these changes.
	    	clrs = (CreditLimitRuleSet) uow.registerObject(clrs);
	        clrs.setRulesIndexed(true);
	        
	        // One index per property: the trading party short name covers counterparty-level
	        // rules, and the organization short name covers org-level rules.
	        createRuleSetIndex(uow, clrs, "tradingParty.shortName");
	    	createRuleSetIndex(uow, clrs, "tradingPartyOrganization.shortName");
    	}
	}

	/**
	 * Creates an index for the credit limit ruleset for the specified property name.
	 * 
	 * @param uow			the unit of work
	 * @param clrs			the credit limit rule set
	 * @param propName		the property name to index
	 */
	@SuppressWarnings("unchecked")
    private void createRuleSetIndex(UnitOfWork uow, CreditLimitRuleSet clrs, String propName) {
	    // The index is registered before it is filled so the unit of work inserts it on commit.
	    RuleSetIndex rsIndex = RuleFactory.newRuleSetIndex();
	    rsIndex = (RuleSetIndex) uow.registerObject(rsIndex);
	    rsIndex.setPropertyName(propName);
	    rsIndex.setRuleSet(clrs);
	    // The index is added to the rule set's collection as well as pointing at the rule set, so
	    // both sides of the association are set.
	    clrs.getIndicies().add(rsIndex);
	}

	/**
	 * Creates credit limit organization functions for all organizations that already have a credit limit rule set.
	 * 
     * @return  true if successful.
	 */
    private boolean createCreditLimitOrgFunctions() {
        // Always returns true; failures for a single organization are only logged.
        boolean result = true;
        
        log.info("CreditUtilizationGeneratorC: start creating credit limit org functions.");

        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.get("status").equal('A');

        ReadAllQuery raq = new ReadAllQuery(eb);
        raq.setReferenceClass(Organization.class);
        raq.setSelectionCriteria(expr);
        // Ordering by objectID gives the cursor a stable sequence across the pages it releases.
        raq.addOrdering(eb.get("objectID"));
        // The cursor fetches cursorSize rows at a time instead of loading every organization.
        raq.useCursoredStream(cursorSize, cursorSize);
        
        int num = 0;
        int numEntities = 0;
        
        UnitOfWork uow = getSession().acquireUnitOfWork();
        // Calculators, classifications, currencies and market data are referenced but must not be
        // written; Organization is made writable because a function is added to each org.
        uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
        uow.addReadOnlyClass(CreditLimitClassificationC.class);
        uow.addReadOnlyClass(CurrencyC.class);
        uow.addReadOnlyClass(MarketDataSetC.class);
        uow.removeReadOnlyClass(OrganizationC.class);
        // The query runs on the session, so each org read from the cursor is registered into the
        // current unit of work before it is used.
        CursoredStream cursor = (CursoredStream) getSession().executeQuery(raq);

        while(!cursor.atEnd()) {
            Organization org1 = (Organization) cursor.read();
            
            try {
                num++;
                
                // After a batch commit this registers into the new unit of work, so each org
                // belongs to the batch in which it is read.
                org1 = (Organization) uow.registerObject(org1);
                
                // The active rule set is matched by the org's namespace; an org without one is
                // skipped.
                CreditLimitRuleSet clrs = getCreditLimitRuleSet(org1);		
        		
    			// The continue skips the counter increments and the batch-commit check below for
    			// orgs that have no rule set.
    			if(clrs == null) {
    				continue;
    			}
    			
    			log.info("CreditUtilizationGeneratorC.createCreditLimitOrgFunctions.INFO #" + numEntities + "\tstart creating credit limit org function for " + org1);
    			createCreditLimitOrgFunction(org1, clrs, uow);
            }
            catch(Exception e) {
                // Logged at info level without the exception, and the loop moves on to the next
                // organization.
                log.info("CreditUtilizationGeneratorC.createCreditLimitOrgFunctions.ERROR : org=" + org1);
            }
                                    
            num++;
            numEntities++;
            
            // When the counter reaches cursorSize, the batch is committed and the cursor drops
            // rows it has already returned, which keeps memory bounded.
            if(num == cursorSize) {
                num = 0;
                log.info("CreditUtilizationGeneratorC.createCreditLimitOrgFunctions.INFO : commit transaction. num=" + num);
                uow.commit();
                // releasePrevious comes after the commit so the objects just written are not
                // needed again.
                cursor.releasePrevious();
                
                // A fresh unit of work starts without this phase's settings, so the same read-only
                // setup is applied again.
                uow = session.acquireUnitOfWork();
                uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
                uow.addReadOnlyClass(CreditLimitClassificationC.class);
                uow.addReadOnlyClass(CurrencyC.class);
                uow.addReadOnlyClass(MarketDataSetC.class);
                uow.removeReadOnlyClass(OrganizationC.class);
            }
        }
        
        // Commits the last partial batch; an empty stream leaves num at 0 and nothing is
        // committed.
        if(num > 0) {
        	log.info("CreditUtilizationGeneratorC.createCreditLimitOrgFunctions.INFO : commit transaction. num=" + num);
            uow.commit();
        }
        
        cursor.close();
        
        log.info("CreditUtilizationGeneratorC: finished creating credit limit org functions.");
        
        return result;
    }
	
	/**
	 * Creates a credit limit org functions for a credit provider organization.
	 * 
	 * @param org1	the credit provider organization
	 * @param clrs	the credit limit rule set of the provider organization
	 * @param uow	the unit of work to register the credit limit org function
	 */
	private void createCreditLimitOrgFunction(Organization org1, CreditLimitRuleSet clrs, UnitOfWork uow) {
		// All changes go into the caller's unit of work; an exception is only logged, and anything
		// already set or added before it stays registered and is written on the next commit.
		try {
			CreditLimitRuleSet registeredClrs = (CreditLimitRuleSet) uow.registerObject(clrs);
			Organization registeredOrg = (Organization) uow.registerObject(org1);
			
			// Set credit limit rule set
			registeredClrs.setNotificationPercentage(80.0);
	        // Thresholds are set on the rule set: notification at 80%, warning at 90% and
	        // suspension at 98%.
	        registeredClrs.setWarningPercentage(90.0) ;
	        registeredClrs.setSuspensionPercentage(98.0);
			
			// The new function is tied to the rule set and added to the registered org's function
			// list, so the org-to-function link is written on commit.
			CreditLimitOrgFunction registeredCreditOrgFunc = (CreditLimitOrgFunction) uow.registerObject(CreditLimitFactory.newCreditLimitOrgFunction("CREDIT"));
			registeredCreditOrgFunc.setCreditLimitRuleSet(registeredClrs);				
			registeredCreditOrgFunc.setOrganization(org1);
			registeredOrg.getOrganizationFunctions().add(registeredCreditOrgFunc);
			// The market data set is copied from the rule set rather than looked up separately.
			registeredCreditOrgFunc.setMarketDataSet(registeredClrs.getMarketDataSet());
			registeredCreditOrgFunc.setExternalCreditLimitUpdates(false);
			registeredCreditOrgFunc.setAutoAcceptOnLimitCheckResponseExpiry(false);
			
			if(registeredClrs.getRules().isEmpty()) {
				log.info("CreditUtilizationGeneratorC.createCreditLimitOrgFunction.INFO : No rules in the credit limit rule set for org=" + org1);
			}
			
			registeredCreditOrgFunc.setDefaultAggregateCreditUtilizationCalculator(getGrossAggregateLimitCalculator());
			registeredCreditOrgFunc.setDefaultDailyCreditUtilizationCalculator(getGrossDailyLimitCalculator());
			registeredCreditOrgFunc.getSupportedCreditLimitClassifications().add(getGrossNotionalClassification());
			registeredCreditOrgFunc.getSupportedCreditLimitClassifications().add(getDailySettlementClassification());
			
			// set credit utilization period
			String period = "2Y";
			// The period is 1M only for an org whose namespace description is exactly FI and whose
			// DirectFX_ExternalLP custom field is absent or true; an FI org with the field set to
			// false, and every non-FI org, keeps 2Y.
			boolean isFI = "FI".equals(registeredOrg.getNamespace().getDescription());
			Boolean extLp = (Boolean) registeredOrg.getCustomFieldValue("DirectFX_ExternalLP");
			
			// A null custom field counts as true here; a value that is not a Boolean fails the
			// cast above and leaves the function without period, currency and horizon.
			if(isFI && (extLp == null || extLp) ) {
				period = "1M";
			}
			
			registeredCreditOrgFunc.setCreditUtilizationPeriod(DateTimeFactory.newDatePeriod(period));					
			registeredCreditOrgFunc.setCreditLimitCurrency(getLimitCurrency(registeredOrg));
			// The limit currency comes from getLimitCurrency, so it follows the same fallback
			// chain as the rule builders.
			registeredCreditOrgFunc.setDailyExposureHorizon(5);
		} catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.createCreditLimitOrgFunction.ERROR : org=" + org1, e);
		}
	}
    
    /**
     * Sets all credit limit rules in all credit limit rule sets.
     * 
     * @return	true if successful
     */
    private boolean setMultipleCreditLimitRules() {
    	// Always returns true; failures for a single rule set are logged and skipped.
    	boolean result = true;
        log.info("CreditUtilizationGeneratorC.setMultipleCreditLimitRules.INFO : start setting credit limit rules of all types.");

        ExpressionBuilder eb = new ExpressionBuilder();

        // There is no status filter, so inactive rule sets are processed too, unlike in the other
        // phases.
        ReadAllQuery raq = new ReadAllQuery(eb);
        raq.setReferenceClass(CreditLimitRuleSet.class);
        raq.useCursoredStream(cursorSize, cursorSize);
        
        int num = 0;
        int numEntities = 0;
        
        UnitOfWork uow = getSession().acquireUnitOfWork();
        // Rule sets are read-only here while CreditLimitRuleC and OrganizationC are writable,
        // because only rules and their children are changed.
        uow.addReadOnlyClass(CreditLimitRuleSetC.class);
        uow.addReadOnlyClass(MarketDataSetC.class);
        uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
        uow.addReadOnlyClass(CreditLimitClassificationC.class);
        uow.addReadOnlyClass(CurrencyC.class);
        uow.removeReadOnlyClass(OrganizationC.class);
        uow.removeReadOnlyClass(CreditLimitRuleC.class);
        
        CursoredStream cursor = (CursoredStream) getSession().executeQuery(raq);

        while(!cursor.atEnd()) {            
            CreditLimitRuleSet clrs = (CreditLimitRuleSet) cursor.read();
            
            try {
                num++;
                log.info("CreditUtilizationGeneratorC: #" + numEntities + "\tstart setting credit utilization calculators for clrs=" + clrs);
                setCreditLimitRules(clrs, uow);
            }
            catch(Exception e) {
                log.info("CreditUtilizationGeneratorC.setMultipleCreditLimitRules.ERROR : clrs=" + clrs);
            }
                                    
            num++;
            numEntities++;
            
            // num rises by two per rule set, so with cursorSize 5 the first commit comes after the
            // third set (num 6 >= 5) and the counter starts again.
            if(num >= cursorSize) {
                num = 0;
                log.info("CreditUtilizationGeneratorC: \t commit transaction");
                uow.commit();
                cursor.releasePrevious();
                uow = session.acquireUnitOfWork();
                uow.addReadOnlyClass(CreditLimitRuleSetC.class);
                uow.addReadOnlyClass(MarketDataSetC.class);
                uow.addReadOnlyClass(CreditUtilizationCalculatorC.class);
                uow.addReadOnlyClass(CreditLimitClassificationC.class);
                uow.addReadOnlyClass(CurrencyC.class);
                uow.removeReadOnlyClass(OrganizationC.class);
                uow.removeReadOnlyClass(CreditLimitRuleC.class);
            }
        }
        
        if(num > 0) {
            uow.commit();
        }
        
        cursor.close();
        
        log.info("CreditUtilizationGeneratorC: finished setting all types of credit limit rules.");
        
        return result;
    }
    
	/**
	 * Sets the credit limit rules for a credit limit rule set.
	 * Sets gross daily and aggregate rules if they are present in the rule set, 
	 * otherwise creates disabled ones. 
	 * 
	 * @param clrs					the credit limit ruleset to set up rules for
	 * @param uow							the unit of work for persisting the changes
	 */
    @SuppressWarnings("unchecked")
    private void setCreditLimitRules(CreditLimitRuleSet clrs, UnitOfWork uow) {
        try {        	
            // An empty rule set gets no child rules at all, not even disabled ones.
            if(clrs.getRules().isEmpty()) {
            	log.info("CreditUtilizationGeneratorC.setCreditLimitRules.INFO : No rules in the credit limit rule set=" + clrs);
            	return;
            }
            
            // Each rule is cast to CounterpartyCreditLimitRule; a rule of another type throws, and
            // the catch ends processing for the rest of this rule set.
            for(Object o : clrs.getRules()) {
            	CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) o;
                // The rule is registered so that its namespace and flag changes and any added
                // children are written on commit.
                CounterpartyCreditLimitRule registeredCclr = (CounterpartyCreditLimitRule) uow.registerObject(cclr);
                // Re-sets the rule's own current trading party organization on the registered
                // copy; the value does not change.
                registeredCclr.setTradingPartyOrganization(registeredCclr.getTradingPartyOrganization());
                registeredCclr.setNamespace(clrs.getNamespace());
                registeredCclr.setOrgLevel(false);
                
                boolean grossNotionalPresent = false;
                boolean dailySettlmentPresent = false;
                
                // The children are copied into a new list first, so the loop works on a fixed
                // snapshot while rules may be added to the live children collection.
                Collection<CreditLimitRule> creditRules = new ArrayList<CreditLimitRule>(registeredCclr.getChildrenRules());
                
                // A counterparty rule with no children gets both rules created disabled and
                // without calculators.
                if(creditRules.isEmpty())
                {
                	createSingleCreditLimitRule(clrs.getOrganization(), registeredCclr, uow, false);
                	createDailyCreditLimitRule(clrs.getOrganization(), registeredCclr, uow, false);
                }
                else
                {
	                for(CreditLimitRule creditRule : creditRules) {
	                	CreditLimitRule clr = creditRule;
	                    CreditLimitClassification clsf = clr.getClassification();
	                    CreditUtilizationCalculator calc = null;
	                    
	                    // The classification short name decides the calculator; a child with a
	                    // null classification throws here and ends the rest of the rule set, and
	                    // an unknown name only logs a warning.
	                    if(GROSS_NOTIONAL.equals(clsf.getShortName())) {
	                        calc = getGrossAggregateLimitCalculator();
	                        grossNotionalPresent = true;
	                    }
	                    else if(DAILY_SETTLEMENT.equals(clsf.getShortName())){
	                        calc = getGrossDailyLimitCalculator();
	                        dailySettlmentPresent = true;
	                    }
	                    
	                    if(calc != null) {
	                        // Both the calculator and the child rule are registered in this unit
	                        // of work before being linked, so the assignment is tracked and
	                        // written on commit.
	                        CreditUtilizationCalculator registeredCalc = (CreditUtilizationCalculator) uow.registerObject(calc);
	                        CreditLimitRule registeredClr = (CreditLimitRule) uow.registerObject(clr);
	                        registeredClr.setCreditUtilizationCalculator(registeredCalc);
	                        registeredClr.setNamespace(clrs.getNamespace());
	                        
	                        // Existing rules with a zero limit are raised to 1.0E9 as well, not
	                        // only newly created ones.
	                        if(registeredClr.getLimitAmount() == 0.0) {
	                            registeredClr.setLimitAmount(DEFAULT_CREDIT_LIMIT);
	                        }
	                    }
	                    else {
	                        log.warn("CreditUtilizationGeneratorC.setCreditLimitRules.WARN : Credit Utilization Calculator not found.");
	                    }
	                }
	                
	                // Fills gaps: a counterparty rule whose only child is GROSSNOTIONAL gets a
	                // disabled DailySettlement child added, and the reverse case works the same
	                // way.
	                if (!grossNotionalPresent) {
	                	createSingleCreditLimitRule(clrs.getOrganization(), registeredCclr, uow, false);
	                }
	                
	                if(!dailySettlmentPresent) {
	                	createDailyCreditLimitRule(clrs.getOrganization(), registeredCclr, uow, false);
	                }
                }
            }
        }
        catch(Exception e) {
            log.error("CreditUtilizationGeneratorC.setCreditLimitRules.ERROR : clrs=" + clrs, e);
        }
    }
    
    /**
     * Gets the active credit limit rule set for a particular organization.
     * 
   	 * @param org1	the organization
     * 
     * @return	the credit limit rule set or null if unsuccessful
     */
    private CreditLimitRuleSet getCreditLimitRuleSet(Organization org1) {
    	try {
			// Matches the org by namespace and active status; readObject returns one matching rule
			// set, or null when none matches.
			ExpressionBuilder eb = new ExpressionBuilder();
			Expression activeExpr = eb.get("status").equal('A');
			Expression nsExpr = eb.get("namespace").equal(org1.getNamespace());
			Expression expr = activeExpr.and(nsExpr);
			// The read goes through the session rather than a unit of work, so callers register
			// the result before changing it.
			return (CreditLimitRuleSet) getSession().readObject(CreditLimitRuleSet.class, expr);
		}
		catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.getCreditLimitRuleSet.ERROR : Error getting credit limit ruleset for org=" + org1, e);
		}
        
        return null;
    }
    
    /**
     * Generates credit utilization for every credit limit rule.
     * 
     * @return	true if successful
     */
    @SuppressWarnings("unchecked")
    private boolean generateCreditUtilizations() {
    	// Always returns true; rules of types it cannot handle are logged and counted out.
    	boolean result = true;
        log.info("CreditUtilizationGeneratorC: start generating credit utilization for " + this.numberOfDailyUtilizations + " days.");

        ExpressionBuilder eb = new ExpressionBuilder();
        Expression expr = eb.get("status").equal('A');

        // Reads active CreditLimitRule rows ordered by objectID in pages of cursorSize; both daily
        // and single rules come through this query.
        ReadAllQuery raq = new ReadAllQuery(eb);
        raq.setReferenceClass(CreditLimitRule.class);
        raq.setSelectionCriteria(expr);
        raq.addOrdering(eb.get("objectID"));
        raq.useCursoredStream(cursorSize, cursorSize);
        
        int num = 0;
        int numEntities = 0;
        int numGeneratedEntities = 0;
        
        // No read-only classes are set here, so everything registered by generateCreditUtilization
        // can be written.
        UnitOfWork uow = getSession().acquireUnitOfWork();
        
        CursoredStream cursor = (CursoredStream) getSession().executeQuery(raq);

        while(!cursor.atEnd()) {
        	CreditLimitRule entity = (CreditLimitRule) cursor.read();
            
            try {
                num++;
                // Registers each rule in the current batch's unit of work before any utilization
                // is attached.
                entity = (CreditLimitRule) uow.registerObject(entity);
                log.info("CreditUtilizationGeneratorC: #" + numEntities + "\tstart generating credit utilizations for " + entity);
                
				// Returns false only for a rule that is neither a DailyCreditLimitRule nor a
				// SingleCreditLimitRule; rules that already have utilizations still return true.
				boolean didMigrate = generateCreditUtilization(entity, uow);
				
                if(didMigrate) {
            		numGeneratedEntities++;
                	log.info("CreditUtilizationGeneratorC: #" + numEntities + "\tsuccessfully generated credit utilizations for " + entity + " number of generated entities : " + numGeneratedEntities);
            	}
                else {
                	log.info("CreditUtilizationGeneratorC: #" + numEntities + "\terror when generating credit utilizations for " + entity);
                }
            }
            catch(Exception e) {
                log.info("CreditUtilizationGeneratorC: #" + numEntities + "\terror when generating credit utilizations for " + entity, e);
            }
                                    
            num++;
            numEntities++;
            
            // The batch is committed and the cursor released only when the counter equals
            // cursorSize; whatever is left at the end of the stream is committed after the loop.
            if(num == cursorSize) {
                num = 0;
                
                log.info("CreditUtilizationGeneratorC: \t commit transaction");
                uow.commit();
                
                cursor.releasePrevious();
                uow = session.acquireUnitOfWork();
            }
        }
        
        // Commits the remaining registered utilizations when the counter is non-zero after the
        // last rule.
        if(num > 0) {
            uow.commit();
        }
        
        cursor.close();
        
        log.info("CreditUtilizationGeneratorC: finished generating credit utilization for " + this.numberOfDailyUtilizations + " days.");
        
        return result;
    }
    
    /**
     * Generates credit utilizations for a credit limit rule.
     * 
     * @param rule	the credit limit rule
     * @param uow		the unit of work to persist the modified credit limit rule
     */
    @SuppressWarnings("unchecked")
    private boolean generateCreditUtilization(CreditLimitRule rule, UnitOfWork uow) {
    	// The result is true for both handled rule types, even when nothing new is added, and
    	// false for any other type.
    	boolean result = true;
    	
    	// Daily rules get one utilization per date; single rules get one undated utilization.
    	if(rule instanceof DailyCreditLimitRule) {
	        IdcDate date = DateTimeFactory.newDate();
	        IdcDate startDate = DateTimeFactory.newDate();
	        DailyCreditLimitRule dailyCreditLimitRule = (DailyCreditLimitRule) uow.registerObject(rule);
	        Map map = dailyCreditLimitRule.getCreditUtilizationMap();
	        int addedCU = 0;
	        
	        // Dates run from the start date forward one day per step; with 3 days from D, entries
	        // for D, D+1 and D+2 are made when missing, and the log reports D to D+3, because date
	        // is advanced once more after the last entry.
	        for(int i = 0; i < numberOfDailyUtilizations ; i++) {
	            // Existing entries are kept, so a rerun only fills gaps: if 10 of 735 dates are
	            // already present, addedCU ends at 725.
	            if(map.get(date) == null) {
	                DailyCreditUtilization cu = CreditLimitFactory.newDailyCreditUtilization();
	                cu = (DailyCreditUtilization) uow.registerObject(cu);
	                cu.setNamespace(dailyCreditLimitRule.getNamespace());
	                cu.setCreditLimitRule(dailyCreditLimitRule) ;
	                cu.setDate(date);
	                map.put(date, cu);
	                addedCU++;
	             }
	            
	            // addDays returns the next date, which is assigned back to date, so each step
	            // moves the loop one day forward.
	            date = date.addDays(1);
	        }
	        
	        // The end date in the log is one day past the last generated date.
	        log.info("CreditUtilizationGeneratorC:\t\t" + addedCU + " credit utilizations were added for the time period from " + formatDate(startDate) + " to " + formatDate(date));
    	}
    	else if(rule instanceof SingleCreditLimitRule) {
    		SingleCreditLimitRule singleCreditLimitRule = (SingleCreditLimitRule) rule;
            
            // Only a rule without a utilization is registered and given one, so reruns leave
            // existing single utilizations untouched.
            if(singleCreditLimitRule.getCreditUtilization() == null) {
            	singleCreditLimitRule = (SingleCreditLimitRule) uow.registerObject(singleCreditLimitRule);
                CreditUtilization cu = CreditLimitFactory.newCreditUtilization();
                cu = (CreditUtilization) uow.registerObject(cu);
                cu.setNamespace(singleCreditLimitRule.getNamespace());
                cu.setCreditLimitRule(singleCreditLimitRule);
                singleCreditLimitRule.setCreditUtilization(cu);
                log.info("CreditUtilizationGeneratorC:\t\tcredit utilization was added with no date");
            }
        }
    	else {
    		// Logs the concrete class name so rules of unexpected types can be found.
    		log.error("CreditUtilizationGeneratorC:\t\tunknown credit utilization type " + rule.getClass().getName());
	    	result = false;
    	}
    	
    	return result;
    }
   
    /**
     * Formats the date as a medium-style date string.
     * 
     * @return	the formatted date
     */
    private String formatDate(IdcDate date) {
        // Uses a medium date style in the default locale; a new formatter is built on each call.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return format.format(date.asJdkDate());
    }
    
    /**
     * Gets the calculator for gross aggregate credit.
     * 
     * @return	the calculator or null
     */
    private CreditUtilizationCalculator getGrossAggregateLimitCalculator() {
    	// The lookup runs only while the cache is null; a failure is logged without the exception,
    	// and the current cached value, possibly null, is returned.
    	try {
			// A lookup that finds nothing leaves the field null, so the next call queries again.
			if(grossAggregateCalc == null) {
				Expression expr = new ExpressionBuilder().get("shortName").equal(GROSS_AGGREGATE_CALCULATOR);
				grossAggregateCalc = (CreditUtilizationCalculator) getSession().readObject(CreditUtilizationCalculator.class, expr);
			}
		} catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.getGrossAggregateLimitCalculator.ERROR : " +
					"Error getting gross aggregate calculator=" + GROSS_AGGREGATE_CALCULATOR);
		}
        
        return grossAggregateCalc;
    }
    
    /**
     * Gets the calculator for gross daily credit.
     * 
     * @return	the calculator or null.
     */
    private CreditUtilizationCalculator getGrossDailyLimitCalculator() {
        // Same caching pattern as the aggregate calculator; callers receive null when no
        // calculator with this name exists.
        try {
			if(grossDailyCalc == null) {
			    Expression expr = new ExpressionBuilder().get("shortName").equal(GROSS_DAILY_CALCULATOR);
			    grossDailyCalc = (CreditUtilizationCalculator) getSession().readObject(CreditUtilizationCalculator.class, expr);
			}
		} catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.getGrossDailyLimitCalculator.ERROR : Error getting gross daily calculator=" + GROSS_DAILY_CALCULATOR);
		}
        
        return grossDailyCalc;
    }
        
    /**
     * Gets the credit limit classification for gross notional credit.
     * 
     * @return	the credit limit classification
     */
    private CreditLimitClassification getGrossNotionalClassification() {
        // Same caching pattern; a null result reaches the rule builders, which then set a null
        // classification.
        try {
			if(grossNotional == null) {
			    Expression expr = new ExpressionBuilder().get("shortName").equal(GROSS_NOTIONAL);
			    grossNotional = (CreditLimitClassification) getSession().readObject(CreditLimitClassification.class, expr);
			}
		} catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.getGrossNotionalClassification.ERROR : Error getting gross notional classification=" + GROSS_NOTIONAL);
		}
        
        return grossNotional;
    }
    
    /**
     * Gets the credit limit classification for daily credit.
     * 
     * @return	the credit limit classification
     */
    private CreditLimitClassification getDailySettlementClassification() {
        // Same caching pattern for the daily settlement classification.
        try {
			if(dailySettlement == null) {
			    Expression expr = new ExpressionBuilder().get("shortName").equal(DAILY_SETTLEMENT);
			    dailySettlement = (CreditLimitClassification) getSession().readObject(CreditLimitClassification.class, expr);
			}
		} catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.getDailySettlementClassification.ERROR : Error getting daily settlement classification=" + DAILY_SETTLEMENT);
		}
        return dailySettlement;
    }
	
	/**
	 * Resolution order: the first non-null currency on any child rule in the org's active rule
	 * set, then the reporting currency of the default legal entity's business center, then USD;
	 * any exception along the way also falls through to USD.
	 */
	protected Currency getLimitCurrency(Organization creditProviderOrg) {		
		try {
			// With no active rule set this returns null, and the next line throws; the catch then
			// leads to the USD fallback.
			CreditLimitRuleSet clrs = getCreditLimitRuleSet(creditProviderOrg);
			Collection<Rule> rules = clrs.getRules();			
			
			// Returns as soon as it finds a child rule with a currency, so the iteration order of
			// the rules decides which currency wins.
			for(Rule rule : rules) {				
				CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) rule;
	            Collection<Rule> clsColl = cclr.getChildrenRules();
	            
	            for(Rule clr : clsColl) {
					CreditLimitRule creditLimitRule = (CreditLimitRule) clr;
	            	
					if(creditLimitRule.getCurrency() != null) {
						return creditLimitRule.getCurrency();
					}
	            }
			}
			
			// A missing DirectFX_DefaultDealingEntity value makes defaultLe null, and the call
			// below throws, which leads to the USD fallback.
			LegalEntity defaultLe = getDefaultlegalEntity(creditProviderOrg);
			BusinessCenter businessCenter = defaultLe.getBusinessCenter();
			
			// Both the business center and its reporting currency must be present; otherwise
			// execution drops through to USD.
			if(businessCenter != null && businessCenter.getReportingCurrency() != null) {
				return businessCenter.getReportingCurrency();
			}
		}
		catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.getLimitCurrency.ERROR : creditProviderOrg=" + creditProviderOrg);
		}
		
		// Final fallback when neither the rule set nor the default legal entity supplies a
		// currency.
		return CurrencyFactory.getCurrency("USD");
	}

	
	/**
	 * Reads the DirectFX_DefaultDealingEntity custom field and casts it to LegalEntity; the result
	 * is null when the field is unset.
	 */
	private LegalEntity getDefaultlegalEntity(Organization org){
		return (LegalEntity) org.getCustomFieldValue("DirectFX_DefaultDealingEntity");
				
	}
	
	/**
	 * Returns the organization that shares the rule set's namespace, or null when the rule set is
	 * null, nothing matches, or the read fails.
	 */
	private Organization getCreditProviderOrganization(CreditLimitRuleSet clrs) {
		try {
			if(clrs != null) {
				Expression expr = new ExpressionBuilder().get("namespace").equal(clrs.getNamespace());
				// The read uses a new session from PersistenceFactory instead of getSession, so
				// the organization returned is not tied to the caller's unit of work.
				return (Organization) PersistenceFactory.newSession().readObject(Organization.class, expr);
			}
			else {
				log.warn("CreditUtilizationGeneratorC.getCreditProviderOrganization.WARN : clrs is null.");
			}
		}
		catch(Exception e) {
			log.error("CreditUtilizationGeneratorC.getCreditProviderOrganization.ERROR : error getting credit provider org for clrs=" + clrs, e);
		}
		
		return null;
	}

	/**
	 * A rule counts as org-level for the given org only when it has no trading party and its
	 * trading party organization isSameAs the org.
	 */
	private boolean isOrgLevelCptyRulePresent(CreditLimitRuleSet clrs,
			Organization org) {
		Collection<CounterpartyCreditLimitRule> cclrs = clrs.getRules();
		
		for(CounterpartyCreditLimitRule cclr : cclrs) {
			// Rules with a trading party are counterparty-level and are never treated as org-level
			// here, whatever their organization.
			if(cclr.getTradingParty() == null) {
				Organization cco = cclr.getTradingPartyOrganization();
				
				if(cco != null && cco.isSameAs(org)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
