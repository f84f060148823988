package com.galtaren.query;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.query.config.QueryServiceMBean;
import com.galtaren.util.Factory;

import java.util.HashMap;

/**
 * This class is the factory for building and accessing objects specific to query API.
 */
public class QueryFactory extends Factory {

  /**
   * Every static accessor delegates to this single instance. A subclass can replace it to override
   * the protected factory methods.
   */
  protected static QueryFactory current = new QueryFactory ();
  
  private static QueryServiceMBean mbean = null;

  private HashMap<String, Class> namedQueryMap = new HashMap<String, Class> (10);

  /**
   * This is created once when the singleton is constructed, so getQueryService always returns the
   * same instance. newPageQueryService, by contrast, builds a fresh one on each call.
   */
  private final QueryService queryService = _newQueryService ();

  private final PageQueryService pageQueryService = _newPageQueryService ();

  protected QueryService _newQueryService () {
    return new QueryServiceC ();
  }
  
  /**
   * Returns a new instance of a PageQueryService object.
   *
   * @return PageQueryService.
   */
  public static PageQueryService newPageQueryService () {
    return current._newPageQueryService ();
  }

  protected PageQueryService _newPageQueryService () {
    return new PageQueryServiceC ();
  }

  /**
   * Returns the default QueryService object.
   *
   * @return QueryService.
   */
  public static QueryService getQueryService () {
    return current.queryService;
  }

  /**
   * Returns the default PageQueryService object.
   * 
   * @return PageQueryService.
   */
  public static PageQueryService getPageQueryService () {
    return current.pageQueryService;
  }

  /**
   * Returns a new instance of a QueryCriteriaBuilder object.
   *
   * @return QueryCriteriaBuilder.
   */
  public static QueryCriteriaBuilder newQueryCriteriaBuilder () {
    return current._newQueryCriteriaBuilder();
  }

  protected QueryCriteriaBuilder _newQueryCriteriaBuilder () {
    return new QueryCriteriaBuilderC();
  }

  /**
   * Returns a mbean instance.
   *
   */
  public static QueryServiceMBean getQueryServiceMBean (){
    return current._getQueryServiceMBean();
  }

  /**
   * Returns a mbean instance, creating it lazily on first use.
   *
   */
  protected QueryServiceMBean _getQueryServiceMBean(){
    // The field is static but the lock is on this instance, so the double check only holds while
    // current is the one caller. The field is also not volatile.
    if (mbean == null) {
    	synchronized (this) {
	      if (mbean == null)
	        mbean = new com.galtaren.query.config.QueryService();
    	}
    }
    return mbean;
  }

  /**
   * This returns the live map rather than a copy, so changes made through it bypass the
   * instantiation check in setNamedQuery.
   */
  public static HashMap getNamedQueryMap () {
    return current._getNamedQueryMap ();
  }

  protected HashMap _getNamedQueryMap () {
    return namedQueryMap;
  }

  public static void setNamedQuery (String aName, Class aClass) 
    throws IdcIllegalArgumentException {
    current._setNamedQuery (aName, aClass);
  }

  /**
   * The class must have an accessible no-argument constructor, because a trial instance is created
   * and then discarded. A repeated name replaces the earlier class. The map is not synchronized.
   */
  protected void _setNamedQuery (String aName, Class aClass) 
      throws IdcIllegalArgumentException {
    // Verify the class can be instantiated before registering it
    try
    {
      aClass.newInstance ();
    }
    catch (Exception e)
    {
      throw new IdcIllegalArgumentException ("Error instantiating new query class", 
        e);
    }
    namedQueryMap.put (aName, aClass);
  }

  public static NamedQuery newNamedQuery (String aName) {
    return current._newNamedQuery (aName);
  }

  /**
   * This returns null both for an unknown name and when instantiation or the cast to NamedQuery
   * fails. The failure exception is discarded.
   */
  protected NamedQuery _newNamedQuery (String aName) {
    NamedQuery result = null;
    Class clz = namedQueryMap.get (aName);
    if (clz != null) {
      try {
        result = (NamedQuery) clz.newInstance ();
      } catch (Exception e) {
        // Return null at this point
      }
    }

    return result;
  }
}
