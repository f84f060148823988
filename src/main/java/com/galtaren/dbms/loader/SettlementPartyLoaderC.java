package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.SettlementParty;
import com.galtaren.finance.counterparty.SettlementPartyC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * loads settlement parties to the database.
 * 
 **/
public class SettlementPartyLoaderC extends FileLoaderC implements DataLoader {

	/**
	 * The name of this loader. Value is <b>"Integral5 Settlement Party Loader"</b>.
	 **/
	public final static String NAME = "Integral5 Settlement Party Loader";

	/**
	 * The HashMap used to hold persisted settlement parties so that they can be easily linked to the properties loaded from the file.
	 **/
	private HashMap cptys;

	/**
	 * Constructs a new loader.
	 **/
	public SettlementPartyLoaderC() {
		super(NAME);
	}

	/**
	 * loads the settlement parties to db
	 * 
	 * @param aFileName
	 *            the file name
	 * @return true, if successful
	 **/
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		passed &= loadSettlementParties();
		passed &= loadSettlementParties4_0(aFileName);
		endTransaction(passed);

		return passed;
	}

	/**
	 * Loads existing existing settlement parties into the internal HashMap.
	 * 
	 * @return <i>true</i> if the existing objects are successfully read from the database, false otherwise.
	 **/
	protected boolean loadSettlementParties() {
		// The cache is rebuilt on every load, so parents from earlier runs are read from the
		// database.
		cptys = new HashMap();
		// read all objects from the database
		Vector objs = getTransaction().readAllObjects(SettlementPartyC.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			cptys.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * loads settlement parties to db with Integral Version 4.0 format
	 * 
	 * @param aFileName
	 *            the file name
	 * 
	 * @return true, if successful
	 */
	public boolean loadSettlementParties4_0(String aFileName) {
		return loadNewObjects("Settlement Party", aFileName, "loadSettlementParty");
	}

	/**
	 * loads settlement parties to db
	 * 
	 * @param props
	 *            the settlement party details
	 * 
	 * @return the settlement party object
	 */
	public Object loadSettlementParty(HashMap props) {
		SettlementParty cpty = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		String parent = (String) props.get("Parent");
		String type = (String) props.get("Type");

		try {
			// Only entries whose Type is "Exchange" create a party; any other type returns null,
			// and a missing Type throws and is logged as an error.
			if (shortName != null) {
				if (type.equalsIgnoreCase("Exchange")) {
					cpty = new SettlementPartyC();
				}

				if (cpty != null) {
					// Every entry creates a new object, even when the short name is already
					// cached, so repeated names add new rows and replace the map entry.
					cpty.setShortName(shortName);
					cpty = (SettlementParty) getTransaction().registerObject(cpty);
					cptys.put(shortName, cpty);
					setNamedEntityAttributes(cpty, props);
					SettlementParty parentE = (SettlementParty) cptys.get(parent);
				}
			}
		} catch (Exception e) {
			logError("Error processing SettlementParty " + shortName, e);
			cpty = null;
		}
		return cpty;
	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 * 
	 */
	public static void main(String[] args) {
		SettlementPartyLoaderC loader = new SettlementPartyLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading settlement parties", e);
		}
	}
}
