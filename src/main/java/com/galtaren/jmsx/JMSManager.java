package com.galtaren.jmsx;

import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * The non-transactional JMS manager: sends at once and keeps the listeners of the server on the
 * brokers. There is one instance, a {@link HiPerfJMSManager}, made on first use.
 */
public abstract class JMSManager implements IJMSManager {
    protected static Log log = LogFactory.getLog(JMSManager.class);

    private static JMSManager instance = null;

    protected JMSManager() {
    }

    /**
     * @return the JMS manager, made and connected to the brokers of the JMS configuration on
     * first use
     */
    public static synchronized JMSManager getInstance() {
        // The lock makes sure only one manager is made, even when the first calls race.
        if (instance == null) {
            instance = new HiPerfJMSManager();
        }
        return instance;
    }

    /**
     * @param aStandalone true in a program that runs outside the server (see initStandalone)
     * @return the JMS manager
     */
    public static JMSManager getInstance(boolean aStandalone) {
        if (aStandalone) {
            // initStandalone only calls getInstance, so both branches return the same single
            // manager.
            initStandalone();
        }
        return getInstance();
    }

    /**
     * Makes the JMS manager of a program that runs outside the server, once its JMS
     * configuration (JMSMBeanC) is read.
     */
    public static void initStandalone() {
        getInstance();
    }

    /**
     * Closes the listeners and connections of the JMS manager; the next getInstance makes a new
     * one.
     */
    public static synchronized void stopInstance() {
        if (instance != null) {
            // stop runs under the same lock as getInstance, so no caller can obtain the instance
            // while it is being stopped.
            instance.stop();
            instance = null;
        }
    }

    /**
     * Closes every listener and connection of this manager.
     */
    public abstract void stop();
}
