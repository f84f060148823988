package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendarC;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.dateGeneration.BusinessCalendarSettlementDateRule;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * The loader class for settlement date rules. Looks up the existing rules in database based on the short name before assigning the new object.
 */
public class SettlementDateRuleLoaderC extends FileLoaderC implements DataLoader {
	/** The Constant NAME. */
	public final static String NAME = "Integral5 Settlement Date Rule Loader";

	/** The Constant HOL_CAL_1_KEY. */
	public final static String HOL_CAL_1_KEY = "Holiday Cal 1";

	/** The Constant IGNORE_HOL_CAL_FOR_LAG. */
	public final static String IGNORE_HOL_CAL_FOR_LAG = "IgnoreCalendarForLag";

	/** The Constant HOL_CAL_2_KEY. */
	public final static String HOL_CAL_2_KEY = "Holiday Cal 2";

	/** The Constant HOL_CAL_3_KEY. */
	public final static String HOL_CAL_3_KEY = "Holiday Cal 3";

	/** The Constant LAG_KEY. */
	public final static String LAG_KEY = "Lag";

	/** The Constant TYPE_KEY. */
	public final static String TYPE_KEY = "Type";

	/** The Constant SPOT_DATE_RULE. */
	public final static String SPOT_DATE_RULE = "SpotCal";

	/** The Constant LAG_TYPE_KEY. */
	public final static String LAG_TYPE_KEY = "Lag Type";

	/** The Constant ROLL_CONV_KEY. */
	public final static String ROLL_CONV_KEY = "Roll Conv";

	/** The HashMap used to hold persisted holiday calendars. */
	private HashMap holCals;

	/** The existing settlement date rules. */
	private HashMap existingSettlementDateRules = new HashMap();

	/** The HashMap used to hold persisted roll conventions. */
	private HashMap rollConventions;

	/**
	 * Constructs a settlement date rule loader.
	 */
	public SettlementDateRuleLoaderC() {
		super(NAME);
	}

	/**
	 * Gets the new settlement date rule.
	 * 
	 * @param type
	 *            the type
	 * @return the new business calendar settlement date rule
	 */
	public BusinessCalendarSettlementDateRule getNewBusinessCalendarSettlementDateRule(String type) {
		// The type argument is not used; every rule is created the same way.
		BusinessCalendarSettlementDateRule sdr = DateGenerationFactory.newBusinessCalendarSettlementDateRule();
		return sdr;
	}

	/**
	 * Load the settlement date rules from the specified file.
	 * 
	 * @param aFileName
	 *            the full path name of the file to load.
	 * 
	 * @return <i>true</i> if the rules are loaded successfully.
	 */
	public boolean load(String aFileName) {
		boolean passed = true;
		// Existing rules are read first so that entries in the file overwrite rules with the same
		// short name instead of adding new ones.
		startTransaction();
		// read all the existing rules into memory so that the files can overwrite them
		passed &= readExistingSettlementDateRules();
		// Holiday calendars and roll conventions must already be in the database; the file can
		// only refer to them by short name.
		passed &= loadHolidayCalendars();
		passed &= loadRollConventions();
		passed &= loadSettlementDateRules4_0(aFileName);
		endTransaction(passed);
		return passed;
	}

