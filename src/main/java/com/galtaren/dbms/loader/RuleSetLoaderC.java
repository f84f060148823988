package com.galtaren.dbms.loader;

import com.galtaren.rule.RuleFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * The RuleSetLoaderC class loads rules sets into database from an input file.
 */
public class RuleSetLoaderC extends FileLoaderC implements DataLoader {

	/** The NAME. */
	public final static String NAME = "Integral5 Rule Set Loader";

	/**
	 * Instantiates a new ruleset loader.
	 */
	public RuleSetLoaderC() {
		super(NAME);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.system.io.DataLoader#load(java.lang.String)
	 */
	public boolean load(String aFileName) {
		// Any failed step makes endTransaction receive false for the whole file.
		boolean passed = true;
		startTransaction();
		passed &= loadRuleSets(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * Load rule sets.
	 * 
	 * @param aFileName
	 *            the a file name
	 * @return true, if successful
	 */
	public boolean loadRuleSets(String aFileName) {
		// loadRuleSet is invoked by name through loadNewObjects and must keep that name and its
		// HashMap parameter.
		return loadNewObjects("RuleSet", aFileName, "loadRuleSet");
	}

	/**
	 * Load rule set.
	 * 
	 * @param props
	 *            the props
	 * @return the object
	 */
	public Object loadRuleSet(HashMap props) {
		// Every entry creates a new rule set; there is no lookup by short name, so loading the
		// same file twice inserts duplicates.
		RuleSet ruleSet = null;
		try {
			ruleSet = RuleFactory.newRuleSet();
			ruleSet = (RuleSet) getTransaction().registerObject(ruleSet);
			setNamedEntityAttributes(ruleSet, props);
		} catch (Exception e) {
			logError("Error loading rule sets", e);
			ruleSet = null;
		}
		return ruleSet;
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the args
	 */
	public static void main(String[] args) {
		RuleSetLoaderC loader = new RuleSetLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading rule sets", e);
		}
	}
}
