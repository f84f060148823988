/*
 * Loads moveable feasts, each built from a list of dates, from a file within one transaction. load
 * passes the name loadMoveableFeast to loadNewObjects as the per-record handler. The record's
 * parallel Year, Month and Day lists become the feast's dates. The feast is registered, and its
 * names are set on the registered copy.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.MoveableFeast;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The MoveableFeastLoaderC class loads moveable feasts
 * in an INT5 system from a file.
 */

public class MoveableFeastLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 Moveable Feast Loader";
	public static final String YEAR_KEY = "Year";
	public static final String MONTH_KEY = "Month";
	public static final String DAY_KEY = "Day";
    private HashMap dummy = null;

	/**
	 * Constructor.
	 */
	public MoveableFeastLoaderC()
	{
		super(NAME);
	}

	public boolean load( String aFileName )
	{
		boolean passed = true;

		startTransaction();
		passed &= loadMoveableFeasts4_0( aFileName );
		endTransaction( passed );

		return passed;
	} // load

	public Object loadMoveableFeast(
			HashMap props )
	{
		MoveableFeast mf = null;
		String shortName = (String)props.get( "ShortName" );
		String longName = (String)props.get( "LongName" );
		String description = (String)props.get( "Description" );
		// Year, Month and Day are parallel lists of numeric strings, and element i of each forms
		// one date. The Year list's size drives the loop, so Month and Day need at least as many
		// entries, or the get throws and the record yields null.
		List year = (List)props.get( YEAR_KEY );
		List month = (List)props.get( MONTH_KEY );
		List day = (List)props.get( DAY_KEY );

		try
		{
			if( shortName != null )
			{
				List dates = new ArrayList();

				for( int i = 0; i < year.size(); i++ )
				{
					int y = new Integer( (String)year.get( i ) ).intValue();
					int m = new Integer( (String)month.get( i ) ).intValue();
					int d = new Integer( (String)day.get( i ) ).intValue();

					// newDate takes its arguments month first, then day, then year.
					IdcDate date = DateTimeFactory.newDate( m, d, y );
					dates.add( date );
				} // for

				mf = DateGenerationFactory.newMoveableFeast( dates );
				// ShortName is always set on the registered copy; LongName and Description are set
				// only when present.
				mf = (MoveableFeast)getTransaction().registerObject( mf );

				mf.setShortName( shortName );
				if( longName != null ) mf.setLongName( longName );
				if( description != null ) mf.setDescription( description );
				} // if
		}
		catch( Exception e )
		{
			// A non-numeric entry, a short list or a missing list all end here, and null is
			// returned.
			logError( "Error processing MoveableFeast " + shortName, e );
			mf = null;
		} // catch

		return mf;
	} // loadMoveableFeast

	public boolean loadMoveableFeasts4_0( String aFileName )
	{
		return loadNewObjects( "Moveable Feasts", aFileName, "loadMoveableFeast" );
	} // loadMoveableFeasts4_0

	/**
	 * Starts the MoveableFeastLoaderC.
	 */
	public static void main( String[] args )
	{
		MoveableFeastLoaderC loader = new MoveableFeastLoaderC();
		try
		{
			loader.setOptions( args );
			loader.run();
		} // try
		catch( Exception e )
		{
			loader.logError( "Error loading moveable feasts", e );
		} // catch
	} // main
} // MoveableFeastLoaderC