	/**
	 * Loads existing existing holiday calendars into the internal HashMap.
	 * 
	 * @return <i>true</i> if the existing objects are successfully read from the database, false otherwise.
	 */
	protected boolean loadHolidayCalendars() {
		holCals = new HashMap();
		// read all objects from the database
		Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			holCals.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Loads existing existing roll conventions into the internal HashMap.
	 * 
	 * @return <i>true</i> if the existing objects are successfully read from the database, false otherwise.
	 */
	protected boolean loadRollConventions() {
		rollConventions = new HashMap();
		// read all objects from the database
		Vector objs = getTransaction().readAllObjects(RollConvention.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			rollConventions.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Create a settlement date rule from the properties defined in the hash map and register the object into the current transaction.
	 * 
	 * @param props
	 *            the properties defined for this rule.
	 * 
	 * @return the settlement date rule object
	 */
	public Object loadSettlementDateRule(HashMap props) {
		BusinessCalendarSettlementDateRule sdr = null;
		String shortName = (String) props.get("ShortName");
		String longName = (String) props.get("LongName");
		String description = (String) props.get("Description");
		String holCal1 = (String) props.get(HOL_CAL_1_KEY);
		String holCal2 = (String) props.get(HOL_CAL_2_KEY);
		String holCal3 = (String) props.get(HOL_CAL_3_KEY);
		String lag = (String) props.get(LAG_KEY);
		String lagType = (String) props.get(LAG_TYPE_KEY);
		String rollConv = (String) props.get(ROLL_CONV_KEY);
		String type = (String) props.get(TYPE_KEY);
		String ignoreHolidayCal = (String) props.get(IGNORE_HOL_CAL_FOR_LAG);

		try {
			// Entries with a missing or empty ShortName are skipped and return null.
			if ((shortName != null) && (shortName.length() > 0)) {
				if (this.existingSettlementDateRules.containsKey(shortName)) {
					sdr = (BusinessCalendarSettlementDateRule) existingSettlementDateRules.get(shortName);
				} else {
					sdr = getNewBusinessCalendarSettlementDateRule(type);
					sdr = (BusinessCalendarSettlementDateRule) getTransaction().registerObject(sdr);
					this.existingSettlementDateRules.put(shortName, sdr);
				}

				setNamedEntityAttributes(sdr, props);

				// A rule without a business calendar gets a new one before the calendar fields
				// below are set on it.
				if (sdr.getBusinessCalendar() == null) {
					sdr.setBusinessCalendar(BusinessCalendarFactory.newBusinessCalendar());
				}

				// An unknown or missing holiday calendar name leaves the existing calendar slot
				// unchanged.
				HolidayCalendar holCalE = (HolidayCalendar) holCals.get(holCal1);
				if (holCalE != null) {
					((BusinessCalendarC) sdr.getBusinessCalendar()).setHolidayCalendar1(holCalE);
				}
				holCalE = (HolidayCalendar) holCals.get(holCal2);

				if (holCalE != null) {
					((BusinessCalendarC) sdr.getBusinessCalendar()).setHolidayCalendar2(holCalE);
				}

				holCalE = (HolidayCalendar) holCals.get(holCal3);
				if (holCalE != null) {
					((BusinessCalendarC) sdr.getBusinessCalendar()).setHolidayCalendar3(holCalE);
				}

				RollConvention rollConvE = (RollConvention) rollConventions.get(rollConv);
				// A roll convention name that is not found sets the convention to null, which
				// clears any previous value.
				if (rollConv != null) {
					sdr.getBusinessCalendar().setRollConvention((RollConvention) rollConventions.get(rollConv));
				}

				if (lag != null && lag.length() > 0) {
					// A non-numeric Lag throws and makes the whole entry fail.
					sdr.getBusinessCalendar().setLag(new Integer(lag));
				}

				// Any value other than "Business", ignoring case, is stored as a calendar-day lag.
				if (lagType != null && lagType.length() > 0) {
					// 0 for business day lag, 1 for calendar day lag
					sdr.getBusinessCalendar().setLagType(lagType.equalsIgnoreCase("Business") ? 0 : 1);
				}
			}
		} catch (Exception e) {
			logError("SettlementDateRuleLoaderC: error processing SettlementDateRule " + shortName, e);
			sdr = null;
		}

		return sdr;
	}

	/**
	 * Load Integral Version 4.0 format settlement date rules.
	 * 
	 * @param aFileName
	 *            the name of the file to load.
	 * 
	 * @return <i>true</i> if the file is loaded successfully, false otherwise.
	 */
	public boolean loadSettlementDateRules4_0(String aFileName) {
		return loadNewObjects("Settlement Date Rule", aFileName, "loadSettlementDateRule");
	}

	/**
	 * Read existing settlement date rules from the database.
	 * 
	 * @return <i>true</i> if the settlement date rules are read successfully.
	 */
	private boolean readExistingSettlementDateRules() {

		// This fills the map that was created when the loader was constructed, so existing rules
		// are never cleared between loads on the same instance.
		Vector objs = getTransaction().readAllObjects(BusinessCalendarSettlementDateRule.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			existingSettlementDateRules.put(ne.getShortName(), ne);
		}

		return true;
	}

	/**
	 * Runs the loader from the command line.
	 * 
	 * @param args
	 *            the command line arguments. Use valid options as defined in FileLoader.
	 **/
	public static void main(String[] args) {
		SettlementDateRuleLoaderC loader = new SettlementDateRuleLoaderC();
		try {
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) {
			loader.logError("Error loading settlement date rules", e);
		}
	}

}
