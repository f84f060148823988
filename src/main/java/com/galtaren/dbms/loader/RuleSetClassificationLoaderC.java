package com.galtaren.dbms.loader;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleSetClassification;
import com.galtaren.rule.RuleSetClassificationC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * loads ruleset classifications to the database.
 * 
 **/
public class RuleSetClassificationLoaderC extends FileLoaderC implements DataLoader {

	/**
	 * The name of this loader. Value is <b>"Integral5 RuleSet Classification Loader"</b>.
	 **/
	public final static String NAME = "Integral5 RuleSet Classification Loader";

	/**
	 * The HashMap used to hold persisted classifications so that they can be easily linked to the properties loaded from the file.
	 **/
	private HashMap clsfs;

	private HashMap ccys;

	/**
	 * Constructs a new loader.
	 **/
	public RuleSetClassificationLoaderC() {
		super(NAME);
	}

	/**
	 * loads the ruleset classifications to db
	 * 
	 * @param aFileName
	 *            the file name
	 * @return true, if successful
	 **/
	public boolean load(String aFileName) {
		// All reads and writes below share one transaction; the passed flag decides at the end
		// whether it is committed or rolled back.
		boolean passed = true;
		startTransaction();
		// The cache of existing classifications must be filled before the file is read, because
		// loadRuleSetClassification looks up both the entry and its parent in it.
		passed &= loadRuleSetClassifications();
		passed &= loadRuleSetClassifications4_0(aFileName);
		endTransaction(passed);

		return passed;
	}

	/**
	 * loads a ruleset classification to db
	 * 
	 * @param props
	 *            the classification details
	 * 
	 * @return ruleset classification object
	 */
	public Object loadRuleSetClassification(HashMap props) {
		RuleSetClassification clsf = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		String parent = (String) props.get("Parent");
		try {
			// Entries without a ShortName are skipped and return null without any error being
			// logged.
			if (shortName != null) {
				// A short name already in the database or earlier in the file reuses that object,
				// so reloading a file updates rows instead of duplicating them.
				if (clsfs.containsKey(shortName)) {
					clsf = (RuleSetClassification) clsfs.get(shortName);
				} else {
					clsf = new RuleSetClassificationC();
					clsf.setShortName(shortName);
					clsf = (RuleSetClassification) getTransaction().registerObject(clsf);
					clsfs.put(shortName, clsf);
				}
				setNamedEntityAttributes(clsf, props);
				// A parent resolves only if it exists in the database or appeared earlier in the
				// file; an unknown or later parent is silently left unset.
				if (parent != null) {
					RuleSetClassification parentE = (RuleSetClassification) clsfs.get(parent);
					if (parentE != null) {
						clsf.setParent(parentE);
					}
				}
			}
		} catch (Exception e) {
			logError("Error processing RuleSetClassification " + shortName, e);
			// Returning null marks this entry as failed to the generic loader.
			clsf = null;
		}
		return clsf;
	}

	/**
	 * Loads existing existing ruleset classifications into the internal HashMap.
	 * 
	 * @return <i>true</i> if the existing objects are successfully read from the database, false otherwise.
	 **/
	protected boolean loadRuleSetClassifications() {
		clsfs = new HashMap();
		// read all objects from the database
		Vector objs = getTransaction().readAllObjects(RuleSetClassification.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			clsfs.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * loads ruleset classifications to db with Integral Version 4.0 format
	 * 
	 * @param aFileName
	 *            the file name
	 * 
	 * @return true, if successful
	 */
	public boolean loadRuleSetClassifications4_0(String aFileName) {
		// The last argument names the per-entry method that loadNewObjects calls by name, so
		// renaming loadRuleSetClassification breaks loading.
		return loadNewObjects("RuleSet Classifications", aFileName, "loadRuleSetClassification");
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 * 
	 */
	public static void main(String[] args) {
		RuleSetClassificationLoaderC loader = new RuleSetClassificationLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading trade classifications", e);
		}
	}
}
