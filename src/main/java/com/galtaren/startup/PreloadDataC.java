package com.galtaren.startup;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.LoaderFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/**
 * <code>PreloadDataC</code> is a startupTask implementation can could be added in the 
 * tasks to be executed at startup.
 * Runs the data preloader.
 */
public class PreloadDataC implements StartupTask
		{
			public static void main(String[] args)
			{

				// Passing nulls works because startup reads neither argument.
				PreloadDataC t = new PreloadDataC();
				t.startup(null,null);
			}


			/**
			 * Start executing the startup task
			 *
			 * @param aName  name of the task
			 * @param args   paramters to the task
			 * @return String response
			 */
			public String startup(String aName, Hashtable args)
			{

				// Creates a fresh loader on each call; run is synchronous, so startup does not
				// return until preloading ends.
				DataLoader loader = LoaderFactory.newDataLoader("DataPreloader");
				loader.setVerboseMode(true);
				loader.run();// Load synchronously
				return "Data Preloader";

			}
		}
