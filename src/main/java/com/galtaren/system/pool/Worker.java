package com.galtaren.system.pool;

/***
 * 
 * A worker that lives in a ThreadPool and is run on a pool thread
 * for each piece of work handed to the pool.
 */
public interface Worker
{
    public void run(Object data);
    public String getName();
    public void setName(String name);
    
}
