package com.galtaren.dbms.migration.integral5_2_3__5_2_4;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.Holiday;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayDateRule;
import com.galtaren.finance.dateGeneration.HolidayDateRuleCalendar;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Converts each HolidayDateRule that evaluates to exactly one day within a
 * single year into a Holiday object, and deletes the converted rules that are
 * not shared.
 */

public class HolidayDateRuleMigrationC extends FileLoaderC implements DataLoader {
	// -------------------------------------------------------------------------
	// static constants
  	public static final String NAME = "Integral5 HolidayDateRule Migration";

  	public static final String NAME_KEY = "Name";

	// -------------------------------------------------------------------------
	// members
  	private HashMap existingHolidays = new HashMap();
  	private HashMap existingHolidayDateRules = new HashMap();
  	private HashMap existingHolidayDateRulesTobeRemoved = new HashMap();

	// -------------------------------------------------------------------------
	// constructors
	public HolidayDateRuleMigrationC() {
		super(NAME);
	}

	public boolean load(String aFileName) {
        boolean passed = true;

        startTransaction();
        
        // Both indexes must be built before migrating: conversion looks up existing holidays to
        // avoid duplicates, and removal looks up rules by their key.
        passed &= loadExistingHolidays();
        passed &= loadExistingHolidayDateRules();
        passed &= migrateHolidayDateRules();
        // Deletion is collected and done last so the rule map is not changed while it is being
        // iterated.
        passed &= removeCollectedHolidayDateRules();

        endTransaction(passed);

        return passed;
    }

	// Index the existing holidays by calendar, date and name
	private boolean loadExistingHolidays(){
		Vector objs = getTransaction().readAllObjects(Holiday.class);
		for (int i=0; i<objs.size(); i++){
			Holiday holidayDate = (Holiday) objs.elementAt(i);
			HolidayCalendar hc = holidayDate.getHolidayCalendar();
			if (hc!=null){
				// The key is calendar short name plus date text plus holiday name, the same form
				// used for lookups in getASingleHoliday; holidays without a calendar are not
				// indexed.
				this.existingHolidays.put(getObjectID(hc.getShortName(), (holidayDate.getDate()).toString() + holidayDate.getName() ), holidayDate);
			}
		}
		return true;
	}

	// Index the existing holiday date rules by calendar and short name
	private boolean loadExistingHolidayDateRules(){
		Vector objs = getTransaction().readAllObjects(HolidayDateRule.class);
		for (int i=0; i<objs.size(); i++){
			HolidayDateRule hdr = (HolidayDateRule) objs.elementAt(i);
			HolidayCalendar hc = hdr.getHolidayCalendar();
			if (hc!=null){
				// Rules with the same calendar and short name overwrite each other, so only the
				// last one read is migrated.
				this.existingHolidayDateRules.put(getObjectID(hc.getShortName(), hdr.getShortName()), hdr);
			}
		}
		return true;
	}

	/*
	 * Loop over all holiday date rules and migrate those that evaluate to a single day
	 */
	protected boolean migrateHolidayDateRules(){
		int migratedhdr = 0;
		HolidayDateRule hdr = null;
		Iterator hdrIter = this.existingHolidayDateRules.values().iterator();
		while (hdrIter.hasNext()){
			hdr = (HolidayDateRule) hdrIter.next();
			try {
				boolean migrated = migrateHolidayDateRule(hdr);
				if (migrated){
					migratedhdr++;
				}
			} catch (Exception e) {
				logError("Error processing HolidayDateRule " + hdr.getShortName(), e);
				// The first rule that throws stops the whole migration, and load then ends the
				// transaction as failed.
				return false;
			}
		}
		log("***HolidayDateRule migration completed. Total / migrated: " +  this.existingHolidayDateRules.size() + " / " + migratedhdr);
		return true;
	}

	protected boolean migrateHolidayDateRule( HolidayDateRule hdr ){
		//check if the holiday date rule can be converted to a single date rule
		log("*** Checking HolidayDateRule: " + hdr.getHolidayCalendar().getShortName() +  ' ' + hdr.getShortName());
		Holiday singleDay = getASingleHoliday(hdr);
		if (singleDay == null){
			return false;
		}
		//we have a holiday to migrate
		log("*** Migrating HolidayDateRule: " + hdr.getHolidayCalendar().getShortName() +  ' ' + hdr.getShortName());
		String holCal = hdr.getHolidayCalendar().getShortName();
		markDateRuleForRemoval(holCal, hdr.getShortName());
		return true;
	}

