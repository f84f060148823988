package com.galtaren.finance.config;

import com.galtaren.message.MessageHandler;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This MBean is used to expose finance configuration
 * parameters to external systems for the purpose of
 * monitoring and management.
 */
public class Finance extends IdcMBeanC implements FinanceMBean {

    private int dateGenerationHolidayCacheBeginYear;
    private int dateGenerationHolidayCacheEndYear;
    private String globalBusinessDateCutOffTime;
    private String globalBusinessDateCutOffTimeZone;
    private String externalSystemSwiftName;
    private String monteCarloServer;
    private String riskDataRoot;

    private boolean scenarioGenerationEnabled;
    private boolean riskMetricsReaderThreadEnabled;
    private int riskMetricsReaderPollingDelayInSeconds;
    private int browserUpdateInterval;
    private int maxPendingUpdates;

    private boolean NZDRollTimeCheckEnabled;
    private String NZDRollTimeInGMT;
    private int[] NZDRollTimeInGMTIntValue; //value of roll time as gmt time for validation
    private String NZDRollTimeInNST;
    private int[] NZDRollTimeInNSTIntValue; //value of roll time as NST time for validation
    private int[] NZDRollTimeFromNSTInGMTIntValue; //value of roll time (defined in NST) as a GMT time
    public static MessageHandler NZDRollTimeSchedulerHandler = null;

    private boolean NZDRollTimeRollTradeDateOnFridayDisabled;

    private boolean forwardRatePrecisionCalculationUsingPipsFactorEnabled;

    static String NSTTimeZoneId = "NST";
    static String GMTTimeZoneId = "UTC";
    /**
     * Initialize the Finance
     */
    public Finance() {
        super("com.galtaren.finance.config.IdcFinanceMBean");
    }

    /**
     * Initialize the attributes of this object to values from the configured properties.
     *
     * @see com.galtaren.system.configuration.IdcMBeanC#initialize()
     */
    public void initialize() {
        super.initialize();

        // Defaults apply when a property is unset: holiday cache 1990 to 2070, cut-off 22:00 GMT,
        // reader polling every 900 seconds.
        this.dateGenerationHolidayCacheBeginYear = this.getIntProperty("IDC.DateGeneration.HolidayCalendar.HolidayCacheBeginYear", 1990);
        this.dateGenerationHolidayCacheEndYear = this.getIntProperty("IDC.DateGeneration.HolidayCalendar.HolidayCacheEndYear", 2070);
        this.globalBusinessDateCutOffTime = this.getStringProperty("IDC.GlobalBusinessDateCutOffTime", "22:00");
        this.globalBusinessDateCutOffTimeZone = this.getStringProperty("IDC.GlobalBusinessDateCutOffTimeZone", "GMT");
        this.externalSystemSwiftName = this.getStringProperty("IDC.ExternalSystem.Swift.Name", "SWIFTBIC");
        this.monteCarloServer = this.getStringProperty("IDC.MonteCarlo.Server", "t3://localhost:80");
        this.riskDataRoot = this.getStringProperty("IDC.Risk.DataRoot", "X:/IFS/Data/RiskMetrics");
        this.scenarioGenerationEnabled = this.getBooleanProperty("IDC.EnableScenarioGeneration", false);
        this.riskMetricsReaderThreadEnabled = this.getBooleanProperty("IDC.EnableRiskMetricsReaderThread", false);       
        this.riskMetricsReaderPollingDelayInSeconds = this.getIntProperty("IDC.RiskMetricsReaderPollingDelayInSeconds", 900);
        this.browserUpdateInterval =  this.getIntProperty("IDC.MarketData.Browser.UpdateInterval", 500);
        this.maxPendingUpdates = this.getIntProperty("IDC.MarketData.Browser.MaxPendingUpdates", 5);
        
        // NZD Roll Time
        this.NZDRollTimeCheckEnabled = this.getBooleanProperty("IDC.ROLLTIME.NZD.CHECK.ENABLED", NZD_ROLLTIME_CHECK_ENABLED_DEFAULT);
        this.NZDRollTimeInGMT = this.getStringProperty("IDC.ROLLTIME.NZD.IN.GMT", "18:00:00");
        // Must follow the read of the GMT property above, because the parse uses the field just
        // assigned.
        this.NZDRollTimeInGMTIntValue = initializeNZDRollTimeInGMT();
        // No default, so a null here means no NST roll time is configured and the GMT time is
        // used.
        this.NZDRollTimeInNST = this.getStringProperty("IDC.ROLLTIME.NZD.IN.NST", null);

        //If the check to disable rolling trade date to Saturday is enabled. (Friday 
        //forward)
        this.NZDRollTimeRollTradeDateOnFridayDisabled = this.getBooleanProperty("IDC.NZD.ROLLTIME.ROLLTRADEDATE.FRI_DISABLED", false);
        //Calculate the NST time in GMT if NST time exists
        initializeNZDRollTimeInNST();
        // initializeNZDRollTimeInNST runs just above and must come after the NST property is read.
        this.forwardRatePrecisionCalculationUsingPipsFactorEnabled = this.getBooleanProperty("Idc.Forward.Rate.Precision.Using.PipsFactor.Enabled", false);
    }
    
