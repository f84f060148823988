/*
 * Loads instrument conventions from a data file inside one transaction, creating or updating each
 * one by short name. load first reads every stored holiday calendar, roll convention, instrument
 * and instrument convention into maps keyed by short name. It then hands the file to
 * loadNewObjects, which supplies row maps to loadInstrumentConvention. That per-row method
 * resolves the row's text references through those maps, so the preloads must run first.
 * Calendar-related columns go to a business calendar that getBusinessCalendar creates the first
 * time one is needed.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarC;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentConvention;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * This class is used to load InstrumentConventions to the database.
 *
 */
public class InstrumentConventionLoaderC extends FileLoaderC implements DataLoader
{
	public static final String NAME = "Integral5 InstrumentConvention Loader";
	/**
	 * Column headings used as keys into each row map passed to loadInstrumentConvention; when a
	 * column is missing, its value is null and the matching setter is skipped.
	 */
	public static final String INSTRUMENT_KEY = "Instrument";
	public static final String ROUNDINGTYPE_KEY = "RoundingType";
	public static final String TICKVALUE_KEY = "TickValue";
	public static final String HOL_CAL_1_KEY = "Holiday Cal 1";
	public static final String HOL_CAL_2_KEY = "Holiday Cal 2";
	public static final String HOL_CAL_3_KEY = "Holiday Cal 3";
	public static final String LAG_KEY = "Lag";
	public static final String LAG_TYPE_KEY = "Lag Type";
	public static final String ROLL_CONV_KEY = "Roll Conv";

	/**
	 * Short name to entity maps, filled by the preload methods and read by
	 * loadInstrumentConvention; each preload replaces its map, so load must refill them before any
	 * file rows are processed.
	 */
	private HashMap holCals;				
	private HashMap rollConventions;		
	private HashMap instruments;
	/**
	 * Unlike the other three maps, this one is also written for each row, so a later row with the
	 * same short name updates the convention an earlier row registered instead of creating a
	 * second one.
	 */
	private HashMap instrumentConventions;

	/**
	 * Construct this object 
	 * 
	 */
	public InstrumentConventionLoaderC()
	{
		super(NAME);
	}

