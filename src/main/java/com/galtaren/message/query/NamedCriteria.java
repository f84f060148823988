package com.galtaren.message.query;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Names a query and carries its parameters; the parameter collection stays null until set or first
 * added to.
 */
public class NamedCriteria {
    protected String queryName;
    protected Collection queryParameters;

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String name) {
        queryName = name;
    }

    public Collection getQueryParameters() {
        return queryParameters;
    }

    /**
     * Allocates the new ArrayList and copies values of the given collection into it.
     *
     * @param params - a list of <code>QueryParameter</code>s
     */
    public void setQueryParameters(Collection params) {
        // A null argument clears the parameters instead of throwing, so later callers must expect
        // null.
        if (params == null) {
            queryParameters = null;
            return;
        }

        // Copying into a new list means later changes to the caller's collection do not reach this
        // criteria.
        queryParameters = new ArrayList(params.size());
        queryParameters.addAll(params);
    }

    public void addQueryParameter(QueryParameter param) {
        // Lazily creates the list so adding works even if setQueryParameters was never called or
        // was given null.
        if (queryParameters == null) {
            queryParameters = new ArrayList();
        }
        queryParameters.add(param);
    }
}
