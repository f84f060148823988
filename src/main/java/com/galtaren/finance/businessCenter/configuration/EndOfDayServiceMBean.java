package com.galtaren.finance.businessCenter.configuration;

import com.galtaren.system.configuration.IdcMBean;

/**
 * Hold configuraiton parameters for the EndOfDayService
 */
public interface EndOfDayServiceMBean extends IdcMBean {
    /**
     * Property key read by the implementation at initialize time; the scheduler stays disabled
     * when the key is absent.
     */
    String ENDOFDAY_SCHEDULER_ENABLED = "IDC.ENDOFDAY.SCHEDULER.ENABLED";

    /**
     * Indicates whether the scheduler is enabled for the EODService
     *
     * @return <code>true</code> if the scheduler is enabled.
     */
    boolean isEndOfDayServiceSchedulerEnabled();
}
