/*
 * Builds WorkflowAction rows from a data file inside one transaction. load first reads every Rule
 * and TransactionCalculator into maps keyed by short name, then hands the file to the inherited
 * loadNewObjects, naming loadWorkflowAction as the step run for each record. Each record gets a
 * fresh action, linked by short name to a known rule and calculator; an unknown or missing name
 * leaves that link unset. The maps are filled before the file step, so lookups only find entities
 * that already existed when the transaction started.
 */
package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.Rule;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.transaction.TransactionCalculator;
import com.galtaren.workflow.WorkflowAction;
import com.galtaren.workflow.WorkflowFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The WorkflowActionLoaderC class is a utility used to populate the
 * tables with values for Workflow Actions. See FileLoaderC class for details
 * on the command line arguments used to execute this class.
 *
 * @stereotype objectloader
 */
public class WorkflowActionLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 Workflow Action Loader";
    public static final String GUID_KEY = "GUID";
    public static final String RULE_KEY = "Rule";
    public static final String SORT_ORDER_KEY = "SortOrder";
    public static final String SEVERITY_KEY = "ExceptionSeverity";
    public static final String TRANSACTION_CALCULATOR_KEY = "TransactionCalculator";

    /**
     * Maps short name to Rule and is filled by loadRules. When two rules share a short name, the
     * later one read overwrites the earlier, so the last one wins.
     */
    private Map rules = new HashMap();
    private Map txCalculators = new HashMap();

    /**
     * Class constructor.
     */
    public WorkflowActionLoaderC ()
    {
        super(NAME);
    }

    /**
     * Overrides inherited method.  Responsible for loading all workflow actions
	 * found in the specified file.
     * @return boolean
     */
    @Override
    public boolean load(String aFileName){
    	boolean result = true;

    	startTransaction();

		// &= evaluates every step even after one returns false, and endTransaction receives the
		// combined result. Both lookup steps return true on every path shown here, so only the
		// file step can turn the result false.
		result &= loadRules();
        result &= loadTransactionCalculators();
		result &= loadWorkflowActions(aFileName);

		endTransaction(result);
		return result;
    }

	protected boolean loadRules() {
		Vector objs = getTransaction().readAllObjects(Rule.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			rules.put(ne.getShortName(), ne);
		}
		return true;
	}

    protected boolean loadTransactionCalculators() {
        Vector objs = getTransaction().readAllObjects(TransactionCalculator.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            txCalculators.put(ne.getShortName(), ne);
        }
        return true;
    }

    public boolean loadWorkflowActions(String aFileName) {
    	// The third argument names loadWorkflowAction by string, so that literal has to match the
    	// method name below.
    	return loadNewObjects("Workflow Action", aFileName, "loadWorkflowAction");
    }

    /**
     * Method which creates workflow action objects. The input properties correspond
     * to actual WorkflowAction properties.
     *
     * @param props A list of properties of the Workflow Actions
     */
    public Object loadWorkflowAction(HashMap props)
    {
        WorkflowAction action = null;

        String guidName = (String) props.get(GUID_KEY);
        String ruleName = (String) props.get(RULE_KEY);
        String sortOrderString = (String) props.get(SORT_ORDER_KEY);
        String severityString = (String) props.get(SEVERITY_KEY);
        String txCalculatorString = (String) props.get(TRANSACTION_CALCULATOR_KEY);

        try {
            // create new action
            action = WorkflowFactory.newWorkflowAction();
            // Later setters act on the object that registerObject returns, not on the one the
            // factory made, which is why the variable is reassigned.
            action = (WorkflowAction) getTransaction().registerObject(action);

            // Actions are not looked up by GUID, so loading the same file twice creates a second
            // action for each record.
            action.setGUID(guidName);

            // A missing or empty SortOrder leaves the default. A value such as "3" sets 3, while a
            // non-numeric value makes parseInt throw; the catch below then logs the error and
            // returns null for this record.
            if (sortOrderString != null && !"".equalsIgnoreCase(sortOrderString)) {
            	int sortOrder = Integer.parseInt(sortOrderString);
            	action.setSortOrder(sortOrder);
            }

            if (severityString != null && !"".equalsIgnoreCase(severityString)) {
            	int severity = Integer.parseInt(severityString);
            	action.setExceptionSeverity(severity);
            }

            // The rule is registered before its actions collection is changed. The link is then
            // set on both sides: the action is added to the rule's collection and the rule is set
            // on the action.
            Rule rule = (Rule) rules.get(ruleName);
            if (rule != null) {
                rule = (Rule) getTransaction().registerObject(rule);
                Collection actions = rule.getActions();
                actions.add(action);
                action.setRule(rule);
            }

            // This works the same way as the rule lookup: an unknown or missing calculator name
            // leaves the action without a calculator.
            TransactionCalculator txCalc = (TransactionCalculator) txCalculators.get(txCalculatorString);
            if(txCalc != null) {
            	txCalc = (TransactionCalculator) getTransaction().registerObject(txCalc);
            	action.setTransactionCalculator(txCalc);
            }

        }
        catch (Exception e) {
            logError("Error loading workflow action", e);
            action = null;
        }
        return action;
    }

    /**
     * Executes this class to load workflow actions.
     */
    public static void main(String[] args)
    {
    	WorkflowActionLoaderC loader = new WorkflowActionLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e) {
            loader.logError("Error loading workflow action", e);
        }
    }
}
