/*
 * Rewrites the rule set named FXSettlementDateRuleSet. It gives the 1MForward rule sort order 0,
 * ahead of Overnight at 10, Tomorrow at 20 and Spot at 30. It also replaces that rule's condition
 * with an OR of a "tenor >= 1M" test and an isEOMOutright method check on the tenor property. load
 * wraps this single migration in startTransaction and endTransaction. The migration does all its
 * edits in one unit of work committed once, and any exception is logged and makes the result
 * false.
 */
package com.galtaren.dbms.migration.integral5_5_8_3;

import com.galtaren.finance.rule.TenorCondition;
import com.galtaren.finance.rule.TenorConditionC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.ObjectCondition;
import com.galtaren.rule.PredicateCondition;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.test.functor.ReadNamedEntityC;

import org.eclipse.persistence.sessions.UnitOfWork;

public class FXSettlementDateRuleSetMigrationC extends FileLoaderC implements DataLoader
    {
    /**
     * Passed to the superclass constructor as this loader's name.
     */
    public static String NAME = "Integral5 FXSettlementDateRuleSet Migration";
    public final String NAME_KEY = "Name";
    protected static final String SETTLEMENT_DATE_RULESET_NAME = "FXSettlementDateRuleSet";
    protected static final String SPOT_RULE = "Spot";
    protected static final String OVERNIGHT_RULE = "Overnight";
    protected static final String TOMORROW_RULE = "Tomorrow";
    protected static final String FWDEOM_RULE = "1MForward";
    protected static final String TENOR_1M = "1M";
    protected static final String TENOR_PROPERTY = "tenor";
    /**
     * The method name the object condition is set to call on the tenor property.
     */
    protected static final String EOM_METHOD_NAME = "isEOMOutright";

    public FXSettlementDateRuleSetMigrationC()
	{
	super(FXSettlementDateRuleSetMigrationC.NAME);
	}
    
    /**
     * Unlike a loader that forces its options, this one passes the command-line arguments through.
     * Any exception from setup or run is only logged.
     */
    public static void main(final String[] anArgList)
	{
	FXSettlementDateRuleSetMigrationC loader = new FXSettlementDateRuleSetMigrationC();
	try
	    {
	    loader.setOptions(anArgList);
	    loader.run();
	    }
	catch (Exception e)
	    {
	    loader.logError("FXSettlementDateRuleSetMigrationC.main.ERROR : Error encountered during FXSettlementDateRuleSet migration.", e);
	    }
	}
    
    /**
     * aFileName is ignored; the result is that of the single rule set migration.
     */
    @Override
    public boolean load(final String aFileName)
	{
	boolean passed = true;
	this.startTransaction();
	passed &= migrateFXSettlementDateRuleSet();
	this.endTransaction(passed);
	return passed;
	}

    protected boolean migrateFXSettlementDateRuleSet()
	{
	try
	    {
	    log.info("FXSettlementDateRuleSetMigrationC.migrateFXSettlementDateRuleSet.INFO : Begin rule set migration.");
	    
	    // The rule set is read outside the unit of work and registered below. If it is not found,
	    // rs is null, the next line throws, and the catch returns false.
	    RuleSet rs = (RuleSet) new ReadNamedEntityC().execute(RuleSetC.class, SETTLEMENT_DATE_RULESET_NAME);
	    Rule eomRule = rs.getRule(FWDEOM_RULE);
	    
	    //acquire non-read only UOW	    
	    UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
	    // Removing these two classes from the unit of work's read-only set lets changes to the
	    // registered rule set and rules be written on commit; otherwise those edits would be
	    // ignored.
	    uow.removeReadOnlyClass(RuleSetC.class);
	    uow.removeReadOnlyClass(RuleC.class);
	    
	    RuleSet regRuleSet = (RuleSet) uow.registerObject(rs);
	    Rule regEomRule = (Rule) uow.registerObject(eomRule); 
	    
	    // The other three rules are fetched from the registered rule set. Each is still
	    // registered, to be sure the sort order is set on a working copy.
	    Rule spotRule = regRuleSet.getRule(SPOT_RULE);
	    Rule regSpotRule = (Rule) uow.registerObject(spotRule);
	    
	    Rule onRule = regRuleSet.getRule(OVERNIGHT_RULE);
	    Rule regOnRule = (Rule) uow.registerObject(onRule);
    
	    Rule tmRule = regRuleSet.getRule(TOMORROW_RULE);
	    Rule regTmRule = (Rule) uow.registerObject(tmRule);
	    
	    //set correct sort orders.    
	    regEomRule.setSortOrder(0);
	    regOnRule.setSortOrder(10);
	    regTmRule.setSortOrder(20);
	    regSpotRule.setSortOrder(30);

	    //remove existing condition
	    regEomRule.setCondition(null);
	    
	    //create new condition.  OR together two new conditions:
	    // "IF tenor >= 1M or isEOMOutright"
	    PredicateCondition predCondition = RuleFactory.newPredicateCondition();
	    // New conditions are registered so the commit inserts them along with the changed rule.
	    PredicateCondition regPredCond = (PredicateCondition) uow.registerObject(predCondition);
	    regPredCond.setMethod("OR");
	    
	    TenorCondition tenorCond = new TenorConditionC();
	    TenorCondition regTenorCond = (TenorCondition) uow.registerObject(tenorCond);
	    regTenorCond.setTenor1(new Tenor(TENOR_1M));
	    regTenorCond.setPropertyName(TENOR_PROPERTY);
	    // Operator GE with tenor1 set to 1M forms the "tenor >= 1M" half of the OR.
	    regTenorCond.setOp1("GE");
	    
	    ObjectCondition objCond = RuleFactory.newObjectCondition();
	    ObjectCondition regObjCond = (ObjectCondition) uow.registerObject(objCond);
	    regObjCond.setPropertyName(TENOR_PROPERTY);
	    regObjCond.setMethodName(EOM_METHOD_NAME);
	    
	    // Both child conditions go into the OR predicate's owned list before the predicate becomes
	    // the rule's condition.
	    regPredCond.getOwnedConditions().add(regTenorCond);
	    regPredCond.getOwnedConditions().add(regObjCond);
	    
	    regEomRule.setCondition(regPredCond);
	    
	    // Nothing is written before this commit, so an exception anywhere earlier leaves the
	    // stored rule set as it was.
	    uow.commit();
	    log.info("FXSettlementDateRuleSetMigrationC.migrateFXSettlementDateRuleSet.INFO : rule set migration committed successfully.");
	    } 
	catch (Exception e)
	    {
	    log.error("FXSettlementDateRuleSetMigrationC.migrateFXSettlementDateRuleSet.ERROR - Exception.",e);
	    return false;
	    }
	
	// A failed migration is logged and returns false above, so it is reported as failed to
	// endTransaction.
	return true;
	}
    }
