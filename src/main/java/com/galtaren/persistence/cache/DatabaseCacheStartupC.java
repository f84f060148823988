/*
 * Startup task that tunes the database session optimizer. It issues ALTER SESSION statements that
 * set optimizer_index_cost_adj, and optionally optimizer_index_caching, to values read from the
 * persistence MBean. Each statement runs on a new session from PersistenceFactory. SQL errors are
 * logged, not thrown, so startup continues.
 */
package com.galtaren.persistence.cache;

import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.sessions.Session;

/**
 * DataBase Driver Caching Startup
 * Database Driver: Enforcing Join Optimizer from Sequential Scan to Index-Table-Join
 * Database Driver: Enforcing Index-Cache Optimizer from none-Cached to Index-Cached
 */
public class DatabaseCacheStartupC implements StartupTask {
    protected Log log = LogFactory.getLog(this.getClass());
    
    private void executeQuery(String sql) {
        
         log.info("\texecuting SQL "+sql);
         try{
         Session session = PersistenceFactory.newSession();
         // If the session wraps a driver DatabaseException, the wrapped cause's message is logged
         // at info level. Any other failure is logged at error level.
         session.executeNonSelectingSQL(sql);
         }catch(IdcDatabaseException dbe){
             Exception e = dbe.getNestedException();
             if(e instanceof DatabaseException){
             DatabaseException de = (DatabaseException)e;
             Throwable th = de.getInternalException();
             log.info("DatabaseCacheStartupC: error when executing SQL " + sql + ": "+th.getMessage());
             }else{
                 log.error("DatabaseCacheStartupC: error when executing SQL " + sql + ": "+dbe);
             }
         }catch(Exception ie){
             log.error("DatabaseCacheStartupC: error when executing SQL " + sql + ": "+ie);
         }
     }
    
    private void sqlQueryJoinOptimizer() {
        log.info("DatabaseCacheStartupC: Enforcing Alpha-Delta Join  ........");
        int adj = PersistenceFactory.getPersistenceMBean().getSQLAlphaDeltaJoinOptimizer();
        // With an MBean value of 20, the statement becomes " ALTER SESSION SET
        // optimizer_index_cost_adj=20".
        String  queryString = " ALTER SESSION SET optimizer_index_cost_adj="+adj; 
        executeQuery(queryString);
    }
    
    
    private void sqlQueryIndexCacheOptimizer(){
        // A negative setting skips this statement entirely, while zero is still applied.
        if(PersistenceFactory.getPersistenceMBean().getSQLIndexCacheOptimizer()>= 0){
            log.info("DatabaseCacheStartupC: Enforcing Index-Cache Optimization  ........");
            int adj = PersistenceFactory.getPersistenceMBean().getSQLIndexCacheOptimizer();
            String queryString = " ALTER SESSION SET optimizer_index_caching="+adj;
            executeQuery(queryString);
        }
    }
    
    /**
     * aName and args are not read. Only exceptions from the MBean lookups reach the catch here,
     * which appends " fails" to the returned status.
     */
    public String startup(String aName, Hashtable args){
        String status = "Integral5 Persistence Database Caching Startup: ";
        log.info(status);
        try{
            sqlQueryJoinOptimizer();
            sqlQueryIndexCacheOptimizer();
        }catch(Exception e){
            status +=" fails";
        }
        return status;
    }

    public static void main(String[] args) {
        DatabaseCacheStartupC startup = new DatabaseCacheStartupC();
        startup.startup("test",null);
    }
    
}
