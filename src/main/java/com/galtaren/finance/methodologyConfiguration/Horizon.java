package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.persistence.Entity;

//****************************************************************************
//                             Horizon
//****************************************************************************
/**
 * The <i>Horizon</i> defines the number of calendar days between the starting
 * date of a simulation and the date where the analysis of the content of the simulation
 * should take place.
 * <p>
 */

public interface Horizon extends Entity {

    /**
     * Returns the associated methodology configuration.
     */
    MethodologyConfiguration getMethodologyConfiguration();

    /**
     * Returns the change of dates in this horizon.
     */
    int getNumberOfDays();

    /**
     * Returns true if the given horizon is identical to this one in all key attributes.
     */
    boolean matches(Horizon aHorizon);

    /**
     * Sets the associated methodology configuration.
     * @param aConfiguration the methodology configuration associated with this horizon.
     */
    void setMethodologyConfiguration(MethodologyConfiguration aConfiguration);

    /**
     * Set the number of calendar days between the evaluation date and the horizon.
     * @param aPeriod The number of calendar days to the horizon.
     */
    void setNumberOfDays(int aPeriod);

}
