package com.galtaren.finance.dealing;

import com.galtaren.persistence.EntityC;

import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * RequestEventC is used to keep track of events on a Request
 * 
 *
 */
public class RequestEventC extends EntityC implements RequestEvent
{

    /**
     * 0 means "not assigned"; setRequest derives a value only while the id is still 0.
     */
    private long seqID;

    private String name;

    private String param1;

    private String param2;

    private String param3;

    private String param4;

    private String param5;

    private String param6;

    private String param7;

    private String param8;

    /**
     * The tx request
     */
    private ValueHolderInterface request = new ValueHolder();

    /**
     * Returns event name associated with the request event
     * 
     * @return - name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Sets event name of request event
     * 
     * @param _name
     *            event name
     */
    public void setName(String _name)
    {
        this.name = _name;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam1()
    {
        return this.param1;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val1
     *            parameter
     */
    public void setParam1(String val1)
    {
        this.param1 = val1;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam2()
    {
        return this.param2;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val1
     *            parameter
     */
    public void setParam2(String val1)
    {
        this.param2 = val1;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam3()
    {
        return param3;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val
     *            parameter
     */
    public void setParam3(String val)
    {
        this.param3 = val;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam4()
    {
        return param4;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val
     *            parameter
     */
    public void setParam4(String val)
    {
        this.param4 = val;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam5()
    {
        return param5;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val
     *            parameter
     */
    public void setParam5(String val)
    {
        this.param5 = val;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam6()
    {
        return param6;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val
     *            parameter
     */
    public void setParam6(String val)
    {
        this.param6 = val;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam7()
    {
        return param7;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val
     *            parameter
     */
    public void setParam7(String val)
    {
        this.param7 = val;
    }

    /**
     * Returns parameter associated with the request event
     * 
     * @return - parameter
     */
    public String getParam8()
    {
        return param8;
    }

    /**
     * Sets parameter of request event
     * 
     * @param val
     *            parameter
     */
    public void setParam8(String val)
    {
        this.param8 = val;
    }

    /**
     * Returns sequence id of the event
     * 
     * @return - sequence id
     */
    public long getSeqID()
    {
        return seqID;
    }

    /**
     * Sets sequence id of the event
     * 
     * @param sequenceID
     *            - sequence id
     */
    public void setSeqID(long sequenceID)
    {
        this.seqID = sequenceID;
    }

    /**
     * Returns request associated with request event
     * 
     * @return - request
     */
    public Request getRequest()
    {
        // Returns null until a request has been set.
        return (Request) this.request.getValue();
    }

    /**
     * Sets request for event
     * 
     * @param _request
     *            - request
     * @throws UnsupportedOperationException
     *             if a request is already associated
     */
    public void setRequest(Request _request) throws UnsupportedOperationException
    {
        // An event can be bound to a request at most once. Once a request is set, any later call
        // throws, even with null.
        Request origRequest = (Request) this.request.getValue();

        if (origRequest != null)
        {
            throw new UnsupportedOperationException("Can not set new Request object on already associated RequestEvent Object.");
        }

        // Null while unbound resets the id to 0 and leaves the holder empty.
        if (_request == null)
        {
            this.seqID = 0;
        }
        else
        {
            // A nonzero id set beforehand is kept; only an unset id is derived from the sibling
            // events.
            if (this.seqID == 0)
            {
                Collection<RequestEvent> requestEvents = _request.getRequestEvents();
                // With no existing events the id stays 0, so the first event of a request gets 0.
                if (requestEvents != null && !requestEvents.isEmpty())
                {
                    long maxSeqID = 0;
                    for (RequestEvent requestEvent : requestEvents)
                    {
                        if (maxSeqID < requestEvent.getSeqID())
                        {
                            maxSeqID = requestEvent.getSeqID();
                        }
                    }

                    // One past the highest existing id. For example, existing ids 1, 4 and 2 give
                    // this event 5. Gaps are not filled.
                    this.seqID = maxSeqID + 1;
                }
            }

            // The event adds itself to the request's collection, so callers must not add it again.
            // The collection must be non-null and modifiable here.
            _request.getRequestEvents().add(this);
        }
        // The holder is set last, after the id and the request's collection have been updated.
        this.request.setValue(_request);
    }
}
