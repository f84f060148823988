package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.businessCenter.BusinessCenterClassification;
import com.galtaren.businessCenter.BusinessCenterFactory;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.Organization;
import com.galtaren.workflow.ChangeSet;
import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class is responsible for creating business center entities based on
 * flat file input.
 *
 */
public class BusinessCenterLoaderC extends FileLoaderC implements DataLoader {
    /**
     * Loader Name
     */
    public static final String NAME = "Integral5 Business Center Loader";
    /**
     * Key for Business center classification
     */
    public static final String BUSINESS_CENTER_CLASSIFICATION_KEY = "BusinessCenterClassification";
    /**
     * Key for Reporting Currency
     */
    public static final String REPORTING_CURRENCY_KEY = "ReportingCurrency";
    /**
     * Key for Local Currency
     */
    public static final String LOCAL_CURRENCY_KEY = "LocalCurrency";
    /**
     * Key for Head Office Currency
     */
    public static final String HEAD_OFFICE_CURRENCY_KEY = "HeadOfficeCurrency";
    /**
     * Key for Business Calendar
     */
    public static final String BUSINESS_CALENDAR_KEY = "BusinessCalendar";
    /**
     * Key for Time Zone
     */
    public static final String TIMEZONE_KEY = "TimeZone";
    /**
     * Key for Holiday Calendar 1
     */
    public static final String HOLIDAY_CALENDAR_1_KEY = "HolidayCalendar1";
    /**
     * Key for Holiday Calendar 2
     */
    public static final String HOLIDAY_CALENDAR_2_KEY = "HolidayCalendar2";
    /**
     * Key for Holiday Calendar 3
     */
    public static final String HOLIDAY_CALENDAR_3_KEY = "HolidayCalendar3";
    /**
     * Key for Roll Time
     */
    public static final String ROLL_TIME_KEY = "RollTime";
    /**
     * Key for fx rate convention
     */
    public static final String FXRATECONVENTION_KEY = "FXRateConvention";
    /**
     * Key for business center organization
     */
    public static final String ORGANIZATION = "Organization";
    private HashMap classifications;
    private HashMap currencies;
    private HashMap businessCenters;
    private HashMap holidayCalendars;
    private HashMap fxRateConventions;
    private HashMap organizations;
    private HashMap states;


    /**
     * Creates a new BusinessCenterLoaderC object.
     */
    public BusinessCenterLoaderC() {
        super(NAME);
    }

