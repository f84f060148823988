/*
 * Orders timer requests by scheduled time and breaks ties by their params when both share one
 * class and are Comparable.
 */
package com.galtaren.system.timer;

import java.util.Comparator;

public class TimerRequestComparatorC implements Comparator {

    public TimerRequestComparatorC() {
        super();
    }

    public int compare(Object obj1, Object obj2) {
        TimerRequest request1 = (TimerRequest) obj1;
        TimerRequest request2 = (TimerRequest) obj2;

        int timeDiff = request1.getTime().compareTo(request2.getTime());
        if (timeDiff != 0)
            return timeDiff;

        // we don't really care if the ordering specified by param is inconsistent with equals.
        Object param1 = request1.getParam();
        Object param2 = request2.getParam();
        if (param1 instanceof Comparable && param2 != null && param1.getClass() == param2.getClass())
            return ((Comparable) param1).compareTo(param2);
        else
            return timeDiff;

    }

}
