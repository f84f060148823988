package com.galtaren.query;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.Namespace;

import java.util.HashMap;

import org.eclipse.persistence.queries.DatabaseQuery;

/**
 * Query Service interface.
 *
 */
public interface PageQueryService extends QueryService {
    /**
     * Calculates the count of the given query based on default namespaces
     *
     * @param query a not null database query instance
     * @return count of the given query
     * @throws IdcNoSuchObjectException database error
     */
    public long count(DatabaseQuery query) throws IdcNoSuchObjectException;

    /**
     * Calculates the count of the given query based on given namespace
     *
     * @param namespace
     * @param query a not null database query instance
     * @return count of the given query
     * @throws IdcNoSuchObjectException database error
     */
    public long count(Namespace namespace,DatabaseQuery query) throws IdcNoSuchObjectException;

/**
     * Calculates the count of the given query and criteria based on default namespaces
     *
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @return count of the given query
     * @throws IdcNoSuchObjectException database error
     */
    public long count(DatabaseQuery query, QueryCriteria criteria)
                                                throws IdcNoSuchObjectException;

    /**
     * Calculates the count of the given query and criteria based on given namespace
     *
     * @param namespace
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @return count of the given query
     * @throws IdcNoSuchObjectException database error
     */
    public long count(Namespace namespace,DatabaseQuery query, QueryCriteria criteria)
                                                throws IdcNoSuchObjectException;

  /**
    * Calculates the count of the given query, criteria and type based on default namespaces
    *
    * @param query a not null database query instance
    * @param criteria a not null database query criteria
    * @param type a not null database query type
    * @return count of the given query
    * @throws IdcNoSuchObjectException database error
    */
    public long count(DatabaseQuery query, QueryCriteria criteria, char type)
                                              throws IdcNoSuchObjectException;

   /**
    * Calculates the count of the given query, criteria and type based on given namespace
    *
    * @param namespace
    * @param query a not null database query instance
    * @param criteria a not null database query criteria
    * @param type a not null database query type
    * @return count of the given query
    * @throws IdcNoSuchObjectException database error
    */
    public long count(Namespace namespace,DatabaseQuery query, QueryCriteria criteria, char type)
                                              throws IdcNoSuchObjectException;

/**
     * Calculates the count of the given query, criteria and type based on default namespaces
     *
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @param type a not null database query type
     * @return count of the given query
     * @throws IdcNoSuchObjectException database error
     */
    public long count(DatabaseQuery query, QueryCriteria criteria, Character type)
                                               throws IdcNoSuchObjectException;

    /**
     * Calculates the count of the given query, criteria and type based on given namespace
     *
     * @param namespace
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @param type a not null database query type
     * @return count of the given query
     * @throws IdcNoSuchObjectException database error
     */
    public long count(Namespace namespace,DatabaseQuery query, QueryCriteria criteria, Character type)
                                               throws IdcNoSuchObjectException;
    /**
     * count the results for a namedQuery.
     * @param namedQuery
     * @return count of the given named query
     * @throws IdcNoSuchObjectException database error
     * @throws IdcIllegalArgumentException illegal argument
     */
    public long count(NamedQuery namedQuery)
            throws IdcNoSuchObjectException, IdcIllegalArgumentException;
    
    /**
     * Returns a cout the number of instances for the query with the name,queryName.
     * Use this function when parameterizing criteria 
     *
     * @param queryName a not null query name.
     * @param params a not npull query parameters.
     * @return number of instances
     * @exception IdcNoSuchObjectException database error
     */
    public long count(String queryName, HashMap params)
        throws IdcNoSuchObjectException, IdcIllegalArgumentException;
    
    /**
     * Queries the data service using the given query.
     *
     * @param query a not null database query instance
     * @param startIndex start index for the data to be read
     * @param returnLimit max number of rows to be read
     * @param retrieveAllRows true or false indicates whether all rows are needed
     * @return query result object
     * @throws IdcNoSuchObjectException database error
     */
    public QueryResult find(DatabaseQuery query,
                           long startIndex,
                           long returnLimit,
                           boolean retrieveAllRows)
                                     throws IdcNoSuchObjectException;

    /**
     * Queries the data service using the given query based on given namespace
     *
     * @param namespace
     * @param query a not null database query instance
     * @param startIndex start index for the data to be read
     * @param returnLimit max number of rows to be read
     * @param retrieveAllRows true or false indicates whether all rows are needed
     * @return query result object
     * @throws IdcNoSuchObjectException database error
     */
    public QueryResult find(Namespace namespace,DatabaseQuery query,
                           long startIndex,
                           long returnLimit,
                           boolean retrieveAllRows)
                                     throws IdcNoSuchObjectException;
     /**
      * Queries the data service using the given query and type.
      *
      * @param query a not null database query instance
      * @param startIndex start index for the data to be read
      * @param returnLimit max number of rows to be read
      * @param retrieveAllRows true or false indicates whether all rows are needed
      * @param type a not null database query type
      * @return query result object
      * @throws IdcNoSuchObjectException database error
      */
    public QueryResult find(DatabaseQuery query,
                            long startIndex,
                            long returnLimit,
                            boolean retrieveAllRows, char type)
                                   throws IdcNoSuchObjectException;

