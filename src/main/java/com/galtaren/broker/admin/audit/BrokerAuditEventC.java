package com.galtaren.broker.admin.audit;

import com.galtaren.audit.AuditEventC;

/**
 * Audit Point implementation class.
 *
 */
public class BrokerAuditEventC
    extends AuditEventC
    implements BrokerAuditEvent
{
    /**
     * Initializes a new instance of the <code>BrokerAuditEventC</code> class.
     */
    public BrokerAuditEventC (  )
    {
        super(  );
    }

    /**
     * Initializes a new instance of the <code>BrokerAuditEventC</code> class with
     * additional environmental arguments.
     *
     * @param aComponent The component the event is taking place in
     * @param aAction The action the event is
     */
    public BrokerAuditEventC ( String aComponent, String aAction )
    {
        super( aComponent, aAction );
    }

    /**
     * Initializes a new instance of the <code>BrokerAuditEventC</code> class with
     * additional environmental arguments.
     *
     * @param aComponent The component the event is taking place in
     * @param aAction The action the event is
     * @param aType The specific type, additional classfication, of the event
     */
    public BrokerAuditEventC ( String aComponent, String aAction, String aType )
    {
        super( aComponent, aAction, aType );
    }


    /**
     * This method returns the value of the string 18 parameter in the audit entity.
     *
     * @return A <code>String</code> value that is equal to the value of the string 18 parameter.
     */
    public String getStringArg18()
    {
        String val = super.getStringArg18();
        return val;
    }


    /**
     * This method sets the value for whether the audit entry is compressed.
     *
     * @param isCompressed A <code>boolean</code> value that indicates if the audit entry is compressed.
     */
    public void setCompressed(boolean isCompressed)
    {
        // Stores 1 for true and 0 for false, so a value that was never set (null) is distinct from
        // an explicit false.
        if(isCompressed)
            this.setIntegerArg1(new Integer(1));
        else
            this.setIntegerArg1(new Integer(0));
    }


    /**
     * This method returns the value for whether the audit entry is compressed.
     *
     * @return A <code>boolean</code> value that indicates whether the audit entry is compressed.
     */
    public boolean isCompressed()
    {
        Integer intCompressed = this.getIntegerArg1();
        boolean isCompressed = false;
        // Null and any value other than 1 read as not compressed, so only 1 counts as true.
        if ( null != intCompressed && intCompressed.intValue() == 1 )
        {
            isCompressed = true;
        }
        return isCompressed;
    }



} // BrokerAuditEventC
