package com.galtaren.finance.dealing;

/**
 * This interface represents the types of the response received from the providers.
 * 
 * 
 */
public interface ResponseType
{
    /**
     * Default response type
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * Provider rejected with the provider to be removed from further subscription requests
     */
    public static final int REJECT_PROVIDER = 1;

    /**
     * Provider rejected with the subscription to be cancelled without resubscription
     */
    public static final int REJECT_AUTO_CANCEL = 2;

}
