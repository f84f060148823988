/*
 * Loads trade classifications from a file into one transaction, reusing stored ones that have the
 * same short name. load first caches every stored classification in clsfs and every currency in
 * ccys, both keyed by short name, then passes the file to loadNewObjects, which calls
 * loadTradeClassification for each record. A record may name its parent by short name, and that
 * name is looked up in the same map, which also receives classifications created earlier in the
 * file. The result is true only if every step returns true.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

public class TradeClassificationLoaderC extends FileLoaderC implements DataLoader {

	public static final String NAME						= "Integral5 Trade Classification Loader";
	public static final String TYPE_KEY					= "Type";
	public static final String SORT_ORDER_KEY			= "SortOrder";


	private HashMap clsfs;      // map of trade clsfs
	private HashMap ccys;       // map of currencies


	public TradeClassificationLoaderC() {
		super(NAME);
	}
	
	protected boolean loadCurrencies() {

		// Currencies are keyed by short name, so a later currency with the same short name
		// replaces the earlier one.
		ccys = new HashMap();  
		Vector objs = getTransaction().readAllObjects(Currency.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			ccys.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * @see DataLoader#load(java.lang.String)
	 */
	@Override
	public boolean load(String aFileName) {

		boolean passed = true;
		startTransaction();
		// clsfs must be filled before the file is read, because loadTradeClassification uses the
		// map with no null check.
		passed &= loadTradeClassifications ();
		passed &= loadCurrencies ();
		passed &= loadTradeClassifications4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	public Object loadTradeClassification(HashMap props) {

		TradeClassification clsf = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		String sortOrder = (String) props.get(SORT_ORDER_KEY);
		String parent = (String) props.get("Parent");
		String type = (String) props.get(TYPE_KEY);

		try {
			// A record without ShortName returns null and changes nothing.
			if (shortName != null) { // the name is required
				// New classifications go into clsfs at once, so a later record in the same file
				// can update them or use them as a parent.
				if (clsfs.containsKey(shortName)){
					clsf = (TradeClassification) clsfs.get(shortName);
				} else {
					clsf = TradeFactory.newTradeClassification();
					clsf.setShortName(shortName);
					clsf = (TradeClassification) getTransaction().registerObject(clsf);
					clsfs.put(shortName, clsf);
				}

				setNamedEntityAttributes(clsf, props);
				// handle special things
				if(parent != null) {
					// A parent name that is not in the map is skipped and leaves the current
					// parent as it is.
					TradeClassification parentE = (TradeClassification) clsfs.get(parent);
					if (parentE != null) clsf.setParent(parentE);
				}

				// A non-numeric sort order such as "2a" makes parseInt throw, and the catch below
				// then turns this record's result into null.
				if(sortOrder != null && sortOrder.length() > 0) clsf.setSortOrder(Integer.parseInt(sortOrder));
				if(type != null && type.length() > 0) clsf.setType(type);

			}
		} catch (Exception e) {
			// Any exception while handling a record is logged and gives null for that record.
			logError("Error processing TradeClassification " + shortName, e);
			clsf = null;
		}
		return clsf;
	}


	protected boolean loadTradeClassifications () {

		// Stored classifications are keyed by short name; duplicates keep the last one read.
		clsfs = new HashMap();
		Vector objs = getTransaction().readAllObjects(TradeClassification.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			clsfs.put(ne.getShortName(), ne);
		}
		return true;
	}


	public boolean loadTradeClassifications4_0(String aFileName) {
		return loadNewObjects("Trade Classifications", aFileName, "loadTradeClassification");
	}

	public static void main(String[] args) {

		TradeClassificationLoaderC loader = new TradeClassificationLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading trade classifications", e);
		}
	}

}
