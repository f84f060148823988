/*
 * Base class for named queries: subclasses supply the EclipseLink query through createQuery and
 * the ordered parameter keys through setParameterKeys. Parameter values are kept in a map keyed by
 * name, and getQueryArguments lines them up in key order. findAll hands the whole object to the
 * query service from QueryFactory.
 */
package com.galtaren.query;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.message.query.NamedCriteria;
import com.galtaren.message.query.QueryParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.queries.DatabaseQuery;

public abstract class NamedQueryC extends QueryC implements NamedQuery
{
    private List parameters;
    private DatabaseQuery query;
    private Map parameterMap= new HashMap(5);
    private boolean dynamic = false;

     public String getName()
    {
        // The name is the runtime class name, so each subclass is its own named query.
        return getClass().getName();
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean aFlag) {
        this.dynamic = aFlag;
    }

    public List getParameterKeys()
    {
        return parameters;
    }

    public void setParameters(Map params)
    {
        // Replaces every existing value, unlike the NamedCriteria overload, which only adds or
        // overwrites entries.
        parameterMap.clear();
        parameterMap.putAll(params);
    }

    public void setParameters(NamedCriteria namedCrieria) {
        if (namedCrieria != null) {
            Collection queryParams = namedCrieria.getQueryParameters();
            if (queryParams != null && !queryParams.isEmpty()) {
                Iterator queryParamsIter = queryParams.iterator();

                while (queryParamsIter.hasNext()) {
                    QueryParameter queryParam = (QueryParameter) queryParamsIter.next();
                    setParameter(queryParam.getKey(), queryParam.getValue());
                }
            }
        }
    }

    public Map getParameters()
    {
        return parameterMap;
    }

    public void setParameter(String key, Object value)
    {
        parameterMap.put(key, value);
    }

    public Object getParameter(String key)
    {
        return parameterMap.get(key);
    }

    public DatabaseQuery getQuery()
    {
        if (query == null) {
            // Built once and cached; later parameter changes do not rebuild the query.
            query = createQuery();
        }

        return query;
    }

    protected void setParameterKeys(String[] args)
    {
        // Arrays.asList gives a fixed-size list backed by the given array.
        parameters = Arrays.asList(args);
    }

    protected void setParameterKeys(List args)
    {
        parameters = args;
    }

    protected abstract DatabaseQuery createQuery();

    public Vector getQueryArguments()
    {
        Vector result = new Vector();
        // Needs parameter keys set first; a key with no value yields null, so keys [a, b] with
        // only b=2 give [null, 2].
        for (Iterator args = getParameterKeys().iterator(); args.hasNext();) {
            result.add(getParameter((String) args.next()));
        }

        return result;
    }

    /**
     * Finds all instances of this named query class, based on the query's
     * semantics, using the query service.
     *
     * @return a collection of objects
     *
     */
    public Collection findAll() throws IdcNoSuchObjectException
    {
        // Passes this query to the query service, which decides how it is run.
        return QueryFactory.getQueryService().findAll(this);
    }
}
