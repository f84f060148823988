package com.galtaren.finance.positions.db;

import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.positions.NetPositionPersistenceManagerC;
import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.handlers.PositionsLocalEndOfDayHandler;
import com.galtaren.finance.positions.util.PositionThreadPoolFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.sql.SQLException;

/**
 * This class handles the start up operations for the PositionService
 * like creating the tables, loading positions and etc.
 */
public class PositionServiceStartupHandlerC {

	/**
	 * Created eagerly at class load, so every caller of getPositionServiceStartupHandler gets this
	 * one instance.
	 */
	private static PositionServiceStartupHandlerC startupHandler = new PositionServiceStartupHandlerC();

    protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Returns the PositionServiceStartup Handler instance.
	 * @return  PositionServiceStartup Handler instance.
	 */
	public static PositionServiceStartupHandlerC getPositionServiceStartupHandler(){
		return startupHandler;
	}
	
	/**
	 * Initialize all the start up operations. Create tables, preLoad Positions and etc.
	 * 
	 * @return true if operation succeeds, otherwise false.
	 */
	public boolean initialize(){

		boolean initialized = false;
        try {
    		log.info("PositionServiceStartupHandlerC.initialize.INFO  called");
    	
        	//Create the in-memory tables; a failure here is logged and start up continues.
    			try{
    				PositionTableHandlerC.createTable();
    			}catch(SQLException ex){
    				log.error("PositionServiceStartupHandlerC.initialize Creation of in-memory tables failed ",ex);
    			}
				
				// The loader, persistence task, thread pools and end of day handler start only
				// when both the jar files flag and the enabled flag are true; otherwise start up
				// stops after table creation and still reports success.
				if(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPositionServiceJarFilesDeployed() && 
						PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isPosServiceEnabled()){
		        	// The two branches differ only in whether PositionsDBHandlerC.enableListener
		        	// runs first, so the listener is on before the loader thread starts.
		        	if(PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean().isSendJMSNotifications()){
			        	PositionsDBHandlerC.enableListener();
						// The loader is a separate thread, so initialize returns before positions
						// finish loading; a failure inside run is not seen here and does not
						// change the returned flag.
						new PositionsLoader(false).start();
			        	NetPositionPersistenceManagerC.getInstance().initializeNetPositionPersistenceTask();
					}else{
						//Runs asynchronously
						new PositionsLoader(false).start();
			        	NetPositionPersistenceManagerC.getInstance().initializeNetPositionPersistenceTask();
					}
		        	
		        	//Initialize the thread pools.
		        	PositionThreadPoolFactory.getInstance().initializePOSThreadPools();

		        	
			    	//Add a local end of day event subscriber for Position Service.
			        EndOfDayServiceFactory.getEndOfDayService().addLocalEndOfDayHandler
			        						(new PositionsLocalEndOfDayHandler(), 1000);
				} 

			// Reached when every step above completes without an exception; a failure in table
			// creation alone is logged earlier and does not clear this flag.
			initialized = true;
			log.info("PositionServiceStartupHandlerC.initialize.INFO  ENDS ");
		}
		catch (Exception e) {
			log.error("PositionServiceStartupHandlerC.initialize.ERROR : Exception occured while initializing position service.", e);
			initialized = false;
		}

        return initialized;
	}
	
	/**
	 * Inner (non-static) thread that uses the enclosing handler's log. With updateCptyTrades
	 * false, as both calls in initialize pass, only the preload runs.
	 */
	class PositionsLoader extends  Thread{
		boolean updateCptyTrades;
		public PositionsLoader(boolean updateCptyTrades) {
			this.updateCptyTrades = updateCptyTrades;
		}
		
		public void run() {
			log.info("PositionServiceStartupHandlerC.PositionsLoader.run : Thread started");
				
			//Update any cpty details who have been modified after last sync on open positions
			if(updateCptyTrades)
				PositionsDBHandlerC.updateAnyOpenPositions();
			
			//Preload the Positions into the in-memory database
			PositionsDBHandlerC.preLoadPositionsInMemoryDB();
			log.info("PositionServiceStartupHandlerC.PositionsLoader.run : Thread ends");
		}
	}
}
