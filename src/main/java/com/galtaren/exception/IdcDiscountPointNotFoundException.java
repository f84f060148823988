package com.galtaren.exception;

/**
 * IDC Discount Point Not Found Exception
 */
public class IdcDiscountPointNotFoundException extends IdcUnexpectedObjectException {
    /**
     * Creates a new instance.
     */
    public IdcDiscountPointNotFoundException(String description) {
        // Uses the default message key, the class name, with the description as the only
        // parameter.
        setMessageParameter(description);
    }
    /**
     * Creates a new instance.
     */
    public IdcDiscountPointNotFoundException(String description, Exception e) {
        super(e);
        setMessageParameter(description);
    }
}
