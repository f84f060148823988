package com.galtaren.query;

import java.util.Collection;

/**
 * The QueryResultC class is a concrete implementation of the
 * QueryResult interface.
 */
public class QueryResultC implements QueryResult {
  
  private Collection collection;
  /**
   * This defaults to 0 and is set independently of the collection. It is meant to carry the full
   * match count, which can exceed the size of a single page.
   */
  private long totalCount;

  public void setResultCollection (Collection aCollection) {
    collection = aCollection;
  }
  
  public Collection getResultCollection () {
    return collection;
  }
  
  public long getTotalCount () {
    return totalCount;
  }
  
  public void setTotalCount (long aCount) {
    totalCount = aCount;
  }

}
