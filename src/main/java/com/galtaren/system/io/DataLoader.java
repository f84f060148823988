package com.galtaren.system.io;

import java.util.Map;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Command Line Utility Interface - here you can build any internal/external tools: loaders, converters, calculators, etc.
 */



public interface DataLoader {

    static String PRODUCT = "Integral5";

    /**
     * Set name of the utility.
     * @param name
     */
    void setName(String name);

    /*
     * Returns session.
     */
    Session getPersistenceSession();

    /*
     * Work with transactions.
     *
     * Returns Transaction - unit of work.
     */
    UnitOfWork getTransaction();

    /*
     * Starts UOW - transaction.
     */
    void startTransaction();

    /*
     * Commits or rollsBack transaction - controlled by the parameter passed
     */
    void endTransaction(boolean passed);

    /*
     * Sets Persistence Session.
     */
    void setPersistenceSession(Session session);

    /*
     * Sets transaction.
     */
    void setTransaction(UnitOfWork transaction);

    /*
     * main method of the run.
     */
    void run();
    
    /*
     * replacement for the main method to be used in daemon mode.
     * sets the data file name to be loaded in. 
     */
    void run(String dataFileName);

    /*
     * Sets verbose mode.
     */
    void setVerboseMode(boolean mode);

    /*
     * Returns verbose mode - true or false.
     */
    boolean isVerboseMode();

    /*
     * Returns user name - who runs the loader.
     */
    String getUserName();

    /*
     * Sets user name
     */
    void setUserName(String userName);


    /*
     * Increase indentation while printing to log
     */
    void increaseIndent();

    /*
     * Decrease indentation
     */
    void decreaseIndent();

    /*
     * Returns the exceptions map.
     */
    Map getExceptions();

    /*
     * Setting flag which indicates that loader runs in embedded mode.
     */
    void setRunEmbedded(boolean flag);

    /*
     * Returns runEmbbeded = true/false flag.
     */
    boolean isRunEmbedded();

    /*
     * Sets encoding.
     */

    void setEncoding(String enc);

    /*
     * Gets encoding - returns encoding.
     */

    String getEncoding();
    /*
     * Sets the data file name to be loaded in.
     * this is used by the daemon mode.
     */

    void setDataFileName(String fileName);

    /*
     * gets the data file name
     */

    String getDataFileName();
    /**
     * 
     * @return Map of request Parameters
     */
    public Map getHttpRequestParameters();
    /**
     * Sets the request parameters.
     * @param request Map of request parameters
     */
    public void setHttpRequestParameters(Map request);
    
    /*
     * Returns Status of the loader run. value is either 0 or 1
     * 0 indicates successful run.
     * 1 indicates failure run
     */
    int getStatus();
  
}
