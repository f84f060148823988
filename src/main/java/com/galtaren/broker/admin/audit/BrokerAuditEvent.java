package com.galtaren.broker.admin.audit;

import com.galtaren.audit.AuditEvent;

/**
 * BrokerAuditEvent.
 *
 */
public interface BrokerAuditEvent
    extends AuditEvent
{
    /**
     * This method returns the value of the string 18 parameter in the audit entity.
     *
     * @return A <code>String</code> value that is equal to the value of the string 18 parameter.
     */
    public String getStringArg18();


    /**
     * This method sets the value for whether the audit entry is compressed.
     *
     * @param isCompressed A <code>boolean</code> value that indicates if the audit entry is compressed.
     */
    public void setCompressed(boolean isCompressed);


    /**
     * This method returns the value for whether the audit entry is compressed.
     *
     * @return A <code>boolean</code> value that indicates whether the audit entry is compressed.
     */
    public boolean isCompressed();

} //BrokerAuditEvent
