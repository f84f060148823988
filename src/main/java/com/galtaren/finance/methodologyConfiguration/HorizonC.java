package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

//****************************************************************************
//                                    HorizonC
//****************************************************************************
/**
 * Implementation of <tt>Horizon</tt> interface.
 * <p>
 */

public class HorizonC extends EntityC implements Horizon {

    //variables
    /**
     * Change of dates between begining phase and analysis phase.
     */
    private int numberOfDays = 0;

    /**
     * The value holder for the methodology configuration associated with this horizon
     */
    private ValueHolderInterface methodologyConfiguration = new ValueHolder();

    /**
     * Public no-argument constructor for this class.
     */
    public HorizonC() {
        super();
    }

    /**
     * Constructs this class.
     * @param numOfDays The number of calendar days to the horizon.
     */
    public HorizonC(int numOfDays) {
        // Chains to the no-argument constructor so the configuration holder is created before the
        // day count is set.
        this();
        // The value is not validated; zero or negative day counts are accepted as given.
        numberOfDays = numOfDays;
    }

    /**
     * Returns the associated methodology configuration.
     */
    public MethodologyConfiguration getMethodologyConfiguration() {
        return (MethodologyConfiguration)getMethodologyConfigurationHolder().getValue();
    }

    /**
     * Gets the value holder for the methodology configuration associated with this horizon.
     */
    public ValueHolderInterface getMethodologyConfigurationHolder() {
        return methodologyConfiguration;
    }

    /**
     * Returns the change of dates in this horizon.
     */
    public int getNumberOfDays() {
        return numberOfDays;
    }

    /**
     * Returns true if the given horizon is identical to this one in all key attributes.
     */
    public boolean matches(Horizon aHorizon) {
        boolean result = false;

        // Horizons are considered equal by day count alone, so two horizons in different
        // configurations with the same number of days match.
        result = aHorizon != null &&
                 getNumberOfDays() == aHorizon.getNumberOfDays();

        return result;
    }

    /**
     * Sets the associated methodology configuration.
     * @param aConfiguration the methodology configuration associated with this horizon.
     */
    public void setMethodologyConfiguration(MethodologyConfiguration aConfiguration) {
        getMethodologyConfigurationHolder().setValue(aConfiguration);
    }

    /**
     * Sets the value holder for the methodology configuration associated with this horizon
     * @param newValue the value holder for the associated methodology configuration.
     */
    public void setMethodologyConfigurationHolder(ValueHolderInterface newValue) {
        methodologyConfiguration = newValue;
    }

    /**
     * Sets the number of days in this horizon
     * @param aPeriod The number of days in this horizon.
     */
    public void setNumberOfDays(int aPeriod) {
        // No range check is made; the caller is responsible for a meaningful day count.
        numberOfDays = aPeriod;
    }

}

//******************************  END of HorizonC
