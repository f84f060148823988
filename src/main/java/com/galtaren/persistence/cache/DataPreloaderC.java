/*
 * Preloads the persistence cache, either from the command line or embedded in a running system.
 * run() logs in, calls load() and then initializes the shortname index, and it always logs out.
 * load() reads every instance of each class named by the cache policy and passes each one to the
 * reference data cache. It then flags the persistence MBean as preloaded and loads reference data.
 * Failures are caught and logged at each level: the record, the class and the whole run. A bad
 * record or class therefore does not stop the rest.
 */
package com.galtaren.persistence.cache;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.io.CommandLineUtilityC;
import com.galtaren.system.io.DataLoader;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/**
* Loads class from the persistence layer.
* <p>
*/
public class DataPreloaderC extends CommandLineUtilityC implements DataLoader {
	public static final String NAME	= "Integral5 Data Preloader";
	private String dataFile;
	
	protected static Log slog = LogFactory.getLog("com.galtaren.persistence.cache.DataPreloaderC");
	
	/**
	 * User name set from the command line.
	 */ 
	private String userName;
	
	/** 
	 * HTTP request parameters.
	 */
	protected Map httpRequestParameters ;
	
	/**
	 * Constructor
	 */
	public DataPreloaderC() {
		super(NAME);
		setRunEmbedded(true);
	}
	
	/**
	* Loads all persistent objects of the classes configured for caching.
	*/
	public boolean load() {
		boolean passed = false;
		try {

			// preload pre-configured classes
        	preloadClasses(PersistenceFactory.getCachePolicy().getClassesToCache());
        	// Reached even when some classes failed, because preloadClass catches its own
        	// exceptions and never throws.
        	PersistenceFactory.getPersistenceMBean().setPersistenceCacheDataPreloaded(true);
        	ReferenceDataCacheC.getInstance().loadReferenceData();
		}
		catch (Exception e) {
			logError("DP.load : error preloading", e);
		}
		return passed;
	}
    
    /**
    * Loads all instances of the specified class into the entity cache.
    * @param aClass Class of instances to be preloaded.
    */
	public boolean preloadClass(Class aClass) {
		boolean passed = false;
		Session session = getPersistenceSession();
		if (session != null) {
			try {
				// The calculator class is matched by its fully qualified name, ignoring case. It
				// is loaded row by row instead of with one readAllObjects call.
				if (aClass.getName().equalsIgnoreCase("com.galtaren.finance.calculator.CalculatorC")) {
				    // Each element of the returned Vector is a Record keyed by column name, which
				    // is why the ID is read with row.get("ID").
				    Vector ids = session.executeSQL("SELECT ID FROM IdcCalc");
				    for (Iterator itr = ids.iterator(); itr.hasNext();) {
				        Record row = (Record) itr.next();
                        final Object id = row.get("ID");
				        ExpressionBuilder ebC = new ExpressionBuilder();
                        // Builds a query that selects the single calculator whose objectID
                        // attribute equals this row's ID.
                        Expression exprC = ebC.get("objectID").equal(id);
                        try {
                            CalculatorC calc = (CalculatorC) session.readObject(CalculatorC.class, exprC);
                            ReferenceDataCacheC.getInstance().populateReferenceDataCaches(calc, CalculatorC.class, true);
                        } catch (Exception ec) {
                            log.info("DataPreloaderC.preloadClass: error preloading calculator with ID=" + id);
                        }
				    }
				}
				else {
                    Vector objs = session.readAllObjects(aClass);
                    
                    // Populate the objects
                    int size = objs.size();
                    passed = true;
                    if (log.isDebugEnabled()) {
                        // The count is only used for this debug line.
                        log(" " + size + '\t' + aClass.getName());
                    }
                    for (Iterator itr = objs.iterator(); itr.hasNext();) {
                        // Each element is cast to Entity. A non-Entity element throws
                        // ClassCastException, which the outer catch logs, and the rest of this
                        // class is skipped.
                        ReferenceDataCacheC.getInstance().populateReferenceDataCaches((Entity)itr.next(), aClass, true);
                    }
				}
			}
			catch (Exception e) {
				logError("86error retrieving " + aClass.getName(), e);
			}
		}
		return passed;
	}
	
