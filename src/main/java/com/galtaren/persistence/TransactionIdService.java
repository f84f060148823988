package com.galtaren.persistence;

/**
 * TransactionIdService defines the methods used to generate transaction and order IDs.
 */
public interface TransactionIdService {

	/** 
	 * Generates and returns a new ID.
	 * @param aSchema The schema in which the ID is desired.
	 * @return The next available ID.
	 */
	public String getID(String aSchema);

    /**
     * <b>[Wrapper to get ID with a prefix]</b> Generates and returns a new ID using a specific prefix.
     * @param prefix The prefix provided by the calling application.
     * @param aSchema The schema in which the ID is desired.
     * @return The next available ID.
     */
    public String getIDWithPrefix( String aSchema, String prefix );

    /**
     * Generates and returns a new ID.
     * @param aSchema The schema in which the ID is desired.
     * @param channel The channel that is used to get configuration information
     * @return The next available ID.
     */
    public String getID(String aSchema, String channel);
    
    /**
     * <b>[Wrapper to get ID with a prefix]</b> Generates and returns a new ID using the configuration information for the channel.
     * @param aSchema The schema in which the ID is desired.
     * @param channel The channel that is used to get configuration information
     * @param prefix The prefix provided by the calling application. Will override any channel config if provided.
     * @return The next available ID.
     */
    public String getIDWithPrefix( String aSchema, String channel, String prefix );

	
	/** 
	 * Generates and returns a new order ID.
	 * @param aSchema The name of the schema in which the ID is desired.
	 * @return The next available ID.
	 */
	public String getOrderID(String aSchema);
	
}
