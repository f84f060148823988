/*
 * Loads trade leg classifications from a file into one transaction, updating stored ones that have
 * the same short name. load first caches all stored leg classifications in clsfs by short name,
 * then passes the file to loadNewObjects, which calls loadTradeLegClassification for each record.
 * New classifications are added to the same map, so a record can name as parent any classification
 * that is stored or appears earlier in the file.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

public class TradeLegClassificationLoaderC extends FileLoaderC implements DataLoader {

	public static final String NAME						= "Integral5 Trade Leg Classification Loader";


	private HashMap clsfs;      // map of trade clsfs
	private HashMap febs;       // map of febs


	public TradeLegClassificationLoaderC() {
		super(NAME);
	}


	/**
	 * @see DataLoader#load(java.lang.String)
	 */
	@Override
	public boolean load(String aFileName) {

		boolean passed = true;
		startTransaction();
		// The cache must be built before the file is read, because the per-record method uses
		// clsfs directly.
		passed &= loadTradeLegClassifications ();
		passed &= loadTradeLegClassifications4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	public Object loadTradeLegClassification(HashMap props) {

		TradeLegClassification clsf = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		String parent = (String) props.get("Parent");

		try {
			// Records without ShortName return null.
			if (shortName != null) { // the name is required
				// A classification that already exists is changed in place; a new one is
				// registered and added to the map so later records can refer to it.
				if (clsfs.containsKey(shortName)){
					clsf = (TradeLegClassification) clsfs.get(shortName);
				} else {
					clsf = TradeFactory.newTradeLegClassification();
					clsf.setShortName(shortName);
					clsf = (TradeLegClassification) getTransaction().registerObject(clsf);
					clsfs.put(shortName, clsf);
				}

				setNamedEntityAttributes(clsf, props);
				// handle special things
				if(parent != null) {
					// An unknown parent name is ignored and the parent is left unset.
					TradeLegClassification parentE = (TradeLegClassification) clsfs.get(parent);
					if (parentE != null) clsf.setParent(parentE);
				}

			}
		} catch (Exception e) {
			// Any exception is logged and gives null for this record.
			logError("Error processing TradeLegClassification " + shortName, e);
			clsf = null;
		}
		return clsf;
	}


	protected boolean loadTradeLegClassifications () {

		// Keyed by short name; a duplicate short name keeps the last one read.
		clsfs = new HashMap();
		Vector objs = getTransaction().readAllObjects(TradeLegClassification.class);
		for (int i=0; i<objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			clsfs.put(ne.getShortName(), ne);
		}
		return true;
	}


	public boolean loadTradeLegClassifications4_0(String aFileName) {
		return loadNewObjects("Trade Classifications", aFileName, "loadTradeLegClassification");
	}

	public static void main(String[] args) {

		TradeLegClassificationLoaderC loader = new TradeLegClassificationLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading trade leg classifications", e);
		}
	}

}
