package com.galtaren.transport.imtp;

/**
 * Constants used and shared between IMTPC and its friends.
 */
public class IMTPConstantsC {
    /**
     * Event name for remote notification listeners
     */
    public static final String IMTP_REMOTE_NOTIFICATION_EVENT = "IMTP_REMOTE_NOTIFICATION_EVENT";

    /**
     * Denotes a new virtual server has been enabled/added, or one of its constituent objects is mutated that the
     * at-large property "enabled" is changed to true. It the IMTP provider is not already enabled on the sytem it is
     * running, it will be enabled
     */
    public static final String VIRTUAL_SERVER_IMTP_ENABLED = "VIRTUAL_SERVER_IMTP_ENABLED";

    /**
     * Denotes a virtual server has been disabled, or one of its constituent objects is mutated that the at-large
     * property "enabled" is changed to false. If this is the last virtual server to be disabled in the admin,
     * the multicast will be disabled. This is to permit
     * clients to still be able to log in and get their list of multicast addresses in order to re-enable those addresses
     * in the future.
     */
    public static final String VIRTUAL_SERVER_IMTP_DISABLED = "VIRTUAL_SERVER_IMTP_DISABLED";

    /**
     * Same key string as the other VIRTUAL_SERVER_NAME constants, so one property map can be read
     * by all of them.
     */
    public static final String VIRTUAL_SERVER_NAME = "VIRTUAL_SERVER_NAME";
}
