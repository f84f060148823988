package com.galtaren.message;

/**
 * An interface for representing the standard rejection message.
 */
public interface StandardRejectionMessage extends RejectionMessage
{
    /**
     * Numeric code of this standard rejection, which is separate from its text.
     */
    public int getErrorCode();
    public void setErrorCode(int errorCode);
}