    /**
     * To change the NZD Roll time dynamically, invoke this method from the Management
     * element (or console)
     */
    public void setProperty(String propKey, String value, int scope, String oldValue) {

        // The key is trimmed before both storing and comparing, so surrounding spaces do not stop
        // the handler from being notified.
        String key = propKey.trim();
        super.setProperty(key, value, scope, oldValue);

        if (key.equals("IDC.ROLLTIME.NZD.IN.GMT") || key.equals("IDC.ROLLTIME.NZD.IN.NST")) {
            // The handler runs only if the roll time really changed, or if either the old or the
            // new value is null.
            if (oldValue == null || value == null || !oldValue.equals(value)) {
                invokeNZDRollTimeHandler();
            }
        }
        //Changes to the roll time check flags also notify the roll time handler.
        else if (key.equals("IDC.ROLLTIME.NZD.CHECK.ENABLED") || key.equals("IDC.NZD.ROLLTIME.ROLLTRADEDATE.FRI_DISABLED")) {
            invokeNZDRollTimeHandler();
        }
    }

    /**
     * Required override to return the MBean name
     */
    public String getMBeanName() {
        return "Finance";
    }

    /**
     * Required override to return the MBean type
     */
    public String getMBeanType() {
        return "FinanceConfig";
    }

    /**
     * Required override to return the Mbean description
     */
    public String getMBeanDescription() {
        return "Management interface of the Integral5 Finance MBean";
    }

    /**
     * Creates the Finance MBean and prints its properties.
     *
     * @param args Command line arguments.
     */
    public static void main(String[] args) {

        FinanceMBean mbean = new Finance();
        mbean.printProperties();
    }

    /** set the MessageHandler which will be invoked when the NZDRollTime value is changed */
    public static void setNZDRollTimeSchedulerHandler(MessageHandler schedulerHandler) {
        Finance.NZDRollTimeSchedulerHandler = schedulerHandler;
    }

    /**
     * Converts the NZD Roll time in GMT to a int array.
     */
    private int[] initializeNZDRollTimeInGMT() {
        return initializeNZDRollTime(this.NZDRollTimeInGMT, true);
    }
    
    /**
     * If NST time is set, then the time is converted to GMT
     * .. and set to NZDRollTimeFromNSTInGMTIntValue
     */
    private void initializeNZDRollTimeInNST() {       
       
        // Parsed even when null, giving all zeros; the GMT conversion below only happens when an
        // NST string exists.
        this.NZDRollTimeInNSTIntValue = initializeNZDRollTime(this.NZDRollTimeInNST, false);       
        if (this.NZDRollTimeInNST != null) {
            Calendar nzdCalendar = new GregorianCalendar(TimeZone.getTimeZone(NSTTimeZoneId));
            nzdCalendar.set(Calendar.HOUR_OF_DAY, this.NZDRollTimeInNSTIntValue[0]);
            nzdCalendar.set(Calendar.MINUTE, this.NZDRollTimeInNSTIntValue[1]);
            nzdCalendar.set(Calendar.SECOND, this.NZDRollTimeInNSTIntValue[2]);
            
            //Getting the hour of the day recomputes the fields, so after the timezone is changed
            // the hour value will be in GMT
            nzdCalendar.get(Calendar.HOUR_OF_DAY);
            
            nzdCalendar.setTimeZone(TimeZone.getTimeZone(GMTTimeZoneId));
            
             //set the value in NZDRollTimeFromNSTInGMTIntValue
            int[] tempTime = new int[3];
            tempTime[0] = nzdCalendar.get(Calendar.HOUR_OF_DAY); //hour
            tempTime[1] = nzdCalendar.get(Calendar.MINUTE); //minutes
            tempTime[2] = nzdCalendar.get(Calendar.SECOND); //sec

            // Stays null when no NST time is set; getCurrentNZDTradeDate reads it only when the
            // NST property is non-null.
            this.NZDRollTimeFromNSTInGMTIntValue = tempTime;
                               
        }
    }