    /**
         * Queries the data service using the given query and type based on given namespace
         *
         * @param namespace
         * @param query a not null database query instance
         * @param startIndex start index for the data to be read
         * @param returnLimit max number of rows to be read
         * @param retrieveAllRows true or false indicates whether all rows are needed
         * @param type a not null database query type
         * @return query result object
         * @throws IdcNoSuchObjectException database error
         */
    public QueryResult find(Namespace namespace,DatabaseQuery query,
                            long startIndex,
                            long returnLimit,
                            boolean retrieveAllRows, char type)
                                   throws IdcNoSuchObjectException;

           /**
          * Queries the data service using the given query and type.
          *
          * @param query a not null database query instance
          * @param startIndex start index for the data to be read
          * @param returnLimit max number of rows to be read
          * @param retrieveAllRows true or false indicates whether all rows are needed
          * @param type a not null database query type
          * @return query result object
          * @throws IdcNoSuchObjectException database error
          */
      public QueryResult find(DatabaseQuery query,
                              long startIndex,
                              long returnLimit,
                              boolean retrieveAllRows, Character type)
                                     throws IdcNoSuchObjectException;

      /**
           * Queries the data service using the given query and type based on given namespace
           *
           * @param namespace
           * @param query a not null database query instance
           * @param startIndex start index for the data to be read
           * @param returnLimit max number of rows to be read
           * @param retrieveAllRows true or false indicates whether all rows are needed
           * @param type a not null database query type
           * @return query result object
           * @throws IdcNoSuchObjectException database error
           */
      public QueryResult find(Namespace namespace,DatabaseQuery query,
                              long startIndex,
                              long returnLimit,
                              boolean retrieveAllRows, Character type)
                                     throws IdcNoSuchObjectException;

     /**
      * Queries the data service using the given query, type and cursorSize
      *
      * @param query a not null database query instance
      * @param startIndex start index for the data to be read
      * @param returnLimit max number of rows to be read
      * @param retrieveAllRows true or false indicates whether all rows are needed
      * @param type a not null database query type
      * @param cursorSize
      *
      * @return query result object
      * @throws IdcNoSuchObjectException database error
      */
     public QueryResult find(DatabaseQuery query,
                             long startIndex,
                             long returnLimit,
                             boolean retrieveAllRows, char type, int cursorSize)
                                    throws IdcNoSuchObjectException;

    /**
        * Queries the data service using the given query, type and cursorSize based on given namespace
        *
        * @param namespace
        * @param query a not null database query instance
        * @param startIndex start index for the data to be read
        * @param returnLimit max number of rows to be read
        * @param retrieveAllRows true or false indicates whether all rows are needed
        * @param type a not null database query type
        * @param cursorSize
        *
        * @return query result object
        * @throws IdcNoSuchObjectException database error
        */
    public QueryResult find(Namespace namespace,DatabaseQuery query,
                            long startIndex,
                            long returnLimit,
                            boolean retrieveAllRows, char type, int cursorSize)
                                   throws IdcNoSuchObjectException;

         /**
          * Queries the data service using the given query, type and cursorSize
          *
          * @param query a not null database query instance
          * @param startIndex start index for the data to be read
          * @param returnLimit max number of rows to be read
          * @param retrieveAllRows true or false indicates whether all rows are needed
          * @param type a not null database query type
          * @param cursorSize
          *
          * @return query result object
          * @throws IdcNoSuchObjectException database error
          */
      public QueryResult find(DatabaseQuery query,
                              long startIndex,
                              long returnLimit,
                              boolean retrieveAllRows, Character type, int cursorSize)
                                     throws IdcNoSuchObjectException;

      /**
       * Queries the data service using the given query, type and cursorSize
       * based on given namespace
       *
       * @param namespace
       * @param query a not null database query instance
       * @param startIndex start index for the data to be read
       * @param returnLimit max number of rows to be read
       * @param retrieveAllRows true or false indicates whether all rows are needed
       * @param type a not null database query type
       * @param cursorSize
       *
       * @return query result object
       * @throws IdcNoSuchObjectException database error
       */
      public QueryResult find(Namespace namespace,DatabaseQuery query,
                              long startIndex,
                              long returnLimit,
                              boolean retrieveAllRows, Character type, int cursorSize)
                                     throws IdcNoSuchObjectException;
    /**
         * Queries the data service using the given query with parameter criteria and sortCriteria

         * @param query a not null database query instance
         * @param criteria a not null database query criteria
         * @param startIndex start index for the data to be read
         * @param returnLimit max number of rows to be read
         * @param sortCriteria database query SortCriteria
         * @return query result object
         * @throws IdcNoSuchObjectException database error
    */
   public QueryResult find(DatabaseQuery query, long startIndex, long returnLimit,
                           QueryCriteria criteria, QueryCriteria sortCriteria) throws IdcNoSuchObjectException;


