package com.galtaren.finance.businessCenter;

import com.galtaren.finance.businessCenter.configuration.EndOfDayServiceMBean;
import com.galtaren.finance.businessCenter.configuration.EndOfDayServiceMBeanC;
import com.galtaren.util.Factory;

/**
 * A factory providing the EndOfDayService and its configuration MBean.
 */
public class EndOfDayServiceFactory extends Factory
{

    /**
     * Single shared instance; the static getters always read from it.
     */
    protected static EndOfDayServiceFactory current = new EndOfDayServiceFactory();

    private final EndOfDayService endOfDayService;
    
    private EndOfDayServiceMBean endOfDayServiceMBean;    

    public EndOfDayServiceFactory()
    {
        super();
        // The service is final, but the MBean field can change later; only the constructor assigns
        // it here.
        endOfDayService = new EndOfDayServiceC();
        this.endOfDayServiceMBean = new EndOfDayServiceMBeanC();
    }

    /**
     * Gets the end of day service.
     * 
     * @return the end of day service
     */
    public static EndOfDayService getEndOfDayService()
    {
        return current.endOfDayService;
    }
    
    public static EndOfDayServiceMBean getEndOfDayServiceMBean()
    {
        return current.endOfDayServiceMBean;
    }

}
