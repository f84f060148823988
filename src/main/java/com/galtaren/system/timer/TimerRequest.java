package com.galtaren.system.timer;

import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observer;

/**
 * Represents a timer request.
 */
public class TimerRequest {

    private Date time;
    private Observer target;
    private Object param;

    public TimerRequest() {
    }

    public TimerRequest(Observer o, Object aParam) {
        target = o;
        time = new Date();
        // Time is now, because this form is only used to build a removal key.
        setParam(o, aParam);
    }

    /**
     * @param o
     * @param msec
     *            time from now in milliseconds
     */
    public TimerRequest(Observer o, long msec, Object aParam) {
        target = o;
        Calendar c = new GregorianCalendar();
        // The offset is cast to int, so values beyond about 24.8 days wrap around.
        c.add(Calendar.MILLISECOND, (int) msec);
        time = c.getTime();
        setParam(o, aParam);
    }

    /**
     * @param o
     * @param d absolute time
     */
    public TimerRequest(Observer o, IdcDate d, Object aParam) {
        target = o;
        if (d == null) {
            // A null date means now, so the request fires immediately.
            time = new Date();
        } else {
            time = d.asJdkDate();
        }
        setParam(o, aParam);
    }

    /**
     * @param o
     * @param d absolute time
     */
    public TimerRequest(Observer o, IdcDateTime d, Object aParam) {

        target = o;
        if (d == null)
            time = new Date();
        else
            time = d.asJdkDate();
        setParam(o, aParam);
    }

    /**
     * @param o
     * @param d absolute time
     */
    public TimerRequest(Observer o, Date d, Object aParam) {

        target = o;
        if (d == null) {
            time = new Date();
        } else {
            time = d;
        }
        setParam(o, aParam);
    }

    @Override
    public boolean equals(Object timerRequest) {
        // Equality looks only at the parameter; a non-TimerRequest argument throws
        // ClassCastException.
        TimerRequest other = (TimerRequest) timerRequest;
        return param.equals(other.param);
    }

    /**
     * @return user specified parameter in Timer request.
     */
    public Object getParam() {
        return param;
    }

    public Observer getTarget() {
        return target;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Returns the request parameter as its key string.
     */
    public String getKey() {
        // Throws ClassCastException when a non-string parameter was supplied.
        return (String)param;
    }

    private void setParam(Observer o, Object aParam) {
        if (null == aParam)
            param = Integer.toString(o.hashCode());
        else
            param = aParam;

    }
}