    /**
     * Common method to convert a NZD Roll time of the form hh:mm:ss to a int array.
     * @param NZDRollTime
     * @param isGMTTime True if the GMTTime else false.
     * @return hour, minutes and seconds of the roll time
     */
    private int[] initializeNZDRollTime(String NZDRollTime, boolean isGMTTime) {
        // On null or badly formed input the result stays all zeros, which reads as 00:00:00.
        int[] time = new int[3];

        if (NZDRollTime != null) {

            try {
                int firstColon = NZDRollTime.indexOf(':');
                int secondColon = NZDRollTime.indexOf(':', firstColon + 1);
                // Needs hh and mm to be non-empty and at least one character after the second
                // colon; otherwise nothing is parsed and zeros are returned.
                boolean relation = (firstColon > 0) & (secondColon > 0) & (secondColon < (NZDRollTime.length() - 1));

                if (relation) {
                    time[0] = Integer.parseInt(NZDRollTime.substring(0, firstColon));
                    time[1] = Integer.parseInt(NZDRollTime.substring(firstColon + 1, secondColon));
                    time[2] = Integer.parseInt(NZDRollTime.substring(secondColon + 1));
                }
            } catch (Exception e) {
                log.error("F.initializeNZDRollTime : Error parsing NZDRollTimeInGMT property=" + NZDRollTime, e);
            }            
        } else {
            // A missing NST time is normal, so only a missing GMT time is logged as an error.
            if (isGMTTime) {
                log.error("F.initializeNZDRollTime : Invalid NZDRollTime property=" + NZDRollTime);
            }
        }
        
        return time;
    }

    public int[] getNZDRollTimeInGMTIntValue() {
        return this.NZDRollTimeInGMTIntValue;
    }

    public int getDateGenerationHolidayCacheBeginYear() {
        return dateGenerationHolidayCacheBeginYear;
    }

    public int getDateGenerationHolidayCacheEndYear() {
        return dateGenerationHolidayCacheEndYear;
    }

    public String getGlobalBusinessDateCutOffTime() {
      	return this.globalBusinessDateCutOffTime;
    }
	
    public String getGlobalBusinessDateCutOffTimeZone() {
        return this.globalBusinessDateCutOffTimeZone;
    }
	
    public String getExternalSystemSwiftName(){
        return this.externalSystemSwiftName;
    }

    public String getMonteCarloServer(){
        return this.monteCarloServer;
    }

    public String getRiskDataRoot(){
        return this.riskDataRoot;
    }

    
    public boolean isScenarioGenerationEnabled() {
        return this.scenarioGenerationEnabled;
    }

    public boolean isRiskMetricsReaderThreadEnabled() {
        return this.riskMetricsReaderThreadEnabled;
    }

    
    public int getRiskMetricsReaderPollingDelayInSeconds() {
        return this.riskMetricsReaderPollingDelayInSeconds;
    }

    /*
     * @see com.galtaren.finance.config.FinanceMBean#getToBeUpdatedMDS(java.lang.String)
     */
    public String getToBeUpdatedMDS(final String feedProperty) {
        return this.getStringProperty(feedProperty, null);
    }
    
    
    public String getMDSObserverClassNames(String mdsName) {
        return this.getStringProperty("IDC.MarketData.ChangeObserver." + mdsName, null);
    }

    
    public int getBrowserUpdateInterval() {
        return this.browserUpdateInterval;
    }

    
    public int getMaxPendingUpdates() {
        return this.maxPendingUpdates;
    }

    
    public boolean updateForwardTenorSpotRates(String mdsName) {
        return this.getBooleanProperty("IDC.MarketData.UpdateForwardTenors." + mdsName, true);
    }

    public boolean isNZDRollTimeCheckEnabled() {
        return NZDRollTimeCheckEnabled;
    }

    public String getNZDRollTimeInGMT() {
        return NZDRollTimeInGMT;
    }

