package com.galtaren.query;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;

import java.util.Collection;
import java.util.HashMap;

import org.eclipse.persistence.queries.DatabaseQuery;

/**
 * The QueryService interface defines methods facilitating the
 * retrieval of persistent objects. Namespaces can be used to limit
 * the search to objects in particular namespaces.
 */
public interface QueryService {
  
  /**
   * Retrieve and instantiates an object specifying query 
   * criteria based on supplied id for the Class type.
   *
   * @param aClass the Class type of the object to find.
   * @param id the identifier of the object.
   *
   * @return an instance of aClass based on the specified id.
   *
   * @exception IdcNoSuchObjectException if the system can't find
   * the object with the specified identity.
   */  
  public Entity find (Class aClass, long id) 
      throws IdcNoSuchObjectException;

   /**
    * Retrieve and instantiates an object across a set of namespaces based on supplied id
    * for the Class type.
    *
    * @param namespaces the namespaces to search for the supplied object.
    * @param aClass the Class type of the object to find.
    * @param id the identifier of the object.
    *
    * @return an instance of aClass based on the specified id.
    *
    * @exception IdcNoSuchObjectException if the system can't find
    * the object with the specified identity.
    */  
   public Entity find (Namespace[] namespaces, Class aClass, long id) 
      throws IdcNoSuchObjectException;

   /**
    * Retrieve and instantiates an object specifying query 
    * criteria based on supplied id for the Class type.
    *
    * @param namespace the namespace in which to find the object.
    * @param aClass the Class type of the object to find.
    * @param id the identifier of the object.
    *
    * @return an instance of aClass based on the specified id.
    *
    * @exception IdcNoSuchObjectException if the system can't find
    * the object with the specified identity.
    */  
   public Entity find (Namespace namespace, Class aClass, long id) 
      throws IdcNoSuchObjectException;
   
   /**
    * Retrieve and instantiates an object specifying query 
    * criteria based on supplied id for the Class type.
    *
    * @param namespace the namespace in which to find the object.
    * @param aClass the Class type of the object to find.
    * @param id the identifier of the object.
    *
    * @return an instance of aClass based on the specified id.
    *
    * @exception IdcNoSuchObjectException if the system can't find
    * the object with the specified identity.
    */  
   public Entity find (Namespace namespace, Class aClass, Long id) 
      throws IdcNoSuchObjectException;
   
  /**
   * Retrieve and instantiates an object specifying query criteria based on
   * supplied name and class type.
   *
   * @param aClass the Class type of the object to find.
   * @param name the name to use in the query.
   *
   * @return an instance of the object based on the specified query criteria.
   *
   * @exception IdcNoSuchObjectException if no object is found using the 
   * specified query criteria. 
   */
  public NamedEntity find (Class aClass, String name)
      throws IdcNoSuchObjectException;
 
    /**
     * Retrieve and instantiate an object specifying query criteria based on
     * supplied name and class type, limited to the specified namespace.
     *
     * @param namespace the namespace used to limit the search.
     * @param aClass the Class type of the object to find.
     * @param name the name to use in the query.
     *
     * @return an instance of the object based on the specified query criteria.
     *
     * @exception IdcNoSuchObjectException if no object is found using the
     * specified query criteria.
     */
    public NamedEntity find (Namespace namespace, Class aClass, String name)
        throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates an object specifying query criteria.
   *
   * @param query the DatabaseQuery query to use to find the object.
   *
   * @return an instance of the object based on the specified query criteria.
   *
   * @exception IdcNoSuchObjectException if no object is found using the 
   * specified query criteria. 
   */
  public Object find (DatabaseQuery query)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates an object specifying query criteria.
   *
   * @param namespace the namespace to search for the object.
   * @param query the DatabaseQuery query to use to find the object.
   *
   * @return an instance of the object based on the specified query criteria.
   *
   * @exception IdcNoSuchObjectException if no object is found using the 
   * specified query criteria. 
   */
  public Object find (Namespace namespace, DatabaseQuery query)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates an object specifying query criteria.
   *
   * @param query the DatabaseQuery query to use to find the object.
   * @param code the status code.
   *
   * @return an instance of the object based on the specified query criteria.
   *
   * @exception IdcNoSuchObjectException if no object is found using the 
   * specified query criteria. 
   */
  public Object find (DatabaseQuery query, char code)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates an object specifying query criteria.
   *
   * @param namespace the namespace in which to find the object.
   * @param query the DatabaseQuery query to use to find the object.
   * @param code the status code.
   *
   * @return an instance of the object based on the specified query criteria.
   *
   * @exception IdcNoSuchObjectException if no object is found using the 
   * specified query criteria. 
   */
  public Object find (Namespace namespace, DatabaseQuery query, char code)
      throws IdcNoSuchObjectException;

