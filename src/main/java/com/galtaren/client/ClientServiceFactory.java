/*
 * Creates one ClientServiceC when the class loads and returns that same instance from every
 * getClientService call.
 */
package com.galtaren.client;

public class ClientServiceFactory
{
	private static ClientServiceFactory instance= new ClientServiceFactory();

    private ClientService clientService;

    private ClientServiceFactory()
    {
    	clientService = new ClientServiceC();
    }

    public static ClientService getClientService()
    {
        return instance.clientService;
    }
}
