package com.galtaren.transport.lpAutoDeploy;

/**
 * Constants used and shared between LPAutoDeployMessageProcessor and LPAutoDeploy Admin Actions.
 */
public class LPAutoDeployConstantsC {
    /**
     * Event name for remote notification listeners
     */
    public static final String LP_AUTO_DEPLOY_REMOTE_NOTIFICATION_EVENT = "LP_AUTO_DEPLOY_REMOTE_NOTIFICATION_EVENT";

    /**
     * Denotes a new virtual server has been enabled/added, or one of its constituent objects is mutated that the
     * at-large property "enabled" is changed to true. It the LPAutoDeploy provider is not already enabled on the sytem it is
     * running, it will be enabled
     */
    public static final String VIRTUAL_SERVER_LP_AUTO_DEPLOY_ENABLED = "VIRTUAL_SERVER_LP_AUTO_DEPLOY_ENABLED";

    /**
     * Denotes a virtual server has been disabled, or one of its constituent objects is mutated that the at-large
     * property "enabled" is changed to false. If this is the last virtual server to be disabled in the admin,
     * the multicast will be disabled. This is to permit
     * clients to still be able to log in and get their list of multicast addresses in order to re-enable those addresses
     * in the future.
     */
    public static final String VIRTUAL_SERVER_LP_AUTO_DEPLOY_DISABLED = "VIRTUAL_SERVER_LP_AUTO_DEPLOY_DISABLED";

    /**
     * Same string as MulticastConstantsC.VIRTUAL_SERVER_NAME and
     * IMTPConstantsC.VIRTUAL_SERVER_NAME.
     */
    public static final String VIRTUAL_SERVER_NAME = "VIRTUAL_SERVER_NAME";
}
