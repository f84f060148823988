package com.galtaren.persistence;

import com.galtaren.system.runtime.IdcRuntimeMBean;

/**
 * Interface that exposes managment information of the persistence system.
 * 
 */
public interface PersistenceRuntimeMBean extends IdcRuntimeMBean
{
    /**
     * Return status code.
     * 
     * @return status the appliction status
     */
    public int getStatus();

    /**
     * Return the read database connection pool size.
     * 
     * @return dbPoolSize the database connection pool size
     */
    public int getDatabaseReadConnectionPoolSize();

    /**
     * Return the write database connection pool size.
     * 
     * @return dbPoolSize the database connection pool size
     */
    public int getDatabaseWriteConnectionPoolSize();
}
