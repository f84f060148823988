package com.galtaren.finance.dealing;

import com.galtaren.persistence.Entity;

/**
 * RequestEvent is used to keep track of events on Request
 * 
 * 
 */
public interface RequestEvent extends Entity
{
    /**
     * Returns event name associated with the request event
     * 
     * @return - name
     */
    public abstract String getName();

    /**
     * Sets event name of request event
     * 
     * @param name
     *            event name
     */
    public abstract void setName(String name);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam1();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam1(String param);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam2();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam2(String param);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam3();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam3(String param);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam4();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam4(String param);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam5();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam5(String param);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam6();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam6(String param);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam7();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam7(String param);

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public abstract String getParam8();

    /**
     * Sets parameter of request event
     * 
     * @param param
     *            parameter
     */
    public abstract void setParam8(String param);

    /**
     * Returns sequence id of the event
     * 
     * @return - sequence id
     */
    public abstract long getSeqID();

    /**
     * Sets sequence id of the event
     * 
     * @param seqID
     *            - sequence id
     */
    public abstract void setSeqID(long seqID);

    /**
     * Returns request associated with request event
     * 
     * @return - request
     */
    public abstract Request getRequest();

    /**
     * Sets request for event
     * 
     * @param request
     *            request
     * @throws UnsupportedOperationException
     *             if this operation is not supported
     */
    public abstract void setRequest(Request request) throws UnsupportedOperationException;

}