    /**
     * Creates business center objects based on input in aFile.
     *
     * @param aFileName name of the flat file to process
     *
     * @return true if successful, false otherwise.
     */
    @Override
    public boolean load(String aFileName) {
        // The &= operator does not short-circuit, so the file is still loaded after a failed step,
        // but the commit then fails.
        boolean passed = true;
        startTransaction();
        passed &= loadOrganizations();
        passed &= loadStates();
        // Every lookup cache must be filled before the file is read, because rows resolve
        // references by short name.
        classifications = loadNamedEntities(BusinessCenterClassification.class);
        currencies = loadNamedEntities(Currency.class);
        businessCenters = loadNamedEntities(BusinessCenter.class);
        holidayCalendars = loadNamedEntities(HolidayCalendar.class);
        fxRateConventions = loadNamedEntities(FXRateConvention.class);
        passed &= loadBusinessCenters4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    protected boolean loadOrganizations() {
    	organizations = new HashMap();

    	Vector objs = getTransaction().readAllObjects(Organization.class);
    	for (int i = 0; i < objs.size(); i++) {
    		NamedEntity ne = (NamedEntity) objs.elementAt(i);
    		organizations.put(ne.getShortName(), ne);
    	}

    	return true;
    }

    /**
     * Factory method for creating business centers.
     *
     * @param props a HashMap containing parsed values from the input file.
     *
     * @return an BusinessCenter instance if successful, else null.
     */
    public Object loadBusinessCenter(HashMap props) {
        BusinessCenter aBusinessCenter = null;
        String shortName = (String) props.get("ShortName");
        // Each reference is resolved by short name before the try block. Unknown names give null
        // and leave that attribute unchanged.
        BusinessCenterClassification classification = (BusinessCenterClassification) classifications.get(props.get(BUSINESS_CENTER_CLASSIFICATION_KEY));
        Currency reportingCurrency = (Currency) currencies.get(props.get(REPORTING_CURRENCY_KEY));
        Currency localCurrency = (Currency) currencies.get(props.get(LOCAL_CURRENCY_KEY));
        Currency hoCurrency = (Currency) currencies.get(props.get(HEAD_OFFICE_CURRENCY_KEY));
        HolidayCalendar holCal1 = (HolidayCalendar) holidayCalendars.get(props.get(HOLIDAY_CALENDAR_1_KEY));
        HolidayCalendar holCal2 = (HolidayCalendar) holidayCalendars.get(props.get(HOLIDAY_CALENDAR_2_KEY));
        HolidayCalendar holCal3 = (HolidayCalendar) holidayCalendars.get(props.get(HOLIDAY_CALENDAR_3_KEY));
        String rollTime = (String) props.get(ROLL_TIME_KEY);
        FXRateConvention fxRateConvention = (FXRateConvention) fxRateConventions.get(props.get(FXRATECONVENTION_KEY));
        String timezone = (String) props.get(TIMEZONE_KEY);
        String org1 = (String) props.get(ORGANIZATION);

        try {
            // A business center whose short name already exists is updated in place, not
            // duplicated. A new one is cached so that a later row with the same name updates it.
            if (businessCenters.containsKey(shortName)) {
            	aBusinessCenter = (BusinessCenter) businessCenters.get(shortName);
            } else {
            	//create new
            	aBusinessCenter = BusinessCenterFactory.newBusinessCenter();
            	aBusinessCenter = (BusinessCenter) getTransaction().registerObject(aBusinessCenter);
            	businessCenters.put(shortName, aBusinessCenter);
            }
                        
            setNamedEntityAttributes(aBusinessCenter, props);
            
		    //set the initial state
		    WorkflowStateMap wfsmap = WorkflowFactory.newWorkflowStateMap();
		    // The state is found by the short name "Approved". If no such state exists, the map is
		    // attached with no state set.
		    State state = (State)states.get("Approved");
		    
		    if (null != state) {
		    	wfsmap.setState(state);
		    }
		    ChangeSet cs = WorkflowFactory.newChangeSet();
		    
		    wfsmap.setChangeSet(cs);
		    // A fresh workflow map and change set replace any existing ones, even for a business
		    // center that is being updated.
		    aBusinessCenter.setWorkflowStateMap(wfsmap);
		                
            Organization orgE = (Organization) organizations.get(org1);
            if(orgE!=null) {
            	aBusinessCenter.setOrganization(orgE);
            	// Keeps the organization's collection in step with the back-reference. An update
            	// run can add the same center to the list again.
            	orgE.getBusinessCenters().add(aBusinessCenter);
            }
            
            //set business center classification, reporting, local and HO currencies and fx rate convention
            if (classification != null) {
                aBusinessCenter.setBusinessCenterClassification(classification);
            }
            if (reportingCurrency != null) {
                aBusinessCenter.setReportingCurrency(reportingCurrency);
            }
            if (localCurrency != null) {
                aBusinessCenter.setLocalCurrency(localCurrency);
            }
            if (hoCurrency != null) {
                aBusinessCenter.setHeadOfficeCurrency(hoCurrency);
            }
            if (fxRateConvention != null) {
                aBusinessCenter.setFXRateConvention(fxRateConvention);
            }

            //create business calendar and add up to three holiday calendars
            BusinessCalendar bsnsCal = BusinessCalendarFactory.newBusinessCalendar();
            // Each row gets a new business calendar holding up to three holiday calendars, in
            // column order 1, 2, 3. Unknown names are skipped.
            if (bsnsCal != null) {
                ArrayList holCalList = new ArrayList();
                if (holCal1 != null) {
                    holCalList.add(holCal1);
                }
                if (holCal2 != null) {
                    holCalList.add(holCal2);
                }
                if (holCal3 != null) {
                    holCalList.add(holCal3);
                }
                if (holCalList != null) {
                    bsnsCal.setHolidayCalendars(holCalList);
                }
                aBusinessCenter.setBusinessCalendar(bsnsCal);
            }

            // The time zone is always assigned, so a missing column sets it to null.
            aBusinessCenter.setTimeZoneID(timezone);
            if (rollTime != null) {
                // The roll time must match "HH:mm:ss zzz", for example "17:00:00 EST". A parse
                // failure is caught below, and the row yields null.
                DateFormat tFormat = new SimpleDateFormat("HH:mm:ss zzz");
                Time time = new java.sql.Time(tFormat.parse(rollTime).getTime());
                aBusinessCenter.setRollTime(time);
            }
        } catch (Exception e) {
        	logError("BusinessCenterLoader: error creating business center", e);
            aBusinessCenter = null;
        }


        return aBusinessCenter;
    }

    /**
     * Load business centers from an input file.
     *
     * @param aFileName name of the file to process
     *
     * @return true if successful, false otherwise.
     */
    public boolean loadBusinessCenters4_0(String aFileName) {
    	return loadNewObjects("Business Center", aFileName, "loadBusinessCenter");
    }

    /**
     * Load and return all the objects of aClass as a HashMap
     *
     * @param aClass the class of the named entities to read
     *
     * @return the named entities keyed by short name
     */
    @Override
    protected HashMap loadNamedEntities(Class aClass) {
        // Duplicate short names keep the last one read.
        HashMap namedEntities = new HashMap();
        Vector objs = getTransaction().readAllObjects(aClass);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            namedEntities.put(ne.getShortName(), ne);
        }

        return namedEntities;
    }
    
    protected boolean loadStates() {
        // States are keyed by short name so that "Approved" can be found.
        states = new HashMap();
    	
        Vector objs = getTransaction().readAllObjects(State.class);
        for (int i = 0; i < objs.size(); i++) {
        	NamedEntity ne = (NamedEntity) objs.elementAt(i);
        	states.put(ne.getShortName(), ne);
        }

        return true;
    }


    /**
     * Main.  Creates business center entities based on input.
     *
     * @param args command line options
     */
    public static void main(String[] args) {
    	BusinessCenterLoaderC loader = new BusinessCenterLoaderC();

        try {
            loader.setOptions(args);
            loader.run();

        } catch (Exception e) {
            loader.logError("Error loading business centers", e);
        }
    }
}