    public String getNZDRollTimeInNST() {
        return NZDRollTimeInNST;
    }

    public int[] getNZDRollTimeFromNSTInGMTIntValue() {
        return this.NZDRollTimeFromNSTInGMTIntValue;
    }

    public boolean isNZDRollTimeRollTradeDateOnFridayDisabled() {
        return NZDRollTimeRollTradeDateOnFridayDisabled;
    }

    /**
     * If the NZD Roll time check is enabled, update the trade date when the current
     * time is greater than the NZDRollTime.
     * If the property IDC.ROLLTIME.NZD.IN.NST exists, use the NST time for calculations
     *  else use the IDC.ROLLTIME.NZD.IN.GMT for NZD roll time.
     * @param tradeDate
     * @return the updated trade date if updatable else the same tradeDate.
     */
    public IdcDate getCurrentNZDTradeDate(IdcDate tradeDate) {

        if (isNZDRollTimeCheckEnabled()) {
            IdcDate currentDate = DateTimeFactory.newDate();
            //if the current date is the Friday day of week value and rolling to Saturday is disabled
            if((currentDate.getDayOfWeek() == 4)  && isNZDRollTimeRollTradeDateOnFridayDisabled()) {
                return tradeDate;
            }
            // Only a trade date equal to today can roll; earlier or later dates come back
            // unchanged.
            if (tradeDate.compare(currentDate) == 0) {
                String timeZoneStr = GMTTimeZoneId;
                int[] nzdRollTime;
                //If NST time exists use the NST roll time converted to GMT
                if(this.getNZDRollTimeInNST() == null) {
                    nzdRollTime = this.getNZDRollTimeInGMTIntValue(); 
                }
                else {
                    nzdRollTime = this.getNZDRollTimeFromNSTInGMTIntValue();
                }

                Calendar calendar = new GregorianCalendar();
                Long currentTime = calendar.getTimeInMillis();
                Calendar nzdCalendar = new GregorianCalendar();
                nzdCalendar.setTime(currentDate.asJdkDate());
                // The roll hour is set on the 24-hour field; setting the zone afterwards makes the
                // fields count in the roll time zone.
                nzdCalendar.set(Calendar.HOUR_OF_DAY, nzdRollTime[0]);
                nzdCalendar.set(Calendar.MINUTE, nzdRollTime[1]);
                nzdCalendar.set(Calendar.SECOND, nzdRollTime[2]);
                nzdCalendar.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
                Long nzdCurrentDateRollTime = nzdCalendar.getTimeInMillis();
                if (log.isDebugEnabled()) {
                    log.debug("Roll time for NZD currency pair. Current system time (EST)-  " + this.getESTDate(currentTime) + " ( " + currentTime + " millisec). NZD roll time (EST) - " + this.getESTDate(nzdCurrentDateRollTime) + " ( " + nzdCurrentDateRollTime + " millisec).");
                }

                // At or past the roll instant the trade date moves forward one day, for example
                // today becomes tomorrow.
                if (nzdCurrentDateRollTime <= currentTime) {
                    tradeDate = tradeDate.addDays(1);
                }
            }
        }

        return tradeDate;
    }


    /**
     * @return the forwardRatePrecisionCalculationUsingPipsFactorEnabled
     */
    public boolean isForwardRatePrecisionCalculationUsingPipsFactorEnabled() {
        return forwardRatePrecisionCalculationUsingPipsFactorEnabled;
    }

    private String getESTDate(Long time) {
        DateFormat format = DateFormat.getDateTimeInstance();
        format.setTimeZone(TimeZone.getTimeZone("EST5EDT"));

        return format.format(time);
    }

    /**
     * If the static member NZDRollTimeSchedulerHandler is set, this method will trigger
     * this handler
     */
    private void invokeNZDRollTimeHandler() {
        try {
            if (NZDRollTimeSchedulerHandler != null) {
                // The handler gets a null message, so it must re-read the roll time settings
                // itself instead of relying on the argument.
                NZDRollTimeSchedulerHandler.handle(null);
            } else {
                log.warn("F.invokeNZDRollTimeHandler : There is no NZD rolltime handler registered.");
            }
        } catch (Exception e) {
            log.error("F.invokeNZDRollTimeHandler : Error invoking NZDRollTimeSchedulerHandler for rolltime:" + this.NZDRollTimeInGMT);
        }

    }
}
