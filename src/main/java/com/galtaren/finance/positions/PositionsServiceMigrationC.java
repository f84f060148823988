/*
 * Command-line data loader that runs the weekly position merge, called with true, inside the
 * loader's transaction.
 */
package com.galtaren.finance.positions;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

/**
 * Data loader that runs the local weekly position merge as a migration step.
 *
 */
public  class PositionsServiceMigrationC extends FileLoaderC implements DataLoader
{
	/**
	 * setOptions and run come from FileLoaderC; errors from either are logged through the loader.
	 */
	public static void main(String[] args) {
		PositionsServiceMigrationC loader = new PositionsServiceMigrationC();
		try {
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e) {
			loader.logError("PositionsServiceMigrationC.main.ERROR : Error encountered during position service migration.",e);
		}
	}
	
	/**
	 * The file name is not used. The transaction ends with the migration's result, which is false
	 * when the merge throws.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		startTransaction();
		passed &= executeMigration();
		endTransaction(passed);
		return passed;
	}
	
	public boolean executeMigration(){
		try{
			PositionsDBHandlerC.executeLocalWeeklyEOD(true);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
