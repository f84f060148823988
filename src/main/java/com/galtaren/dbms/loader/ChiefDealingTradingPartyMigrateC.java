package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Loads Chief Dealing TradingParties a file into the database. 
 */
public class ChiefDealingTradingPartyMigrateC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Chief Dealing TradingParty Loader";
    
    protected HashMap orgs;

    protected HashMap states;

    /**
     * Constructor
     */
    public ChiefDealingTradingPartyMigrateC() {

        super(NAME);

    }

    /**
     * 'Load' method invoked by DataLoader
     * Loads Chief Dealing TradingParties from a .csv file.
     *
     */
    public boolean load(String aFileName) {

        // States must be loaded before trading parties, because every new workflow map looks up
        // the "Approved" state.
        boolean passed = true;

        //begin transaction
        startTransaction();

        //Load the States
        passed &= loadStates();
        
        //Load the Org
        passed &= loadOrganizations();

        //load Chief Dealing TradingParties
        passed &= loadTradingParty(aFileName);

        endTransaction(passed);

        return passed;

    }

    /**
     * Loads all organisations
     *
     * @return true
     */
    protected boolean loadOrganizations() {

        orgs = new HashMap();

        Vector objs = getTransaction().readAllObjects(Organization.class);
        

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            orgs.put(ne.getShortName(), ne);
        }

        return true;

    }

    
    /**
     * Loads all states for a tradingParty
     * @return true
     */
    protected boolean loadStates() {

        states = new HashMap();

        Vector objs = getTransaction().readAllObjects(State.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            states.put(ne.getShortName(), ne);
        }

        return true;

    }

    /**
     * Gives each TradingParty of the organization without a workflow StateMap
     * a new approved one
     * @param props properties holding the organization shortname
     * @return the organization, or null on error
     */
    public Object loadTradingPartyWorkflowStateMap(HashMap props) {
        
        TradingParty tp = null;
        Organization org1 = null;
   
         try {
	            // Each row names one organization. Short names that are missing or unknown are
	            // skipped silently and return null.
	            String shortName = (String) props.get("ShortName");
	            
	            if (shortName != null && orgs.containsKey(shortName)) {
	            	
	            	org1 = (Organization)orgs.get(shortName);
	            	log.info(" **** Loading Organization NORTHBANK ");
	            	Collection tps = org1.getTradingParties();
	            	Iterator tpsIter = tps.iterator();
	            	while (tpsIter.hasNext()) {
	            		tp = (TradingParty)tpsIter.next();
	                	log.info(" **** Loading TradingParty: " + tp.getShortName());
	                	
	                	WorkflowStateMap newMap = tp.getWorkflowStateMap();
	                	// Trading parties that already have a workflow map are left untouched, so
	                	// running this again gives no duplicate maps.
	                	if (newMap != null) {
		                	log.info(" **** Ignoring TradingParty: " + tp.getShortName());
	                		continue;
	                	}
	                	
	                	log.info(" **** Processing TradingParty: " + tp.getShortName());
                		// The trading party, map, namespace, state and change set are all
                		// registered before they are linked, so the links are made between
                		// transaction copies.
                		tp = (TradingParty)getTransaction().registerObject(tp);
     				   	newMap = WorkflowFactory.newWorkflowStateMap();
     				    newMap = (WorkflowStateMap)getTransaction().registerObject(newMap);

     	            	Namespace ns	= org1.getNamespace();
     	                ns = (Namespace)getTransaction().registerObject(ns);
     	                
     				    newMap.setNamespace(ns);

     				    		
     				    // If no "Approved" state exists, this is null and registerObject receives
     				    // null.
     				    State state = (State) states.get("Approved");
     	                state = (State)getTransaction().registerObject(state);

     	                newMap.setState(state);
     	                
     	                ChangeSet chgSet = WorkflowFactory.newChangeSet();
     	                chgSet = (ChangeSet) getTransaction().registerObject(chgSet);
     	                
     	                chgSet.setNamespace(ns);
     	                          	                
     	                newMap.setChangeSet(chgSet);
         
     				    tp.setWorkflowStateMap(newMap);
	                	

	            	}
	            }

        }

        catch (Exception e) {
            logError("Error processing TradingParties for Organization NORTHBANK ", e);
            // On an exception the whole organization result becomes null, although changes already
            // made to earlier trading parties remain in the transaction.
            org1 = null;
        }
        return org1;
    }
    
    /**
     * Loads new Chief Dealing TradingParties from a file
     * @param aFileName The name of the TradingPartys file
     * @return true if successfully loaded
     */
    public boolean loadTradingParty(String aFileName) {
        return loadNewObjects("Chief Dealing TradingParty",aFileName,"loadTradingPartyWorkflowStateMap");
    }

    /**
    * Stand alone method for invocation
    * Arguments -standalone [commit the load], -v [verbose], -f <filename> [file name for loading the data]
    */
   public static void main(String[] args) {

      ChiefDealingTradingPartyMigrateC loader = new ChiefDealingTradingPartyMigrateC();

       try {

		      loader.setOptions(args);
		      String csvFile = null;
		      for (int i=0; i<args.length; i++) {
		          
		          if (args[i].equalsIgnoreCase("-v")) {
		              loader.setVerboseMode(true);
		          }
		          else if (args[i].equalsIgnoreCase("-f")) {
		              // "-f" reads the next argument; if it is the last argument, this throws
		              // ArrayIndexOutOfBoundsException, which is logged by the catch.
		              csvFile = args[++i];   
		          }
		          
		      }
		
		      // Without -f nothing is loaded, and no message is given.
		      if (csvFile != null) {
		    	  loader.run(csvFile);
		      }

       }
       catch(Exception e) {
           loader.logError("Error loading Chief Dealing TradingParties",e);
       }

   }

}