	/**
	 * load the instrumentConventions
	 * 
	 * @param aFileName is the source data file name
	 * @return true if successful
	 */
	@Override
	public boolean load(String aFileName)
	{
		// The non-short-circuit &= runs every step even after one returns false, and the combined
		// result is what endTransaction receives.
		boolean passed = true;
		startTransaction();
		passed &= loadHolidayCalendars();
		passed &= loadRollConventions();
		passed &= loadInstruments();
		passed &= loadInstrumentConventions();
		passed &= loadInstrumentConvention4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * pre-load the holiday calendars into a variable. 
	 * 
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected boolean loadHolidayCalendars()
	{
		// A fresh map on each call; if stored calendars share a short name, the last one read
		// wins. Always returns true, so it never fails load on its own.
		holCals = new HashMap();
		Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			holCals.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * pre-load the roll conventions into a variable. 
	 * 
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected boolean loadRollConventions()
	{
		rollConventions = new HashMap();
		Vector objs = getTransaction().readAllObjects(RollConvention.class);
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			rollConventions.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * pre-load the instruments into a variable. 
	 * 
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected boolean loadInstruments()
	{
		instruments = new HashMap();
		Vector objs = getTransaction().readAllObjects(Instrument.class);
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			instruments.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * pre-load the instrument Conventions into a variable. 
	 * 
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected boolean loadInstrumentConventions()
	{
		instrumentConventions = new HashMap();
		Vector objs = getTransaction().readAllObjects(InstrumentConvention.class);
		for (int i = 0; i < objs.size(); i++)
		{
			NamedEntity ne = (NamedEntity)objs.elementAt(i);
			instrumentConventions.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * load one instrumentConvention into the dbms. 
	 * 
	 * @param props contains the initialization parameters (column values) for InstrumentConvention
	 * @return the newly loaded InstrumentConvention or null
	 */
	public Object loadInstrumentConvention(HashMap props)
	{
		// Stays null and is returned without logging when the row has no ShortName, and becomes
		// null after logging when any step throws.
		InstrumentConvention conv = null;
		String shortName = (String)props.get("ShortName");
		String instr = (String)props.get(INSTRUMENT_KEY);
		String roundingType = (String)props.get(ROUNDINGTYPE_KEY);
		String tickValue = (String)props.get(TICKVALUE_KEY);
		String holCal1 = (String)props.get(HOL_CAL_1_KEY);
		String holCal2 = (String)props.get(HOL_CAL_2_KEY);
		String holCal3 = (String)props.get(HOL_CAL_3_KEY);
		String lag = (String)props.get(LAG_KEY);
		String lagType = (String)props.get(LAG_TYPE_KEY);
		String rollConv = (String)props.get(ROLL_CONV_KEY);
		try
		{
			if (shortName != null)
			{
				conv = (InstrumentConvention)instrumentConventions.get(shortName);
				if (conv == null)
				{
					conv = InstrumentFactory.newInstrumentConvention();
					conv.setShortName(shortName);
					// The object returned by the transaction, not the new instance, is the one
					// cached and edited from here on.
					conv = (InstrumentConvention)getTransaction().registerObject(conv);
				}
				else
				{
					// Stored conventions are registered as well, so the edits below go to the
					// object the transaction returns.
					conv = (InstrumentConvention)getTransaction().registerObject(conv);
				}
				instrumentConventions.put(shortName, conv);
				setNamedEntityAttributes(conv, props);
				// An instrument name that matches nothing, or a missing column, leaves the
				// convention's current instrument untouched.
				Instrument instrE = (Instrument)instruments.get(instr);
				if (instrE != null)
				{
					conv.setInstrument(instrE);
				}
				if (roundingType != null)
				{
                    // A non-numeric or empty value throws NumberFormatException, which the catch
                    // turns into a logged error and a null result; TickValue and Lag behave the
                    // same way.
                    Integer roundingTypeI = Integer.parseInt(roundingType);
					conv.setRoundingType(roundingTypeI);
				}
				if (tickValue != null)
				{
                    Double tickValueD = Double.parseDouble(tickValue);
					conv.setTickValue(tickValueD);
				}
				// Each holiday calendar slot is set only when its name resolves, so an unknown
				// name keeps whatever the calendar already held in that slot.
				HolidayCalendar holCalE = (HolidayCalendar)holCals.get(holCal1);
				if (holCalE != null)
				{
					getBusinessCalendar(conv).setHolidayCalendar1(holCalE);
				}
				holCalE = (HolidayCalendar)holCals.get(holCal2);
				if (holCalE != null)
				{
					getBusinessCalendar(conv).setHolidayCalendar2(holCalE);
				}
				holCalE = (HolidayCalendar)holCals.get(holCal3);
				if (holCalE != null)
				{
					getBusinessCalendar(conv).setHolidayCalendar3(holCalE);
				}
				RollConvention rollConvE = (RollConvention)rollConventions.get(rollConv);
				if (rollConvE != null)
				{
					getBusinessCalendar(conv).setRollConvention((RollConvention)rollConventions.get(rollConv));
				}
				// Empty strings are skipped here, unlike RoundingType and TickValue, where an
				// empty value throws.
				if (lag != null && lag.length() > 0)
				{
					getBusinessCalendar(conv).setLag(new Integer(lag));
				}
				// Matching is case-insensitive, so "BUSINESS" gives 0, while a value such as
				// "Calendar" gives 1.
				if (lagType != null && lagType.length() > 0)
				{
					// 0 for business-day lag, 1 otherwise
					getBusinessCalendar(conv).setLagType(lagType.equalsIgnoreCase("Business") ? 0 :
																								 1);
				}
			}
		}
		catch (Exception e)
		{
			logError("Error processing conv " + shortName, e);
			conv = null;
		}
		return conv;
	}

	/**
	 * get the business calendar, creating one if none is set
	 * 
	 * @param conv is the InstrumentConvention
	 * @return BusinessCalendar contained within the InstrumentConvention 
	 */
	private BusinessCalendarC getBusinessCalendar(InstrumentConvention conv)
	{
		// A calendar is created and attached only when first needed, so a convention whose rows
		// name no calendar, roll convention, lag or lag type keeps none; the final cast expects a
		// BusinessCalendarC.
		BusinessCalendar bc = conv.getBusinessCalendar();
		if (bc == null)
		{
			bc = BusinessCalendarFactory.newBusinessCalendar();
			conv.setBusinessCalendar(bc);
		}
		return (BusinessCalendarC)bc;
	}

	/**
	 * load a set of InstrumentConvention objects. 
	 * 
	 * @param aFileName is the source data file
	 * @return true if successful
	 */
	public boolean loadInstrumentConvention4_0(String aFileName)
	{
		// The last argument is the name of the per-row method loadInstrumentConvention and must
		// stay in step with it.
		return loadNewObjects("InstrumentConventions", aFileName, "loadInstrumentConvention");
	}

	/**
	 * used to load InstrumentConvention
	 *
	 * @param args Command line arguments
	 */
	public static void main(String [] args)
	{
		// setOptions must come before run; an exception from either is logged, not rethrown.
		InstrumentConventionLoaderC loader = new InstrumentConventionLoaderC();
		try
		{
			loader.setOptions(args);
			loader.run();
		}
		catch (Exception e)
		{
			loader.logError("Error loading InstrumentConventions", e);
		}
 	}
}
