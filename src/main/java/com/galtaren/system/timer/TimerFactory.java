package com.galtaren.system.timer;

import com.galtaren.util.Factory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TimerFactory extends Factory {
    private static final String DEFAULT = "Default";

    private static TimerFactory current = new TimerFactory();

    private volatile Timer defaultTimer = null;

    private TimerFactory() {
    }
    
    /**
     * Get the timer; every module name shares the default timer.
     */
    public static Timer getTimer(String moduleName) {
        return current.getDefaultTimer();
    }

    /**
     * Get the timer instance for the default module.
     */
    public static Timer getTimer() {
        return current.getDefaultTimer();
    }

    private synchronized Timer getDefaultTimer(){
        // Lazily created under the instance lock; every caller receives the same Timer.
        if (defaultTimer == null)
            defaultTimer = new Timer(DEFAULT);

        return defaultTimer;
    }

    /**
     * Returns an empty, unmodifiable map.
     */
    public static Map getTimerMap(){
        // Each call builds a fresh empty map; no timers are ever listed here.
        return Collections.unmodifiableMap(new HashMap());
    }

}