    /**
     * Retrieve and instantiates an object specifying query criteria using status code.
     *
     * @param query the DatabaseQuery query to use to find the object.
     * @param code the status code.
     *
     * @return an instance of the object based on the specified query criteria.
     *
     * @exception IdcNoSuchObjectException if no object is found using the
     * specified query criteria.
     */
    public Object find (DatabaseQuery query, Character code)
        throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates an object specifying query criteria using status code.
   *
   * @param namespace the namespace in which to find the object.
   * @param query the DatabaseQuery query to use to find the object.
   * @param code the status code.
   *
   * @return an instance of the object based on the specified query criteria.
   *
   * @exception IdcNoSuchObjectException if no object is found using the
   * specified query criteria.
   */
  public Object find (Namespace namespace, DatabaseQuery query, Character code)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates all objects of type aClass defined by
   * a Class reference.
   *
   * @param aClass the object's Class type.
   * 
   * @return Collection of StateAwareDataObjects or empty Collection.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Class aClass)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates all objects of type aClass defined by
   * a Class reference.
   *
   * @param namespace to limit search
   * @param aClass the object's Class type.
   * 
   * @return Collection of StateAwareDataObjects or empty Collection.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Namespace namespace, Class aClass)
      throws IdcNoSuchObjectException;
  
  /**
   * Retrieve and instantiates all objects of type aClass defined by
   * a Class reference with the given status.
   *
   * @param aClass the object's Class type.
   * @param code the status code.
   * 
   * @return Collection of StateAwareDataObjects or empty Collection.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Class aClass, char code)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiates all objects of type aClass defined by
   * a Class reference with the given status.
   *
   * @param namespace to limit search
   * @param aClass the object's Class type.
   * @param code the status code.
   * 
   * @return Collection of StateAwareDataObjects or empty Collection.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Namespace namespace, Class aClass, char code) 
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate all objects of type aClass defined by
   * a Class reference with the given status.
   *
   * @param aClass the object's Class type.
   * @param code the status code.
   *
   * @return Collection of StateAwareDataObjects or empty Collection.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Class aClass, Character code)
      throws IdcNoSuchObjectException;

    /**
     * Retrieve and instantiate all objects of type aClass defined by
     * a Class reference with the given status.
     *
     * @param namespace to limit search
     * @param aClass the object's Class type.
     * @param code the status code.
     *
     * @return Collection of StateAwareDataObjects or empty Collection.
     *
     * @exception IdcNoSuchObjectException lets the caller know that
     * no objects match the criteria.
     */
    public Collection findAll (Namespace namespace, Class aClass, Character code)
        throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate all objects of type aClass defined by
   * a Class reference and a given QueryCriteria statement.
   *
   * @param aClass the object's Class type.
   * @param qc QueryCriteria constraint.
   * 
   * @return Collection of StateAwareDataObjects.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Class aClass, QueryCriteria qc)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate all objects of type aClass defined by
   * a Class reference and a given QueryCriteria statement.
   *
   * @param namespace to limit search
   * @param aClass the object's Class type.
   * @param qc QueryCriteria constraint.
   *
   * @return Collection of StateAwareDataObjects.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Namespace namespace, Class aClass, QueryCriteria qc)
      throws IdcNoSuchObjectException;


  /**
   * Retrieve and instantiate all objects of type aClass defined by
   * a Class reference and a given QueryCriteria statement.
   *
   * @param aClass the object's Class type.
   * @param criteria QueryCriteria constraint.
   * @param code the status code.
   *
   * @return Collection of StateAwareDataObjects or empty Collection.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Class aClass, QueryCriteria criteria, Character code)
      throws IdcNoSuchObjectException;


    /**
     * Retrieve and instantiate all objects of type aClass defined by
     * a Class reference and a given QueryCriteria statement.
     *
     * @param namespace to limit search
     * @param aClass the object's Class type.
     * @param criteria QueryCriteria constraint.
     * @param code the status code.
     *
     * @return Collection of StateAwareDataObjects or empty Collection.
     *
     * @exception IdcNoSuchObjectException lets the caller know that
     * no objects match the criteria.
     */
    public Collection findAll (Namespace namespace, Class aClass, QueryCriteria criteria, Character code)
        throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate all objects of type aClass defined by
   * a Class reference and a given QueryCriteria statement.
   *
   * @param aClass the object's Class type.
   * @param criteria QueryCriteria constraint.
   * @param codes the status code array.
   *
   * @return Collection of StateAwareDataObjects or empty Collection.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (Class aClass, QueryCriteria criteria, char[] codes)
      throws IdcNoSuchObjectException;

    /**
     * Retrieve and instantiates an object specifying query
     * criteria based on supplied external id and external system.
     *
     * @param aClass the Class type of the object to find.
     * @param externalSystem the external system of the object.
     * @param externalId the external system id of the object.
     *
     * @return an instance of the object based on the specified external system id.
     *
     * @exception IdcNoSuchObjectException if the system can't find
     * the object with the specified identity.
     */
    public Object find (Class aClass, ExternalSystem externalSystem, String externalId)
        throws IdcNoSuchObjectException;

    /**
     * Retrieve and instantiates an object specifying query
     * criteria based on supplied external id and external system.
     *
     * @param namespace the namespace to search for the object
     * @param aClass the Class type of the object to find.
     * @param externalSystem the external system of the object.
     * @param externalId the external system id of the object.
     *
     * @return an instance of the object based on the specified external system id.
     *
     * @exception IdcNoSuchObjectException if the system can't find
     * the object with the specified identity.
     */
    public Object find (Namespace namespace, Class aClass, ExternalSystem externalSystem, String externalId)
        throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate the object by a pre-configured 
   * named query and no parameters.
   * 
   * @return Entity or subclass thereof.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Entity find (NamedQuery namedQuery)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate the object by a preconfigured
   * named query using a parameterlist map.
   *
   * @return Entity or subclass thereof.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Entity find (String queryName, HashMap parameters)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate all objects by a pre-configured
   * named query and no parameters.
   * 
   * @return Collection of Entity objects.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (NamedQuery namedQuery)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate all objects by a preconfigured
   * named query using a parameterlist map.
   *
   * @return Collection of Entity objects.
   *
   * @exception IdcNoSuchObjectException lets the caller know that
   * no objects match the criteria.
   */
  public Collection findAll (String queryName, HashMap parameters)
      throws IdcNoSuchObjectException;

  /**
   * Retrieve and instantiate an object specifying query criteria using status code.
   *
   * @param namespaces to limit search
   * @param query the DatabaseQuery query to use to find the object.
   * @param code the status code.
   * @param connectionQuery - indicates if the query is closest to database (i.e., the native query) 
   *                          or one that is generated by the query cache
   *
   * @return an instance of the object based on the specified query criteria.
   *
   * @exception IdcNoSuchObjectException if no object is found using the
   * specified query criteria.
   */
  public Object find (Namespace[] namespaces, DatabaseQuery query, Character code, boolean connectionQuery)
          throws IdcNoSuchObjectException;
}