	/*
	 * @param an HolidayDateRule object to examine whether it can be converted to single Holiday
	 * @return the Holiday that represents the one and only date that this Holiday Date Rule evaluates to <br>
	 *         or null if it can not be converted to single Holiday <br>
	 */
	protected Holiday getASingleHoliday(HolidayDateRule hdr){
		try {
			HolidayDateRuleCalendar cal = hdr.getHolidayCalendar();
			
			// A rule qualifies only if its year interval begins and ends in the same year, for
			// example 2005 to 2005.
			int beginYear = hdr.getUnderlyingDateRule().getYearRule().getIntervalBegin();
			int endYear = hdr.getUnderlyingDateRule().getYearRule().getIntervalEnd();
			if (beginYear != endYear){
				return null;		//the rule must cover exactly one year
			}
			
			IdcDate firstDay = IdcDateC.newDate(1, 1, beginYear);
			IdcDate lastDay = IdcDateC.newDate(12, 31, beginYear);
			// For year 2005 the window is 1 Jan 2005 to 31 Dec 2005 inclusive; exactly one date in
			// it is required.
			List dates = hdr.inclusiveDatesBetween(firstDay, lastDay);
			if (dates == null || dates.size() != 1){
				return null;	//either 0 days or many days
			}
			IdcDate theOnlyDate = (IdcDate) dates.get(0);
			Holiday singleHoliday = null;
			// The key uses the rule's long name because the new holiday is named after it, so an
			// equal holiday found earlier is reused instead of created again.
			String objectID = getObjectID(cal.getShortName(),theOnlyDate.toString() + hdr.getLongName());
			if (this.existingHolidays.containsKey(objectID)){
				singleHoliday = (Holiday) this.existingHolidays.get(objectID);
			} else {
				singleHoliday = makeHoliday(theOnlyDate, hdr, cal);
				// The new holiday is registered and added to the index, so a second rule giving
				// the same calendar, date and name reuses it.
				singleHoliday = (Holiday) getTransaction().registerObject(singleHoliday);
				this.existingHolidays.put(objectID, singleHoliday);
			}
			return singleHoliday;
		} catch (Exception e) {
			// Errors here only cause the rule to be skipped, not the migration to stop.
			logError("Error processing Holiday ", e );
			return null;
		}
	}

	/*
	 * @return a new Holiday for the given date, named after the holiday date rule
	 */
	private Holiday makeHoliday(IdcDate date, HolidayDateRule hdr, HolidayDateRuleCalendar cal){
		Holiday hol = DateGenerationFactory.newHoliday(date, hdr, cal);
		hol.setName(hdr.getLongName());
		return hol;
	}

	/*
	 * @return simple unique key for a HolidayDateRule and across HolidayCalendar
	 */
	private String getObjectID(String holidayCalendarShortName, String identifier){
		// Example: calendar "NYC" and identifier "XMAS" give "NYC-XMAS"; a calendar name
		// containing '-' can produce the same key as a different pair.
		return holidayCalendarShortName + '-'+ identifier;
	}

	/*
	 * Queue the holiday date rule with the given calendar and short name for deletion
	 */
	protected void markDateRuleForRemoval(String cal, String hdrshrtnm){
		String objectID = getObjectID(cal, hdrshrtnm);
		HolidayDateRule hdr = (HolidayDateRule) this.existingHolidayDateRules.get(objectID);
		this.existingHolidayDateRulesTobeRemoved.put(objectID, hdr);
	}

	protected boolean removeCollectedHolidayDateRules(){
		Iterator iterator = this.existingHolidayDateRulesTobeRemoved.values().iterator();
		while (iterator.hasNext()){
			HolidayDateRule hdr = (HolidayDateRule) iterator.next();
			// shared holiday date rules are kept
			if (hdr != null && hdr.isShared() == false){
				getTransaction().deleteObject(hdr);
			}
		}
		return true;
	}

    public static void main(String[] args) {
        HolidayDateRuleMigrationC loader = new HolidayDateRuleMigrationC();
        try {
        	loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error migrating the HolidayDateRule.", e);
        }
    }

}
