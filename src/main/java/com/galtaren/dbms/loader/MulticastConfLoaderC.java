/*
 * Keeps one multicast group configuration in the database. For each file record, it takes the
 * first MulticastGroupConfC the transaction reads, or creates one if none exists. It registers
 * that object and sets the next multicast address and next port from the record. All records are
 * handled inside the single transaction opened by load.
 */
package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.transport.multicast.MulticastGroupConfC;

import java.util.HashMap;
import java.util.Vector;

/**
 * The MulticastConfLoaderC class loads the multicast group configuration
 * in an INT5 system from a file.
 */

public class MulticastConfLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5" + "Multicast Conf Loader";
	public static final String NEXT_ADDRESS = "NextMulticastAddress";
	public static final String NEXT_PORT = "NextPort";
	private HashMap multicastConf;

	/**
	 * Constructor.
	 */
	public MulticastConfLoaderC()
	{
	   super( NAME );
	}

	public boolean load( String aFileName )
	{
		boolean passed = true;

		startTransaction();
		passed &= loadMulticastConf4_0(aFileName);
		endTransaction( passed );

		return passed;
	} // load

   public Object loadMulticastConf(HashMap props)
   {
	   MulticastGroupConfC mcgc = null;
	   try {
		   Vector objs = getTransaction().readAllObjects(MulticastGroupConfC.class);

		   if ((objs != null) && (objs.size() > 0)) {
			   // Only the first stored configuration is read and updated; any others are left
			   // untouched.
			   mcgc = (MulticastGroupConfC)objs.elementAt(0);
		   } else {
			   mcgc = new MulticastGroupConfC();
		   } // else

		mcgc = (MulticastGroupConfC)getTransaction().registerObject( mcgc );

		mcgc.setNextMulticastAddress((String)props.get(NEXT_ADDRESS));
		// NextPort must be a decimal int; a missing or non-numeric value throws, and the catch
		// below logs it and returns null.
		mcgc.setNextPort(Integer.parseInt((String)props.get(NEXT_PORT)));
	} // try
	catch( Exception e ) {
		logError( "Error processing multicastGroup confg", e );
		mcgc = null;
	} // catch
	return mcgc;
   }


   public boolean loadMulticastConf4_0(String afilename)
   {
	   return loadNewObjects("Type",
					 afilename,
					 "loadMulticastConf");
   } // loadMulticastConf4_0

   	/**
	 * Starts the Multicast Conf Loader.
	 */
	public static void main( String[] args )
	{
		MulticastConfLoaderC loader = new MulticastConfLoaderC();
		try
		{
			loader.setOptions( args );
			loader.run();
		} // try
		catch( Exception e )
		{
		   loader.logError( "Error loading MulticastConfLoaderC", e );
		} // catch
	} // main
} // MulticastConfLoaderC
