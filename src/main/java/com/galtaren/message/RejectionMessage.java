/*
 * Declares the contract for rejection messages: an error-message text, codes for how stored text
 * is matched against incoming text, and codes for the two message kinds.
 */
package com.galtaren.message;

import com.galtaren.persistence.Entity;

/**
 * An interface for representing rejection messages.
 */
public interface RejectionMessage extends Entity
{
    public int SEARCH_ATTRIBUTE_EXACT = 0;
    public int SEARCH_ATTRIBUTE_STARTS_WITH = 1;
    public int SEARCH_ATTRIBUTE_ENDS_WITH = 2;
    public int SEARCH_ATTRIBUTE_CONTAINS = 3;

    public int TYPE_PROVIDER_REJECTION = 0;
    public int TYPE_STANDARD_REJECTION = 1;

    public String getErrorMessage();
    public void setErrorMessage(String errorMessage);
}
