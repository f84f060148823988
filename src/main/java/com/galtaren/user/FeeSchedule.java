package com.galtaren.user;

import com.galtaren.persistence.Entity;

import java.util.Collection;

/**
 * Fee Schedule defines the fees to be paid by an end user (participant).
 *
 */
public interface FeeSchedule extends Entity {
    /**
     * In FeeScheduleC, adding also points the fee back to this schedule.
     */
    public void addFee(Fee fee);
    public void removeFee(Fee fee);
    public Collection getFees();
}
