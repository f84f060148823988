/*
 * Contract for a date rule built on a date period and an end-of-month flag, with string constants
 * naming both properties.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.time.DatePeriod;

public interface PeriodicDateRule extends DateRule {

    static final String DatePeriod = "datePeriod";
    static final String EndOfMonth = "endOfMonth";

    DatePeriod getDatePeriod();

    boolean getEndOfMonth();

    void setDatePeriod(DatePeriod newDatePeriod);

    void setEndOfMonth(boolean newEndOfMonth);

}
