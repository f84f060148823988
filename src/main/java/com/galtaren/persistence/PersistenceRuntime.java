package com.galtaren.persistence;

import com.galtaren.system.monitor.MonitorFactory;
import com.galtaren.system.runtime.IdcRuntimeMBeanC;

import org.eclipse.persistence.sessions.server.ServerSession;

/**
 * Exposes management information for the persistence system.
 * 
 */
public class PersistenceRuntime extends IdcRuntimeMBeanC implements PersistenceRuntimeMBean
{
    /**
     * Return status code.
     * 
     * @return status the appliction status
     */
    public int getStatus()
    {
        // Maps the database monitor's health flag to a status code: 0 when healthy, 1 otherwise.
        boolean status = MonitorFactory.getDatabaseMonitor().isHealthy();

        return status ? 0 : 1;
    }

    /**
     * Return the read database connection pool size.
     * 
     * @return dbPoolSize the read database connection pool size
     */
    public int getDatabaseReadConnectionPoolSize()
    {
        // -1 is returned when the active session or its read pool cannot be reached, so callers
        // can tell "unknown" from an empty pool.
        int size = -1;

        try
        {
            ServerSession serverSession = PersistenceFactory.getActiveServerSession();
            // Counts every connection the read pool holds, in use or idle, not only free ones.
            size = serverSession.getReadConnectionPool().getTotalNumberOfConnections();
        }
        catch (Exception e)
        {
            log.error("PersistenceRuntime: error obtaining database read connection size", e);
        }

        return size;
    }

    /**
     * Return the write database connection pool size.
     * 
     * @return dbPoolSize the database connection pool size
     */
    public int getDatabaseWriteConnectionPoolSize()
    {
        // -1 is returned when the active session or its default pool cannot be reached, rather
        // than letting the exception escape.
        int size = -1;

        try
        {
            ServerSession serverSession = PersistenceFactory.getActiveServerSession();
            // The default connection pool is the one reported as the write pool.
            size = serverSession.getDefaultConnectionPool().getTotalNumberOfConnections();
        }
        catch (Exception e)
        {
            log.error("PersistenceRuntime: error obtaining database write connection size", e);
        }

        return size;
    }
}
