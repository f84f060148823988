/*
 * Creates or updates multicast ports keyed by logical name. load first caches the transaction's
 * existing MulticastPortC objects in multicastPorts, then passes loadMulticastPorts to
 * loadNewObjects. Each record reuses the cached port with the same logical name, or creates one.
 * The port is registered, then the logical name and the numeric Port are set on the registered
 * copy.
 */
package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.transport.multicast.MulticastPort;
import com.galtaren.transport.multicast.MulticastPortC;

import java.util.HashMap;
import java.util.Vector;

/**
 * The MulticastPortLoaderC class loads MulticastPorts
 * in an INT5 system from a file.
 */

public class MulticastPortLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5Multicast Port Loader";
	public static final String LOGICAL_NAME = "LogicalName";
	public static final String PORT = "Port";
	private HashMap multicastPorts;

	/**
	 * Constructor.
	 */
	public MulticastPortLoaderC()
	{
	   super( NAME );
	}

	public boolean load( String aFileName )
	{
		boolean passed = true;

		startTransaction();
		passed &= loadMulticastPortsInMemory();
		passed &= loadMulticastPorts4_0(aFileName);
		endTransaction( passed );

		return passed;
	} // load

	/**
	 * The cache is rebuilt on every load call. If two stored ports share a logical name, the later
	 * one in the read order wins.
	 */
	private boolean loadMulticastPortsInMemory() {
		multicastPorts = new HashMap();

		Vector objs = getTransaction().readAllObjects(MulticastPortC.class);
		for (int i = 0; i < objs.size(); i++) {
			MulticastPortC mcport = (MulticastPortC)objs.elementAt(i);
			multicastPorts.put(mcport.getLogicalPortName(), mcport);
		} // for
		return true;
	}

   public Object loadMulticastPorts(HashMap props)
   {
	   MulticastPort multicastPort = null;
	   String logicalName = (String)props.get( LOGICAL_NAME );
	   try {
		   // A record without LogicalName yields null and touches no port.
		   if( logicalName != null ) {
			   multicastPort = (MulticastPortC)multicastPorts.get(logicalName);

			   if (multicastPort == null) {
				   multicastPort = new MulticastPortC();
			   } // if

		// The setters below act on the registered copy, so the transaction sees the changes to a
		// reused or new port.
		multicastPort = (MulticastPortC)getTransaction().registerObject( multicastPort );

		multicastPort.setLogicalPortName(logicalName);
		// Port must be a decimal int; a missing or non-numeric value is logged with the logical
		// name, and null is returned.
		multicastPort.setPort(Integer.parseInt((String)props.get(PORT)));
		   } // if
	} // try
	catch( Exception e ) {
		logError( "Error processing multicastPort " + logicalName, e );
		multicastPort = null;
	} // catch
	return multicastPort;
   }


   public boolean loadMulticastPorts4_0(String afilename)
   {
	   return loadNewObjects("Type",
					 afilename,
					 "loadMulticastPorts");
   } // loadMulticastPorts4_0

   	/**
	 * Starts the Multicast Port Loader.
	 */
	public static void main( String[] args )
	{
		MulticastPortLoaderC loader = new MulticastPortLoaderC();
		try
		{
			loader.setOptions( args );
			loader.run();
		} // try
		catch( Exception e )
		{
			loader.logError( "Error loading types", e );
		} // catch
	} // main
} // MulticastPortLoaderC
