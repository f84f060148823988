/*
 * Reads the volatility file name after -vf and the correlation file name after -cf, then passes
 * both to an RMStatDataLdrC run. It runs only when both names are given, and logs any exception
 * through that loader.
 */
package com.galtaren.dbms.loader;

/**
 * Custom loader for risk metrics data 
 */
public class RiskMetricsStatisticalDataLoaderC {
	public static void main(String[] args) {
		String volatilityFilename = null;
		String correlationFilename = null;
		
		for (int i = 0; i < args.length; i++) {
		 	if (args[i].equalsIgnoreCase("-v")) {
		 		  continue;
		 	} else if (args[i].equalsIgnoreCase("-vf")) {
		 		  volatilityFilename = args[++i];
		 	} else if (args[i].equalsIgnoreCase("-cf")) {
			  	  correlationFilename = args[++i];
		 	} 
		}

		if ((volatilityFilename != null) && (correlationFilename != null)) {
			RMStatDataLdrC loader = new RMStatDataLdrC();
			try {
				loader.run(volatilityFilename, correlationFilename);
			} catch (Exception e) {
				loader.logError("Error loading Riskmetrics statistical data", e);
			}			
		}
	}
}
