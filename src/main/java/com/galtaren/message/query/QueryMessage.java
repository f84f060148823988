package com.galtaren.message.query;

import com.galtaren.message.Message;

/**
 * A message that carries a query request and, once answered, its result.
 */
public interface QueryMessage extends Message {

    /**
     * May return null until setQueryCriteria has been called.
     */
    public QueryCriteria getQueryCriteria();

    /**
     * Sets the query criteria for this QueryMessage request. 
     * <pre>
     * Values are entity classname, the actual criteria (named or pair of field & value)
     * and query result controls (first and last item, include total items).
     * </pre>
     *
     * @param qc - a QueryCriteria object
     */
    public void setQueryCriteria(QueryCriteria qc);

    /**
     * Null on a request until a result is attached.
     */
    public QueryResult getQueryResult();

    /**
     * Sets the query result for this <code>QueryMessage</code> response.
     *
     * @param qr - a QueryResult object
     */
    public void setQueryResult(QueryResult qr);
}