    /**
     * Queries the data service using the given query with parameter criteria and sortCriteria based on given namespace
     *
     * @param namespace
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @param startIndex start index for the data to be read
     * @param returnLimit max number of rows to be read
     * @param sortCriteria database query SortCriteria
     * @return query result object
     * @throws IdcNoSuchObjectException database error
    */
    public QueryResult find(Namespace namespace,DatabaseQuery query, long startIndex, long returnLimit,
                           QueryCriteria criteria, QueryCriteria sortCriteria) throws IdcNoSuchObjectException;

       /**
        * Queries the data service using the given query with parameter criteria and returnAllRows
        * @param query a not null database query instance
        * @param criteria a not null database query criteria
        * @param startIndex start index for the data to be read
        * @param returnLimit max number of rows to be read
        * @param sortCriteria database query SortCriteria
        * @param returnAllRows
        * @return query result object
        * @throws IdcNoSuchObjectException database error
        */
       public QueryResult find(DatabaseQuery query, long startIndex, long returnLimit,
                               QueryCriteria criteria, QueryCriteria sortCriteria, boolean returnAllRows) throws IdcNoSuchObjectException;


    /**
     * Queries the data service using the given query with parameter criteria and returnAllRows based on given namespace
     * @param namespace
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @param startIndex start index for the data to be read
     * @param returnLimit max number of rows to be read
     * @param sortCriteria database query SortCriteria
     * @param returnAllRows
     * @return query result object
     * @throws IdcNoSuchObjectException database error
     */
    public QueryResult find(Namespace namespace,DatabaseQuery query, long startIndex, long returnLimit,
                            QueryCriteria criteria, QueryCriteria sortCriteria, boolean returnAllRows) throws IdcNoSuchObjectException;
    /**
     * Queries the data service using the given query, with parameter criteria and sortCriteria, returnAllRows and type
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @param startIndex start index for the data to be read
     * @param returnLimit max number of rows to be read
     * @param sortCriteria database query SortCriteria
     * @return query result object
     * @throws IdcNoSuchObjectException database error
     */
    public QueryResult find(DatabaseQuery query, long startIndex, long returnLimit,
                            QueryCriteria criteria, QueryCriteria sortCriteria, boolean returnAllRows,
                            char type) throws IdcNoSuchObjectException;

    /**
     * Queries the data service using the given query, with parameter criteria and sortCriteria, returnAllRows and type based on given namespace
     * @param namespace
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @param startIndex start index for the data to be read
     * @param returnLimit max number of rows to be read
     * @param sortCriteria database query SortCriteria
     * @return query result object
     * @throws IdcNoSuchObjectException database error
     */
    public QueryResult find(Namespace namespace,DatabaseQuery query, long startIndex, long returnLimit,
                            QueryCriteria criteria, QueryCriteria sortCriteria, boolean returnAllRows,
                            char type) throws IdcNoSuchObjectException;
          /**
          * Queries the data service using the given query, with parameter criteria and sortCriteria, returnAllRows and type
          * @param query a not null database query instance
          * @param criteria a not null database query criteria
          * @param startIndex start index for the data to be read
          * @param returnLimit max number of rows to be read
          * @param sortCriteria database query SortCriteria
          * @return query result object
          * @throws IdcNoSuchObjectException database error
          */
        public QueryResult find(DatabaseQuery query, long startIndex, long returnLimit,
                                QueryCriteria criteria, QueryCriteria sortCriteria, boolean returnAllRows,
                                Character type) throws IdcNoSuchObjectException;

         /**
          * Queries the data service using the given query, with parameter criteria and sortCriteria, returnAllRows and type based on given namespace
          * @param namespace
          * @param query a not null database query instance
          * @param criteria a not null database query criteria
          * @param startIndex start index for the data to be read
          * @param returnLimit max number of rows to be read
          * @param sortCriteria database query SortCriteria
          * @return query result object
          * @throws IdcNoSuchObjectException database error
          */
         public QueryResult find(Namespace namespace,DatabaseQuery query, long startIndex, long returnLimit,
                                 QueryCriteria criteria, QueryCriteria sortCriteria, boolean returnAllRows,
                                 Character type) throws IdcNoSuchObjectException;
    /**
     * Queries the data service using the given query on multiple Namespaces
     *
     * @param namespace
     * @param query a not null database query instance
     * @param startIndex start index for the data to be read
     * @param returnLimit max number of rows to be read
     * @param retrieveAllRows true or false indicates whether all rows are needed
     * @return query result object
     * @throws IdcNoSuchObjectException database error
     */
    public QueryResult find(Namespace[] namespace, DatabaseQuery query,
                           long startIndex,
                           long returnLimit,
                           boolean retrieveAllRows,Character type,boolean exclusive)
                                     throws IdcNoSuchObjectException;
    /**
     * Calculates the count of the given query and criteria based on given namespaces
     *
     * @param namespaces
     * @param query a not null database query instance
     * @param criteria a not null database query criteria
     * @return count of the given query
     * @throws IdcNoSuchObjectException database error
     */
    public long count(Namespace[] namespaces, DatabaseQuery query, QueryCriteria criteria, Character type,boolean exclusive)
                                                throws IdcNoSuchObjectException;
}
