package com.galtaren.broker.model;

import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Set;

/**
 * This interface represents the cutoff organization and TOD cutoff timing
 * related fields
 */
public interface CutoffTimingHolder
        extends Entity {

    /**
     * @return Collection<TODCutoffTiming>
     */
    Collection getTODCutoffTimings();

    /**
     * Sets the TOD cutoff timings
     * 
     * @param todCutoffTiming
     */
    void setTODCutoffTimings(
            Set<TODCutoffTiming> todCutoffTiming);

    /**
     * @return boolean
     */
    boolean isTODCutoffTimingEnabled();

    /**
     * Returns the time zone for the TOD cutoff timings, held as a String.
     */
    String getTodTimeZone();

    /**
     * Stores the time zone string as given.
     */
    void setTodTimeZone(String todTimeZone);

    /**
     * @return Organization
     */
    Organization getCutoffOrganization();
}
