package com.galtaren.finance.businessCenter.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Default MBean implementation
 */
public class EndOfDayServiceMBeanC extends IdcMBeanC implements EndOfDayServiceMBean {
    private boolean endOfDayServiceSchedulerEnabled;

    public EndOfDayServiceMBeanC() {
        // The name passed to the base class identifies this MBean and must match the interface's
        // fully qualified name.
        super("com.galtaren.finance.businessCenter.configuration.EndOfDayServiceMBean");
    }

    @Override
    public void initialize() {
        // Base initialization runs first so the properties are available before this class reads
        // its own values.
        super.initialize();
        // Load all parameters.
        endOfDayServiceSchedulerEnabled = getBooleanProperty(ENDOFDAY_SCHEDULER_ENABLED, false);
    }

    /**
     * Indicates whether the scheduler is enabled for the EODService
     *
     * @return <code>true</code> if the scheduler is enabled.
     */
    @Override
    public boolean isEndOfDayServiceSchedulerEnabled() {
        // Reflects the value loaded at the last initialize call; property changes take effect only
        // after re-initialization.
        return endOfDayServiceSchedulerEnabled;
    }
}
