/*
 * Declares a query identified by its name whose parameters are held as key-value pairs, exposing
 * the underlying EclipseLink DatabaseQuery, the argument values in parameter-key order, and a
 * findAll that runs it.
 */
package com.galtaren.query;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.message.query.NamedCriteria;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.queries.DatabaseQuery;

public interface NamedQuery extends Query
{
    String getName();
    boolean isDynamic();
    void setDynamic(boolean flag);
    List getParameterKeys();
    void setParameters(Map params);
    void setParameters(NamedCriteria namedCrieria);
    Map getParameters();
    void setParameter(String key, Object value);
    Object getParameter(String key);
    DatabaseQuery getQuery();
    Vector getQueryArguments();

    Collection findAll() throws IdcNoSuchObjectException;
}
