package com.galtaren.finance.config;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.time.IdcDate;

/**
 * Settings interface for finance-wide configuration, covering holiday cache years, business date
 * cut-off, risk metrics and the NZD roll time, built on IdcMBean.
 */
public interface FinanceMBean extends IdcMBean {
//TODO: Separate settings appropriately
    /**
     * Get the holiday cache begin year for date generation.
     *
     * @value first year.
     */
    public int getDateGenerationHolidayCacheBeginYear();

    /**
     * Get the holiday cache end year for date generation.
     *
     * @value last year.
     */
    public int getDateGenerationHolidayCacheEndYear();

    /**
     * @return String representing global settlement date default cut off time.
     */
    public String getGlobalBusinessDateCutOffTime();

    /**
     * @return time zone of the global business date cut off time.
     */
    public String getGlobalBusinessDateCutOffTimeZone();

	public String getExternalSystemSwiftName();
    
    /**
     * Return the monteCarloServer
     * @return
     */
    public String getMonteCarloServer();

    /**
     * Return the root directory of all the metrics data on the dealing host
     */
    public String getRiskDataRoot();

    /**
     * @return    whether scenario generation is enabled or not
     */
    public boolean isScenarioGenerationEnabled();

    /**
     * @return    whether Risk Metrics reader thread is enabled or not
     */
    public boolean isRiskMetricsReaderThreadEnabled();

    /**
     * @return    polling delay in seconds for Risk Metrics reader thread
     */
    public int getRiskMetricsReaderPollingDelayInSeconds();

    /**
     * @return    subset of quoted currency pairs that should
     *            be sent over to updateRateEvent queue
     *
      */
    public String getToBeUpdatedMDS( String currencyPair);
    /**
     * @return    MDS observers for a particular currency pair that is
     *            always comma-delimited
     */
    public String getMDSObserverClassNames( String currencyPair);
    /**
     * @return    browser update interval
     */
    public int getBrowserUpdateInterval();

    public int getMaxPendingUpdates();

    /**
     * Per currency pair, tells whether forward tenor spot rates are updated for that pair.
     */
    public boolean updateForwardTenorSpotRates( String currencyPairName);

    public boolean isNZDRollTimeCheckEnabled();
    public String getNZDRollTimeInGMT();
    public String getNZDRollTimeInNST();
    /**
     * Same roll time as getNZDRollTimeInGMT, returned as int components rather than a string.
     */
    public int[] getNZDRollTimeInGMTIntValue();
    /**
     * Roll time configured in NST, converted and returned as GMT int components.
     */
    public int[] getNZDRollTimeFromNSTInGMTIntValue();
    /**
     * @return    IDC.NZD.ROLLTIME.ROLLTRADEDATE.FRI_DISABLED
     */
    public boolean isNZDRollTimeRollTradeDateOnFridayDisabled();

    /**
     * Given a trade date, returns the NZD trade date that applies now; depends on the roll time
     * settings above.
     */
    public IdcDate getCurrentNZDTradeDate(IdcDate tradeDate);
    
    public boolean isForwardRatePrecisionCalculationUsingPipsFactorEnabled();

    /**
     * Property key names; the defaults below apply when the property is absent.
     */
    public static final String NZD_ROLLTIME_CHECK_ENABLED =
        "IDC.ROLLTIME.NZD.CHECK.ENABLED";

    public static final String NZD_ROLLTIME_IN_GMT =
        "IDC.ROLLTIME.NZD.IN.GMT";

    public static final String NZD_ROLLTIME_IN_NST =
        "IDC.ROLLTIME.NZD.IN.NST";

    public static final String NZD_ROLLTIME_ROLLTRADEDATE_FRIDAY_DISABLED =
        "IDC.NZD.ROLLTIME.ROLLTRADEDATE.FRI_DISABLED";
    
    public static final String FORWARD_RATE_PRECISION_CALCULATION_USING_PIPSFACTOR_ENABLED =
        "Idc.Forward.Rate.Precision.Using.PipsFactor.Enabled";
        
    /**
     * Boolean.TRUE is unboxed here, so the check is on unless configured otherwise.
     */
    boolean NZD_ROLLTIME_CHECK_ENABLED_DEFAULT = Boolean.TRUE;
    /**
     * Format is HH:mm:ss; 18:00:00 GMT is six in the evening.
     */
    String NZD_ROLLTIME_IN_GMT_DEFAULT = "18:00:00"; // 6 in afternoon
}
