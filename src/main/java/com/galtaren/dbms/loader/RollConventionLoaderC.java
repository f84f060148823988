/*
 * Loads roll conventions from a file into the database within one transaction. load starts the
 * transaction, has loadNewObjects call loadRollConvention by name for each record, then ends the
 * transaction with the result. Each record's ShortName picks the factory convention that is built,
 * registered and given its named-entity attributes.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * Loads the roll conventions specified in a file into the database.
 */
public class RollConventionLoaderC extends FileLoaderC implements DataLoader {

	//////////////////////////////////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////////////////////////////////
	public final static String NAME = "Integral5 Roll Convention Loader";

	//////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////
	public RollConventionLoaderC() {
		super(NAME);
	}

	@Override
	public boolean load(String aFileName) {
		boolean passed = true;
		
		// The transaction must be started first because loadRollConvention registers each object
		// through getTransaction().
		startTransaction();
		passed &= loadCalculators4_0(aFileName);
		endTransaction(passed);
		
		return passed;
	}

	/**
	 * @param aFileName
	 * @return true if the roll conventions are loaded or false if there is any error.
	 */
	public boolean loadCalculators4_0(String aFileName) {
		return loadNewObjects("Roll Convention", aFileName, "loadRollConvention");
	}
	
	/**
	 * @param props
	 */
	public Object loadRollConvention(HashMap props) {
		RollConvention calc = null;
		String shortName = (String)props.get("ShortName");
		String longName = (String)props.get("LongName");
		String description = (String)props.get("Description");
		
		try {
			if(shortName != null) {
				// ShortName is matched ignoring case against F, MF, MP, NC and P. Any other value
				// leaves calc null, so nothing is registered and null is returned for that record.
				if(shortName.equalsIgnoreCase("F")) {
					calc = DateGenerationFactory.newFollowingRollConvention();
				} else 
				if(shortName.equalsIgnoreCase("MF")) {
					calc = DateGenerationFactory.newModifiedFollowingRollConvention();
				} else
				if(shortName.equalsIgnoreCase("MP")) {
					calc = DateGenerationFactory.newModifiedPrecedingRollConvention();
				} else
				if(shortName.equalsIgnoreCase("NC")) {
					calc = DateGenerationFactory.newNoChangeRollConvention();
				} else
				if(shortName.equalsIgnoreCase("P")) {
					calc = DateGenerationFactory.newPrecedingRollConvention();
				}
				
				if(calc != null) {
					// The registered object returned by the unit of work is kept, so the
					// attributes set next apply to that copy rather than the new instance.
					calc = (RollConvention) getTransaction().registerObject(calc);
					setNamedEntityAttributes(calc,props);
				}
			}
		} catch (Exception e) {
			// A failure while building or registering gives null for this record without throwing
			// to the caller.
			logError("Error processing RollConvention "+shortName, e);
			calc = null;
		}
		
		return calc;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		RollConventionLoaderC loader = new RollConventionLoaderC();

		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading roll conventions", e);
		}
	}
}
