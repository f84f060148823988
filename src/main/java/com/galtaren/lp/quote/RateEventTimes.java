/*
 * Mutable holder of seven public long time values for one rate event; callers read and write the
 * fields directly, and reset sets every one back to 0L.
 */
package com.galtaren.lp.quote;

public class RateEventTimes
{
    public long rateEffective;
    public long rateRecvdByAdpt;
    public long rateSentByAdpt;
    public long rateRecvdByApp;
    public long quoteCreatedByApp;
    public long rateSentByApp;
    public long nextRateRecdByApp;

    public void reset(){
        rateEffective = 0L;
        rateRecvdByAdpt = 0L;
        rateSentByAdpt = 0L;
        rateRecvdByApp = 0L;
        quoteCreatedByApp = 0L;
        rateSentByApp = 0L;
        nextRateRecdByApp = 0L;
    }
}