	@SuppressWarnings("unchecked")
	public boolean preloadClasses(Collection classes) {
		boolean passed = true;
		Class aClass = null;
		try {
			// The boolean returned by each preloadClass call is discarded. Exceptions from
			// preloadClass are caught inside it, so this loop runs through every class.
			for (Iterator itr = classes.iterator(); itr.hasNext();) {
				aClass = (Class)itr.next();
				preloadClass(aClass);
			}
			passed = true;
		} catch (Exception e) {
			// aClass holds the last class taken from the iterator. It is null only if the failure
			// came before the first element.
			logError("DP.preloadClasses : Error preloading class: " + (aClass!=null?aClass.getName():null), e);
		}
		return passed;
	}
    

	/**
	* Registers the cache runtime MBeans for the root classes of the specified classes.
	* @param classes
	*/
	@SuppressWarnings("unchecked")
	public void initializeCacheMBeans(Collection classes) {
		try {
			for (Iterator itr = classes.iterator(); itr.hasNext();) {
				Class aClass = (Class)itr.next();
				// Register root classes
				Class[] roots = ShortnameIndex.current.getRoots(aClass);
				try {
					// A failure on one root skips the remaining roots of this class only. The
					// outer loop then carries on with the next class.
					for (int rootIdx = 0, rootLength = roots.length; rootIdx < rootLength; rootIdx++) {
						Class rootClz = roots[rootIdx];
						// The returned MBean is not kept; the call is made for its registration
						// side effect.
						PersistenceFactory.getPersistenceCacheRuntimeMBean(rootClz);
					}
				} catch (Exception e) {
					log("DP.initializeCacheMBeans : Unable to register cache mbean for class " + aClass.getName());
				}
			}
		}
		catch (Exception e) {
			logError("DP.initializeCacheMBeans : Unable to register cache mbeans", e);
		}
	}

	/**
	* Default method. Invokes run(filename) with file name null.
	*/
	public void run() {
		run(null);
	}
	
    /**
     * Logs in, preloads the cached classes and initializes the shortname index.
     * @param aFileName Name of a data file; not used.
     */
	public void run(String aFileName) {
		header();
		increaseIndent();
		try {
			login();
			load();
            // Runs after load(), while the session is still logged in.
            ShortnameIndex.initialize();
            if (log.isDebugEnabled()) {
                log.debug("DP.run : Finish Data Preloading");
            }			
		}
		catch (Exception e) {
			logError("DP.run : Run exception", e);
		}
		finally {
			// In finally, so the session is logged out even when login, load or index
			// initialization throws.
			logout();
		}
		decreaseIndent();
		trailer();
	}

	/**
	* Set the name of the data file.
	* @param aFileName String
	*/
	public void setDataFileName(String aFileName) {
		dataFile = aFileName;
	}
 
	/**
	 * Get the data file name.
	 * @return String
	 */
	public String getDataFileName() {
		return dataFile;
	}

	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String aUserName) {
		userName = aUserName;
	}
	
	public static void main(String[] args) {
		try {
			// Command line parameters and flags.
			DataPreloaderC loader = new DataPreloaderC();
			String csvFile = null;
			// Flags are matched ignoring case, and unknown arguments are ignored. -f, -file and
			// -user consume the next argument, so "-user x -v" sets the user name to x and turns
			// on verbose mode.
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-v")) {
					loader.setVerboseMode(true);
				} 
				else if (args[i].equalsIgnoreCase("-f") || args[i].equalsIgnoreCase("-file")) {
					// A trailing -f with no value throws ArrayIndexOutOfBoundsException, which the
					// catch around main logs.
					csvFile = args[++i];
				}
				else if (args[i].equalsIgnoreCase("-user")) {
					loader.setUserName(args[++i]);
				} 
			}
			// Both branches end in the same work, because run(String) does not read its argument.
			if (csvFile != null) {
				loader.run(csvFile);
			} 
			else {
				loader.run();
			}
		}
		catch (Exception e) {
			// Only the exception's string form is logged, with no stack trace.
			slog.error("DP.main : Error loading " + e);
		}
	}
    
    public Map getHttpRequestParameters() {
		return httpRequestParameters;
	}

	public void setHttpRequestParameters(Map params) {
		httpRequestParameters= params;
	}

}
