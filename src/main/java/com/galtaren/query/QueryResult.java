package com.galtaren.query;

import java.util.Collection;

/**
 * The QueryResult interface provides a wrapper for a query
 * result collection and its total count.
 */
public interface QueryResult {
  
  /**
   * Set the result collection.
   *
   * @param aCollection a result collection.
   */
  public void setResultCollection (Collection aCollection);
  
  /**
   * Get the result collection.
   *
   * @return the result collection.
   */
  public Collection getResultCollection ();
  
  /**
   * Get the total number of persistent objects found for the
   * submitted query.
   *
   * @return the total number of persistent objects found for
   * the query.
   */
  public long getTotalCount ();
  
  /**
   * Set the total count of the persistent objects found for
   * the submitted query.
   *
   * @param aCount the total count of the query.
   */
  public void setTotalCount (long aCount);
  
}
