/*
 * Loads trade statuses from a file into one transaction. load passes the file to loadNewObjects,
 * which calls loadTradeStatus for each record. Existing statuses are never looked up, so each
 * record that has a ShortName yields a newly registered status.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.finance.trade.TradeStatus;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class TradeStatusLoaderC extends FileLoaderC implements DataLoader {

	public static final String NAME						= "Integral5 Trade Status Loader";

	public TradeStatusLoaderC() {
		super(NAME);
	}


	/**
	 * @see DataLoader#load(java.lang.String)
	 */
	@Override
	public boolean load(String aFileName) {

		boolean passed = true;
		startTransaction();
		// The file result is the only input to passed and to endTransaction.
		passed &= loadTradeStatus4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	public Object loadTradeStatus(HashMap props) {

		TradeStatus clsf = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		
		try {
			// The short name is not set directly here; the whole record goes to
			// setNamedEntityAttributes after registration, so the registered copy receives it.
			if (shortName != null) { // the name is required
				clsf = TradeFactory.newTradeStatus();
				clsf = (TradeStatus) getTransaction().registerObject(clsf);
				setNamedEntityAttributes(clsf, props);
			}
		} catch (Exception e) {
			// Any exception is logged and gives null for this record.
			logError("Error processing TradeStatus " + shortName, e);
			clsf = null;
		}
		return clsf;
	}

	


	public boolean loadTradeStatus4_0(String aFileName) {
		return loadNewObjects("Trade Status", aFileName, "loadTradeStatus");
	}

	public static void main(String[] args) {

		TradeStatusLoaderC loader = new TradeStatusLoaderC();
		try {
			// Options must be set before run; exceptions are logged and not rethrown.
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading trade status data", e);
		}
	}

}
