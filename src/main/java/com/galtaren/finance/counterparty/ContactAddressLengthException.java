/*
 * Exception for an over-long address line; it stores the line and the integer 35 as message
 * parameters.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.exception.IdcIllegalArgumentException;

public class ContactAddressLengthException extends IdcIllegalArgumentException {

    public ContactAddressLengthException(String addressLine) {
        Object[] messageParameters = { addressLine, new Integer(35) };
        setMessageParameters(messageParameters);
    }


}
